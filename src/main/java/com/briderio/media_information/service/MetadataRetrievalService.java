/*
 * Runs ffprobe on the IntentService worker thread and reports what it finds through a
 * PendingIntent that the caller supplies, using an integer result code for each kind of message. A
 * job either reads per-frame packet data for one stream, for a graph, or reads format and stream
 * metadata and then packet-size totals per stream type and frame counts. Each ffprobe call goes
 * through FfprobeRunner with a listener that collects output lines, keeps the running Process and
 * stamps the time of the last line. The worker then polls until output has been quiet for long
 * enough. A stop broadcast, registered only while a job runs, sets the shared cancelled flag and
 * destroys the current process, so the remaining steps are skipped.
 */
package com.briderio.media_information.service;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.briderio.media_information.b.AppConstants;
import com.briderio.media_information.b.ExportParams;
import com.briderio.media_information.b.FrameStats;
import com.briderio.media_information.b.StreamInfo;
import com.briderio.media_information.b.FramePacket;
import com.briderio.media_information.b.ProcessListener;
import com.briderio.media_information.util.FfprobeRunner;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;

public class MetadataRetrievalService extends IntentService {

    public static int requestCode = 1222;
    /**
     * Set from the "pending_result" extra at the start of each job; every result and status code
     * of that job is sent through it.
     */
    PendingIntent pendingResult = null;
    private StopReceiver stopReceiver;
    /**
     * Written by StopReceiver and read by the job loop on the worker thread; volatile makes the
     * write visible there without locking.
     */
    private volatile boolean cancelled = false;
    /**
     * The ffprobe process currently running, if any. Listener callbacks set it when a process
     * starts and clear it when it exits, and StopReceiver destroys it.
     */
    private Process process = null;

    public MetadataRetrievalService() {
        // IntentService uses this name for its worker thread; intents are handled one at a time on
        // that thread.
        super(MetadataRetrievalService.class.getName());
    }

