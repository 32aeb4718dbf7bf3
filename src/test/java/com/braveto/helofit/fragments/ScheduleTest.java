/*
 * Exercises the dashboard's Schedule page under Robolectric against the test server. Schedules,
 * invitations and answers are set up directly through the RetroJson API; the page is then opened
 * from the drawer and driven by clicks. Lists and dialogs fill asynchronously, so checks go
 * through settle, which advances the main looper's clock in 100 ms steps inside
 * HeloTestSupport.waitFor until a condition holds. row, top, created and text read what is on
 * screen, and pick drives the date and time dialogs. The static helpers are shared with
 * InvitationTest.
 */
package com.braveto.helofit.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.braveto.helofit.HeloTestSupport;
import com.braveto.helofit.R;
import com.braveto.helofit.activity.HeloFitDashBoardNew;
import com.braveto.helofit.model.InvitationObject;
import com.braveto.helofit.model.RequestSchedule;
import com.braveto.helofit.model.UpdateInvitationStatus;
import com.braveto.helofit.model.Weather;
import com.braveto.helofit.utils.Constants;
import com.braveto.helofit.utils.PreferenceHelper;
import com.braveto.helofit.utils.RetroJson;
import com.braveto.helofit.utils.RetrofitObject;
import com.braveto.helofit.utils.WeatherApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

