/*
 * Tests of picking media. Once storage permission is granted, MainActivity opens
 * MediaGalleryActivity. The gallery lists rows from a test MediaStore provider, and its spinner
 * switches to audio and saves that choice in the default preferences. Tapping a row starts
 * MediaInfoActivity with the file's path. Recreating MainActivity while the gallery is open starts
 * no second gallery, and a denied storage permission finishes MainActivity.
 */
package com.briderio.media_information.activity;

import static com.briderio.media_information.TestMedia.text;
import static com.briderio.media_information.host.AppHost.app;
import static com.briderio.media_information.host.AppHost.idle;
import static com.briderio.media_information.host.AppHost.launch;
import static com.briderio.media_information.host.AppHost.nextStartedActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;

import com.briderio.media_information.MediaStoreProvider;
import com.briderio.media_information.TestMedia;
import com.briderio.media_information.R;
import com.briderio.media_information.b.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PickMediaTest
{
    @Test
    public void galleryListsVideosRemembersAudioAndOpensTappedFile() throws Exception
    {
        // The storage state must read as mounted, or the files below under the external storage
        // directory would not count as available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers the test provider under the MediaStore authority, so the app's queries for
        // media land on rows added by this test.
        MediaStoreProvider store = Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        File video = new File(Environment.getExternalStorageDirectory(), "holiday.mp4");
        File song = new File(Environment.getExternalStorageDirectory(), "song.mp3");
        // The contents "video" and "song" are 5 and 4 bytes long, which gives the "5 B" and "4 B"
        // sizes checked below.
        TestMedia.write(video, "video");
        TestMedia.write(song, "song");
        // 3725000 ms is 1 h 2 min 5 s, hence "01:02:05" in the row.
        store.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, video, 3725000, 1920, 1080);
        // 61000 ms is 1 min 1 s, shown as "00:01:01"; audio has no resolution, so width and height
        // are 0.
        store.add(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song, 61000, 0, 0);
        shadowOf(app()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");

        launch(new Intent(app(), MainActivity.class));
        // MainActivity itself shows nothing to check; the intent it started is launched to get the
        // gallery.
        MediaGalleryActivity gallery = launch(nextStartedActivity());

        RecyclerView list = (RecyclerView) gallery.findViewById(R.id.rv_media_gallery);
        View row = list.getChildAt(0);
        assertEquals("holiday", text(row, R.id.txt_videoName));
        assertEquals("01:02:05", text(row, R.id.txt_duration));
        assertTrue(text(row, R.id.txt_details).startsWith("5 B | mp4 | "));

        ((Spinner) gallery.findViewById(R.id.spn_media_type)).setSelection(1);
        // Lets the list reload after the spinner selection before row 0 is read again.
        idle();
        row = list.getChildAt(0);
        assertEquals("song", text(row, R.id.txt_audioName));
        assertTrue(text(row, R.id.txt_details).startsWith("4 B | 00:01:01 | "));
        // Spinner position 1 is the audio type, and it is saved straight away on selection.
        assertEquals(AppConstants.GALLERY_TYPE_AUDIO,
                PreferenceManager.getDefaultSharedPreferences(app()).getInt(AppConstants.PREF_GALLERY_TYPE, 0));

        row.performClick();
        Intent details = nextStartedActivity();
        assertEquals(MediaInfoActivity.class.getName(), details.getComponent().getClassName());
        // The extra carries the plain file path, not a content URI.
        assertEquals(song.getPath(), details.getStringExtra(AppConstants.EXTRA_INTENT_DATA));
    }

    @Test
    public void turningThePhoneWhileTheGalleryIsOpenStartsNoSecondGallery() throws Exception
    {
        shadowOf(app()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        // setup runs create, start and resume; with the permission already granted, MainActivity
        // goes straight to the gallery.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(MediaGalleryActivity.class.getName(), nextStartedActivity().getComponent().getClassName());

        // recreate stands for a configuration change such as rotation, and the new instance must
        // not start the gallery again.
        main.recreate();

        assertNull(nextStartedActivity());
    }

    @Test
    public void deniedStoragePermissionFinishes() throws Exception
    {
        MainActivity main = launch(new Intent(app(), MainActivity.class));

        // Calls the permission callback directly with a denial, as the system would after the user
        // refuses the prompt.
        main.onRequestPermissionsResult(76, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                new int[]{PackageManager.PERMISSION_DENIED});

        assertTrue(main.isFinishing());
    }
}
