/*
 * Tests of MediaSummary's setters, which fill derived text fields. The size is shown in bytes
 * below 1000 and above that with one decimal and units based on 1000. The resolution gives the
 * width and the portrait flag, and the duration becomes hours, minutes and seconds.
 */
package com.briderio.media_information.b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MediaSummaryTest
{
    private final MediaSummary summary = new MediaSummary();

    @Test
    public void sizeIsBytesBelowOneThousandThenOneDecimalWithAThousandBasedUnit()
    {
        summary.setSize(999);
        assertEquals("999 B", summary.sizeText);
        summary.setSize(1000);
        assertEquals("1.0 kB", summary.sizeText);
        // 1536000 / 1000 / 1000 = 1.536, shown as "1.5 MB", while size keeps the raw byte count.
        summary.setSize(1536000);
        assertEquals("1.5 MB", summary.sizeText);
        assertEquals(1536000, summary.size);
    }

    @Test
    public void resolutionSetsPortraitAndABadOneChangesNothing()
    {
        summary.setResolution("1080x1920");
        assertEquals(1080, summary.width);
        assertTrue(summary.portrait);

        // "1920x" has no height, so the width and portrait values from the earlier call stay
        // unchanged.
        summary.setResolution("1920x");
        assertEquals(1080, summary.width);
        assertTrue(summary.portrait);

        summary.setResolution("640x640");
        // A square frame is not portrait, so portrait needs the height to be greater than the
        // width.
        assertFalse(summary.portrait);
    }

    @Test
    public void durationIsHoursMinutesSecondsAndHoursGoPastADay()
    {
        summary.setDuration(3725000);
        assertEquals("01:02:05", summary.durationText);
        // 90061000 ms is 25 h 1 min 1 s; hours do not wrap at 24.
        summary.setDuration(90061000);
        assertEquals("25:01:01", summary.durationText);
    }
}
