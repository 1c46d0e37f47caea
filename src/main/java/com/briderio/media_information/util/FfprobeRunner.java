package com.briderio.media_information.util;

import android.content.Context;
import android.util.Log;

import com.briderio.media_information.R;
import com.briderio.media_information.b.AppConstants;
import com.briderio.media_information.b.ProcessListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Installs the ffprobe binary once at construction and runs it as a child process, reporting
 * output lines and the exit code to a ProcessListener.
 */
public class FfprobeRunner {

    private String ffprobePath;

    public FfprobeRunner(Context context) {
        setupBinary(context);
    }

    /**
     * Returns the canonical path of the installed binary, or null on any failure. An existing file
     * is reused as is and never re-extracted.
     */
    private static String installBinary(Context context, int resource, String binName) {

        File file = null;
        try {
            file = new File(context.getDir("bin", Context.MODE_PRIVATE), binName);

            if (file.exists()) {
                return file.getCanonicalPath();
            }

            // extract the binary from the raw resource
            extractResource(context, resource, file, "0755");

            return file.getCanonicalPath();
        } catch (Exception e) {
            // delete in case there was a bad extraction
            file.delete();
            Log.e("FFMPEG", "installBinary failed: " + e.getLocalizedMessage());
            return null;
        }
    }

    /**
     * Sets mode 700 on the binary, and waits for chmod to finish.
     */
    private void makeExecutable() throws IOException, InterruptedException {
        StringBuilder command = new StringBuilder();
        command.append("chmod");
        command.append(" ");
        // owner read/write/exec permissions
        command.append("700");
        command.append(" ");
        command.append(ffprobePath);

        Process chmod = Runtime.getRuntime().exec(command.toString());
        chmod.waitFor();
        // Closes the finished process's streams.
        chmod.destroy();
    }

    private void setupBinary(Context context) {
        // The binary is stored as the raw resource libpng and installed under the name ffprobe in
        // the app's private "bin" directory.
        this.ffprobePath = installBinary(context, R.raw.libpng, "ffprobe");
    }

    /**
     * Copy a raw resource into a file and set its permissions.
     *
     * @param context the app context
     * @param resource the resource to extract
     * @param installBin this is the file we get
     * @param permission the file permission
     */
    private static void extractResource(Context context, int resource, File installBin, String permission) throws IOException, InterruptedException {
        // Copies the resource in 8192-byte chunks, then waits for chmod so the file is executable
        // before this method returns.
        String abspath = installBin.getAbsolutePath();
        // write the resource as the file
        FileOutputStream out = new FileOutputStream(installBin);
        InputStream in      = context.getResources().openRawResource(resource);
        int read;
        byte [] buffer = new byte [8192];
        try {
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        } finally {
            out.close();
            in.close();
        }

        // apply permission using the chmod system command
        Runtime.getRuntime().exec("chmod " + permission + " " + abspath).waitFor();
    }

    private void execute(List<String> cmds, ProcessListener listener) throws IOException, InterruptedException {
        // Runs in the directory that holds the binary.
        execute(cmds, listener, new File(ffprobePath).getParentFile());
    }

    private void execute(List<String> cmds, ProcessListener listener, File dir) throws IOException, InterruptedException {
        // The mode is reapplied before every run, not only at extraction.
        makeExecutable();
        runProcess(cmds, listener, dir);
    }

    /**
     * Starts the process, drains both output streams on their own threads, blocks until exit, and
     * returns the exit code.
     */
    private int runProcess(List<String> cmds, final ProcessListener listener, File workingDir) throws IOException, InterruptedException {

        ProcessBuilder builder = new ProcessBuilder(cmds);
        builder.directory(workingDir);

        Process p = builder.start();

        // Both pipes are read concurrently so the child does not stall on a full stdout or stderr
        // buffer while waitFor blocks.
        GobblerReader ge = new GobblerReader(p.getErrorStream(), AppConstants.STREAM_ERROR, listener);
        GobblerReader go = new GobblerReader(p.getInputStream(), AppConstants.STREAM_OUTPUT, listener);
        ge.start();
        go.start();

        // Called after the readers have started, so the listener gets the Process object while
        // output is already being consumed.
        listener.onProcessStarted(p);

        int result = p.waitFor();

        // The readers hand on their last lines before the exit code, so a caller that reads the
        // output once execute returns has all of it.
        ge.join();
        go.join();

        // The exit code is delivered through onProcessExited.
        listener.onProcessExited(result);

        return result;
    }

    /**
     * Reads a process stream line by line and passes each line to the listener.
     */
    private class GobblerReader extends Thread {

        InputStream is;
        int type;
        ProcessListener listener;

        GobblerReader(InputStream is, int type, ProcessListener listener) {
            this.is = is;
            this.type = type;
            this.listener = listener;
        }

        @Override
        public void run() {

            try {

                BufferedReader br = new BufferedReader(new InputStreamReader(is));
                String line;

                // Every line from either stream goes to onOutputLine, tagged with the stream type.
                while ((line = br.readLine()) != null) {
                    if (listener != null) {
                        this.listener.onOutputLine(this.type, line);
                    }
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Puts the binary path first as the program name. This changes the caller's list, so passing
     * the same list again prepends the path a second time.
     */
    public void execute(ArrayList<String> params, ProcessListener listener) throws IOException, InterruptedException {
        params.add(0, ffprobePath);
        execute((List<String>) params, listener);
    }
}
