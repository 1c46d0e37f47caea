package com.briderio.media_information.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.briderio.media_information.b.AppConstants;
import com.briderio.media_information.b.MediaSummary;
import com.briderio.media_information.b.UniqueFileName;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Reads the media store: the file behind a Uri, and the entries of one media type.
 */
public class MediaStoreHelper
{
    /**
     * The path of a file: Uri, or the media store's data column of a content: Uri; null when there
     * is none.
     */
    public static String getFilePathFromUri(Context context, Uri uri)
    {
        if (uri == null)
            return null;
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()))
            return uri.getPath();

        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor == null)
            return null;
        try
        {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
        finally
        {
            cursor.close();
        }
    }

    /**
     * The media store's entries of one gallery type, newest first. id is the row id, which the
     * thumbnail lookup takes, and dateAdded is in seconds.
     */
    public static ArrayList<MediaSummary> queryMediaList(Context context, int mediaType)
    {
        ArrayList<MediaSummary> items = new ArrayList<>();
        Uri uri = mediaType == AppConstants.GALLERY_TYPE_VIDEO ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : mediaType == AppConstants.GALLERY_TYPE_AUDIO ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.SIZE,
                MediaStore.MediaColumns.DATE_ADDED, MediaStore.MediaColumns.WIDTH, MediaStore.MediaColumns.HEIGHT,
                MediaStore.Video.VideoColumns.DURATION};
        // Images have no duration.
        if (mediaType == AppConstants.GALLERY_TYPE_IMAGE)
            projection = Arrays.copyOf(projection, 6);

        Cursor cursor = context.getContentResolver().query(uri, projection, null, null,
                MediaStore.MediaColumns.DATE_ADDED + " DESC");
        if (cursor == null)
            return items;
        while (cursor.moveToNext())
        {
            MediaSummary item = new MediaSummary();
            UniqueFileName file = new UniqueFileName(cursor.getString(1));
            item.id = cursor.getLong(0);
            item.path = file.getFile().getAbsolutePath();
            item.name = file.getBaseName();
            item.extension = file.getFileName().substring(Math.min(item.name.length() + 1, file.getFileName().length()));
            item.setSize(cursor.getLong(2));
            item.dateAdded = cursor.getLong(3);
            if (mediaType != AppConstants.GALLERY_TYPE_AUDIO)
                item.setResolution(cursor.getInt(4) + "x" + cursor.getInt(5));
            if (mediaType != AppConstants.GALLERY_TYPE_IMAGE)
                item.setDuration(cursor.getLong(6));
            items.add(item);
        }
        cursor.close();
        return items;
    }
}
