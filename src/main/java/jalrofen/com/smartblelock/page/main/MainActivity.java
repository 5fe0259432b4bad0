/*
 * Runs the main lock screen over a Bluetooth connection held in Globals.toothConnect, turning
 * broadcast events into a timed chain of characteristic writes, reads and notification requests. A
 * CONNECT_DEVICE_OK broadcast makes DeviceLogin pick Globals.device from Globals.dlist by MAC and
 * post a login step to the handler, chosen by Globals.CON_TYPE and the device's grant. The
 * LOCK_LOGIN_PK reply then leads either to an account write (step 14 or 15) or to step 13, which
 * enables notifications; notificationSuccess then asks for power notifications, schedules a power
 * read and runs the power-read and time-sync steps. Globals.CMD_TYPE records the command in
 * progress, and NET_TYPE tells onNetDataReceive which server request a reply belongs to.
 */
package jalrofen.com.smartblelock.page.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import jalrofen.com.smartblelock.R;
import jalrofen.com.smartblelock.application.MyApplication;
import jalrofen.com.smartblelock.bluetooth.BlueToothConnect;
import jalrofen.com.smartblelock.net.OnNetDataReceiveListener;
import jalrofen.com.smartblelock.page.ActivityLauncher;
import jalrofen.com.smartblelock.page.BaseActivity;
import jalrofen.com.smartblelock.page.FingerActivity;
import jalrofen.com.smartblelock.page.window.DeviceTimeView;
import jalrofen.com.smartblelock.page.window.PupGridView;
import jalrofen.com.smartblelock.service.BaseService;
import jalrofen.com.smartblelock.url.StringUrlUtil;
import jalrofen.com.smartblelock.util.Globals;
import jalrofen.com.smartblelock.util.SharedPreferencesUtils;
import jalrofen.com.smartblelock.util.SimpleCrypto;
import jalrofen.com.smartblelock.util.Utils;
import jalrofen.com.smartblelock.view.ExitAccountDialog;
import jalrofen.com.smartblelock.view.GPSOpenDialog;
import jalrofen.com.smartblelock.view.LowPromptDialog;
import jalrofen.com.smartblelock.view.ResetTingDialog;
import jalrofen.com.smartblelock.view.UpdateDevicePwdDialog;
import jalrofen.com.smartblelock.widget.BatteryView;

/**
 * 智能开关锁主页
 *
 */
