package jalrofen.com.smartblelock.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

// The buttons shown beside a row after a left swipe, in the order added.
public class SwipeMenu {
    private final List<SwipeMenuItem> items = new ArrayList<>();

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }

    public List<SwipeMenuItem> getMenuItems() {
        return items;
    }
}
