/*
 * Serves a fixed fragment list to a ViewPager, mapping page i to list element i, with the page
 * count equal to the list size.
 */
package com.ixbetec.creatorpkg.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class MainPagerAdapter extends FragmentPagerAdapter{


    /**
     * Held by reference, so the page count follows the caller's list.
     */
    private List<Fragment> fragments;

    public MainPagerAdapter(FragmentManager fm,List<Fragment> list) {
        super(fm);

        fragments = list;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
