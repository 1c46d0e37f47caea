/*
 * Holds one media item's display summary and turns a raw byte size, a "WxH" resolution and a
 * millisecond duration into text fields.
 */
package com.briderio.media_information.b;

import java.io.Serializable;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

@SuppressWarnings({"CanBeFinal"})
public class MediaSummary implements Serializable
{
    public String path;
    public String name;
    public String extension;
    public String sizeText;
    public String durationText;
    public boolean portrait;
    public int width;
    public int height;
    public long size;
    public long duration = 0;
    public long id;
    public long dateAdded = 0;

    public void setSize(long sizeBytes)
    {
        size = sizeBytes;

        // Uses decimal units: 1500000 gives exp 2, unit 'M', and "1.5 MB". Negative sizes also
        // take this first branch.
        if (sizeBytes < 1000)
            sizeText = String.format(Locale.US, "%d B", sizeBytes);
        else
        {
            double absBytes = Math.abs(sizeBytes);
            int exp = (int) (Math.log(absBytes) / Math.log(1000));

            String unit = "kMGTPE".charAt(exp - 1) + "";
            double res = sizeBytes / Math.pow(1000, exp);

            sizeText = String.format(Locale.US, "%.1f %sB", res, unit);
        }
    }

    public void setResolution(String resolution)
    {
        try
        {
            // "1080x1920" gives width 1080, height 1920, portrait true. Both numbers are parsed
            // before any field is set, so bad input leaves the previous values.
            String[] parts = resolution.split("x");

            int parsedWidth = Integer.parseInt(parts[0]);
            int parsedHeight = Integer.parseInt(parts[1]);

            width = parsedWidth;
            height = parsedHeight;
            portrait = height > width;
        }
        catch (Exception ignored)
        {

        }
    }

    public void setDuration(long mDuration)
    {
        duration = mDuration;

        // 3725000 ms gives "01:02:05". Hours do not wrap at 24.
        durationText = String.format(Locale.getDefault(), "%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(mDuration),
                TimeUnit.MILLISECONDS.toMinutes(mDuration) -
                        TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(mDuration)),
                TimeUnit.MILLISECONDS.toSeconds(mDuration) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(mDuration)));
    }
}
