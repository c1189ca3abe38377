/*
 * Pages the main screen through four tabs, taking each page from FragmentFactory.createFragment by
 * position; the count of 4 covers positions 0 to 3, which that factory maps to its four pages.
 */
package com.alvoro.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.alvoro.ui.fragment.FragmentFactory;

/**
 * The main screen's four tab pages, taken from FragmentFactory.
 */
public class MainDataAdapter extends FragmentPagerAdapter {

    public MainDataAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return FragmentFactory.createFragment(position);
    }

    @Override
    public int getCount() {
        return 4;
    }
}
