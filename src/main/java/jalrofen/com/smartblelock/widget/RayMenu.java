/*
 * Stacks text-view menu items at the bottom center of a relative layout, each starting past the
 * bottom edge, and toggles them with translation animations. Every constructor runs init to read
 * sizes from dimension resources. addMenu builds and records items in order, and showMenu raises
 * each item by its list position or lowers an already moved one back to zero.
 */
package jalrofen.com.smartblelock.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jalrofen.com.smartblelock.R;

public class RayMenu extends RelativeLayout
{
    int menuHeight;
    int menuWidth;
    int menuGap;
    int menuBottomHeight;
     /**
      * Insertion order decides each item's slide distance in showMenu.
      */
     List<View> menus = new ArrayList<>();

    public RayMenu(Context context) {
        super(context);
        init();
    }

    public RayMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RayMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void init() {
        menuHeight = (int) getResources().getDimension(R.dimen.main_menu_height);
        menuWidth = (int) getResources().getDimension(R.dimen.main_menu_width);
        menuGap = (int) getResources().getDimension(R.dimen.main_menu_gap);
        menuBottomHeight = (int) getResources().getDimension(R.dimen.main_menu_bottom_height);
    }


    public TextView addMenu(int position,String text)
    {
        TextView menu = new TextView(getContext());
        menu.setTag(position);
        LayoutParams layoutParams = new LayoutParams(menuWidth, menuHeight);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // A negative margin equal to the item height places the item just past the bottom edge
        // until it is raised.
        layoutParams.bottomMargin = -menuHeight;
        menu.setLayoutParams(layoutParams);
        menu.setGravity(Gravity.CENTER);
        menu.setTextSize(16);
        menu.setText(text);
        menu.setTextColor(Color.RED);
        menu.setClickable(true);
        menu.setBackgroundColor(Color.WHITE);
        menus.add(menu);
        addView(menu);
        return menu;
    }

    public void showMenu()
    {
        for(int i = 0;i<menus.size();i++)
        {
            View menu = menus.get(i);
            ObjectAnimator animator;
            // Each item toggles on its own translation, so an item caught mid-animation is sent
            // back to zero rather than raised.
            if (menu.getTranslationY() == 0) {
                // Item i rises one height plus gap per position, plus the bottom offset; with
                // height 40, gap 10 and bottom 20, the second item (i = 1) goes to -(50 * 2) - 20
                // = -120.
                animator = ObjectAnimator.ofFloat(menu,"translationY",0,-(menu.getHeight()+menuGap)*(i+1)-menuBottomHeight);
            }
            else
            {
                animator = ObjectAnimator.ofFloat(menu, "translationY", menu.getTranslationY(), 0);
            }
            animator.setDuration(500).start();
        }
    }
}
