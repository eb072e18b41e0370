/*
 * Supplies pager pages and tab titles from a titles array: the page count is the array length,
 * each page is built by ArrayFragment.newInstance, and each title is looked up by position.
 */
package com.user.derekpoon.teleservicessubscription;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class SampleFragmentPagerAdapter extends FragmentPagerAdapter {
    private int PAGE_COUNT;
    private String tabTitles[];
    private Context context;

    public SampleFragmentPagerAdapter(FragmentManager fm, Context context, String[] titles) {
        super(fm);
        this.context = context;
        // The count is fixed at construction from the array length, so every position the pager
        // asks for stays within tabTitles.
        PAGE_COUNT = titles.length;
        tabTitles = titles;
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }

    @Override
    public Fragment getItem(int position) {
        // Positions start at 0, but ArrayFragment pages are numbered from 1.
        return ArrayFragment.newInstance(position + 1);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Generate title based on item position
        return tabTitles[position];
    }
}
