/*
 * Popup from pw_time holding a DatePicker and a 24-hour TimePicker. The caller sets a listener,
 * then shows the popup through the Date overload, which preloads both pickers. Confirm builds a
 * Date from the picked fields with zero seconds, hands it to the listener and dismisses the popup.
 * Type has only ALL, and the constructor does not use it.
 */
package jalrofen.com.smartblelock.pickerview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.PopupWindow;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

import jalrofen.com.smartblelock.R;

// Popup with a date and a time picker; the confirm button hands the picked time to the listener.
public class TimePopupWindow extends PopupWindow {
    public enum Type { ALL }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date);
    }

    private final DatePicker datePicker;
    private final TimePicker timePicker;
    private OnTimeSelectListener listener;

    public TimePopupWindow(Context context, Type type) {
        super(LayoutInflater.from(context).inflate(R.layout.pw_time, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        View view = getContentView();
        datePicker = (DatePicker) view.findViewById(R.id.time_date);
        timePicker = (TimePicker) view.findViewById(R.id.time_time);
        // 24-hour mode keeps the hour in 0-23, matching Calendar.HOUR_OF_DAY used both ways.
        timePicker.setIs24HourView(true);
        view.findViewById(R.id.time_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar c = Calendar.getInstance();
                // clear drops the current seconds and milliseconds, so picking 14:05 yields
                // 14:05:00.000 on the picked day.
                c.clear();
                // DatePicker and Calendar both count months from 0, so the month passes straight
                // through.
                c.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                        timePicker.getHour(), timePicker.getMinute(), 0);
                // A listener must be set before confirm is tapped.
                listener.onTimeSelect(c.getTime());
                dismiss();
            }
        });
    }

    public void showAtLocation(View parent, int gravity, int x, int y, Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // getHour, setHour and setMinute exist from API level 23 on.
        datePicker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        timePicker.setHour(c.get(Calendar.HOUR_OF_DAY));
        timePicker.setMinute(c.get(Calendar.MINUTE));
        // After the pickers are loaded, this calls PopupWindow's own four-argument showAtLocation.
        showAtLocation(parent, gravity, x, y);
    }

    public void setOnTimeSelectListener(OnTimeSelectListener listener) {
        this.listener = listener;
    }
}
