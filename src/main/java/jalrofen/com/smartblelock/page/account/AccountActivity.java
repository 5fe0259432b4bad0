/*
 * Acts as the entry screen for account actions. It registers a receiver that closes it on a
 * close-page broadcast, asks for location and storage permissions, starts the background service
 * and logs in automatically when a user name and password are saved. The login reply arrives in
 * onNetDataReceive, which on resCode 0 opens the main screen, refills the shared Globals.dlist
 * with LockDevice entries, starts a connection for each device flagged link 1, then closes this
 * screen. Buttons lead to the sign-up, sign-in and forget-password screens, and a permission
 * denial ends the process.
 */
package jalrofen.com.smartblelock.page.account;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;
import android.view.View;

import com.zhy.m.permission.MPermissions;
import com.zhy.m.permission.PermissionDenied;
import com.zhy.m.permission.PermissionGrant;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.Event;

import jalrofen.com.smartblelock.R;
import jalrofen.com.smartblelock.bean.LockDevice;
import jalrofen.com.smartblelock.net.OnNetDataReceiveListener;
import jalrofen.com.smartblelock.page.ActivityLauncher;
import jalrofen.com.smartblelock.page.BaseActivity;
import jalrofen.com.smartblelock.page.main.MainActivity;
import jalrofen.com.smartblelock.service.BaseService;
import jalrofen.com.smartblelock.url.StringUrlUtil;
import jalrofen.com.smartblelock.util.Globals;
import jalrofen.com.smartblelock.util.HexDump;
import jalrofen.com.smartblelock.util.SharedPreferencesUtils;

public class AccountActivity extends BaseActivity implements OnNetDataReceiveListener {

    private static final int REQUEST_BLUETOOTH = 2;
    private String username;
    private String userpwd;

    @Override
    protected int getContentView() {
        Globals.init(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.jalrofen.smartblelock.clasepage");
        //注册过滤广播　关闭主页面
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter, Globals.BROADCAST_PERMISSION, null);
        }
        requestMultiplePermissions();
        return R.layout.activity_account;
    }

    private void requestMultiplePermissions() {
        String[] permissions = new String[] { Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, };
        // Results come back through onRequestPermissionsResult and the MPermissions proxy, which
        // then calls requestSdcardSuccess or requestSdcardFailed for code 2.
        MPermissions.requestPermissions(this, REQUEST_BLUETOOTH, permissions);
    }

    @Override
    protected void init() {
        Log.e("启动服务-----","==");
        Intent intent=new Intent(this,BaseService.class);//启动后台服务
        startService(intent);
        //获取登录页面保存过来的用户信息
        username = SharedPreferencesUtils.getLoginUserName(AccountActivity.this);
        userpwd = SharedPreferencesUtils.getLoginUserPassword(AccountActivity.this);
        // Auto-login runs only when both saved values are non-null and non-empty; otherwise the
        // screen just waits for a button press.
        if(username!=null&&!username.equals("")&&userpwd!=null&&!userpwd.equals("")) {
            Map<String, Object> maps = new HashMap<>();
            maps.put("phoneNumber", username);
            // The password is sent as the HexDump.getMD5 hash, the same form the sign-up and reset
            // screens send, and the reply reaches onNetDataReceive because this activity is passed
            // as the listener.
            maps.put("passWord", HexDump.getMD5(userpwd));
            Globals.stringUrlUtil.Request(this, StringUrlUtil.LOGIN_URL, maps);
        }
    }

    @Event(R.id.btn_sin_up)
    private void clickSingup(View v){

        ActivityLauncher.toSignUpActivity(mActivity);
    }

    @Event(R.id.go_to_login)
    private void Login(View view){
        Log.e("点击登录了----","===");
        ActivityLauncher.toSignInActivity(mActivity);
    }

    @Event(R.id.btn_froget)
    private void clickForget(View v){
        ActivityLauncher.toForgetActivity(mActivity);
    }

    private BroadcastReceiver receiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the close-page action registered in getContentView finishes this screen; any
            // other action is ignored.
            if(intent.getAction().equalsIgnoreCase("com.jalrofen.smartblelock.clasepage")){
                finish();
            }
        }
    };
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // MPermissions dispatches the results by request code to the annotated methods below.
        MPermissions.onRequestPermissionsResult(this, requestCode,
                permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    @PermissionGrant(REQUEST_BLUETOOTH)
    public void requestSdcardSuccess() {
    }
    @PermissionDenied(REQUEST_BLUETOOTH)
    public void requestSdcardFailed() {
        // A denial closes this screen and then ends the whole process with System.exit(0).
        this.finish();
        System.exit(0);
    }
    @Override
    public void onNetDataReceive(JSONObject jsonObject) {
        try {
            // resMessage is shown for every reply; if the key is missing, getString throws
            // JSONException and nothing else in this method runs.
            Globals.toastor.showToast(jsonObject.getString("resMessage"));
            // Only resCode 0 is handled, so any other code shows the message and leaves this
            // screen open.
            if(jsonObject.getInt("resCode")==0){
                JSONObject resBody=jsonObject.getJSONObject("resBody");
                JSONArray list= resBody.getJSONArray("list");
                // The shared device list is cleared before refilling, so afterwards it holds only
                // the devices from this reply.
                Globals.dlist.clear();

                // MainActivity is started before the list is filled; the loop and finish still run
                // within this same call.
                startActivity(new Intent(this, MainActivity.class));
                for (int i=0;i<list.length();i++) {
                    LockDevice device = new LockDevice();
                    // macAddress, beginTime and bLockName are required, because getString throws
                    // and abandons the remaining devices. The other fields use opt* and fall back
                    // to an empty string or 0.
                    device.setMacAddress(list.getJSONObject(i).getString("macAddress"));
                    device.setBeginTime(list.getJSONObject(i).getString("beginTime"));
                    device.setbLockName(list.getJSONObject(i).getString("bLockName"));
                    device.setbLockPwd(list.getJSONObject(i).optString("bLockPwd"));
                    device.setEndTime(list.getJSONObject(i).optString("endTime"));
                    device.setIsAdmin(list.getJSONObject(i).optInt("isAdmin"));
                    device.setPwd(list.getJSONObject(i).optString("pwd"));
                    device.setLink(list.getJSONObject(i).optInt("link"));
                    device.setGrant(list.getJSONObject(i).optInt("zhao"));
                    device.setMaster_count(list.getJSONObject(i).optString("master"));
                    device.setFingerprint(list.getJSONObject(i).optString("fingerprint"));
                    // Every device with link 1 gets a connection attempt, and each attempt
                    // overwrites Globals.device, so the last such device in the list is the one
                    // left there.
                    if(device.getLink()==1){
                        ConnectCode(device);
                    }
                    Globals.dlist.add(device);//应该和全局变量绑定 刷新数据
                }
                finish();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void errDataReceive(String jsonObject) {

    }

    /**
     * Stores the device as Globals.device and sets the role from isAdmin: 1 gives MASTER and
     * anything else gives SLAVE. It then asks Globals.toothConnect to connect by MAC address.
     */
    private void ConnectCode(LockDevice device){
        Log.e("连接设备------","---");
        Globals.device=device;
        if (device.getIsAdmin() == 1) {
            Globals.CON_TYPE = Globals.MASTER;
            Log.e("MASTER------","MASTER");
        } else {
            Globals.CON_TYPE = Globals.SLAVE;
            Log.e("SLAVE------","SLAVE");
        }
        Globals.toothConnect.ConnectToDevice(device.getMacAddress());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in getContentView.
        unregisterReceiver(receiver);
    }
}
