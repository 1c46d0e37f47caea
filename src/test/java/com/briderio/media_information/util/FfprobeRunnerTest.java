/*
 * Runs the real FfprobeRunner on the given arguments and checks what reaches its ProcessListener:
 * each output line, tagged with its stream, and the exit code. run records how many lines had been
 * delivered when the exit callback fired, then waits so any late line would still be counted,
 * letting a test compare the two counts.
 */
package com.briderio.media_information.util;

import static com.briderio.media_information.host.AppHost.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.briderio.media_information.TestMedia;
import com.briderio.media_information.b.AppConstants;
import com.briderio.media_information.b.ProcessListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FfprobeRunnerTest
{
    private final List<String> lines = new ArrayList<>();
    /**
     * Stays -1 until the exit callback sets it, so a missing callback fails the exit code checks.
     */
    private int exitCode = -1;
    private int linesBeforeExit;

    private void run(String... arguments) throws Exception
    {
        // The arguments are copied into a resizable list, as Arrays.asList gives a fixed-size one.
        new FfprobeRunner(app()).execute(new ArrayList<>(Arrays.asList(arguments)), new ProcessListener()
        {
            @Override
            public void onProcessStarted(Process process)
            {
            }

            @Override
            public void onProcessExited(int code)
            {
                exitCode = code;
                linesBeforeExit = lines.size();
            }

            @Override
            public void onOutputLine(int stream, String line)
            {
                // A listener that takes its time, so the process ends well before its last line.
                try
                {
                    Thread.sleep(2);
                }
                catch (InterruptedException ignored)
                {
                }
                // The list is locked in case output callbacks come on more than one thread.
                synchronized (lines)
                {
                    lines.add((stream == AppConstants.STREAM_OUTPUT ? "out:" : "err:") + line);
                }
            }
        });
        // Lines that came after the exit code would arrive here.
        Thread.sleep(300);
    }

    @Test
    public void outputLinesComeTaggedWithTheirStreamAllBeforeTheExitCode() throws Exception
    {
        run("-v", "quiet", "-show_packets", "-of", "compact", TestMedia.clip("clip.mkv").getPath());

        assertEquals(0, exitCode);
        assertTrue(lines.size() > 100);
        assertTrue(lines.get(0).startsWith("out:packet|codec_type=video|stream_index=0|"));
        // Equal counts mean every line was delivered before the exit code, even though at 2 ms a
        // line, the more than 100 lines took over 200 ms.
        assertEquals(lines.size(), linesBeforeExit);
    }

    @Test
    public void aMissingFileGivesAnErrorLineAndAFailingExitCode() throws Exception
    {
        run("-v", "error", "/nowhere/clip.mkv");

        assertEquals(1, exitCode);
        assertTrue(lines.toString(), lines.get(0).startsWith("err:/nowhere/clip.mkv: No such file"));
    }
}
