/*
 * Scans for nearby Bluetooth LE devices and binds the one the user taps to the logged-in phone
 * number. A scan is started through Globals.toothConnect, and its results are read when the
 * "ACTION_SCAN_FINISHED" broadcast reaches the receiver, which fills the list adapter. A tap posts
 * the device address and name, with fixed defaults, to the bind endpoint. A resCode 0 reply
 * broadcasts "com.jalrofen.add.ok" and closes the screen. The receiver is registered in
 * getContentView and unregistered in onDestroy.
 */
package jalrofen.com.smartblelock.page.lock;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.view.View;
import android.widget.ListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import jalrofen.com.smartblelock.R;
import jalrofen.com.smartblelock.net.OnNetDataReceiveListener;
import jalrofen.com.smartblelock.page.BaseActivity;
import jalrofen.com.smartblelock.page.lock.adapter.BlueAdapter;
import jalrofen.com.smartblelock.url.StringUrlUtil;
import jalrofen.com.smartblelock.util.Globals;
import jalrofen.com.smartblelock.util.SharedPreferencesUtils;

/**
 * 添加锁
 */
public class AddActivity extends BaseActivity implements BlueAdapter.ItemClickHelp, OnNetDataReceiveListener {


    @ViewInject(R.id.lock_view)
    ListView device_list;

    private BlueAdapter adapter;

    /**
     * Assigned only by the receiver. onClick indexes into it, so row positions match the list the
     * adapter was built from.
     */
    private List<BluetoothDevice> list;


    @Override
    protected int getContentView() {

        IntentFilter filter = new IntentFilter("ACTION_SCAN_FINISHED");
        // From API 33 the receiver is registered as not exported; on older versions senders must
        // hold Globals.BROADCAST_PERMISSION.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter, Globals.BROADCAST_PERMISSION, null);
        }

        return R.layout.activity_add_device;
    }

    @Override
    protected void init() {
        Globals.toothConnect.scanLeDevice(true, 5000L);
        showProgressDialog(getResources().getString(R.string.search_device));
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every finished scan builds a new adapter from the latest results. An empty result
            // still gets one, so rows from an earlier scan are cleared.
            dismissProgressDialog();
            list = Globals.toothConnect.getScanLeDevice();
            if (list.size() == 0) {
                Globals.toastor.showToast(R.string.no_search_device);
            }
            adapter = new BlueAdapter(list, AddActivity.this, AddActivity.this);
            device_list.setAdapter(adapter);
        }
    };


    /**
     * 点击返回键
     */
    @Event(R.id.back)
    private void Back(View view) {
        finish();
    }

    /**
     * 点击添加锁
     */
    @Event(R.id.add_lock)
    private void Add(View view) {
        // Repeats the same scan as init; the receiver refreshes the list when it finishes.
        Globals.toothConnect.scanLeDevice(true, 5000L);
        showProgressDialog(getResources().getString(R.string.search_device));
    }


    @Override
    public void onClick(View item, View widget, int position, int which) {

        // The row position indexes the same list the adapter was given.
        final BluetoothDevice device = list.get(position);
        showProgressDialog(getResources().getString(R.string.commiting));
        Map<String, Object> map = new HashMap<>();
        map.put("phoneNumber", SharedPreferencesUtils.getLoginUserName(this));
        map.put("macAddress", device.getAddress());
        map.put("bLockName", device.getName());

        // A newly bound lock is sent with fixed values: bLockPwd "1234", pwd "0", isAdmin "0" and
        // an empty fingerprint, rather than values read from the device.
        map.put("bLockPwd", "1234");
        map.put("pwd", "0");
        map.put("isAdmin", "0");
        map.put("fingerprint", "");

        Globals.stringUrlUtil.Request(this, StringUrlUtil.BIND_BLE_LOCK, map);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    @Override
    public void onNetDataReceive(JSONObject jsonObject) {
        dismissProgressDialog();
        try {
            // resCode 0 shows the server message and resCode 1 a local error; both close the
            // screen. Any other code leaves it open with the dialog dismissed.
            if (jsonObject.getInt("resCode") == 0) {
                Globals.toastor.showToast(jsonObject.getString("resMessage"));
                // The result is discarded, but a missing "resBody" throws here and skips the
                // broadcast and finish.
                jsonObject.getJSONObject("resBody");
                sendBroadcast(new Intent("com.jalrofen.add.ok"));
                finish();
            } else if (jsonObject.getInt("resCode") == 1) {
                Globals.toastor.showToast(getResources().getString(R.string.add_err));
                finish();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void errDataReceive(String jsonObject) {
        dismissProgressDialog();
        // The error string from the network layer is shown as a toast.
        Globals.toastor.showToast(jsonObject);
    }
}