    /**
     * Retrieves graph data for media file
     */
    private void retrieveGraphData(final FrameStats stats) {
        try {
            ArrayList<String> command = new ArrayList<>();
            command.add("-show_frames");
            command.add("-select_streams");
            // Builds an ffprobe stream specifier from the type and the position within that type.
            // Video position 0 gives "V:0", which matches video streams that are not attached
            // pictures; audio position 1 gives "a:1".
            command.add(stats.video ? "V:" + String.valueOf(stats.streamPosition) : "a:" + String.valueOf(stats.streamPosition));
            command.add("-show_entries");
            command.add("frame=pict_type,pkt_size,pkt_pts_time");
            command.add("-print_format");
            command.add("json");
            command.add("-v");
            command.add("quiet");
            command.add(stats.contentPath);

            final StringBuilder output = new StringBuilder();
            // A one-element array, so the anonymous listener can update a value that this method
            // also reads.
            final long[] lastOutputTime = new long[]{new Date().getTime()};
            FfprobeRunner p = new FfprobeRunner(MetadataRetrievalService.this);
            p.execute(command, new ProcessListener() {
                @Override
                public void onProcessExited(int exitCode) {
                    // Clearing the field stops StopReceiver from destroying a process that has
                    // already ended.
                    process = null;
                }

                @Override
                public void onOutputLine(int stream, String line) {
                    // Lines before the first one starting with "{" are dropped, and later lines
                    // are joined without separators, which the JSON parse tolerates.
                    if (output.toString().length() != 0 || line.trim().startsWith("{"))
                        output.append(line);
                    // Every line, kept or dropped, counts as activity for the quiet-period check
                    // below.
                    lastOutputTime[0] = new Date().getTime();
                }

                @Override
                public void onProcessStarted(Process process) {
                    MetadataRetrievalService.this.process = process;
                }
            });
            // Waits in 500 ms steps until 1.5 s pass with no output line. If the last line came at
            // time 0, the checks at 500 and 1000 keep waiting and the check at 1500 ends the loop.
            // If ffprobe prints nothing, the wait ends about 1.5 s after the timestamp was first
            // set.
            while ((new Date().getTime()) - lastOutputTime[0] < (1000 + 500)) {
                Thread.sleep(500);
            }
            if (output.toString().length() > 0) {
                // Only the parsed frames list is copied onto the incoming stats, so the path,
                // stream position and type set by the caller are kept.
                stats.frames = new Gson().fromJson(output.toString().trim(), FrameStats.class).frames;
                // After a stop the intent goes out with no extra, but still with code 13.
                Intent result = new Intent();
                if (!cancelled) {
                    // For packet sizes 300, 4100 and 950, maxFrameSize becomes 4100 and
                    // minFrameSize becomes 300. An empty frames list leaves 0 and
                    // Integer.MAX_VALUE.
                    int minFrameSize = Integer.MAX_VALUE;
                    int maxFrameSize = 0;
                    for (FramePacket packet : stats.frames) {
                        if (maxFrameSize < packet.size)
                            maxFrameSize = packet.size;
                        if (minFrameSize > packet.size)
                            minFrameSize = packet.size;
                    }
                    stats.maxFrameSize = maxFrameSize;
                    stats.minFrameSize = minFrameSize;

                    result.putExtra(AppConstants.EXTRA_INTENT_DATA, stats);
                }
                // Code 13 carries the stats with frames and size bounds, for the graph.
                pendingResult.send(MetadataRetrievalService.this, 13, result);
            } else {
                // Code 12 means ffprobe produced no JSON to parse.
                pendingResult.send(MetadataRetrievalService.this, 12, null);
            }
        } catch (Exception e) {
            // A parse error, an interrupted sleep or a failed send all end up here, and the caller
            // is sent code 12. If that send also fails, the error is only logged.
            e.printStackTrace();
            try {
                pendingResult.send(MetadataRetrievalService.this, 12, null);
            } catch (PendingIntent.CanceledException e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Retrieves metadata and stream data for media file
     */
    private void retrieveMetadata(final String filePath) {
        try {
            ArrayList<String> command = new ArrayList<>();
            command.add("-show_format");
            command.add("-show_streams");
            command.add("-print_format");
            command.add("json");
            command.add("-v");
            command.add("quiet");
            command.add(filePath);

            final StringBuilder output = new StringBuilder();
            final long[] lastOutputTime = new long[]{new Date().getTime()};
            FfprobeRunner p = new FfprobeRunner(MetadataRetrievalService.this);
            p.execute(command, new ProcessListener() {
                @Override
                public void onProcessExited(int exitCode) {
                    process = null;
                }

                @Override
                public void onOutputLine(int stream, String line) {
                    if (output.toString().length() != 0 || line.trim().startsWith("{"))
                        output.append(line);
                    lastOutputTime[0] = new Date().getTime();
                }

                @Override
                public void onProcessStarted(Process process) {
                    MetadataRetrievalService.this.process = process;
                }
            });
            while ((new Date().getTime()) - lastOutputTime[0] < (1000 + 500)) {
                Thread.sleep(500);
            }
            // Lines are joined with no separator, so trimming only removes whitespace at the ends
            // of the joined text.
            String result = output.toString().trim();
            ExportParams info = null;
            if (result.length() > 0) {
                info = new Gson().fromJson(result, ExportParams.class);
            }
            // A parse that yields no format section is handled the same way as no output at all,
            // with code 7.
            if (info != null && info.format != null) {
                Intent res = new Intent();
                // The same intent is reused by every later step. Each putExtra under
                // EXTRA_INTENT_DATA replaces the value it held before, so each send carries only
                // that step's value.
                res.putExtra(AppConstants.EXTRA_INTENT_DATA, info);

                // Code 1 delivers the parsed metadata before the slower size and frame-count steps
                // start.
                pendingResult.send(MetadataRetrievalService.this, 1, res);

                // Each size step runs only when no stop has arrived and the file has that kind of
                // stream. Otherwise the step's paired code is sent with no data: 9 here, 8 for
                // audio, 10 for subtitles and 11 for the "t" streams.
                if (cancelled == false && info.hasVideo()) {
                    try {
                        //Extract video size
                        ArrayList<String> c = new ArrayList<>();
                        c.add("-v");
                        c.add("quiet");
                        c.add("-show_packets");
                        c.add("-select_streams");
                        c.add("v");
                        c.add("-show_entries");
                        c.add("packet=size");
                        c.add("-of");
                        // With nokey and noprint_wrappers, ffprobe prints each packet size as a
                        // bare number on its own line, which is what the listener below parses.
                        c.add("default=nokey=1:noprint_wrappers=1");
                        c.add(filePath);

                        // Sums one packet size per output line. For lines "1200" and "800" the
                        // total is 2000. The sum is a long, as a stream can exceed 2 GB.
                        final long[] length = new long[]{0};
                        // The runner created for the metadata call is reused, and the timestamp
                        // array is shared with it, so this wait counts from the most recent output
                        // line seen.
                        p.execute(c, new ProcessListener() {
                            @Override
                            public void onProcessExited(int exitCode) {
                                process = null;
                            }

                            @Override
                            public void onOutputLine(int stream, String line) {
                                lastOutputTime[0] = new Date().getTime();
                                try {
                                    // A line that is not a plain integer, such as an empty line,
                                    // throws here; it is logged and adds nothing to the sum.
                                    length[0] += Integer.parseInt(line);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onProcessStarted(Process process) {
                                MetadataRetrievalService.this.process = process;
                            }
                        });
                        while ((new Date().getTime()) - lastOutputTime[0] < (1000 + 500)) {
                            Thread.sleep(500);
                        }
                        // The long total is boxed into the extras and replaces the metadata object
                        // stored before.
                        res.putExtra(AppConstants.EXTRA_INTENT_DATA, length[0]);
                        // Code 3 carries the total video packet bytes.
                        pendingResult.send(MetadataRetrievalService.this, 3, res);
                    } catch (Exception e) {
                        // An exception anywhere in this step reports code 9 instead, and the
                        // remaining steps still run.
                        pendingResult.send(MetadataRetrievalService.this, 9, null);
                    }
                } else
                    pendingResult.send(MetadataRetrievalService.this, 9, null);

                if (cancelled == false && info.hasAudio()) {
                    try {
                        //Extract audio size
                        ArrayList<String> c = new ArrayList<>();
                        c.add("-v");
                        c.add("quiet");
                        c.add("-show_packets");
                        c.add("-select_streams");
                        c.add("a");
                        c.add("-show_entries");
                        c.add("packet=size");
                        c.add("-of");
                        c.add("default=nokey=1:noprint_wrappers=1");
                        c.add(filePath);

                        final long[] length = new long[]{0};
                        p.execute(c, new ProcessListener() {
                            @Override
                            public void onProcessExited(int exitCode) {
                                process = null;
                            }

                            @Override
                            public void onOutputLine(int stream, String line) {
                                lastOutputTime[0] = new Date().getTime();
                                try {
                                    length[0] += Integer.parseInt(line);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onProcessStarted(Process process) {
                                MetadataRetrievalService.this.process = process;
                            }
                        });
                        while ((new Date().getTime()) - lastOutputTime[0] < (1000 + 500)) {
                            Thread.sleep(500);
                        }
                        res.putExtra(AppConstants.EXTRA_INTENT_DATA, length[0]);
                        // Code 2 carries the total audio packet bytes.
                        pendingResult.send(MetadataRetrievalService.this, 2, res);
                    } catch (Exception e) {
                        pendingResult.send(MetadataRetrievalService.this, 8, null);
                    }
                } else
                    pendingResult.send(MetadataRetrievalService.this, 8, null);

                if (cancelled == false && info.hasSubtitles()) {
                    try {
                        //Extract subtitle size
                        ArrayList<String> c = new ArrayList<>();
                        c.add("-v");
                        c.add("quiet");
                        c.add("-show_packets");
                        c.add("-select_streams");
                        c.add("s");
                        c.add("-show_entries");
                        c.add("packet=size");
                        c.add("-of");
                        c.add("default=nokey=1:noprint_wrappers=1");
                        c.add(filePath);

                        final long[] length = new long[]{0};
                        p.execute(c, new ProcessListener() {
                            @Override
                            public void onProcessExited(int exitCode) {
                                process = null;
                            }

                            @Override
                            public void onOutputLine(int stream, String line) {
                                lastOutputTime[0] = new Date().getTime();
                                try {
                                    length[0] += Integer.parseInt(line);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onProcessStarted(Process process) {
                                MetadataRetrievalService.this.process = process;
                            }
                        });
                        while ((new Date().getTime()) - lastOutputTime[0] < (1000 + 500)) {
                            Thread.sleep(500);
                        }
                        res.putExtra(AppConstants.EXTRA_INTENT_DATA, length[0]);
                        // Code 4 carries the total subtitle packet bytes.
                        pendingResult.send(MetadataRetrievalService.this, 4, res);
                    } catch (Exception e) {
                        pendingResult.send(MetadataRetrievalService.this, 10, null);
                    }
                } else
                    pendingResult.send(MetadataRetrievalService.this, 10, null);

                if (cancelled == false && info.hasSubtitles()) {
                    try {
                        //Extract extra data size
                        ArrayList<String> c = new ArrayList<>();
                        c.add("-v");
                        c.add("quiet");
                        c.add("-show_packets");
                        c.add("-select_streams");
                        // "t" selects attachment streams in ffprobe's stream specifier syntax.
                        c.add("t");
                        c.add("-show_entries");
                        c.add("packet=size");
                        c.add("-of");
                        c.add("default=nokey=1:noprint_wrappers=1");
                        c.add(filePath);

                        final long[] length = new long[]{0};
                        p.execute(c, new ProcessListener() {
                            @Override
                            public void onProcessExited(int exitCode) {
                                process = null;
                            }

                            @Override
                            public void onOutputLine(int stream, String line) {
                                try {
                                    length[0] += Integer.parseInt(line);
                                    lastOutputTime[0] = new Date().getTime();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onProcessStarted(Process process) {
                                MetadataRetrievalService.this.process = process;
                            }
                        });
                        while ((new Date().getTime()) - lastOutputTime[0] < (1000 + 500)) {
                            Thread.sleep(500);
                        }
                        res.putExtra(AppConstants.EXTRA_INTENT_DATA, length[0]);
                        // Code 5 carries the total packet bytes of the "t" streams.
                        pendingResult.send(MetadataRetrievalService.this, 5, res);
                    } catch (Exception e) {
                        pendingResult.send(MetadataRetrievalService.this, 11, null);
                    }
                } else
                    pendingResult.send(MetadataRetrievalService.this, 11, null);

                // Frames are counted only for streams whose parsed metadata reports a frame total
                // of 0. Gson leaves a primitive int at 0 when the JSON field is absent.
                if (cancelled == false && info.streams.size() > 0) {
                    // Indices are gathered first, so the stream list is not read again while the
                    // ffprobe calls run.
                    ArrayList<Integer> streamIndexes = new ArrayList<>();
                    for (StreamInfo stream : info.streams) {
                        if (stream.frameCountTotal == 0) {
                            streamIndexes.add(stream.index);
                        }
                    }
                    for (Integer index : streamIndexes) {
                        // A stop ends the loop between streams; a count already in progress is cut
                        // short when StopReceiver destroys its process.
                        if (cancelled)
                            break;
                        //Count total number of frames in video
                        ArrayList<String> c = new ArrayList<>();
                        c.add("-v");
                        // Uses "error" rather than "quiet", so ffprobe error messages can reach
                        // the listener. Lines that do not parse as integers are ignored below.
                        c.add("error");
                        // count_frames makes ffprobe read the whole stream, which can be slow;
                        // this is why the wait below is much longer.
                        c.add("-count_frames");
                        c.add("-select_streams");
                        c.add(String.valueOf(index));
                        c.add("-show_entries");
                        c.add("stream=nb_read_frames");
                        c.add("-of");
                        c.add("default=nokey=1:noprint_wrappers=1");
                        c.add(filePath);

                        final int[] frameCount = new int[]{0};
                        p.execute(c, new ProcessListener() {
                            @Override
                            public void onProcessExited(int exitCode) {
                                process = null;
                            }

                            @Override
                            public void onOutputLine(int stream, String line) {
                                lastOutputTime[0] = new Date().getTime();
                                try {
                                    // The last line that parses wins; a count of 0 keeps the loop
                                    // below waiting.
                                    frameCount[0] = Integer.parseInt(line);
                                } catch (Exception ignored) {
                                }
                            }

                            @Override
                            public void onProcessStarted(Process process) {
                                MetadataRetrievalService.this.process = process;
                            }
                        });
                        // Ends as soon as a nonzero count arrives, or after 100 s with no output
                        // line. The loop also ends when the shared timestamp is already more than
                        // 100 s old.
                        while ((new Date().getTime()) - lastOutputTime[0] < (100 * 1000) && frameCount[0] == 0) {
                            Thread.sleep(500);
                        }
                        // The payload is "index,count": stream 2 with output "240" gives "2,240".
                        // If no count arrived it gives "2,0".
                        res.putExtra(AppConstants.EXTRA_INTENT_DATA, String.valueOf(index) + "," + frameCount[0]);
                        // Code 6 is sent once for each counted stream, in the order the streams
                        // were collected.
                        pendingResult.send(MetadataRetrievalService.this, 6, res);
                    }
                }
                // Code 13 marks the end of the job. It carries whatever value was stored last in
                // the reused intent.
                pendingResult.send(MetadataRetrievalService.this, 13, res);
            } else {
                // Code 7 is sent when there was no output or no format section, and no other step
                // runs.
                pendingResult.send(MetadataRetrievalService.this, 7, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                // Code 12 reports any exception outside the per-step handlers, including a failed
                // send.
                pendingResult.send(MetadataRetrievalService.this, 12, null);
            } catch (PendingIntent.CanceledException e2) {
                e2.printStackTrace();
            }
        }
    }

    protected void registerStopReceiver() {
        // Matches broadcasts with the action "stop". Intents sent with an implicit action get the
        // DEFAULT category, so the filter needs it to match them.
        IntentFilter filter = new IntentFilter("stop");
        filter.addCategory("android.intent.category.DEFAULT");
        stopReceiver = new StopReceiver();
        registerReceiver(stopReceiver, filter);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Read before any step runs, because every branch below sends its results through this
        // field.
        pendingResult = intent.getParcelableExtra("pending_result");
        // A stop ends only the job it came during.
        cancelled = false;

        // Registered before the work starts, so a stop sent while ffprobe runs reaches this job.
        registerStopReceiver();

        // The presence of "generateGraph" picks graph mode. EXTRA_INTENT_DATA then holds a
        // FrameStats; in the other mode it holds the file path string.
        if (intent.hasExtra("generateGraph"))
            retrieveGraphData((FrameStats) intent.getSerializableExtra(AppConstants.EXTRA_INTENT_DATA));
        else
            retrieveMetadata(intent.getStringExtra(AppConstants.EXTRA_INTENT_DATA));

        // Unregistered after each job, so a stop sent between jobs is not received.
        unregisterReceiver(stopReceiver);
    }

    /**
     * Stops the running job: the flag makes each pending step skip or send its paired code, and
     * destroying the process ends the current ffprobe call.
     */
    public class StopReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // This takes effect at the next check of the flag in the job; a wait loop already
            // running stops only when its output goes quiet.
            cancelled = true;
            try {
                // A process may not be running, for example between two steps, so the null check
                // guards destroy; any exception from it is ignored.
                if (process != null)
                    process.destroy();
            } catch (Exception ignored) {
            }
            // Cleared here as well as in onProcessExited, so a second stop does not destroy the
            // same process again.
            process = null;
        }

    }
}
