/*
 * Drives the gallery's long-press actions against the test media store: renaming, deleting,
 * playing, sharing and the more-options link. Each test starts from a fresh store holding
 * other.mkv and clip.mkv and a newly launched gallery; because the store returns rows newest
 * first, clip.mkv is row 0. onRow and click are shared helpers that idle after each step, so
 * dialogs and list updates settle before they are read.
 */
package com.briderio.media_information.activity;

import static com.briderio.media_information.TestMedia.string;
import static com.briderio.media_information.TestMedia.text;
import static com.briderio.media_information.host.AppHost.app;
import static com.briderio.media_information.host.AppHost.idle;
import static com.briderio.media_information.host.AppHost.launch;
import static com.briderio.media_information.host.AppHost.nextStartedActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.briderio.media_information.MediaStoreProvider;
import com.briderio.media_information.R;
import com.briderio.media_information.TestMedia;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/**
 * The phone gallery's file actions; GalleryActions.onRow also drives the tablet's gallery.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryActionsTest
{
    /**
     * Positions of the actions in the long-press list, as passed to clickOnItem.
     */
    static final int PLAY = 0, MORE = 1, DELETE = 2, SHARE = 3, RENAME = 4;
    private final File clip = new File(Environment.getExternalStorageDirectory(), "clip.mkv");
    private final File other = new File(Environment.getExternalStorageDirectory(), "other.mkv");
    private MediaStoreProvider store;
    private RecyclerView list;

    /** A media store with other.mkv and, newest, clip.mkv. */
    static MediaStoreProvider storeOf(File... files) throws Exception
    {
        // Storage is set mounted and this provider is registered under the media store authority
        // before any gallery queries it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MediaStoreProvider store = Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        for (File file : files)
        {
            // Missing files get their own name as content, so they exist and have a nonzero size.
            if (!file.exists())
                TestMedia.write(file, file.getName());
            // Each file goes into the video table as 3000 ms at 160x120; the last file given
            // becomes the newest row.
            store.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, file, 3000, 160, 120);
        }
        return store;
    }

    /** Long-presses the row and picks the action from the list that comes up; returns the next dialog. */
    static AlertDialog onRow(RecyclerView list, int row, int action)
    {
        // idle after the long press shows the action list, and idle after the pick lets the action
        // open its dialog; when the action opens none, the latest dialog is still the action list.
        list.getChildAt(row).performLongClick();
        idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(action);
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void click(AlertDialog dialog, int button)
    {
        dialog.getWindow().getDecorView().findViewById(button).performClick();
        // idle lets the click's effects show before the caller checks them.
        idle();
    }

    @Before
    public void openGallery() throws Exception
    {
        // Runs before each test, so each test starts with both files present and two rows.
        store = storeOf(other, clip);
        list = (RecyclerView) launch(new Intent(app(), MediaGalleryActivity.class)).findViewById(R.id.rv_media_gallery);
    }

    @Test
    public void renameToATakenNameKeepsAskingAndAFreeNameRenamesTheFileAndRow() throws Exception
    {
        AlertDialog input = onRow(list, 0, RENAME);
        EditText name = (EditText) input.getWindow().getDecorView().findViewById(R.id.et_input);

        name.setText("other.mkv");
        click(input, R.id.btn_positive);
        // other.mkv already exists, so the name is refused with an error and the dialog stays
        // open.
        assertEquals(string(R.string.message_duplicate_file_name), name.getError().toString());
        assertTrue(input.isShowing());

        name.setText("renamed.mkv");
        click(input, R.id.btn_positive);
        assertFalse(input.isShowing());
        assertFalse(clip.exists());
        assertTrue(new File(clip.getParent(), "renamed.mkv").exists());
        // The row shows the new name without its extension.
        assertEquals("renamed", text(list.getChildAt(0), R.id.txt_videoName));
    }

    @Test
    public void deleteAsksThenRemovesTheFileAndItsRow() throws Exception
    {
        AlertDialog question = onRow(list, 0, DELETE);
        // The question names the file without its extension.
        assertEquals(string(R.string.message_delete_video_confirmation, "clip"), text(question.getWindow().getDecorView(), R.id.txt_message));

        click(question, R.id.btn_options_a);

        assertFalse(clip.exists());
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("other", text(list.getChildAt(0), R.id.txt_videoName));
        // The "_data = ?" query with the old path must find no row, showing the store entry went
        // too.
        try (Cursor rows = store.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.MediaColumns.DATA},
                MediaStore.MediaColumns.DATA + " = ?", new String[]{clip.getAbsolutePath()}, null))
        {
            assertEquals(0, rows.getCount());
        }
    }

    @Test
    public void anEntryWhoseFileIsGoneIsDeletedAtOnceAndTheLastDeletionLeavesThePlaceholder() throws Exception
    {
        assertTrue(clip.delete());
        // With the file gone, picking an action removes its entry without a question, leaving only
        // other.mkv.
        onRow(list, 0, 0);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("other", text(list.getChildAt(0), R.id.txt_videoName));

        click(onRow(list, 0, DELETE), R.id.btn_options_a);
        // Deleting the last entry leaves one child, a TextView with the empty-gallery text.
        assertEquals(1, list.getChildCount());
        assertEquals(string(R.string.gallery_empty), ((TextView) list.getChildAt(0)).getText().toString());
    }

    @Test
    public void playAndShareGoToAChooserWithTheContentUriAndTypeAndMoreOptionsToTheEditorsStorePage() throws Exception
    {
        ComponentName player = new ComponentName("com.example.player", "com.example.player.Player");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(player);
        IntentFilter plays = new IntentFilter(Intent.ACTION_VIEW);
        plays.addDataType("video/*");
        plays.addDataType("audio/*");
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(player, plays);

        onRow(list, 0, PLAY);
        // The view intent is wrapped in a chooser, carried in EXTRA_INTENT, and points at the
        // app's own content Uri for the file.
        Intent play = nextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(Uri.parse("content://com.briderio.media_information.provider/external/clip.mkv"), play.getData());
        assertEquals("video/*", play.getType());

        onRow(list, 0, MORE);
        // More options opens the editor's store page through a market Uri.
        assertEquals(Uri.parse("market://details?id=com.briderio.videoandimageeditor"), nextStartedActivity().getData());

        File song = new File(Environment.getExternalStorageDirectory(), "song.mp3");
        TestMedia.write(song, "song");
        // song.mp3 goes into the audio table; with the spinner at index 1 the list reloads after
        // idle, and the song, the only audio row, is row 0.
        store.add(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song, 61000, 0, 0);
        ((Spinner) ((View) list.getParent()).findViewById(R.id.spn_media_type)).setSelection(1);
        idle();
        onRow(list, 0, PLAY);
        assertEquals("audio/*", ((Intent) nextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        onRow(list, 0, SHARE);
        Intent share = nextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Share sends the same kind of content Uri as a stream, with the audio type.
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("audio/*", share.getType());
        assertEquals(Uri.parse("content://com.briderio.media_information.provider/external/song.mp3"), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
