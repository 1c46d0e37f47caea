/*
 * Tests of UniqueFileName, which chooses a free export name in a folder. It takes the media file's
 * name without its extension, adds the given extension, and when that name is taken raises a
 * trailing number, or appends 2 if there is none, until the name is free. The freeName helper
 * creates the taken files in a fresh temporary folder and returns only the chosen file name.
 */
package com.briderio.media_information.b;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;

public class UniqueFileNameTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The free name that the media file's export of that extension gets, with these names taken. */
    private String freeName(String media, String extension, String... taken) throws Exception
    {
        for (String name : taken)
            folder.newFile(name);
        String path = new UniqueFileName(new File(folder.getRoot(), media).getPath()).findAvailableName(folder.getRoot().getPath(), extension);
        return new File(path).getName();
    }

    @Test
    public void aFreeNameIsKept() throws Exception
    {
        assertEquals("clip.json", freeName("clip.mkv", "json"));
    }

    @Test
    public void aNameWithoutANumberGoesOnAtTwo() throws Exception
    {
        assertEquals("clip2.json", freeName("clip.mkv", "json", "clip.json"));
        // Files from the first call remain in the folder, so both clip.json and clip2.json are
        // taken here and the result is clip3.json.
        assertEquals("clip3.json", freeName("clip.mkv", "json", "clip2.json"));
    }

    @Test
    public void aTrailingNumberIsRaisedAndCarries() throws Exception
    {
        assertEquals("take13.csv", freeName("take12.mkv", "csv", "take12.csv"));
        // The number is read as a whole, so take9 becomes take10 rather than take91.
        assertEquals("take10.csv", freeName("take9.mkv", "csv", "take9.csv"));
    }

    @Test
    public void withoutAnExtensionTheNameHasNoDot() throws Exception
    {
        // An empty extension adds no dot; notes and notes2 are taken, which leaves notes3.
        assertEquals("notes3", freeName("notes.mkv", "", "notes", "notes2"));
    }
}
