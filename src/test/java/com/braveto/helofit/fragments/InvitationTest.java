/*
 * Tests schedule invitations through HeloFitDashBoardNew, using helpers imported from ScheduleTest
 * to make users, schedules, invitations and answers through the API. Each test sets up its data
 * first and then opens the dashboard as one user to drive the invitation screens. settle is called
 * with a label and a condition, as waitFor is, wherever a list fills asynchronously. The local
 * helpers select the Invited tab's list, find the notifications list inside the pager, open a
 * schedule's invite page, and flatten its four friend groups into one string. Each test uses its
 * own set of addresses.
 */
package com.braveto.helofit.fragments;

import static com.braveto.helofit.fragments.ScheduleTest.answer;
import static com.braveto.helofit.fragments.ScheduleTest.api;
import static com.braveto.helofit.fragments.ScheduleTest.created;
import static com.braveto.helofit.fragments.ScheduleTest.dashboard;
import static com.braveto.helofit.fragments.ScheduleTest.day;
import static com.braveto.helofit.fragments.ScheduleTest.invite;
import static com.braveto.helofit.fragments.ScheduleTest.row;
import static com.braveto.helofit.fragments.ScheduleTest.schedule;
import static com.braveto.helofit.fragments.ScheduleTest.settle;
import static com.braveto.helofit.fragments.ScheduleTest.text;
import static com.braveto.helofit.fragments.ScheduleTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.braveto.connector.Connector;
import com.braveto.connector.ILoginCallback;
import com.braveto.helofit.HeloTestSupport;
import com.braveto.helofit.R;
import com.braveto.helofit.activity.HeloFitDashBoardNew;
import com.braveto.helofit.model.NOTINVITED;
import com.braveto.helofit.utils.ScheduleNotificationsAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Inviting friends to a schedule, and the invitations as the invitee and the owner see them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp") // a phone tall enough for the schedule lists under the forecast
public class InvitationTest {
    static {
        // Runs once, when the class loads, so the server is up before any dashboard is built.
        HeloTestSupport.server();
    }

    @Test
    public void invitedSchedulesOpenAndExitOrRejectAndLeaveTheList() throws Exception {
        String guest = user("inv.guest3@example.com", "Gina");
        String host = user("inv.host3@example.com", "Hugo");
        // The host makes two schedules, on day(1) and day(2) at the same time, and invites the
        // guest to both.
        invite(schedule(host, day(1), "07:00 PM"), guest);
        invite(schedule(host, day(2), "07:00 PM"), guest);
        final HeloFitDashBoardNew a = dashboard("inv.guest3@example.com", 0);
        // The first invited row starts out as PENDING.
        View row = row(invited(a), 0);
        assertEquals("PENDING", text(row, R.id.txtStatusVal));
        // Tapping the row opens that schedule's page, which shows its date.
        row.findViewById(R.id.linMainAll).performClick();
        HeloTestSupport.idle();
        assertEquals(day(1), text(a.getWindow().getDecorView(), R.id.linFutDates));
        final Button exit = (Button) a.findViewById(R.id.btnToWall);
        assertEquals(a.getString(R.string.exit_session), exit.getText().toString());
        exit.performClick();
        // Exiting disables the exit button once the call has completed.
        settle("the exit", () -> !exit.isEnabled());

        a.onBackPressed();
        // Back on the list, only the day(2) schedule is left.
        settle("one left", () -> invited(a).getAdapter().getCount() == 1 && day(2).equals(text(row(invited(a), 0), R.id.txtDate)));
        // Deleting the last row empties the list, and the empty-list message in the list's parent
        // becomes visible.
        row(invited(a), 0).findViewById(R.id.imgDeletes).performClick();
        settle("the list emptied", () -> ((View) invited(a).getParent()).findViewById(R.id.txtIsSchedule).isShown());
    }

