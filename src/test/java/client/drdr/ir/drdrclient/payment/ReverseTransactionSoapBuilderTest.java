/*
 * Checks the builder for the reverseTransaction request. setMember puts indices 0, 1 and 2 into
 * the struct's three string members, in that order. Index 3 is refused with
 * IllegalArgumentException, both by setMember and by memberGateType.
 */
package client.drdr.ir.drdrclient.payment;

import org.junit.Test;

import vallevan.PaymentIF_reverseTransaction_RequestStruct;
import vallevan.PaymentIF_reverseTransaction_RequestStruct_SOAPBuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

/**
 * The JAX-RPC builder of the reverseTransaction request fills the struct member by member index.
 */
public class ReverseTransactionSoapBuilderTest {

    @Test
    public void membersLandInTheStruct() {
        PaymentIF_reverseTransaction_RequestStruct struct = new PaymentIF_reverseTransaction_RequestStruct();
        PaymentIF_reverseTransaction_RequestStruct_SOAPBuilder builder = new PaymentIF_reverseTransaction_RequestStruct_SOAPBuilder();
        // setMember writes into the struct passed here, as the getString asserts below show, and
        // assertSame checks that getInstance hands back this same object.
        builder.setInstance(struct);
        builder.setMember(0, "merchant");
        builder.setMember(1, "ref-123");
        builder.setMember(2, "pass");

        assertSame(struct, builder.getInstance());
        assertEquals("merchant", struct.getString_1());
        assertEquals("ref-123", struct.getString_2());
        assertEquals("pass", struct.getString_3());
        // The value 6 for index 2 is pinned as it stands, so any change to the builder's entry for
        // the third member fails here.
        assertEquals(6, builder.memberGateType(2));
    }

    @Test
    public void anIndexWithoutACaseIsRefused() {
        PaymentIF_reverseTransaction_RequestStruct_SOAPBuilder builder = new PaymentIF_reverseTransaction_RequestStruct_SOAPBuilder();
        builder.setInstance(new PaymentIF_reverseTransaction_RequestStruct());
        try {
            // Only indices 0 to 2 have a case. The fail call catches a builder that would take
            // index 3 without complaint.
            builder.setMember(3, 1.5);
            fail("index 3 (the double) has no case");
        } catch (IllegalArgumentException expected) {
            // refused
        }
        try {
            builder.memberGateType(3);
            fail("index 3 has no gate type");
        } catch (IllegalArgumentException expected) {
            // refused
        }
    }
}
