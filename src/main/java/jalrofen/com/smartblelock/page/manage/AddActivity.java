/*
 * Adds a user, identified by phone number, to a smart lock in one of two modes set by the starting
 * intent's tag extra. In local mode the phone number is written to the connected lock over
 * Bluetooth; in remote mode a lock is chosen and the binding is posted to the server. Lock name,
 * password, fingerprint and MAC come from Globals.dlist, Globals.toothConnect or the
 * ChoiceLockActivity result, and the time window comes from the add_device_getTime broadcast. A
 * receiver registered in getContentView and removed in onDestroy carries the local flow on to its
 * server request, while NET_TYPE tells the one network callback which request it answers.
 */
package jalrofen.com.smartblelock.page.manage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import jalrofen.com.smartblelock.R;
import jalrofen.com.smartblelock.net.OnNetDataReceiveListener;
import jalrofen.com.smartblelock.page.ActivityLauncher;
import jalrofen.com.smartblelock.page.BaseActivity;
import jalrofen.com.smartblelock.page.account.AccountHelper;
import jalrofen.com.smartblelock.page.lock.ChoiceLockActivity;
import jalrofen.com.smartblelock.url.StringUrlUtil;
import jalrofen.com.smartblelock.util.Globals;
import jalrofen.com.smartblelock.util.SimpleCrypto;

public class AddActivity extends BaseActivity implements OnNetDataReceiveListener {

    // 上个界面传递的当前设备名称
    private String bLockName = null;
    //上个界面传递的当前设备的密码
    private String bLockPwd = null;
    // 上个界面传递的当前设备指纹
    private String fingerprint = null;
    //上个界面传递的当前设备的mac
    private String bmac = null;
    //当前管理员等级
    private int isAdmin = 0;

    /**
     * Besides showing the mode, this title's text is what Save and onNetDataReceive compare with
     * local_shou to tell local mode from remote.
     */
    @ViewInject(R.id.add_title)
    TextView add_title;

    //选择设备
    @ViewInject(R.id.ll_choice_device)
    LinearLayout ll_choice_device;

    //锁的名字
    private TextView choice_device_tv;

    @ViewInject(R.id.user_name_txt)
    EditText user_name_txt;

    @ViewInject(R.id.user_phone_txt)
    EditText user_phone_txt;

    /**
     * Both stay null until the add_device_getTime broadcast arrives; requests send an empty string
     * in place of a null time.
     */
    private String startTime = null;
    private String endTime = null;

    @ViewInject(R.id.setting_time)
    TextView setting_time;

    /**
     * Records the request last sent, so onNetDataReceive knows which reply it has: 0 before any
     * request, ADD_USER for a binding, UPDATE_USER for the grant update.
     */
    private int NET_TYPE=0;
    private int ADD_USER=1;
    private int UPDATE_USER=2;

