/*
 * Lets the user pick an unlock start time and end time with two separate popup time pickers, each
 * writing its formatted result into its own text view. Saving requires both fields, then
 * broadcasts them on the "add_device_getTime" action as startTime and endTime extras and closes
 * the screen. Back navigation closes the screen without broadcasting, so the caller receives no
 * times.
 */
package jalrofen.com.smartblelock.page.manage;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import jalrofen.com.smartblelock.R;
import jalrofen.com.smartblelock.models.TimeTable;
import jalrofen.com.smartblelock.page.BaseActivity;
import jalrofen.com.smartblelock.pickerview.TimePopupWindow;
import jalrofen.com.smartblelock.util.Globals;

public class TimeSelectActivity extends BaseActivity {

    /**
     * One picker per field, so each keeps its own listener and state.
     */
    TimePopupWindow pwTime;
    TimePopupWindow OvTime;
    @ViewInject(R.id.open_time)
    TextView tv_time;
    @ViewInject(R.id.over_time)
    TextView ov_time;
    @ViewInject(R.id.ly_OverTime)
    LinearLayout overTime;
    @ViewInject(R.id.ly_OpenTime)
    LinearLayout opentime;
    @Override
    protected int getContentView() {
        return R.layout.activity_time_select;
    }

    @Override
    protected void init() {
        InitData();
    }

    private void InitData() {
        assert toolbar != null;
        toolbar.setTitle("开锁时间");
        toolbar.addMenuText(1, R.string.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields start empty until a picker fills them, so saving is refused until
                // both times are chosen.
                if (tv_time.getText().toString().equals("") || ov_time.getText().toString().equals("") ){
                    Globals.toastor.showToast("请选择时间");
                }else {
                    // Both values are sent in the yyyy-MM-dd HH:mm:ss text produced by getTime,
                    // not as Date objects.
                    Intent intent = new Intent("add_device_getTime");
                    intent.putExtra("startTime",tv_time.getText().toString());
                    intent.putExtra("endTime",ov_time.getText().toString());
                    sendBroadcast(intent);
                    finish();
                }
            }
        });
        // 时间选择器
        pwTime = new TimePopupWindow(this, TimePopupWindow.Type.ALL);
        // 时间选择器
        OvTime = new TimePopupWindow(this, TimePopupWindow.Type.ALL);

        toolbar.setOnNaviClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Globals.toastor.showLongToast("关闭");
                TimeTable table = new TimeTable();
                if (!tv_time.getText().toString().equals("")) {
                    table.setText(tv_time.getText().toString()+"至");
                    table.setOvertime(tv_time.getText().toString());
                }else {
                    table.setText("");
                    table.setOvertime(" ");
                }
                // Leaves through onPageBack without sending the broadcast.
                onPageBack();
            }
        });
    }

    /**
     *
     * 选择开始时间
     * */
    @Event(R.id.ly_OpenTime)
    private void Open (View view){
        // Highlights the start row and resets the end row to white, so only the field being edited
        // is coloured.
        opentime.setBackgroundColor(getResources().getColor(R.color.time));
        tv_time.setBackgroundColor(getResources().getColor(R.color.time));
        overTime.setBackgroundColor(getResources().getColor(R.color.white));
        ov_time.setBackgroundColor(getResources().getColor(R.color.white));
        // Opens at the current time, anchored to the bottom of the window.
        pwTime.showAtLocation(tv_time, Gravity.BOTTOM, 0, 0, new Date());
        // The listener is set again on each open and replaces the previous one, so the result
        // always goes to the start field.
        pwTime.setOnTimeSelectListener(new TimePopupWindow.OnTimeSelectListener() {

            @Override
            public void onTimeSelect(Date date) {
                tv_time.setText(getTime(date));
            }
        });
    }
    @Event(R.id.ly_OverTime)
    private void Over (View view){
        // Mirror of Open: it highlights the end row, clears the start row and routes the picked
        // time to the end field.
        overTime.setBackgroundColor(getResources().getColor(R.color.time));
        ov_time.setBackgroundColor(getResources().getColor(R.color.time));
        opentime.setBackgroundColor(getResources().getColor(R.color.white));
        tv_time.setBackgroundColor(getResources().getColor(R.color.white));
        OvTime.showAtLocation(ov_time, Gravity.BOTTOM, 0, 0, new Date());
        OvTime.setOnTimeSelectListener(new TimePopupWindow.OnTimeSelectListener() {

            @Override
            public void onTimeSelect(Date date) {
                ov_time.setText(getTime(date));
            }
        });
    }

    /**
     * Uses the default locale and time zone. HH gives a 24-hour hour, so 3 pm is written as 15.
     */
    public String getTime(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(date);
    }

}
