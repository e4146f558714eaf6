/*
 * Drives HomeActivity under Robolectric, signed in as member TM1001. The first screen must show
 * the recommendation fragment with five list rows. The three tab buttons must swap the fragment in
 * the container. The search button must start SearchResultActivity, whose title reports how many
 * members were found. Fragment swaps and server answers arrive later, so the test polls with
 * TestSupport.waitUntil and waitForAnswer before it asserts.
 */
package com.valterex.tatkalmatrimony.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.valterex.tatkalmatrimony.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.TestSupport;
import app.profiles.RecommendationFragment;
import app.profiles.ViewedProfileFragment;
import app.profiles.ViewedProfilesFragment;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void startShowsEachListAndOpensSearch() throws Exception {
        TestSupport.signIn("TM1001");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Checked right after setup and before any answer is awaited, so the recommendation
        // fragment must be in place at once.
        assertTrue(shown(home) instanceof RecommendationFragment);
        TestSupport.waitForAnswer(home);
        assertEquals(5, ((ListView) home.findViewById(R.id.lv_recom)).getAdapter().getCount());

        home.findViewById(R.id.btn_who_viewed).performClick();
        TestSupport.waitUntil(() -> shown(home) instanceof ViewedProfileFragment);
        home.findViewById(R.id.btn_i_viewed).performClick();
        TestSupport.waitUntil(() -> shown(home) instanceof ViewedProfilesFragment);
        home.findViewById(R.id.btn_recommended).performClick();
        TestSupport.waitUntil(() -> shown(home) instanceof RecommendationFragment);

        home.findViewById(R.id.btn_search).performClick();
        // Robolectric only records the started intent, so the test builds SearchResultActivity
        // from it by hand.
        Intent search = shadowOf(home).getNextStartedActivity();
        assertEquals(SearchResultActivity.class.getName(), search.getComponent().getClassName());
        SearchResultActivity screen = Robolectric.buildActivity(SearchResultActivity.class, search).setup().get();
        TestSupport.waitForAnswer(screen);
        assertEquals("Search Result (14 Members)", screen.getSupportActionBar().getTitle());
    }

    private static Fragment shown(HomeActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.container);
    }
}
