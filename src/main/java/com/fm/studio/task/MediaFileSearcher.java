/*
 * Finds files of one category through MediaStore queries and returns those that still exist as
 * regular files, sorted by the first character of their names. The category fixed at construction
 * chooses the content URI, selection and arguments in queryFiles, which runs in doInBackground.
 * Each cursor row is published as a progress pair of a 1-based row number and a path.
 * reportProgress turns that pair into a percentage using resultCount, which is set before the loop
 * starts. The sorted list goes to the listener from onPostExecute, and the class serves as its own
 * Comparator.
 */
package com.fm.studio.task;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;

import com.fm.studio.App;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MediaFileSearcher extends AsyncTask<String, String, List<File>> implements Comparator<File> {
    /**
     * Codes equal declaration order (0 to 6); fromCode returns null for any other code, e.g. 7.
     */
    public enum FileCategory {
        KEYWORDS(0),
        VIDEOS(1),
        MUSICS(2),
        IMAGES(3),
        DOCS(4),
        APKS(5),
        DOWNLOADS(6);

        private int code;

        private FileCategory(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        public static FileCategory fromCode(int code) {
            FileCategory category = null;
            switch (code) {
                case 0:
                    category = KEYWORDS;
                    break;
                case 1:
                    category = VIDEOS;
                    break;
                case 2:
                    category = MUSICS;
                    break;
                case 3:
                    category = IMAGES;
                    break;
                case 4:
                    category = DOCS;
                    break;
                case 5:
                    category = APKS;
                    break;
                case 6:
                    category = DOWNLOADS;
                    break;
            }
            return category;
        }
    }

    /**
     * onProgress receives a percentage of rows visited and the file just visited; onFinished
     * receives the sorted list, possibly empty.
     */
    public interface SearchListener {
        void onFinished(List<File> files);

        void onProgress(int progress, File file);
    }

    private FileCategory category;
    private SearchListener listener;
    /**
     * Total rows in the current cursor, used as the denominator for progress percentages.
     */
    private int resultCount;

    /**
     * Compares char values of the first letter only. "Banana" ('B', 66) sorts before "apple" ('a',
     * 97), so uppercase comes first. "apple" and "avocado" compare equal, and because
     * Collections.sort is stable they keep cursor order.
     */
    public int compareByFirstChar(File file1, File file2) {
        return file1.getName().charAt(0) - file2.getName().charAt(0);
    }

    public MediaFileSearcher(FileCategory category, SearchListener listener) {
        this.category = category;
        this.listener = listener;
    }

    @Override
    protected List<File> doInBackground(String... params) {
        return queryFiles(params);
    }

    @Override
    protected void onProgressUpdate(String... progress) {
        reportProgress(progress);
    }

    @Override
    protected void onPostExecute(List<File> result) {
        deliverResults(result);
    }

    /**
     * params is only read for KEYWORDS, where params[0] is the search text; other categories
     * ignore it.
     */
    protected List<File> queryFiles(String... params) {
        Cursor c = null;
        List<File> result = new ArrayList<File>();
        ContentResolver resolver = App.instance.getContentResolver();
        String[] projection = new String[]{
                MediaStore.MediaColumns.DATA,
                MediaStore.MediaColumns.DISPLAY_NAME
        };
        if (FileCategory.DOWNLOADS.getCode() == category.getCode()) {
            // Matches every indexed file whose path begins with the public Downloads directory
            // path, including entries in its subfolders.
            c = resolver.query(
                    Uri.parse("content://media/external/file"),
                    projection,
                    MediaStore.MediaColumns.DATA + " like ? ",
                    new String[]{
                            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "%"
                    },
                    null);
        } else if (FileCategory.KEYWORDS.getCode() == category.getCode()) {
            // The keyword may match anywhere in the full path, including folder names. Any '%' or
            // '_' inside it acts as a LIKE wildcard.
            c = resolver.query(
                    Uri.parse("content://media/external/file"),
                    projection,
                    MediaStore.MediaColumns.DATA + " like ? ",
                    new String[]{
                            "%" + params[0] + "%"
                    },
                    null);
        } else if (FileCategory.VIDEOS.getCode() == category.getCode()) {
            // Video, audio and image categories take their whole MediaStore table with no filter.
            c = resolver.query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    projection,
                    null,
                    null,
                    null);
        } else if (FileCategory.MUSICS.getCode() == category.getCode()) {
            c = resolver.query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    projection,
                    null,
                    null,
                    null);
        } else if (FileCategory.IMAGES.getCode() == category.getCode()) {
            c = resolver.query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projection,
                    null,
                    null,
                    null);
        } else if (FileCategory.DOCS.getCode() == category.getCode()) {
            // The documents query requests SIZE and TITLE instead of DISPLAY_NAME; only DATA is
            // read from the rows afterwards.
            projection = new String[]{
                    MediaStore.MediaColumns.DATA,
                    MediaStore.MediaColumns.SIZE,
                    MediaStore.Files.FileColumns.TITLE
            };
            // Eleven OR'd LIKE clauses pair one-to-one with the eleven extension arguments below,
            // so adding an extension means adding a clause too.
            StringBuilder where = new StringBuilder();
            where.append(MediaStore.MediaColumns.DATA + " like ? or ");
            where.append(MediaStore.MediaColumns.DATA + " like ? or ");
            where.append(MediaStore.MediaColumns.DATA + " like ? or ");
            where.append(MediaStore.MediaColumns.DATA + " like ? or ");
            where.append(MediaStore.MediaColumns.DATA + " like ? or ");
            where.append(MediaStore.MediaColumns.DATA + " like ? or ");
            where.append(MediaStore.MediaColumns.DATA + " like ? or ");
            where.append(MediaStore.MediaColumns.DATA + " like ? or ");
            where.append(MediaStore.MediaColumns.DATA + " like ? or ");
            where.append(MediaStore.MediaColumns.DATA + " like ? or ");
            where.append(MediaStore.MediaColumns.DATA + " like ? ");
            c = resolver.query(
                    Uri.parse("content://media/external/file"),
                    projection,
                    where.toString(),
                    new String[]{
                            "%.txt",
                            "%.doc",
                            "%.docx",
                            "%.xls",
                            "%.xlsx",
                            "%.ppt",
                            "%.pptx",
                            "%.pdf",
                            "%.epub",
                            "%.mobi",
                            "%.azw3"
                    },
                    null);
        } else if (FileCategory.APKS.getCode() == category.getCode()) {
            // Unlike the others, APKs are matched on the display name, so any name ending ".apk"
            // qualifies.
            c = resolver.query(
                    Uri.parse("content://media/external/file"),
                    projection,
                    MediaStore.MediaColumns.DISPLAY_NAME + " like ? ",
                    new String[]{
                            "%.apk"
                    },
                    null);
        }
        // Counted before filtering, so rows later dropped as missing or as directories still
        // advance progress toward 100.
        resultCount = c == null ? 0 : c.getCount();
        int current = 0;
        while (c != null && c.moveToNext()) {
            String path = c.getString(c.getColumnIndex(MediaStore.MediaColumns.DATA));
            File file = new File(path);
            current++;
            // Progress must be strings to fit the task's progress type; the counter goes first and
            // the path second, matching reportProgress.
            publishProgress("" + current, path);
            // Drops rows whose file no longer exists on disk and rows that point at directories.
            if (!file.isDirectory() && file.exists()) {
                result.add(file);
            }
        }
        if (c != null) {
            c.close();
        }
        Collections.sort(result, this);
        return result;
    }

    protected void deliverResults(List<File> results) {
        if (listener != null) {
            listener.onFinished(results);
        }
    }

    protected void reportProgress(String... values) {
        if (listener != null) {
            // Example: row 3 of 12 gives 3 / 12 * 100 = 25.
            int percent = (int) ((Float.parseFloat(values[0]) / (float) resultCount) * 100);
            listener.onProgress(percent, new File(values[1]));
        }
    }

    @Override
    public int compare(File lhs, File rhs) {
        return compareByFirstChar(lhs, rhs);
    }
}
