/*
 * Tests of files shared into MainActivity through ACTION_SEND with EXTRA_STREAM. A file URI is
 * turned into its path and opens MediaInfoActivity on a phone, or MediaInfoActivityTablets under a
 * tablet-sized configuration. A content URI that the media store cannot resolve to a file shows a
 * try-again toast and finishes.
 */
package com.briderio.media_information.activity;

import static com.briderio.media_information.host.AppHost.app;
import static com.briderio.media_information.host.AppHost.launch;
import static com.briderio.media_information.host.AppHost.nextStartedActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.briderio.media_information.MediaStoreProvider;
import com.briderio.media_information.R;
import com.briderio.media_information.b.AppConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ShareTest
{
    private final File clip = new File(Environment.getExternalStorageDirectory(), "clip.mkv");

    @Before
    public void grantStorage()
    {
        // Granted before each test so MainActivity does not stop at the storage permission step.
        shadowOf(app()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
    }

    private MainActivity share(Uri uri) throws Exception
    {
        // A video MIME type with the URI in EXTRA_STREAM, matching what other apps put in a share
        // intent.
        return launch(new Intent(Intent.ACTION_SEND).setClass(app(), MainActivity.class).setType("video/*")
                .putExtra(Intent.EXTRA_STREAM, uri));
    }

    private void assertSharedClipOpens(Class<?> screen) throws Exception
    {
        share(Uri.fromFile(clip));

        Intent details = nextStartedActivity();
        assertEquals(screen.getName(), details.getComponent().getClassName());
        assertEquals(clip.getPath(), details.getStringExtra(AppConstants.EXTRA_INTENT_DATA));
    }

    @Test
    public void sharedFileOpensDetailsOnPhone() throws Exception
    {
        assertSharedClipOpens(MediaInfoActivity.class);
    }

    @Test
    @Config(qualifiers = "w1024dp-h768dp")
    public void sharedFileOpensTabletScreenOnTablet() throws Exception
    {
        assertSharedClipOpens(MediaInfoActivityTablets.class);
    }

    @Test
    public void uriWithNoFileBehindItSaysTryAgainAndFinishes() throws Exception
    {
        // The provider is registered but holds no rows, so the content URI resolves to no file.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);

        MainActivity main = share(Uri.parse("content://media/external/video/media/7"));

        assertEquals(app().getString(R.string.message_try_again), ShadowToast.getTextOfLatestToast());
        assertTrue(main.isFinishing());
    }
}
