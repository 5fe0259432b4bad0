/*
 * Lists the user's locks from the device-list endpoint and returns the tapped one to the caller
 * through setResult. init wires an adapter over the empty choicelist and sends the request, and
 * onNetDataReceive appends the parsed locks and refreshes the adapter. Only a lock whose isAdmin
 * is 1 is returned, with RESULT_OK and its name, MAC, pairing password and fingerprint as extras.
 * The back text returns RESULT_CANCELED.
 */
package jalrofen.com.smartblelock.page.lock;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import jalrofen.com.smartblelock.R;
import jalrofen.com.smartblelock.bean.LockDevice;
import jalrofen.com.smartblelock.net.OnNetDataReceiveListener;
import jalrofen.com.smartblelock.page.BaseActivity;
import jalrofen.com.smartblelock.page.lock.adapter.ChoiceLockAdapter;
import jalrofen.com.smartblelock.url.StringUrlUtil;
import jalrofen.com.smartblelock.util.Globals;
import jalrofen.com.smartblelock.util.SharedPreferencesUtils;

/**
 * 选择一把要修改的锁界面
 * activity_choice_lock 布局文件
 */

public class ChoiceLockActivity extends BaseActivity implements OnNetDataReceiveListener {

    private TextView back_txt;
    private ListView device_lock_list; //配对的锁列表
    private ChoiceLockAdapter choiceLockAdapter; //配对的锁列表适配器
    /**
     * Checked in onNetDataReceive. GET_DEVICE is the only value ever assigned, so every resCode 0
     * reply is parsed as a device list.
     */
    private int NET_TYPE; //接口请求类型
    private int GET_DEVICE = 1; //请求设备列表接口的类型值
    private ArrayList<LockDevice> choicelist; //配对的锁的列表集合

    @Override
    protected int getContentView() {
        return R.layout.activity_choice_lock;
    }

    @Override
    protected void init() {
        //设置数据
        choicelist = new ArrayList<>();

        //关闭该页面
        back_txt = (TextView) findViewById(R.id.back_txt);
        back_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        //配对的锁列表
        device_lock_list = (ListView) findViewById(R.id.device_lock_list);
        // The adapter gets the same list object that onNetDataReceive later adds to, and
        // notifyDataSetChanged then shows the new rows.
        choiceLockAdapter = new ChoiceLockAdapter(this, choicelist);
        device_lock_list.setAdapter(choiceLockAdapter);

        //条目的点击事件(选择一把)
        device_lock_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //给设备添加一个连接状态值
                choicelist.get(position).setLink(1);
                //只有管理员可以修改锁的信息
                if (choicelist.get(position).getIsAdmin() == 1) {
                    Intent data = new Intent();

                    //设备名称
                    data.putExtra("bLockName", choicelist.get(position).getbLockName());

                    //设备的MAC地址
                    data.putExtra("mac", choicelist.get(position).getMacAddress());

                    //设备的配对密码
                    data.putExtra("bLockPwd", choicelist.get(position).getbLockPwd());

                    // Can be "" because the list parsing uses optString.
                    data.putExtra("fingerprint", choicelist.get(position).getFingerprint());

                    //关闭当前页面并_RESULT_OK(-1)标识
                    setResult(RESULT_OK, data);
                    finish();
                } else {
                    //提示没有权限
                    Globals.toastor.showToast("没有权限");
                }
            }
        });

        //修改网络请求类型值
        NET_TYPE = GET_DEVICE;
        // Dismissed in onNetDataReceive or errDataReceive.
        showProgressDialog("请稍等");
        //请求设备列表参数
        Map<String, Object> maps = new HashMap<>();
        maps.put("phoneNumber", SharedPreferencesUtils.getLoginUserName(this));
        Globals.stringUrlUtil.Request(this, StringUrlUtil.GET_DEVICE_LIST, maps);
    }

    @Override
    public void onNetDataReceive(JSONObject jsonObject) {
        dismissProgressDialog();
        try {
            // The server message is shown for every reply, whether or not resCode is 0.
            Globals.toastor.showToast(jsonObject.getString("resMessage"));

            if (jsonObject.getInt("resCode") == 0) {

                if (NET_TYPE == GET_DEVICE) {
                    JSONArray list = jsonObject.getJSONObject("resBody").getJSONArray("list");
                    // The opt* getters give "" or 0 for missing keys, so one incomplete entry does
                    // not abort the loop. For example, an entry without "isAdmin" reads as 0 and
                    // cannot be chosen.
                    for (int i = 0; i < list.length(); i++) {
                        LockDevice device = new LockDevice();
                        device.setMacAddress(list.getJSONObject(i).optString("macAddress"));
                        device.setBeginTime(list.getJSONObject(i).optString("beginTime"));
                        device.setbLockName(list.getJSONObject(i).optString("bLockName"));
                        device.setbLockPwd(list.getJSONObject(i).optString("bLockPwd"));
                        device.setEndTime(list.getJSONObject(i).optString("endTime"));
                        device.setIsAdmin(list.getJSONObject(i).optInt("isAdmin"));
                        device.setPwd(list.getJSONObject(i).optString("pwd"));
                        device.setGrant(list.getJSONObject(i).optInt("zhao"));
                        device.setMaster_count(list.getJSONObject(i).optString("master"));
                        device.setLink(list.getJSONObject(i).optInt("link"));
                        device.setFingerprint(list.getJSONObject(i).optString("fingerprint"));
                        choicelist.add(device);
                    }
                    // Called once after the loop, so the list redraws a single time per reply.
                    choiceLockAdapter.notifyDataSetChanged();
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void errDataReceive(String jsonObject) {
        // Only the error text is shown; choicelist stays empty and the user can still go back.
        dismissProgressDialog();
        Globals.toastor.showToast(jsonObject);
    }
}
