/*
 * Hosts the registration flow as swipeable tabs: onCreate styles the title, asks for phone-state
 * permission on Marshmallow and later when it is missing, then attaches a RegistrationPagerAdapter
 * to the ViewPager and links the TabLayout to it. After the tabs exist it walks their child views
 * to restyle the tab labels. Permission results arrive in onRequestPermissionsResult, which reacts
 * only to the SMS request code defined by MobileRegistrationFragment and then tells
 * PinRegistrationFragment through a static call.
 */
package com.braveto.helofit.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatTextView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braveto.helofit.R;
import com.braveto.helofit.fragments.MobileRegistrationFragment;
import com.braveto.helofit.fragments.PinRegistrationFragment;
import com.braveto.helofit.utils.Compatibility;
import com.braveto.helofit.utils.FontCache;
import com.braveto.helofit.utils.RegistrationPagerAdapter;

public class HeloFitRegistrtation extends BaseActivity {

    /**
     * Request code passed with the phone-state permission request; onRequestPermissionsResult does
     * not check for it, so its result causes no action here.
     */
    public static final int REQUEST_PHONE_STATE = 5;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    public static String POSITION = "POSITION";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration_3);
        AppCompatTextView tv = findViewById(R.id.helo_fit_registration);
        FontCache.getInstance().applyDefaultFont1(tv);

        // Runtime permission checks apply from API 23; below that the permission is granted at
        // install and no request is made.
        if(Compatibility.isCompatible(android.os.Build.VERSION_CODES.M))
            if(ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)!= PackageManager.PERMISSION_GRANTED)
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_PHONE_STATE);
        registerFinishListener();
        viewPager = findViewById(R.id.viewpager);
        if (viewPager != null) {
            setupViewPager(viewPager);
        }

        tabLayout = findViewById(R.id.sliding_tabs);
        // This runs after the adapter is set so the TabLayout can create one tab per adapter page,
        // which the loop below then restyles.
        tabLayout.setupWithViewPager(viewPager);

        // The TabLayout's first child holds one view group per tab; any TextView inside a tab gets
        // the default font, mixed case, horizontal centring and 17 dip text.
        ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
        int tabsCount = vg.getChildCount();
        Typeface customFont = FontCache.getInstance().getdeaultfont();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
            int tabChildsCount = vgTab.getChildCount();
            for (int i = 0; i < tabChildsCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                if (tabViewChild instanceof TextView) {
                    ((TextView) tabViewChild).setTypeface(customFont);
                    ((TextView)tabViewChild).setAllCaps(false);
                    ((TextView)tabViewChild).setGravity(Gravity.CENTER_HORIZONTAL);
                    ((TextView)tabViewChild).setTextSize(TypedValue.COMPLEX_UNIT_DIP,17);
                }
            }
        }

    }

    private void setupViewPager(ViewPager viewPager) {

        RegistrationPagerAdapter adapter = new RegistrationPagerAdapter(getSupportFragmentManager(), HeloFitRegistrtation.this);
        viewPager.setAdapter(adapter);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the SMS permission request is handled here, so other codes fall through with no effect.
        if (requestCode == MobileRegistrationFragment.MY_PERMISSIONS_REQUEST_SMS_RECEIVE) {
            // Request for Sms permission.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                PinRegistrationFragment.smsPermissionGranted();
            }
        }
    }
}
