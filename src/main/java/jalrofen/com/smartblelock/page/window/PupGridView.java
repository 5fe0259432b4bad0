/*
 * Shows popup_menu as a full-width, focusable popup and connects each id in ITEMS to one caller
 * listener, which tells the entries apart by view id. Outside taps close it, as the white
 * background and outside touch are both set.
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
 * 主页菜单: 我的锁, 开锁记录, 用户管理, 锁时间, 锁密码, 指纹, 修改密码
 */
public class PupGridView extends PopupWindow {

    /**
     * A new entry in the layout also needs its id here, or its clicks go nowhere; an id missing
     * from the layout makes findViewById return null and the loop throw.
     */
    private static final int[] ITEMS = {R.id.more_window_local, R.id.more_window_online,
            R.id.more_window_deletse, R.id.more_window_delete, R.id.more_window_auto,
            R.id.more_window_external, R.id.more_window_password};

    public PupGridView(Activity context, View.OnClickListener itemsOnClick) {
        super(View.inflate(context, R.layout.popup_menu, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        for (int id : ITEMS) {
            getContentView().findViewById(id).setOnClickListener(itemsOnClick);
        }
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setOutsideTouchable(true);
    }
}
