/*
 * Provides static checks for the account forms. Each check reads trimmed text from the given
 * EditText fields, shows a toast for the first problem it finds and returns whether the input may
 * be sent. The steps run in a fixed order, and a pass flag stops later steps once one fails, so
 * each call shows at most one message. The sign-up and reset checks first run the sign-in check,
 * then check the typed verification code against the one the server returned.
 */
package jalrofen.com.smartblelock.page.account;

import android.content.Context;
import android.widget.EditText;
import android.widget.Toast;

import jalrofen.com.smartblelock.R;
import jalrofen.com.smartblelock.util.Globals;
import jalrofen.com.smartblelock.util.NetworkUtils;
import jalrofen.com.smartblelock.util.RegexUtils;
import jalrofen.com.smartblelock.util.Utils;

public class AccountHelper {

    /**
     * The order of checks is network, empty phone, phone format, empty password, then password
     * length.
     */
    public static boolean verfiySignInCondition(
            Context context,
            EditText phoneInput,
            EditText passwordInput) {
        String phone = phoneInput.getText().toString().trim();
        String password = passwordInput.getText().toString().trim();
        boolean pass;

        // With no network, none of the fields are checked, so only the network message appears.
        if (!NetworkUtils.isOnline(context)) {

            toast(phoneInput.getContext(), R.string.error_no_network);
            pass = false;
        } else {
            pass = true;

            if (Utils.isEmpty(phone)) {
                toast(phoneInput.getContext(), R.string.error_phone_null);
                // Phone errors move focus to the phone field, while password errors leave focus
                // where it is.
                phoneInput.requestFocus();
                pass = false;
            }

            if (pass && !RegexUtils.isMobilePhoneNumber(phone)) {
                toast(phoneInput.getContext(), R.string.error_phone);
                phoneInput.requestFocus();
                pass = false;
            }

            if (pass && Utils.isEmpty(password)) {
                toast(passwordInput.getContext(), R.string.error_password_null);
                pass = false;

            }

            // The trimmed password must be 5 to 15 characters: "abcd" (4) fails, "abcde" (5)
            // passes, and a 16-character password fails.
            if (pass && (password.length() <= 4 || password.length() > 15)) {
                toast(passwordInput.getContext(), R.string.error_password);
                pass = false;

            }
        }

        return pass;

    }
    /**
     * Checks only the network and the phone number, and the Change and Forget screens call it
     * before requesting a verification code. Its messages go through Globals.toastor instead of
     * the local toast helper.
     */
    public static boolean verfiyCommitCondition(
            Context context,
            EditText phoneInput,
            EditText passwordInput
            ) {
        String phone = phoneInput.getText().toString().trim();
        boolean pass;
        if (!NetworkUtils.isOnline(context)) {
            Globals.toastor.showToast(R.string.error_no_network);
            pass = false;
        } else {
            pass = true;

            // Unlike the sign-in check, an empty phone here does not move focus.
            if (phone.equals("")) {
                Globals.toastor.showToast(R.string.error_phone_null);
                pass=false;
            }
            if (pass && !RegexUtils.isMobilePhoneNumber(phone)) {
                Globals.toastor.showToast(R.string.error_phone);
                phoneInput.requestFocus();
                pass = false;
            }

        }

        return pass;

    }

    public static boolean verfiySignUpCondition(
            Context context,
            EditText phoneInput,
            EditText passwordInput,
            EditText verifyCodeInput,
            String serverResultVerifyCode) {

        // Returns at once on failure, because the sign-in check has already shown its own message.
        if (!verfiySignInCondition(context, phoneInput, passwordInput)) return false;

        String verifyCode = verifyCodeInput.getText().toString().trim();
        String phone = phoneInput.getText().toString().trim();
        boolean pass;

        pass = true;


        if (Utils.isEmpty(verifyCode)) {
            Globals.toastor.showToast(R.string.error_verify_code_null);
            verifyCodeInput.requestFocus();
            pass = false;
        }
        if (pass && !RegexUtils.isMobilePhoneNumber(phone)) {
            toast(phoneInput.getContext(), R.string.error_phone);
            phoneInput.requestFocus();
            pass = false;
        }

        // The typed code is compared with serverResultVerifyCode, the value the calling screen
        // saved from its get-code reply.
        if (pass && !Utils.equals(verifyCode, serverResultVerifyCode)) {
            toast(verifyCodeInput.getContext(), R.string.error_verify_code);
            verifyCodeInput.requestFocus();
            pass = false;
        }


        return pass;

    }

    /**
     * Checks only the phone field, first that it is non-empty and then that it matches the
     * mobile-number pattern, and moves focus to it on failure.
     */
    public static boolean verfiyPhone(
            Context context,
            EditText phoneInput
    ) {
        String phone = phoneInput.getText().toString().trim();
        boolean pass = true;
            if (Utils.isEmpty(phone)) {
                toast(phoneInput.getContext(), R.string.error_phone_null);
                phoneInput.requestFocus();
                pass = false;
            }

            if (pass && !RegexUtils.isMobilePhoneNumber(phone)) {
                toast(phoneInput.getContext(), R.string.error_phone);
                phoneInput.requestFocus();
                pass = false;
            }

        return pass;

    }

    /**
     * Runs the same steps as verfiySignUpCondition, except that the empty-code message uses the
     * local toast helper; ForgetActivity calls it before sending the new password.
     */
    public static boolean verfiyFrogetCondition(
            Context context,
            EditText phoneInput,
            EditText passwordInput,
            EditText verifyCodeInput,
            String serverResultVerifyCode) {

        if (!verfiySignInCondition(context, phoneInput, passwordInput)) return false;

        String verifyCode = verifyCodeInput.getText().toString().trim();
        String phone = phoneInput.getText().toString().trim();
        boolean pass;

        pass = true;


        if (Utils.isEmpty(verifyCode)) {

            toast(verifyCodeInput.getContext(), R.string.error_verify_code_null);
            verifyCodeInput.requestFocus();
            pass = false;
        }
        if (pass && !RegexUtils.isMobilePhoneNumber(phone)) {
            toast(phoneInput.getContext(), R.string.error_phone);
            phoneInput.requestFocus();
            pass = false;
        }

        if (pass && !Utils.equals(verifyCode, serverResultVerifyCode)) {
            toast(verifyCodeInput.getContext(), R.string.error_verify_code);
            verifyCodeInput.requestFocus();
            pass = false;
        }


        return pass;

    }



    /**
     * Shows a short toast using the context of the field that failed.
     */
    protected  static void toast(Context context, int textRes) {
        Toast.makeText(context, textRes, Toast.LENGTH_SHORT).show();
    }
}
