/*
 * Tests of StreamInfo's display names, using one instance whose fields the helpers set before
 * calling the getter. Known subtitle codecs get fixed names, and other codecs show their name with
 * the long name in parentheses. Pixel formats map to descriptions, and any unlisted one falls back
 * to the planar 4:2:0 label.
 */
package com.briderio.media_information.b;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StreamInfoTest
{
    private final StreamInfo stream = new StreamInfo();

    private String codec(String name, String longName)
    {
        stream.codecName = name;
        stream.codecLongName = longName;
        return stream.getCodecDescription();
    }

    private String pixelFormat(String format)
    {
        stream.pixelFormat = format;
        return stream.getPixelFormatName();
    }

    @Test
    public void subtitleCodecsGetTheirNamesAndOthersNameAndLongName()
    {
        // For a known subtitle codec the long name is ignored; "SRT" in capitals still maps to a
        // name of its own.
        assertEquals("SubRip subtitle", codec("subrip", "SubRip"));
        assertEquals("SubRip subtitle with embedded timing", codec("SRT", "SubRip"));
        assertEquals("SubViewer v1 subtitle", codec("subviewer1", ""));
        assertEquals("abc(Xyz)", codec("abc", "Xyz"));
        // With no short name only the long name is shown, without parentheses.
        assertEquals("Long only", codec(null, "Long only"));
    }

    @Test
    public void pixelFormatsGetTheirNamesAndUnknownOnesPlanar420()
    {
        assertEquals("Planar 4:2:0 YUV full scale", pixelFormat("yuvj420p"));
        assertEquals("Packed 8:8:8 RGB", pixelFormat("bgr24"));
        assertEquals("Planar 4:2:2 YUV", pixelFormat("yuv422p"));
        // yuv444p is not in the table, so it gets the planar 4:2:0 fallback; a null format gives
        // an empty string.
        assertEquals("Planar 4:2:0 YUV", pixelFormat("yuv444p"));
        assertEquals("", pixelFormat(null));
    }
}
