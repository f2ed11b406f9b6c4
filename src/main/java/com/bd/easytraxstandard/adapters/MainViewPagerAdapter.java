package com.bd.easytraxstandard.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of the main screen, one per fragment of the list, in list order.
 */
public class MainViewPagerAdapter extends FragmentPagerAdapter {
    private final List<Fragment> fragmentList;

    public MainViewPagerAdapter(FragmentManager fragmentManager, List<Fragment> fragmentList) {
        // FragmentPagerAdapter keeps each fragment it has created, tagged by position, so the list
        // order must not change once the pager uses this adapter.
        super(fragmentManager);
        this.fragmentList = fragmentList;
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }
}
