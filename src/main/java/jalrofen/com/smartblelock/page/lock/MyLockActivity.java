/*
 * Shows the logged-in user's lock devices in a swipe list backed by the shared Globals.dlist, and
 * lets the user connect to, rename, delete or reset a device. Each row tap or swipe action either
 * sends a server request after setting NET_TYPE, or opens a dialog whose callback (getName or
 * getPwd) carries the action on. Server replies arrive in onNetDataReceive, which uses NET_TYPE to
 * choose how to update Globals.dlist and then redraws the adapter on the UI thread. Broadcasts
 * received while the activity lives start the delete, reset and list-refresh requests, reusing the
 * row index saved by the menu handler.
 */
package jalrofen.com.smartblelock.page.lock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import jalrofen.com.smartblelock.R;
import jalrofen.com.smartblelock.bean.LockDevice;
import jalrofen.com.smartblelock.net.OnNetDataReceiveListener;
import jalrofen.com.smartblelock.page.BaseActivity;
import jalrofen.com.smartblelock.page.lock.adapter.LockAdapter;
import jalrofen.com.smartblelock.swipemenulistview.SwipeMenu;
import jalrofen.com.smartblelock.swipemenulistview.SwipeMenuCreator;
import jalrofen.com.smartblelock.swipemenulistview.SwipeMenuItem;
import jalrofen.com.smartblelock.swipemenulistview.SwipeMenuListView;
import jalrofen.com.smartblelock.url.StringUrlUtil;
import jalrofen.com.smartblelock.util.Globals;
import jalrofen.com.smartblelock.util.SharedPreferencesUtils;
import jalrofen.com.smartblelock.view.DeviceDialog;
import jalrofen.com.smartblelock.view.ResetDeviceDialog;

public class MyLockActivity extends BaseActivity implements OnNetDataReceiveListener, DeviceDialog.getDeviceNameInterferce, ResetDeviceDialog.getPwdMatchStatus {
  /**
   * Request-type codes compared against NET_TYPE; each value is distinct, so exactly one reply
   * branch in onNetDataReceive can match.
   */
  private int GET_DEVICE=1; //获取设备列表类型
  private int CANCEL_DEVICE=2; //删除设备
  private int UPDATE_DEVICE=3;  //更新设备名称
  private int RESET_DEVICE=4; //恢复出厂设置
  private int DEVICE_STATE=5; //更新连接状态
  /**
   * Only one request type is held at a time. Every Request call must set this first, because
   * onNetDataReceive reads the reply according to its current value.
   */
  private int NET_TYPE;
  private StringUrlUtil stringUrlUtil;
  private String update_name;
  /**
   * Row index of the device being renamed, set by the edit menu item; the UPDATE_DEVICE reply
   * renames this entry to update_name.
   */
  private int update_position;
  /**
   * Row index saved when reset or delete is chosen, then read by the receiver and by the
   * CANCEL_DEVICE reply, so Globals.dlist must keep its order between those steps.
   */
  private int delete_position;
  /**
   * Wraps Globals.dlist itself, so changes to that list show once notifyDataSetChanged runs.
   */
  LockAdapter lockAdapter;