    @Test
    public void friendsInFourGroupsAndOneNotInvitedIsInvitedByATap() throws Exception {
        String[] f = {user("inv.penny@example.com", "Penny"), user("inv.nora@example.com", "Nora"),
                user("inv.alba@example.com", "Alba"), user("inv.remo@example.com", "Remo")};
        String host = user("inv.host5@example.com", "Hugo");
        // Friend 0 stays pending, friend 1 is never invited, friend 2 accepts and friend 3
        // rejects. That matches the order groups reads: pending, not invited, accepted, rejected.
        String s = schedule(host, day(1), "06:00 PM");
        // Every one of the four is made the host's friend first, so all of them appear on the
        // invite page.
        for (String friend : f) api().addFriend("add_friend", host, friend).execute();
        invite(s, f[0]);
        invite(s, f[2]);
        invite(s, f[3]);
        answer(f[2], s, "ACCEPTED");
        answer(f[3], s, "REJECTED");
        final HeloFitDashBoardNew a = openInvite("inv.host5@example.com");
        // Next, the only row in the not-invited group is tapped.
        settle("the four groups", () -> "Penny|Nora|Alba|Remo".equals(groups(a)));
        ((ViewGroup) a.findViewById(R.id.rlNotInvited)).getChildAt(0).performClick();
        // Pending then holds two names in either order and the not-invited group is empty, hence
        // the regex with both orders and the "||".
        settle("Nora invited", () -> groups(a).matches("(Penny\nNora|Nora\nPenny)\\|\\|Alba\\|Remo"));
    }

