/*
 * Wraps a file name and finds a free path in a directory. It keeps the base name and raises a
 * trailing number in it until no file exists at that path.
 */
package com.briderio.media_information.b;

import java.io.File;

public class UniqueFileName
{
    private File file;

    public UniqueFileName(String fileName)
    {
        file = new File(fileName);
    }

    /**
     * Walks back over trailing digits while the suffix still parses, so "clip12" gives 12. A digit
     * run too long for an int stops at the last digit that fits. No trailing digit gives 1. The
     * base must not be empty.
     */
    private Integer parseTrailingNumber(String base)
    {
        int i = base.length();

        if (!Character.isDigit(base.charAt(i - 1)))
            return 1;

        while (i > 0 && Character.isDigit(base.charAt(i - 1)))
        {
            try
            {
                i--;

                Integer.valueOf(base.substring(i));

                continue;
            }
            catch (NumberFormatException nfe)
            {
               i++;

               break;
            }
        }

        return Integer.valueOf(base.substring(i));
    }

    public String getFileName()
    {
        return file.getAbsolutePath().substring(file.getAbsolutePath().lastIndexOf("/") + 1);
    }

    /**
     * Tries the unchanged name first and returns an absolute path, not a name. When "clip9.mp4"
     * exists, the last digit is swapped for the next number, giving "clip10.mp4".
     */
    public String findAvailableName(String path, String extension)
    {
        File mFile = new File(path, getBaseName() + ((extension.length() > 0) ? "." + extension : ""));
        String curPath = mFile.getAbsolutePath();

        String f = getBaseName();

        Integer i = parseTrailingNumber(f);
        // A name with no trailing number counts as number 1, so "clip" goes on as "clip2".
        String name = Character.isDigit(f.charAt(f.length() - 1)) ? f : f + i;

        while ((new File(curPath)).exists())
        {
            f = name;
            i = i + 1;
            name = f.substring(0, f.length() - String.valueOf(i - 1).length()) + String.valueOf(i);
            if (extension.length() > 0)
                curPath = String.format("%s.%s", name, extension);
            else
                curPath = name;
            curPath = (new File(path, curPath)).getAbsolutePath();
        }

        return curPath;
    }

    public File getFile()
    {
        return file;
    }

    /**
     * Strips only the last extension: "a.b.mp4" gives "a.b". A name with no dot is returned whole.
     */
    public String getBaseName()
    {
        String fileName = getFileName();
        int pos = fileName.lastIndexOf(".");

        if (pos == -1)
            return fileName;

        return fileName.substring(0, pos);
    }
}
