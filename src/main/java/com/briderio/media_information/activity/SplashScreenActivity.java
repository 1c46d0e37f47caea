/*
 * Shows a full-screen splash while it works out the user's ad-consent state, then opens
 * MainActivity. onCreate starts a consent lookup unless the stored "gdpr_consent" preference
 * already says consent is not required, then schedules a navigation runnable on the application's
 * main handler. That runnable polls the consentState field, which the consent listeners write.
 * While the field is 0 it waits, an unknown answer opens the consent form, and any other answer is
 * stored before it moves on. Once the form is shown, its own callbacks do the navigation.
 */
package com.briderio.media_information.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.TextView;

import com.briderio.media_information.MediaInformationApplication;
import com.briderio.media_information.R;
import com.briderio.media_information.b.AppConstants;
import com.briderio.media_information.util.AppUtils;
import com.briderio.media_information.components.DottedProgressBar;
import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;

public class SplashScreenActivity extends Activity
{
    /**
     * Static, so it lasts for the whole process: a second creation of this activity in the same
     * process skips the splash and only brings MainActivity forward.
     */
    private static boolean splashShown = false;
    // 0 until a consent answer is known
    private int consentState = 0;

    /**
     * Wall-clock milliseconds at the first splash; the navigation runnable measures its 14500 ms
     * wait from here.
     */
    private long startTime = 0;
    /**
     * Typed as Object and null until showConsentForm assigns it, so the form callbacks check its
     * type before using it.
     */
    private Object consentForm = null;

    /**
     * The answer comes back through the listener rather than as a return value; the polling
     * runnable picks up whatever it writes into consentState.
     */
    private void requestConsentStatus()
    {
        ConsentInformation consentInformation = ConsentInformation.a(this);
        String[] publisherIds = { "pub-0000000000000000" };

        consentInformation.a(publisherIds, new ConsentInfoUpdateListener()
        {
            @Override
            public void a(ConsentStatus consentStatus)
            {
                // When ConsentInformation.a(this).e() returns false, the status is ignored and
                // consent counts as not required. Any status other than PERSONALIZED or
                // NON_PERSONALIZED becomes STATE_UNKNOWN, which makes the poller open the form.
                if (! ConsentInformation.a(SplashScreenActivity.this).e())
                    consentState = AppConstants.ConsentState.STATE_NOT_REQUIRED;
                else
                if (consentStatus == ConsentStatus.PERSONALIZED)
                    consentState = AppConstants.ConsentState.STATE_PERSONALIZED;
                else
                if (consentStatus == ConsentStatus.NON_PERSONALIZED)
                    consentState = AppConstants.ConsentState.STATE_NON_PERSONALIZED;
                else
                    consentState = AppConstants.ConsentState.STATE_UNKNOWN;
            }
            @Override
            public void a(String errorDescription)
            {
                consentState = AppConstants.ConsentState.STATE_FAILED;
            }
        });
    }

    /**
     * Ending the process also resets the static splashShown, so the next launch shows the splash
     * again.
     */
    @Override
    public void onBackPressed()
    {
        finish();
        System.exit(0);
    }

    /**
     * A width of 0 means the layout has not run yet, so sizing waits for the first layout pass. A
     * computed size is cached in a preference, so later launches skip the measuring.
     */
    private void fitTitleToWidth(int width)
    {
        if (width > 0)
        {
            int textSize = (Integer) AppUtils.getPreference("splash_screen_text_size", 0);
            Typeface mFont = Typeface.createFromAsset(getAssets(), "fonts/azosans_regular.otf");

            if (textSize == 0)
            {
                Paint textPaint = new Paint();
                Rect bounds = new Rect();

                // Sizes are pixel values, applied below with COMPLEX_UNIT_PX.
                textSize = 25;
                textPaint.setTypeface(mFont);

                String titleText = getString(R.string.app_name);
                textPaint.setTextSize(textSize);
                textPaint.getTextBounds(titleText, 0, titleText.length(), bounds);

                int measuredWidth = bounds.width();

                // Steps one pixel at a time. Shrinking stops once the title measures under width +
                // 80, and growing stops once it measures over width - 80. For example, with width
                // 1000 and 300 measured at 25 px, the size grows until the title measures over
                // 920.
                if (measuredWidth > width)
                {
                    while (measuredWidth >= width + 80)
                    {
                        textPaint.setTextSize(--textSize);
                        textPaint.getTextBounds(titleText, 0, titleText.length(), bounds);

                        measuredWidth = bounds.width();
                    }
                }
                else
                {
                    while (measuredWidth <= width - 80)
                    {
                        textPaint.setTextSize(++textSize);
                        textPaint.getTextBounds(titleText, 0, titleText.length(), bounds);

                        measuredWidth = bounds.width();
                    }
                }

                AppUtils.putPreference("splash_screen_text_size", textSize);
            }

            ((TextView) findViewById(R.id.txt_splash)).setTypeface(mFont);
            ((TextView) findViewById(R.id.txt_splash)).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
        else
        {
            // The listener removes itself before it re-measures, so it runs once per registration;
            // if the width is still 0, the recursive call registers a new one.
            findViewById(R.id.rl_root).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
            {
                @Override
                public void onGlobalLayout()
                {
                    // removeOnGlobalLayoutListener exists only from API 16; older versions need
                    // the deprecated method name.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                        findViewById(R.id.rl_root).getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    else
                        findViewById(R.id.rl_root).getViewTreeObserver().removeGlobalOnLayoutListener(this);

                    fitTitleToWidth(findViewById(R.id.rl_root).getWidth());
                }
            });
        }
    }

