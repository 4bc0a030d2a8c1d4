/*
 * Holds the app's shared configuration and helpers. It builds endpoint URLs and decrypts admin
 * credentials and key material at class load from strings returned by a native library, and it
 * wraps request and response encryption and small UI tasks. Native getters feed firstStepDe, which
 * AES-decrypts with the class passphrase; the result is either used whole as the base URL or split
 * on a delimiter into parts. The static initializer must run before any of that, and BaseUrl must
 * be set before the endpoint constants that prefix it. Outgoing text goes through EN or
 * createToken and replies through getResponseClear, all via MCrypt and hex.
 */
package client.drdr.ir.drdrclient.configs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import client.drdr.ir.drdrclient.R;
import client.drdr.ir.drdrclient.ui.activities.OfflineModeActivity;
import client.drdr.ir.drdrclient.utils.ComeAndEatIt;
import client.drdr.ir.drdrclient.utils.MCrypt;

import com.scottyab.aescrypt.AESCrypt;

import java.security.GeneralSecurityException;

public class Configs {


    /**
     * Key for firstStepEn and firstStepDe; being a compile-time constant, it is already set when
     * the static block and the field initializers below run.
     */
    private static final String passphrase = "AES_PASSPHRASE_PLACEHOLDER";


    public static native String getIVSK();

    public static native String getBU();

    public static native String getUP();



    static {
        // Runs before the field initializers that follow it in textual order, which is required
        // because Admin_Username, Admin_Password and BaseUrl call native getters during class
        // initialization; a failed load aborts initialization of the whole class.
        System.loadLibrary("native-lib");
    }

    public static final  String  Icons = "http://android.booking.example/appAndroidlib/";
    public static final  String image = "http://booking.example/images/site/";
    /**
     * Each credential call decrypts the full native string again and keeps one side of the
     * "#1234#" split, index 0 here and 1 for the password; a failed decryption leaves both empty.
     */
    public static final  String  Admin_Username =getCredentialPart(0 , getUP()) ;
    public static final  String Admin_Password = getCredentialPart(1 , getUP()) ;
    /**
     * Must stay above the endpoint fields: static fields initialize in textual order, so an
     * endpoint declared earlier would concatenate null, e.g. "nullcity". If decryption fails this
     * is "", and each endpoint becomes just its path name.
     */
    private static final String BaseUrl = decryptBaseUrl(getBU()) ;
    public static final  String city = BaseUrl + "city";
    public static final  String province = BaseUrl + "province";
    public static final  String education = BaseUrl + "education";
    public static final  String proficiency = BaseUrl + "proficiency";
    public static final  String turnType = BaseUrl + "turnType";
    public static final  String clinicDoctors = BaseUrl + "clinicDoctors";
    public static final  String clientDoctors = BaseUrl + "clientDoctors";
    public static final  String emptyMonths = BaseUrl + "emptyMonths";
    public static final  String emptyDays = BaseUrl + "emptyDays";
    public static final  String emptyHours = BaseUrl + "emptyHours";
    public static final  String clientLogin = BaseUrl + "clientLogin";
    public static final  String clientInfo = BaseUrl + "clientInfo";
    public static final  String clientDoctorCount = BaseUrl + "clientDoctorCount";
    public static final  String clientDoctorsMark = BaseUrl + "clientDoctorsMark";
    public static final  String clientTurns = BaseUrl + "clientTurns";
    public static final  String appVersion = BaseUrl + "appVersion";
    public static final  String appData = BaseUrl + "appData";
    public static final  String clientTurnSetting = BaseUrl + "clientTurnSetting";
    public static final  String doctorSiteInfo = BaseUrl + "doctorSiteInfo";
    public static final  String clientEnter = BaseUrl + "clientEnter";
    public static final  String clientForgetPassCall = BaseUrl + "clientForgetPassCall";
    public static final  String clientRegisterCall = BaseUrl + "clientRegisterCall";
    public static final  String turnPaymentStatus = BaseUrl + "turnPaymentStatus";
    public static final  String clientIncreaseTmpTime = BaseUrl + "clientIncreaseTmpTime";
    public static final  String doctorPaymentInfo = BaseUrl + "doctorPaymentInfo";
    public static final  String typeOfActivity = BaseUrl + "typeOfActivity";
    public static final  String clientChangePass = BaseUrl + "clientChangePass";
    public static final  String clientForgetPassword = BaseUrl + "clientForgetPassword";
    public static final  String clientVerifyNumber = BaseUrl + "clientVerifyNumber";
    public static final  String getIntroduce = BaseUrl + "getIntroduce";
    public static final  String clientJoin = BaseUrl + "clientJoin";
    public static final  String clientIntroduceDoctor = BaseUrl + "clientIntroduceDoctor";
    public static final  String requestTurn = BaseUrl +"requestTurn";
    public static final  String addFeedback = BaseUrl + "addFeedback";
    public static final  String clientIncreaseVisitPage = BaseUrl + "clientIncreaseVisitPage";
    public static final  String saveClientInfo = BaseUrl + "saveClientInfo";
    public static final  String clientRegisterSms = BaseUrl + "clientRegisterSms";
    public static final  String turn= BaseUrl + "turn";
    public static final  String saveTurn = BaseUrl + "saveTurn";
    public static final  String tmpTurn= BaseUrl + "tmpTurn";
    public static final  String clientDoctorMark= BaseUrl + "clientDoctorMark";
    /**
     * Unlike the endpoints above, this is a fixed address and does not depend on BaseUrl.
     */
    public static final String sendToPayment = "https://booking.example/site/sendToPayment";


