/*
 * Shows a sign-in form and posts the phone number with an MD5 hash of the password to the login
 * endpoint. The form is prefilled either from saved preferences or from extras passed by the
 * sign-up screen. The reply comes back through onNetDataReceive. On resCode 0 it saves the typed
 * credentials, opens MainActivity and rebuilds the shared Globals.dlist from the reply's device
 * list. For each device flagged link 1 it starts a Bluetooth connection through ConnectCode. It
 * then broadcasts a close action and finishes.
 */
package jalrofen.com.smartblelock.page.account;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import jalrofen.com.smartblelock.R;
import jalrofen.com.smartblelock.bean.LockDevice;
import jalrofen.com.smartblelock.net.OnNetDataReceiveListener;
import jalrofen.com.smartblelock.page.BaseActivity;
import jalrofen.com.smartblelock.page.main.MainActivity;
import jalrofen.com.smartblelock.toolbar.SQToolBar;
import jalrofen.com.smartblelock.url.StringUrlUtil;
import jalrofen.com.smartblelock.util.Globals;
import jalrofen.com.smartblelock.util.HexDump;
import jalrofen.com.smartblelock.util.SharedPreferencesUtils;

/**
 * 登录页面
 */
public class SignInActivity extends BaseActivity implements OnNetDataReceiveListener {

    //输入手机号的输入框
    @ViewInject(R.id.phone_input)
    EditText phoneInput;
    //输入密码的输入框
    @ViewInject(R.id.password_input)
    EditText passwordInput;
    private String icon;

    private LockDevice CON_DEVICE;


    SQToolBar toolbar;


    @Override
    protected int getContentView() {
        return R.layout.activity_signin;
    }

    @Override
    protected void init() {
        // The "tag" extra picks the prefill source: "login" restores both fields from preferences,
        // and "register" uses the name and pwd extras sent by SignUpActivity.
        String tag = getIntent().getStringExtra("tag");

        // Runs before the tag branch, so either branch below can overwrite this phone value.
        if (!"".equals(SharedPreferencesUtils.getLoginUserName(this))) {
            phoneInput.setText(SharedPreferencesUtils.getLoginUserName(this));
        }
        if (tag.equals("login")) {
            phoneInput.setText(SharedPreferencesUtils.getLoginUserName(this));
            passwordInput.setText(SharedPreferencesUtils.getLoginUserPassword(this));
        } else if (tag.equals("register")) {
            phoneInput.setText(getIntent().getStringExtra("name"));
            passwordInput.setText(getIntent().getStringExtra("pwd"));
        }
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Emptying the phone field also empties the password, so a restored password is
                // not left beside a newly typed number.
                if (s.length() == 0) {
                    passwordInput.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


    }

    /**
     * 点击返回键
     */
    @Event(R.id.back)
    private void Back(View view) {
        finish();
    }

    /**
     * 点击登录按钮
     *
     * @param view
     */
    @Event(R.id.button_signin)
    private void clickSignIn(View view) {
        // Nothing is sent unless AccountHelper.verfiySignInCondition accepts both fields.
        if (AccountHelper.verfiySignInCondition(this, phoneInput, passwordInput)) {
            Map<String, Object> maps = new HashMap<>();
            maps.put("phoneNumber", phoneInput.getText().toString());
            // The dialog stays up until onNetDataReceive or errDataReceive dismisses it.
            showProgressDialog(getResources().getString(R.string.loading));
            // Only the MD5 hex of the password goes to the server, while the plain text is what
            // gets saved to preferences on success.
            maps.put("passWord", HexDump.getMD5(passwordInput.getText().toString()));
            Globals.stringUrlUtil.Request(this, StringUrlUtil.LOGIN_URL, maps);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onNetDataReceive(JSONObject jsonObject) {
        // Dismissed first, so the dialog closes for every reply, including failed codes and JSON
        // errors.
        dismissProgressDialog();
        try {
            // The server message is shown for any resCode. If "resMessage" is missing, the
            // JSONException is caught below and the screen stays open.
            Globals.toastor.showToast(jsonObject.getString("resMessage"));
            if (jsonObject.getInt("resCode") == 0) {
                JSONArray list = jsonObject.getJSONObject("resBody").getJSONArray("list");
                // Cleared before refilling, so locks from an earlier login do not remain.
                Globals.dlist.clear();

                //手机号存储
                SharedPreferencesUtils.setLoginUserName(this, phoneInput.getText().toString());
                //密码存储
                SharedPreferencesUtils.setLoginUserPassword(this, passwordInput.getText().toString());


                startActivity(new Intent(this, MainActivity.class));
                // Every field is read with getString or getInt, which throw when the key is
                // absent, except fingerprint, whose optString gives "". A throw mid-loop leaves
                // dlist partly filled and skips the broadcast and finish.
                for (int i = 0; i < list.length(); i++) {
                    LockDevice device = new LockDevice();
                    device.setMacAddress(list.getJSONObject(i).getString("macAddress"));
                    device.setBeginTime(list.getJSONObject(i).getString("beginTime"));
                    device.setbLockName(list.getJSONObject(i).getString("bLockName"));
                    device.setbLockPwd(list.getJSONObject(i).getString("bLockPwd"));
                    device.setEndTime(list.getJSONObject(i).getString("endTime"));
                    device.setIsAdmin(list.getJSONObject(i).getInt("isAdmin"));
                    device.setPwd(list.getJSONObject(i).getString("pwd"));
                    device.setGrant(list.getJSONObject(i).getInt("zhao"));
                    device.setLink(list.getJSONObject(i).getInt("link"));
                    device.setMaster_count(list.getJSONObject(i).getString("master"));
                    device.setFingerprint(list.getJSONObject(i).optString("fingerprint"));

                    // If several devices have link 1, each one closes the previous connection, and
                    // Globals.device ends up holding the last of them.
                    if (device.getLink() == 1) {
                        Globals.toothConnect.close();
                        ConnectCode(device);
                    }
                    Globals.dlist.add(device);
                }
                // Sent only after dlist is complete, and then this screen finishes.
                sendBroadcast(new Intent("com.jalrofen.smartblelock.clasepage"));
                finish();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void errDataReceive(String jsonObject) {
        // A network error only closes the dialog; no message is shown here.
        dismissProgressDialog();
    }

    /**
     * Globals.device and Globals.CON_TYPE are set before ConnectToDevice, so the connection code
     * sees which lock and which role apply. An isAdmin of 1 maps to MASTER, and any other value to
     * SLAVE.
     */
    private void ConnectCode(LockDevice device) {
        Log.e("连接设备------", "-121--" + device.getMacAddress());
        Globals.device = device;
        if (device.getIsAdmin() == 1) {//管理员开门
            Globals.CON_TYPE = Globals.MASTER;
        } else {
            Globals.CON_TYPE = Globals.SLAVE;//普通用户开门
        }
        Globals.toothConnect.ConnectToDevice(device.getMacAddress());
    }

}
