package jalrofen.com.smartblelock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import jalrofen.com.smartblelock.page.account.AccountActivity;
import jalrofen.com.smartblelock.page.account.AccountHelper;
import jalrofen.com.smartblelock.page.account.ChangeActivity;
import jalrofen.com.smartblelock.page.account.ForgetActivity;
import jalrofen.com.smartblelock.page.account.SignInActivity;
import jalrofen.com.smartblelock.page.account.SignUpActivity;
import jalrofen.com.smartblelock.page.main.MainActivity;
import jalrofen.com.smartblelock.util.Globals;
import jalrofen.com.smartblelock.util.SharedPreferencesUtils;

/** Sign up, sign in, forgotten and changed password, and the input rules they rest on. */
public class AccountJobsTest extends AppTestCase {

    private AccountActivity start() {
        return open(AccountActivity.class, null);
    }

    private void signIn(SignInActivity signIn) throws Exception {
        org.robolectric.shadows.ShadowToast.reset();
        click(signIn, R.id.button_signin);
        waitFor("sign-in reply", () -> signIn.isFinishing() || toast() != null && !toast().equals(app.getString(R.string.loading)));
    }

    /** From the start screen to sign-up, with the phone's SMS code asked for and its countdown on. */
    private SignUpActivity signUpWithCode(String phone) throws Exception {
        click(start(), R.id.btn_sin_up);
        SignUpActivity signUp = next(SignUpActivity.class);
        type(signUp, R.id.phone_input, phone);
        type(signUp, R.id.password_input, "secret12");
        click(signUp, R.id.button_signup_request_vrfif_code);
        waitFor("code countdown", () -> server.smsCode(phone) != null && text(signUp, R.id.verify_code_input_verify_sugnup).startsWith("等待"));
        return signUp;
    }

    @Test
    public void signUpGetsCodeRegistersAndOpensPrefilledSignIn() throws Exception {
        SignUpActivity signUp = signUpWithCode("13912345678");
        assertFalse(signUp.findViewById(R.id.verify_code_input_verify_sugnup).isEnabled());
        type(signUp, R.id.verify_code_input, server.smsCode("13912345678"));
        click(signUp, R.id.true_button_signup);
        waitFor("registered", () -> signUp.isFinishing());
        SignInActivity signIn = next(SignInActivity.class);
        assertEquals("13912345678", text(signIn, R.id.phone_input));
        assertEquals("secret12", text(signIn, R.id.password_input));
        assertEquals(0, call("t_user_app/login", "phoneNumber", "13912345678",
                "passWord", jalrofen.com.smartblelock.util.HexDump.getMD5("secret12")).getInt("resCode"));
    }

    @Test
    public void signUpWithWrongCodeIsRefused() throws Exception {
        SignUpActivity signUp = signUpWithCode("13912345670");
        type(signUp, R.id.verify_code_input, "x" + server.smsCode("13912345670"));
        click(signUp, R.id.true_button_signup);
        assertEquals(app.getString(R.string.error_verify_code), toast());
        assertFalse(signUp.isFinishing());
    }

    @Test
    public void signUpLeftBeforeTheRegisterReplyDropsIt() throws Exception {
        SignUpActivity signUp = signUpWithCode("13912345671");
        type(signUp, R.id.verify_code_input, server.smsCode("13912345671"));
        click(signUp, R.id.true_button_signup);
        controllers.get(controllers.size() - 1).pause().stop().destroy();
        waitFor("register reply", this::quiet);
        assertEquals(0, call("t_user_app/login", "phoneNumber", "13912345671",
                "passWord", jalrofen.com.smartblelock.util.HexDump.getMD5("secret12")).getInt("resCode"));
    }

