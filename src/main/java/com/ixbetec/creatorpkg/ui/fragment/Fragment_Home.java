/*
 * Builds the home screen's tabbed pager from the HomeBean cached under homeCache: page 0 is a
 * Fragment_Run, then one Fragment_Class per category, each with its url as the catUrl argument.
 * fragments and titles are filled in step, so position n of the pager and of the tab strip refer
 * to the same entry.
 */
package com.ixbetec.creatorpkg.ui.fragment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixbetec.creatorpkg.R;
import com.ixbetec.creatorpkg.component.CacheManager;
import com.ixbetec.creatorpkg.model.bean.HomeBean;
import com.ixbetec.creatorpkg.ui.adapter.MainPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页: the home list, then one web page per cached category, under a tab strip.
 */

public class Fragment_Home extends Fragment {
    View rootView;
    TabLayout tabLayout;
    ViewPager viewPager;

    List<Fragment> fragments = new ArrayList<>();
    final List<String> titles = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built once per fragment instance; rebuilding would run initViews again and
        // append a second set of pages to the shared lists.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_home, container, false);
            initViews();
        }
        return rootView;
    }

    private void initViews() {
        tabLayout = rootView.findViewById(R.id.tl_home);
        viewPager = rootView.findViewById(R.id.vp_home);

        HomeBean homeBean = (HomeBean) CacheManager.getInstance(getActivity()).getAsObject("homeCache");
        fragments.add(new Fragment_Run());
        // With no cache the pager still has one page, titled with an empty string, and no category
        // tabs.
        titles.add(homeBean == null ? "" : homeBean.categoryTitle);
        if (homeBean != null && homeBean.categoryList != null) {
            for (HomeBean.CategoryList category : homeBean.categoryList) {
                Bundle args = new Bundle();
                args.putString("catUrl", category.url);
                Fragment_Class classFragment = new Fragment_Class();
                classFragment.setArguments(args);
                fragments.add(classFragment);
                titles.add(category.name);
            }
        }

        // Child fragment manager, because the pages live inside this fragment.
        viewPager.setAdapter(new MainPagerAdapter(getChildFragmentManager(), fragments) {
            @Override
            public CharSequence getPageTitle(int position) {
                return titles.get(position);
            }
        });
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.setupWithViewPager(viewPager);
    }
}
