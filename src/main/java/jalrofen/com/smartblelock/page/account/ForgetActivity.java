/*
 * Lets a user set a new password after proving the phone number with a code sent by the server.
 * The code button validates the phone and requests a code with type 1 from GET_CHECK_URL. The
 * confirm button validates all fields, checks the typed code against serverVerfiyCode and posts
 * the MD5 of the new password to FIND_PWD_URL. TAG tells onNetDataReceive which reply it is
 * handling, and a successful update opens the sign-in screen with the entered phone and password.
 */
package jalrofen.com.smartblelock.page.account;

import android.content.Intent;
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

public class ForgetActivity extends BaseActivity implements OnNetDataReceiveListener  {
    @ViewInject(R.id.phone_input)
    EditText phoneInput;

    @ViewInject(R.id.password_input)
    EditText passwordInput;

    @ViewInject(R.id.verify_code_input)
    EditText verifyCodeInput;

    @ViewInject(R.id.verify_code_input_verify_froget)
    VerfiyCodeButton verifyCondVerify;


    @ViewInject(R.id.true_button_froget)
    TextView trueButton;


    /**
     * Filled from resBody.identify of a successful get-code reply, and verfiyFrogetCondition
     * compares the typed code against it.
     */
    private String serverVerfiyCode;

    /**
     * Set just before each request to GETCODE or UPDATE_PWD; since it starts at 0, it equals
     * GETCODE before any request.
     */
    private int TAG;
    private  int GETCODE=0;
    private int UPDATE_PWD=1;


    @Override
    protected int getContentView() {
        return R.layout.acitvity_forget_password;
    }

    @Override
    protected void init() {


    }

    @Event(R.id.back_login_forget)
    private void back(View view){
        finish();
    }

    @Event(R.id.verify_code_input_verify_froget)
    private void onRequestVerfiyCode(View view){
        if(AccountHelper.verfiyCommitCondition(this,phoneInput,passwordInput)) {
            // A second phone-format check using HexDump.isMobileNO; if it rejects the number,
            // nothing is sent and no message is shown.
            if (HexDump.isMobileNO(phoneInput.getText().toString())){
                TAG=GETCODE;
                Map<String, Object> maps = new HashMap<>();
                maps.put("phoneNumber",phoneInput.getText().toString());
                maps.put("type", "1");
                Globals.stringUrlUtil.Request(this,StringUrlUtil.GET_CHECK_URL,maps);
            }
        }
    }

    @Event(R.id.true_button_froget)
    private void trueBtn(View view){
        // verfiyFrogetCondition runs the sign-in checks first, so the new password must also be 5
        // to 15 characters.
        if(AccountHelper.verfiyFrogetCondition(this,phoneInput,passwordInput,verifyCodeInput,serverVerfiyCode)){
            TAG=UPDATE_PWD;
            Map<String, Object> maps = new HashMap<>();
            maps.put("phoneNumber",phoneInput.getText().toString());
            maps.put("passWord",HexDump.getMD5(passwordInput.getText().toString()));
            Globals.stringUrlUtil.Request(this,StringUrlUtil.FIND_PWD_URL,maps);
        }
    }

    @Override
    public void onNetDataReceive(JSONObject jsonObject) {
        // TAG keeps its last value, so each reply is read according to whichever request was sent
        // most recently.
        if (TAG==GETCODE){
            try {
                if(jsonObject.getInt("resCode")==0){
                    JSONObject resBody=jsonObject.getJSONObject("resBody");
                    serverVerfiyCode=resBody.getString("identify");
                    // The countdown on the code button starts only after the server confirms that
                    // the code was sent.
                    verifyCondVerify.startTiming();
                }else if(jsonObject.getInt("resCode")==1){
                    Globals.toastor.showToast(jsonObject.getString("resMessage"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else if(TAG==UPDATE_PWD){
            try {
                // Only resCode 0 counts as success; any other code leaves the screen unchanged and
                // shows no message.
                if(jsonObject.getInt("resCode")==0){
                    Globals.toastor.showToast(getResources().getString(R.string.update_success));
                    Intent intent=new Intent(this,SignInActivity.class);
                    intent.putExtra("name",phoneInput.getText().toString());
                    // The sign-in screen receives the plain password, not the hash, along with tag
                    // "register".
                    intent.putExtra("pwd",passwordInput.getText().toString());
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
