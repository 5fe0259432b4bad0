/*
 * Resets the password for a phone number in two requests. The get-code button sends the number
 * with type 1 to GET_CHECK_URL, and the confirm button sends the number with the MD5 of the new
 * password to FIND_PWD_URL. TAG records which request was sent last, so onNetDataReceive knows how
 * to read the reply. The code returned by the first request is kept in msmcode and checked against
 * the typed code before the second request is allowed.
 */
package jalrofen.com.smartblelock.page.account;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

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

public class ChangeActivity extends BaseActivity implements OnNetDataReceiveListener {
    @ViewInject(R.id.account_input)
    EditText accountInput;

    @ViewInject(R.id.password_input_new)
    EditText passInputNew;

    @ViewInject(R.id.verify_code_input)
    EditText verifyCodeInput;


    /**
     * Stays null until a get-code reply with resCode 0 arrives.
     */
    private String msmcode;

    /**
     * Set just before each request to GETCODE or REGISTER.
     */
    private int TAG;
    private int GETCODE=0;
    private int REGISTER=1;

    @Override
    protected int getContentView() {
        initToolbar();
        return R.layout.activity_change_password;
    }

    @Override
    protected void init() {



    }

    private void initToolbar() {
        // Relies on the toolbar from BaseActivity already being available when getContentView is
        // called.
        assert toolbar != null;
        toolbar.setTitle(R.string.reset_password);
    }

    @Event(R.id.get_verify_code)
    private void onRequestVerfiyCode(View view){
        if(AccountHelper.verfiyCommitCondition(this,accountInput,passInputNew)) {
            Map<String, Object> maps = new HashMap<>();
            maps.put("phoneNumber", accountInput.getText().toString());
            maps.put("type", "1");
            TAG=GETCODE;
            Globals.stringUrlUtil.Request(this,StringUrlUtil.GET_CHECK_URL, maps);

        }
    }

    @Event(R.id.btn_sure_change)
    private void clickSignIn(View view){

        // Uses the sign-up check, so the new password must be 5 to 15 characters and the typed
        // code must match msmcode.
        if(AccountHelper.verfiySignUpCondition(this,accountInput,passInputNew,verifyCodeInput,msmcode)){
            TAG=REGISTER;
            Map<String,Object> maps=new HashMap<String,Object>();
            maps.put("phoneNumber",accountInput.getText().toString());
            maps.put("passWord", HexDump.getMD5(passInputNew.getText().toString()));
            Globals.stringUrlUtil.Request(this,StringUrlUtil.FIND_PWD_URL,maps);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        accountInput=null;
        passInputNew=null;
    }

    @Override
    public void onNetDataReceive(JSONObject jsonObject) {
        // A get-code reply with any other resCode is dropped without a message.
        if(TAG==GETCODE&&jsonObject.optInt("resCode")==0){
            msmcode=jsonObject.optJSONObject("resBody").optString("identify");
        }else if(TAG==REGISTER){
            try {
                Globals.toastor.showToast(jsonObject.getString("resMessage"));
                // Success is recognised by the message containing the reg_success string, not by
                // resCode. On success the sign-in screen opens with the phone number, the plain
                // new password and tag "register".
                if(jsonObject.getString("resMessage").contains(getResources().getString(R.string.reg_success))){
                    Intent intent=new Intent(this,SignInActivity.class);
                    intent.putExtra("name",accountInput.getText().toString());
                    intent.putExtra("pwd",passInputNew.getText().toString());
                    intent.putExtra("tag","register");
                    startActivity(intent);
                    finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void errDataReceive(String jsonObject) {

    }
}
