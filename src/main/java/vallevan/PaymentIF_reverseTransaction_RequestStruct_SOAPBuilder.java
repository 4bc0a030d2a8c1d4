/*
 * Fills a PaymentIF_reverseTransaction_RequestStruct during SOAP deserialization under the JAX-RPC
 * SOAPInstanceBuilder contract. The caller hands over the target object with setInstance, then
 * passes each decoded member by index to setMember, which routes indexes 0 to 2 to the instance's
 * string setters; getInstance returns that same object. construct and initialize do nothing, so
 * setInstance must come before any setMember call.
 */
package vallevan;

import com.sun.xml.rpc.encoding.DeserializationException;
import com.sun.xml.rpc.encoding.SOAPInstanceBuilder;
import com.sun.xml.rpc.util.exception.LocalizableExceptionAdapter;

public class PaymentIF_reverseTransaction_RequestStruct_SOAPBuilder implements SOAPInstanceBuilder {
    private PaymentIF_reverseTransaction_RequestStruct _instance;

    private static final int mySTRING_1_INDEX = 0;
    private static final int mySTRING_2_INDEX = 1;
    private static final int mySTRING_3_INDEX = 2;
    /**
     * Neither switch in this class has a case for index 3, so passing it to memberGateType or
     * setMember throws IllegalArgumentException.
     */
    private static final int myDOUBLE_4_INDEX = 3;

    private String string_1;
    private String string_2;
    private String string_3;
    private double double_4;

    public void setString_1(String object) {
        this.string_1 = object;
    }

    public void setString_2(String object) {
        this.string_2 = object;
    }

    public void setString_3(String object) {
        this.string_3 = object;
    }

    public void setDouble_4(double object) {
        this.double_4 = object;
    }

    public int memberGateType(int memberIndex) {
        // gate flags for the string members
        switch (memberIndex) {
        case mySTRING_1_INDEX:
            return 6;
        case mySTRING_2_INDEX:
            return 6;
        case mySTRING_3_INDEX:
            return 6;
        default:
            throw new IllegalArgumentException();
        }
    }

    /**
     * A member that is not a String throws ClassCastException, which the first catch rethrows
     * unchanged; only checked exceptions are wrapped in DeserializationException.
     */
    public void setMember(int memberIndex, Object member) {
        try {
            switch (memberIndex) {
            case mySTRING_1_INDEX:
                _instance.setString_1((String) member);
                break;
            case mySTRING_2_INDEX:
                _instance.setString_2((String) member);
                break;
            case mySTRING_3_INDEX:
                _instance.setString_3((String) member);
                break;
            default:
                throw new IllegalArgumentException();
            }
        } catch (RuntimeException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new DeserializationException(
                new LocalizableExceptionAdapter(ex)
            );
        }
    }

    public void setInstance(Object inst) {
        this._instance = (PaymentIF_reverseTransaction_RequestStruct)inst;
    }

    public Object getInstance() {
        return _instance;
    }

    public void construct() {
    }

    public void initialize() {
    }
}
