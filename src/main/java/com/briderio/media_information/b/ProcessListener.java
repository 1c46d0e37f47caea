package com.briderio.media_information.b;

/**
 * Callbacks for an external process: the started Process, its exit code, and each line of its
 * output, tagged with the stream it came from.
 */
public interface ProcessListener
{
    void onProcessStarted(Process process);
    void onProcessExited(int exitCode);
    void onOutputLine(int stream, String line);
}
