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

    // Timing fields start at NO_VALUE (-111) to show they are unset.
    public float readSeconds = AppConstants.NO_VALUE;
    public float writeSeconds = AppConstants.NO_VALUE;
    public float seekSeconds =  AppConstants.NO_VALUE;
    public float cutSeconds =  AppConstants.NO_VALUE;

    // Treats readSeconds * 1000 as a byte count and reports it with its share of size. For
    // example, readSeconds 2.5 with size 10000 gives 2500 and "25.00%". The percent uses
    // Locale.US, so it always has a '.' decimal point. A size of 0 gives an infinite or NaN
    // percent.
    public String getReadProgress()
    {
        long progressSize = (long) (readSeconds * 1000);
        float percent = ((float) progressSize / (float) size) * 100.0f;

        return String.format("%s(%s%%)", AppUtils.formatFileSize(progressSize), String.format(Locale.US, "%.2f", percent));
    }

    // Same calculation as getReadProgress, using writeSeconds.
    public String getWriteProgress()
    {
        long progressSize = (long) (writeSeconds * 1000);
        float percent = ((float) progressSize / (float) size) * 100.0f;

        return String.format("%s(%s%%)", AppUtils.formatFileSize(progressSize), String.format(Locale.US, "%.2f", percent));
    }
}
