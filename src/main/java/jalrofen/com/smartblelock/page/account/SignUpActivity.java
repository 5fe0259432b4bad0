/*
 * Registers an account in two steps: it requests a verification code for the phone number, then
 * posts the phone number and an MD5 password hash to the register endpoint. Both requests share
 * one listener, so TAG records which request went out last and onNetDataReceive branches on it.
 * The code returned by the server is kept in serverVerfiyCode and checked locally by
 * AccountHelper.verfiySignUpCondition before registration is sent. A reply whose message contains
 * the reg_success string opens SignInActivity with tag "register" and the typed credentials, so
 * that form comes prefilled.
 */
package jalrofen.com.smartblelock.page.account;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import jalrofen.com.smartblelock.R;
import jalrofen.com.smartblelock.net.OnNetDataReceiveListener;
import jalrofen.com.smartblelock.page.BaseActivity;
import jalrofen.com.smartblelock.url.StringUrlUtil;
import jalrofen.com.smartblelock.util.Globals;
import jalrofen.com.smartblelock.util.HexDump;
import jalrofen.com.smartblelock.view.VerfiyCodeButton;

/**
 * 注册页面
 */
public class SignUpActivity extends BaseActivity implements OnNetDataReceiveListener {
    //输入手机号的输入框
    @ViewInject(R.id.phone_input)
    EditText phoneInput;
    //输入密码的输入框
    @ViewInject(R.id.password_input)
    EditText passwordInput;
    //输入验证码的输入框
    @ViewInject(R.id.verify_code_input)
    EditText verifyCodeInput;
    //可倒计时的验证按钮
    @ViewInject(R.id.verify_code_input_verify_sugnup)
    VerfiyCodeButton verifyCondVerify;
    private String icon;
    //注册完成按钮
    @ViewInject(R.id.true_button_signup)
    TextView trueButton;


    /**
     * Stays null until a code reply with resCode 0 stores the server's "identify" value.
     */
    private String serverVerfiyCode;
    /**
     * TAG starts at 0, which equals GETCODE, so a reply with no request sent yet is read as a code
     * reply.
     */
    private int GETCODE = 0;
    private int REGISTER = 1;
    private int TAG;


    @Override
    protected int getContentView() {
        return R.layout.activity_signup;
    }


    @Override
    protected void init() {


    }


    /**
     * 点击返回键
     */
    @Event(R.id.back)
    private void Back(View view) {

        finish();
    }

    /**
     * 点击获取验证码
     *
     * @param view
     */
    @Event(R.id.button_signup_request_vrfif_code)
    private void onRequestVerfiyCode(View view) {

        Log.e("==========>", "===" + !AccountHelper.verfiyCommitCondition(this, phoneInput, passwordInput));
        // A code is requested only when both AccountHelper.verfiyCommitCondition and
        // HexDump.isMobileNO accept the input; otherwise nothing is sent.
        if (AccountHelper.verfiyCommitCondition(this, phoneInput, passwordInput)) {

            if (HexDump.isMobileNO(phoneInput.getText().toString())) {
                // Set before the request, so the reply is routed to the code branch.
                TAG = GETCODE;
                Map<String, Object> maps = new HashMap<>();
                maps.put("phoneNumber", phoneInput.getText().toString());
                maps.put("type", "0");
                Globals.stringUrlUtil.Request(this, StringUrlUtil.GET_CHECK_URL, maps);
            }

        }


    }

    @Event(R.id.true_button_signup)
    private void clickSignUp(View view) {


        // serverVerfiyCode is handed in here, so the typed code is compared on the device, and
        // only phone and password go into the register request.
        if (AccountHelper.verfiySignUpCondition(this, phoneInput, passwordInput, verifyCodeInput, serverVerfiyCode)) {
            phoneInput.getText().toString().trim();
            passwordInput.getText().toString().trim();
            verifyCodeInput.getText().toString().trim();

            // Set before the request, so the reply goes to the REGISTER branch.
            TAG = REGISTER;
            Map<String, Object> maps = new HashMap<>();
            maps.put("phoneNumber", phoneInput.getText().toString());
            maps.put("passWord", HexDump.getMD5(passwordInput.getText().toString()));
            Globals.stringUrlUtil.Request(this, StringUrlUtil.REGISTER_URL, maps);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check in the register branch depends on these fields being cleared here.
        phoneInput = null;
        passwordInput = null;
    }


    @Override
    public void onNetDataReceive(JSONObject jsonObject) {
        Log.e("注册成功---------------》", jsonObject.toString());
        if (TAG == GETCODE) {
            try {
                // resCode 0 starts the button countdown and stores the code, resCode 1 shows the
                // server message, and any other code is ignored silently.
                if (jsonObject.getInt("resCode") == 0) {
                    verifyCondVerify.startTiming();
                    serverVerfiyCode = jsonObject.getJSONObject("resBody").getString("identify");
                } else if (jsonObject.getInt("resCode") == 1) {
                    Globals.toastor.showToast(jsonObject.getString("resMessage"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (TAG == REGISTER) {
            try {
                Globals.toastor.showToast(jsonObject.getString("resMessage"));
                // onDestroy has cleared the inputs when the user left before the reply came.
                if (phoneInput != null && jsonObject.getString("resMessage").contains(getResources().getString(R.string.reg_success))) {
                    Intent intent = new Intent(this, SignInActivity.class);
                    intent.putExtra("name", phoneInput.getText().toString());
                    // The unhashed password is passed on; SignInActivity puts it in its password
                    // field and hashes it again on sign in.
                    intent.putExtra("pwd", passwordInput.getText().toString());
                    intent.putExtra("tag", "register");
                    startActivity(intent);
                    finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * No dialog is shown in this activity, so a network error leaves nothing to dismiss and
     * produces no feedback.
     */
    @Override
    public void errDataReceive(String jsonObject) {

    }
}
