/*
 * Drives the registration activity under Robolectric against the test server from HeloTestSupport.
 * Each test fills the mobile or e-mail page, taps accept and waits for the PIN dialog fragment. It
 * then supplies the PIN either as an SMS broadcast or by typing it. Answers arrive asynchronously,
 * so the helpers find pages by fragment class and the dialog by its tag, and poll with waitFor.
 * assertSignedInAndRouted checks which activity was started, that both the registration and
 * welcome screens finish, and that the two stored user ids agree and are positive.
 */
package com.braveto.helofit.fragments;

import static com.braveto.helofit.HeloTestSupport.idle;
import static com.braveto.helofit.HeloTestSupport.lastPin;
import static com.braveto.helofit.HeloTestSupport.network;
import static com.braveto.helofit.HeloTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.braveto.connector.SafePreferences;
import com.braveto.helofit.HeloTestSupport;
import com.braveto.helofit.R;
import com.braveto.helofit.activity.HeloFitDashBoardNew;
import com.braveto.helofit.activity.HeloFitRegistrtation;
import com.braveto.helofit.activity.HeloFitWelcome;
import com.braveto.helofit.activity.PrivacyPolicyActivity;
import com.braveto.helofit.server.HeloServer;
import com.braveto.helofit.utils.PreferenceHelper;
import com.braveto.helofit.utils.RetroJson;
import com.braveto.helofit.utils.RetrofitObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