    public static  final  String mag = "http://booking.example/mag?utm_source=app-android&utm_medium=app&utm_campaign=app_link";
    public static  final  String question = "http://booking.example/mag/health-medical-questions-answers/?utm_source=qa&utm_medium=app&utm_campaign=Alex";
    public static  final  String helpToGetTurn = "http://booking.example/%D8%B1%D8%A7%D9%87%D9%86%D9%85%D8%A7-%D9%86%D9%88%D8%A8%D8%AA-%D8%AF%D9%87%DB%8C-%D9%BE%D8%B2%D8%B4%DA%A9%D8%A7%D9%86/?utm_source=app-android&utm_medium=app&utm_campaign=helppage";
    public static  final  String APP_TYPE = "4";

    public static  final  String tel = "tel:02155501234";

    /**
     * 100000 ms, i.e. 100 seconds.
     */
    public static  final   int  MY_SOCKET_TIMEOUT_MS_POST = 100000;

    public static  final  String share = "نرم افزار نوبت دهی و مدیریت مطب نوبتیاب\n آدرس وب سایت : www.booking.example";

    /**
     * The font paths are not final, so any caller can reassign them for the whole process.
     */
    public static String fontPathU = "fonts/iran_sans/IRANSansMobile_UltraLight.ttf";
    public static  String fontPathL = "fonts/iran_sans/IRANSansMobile_Light.ttf";
    public static String fontPathR = "fonts/iran_sans/IRANSansMobile.ttf";
    public static  String fontPathM = "fonts/iran_sans/IRANSansMobile_Medium.ttf";
    public static  String fontPathB = "fonts/iran_sans/IRANSansMobile_Bold.ttf";