    @Test
    public void findByEmailOrPhoneThenInviteAndBefriend() throws Exception {
        user("inv.fabio@example.com", "Fabio");
        final boolean[] made = {false};
        // A phone-number account for country code 39 is requested. The wait ends at the PIN
        // request; no PIN is sent, and the number is later found by the phone search.
        Connector.getInstance().login("39", "3471112233", new ILoginCallback() {
            public void onSuccess(long heloId) {
            }

            public void onPinverification() {
                made[0] = true;
            }

            public void onFailure(String message) {
            }
        });
        settle("the phone user", () -> made[0]);
        String host = user("inv.host6@example.com", "Hugo");
        schedule(host, day(1), "05:00 PM");
        final HeloFitDashBoardNew a = openInvite("inv.host6@example.com");
        a.findViewById(R.id.btnAddFreinds).performClick();
        HeloTestSupport.idle();
        // The find-friend dialog is the latest dialog. An unknown address is searched first, then
        // a known one.
        final Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.edt_email)).setText("inv.nobody@example.com");
        d.findViewById(R.id.find_friend).performClick();
        // An address with no account shows the no_user_found toast.
        settle("no match", () -> a.getString(R.string.no_user_found).equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) d.findViewById(R.id.edt_email)).setText("inv.fabio@example.com");
        d.findViewById(R.id.find_friend).performClick();
        settle("Fabio found", () -> "Fabio".equals(text(d.getWindow().getDecorView(), R.id.tvNameUser)));

        // The phone search is chosen and the country spinner set to index 1; the prefix field's
        // tag must become "0039" before searching.
        d.findViewById(R.id.radioNumber).performClick();
        ((Spinner) d.findViewById(R.id.select_country)).setSelection(1);
        ((EditText) d.findViewById(R.id.input_phonenumber)).setText("3471112233");
        settle("Italy's prefix", () -> "0039".equals(d.findViewById(R.id.input_prefix).getTag()));
        d.findViewById(R.id.find_friend).performClick();
        settle("the phone user found", () -> "3471112233".equals(text(d.getWindow().getDecorView(), R.id.tv_user_searched_by)));
        // Sending the invite closes the dialog and adds one pending row showing the number with
        // "+39".
        d.findViewById(R.id.img_send_invite).performClick();
        final ViewGroup pending = (ViewGroup) a.findViewById(R.id.rlPendingInvitation);
        settle("invited", () -> !d.isShowing() && pending.getChildCount() == 1 && "+393471112233".equals(text(pending, R.id.txtUserDet)));
        // On the server, the host's friends list then holds exactly that phone account in
        // NOTINVITED.
        List<NOTINVITED> friends = api().getFriendsList("list_friends", host, "0").execute().body().getFriendsList().getNOTINVITED();
        assertEquals(1, friends.size());
        assertEquals("+393471112233", friends.get(0).getAccount());
    }

    @Test
    public void findDialogReopenedAfterChoosingPhoneSearchesByTheEmailItShows() throws Exception {
        user("inv.flora@example.com", "Flora");
        schedule(user("inv.host9@example.com", "Hugo"), day(1), "05:00 PM");
        final HeloFitDashBoardNew a = openInvite("inv.host9@example.com");
        a.findViewById(R.id.btnAddFreinds).performClick();
        HeloTestSupport.idle();
        // Phone search is chosen and the dialog closed; the reopened dialog must still search by
        // the e-mail typed into it.
        ShadowDialog.getLatestDialog().findViewById(R.id.radioNumber).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.img_close).performClick();
        a.findViewById(R.id.btnAddFreinds).performClick();
        HeloTestSupport.idle();
        final Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.edt_email)).setText("inv.flora@example.com");
        d.findViewById(R.id.find_friend).performClick();
        settle("Flora found", () -> "Flora".equals(text(d.getWindow().getDecorView(), R.id.tvNameUser)));
    }

    @Test
    public void acceptOrDeclineInNotificationsAndBothSidesSeeIt() throws Exception {
        String guest = user("inv.guest7@example.com", "Gina");
        String host = user("inv.host7@example.com", "Hugo");
        invite(schedule(host, day(1), "08:00 AM"), guest);
        invite(schedule(host, day(2), "08:00 AM"), guest);
        // The notifications tab is selected; its list holds one row per invitation.
        final HeloFitDashBoardNew a = dashboard("inv.guest7@example.com", 1);
        ((TabLayout) a.findViewById(R.id.tabLayout)).getTabAt(1).select();
        View row = row(notifications(a), 0);
        assertEquals("Hugo", text(row, R.id.txt_name));
        // Tapping a row brings up its accept and decline buttons, which are then used.
        row.findViewById(R.id.linLayMain).performClick();
        row.findViewById(R.id.btn_accept).performClick();
        // Accepting removes the row, leaving the day(2) invitation.
        settle("one left", () -> notifications(a).getAdapter().getCount() == 1);
        row = row(notifications(a), 0);
        assertEquals(day(2), text(row, R.id.txt_date));
        row.findViewById(R.id.linLayMain).performClick();
        row.findViewById(R.id.btn_decline).performClick();
        settle("none left", () -> notifications(a).getAdapter().getCount() == 0);

        // In the guest's own Invited list, only the accepted schedule is left, marked ACCEPTED.
        HeloFitDashBoardNew mine = dashboard("inv.guest7@example.com", 0);
        assertEquals("ACCEPTED", text(row(invited(mine), 0), R.id.txtStatusVal));
        assertEquals(1, invited(mine).getAdapter().getCount());

        final HeloFitDashBoardNew owner = openInvite("inv.host7@example.com");
        // For the owner, the guest is in the accepted group, the third slot of the groups string.
        settle("Gina accepted", () -> "||Gina|".equals(groups(owner)));
        // Back on the created list, the second schedule's invite page shows the guest in the
        // rejected group.
        owner.onBackPressed();
        row(created(owner), 1).findViewById(R.id.invite_friend).performClick();
        settle("Gina declined", () -> "|||Gina".equals(groups(owner)));
    }

    @Test
    public void everyNotificationRowOnScreenAfterAScrollOpensItsOwnAnswers() throws Exception {
        String guest = user("inv.guest8@example.com", "Gina");
        String host = user("inv.host8@example.com", "Hugo");
        // Twelve schedules, day(1) to day(12), each with the guest invited.
        for (int i = 1; i <= 12; i++) invite(schedule(host, day(i), "08:00 AM"), guest);
        HeloFitDashBoardNew a = dashboard("inv.guest8@example.com", 1);
        ((TabLayout) a.findViewById(R.id.tabLayout)).getTabAt(1).select();
        ListView list = notifications(a);
        // Scrolling by three row heights moves the first visible row off position 0, so the
        // visible rows are ones the list has reused.
        list.scrollListBy(3 * row(list, 0).getHeight());
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Child i shows the date of its adapter position; the days start at 1, hence the +1.
            assertEquals(day(list.getFirstVisiblePosition() + i + 1), text(row, R.id.txt_date));
            row.findViewById(R.id.linLayMain).performClick();
            // Each visible row's own accept button shows after its tap.
            assertTrue("row " + i, row.findViewById(R.id.btn_accept).isShown());
        }
    }

    /** Pages left behind on the activity's manager would come back, stale, when the activity is made again. */
    @Test
    public void theTabsOfNotificationsAndScheduleLeaveWithTheirScreen() {
        // The activity moves through the notifications screen, back, the first drawer entry, and
        // back again; then none of the four page fragment types may be left on its manager.
        HeloFitDashBoardNew a = dashboard("inv.tabs@example.com", 1);
        a.onBackPressed();
        ListView menu = (ListView) a.findViewById(R.id.drawer_list);
        menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
        HeloTestSupport.idle();
        a.onBackPressed();
        HeloTestSupport.idle();
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            assertTrue(f.toString(), !(f instanceof SystemNotficationsFragment || f instanceof ScheduleNotificationsFragment
                    || f instanceof ScheduleListFragment || f instanceof ScheduleInvitationListFragment));
        }
    }

    /** The Invited tab's list. */
    private static ListView invited(HeloFitDashBoardNew a) {
        ((TabLayout) a.findViewById(R.id.sliding_tabs_schedule)).getTabAt(1).select();
        // Selecting tab 1 of the schedule tabs brings up the Invited list before it is looked up.
        return (ListView) a.findViewById(R.id.listBottomItemInvite);
    }

    private static ListView notifications(HeloFitDashBoardNew a) {
        // The pager's pages are searched, and the first list whose adapter is a
        // ScheduleNotificationsAdapter is returned; null if no page holds one.
        ViewGroup pager = (ViewGroup) a.findViewById(R.id.viewPager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            ListView list = (ListView) pager.getChildAt(i).findViewById(R.id.listBottomItem);
            if (list != null && list.getAdapter() instanceof ScheduleNotificationsAdapter) return list;
        }
        return null;
    }

    /** Signs in and opens the invite page of the first created schedule, from its row. */
    private static HeloFitDashBoardNew openInvite(String email) {
        // The invite icon on row 0 of the created list opens that schedule's invite page.
        HeloFitDashBoardNew a = dashboard(email, 0);
        row(created(a), 0).findViewById(R.id.invite_friend).performClick();
        HeloTestSupport.idle();
        return a;
    }

    /** The names shown as pending, not invited, accepted and rejected. */
    private static String groups(HeloFitDashBoardNew a) {
        // Within a group, names are joined by a newline; groups are joined by "|", with none after
        // the last. For example, two pending names A and B and the other groups empty give
        // "A\nB|||".
        String out = "";
        for (int id : new int[]{R.id.rlPendingInvitation, R.id.rlNotInvited, R.id.rlMyFriends, R.id.rlMyContacts}) {
            ViewGroup g = (ViewGroup) a.findViewById(id);
            for (int i = 0; i < g.getChildCount(); i++) out += text(g.getChildAt(i), R.id.txtUserName) + (i + 1 < g.getChildCount() ? "\n" : "");
            out += id == R.id.rlMyContacts ? "" : "|";
        }
        return out;
    }
}
