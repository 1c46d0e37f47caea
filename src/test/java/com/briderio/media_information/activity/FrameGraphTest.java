/*
 * Opens the frame graph from a stream row and compares each plotted series with the frames ffprobe
 * lists for that stream. It then checks leaving the graph, both after its data arrived and before.
 * ffprobeFrames and points format every point as "x,y" from floats, so chart entries and ffprobe
 * output compare as equal lists of strings. Tests that skip runServices keep the graph waiting for
 * data.
 */
package com.briderio.media_information.activity;

import static com.briderio.media_information.TestMedia.tab;
import static com.briderio.media_information.host.AppHost.app;
import static com.briderio.media_information.host.AppHost.idle;
import static com.briderio.media_information.host.AppHost.launch;
import static com.briderio.media_information.host.AppHost.nextStartedActivity;
import static com.briderio.media_information.host.AppHost.runServices;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.briderio.media_information.R;
import com.briderio.media_information.TestMedia;
import com.briderio.media_information.b.AppConstants;
import com.briderio.media_information.b.FrameStats;
import com.briderio.media_information.fragments.AudioInfoFragment;
import com.briderio.media_information.fragments.VideoInfoFragment;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.g.b.e;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class FrameGraphTest
{
    /** "x,y" of each frame of the stream, by picture type ("" for audio), as ffprobe lists them. */
    private static Map<String, List<String>> ffprobeFrames(File media, String stream) throws Exception
    {
        // Compact output puts each frame on one line as key=value pairs joined by '|'.
        String listed = TestMedia.run("ffprobe", "-v", "quiet", "-show_frames", "-select_streams", stream,
                "-show_entries", "frame=pts_time,pkt_size,pict_type", "-of", "compact", media.getPath());
        Map<String, List<String>> frames = new LinkedHashMap<>();
        // pict_type is optional: audio frames have none, so group 4 stays null and those frames
        // fall under "".
        Matcher frame = Pattern.compile("pts_time=([\\d.]+)\\|pkt_size=(\\d+)(\\|pict_type=(\\w))?").matcher("");
        for (String line : listed.split("\n"))
            if (frame.reset(line).find())
            {
                String type = frame.group(4) == null ? "" : frame.group(4);
                // Float parsing turns "0.100000" and "512" into "0.1" and "512.0", the same text
                // the chart's float entries print; LinkedHashMap keeps the order in which types
                // first appear.
                frames.computeIfAbsent(type, t -> new ArrayList<>())
                        .add(Float.parseFloat(frame.group(1)) + "," + Float.parseFloat(frame.group(2)));
            }
        return frames;
    }

    private static List<String> points(e series)
    {
        List<String> points = new ArrayList<>();
        for (com.github.mikephil.charting.d.i entry : series.getEntries())
            points.add(entry.getX() + "," + entry.getY());
        return points;
    }

    private static FrameGraphActivity openGraph(MediaInfoActivity details, Class<? extends Fragment> tab) throws Exception
    {
        ((RecyclerView) tab(details, tab)).getChildAt(0).findViewById(R.id.btn_bitrate_graph).performClick();
        FrameGraphActivity graph = launch(nextStartedActivity());
        runServices();
        return graph;
    }

    @Test
    public void graphsPlotTheStreamsFramesAndLeavingCountsThem() throws Exception
    {
        File clip = TestMedia.clip("clip.mkv");
        MediaInfoActivity details = DetailsTest.openDetails(clip);

        FrameGraphActivity videoGraph = openGraph(details, VideoInfoFragment.class);
        List<e> series = ((LineChart) videoGraph.findViewById(R.id.lineChart1)).getData().getDataSets();
        Map<String, List<String>> frames = ffprobeFrames(clip, "V:0");
        // One series per picture type, each listing that type's frames in ffprobe's order.
        assertEquals(3, series.size());
        assertEquals("I Frames", series.get(0).getLabel());
        assertEquals(frames.get("I"), points(series.get(0)));
        assertEquals("P Frames", series.get(1).getLabel());
        assertEquals(frames.get("P"), points(series.get(1)));
        assertEquals("B Frames", series.get(2).getLabel());
        assertEquals(frames.get("B"), points(series.get(2)));

        videoGraph.onBackPressed();
        assertTrue(videoGraph.isFinishing());
        // Leaving after the graph was drawn finishes at once and counts one graph created.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app()).getInt(AppConstants.PREF_TOTAL_GRAPH_CREATED, 0));

        FrameGraphActivity audioGraph = openGraph(details, AudioInfoFragment.class);
        series = ((LineChart) audioGraph.findViewById(R.id.lineChart1)).getData().getDataSets();
        assertEquals(1, series.size());
        // Audio frames have no picture type, so one series holds them all.
        assertEquals(ffprobeFrames(clip, "a:0").get(""), points(series.get(0)));
    }

    @Test
    public void leavingBeforeTheDataAsksThenStopsTheServiceAndCloses() throws Exception
    {
        // A hand-built FrameStats and no runServices leave the graph still waiting for its data
        // when back is pressed.
        FrameStats stats = new FrameStats();
        stats.video = true;
        stats.contentPath = TestMedia.clip("clip.mkv").getPath();
        FrameGraphActivity graph = launch(new Intent(app(), FrameGraphActivity.class).putExtra(AppConstants.EXTRA_INTENT_DATA, stats));

        graph.onBackPressed();
        idle();
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app().getString(R.string.stop_graph_confirmation), TestMedia.text(question.getWindow().getDecorView(), R.id.txt_message));
        // Option a confirms: a "stop" broadcast goes out and the screen finishes.
        question.getWindow().getDecorView().findViewById(R.id.btn_options_a).performClick();

        assertEquals("stop", shadowOf(app()).getBroadcastIntents().get(0).getAction());
        assertTrue(graph.isFinishing());
    }

    @Test
    public void turnedBeforeTheDataArrivesKeepsWaiting() throws Exception
    {
        FrameStats stats = new FrameStats();
        stats.contentPath = TestMedia.clip("clip.mkv").getPath();
        ActivityController<FrameGraphActivity> graph = Robolectric.buildActivity(FrameGraphActivity.class,
                new Intent(app(), FrameGraphActivity.class).putExtra(AppConstants.EXTRA_INTENT_DATA, stats)).setup();

        // recreate runs a configuration change while the data is still pending; the loading
        // indicator must stay up after it.
        graph.recreate();

        assertEquals(View.VISIBLE, graph.get().findViewById(R.id.pb_loading).getVisibility());
    }
}
