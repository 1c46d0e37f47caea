/*
 * Tests that stopping a metadata job affects only that job. Opening MediaInfoActivity starts
 * MetadataRetrievalService. The test runs the service's onHandleIntent on a worker thread and
 * keeps idling the main looper until the first details appear, then backs out. The details left
 * behind must show the later steps as not done: audio and subtitle sizes unavailable and the frame
 * count still loading. The same service instance then handles the job for a second file, which
 * must run to the end, so the stop did not carry over.
 */
package com.briderio.media_information.service;

import static com.briderio.media_information.TestMedia.string;
import static com.briderio.media_information.TestMedia.text;
import static com.briderio.media_information.host.AppHost.app;
import static com.briderio.media_information.host.AppHost.idle;
import static com.briderio.media_information.host.AppHost.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.briderio.media_information.R;
import com.briderio.media_information.TestMedia;
import com.briderio.media_information.activity.MediaInfoActivity;
import com.briderio.media_information.b.AppConstants;
import com.briderio.media_information.fragments.GeneralInfoFragment;
import com.briderio.media_information.fragments.VideoInfoFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MetadataRetrievalServiceTest
{
    @Test
    public void stopBroadcastSkipsTheStepsStillToComeOfItsJobOnly() throws Exception
    {
        MediaInfoActivity details = launch(new Intent(app(), MediaInfoActivity.class)
                .putExtra(AppConstants.EXTRA_INTENT_DATA, TestMedia.clip("clip.mkv").getPath()));
        // The intent that the activity queued for the service, handled by hand below.
        final Intent job = shadowOf(app()).getNextStartedService();
        // The service is created but not started, so it processes only the intents passed to
        // onHandleIntent.
        final MetadataRetrievalService service = Robolectric.buildIntentService(MetadataRetrievalService.class, job).create().get();
        // The job runs off the main thread so the test can keep idling the main looper while
        // results are posted to the screen.
        Thread worker = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                service.onHandleIntent(job);
            }
        });
        worker.start();
        // Leaves as soon as the first details are shown, while the sizes are being measured.
        for (int wait = 0; wait < 600 && details.findViewById(R.id.pb_loading).getVisibility() == View.VISIBLE; wait++)
        {
            Thread.sleep(50);
            idle();
        }
        // Backing out of the details is what sends the stop broadcast for this job.
        details.onBackPressed();
        idle();
        // Waits up to 60 s for the job to end after the stop; the last idle delivers anything it
        // posted while finishing.
        worker.join(60000);
        idle();

        View general = TestMedia.tab(details, GeneralInfoFragment.class);
        assertEquals(string(R.string.all_not_available), text(general, R.id.txt_audio_size));
        assertEquals(string(R.string.all_not_available), text(general, R.id.txt_subtitle_size));
        View videoRow = ((RecyclerView) TestMedia.tab(details, VideoInfoFragment.class)).getChildAt(0);
        assertEquals(View.VISIBLE, videoRow.findViewById(R.id.pb_nb_frames).getVisibility());
        // The frame-count spinner is still showing and its value is hidden, so that step never
        // ran.
        assertEquals(View.GONE, videoRow.findViewById(R.id.hsv_nb_frames).getVisibility());

        MediaInfoActivity next = launch(new Intent(app(), MediaInfoActivity.class)
                .putExtra(AppConstants.EXTRA_INTENT_DATA, TestMedia.clip("next.mkv").getPath()));
        // The same service instance handles the next job, so a stop flag left over from the first
        // job would show here as an unavailable audio size.
        service.onHandleIntent(shadowOf(app()).getNextStartedService());
        idle();
        assertNotEquals(string(R.string.all_not_available), text(TestMedia.tab(next, GeneralInfoFragment.class), R.id.txt_audio_size));
    }
}