public class MainActivity extends BaseActivity implements UpdateDevicePwdDialog.getDevicePwdInterferce,
        OnNetDataReceiveListener, ExitAccountDialog.getExitInterferce, ResetTingDialog.getFlagInterferce, BlueToothConnect.NotificationListener {
    /**
     * Read only by handler step 11, where a false value closes the connection and reconnects to
     * the same MAC.
     */
    public static boolean OPEN_LOCK = false;

    @ViewInject(R.id.lock_button)
    ImageView lock_button;

    @ViewInject(R.id.power_txt)
    TextView power_txt;

    @ViewInject(R.id.view)
    BatteryView view;

    /**
     * Filled by getPwd once the old password matches; the UPDATE_SERVER_PWD branch sends both to
     * the server, and a successful reply copies update_pwd into the matching dlist entry.
     */
    private String old_pwd;
    private String update_pwd;


    /**
     * Encoded and written to the account characteristic by handler step 2.
     */
    private String shouquan_name;
    private String shouquan_pwd;         //授权帐号的密码
    /**
     * Set to 1 by handler step 16 when the grant is reported to the server.
     */
    private int grant = 0;               //蓝牙硬件是否跟前台的数据一致


    /**
     * Written raw to CMD_WRITE_UUID by handler step 12, which then queues step 0 after 120 ms.
     */
    private byte[] LOGIN_CMD = new byte[]{(byte) 0x51};                 //登录指令

    private byte[] SHOUQUAN_CMD = new byte[]{(byte) 0x58};                 //授权指令

    /**
     * Written raw to CMD_WRITE_UUID by handler step 7.
     */
    private byte[] OPEN_LOCK_CMD = new byte[]{(byte) 0x55};          //开锁指令


    /**
     * Written before close() on the double back press exit and on sign-out, in both cases only
     * while the connection reports connected.
     */
    private byte[] DISCONNECT = new byte[]{(byte) 0x5a};                 //断开连接的指令

    /**
     * A new popup is built on each fab click; itemsOnClick dismisses it first on every click,
     * including clicks from timeView, which is opened from this menu and shares the same listener.
     */
    private PupGridView menuWindow;
    /**
     * Created in init, then cancelled and set to null in onDestroy; getPower checks for null so a
     * late notification schedules nothing.
     */
    private Timer mTimer;
    /**
     * Holds the MAC from the last CONNECT_DEVICE_OK broadcast, the one handed to DeviceLogin.
     */
    private String con_mac;
    private boolean isshow = false;
    /**
     * Keeps the low battery dialog to one showing; the com.tu.lock.update.grant broadcast clears
     * it so the dialog can show again.
     */
    private boolean islowshow = false;

    @ViewInject(R.id.avatar)
    CircleImageView avatar;

    /**
     * Gives feedback only when there is no connection object or it is not connected; a click while
     * connected does nothing here.
     */
    @Event(value = {R.id.lock_button})
    private void clickLock(View view) {
        if (Globals.toothConnect == null) {
            Globals.toastor.showLongToast("无法找到设备");
        } else if (!Globals.toothConnect.isConnect()) {
            Globals.toastor.showLongToast("设备未连接");
        }
    }


    @Event(value = {R.id.fab})
    private void clickFab(View v) {
        // A fresh popup on every click, centered over the fab; its item clicks go to itemsOnClick.
        menuWindow = new PupGridView(MainActivity.this, itemsOnClick);
        //显示窗口
        menuWindow.showAtLocation(MainActivity.this.findViewById(R.id.fab),
                Gravity.CENTER, 0, 0); //设置layout在PopupWindow中显示的位置
    }


    @Event(value = {R.id.avatar})
    private void clickAvatar(View v) {

    }

    /**
     * The receiver is registered here and unregistered in onDestroy. From API 33 a runtime
     * receiver for custom actions needs an export flag, and NOT_EXPORTED keeps other apps from
     * sending these actions. Below API 33 the signature permission Globals.BROADCAST_PERMISSION
     * does the same.
     */
    @Override
    protected int getContentView() {
        // Each action is matched by name in receiver.onReceive, most with equalsIgnoreCase and
        // UPDATE_SERVER_PWD with exact equals.
        IntentFilter filter = new IntentFilter("CONNECT_DEVICE_OK");
        filter.addAction("SEND_LOGIN_DATA");
        filter.addAction("LOCK_LOGIN_PK");
        filter.addAction("GET_DEVICE_TIME");
        filter.addAction("UPDATE_SERVER_PWD");
        filter.addAction("com.lock.status");
        filter.addAction("com.device.power");
        filter.addAction("com.jalrofen.lock.resetpower");
        filter.addAction("LOCK_LOGIN_AGIN");
        filter.addAction("com.tu.lock.jiebang.device");
        filter.addAction("com.tu.lock.update.grant");
        filter.addAction("com.tuhong.delete.device");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter, Globals.BROADCAST_PERMISSION, null);
        }


        return R.layout.activity_main;
    }

    /**
     * Starts with a full battery bar until a power reading arrives, registers this activity for
     * notification results so notificationSuccess and notificationError drive the power steps, and
     * shows the GPS dialog when Utils.isOpen(this) returns false. Globals.toothConnect is
     * dereferenced here, so it must be non-null when the screen starts.
     */
    @Override
    protected void init() {
        view.setPower(1.0f);
        mTimer = new Timer();
        Globals.toothConnect.setNotificationListener(this);
        if (!Utils.isOpen(this)) {
            GPSOpenDialog dialog = new GPSOpenDialog(this);
            dialog.show();
        }
    }


    /**
     * Runs the device lookup on Globals.executor and only posts a step to the handler, so the
     * Bluetooth writes themselves run on the activity's thread. The first dlist entry whose MAC
     * equals mac exactly becomes Globals.device; if none matches, Globals.device keeps whatever it
     * held before. MASTER with grant 0 posts step 0 and grant 1 posts step 1; SLAVE with grant 0
     * posts step 4 and grant 1 posts step 5; any other grant or CON_TYPE posts nothing.
     */
    private void DeviceLogin(final String mac) {
        Globals.toastor.showToast("准备登陆了");

        Globals.executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    for (int i = 0; i < Globals.dlist.size(); i++) {
                        if (Globals.dlist.get(i).getMacAddress().equals(mac)) {
                            Globals.device = Globals.dlist.get(i);
                            break;
                        }
                    }

                    Log.e("准备写入设备登录账号了---->", "====" + Globals.device);
                    // Short pause before the first write; each step is then posted with a further
                    // 200 ms delay.
                    Thread.sleep(120);
                    if (Globals.device != null) {
                        // Steps 10 and 12 act only while CMD_TYPE still equals LOGIN_CMD.
                        Globals.CMD_TYPE = Globals.LOGIN_CMD;
                        if (Globals.CON_TYPE == Globals.MASTER) {
                            //[[1]]:管理员的第一次登陆,需要指定登陆的账号与密码
                            if (Globals.device.getGrant() == 0) {
                                //管理和第一次登录
                                Log.e("管理员写入设备登录账号了---1->", "====");
                                handler.sendEmptyMessageDelayed(0, 200);
                            } else if (Globals.device.getGrant() == 1) {
                                //[[2]]: 离线登陆操作
                                Log.e("管理员写入设备登录账号了---2->", "====");
                                handler.sendEmptyMessageDelayed(1, 200);
                            }
                        } else if (Globals.CON_TYPE == Globals.SLAVE) {
                            //[[3]]: 受授权账号第一次登陆设备
                            if (Globals.device.getGrant() == 0) {
                                Log.e("被授权设备登录账号了--1-->", "====");
                                handler.sendEmptyMessageDelayed(4, 200);

                            } else if (Globals.device.getGrant() == 1) {
                                //[受授权者,离线从命令]
                                Log.e("被授权设备登录账号了--2-->", "====");
                                handler.sendEmptyMessageDelayed(5, 200);
                            }
                        }
                    }

                } catch (Exception e) {
                    // Any exception in the lookup or the sleep is only printed, and then no login
                    // step is posted.
                    e.printStackTrace();
                }
            }
        });

    }


    /**
     * 广播接收器
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        // Runs on the main thread, so each branch may touch views and post to the handler
        // directly.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.e("主页面接收广播------", "---" + action);
            if (action.equalsIgnoreCase("CONNECT_DEVICE_OK")) {
                // Remembers the connected MAC in the private "con_mac" preferences, keyed by the
                // logged-in user name; commit() writes synchronously before login starts. The
                // stored MAC comes from toothConnect, while login uses the intent's "mac" extra.
                SharedPreferences sharedPreferences = getSharedPreferences("con_mac", Activity.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                //存入数据

                editor.putString(SharedPreferencesUtils.getLoginUserName(MainActivity.this), Globals.toothConnect.getCon_mac());
                editor.commit();


                String mac_tt = intent.getStringExtra("mac");
                con_mac = mac_tt;
                DeviceLogin(con_mac);
            } else if (action.equalsIgnoreCase("LOCK_LOGIN_PK")) {
                // The lock accepted the login. Grant 0 means the account is not yet on the
                // hardware, so it is written first (step 15 for a SLAVE, step 14 otherwise); any
                // other grant goes straight to step 13 and the notification chain.
                Globals.toastor.showToast(getResources().getString(R.string.lock_login_success));
                if (Globals.CON_TYPE == Globals.SLAVE) {  //受授权者
                    //查看登录者是不是被授权者
                    Log.e("非管理员登录-----", Globals.CON_TYPE + "==");

                    // Globals.device must be non-null by now, because DeviceLogin set it.
                    Log.e("是否写入硬件-----", Globals.device.getGrant() + "==");
                    if (Globals.device.getGrant() == 0) {
                        //修改蓝牙模块帐号为你登录的帐号
                        handler.sendEmptyMessageDelayed(15, 200);
                    } else {

                        Globals.CMD_TYPE = Globals.OPEN_LOCK_CMD;
                        handler.sendEmptyMessageDelayed(13, 200);
                    }
                } else {
                    //查看登录者是不是管理员
                    Log.e("管理员登录-----", Globals.CON_TYPE + "==");
                    if (Globals.device.getGrant() == 0) {
                        handler.sendEmptyMessageDelayed(14, 200);
                    } else {
                        Globals.CMD_TYPE = Globals.OPEN_LOCK_CMD;
                        handler.sendEmptyMessageDelayed(13, 200);
                    }
                }


            } else if (action.equalsIgnoreCase("GET_DEVICE_TIME")) {  //获取时间,同步时间
                // Shows the time the lock reports, decoded by Globals.getDeCodeTime.
                String time = intent.getStringExtra("time");
                Globals.toastor.showLongToast(Globals.getDeCodeTime(time));

            } else if (action.equals("UPDATE_SERVER_PWD")) {
                // Reports the password pair that getPwd stored to the server; NET_TYPE is set
                // before the request so that a successful reply copies update_pwd into dlist.
                Map<String, Object> maps = new HashMap<>();
                maps.put("macAddress", Globals.toothConnect.getCon_mac());
                maps.put("bLockPwd", update_pwd);
                maps.put("bLockPwdOld", old_pwd);
                NET_TYPE = UPDATE_PWD;
                Globals.stringUrlUtil.Request(MainActivity.this, StringUrlUtil.UPDATE_DEVICE_PWD, maps);
            } else if (action.equalsIgnoreCase("com.lock.status")) {
                String status = intent.getStringExtra("status");
                if (status != null) {
                    // "close" closes and nulls Globals.toothConnect, shows the closed icon, clears
                    // all activities and ends the process; "open" only changes the icon; null or
                    // other values are ignored.
                    if (status.equals("close")) {
                        Globals.toothConnect.close();
                        Globals.toothConnect = null;
                        lock_button.setImageResource(R.drawable.close);
                        MyApplication.newInstance().clearAllActies();
                        System.exit(0);
                    } else if (status.equals("open")) {
                        lock_button.setImageResource(R.drawable.icon_lock_open);
                    }
                }
            } else if (action.equalsIgnoreCase("com.device.power")) {
                // The power extra is hexadecimal: "64" gives 100, shown as a full bar and "100%",
                // and "32" gives 50, half a bar. A null or non-hex extra throws
                // NumberFormatException from onReceive.
                int data = Integer.parseInt(intent.getStringExtra("power"), 16);
                Log.e("电量+_+_+_+_+_+_+_+_+_", "" + data);
                view.setPower(data / 100f);

                power_txt.setText(data + "%");
                // At 1% or less the low battery dialog shows once, and islowshow keeps later
                // readings from reopening it.
                if (data <= 1 && !islowshow) {
                    LowPromptDialog lowdialog = new LowPromptDialog(MainActivity.this);
                    lowdialog.show();
                    islowshow = true;
                }

            } else if (action.equalsIgnoreCase("com.jalrofen.lock.resetpower")) {//重置密码之后的电量
                // Empties the bar and text after a reset, until the next com.device.power reading.
                view.setPower(0f);

                power_txt.setText("");
            } else if (action.equalsIgnoreCase("LOCK_LOGIN_AGIN")) {
                // 不做处理
            } else if (action.equalsIgnoreCase("com.tu.lock.update.grant")) {
                // Step 16 runs at once and marks the grant locally and on the server, while step
                // 13 waits 1000 ms before enabling notifications; the low battery dialog is
                // allowed to show again.
                Globals.CMD_TYPE = Globals.OPEN_LOCK_CMD;
                handler.sendEmptyMessageDelayed(13, 1000);
                handler.sendEmptyMessage(16);
                islowshow = false;
            } else if (action.equalsIgnoreCase("com.tu.lock.jiebang.device")) {
                // The dialog's answer comes back through getFlagButton.
                ResetTingDialog resetTingDialog = new ResetTingDialog(MainActivity.this);
                resetTingDialog.setFlagInterferce(MainActivity.this);
                resetTingDialog.show();
            } else if (action.equalsIgnoreCase("com.tuhong.delete.device")) {

                // Step 18 asks the server to cancel the current device; the reply is handled under
                // CANCEL_DEVICE.
                handler.sendEmptyMessageDelayed(18, 200);
            }
        }
    };

    /**
     * 为弹出窗口实现监听类
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {

        public void onClick(View v) {
            // Dismisses the menu first; this listener also serves timeView's buttons, and
            // menuWindow is already set then because timeView is opened from the menu.
            menuWindow.dismiss();
            switch (v.getId()) {
                case R.id.more_window_local:

                    ActivityLauncher.toMyLockActivity(mActivity);
                    break;
                case R.id.more_window_online:
                    // CMD_TYPE is switched before the record screen opens.
                    Globals.CMD_TYPE = Globals.READ_OPENCODE_CMD;
                    ActivityLauncher.toOpenRecordActivity(mActivity);
                    break;
                case R.id.more_window_deletse:
                    // Globals.device becomes the first entry with link 1; if none has it,
                    // Globals.device is left unchanged.
                    for (int i = 0; i < Globals.dlist.size(); i++) {
                        if (Globals.dlist.get(i).getLink() == 1) {  //连接上的设备
                            Globals.device = Globals.dlist.get(i);
                            break;
                        }
                    }

                    // Access is granted when any dlist entry has isAdmin 1, not only the linked
                    // one found above.
                    boolean isAdmin = false;
                    for (int i = 0; i < Globals.dlist.size(); i++) {

                        if (Globals.dlist.get(i).getIsAdmin() == 1) {
                            isAdmin = true;
                            break;
                        }
                    }


                    if (isAdmin) {
                        ActivityLauncher.toManageActivity(mActivity);
                    } else {
                        Globals.toastor.showToast(R.string.not_quanxian_update);
                    }


                    break;
                case R.id.more_window_delete:
                    // The time popup opens only while connected; its buttons come back to this
                    // same listener.
                    if (Globals.toothConnect.isConnect()) {
                        timeView = new DeviceTimeView(MainActivity.this, itemsOnClick);
                        //显示窗口
                        timeView.showAtLocation(MainActivity.this.findViewById(R.id.fab),
                                Gravity.BOTTOM, 0, 0); //设置layout在PopupWindow中显示的位置
                    } else {
                        Globals.toastor.showToast(R.string.device_not_con);
                    }

                    break;
                case R.id.more_window_auto:

                    // Changing the lock password needs a connection, a current device and admin
                    // rights on that device.
                    if (Globals.toothConnect.isConnect() && Globals.device != null) {
                        if (Globals.device.getIsAdmin() == 1) {
                            UpdateDevicePwdDialog pwdDialog = new UpdateDevicePwdDialog(MainActivity.this);
                            pwdDialog.setPwdInterferce(MainActivity.this);
                            pwdDialog.show();
                        } else {
                            Globals.toastor.showToast(getResources().getString(R.string.not_quanxian_update));
                        }

                    } else {
                        Globals.toastor.showToast(getResources().getString(R.string.device_not_con));
                    }
                    break;
                case R.id.more_window_external:
                    if (Globals.toothConnect.isConnect() && Globals.device != null) {
                        startActivity(new Intent(MainActivity.this, FingerActivity.class));
                    } else {
                        Globals.toastor.showToast(getResources().getString(R.string.device_not_con));
                    }
                    break;
                case R.id.more_window_password:
                    ActivityLauncher.toChangeActivity(mActivity);
                    break;
                case R.id.send_time_txt:
                    timeView.dismiss();

                    // Writes the phone's current time, encoded by Globals.getEnCodeTime, to the
                    // time characteristic.
                    Globals.toothConnect.writeCharacteristic(Globals.SERVICE_UUID, Globals.TIME_SAME_UUID, Globals.getEnCodeTime(new Date()));
                    Globals.toastor.showToast(R.string.already_send_time);

                    break;
                case R.id.get_time_txt:
                    timeView.dismiss();
                    // Starts a read of the time characteristic; no value is returned here.
                    Globals.toothConnect.readCharacteristic(Globals.SERVICE_UUID, Globals.TIME_SAME_UUID);
                    break;
                case R.id.cancel_txt:
                    timeView.dismiss();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Set only by the more_window_delete item; the send, get and cancel items dismiss it and so
     * rely on it having been opened first.
     */
    private DeviceTimeView timeView;


    /**
     * 读取电量
     */
    private void getPower() {
        // Runs once, 20000 ms (20 s) after scheduling, on the Timer thread. It does not repeat and
        // is skipped when the device is not connected, or when a late notification comes after
        // onDestroy has dropped the timer.
        if (mTimer == null) {
            // mTimer is null only after onDestroy.
            return;
        }
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The connection is checked when the task fires, not when it is scheduled.
                if (Globals.toothConnect.isConnect()) {
                    Log.e("读取电量了---->>", "--");
                    Globals.toothConnect.readCharacteristic(Globals.POWER_SERVICE_UUID, Globals.POWER_WRITE_UUID);
                }
            }
        }, 20000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Event(value = {R.id.out_signin})
    private void outSignin(View v) {
        // The dialog reports the choice through getExitButton.
        ExitAccountDialog exitAccountDialog = new ExitAccountDialog(this);
        exitAccountDialog.setExitInterferce(this);
        exitAccountDialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        // Pending login retries must not run for the finished screen.
        handler.removeCallbacksAndMessages(null);
        // Pairs with the registration in getContentView.
        unregisterReceiver(receiver);
    }

    @Override
    public void getPwd(String old_pwd, final String new_pwd) {
        // The old password must match the one stored for Globals.device, or only an error toast
        // appears. On a match, both passwords are kept for the later UPDATE_SERVER_PWD report, and
        // after 500 ms the new password is written to PWD_WRITE_UUID together with the login user
        // name, encoded by SimpleCrypto.getEnCode with UPDATE_PWD_CMD.
        if (!old_pwd.equals(Globals.device.getbLockPwd())) {  //密码错误
            Globals.toastor.showToast(R.string.pwd_err);
        } else {
            update_pwd = new_pwd;
            this.old_pwd = old_pwd;
            Globals.CMD_TYPE = Globals.UPDATE_PWD_CMD;

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Globals.toothConnect.writeCharacteristic(Globals.SERVICE_UUID, Globals.PWD_WRITE_UUID, SimpleCrypto.getEnCode((byte) Globals.UPDATE_PWD_CMD, SharedPreferencesUtils.getLoginUserName(MainActivity.this), new_pwd));
                }
            }, 500);

        }
    }

    /**
     * Set just before each server request and read in onNetDataReceive; with one field, a reply is
     * applied according to whichever request was sent last.
     */
    private int NET_TYPE = 0;
    private int UPDATE_PWD = 1;
    private int UPDATE_GRANT = 2;
    private int CANCEL_DEVICE = 3;

    @Override
    public void onNetDataReceive(JSONObject jsonObject) {
        try {
            // Only a resCode of 0 changes anything; other codes leave state as it is, and a
            // missing resCode key lands in the JSONException handler.
            if (jsonObject.getInt("resCode") == 0) {
                Log.e("修改后台密码了====", "===");
                Log.e("NET_TYPE====", "" + NET_TYPE);
                if (NET_TYPE == UPDATE_GRANT) {
                    // Marks every dlist entry with the connected MAC as granted.
                    for (int i = 0; i < Globals.dlist.size(); i++) {
                        if (Globals.dlist.get(i).getMacAddress().equals(Globals.toothConnect.getCon_mac())) {
                            Globals.dlist.get(i).setGrant(1);
                        }
                    }
                } else if (NET_TYPE == UPDATE_PWD) {
                    // Stores the new password on every dlist entry with the connected MAC.
                    for (int i = 0; i < Globals.dlist.size(); i++) {
                        if (Globals.dlist.get(i).getMacAddress().equals(Globals.toothConnect.getCon_mac())) {
                            Globals.dlist.get(i).setbLockPwd(update_pwd);
                        }
                    }
                } else if (NET_TYPE == CANCEL_DEVICE) {
                    Log.e("Globals.device====", "" + Globals.device);
                    int position = -1;
                    // There is no break, so position ends at the last entry whose MAC matches,
                    // compared ignoring case; -1 means none matched.
                    for (int k = 0; k < Globals.dlist.size(); k++) {
                        if (Globals.toothConnect.getCon_mac().equalsIgnoreCase(Globals.dlist.get(k).getMacAddress())) {
                            position = k;
                        }
                    }
                    if (Globals.device != null) {
                        // Only when the removed entry is the current device are the lock account
                        // saved, Globals.device cleared and the connection closed.
                        if (position != -1 && Globals.device.getMacAddress().equals(Globals.dlist.get(position).getMacAddress())) {
                            SharedPreferencesUtils.setLockAccount(MainActivity.this, Globals.device.getMacAddress(), SharedPreferencesUtils.getLoginUserName(MainActivity.this));
                            Globals.device = null;
                            Globals.toothConnect.close();   //重置的话，需要断开设备　

                        }
                        Log.e("修改界面数据了====", "===");
                    }

                    Log.e("发信息了====", "===");
                    if (position != -1)
                        Globals.dlist.remove(position);

                    // Step 19 resets the lock icon and battery display.
                    handler.sendEmptyMessageDelayed(19, 200);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("异常====", e + "");
        }
    }

    @Override
    public void errDataReceive(String jsonObject) {

    }

    /**
     * Time of the last back press that showed the exit toast; 0 means none yet.
     */
    private long exitTime = 0;


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean resule = true;
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {

            // Two presses within 2000 ms exit. A press at time t shows the toast and records t; a
            // press at t+1500 exits because 1500 is not above 2000, while a press at t+2500 shows
            // the toast again and restarts the window.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), R.string.exit_system,
                        Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {

                // Sends the disconnect byte and closes when a connection is up, then stops
                // BaseService, finishes and ends the process.
                if (Globals.toothConnect != null && Globals.toothConnect.isConnect()) {
                    Globals.toothConnect.writeCharacteristic(Globals.SERVICE_UUID, Globals.CMD_WRITE_UUID, DISCONNECT);
                    Globals.toothConnect.close();
                }
                Intent localIntent = new Intent();
                localIntent.setClass(MainActivity.this, BaseService.class);
                stopService(localIntent);
                finish();
                System.exit(0);
            }

        } else {
            // Other keys keep the default handling.
            resule = super.onKeyDown(keyCode, event);
        }
        return resule;
    }

    @Override
    public void getExitButton(boolean flag) {
        // A confirmed sign-out clears the saved login password, disconnects from the lock if
        // connected, then opens the account screen and finishes this one.
        if (flag) {
            SharedPreferencesUtils.setLoginUserPassword(MainActivity.this, "");
            if (Globals.toothConnect != null && Globals.toothConnect.isConnect()) {
                Globals.toothConnect.writeCharacteristic(Globals.SERVICE_UUID, Globals.CMD_WRITE_UUID, DISCONNECT);
                Globals.toothConnect.close();
            }
            ActivityLauncher.toAccountActivity(mActivity);
            finish();
        }
    }


    @Override
    public void getFlagButton(boolean flag) {
        if (flag) { //我要解绑了
            // Only a MASTER connection that is currently connected may unbind; anyone else gets
            // the no-permission toast. Step 17 then sends the delete command.
            if (Globals.CON_TYPE != Globals.MASTER || !Globals.toothConnect.isConnect()) {  //管理员才能够解绑
                Globals.toastor.showToast(R.string.not_quanxian_update);
            } else {
                Log.e("进来解绑了------", "---");
                handler.sendEmptyMessageDelayed(17, 200);
            }
        }
    }

    @Override
    public void notificationSuccess(int type) {

        // type is the value passed as the fourth argument to setCharacteristicNotification: 4 for
        // the open-record characteristic (step 13) and 5 for power. Success on 4 requests power
        // notifications; success on 5 schedules the 20 s power read and runs step 8, which reads
        // power and then syncs time.
        if (type == 4) {
            Globals.toothConnect.setCharacteristicNotification(Globals.POWER_SERVICE_UUID, Globals.POWER_WRITE_UUID, true, 5, 2);

        }
        if (type == 5) {
            getPower();
            handler.sendEmptyMessageDelayed(8, 100);

        }

    }

    @Override
    public void notificationError(int type) {
        // A failed request is repeated with the same arguments, with no limit on attempts.
        if (type == 4) {
            Globals.toothConnect.setCharacteristicNotification(Globals.SERVICE_UUID, Globals.OPEN_RECORD_UUID, true, 4, 2);

        }
        if (type == 5) {
            Globals.toothConnect.setCharacteristicNotification(Globals.POWER_SERVICE_UUID, Globals.POWER_WRITE_UUID, true, 5, 2);

        }
    }


    /**
     * Message codes are steps of the lock protocol, run on the activity's thread. The write steps
     * 0, 1, 4, 5, 14 and 15 repost themselves every 300 ms for as long as writeCharacteristic
     * returns false; the other steps send once. Several posted steps can be pending at once, and
     * onDestroy removes all of them.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                //[[1]]:管理员的第一次登陆,需要指定登陆的账号与密码
                case 0:
                    //第一次登陆，写入的是预置的硬件密码

                    boolean flag = Globals.toothConnect.writeCharacteristic(Globals.SERVICE_UUID, Globals.ACCOUNT_WRITE_UUID, Globals.first_count);

                    // A refused write of Globals.first_count is retried after 300 ms; no other
                    // step is posted from here.
                    if (!flag) {
                        handler.sendEmptyMessageDelayed(0, 300);
                    }
                    break;
                case 1:
                    //写入 admin 账号
                    String pwd = Globals.device.getbLockPwd();
                    // Logs in with the logged-in user name and the device password stored in
                    // dlist, encoded with LOGIN_CMD.
                    boolean flagnew = Globals.toothConnect.writeCharacteristic(Globals.SERVICE_UUID, Globals.ACCOUNT_WRITE_UUID, SimpleCrypto.getEnCode((byte) Globals.LOGIN_CMD, SharedPreferencesUtils.getLoginUserName(MainActivity.this), pwd));
                    if (!flagnew) {
                        handler.sendEmptyMessageDelayed(1, 300);
                    }
                    break;
                case 2:  //发送授权指令
                    // Writes shouquan_name encoded by the one-argument SimpleCrypto.getEnCode,
                    // then posts step 3, which does nothing.
                    Globals.toothConnect.writeCharacteristic(Globals.SERVICE_UUID, Globals.ACCOUNT_WRITE_UUID, SimpleCrypto.getEnCode(shouquan_name));
                    handler.sendEmptyMessageDelayed(3, 300);
                    break;
                case 3:       //为空什么操作都没
                    break;
                case 4: //授权账号第一次登陆
                    Log.e("账号", Globals.device.getMaster_count());

                    // This step uses the master account, not the logged-in user.
                    boolean flagtwo = Globals.toothConnect.writeCharacteristic(Globals.SERVICE_UUID, Globals.ACCOUNT_WRITE_UUID, SimpleCrypto.getEnCode((byte) Globals.DISTANCE_USER_CMD, Globals.device.getMaster_count(), Globals.device.getbLockPwd()));
                    if (!flagtwo) {
                        handler.sendEmptyMessageDelayed(4, 300);
                    }

                    break;
                case 5://授权账号再次登陆
                    Log.e("good", "账号:" + Globals.device.getMaster_count());
                    boolean flagthree = Globals.toothConnect.writeCharacteristic(Globals.SERVICE_UUID, Globals.ACCOUNT_WRITE_UUID, SimpleCrypto.getEnCode((byte) Globals.LOGIN_CMD, SharedPreferencesUtils.getLoginUserName(MainActivity.this), Globals.device.getbLockPwd()));
                    if (!flagthree) {
                        handler.sendEmptyMessageDelayed(5, 300);
                    }
                    break;
                case 6://第一次登陆受权者,时间同步
                    // Begin and end times are parsed as decimal and rewritten as hex, e.g. "300"
                    // becomes "12c", then passed through Globals.getString and joined; a
                    // non-numeric value throws NumberFormatException. After the write the lock
                    // account is saved, and step 7 follows 300 ms later.
                    String beginTime = Integer.toHexString(Integer.parseInt(Globals.device.getBeginTime()));
                    String endTime = Integer.toHexString(Integer.parseInt(Globals.device.getEndTime()));

                    Globals.toothConnect.writeCharacteristic(Globals.SERVICE_UUID, Globals.TO_MASTER_UUID, Globals.getString(beginTime) + Globals.getString(endTime));
                    SharedPreferencesUtils.setLockAccount(MainActivity.this, Globals.device.getMacAddress(), SharedPreferencesUtils.getLoginUserName(MainActivity.this));
                    handler.sendEmptyMessageDelayed(7, 300);
                    break;
                case 7://登录之后的第二步,发送开锁指令
                    Log.e("开锁指令------>", "---");
                    Globals.toastor.showToast("发送开锁指令");
                    Globals.CMD_TYPE = Globals.OPEN_LOCK_CMD;
                    // Steps 7, 8 and 9 run 300 ms apart: open command, power read, then time sync.
                    Globals.toothConnect.writeCharacteristic(Globals.SERVICE_UUID, Globals.CMD_WRITE_UUID, OPEN_LOCK_CMD);
                    handler.sendEmptyMessageDelayed(8, 300);
                    break;
                case 8:  //登录之后的第三步，获取第一次电量
                    Log.e("获取电量指令------>", "---");
                    Globals.CMD_TYPE = Globals.OPEN_LOCK_CMD;
                    Globals.toothConnect.readCharacteristic(Globals.POWER_SERVICE_UUID, Globals.POWER_WRITE_UUID);
                    handler.sendEmptyMessageDelayed(9, 300);
                    break;
                case 9:       //登录之后的第四步，同步时间
                    Log.e("时间同步指令------>", "---");
                    Globals.toothConnect.writeCharacteristic(Globals.SERVICE_UUID, Globals.TIME_SAME_UUID, Globals.getEnCodeTime(new Date()));
                    break;
                case 10:
                    // Acts only while CMD_TYPE is still LOGIN_CMD; it sends the open command at
                    // once and checks the result in step 11 after 300 ms.
                    if (Globals.CMD_TYPE == Globals.LOGIN_CMD) {
                        handler.sendEmptyMessage(7);  //主动请求发送开锁指令
                        handler.sendEmptyMessageDelayed(11, 300);
                    }
                    break;
                case 11:
                    // With OPEN_LOCK false the connection is closed and reopened to the same MAC.
                    if (!OPEN_LOCK) {
                        Globals.toothConnect.close();
                        Globals.toothConnect.ConnectToDevice(Globals.toothConnect.getCon_mac());
                    }
                    break;
                case 12:
                    if (Globals.CMD_TYPE == Globals.LOGIN_CMD) {
                        Globals.toothConnect.writeCharacteristic(Globals.SERVICE_UUID, Globals.CMD_WRITE_UUID, LOGIN_CMD);
                        handler.sendEmptyMessageDelayed(0, 120);
                    }
                    break;

                case 13:

                    // Starts the notification chain with type 4; notificationSuccess and
                    // notificationError take it from there.
                    Globals.toothConnect.setCharacteristicNotification(Globals.SERVICE_UUID, Globals.OPEN_RECORD_UUID, true, 4, 2);
                    break;
                case 14:
                    Log.e("修改设备的管理员=====", "====");
                    Globals.CMD_TYPE = Globals.UPDATE_MANAGER;
                    // Used for a MASTER whose grant is 0: writes UPDATE_PWD_CMD with the login
                    // user name and stored device password to PWD_WRITE_UUID, with CMD_TYPE set to
                    // UPDATE_MANAGER.
                    boolean flagman = Globals.toothConnect.writeCharacteristic(Globals.SERVICE_UUID, Globals.PWD_WRITE_UUID, SimpleCrypto.getEnCode((byte) Globals.UPDATE_PWD_CMD, SharedPreferencesUtils.getLoginUserName(MainActivity.this), Globals.device.getbLockPwd()));
                    if (!flagman) {
                        handler.sendEmptyMessageDelayed(14, 300);
                    }
                    break;
                case 15:
                    Log.e("增加设备的用户=====", "====");
                    Globals.CMD_TYPE = Globals.UPDATE_MANAGER;
                    // Used for a SLAVE whose grant is 0: the same write, but encoded with
                    // LOCAL_USER_CMD.
                    boolean add_flag = Globals.toothConnect.writeCharacteristic(Globals.SERVICE_UUID, Globals.PWD_WRITE_UUID, SimpleCrypto.getEnCode((byte) Globals.LOCAL_USER_CMD, SharedPreferencesUtils.getLoginUserName(MainActivity.this), Globals.device.getbLockPwd()));
                    Log.e("add_flag状态=====", add_flag + "");

                    if (!add_flag) {
                        handler.sendEmptyMessageDelayed(15, 300);
                    }
                    break;

                case 16:
                    // Marks the connected device as granted locally before the server answers,
                    // then reports it with the "zhao", "mac" and "phoneNumber" fields under
                    // UPDATE_GRANT.
                    for (int i = 0; i < Globals.dlist.size(); i++) {

                        if (Globals.dlist.get(i).getMacAddress().equals(Globals.toothConnect.getCon_mac())) {
                            Globals.dlist.get(i).setGrant(1);
                        }
                    }
                    Map<String, Object> maps = new HashMap<>();
                    maps.put("zhao", "1");
                    maps.put("mac", Globals.toothConnect.getCon_mac());
                    maps.put("phoneNumber", SharedPreferencesUtils.getLoginUserName(MainActivity.this));
                    grant = 1;
                    NET_TYPE = UPDATE_GRANT;
                    Globals.stringUrlUtil.Request(MainActivity.this, StringUrlUtil.UPDATE_GRANT, maps);
                    break;
                case 17:
                    Log.e("用户忘记设备密码,按键恢复", "");

                    Globals.CMD_TYPE = Globals.DELETE_USER_CMD;
                    // Sends the string payload to CMD_WRITE_UUID with CMD_TYPE set to
                    // DELETE_USER_CMD; it is written once, without a retry.
                    Globals.toothConnect.writeCharacteristic(Globals.SERVICE_UUID, Globals.CMD_WRITE_UUID, "f5");
                    break;
                case 18:
                    NET_TYPE = CANCEL_DEVICE;
                    // Server removal request keyed by the connected MAC; the reply is handled in
                    // onNetDataReceive under CANCEL_DEVICE.
                    Map<String, Object> jiemap = new HashMap<>();
                    jiemap.put("macAddress", Globals.toothConnect.getCon_mac());
                    Globals.stringUrlUtil.Request(MainActivity.this, StringUrlUtil.MASTER_CANCEL_DEVICE, jiemap);
                    break;
                case 19:  //删除设备之后UI交互
                    // Returns the display to its empty state after a device is removed.
                    lock_button.setImageResource(R.drawable.close);
                    view.setPower(0);
                    power_txt.setText("");
                    Log.e("更改UI了====", "===");

                    break;
                default:
                    break;
            }
        }
    };
}