/** Registration by mobile or e-mail, the PIN dialog and the route the profile's terms flag picks. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
    static {
        // Runs when the class loads, so the server exists before @Before builds any activity.
        HeloTestSupport.server();
    }

    /**
     * Built before the registration screen and kept only to check that a successful sign-in
     * finishes it too.
     */
    private Activity welcome;
    private HeloFitRegistrtation registration;

    @Before
    public void open() {
        welcome = Robolectric.buildActivity(HeloFitWelcome.class).setup().get();
        registration = Robolectric.buildActivity(HeloFitRegistrtation.class).setup().get();
        // getNextStartedActivity removes each intent it returns, so this empty loop drains what
        // setup started. Later peekNextStartedActivity calls then see only the activity the
        // sign-in starts.
        while (shadowOf(registration).getNextStartedActivity() != null) {
            // the READ_PHONE_STATE request
        }
    }

    /** A new user: the SMS with the server's PIN fills the dialog and signs in; terms flag "0" opens the policy. */
    @Test
    public void registersByMobileAndSignsInWithThePinFromTheSms() throws Exception {
        // Only this test grants RECEIVE_SMS, and it is the only one that delivers the PIN by SMS
        // broadcast.
        shadowOf(registration.getApplication()).grantPermissions(Manifest.permission.RECEIVE_SMS);
        View page = fillMobile("3339876543");
        page.findViewById(R.id.btn_accept_mob).performClick();
        pinDialog();
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
        // The pdus extra carries one raw pdu per message part. lastPin() is the PIN the test
        // server issued for this request, placed inside the message text.
        sms.putExtra("pdus", new Object[]{pdu("3201234", "this is your confidential PIN: " + lastPin())});
        registration.sendBroadcast(sms);
        idle();
        // idleFor moves the main looper's clock one second, so tasks posted with a delay up to
        // that long also run, not only those already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertSignedInAndRouted(PrivacyPolicyActivity.class);
    }

    /** A returning user who accepted the terms: short and wrong PINs are refused, the right one opens the dashboard. */
    @Test
    public void registersByEmailAndSignsInWithTheTypedPin() throws Exception {
        // Signs the address up and sets its terms flag to "1" on the server, then resets both
        // local ids to 0. The e-mail flow therefore meets a known returning user on a device that
        // looks signed out.
        String id = String.valueOf(HeloTestSupport.signIn("back@example.com"));
        RetrofitObject.getInstance().create(RetroJson.class).profile_update_special("update_profile", id, "1").execute();
        SafePreferences.getInstance().saveStringToSecurePref("UserIDHelo", "0");
        PreferenceHelper.getInstance().setLong(PreferenceHelper.USER_HELO_ID, 0);

        View page = page(EmailRegistrationFragment.class);
        Spanned terms = (Spanned) ((TextView) page.findViewById(R.id.text_termsof_service)).getText();
        String sentence = registration.getString(R.string.terms_of_services);
        assertEquals(sentence, terms.toString());
        // The first UnderlineSpan must start where the shorter terms_of_service string sits inside
        // the full sentence.
        assertEquals(sentence.indexOf(registration.getString(R.string.terms_of_service)),
                terms.getSpanStart(terms.getSpans(0, terms.length(), UnderlineSpan.class)[0]));

        type(page, R.id.input_email, "back@example.com");
        type(page, R.id.editText_confirm_email, "back@example.com");
        ((CheckBox) page.findViewById(R.id.checkItem_agree)).setChecked(true);
        page.findViewById(R.id.btn_accept_email).performClick();
        View dialog = pinDialog().getView();
        String invalid = registration.getString(R.string.pin_validation_error);
        // A PIN that is too short is refused on the device, so the toast is asserted straight
        // after the click with no wait.
        type(dialog, R.id.input_pinvalidation, "1234");
        dialog.findViewById(R.id.btn_confirmPin).performClick();
        assertEquals(invalid, ShadowToast.getTextOfLatestToast());

        // The refusal text is identical to the previous one, so only a higher toast count shows
        // that a new refusal arrived.
        final int toasts = ShadowToast.shownToastCount();
        // This PIN has the right length but the wrong value; it is refused only once the server
        // answers, hence the wait.
        type(dialog, R.id.input_pinvalidation, "00000");
        dialog.findViewById(R.id.btn_confirmPin).performClick();
        waitFor("the server's refusal", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.shownToastCount() > toasts;
            }
        });
        assertEquals(invalid, ShadowToast.getTextOfLatestToast());

        type(dialog, R.id.input_pinvalidation, lastPin());
        dialog.findViewById(R.id.btn_confirmPin).performClick();
        assertSignedInAndRouted(HeloFitDashBoardNew.class);
        // Re-reads the secure id to prove it is the id signIn returned, not just any positive
        // value.
        assertEquals(id, SafePreferences.getInstance().getStringFromSecurePref("UserIDHelo", "0"));
    }

    @Test
    public void refusesMismatchedEntriesAndAnUntickedBox() {
        // Every refusal here is checked on the latest toast right after the click, so each must be
        // raised before performClick returns.
        View mobile = fillMobile("3330000001");
        type(mobile, R.id.input_phonenumber2, "3330000002");
        mobile.findViewById(R.id.btn_accept_mob).performClick();
        assertEquals(registration.getString(R.string.login_confirm_phone_error1), ShadowToast.getTextOfLatestToast());

        type(mobile, R.id.input_phonenumber2, "3330000001");
        ((CheckBox) mobile.findViewById(R.id.checkItem_agree)).setChecked(false);
        mobile.findViewById(R.id.btn_accept_mob).performClick();
        assertEquals(registration.getString(R.string.login_agree_checkbox_error), ShadowToast.getTextOfLatestToast());

        View email = page(EmailRegistrationFragment.class);
        type(email, R.id.input_email, "one@example.com");
        type(email, R.id.editText_confirm_email, "two@example.com");
        ((CheckBox) email.findViewById(R.id.checkItem_agree)).setChecked(true);
        email.findViewById(R.id.btn_accept_email).performClick();
        assertEquals(registration.getString(R.string.login_confirm_email_error1), ShadowToast.getTextOfLatestToast());
    }

    /** The PIN is right but the profile can't be had, offline or from the server: the progress closes and says why. */
    @Test
    public void aProfileThatCannotBeFetchedAfterThePinClosesTheProgressAndSaysWhy() {
        // Handle used in the second half to make the profile endpoint fail.
        HeloServer server = HeloTestSupport.server();
        View page = page(EmailRegistrationFragment.class);
        type(page, R.id.input_email, "noprofile@example.com");
        type(page, R.id.editText_confirm_email, "noprofile@example.com");
        ((CheckBox) page.findViewById(R.id.checkItem_agree)).setChecked(true);
        page.findViewById(R.id.btn_accept_email).performClick();
        View dialog = pinDialog().getView();
        // The network goes off only after the dialog is up, so only the steps after the PIN
        // request run offline.
        network(false);
        type(dialog, R.id.input_pinvalidation, lastPin());
        dialog.findViewById(R.id.btn_confirmPin).performClick();
        assertProgressClosedWith(R.string.network_error);

        network(true);
        // Closing the dialog and accepting again requests a fresh PIN, so lastPin() is read anew
        // for the second attempt.
        dialog.findViewById(R.id.text_close).performClick();
        idle();
        page.findViewById(R.id.btn_accept_email).performClick();
        dialog = pinDialog().getView();
        server.unreachable("helofitpro_get_profile.php", true);
        try {
            type(dialog, R.id.input_pinvalidation, lastPin());
            dialog.findViewById(R.id.btn_confirmPin).performClick();
            assertProgressClosedWith(R.string.could_not_get);
        } finally {
            server.unreachable("helofitpro_get_profile.php", false);
        }
    }

    /**
     * Waits for the exact message, then requires the latest dialog (the progress) to be closed and
     * the activity still running, so the user stays on registration.
     */
    private void assertProgressClosedWith(int message) {
        final String text = registration.getString(message);
        waitFor(text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(registration.isFinishing());
    }

    private View fillMobile(String number) {
        View page = page(MobileRegistrationFragment.class);
        ((Spinner) page.findViewById(R.id.select_country)).setSelection(1);
        type(page, R.id.input_phonenumber, number);
        type(page, R.id.input_phonenumber2, number);
        ((CheckBox) page.findViewById(R.id.checkItem_agree)).setChecked(true);
        idle();
        return page;
    }

    private static void type(View page, int id, String text) {
        ((TextView) page.findViewById(id)).setText(text);
    }

    /**
     * Looks only at fragments the activity currently holds. The AssertionError names the page
     * class that is not there.
     */
    private View page(Class<? extends Fragment> type) {
        for (Fragment fragment : registration.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private PinRegistrationFragment pinDialog() {
        // Polls until the tagged fragment exists, then idles once more so its view is created
        // before getView is called.
        waitFor("the PIN dialog", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return registration.getSupportFragmentManager().findFragmentByTag("PinRegistrationFragment") != null;
            }
        });
        idle();
        return (PinRegistrationFragment) registration.getSupportFragmentManager().findFragmentByTag("PinRegistrationFragment");
    }

    private void assertSignedInAndRouted(final Class<?> next) throws Exception {
        // The wait only peeks, leaving the intent queued for getNextStartedActivity to pop and
        // compare by class name. idle then lets the finish calls run before isFinishing is
        // checked. Example: a stored id of "42" must equal 42 in PreferenceHelper, while "0", the
        // value the e-mail test resets to, fails with the id as the message.
        waitFor(next.getSimpleName(), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(registration).peekNextStartedActivity() != null;
            }
        });
        assertEquals(next.getName(), shadowOf(registration).getNextStartedActivity().getComponent().getClassName());
        idle();
        assertTrue(registration.isFinishing());
        assertTrue(welcome.isFinishing());
        String id = SafePreferences.getInstance().getStringFromSecurePref("UserIDHelo", "0");
        assertTrue(id, Long.parseLong(id) > 0);
        assertEquals(Long.parseLong(id), PreferenceHelper.getInstance().getLong(PreferenceHelper.USER_HELO_ID, 0));
    }

    /** A GSM SMS-DELIVER pdu from a short number, its text in UCS-2. */
    private static byte[] pdu(String from, String text) throws Exception {
        // UTF-16BE gives two bytes per basic-plane character, so the length written later counts
        // bytes, and its byte cast wraps above 255.
        byte[] body = text.getBytes("UTF-16BE");
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(new byte[]{0, 4, (byte) from.length(), (byte) 0x81});
        // Packs the digits two to a byte, with the second digit in the high nibble; an odd length
        // fills the last high nibble with 15. Example: "3201234" gives 0x23, 0x10, 0x32, 0xF4.
        for (int i = 0; i < from.length(); i += 2) {
            int high = i + 1 < from.length() ? from.charAt(i + 1) - '0' : 15;
            pdu.write(high << 4 | (from.charAt(i) - '0'));
        }
        pdu.write(new byte[]{0, 8, 0x52, 0x10, 0x10, 0x21, 0x43, 0, 0, (byte) body.length});
        pdu.write(body);
        return pdu.toByteArray();
    }
}
