package com.bd.easytraxstandard.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Tabbed pages with titles for a TabLayout; pages keep the order of the addFragment calls.
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {
    private final List<Fragment> fragmentList = new ArrayList<>();
    private final List<String> titleList = new ArrayList<>();

    /**
     * from names the screen that owns the pager ("history" from HistoryActivity); the pages do
     * not depend on it.
     */
    public ViewPagerAdapter(FragmentManager fragmentManager, String from) {
        super(fragmentManager);
    }

    /**
     * Fragment and title are added together so both lists stay the same length and index n belongs
     * to one page. Add every page before the pager gets the adapter.
     */
    public void addFragment(Fragment fragment, String title) {
        fragmentList.add(fragment);
        titleList.add(title);
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titleList.get(position);
    }
}
