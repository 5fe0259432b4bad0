/*
 * Runs in the background as a started Android service that links a Bluetooth lock to the rest of
 * the app, turning internal broadcasts about GATT connection events and characteristic data into
 * app broadcasts, toasts and state in Globals. After services are discovered it turns on
 * notifications for three characteristics in a fixed chain, where each notificationSuccess
 * callback starts the next step and each error retries the same step. A watcher on the adapter
 * state reconnects to the remembered lock MAC when Bluetooth turns back on. An AMap location
 * client fills the address field, and handler message 11 reads that field to upload an unlock
 * record through Globals.stringUrlUtil. Globals.toothConnect, Globals.CMD_TYPE and
 * Globals.accounts are static state shared with the rest of the app.
 */
package jalrofen.com.smartblelock.service;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import jalrofen.com.smartblelock.R;
import jalrofen.com.smartblelock.bluetooth.BlueToothConnect;
import jalrofen.com.smartblelock.models.Account;
import jalrofen.com.smartblelock.net.OnNetDataReceiveListener;
import jalrofen.com.smartblelock.page.main.MainActivity;
import jalrofen.com.smartblelock.url.StringUrlUtil;
import jalrofen.com.smartblelock.util.Globals;
import jalrofen.com.smartblelock.util.HexDump;
import jalrofen.com.smartblelock.util.SharedPreferencesUtils;
import jalrofen.com.smartblelock.util.SimpleCrypto;
import jalrofen.com.smartblelock.util.Utils;

/**
 * Acts as its own network listener for the record upload and as the notification-state listener
 * that drives the characteristic chain.
 */
public class BaseService extends Service implements OnNetDataReceiveListener, BlueToothConnect.ChNotificationListener {
    /**
     * Kept in a field so that message 7 can cancel the repeating pattern started by
     * StartVibratorUtil.
     */
    private Vibrator vibrator;
    private boolean isFirstLoc = true;

    private boolean set_ok = false;
    private NotificationManager mNotificationManager;
    private Dialog ShowDialog;
    private MediaPlayer mBackgroundMediaPlayer;
    private Notification mNotification;
    /**
     * MAC from the "address" extra of the last services-discovered broadcast, sent back out with
     * CONNECT_DEVICE_OK when the chain completes.
     */
    private String blemac;
    /**
     * Written by the location listener and read by message 11, so an upload made before the first
     * fix sends "定位失败" in place of an address.
     */
    private String address;
    /**
     * Created in onCreate and set to null by destroyLocation.
     */
    private AMapLocationClient locationClient = null;

    /**
     * Called from the listener after the first callback, so the continuous mode set in
     * getDefaultOption yields a single fix for each start.
     */
    private void stopLocation() {
        // 停止定位
        locationClient.stopLocation();
    }

    /**
     * 销毁定位
     */
    private void destroyLocation() {
        // The null check lets destroyLocation run more than once without error, and clearing the
        // field drops the destroyed client.
        if (null != locationClient) {
            locationClient.onDestroy();
            locationClient = null;
            locationOption = null;
        }
    }

