/*
 * A single-method callback that is handed a SwipeMenu to fill in.
 */
package jalrofen.com.smartblelock.swipemenulistview;

//菜单添加的接口
public interface SwipeMenuCreator {

	void create(SwipeMenu menu);
}
