package com.briderio.media_information.b;

import java.io.Serializable;

import com.google.a.a.c;

/**
 * Holds information about a single frame.
 * This class is created to keep the FFprobe JSON format.
 */
@SuppressWarnings({"CanBeFinal"})
public class FramePacket implements Serializable
{
    // ptsTime is in seconds and size is the packet size in bytes, as FFprobe reports them.
    @c(a = "pict_type")
    public String pictureType;

    @c(a = "pkt_pts_time")
    public float ptsTime;

    @c(a = "pkt_size")
    public int size;
}