    @Test
    public void signInThatFailsOnTheWayClosesItsProgressDialog() throws Exception {
        failRequests("LOGIN_URL");
        click(start(), R.id.go_to_login);
        SignInActivity signIn = next(SignInActivity.class);
        type(signIn, R.id.phone_input, "13700000005");
        type(signIn, R.id.password_input, "pass123");
        click(signIn, R.id.button_signin);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        waitFor("progress dialog closed", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(signIn.isFinishing());
    }

    @Test
    public void signInSavesCredentialsFillsLocksAndClosesStart() throws Exception {
        account("13700000001", "pass123", "A4:C1:38:00:00:11");
        AccountActivity account = start();
        click(account, R.id.go_to_login);
        SignInActivity signIn = next(SignInActivity.class);
        type(signIn, R.id.phone_input, "13700000001");
        type(signIn, R.id.password_input, "pass123");
        signIn(signIn);
        assertTrue(signIn.isFinishing());
        assertEquals("13700000001", SharedPreferencesUtils.getLoginUserName(app));
        assertEquals("pass123", SharedPreferencesUtils.getLoginUserPassword(app));
        assertEquals(1, Globals.dlist.size());
        assertEquals(1, lock("A4:C1:38:00:00:11").getIsAdmin());
        assertEquals("A4:C1:38:00:00:11", Globals.toothConnect.getCon_mac());
        assertNotNull(next(MainActivity.class));
        waitFor("start screen closed", account::isFinishing);
    }

    @Test
    public void signInWithWrongPasswordStays() throws Exception {
        account("13700000002", "pass123", null);
        click(start(), R.id.go_to_login);
        SignInActivity signIn = next(SignInActivity.class);
        type(signIn, R.id.phone_input, "13700000002");
        type(signIn, R.id.password_input, "pass124");
        signIn(signIn);
        assertFalse(signIn.isFinishing());
        assertTrue(Globals.dlist.isEmpty());
        assertNull(SharedPreferencesUtils.getLoginUserPassword(app));
    }

    @Test
    public void forgottenPasswordSetsANewOne() throws Exception {
        account("13700000003", "oldpass", null);
        AccountActivity account = start();
        click(account, R.id.btn_froget);
        ForgetActivity forget = next(ForgetActivity.class);
        type(forget, R.id.phone_input, "13700000003");
        type(forget, R.id.password_input, "newpass1");
        click(forget, R.id.verify_code_input_verify_froget);
        waitFor("code countdown", () -> text(forget, R.id.verify_code_input_verify_froget).startsWith("等待"));
        type(forget, R.id.verify_code_input, server.smsCode("13700000003"));
        click(forget, R.id.true_button_froget);
        waitFor("password changed", forget::isFinishing);
        assertEquals(app.getString(R.string.update_success), toast());
        SignInActivity signIn = next(SignInActivity.class);
        assertEquals("newpass1", text(signIn, R.id.password_input));
        signIn(signIn);
        assertTrue(signIn.isFinishing());
        assertEquals(1, call("t_user_app/login", "phoneNumber", "13700000003",
                "passWord", jalrofen.com.smartblelock.util.HexDump.getMD5("oldpass")).getInt("resCode"));
    }

    @Test
    public void changePasswordWithCode() throws Exception {
        account("13700000004", "oldpass", null);
        saveLogin("13700000004", "oldpass");
        AccountActivity account = start();
        waitFor("signed in", account::isFinishing);
        menu(next(MainActivity.class), R.id.more_window_password);
        ChangeActivity change = next(ChangeActivity.class);
        type(change, R.id.account_input, "13700000004");
        type(change, R.id.password_input_new, "changed9");
        click(change, R.id.get_verify_code);
        java.lang.reflect.Field code = ChangeActivity.class.getDeclaredField("msmcode");
        code.setAccessible(true);
        waitFor("code reply read", () -> code.get(change) != null);
        type(change, R.id.verify_code_input, server.smsCode("13700000004"));
        click(change, R.id.btn_sure_change);
        waitFor("password changed", change::isFinishing);
        SignInActivity signIn = next(SignInActivity.class);
        assertEquals("changed9", text(signIn, R.id.password_input));
        signIn(signIn);
        assertTrue(signIn.isFinishing());
    }

    @Test
    public void signInRulesRefuseBadInputBeforeSending() {
        Context c = start();
        EditText phone = new EditText(c);
        EditText pwd = new EditText(c);
        String[][] cases = {
                {"", "pass123", "error_phone_null"},
                {"1234567", "pass123", "error_phone"},
                {"23800000000", "pass123", "error_phone"},
                {"13800000000", "", "error_password_null"},
                {"13800000000", "1234", "error_password"},
                {"13800000000", "1234567890123456", "error_password"},
        };
        for (String[] k : cases) {
            phone.setText(k[0]);
            pwd.setText(k[1]);
            assertFalse(k[2], AccountHelper.verfiySignInCondition(c, phone, pwd));
            assertEquals(k[2], app.getString(app.getResources().getIdentifier(k[2], "string", app.getPackageName())), toast());
        }
        phone.setText("13800000000");
        pwd.setText("12345");
        assertTrue(AccountHelper.verfiySignInCondition(c, phone, pwd));
        EditText code = new EditText(c);
        assertFalse(AccountHelper.verfiySignUpCondition(c, phone, pwd, code, "123456"));
        assertEquals(app.getString(R.string.error_verify_code_null), toast());
        code.setText("123456");
        assertFalse(AccountHelper.verfiySignUpCondition(c, phone, pwd, code, null));
        assertEquals(app.getString(R.string.error_verify_code), toast());
        assertTrue(AccountHelper.verfiySignUpCondition(c, phone, pwd, code, "123456"));
        shadowOf((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(AccountHelper.verfiySignInCondition(c, phone, pwd));
        assertEquals(app.getString(R.string.error_no_network), toast());
    }
}
