package com.briderio.media_information.b;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

/**
 * Holds information about a single frame.
 * This class is created to keep the FFprobe JSON format.
 */
@SuppressWarnings({"CanBeFinal"})
public class FramePacket implements Serializable
{
    // ptsTime is in seconds and size is the packet size in bytes, as FFprobe reports them.
    @SerializedName("pict_type")
    public String pictureType;

    @SerializedName("pkt_pts_time")
    public float ptsTime;

    @SerializedName("pkt_size")
    public int size;
}
