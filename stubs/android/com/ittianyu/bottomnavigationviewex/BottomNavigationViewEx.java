// Stand-in for BottomNavigationViewEx (small local replacement): a Material BottomNavigationView
// that keeps a ViewPager and its items in step both ways (item i <-> page i), selects items by
// index, and maps the shifting switches onto Material's label visibility mode (enableShiftingMode)
// and item horizontal translation (enableItemShiftingMode). A selection listener set by the app is
// still called; returning false from it keeps the item unselected.
package com.ittianyu.bottomnavigationviewex;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;

public class BottomNavigationViewEx extends BottomNavigationView {
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageListener;
    private OnItemSelectedListener appListener;
    private boolean syncing;

    public BottomNavigationViewEx(Context context) { super(context); }

    public BottomNavigationViewEx(Context context, AttributeSet attrs) { super(context, attrs); }

    public BottomNavigationViewEx(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BottomNavigationViewEx setupWithViewPager(ViewPager pager) {
        if (viewPager != null) viewPager.removeOnPageChangeListener(pageListener);
        viewPager = pager;
        pageListener = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                Menu menu = getMenu();
                if (syncing || position < 0 || position >= menu.size() || getSelectedItemId() == menu.getItem(position).getItemId()) return;
                syncing = true;
                setSelectedItemId(menu.getItem(position).getItemId());
                syncing = false;
            }
        };
        pager.addOnPageChangeListener(pageListener);
        super.setOnItemSelectedListener(item -> {
            if (appListener != null && !appListener.onNavigationItemSelected(item)) return false;
            int index = indexOf(item);
            if (!syncing && viewPager != null && index >= 0) {
                syncing = true;
                viewPager.setCurrentItem(index);
                syncing = false;
            }
            return true;
        });
        pageListener.onPageSelected(pager.getCurrentItem());
        return this;
    }

    /** Also reached through setOnNavigationItemSelectedListener. */
    @Override
    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        appListener = listener;
        if (viewPager == null) super.setOnItemSelectedListener(listener);
    }

    public void setCurrentItem(int index) { setSelectedItemId(getMenu().getItem(index).getItemId()); }

    public BottomNavigationViewEx enableShiftingMode(boolean enable) {
        setLabelVisibilityMode(enable ? LABEL_VISIBILITY_AUTO : LABEL_VISIBILITY_LABELED);
        return this;
    }

    public BottomNavigationViewEx enableItemShiftingMode(boolean enable) {
        setItemHorizontalTranslationEnabled(enable);
        return this;
    }

    private int indexOf(MenuItem item) {
        Menu menu = getMenu();
        for (int i = 0; i < menu.size(); i++) if (menu.getItem(i) == item) return i;
        return -1;
    }
}