    private void showConsentForm()
    {
        URL privacyUrl = null;

        try
        {
            privacyUrl = new URL("https://privacy-policy.example/home");
        }
        catch (MalformedURLException e)
        {
            e.printStackTrace();
        }

        consentForm = new ConsentForm.Builder(this, privacyUrl)
                .a(new ConsentFormListener()
                {
                    @Override
                    public void a()
                    {
                        findViewById(R.id.dotsProgressBar).setVisibility(View.INVISIBLE);
                        // The type check also skips the call while consentForm is still null.
                        if (consentForm instanceof ConsentForm)
                            ((ConsentForm) consentForm).b();
                    }

                    @Override
                    public void a(ConsentStatus consentStatus, Boolean userPrefersAdFree)
                    {
                        ConsentInformation.a(SplashScreenActivity.this).a(consentStatus);
                        // Any status other than PERSONALIZED is recorded as non-personalized.
                        consentState = (consentStatus == ConsentStatus.PERSONALIZED) ? AppConstants.ConsentState.STATE_PERSONALIZED : AppConstants.ConsentState.STATE_NON_PERSONALIZED;

                        AppUtils.putPreference("gdpr_consent", consentState);

                        finish();
                        startActivity(new Intent(SplashScreenActivity.this, MainActivity.class));
                    }

                    @Override
                    public void a(String errorDescription)
                    {
                        // Polling has stopped, so the failure is acted on at once.
                        consentState = AppConstants.ConsentState.STATE_FAILED;
                        MediaInformationApplication.getInstance().mainHandler.post(createNavigationRunnable());
                    }

                    @Override
                    public void b()
                    {
                        consentState = AppConstants.ConsentState.STATE_DISMISSED;
                    }
                }).a().b().c();

        ((ConsentForm) consentForm).a();
    }

    /**
     * Returns a fresh runnable each time, so every reschedule posts a new instance. The first
     * check runs about 2000 ms after onCreate, because onCreate adds two chained 1000 ms delays.
     */
    private Runnable createNavigationRunnable()
    {
        return new Runnable()
        {
            @Override
            public void run()
            {
                if (consentState == 0)
                {
                    // Polls once a second while no answer has arrived. The first check that finds
                    // 14500 ms or more elapsed opens MainActivity without storing any consent
                    // value.
                    if (((new Date()).getTime() - startTime) < 14500)
                    {
                        MediaInformationApplication.getInstance().mainHandler.postDelayed(createNavigationRunnable(), 1000);
                        return;
                    }
                    finish();
                    startActivity(new Intent(SplashScreenActivity.this, MainActivity.class));
                }
                else
                {
                    // STATE_UNKNOWN shows the form and stops polling; from then on the form's
                    // closed or error callback does the navigation. STATE_DISMISSED returns
                    // without rescheduling.
                    if (consentState == AppConstants.ConsentState.STATE_UNKNOWN)
                        showConsentForm();
                    else if (consentState == AppConstants.ConsentState.STATE_DISMISSED)
                        return;
                    else
                    {
                        // STATE_FAILED is stored too, and a stored value other than
                        // STATE_NOT_REQUIRED makes the next launch ask again.
                        AppUtils.putPreference("gdpr_consent", consentState);

                        if (consentState == AppConstants.ConsentState.STATE_PERSONALIZED)
                            ConsentInformation.a(SplashScreenActivity.this).a(ConsentStatus.PERSONALIZED);
                        else if (consentState == AppConstants.ConsentState.STATE_NON_PERSONALIZED)
                            ConsentInformation.a(SplashScreenActivity.this).a(ConsentStatus.NON_PERSONALIZED);

                        finish();
                        startActivity(new Intent(SplashScreenActivity.this, MainActivity.class));
                    }
                }
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // When the activity is not the root of its task, it closes without showing anything.
        if (!isTaskRoot())
        {
            finish();
            return;
        }

        if (!splashShown)
        {
            setContentView(R.layout.splash_screen_activity);

            splashShown = true;
            startTime = (new Date()).getTime();

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            // Usually runs before layout, when the width is 0, so this takes the deferred-listener
            // path.
            fitTitleToWidth(findViewById(R.id.rl_root).getWidth());
            ((DottedProgressBar) findViewById(R.id.dotsProgressBar)).start();

            int consentStatus = (Integer) AppUtils.getPreference("gdpr_consent", 0);

            // A default of 0 matches no ConsentState value, so a first launch always asks.
            if (consentStatus != AppConstants.ConsentState.STATE_NOT_REQUIRED)
                requestConsentStatus();
            else
                consentState = AppConstants.ConsentState.STATE_NOT_REQUIRED;

            MediaInformationApplication.getInstance().mainHandler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    MediaInformationApplication.getInstance().mainHandler.postDelayed(createNavigationRunnable(), 1000);
                }
            }, 1000);
        }
        else
        {
            Intent intent = new Intent(SplashScreenActivity.this, MainActivity.class);

            // Reorders an existing MainActivity to the front of the task instead of creating
            // another.
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
            finish();
        }
    }
}
