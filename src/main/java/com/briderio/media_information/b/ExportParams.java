package com.briderio.media_information.b;

import java.io.Serializable;
import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

/**
 * Holds the container format and the streams of a media file.
 * This class is created to keep the FFprobe JSON format.
 */
@SuppressWarnings({"CanBeFinal"})
public class ExportParams implements Serializable
{
    @SerializedName("format")
    public FormatInfo format;

    @SerializedName("streams")
    public ArrayList<StreamInfo> streams;

    // Set when an export starts: its videoKilobytes and audioKilobytes hold the measured video
    // and audio sizes.
    public FormatInfo sizes;

    public boolean hasVideo()
    {
        for (StreamInfo stream : streams)
            if (stream.isVideo())
                return true;
        return false;
    }

    public boolean hasAudio()
    {
        for (StreamInfo stream : streams)
            if (stream.isAudio())
                return true;
        return false;
    }

    public boolean hasSubtitles()
    {
        for (StreamInfo stream : streams)
            if (stream.isSubtitle())
                return true;
        return false;
    }
}
