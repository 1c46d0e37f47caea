/*
 * Asks the user to rate the app, then either sends them to its store page or thanks them in place.
 * A rating of 4 or more copies any typed review to the clipboard, records the time and opens the
 * store for a result. onActivityResult marks the review as submitted if more than ten seconds
 * passed before the user came back, then closes the screen. Lower ratings show a progress bar,
 * then after three seconds show a thank-you toast, close the screen and set the same preference.
 * reviewStartTime survives activity recreation through the saved instance state.
 */
package com.briderio.media_information.activity;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Toast;

import com.briderio.media_information.MediaInformationApplication;
import com.briderio.media_information.R;
import com.briderio.media_information.b.AppConstants;
import com.briderio.media_information.util.AppUtils;
import com.briderio.media_information.util.StoreLinks;

import java.util.Date;

public class ReviewAppActivity extends AppCompatActivity
{
    /**
     * Holds the store launch time in milliseconds until onActivityResult overwrites it with the
     * elapsed time. Zero means the store was never opened.
     */
    private long reviewStartTime;

    /**
     * Tints a drawable with the given color.
     * 
     * @param drawable Drawable to tint.
     * @param color Color for tinting.
     */
    private void tintDrawable(Drawable drawable, int color)
    {
        // From Lollipop on, the tint goes through DrawableCompat. Older releases get a SRC_IN
        // color filter, which keeps the drawable's shape and replaces its color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            DrawableCompat.setTint(drawable, color);
        }
        else
        {
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Sets up all views.
     */
    private void setupViews()
    {
        // Set rating bar color
        LayerDrawable ratingBarDrawable = (LayerDrawable) ((RatingBar) findViewById(R.id.rating_bar)).getProgressDrawable();
        // Expects the progress drawable to be a LayerDrawable with at least three layers. Layer 2
        // gets the accent color, and layers 0 and 1 get alto.
        tintDrawable(ratingBarDrawable.getDrawable(2), ContextCompat.getColor(this, R.color.colorAccent));
        tintDrawable(ratingBarDrawable.getDrawable(1), ContextCompat.getColor(this, R.color.alto));
        tintDrawable(ratingBarDrawable.getDrawable(0), ContextCompat.getColor(this, R.color.alto));

        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        findViewById(R.id.rl_review).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                float rating = ((RatingBar) findViewById(R.id.rating_bar)).getRating();
                if (rating >= 4)
                {
                    // Only a non-empty review is copied, so the user can paste it into the store.
                    String review = ((EditText) findViewById(R.id.txt_quick_complements_hint)).getText().toString().trim();
                    if (review.trim().length() > 0)
                    {
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("app_review", review);
                        clipboard.setPrimaryClip(clip);
                        AppUtils.showToast(getString(R.string.review_copied_for_playstore_paste_text), Toast.LENGTH_LONG);
                    }
                    // Recorded before the store opens so onActivityResult can measure how long the
                    // user stayed away.
                    reviewStartTime = new Date().getTime();
                    // 622 must match the request code checked in onActivityResult. Without a store
                    // app, the store's web page opens instead.
                    try
                    {
                        startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())), 622);
                    }
                    catch (ActivityNotFoundException e)
                    {
                        startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(StoreLinks.webUrl + getPackageName())), 622);
                    }
                }
                else
                {
                    findViewById(R.id.pb_submitting_review).setVisibility(View.VISIBLE);
                    // Removing the listener stops repeat taps while the delayed thank-you is
                    // pending.
                    findViewById(R.id.rl_review).setOnClickListener(null);
                    MediaInformationApplication.getInstance().mainHandler.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            AppUtils.showToast(getString(R.string.thanks_for_review_text), Toast.LENGTH_LONG);
                            finish();

                            // finish() does not end this Runnable, so the preference is still
                            // written after the screen closes.
                            AppUtils.putPreference(AppConstants.PREF_REVIEW_SUBMITTED, true);
                        }
                    }, 3000);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 622)
        {
            // Example: a launch at 1,000 ms and a return at 12,500 ms give 11,500 ms elapsed,
            // which is above 10,000, so the review counts as submitted. A return after 8 seconds
            // does not count. The screen closes either way.
            if (reviewStartTime > 0)
            {
                reviewStartTime = (new Date().getTime()) - reviewStartTime;
                if (reviewStartTime > 10000)
                {
                    // Enough time was spent in the store for a review to have been submitted.
                    AppUtils.putPreference(AppConstants.PREF_REVIEW_SUBMITTED, true);
                }
            }
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.review_app_activity);

        if (savedInstanceState != null)
        {
            // Restores the launch time so a recreation while the store is in front does not lose
            // it. It reads as 0 when absent.
            reviewStartTime = savedInstanceState.getLong("googlePlayStoreActivityTime", 0);
        }

        setupViews();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Only a non-zero time is saved, because a missing key reads back as 0 anyway.
        if (reviewStartTime != 0)
        {
            outState.putLong("googlePlayStoreActivityTime", reviewStartTime);
        }
    }
}
