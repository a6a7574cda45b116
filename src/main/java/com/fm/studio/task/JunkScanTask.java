/*
 * Scans for junk on an AsyncTask worker thread and streams each find to the listener on the main
 * thread, along with a rough percent done. It first reports running app processes with their
 * private dirty memory. It then walks MediaStore rows for external files whose path looks like a
 * temp, log or APK file, or whose size is 0, and classes each as a cache, log, empty or APK file,
 * or as an empty folder. CleanTask later acts on items grouped by their ScanType.
 */
package com.fm.studio.task;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Debug;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.fm.studio.App;
import com.fm.studio.model.ScanItem;
import com.jaredrummler.android.processes.AndroidProcesses;
import com.jaredrummler.android.processes.models.AndroidAppProcess;

import java.io.File;
import java.util.List;

public class JunkScanTask extends AsyncTask<Void, ScanItem, Void> {

    /**
     * The total is processes plus matched rows, counted before either loop. The scanned count
     * rises once for each process or row visited, including skipped ones, so at the end the two
     * are equal.
     */
    private int totalCount;
    private int scannedCount;

    public enum ScanType {
        LOG_FILE(0),
        CACHE_FILE(1),
        EMPTY_FILE(2),
        EMPTY_FOLDER(3),
        APK(4),
        PROCESS(5);

        /**
         * CleanTask compares types by this code.
         */
        private int code;

        ScanType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    public interface ScanListener {
        void onScanFinished();

        void onItemFound(int percent, ScanItem item);
    }

    private ScanListener listener;

    public JunkScanTask(ScanListener listener) {
        this.listener = listener;
    }

    // Only a directory without any children counts as empty
    private boolean isEmptyTree(File file) {
        boolean empty = false;
        if (file.isDirectory()) {
            File[] child = file.listFiles();
            if (child != null && child.length != 0) {
                for (int i = 0; i < child.length && isEmptyTree(child[i]); i++) {
                }
            } else {
                empty = true;
            }
        }
        return empty;
    }

    protected Void scan(Void... params) {
        ActivityManager am = (ActivityManager) App.instance.getSystemService(Context.ACTIVITY_SERVICE);
        PackageManager pm = App.instance.getPackageManager();
        List<AndroidAppProcess> processes = AndroidProcesses.getRunningAppProcesses();
        ContentResolver resolver = App.instance.getContentResolver();
        String[] projection = new String[]{MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.SIZE};
        // "%.%tmp" matches any path with a dot somewhere before a trailing "tmp", such as
        // /sdcard/a.tmp, and "%.%log" does the same for "log". "%.apk" needs the .apk ending, and
        // "0" selects zero-size rows.
        String selection = MediaStore.Files.FileColumns.DATA + " like ? or "
                + MediaStore.Files.FileColumns.DATA + " like ? or "
                + MediaStore.Files.FileColumns.DATA + " like ? or "
                + MediaStore.Files.FileColumns.SIZE + " = ? ";
        String[] selectionArgs = new String[]{"%.%tmp", "%.%log", "%.apk", "0"};
        Cursor cursor = resolver.query(MediaStore.Files.getContentUri("external"), projection, selection, selectionArgs, null);
        // A null cursor counts as no rows, and the file loop below then never runs.
        totalCount = cursor == null ? 0 : cursor.getCount();
        totalCount += processes.size();
        for (AndroidAppProcess p : processes) {
            scannedCount++;
            String processName = p.getPackageName();
            if (App.instance.getPackageName().equals(processName)) {
                continue;
            }
            int pid = p.pid;
            try {
                // getApplicationInfo throws for a name that isn't an installed package, and the
                // catch then skips that process without a report.
                pm.getApplicationInfo(processName, 0);
                Debug.MemoryInfo[] meminfo = am.getProcessMemoryInfo(new int[]{p.pid});
                // The figure is in kilobytes, so 2048 becomes 2,097,152 bytes; the pid is stored
                // in the count field.
                long memory = meminfo[0].getTotalPrivateDirty() * 1024L;
                ScanItem item = new ScanItem();
                item.setType(ScanType.PROCESS);
                item.setPath(processName);
                item.setSize(memory);
                item.setCount(pid);
                publishProgress(item);
            } catch (Exception e) {

            }
        }
        while (cursor != null && cursor.moveToNext()) {
            scannedCount++;
            String path = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
            File file = new File(path);
            if (!TextUtils.isEmpty(file.getName()) && file.getName().endsWith(".nomedia")) {
                continue;
            }
            // The order of checks decides the type: "tmp" anywhere in the path wins over "log",
            // which wins over zero length, which wins over .apk. So /sdcard/tmpdir/a.apk is a
            // cache file, an empty a.log is a log file, and a non-empty file matching none of
            // these is not reported.
            if (!file.isDirectory()) {
                if (!file.exists()) {
                    continue;
                }
                if (file.getPath().contains("tmp")) {
                    ScanItem item = new ScanItem();
                    item.setType(ScanType.CACHE_FILE);
                    item.setFile(file);
                    publishProgress(item);
                    continue;
                }
                if (file.getPath().contains("log")) {
                    ScanItem item = new ScanItem();
                    item.setType(ScanType.LOG_FILE);
                    item.setFile(file);
                    publishProgress(item);
                    continue;
                }
                if (file.length() == 0) {
                    ScanItem item = new ScanItem();
                    item.setType(ScanType.EMPTY_FILE);
                    item.setFile(file);
                    publishProgress(item);
                    continue;
                }
                if (file.getPath().endsWith(".apk")) {
                    ScanItem item = new ScanItem();
                    item.setType(ScanType.APK);
                    item.setFile(file);
                    publishProgress(item);
                }
                continue;
            }
            // A directory row is reported only when isEmptyTree finds it empty.
            if (isEmptyTree(file)) {
                ScanItem item = new ScanItem();
                item.setType(ScanType.EMPTY_FOLDER);
                item.setFile(file);
                publishProgress(item);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return null;
    }

    protected void onScanFinished(Void aVoid) {
        if (listener != null) {
            listener.onScanFinished();
        }
    }

    protected void onItemsFound(ScanItem... items) {
        if (listener != null) {
            // The percent is the share of processes and rows visited so far, so 30 of 120 gives
            // 25. Only the first item of each batch is sent, and publishProgress here always sends
            // exactly one item.
            int percent = (int) (((float) scannedCount / (float) totalCount) * 100);
            listener.onItemFound(percent, items[0]);
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        return scan(params);
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        onScanFinished(aVoid);
    }

    @Override
    protected void onProgressUpdate(ScanItem... values) {
        onItemsFound(values);
    }
}
