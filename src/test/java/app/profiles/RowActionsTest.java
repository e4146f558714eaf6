/*
 * Drives the buttons on a row of each of the four lists and checks both the dialog or toast shown
 * and the backend's recorded state. The actions are like, block and shortlist on and off, sending
 * interest through its bottom sheet, asking for a photo password or opening the photo, paid-only
 * profile and chat, and the messages shown on errors. Before each test, TM1001 is signed in and
 * home shows its first page.
 */
package app.profiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.like.LikeButton;
import com.valterex.tatkalmatrimony.R;
import com.valterex.tatkalmatrimony.activities.ConversationActivity;
import com.valterex.tatkalmatrimony.activities.HomeActivity;
import com.valterex.tatkalmatrimony.activities.OtherUserProfileActivity;
import com.valterex.tatkalmatrimony.activities.PlanListActivity;
import com.valterex.tatkalmatrimony.activities.SearchResultActivity;
import com.valterex.tatkalmatrimony.application.MyApplication;
import com.valterex.tatkalmatrimony.custom.TouchImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Set;

import app.TestSupport;
import app.util.AppHelper;
import backend.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class RowActionsTest {
    /**
     * The exact text the backend must store for a photo password request.
     */
    static final String FIRST_PHOTO_REQUEST = "We found your profile to be a good match. Please send me Photo password to proceed further.";
    StubBackend backend;
    HomeActivity home;

    @Before
    public void signIn() throws Exception {
        backend = TestSupport.signIn("TM1001");
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TestSupport.waitForAnswer(home);
    }

    @After
    public void unpaid() {
        // paidMember is static, so it outlasts the test; resetting it here keeps a failed
        // assertion inside membership from leaving it true for the next test.
        ReflectionHelpers.setStaticField(MyApplication.class, "paidMember", false);
    }

    ListView search() throws InterruptedException {
        // Built with no intent extras, so the search runs without searchData.
        SearchResultActivity search = Robolectric.buildActivity(SearchResultActivity.class).setup().get();
        TestSupport.waitForAnswer(search);
        return search.findViewById(R.id.lv_result);
    }

    static void tap(View row, int button) {
        row.findViewById(button).performClick();
    }

    static void answered(Activity screen, String title, String message) throws InterruptedException {
        TestSupport.waitForAnswer(screen);
        // The latest alert dialog is taken as the answer, so the wait above is needed, or the
        // previous dialog would be read.
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(title, dialog.getTitle());
        assertEquals(message, dialog.getMessage());
    }

    static RadioButton sendInterest(View row, int choice) {
        tap(row, R.id.btn_interest);
        BottomSheetDialog sheet = (BottomSheetDialog) ShadowDialog.getLatestDialog();
        // A choice of 0 checks no message, so the sheet is sent with none chosen.
        RadioButton message = choice == 0 ? null : sheet.findViewById(choice);
        if (message != null)
            message.setChecked(true);
        sheet.findViewById(R.id.btn_send_intr).performClick();
        // The send button closes the sheet whether or not a message was chosen.
        assertFalse(sheet.isShowing());
        return message;
    }

    /** Two taps on a row button: on, then off, each answered by a dialog and changing the server's state. */
    static void toggle(Activity screen, View row, int button, Set<String> state, String key, String... answers)
            throws InterruptedException {
        // The first tap turns the state on and the second turns it off. answers 0 and 1 are the
        // first dialog's title and message, and 2 and 3 the second's. After tap i, the key is in
        // the backend set only when i is 0.
        for (int i = 0; i < 2; i++) {
            tap(row, button);
            answered(screen, answers[2 * i], answers[2 * i + 1]);
            assertEquals(i == 0, state.contains(key));
        }
    }

    /** Like, unlike, block, unblock, shortlist, unshortlist and interest on one row of the list. */
    void tapEachAction(ListView list, int position) throws InterruptedException {
        Activity screen = (Activity) list.getContext();
        View row = TestSupport.rows(list).get(position);
        // The backend keys each action as actor>target, for example "TM1001>TM1002".
        String key = "TM1001>" + MemberListsTest.text(row, R.id.tv_name);
        toggle(screen, row, R.id.btn_like, backend.likes, key, "Like", "You liked this profile.",
                "Unlike", "You no longer like this profile.");
        toggle(screen, row, R.id.btn_id, backend.blocks, key, "Block", "The member is blocked.",
                "Unblock", "The member is unblocked.");
        toggle(screen, row, R.id.btn_shortlist, backend.shortlists, key, "Shortlist", "The member is shortlisted.",
                "Remove From Shortlist", "The member is removed from your shortlist.");
        RadioButton message = sendInterest(row, R.id.rb_interest_2);
        answered(screen, "Interest", "Your interest has been sent.");
        // The chosen message's text is what the backend stores, and the interest button stays
        // checked afterwards.
        assertEquals(message.getText().toString(), backend.interests.get(key));
        assertTrue(((LikeButton) row.findViewById(R.id.btn_interest)).isChecked());
    }

    @Test
    public void recommendationRowActions() throws Exception {
        tapEachAction(home.findViewById(R.id.lv_recom), 0);
    }

    @Test
    public void whoViewedMeRowActions() throws Exception {
        tapEachAction(TestSupport.open(home, R.id.btn_who_viewed), 0);
    }

    @Test
    public void iViewedRowActions() throws Exception {
        tapEachAction(TestSupport.open(home, R.id.btn_i_viewed), 0);
    }

    @Test
    public void searchResultRowActions() throws Exception {
        // Row 0 of these search results is TM1001, the signed-in member, so row 1 is used.
        tapEachAction(search(), 1);
    }

    @Test
    public void interestSheetSendsOnlyAChosenMessageAndOnlyOnce() throws Exception {
        ListView list = home.findViewById(R.id.lv_recom);
        View row = TestSupport.rows(list).get(0);
        sendInterest(row, 0);
        // With no message chosen, nothing reaches the backend and the button stays unchecked.
        assertTrue(backend.interests.isEmpty());
        assertFalse(((LikeButton) row.findViewById(R.id.btn_interest)).isChecked());

        sendInterest(row, R.id.rb_interest_1);
        answered(home, "Interest", "Your interest has been sent.");
        tap(row, R.id.btn_interest);
        // A tap on the now-checked button of the same row gives a toast instead of sending.
        assertEquals("You already sent interest to this user.", ShadowToast.getTextOfLatestToast());
        assertTrue(((LikeButton) row.findViewById(R.id.btn_interest)).isChecked());

        // A freshly built row lets the sheet open and send again; the server answers that interest
        // was already sent and still holds only one entry.
        sendInterest(TestSupport.rows(list).get(0), R.id.rb_interest_3);
        answered(home, "Interest", "You already sent interest to this member.");
        assertEquals(1, backend.interests.size());
    }

    static boolean interestShown(ListView list) {
        return ((LikeButton) TestSupport.rows(list).get(0).findViewById(R.id.btn_interest)).isChecked();
    }

    @Test
    public void viewedListsShowAnInterestSentOnlyOnceTheServerTakesIt() throws Exception {
        for (int button : new int[]{R.id.btn_who_viewed, R.id.btn_i_viewed}) {
            ListView list = TestSupport.open(home, button);
            String key = "TM1001>" + MemberListsTest.names(list).get(0);
            sendInterest(TestSupport.rows(list).get(0), 0);
            assertFalse(interestShown(list));
            backend.interests.put(key, "sent before");
            sendInterest(TestSupport.rows(list).get(0), R.id.rb_interest_1);
            // The backend already holds this interest, so the server refuses and the row stays
            // unchecked; a row is checked only when the server accepts the send.
            answered(home, "Interest", "You already sent interest to this member.");
            assertFalse(interestShown(list));

            backend.interests.remove(key);
            sendInterest(TestSupport.rows(list).get(0), R.id.rb_interest_1);
            answered(home, "Interest", "Your interest has been sent.");
            assertTrue(interestShown(list));
            tap(TestSupport.rows(list).get(0), R.id.btn_interest);
            assertEquals("You already sent interest to this user.", ShadowToast.getTextOfLatestToast());
            assertTrue(interestShown(list));
        }
    }

    /** Rows 1 and 2 of each list: the photo password request, then the full photo. */
    void photoTaps(Activity screen, ListView list, String requested) throws InterruptedException {
        // Tapping row 1's photo asks to request the password; confirming sends the fixed message
        // for TM1003.
        tap(TestSupport.rows(list).get(1), R.id.img_profile);
        AlertDialog request = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Photos View Request", shadowOf(request).getTitle());
        request.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitUntil(() -> backend.photoRequests.containsKey("TM1001>" + requested));
        // The toast follows the answer, so the test waits for the progress bar after the backend
        // has recorded the request.
        TestSupport.waitForAnswer(screen);
        assertEquals("Your photo password request has been sent.", ShadowToast.getTextOfLatestToast());
        assertEquals(FIRST_PHOTO_REQUEST, backend.photoRequests.get("TM1001>" + requested));

        tap(TestSupport.rows(list).get(2), R.id.img_profile);
        // Row 2's photo opens in a dialog holding a TouchImageView.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.img_url) instanceof TouchImageView);
    }

    @Test
    public void photoTapRequestsThePasswordOrShowsThePhoto() throws Exception {
        photoTaps(home, home.findViewById(R.id.lv_recom), "TM1003");
        photoTaps(home, TestSupport.open(home, R.id.btn_who_viewed), "TM1003");
    }

    /** Name, details, profile button and chat of row 0 of a list, unpaid and then paid. */
    void membership(ListView list, String otherId) {
        View row = TestSupport.rows(list).get(0);
        for (int view : new int[]{R.id.tv_name, R.id.tv_detail, R.id.btn_profile, R.id.btn_chat}) {
            tap(row, view);
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Please upgrade your membership"));
            // started() takes one started intent off the queue, so each of the four taps must
            // start exactly one activity, PlanListActivity.
            assertEquals(PlanListActivity.class.getName(), started().getComponent().getClassName());
        }
        ReflectionHelpers.setStaticField(MyApplication.class, "paidMember", true);
        tap(row, R.id.tv_name);
        Intent profile = started();
        assertEquals(OtherUserProfileActivity.class.getName(), profile.getComponent().getClassName());
        // other_id is taken from the screen's intent and compared with the value expected for this
        // list.
        assertEquals(otherId, profile.getStringExtra("other_id"));
        tap(row, R.id.btn_chat);
        Intent chat = started();
        assertEquals(ConversationActivity.class.getName(), chat.getComponent().getClassName());
        // Chat passes matri_id equal to the row's shown name.
        assertEquals(MemberListsTest.text(row, R.id.tv_name), chat.getStringExtra("matri_id"));
        ReflectionHelpers.setStaticField(MyApplication.class, "paidMember", false);
    }

    static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void onlyPaidMembersOpenProfilesAndChat() throws Exception {
        // For TM1002 the recommendations expect "12" while the viewer list expects "502", so each
        // list's screen chooses the value sent as other_id.
        membership(home.findViewById(R.id.lv_recom), "12");
        membership(search(), "11");
        membership(TestSupport.open(home, R.id.btn_who_viewed), "502");
        membership(TestSupport.open(home, R.id.btn_i_viewed), "14");
    }

    @Test
    public void httpErrorsAndBadAnswersShowAToast() throws Exception {
        TestSupport.signIn("TM9999");
        TestSupport.waitForAnswer(Robolectric.buildActivity(HomeActivity.class).setup().get());
        // TM9999 is unknown to the backend, so home's first request fails and the toast carries
        // the 401 text.
        assertEquals(AppHelper.getErrorMessage(401), ShadowToast.getTextOfLatestToast());

        TestSupport.signIn("TM1001");
        // Swapping the session id after home has loaded makes only the like request fail, so the
        // backend records no like.
        RuntimeEnvironment.getApplication().getSharedPreferences("session", Context.MODE_PRIVATE).edit().putString("Matri_id", "TM9999").commit();
        tap(TestSupport.rows(home.findViewById(R.id.lv_recom)).get(0), R.id.btn_like);
        TestSupport.waitForAnswer(home);
        assertEquals(AppHelper.getErrorMessage(401), ShadowToast.getTextOfLatestToast());
        assertTrue(backend.likes.isEmpty());

        TestSupport.signIn("TM1001");
        // Without TM1003's height, each list holding TM1003 stops at the rows before it.
        backend.member("TM1003").remove("height");
        HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TestSupport.waitForAnswer(again);
        showsTheRowsBeforeABadOne(again.findViewById(R.id.lv_recom), "TM1002");
        // Search shows TM1001 and TM1002, then stops at TM1003.
        showsTheRowsBeforeABadOne(search(), "TM1001", "TM1002");
        showsTheRowsBeforeABadOne(TestSupport.open(again, R.id.btn_who_viewed), "TM1002");
        showsTheRowsBeforeABadOne(TestSupport.open(again, R.id.btn_i_viewed), "TM1004", "TM1006");
    }

    /** A page whose later row lacks a field: a toast, and the list shows the rows before it. */
    static void showsTheRowsBeforeABadOne(ListView list, String... shown) {
        // The answer itself arrived, so the toast is the app's try-again-later string rather than
        // an HTTP message.
        assertEquals(list.getContext().getString(R.string.err_msg_try_again_later), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(shown), MemberListsTest.names(list));
        // ListView.getCount is the count from its last notification, while names reads the
        // adapter, so equal values show the list was told of the change.
        assertEquals("rows the list was told of", shown.length, list.getCount());
    }
}
