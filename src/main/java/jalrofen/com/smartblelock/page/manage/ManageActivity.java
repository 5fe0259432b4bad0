/*
 * Shows the device users authorised under the logged-in account and lets the owner revoke them
 * with a swipe. The list is fetched from the server on init and again on each resume, and every
 * response arrives in onNetDataReceive. The CODE field records which request is pending so that
 * the response can be parsed as either a list or a delete result. A swipe delete either sends a
 * server cancel request directly or, when the row's zhao value is not "0", first sends a Bluetooth
 * delete command to the connected lock. A "delete.device.user" broadcast later sends the server
 * cancel for the row stored in DELETE_POSITION, so the swipe must set that index before the
 * broadcast arrives.
 */
package jalrofen.com.smartblelock.page.manage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.graphics.Color;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;

import jalrofen.com.smartblelock.R;
import jalrofen.com.smartblelock.bean.DeviceUser;
import jalrofen.com.smartblelock.net.OnNetDataReceiveListener;
import jalrofen.com.smartblelock.page.BaseActivity;
import jalrofen.com.smartblelock.page.window.AddDeviceUserView;
import jalrofen.com.smartblelock.swipemenulistview.SwipeMenu;
import jalrofen.com.smartblelock.swipemenulistview.SwipeMenuCreator;
import jalrofen.com.smartblelock.swipemenulistview.SwipeMenuItem;
import jalrofen.com.smartblelock.swipemenulistview.SwipeMenuListView;
import jalrofen.com.smartblelock.url.StringUrlUtil;
import jalrofen.com.smartblelock.util.Globals;
import jalrofen.com.smartblelock.util.SharedPreferencesUtils;
import jalrofen.com.smartblelock.util.SimpleCrypto;

public class ManageActivity extends BaseActivity implements OnNetDataReceiveListener{

    /**
     * Filled from the activity layout by the xUtils ViewInject annotation, not by findViewById.
     */
    @ViewInject(R.id.listView)
    SwipeMenuListView listView;

    private AppAdapter mAdapter;
    /**
     * Backing list for AppAdapter. Rows are appended from list responses, skipping any mac and
     * phone pair already present, and removed by index after a successful delete.
     */
    private List<DeviceUser> mAppList = new ArrayList<>();
    private AddDeviceUserView userView;
    /**
     * Holds GET_ACCOUNT or DELETE for the most recent request. A single field serves every
     * request, so a response is always read as the kind last started, even if an earlier request
     * answers later.
     */
    private int CODE;
    private int GET_ACCOUNT  = 1;
    private int DELETE  = 2;
    /**
     * Index of the last swiped row. Both the broadcast receiver and the delete-success branch use
     * it to pick the row, so it must still match mAppList when they run.
     */
    private int DELETE_POSITION  ;


