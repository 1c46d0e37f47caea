/*
 * Exports the test clip's details in each format the export menu offers and reads each file back
 * from the clip's folder. Every export must end in a saved message naming the file, and a repeated
 * export must pick a new name instead of overwriting.
 */
package com.briderio.media_information.activity;

import static com.briderio.media_information.host.AppHost.idle;
import static com.briderio.media_information.host.AppHost.runServices;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.briderio.media_information.R;
import com.briderio.media_information.TestMedia;
import com.briderio.media_information.fragments.GeneralInfoFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ExportTest
{
    private static String export(MediaInfoActivity details, int type, String fileName) throws Exception
    {
        // The menu opens a list of formats, shown after idle; type is the index picked in it.
        shadowOf(details).clickMenuItem(R.id.action_export);
        idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(type);
        // runServices lets the writing finish before the saved message is read.
        runServices();
        AlertDialog saved = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(TestMedia.string(R.string.message_export_saved, fileName),
                TestMedia.text(saved.getWindow().getDecorView(), R.id.txt_message));
        // The file sits beside the media whose path is in the "IntentData" extra.
        File file = new File(new File(details.getIntent().getStringExtra("IntentData")).getParent(), fileName);
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    @Test
    public void eachTypeIsWrittenBesideTheClipUnderAFreeName() throws Exception
    {
        MediaInfoActivity details = DetailsTest.openDetails(TestMedia.clip("clip.mkv"));
        String videoSize = TestMedia.text(TestMedia.tab(details, GeneralInfoFragment.class), R.id.txt_video_size);
        String audioSize = TestMedia.text(TestMedia.tab(details, GeneralInfoFragment.class), R.id.txt_audio_size);

        // Indexes 0 to 4 give JSON, XML, CSV, INI and plain text, as the content checked below
        // shows.
        String json = export(details, 0, "clip.json");
        assertTrue(json.startsWith("{\"streams\":[{\"index\":0,\"codec_name\":\"h264\""));
        assertTrue(json.contains("\"video_size\":\"" + videoSize + "\",\"audio_size\":\"" + audioSize + "\""));
        assertTrue(json.contains("\"created_using\":"));

        String xml = export(details, 1, "clip.xml");
        assertTrue(xml.startsWith("<ffprobe>"));
        assertTrue(xml.contains("<tag key=\"video_size\" value=\"" + videoSize + "\"/>"));
        assertTrue(xml.contains("<tag key=\"audio_size\" value=\"" + audioSize + "\"/>"));

        // One line per stream (video, audio, subtitle), then the format line: four lines in all.
        String[] csv = export(details, 2, "clip.csv").split(System.lineSeparator());
        assertEquals(4, csv.length);
        assertTrue(csv[0].startsWith("stream,0,h264,"));
        assertTrue(csv[1].startsWith("stream,1,aac,"));
        assertTrue(csv[3].startsWith("format,"));
        assertTrue(csv[3].endsWith("," + videoSize + "," + audioSize));

        String ini = export(details, 3, "clip.ini");
        assertTrue(ini.startsWith("# ffprobe output"));
        assertTrue(ini.contains("[format]"));
        // The INI output omits the size tags that the other formats carry.
        assertFalse(ini.contains("video_size"));

        String text = export(details, 4, "clip.txt");
        assertTrue(text.startsWith("[STREAM]"));
        assertTrue(text.contains("TAG:video_size=" + videoSize));
        assertTrue(text.contains("TAG:audio_size=" + audioSize));

        // clip.json now exists, so the same export goes to clip2.json with identical content.
        assertEquals(json, export(details, 0, "clip2.json"));
    }
}
