/*
 * Binds a list of LockDevice entries to list rows that show each lock's name, adding a
 * current-device suffix to the entry whose link value is 1. Rows are inflated once from
 * list_lock_item and then reused, with their ItemViewHolder read back from the row tag.
 */
package jalrofen.com.smartblelock.page.lock.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import jalrofen.com.smartblelock.R;
import jalrofen.com.smartblelock.bean.LockDevice;

public class LockAdapter extends BaseAdapter{

    /**
     * Shared across getView calls and overwritten on each one.
     */
    private ItemViewHolder holder;
    private ArrayList<LockDevice> list = new ArrayList<>();
    Context context;

    public LockAdapter(Context context, ArrayList<LockDevice> list) {
        this.context = context;
        this.list = list;
    }

    public ArrayList<LockDevice> getList() {
        return list;
    }

    /**
     * Replaces the backing list by reference without refreshing; call notifyDataSetChanged
     * afterwards so getCount and getView see the new entries.
     */
    public void setList(ArrayList<LockDevice> list) {
        this.list = list;
    }
    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A null convertView means a new row: inflate it against the parent without attaching it,
        // look up its widgets and store the holder as the tag for later reuse.
        if (convertView == null) {
            holder = new ItemViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_lock_item, parent, false);
            holder.lock_name = (TextView) convertView.findViewById(R.id.lock_name);
            holder.rl_item = convertView.findViewById(R.id.list_item);
            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }
        Log.e("------", list.get(position).getbLockName());
        if(list.get(position).getLink()==1){
            holder.lock_name.setText(list.get(position).getbLockName()+"(当前设备)");
        }else{
            holder.lock_name.setText(list.get(position).getbLockName());
        }

        return convertView;
    }


    public class ItemViewHolder {

        private TextView lock_name;  //锁名称
        private String name;
        View rl_item;
    }
}