/** Scheduling a session and the schedules one has created, from the drawer's Schedule page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp") // a phone tall enough for the schedule lists under the forecast
public class ScheduleTest {
    static {
        HeloTestSupport.server();
    }

    // The server's forecast texts and the icon the strip must show for each.
    private static final String[] SKY = {"Sunny", "Mostly Sunny", "Partly Cloudy", "Cloudy", "Scattered Showers", "Windy", "Drizzle", "Showers"};
    /**
     * SKY and ICON are parallel arrays: a forecast text's icon is ICON at that text's index in
     * SKY, so a new text needs an entry in both at the same position. Example: "Cloudy" is index
     * 3, which gives icon_26.
     */
    private static final int[] ICON = {R.drawable.icon_32, R.drawable.icon_32, R.drawable.icon_26, R.drawable.icon_26, R.drawable.icon_40,
            R.drawable.icon_24, R.drawable.icon_9, R.drawable.icon_11};

    @Test
    @Config(shadows = SessionHistoryTest.GeocoderAtTurin.class)
    public void scheduleASessionWithThatDaysWeather() throws Exception {
        // The permission and a simulated GPS fix are set before the dashboard opens. The geocoder
        // shadow places any fix in Turin, which is why the expected forecast is Turin's.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(new Location(LocationManager.GPS_PROVIDER));
        // Fetches the same forecast the app will receive, so no expected sky text or temperature
        // is written into the test.
        List<Weather.Forecast> turin = WeatherApi.Factory.getInstance().getWeather("text=\"Turin\" and u='c'", "json")
                .execute().body().getQuery().getResults().getChannel().getItem().getForecast();
        HeloFitDashBoardNew a = dashboard("sched.planner@example.com", 0);
        final RecyclerView strip = (RecyclerView) a.findViewById(R.id.weatherList);
        settle("the forecast strip", () -> strip.getAdapter() != null && strip.getAdapter().getItemCount() == 10);
        for (int i = 0; i < 10; i++) {
            // Binds rows through the adapter instead of reading the screen, so all ten days are
            // checked even when the strip shows fewer.
            RecyclerView.ViewHolder row = strip.getAdapter().createViewHolder(strip, 0);
            strip.getAdapter().bindViewHolder(row, i);
            String sky = text(row.itemView, R.id.txt_weather);
            assertEquals(turin.get(i).getText() + " " + turin.get(i).getHigh() + "°", sky + " " + text(row.itemView, R.id.txt_temp));
            ImageView icon = (ImageView) row.itemView.findViewById(R.id.slider_list_menuicon);
            // A sky text missing from SKY gives indexOf -1, and the lookup then throws
            // ArrayIndexOutOfBoundsException instead of failing the assert.
            assertEquals("icon of day " + i + " (" + sky + ")", ICON[Arrays.asList(SKY).indexOf(sky)],
                    shadowOf(icon.getBackground()).getCreatedFromResId());
        }

        a.findViewById(R.id.relSelDateTime).performClick();
        View setUp = a.findViewById(R.id.btnSetUp);
        // Each press of Set Up with a field still empty must show that field's prompt. The fields
        // are filled in the order the prompts appear: date, time, then session type.
        setUp.performClick();
        assertShown(a, R.string.pl_select_start_date);
        // days = 1 picks tomorrow; hour and minute are ignored by the date picker.
        pick(a.findViewById(R.id.linDate), 1, 10, 30);
        setUp.performClick();
        assertShown(a, R.string.pl_select_start_time);
        pick(a.findViewById(R.id.linTime), 0, 10, 30);
        setUp.performClick();
        assertShown(a, R.string.pl_select_session_type);
        ((Spinner) a.findViewById(R.id.txtSessionType)).setSelection(2);
        setUp.performClick();

        View row = row(created(a), 0);
        assertEquals("10:30 AM", text(row, R.id.txtTime));
        assertEquals("RUNNING", text(row, R.id.txtSessionType));
        // Index 1 is tomorrow's forecast, matching the single day picked ahead.
        assertEquals(turin.get(1).getText(), text(row, R.id.txtWeather));
        assertEquals(turin.get(1).getHigh() + "°", text(row, R.id.txtTemp));
        // After saving, the page's date field shows the R.string.date text instead of the picked
        // date.
        assertEquals(a.getString(R.string.date), text(a.getWindow().getDecorView(), R.id.txtDate));
    }

    @Test
    public void createdSchedulesOpenToEditAndShareInviteOrDelete() throws Exception {
        String me = user("sched.owner@example.com", "Olga");
        // Tomorrow's schedule is expected as row 0, and the date check after opening it confirms
        // that.
        String first = schedule(me, day(1), "09:00 AM");
        schedule(me, day(2), "09:00 AM");
        HeloFitDashBoardNew a = dashboard("sched.owner@example.com", 0);
        row(created(a), 0).findViewById(R.id.linMainAll).performClick();
        HeloTestSupport.idle();
        assertEquals(day(1), text(top(a), R.id.txtDate));
        top(a).findViewById(R.id.relSelDateTime).performClick();
        pick(top(a).findViewById(R.id.linFutTime), 0, 11, 45);
        top(a).findViewById(R.id.btnSetUp).performClick();
        settle("the edit saved", () -> "Schedule updated".equals(ShadowToast.getTextOfLatestToast()));
        a.onBackPressed();
        // Back on the list, row 0 must show the edited 11:45 AM; settle covers the refresh delay.
        settle("the new time listed", () -> "11:45 AM".equals(text(row(created(a), 0), R.id.txtTime)));

        row(created(a), 0).findViewById(R.id.imgShare).performClick();
        // The share click starts a chooser whose EXTRA_INTENT is the share intent. Its text must
        // end with the first schedule's id, which shows the edit kept that id.
        Intent share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT), share.getStringExtra(Intent.EXTRA_TEXT).endsWith("&schedule_id=" + first));

        row(created(a), 1).findViewById(R.id.imgDelete).performClick();
        // Both the adapter count and the child views must fall to one, so the row is gone from the
        // screen and not only from the data.
        settle("the second deleted", () -> created(a).getAdapter().getCount() == 1 && created(a).getChildCount() == 1);

        row(created(a), 0).findViewById(R.id.invite_friend).performClick();
        HeloTestSupport.idle();
        assertTrue(a.findViewById(R.id.btnAddFreinds).isShown());
        // Inviting from row 0 leaves that schedule's id in the shared Constants field.
        assertEquals(Integer.parseInt(first), Constants.SCHEDULE_ID_FOR_WALL);
    }

    @Test
    public void pastSchedulesShowTheirWeatherAndWhoCameAndCanBeDeletedThenTheCreatedTabActsOnItsOwn() throws Exception {
        String friend = user("sched.came@example.com", "Carla");
        String me = user("sched.past@example.com", "Paolo");
        // Carla is invited to yesterday's schedule and accepts, giving the past schedule one
        // member. Tomorrow's schedule keeps the created tab from being empty.
        String past = schedule(me, day(-1), "08:00 AM");
        schedule(me, day(1), "09:00 AM");
        invite(past, friend);
        answer(friend, past, "ACCEPTED");
        final HeloFitDashBoardNew a = dashboard("sched.past@example.com", 0);
        a.findViewById(R.id.btnAchieve).performClick();
        HeloTestSupport.idle();
        View row = row((ListView) a.findViewById(R.id.listAchievedItem), 0);
        assertEquals(a.getString(R.string.completed), text(row, R.id.txtStatusVal));
        assertEquals("Cloudy", text(row, R.id.txtWeather));
        row.findViewById(R.id.linMainAll).performClick();
        HeloTestSupport.idle();
        final View decor = top(a);
        // The expected values are those schedule() stores (21°, humidity 60, wind 7), displayed
        // with their units.
        assertEquals("21°|60%|7 mph", text(decor, R.id.txtTempNowVal) + "|" + text(decor, R.id.txtHumidityVal) + "|" + text(decor, R.id.txtWindVal));
        settle("Carla among those who came", () -> text(decor, R.id.txtListOfSchedule).endsWith("(1 members)") && "Carla".equals(text(decor, R.id.txtUserName)));

        a.onBackPressed();
        row((ListView) a.findViewById(R.id.listAchievedItem), 0).findViewById(R.id.imgDeletes).performClick();
        // Deleting the only past schedule makes the empty-list text visible.
        settle("the list emptied", () -> top(a).findViewById(R.id.txtIsSchedule).isShown());

        a.onBackPressed();
        settle("the created schedule listed again", () -> created(a).getAdapter().getCount() == 1);
        row(created(a), 0).findViewById(R.id.imgDelete).performClick();
        // Queries the server directly, so this proves the delete reached it and did not just clear
        // the screen.
        settle("the created schedule deleted", () -> api().getListOfSchedule(me, "", "200", "0").execute().body().getData().isEmpty());
    }

    // ---- shared with InvitationTest ----

    /** The page on top of the dashboard (pages below it keep their views, hidden). */
    static View top(HeloFitDashBoardNew a) {
        // The fragment in dashboard_container is the top page; a lookup on the activity could
        // instead match a view on a hidden page below it.
        return a.getSupportFragmentManager().findFragmentById(R.id.dashboard_container).getView();
    }

    static ListView created(HeloFitDashBoardNew a) {
        return (ListView) a.findViewById(R.id.listBottomItem);
    }

    static RetroJson api() {
        return RetrofitObject.getInstance().create(RetroJson.class);
    }

    /** A signed-up user with the given first name; returns the id. */
    static String user(String email, String name) throws Exception {
        // Signs the address in through HeloTestSupport, then sets the first name with the profile
        // API.
        String id = String.valueOf(HeloTestSupport.signIn(email));
        api().profile_update_with_out_photo("update_profile", id, name, "", "", "", "1").execute();
        return id;
    }

    /** The owner's schedule (a workout, cloudy, 21°); returns its id. */
    static String schedule(String owner, String date, String time) throws Exception {
        RequestSchedule r = new RequestSchedule();
        r.setHelo_user_id(owner);
        r.setStart_date(date);
        r.setStart_time(time);
        r.setAtmosphere("Cloudy");
        r.setTemperature("21°");
        r.setHumidity("60");
        r.setWind_speed("7");
        // Only owner, date, time and weather fields are set; the id is read from data.schedule_id
        // in the JSON answer.
        return api().createScheduleSession(r).execute().body().getAsJsonObject("data").get("schedule_id").getAsString();
    }

    static void invite(String schedule, String who) throws Exception {
        InvitationObject o = new InvitationObject();
        o.setSchedule_id(schedule);
        o.setInvitees(who);
        // Fails the calling test at once if the server rejects the invitation.
        assertTrue(api().createScheduleInvitation(o).execute().isSuccessful());
    }

    static void answer(String who, String schedule, String status) throws Exception {
        UpdateInvitationStatus u = new UpdateInvitationStatus();
        u.setHelo_user_id(who);
        u.setSchedule_id(schedule);
        u.setInvitation_status(status);
        assertTrue(api().updateScheduleInviatationStatus(u).execute().isSuccessful());
    }

    /** Runs the main looper, clock moving, until the condition holds (lists fill 500 ms after their answer). */
    static void settle(String what, final Callable<Boolean> condition) {
        // idleFor advances the clock as well as running tasks, so delayed posts such as the 500 ms
        // list fill come due within five polls.
        HeloTestSupport.waitFor(what, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.call();
        });
    }

    /** Signs the user in and opens the drawer page at the given row of the dashboard. */
    static HeloFitDashBoardNew dashboard(String email, int menuRow) {
        HeloTestSupport.signIn(email);
        // Both tip preferences are set before the activity is built.
        PreferenceHelper.getInstance().setString("load_tiptarget", "Done");
        PreferenceHelper.getInstance().setString("load_tiptarget_session", "Done");
        HeloFitDashBoardNew a = Robolectric.buildActivity(HeloFitDashBoardNew.class).setup().get();
        ListView menu = (ListView) a.findViewById(R.id.drawer_list);
        // performItemClick needs a row view, so the adapter creates one for the given position.
        menu.performItemClick(menu.getAdapter().getView(menuRow, null, menu), menuRow, menuRow);
        HeloTestSupport.idle();
        return a;
    }

    /** The row once the list shows it. */
    static View row(final ListView list, final int position) {
        // Also requires the list to be shown, so a list on a hidden page does not count.
        settle("row " + position, () -> list.isShown() && list.getChildCount() > position);
        return list.getChildAt(position);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static void assertShown(final HeloFitDashBoardNew a, final int message) {
        // The trailing newline anchors the message to the end of one visible text, so a text that
        // merely contains it earlier does not match.
        settle(a.getString(message), () -> shown(a.getWindow().getDecorView()).contains(a.getString(message) + "\n"));
    }

    /** The texts on screen, one a line. */
    static String shown(View v) {
        // A hidden view still has its children walked, but each child's own isShown is false under
        // a hidden parent, so nothing hidden is added.
        String s = v instanceof TextView && v.isShown() ? ((TextView) v).getText() + "\n" : "";
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) s += shown(((ViewGroup) v).getChildAt(i));
        return s;
    }

    /** Opens a picker and chooses today plus the given days, or the given time, then OK. */
    static void pick(View field, int days, int hour, int minute) {
        field.performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Takes the dialog's first child to be the picker.
        View picker = ((ViewGroup) shadowOf(d).getView()).getChildAt(0);
        if (picker instanceof DatePicker) {
            // day() yields MM-dd-yyyy, so the split gives month, day and year. DatePicker months
            // count from 0, hence the minus one. Example: "05-14-2023" becomes updateDate(2023, 4,
            // 14).
            String[] mdy = day(days).split("-");
            ((DatePicker) picker).updateDate(Integer.parseInt(mdy[2]), Integer.parseInt(mdy[0]) - 1, Integer.parseInt(mdy[1]));
        } else {
            ((TimePicker) picker).setHour(hour);
            ((TimePicker) picker).setMinute(minute);
        }
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        HeloTestSupport.idle();
    }

    /** A date as schedules carry it, today plus the given days. */
    static String day(int days) {
        // Adds whole 24-hour spans to the current time and formats it in the default zone. The
        // long literal keeps days times the span from overflowing int.
        return new SimpleDateFormat("MM-dd-yyyy", Locale.getDefault()).format(new Date(System.currentTimeMillis() + days * 86400000L));
    }
}
