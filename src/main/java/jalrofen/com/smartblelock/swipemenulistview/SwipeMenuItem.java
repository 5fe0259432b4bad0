/*
 * Wraps one centred TextView that acts as a menu button: the styling setters change it at once,
 * while the width is stored and only applied by SwipeMenuListView as the button's layout width
 * when a row builds its menu.
 */
package jalrofen.com.smartblelock.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.TextView;

// One button of a row's swipe menu; the setters style the button's view directly.
public class SwipeMenuItem {
    private final TextView view;
    /**
     * Layout width in pixels; left at 0 the button has no width.
     */
    private int width;

    public SwipeMenuItem(Context context) {
        view = new TextView(context);
        view.setGravity(Gravity.CENTER);
    }

    /**
     * Takes a resource id, not a colour value; the Drawable overload takes the drawable itself.
     */
    public void setBackground(int colorRes) {
        view.setBackgroundResource(colorRes);
    }

    public void setBackground(Drawable drawable) {
        view.setBackground(drawable);
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setTitle(String title) {
        view.setText(title);
    }

    /**
     * The single-argument setTextSize uses sp units.
     */
    public void setTitleSize(int sp) {
        view.setTextSize(sp);
    }

    public void setTitleColor(int color) {
        view.setTextColor(color);
    }

    TextView getView() {
        return view;
    }

    int getWidth() {
        return width;
    }
}
