package com.braveto.helofit.utils;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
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

    /** Shows the sentence with its linked phrase in blue, underlined. */
    public static void setupHyperLink(TextView textView, String sentence, String phrase) {
        SpannableString text = new SpannableString(sentence);
        int start = sentence.indexOf(phrase);
        text.setSpan(new ForegroundColorSpan(Color.BLUE), start, start + phrase.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(new UnderlineSpan(), start, start + phrase.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(text);
    }

    /** Shows the PIN dialog for an e-mail sign-in (phone null) or a phone one (email null). */
    public static void showAlertDialog(FragmentActivity activity, String email, String phone, String prefix) {
        PinRegistrationFragment.getInstance(email, phone, prefix)
                .show(activity.getSupportFragmentManager(), "PinRegistrationFragment");
    }
}
