/*
 * Robolectric tests of the launcher path: the splash screen sizes its title, stores that size in
 * the default preferences, asks for consent, records the answer and starts MainActivity. A stored
 * state of consent not required skips the dialog, and a consent form that cannot load is recorded
 * as failed. Either way MainActivity still starts. Before each test, newProcess clears the
 * splash's static shown flag and fetches the preferences that the assertions read. A separate test
 * checks that the dotted progress bar draws with colours given as literal attribute strings and
 * stops redrawing once its screen is destroyed.
 */
package com.briderio.media_information.activity;

import static com.briderio.media_information.host.AppHost.app;
import static com.briderio.media_information.host.AppHost.idle;
import static com.briderio.media_information.host.AppHost.idleFor;
import static com.briderio.media_information.host.AppHost.launch;
import static com.briderio.media_information.host.AppHost.nextStartedActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.briderio.media_information.R;
import com.briderio.media_information.b.AppConstants;
import com.briderio.media_information.components.DottedProgressBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest
{
    /**
     * Default shared preferences of the app, where the splash stores the title size and the
     * consent state that the tests read back.
     */
    private SharedPreferences preferences;

    @Before
    public void newProcess() throws Exception
    {
        // Each launch here starts a new process, in which the splash has not been shown yet.
        Field splashShown = SplashScreenActivity.class.getDeclaredField("splashShown");
        splashShown.setAccessible(true);
        // Passing null as the target only works because splashShown is a static field, so it would
        // otherwise keep its value from an earlier launch.
        splashShown.setBoolean(null, false);
        preferences = PreferenceManager.getDefaultSharedPreferences(app());
    }

    private SplashScreenActivity launchFromLauncher() throws Exception
    {
        // Uses the package's own launch intent, so the activity that opens is whichever the
        // manifest marks as the launcher entry.
        SplashScreenActivity splash = launch(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
        // Gives the splash three seconds of its timed work before the caller inspects it, so the
        // consent step has been reached.
        idleFor(3000);
        return splash;
    }

    @Test
    public void firstLaunchSizesTitleAsksConsentAndOpensMain() throws Exception
    {
        SplashScreenActivity splash = launchFromLauncher();

        // The default of 0 makes a missing entry fail the check that follows.
        int textSize = preferences.getInt("splash_screen_text_size", 0);
        assertTrue(textSize > 25);
        // getTextSize returns pixels, so the stored value is in pixels too; the 0.01 delta only
        // absorbs float rounding.
        assertEquals(textSize, ((TextView) splash.findViewById(R.id.txt_splash)).getTextSize(), 0.01);

        AlertDialog consent = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(consent.isShowing());
        // The negative button is the choice recorded below as non-personalized.
        consent.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();

        assertEquals(AppConstants.ConsentState.STATE_NON_PERSONALIZED, preferences.getInt("gdpr_consent", 0));
        assertEquals(MainActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aConsentFormThatCannotLoadStillOpensMain() throws Exception
    {
        // With no active network the consent form cannot load, which is the case this test drives.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        launchFromLauncher();

        assertEquals(AppConstants.ConsentState.STATE_FAILED, preferences.getInt("gdpr_consent", 0));
        assertEquals(MainActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void progressDotsTakeLiteralColoursAndStopWithTheirScreen() throws Exception
    {
        DottedProgressBar dots = new DottedProgressBar(app(), Robolectric.buildAttributeSet()
                .addAttribute(R.attr.activeDot, "#ff0000").addAttribute(R.attr.inactiveDot, "#00ff00").build());
        // Width is exactly 100 px; a height spec of 0 is UNSPECIFIED with size 0, leaving the view
        // to choose its height.
        dots.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), 0);
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 10, Bitmap.Config.ARGB_8888));
        dots.draw(canvas);
        // The first circle is painted with the inactive colour, green, which shows the literal
        // "#00ff00" string was parsed as a colour.
        assertEquals(Color.GREEN, shadowOf(canvas).getDrawnCircle(0).paint.getColor());

        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        View splashDots = splash.get().findViewById(R.id.dotsProgressBar);
        // The screen is paused, stopped and destroyed, and the flag is cleared afterwards, so only
        // redraws that happen after destruction are counted.
        splash.pause().stop().destroy();
        shadowOf(splashDots).clearWasInvalidated();
        idleFor(1000);
        // A second of looper time with no invalidation means the dot animation stopped with its
        // screen.
        assertFalse(shadowOf(splashDots).wasInvalidated());
    }

    @Test
    public void consentNotRequiredOpensMainWithoutDialog() throws Exception
    {
        // commit writes synchronously, so the state is stored before the splash reads it.
        preferences.edit().putInt("gdpr_consent", AppConstants.ConsentState.STATE_NOT_REQUIRED).commit();

        launchFromLauncher();

        // Null means no dialog was ever created, not just one that was dismissed.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(MainActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
    }
}
