/*
 * Stands in for the platform media store in tests. Rows go in only through add, each tagged with
 * the path of its table Uri, and the provider answers query and delete for that path. Both query
 * and delete go through select, which narrows the rows by table, by a trailing numeric id segment
 * and by file path. Rows are kept newest first and query ignores the sort order, so callers see
 * them in that order.
 */
package com.briderio.media_information;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The host's media store: rows of the video, audio and image tables that a test adds, served
 * under the media store's authority, looked up by id or by "_data = ?", and deleted by id.
 */
public class MediaStoreProvider extends ContentProvider
{
    /**
     * Newest row first; each map holds the row's columns plus a "table" key with the Uri path it
     * was added under.
     */
    private final List<Map<String, Object>> rows = new ArrayList<>();

    /** Adds a row for the file to the table of that content Uri; returns its id. */
    public long add(Uri table, File file, long durationMillis, int width, int height)
    {
        Map<String, Object> row = new HashMap<>();
        row.put("table", table.getPath());
        // Ids count up from one by the number of rows held at the time: the first add gets 1, the
        // second 2.
        row.put(MediaStore.MediaColumns._ID, (long) rows.size() + 1);
        row.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        row.put(MediaStore.MediaColumns.SIZE, file.length());
        // Each later row gets a date one higher, so the newest row also has the largest
        // date_added.
        row.put(MediaStore.MediaColumns.DATE_ADDED, 1700000000L + rows.size());
        row.put(MediaStore.MediaColumns.WIDTH, width);
        row.put(MediaStore.MediaColumns.HEIGHT, height);
        row.put(MediaStore.Video.VideoColumns.DURATION, durationMillis);
        rows.add(0, row);
        return (long) row.get(MediaStore.MediaColumns._ID);
    }

    private List<Map<String, Object>> select(Uri uri, String selection, String[] args)
    {
        // A Uri such as .../external/video/media/2 names row 2 of table /external/video/media;
        // without a numeric last segment the whole path is the table.
        boolean byId = !uri.getPathSegments().isEmpty() && uri.getLastPathSegment().matches("\\d+");
        String table = byId ? uri.getPath().substring(0, uri.getPath().lastIndexOf('/')) : uri.getPath();
        List<Map<String, Object>> found = new ArrayList<>();
        // Any non-null selection is taken as "_data = ?" and compared with the first argument; its
        // text is never parsed.
        for (Map<String, Object> row : rows)
            if (row.get("table").equals(table)
                    && (!byId || row.get(MediaStore.MediaColumns._ID).equals(ContentUris.parseId(uri)))
                    && (selection == null || row.get(MediaStore.MediaColumns.DATA).equals(args[0])))
                found.add(row);
        return found;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        MatrixCursor cursor = new MatrixCursor(projection);
        for (Map<String, Object> row : select(uri, selection, selectionArgs))
        {
            Object[] values = new Object[projection.length];
            // Columns the row lacks come back as null.
            for (int i = 0; i < projection.length; i++)
                values[i] = row.get(projection[i]);
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        List<Map<String, Object>> found = select(uri, selection, selectionArgs);
        // Ids differ between rows, so removeAll drops just the selected maps.
        rows.removeAll(found);
        return found.size();
    }

    @Override
    public boolean onCreate()
    {
        return true;
    }

    @Override
    public String getType(Uri uri)
    {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        return 0;
    }
}
