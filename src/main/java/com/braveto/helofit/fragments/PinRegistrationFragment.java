/*
 * Shows a non-cancelable dialog where the user types the PIN sent to a phone or an email, checks
 * it with Connector.verifyPin, and then loads the profile to open the next screen. In phone mode,
 * once RECEIVE_SMS is usable, an SmsReceiver watches incoming messages for the PIN template.
 * smsRunnable also reads the newest inbox row up to twice, 30 seconds apart. Either path fills the
 * input and runs validatePin one second later. A permission granted later reaches the fragment
 * through smsPermissionGranted, whose broadcast updateReceiver turns into a receiver registration.
 * The hosting HeloFitRegistrtation activity owns the progress dialog that the result callbacks
 * dismiss.
 */
package com.braveto.helofit.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.telephony.SmsMessage;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.braveto.connector.BroadcastHelper;
import com.braveto.connector.Connector;
import com.braveto.connector.ICallbackPin;
import com.braveto.connector.IPinCallback;
import com.braveto.connector.SafePreferences;
import com.braveto.helofit.App;
import com.braveto.helofit.R;
import com.braveto.helofit.activity.HeloFitDashBoardNew;
import com.braveto.helofit.activity.HeloFitRegistrtation;
import com.braveto.helofit.activity.PrivacyPolicyActivity;
import com.braveto.helofit.model.GetProfile;
import com.braveto.helofit.utils.Compatibility;
import com.braveto.helofit.utils.FontCache;
import com.braveto.helofit.utils.Log;
import com.braveto.helofit.utils.PreferenceHelper;
import com.braveto.helofit.utils.RetroJson;
import com.braveto.helofit.utils.RetrofitObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PinRegistrationFragment extends DialogFragment implements View.OnClickListener {
    private String prefixText;
    private String phoneText;
    private String emailText;
    private SmsReceiver smsreceiver;
    /**
     * SMS_TEMPLATE is what a message must contain; SMS_TEMPLATE_1 (30 characters) is the prefix
     * cut off before the PIN. The cut assumes the message begins with it: "this is your
     * confidential PIN: 12345" leaves " 12345", which trims to "12345".
     */
    public static final String SMS_TEMPLATE = "this is your confidential PIN";
    public static final String SMS_TEMPLATE_1 = "this is your confidential PIN:";
    /**
     * smsReceived becomes true once a PIN has been taken from an SMS, which stops further inbox
     * polling. smsReadCount counts inbox reads so that polling stops after two.
     */
    boolean smsReceived;
    int smsReadCount;
    /**
     * Action shared by smsPermissionGranted (sender) and updateReceiver (listener).
     */
    private static final String ACTION_SMS_RECIEVE_PERMISSION_GRANTED = "sms_recieve_permission_granted";
    private Activity activity;
    private LayoutInflater inflater;
    ImageView mtxt_close;
    AppCompatTextView mtext_title;
    AppCompatTextView mtext_string;
    AppCompatEditText minput_pinvalidation;
    AppCompatButton mbtn_confirmPin;
    AppCompatTextView mtext_callbackdetails;
    private CheckBox cb_my_checkbox;
    private TextView tv_my_textview;

    /**
     * A null phone puts the dialog in email mode; the prefix is only used together with the phone.
     */
    public static PinRegistrationFragment getInstance(String email, String phone, String prefix) {
        PinRegistrationFragment pinRegistrationFragments = new PinRegistrationFragment();
        Bundle bundle = new Bundle();
        bundle.putString("email", email);
        bundle.putString("phone", phone);
        bundle.putString("prefix", prefix);
        pinRegistrationFragments.setArguments(bundle);
        return pinRegistrationFragments;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(DialogFragment.STYLE_NO_TITLE,
                0);
        activity = getActivity();
        inflater = activity.getLayoutInflater();
        Bundle arguments = getArguments();
        // If no arguments were set, the lookup throws and only a log entry results, leaving all
        // three fields null.
        try {
            emailText = arguments.getString("email");
            phoneText = arguments.getString("phone");
            prefixText = arguments.getString("prefix");
        } catch (Exception e) {
            Log.log(PinRegistrationFragment.class.getSimpleName(), e.getMessage());

        }

        // SMS listening is only for phone mode. From Android M onward RECEIVE_SMS must already be
        // granted at runtime; on older versions the install-time grant suffices.
        if (phoneText != null) {
            if (Compatibility.isCompatible(Build.VERSION_CODES.M)) {
                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.RECEIVE_SMS) == PackageManager.PERMISSION_GRANTED) {
                    smsreceiver = new SmsReceiver();
                    smsreceiver.register();
                }
            } else {
                smsreceiver = new SmsReceiver();
                smsreceiver.register();
            }
        }

        // Registered in every mode and on every creation, which is why onDestroy unregisters it
        // unconditionally.
        IntentFilter intentFilter = new IntentFilter(ACTION_SMS_RECIEVE_PERMISSION_GRANTED);
        getActivity().registerReceiver(updateReceiver, intentFilter);

    }


    /**
     * Starts SMS listening later, once the permission broadcast arrives, on the same path onCreate
     * takes when the permission is already held.
     */
    BroadcastReceiver updateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ACTION_SMS_RECIEVE_PERMISSION_GRANTED)) {
                smsreceiver = new SmsReceiver();
                smsreceiver.register();
            }
        }
    };

    /**
     * Static and sent with the App instance as context, so it needs no fragment object.
     */
    public static void smsPermissionGranted() {

        BroadcastHelper.sendBroadcast(App.getInstance(), new Intent(ACTION_SMS_RECIEVE_PERMISSION_GRANTED));
    }

    @Override
    public void onDestroy() {
        getActivity().unregisterReceiver(updateReceiver);
        // smsreceiver exists only if one of the registration paths ran, so it is unregistered only
        // when non-null.
        if (smsreceiver != null)
            getActivity().unregisterReceiver(smsreceiver);
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        int width;
        int height;
        Rect visibleFrame = new Rect();
        getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleFrame);

        // The size comes from the activity's visible frame: 1080 by 1920 gives a dialog of 918 by
        // 960.
        width = (int) (visibleFrame.width() * 0.85f);
        height = (int) (visibleFrame.height() * .5f);

        // Set in onStart because the dialog's window must exist before its layout can be changed.
        getDialog().getWindow().setLayout(width, height);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Rect visibleFrame = new Rect();

        getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleFrame);
        // Back presses and outside touches no longer close the dialog; the close icon in onClick
        // is the only way out.
        setCancelable(false);
        return inflater.inflate(R.layout.dialog_pinvalidation1,
                null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initDialogUi(view);
        // A transparent window background lets only the inflated layout's own background show.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private String getInternationFormat() {

        // The first "00" in the prefix becomes "+". For example, prefix "0039" and phone
        // "3331234567" give "+393331234567".
        return prefixText.replaceFirst("00", "+") + phoneText;
    }

    private void initDialogUi(View view) {
        mtxt_close = (ImageView) view.findViewById(R.id.text_close);
        mtext_title = (AppCompatTextView) view.findViewById(R.id.text_title);
        mtext_title.setText(getResources().getString(R.string.sending_pin));
        mtext_string = (AppCompatTextView) view.findViewById(R.id.text_string);
        // In phone mode the text names the number in international form (see
        // getInternationFormat); otherwise it names the email.
        if (phoneText != null) {
            mtext_string.setText(getString(R.string.pin_message_for_phone, getInternationFormat()));
        } else {
            mtext_string.setText(getString(R.string.pin_message_for_email, emailText));
        }
        minput_pinvalidation = (AppCompatEditText) view.findViewById(R.id.input_pinvalidation);
        mbtn_confirmPin = (AppCompatButton) view.findViewById(R.id.btn_confirmPin);
        mtext_callbackdetails = (AppCompatTextView) view.findViewById(R.id.text_callbackdetails);
        mtext_callbackdetails.setVisibility(View.GONE);
        mbtn_confirmPin.setOnClickListener(this);
        mtext_callbackdetails.setOnClickListener(this);
        mtxt_close.setOnClickListener(this);

        // Underlines the entire callback text in place of its plain string.
        SpannableString content = new SpannableString(mtext_callbackdetails.getText().toString());
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        mtext_callbackdetails.setText(content);
        FontCache.getInstance().applyDefaultFont(mtext_title, mtext_string, mtext_callbackdetails);
        FontCache.getInstance().applyDefaultFont3(minput_pinvalidation);
        FontCache.getInstance().applyDefaultFont1(mbtn_confirmPin);

        if (phoneText == null) {
            mtext_callbackdetails.setVisibility(View.GONE);
        } else {
            mtext_callbackdetails.setVisibility(View.GONE);
        }


    }

    /**
     * Loads the profile after a successful PIN check and picks the next screen. A missing stored
     * id falls back to "0". Without a network connection, or when the profile can't be had, the
     * progress closes with a message.
     */
    public void getUserInfo(){
        if (App.getInstance().isNetworkAvailable()) {
            try {
                String heloId=SafePreferences.getInstance().getStringFromSecurePref("UserIDHelo","0");
                Call<GetProfile> profile=RetrofitObject.getInstance().create(RetroJson.class).getUserInfo("get_profile",heloId);
                profile.enqueue(new Callback<GetProfile>() {
                    @Override
                    public void onResponse(Call<GetProfile> call, Response<GetProfile> response) {
                    try {
                        if (response.isSuccessful()){
                            GetProfile getProfile=response.body();
                            try {
                                ((HeloFitRegistrtation)getActivity()).dismiss();
                                // A tcFlag of "0" opens PrivacyPolicyActivity, and any other
                                // integer opens HeloFitDashBoardNew. A null flag opens nothing but
                                // still finishes registration. A non-numeric value throws
                                // NumberFormatException, which is logged, so the finishing steps
                                // are skipped.
                                if (getProfile.getData().getTcFlag()!=null){
                                    if (Integer.parseInt(getProfile.getData().getTcFlag())==0){
                                        startActivity(new Intent(getActivity(), PrivacyPolicyActivity.class));

                                    }else {
                                        startActivity(new Intent(getActivity(),HeloFitDashBoardNew.class));

                                    }
                                }

                                // finishBackActivity runs before finish on the same activity
                                // instance.
                                HeloFitRegistrtation registrtation=((HeloFitRegistrtation)getActivity());
                                registrtation.finishBackActivity();
                                registrtation.finish();

                            }catch (Exception e){
                                android.util.Log.e("Error",e.toString());
                            }
                        }else {
                            ((HeloFitRegistrtation) getActivity()).dismiss();
                            // A non-2xx profile response closes the progress dialog and shows the
                            // could_not_get message.
                            App.showToast(R.string.could_not_get);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    }

                    @Override
                    public void onFailure(Call<GetProfile> call, Throwable t) {
                        t.printStackTrace();
                        // The callback can run after the fragment has detached, hence the null
                        // check before the cast.
                        if (getActivity() != null) ((HeloFitRegistrtation) getActivity()).dismiss();
                        App.showToast(R.string.could_not_get);
                    }
                });
            }catch (Exception e){

            }
        }else {
            if (getActivity() != null) ((HeloFitRegistrtation) getActivity()).dismiss();
            App.showToast(R.string.network_error);
        }
    }

    private void validatePin() {
        try {
            // Fewer than 5 characters fail at once with the validation error and never reach
            // Connector.
            if (minput_pinvalidation.getText().toString().length() >= 5) {

                ((HeloFitRegistrtation) getActivity()).showProgress(getString(R.string.text_title_dialog_registration), getString(R.string.text_title_dialog_registration));
                // The entered PIN is stored before verification starts, whatever its result.
                App.storeData("PIN", minput_pinvalidation.getText().toString());
                Connector.getInstance().verifyPin(minput_pinvalidation.getText().toString(), new IPinCallback() {
                    @Override
                    public void onSuccess(long userHeloId) {
                        // The verified id is kept under "user_helo_id". getUserInfo takes its id
                        // from SafePreferences key "UserIDHelo", not from this value.
                        PreferenceHelper.getInstance().setLong("user_helo_id",userHeloId);
                        Log.log("Helo_id", String.valueOf(userHeloId));
                        getUserInfo();
                    }

                    @Override
                    public void onFailure(String message) {
                        ((HeloFitRegistrtation) getActivity()).dismiss();
                        Toast.makeText(getContext(), getString(R.string.pin_validation_error), Toast.LENGTH_LONG).show();
                    }
                });
            } else {
                ((HeloFitRegistrtation) getActivity()).dismiss();
                Toast.makeText(getContext(), getString(R.string.pin_validation_error), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            // Any exception here, for example a host that is not HeloFitRegistrtation, is only
            // logged.
            android.util.Log.e("Exec", e.toString());
        }

    }


    /**
     * Asks Connector to resend the PIN. Email is checked first, so with both set the email route
     * is taken, passing true and "000" in place of a prefix. The phone route passes false with the
     * real prefix and number.
     */
    private void callBackPin() {
        ((HeloFitRegistrtation) getActivity()).showProgress("", getResources().getString(R.string.please_wait));
        if (emailText != null) {
            Connector.getInstance().CallBack_Phone(true, "000", emailText, new ICallbackPin() {
                @Override
                public void onPinverification() {
                    ((HeloFitRegistrtation) getActivity()).dismiss();
                    App.showToast(getString(R.string.reg_reget_pin_success));
                }

                @Override
                public void onFailure(String message) {
                    ((HeloFitRegistrtation) getActivity()).dismiss();
                    Toast.makeText(getContext(), getString(R.string.pin_validation_error), Toast.LENGTH_LONG).show();
                }
            });
        } else if (phoneText != null) {
            Connector.getInstance().CallBack_Phone(false, prefixText, phoneText, new ICallbackPin() {
                @Override
                public void onPinverification() {
                    ((HeloFitRegistrtation) getActivity()).dismiss();
                    App.showToast(getString(R.string.reg_reget_pin_success));
                }

                @Override
                public void onFailure(String message) {
                    ((HeloFitRegistrtation) getActivity()).dismiss();
                    Toast.makeText(getContext(), getString(R.string.pin_validation_error), Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatch is by view id across the three views registered in initDialogUi.
        if (view.getId() == R.id.text_close) {

            getDialog().dismiss();

        } else if (view.getId() == R.id.btn_confirmPin) {
            validatePin();

        } else if (view.getId() == R.id.text_callbackdetails) {
            callBackPin();
        }
    }

    /**
     * Inner, non-static class so it can reach the fragment's input field, flags and smsRunnable.
     */
    class SmsReceiver extends BroadcastReceiver {


        public void register() {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
            // A high priority asks to receive the SMS broadcast ahead of lower-priority receivers.
            intentFilter.setPriority(99999);
            getActivity().registerReceiver(this, intentFilter);
            // Each registration also schedules the first inbox poll 30 seconds later on App's
            // shared handler.
            App.getInstance().handler.postDelayed(smsRunnable, 30000);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();

            if (bundle != null) {
                if (bundle.containsKey("pdus")) {
                    Object[] pdus = (Object[]) bundle.get("pdus");
                    // Only the first PDU is decoded, so a message split into several parts is read
                    // from its first part only.
                    SmsMessage message = SmsMessage.createFromPdu((byte[]) pdus[0]);
                    String originator = message.getOriginatingAddress();
                    String messageText = message.getDisplayMessageBody();
                    // A message needs a non-empty sender and the template text; anything else is
                    // ignored without cancelling the poll.
                    if (!TextUtils.isEmpty(originator) && messageText.contains(SMS_TEMPLATE)) {
                        // Cancels the pending inbox poll, since the PIN has now arrived by
                        // broadcast.
                        App.getInstance().handler.removeCallbacks(smsRunnable);

                        String code = messageText.substring(SMS_TEMPLATE_1.length());
                        minput_pinvalidation.setText(code.replace("PIN:", "").trim());
                        smsReceived = true;
                        App.getInstance().handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                // Runs on App's handler one second after the field is filled,
                                // through the same checks as a manual confirm.
                                validatePin();
                            }
                        }, 1000);
                    }
                }
            }
        }
    }

    // Fallback: polls the SMS inbox for a recent PIN message, at most twice.
    Runnable smsRunnable = new Runnable() {


        @Override
        public void run() {
            // Each run counts one read, so with the 30-second reschedule the inbox is read at most
            // twice: about 30 and 60 seconds after registration.
            if (!smsReceived && smsReadCount < 2) {
                smsReadCount++;
                String sms_uri = "content://sms/";
                Uri inboxURI = Uri.parse(sms_uri);
                ContentResolver cr = App.getInstance().getContentResolver();
                String[] projection = new String[]{"date", "body"};
                // No sort order is given, so the row checked is whichever one the provider returns
                // first.
                Cursor cursor = cr.query(inboxURI, projection, null, null,
                        null);
                // A null cursor ends polling, since rescheduling happens only inside this branch.
                if (cursor != null) {

                    if (cursor.moveToFirst()) {
                        try {
                            long date = cursor.getLong(cursor.getColumnIndexOrThrow("date"));
                            long currTime = System.currentTimeMillis();
                            // Only a message younger than 60 seconds counts: one dated 10,000 ms
                            // ago is read, one dated 90,000 ms ago is skipped.
                            if (currTime - date < 60000) {
                                String body = cursor.getString(cursor.getColumnIndexOrThrow("body")).toString();
                                if (!TextUtils.isEmpty(body) && body.contains(SMS_TEMPLATE)) {
                                    // Strips the template prefix the same way as the receiver.
                                    String code = body.substring(SMS_TEMPLATE_1.length());
                                    minput_pinvalidation.setText(code.replace("PIN:", "").trim());
                                    smsReceived = true;
                                    App.getInstance().handler.postDelayed(new Runnable() {

                                        @Override
                                        public void run() {
                                            validatePin();
                                        }
                                    }, 1000);

                                }

                            }
                        } catch (Exception e) {
                        }
                    }

                    // Closed whether or not a PIN was found; the next poll is queued only while no
                    // PIN has arrived.
                    cursor.close();
                    if (!smsReceived) {
                        App.getInstance().handler.postDelayed(smsRunnable, 30000);
                    }
                }
            }
        }
    };
}
