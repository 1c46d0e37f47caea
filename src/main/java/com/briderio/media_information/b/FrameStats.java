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
    // These counters sit beside frames, but nothing in this class keeps them in step with the
    // list.
    public int streamIndex;
    public String codecName;
    public boolean valid;
    public int frameCount;
    public int keyFrameCount;
    public long totalBytes;

    @SerializedName("frames")
    public ArrayList<FramePacket> frames;
}