    @Override
    protected int getContentView() {
        // Registered here and unregistered in onDestroy. On Android 13 and later the receiver is
        // marked not exported, while older versions accept only senders that hold
        // Globals.BROADCAST_PERMISSION.
        IntentFilter filter = new IntentFilter();
        filter.addAction("add_device_getTime");
        filter.addAction("com.tuhong.local.adduser");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter, Globals.BROADCAST_PERMISSION, null);
        }
        return R.layout.activity_add;

    }
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context arg0, Intent arg1) {
            // The local-add broadcast starts the server binding for the connected lock via
            // addUser; the time broadcast stores the window and shows it as start~end.
            if (arg1.getAction().equals("com.tuhong.local.adduser")) {
                addUser(1);
            }
            if (arg1.getAction().equals("add_device_getTime")) {
                startTime = arg1.getStringExtra("startTime");
                endTime = arg1.getStringExtra("endTime");
                setting_time.setText(startTime + "~" + endTime);
            }
        }
    };

    @Override
    protected void init() {

        choice_device_tv= (TextView) findViewById(R.id.choice_device_tv);
        choice_device_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View api) {
                Intent intent=new Intent(AddActivity.this, ChoiceLockActivity.class);
                startActivityForResult(intent, 8);
            }
        });


        //确定当前蓝牙设备的权限等级
        for (int i = 0; i < Globals.dlist.size(); i++) {
            // Matches dlist entries against the connected MAC; if several match, the last one wins
            // because each match overwrites the fields.
            if (Globals.dlist.get(i).getMacAddress()
                    .equals(Globals.toothConnect.getCon_mac())) {
                bLockName = Globals.dlist.get(i).getbLockName();
                bLockPwd = Globals.dlist.get(i).getbLockPwd();
                fingerprint = Globals.dlist.get(i).getFingerprint();
                isAdmin = Globals.dlist.get(i).getIsAdmin();
            }
        }
        bmac = Globals.toothConnect.getCon_mac();
        //手身份设置
        String tag = getIntent().getStringExtra("tag");
        // The starting intent must carry a tag extra, because without it tag is null and equals
        // throws. Any value other than local or distence leaves the title and picker as laid out.
        if (tag.equals("local")) {
            add_title.setText(getResources().getString(R.string.local_shou));
            ll_choice_device.setVisibility(View.GONE);
        } else if (tag.equals("distence")) {
            add_title.setText(getResources().getString(R.string.distence));
            ll_choice_device.setVisibility(View.VISIBLE);
            //如果是管理员就直接添加当前设备
            if(isAdmin==1){
                choice_device_tv.setText(bLockName);
            }else{
                //非管理员设备之前找到改组里的管理员设备
                for(int i = 0; i <Globals.dlist.size(); i ++){
                    // There is no break, so with several admin entries the last admin lock in
                    // dlist becomes the default target; with none, the fields keep the connected
                    // lock's values and the label stays as laid out.
                    if(Globals.dlist.get(i).getIsAdmin()==1){
                        bLockName = Globals.dlist.get(i).getbLockName();
                        bLockPwd = Globals.dlist.get(i).getbLockPwd();
                        fingerprint = Globals.dlist.get(i).getFingerprint();
                        bmac = Globals.dlist.get(i).getMacAddress();
                        choice_device_tv.setText(bLockName);
                    }
                }
            }
        }
    }

    @Event(R.id.back_btn)
    private void Back(View v) {
        finish();
    }

    @Event(R.id.btn_do_save)
    private void Save(View v) {
        // Local mode sets Globals.CMD_TYPE to LOCAL_ADD_USER, then writes the phone number to the
        // lock, encoded by SimpleCrypto with Globals.device's password; nothing is posted to the
        // server here.
        if (add_title.getText().toString().equals(getResources().getString(R.string.local_shou))) {
            if (AccountHelper.verfiyPhone(this, user_phone_txt)) {
                Globals.CMD_TYPE = Globals.LOCAL_ADD_USER;
                Log.e("增加本地的用户=====", "====");
                Globals.toothConnect.writeCharacteristic(Globals.SERVICE_UUID,
                        Globals.PWD_WRITE_UUID,
                        SimpleCrypto.getEnCode((byte) Globals.LOCAL_USER_CMD, user_phone_txt
                                .getText().toString(), Globals.device
                                .getbLockPwd()));
            }
        } else {
            // Remote mode goes straight to the server with the lock chosen in init or
            // onActivityResult.
            NewaddUser(0);
        }
    }
    //添加用户
    private void addUser(int grant) {
        // Uses the connected lock rather than bmac, which fits the local flow; a failed phone
        // check sends nothing.
        if (AccountHelper.verfiyPhone(this, user_phone_txt)) {
            Map<String, Object> maps = new HashMap<String, Object>();
            maps.put("phoneNumber", user_phone_txt.getText().toString());
            maps.put("macAddress", Globals.toothConnect.getCon_mac());
            for(int i = 0; i <Globals.dlist.size(); i ++){
                if(Globals.dlist.get(i).getMacAddress().equals(Globals.toothConnect.getCon_mac())){
                    maps.put("bLockName", Globals.dlist.get(i).getbLockName());
                    maps.put("bLockPwd", Globals.dlist.get(i).getbLockPwd());
                    maps.put("fingerprint", Globals.dlist.get(i).getFingerprint());
                }
            }
            maps.put("isAdmin", "1");
            if (startTime != null) {
                maps.put("beginTime", Globals.getAddDeviceTime(startTime));
            } else {
                maps.put("beginTime", "");
            }
            if (endTime != null) {
                maps.put("endTime", Globals.getAddDeviceTime(endTime));
            } else {
                maps.put("endTime", "");
            }
            // This overwrites the fingerprint taken from dlist above with the field value, or with
            // an empty string when the field is null.
            if (fingerprint != null) {
                maps.put("fingerprint", fingerprint);
            } else {
                maps.put("fingerprint", "");
            }
            showProgressDialog(getResources().getString(R.string.commiting));
            NET_TYPE = ADD_USER;
            Globals.stringUrlUtil.Request(this,
                    StringUrlUtil.BIND_BLE_LOCK, maps);
        }
    }
    //添加用户（正式）
    private void NewaddUser(int grant) {
        if (AccountHelper.verfiyPhone(this, user_phone_txt)) {
            //先判断权限
            for(int i = 0; i <Globals.dlist.size(); i ++){
                // Any dlist entry with the target MAC whose isAdmin is not 1 stops the request
                // with a no-permission toast; a MAC absent from dlist passes this check.
                if(Globals.dlist.get(i).getMacAddress().equals(bmac) && Globals.dlist.get(i).getIsAdmin()!=1){
                    Globals.toastor.showToast(getResources().getString(R.string.sorry_no_power));
                    return;
                }
            }
            Map<String, Object> maps = new HashMap<>();
            maps.put("phoneNumber", user_phone_txt.getText().toString());
            maps.put("macAddress", bmac);
            maps.put("bLockName", bLockName);
            maps.put("bLockPwd", bLockPwd);
            maps.put("isAdmin", "1");
            if (startTime != null) {
                maps.put("beginTime", Globals.getAddDeviceTime(startTime));
            } else {
                maps.put("beginTime", "");
            }
            if (endTime != null) {
                maps.put("endTime", Globals.getAddDeviceTime(endTime));
            } else {
                maps.put("endTime", "");
            }
            if (fingerprint != null) {
                maps.put("fingerprint", fingerprint);
            } else {
                maps.put("fingerprint", "");
            }
            showProgressDialog(getResources().getString(R.string.commiting));
            NET_TYPE = ADD_USER;
            Globals.stringUrlUtil.Request(this,
                    StringUrlUtil.BIND_BLE_LOCK, maps);
        }
    }
    @Event(R.id.setting_time)
    private void SettingTime(View v) {
        ActivityLauncher.toTimeSelectActivity(mActivity);
    }

    @Override
    public void onNetDataReceive(JSONObject jsonObject) {
        dismissProgressDialog();
        try {
            // resCode 0 counts as success and closes the activity, and 1 shows the server's
            // resMessage; any other code only dismisses the dialog.
            if (jsonObject.getInt("resCode") == 0) {
                Log.e("网络返回了=====", "==="+NET_TYPE);
                if (NET_TYPE == ADD_USER) {
                    Globals.toastor.showToast(getResources().getString(R.string.master_success));
                    // After a local binding succeeds, a grant update for the connected MAC and
                    // phone is sent with NET_TYPE set to UPDATE_USER, and finish follows straight
                    // after.
                    if (add_title.getText().toString().equals(getResources().getString(R.string.local_shou))) {
                        Map<String, Object> maps = new HashMap<String, Object>();
                        maps.put("zhao", "1");
                        maps.put("mac", Globals.toothConnect.getCon_mac());
                        maps.put("phoneNumber", user_phone_txt.getText().toString());
                        NET_TYPE=UPDATE_USER;
                        Globals.stringUrlUtil.Request(this,StringUrlUtil.UPDATE_GRANT, maps);
                    }
                }
                finish();
            } else if (jsonObject.getInt("resCode") == 1) {
                // 业务错误
                Globals.toastor.showToast(jsonObject.getString("resMessage"));
            }
        } catch (JSONException e) {
            // A reply without resCode or resMessage ends here, with only the progress dialog
            // dismissed.
            e.getStackTrace();
        }
    }

    @Override
    public void errDataReceive(String jsonObject) {
        // Network failures dismiss the progress dialog and show the message as a toast, leaving
        // the activity open so the user can retry.
        dismissProgressDialog();
        Globals.toastor.showToast(jsonObject);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in getContentView.
        unregisterReceiver(receiver);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("接收的数据",requestCode + "++" + resultCode);
        // Only RESULT_OK with request code 8, the lock picker opened in init, is handled; its
        // extras replace the target lock's name, password, fingerprint and MAC.
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case 8:// choice device
                        bLockName = data.getStringExtra("bLockName");
                        bLockPwd = data.getStringExtra("bLockPwd");
                        fingerprint = data.getStringExtra("fingerprint");
                        bmac=data.getStringExtra("mac");
                        choice_device_tv.setText(bLockName);
                        Log.e("接收到的数据",bLockName+"++"+ fingerprint+"++"+ bmac);
                        break;
                }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
