/*
 * Fills rows inflated from item_open_record with the phone, time and address of each Account,
 * reusing rows through a ViewHolder kept in the row's tag. The list is held by reference, not
 * copied, so the owner's changes show after notifyDataSetChanged.
 */
package jalrofen.com.smartblelock.page.manage.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import jalrofen.com.smartblelock.R;
import jalrofen.com.smartblelock.models.Account;

// Open records: phone, time and address of each opening.
public class OpenRecordAdapter extends BaseAdapter {
    private final Context mContext;
    private final List<Account> mList;

    public OpenRecordAdapter(Context context, List<Account> list) {
        mContext = context;
        mList = list;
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
        // The position is used as the id, so ids change whenever items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A row is inflated only when no recycled view is offered, and its three TextViews are
            // looked up once and kept in the holder.
            convertView = View.inflate(mContext, R.layout.item_open_record, null);
            convertView.setTag(new ViewHolder(convertView));
        }
        // Recycled rows already carry a holder; all three fields are rewritten so no text from an
        // earlier item remains.
        ViewHolder holder = (ViewHolder) convertView.getTag();
        Account account = mList.get(position);
        holder.phone.setText(account.getAccount());
        holder.time.setText(account.getTime());
        holder.address.setText(account.getAddress());
        return convertView;
    }

    class ViewHolder {
        TextView phone;
        TextView time;
        TextView address;

        ViewHolder(View v) {
            phone = (TextView) v.findViewById(R.id.record_phone);
            time = (TextView) v.findViewById(R.id.record_time);
            address = (TextView) v.findViewById(R.id.record_address);
        }
    }
}
