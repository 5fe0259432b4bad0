/*
 * Builds a horizontal bar in code: a back entry on the left, a title taking the free space with
 * weight 1, and menu entries added on the right in the order they are added. The bar starts hidden
 * and any setTitle call shows it. By default, back finishes the hosting activity only when the
 * context is an Activity.
 */
package jalrofen.com.smartblelock.toolbar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The screens' title bar: a back button, the title and text menu entries. Hidden until a title
 * is set. The back button leaves the screen unless setOnNaviClickListener replaced that.
 */
public class SQToolBar extends LinearLayout {
    private final TextView navi;
    private final TextView title;

    public SQToolBar(Context context) {
        this(context, null);
    }

    public SQToolBar(final Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.rgb(0x30, 0x7d, 0xc8));
        setVisibility(GONE);
        // Default action: finish the hosting activity; setOnNaviClickListener replaces it
        // completely.
        navi = text("返回");
        navi.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
            }
        });
        addView(navi);
        title = text("");
        // Width 0 with weight 1 lets the title fill the space between the back entry and the menu
        // entries, pushing the menus to the right edge.
        addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    private TextView text(CharSequence s) {
        TextView v = new TextView(getContext());
        v.setText(s);
        v.setTextColor(Color.WHITE);
        v.setTextSize(18);
        // Every entry gets 18 sp white text and 24 px padding on each side.
        v.setPadding(24, 24, 24, 24);
        return v;
    }

    public void setTitle(int resId) {
        setTitle(getContext().getString(resId));
    }

    public void setTitle(String text) {
        title.setText(text);
        // Any title, even an empty one, makes the bar visible.
        setVisibility(VISIBLE);
    }

    public TextView addMenuText(int id, int textRes) {
        TextView menu = text(getContext().getString(textRes));
        // The given id lets one click listener tell entries apart; the view is returned so the
        // caller can attach that listener.
        menu.setId(id);
        addView(menu);
        return menu;
    }

    public void setOnNaviClickListener(OnClickListener listener) {
        navi.setOnClickListener(listener);
    }
}
