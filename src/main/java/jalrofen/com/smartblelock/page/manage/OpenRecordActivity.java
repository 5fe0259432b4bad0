/*
 * Lists unlock records for the current lock (Globals.device) and deletes a record with a swipe.
 * Records are kept in the shared Globals.accounts list, which the adapter wraps directly, so
 * clearing or filling that list changes what is shown. getLockRecord sends a find request and a
 * swipe sends a delete request. NET_TYPE records which one is pending so onNetDataReceive can
 * either append records or remove the swiped index. The view refreshes through a handler message 0
 * or through a "com.jalrofen.refresh.view" broadcast.
 */
package jalrofen.com.smartblelock.page.manage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;

import jalrofen.com.smartblelock.R;
import jalrofen.com.smartblelock.models.Account;
import jalrofen.com.smartblelock.net.OnNetDataReceiveListener;
import jalrofen.com.smartblelock.page.BaseActivity;
import jalrofen.com.smartblelock.page.manage.adapter.OpenRecordAdapter;
import jalrofen.com.smartblelock.swipemenulistview.SwipeMenu;
import jalrofen.com.smartblelock.swipemenulistview.SwipeMenuCreator;
import jalrofen.com.smartblelock.swipemenulistview.SwipeMenuItem;
import jalrofen.com.smartblelock.swipemenulistview.SwipeMenuListView;
import jalrofen.com.smartblelock.url.StringUrlUtil;
import jalrofen.com.smartblelock.util.Globals;
import jalrofen.com.smartblelock.util.SharedPreferencesUtils;

public class OpenRecordActivity extends BaseActivity implements OnNetDataReceiveListener {

    @ViewInject(R.id.recycler_view)
    SwipeMenuListView recyclerView;
    OpenRecordAdapter openRecordAdapter;
    /**
     * Starts at 0, which matches neither FIND_TYPE nor DELETE_TYPE, so a response that arrives
     * before any request only shows a toast and refreshes.
     */
    private int NET_TYPE = 0;
    private int FIND_TYPE = 1;
    private int DELETE_POSITION ;
    private int DELETE_TYPE = 2;
    private byte [] OPEN_RECORD = {(byte)0X59};

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so
     * notifyDataSetChanged runs on that thread.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    openRecordAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    /**
     * Does nothing when no device is selected. Otherwise it empties Globals.accounts before the
     * request so the response refills the list instead of appending to old records. The type sent
     * is the device's isAdmin value as a string.
     */
    private void getLockRecord() {
        if(Globals.device != null){
            Map<String,Object> maps = new HashMap<>();
            NET_TYPE = FIND_TYPE;
            maps.put("macAddress",Globals.device.getMacAddress());
            maps.put("type",String.valueOf(Globals.device.getIsAdmin()));
            maps.put("phoneNumber",SharedPreferencesUtils.getLoginUserName(this));
            showProgressDialog(getResources().getString(R.string.loading));
            Globals.accounts.clear();
            Globals.stringUrlUtil.Request(this, StringUrlUtil.FIND_LOCK_RECORD,maps);
        }
    }

    private BroadcastReceiver receiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("com.jalrofen.refresh.view")){
                Log.e("接收广播了=====","===");
                openRecordAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    protected int getContentView() {
        // Clears any records left in the shared list before this screen's adapter is built.
        Globals.accounts.clear();
        IntentFilter filter=new IntentFilter("com.jalrofen.refresh.view");
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.TIRAMISU){
            registerReceiver(receiver,filter,Context.RECEIVER_NOT_EXPORTED);
        }else{
            registerReceiver(receiver,filter,Globals.BROADCAST_PERMISSION,null);
        }
        return R.layout.activity_open_record;
    }

    @Override
    protected void init() {
        initToolbar();
        // The request is sent before the adapter exists. The adapter wraps the same list object,
        // so records added later in onNetDataReceive appear after the next refresh.
        getLockRecord();
        openRecordAdapter = new OpenRecordAdapter(this,Globals.accounts);
        recyclerView.setAdapter(openRecordAdapter);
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
        recyclerView.setMenuCreator(creator);
        recyclerView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // The only case is index 0, the single delete button.
                switch (index) {
                    case 0:
                        Map<String, Object> maps = new HashMap<>();
                        NET_TYPE = DELETE_TYPE;
                        // The server identifies the record by its recordID, sent as a string.
                        maps.put("recordID", String.valueOf(Globals.accounts.get(position).getId()));
                        DELETE_POSITION = position;
                        showProgressDialog(getResources().getString(R.string.loading));
                        Globals.stringUrlUtil.Request(OpenRecordActivity.this, StringUrlUtil.DELETE_LOCK_RECORD, maps);
                }
                return true;
            }
        });

    }

    private void initToolbar() {
        assert toolbar != null;
        toolbar.setTitle(R.string.open_record);
    }

    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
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
            // Shows the server message for every parsed response, whether or not it succeeded.
            Globals.toastor.showToast(jsonObject.getString("resMessage"));
            // Here resCode is compared as the string "0". getString also converts a numeric code,
            // so both forms match.
            if(jsonObject.getString("resCode").equals("0")){
                if(NET_TYPE == FIND_TYPE) {
                    JSONArray array = jsonObject.getJSONObject("resBody").getJSONArray("recordlist");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        Account account = new Account();
                        account.setAccount(obj.getString("phoneNumber"));
                        account.setTime(obj.getString("time"));
                        account.setId(obj.getInt("recordID"));
                        account.setAddress(obj.getString("address"));
                        // Admins keep every record. Other users keep only records whose phone
                        // number equals the login name. For example, a non-admin sees nothing from
                        // another user's unlocks.
                        if(Globals.device.getIsAdmin() == 1) {
                            Globals.accounts.add(account);
                        } else {
                            if(account.getAccount().equals(SharedPreferencesUtils.getLoginUserName(this)))
                                Globals.accounts.add(account);
                        }
                    }
                } else if(NET_TYPE == DELETE_TYPE) {
                    // Removes by the stored swipe index, so it relies on the list not changing
                    // between the swipe and the reply.
                    Globals.accounts.remove(DELETE_POSITION);
                }

                // Refreshes for both request kinds, and also when NET_TYPE matched neither.
                handler.sendEmptyMessage(0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void errDataReceive(String jsonObject) {
        dismissProgressDialog();
    }

}
