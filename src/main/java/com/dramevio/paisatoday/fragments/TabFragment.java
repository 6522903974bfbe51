/*
 * Hosts a ViewPager with two pages and ties a TabLayout to it. The pager's adapter makes the page
 * fragments in this fragment's child manager, and the tabs take their labels from getPageTitle.
 */
package com.dramevio.paisatoday.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dramevio.paisatoday.R;

/**
 * The dashboard's home: the "Apps" and "Recommended" lists as two tabs.
 */
public class TabFragment extends Fragment {

    View rootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_tab, container, false);

        ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);

        // The child fragment manager nests the page fragments under this one, so they are torn
        // down along with it.
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Called only when the pager has no fragment for a position yet. Any position
                // other than 0 yields the recommended list, and getCount limits positions to 0 and
                // 1.
                return position == 0 ? new AppsFragment() : new RecommendedFragment();
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return position == 0 ? "Apps" : "Recommended";
            }
        });
        tabLayout.setupWithViewPager(viewPager);

        return rootView;
    }
}
