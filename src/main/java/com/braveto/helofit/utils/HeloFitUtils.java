package com.braveto.helofit.utils;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.CheckBox;
import android.widget.TextView;

import com.braveto.helofit.fragments.PinRegistrationFragment;

public class HeloFitUtils {

    /** Adds 10dp between the check box and its text. */
    public static void setUpCheckboxPadding(CheckBox checkBox, Context context) {
        int padding = (int) (10 * context.getResources().getDisplayMetrics().density + 0.5f);
        checkBox.setPadding(checkBox.getPaddingLeft() + padding, checkBox.getPaddingTop(),
                checkBox.getPaddingRight(), checkBox.getPaddingBottom());
    }

    /** Shows the label as a blue link; a tap opens the url. */
    public static void setupHyperLink(TextView textView, String url, String label) {
        SpannableString text = new SpannableString(label);
        text.setSpan(new URLSpan(url), 0, label.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(text);
        textView.setLinkTextColor(Color.BLUE);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /** Shows the PIN dialog for an e-mail sign-in (phone null) or a phone one (email null). */
    public static void showAlertDialog(FragmentActivity activity, String email, String phone, String prefix) {
        PinRegistrationFragment.getInstance(email, phone, prefix)
                .show(activity.getSupportFragmentManager(), "PinRegistrationFragment");
    }
}