    /**
     * The filter holds only "delete.device.user", so the action is not checked. The receiver
     * cancels authorisation on the server for the row chosen by the earlier swipe.
     */
    private BroadcastReceiver receiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            CODE = DELETE;
            showProgressDialog(getResources().getString(R.string.loading));
            Map<String,Object> maps = new HashMap<>();
            maps.put("macAddress",mAppList.get(DELETE_POSITION).getMacAddress());
            maps.put("phoneNumber",mAppList.get(DELETE_POSITION).getPhoneNumber());
            Globals.stringUrlUtil.Request(ManageActivity.this, StringUrlUtil.cancelAuthUsers,maps);
        }
    };

    @Override
    public void onResume() {
        super.onResume();

        // Refetches on every resume without a progress dialog. Because existing mac and phone
        // pairs are skipped, repeated fetches add no duplicate rows, but rows already removed on
        // the server stay until deleted here.
        CODE = GET_ACCOUNT;
        Map<String,Object> maps = new HashMap<>();
        maps.put("phoneNumber",SharedPreferencesUtils.getLoginUserName(this));
        Globals.stringUrlUtil.Request(this, StringUrlUtil.GET_ALL_USER_ALL,maps);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in getContentView. Unregistering a receiver that was never
        // registered throws, so the two must stay matched.
        unregisterReceiver(receiver);
    }

    @Override
    protected int getContentView() {
        // On API 33 and later the receiver is registered as not exported, so only this app's
        // broadcasts reach it. Older versions require senders to hold Globals.BROADCAST_PERMISSION
        // instead.
        IntentFilter filter=new IntentFilter("delete.device.user");
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.TIRAMISU){
            registerReceiver(receiver,filter,Context.RECEIVER_NOT_EXPORTED);
        }else{
            registerReceiver(receiver,filter,Globals.BROADCAST_PERMISSION,null);
        }
        return R.layout.activity_manage;
    }

    @Override
    protected void init() {
        initToolbar();
        mAdapter = new AppAdapter();
        listView.setAdapter(mAdapter);
        InitView();
        getData();

    }

    /**
     * Same request as onResume, but it shows the loading dialog, which onNetDataReceive or
     * errDataReceive dismisses.
     */
    private void getData() {
        CODE = GET_ACCOUNT;
        showProgressDialog(getResources().getString(R.string.loading));
        Map<String,Object> maps = new HashMap<>();
        maps.put("phoneNumber",SharedPreferencesUtils.getLoginUserName(this));
        Globals.stringUrlUtil.Request(this, StringUrlUtil.GET_ALL_USER_ALL,maps);
    }

    private void initToolbar() {
        assert toolbar != null;
        toolbar.setTitle(R.string.manage);
        // Menu item id 1 opens AddActivity with the extra tag "distence".
        toolbar.addMenuText(1, R.string.add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ManageActivity.this,AddActivity.class);
                intent.putExtra("tag","distence");
                startActivity(intent);
            }
        });
    }

    private void InitView() {
        // Each row gets exactly one swipe button, so index 0 in the click listener is always that
        // button.
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                createMenu1(menu);
            }

            private void createMenu1(SwipeMenu menu) {
                SwipeMenuItem item2 = new SwipeMenuItem(mActivity);
                item2.setBackground(R.color.color_yellow_btn);
                item2.setWidth(dp2px(50));
                item2.setTitle("删除");
                item2.setTitleSize(16);
                item2.setTitleColor(Color.parseColor("#ffffff"));
                menu.addMenuItem(item2);
            }
        };
        listView.setMenuCreator(creator);
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // The row is stored before branching so the network callback and the broadcast
                // receiver know which row the delete refers to.
                DELETE_POSITION = position;
                switch (index) {
                    case 0:
                        // A zhao value of "0" needs only the server cancel. Any other value needs
                        // the lock itself to delete the user first, which is allowed only while
                        // connected to the lock whose MAC matches this row. Otherwise a
                        // not-connected toast is shown and nothing is sent.
                        if("0".equals(mAppList.get(position).getZhao())){
                            CODE = DELETE;
                            showProgressDialog(getResources().getString(R.string.loading));
                            Map<String,Object> maps = new HashMap<>();
                            maps.put("macAddress",mAppList.get(DELETE_POSITION).getMacAddress());
                            maps.put("phoneNumber",mAppList.get(DELETE_POSITION).getPhoneNumber());
                            Globals.stringUrlUtil.Request(ManageActivity.this, StringUrlUtil.cancelAuthUsers,maps);
                        } else {
                            if(Globals.toothConnect.isConnect()){
                                if(Globals.toothConnect.getCon_mac().equals(mAppList.get(position).getMacAddress())){
                                    // Records the pending command type in shared Globals. The
                                    // payload encodes the delete-user command byte, the row's
                                    // phone number and the current device's lock password.
                                    Globals.CMD_TYPE = Globals.DELETE_USER;
                                    Globals.toothConnect.writeCharacteristic(Globals.SERVICE_UUID, Globals.PWD_WRITE_UUID, SimpleCrypto.getEnCode((byte) Globals.DELETE_USER_CMD, mAppList.get(position).getPhoneNumber(),Globals.device.getbLockPwd()));
                                } else {
                                    Globals.toastor.showToast(R.string.device_not_con);
                                }
                            } else {
                                Globals.toastor.showToast(R.string.device_not_con);
                            }
                        }
                        break;
                }
                return true;
            }
        });
    }

    @Override
    public void onNetDataReceive(JSONObject jsonObject) {
        // The dialog closes before parsing, so it goes away even when a JSONException is thrown.
        dismissProgressDialog();
        try {
            if(jsonObject.getInt("resCode") == 0){
                if(CODE == GET_ACCOUNT) {
                    JSONArray list = jsonObject.getJSONObject("resBody").getJSONArray("list");
                    for (int i = 0; i < list.length(); i++) {
                        DeviceUser device = new DeviceUser();
                        device.setPhoneNumber(list.getJSONObject(i).getString("phoneNumber"));
                        device.setMacAddress(list.getJSONObject(i).getString("macAddress"));
                        device.setBeginTime(list.getJSONObject(i).getString("beginTime"));
                        device.setEndTime(list.getJSONObject(i).getString("endTime"));
                        device.setIsAdmin(list.getJSONObject(i).getInt("isAdmin"));
                        device.setPwd(list.getJSONObject(i).getString("pwd"));
                        device.setDeviceName(list.getJSONObject(i).getString("bLockName"));
                        device.setZhao(list.getJSONObject(i).getString("zhao"));
                        // Set when any existing row has the same MAC and phone number. For
                        // example, a response repeating the pair already at index 0 is not added
                        // again.
                        boolean flag = false;
                        for (int j = 0; j < mAppList.size(); j++) {
                            if (mAppList.get(j).getMacAddress().equals(device.getMacAddress()) && mAppList.get(j).getPhoneNumber().equals(device.getPhoneNumber()))
                                flag = true;
                        }
                        if (!flag) {
                            // Drops a row only when it is the logged-in user (compared
                            // case-insensitively) and isAdmin is 1, which hides the owner's own
                            // admin entry. The same user with isAdmin 0 is still listed.
                            if (!device.getPhoneNumber().equalsIgnoreCase(SharedPreferencesUtils.getLoginUserName(this)) || device.getIsAdmin() != 1)
                                mAppList.add(device);
                        }
                        // Runs once per response item, including items that were skipped.
                        mAdapter.notifyDataSetChanged();
                    }
                } else if(CODE == DELETE) {
                    // Removes by the stored index, not by mac and phone, so it relies on the list
                    // not having been reordered or refilled since the swipe.
                    mAppList.remove(DELETE_POSITION);
                    mAdapter.notifyDataSetChanged();
                    Globals.toastor.showToast("删除设备成功");
                }
            } else {
                // Any non-zero resCode, for either request kind, is only logged. The list is left
                // unchanged and no toast is shown.
                Log.e("good","onNetDataReceive: 删除失败");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void errDataReceive(String jsonObject) {
        dismissProgressDialog();
    }


    /**
     * Reads mAppList directly, so changes appear only after notifyDataSetChanged. Item ids are
     * plain positions.
     */
    class AppAdapter extends BaseAdapter {
        private ViewHolder holder;
        @Override
        public int getCount() {
            return mAppList.size();
        }

        @Override
        public Object getItem(int position) {
            return mAppList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // New rows inflate the layout, and the ViewHolder constructor stores itself as the
            // view's tag. Recycled rows read that tag back. The shared holder field is only valid
            // during a single getView call.
            if(convertView == null){
                convertView = View.inflate(mActivity.getApplicationContext(), R.layout.listitem_manage, null);
                holder = new ViewHolder(convertView);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }
            // The name column shows the phone number, and the time column shows the device name.
            holder.tv_name.setText(mAppList.get(position).getPhoneNumber());
            try{
                holder.tv_time.setText(mAppList.get(position).getDeviceName());
            }catch (NumberFormatException e){
                e.getStackTrace();
            }
            return convertView;
        }
        class ViewHolder {
            ImageView iv_icon;
            TextView tv_name;
            TextView tv_time;
            public ViewHolder(View view) {
                iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
                tv_name = (TextView) view.findViewById(R.id.tv_name);
                tv_time = (TextView) view.findViewById(R.id.tv_time);
                view.setTag(this);
            }
        }
    }
    private View.OnClickListener itemsOnClick = new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.add_cancel:
                    userView.dismiss();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Converts density-independent pixels to pixels with the screen density, truncating the
     * result. For example, 50 dp at density 2.0 gives 100 px, and at 1.5 gives 75 px.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
    }
}
