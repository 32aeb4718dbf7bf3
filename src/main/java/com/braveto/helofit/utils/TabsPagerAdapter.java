/*
 * Supplies a view pager with four pages, mapping each position to a fragment through that fragment
 * class's getInstance. The constructor also fills a list of new fragment objects and their
 * toString titles in page order. getItem does not read the fragment list, and getPageTitle reads
 * only the titles.
 */
package com.braveto.helofit.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.braveto.helofit.fragments.DashboardFragment;
import com.braveto.helofit.fragments.InviteUsersFragment;
import com.braveto.helofit.fragments.ScheduleFragment;
import com.braveto.helofit.fragments.SessionFragment;
import com.braveto.helofit.fragments.SessionReportFragment;
import com.braveto.helofit.fragments.SessionTypeFragment;
import com.braveto.helofit.fragments.SettingsFragment;
import com.braveto.helofit.fragments.VoiceNotificationsFragment;

import java.util.ArrayList;
import java.util.List;

public class TabsPagerAdapter extends FragmentPagerAdapter {

    /**
     * getItem compares positions against these constants; with FRAGMENT_COUNT at 4, the pager
     * requests positions 0 to 3.
     */
    public static final int PAGE_SESSION = 3;
    private static final int FRAGMENT_COUNT = 4;

    public static final int PAGE_DASHBOARD = 0;
    public static final int PAGE_SCHEDULE = 8;
    public static final int PAGE_INVITE_FRIENDS = 9;

    public static final int PAGE_SETTINGS = 6;
    public static final int VOICE_NOTIFICATIONS = 7;


    public static final int PAGE_SESSION_REPORT = 2;
    public static final int PAGE_SESSION_TYPE = 1;



    private final List<Fragment> mFragments = new ArrayList<>();
    private final List<String> mFragmentTitleList = new ArrayList<>();


    public TabsPagerAdapter(FragmentManager fm) {
        super(fm);


        addFragment(new DashboardFragment());

        addFragment(new SessionTypeFragment());
        addFragment(new SessionReportFragment());

        addFragment(new SessionFragment());


    }


    public void addFragment(Fragment fragment) {
        mFragments.add(fragment);
        // Each title is the fragment's toString, so index n in this list matches page n only while
        // fragments are added in position order, as in the constructor.
        mFragmentTitleList.add(fragment.toString());
}


    @Override
    public int getCount() {
        // Fixed at 4 regardless of how many fragments addFragment has added.
        return FRAGMENT_COUNT;
    }

    @Override
    public Fragment getItem(int position) {

        if (position == PAGE_DASHBOARD) {
            return DashboardFragment.getInstance();

        }else if(position == PAGE_SESSION_TYPE){
            return SessionTypeFragment.getInstance();

        }else if(position == PAGE_SESSION_REPORT){
            return SessionReportFragment.getInstance();

        }else if(position == PAGE_SETTINGS){
            return SettingsFragment.getInstance();

        }else if(position == VOICE_NOTIFICATIONS){
            return VoiceNotificationsFragment.getInstance();

        }else if(position == PAGE_SCHEDULE){
            return ScheduleFragment.getInstance();

        } else if(position == PAGE_INVITE_FRIENDS){
            return InviteUsersFragment.getInstance();

        }else{
            // Any position not matched above, including 3 (PAGE_SESSION), gets SessionFragment.
            return SessionFragment.getInstance();
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // ArrayList.get throws IndexOutOfBoundsException for a position beyond the titles added.
        return mFragmentTitleList.get(position);
    }
}
