// Stand-in for the device's media store (authority "media"), the host's part: runs register it
// with Robolectric, the app never does. Each query is answered from the files and folders under
// the external storage as they are at that moment, through an in-memory SQLite table, so the
// caller's projection, selection, arguments and sort order apply for real.
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class MediaProvider extends ContentProvider {
    private static final List<String> IMAGES = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp");
    private static final List<String> AUDIO = Arrays.asList("mp3", "wav", "ogg", "m4a", "aac", "flac", "amr", "mid");
    private static final List<String> VIDEO = Arrays.asList("mp4", "3gp", "mkv", "avi", "mov", "webm", "wmv");

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> segments = uri.getPathSegments();
        // Only the second path segment picks the rows. The volume and any trailing row id are
        // ignored, unlike the platform media store, which filters by both.
        String kind = segments.size() > 1 ? segments.get(1) : "file";
        List<String> extensions = "images".equals(kind) ? IMAGES
                : "audio".equals(kind) ? AUDIO : "video".equals(kind) ? VIDEO : null;
        final SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, _size INTEGER,"
                + " _display_name TEXT, title TEXT)");
        addRows(db, Environment.getExternalStorageDirectory(), extensions);
        return new CursorWrapper(db.query("files", projection, selection, selectionArgs, null, null, sortOrder)) {
            @Override
            public void close() {
                super.close();
                db.close();
            }
        };
    }

    private void addRows(SQLiteDatabase db, File dir, List<String> extensions) {
        File[] children = dir.listFiles();
        if (children == null) return;
        for (File file : children) {
            String name = file.getName();
            int dot = name.lastIndexOf('.');
            String extension = dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.US);
            if (extensions == null || (file.isFile() && extensions.contains(extension))) {
                ContentValues row = new ContentValues();
                row.put("_data", file.getAbsolutePath());
                row.put("_size", file.isDirectory() ? 0 : file.length());
                row.put("_display_name", name);
                row.put("title", dot < 0 ? name : name.substring(0, dot));
                db.insert("files", null, row);
            }
            if (file.isDirectory()) {
                addRows(db, file, extensions);
            }
        }
    }

    /** MediaScannerConnection scans a path through MediaStore.scanFile, the "scan_file" call. */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle out = new Bundle();
        if ("scan_file".equals(method)) {
            Cursor cursor = query(Uri.parse("content://media/external/file"), new String[]{"_id"},
                    "_data = ?", new String[]{arg}, null);
            if (cursor.moveToFirst()) {
                out.putParcelable(Intent.EXTRA_STREAM,
                        ContentUris.withAppendedId(Uri.parse("content://media/external/file"), cursor.getLong(0)));
            }
            cursor.close();
        }
        return out;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Nothing is stored here and null is returned, whereas the platform media store adds a row
        // and returns its Uri.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // delete and update change nothing and report zero rows, whereas the platform media store
        // removes or edits matching rows.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
