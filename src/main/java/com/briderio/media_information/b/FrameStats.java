package com.briderio.media_information.b;

import java.io.Serializable;
import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

/**
 * Holds a list of frame information.
 * This class is created to keep the FFprobe JSON format.
 */
@SuppressWarnings({"CanBeFinal"})
public class FrameStats implements Serializable
{
    // The request (the file, video or audio, the stream's position among those of its type, its
    // duration in seconds) and the smallest and largest frame sizes. Nothing in this class keeps
    // the sizes in step with frames.
    public int minFrameSize;
    public String contentPath;
    public boolean video;
    public int streamPosition;
    public int maxFrameSize;
    public long duration;

    @SerializedName("frames")
    public ArrayList<FramePacket> frames;
}
