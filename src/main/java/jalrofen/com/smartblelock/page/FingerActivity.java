/*
 * Screen that lists the entries read from the lock's FINGER_NUMBER_UUID characteristic and lets
 * the user add one or swipe-delete one, all over the shared Globals.toothConnect link. Commands go
 * out as one-byte writes to CMD_WRITE_UUID after Globals.CMD_TYPE is set. Results arrive only as
 * broadcasts to receiver, which edits lists and refreshes the adapter. The receiver is registered
 * in getContentView and unregistered in onDestroy.
 */
package jalrofen.com.smartblelock.page;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import jalrofen.com.smartblelock.R;
import jalrofen.com.smartblelock.page.window.FingerDialog;
import jalrofen.com.smartblelock.swipemenulistview.SwipeMenu;
import jalrofen.com.smartblelock.swipemenulistview.SwipeMenuCreator;
import jalrofen.com.smartblelock.swipemenulistview.SwipeMenuItem;
import jalrofen.com.smartblelock.swipemenulistview.SwipeMenuListView;
import jalrofen.com.smartblelock.util.Globals;

public class FingerActivity extends BaseActivity {

    @ViewInject(R.id.listView)
    SwipeMenuListView listView;
    private AppAdapter mAdapter;
    /**
     * Kept so the add-success broadcast can close the dialog opened in initFinger; it stays null
     * until the first add.
     */
    private FingerDialog.Builder builder;
    /**
     * Row picked in the last swipe delete. The delete-success broadcast removes this index, so a
     * second swipe before that broadcast overwrites it.
     */
    private int delete_position;


    /**
     * The only data the adapter renders: entry strings from the device, with duplicates rejected
     * when they are added.
     */
    private List<String> lists = new ArrayList<>();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in getContentView; after this point, broadcasts no
        // longer reach the list.
        unregisterReceiver(receiver);
    }

    @Event(value = {R.id.iv_back}, type = View.OnClickListener.class)
    private void OnBack(View view) {
        finish();
    }

    @Event(value = {R.id.tv_add}, type = View.OnClickListener.class)
    private void AddFinger(View view) {
        // Only one entry is allowed. A registration starts only when the list is empty; otherwise
        // the already_have toast is shown.
        if (lists.size() == 0) {
            Globals.CMD_TYPE = Globals.REGISTER_FINGER_CMD;
            Globals.toothConnect.writeCharacteristic(Globals.SERVICE_UUID, Globals.CMD_WRITE_UUID, new byte[]{(byte) Globals.REGISTER_FINGER_CMD});
            // The dialog opens right after the command is sent and stays up until the user
            // dismisses it or the add-success broadcast closes it.
            initFinger();
        }else {
            Globals.toastor.showToast(getResources().getString(R.string.already_have));
        }
    }

    private void initFinger() {
        builder = new FingerDialog.Builder(mActivity);
        builder.setExit("", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    protected int getContentView() {
        // These three action strings must exactly match the ones the broadcasting side sends, or
        // onReceive never fires.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com_jalrofen_getfinger");
        filter.addAction("delete.finger.success");
        filter.addAction("add.finger.success");
        // On API 33 and later the receiver is registered as not exported, so only this app's
        // broadcasts reach it. Earlier versions filter senders by Globals.BROADCAST_PERMISSION
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter, Globals.BROADCAST_PERMISSION, null);
        }
        return R.layout.activity_finger;
    }

    @Override
    protected void init() {
        // Cleared so a repeated init starts empty; without a connection, the list stays empty.
        lists.clear();
        if (Globals.toothConnect.isConnect()) {
            // Entries come back through the com_jalrofen_getfinger handler, not from this call.
            Globals.toothConnect.readCharacteristic(Globals.SERVICE_UUID, Globals.FINGER_NUMBER_UUID);
        }
        // It is fine to assign this after the read request. onReceive runs on the main thread,
        // which is still busy in init, so mAdapter exists before any result arrives.
        mAdapter = new AppAdapter();
        listView.setAdapter(mAdapter);
        InitView();
    }

    private void InitView() {

        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                createMenu1(menu);
            }

            // create "delete" item
            private void createMenu1(SwipeMenu menu) {
                SwipeMenuItem item2 = new SwipeMenuItem(
                        mActivity);
                item2.setBackground(R.color.red);
                // Converted to pixels, e.g. 50 dp becomes 100 px at density 2.0.
                item2.setWidth(dp2px(50));
                item2.setTitle(getResources().getString(R.string.delete));
                item2.setTitleSize(16);
                item2.setTitleColor(Color.parseColor("#ffffff"));
                menu.addMenuItem(item2);
            }
        };
        // set creator
        listView.setMenuCreator(creator);
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Only index 0, the single delete item, exists; any other index does nothing and
                // still returns true.
                switch (index) {
                    case 0:
                        // Saved so the later delete-success broadcast knows which row to drop.
                        delete_position = position;
                        Globals.CMD_TYPE = Globals.DELETE_FINGER_CMD;
                        // Order matters: first the DELETE_FINGER_CMD command, then after a 500 ms
                        // pause the selected entry is written to FINGER_NUMBER_UUID.
                        Globals.toothConnect.writeCharacteristic(Globals.SERVICE_UUID, Globals.CMD_WRITE_UUID, new byte[]{(byte) Globals.DELETE_FINGER_CMD});
                        try {
                            Thread.sleep(500);
                            // The entry is taken from the tapped row, so position is within the
                            // bounds of lists at this moment.
                            Globals.toothConnect.writeCharacteristic(Globals.SERVICE_UUID, Globals.FINGER_NUMBER_UUID, lists.get(position));
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        break;
                }
                return true;
            }
        });
    }


    class AppAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return lists.size();
        }

        @Override
        public Object getItem(int position) {
            return lists.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        private ViewHolder holder;

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Inflates a row only when no recycled view is given. ViewHolder stores itself as the
            // view's tag, which the else branch reads back.
            if (convertView == null) {
                convertView = View
                        .inflate(mActivity.getApplicationContext(),
                                R.layout.finger_item, null);
                holder = new ViewHolder(convertView);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            try {

                holder.finger_number.setText(lists.get(position));
            } catch (NumberFormatException e) {
                e.getStackTrace();

            }

            return convertView;
        }

        class ViewHolder {
            TextView finger_number;

            public ViewHolder(View view) {
                //初始化
                this.finger_number = (TextView) view.findViewById(R.id.finger_number);
                view.setTag(this);
            }
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com_jalrofen_getfinger")) {
                String data = intent.getStringExtra("data");
                // Repeated reports of the same string keep a single row. A null data value is
                // added once, as null.
                if (!lists.contains(data)) {
                    lists.add(data);
                }
                mAdapter.notifyDataSetChanged();

            } else if (action.equals("delete.finger.success")) {
                // Removes by the saved index, not by value: for example, swiping row 1 of [A, B,
                // C] leaves [A, C].
                lists.remove(delete_position);
                mAdapter.notifyDataSetChanged();
            } else if (action.equals("add.finger.success")) {
                // Closes the add dialog, then rebuilds the list from a fresh device read. The new
                // entries arrive later through com_jalrofen_getfinger.
                builder.close();
                lists.clear();
                if (Globals.toothConnect.isConnect())
                    Globals.toothConnect.readCharacteristic(Globals.SERVICE_UUID, Globals.FINGER_NUMBER_UUID);
            }
        }
    };

    private int dp2px(int dp) {
        // applyDimension returns dp times density as a float, and the int cast truncates it: 50 dp
        // at density 2.75 gives 137.5, kept as 137.
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp, getResources()
                        .getDisplayMetrics());
    }
}
