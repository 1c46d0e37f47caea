package com.briderio.media_information.b;

import java.io.Serializable;
import java.util.Locale;
import java.util.TreeMap;

import com.briderio.media_information.util.AppUtils;
import com.google.gson.annotations.SerializedName;

/**
 * Holds information about the container format.
 * This class is created to keep the FFprobe JSON format.
 */
@SuppressWarnings({"CanBeFinal"})
public class FormatInfo implements Serializable
{
    @SerializedName("filename")
    public String fileName;

    @SerializedName("nb_streams")
    public int streamCount;

    @SerializedName("format_name")
    public String formatName;

    @SerializedName("format_long_name")
    public String formatLongName;

    @SerializedName("start_time")
    public float startTime;

    @SerializedName("duration")
    public float duration;

    @SerializedName("size")
    public long size;

    @SerializedName("bit_rate")
    public float bitRate;

    @SerializedName("tags")
    public TreeMap tags;

    // The stream sizes in kilobytes start at NO_VALUE (-111) to show they are unset.
    public float videoKilobytes = AppConstants.NO_VALUE;
    public float audioKilobytes = AppConstants.NO_VALUE;
    public float subtitleKilobytes =  AppConstants.NO_VALUE;
    public float attachmentKilobytes =  AppConstants.NO_VALUE;

    // Treats videoKilobytes * 1000 as a byte count and reports it with its share of size. For
    // example, videoKilobytes 2.5 with size 10000 gives 2500 and "25.00%". The percent uses
    // Locale.US, so it always has a '.' decimal point. A size of 0 gives an infinite or NaN
    // percent.
    public String getVideoSize()
    {
        long bytes = (long) (videoKilobytes * 1000);
        float percent = ((float) bytes / (float) size) * 100.0f;

        return String.format("%s(%s%%)", AppUtils.formatFileSize(bytes), String.format(Locale.US, "%.2f", percent));
    }

    // Same calculation as getVideoSize, using audioKilobytes.
    public String getAudioSize()
    {
        long bytes = (long) (audioKilobytes * 1000);
        float percent = ((float) bytes / (float) size) * 100.0f;

        return String.format("%s(%s%%)", AppUtils.formatFileSize(bytes), String.format(Locale.US, "%.2f", percent));
    }
}
