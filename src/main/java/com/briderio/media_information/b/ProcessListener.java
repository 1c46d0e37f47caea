package com.briderio.media_information.b;

/**
 * Callbacks for an external process: the started Process, progress by frame number, and errors
 * with a code and message.
 */
public interface ProcessListener
{
    void onProcessStarted(Process process);
    void onProgress(int frame);
    void onError(int errorCode, String error);
}
