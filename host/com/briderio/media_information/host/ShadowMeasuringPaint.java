package com.briderio.media_information.host;

import android.graphics.Paint;
import android.graphics.Rect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPaint;

/**
 * Robolectric 4.18.1's legacy graphics, the only ones it has on Arm Linux, measure no text bounds:
 * getTextBounds leaves them empty at any text size. This shadow gives the text a width of half the
 * text size per character, so that text measured at a larger size comes out wider, as on a device.
 */
@Implements(Paint.class)
public class ShadowMeasuringPaint extends ShadowPaint
{
    @Implementation
    protected void getTextBounds(String text, int start, int end, Rect bounds)
    {
        bounds.set(0, 0, Math.round((end - start) * getTextSize() / 2), Math.round(getTextSize()));
    }
}