    /**
     * Validates a 10-digit code by its check digit. The first nine digits are multiplied by
     * weights from 10 down to 2 and summed. A remainder mod 11 below 2 is used as is, otherwise 11
     * minus it, and the result must equal the tenth digit. Null or non-digit input throws inside
     * the try and yields false.
     */
    public static boolean checkNationalCode(String code) {
        try {
            // codes made of one repeated digit are rejected
            if (code.equals("0000000000") || code.equals("2222222222") || code.equals("9999999999") || code.equals("1111111111") || code.equals("3333333333") || code.equals("7777777777") || code.equals("4444444444") || code.equals("8888888888") || code.equals("5555555555") || code.equals("6666666666")) {
                return false;
            }
            // Checked after the repeated-digit comparison; either way a wrong code returns false.
            if (code.length() != 10)
                return false;
            int doNum = 0;
            for (int i = 0; i < (code.length() - 1); i++) {
                // The weight is length - i, so 10 at i=0 down to 2 at i=8; the last digit is
                // excluded from the sum.
                doNum += (((code.length()) - i) * Integer.parseInt(code.charAt(i) + ""));
            }
            doNum = doNum % 11;
            // Example: "0000000019" sums 1×2 = 2, 2 mod 11 = 2, which becomes 11 − 2 = 9 and
            // matches the last digit; "1000000001" sums 10, and the remainder 10 becomes 1, also
            // valid.
            if (doNum >= 2) {
                doNum = (11 - doNum);
            }
            if (doNum == Integer.parseInt(code.charAt(code.length() - 1) + ""))
                return true;
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * Reads the active network from ConnectivityManager. When there is none or it is not
     * connected, it starts OfflineModeActivity with exitStatus as an extra and returns false. It
     * does not finish the calling activity, so callers must stop their own work.
     */
    public static boolean netIsConnect(Activity activity, int exitStatus) {
        ConnectivityManager conMngr = (ConnectivityManager) (activity.getSystemService(Context.CONNECTIVITY_SERVICE));
        boolean isConnected;
        if (conMngr != null && conMngr.getActiveNetworkInfo() != null && conMngr.getActiveNetworkInfo().isConnected())
            isConnected = true;
        else
            isConnected = false;

        if (!isConnected) {
            Intent intent = new Intent(activity, OfflineModeActivity.class);
            intent.putExtra("exitStatus", exitStatus);
            activity.startActivity(intent);
        }
        return isConnected;
    }


    /**
     * Encrypts "requestid-" plus the current Unix time in seconds and hex-encodes it, so the token
     * changes once per second; returns null if MCrypt throws, which callers must handle.
     */
    public static String createToken() {
        try {
            MCrypt mCrypt = new MCrypt();
            long ts = System.currentTimeMillis() / 1000;
            return MCrypt.bytesToHex(mCrypt.encrypt("requestid-" + ts));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }


    public static String EN(String text) {
        try {

            // Percent-encodes the text while leaving the listed punctuation as is, so the server
            // receives a URI-safe string once it decrypts the payload.
            text = Uri.encode(text, "'\"{}[]().,:@#&=+-*_!?/~%");
            MCrypt mCrypt = new MCrypt();
            return MCrypt.bytesToHex(mCrypt.encrypt(text));

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only on failure; if Uri.encode already succeeded, the encoded but not encrypted
        // text is returned.
        return text;
    }


    /**
     * Decrypts with MCrypt and removes every NUL character from the result. On failure it returns
     * the input unchanged, so a reply that cannot be decrypted passes through as is.
     */
    public static String getResponseClear(String response) {

        try {
            MCrypt mCrypt = new MCrypt();
            return new String(mCrypt.decrypt(response)).replace("\0", "");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return response;
    }

    /**
     * Returns the whole decrypted string as the base URL; endpoint names are appended directly, so
     * it must end with the path separator.
     */
    private synchronized static String decryptBaseUrl(String sharedPreferences_decrypt) {
        String baseUrl = "";
        sharedPreferences_decrypt = Configs.firstStepDe(sharedPreferences_decrypt);
        try {
            baseUrl = baseUrl + sharedPreferences_decrypt;
        } catch (Exception e) {
            e.printStackTrace();
        }
        print("bu " + baseUrl);
        return baseUrl;
    }

    /**
     * i selects which side of the "#1234#" split to return. Any other i, a missing part or a
     * failed decryption yields "", because the exception is caught and both locals start empty.
     */
    private synchronized static String getCredentialPart(int i, String sharedPreferences_decrypt) {
        String username = "";
        String password = "" ;
        sharedPreferences_decrypt = Configs.firstStepDe(sharedPreferences_decrypt);
        try {
            switch (i) {
                case 0:
                    username = username + sharedPreferences_decrypt.split("#1234#")[i];
                    break;
                case 1:
                    password = password + sharedPreferences_decrypt.split("#1234#")[i];
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        print("uppp " + username + password);
        return username + password;
    }




    public static void print(String string) {
        if (string != null)
            System.out.println();
    }

    /**
     * Overload of the native getIVSK(). It decrypts that string, splits it on the delimiter from
     * ComeAndEatIt.INSTANCE.computeDD() and returns part 0 or 1. String.split treats that
     * delimiter as a regular expression. Other indices or errors give "".
     */
    public synchronized static String getIVSK(int i) {
        String iv_sk = "";
        String computeDD = ComeAndEatIt.INSTANCE.computeDD() ;
        try {
            switch (i) {
                case 0:
                    iv_sk =  iv_sk + Configs.firstStepDe(getIVSK()).split(computeDD)[i];
                    break;
                case 1:
                    iv_sk =  iv_sk + Configs.firstStepDe(getIVSK()).split(computeDD)[i];
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        print("mode" + i + " " + iv_sk);
        return iv_sk;
    }

    /**
     * AES-encrypts input with the class passphrase through AESCrypt; returns "" on
     * GeneralSecurityException instead of throwing.
     */
    public static String firstStepEn(String input) {
        String encryptedMsg = "";
        try {
            encryptedMsg = AESCrypt.encrypt(passphrase, input);
        }catch (GeneralSecurityException e){
            e.printStackTrace();
        }

        return encryptedMsg ;
    }

    /**
     * Inverse of firstStepEn; every value decrypted at class load comes through here, and a
     * GeneralSecurityException gives "" rather than an exception.
     */
    public static String firstStepDe(String input) {
        String messageAfterDecrypt = "" ;
        try {
             messageAfterDecrypt = AESCrypt.decrypt(passphrase, input);
        }catch (GeneralSecurityException e){
            // could be due to incorrect password or tampered encryptedMsg
            e.printStackTrace();
        }

        return messageAfterDecrypt ;
    }

    /**
     * Inflates my_toast_layout, sets its text and shows it for LENGTH_SHORT at the default toast
     * gravity and offsets, with the y offset raised by 50. Three throwaway toasts are built only
     * to read those defaults.
     */
    public static void showToast(String text, Activity context) {
        LayoutInflater inflater = context.getLayoutInflater();
        View layout = inflater.inflate(R.layout.my_toast_layout,
                (ViewGroup) context.findViewById(R.id.custom_toast_container));

        // set a message
        TextView textInMyToast = (TextView) layout.findViewById(R.id.text_in_my_toast);
        textInMyToast.setText(text);

        Toast toast = new Toast(context.getApplicationContext());
        toast.setGravity(Toast.makeText(context, "", Toast.LENGTH_SHORT).getGravity(),
                Toast.makeText(context, "", Toast.LENGTH_SHORT).getXOffset(),
                Toast.makeText(context, "", Toast.LENGTH_SHORT).getYOffset() + 50);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();

    }


    /**
     * Focuses the field first so the input method attaches to it; toggleSoftInput flips the
     * keyboard state, so this assumes the keyboard is currently hidden.
     */
    public static void showKeyboard(EditText editText, Context context) {
        editText.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
    }

    /**
     * Clears focus and hides the keyboard using the field's window token, which exists only while
     * the field is attached to a window.
     */
    public static void hideSoftKeyboard(EditText editText, Context context) {
        editText.clearFocus();
        InputMethodManager inputManager = (InputMethodManager)
                context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

}