  /**
   * Maps each of the three actions to one server request, sent through Globals.stringUrlUtil
   * rather than the stringUrlUtil field.
   */
  private BroadcastReceiver receiver=new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action=intent.getAction();
      if(action.equals("com.tuhong.delete.device"))
      {
        NET_TYPE=CANCEL_DEVICE;
        Map<String,Object> maps=new HashMap<>();
        // delete_position starts at 0, so if no menu selection has set it, this addresses the
        // first device in the list.
        maps.put("macAddress",Globals.dlist.get(delete_position).getMacAddress());
        Globals.stringUrlUtil.Request(MyLockActivity.this,StringUrlUtil.MASTER_CANCEL_DEVICE,maps);
      }else if(action.equals("com.jalrofen.add.ok"))
      {
        // Refreshes the list after a device is added; the GET_DEVICE reply appends only MACs not
        // already listed, so existing rows are kept and not duplicated.
        NET_TYPE=GET_DEVICE;
        Map<String,Object> maps=new HashMap<>();
        maps.put("phoneNumber",SharedPreferencesUtils.getLoginUserName(MyLockActivity.this));
        Globals.stringUrlUtil.Request(MyLockActivity.this,StringUrlUtil.GET_DEVICE_LIST,maps);
      }else if(action.equals("com.tuhong.reset.device"))
      {
        NET_TYPE=RESET_DEVICE;
        Map<String,Object> maps=new HashMap<>();
        maps.put("macAddress",Globals.dlist.get(delete_position).getMacAddress());
        Globals.stringUrlUtil.Request(MyLockActivity.this,StringUrlUtil.DEVICE_RESET,maps);
      }
    }
  };


  @Override
  protected int getContentView() {
    IntentFilter filter=new IntentFilter();
    filter.addAction("com.jalrofen.add.ok");
    filter.addAction("com.tuhong.delete.device");
    filter.addAction("com.tuhong.reset.device");
    // On API 33 and later the receiver is registered as not exported, so only broadcasts sent from
    // inside this app reach it. Below that, the signature permission keeps other apps out.
    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.TIRAMISU)
    {
      registerReceiver(receiver,filter,Context.RECEIVER_NOT_EXPORTED);
    }else
    {
      registerReceiver(receiver,filter,Globals.BROADCAST_PERMISSION,null);
    }
    // Starts the shared list empty because the GET_DEVICE reply only appends to it and never
    // replaces it.
    Globals.dlist.clear();
    return R.layout.activity_my_lock;
  }

  /**
   * Bound to the lock_view element by the xUtils annotation; InitData needs it non-null when it
   * sets the menu creator and adapter.
   */
  @ViewInject(R.id.lock_view)
  SwipeMenuListView locklistView;

  @Override
  protected void init() {
    InitData();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Removes the receiver registered in getContentView so it does not outlive the activity.
    unregisterReceiver(receiver);
  }

  /**
   * Creates stringUrlUtil only for this first list request; every later request in this activity
   * goes through Globals.stringUrlUtil.
   */
  private void InitData() {
    NET_TYPE=GET_DEVICE;
    Map<String,Object> maps=new HashMap<>();
    maps.put("phoneNumber", SharedPreferencesUtils.getLoginUserName(this));
    stringUrlUtil=new StringUrlUtil(this);
    stringUrlUtil.Request(this,StringUrlUtil.GET_DEVICE_LIST,maps);
    // Builds three items for every row; the order of the addMenuItem calls sets the index seen in
    // onMenuItemClick: reset is 0, edit is 1, delete is 2.
    SwipeMenuCreator creator=new SwipeMenuCreator() {
      @Override
      public void create(SwipeMenu swipeMenu) {
        SwipeMenuItem openItem = new SwipeMenuItem(
            MyLockActivity.this);
        SwipeMenuItem deleteItem=new SwipeMenuItem(MyLockActivity.this);
        SwipeMenuItem reset=new SwipeMenuItem(MyLockActivity.this);
        // set item background
        deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
            0x9F, 0x00)));
        // set item width
        deleteItem.setWidth(dp2px(60));
        // set item title
        deleteItem.setTitle(getResources().getString(R.string.cancel_device));
        // set item title fontsize
        deleteItem.setTitleSize(dp2px(6));
        // set item title font color
        deleteItem.setTitleColor(Color.WHITE);
        // create "open" item

        // set item background
        openItem.setBackground(R.color.gray);
        // set item width
        openItem.setWidth(dp2px(60));
        // set item title
        openItem.setTitleColor(Color.WHITE);
        openItem.setTitle(getResources().getString(R.string.beizhu));
        // set item title fontsize
        openItem.setTitleSize(dp2px(6));


        reset.setBackground(R.color.red);
        reset.setWidth(dp2px(60));
        // set item title
        reset.setTitleColor(Color.WHITE);
        reset.setTitle(getResources().getString(R.string.reset_set));
        reset.setTitleSize(dp2px(6));

        // add to menu
        swipeMenu.addMenuItem(reset);
        swipeMenu.addMenuItem(openItem);
        swipeMenu.addMenuItem(deleteItem);
      }
    };
    locklistView.setMenuCreator(creator);
    lockAdapter=new LockAdapter(this,Globals.dlist);
    locklistView.setAdapter(lockAdapter);
    locklistView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
      @Override
      public boolean onMenuItemClick(int i, SwipeMenu swipeMenu, int index) {
        switch (index)
        {
          case 0:  //恢复出厂设置
            // Reset and delete both need the Bluetooth link open to this row's MAC, because getPwd
            // sends the command over that link.
            if(!Globals.toothConnect.isConnect()||!Globals.toothConnect.getCon_mac().equals(Globals.dlist.get(i).getMacAddress()))
            {
              Globals.toastor.showToast(MyLockActivity.this.getResources().getString(R.string.device_not_con));
              return true;
            }
            Log.e("bad","是否在设备中："+Globals.dlist.get(i).getGrant());
            // Only rows with isAdmin equal to 1 may reset; CMD_TYPE tells getPwd which command to
            // write once the password matches.
            if(Globals.dlist.get(i).getIsAdmin()==1)
            {
              Log.e("恢复出厂设置了=========","===");
              Globals.CMD_TYPE=Globals.RESET_LOCK_CMD;
              delete_position=i; //恢复出厂设置
              // The dialog checks against the password of Globals.device, the device last chosen
              // in ConnectCode, not directly against this row.
              ResetDeviceDialog pwdDialog = new ResetDeviceDialog(MyLockActivity.this, Globals.device.getbLockPwd());
              pwdDialog.setPwdInterferce(MyLockActivity.this);
              pwdDialog.show();
            }else
            {
              Globals.toastor.showToast(MyLockActivity.this.getResources().getString(R.string.not_quanxian_update));
            }
            break;
          case 1: //编辑
            // Saved before the dialog opens so the later reply can find the row by index.
            update_position=i;
            DeviceDialog dialog = new DeviceDialog(MyLockActivity.this, Globals.dlist.get(i).getMacAddress());
            dialog.setNameInterferce(MyLockActivity.this);
            dialog.show();

            break;
          case 2: //删除设备
            if(!Globals.toothConnect.isConnect()||!Globals.toothConnect.getCon_mac().equals(Globals.dlist.get(i).getMacAddress()))
            {
              Globals.toastor.showToast(MyLockActivity.this.getResources().getString(R.string.device_not_con));
              return true;
            }
            if(Globals.dlist.get(i).getIsAdmin()==1)
            {
              Globals.CMD_TYPE=Globals.DELETE_USER_CMD;
              delete_position=i;
              Log.e("good", "===");
              ResetDeviceDialog pwdDialog = new ResetDeviceDialog(MyLockActivity.this, Globals.device.getbLockPwd());
              pwdDialog.setPwdInterferce(MyLockActivity.this);
              pwdDialog.show();
            }else
            {
              Globals.toastor.showToast(R.string.not_quanxian_update);
            }
            break;
        }
        return true;
      }
    });

    locklistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Map<String,Object> maps=new HashMap<>();
        Log.e("------->（wz）地址",Globals.dlist.get(i).getMacAddress());
        Log.e("------->（wz）电话",SharedPreferencesUtils.getLoginUserName(MyLockActivity.this));
        maps.put("macAddress",Globals.dlist.get(i).getMacAddress());
        maps.put("phoneNumber",SharedPreferencesUtils.getLoginUserName(MyLockActivity.this));
        NET_TYPE=DEVICE_STATE;
        Globals.stringUrlUtil.Request(MyLockActivity.this,StringUrlUtil.RE_DEVICE_STATE,maps);

        if(Globals.toothConnect!=null&&Globals.toothConnect.isConnect()&&Globals.toothConnect.getCon_mac().equals(Globals.dlist.get(i).getMacAddress()))
        {
          Globals.toastor.showToast(R.string.device_connect);
        }else
        {
          ConnectCode(Globals.dlist.get(i));
        }
      }
    });

  }



  /**
   * Converts dp to pixels using the screen density; for example, at density 2.0, 60 dp gives 120
   * px, and the cast drops any fraction.
   */
  private int dp2px(int dp) {
    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
        dp, getResources().getDisplayMetrics());
  }



  /**
   * Picks the MASTER or SLAVE role from isAdmin, stores the device globally, closes any open link,
   * starts connecting by MAC and closes this screen.
   */
  private void ConnectCode(LockDevice item) {
    if(item.getIsAdmin()==1)
    {
      Globals.CON_TYPE=Globals.MASTER;
    }else
    {
      Globals.CON_TYPE=Globals.SLAVE;
    }
    Globals.device=item;
    Globals.toastor.showToast(getResources().getString(R.string.connting));
    Globals.toothConnect.close();
    Globals.toothConnect.ConnectToDevice(item.getMacAddress());
    finish();
  }



  /**
   * Points the adapter at Globals.dlist again and redraws it.
   */
  private void InitView() {
    lockAdapter.setList(Globals.dlist);
    lockAdapter.notifyDataSetChanged();
  }


  @Event(R.id.title_back)
  private void Back(View view)
  {
    finish();
  }

  @Event(R.id.add_device)
  private void AddDevice(View v)
  {
    startActivity(new Intent(this,AddActivity.class));
  }


  @Override
  public void onNetDataReceive(JSONObject jsonObject) {
    dismissProgressDialog();
    try {
    if(jsonObject==null)
    {
      Log.e("---返回空","----");
      return;
    }
      Log.e("NET_TYPE-----","---"+NET_TYPE+"---"+update_position+"---"+update_name);
      int resCode=jsonObject.getInt("resCode");
      if(resCode==0)
      {
        if(NET_TYPE==GET_DEVICE)
        {


          // Reads resBody.list; the opt calls give empty strings or 0 for missing fields, and
          // "zhao" is stored as grant and "master" as master_count.
          JSONArray array=jsonObject.getJSONObject("resBody").getJSONArray("list");
          for (int i = 0; i < array.length(); i++) {
            LockDevice device=new LockDevice();
            device.setMacAddress(array.getJSONObject(i).optString("macAddress"));
            device.setBeginTime(array.getJSONObject(i).optString("beginTime"));
            device.setbLockName(array.getJSONObject(i).optString("bLockName"));
            device.setbLockPwd(array.getJSONObject(i).optString("bLockPwd"));
            device.setEndTime(array.getJSONObject(i).optString("endTime"));
            device.setIsAdmin(array.getJSONObject(i).optInt("isAdmin"));
            device.setPwd(array.getJSONObject(i).optString("pwd"));
            device.setGrant(array.getJSONObject(i).optInt("zhao"));
            device.setLink(array.getJSONObject(i).optInt("link"));
            device.setMaster_count(array.getJSONObject(i).optString("master"));
            device.setFingerprint(array.getJSONObject(i).optString("fingerprint"));
            // Deduplicates by MAC; for example, if the list holds A and the reply holds A and B,
            // only B is appended.
            boolean flag=false;
            for (int j = 0; j < Globals.dlist.size(); j++) {
              if(Globals.dlist.get(j).getMacAddress().equals(device.getMacAddress()))
              {
                  flag=true;
              }
            }
            if(!flag)
            {
              Globals.dlist.add(device);
            }
          }

        }else if(NET_TYPE==UPDATE_DEVICE)
        {
          Globals.dlist.get(update_position).setbLockName(update_name);
          Log.e("修改设备名----",Globals.dlist.get(0).getbLockName());
        }

        else if(NET_TYPE==CANCEL_DEVICE)
        {
          // If the removed row is the current device, this stores the lock account, clears
          // Globals.device, closes the link and broadcasts a reset; it has to run before remove
          // because it reads the row at delete_position.
          if(Globals.device!=null&&Globals.device.getMacAddress().equals(Globals.dlist.get(delete_position).getMacAddress()))
          {
            SharedPreferencesUtils.setLockAccount(this,Globals.device.getMacAddress(),SharedPreferencesUtils.getLoginUserName(this));
            Globals.device=null;
            Globals.toothConnect.close();
            sendBroadcast(new Intent("com.jalrofen.lock.resetpower"));
          }
          // Removing by index assumes delete_position still points at the same row that was sent
          // in the request.
          Globals.dlist.remove(delete_position);
        }
        else if(NET_TYPE==RESET_DEVICE)
        {

        }
        // The redraw is posted to the UI thread so the list view changes there, whatever thread
        // delivered the reply.
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            lockAdapter.notifyDataSetChanged();
          }
        });
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }

  }

  @Override
  public void errDataReceive(String err) {
    // A failed request only dismisses the progress dialog; NET_TYPE and the saved positions stay
    // as they were.
    dismissProgressDialog();
  }

  @Override
  public void getName(String name, String mac) {
    NET_TYPE=UPDATE_DEVICE;
    update_name=name;
    Map<String, Object> maps = new HashMap<>();
    maps.put("macAddress", mac);
    maps.put("bLockName", name);
    showProgressDialog(getResources().getString(R.string.commiting));
    Globals.stringUrlUtil.Request(this, StringUrlUtil.UPDATE_DEVICE_NAME, maps);
  }

  @Override
  public void getPwd(String pwd) {
    if(!pwd.equals(Globals.device.getbLockPwd()))
    {
      Globals.toastor.showToast(R.string.pwd_err);
      return;
    }
    if(Globals.CMD_TYPE==Globals.RESET_LOCK_CMD)
    {
      Log.e("devicepass","恢复出厂设置");
      Globals.toothConnect.writeCharacteristic(Globals.SERVICE_UUID,Globals.CMD_WRITE_UUID,"5f");
    }else if(Globals.CMD_TYPE==Globals.DELETE_USER_CMD)
    {
      Log.e("devicepass","删除设备");
      Globals.toothConnect.writeCharacteristic(Globals.SERVICE_UUID,Globals.CMD_WRITE_UUID,"f5");
    }
  }

}
