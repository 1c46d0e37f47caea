/*
 * Drives the app through AppHost, whose controller map holds each launched activity so later
 * results reach it. Each launch takes the intent that the previous screen started, so the calls
 * must stay in this order. The details arrive as pending results posted while runServices runs the
 * services and delivered by the looper, so the tabs are read only after it returns. print walks
 * each tab's view tree depth first.
 */
package com.briderio.media_information.host;

import static com.briderio.media_information.host.AppHost.app;
import static com.briderio.media_information.host.AppHost.idle;
import static com.briderio.media_information.host.AppHost.idleFor;
import static com.briderio.media_information.host.AppHost.launch;
import static com.briderio.media_information.host.AppHost.nextStartedActivity;
import static com.briderio.media_information.host.AppHost.runServices;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.briderio.media_information.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

/**
 * The start command (README): runs the app in Robolectric from the launcher intent, through the
 * consent dialog to MainActivity, then shares the file named by -Dmedia with MainActivity, as
 * Android hands the app a shared file, and prints what the details screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp
{
    @Test
    public void start() throws Exception
    {
        File media = new File(System.getProperty("media", "")).getAbsoluteFile();
        if (!media.isFile())
            throw new IllegalArgumentException("give the media file as -Dmedia=PATH, not " + media);

        launch(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
        // Three seconds of looper time, against idle's 50 ms, so the consent dialog is showing
        // before getLatestAlertDialog reads it.
        idleFor(3000);
        AlertDialog consent = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("Consent: " + shadowOf(consent).getMessage());
        // Declining starts the next activity, which nextStartedActivity then hands to launch.
        consent.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        System.out.println("Opened " + launch(nextStartedActivity()).getLocalClassName());

        // Granted before the share is launched, so any check of this permission during it passes.
        shadowOf(app()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        Intent share = new Intent(Intent.ACTION_SEND).setClass(app(), MainActivity.class)
                .setType("video/*").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(media));
        launch(share);
        // The activity that MainActivity started for the share; launching it starts the retrieval
        // service.
        Activity details = launch(nextStartedActivity());
        System.out.println("Opened " + details.getLocalClassName() + " on " + media + "; the details come in a while.");
        // Services run one at a time, each followed by idle, so their results are delivered before
        // the tabs are read.
        runServices();

        AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // For an unreadable file the activity shows an alert instead of tabs, so its texts are
        // printed.
        if (alert != null && alert.isShowing())
            print(alert.getWindow().getDecorView());

        // Empty when the format result never came, since the pager is filled only then.
        for (Fragment tab : ((FragmentActivity) details).getSupportFragmentManager().getFragments())
        {
            System.out.println("\n== " + tab.getClass().getSimpleName());
            print(tab.getView());
        }
    }

    /** Prints each shown text view with an id, as "id: text". */
    private static void print(View view)
    {
        // A tab's view is null before it is created; a hidden view's children are skipped too.
        if (view == null || view.getVisibility() != View.VISIBLE)
            return;
        // Buttons are TextViews too and are left out; a view needs an id for getResourceEntryName
        // to name it.
        if (view instanceof TextView && !(view instanceof Button) && view.getId() != View.NO_ID)
        {
            CharSequence text = ((TextView) view).getText();
            if (text.length() > 0)
                System.out.println(view.getResources().getResourceEntryName(view.getId()) + ": " + text);
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
