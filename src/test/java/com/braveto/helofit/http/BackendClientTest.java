/*
 * Calls the backend the way the app does, through Retrofit and the session helpers, and checks
 * what the test server answers. call() turns an enqueued request into a blocking one: it waits on
 * the main looper for the callback and fails the test on a transport error or an unsuccessful
 * status. One test posts a session through the session API and reads it back through
 * SessionHelper's sync, which leaves the report in PreferenceHelper. The other walks a schedule
 * through creation, invitation and acceptance across two accounts.
 */
package com.braveto.helofit.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.braveto.helofit.HeloTestSupport;
import com.braveto.helofit.model.ACCEPTED;
import com.braveto.helofit.model.InvitationObject;
import com.braveto.helofit.model.ListOfScheduleDetail;
import com.braveto.helofit.model.RequestSchedule;
import com.braveto.helofit.model.ScheduleInvitationListDetail;
import com.braveto.helofit.model.SessionReportModel;
import com.braveto.helofit.model.UpdateInvitationStatus;
import com.braveto.helofit.utils.HttpConfig;
import com.braveto.helofit.utils.JSONHelper;
import com.braveto.helofit.utils.OfflineDataHandler;
import com.braveto.helofit.utils.PreferenceHelper;
import com.braveto.helofit.utils.RetroJson;
import com.braveto.helofit.utils.RetrofitObject;
import com.braveto.helofit.utils.SessionHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class BackendClientTest {

    static {
        // Called once when the class loads, so the server exists before the first request.
        HeloTestSupport.server();
    }

    /** Enqueues as the fragments do; the callback arrives on the main looper. */
    private static <T> Response<T> call(Call<T> call) {
        // The anonymous callback can add to a final list but not assign a local; an empty list
        // means no reply yet.
        final List<Response<T>> reply = new ArrayList<>();
        call.enqueue(new Callback<T>() {
            public void onResponse(Call<T> c, Response<T> response) {
                reply.add(response);
            }

            public void onFailure(Call<T> c, Throwable t) {
                // Turns a transport failure into a test failure instead of leaving it unnoticed.
                throw new AssertionError(t);
            }
        });
        // The request URL names the wait, so a call that never answers reports which endpoint it
        // was.
        HeloTestSupport.waitFor(call.request().url().toString(), new Callable<Boolean>() {
            public Boolean call() {
                return !reply.isEmpty();
            }
        });
        // Error statuses also arrive through onResponse, so success is checked here, with the
        // response's text as the failure message.
        assertTrue(reply.get(0).toString(), reply.get(0).isSuccessful());
        return reply.get(0);
    }

    @Test
    public void sessionPostedSampleBySampleIsReportedWithItsHeartRateExtremes() throws Exception {
        HeloTestSupport.signIn("runner@helo.test");
        // Start returns the new session id, which the detail and end calls must echo back.
        long id = HeloTestSupport.sessionApi(HttpConfig.param_session_start(System.currentTimeMillis(), "RUNNING", "Miami"));
        assertTrue(id > 0);
        // Its result is dropped; the report below expects exactly the four samples saved after
        // this call.
        OfflineDataHandler.getHrData();
        // Heart rates 95, 151, 0 and 122: the report's max is 151 and its min 95, so the zero
        // sample is kept out of the minimum yet still counted among the four details.
        OfflineDataHandler.saveHRInfo(95, 25.7, -80.2, 3f, 40, 2.5, 4);
        OfflineDataHandler.saveHRInfo(151, 25.7, -80.2, 6f, 90, 3.1, 4);
        OfflineDataHandler.saveHRInfo(0, 25.7, -80.2, 6f, 90, 0, 4);
        OfflineDataHandler.saveHRInfo(122, 25.7, -80.2, 9f, 130, 2.8, 4);
        assertEquals(id, HeloTestSupport.sessionApi(HttpConfig.param_session_hr_details(id, OfflineDataHandler.getHrData())));
        // Ends with 600000 ms, 130 steps and 1500 distance, the figures the report must echo.
        assertEquals(id, HeloTestSupport.sessionApi(HttpConfig.param_session_end(id, 600000, 130, 1500, 6, 9.5f)));

        // Clearing the stored response first means the wait below ends only on the report from
        // this sync; the sync-required flag is set now and must be clear afterwards.
        PreferenceHelper.getInstance().setSessionResponse("");
        PreferenceHelper.getInstance().setSessionSyncRequired(true);
        SessionHelper.syncSession();
        HeloTestSupport.waitFor("the session report", new Callable<Boolean>() {
            public Boolean call() {
                return !PreferenceHelper.getInstance().getSessionResponse().isEmpty();
            }
        });
        JSONObject report = JSONHelper.json(PreferenceHelper.getInstance().getSessionResponse());
        // Parses the first entry of session_list.
        SessionReportModel model = SessionReportModel.parse(JSONHelper.json(JSONHelper.json(report, "session_list"), 0), 0);
        assertEquals(id, model.session_id);
        assertEquals("RUNNING", model.session_type);
        assertEquals("Miami", model.current_location);
        assertEquals(151, model.max_hr);
        assertEquals(95, model.min_hr);
        assertEquals(130, model.steps_count);
        assertEquals(1500, model.distance_travel);
        assertEquals(4, model.hr_details_list.size());
        assertFalse(PreferenceHelper.getInstance().isSessionSyncRequired());
    }

    @Test
    public void scheduleIsListedAndAnAcceptedInvitationLeavesThePendingList() throws Exception {
        // Two accounts; signIn returns each user's id, sent as a string in the requests.
        String a = String.valueOf(HeloTestSupport.signIn("owner@helo.test"));
        String b = String.valueOf(HeloTestSupport.signIn("guest@helo.test"));
        RetroJson api = RetrofitObject.getInstance().create(RetroJson.class);

        RequestSchedule request = new RequestSchedule();
        request.setHelo_user_id(a);
        request.setSession_type("FAST_WALK");
        // One day ahead in milliseconds puts the schedule in the future; date and time go as
        // separate strings.
        long tomorrow = System.currentTimeMillis() + 86400000L;
        request.setStart_date(new SimpleDateFormat("MM-dd-yyyy", Locale.getDefault()).format(tomorrow));
        request.setStart_time(new SimpleDateFormat("hh:mm aa", Locale.getDefault()).format(tomorrow));
        // The body's text is parsed again as JSON to read the status and the new schedule_id.
        JSONObject created = new JSONObject(call(api.createScheduleSession(request)).body().toString());
        assertEquals("SUCCESS", created.getString("statusMessage"));
        String scheduleId = created.getJSONObject("data").getString("schedule_id");
        // The owner may have other schedules, so only membership of the new id is checked.
        assertTrue(ids(call(api.getListOfSchedule(a, "", "200", "0")).body().getData()).contains(scheduleId));

        InvitationObject invitation = new InvitationObject();
        invitation.setInvitees(b);
        invitation.setSchedule_id(scheduleId);
        call(api.createScheduleInvitation(invitation));
        // Exactly one pending invitation for the guest, and it is for this schedule.
        List<ScheduleInvitationListDetail> pending = call(api.getInvitationsList("0", b, "100", "0", "PENDING")).body().getData();
        assertEquals(1, pending.size());
        assertEquals(scheduleId, pending.get(0).getScheduleId());

        UpdateInvitationStatus accept = new UpdateInvitationStatus();
        accept.setHelo_user_id(b);
        accept.setSchedule_id(scheduleId);
        // Accepting needs the invitation id from the pending list as well as the schedule id.
        accept.setInvitation_id(pending.get(0).getInvitation_id());
        accept.setInvitation_status("ACCEPTED");
        assertEquals("SUCCESS", call(api.updateScheduleInviatationStatus(accept)).body().get("statusMessage").getAsString());
        // Once accepted, the invitation leaves the guest's pending list and the guest's account
        // appears under ACCEPTED in the owner's friend list for this schedule.
        assertTrue(call(api.getInvitationsList("0", b, "100", "0", "PENDING")).body().getData().isEmpty());
        List<ACCEPTED> accepted = call(api.getFriendsList("list_friends", a, scheduleId)).body().getFriendsList().getACCEPTED();
        assertEquals(1, accepted.size());
        assertEquals("guest@helo.test", accepted.get(0).getAccount());
    }

    /**
     * Collects the schedule ids in list order so the caller can test membership.
     */
    private static List<String> ids(List<ListOfScheduleDetail> list) {
        List<String> ids = new ArrayList<>();
        for (ListOfScheduleDetail d : list) ids.add(d.getScheduleId());
        return ids;
    }
}
