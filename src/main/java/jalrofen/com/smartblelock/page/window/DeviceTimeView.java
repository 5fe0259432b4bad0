/*
 * Shows popup_time as a full-width, wrap-height, focusable popup and sends all three entries to
 * one caller listener, which has to tell them apart by view id. A white background together with
 * outside touch lets a tap outside close it.
 */
package jalrofen.com.smartblelock.page.window;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import jalrofen.com.smartblelock.R;

/**
 * 锁时间菜单: 发送手机时间, 读取锁时间, 取消
 */
public class DeviceTimeView extends PopupWindow {

    public DeviceTimeView(Activity context, View.OnClickListener itemsOnClick) {
        super(View.inflate(context, R.layout.popup_time, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        View view = getContentView();
        view.findViewById(R.id.send_time_txt).setOnClickListener(itemsOnClick);
        view.findViewById(R.id.get_time_txt).setOnClickListener(itemsOnClick);
        view.findViewById(R.id.cancel_txt).setOnClickListener(itemsOnClick);
        // The background is set together with outside-touchable so that tapping outside the popup
        // dismisses it.
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setOutsideTouchable(true);
    }
}
