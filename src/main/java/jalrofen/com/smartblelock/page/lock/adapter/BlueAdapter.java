/*
 * Feeds a list of Bluetooth devices into a list view, one row per device showing its name, and
 * reports taps on each row's add label to the ItemClickHelp listener given at construction. The
 * list is held by reference, so the caller's changes show after a data-set refresh, and rows are
 * recycled through a ViewHolder stored as the row's tag.
 */
package jalrofen.com.smartblelock.page.lock.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jalrofen.com.smartblelock.R;

public class BlueAdapter extends BaseAdapter {


    List<BluetoothDevice> mList = new ArrayList<>();
    Context mContext;
    BlueAdapter.ItemClickHelp mListItemClickHelp;//监听器
    public BlueAdapter(List<BluetoothDevice> list, Context context, BlueAdapter.ItemClickHelp lister) {
        mContext = context;
        mList = list;
        mListItemClickHelp=lister;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView==null) {
            convertView = View.inflate(mContext, R.layout.ununited_item,null);
            holder = new ViewHolder(convertView);
        }
        final View itemView = convertView;//调用接口用到
        holder = (ViewHolder) convertView.getTag();
        final int itemPosition = position;   //调用接口用到
        System.out.print("======="+mList.get(position).getName());
        holder.ununited_name_tv.setText(mList.get(position).getName());
        holder.ununited_add_tv.setTag("add");
        // The add label's view id goes to the listener as the which argument, so one callback can
        // tell row widgets apart; the parent list view is passed as widget.
        final int addViewId = holder.ununited_add_tv.getId();   //调用接口用到
        holder.ununited_add_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListItemClickHelp.onClick(itemView, parent, itemPosition,addViewId);
            }
        });
        return convertView;
    }

    class ViewHolder{
        TextView ununited_name_tv;
        TextView ununited_add_tv;

        public ViewHolder(View v) {
            ununited_name_tv = (TextView) v.findViewById(R.id.ununited_name_tv);
            ununited_add_tv = (TextView) v.findViewById(R.id.ununited_add_tv);
            v.setTag(this);
        }
    }

    //自定义item内部子控件点击监听接口
    public interface ItemClickHelp{
        void onClick(View item, View widget, int position, int which);
    }

}
