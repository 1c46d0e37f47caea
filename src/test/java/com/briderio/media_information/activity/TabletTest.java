/*
 * Tests of the tablet screen, where the gallery sits beside the details. Tapping a row loads that
 * file's details once runServices runs the queued service work, and a tap while a file is still
 * loading is refused with a wait toast. Rename and delete work from the gallery rows through the
 * helpers shared with GalleryActionsTest. A GalleryFragment that is detached and attached again
 * still lists its files.
 */
package com.briderio.media_information.activity;

import static com.briderio.media_information.TestMedia.string;
import static com.briderio.media_information.TestMedia.tab;
import static com.briderio.media_information.TestMedia.text;
import static com.briderio.media_information.activity.GalleryActionsTest.DELETE;
import static com.briderio.media_information.activity.GalleryActionsTest.RENAME;
import static com.briderio.media_information.activity.GalleryActionsTest.click;
import static com.briderio.media_information.activity.GalleryActionsTest.onRow;
import static com.briderio.media_information.activity.GalleryActionsTest.storeOf;
import static com.briderio.media_information.host.AppHost.app;
import static com.briderio.media_information.host.AppHost.launch;
import static com.briderio.media_information.host.AppHost.runServices;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.briderio.media_information.R;
import com.briderio.media_information.TestMedia;
import com.briderio.media_information.b.AppConstants;
import com.briderio.media_information.fragments.GalleryFragment;
import com.briderio.media_information.fragments.GeneralInfoFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * Every test here runs on a 1024x768 dp screen so the tablet layout is used.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp")
public class TabletTest
{
    @Test
    public void galleryBesideTheDetailsLoadsEachTappedFileInTurn() throws Exception
    {
        storeOf(TestMedia.clip("first.mkv"), TestMedia.clip("second.mkv"));
        MediaInfoActivityTablets screen = launch(new Intent(app(), MediaInfoActivityTablets.class));
        RecyclerView gallery = (RecyclerView) screen.findViewById(R.id.rv_media_gallery);
        // Before any tap, the placeholder text fills the details pane.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.txt_no_media_selected).getVisibility());
        assertEquals(2, gallery.getAdapter().getItemCount());

        // Row 0 holds second.mkv in this list, as the file name checked below shows.
        gallery.getChildAt(0).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.txt_no_media_selected).getVisibility());
        gallery.getChildAt(1).performClick();
        // This tap came while row 0's job was still pending, so it was refused with a toast and
        // row 0's file is the one that loads.
        assertEquals(string(R.string.wait_for_process_finish), ShadowToast.getTextOfLatestToast());
        runServices();
        assertEquals("second.mkv", text(tab(screen, GeneralInfoFragment.class), R.id.txt_file_name));

        gallery.getChildAt(1).performClick();
        runServices();
        assertEquals("first.mkv", text(tab(screen, GeneralInfoFragment.class), R.id.txt_file_name));
        // Only the two completed loads count; the refused tap adds nothing.
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(app()).getInt(AppConstants.PREF_TOTAL_VIDEOS_ANALYZED, 0));
    }

    @Test
    public void galleryBesideTheDetailsRenamesAndDeletes() throws Exception
    {
        File first = TestMedia.clip("first.mkv"), second = TestMedia.clip("second.mkv");
        storeOf(first, second);
        RecyclerView gallery = (RecyclerView) launch(new Intent(app(), MediaInfoActivityTablets.class)).findViewById(R.id.rv_media_gallery);

        // Row 0 is second.mkv, so that is the file renamed to renamed.mkv.
        AlertDialog input = onRow(gallery, 0, RENAME);
        ((EditText) input.getWindow().getDecorView().findViewById(R.id.et_input)).setText("renamed.mkv");
        click(input, R.id.btn_positive);
        assertFalse(input.isShowing());
        assertTrue(new File(second.getParent(), "renamed.mkv").exists());
        // The row shows the new name without its extension.
        assertEquals("renamed", text(gallery.getChildAt(0), R.id.txt_videoName));

        // Row 1 is first.mkv; btn_options_a is the button that confirms the deletion.
        click(onRow(gallery, 1, DELETE), R.id.btn_options_a);
        assertFalse(first.exists());
        assertEquals(1, gallery.getAdapter().getItemCount());

        // Removes the last file behind the gallery's back, so the next row action finds nothing
        // left and the list shows only the empty message.
        assertTrue(new File(second.getParent(), "renamed.mkv").delete());
        onRow(gallery, 0, 0);
        assertEquals(string(R.string.gallery_empty), ((TextView) gallery.getChildAt(0)).getText().toString());
    }

    @Test
    public void galleryShownAgainAfterItsViewWasDroppedStillListsTheFiles() throws Exception
    {
        storeOf(TestMedia.clip("first.mkv"));
        FragmentActivity screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment gallery = new GalleryFragment();
        // commitNow applies each transaction synchronously, so the view exists or is gone before
        // the next line runs.
        screen.getSupportFragmentManager().beginTransaction().add(android.R.id.content, gallery).commitNow();

        // Detach drops the fragment's view and attach rebuilds it, which must refill the adapter
        // rather than leave it empty.
        screen.getSupportFragmentManager().beginTransaction().detach(gallery).commitNow();
        screen.getSupportFragmentManager().beginTransaction().attach(gallery).commitNow();

        assertEquals(1, ((RecyclerView) gallery.getView().findViewById(R.id.rv_media_gallery)).getAdapter().getItemCount());
    }
}
