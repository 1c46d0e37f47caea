package com.briderio.media_information.b;

import java.io.Serializable;
import java.util.TreeMap;

import com.google.a.a.c;

/**
 * Holds information about a stream.
 * This class is created to keep the FFprobe JSON format.
 */
@SuppressWarnings({"CanBeFinal"})
public class StreamInfo implements Serializable
{
    @c(a = "index")
    public int index;

    @c(a = "codec_name")
    public String codecName;

    @c(a = "codec_long_name")
    public String codecLongName;

    @c(a = "profile")
    public String profile;

    @c(a = "codec_type")
    public String codecType;

    @c(a = "codec_time_base")
    public String codecTimeBase;

    @c(a = "codec_tag_string")
    public String codecTagString;

    @c(a = "width")
    public int width;

    @c(a = "height")
    public int height;

    @c(a = "coded_width")
    public int codedWidth;

    @c(a = "coded_height")
    public int codedHeight;

    @c(a = "has_b_frames")
    public int hasBFrames;

    @c(a = "sample_aspect_ratio")
    public String sampleAspectRatio;

    @c(a = "display_aspect_ratio")
    public String displayAspectRatio;

    @c(a = "pix_fmt")
    public String pixelFormat;

    @c(a = "sample_fmt")
    public String sampleFormat;

    // sample_rate and channels are held as text, so they must be parsed before any arithmetic.
    @c(a = "sample_rate")
    public String sampleRate;

    @c(a = "channels")
    public String channels;

    @c(a = "channel_layout")
    public String channelLayout;

    @c(a = "level")
    public int level;

    // Frame rates and time bases are kept as the raw text from the JSON.
    @c(a = "r_frame_rate")
    public String frameRate;

    @c(a = "avg_frame_rate")
    public String avgFrameRate;

    @c(a = "time_base")
    public String timeBase;

    @c(a = "start_pts")
    public int startPts;

    @c(a = "start_time")
    public float startTime;

    @c(a = "duration")
    public float duration;

    @c(a = "bit_rate")
    public float bitRate;

    @c(a = "max_bit_rate")
    public float maxBitRate;

    @c(a = "bits_per_sample")
    public int bitsPerSample;

    @c(a = "nb_frames")
    public int frameCountTotal;

    @c(a = "tags")
    public TreeMap tags;

    // The codecType checks compare lower-cased text, so "Audio" also matches; a null type gives
    // false.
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

    // Maps a few pix_fmt names to descriptions. Null or empty returns "", and any unlisted format
    // falls through to "Planar 4:2:0 YUV".
    public String getPixelFormatName()
    {
        String name;

        if (pixelFormat == null || pixelFormat.length() <= 0)
            return "";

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

    // Gives readable names for known subtitle codecs. Each test is an exact, case-insensitive
    // match, so "subviewer" does not capture "subviewer1" and branch order does not matter. Null
    // or empty codecName returns codecLongName as it is. Other codecs come out as "name(long
    // name)", e.g. "abc" with "Xyz" gives "abc(Xyz)".
    public String getCodecDescription()
    {
        String description;

        if (codecName == null || codecName.length() <= 0)
            return codecLongName;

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
