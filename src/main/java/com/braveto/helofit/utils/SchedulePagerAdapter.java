/*
 * Supplies a two-page pager: page 0 is a schedule list titled Created and page 1 an invitation
 * list titled Invited. The count and titles come from lists filled in the constructor. getItem
 * builds a new fragment whenever the pager asks for one, and instantiateItem records whichever
 * fragment the base class attaches at each position, so getFragment can return it.
 */
package com.braveto.helofit.utils;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.braveto.helofit.fragments.ScheduleInvitationListFragment;
import com.braveto.helofit.fragments.ScheduleListFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SchedulePagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Its size is the page count; getItem builds its own fragments instead of returning these.
     */
    private final List<Fragment> mFragments = new ArrayList<>();
    private final List<String> mFragmentTitleList = new ArrayList<>();
    private ScheduleListFragment scheduleListFragment = new ScheduleListFragment();
    private ScheduleInvitationListFragment scheduleInvitationListFragment = new ScheduleInvitationListFragment();
    private Context context;
    private Map<Integer, Fragment> mPageFragments;

    public SchedulePagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
        // The order of these calls fixes the page order and titles: index 0 Created, index 1
        // Invited.
        addFragment(scheduleListFragment, "Created");
        addFragment(scheduleInvitationListFragment, "Invited");
        mPageFragments = new HashMap<>();

    }

    public void addFragment(Fragment fragment, String title) {
        mFragments.add(fragment);
        mFragmentTitleList.add(title);
    }

    @Override
    public Fragment getItem(int position) {
        // Any position other than 0 gets the invitation list.
        if (position == 0) {
            return new ScheduleListFragment();
        } else {
            return new ScheduleInvitationListFragment();
        }
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mFragmentTitleList.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Records the page's fragment, so getFragment can find the live fragment later, including
        // one restored from saved state. This pager adds its fragments without a tag.
        Object obj = super.instantiateItem(container, position);
        if (obj instanceof Fragment) {
            // record the fragment here.
            Fragment f = (Fragment) obj;
            mPageFragments.put(position, f);
        }
        return obj;
    }

    /**
     * Returns null for a page that has not been instantiated yet.
     */
    public Fragment getFragment(int position) {
        return mPageFragments.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes notifyDataSetChanged drop and rebuild every page, each as a new
        // fragment from getItem.
        return POSITION_NONE;
    }

}
