/*
 * Cleans on an AsyncTask worker thread, working from a map that pairs each scan type with the
 * items JunkScanTask found for it. For process items, the named package's background processes are
 * killed; for every other listed type, the items' files are deleted. Each handled item is
 * published, so onItemCleaned reaches the listener on the main thread, and each list ends with
 * onTypeCleaned. onFinished follows after every map entry has been handled.
 */
package com.fm.studio.task;

import android.app.ActivityManager;
import android.content.Context;
import android.os.AsyncTask;

import com.fm.studio.App;
import com.fm.studio.model.ScanItem;

import java.io.File;
import java.util.List;
import java.util.Map;

public class CleanTask extends AsyncTask<Map<JunkScanTask.ScanType, List<ScanItem>>, ScanItem, Void> {

    public interface CleanListener {
        void onItemCleaned(ScanItem item);
        void onTypeCleaned(JunkScanTask.ScanType type);

        void onFinished();
    }

    private CleanListener listener;

    public CleanTask(CleanListener listener) {
        this.listener = listener;
    }

    /**
     * Items whose file is null or already gone are skipped, but they still set the type reported
     * at the end. That type is the last item's type, and an empty list reports null.
     */
    private void deleteFiles(List<ScanItem> items) {
        if (items != null) {
            JunkScanTask.ScanType type = null;
            for (ScanItem item : items) {
                type = item.getType();
                File file = item.getFile();
                if (file == null || !file.exists()) {
                    continue;
                }
                // The result is ignored, so the item is published even if delete fails. A
                // directory is removed only if it is empty at this point, so a folder that gained
                // children since the scan stays. The length is kept for the listener, which hears
                // of the item after the file is gone.
                item.setSize(file.length());
                file.delete();
                publishProgress(item);
            }
            if (listener != null) {
                listener.onTypeCleaned(type);
            }
        }
    }

    /**
     * The item path holds the package name that JunkScanTask stored, which is what
     * killBackgroundProcesses takes; each item is published whether or not anything was killed.
     */
    private void killProcesses(List<ScanItem> processes) {
        if (processes != null) {
            ActivityManager am = (ActivityManager) App.instance.getSystemService(Context.ACTIVITY_SERVICE);
            for (ScanItem item : processes) {
                String p = item.getPath();
                am.killBackgroundProcesses(p);
                publishProgress(item);
            }
            if (listener != null) {
                listener.onTypeCleaned(JunkScanTask.ScanType.PROCESS);
            }
        }
    }

    /**
     * Only the first map is read. Keys are matched by code, and each branch fetches its list with
     * the same constant, so lists are handled in the map's key order. A key of any other type is
     * passed over, and a null list does nothing.
     */
    protected Void clean(Map<JunkScanTask.ScanType, List<ScanItem>>... params) {
        Map<JunkScanTask.ScanType, List<ScanItem>> param = params[0];
        for (JunkScanTask.ScanType t : param.keySet()) {
            if (JunkScanTask.ScanType.PROCESS.getCode() == t.getCode()) {
                List<ScanItem> processes = param.get(JunkScanTask.ScanType.PROCESS);
                killProcesses(processes);
            } else if (JunkScanTask.ScanType.APK.getCode() == t.getCode()) {
                List<ScanItem> apks = param.get(JunkScanTask.ScanType.APK);
                deleteFiles(apks);
            } else if (JunkScanTask.ScanType.CACHE_FILE.getCode() == t.getCode()) {
                List<ScanItem> caches = param.get(JunkScanTask.ScanType.CACHE_FILE);
                deleteFiles(caches);
            } else if (JunkScanTask.ScanType.EMPTY_FILE.getCode() == t.getCode()) {
                List<ScanItem> emptyFiles = param.get(JunkScanTask.ScanType.EMPTY_FILE);
                deleteFiles(emptyFiles);
            } else if (JunkScanTask.ScanType.EMPTY_FOLDER.getCode() == t.getCode()) {
                List<ScanItem> emptyFolders = param.get(JunkScanTask.ScanType.EMPTY_FOLDER);
                deleteFiles(emptyFolders);
            } else if (JunkScanTask.ScanType.LOG_FILE.getCode() == t.getCode()) {
                List<ScanItem> logs = param.get(JunkScanTask.ScanType.LOG_FILE);
                deleteFiles(logs);
            }
        }
        return null;
    }

    protected void onCleanFinished(Void aVoid) {
        if (listener != null) {
            listener.onFinished();
        }
    }

    /**
     * Only the first item of each batch is passed on; publishProgress here always sends exactly
     * one item.
     */
    protected void onItemCleaned(ScanItem... items) {
        if (listener != null) {
            listener.onItemCleaned(items[0]);
        }
    }

    @Override
    protected Void doInBackground(Map<JunkScanTask.ScanType, List<ScanItem>>... params) {
        return clean(params);
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        onCleanFinished(aVoid);
    }

    @Override
    protected void onProgressUpdate(ScanItem... values) {
        onItemCleaned(values);
    }
}
