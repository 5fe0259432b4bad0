/*
 * An empty PopupWindow; this constructor sets no content view or size.
 */
package jalrofen.com.smartblelock.page.window;

import android.content.Context;
import android.widget.PopupWindow;

/**
 * 添加设备用户的弹出窗口
 */
public class AddDeviceUserView extends PopupWindow {

    public AddDeviceUserView(Context context) {
        super(context);
    }
}
