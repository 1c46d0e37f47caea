package com.briderio.media_information;

import static com.briderio.media_information.host.AppHost.app;

import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Scanner;

/**
 * Media made at test time with Debian's ffmpeg, put where the media store keeps files, and lookups
 * of what a screen shows.
 */
public class TestMedia
{
    private static File clip;

    /**
     * A 3 s clip: h264 video at 10 frames a second with I, P and B frames, AAC audio and a SubRip
     * subtitle, in Matroska; made once, copied under the given name.
     */
    public static File clip(String name) throws Exception
    {
        if (clip == null)
        {
            File dir = Files.createTempDirectory("media").toFile();
            File subtitle = new File(dir, "clip.srt");
            write(subtitle, "1\n00:00:00,500 --> 00:00:01,500\nHello\n\n2\n00:00:01,600 --> 00:00:02,800\nWorld\n");
            File made = new File(dir, "clip.mkv");
            run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "testsrc=size=160x120:rate=10",
                    "-f", "lavfi", "-i", "sine=frequency=440:sample_rate=44100", "-i", subtitle.getPath(), "-t", "3",
                    "-map", "0:v", "-map", "1:a", "-map", "2:s", "-c:v", "libx264", "-g", "10", "-bf", "2", "-c:a", "aac",
                    "-c:s", "srt", made.getPath());
            clip = made;
        }
        File copy = new File(Environment.getExternalStorageDirectory(), name);
        Files.copy(clip.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return copy;
    }

    /** What a command prints, after it ends well. */
    public static String run(String... command) throws Exception
    {
        Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        Scanner output = new Scanner(process.getInputStream()).useDelimiter("\\A");
        String text = output.hasNext() ? output.next() : "";
        if (process.waitFor() != 0)
            throw new IllegalStateException(command[0] + " failed");
        return text;
    }

    /** A file whose name says video but whose content is text. */
    public static File notMedia() throws Exception
    {
        File file = new File(Environment.getExternalStorageDirectory(), "notes.mkv");
        write(file, "These are notes, not media.\n");
        return file;
    }

    public static void write(File file, String text) throws Exception
    {
        try (FileWriter writer = new FileWriter(file))
        {
            writer.write(text);
        }
    }

    public static String text(View root, int id)
    {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The view of the activity's added fragment of that class. */
    public static View tab(FragmentActivity activity, Class<? extends Fragment> type)
    {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
            if (type.isInstance(fragment) && fragment.isAdded())
                return fragment.getView();
        throw new AssertionError("no " + type.getSimpleName());
    }

    public static String string(int id, Object... args)
    {
        return app().getString(id, args);
    }
}
