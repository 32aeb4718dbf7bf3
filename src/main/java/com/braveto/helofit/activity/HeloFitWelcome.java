/*
 * Starts the app: it sets up Crashlytics, then sends a user who is already logged in straight on,
 * to the dashboard if the "Accepted" preference is true or to the privacy policy screen otherwise,
 * and closes itself. Only a user who is not logged in sees the welcome pager, whose adapter builds
 * one dot image per page in tab_indicator_dots and marks the selected page's dot when the pager
 * reports a new page.
 */
package com.braveto.helofit.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.crashlytics.android.Crashlytics;
import com.braveto.connector.Connector;
import com.braveto.helofit.R;
import com.braveto.helofit.fragments.WelcomeFragment;
import com.braveto.helofit.utils.AppPreferences;

import io.fabric.sdk.android.Fabric;

/**
 * Implemented to show app's indicators using scrollable dots which helps to understand swipe navigation
 */

public class HeloFitWelcome extends BaseActivity {

    private LinearLayout tab_indicator_dots;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        Connector connector = Connector.getInstance();
        // Returning after finish skips setContentView and the pager setup, which a closing
        // activity does not need.
        if(connector.isLoggedIn()){
            if(AppPreferences.getInstance().getbool("Accepted", false)) {
                startActivity(new Intent(this, HeloFitDashBoardNew.class));
                finish();
                return;
            }else{
                startActivity(new Intent(this, PrivacyPolicyActivity.class));
                finish();
                return;
            }
        }

        setContentView(R.layout.activity_indicator);
        registerFinishListener();

        ViewPager pager = findViewById(R.id.view_pager1);
        tab_indicator_dots = findViewById(R.id.tab_indicator_dots);

        // The adapter adds its dots to tab_indicator_dots while it is constructed, so they exist
        // before the pager is shown.
        final PagerAdapter pagerAdapter = new PagerAdapter(this, getSupportFragmentManager(), tab_indicator_dots);

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only page selection updates the dots; the scroll callbacks are left empty.
                pagerAdapter.onPageScrolled(position);

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        pager.setAdapter(pagerAdapter);


    }

    private static class PagerAdapter extends FragmentPagerAdapter {
        /**
         * Page count that sizes the dots array and bounds both dot loops; with one page, a single
         * dot is shown selected.
         */
        private static final int NUM_PAGES = 1;
        private Context context;
        private ImageView[] dots;
        private LinearLayout tab_indicator_dots;

        private PagerAdapter(Context context, FragmentManager fm, LinearLayout tab_indicator_dots) {
            super(fm);
            this.context = context;
            this.tab_indicator_dots = tab_indicator_dots;
            setUiPageViewController();

        }

        @Override
        public Fragment getItem(int position) {
            return WelcomeFragment.newInstance();
        }

        @Override
        public int getCount() {
            return NUM_PAGES;
        }

        /**
         * Resets every dot to the default image and then marks the one at position; position must
         * be below getCount or the array index fails.
         */
        public void onPageScrolled(int position) {
            // Change the current position intimation
            for (int i = 0; i < getCount(); i++) {
                dots[i].setImageDrawable(context.getResources().getDrawable(R.drawable.dot_default));
            }
            dots[position].setImageDrawable(context.getResources().getDrawable(R.drawable.dot_selected));
        }

        /**
         * Method creates dots using Image view under {@link R.id#tab_indicator_dots} resource id
         */
        private void setUiPageViewController() {

            dots = new ImageView[getCount()];

            for (int i = 0; i < getCount(); i++) {
                dots[i] = new ImageView(context);
                dots[i].setImageResource(R.drawable.dot_default);

                LinearLayout.LayoutParams params
                        = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                // Margins are in pixels: 4 on the left and 20 on the right of each dot, none above
                // or below.
                params.setMargins(4, 0, 20, 0);

                tab_indicator_dots.addView(dots[i], params);

            }

            // The first page starts selected, since the pager opens on it before any
            // onPageSelected call.
            if (getCount() > 0)
                dots[0].setImageDrawable(context.getResources().getDrawable(R.drawable.dot_selected));

        }


    }

}
