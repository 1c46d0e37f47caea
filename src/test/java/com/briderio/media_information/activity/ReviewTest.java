/*
 * Tests of the rating screen. Four or more stars copy the review text to the clipboard and open
 * the store listing. A store app is tried first, with the web page as fallback, and a long enough
 * visit marks the review as submitted. Fewer stars show a thank-you toast and close after three
 * seconds. A separate test checks that leaving the details of a file opens this screen when the
 * analysed-file counter reaches three.
 */
package com.briderio.media_information.activity;

import static com.briderio.media_information.host.AppHost.app;
import static com.briderio.media_information.host.AppHost.idleFor;
import static com.briderio.media_information.host.AppHost.launch;
import static com.briderio.media_information.host.AppHost.nextStartedActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.RatingBar;

import com.briderio.media_information.R;
import com.briderio.media_information.TestMedia;
import com.briderio.media_information.b.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReviewTest
{
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app());

    /**
     * Fills in stars and text, then clicks the submit layout; callers check what the screen did in
     * response.
     */
    private ReviewAppActivity rate(float stars, String review) throws Exception
    {
        ReviewAppActivity screen = launch(new Intent(app(), ReviewAppActivity.class));
        ((RatingBar) screen.findViewById(R.id.rating_bar)).setRating(stars);
        ((EditText) screen.findViewById(R.id.txt_quick_complements_hint)).setText(review);
        screen.findViewById(R.id.rl_review).performClick();
        return screen;
    }

    @Test
    public void fourStarsCopyTheTextOpenTheStoreAndALongVisitCounts() throws Exception
    {
        ReviewAppActivity screen = rate(4, "Shows all I need");

        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Shows all I need", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        Intent store = nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.briderio.media_information", store.getDataString());

        // Real time is slept rather than looper time, so the visit measured between leaving for
        // the store and coming back is just over ten seconds.
        Thread.sleep(10100);
        // The store comes back as RESULT_CANCELED, yet the visit still counts as submitted because
        // of its length.
        shadowOf(screen).receiveResult(store, Activity.RESULT_CANCELED, null);

        assertTrue(preferences.getBoolean(AppConstants.PREF_REVIEW_SUBMITTED, false));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void fourStarsWithNoStoreAppOpenTheStoresWebPage() throws Exception
    {
        // Registers a browser that handles https VIEW intents, and checkActivities(true) makes
        // starting an unresolvable intent fail, so the market: link has no handler and the app
        // falls back to the web address.
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Browser");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(browser, web);
        shadowOf(app()).checkActivities(true);

        // Five stars with empty text, so only the fallback link is being checked.
        rate(5, "");

        assertEquals("https://market.android.com/details?id=com.briderio.media_information", nextStartedActivity().getDataString());
    }

    @Test
    public void fewerStarsThankAndCloseAfterThreeSeconds() throws Exception
    {
        ReviewAppActivity screen = rate(3, "");
        // The screen stays open right after submitting and closes only after the three-second
        // wait.
        assertFalse(screen.isFinishing());

        idleFor(3000);

        assertEquals(app().getString(R.string.thanks_for_review_text), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        assertTrue(preferences.getBoolean(AppConstants.PREF_REVIEW_SUBMITTED, false));
    }

    @Test
    public void leavingTheDetailsOfEveryThirdFileOpensTheRatingScreen() throws Exception
    {
        // With the counter at 2, one more visited file makes 3, the count at which backing out
        // opens the rating screen.
        preferences.edit().putInt(AppConstants.PREF_TOTAL_VIDEOS_ANALYZED, 2).commit();
        MediaInfoActivity details = DetailsTest.openDetails(TestMedia.clip("clip.mkv"));

        details.onBackPressed();

        assertEquals(ReviewAppActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        assertEquals(3, preferences.getInt(AppConstants.PREF_TOTAL_VIDEOS_ANALYZED, 0));
    }
}
