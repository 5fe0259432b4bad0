/*
 * Wraps the given adapter so each row becomes a Row: the adapter's view on the left with weight 1
 * and a horizontal menu strip on the right, visible only for openPosition. dispatchTouchEvent
 * watches each gesture; once horizontal movement passes the touch slop and exceeds vertical
 * movement, it cancels the list's own handling, takes the rest of the gesture, and either opens
 * the menu of the row under the down point (left swipe) or closes the menu (right swipe). Each Row
 * object builds its menu once from the creator and keeps it when recycled for other positions.
 */
package jalrofen.com.smartblelock.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.List;

/**
 * A ListView whose rows show a menu (built by the SwipeMenuCreator) after a left swipe; a right
 * swipe or a tap on a menu button closes it. Taps on the row itself stay normal item clicks.
 */
public class SwipeMenuListView extends ListView {
    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator creator;
    private OnMenuItemClickListener menuListener;
    /**
     * INVALID_POSITION means no menu is open; at most one row shows its menu.
     */
    private int openPosition = INVALID_POSITION;
    private float downX, downY;
    /**
     * True from the moment a gesture counts as horizontal until the next ACTION_DOWN.
     */
    private boolean swiped;
    private final int slop;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The touch slop is scaled for screen density.
        slop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator creator) {
        this.creator = creator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        menuListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The list itself only sees the wrapper, so every view it gets back is a Row.
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            swiped = false;
        } else if (!swiped && (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP)) {
            float dx = ev.getX() - downX;
            if (Math.abs(dx) > slop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                swiped = true;
                // A cancel copy is sent to the ListView so pressed state, scrolling or an item
                // click from this gesture are undone; the copy is recycled after use.
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.dispatchTouchEvent(cancel);
                cancel.recycle();
                // If the down point is not on a row, pointToPosition gives INVALID_POSITION and no
                // menu opens.
                showMenu(dx < 0 ? pointToPosition((int) downX, (int) downY) : INVALID_POSITION);
            }
        }
        // Once swiped, the rest of the gesture, UP included, is taken here and never reaches the
        // list.
        return swiped || super.dispatchTouchEvent(ev);
    }

    private void showMenu(int position) {
        openPosition = position;
        // Only attached rows are updated here; rows scrolled back in get the right visibility when
        // getView calls update.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof Row) {
                ((Row) getChildAt(i)).update();
            }
        }
    }

    /**
     * Child 0 is the adapter's content and the last child is the menu strip, so a row has one
     * child before content is set and two after.
     */
    private class Row extends LinearLayout {
        int position;
        SwipeMenu menu;
        final LinearLayout menuView;

        Row(Context context) {
            super(context);
            menuView = new LinearLayout(context);
            addView(menuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }

        void setContent(View content) {
            // If the wrapped adapter returned a different view than the one held, the old one is
            // removed; if it returned the same view, it stays.
            if (getChildCount() > 1 && getChildAt(0) != content) {
                removeViewAt(0);
            }
            if (getChildCount() == 1) {
                // The content goes in at index 0 so the menu strip stays last.
                addView(content, 0, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            }
        }

        void update() {
            // The menu is built once per Row, and only once a creator is set.
            if (menu == null && creator != null) {
                menu = new SwipeMenu();
                creator.create(menu);
                List<SwipeMenuItem> items = menu.getMenuItems();
                for (int i = 0; i < items.size(); i++) {
                    final int index = i;
                    View button = items.get(i).getView();
                    button.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The menu closes first; position is read at click time, so a recycled
                            // row reports its current position. menuListener must be set, and its
                            // return value is ignored.
                            showMenu(INVALID_POSITION);
                            menuListener.onMenuItemClick(position, menu, index);
                        }
                    });
                    menuView.addView(button, new LayoutParams(items.get(i).getWidth(), LayoutParams.MATCH_PARENT));
                }
            }
            // Visibility is recomputed on every bind and every showMenu.
            menuView.setVisibility(position == openPosition ? VISIBLE : GONE);
        }
    }

    private class MenuAdapter extends BaseAdapter {
        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Observers go to the wrapped adapter, so its notifyDataSetChanged refreshes this list
            // directly.
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Every view handed out is a Row, so a recycled convertView can be cast safely.
            Row row = convertView == null ? new Row(getContext()) : (Row) convertView;
            // The old content view is passed to the wrapped adapter as its convertView so its own
            // reuse still works; a new Row passes null.
            View old = row.getChildCount() > 1 ? row.getChildAt(0) : null;
            row.setContent(adapter.getView(position, old, parent));
            // The position is set before update so visibility is compared against the right
            // position.
            row.position = position;
            row.update();
            return row;
        }
    }
}
