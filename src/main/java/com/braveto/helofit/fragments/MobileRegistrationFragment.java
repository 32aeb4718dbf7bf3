/*
 * Collects a phone number, typed twice, plus a country picked from a spinner and a ticked
 * agreement box, then logs in through Connector with the country prefix and the number.
 * StepSpinnerAdapter feeds the spinner from two parallel string arrays. MyOnItemSelectedListener
 * takes the text inside the parentheses of the prefixed entry and stores it as both the text and
 * the tag of the two prefix views, and validMobile later sends the tag of minput_prefix. A
 * successful login stores the returned id and calls getUserInfo, whose profile picks the next
 * activity; a PIN-verification result asks for the SMS permission and shows a dialog. The host
 * activity must be a HeloFitRegistrtation, since progress, dismiss and finish all go through casts
 * to it.
 */
package com.braveto.helofit.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.braveto.connector.Connector;
import com.braveto.connector.ILoginCallback;
import com.braveto.connector.SafePreferences;
import com.braveto.connector.Util;
import com.braveto.helofit.App;
import com.braveto.helofit.R;
import com.braveto.helofit.activity.HeloFitDashBoardNew;
import com.braveto.helofit.activity.HeloFitRegistrtation;
import com.braveto.helofit.activity.PrivacyPolicyActivity;
import com.braveto.helofit.model.GetProfile;
import com.braveto.helofit.utils.Compatibility;
import com.braveto.helofit.utils.Constants;
import com.braveto.helofit.utils.CountrySpinnerItem;
import com.braveto.helofit.utils.FontCache;
import com.braveto.helofit.utils.HeloFitUtils;
import com.braveto.helofit.utils.PreferenceHelper;
import com.braveto.helofit.utils.RetroJson;
import com.braveto.helofit.utils.RetrofitObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MobileRegistrationFragment extends Fragment {
	private static final String TAG = MobileRegistrationFragment.class.getSimpleName();
	/**
	 * The number and its confirmation; validMobile accepts them only when both pass
	 * Util.isvalidPhone and their texts are equal.
	 */
	AppCompatEditText input_phonenumber, input_phonenumber2;

	/**
	 * Besides the visible text, the tag of each view holds the raw prefix set by
	 * MyOnItemSelectedListener, and the tag of minput_prefix is what the login sends.
	 */
	AppCompatTextView minput_prefix, minput_prefix1;

	private CheckBox mcheckItem_agree1;

	AppCompatButton mbtn_accept_mob;

	private AppCompatTextView mtext_privacypolicy, mtext_termsof_service, mtext_legaldetails, mtext_user_licence_agreement, mtext_policy;


	/**
	 * The adapter installed on countrySpinner, so positions in the selection listener index its
	 * two arrays.
	 */
	StepSpinnerAdapter adapter;

	/**
	 * Parsed by getCountries from an asset file in onCreateView; stays empty when the file can't
	 * be read.
	 */
	private List<CountrySpinnerItem> countrySpinnerItems;

	public static final String ARG_PAGE = "ARG_PAGE";
	private int mPage;
	/**
	 * Last prefix extracted by the selection listener; empty until the first selection event.
	 */
	private String prefix = "";
	private String countryName;
	AppCompatSpinner countrySpinner;
	/**
	 * Request code sent with the RECEIVE_SMS permission request in onPinverification.
	 */
	public static final int MY_PERMISSIONS_REQUEST_SMS_RECEIVE = 10;

	/**
	 * Stores the page number under ARG_PAGE in the arguments bundle of a new fragment.
	 */
	public static MobileRegistrationFragment newInstance(int page) {
		Bundle args = new Bundle();
		args.putInt(ARG_PAGE, page);
		MobileRegistrationFragment fragment = new MobileRegistrationFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,
	                         Bundle savedInstanceState) {
		// Inflated with attachToRoot false, because the fragment framework adds the returned view
		// to the container itself.
		View rootview = inflater.inflate(R.layout.fragment_mobile_registration1, container, false);
		countrySpinner = (AppCompatSpinner) rootview.findViewById(R.id.select_country);
		input_phonenumber = (AppCompatEditText) rootview.findViewById(R.id.input_phonenumber);

		input_phonenumber2 = (AppCompatEditText) rootview.findViewById(R.id.input_phonenumber2);

		minput_prefix = (AppCompatTextView) rootview.findViewById(R.id.input_prefix);
		minput_prefix1 = (AppCompatTextView) rootview.findViewById(R.id.input_prefix1);

		mcheckItem_agree1 = (CheckBox) rootview.findViewById(R.id.checkItem_agree);
		HeloFitUtils.setUpCheckboxPadding(mcheckItem_agree1,getContext());

		mbtn_accept_mob = (AppCompatButton) rootview.findViewById(R.id.btn_accept_mob);

		countrySpinnerItems = getCountries(getContext());

		mtext_user_licence_agreement = (AppCompatTextView) rootview.findViewById(R.id.text_user_licence_agreement);
		mtext_policy = (AppCompatTextView) rootview.findViewById(R.id.text_policy);

		mtext_privacypolicy = (AppCompatTextView) rootview.findViewById(R.id.text_privacypolicy);
		mtext_termsof_service = (AppCompatTextView) rootview.findViewById(R.id.text_termsof_service);


        final Typeface dface = FontCache.getInstance().getdeaultfont();
        // At position 0 this adapter moves the item text into the hint and clears the text, so the
        // first entry shows as a hint instead of a value.
        ArrayAdapter<CountrySpinnerItem> dataAdapter = new ArrayAdapter<CountrySpinnerItem>(getActivity(), R.layout.spinner_item, countrySpinnerItems) {
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                TextView tv = (TextView) v.findViewById(android.R.id.text1);
                tv.setTypeface(dface);
                //set the hint the default selected item
                if (position == 0) {
                    String hintLabel = tv.getText().toString();
                    tv.setHint(hintLabel);
                    tv.setText("");
                }
                return v;
            }
        };
		dataAdapter.setDropDownViewResource(R.layout.spinner_item_dropdown);
		// The spinner's positions come from StepSpinnerAdapter, and Spinner reports its initial
		// selection of position 0 to the listener, which clears both prefix views.
		adapter = new StepSpinnerAdapter(getActivity());
		countrySpinner.setAdapter(adapter);
		countrySpinner.setOnItemSelectedListener(new MyOnItemSelectedListener());

		FontCache.getInstance().applyDefaultFont(input_phonenumber, input_phonenumber2);
		FontCache.getInstance().applyDefaultFont(minput_prefix,minput_prefix1);
		FontCache.getInstance().applyNeoSansProLight1(mcheckItem_agree1);
		FontCache.getInstance().applyNeoSansProRegular(mbtn_accept_mob);

		input_phonenumber.setHint(getString(R.string.mobile_phone_number_hint));
		input_phonenumber2.setHint(getString(R.string.confirm_mobile_phone_number_hint));
		LinearLayoutCompat spinnerLayout = (LinearLayoutCompat) rootview.findViewById(R.id.spinner_layout);
		// Tapping anywhere in the surrounding layout opens the spinner dropdown, just as tapping
		// the spinner does.
		spinnerLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				countrySpinner.performClick();
			}
		});

		// create blue link in the text
		HeloFitUtils.setupHyperLink(mtext_policy, getResources().getString(R.string.uses_policy), getResources().getString(R.string.use_policy));
		HeloFitUtils.setupHyperLink(mtext_user_licence_agreement, getResources().getString(R.string.user_license), getResources().getString(R.string.user_licence));
		HeloFitUtils.setupHyperLink(mtext_privacypolicy, getResources().getString(R.string.user_policy), getResources().getString(R.string.privacy_policy));
		HeloFitUtils.setupHyperLink(mtext_termsof_service, getResources().getString(R.string.terms_of_services), getResources().getString(R.string.terms_of_service));


		return rootview;
	}


	/**
	 * Opens the dropdown in the same way as the spinner layout's click listener.
	 */
	public void onSpinnerClick(View view) {
		countrySpinner.performClick();
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Wired here rather than in onCreateView; mbtn_accept_mob has already been assigned by the
		// time this runs.
		mbtn_accept_mob.setEnabled(true);
		mbtn_accept_mob.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				validMobile(view);
			}
		});
	}

	/**
	 * Reads the asset line by line, splits each line on ';' and keeps only lines with exactly two
	 * fields, both trimmed; for example "A ; B" gives ("A", "B"), while a line with one or three
	 * fields is skipped. On an IOException it returns the items read up to that point, which may
	 * be none, and the finally block closes the reader in every case.
	 */
	private List<CountrySpinnerItem> getCountries(Context context) {
		List<CountrySpinnerItem> countrySpinnerItems = new ArrayList<>();
		BufferedReader reader = null;
		try {
			InputStream istr;
			istr = context.getAssets().open("PrefissIntern.txt");  //will open file located at assets
			reader = new BufferedReader(new InputStreamReader(istr));

			String str;
			while ((str = reader.readLine()) != null) {
				String[] data = str.split(";");
				if (data.length == 2) {
					countrySpinnerItems.add(new CountrySpinnerItem(data[0].trim(), data[1].trim()));
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					// Closing the BufferedReader also closes the wrapped asset stream.
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return countrySpinnerItems;
	}

	/**
	 * Returns the text from just after the first "(" up to, but not including, the last character,
	 * so "Name (0039)" gives "0039". With no "(" the index is -1 and only the last character is
	 * dropped, and an empty string makes substring throw.
	 */
	private String prefix(String countryName) {
		int pos = countryName.indexOf("(");
		return countryName.substring(pos + 1, countryName.length() - 1);
	}

	/**
	 * Swaps a leading "00" for "+", so "0039" becomes "+39"; any other input comes back unchanged.
	 */
	private String prefix1(String countryName) {
		if (countryName.startsWith("00")) {
			countryName = countryName.replaceFirst("00", "+");
		}
		return countryName;
	}

	/**
	 * Like prefix1, this replaces only the leading "00". So "0039" becomes "+39", and "00100"
	 * becomes "+100".
	 */
	private String getNormalizedPrefix(String prefix) {
		// replaceFirst hits the first "00", and the startsWith check ensures that is the leading
		// one.
		if(prefix.startsWith("00"))
			prefix = prefix.replaceFirst("00","+");

		return prefix;
	}

	@SuppressLint("WrongConstant")
	private void validMobile(View view) {
		// Does nothing unless the clicked view is the accept button.
		if (view.getId() == R.id.btn_accept_mob) {
			String phone = input_phonenumber.getText().toString();
			String phone2 = input_phonenumber2.getText().toString();
			Boolean checkItem1 = mcheckItem_agree1.isChecked();

			boolean validPhone = Util.isvalidPhone(phone);
			boolean validPhone1 = Util.isvalidPhone(phone2);


			// The checks run in order and the first one that fails shows its toast and returns:
			// the placeholder country at position 0, the first number, the confirmation, the
			// equality of the two, and then the agreement box.
			if (countrySpinner.getSelectedItemPosition() == 0) {
				App.showToast(R.string.login_phone_select_country_error);
				return;
			}

			else if (!validPhone) {
				App.showToast(R.string.login_phone_error);
				return;
			}
			else if (!validPhone1) {
				App.showToast(R.string.login_confirm_phone_error);
				return;
			} else if (!input_phonenumber.getText().toString().equals(input_phonenumber2.getText().toString())) {
				App.showToast(R.string.login_confirm_phone_error1);
				return;
			} else if (!checkItem1) {
				App.showToast(R.string.login_agree_checkbox_error);
				return;
			}

			if (validPhone && validPhone1 && checkItem1) {
				final String mobile = input_phonenumber.getText().toString();
				// The prefix is the raw tag from the selection listener, for example "0039",
				// without any "+" normalization.
				final String prefixNew = (String) minput_prefix.getTag();
				// Publishes the number through the shared static Constants.LOGIN_VIA.
				Constants.LOGIN_VIA = mobile;
				// FOR STORING NUMBER IN A DATABASE
				try {

					// Each accepted tap inserts one more row into table Data of database "Data",
					// with no key, so repeated taps store the same number again. Any exception is
					// only logged, and the login still goes ahead.
					SQLiteDatabase myDB = getActivity().openOrCreateDatabase("Data", Context.MODE_ENABLE_WRITE_AHEAD_LOGGING, null);
					myDB.execSQL("CREATE TABLE IF NOT EXISTS Data(Login VARCHAR(20))");
					ContentValues values = new ContentValues();
					values.put("Login", mobile);
					myDB.insert("Data", null, values);
					myDB.close();
				} catch (Exception e) {
					Log.e("Exception", e.toString());
				}
				((HeloFitRegistrtation) getActivity())
						.showProgress(
								getString(R.string.text_title_dialog_registration),getString(R.string.text_title_dialog_registration));

				// The callback ends in one of three ways: onSuccess with a server id,
				// onPinverification, or onFailure with a message. The progress shown just above is
				// dismissed along each path.
				Connector.getInstance().login(prefixNew, mobile, new ILoginCallback() {

					@Override
					public void onSuccess(long id) {
						// getUserInfo reads its user id from SafePreferences under "UserIDHelo",
						// not from this preference.
						PreferenceHelper.getInstance().setLong("user_helo_id",id);
						getUserInfo();
					}

					@Override
					public void onPinverification() {
						// The permission is requested only on API level M or higher and only when
						// it is not already granted. The request does not block, so the dialog
						// opens at once.
						if (Compatibility.isCompatible(Build.VERSION_CODES.M) && ActivityCompat.checkSelfPermission(MobileRegistrationFragment.this.getActivity(), Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED) {
							ActivityCompat.requestPermissions(MobileRegistrationFragment.this.getActivity(), new String[]{Manifest.permission.RECEIVE_SMS}, MY_PERMISSIONS_REQUEST_SMS_RECEIVE);
						}
						((HeloFitRegistrtation) getActivity()).dismiss();
						// Number and prefix are read again from the views at callback time, so any
						// edit made while the login was running is what the dialog gets.
						String number = input_phonenumber.getText().toString();
						String prefix = (String) minput_prefix.getTag();
                        HeloFitUtils.showAlertDialog(MobileRegistrationFragment.this.getActivity(), null, number, prefix);
					}

					@Override
					public void onFailure(String errorMsg) {

						((HeloFitRegistrtation) getActivity()).dismiss();
						// Shows the connector's own error text as a long toast.
						Toast.makeText(MobileRegistrationFragment.this.getActivity(), errorMsg, Toast.LENGTH_LONG).show();


					}
				});
			} else {
				((HeloFitRegistrtation) getActivity()).dismiss();
				Toast.makeText(getActivity(), getResources().getString(R.string.enter_valid_detail), Toast.LENGTH_LONG).show();
			}

		}
	}

    /**
     * Fetches the profile using the stored id, with "0" when none is stored. A tcFlag of 0 opens
     * the privacy policy, and any other number opens the dashboard. The registration activity is
     * then closed. Without a network, or when the profile can't be had, the progress closes with a
     * message.
     */
    public void getUserInfo() {
        // Without a network, no request is made and the progress is closed at once.
        if(App.getInstance().isNetworkAvailable()) {
            try {
                String userid = SafePreferences.getInstance().getStringFromSecurePref("UserIDHelo", "0");

                Call<GetProfile> profileCall = RetrofitObject.getInstance()
                        .create(RetroJson.class).getUserInfo("get_profile", userid);

                // enqueue runs the request off the main thread, and Retrofit on Android delivers
                // the callbacks on the main thread, so the UI calls below are made from there.
                profileCall.enqueue(new Callback<GetProfile>() {
                    @Override
                    public void onResponse(Call<GetProfile> call, Response<GetProfile> response) {
                        try {
                            if (response.isSuccessful()) {
                            GetProfile getProfileRes = response.body();
                                try {
                                    ((HeloFitRegistrtation) getActivity()).dismiss();
                                    // A tcFlag of "0" leads to PrivacyPolicyActivity and "1" leads
                                    // to the dashboard. A null flag starts no activity, but the
                                    // registration activity still finishes. A non-numeric flag
                                    // throws NumberFormatException, which the catch below logs,
                                    // and in that case the activity is not finished.
                                    if (getProfileRes.getData().getTcFlag() != null) {
                                        int tcFlag =Integer.parseInt(getProfileRes.getData().getTcFlag());
                                        if(tcFlag == 0) {
                                            startActivity(new Intent(MobileRegistrationFragment.this.getActivity(), PrivacyPolicyActivity.class));
                                        } else {
                                            startActivity(new Intent(MobileRegistrationFragment.this.getActivity(), HeloFitDashBoardNew.class));
                                        }
                                    }
                                    HeloFitRegistrtation activity = (HeloFitRegistrtation) getActivity();
                                    // finishBackActivity runs before finish on the same
                                    // HeloFitRegistrtation instance.
                                    activity.finishBackActivity();
                                    activity.finish();
                                } catch (Exception e) {
                                    Log.e("Error", e.toString());
                                }
                            } else {
                                // A non-2xx response closes the progress and shows a toast.
                                ((HeloFitRegistrtation) getActivity()).dismiss();
                                Toast.makeText(MobileRegistrationFragment.this.getActivity(), getResources().getString(R.string.could_not_get), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<GetProfile> call, Throwable t) {
                        t.printStackTrace();
                        // Only this path checks getActivity for null before casting, which covers
                        // a callback that arrives after the fragment has detached.
                        if (getActivity() != null) ((HeloFitRegistrtation) getActivity()).dismiss();
                        App.showToast(R.string.could_not_get);
                    }
                });

            } catch (Exception e) {

            }
        } else {
            ((HeloFitRegistrtation) getActivity()).dismiss();
            Toast.makeText(getActivity(), getResources().getString(R.string.network_error), Toast.LENGTH_LONG).show();
        }

    }

	/**
	 * Updates the prefix fields when a country is selected.
	 */
	private class MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			com.braveto.helofit.utils.Log.log(TAG, "arg2 = " + position + "   position = ");
			// Takes the entry at the same position from the prefixed array, countries_list, not
			// from the displayed one.
			String selectedItem = adapter.getItemWithPrefix(position);

			prefix = prefix(selectedItem);
			// Position 0 is the placeholder. Its views and tags are reset to "", and validMobile
			// rejects that position before any tag is read.
			if (position > 0) {
				com.braveto.helofit.utils.Log.log(TAG, "prefix = " + selectedItem);
				// Text and tag both hold the raw extracted prefix, for example "0039".
				minput_prefix.setText(prefix(selectedItem));
				minput_prefix1.setText(prefix(selectedItem));
				minput_prefix.setTag(prefix);
				minput_prefix1.setTag(prefix);
			} else {
				minput_prefix.setText("");
				minput_prefix1.setText("");
				minput_prefix.setTag("");
				minput_prefix1.setTag("");
			}
			com.braveto.helofit.utils.Log.log(TAG, "onItemSelected and the prefix is " + prefix);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			com.braveto.helofit.utils.Log.log(TAG, "onNothingSelected : position = " + "onNothingSelected");
		}
	}
	/**
	 * Backed by two parallel arrays. The count comes from countries_list1, so countries_list needs
	 * at least as many entries, or getItemWithPrefix throws ArrayIndexOutOfBoundsException.
	 */
	class StepSpinnerAdapter extends BaseAdapter {

		private String[] mItems;
		private String[] mItemsWithPrefix;
		LayoutInflater inflater;

		public StepSpinnerAdapter(Context context) {
			// Displayed titles; getCount, getItem and getTitle all index this array.
			mItems = context.getResources().getStringArray(R.array.countries_list1);
			mItemsWithPrefix = context.getResources().getStringArray(R.array.countries_list);
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mItems.length;
		}

		@Override
		public String getItem(int position) {
			return mItems[position];
		}

		public String getItemWithPrefix(int position) {
			return mItemsWithPrefix[position];
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the row id.
			return position;
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			
			//Using the DROPDOWN tag in order to re inflate the layout when the convertView
			//obtained here was built for the non drop down state
			if (convertView == null || !convertView.getTag().toString().equals("DROPDOWN")) {
				// Dropdown rows use country_spinner_item and the closed spinner uses spinner_item.
				// The tag records which layout a recycled view was built from.
				convertView = inflater.inflate(R.layout.country_spinner_item, parent, false);
				convertView.setTag("DROPDOWN");
			}
			TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
			textView.setText(getTitle(position));
			return convertView;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			//Using the NON_DROPDOWN tag in order to re inflate the layout when the convertView
			//obtained here was built for the drop down state
			if (convertView == null || !convertView.getTag().toString().equals("NON_DROPDOWN")) {
				convertView = inflater.inflate(R.layout.spinner_item, parent, false);
				convertView.setTag("NON_DROPDOWN");
			}
			TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
			textView.setText(getTitle(position));
			return convertView;
		}
		
		private String getTitle(int position){
			// Any position outside 0..length-1 gives an empty title instead of throwing.
			return position >= 0 && position < mItems .length ? mItems[position] : "";
		}
		
		/**
		 * Returns the title up to the first "(", so "Name (0039)" gives "Name " with its trailing
		 * space. A title without "(" makes substring throw.
		 */
		private String getCustomTitle(int position){
			String title = getTitle(position);
			return title.substring(0, title.indexOf("("));
		}
		
		/**
		 * Cuts after the first "(" and then before the first ")", so "Name (0039)" gives "0039".
		 * Input without parentheses comes back unchanged, and a missing ")" keeps the rest of the
		 * string.
		 */
		private String getPrefix(String prefix){
			if (prefix.contains("(")) {
				prefix = prefix.substring(prefix.indexOf("(") + 1, prefix.length());
			}
			if (prefix.contains(")")) {
				prefix = prefix.substring(0, prefix.indexOf(")"));
			}
			return prefix;
		}
	}
}
