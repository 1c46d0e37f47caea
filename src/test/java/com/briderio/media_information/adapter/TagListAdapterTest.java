/*
 * Tests of how TagListAdapter shows one metadata tag. Keys become space-separated capitalised
 * words, language codes are replaced by language names, and UTC creation times are shown as local
 * dates. The row helper builds a single-entry map, creates and binds one holder against a
 * FrameLayout parent, and returns the header and value joined by "=".
 */
package com.briderio.media_information.adapter;

import static com.briderio.media_information.TestMedia.text;
import static com.briderio.media_information.host.AppHost.app;
import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;

import com.briderio.media_information.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class TagListAdapterTest
{
    /** "header=value" of the row that the adapter shows for this one tag. */
    private static String row(String key, String value)
    {
        TreeMap<String, String> tags = new TreeMap<>();
        tags.put(key, value);
        TagListAdapter adapter = new TagListAdapter(tags);
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(app()), 0);
        adapter.onBindViewHolder(holder, 0);
        return text(holder.itemView, R.id.txt_tag_header) + "=" + text(holder.itemView, R.id.txt_tag);
    }

    @Test
    public void keysAreCapitalisedWordsAndValuesShownAsTheyAre()
    {
        // Underscores become spaces and each word is capitalised, and the header ends in a space;
        // an all-caps key is lower-cased first.
        assertEquals("Major Brand =isom", row("major_brand", "isom"));
        assertEquals("Encoder =Lavf", row("ENCODER", "Lavf"));
        // A double underscore gives two spaces, and this key gets neither capitals nor the
        // trailing space.
        assertEquals("double  key=x", row("double__key", "x"));
    }

    @Test
    public void languageCodesGetTheirNames()
    {
        assertEquals("Language =Persian", row("language", "fa"));
        assertEquals("Language =Korean", row("language", "kor"));
        // The key is matched without regard to case and the value is trimmed before lookup.
        assertEquals("Language =English", row("LANGUAGE", " eng "));
        // An unmatched code is shown as it is.
        assertEquals("Language =ga", row("language", "ga"));
    }

    @Test
    public void creationTimesInUtcAreShownAsLocalDatesAndOthersRaw()
    {
        TimeZone zone = TimeZone.getDefault();
        // Fixed at GMT+2 so 03:04 UTC becomes 5:04 AM local; the finally block restores the zone
        // so other tests are not affected.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+02:00"));
        try
        {
            assertEquals("Creation Time =January 2, 2020 5:04 AM", row("creation_time", "2020-01-02T03:04:05.000Z"));
            // Only creation_time is converted; a date value stays raw.
            assertEquals("Date =2020", row("date", "2020"));
        }
        finally
        {
            TimeZone.setDefault(zone);
        }
    }
}
