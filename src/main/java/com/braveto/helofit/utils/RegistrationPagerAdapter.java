/*
 * Supplies the two registration tabs for a ViewPager, building each fragment from its position and
 * taking the tab titles from string resources through the stored Context.
 */
package com.braveto.helofit.utils;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.braveto.helofit.R;
import com.braveto.helofit.fragments.EmailRegistrationFragment;
import com.braveto.helofit.fragments.MobileRegistrationFragment;

/**
 * Registration tabs: position 0 registers by mobile number, position 1 by e-mail.
 */
public class RegistrationPagerAdapter extends FragmentPagerAdapter {

    /**
     * Used only to resolve the tab titles.
     */
    private Context context;

    public RegistrationPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        // Only position 0 gives the mobile fragment; any other position gives the e-mail one, and
        // getCount keeps positions at 0 and 1.
        if (position == 0) {
            return MobileRegistrationFragment.newInstance(position);
        }
        return EmailRegistrationFragment.newInstance(position);
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Position 0 gets the mobile title; any other position gets the e-mail title, matching
        // getItem.
        return context.getString(position == 0 ? R.string.registration_tab_mobile : R.string.registration_tab_email);
    }
}
