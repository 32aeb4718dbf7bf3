/*
 * Launches the welcome screen first as a new user and then as a signed-in one. Each test follows
 * the app by taking the intent Robolectric recorded and building the next activity from it. The
 * static block starts the server, and @Before installs a band before each test. screen collects
 * the visible texts so the first test can print them. The second test walks through policy,
 * motivation and dashboard, then opens welcome again to check that the policy is not asked for
 * twice.
 */
package com.braveto.helofit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braveto.band.HeloBand;
import com.braveto.helofit.HeloTestSupport;
import com.braveto.helofit.R;
import com.braveto.helofit.utils.RetroJson;
import com.braveto.helofit.utils.RetrofitObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/**
 * Starts the app as the launcher does, with the server and band stand-ins up, and prints the first screen:
 * mvn -B -q test -Dtest=HeloFitStartTest#newUserSeesTheWelcomePage
 */
@RunWith(RobolectricTestRunner.class)
public class HeloFitStartTest {
    static {
        // Runs once, when the class loads, so the server is up before either test builds an
        // activity.
        HeloTestSupport.server();
    }

    @Before
    public void band() {
        // Installed before each test so the app finds a band from its first screen on.
        HeloBand.install("C0:FF:EE:00:00:01");
    }

    @Test
    public void newUserSeesTheWelcomePage() {
        Activity welcome = Robolectric.buildActivity(HeloFitWelcome.class).setup().get();
        // The collected texts are printed and also used as the assertion message, so a failure
        // shows what the screen held.
        String shown = screen(welcome.getWindow().getDecorView(), new StringBuilder()).toString();
        System.out.print(shown);
        assertTrue(shown, shown.contains(welcome.getString(R.string.welcome_text)));
        welcome.findViewById(R.id.btn_welcome_start).performClick();
        // Start leads a new user to the registration screen.
        assertEquals(HeloFitRegistrtation.class.getName(), next(welcome).getComponent().getClassName());
    }

    /** Signed in: the privacy policy until it is accepted (the server keeps the flag), motivation, then the dashboard. */
    @Test
    public void signedInUserAcceptsThePolicyOnceThenLandsOnTheDashboard() {
        // Kept as a String because getUserInfo takes the id that way.
        final String id = String.valueOf(HeloTestSupport.signIn("start@example.com"));
        Activity welcome = Robolectric.buildActivity(HeloFitWelcome.class).setup().get();
        Intent policy = next(welcome);
        assertEquals(PrivacyPolicyActivity.class.getName(), policy.getComponent().getClassName());
        // Welcome finishes itself once it forwards to the policy.
        assertTrue(welcome.isFinishing());

        // Built from the recorded intent, so the policy screen gets whatever extras welcome sent.
        Activity privacy = Robolectric.buildActivity(PrivacyPolicyActivity.class, policy).setup().get();
        privacy.findViewById(R.id.btn_accept_policy).performClick();
        // The flag is written by an asynchronous call. Each check makes a synchronous Retrofit
        // call for the profile until tcFlag reads "1".
        HeloTestSupport.waitFor("tcFlag 1 on the server", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return "1".equals(RetrofitObject.getInstance().create(RetroJson.class)
                        .getUserInfo("get_profile", id).execute().body().getData().getTcFlag());
            }
        });
        Intent motivation = next(privacy);
        assertEquals(HeloFitMotivation.class.getName(), motivation.getComponent().getClassName());

        Activity motivate = Robolectric.buildActivity(HeloFitMotivation.class, motivation).setup().get();
        // The edit icon makes the motivation text an editable field.
        motivate.findViewById(R.id.imageview_edit).performClick();
        assertTrue(motivate.findViewById(R.id.text_motivation).onCheckIsTextEditor());
        motivate.findViewById(R.id.btn_continue).performClick();
        assertEquals(HeloFitDashBoardNew.class.getName(), next(motivate).getComponent().getClassName());

        // With the policy accepted on the server, a fresh welcome goes straight to the dashboard
        // and finishes.
        Activity again = Robolectric.buildActivity(HeloFitWelcome.class).setup().get();
        assertEquals(HeloFitDashBoardNew.class.getName(), next(again).getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    private static Intent next(Activity activity) {
        // getNextStartedActivity consumes the recorded intent, so each call returns the following
        // one, or null when none is left.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The visible TextView and Button texts under the view, one per line. */
    private static StringBuilder screen(View view, StringBuilder out) {
        // An invisible or gone view is skipped along with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        // Buttons are TextViews, so they are covered here as well; empty texts are left out.
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            screen(((ViewGroup) view).getChildAt(i), out);
        }
        return out;
    }
}
