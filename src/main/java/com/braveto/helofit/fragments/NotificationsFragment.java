/*
 * Shows a notifications screen: a title TextView plus a ViewPager of pages from
 * NotificationPageAdapter, bound to a TabLayout. Once the pager and tabs are bound, every TextView
 * found inside the tab views gets the default font, no all-caps, horizontal centering and an 18dp
 * size. Selecting a page calls onResume on that page's fragment, and selecting a tab recolors a
 * label. When its view is destroyed, the fragment removes itself from whichever fragment manager
 * owns it.
 */
package com.braveto.helofit.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braveto.helofit.R;
import com.braveto.helofit.utils.FontCache;
import com.braveto.helofit.utils.NotificationPageAdapter;
import com.braveto.helofit.utils.Util;
import com.braveto.helofit.utils.logging.LoggingManager;

public class NotificationsFragment extends Fragment implements View.OnClickListener {

	private TextView txtWeatherForecast;
	private View mOriginalContentView;

	private ViewPager viewPager;
	private TabLayout tabLayout;
	private TextView textView;
	private View tabViewChild;
	private ViewGroup vgTab;

	/**
	 * Returns a new, argument-less instance on every call.
	 */
	public static NotificationsFragment getInstance() {
		return new NotificationsFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		mOriginalContentView = inflater.inflate(R.layout.layout_notification_layout, container, false);
		txtWeatherForecast = (TextView) mOriginalContentView.findViewById(R.id.txtWeatherForecast);
		Util.applyTypeFace(txtWeatherForecast);
		LoggingManager.getInstance().log("NotificationsFragment onCreateView");
		viewPager = (ViewPager) mOriginalContentView.findViewById(R.id.viewPager);
		if (viewPager != null) {
			setupViewPager(viewPager);
		}

		tabLayout = (TabLayout) mOriginalContentView.findViewById(R.id.tabLayout);
		// setupWithViewPager creates one tab per adapter page, which is why the styling loop comes
		// after it.
		tabLayout.setupWithViewPager(viewPager);

		// The code treats child 0 of the TabLayout as the container whose children are the
		// individual tab views.
		ViewGroup mainViewGroup = (ViewGroup) tabLayout.getChildAt(0);
		int tabsCount = mainViewGroup.getChildCount();
		Typeface dface = FontCache.getInstance().getdeaultfont();

		for (int j = 0; j < tabsCount; j++) {
			vgTab = (ViewGroup) mainViewGroup.getChildAt(j);
			int tabChildCount = vgTab.getChildCount();
			for (int i = 0; i < tabChildCount; i++) {
				tabViewChild = vgTab.getChildAt(i);
				if (tabViewChild instanceof TextView) {
					// The textView field keeps the last TextView the loop finds, which is the
					// label of the last tab, and the listener below recolors only that one.
					textView = (TextView) tabViewChild;
					textView.setTypeface(dface);
					textView.setAllCaps(false);
					textView.setGravity(Gravity.CENTER_HORIZONTAL);
					textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);

				}
			}
		}
		tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				// Traced through both blocks: position 0 ends as ble_toasttext_color, position 1
				// ends as black, and any other position ends as ble_toasttext_color.
				if (tab.getPosition() == 0) {
					textView.setTextColor(getActivity().getResources().getColor(R.color.black));
				} else {
					textView.setTextColor(getActivity().getResources().getColor(R.color.ble_toasttext_color));
				}
				if (tab.getPosition() == 1)
					textView.setTextColor(getActivity().getResources().getColor(R.color.black));

				else if (tab.getPosition() == 0)
					textView.setTextColor(getActivity().getResources().getColor(R.color.ble_toasttext_color));

			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {

			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {

			}
		});

		return mOriginalContentView;
	}


	@Override
	public void onClick(View v) {

	}


	private void setupViewPager(ViewPager viewPager) {
		final NotificationPageAdapter adapter = new NotificationPageAdapter(getChildFragmentManager());


		viewPager.setAdapter(adapter);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// getFragment may return null, and then nothing happens. Otherwise onResume is
				// called directly so the newly shown page can refresh itself.
				Fragment fragment = adapter.getFragment(position);
				if (fragment != null) {
					fragment.onResume();
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}


	@Override
	public void onDestroyView() {
		try {
			// A nested fragment is removed through its parent's child manager, and any other
			// fragment through the activity's support manager. commitAllowingStateLoss lets the
			// removal go through even after state has been saved, and any exception is ignored so
			// that super.onDestroyView always runs.
			Fragment parentFragment = getParentFragment();
			FragmentManager fragmentManager = parentFragment != null
					? parentFragment.getChildFragmentManager()
					: getActivity().getSupportFragmentManager();
			fragmentManager.beginTransaction().remove(this).commitAllowingStateLoss();
		} catch (Exception ignored) {
		}
		super.onDestroyView();

	}
}
