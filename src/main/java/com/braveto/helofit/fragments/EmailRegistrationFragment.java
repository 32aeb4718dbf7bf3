/*
 * Runs the email step of registration: it binds the form, checks both email entries and the
 * agreement checkbox, saves the address to a local SQLite table and starts the connector's email
 * login. A successful login stores the returned id and fetches the profile with Retrofit, then
 * opens the policy screen or the dashboard according to the terms flag and closes the host
 * activity. The host must be HeloFitRegistrtation, because every progress show and dismiss casts
 * getActivity() to it. Views are bound in onCreateView and the click listener is attached in
 * onViewCreated, so validateEmail only runs once both have finished.
 */
package com.braveto.helofit.fragments;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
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
import com.braveto.helofit.utils.Constants;
import com.braveto.helofit.utils.FontCache;
import com.braveto.helofit.utils.HeloFitUtils;
import com.braveto.helofit.utils.PreferenceHelper;
import com.braveto.helofit.utils.RetroJson;
import com.braveto.helofit.utils.RetrofitObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class EmailRegistrationFragment extends Fragment {
    public static final String ARG_PAGE = "ARG_PAGE";
    private int mPage;
    private AppCompatEditText email;
    private AppCompatEditText confirmemail;
    private AppCompatButton mbtn_accept;
    private AppCompatTextView mtext_user_licence_agreement;
    private AppCompatTextView mtext_policy;
    private AppCompatTextView mtext_privacypolicy;
    private AppCompatTextView mtext_termsof_service;
    private CheckBox mcheckItem_agree1;

    /**
     * The page number goes into the arguments bundle rather than a constructor, because the
     * framework keeps that bundle when it recreates the fragment.
     */
    public static EmailRegistrationFragment newInstance(int page) {
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, page);
        EmailRegistrationFragment fragment = new EmailRegistrationFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_email_registration1, container, false);

        email = (AppCompatEditText) view.findViewById(R.id.input_email);
        confirmemail = (AppCompatEditText) view.findViewById(R.id.editText_confirm_email);
        mcheckItem_agree1 = (CheckBox) view.findViewById(R.id.checkItem_agree);

        // set padding of check box
        HeloFitUtils.setUpCheckboxPadding(mcheckItem_agree1, getContext());

        mbtn_accept = (AppCompatButton) view.findViewById(R.id.btn_accept_email);

        mtext_user_licence_agreement = (AppCompatTextView) view.findViewById(R.id.text_user_licence_agreement);
        mtext_policy = (AppCompatTextView) view.findViewById(R.id.text_policy);
        mtext_privacypolicy = (AppCompatTextView) view.findViewById(R.id.text_privacypolicy);
        mtext_termsof_service = (AppCompatTextView) view.findViewById(R.id.text_termsof_service);

        FontCache.getInstance().applyDefaultFont(email, confirmemail);
        FontCache.getInstance().applyNeoSansProRegular(mbtn_accept);
        FontCache.getInstance().applyNeoSansProLight1(mcheckItem_agree1);

        HeloFitUtils.setupHyperLink(mtext_policy, getResources().getString(R.string.uses_policy), getResources().getString(R.string.use_policy));
        HeloFitUtils.setupHyperLink(mtext_user_licence_agreement, getResources().getString(R.string.user_license), getResources().getString(R.string.user_licence));
        HeloFitUtils.setupHyperLink(mtext_privacypolicy, getResources().getString(R.string.user_policy), getResources().getString(R.string.privacy_policy));
        HeloFitUtils.setupHyperLink(mtext_termsof_service, getResources().getString(R.string.terms_of_services), getResources().getString(R.string.terms_of_service));
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Attached here because mbtn_accept was already assigned in onCreateView, which runs
        // before this method.
        mbtn_accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validateEmail(view);
            }
        });
    }

    /**
     * Checks run in a fixed order, and the first one that fails shows its own toast and returns,
     * so only one error shows per tap; for example, two valid but different addresses pass the
     * first two checks and stop at login_confirm_email_error1.
     */
    @SuppressLint("WrongConstant")
    private void validateEmail(View view) {
        // only the proceed button starts the email login
        if (view.getId() == R.id.btn_accept_email) {
            boolean emailflag = Util.isvalidEmail(email.getText().toString());
            boolean confirmflag = Util.isvalidEmail(confirmemail.getText().toString());

            // check if checkbox is checked then proceed otherwise show error
            boolean checkItemflag = mcheckItem_agree1.isChecked();

            if (!emailflag) {
                App.showToast(R.string.login_email_error);
                return;
            }

            if (!confirmflag) {
                App.showToast(R.string.login_confirm_email_error);
                return;
            }

            if (!email.getText().toString().equals(confirmemail.getText().toString())) {
                App.showToast(R.string.login_confirm_email_error1);
                return;
            }

            if (!checkItemflag) {
                App.showToast(R.string.login_agree_checkbox_error);
                return;
            }

            if (emailflag && confirmflag && checkItemflag) {
                final String userEmail = email.getText().toString();
                // The address goes into a shared static field before the database write and the
                // login call, so it is set even if both of those fail.
                Constants.LOGIN_VIA = userEmail;
                try {

                    // Each accepted tap inserts a fresh row with no uniqueness check, so
                    // submitting the same address twice leaves two rows.
                    SQLiteDatabase db = getActivity().openOrCreateDatabase
                            ("Data", Context.MODE_ENABLE_WRITE_AHEAD_LOGGING, null); // first element Data is a Database Name

                    // Create a Table in the Database.
                    db.execSQL("CREATE TABLE IF NOT EXISTS Data(Login VARCHAR(20))");    // Data is the table name, Login its column

                    // Insert data in the Table. The row is passed as ContentValues
                    ContentValues cv = new ContentValues();
                    cv.put("Login", userEmail);  // first element Login is a columns which we choose at the time of creating the table and second element is a Value which we want to stored in the columns
                    db.insert("Data", null, cv);
                    db.close();
                } catch (Exception e) {
                    // A database failure is only logged; the progress dialog and the login call
                    // below still go ahead.
                    Log.e("Exception", e.toString());
                }
                ((HeloFitRegistrtation) getActivity()).showProgress(getString(R.string.text_title_dialog_registration), getString(R.string.text_title_dialog_registration));

                // The progress dialog shown above is dismissed by onPinverification and onFailure.
                // onSuccess leaves it open until getUserInfo has the profile or fails to get it.
                Connector.getInstance().login(userEmail, new ILoginCallback() {
                    @Override
                    public void onSuccess(long helo_id) {
                        // The id is saved under "user_helo_id" before the profile request starts,
                        // so it stays stored even if that request fails.
                        PreferenceHelper.getInstance().setLong("user_helo_id", helo_id);
                        com.braveto.helofit.utils.Log.log("Helo_id", String.valueOf(helo_id));
                        getUserInfo();
                    }

                    @Override
                    public void onPinverification() {
                        ((HeloFitRegistrtation) getActivity()).dismiss();
                        // Reads the field again instead of using userEmail; the two match unless
                        // the text was edited while the login was pending.
                        String emailId = email.getText().toString();
                        // Only the address is passed to the alert; the last two arguments are
                        // null.
                        HeloFitUtils.showAlertDialog(getActivity(), emailId, null, null);
                    }

                    @Override
                    public void onFailure(String failureMessage) {
                        ((HeloFitRegistrtation) getActivity()).dismiss();
                        // The server's failure text is shown as it is, as a long toast.
                        Toast.makeText(getActivity(), failureMessage, Toast.LENGTH_LONG).show();
                    }
                });
            } else {
                ((HeloFitRegistrtation) getActivity()).dismiss();
                Toast.makeText(getActivity(), getResources().getString(R.string.enter_valid_detail), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Fetches the profile and routes to the next screen. When no network is available, no request
     * is made. Without a network, or when the profile can't be had, the progress closes with a
     * message.
     */
    public void getUserInfo() {
        // The network check comes first, so the profile request, and the user id lookup that feeds
        // it, only run when a connection is reported.
        if (App.getInstance().isNetworkAvailable()) {
            try {
                final SafePreferences safePreferences = SafePreferences.getInstance();
                // The id comes from secure preferences under "UserIDHelo"; when it is absent, the
                // string "0" is sent as the user id.
                final String userId = safePreferences.getStringFromSecurePref("UserIDHelo", "0");

                Retrofit retrofit = RetrofitObject.getInstance();
                final RetroJson cr = retrofit.create(RetroJson.class);
                // enqueue runs the call asynchronously, and on Android Retrofit delivers
                // onResponse and onFailure on the main thread, where the dialog and activity calls
                // below are made.
                Call<GetProfile> callData = cr.getUserInfo("get_profile", userId);
                callData.enqueue(new Callback<GetProfile>() {
                    @Override
                    public void onResponse(Call<GetProfile> call, Response<GetProfile> response) {
                        try {
                            if (response.isSuccessful()) {
                                GetProfile getProfile = response.body();
                                try {
                                    ((HeloFitRegistrtation) getActivity()).dismiss();
                                    // "0" opens PrivacyPolicyActivity and any other number opens
                                    // the dashboard; with a null flag no screen starts, but the
                                    // activity is still finished. A non-numeric flag makes
                                    // parseInt throw, which the catch below logs, so the activity
                                    // is not finished then.
                                    if (getProfile.getData().getTcFlag() != null) {
                                        int mTermsFlag = Integer.parseInt(getProfile.getData().getTcFlag());
                                        if (mTermsFlag == 0) {
                                            startActivity(new Intent(getActivity(), PrivacyPolicyActivity.class));
                                        } else {
                                            startActivity(new Intent(getActivity(), HeloFitDashBoardNew.class));
                                        }
                                    }
                                    final HeloFitRegistrtation activity = (HeloFitRegistrtation) getActivity();
                                    // finishBackActivity runs before finish, while the activity
                                    // reference is still in use.
                                    activity.finishBackActivity();
                                    activity.finish();
                                } catch (Exception e) {
                                    Log.e("Error", e.toString());
                                }
                            } else {
                                ((HeloFitRegistrtation) getActivity()).dismiss();
                                App.showToast(R.string.could_not_get);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<GetProfile> call, Throwable t) {
                        t.printStackTrace();
                        // Dismissing only when getActivity() is non-null keeps the cast from
                        // failing if the fragment is detached before the reply; the toast goes
                        // through App and needs no activity.
                        if (getActivity() != null) ((HeloFitRegistrtation) getActivity()).dismiss();
                        App.showToast(R.string.could_not_get);
                    }
                });
            } catch (Exception e) {

            }
        } else {
            // This branch sends no request; it closes the progress opened in validateEmail and
            // shows the network error.
            if (getActivity() != null) ((HeloFitRegistrtation) getActivity()).dismiss();
            App.showToast(R.string.network_error);
        }
    }
}