    //声明定位回调监听器
    AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation loc) {
            // Any non-null result is stored as the formatted text from Utils.getLocationStr. A
            // null result stores the fixed failure text, which message 11 later recognises.
            if (null != loc) {
                String result = Utils.getLocationStr(loc);
                Log.e("定位","定位结果："+result);
                address = result;
                stopLocation();
            } else {
                address = "定位失败";
                stopLocation();
            }
            Log.e("定位的地址+_+_+_+_+_+_", address);
            // Every callback also requests an unlock-record upload, which message 11 sends only
            // when a lock MAC is known.
            handler.sendEmptyMessage(11);
        }
    };
    //声明AMapLocationClientOption对象
    private AMapLocationClientOption locationOption = new AMapLocationClientOption();

    /**
     * 默认的定位参数
     *
     * @return
     */
    private AMapLocationClientOption getDefaultOption() {
        // Uses high-accuracy, continuous mode with a 2000 ms interval, a 30000 ms network timeout
        // and reverse-geocoded addresses, with cache and sensors off and Wi-Fi scanning on.
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        // 可选，设置定位模式为高精度模式
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // 可选，设置是否gps优先
        mOption.setGpsFirst(false);
        //可选，设置网络请求超时时间
        mOption.setHttpTimeOut(30000);
        // 可选，设置定位间隔
        mOption.setInterval(2000);
        // 可选，设置是否返回逆地理地址信息
        mOption.setNeedAddress(true);
        // 可选，设置是否单次定位
        mOption.setOnceLocation(false);
        // 可选，设置是否等待wifi刷新
        mOption.setOnceLocationLatest(true);
        // setLocationProtocol is static, so it sets HTTP for every AMap client in the process, not
        // only for mOption.
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);
        // 可选， 设置网络请求的协议
        mOption.setSensorEnable(false);
        // 可选，设置是否使用传感器
        mOption.setWifiScan(true);
        // 可选，设置是否开启wifi扫描
        mOption.setLocationCacheEnable(false);
        // 可选，设置是否使用缓存定位
        return mOption;
    }


    /**
     * Built when the service is constructed, so it runs on the main thread. Toasts and the
     * Bluetooth calls of messages 10 and 11 therefore run there too.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2:
                    Toast.makeText(BaseService.this, R.string.con_ok, Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    Toast.makeText(BaseService.this, R.string.con_fail, Toast.LENGTH_SHORT).show();
                    break;
                case 7:
                    if (vibrator != null) {
                        vibrator.cancel();
                    }
                    break;
                case 8:
                    if (mBackgroundMediaPlayer != null && mBackgroundMediaPlayer.isPlaying()) {
                        mBackgroundMediaPlayer.stop();
                    }
                    break;
                // First step of the notification chain, started 500 ms after services are
                // discovered. Type 1 tells notificationSuccess or notificationError which step has
                // finished.
                case 10:
                    //通知打开
                    Globals.toothConnect.setCharacteristicNotification(Globals.SERVICE_UUID, Globals.CMD_RESPONSE_UUID, true, 1, 1);
                    break;
                case 11:
                    // 上传开锁记录
                    Map<String, Object> maps = new HashMap<>();
                    // Skips the upload when no connection object or remembered MAC exists, because
                    // the record is keyed by that MAC.
                    if (Globals.toothConnect != null&&!TextUtils.isEmpty(Globals.toothConnect.getCon_mac())) {
                        maps.put("phoneNumber", SharedPreferencesUtils.getLoginUserName(BaseService.this));
                        maps.put("macAddress", Globals.toothConnect.getCon_mac());
                        maps.put("time", Globals.sdf.format(new Date()));
                        Log.e("------>address==","到底什么情况"+address);
                        // An address that is empty or contains the failure text or "null" is sent
                        // as "定位失败", so the server always receives some address value.
                        if (!TextUtils.isEmpty(address)&&!address.contains("定位失败")&&!address.contains("null")) {
                            maps.put("address", address);
                        } else {
                            maps.put("address", "定位失败");
                        }
                        // The reply goes to onNetDataReceive or errDataReceive. Both are empty, so
                        // the result of the upload is ignored.
                        Globals.stringUrlUtil.Request(BaseService.this, StringUrlUtil.ADD_LOCK_RECORD, maps);
                    }
                    break;
            }
        }
    };


    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Registered only for ACTION_STATE_CHANGED, so the default branch is not reached in
            // practice.
            switch (action) {
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    // A missing extra gives 0, which matches none of the adapter state constants
                    // and is ignored.
                    int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                    switch (blueState) {
                        case BluetoothAdapter.STATE_TURNING_ON:
                            Log.e("-----", "onReceive---------STATE_TURNING_ON");
                            break;
                        case BluetoothAdapter.STATE_ON:
                            Log.e("-----", "onReceive---------STATE_ON"
                                    + (Globals.toothConnect != null ? Globals.toothConnect.getCon_mac() : null));
                            // Reconnects only when a connection object exists, its remembered MAC
                            // is non-empty and it reports that it is not connected. This avoids a
                            // second connect attempt on a live link.
                            if (Globals.toothConnect != null) {
                                if (Globals.toothConnect.getCon_mac() != null
                                        && !Globals.toothConnect.getCon_mac().equals("")) {
                                    if (!Globals.toothConnect.isConnect()) {
                                        Globals.toothConnect.ConnectToDevice(Globals.toothConnect.getCon_mac());
                                    }
                                }
                            }
                            break;
                        case BluetoothAdapter.STATE_TURNING_OFF:
                            Log.e("-----", "onReceive---------STATE_TURNING_OFF");
                            break;
                        case BluetoothAdapter.STATE_OFF:
                            Log.e("-----", "onReceive---------STATE_OFF");
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // Publishes this instance through a static field so code outside the service can reach it.
        Globals.baseService = this;
        Log.e("服务service了======", "===");
        IntentFilter filter = new IntentFilter("com.gold.startLocation");
        filter.addAction("ACTION_GATT_SERVICES_DISCOVERED");
        // 启动警报
        filter.addAction("com.gold.startalarm");
        filter.addAction("com.gold.circleAlarm");
        filter.addAction("com.gold.elicpromate");
        // 蓝牙发送的数据
        filter.addAction("com.gold.bluedata");
        filter.addAction("com.jalrofen.gold.longsit");
        filter.addAction("ACTION_GATT_DISCONNECTED");
        filter.addAction("ACTION_GATT_CONNECTED");
        filter.addAction("ACTION_GATT_NOT_CONNECT");
        filter.addAction("DISCONNECT_TO_ALARM");
        filter.addAction("READ_LOCK_DATA");
        // On Android 13 and later RECEIVER_NOT_EXPORTED limits delivery to the app's own
        // broadcasts. Older versions instead require senders to hold Globals.BROADCAST_PERMISSION.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter, Globals.BROADCAST_PERMISSION, null);
        }
        // A separate filter for the system adapter-state broadcast, registered to mReceiver
        // without the permission or export restriction.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        //初始化定位
        locationClient = new AMapLocationClient(getApplicationContext());
        //设置定位参数和定位回调监听
        locationClient.setLocationOption(getDefaultOption());
        locationClient.setLocationListener(locationListener);
        // Starts locating as soon as the service is created, so the address is normally ready
        // before the lock reports an open state.
        locationClient.startLocation();
        registerReceiver(mReceiver, intentFilter);
    }

    /**
     * 震动提示
     */
    public void StartVibratorUtil() {
        // Vibrator.vibrate takes an off/on pattern. Here that is 100 ms off, 400 on, 100 off and
        // 400 on. Repeat index 2 then loops the last two entries until message 7 calls cancel.
        handler.sendEmptyMessage(9);
        vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
        long[] pattern = {100, 400, 100, 400};
        vibrator.vibrate(pattern, 2);
    }


    //发送短信函数
    private void sendSMS(String phoneNum, String message) {
        Log.e("发送的短信------------》", message);
        SmsManager smsManager = SmsManager.getDefault();
        // Texts longer than 150 characters are split by divideMessage and each part is sent as its
        // own message. Shorter texts go in a single call.
        if (message.length() > 150) {
            ArrayList<String> msgs = smsManager.divideMessage(message);
            for (String msg : msgs) {
                smsManager.sendTextMessage(phoneNum, null, msg, null, null);
            }
        } else {
            //分别是要下一条短信的号码，短信中心（null为默认），内容，返回intent，传递intent
            smsManager.sendTextMessage(phoneNum, null, message, null, null);
        }
        // Shown once the sends are submitted. No delivery intents are passed, so actual delivery
        // is not checked.
        Toast.makeText(this, "Send Message Success!", Toast.LENGTH_SHORT).show();
    }


    @Override
    public IBinder onBind(Intent arg0) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both receivers are registered in onCreate. Unregistering one that was never registered
        // throws IllegalArgumentException, so this relies on onCreate having finished.
        unregisterReceiver(receiver);
        unregisterReceiver(mReceiver);
        destroyLocation();
        Log.e("服务销毁了-----", "服务销毁了。。。");
        // The player is stopped and released only while it is playing. A player that exists but is
        // paused is left as it is.
        if (mBackgroundMediaPlayer != null && mBackgroundMediaPlayer.isPlaying()) {
            mBackgroundMediaPlayer.stop();
            mBackgroundMediaPlayer.release();
        }
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent intent) {
            Log.e("蓝牙广播", "收到蓝牙广播");
            String action = intent.getAction();
            if (action.equals("ACTION_GATT_SERVICES_DISCOVERED")) {

                // Saved so the last step of the chain can report which device finished setup.
                blemac = intent.getStringExtra("address");
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The listener must be set before message 10 starts the chain; otherwise
                        // the notificationSuccess and notificationError callbacks would not reach
                        // this service.
                        Globals.toothConnect.setChNotificationListener(BaseService.this);//设置通知状态监听
                        handler.sendEmptyMessage(10);//通知打开
                    }
                }, 500);

            } else if (action.equals("ACTION_GATT_DISCONNECTED")) {
                Globals.toastor.showToast(getResources().getString(R.string.device_not_connect));
                // Tells other parts of the app to reset their power display after a disconnect.
                sendBroadcast(new Intent("com.jalrofen.lock.resetpower"));
            } else if (action.equals("ACTION_GATT_CONNECTED")) {
            } else if (action.equals("ACTION_GATT_NOT_CONNECT")) {
                Globals.toastor.showToast(getResources().getString(R.string.device_not_connected));
                //连接失败

            } else if (action.equals("READ_LOCK_DATA")) {
                String data = intent.getStringExtra("data");
                Log.e("time", data);
                String uuid = intent.getStringExtra("uuid");
                if(uuid.equalsIgnoreCase(Globals.OPEN_RECORD_UUID)){

                    // The payload holds 32 hex characters of account followed by the time. A
                    // 40-character payload, for example, gives characters 0 to 31 as the account
                    // and 32 to 39 as the time.
                    String number = data.substring(0,32);
                    String time = data.substring(32,data.length());
                    try {
                        Account account = new Account();
                        account.setAccount(Globals.getAccount(number));
                        account.setTime(Globals.getTime(time));
                        boolean flag = false;
                        // A linear scan marks a duplicate when both account and time match an
                        // existing entry. Re-reading the same record therefore does not grow
                        // Globals.accounts.
                        for(int i=0;i<Globals.accounts.size();i++){
                            if(Globals.accounts.get(i).getAccount().equals(account.getAccount())&&Globals.accounts.get(i).getTime().equals(account.getTime())){
                                flag = true;
                            }
                        }
                        if(!flag){
                            Globals.accounts.add(account);
                        }
                        Log.e("转换的时间=====","=="+account.getAccount()+"=="+account.getTime()+Globals.accounts.size());
                        sendBroadcast(new Intent("com.jalrofen.refresh.view"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else if(uuid.equalsIgnoreCase(Globals.TIME_SAME_UUID)){//获取锁时间
                    sendBroadcast(new Intent("GET_DEVICE_TIME").putExtra("time",data));
                }else if(uuid.equalsIgnoreCase(Globals.FINGER_NUMBER_UUID)){//获取指纹
                    String finger_data = intent.getStringExtra("data");
                    // A reply of "00" is dropped; any other fingerprint data is forwarded in the
                    // "data" extra.
                    if(!finger_data.equals("00")){
                        Intent intent1 = new Intent("com_jalrofen_getfinger");
                        intent1.putExtra("data",finger_data);
                        sendBroadcast(intent1);
                    }
                }else if(uuid.equalsIgnoreCase(Globals.POWER_WRITE_UUID)){//电量
                    Log.e("获取电量====","====了");
                    sendBroadcast(new Intent("com.device.power").putExtra("power",data));

                }
            } else if (action.equals("com.gold.bluedata")) {
                String data = intent.getStringExtra("data");
                intent.getStringExtra("address");
                String uuid = intent.getStringExtra("uuid");
                // A login reply of "52" or "51" sends LOCK_LOGIN_PK. Any other value shows the
                // login error toast and asks for a new login through LOCK_LOGIN_AGIN.
                if (uuid.equalsIgnoreCase(Globals.LOGIN_NOTIFY_UUID)) {
                    Log.e("接收uuid---2-》","==="+data);
                    if(data.equals("52")||data.equals("51")){
                        Log.e("接收uuid---3-》","==="+data);
                        sendBroadcast(new Intent("LOCK_LOGIN_PK"));

                    }else {
                        Globals.toastor.showToast(getResources().getString(R.string.lock_login_err));
                        sendBroadcast(new Intent("LOCK_LOGIN_AGIN"));
                    }
                } else if (uuid.equalsIgnoreCase(Globals.CMD_RESPONSE_UUID)) {
                    Log.e("==uuid==", uuid);
                    Log.e("==data==", data);
                    // Checked before the CMD_TYPE dispatch, so "F5" sends the unbind broadcast
                    // whatever command is pending.
                    if(data.equals("F5")){
                        sendBroadcast(new Intent("com.tu.lock.jiebang.device"));
                    }

                    // One response characteristic serves every command, so the reply is read
                    // according to Globals.CMD_TYPE. That field must hold the command that
                    // produced the reply. For most types "51" leads to a success broadcast and
                    // anything else to an error toast; some types only log.
                    if(Globals.CMD_TYPE==Globals.UPDATE_MANAGER){//远程管理
                        if(data.equals("51")){

                            sendBroadcast(new Intent("com.tu.lock.update.grant"));
                        } else {
                            Globals.toastor.showToast(getResources().getString(R.string.update_err)+"UPDATE_MANAGER");
                        }

                    }else if(Globals.CMD_TYPE==Globals.LOGIN_CMD){//登录
                        Log.e("登录===","==");
                    }else if(Globals.CMD_TYPE==Globals.UPDATE_PWD_CMD){//修改密码
                        Log.e("修改密码===","==");
                        if(data.equals("51")){
                            Globals.toastor.showToast(getResources().getString(R.string.update_success));
                            sendBroadcast(new Intent("UPDATE_SERVER_PWD"));
                        } else {
                            Globals.toastor.showToast(getResources().getString(R.string.update_err)+"UPDATE_PWD_CMD");
                        }
                    }else if(Globals.CMD_TYPE==Globals.LOCAL_ADD_USER){//本地添加用户
                        Log.e("本地添加用户成功====","===");
                        if(data.equals("51")){
                            sendBroadcast(new Intent("com.tuhong.local.adduser"));
                        }else {
                            Globals.toastor.showToast(getResources().getString(R.string.add_user_err));
                        }
                    }else if(Globals.CMD_TYPE==Globals.LOCAL_USER_CMD){// 本地授权
                        Log.e("本地授权===","==");
                    }else if(Globals.CMD_TYPE==Globals.DELETE_USER_CMD){//删除用户
                        Log.e("删除用户===","==");
                        if(data.equals("51")){
                            sendBroadcast(new Intent("com.tuhong.delete.device"));
                        }else {
                            Globals.toastor.showToast(getResources().getString(R.string.delete_err));
                        }
                    }else if(Globals.CMD_TYPE==Globals.OPEN_LOCK_CMD){//开锁命令
                        Log.e("开锁命令===","==");
                    }else if(Globals.CMD_TYPE==Globals.RESET_LOCK_CMD){//重置设备
                        Log.e("重置设备===","==");
                        if(data.equals("51")){
                            Globals.toastor.showToast(getResources().getString(R.string.reset_suc));
                            sendBroadcast(new Intent("com.tuhong.reset.device"));
                        }else {
                            Globals.toastor.showToast(getResources().getString(R.string.reset_fail));
                        }
                    }else if(Globals.CMD_TYPE==Globals.REGISTER_FINGER_CMD){//注册指纹
                        Log.e("注册指纹===","==");
                        if(data.equals("51")){
                            // On "51" the reply is also forwarded in the "data" extra, and a
                            // success toast is shown.
                            sendBroadcast(new Intent("add.finger.success").putExtra("data",data));
                            Globals.toastor.showToast(getResources().getString(R.string.reg_finger_success));
                        }else {
                            Globals.toastor.showToast(getResources().getString(R.string.already_have));
                        }
                    }else if(Globals.CMD_TYPE==Globals.DELETE_FINGER_CMD){//删除指纹
                        Log.e("删除指纹===","==");
                        if(data.equals("51")){
                            Globals.toastor.showToast(getResources().getString(R.string.finger_delete_suc));
                            sendBroadcast(new Intent("delete.finger.success"));
                        }else {
                            Globals.toastor.showToast(getResources().getString(R.string.already_have));
                        }
                    }else if(Globals.CMD_TYPE==Globals.DISTANCE_USER_CMD){//远程授权
                        Log.e("远程授权===","==");
                    }else if(Globals.CMD_TYPE==Globals.READ_OPENCODE_CMD){//开锁记录
                        Log.e("开锁记录===","==");
                    }else if(Globals.CMD_TYPE==Globals.DELETE_USER){//删除用户
                     if(data.equals("51")){
                         sendBroadcast(new Intent("delete.device.user"));
                     }else {
                     Globals.toastor.showToast(getResources().getString(R.string.delete_device_err));
                     }
                    }

                    // Checked after the dispatch for every command type, so a "59" reply adds its
                    // toast on top of any type-specific error toast.
                    if(data.equals("59")){
                        Globals.toastor.showToast(getResources().getString(R.string.user_engoh));
                    }


                } else if (uuid.equalsIgnoreCase(Globals.CHART_UUID)) {//锁的开关状态
                    Intent intent1 = new Intent("com.lock.status");
                    // "50" and "51" set MainActivity.OPEN_LOCK and the status extra. Any other
                    // value still sends com.lock.status, but with no status extra.
                    if(data.equals("50")){
                        MainActivity.OPEN_LOCK = false;
                        intent1.putExtra("status","close");
                    }else if(data.equals("51")){
                        MainActivity.OPEN_LOCK = true;
                        intent1.putExtra("status","open");
                        // Only an open report triggers an unlock-record upload, using the last
                        // address from the location listener.
                        handler.sendEmptyMessage(11);
                    }
                    sendBroadcast(intent1);
                    //开关门广播

                }else if(uuid.equalsIgnoreCase(Globals.OPEN_RECORD_UUID)){
                    // Same layout as READ_LOCK_DATA, but the 32 hex characters are first turned
                    // into bytes, decrypted with SimpleCrypto using the UTF-8 bytes of
                    // SimpleCrypto.PASSWORD, and turned back into hex before Globals.getAccount.
                    String number = data.substring(0,32);
                    String time = data.substring(32,data.length());
                    // A parse or decrypt failure is caught and logged, so the record is skipped
                    // and no refresh broadcast is sent.
                    try {
                        String acount = HexDump.toHexString(SimpleCrypto.Decrypt(HexDump.hexStringToByteArray(number),SimpleCrypto.PASSWORD.getBytes("utf-8")));
                        Account account = new Account();
                        account.setAccount(Globals.getAccount(acount));
                        account.setTime(Globals.getTime(time));
                        boolean flag = false;
                        for(int i=0;i<Globals.accounts.size();i++){
                            if(Globals.accounts.get(i).getAccount().equals(account.getAccount())&&Globals.accounts.get(i).getTime().equals(account.getTime())){
                                flag = true;
                            }
                        }
                        if(!flag){
                            Globals.accounts.add(account);
                        }
                        Log.e("转换的时间=====","=="+account.getAccount()+"=="+account.getTime()+Globals.accounts.size());
                        sendBroadcast(new Intent("com.jalrofen.refresh.view"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } else if (action.equals("com.jalrofen.gold.longsit")) {


            }
        }
    };

    @Override
    public void onNetDataReceive(JSONObject jsonObject) {

    }

    @Override
    public void errDataReceive(String jsonObject) {

    }

    @Override
    public void notificationSuccess(int type) {
        // Each success starts the next step: type 1, the response characteristic, leads to type 2,
        // the login characteristic, then to type 3, the lock-state characteristic. Finishing type
        // 3 broadcasts CONNECT_DEVICE_OK.
        if (type == 1) {
            Globals.toothConnect.setCharacteristicNotification(Globals.SERVICE_UUID, Globals.LOGIN_NOTIFY_UUID, true, 2, 1);
        }
        if (type == 2) {
            Globals.toothConnect.setCharacteristicNotification(Globals.SERVICE_UUID, Globals.CHART_UUID, true, 3, 1);
        }
        if (type == 3) {
            Log.e("写入通知了----》", "===");
            sendBroadcast(new Intent("CONNECT_DEVICE_OK").putExtra("mac",blemac));
        }
    }

    @Override
    public void notificationError(int type) {
        // A failed step is retried with the same characteristic and type, with no limit on
        // attempts and no delay. The chain only moves forward through notificationSuccess.
        if (type == 1) {
            Globals.toothConnect.setCharacteristicNotification(Globals.SERVICE_UUID, Globals.CMD_RESPONSE_UUID, true, 1, 1);
        }
        if (type == 2) {
            Globals.toothConnect.setCharacteristicNotification(Globals.SERVICE_UUID, Globals.LOGIN_NOTIFY_UUID, true, 2, 1);
        }
        if (type == 3) {
            Globals.toothConnect.setCharacteristicNotification(Globals.SERVICE_UUID, Globals.CHART_UUID, true, 3, 1);
        }
    }
}
