package vallevan;

/**
 * The request of the payment service's reverseTransaction call, as the JAX-RPC SOAP builder beside
 * it fills it: three string members, indexes 0 to 2.
 */
public class PaymentIF_reverseTransaction_RequestStruct {
    protected String string_1;
    protected String string_2;
    protected String string_3;

    public PaymentIF_reverseTransaction_RequestStruct() {
    }

    public String getString_1() {
        return string_1;
    }

    public void setString_1(String string_1) {
        this.string_1 = string_1;
    }

    public String getString_2() {
        return string_2;
    }

    public void setString_2(String string_2) {
        this.string_2 = string_2;
    }

    public String getString_3() {
        return string_3;
    }

    public void setString_3(String string_3) {
        this.string_3 = string_3;
    }
}
