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
    private int exitCode = -1;

    private void run(String... arguments) throws Exception
    {
        new FfprobeRunner(app()).execute(new ArrayList<>(Arrays.asList(arguments)), new ProcessListener()
        {
            @Override
            public void onProcessStarted(Process process)
            {
            }

            @Override
            public void onProgress(int code)
            {
                exitCode = code;
            }

            @Override
            public void onError(int stream, String line)
            {
                synchronized (lines)
                {
                    lines.add((stream == AppConstants.STREAM_OUTPUT ? "out:" : "err:") + line);
                }
            }
        });
        // The readers may hand on their last lines after the exit code.
        Thread.sleep(300);
    }

    @Test
    public void outputLinesComeTaggedWithTheirStreamAndTheExitCodeAfter() throws Exception
    {
        run("-v", "quiet", "-show_entries", "format=nb_streams", "-of", "default=nokey=1:noprint_wrappers=1",
                TestMedia.clip("clip.mkv").getPath());

        assertEquals(0, exitCode);
        assertEquals("[out:3]", lines.toString());
    }

    @Test
    public void aMissingFileGivesAnErrorLineAndAFailingExitCode() throws Exception
    {
        run("-v", "error", "/nowhere/clip.mkv");

        assertEquals(1, exitCode);
        assertTrue(lines.toString(), lines.get(0).startsWith("err:/nowhere/clip.mkv: No such file"));
    }
}
