/*
 * Tablet variant of MediaInfoActivity that lets the user pick a new media file without leaving the
 * screen. The action_settings menu item opens a content picker under request code 786.
 * onActivityResult turns the result into a file path, and loadMedia starts loading it only when
 * isBusy finds the inherited export and details statuses done or idle. onCreate adds a banner ad
 * when the lite check passes. It also swaps the empty-state text for a progress bar when the
 * launching intent already carries a path.
 */
package com.briderio.media_information.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.briderio.media_information.R;
import com.briderio.media_information.b.AppConstants;
import com.briderio.media_information.b.MediaSummary;
import com.briderio.media_information.util.AppUtils;
import com.briderio.media_information.util.MediaStoreHelper;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class MediaInfoActivityTablets extends MediaInfoActivity
{
    /**
     * Must match the request code passed to the picker and checked in onActivityResult.
     */
    private int selectMediaRequestCode = 786;

    public void loadMedia(String filePath)
    {
        // A load is refused with a toast while either status is still running, so a second file
        // never starts over an unfinished one. When isBusy returns false here, it has also reset
        // both statuses to idle.
        if (!isBusy())
        {
            findViewById(R.id.txt_no_media_selected).setVisibility(View.GONE);
            findViewById(R.id.pb_loading).setVisibility(View.VISIBLE);
            loadMediaInformation(filePath);
        }
        else
        {
            AppUtils.showToast(getString(R.string.wait_for_process_finish), Toast.LENGTH_LONG);
        }
    }

    /**
     * Has a side effect: a false result also sets both statuses to STATUS_IDLE.
     */
    protected boolean isBusy()
    {
        // A status counts as idle when it is STATUS_DONE or STATUS_IDLE. Any other value keeps the
        // activity busy.
        boolean exportIdle = exportStatus == AppConstants.STATUS_DONE || exportStatus == AppConstants.STATUS_IDLE;
        boolean detailsIdle = detailsStatus == AppConstants.STATUS_DONE || detailsStatus == AppConstants.STATUS_IDLE;

        // Not busy: reset both states before a new load starts.
        if (exportIdle && detailsIdle)
        {
            detailsStatus = AppConstants.STATUS_IDLE;
            exportStatus = AppConstants.STATUS_IDLE;
            return false;
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == selectMediaRequestCode)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                String filePath = null;

                // The result may hold either a serialized MediaSummary under EXTRA_INTENT_DATA or
                // a plain content URI, and both yield a path. A null path leaves the current media
                // unchanged.
                if (!data.hasExtra(AppConstants.EXTRA_INTENT_DATA))
                {
                    // No media item in the intent; resolve the path from the selected URI.
                    filePath = MediaStoreHelper.getFilePathFromUri(this, data.getData());
                }
                else
                {
                    // The intent carries the selected media item.
                    MediaSummary selectedMedia = (MediaSummary) data.getSerializableExtra(AppConstants.EXTRA_INTENT_DATA);
                    filePath = selectedMedia.path;
                }

                if (filePath != null)
                {
                    loadMedia(filePath);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Preparations to show ad.
        if ("lite".startsWith(AppConstants.FLAVOR_LITE))
        {
            AdView mAdView = (AdView) findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, AppUtils.buildAdRequestBundle()).build();
            mAdView.loadAd(adRequest);
        }

        if (getIntent().getStringExtra(AppConstants.EXTRA_INTENT_DATA) != null)
        {
            findViewById(R.id.txt_no_media_selected).setVisibility(View.GONE);
            findViewById(R.id.pb_loading).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        switch (item.getItemId())
        {
        case R.id.action_settings:

            // On non-tablets the item is consumed without doing anything.
            if (!AppUtils.isTablet(this))
            {
                return true;
            }

            // The extra Intent carries the label for the picker's confirm button under
            // "playButtonActionText".
            AppUtils.launchIntentChooser(this, Intent.ACTION_GET_CONTENT, null, "video/*|audio/*", getString(R.string.message_select_media_using),
                selectMediaRequestCode, null, getString(R.string.error_message_select_media_app_error), new Intent().putExtra("playButtonActionText", getString(R.string.message_select)));

            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }
}
