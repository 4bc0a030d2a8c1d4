/*
 * Relays a sign-up button click to SignInAndSignUpActivity.onSignUpClick, handing over the eleven
 * EditText fields captured at construction together with the clicked view. It keeps no state
 * beyond those references and does no checks of its own, so any validation of the inputs happens
 * in the activity.
 */
package client.drdr.ir.drdrclient.ui.activities;

import android.view.View;
import android.widget.EditText;

public final class SignInAndSignUpClickListener implements View.OnClickListener {
    private final SignInAndSignUpActivity activity;
    private final EditText editText1;
    private final EditText editText10;
    private final EditText editText11;
    private final EditText editText2;
    private final EditText editText3;
    private final EditText editText4;
    private final EditText editText5;
    private final EditText editText6;
    private final EditText editText7;
    private final EditText editText8;
    private final EditText editText9;

    /**
     * Each inputN is stored in editTextN, so the constructor's argument order is what defines the
     * mapping, not the order in which the fields are declared above.
     */
    public SignInAndSignUpClickListener(SignInAndSignUpActivity signInAndSignUpActivity, EditText input1, EditText input2, EditText input3, EditText input4, EditText input5, EditText input6, EditText input7, EditText input8, EditText input9, EditText input10, EditText input11) {
        this.activity = signInAndSignUpActivity;
        this.editText1 = input1;
        this.editText2 = input2;
        this.editText3 = input3;
        this.editText4 = input4;
        this.editText5 = input5;
        this.editText6 = input6;
        this.editText7 = input7;
        this.editText8 = input8;
        this.editText9 = input9;
        this.editText10 = input10;
        this.editText11 = input11;
    }

    @Override
    public final void onClick(View view) {
        // Fields go out in order 1 to 11, so each argument position matches the constructor's
        // position for that field.
        this.activity.onSignUpClick(this.editText1, this.editText2, this.editText3, this.editText4, this.editText5, this.editText6, this.editText7, this.editText8, this.editText9, this.editText10, this.editText11, view);
    }
}
