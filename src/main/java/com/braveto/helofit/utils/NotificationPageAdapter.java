/*
 * Backs a two-tab pager titled "System" and "Invitation". The constructor registers one fragment
 * and one title per tab, and their count sets the page count. getItem builds a fresh fragment for
 * each position. instantiateItem records which fragment the pager actually placed at each
 * position, and getFragment returns it.
 */
package com.braveto.helofit.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.braveto.helofit.fragments.ScheduleNotificationsFragment;
import com.braveto.helofit.fragments.SystemNotficationsFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NotificationPageAdapter extends FragmentStatePagerAdapter {
    /**
     * Read only by getCount; getItem builds new instances rather than returning these.
     */
    private final List<Fragment> mFragments = new ArrayList<>();
    /**
     * Titles in the same order as mFragments, read by getPageTitle.
     */
    private final List<String> mFragmentTitleList = new ArrayList<>();
    /**
     * Maps a position to the live fragment from instantiateItem, which may be a restored instance
     * rather than one from getItem.
     */
    private Map<Integer, Fragment> mPageFragments;

    public NotificationPageAdapter(FragmentManager fm) {
        super(fm);
        addFragment(new SystemNotficationsFragment(), "System");
        addFragment( new ScheduleNotificationsFragment(), "Invitation");
        mPageFragments = new HashMap<>();
    }

    public void addFragment(Fragment fragment, String title) {
        mFragments.add(fragment);
        mFragmentTitleList.add(title);
    }

    @Override
    public Fragment getItem(int position) {
        // Any position other than 0 yields the schedule page; with two pages that is position 1.
        if (position == 0)
            return new SystemNotficationsFragment();
        else
            return new ScheduleNotificationsFragment();
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mFragmentTitleList.get(position);

    }

    /**
     * Records each page's fragment, so getFragment can find the live instance later. This pager
     * adds its fragments without a tag.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object obj = super.instantiateItem(container, position);
        if (obj instanceof Fragment) {
            Fragment f = (Fragment) obj;
            mPageFragments.put(position, f);

        }
        return obj;
    }
    /**
     * Returns null for a position the pager has not instantiated yet.
     */
    public Fragment getFragment(int position) {
        return mPageFragments.get(position);
    }
}
