/*
 * Opens the details screen for a media path and checks what its tabs show, against the test clip
 * and against ffprobe's own packet sizes. It also checks that a non-media file gets an alert whose
 * button closes the screen. openDetails is also the entry point for the export and graph tests.
 */
package com.briderio.media_information.activity;

import static com.briderio.media_information.TestMedia.tab;
import static com.briderio.media_information.TestMedia.text;
import static com.briderio.media_information.host.AppHost.app;
import static com.briderio.media_information.host.AppHost.idle;
import static com.briderio.media_information.host.AppHost.launch;
import static com.briderio.media_information.host.AppHost.runServices;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.briderio.media_information.R;
import com.briderio.media_information.TestMedia;
import com.briderio.media_information.b.AppConstants;
import com.briderio.media_information.fragments.AudioInfoFragment;
import com.briderio.media_information.fragments.GeneralInfoFragment;
import com.briderio.media_information.fragments.SubtitleInfoFragment;
import com.briderio.media_information.fragments.VideoInfoFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class DetailsTest
{
    public static MediaInfoActivity openDetails(File media) throws Exception
    {
        // The file path travels in the EXTRA_INTENT_DATA extra; runServices is called before
        // returning so the tabs are filled when the caller reads them.
        MediaInfoActivity details = launch(new Intent(app(), MediaInfoActivity.class)
                .putExtra(AppConstants.EXTRA_INTENT_DATA, media.getPath()));
        runServices();
        return details;
    }

    private static View firstRow(MediaInfoActivity details, Class<? extends android.support.v4.app.Fragment> type)
    {
        // Each stream tab is a RecyclerView; child 0 is the row of its first stream of that kind.
        return ((RecyclerView) tab(details, type)).getChildAt(0);
    }

    @Test
    public void clipShowsEveryTabWithSizesAndFrameCounts() throws Exception
    {
        MediaInfoActivity details = openDetails(TestMedia.clip("clip.mkv"));

        View general = tab(details, GeneralInfoFragment.class);
        assertEquals("clip.mkv", text(general, R.id.txt_file_name));
        assertEquals("matroska,webm(Matroska / WebM)", text(general, R.id.txt_format));
        // Video, audio and subtitle make three streams.
        assertEquals("3", text(general, R.id.txt_no_of_streams));
        assertEquals("00:00:03", text(general, R.id.txt_duration));
        // Sizes read like "12.3 kB(45.67%)": one decimal of kB, then a two-decimal share in
        // brackets.
        assertTrue(text(general, R.id.txt_video_size).matches("\\d+\\.\\d kB\\(\\d+\\.\\d\\d%\\)"));
        assertTrue(text(general, R.id.txt_audio_size).matches("\\d+\\.\\d kB\\(\\d+\\.\\d\\d%\\)"));
        // The clip carries no attachments.
        assertEquals(app().getString(R.string.all_not_available), text(general, R.id.txt_attach_size));

        View video = firstRow(details, VideoInfoFragment.class);
        assertEquals("h264", text(video, R.id.txt_codec_name));
        assertEquals("160", text(video, R.id.txt_width));
        // 3 s at 10 frames a second gives 30 frames.
        assertEquals("30", text(video, R.id.txt_nb_frames));
        assertEquals(View.VISIBLE, video.findViewById(R.id.hsv_nb_frames).getVisibility());

        View audio = firstRow(details, AudioInfoFragment.class);
        assertEquals("44100", text(audio, R.id.txt_sample_rate));
        // AAC frames hold 1024 samples, so 3 s at 44100 Hz makes about 129 frames; the bound is
        // kept loose.
        assertTrue(Integer.parseInt(text(audio, R.id.txt_nb_frames)) > 100);

        assertEquals("SubRip subtitle", text(firstRow(details, SubtitleInfoFragment.class), R.id.txt_codec_name));
    }

    @Test
    public void audioSizeIsTheSumOfTheAudioPacketSizesWhenPacketsCarrySkipSamples() throws Exception
    {
        File tone = new File(Environment.getExternalStorageDirectory(), "tone.mp3");
        TestMedia.run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "sine=frequency=300", "-t", "2", tone.getPath());
        // The expected size is ffprobe's sum of the audio packet sizes, one size per output line.
        long sum = 0;
        for (String size : TestMedia.run("ffprobe", "-v", "quiet", "-select_streams", "a", "-show_entries", "packet=size",
                "-of", "default=nokey=1:noprint_wrappers=1", tone.getPath()).trim().split("\n"))
            sum += Long.parseLong(size.trim());

        MediaInfoActivity details = openDetails(tone);

        String shown = text(tab(details, GeneralInfoFragment.class), R.id.txt_audio_size);
        // Locale.US keeps the decimal point; a sum of 32600 bytes must show as "32.6 kB", the text
        // before the bracket.
        assertEquals(String.format(Locale.US, "%.1f kB", sum / 1000.0), shown.substring(0, shown.indexOf('(')));
    }

    @Test
    public void fileThatIsNotMediaGivesAlertThatClosesScreen() throws Exception
    {
        // A text file named .mkv cannot be read as media.
        MediaInfoActivity details = openDetails(TestMedia.notMedia());

        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app().getString(R.string.error_message_unreadable_media), TestMedia.text(alert.getWindow().getDecorView(), R.id.txt_message));
        alert.getWindow().getDecorView().findViewById(R.id.rl_btn_positive).performClick();
        // idle lets the click's finish take effect before isFinishing is checked.
        idle();
        assertTrue(details.isFinishing());
    }
}
