/*
 * Shared steps for the Robolectric tests. signIn resets the backend and writes the session
 * preferences the app reads. waitUntil drives the main looper so Volley answers arrive, and open
 * and rows read list rows the way the screen's adapter builds them. Every test calls signIn first,
 * and the waiting helpers fail an assertion after ten seconds.
 */
package app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.squareup.picasso.PicassoProvider;
import com.valterex.tatkalmatrimony.R;
import com.valterex.tatkalmatrimony.activities.HomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.util.AppConfig;
import backend.StubBackend;

/** Starts the stand-in backend and signs a member in, as sign-in would, before each test. */
public final class TestSupport {

    public static StubBackend signIn(String matriId) throws Exception {
        StubBackend backend = StubBackend.start();
        backend.reset();
        JsonObject member = backend.member(matriId);
        // Writes the same "session" keys that SessionPrefs reads. For a matri id the backend
        // doesn't know, user_id falls back to the id itself and gender to "Female".
        RuntimeEnvironment.getApplication().getSharedPreferences("session", Context.MODE_PRIVATE).edit()
                .putString("Matri_id", matriId)
                .putString("user_id", member == null ? matriId : member.get("user_id").getAsString())
                .putString("gender", member == null ? "Female" : member.get("gender").getAsString())
                .commit();
        AppConfig.getInstance().loggedIn = false;
        // Registers Picasso's provider so Picasso.get() has a context under Robolectric.
        Robolectric.setupContentProvider(PicassoProvider.class);
        return backend;
    }

    /** Runs the main looper, where Volley answers, until the condition holds. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Each pass checks the condition and, while it doesn't hold, asserts the deadline, idles
        // the looper so posted answers run, then sleeps 5 ms so network threads can post more.
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(5)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Waits for the screen's pending request to be answered. */
    public static void waitForAnswer(Activity activity) throws InterruptedException {
        waitUntil(() -> activity.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE);
    }

    /** Taps a home button that shows a viewed-profiles list and waits for its rows. */
    public static ListView open(HomeActivity home, int button) throws InterruptedException {
        View shown = home.findViewById(R.id.lv_iviewed);
        home.findViewById(button).performClick();
        // Waits for the fragment swap to put a new list in place; without this, the old list with
        // the same id would be returned.
        waitUntil(() -> home.findViewById(R.id.lv_iviewed) != shown);
        waitForAnswer(home);
        return home.findViewById(R.id.lv_iviewed);
    }

    /** The rows as the list's own adapter makes them. */
    public static List<View> rows(ListView list) {
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            rows.add(list.getAdapter().getView(i, null, list));
        return rows;
    }
}
