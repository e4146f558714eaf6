/*
 * Checks the four member lists against the backend's data. It covers which rows show and what they
 * say, the next page loading when a list rests at its end, and the empty view. It also covers
 * asking for a page again after an HTTP error, and reloading from page one after an action taken
 * in another screen. Each test signs in first, builds the activity and waits for its progress bar
 * to hide before reading rows.
 */
package app.profiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.valterex.tatkalmatrimony.R;
import com.valterex.tatkalmatrimony.activities.HomeActivity;
import com.valterex.tatkalmatrimony.activities.SearchResultActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import app.TestSupport;
import app.util.AppHelper;
import backend.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class MemberListsTest {

    static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (View row : TestSupport.rows(list))
            names.add(((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        return names;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static HomeActivity home(ActivityController<HomeActivity> controller) throws InterruptedException {
        // setup() has already run the lifecycle, so the first request is in flight; waiting for
        // the answer makes page one readable.
        TestSupport.waitForAnswer(controller.get());
        return controller.get();
    }

    /** The list comes to rest with its last row showing: the screen asks for the next page. */
    static void rest(ListView list) {
        int rows = list.getAdapter().getCount();
        // The listener is read by its private field name because ListView offers no getter for it.
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
        // Reports the first visible row as 0 with all rows visible, for example 5 of 5, so the
        // last row counts as shown before the idle state is sent.
        scroll.onScroll(list, 0, rows, rows);
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    static void restAtTheEnd(ListView list) throws InterruptedException {
        int rows = list.getAdapter().getCount();
        rest(list);
        // Waits for the row count to change, not for the progress bar, so a page that adds no rows
        // times out here.
        TestSupport.waitUntil(() -> list.getAdapter().getCount() != rows);
    }

    /** The next page fails with an HTTP error while the server is made to refuse; resting again asks for it again. */
    static void failsThenLoads(ListView list, Runnable refuse, Runnable accept, int rows) throws InterruptedException {
        // refuse makes the server answer with 401, so the toast must be that status's message.
        refuse.run();
        rest(list);
        TestSupport.waitForAnswer((Activity) list.getContext());
        assertEquals(AppHelper.getErrorMessage(401), ShadowToast.getTextOfLatestToast());
        // accept restores a valid session; resting again must then bring the list to the expected
        // count, which shows the failed page was requested again.
        accept.run();
        restAtTheEnd(list);
        assertEquals(rows, list.getAdapter().getCount());
    }

    @Test
    public void recommendationsShowPageOneThenTheNextWhenTheListRestsAtItsEnd() throws Exception {
        // The backend's matri_id for TM1003 is made lower case, yet the expected names still read
        // "TM1003".
        TestSupport.signIn("TM1001").member("TM1003").addProperty("matri_id", "tm1003");
        HomeActivity home = home(Robolectric.buildActivity(HomeActivity.class).setup());
        ListView list = home.findViewById(R.id.lv_recom);
        assertEquals(Arrays.asList("TM1002", "TM1003", "TM1004", "TM1005", "TM1006"), names(list));
        View first = TestSupport.rows(list).get(0), second = TestSupport.rows(list).get(1);
        // The first line is who made the profile; the age here has no unit, unlike the viewed
        // lists, where it reads "N Years".
        assertEquals("Parents\n33, 5ft 10in, Nair, Hindu, Kerala, Kochi, India, Malayalam", text(first, R.id.tv_detail));
        assertEquals("2 Views", text(first, R.id.tv_view_count));
        // lay_online shows for the first row, and lay_ofline for the second.
        assertEquals(View.VISIBLE, first.findViewById(R.id.lay_online).getVisibility());
        assertEquals(View.VISIBLE, second.findViewById(R.id.lay_ofline).getVisibility());

        restAtTheEnd(list);
        // The second page appends TM1007 and TM1008 after the first five, with no row repeated.
        assertEquals(Arrays.asList("TM1002", "TM1003", "TM1004", "TM1005", "TM1006", "TM1007", "TM1008"), names(list));
    }

    @Test
    public void whoViewedMeAndWhomIViewedShowTheirRows() throws Exception {
        TestSupport.signIn("TM1001");
        HomeActivity home = home(Robolectric.buildActivity(HomeActivity.class).setup());
        ListView viewers = TestSupport.open(home, R.id.btn_who_viewed);
        assertEquals(Arrays.asList("TM1002", "TM1003", "TM1005", "TM1007"), names(viewers));
        // The age is matched as any number followed by Years, so the check holds whatever value it
        // has.
        assertTrue(text(TestSupport.rows(viewers).get(0), R.id.tv_detail).matches("Parents\n\\d+ Years, 5ft 10in, Nair, Hindu, Kerala, India, MBBS, Malayalam"));

        assertEquals(Arrays.asList("TM1004", "TM1006", "TM1003"), names(TestSupport.open(home, R.id.btn_i_viewed)));
    }

    @Test
    public void aMemberWithNoMatchesSeesTheEmptyView() throws Exception {
        StubBackend backend = TestSupport.signIn("TM1001");
        // Blocking TM1002 through TM1008 leaves no recommendation, so the list hides and the empty
        // text shows.
        for (int i = 2; i <= 8; i++)
            backend.blocks.add("TM1001>TM100" + i);
        HomeActivity home = home(Robolectric.buildActivity(HomeActivity.class).setup());
        assertEquals(View.VISIBLE, home.findViewById(R.id.tv_no_data).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.lv_recom).getVisibility());
    }

    @Test
    public void searchShowsTheMatchingMembersAndHomeClosesIt() throws Exception {
        TestSupport.signIn("TM1001");
        // searchData is JSON text of the criteria; these two match only TM1002 and TM1011.
        Intent intent = new Intent().putExtra("searchData", "{\"religion_name\":\"Hindu\",\"mtongue_name\":\"Malayalam\"}");
        SearchResultActivity search = Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
        TestSupport.waitForAnswer(search);
        // The title carries the member count the screen shows, here 2.
        assertEquals("Search Result (2 Members)", search.getSupportActionBar().getTitle());
        assertEquals(Arrays.asList("TM1002", "TM1011"), names(search.findViewById(R.id.lv_result)));
        shadowOf(search).clickMenuItem(android.R.id.home);
        assertTrue(search.isFinishing());
    }

    @Test
    public void eachListAsksForAFailedPageAgain() throws Exception {
        StubBackend backend = TestSupport.signIn("TM1001");
        // Each pair is viewer then viewed: two more viewers of TM1001 and three more members it
        // viewed. Both viewed lists therefore grow to six rows over two pages.
        backend.views.addAll(Arrays.asList(new String[]{"TM1004", "TM1001"}, new String[]{"TM1006", "TM1001"},
                new String[]{"TM1001", "TM1002"}, new String[]{"TM1001", "TM1005"}, new String[]{"TM1001", "TM1007"}));
        SharedPreferences session = RuntimeEnvironment.getApplication().getSharedPreferences("session", Context.MODE_PRIVATE);
        // The backend doesn't know TM9999, so requests made under it fail with an HTTP error;
        // accept writes back TM1001 with its user id 501.
        Runnable refuse = () -> session.edit().putString("Matri_id", "TM9999").putString("user_id", "9999").commit();
        Runnable accept = () -> session.edit().putString("Matri_id", "TM1001").putString("user_id", "501").commit();
        HomeActivity home = home(Robolectric.buildActivity(HomeActivity.class).setup());
        // Recommendations grow from 5 to 7 rows, and each viewed list to 6.
        failsThenLoads(home.findViewById(R.id.lv_recom), refuse, accept, 7);
        failsThenLoads(TestSupport.open(home, R.id.btn_who_viewed), refuse, accept, 6);
        failsThenLoads(TestSupport.open(home, R.id.btn_i_viewed), refuse, accept, 6);

        SearchResultActivity search = Robolectric.buildActivity(SearchResultActivity.class, new Intent().putExtra("searchData", "{}")).setup().get();
        TestSupport.waitForAnswer(search);
        // The search screen's own criteria map is read by field name. Putting in an unknown
        // requester_id makes its next page fail, and clearing the map lets the retry reach 10
        // rows.
        Map<String, String> criteria = ReflectionHelpers.getField(search, "searchParams");
        failsThenLoads(search.findViewById(R.id.lv_result), () -> criteria.put("requester_id", "TM9999"), () -> criteria.clear(), 10);
    }

    @Test
    public void recommendationsReloadFromPageOneOnResumeAfterAnActionElsewhere() throws Exception {
        TestSupport.signIn("TM1001");
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        ListView list = home(controller).findViewById(R.id.lv_recom);
        restAtTheEnd(list);
        controller.pause();
        SearchResultActivity search = Robolectric.buildActivity(SearchResultActivity.class).setup().get();
        TestSupport.waitForAnswer(search);
        ListView results = search.findViewById(R.id.lv_result);
        restAtTheEnd(results);
        assertEquals(10, results.getAdapter().getCount());
        // btn_id on the second result blocks TM1002 from another activity while home is paused.
        TestSupport.rows(results).get(1).findViewById(R.id.btn_id).performClick();
        TestSupport.waitForAnswer(search);
        search.onBackPressed();
        assertTrue(search.isFinishing());

        controller.resume();
        TestSupport.waitForAnswer(controller.get());
        // On resume the list starts again at page one: with TM1002 blocked, the five-row page now
        // runs from TM1003 to TM1007.
        assertEquals(Arrays.asList("TM1003", "TM1004", "TM1005", "TM1006", "TM1007"), names(list));
        assertFalse(names(list).contains("TM1002"));
        restAtTheEnd(list);
        // Only TM1008 is left for the next page.
        assertEquals(Arrays.asList("TM1003", "TM1004", "TM1005", "TM1006", "TM1007", "TM1008"), names(list));
    }
}
