/*
 * Maps one entry of FFprobe's stream list through Gson field names. It also gives helpers that
 * classify the codec_type text and turn pixel-format and codec identifiers into readable labels.
 * The three type checks are independent, and each is false when codecType is null.
 */
package com.briderio.media_information.b;

import java.io.Serializable;
import java.util.TreeMap;

import com.google.gson.annotations.SerializedName;

/**
 * Holds information about a stream.
 * This class is created to keep the FFprobe JSON format.
 */
@SuppressWarnings({"CanBeFinal"})
public class StreamInfo implements Serializable
{
    // The stream's position in the container as FFprobe reports it.
    @SerializedName("index")
    public int index;

    @SerializedName("codec_name")
    public String codecName;

    @SerializedName("codec_long_name")
    public String codecLongName;

    @SerializedName("profile")
    public String profile;

    // Compared case-insensitively with "audio", "video" and "subtitle" by the is* helpers.
    @SerializedName("codec_type")
    public String codecType;

    @SerializedName("codec_time_base")
    public String codecTimeBase;

    @SerializedName("codec_tag_string")
    public String codecTagString;

    // Int fields absent from the JSON, such as width and height on an audio stream, stay 0.
    @SerializedName("width")
    public int width;

    @SerializedName("height")
    public int height;

    @SerializedName("coded_width")
    public int codedWidth;

    @SerializedName("coded_height")
    public int codedHeight;

    @SerializedName("has_b_frames")
    public int hasBFrames;

    @SerializedName("sample_aspect_ratio")
    public String sampleAspectRatio;

    @SerializedName("display_aspect_ratio")
    public String displayAspectRatio;

    @SerializedName("pix_fmt")
    public String pixelFormat;

    @SerializedName("sample_fmt")
    public String sampleFormat;

    // Audio rate and channel count are kept as the text Gson reads, not as numbers.
    @SerializedName("sample_rate")
    public String sampleRate;

    @SerializedName("channels")
    public String channels;

    @SerializedName("channel_layout")
    public String channelLayout;

    @SerializedName("level")
    public int level;

    // Frame rates and time bases stay as FFprobe's ratio text; nothing here parses them.
    @SerializedName("r_frame_rate")
    public String frameRate;

    @SerializedName("avg_frame_rate")
    public String avgFrameRate;

    @SerializedName("time_base")
    public String timeBase;

    @SerializedName("start_pts")
    public int startPts;

    @SerializedName("start_time")
    public float startTime;

    @SerializedName("duration")
    public float duration;

    @SerializedName("bit_rate")
    public float bitRate;

    @SerializedName("max_bit_rate")
    public float maxBitRate;

    @SerializedName("bits_per_sample")
    public int bitsPerSample;

    // Zero when FFprobe omits nb_frames.
    @SerializedName("nb_frames")
    public int frameCountTotal;

    // Untyped map of the stream's tag names to values, ordered by key.
    @SerializedName("tags")
    public TreeMap tags;

    public boolean isAudio()
    {
        return codecType != null && codecType.toLowerCase().equals("audio");
    }

    public boolean isVideo()
    {
        return codecType != null && codecType.toLowerCase().equals("video");
    }

    public boolean isSubtitle()
    {
        return codecType != null && codecType.toLowerCase().equals("subtitle");
    }

    // Returns "" for a null or empty format.
    public String getPixelFormatName()
    {
        String name;

        if (pixelFormat == null || pixelFormat.length() <= 0)
            return "";

        // Only "yuv422" is matched case-sensitively; the other checks ignore case. RGB24 and BGR24
        // share one label, and any unlisted format, for example "yuv444p", gets "Planar 4:2:0
        // YUV".
        if (pixelFormat.equals("yuv422"))
            name = "Packed 4:2:2 YUV";
        else
        if (pixelFormat.equalsIgnoreCase("RGB24"))
            name = "Packed 8:8:8 RGB";
        else
        if (pixelFormat.equalsIgnoreCase("BGR24"))
            name = "Packed 8:8:8 RGB";
        else
        if (pixelFormat.equalsIgnoreCase("YUV422P"))
            name = "Planar 4:2:2 YUV";
        else
        if (pixelFormat.equalsIgnoreCase("yuvj420p"))
            name = "Planar 4:2:0 YUV full scale";
        else
            name = "Planar 4:2:0 YUV";

        return name;
    }

    // With no codecName, returns codecLongName as it is, which may itself be null.
    public String getCodecDescription()
    {
        String description;

        if (codecName == null || codecName.length() <= 0)
            return codecLongName;

        // Only subtitle codecs have fixed labels. Others are joined with no space, so codecName
        // "h264" and codecLongName "X" give "h264(X)", and a null codecLongName appears as "null".
        if (codecName.equalsIgnoreCase("ass"))
            description = "ASS (Advanced SSA) subtitle";
        else
        if (codecName.equalsIgnoreCase("dvb_subtitle"))
            description = "DVB subtitles";
        else
        if (codecName.equalsIgnoreCase("dvd_subtitle"))
            description = "DVD subtitles";
        else
        if (codecName.equalsIgnoreCase("hdmv_pgs_subtitle"))
            description = "HDMV Presentation Graphic Stream subtitles";
        else
        if (codecName.equalsIgnoreCase("hdmv_text_subtitle"))
            description = "HDMV Text subtitle";
        else
        if (codecName.equalsIgnoreCase("jacosub"))
            description = "JACOsub subtitle";
        else
        if (codecName.equalsIgnoreCase("microdvd"))
            description = "MicroDVD subtitle";
        else
        if (codecName.equalsIgnoreCase("mpl2"))
            description = "MPL2 subtitle";
        else
        if (codecName.equalsIgnoreCase("pjs"))
            description = "PJS (Phoenix Japanimation Society) subtitle";
        else
        if (codecName.equalsIgnoreCase("realtext"))
            description = "RealText subtitle";
        else
        if (codecName.equalsIgnoreCase("sami"))
            description = "SAMI subtitle";
        else
        if (codecName.equalsIgnoreCase("srt"))
            description = "SubRip subtitle with embedded timing";
        else
        if (codecName.equalsIgnoreCase("ssa"))
            description = "SSA (SubStation Alpha) subtitle";
        else
        if (codecName.equalsIgnoreCase("stl"))
            description = "Spruce subtitle format";
        else
        if (codecName.equalsIgnoreCase("subrip"))
            description = "SubRip subtitle";
        else
        if (codecName.equalsIgnoreCase("subviewer"))
            description = "SubViewer subtitle";
        else
        if (codecName.equalsIgnoreCase("subviewer1"))
            description = "SubViewer v1 subtitle";
        else
        if (codecName.equalsIgnoreCase("vplayer"))
            description = "VPlayer subtitle";
        else
        if (codecName.equalsIgnoreCase("webvtt"))
            description = "WebVTT subtitle";
        else
            description = codecName + "(" + codecLongName + ")";

        return description;
    }
}
