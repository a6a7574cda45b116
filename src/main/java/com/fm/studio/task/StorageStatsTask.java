/*
 * Gathers storage usage by category: photo, music, video and document byte totals from MediaStore,
 * app sizes through PackageManager's getPackageSizeInfo, and "other" as the remainder of used
 * space. Photo, music, video and doc totals are published in that order from doInBackground, each
 * as a FileGroup. The app and other totals are published later from inside the per-package
 * observer once the last package reports. deliverItem forwards each group to the listener; when
 * the OTHER group arrives it also builds a summary map from the shared size fields. doInBackground
 * returns null, so the summary reaches the listener only through this progress path.
 */
package com.fm.studio.task;

import android.content.ContentResolver;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.util.Log;

import com.fm.studio.App;
import com.fm.studio.model.FileGroup;
import com.fm.studio.util.DeviceUtils;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StorageStatsTask extends AsyncTask<Void, FileGroup, Map<Integer, Long>> {

    public enum StorageCategory {
        PHOTO(0),
        MUSIC(1),
        VIDEO(2),
        DOC(3),
        APP(4),
        OTHER(5),
        TOTAL(6),
        LARGE_FILES(7),
        RDD_FILES(8),
        NEW_FILES(9);

        private int code;

        private StorageCategory(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    public interface StorageStatsListener {
        void onSizeReady(StorageCategory category, long size);

        void onFilesReady(StorageCategory category, List<File> files);

        void onSummaryReady(Map<Integer, Long> summary);
    }

    /**
     * Byte totals shared between the background thread, the binder callbacks and the main thread;
     * appSize only grows inside the synchronized callback.
     */
    private long photoSize, videoSize, musicSize, docSize, appSize, otherSize, totalSize;
    private List<String> installedPackageNames;
    /**
     * Number of package size callbacks received so far; compared with the package name count to
     * detect the last one.
     */
    private int statsReceived;
    private StorageStatsListener listener;

    public StorageStatsTask(StorageStatsListener listener) {
        this.listener = listener;
    }

    @Override
    protected Map<Integer, Long> doInBackground(Void... params) {
        ContentResolver resolver = App.instance.getContentResolver();
        Cursor c;
        // A null projection returns all columns, and each row's SIZE column is added to the
        // running total; a null cursor leaves the total at 0.
        c = resolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                null,
                null,
                null, null);
        while (c != null && c.moveToNext()) {
            photoSize += c.getLong(c.getColumnIndex(MediaStore.Images.Media.SIZE));
        }
        FileGroup group = new FileGroup();
        group.setCategory(StorageCategory.PHOTO);
        group.setSize(photoSize);
        publishProgress(group);
        if (c != null) {
            c.close();
        }

        c = resolver.query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                null,
                null,
                null, null);
        while (c != null && c.moveToNext()) {
            musicSize += c.getLong(c.getColumnIndex(MediaStore.Audio.Media.SIZE));
        }
        group = new FileGroup();
        group.setCategory(StorageCategory.MUSIC);
        group.setSize(musicSize);
        publishProgress(group);
        if (c != null) {
            c.close();
        }

        c = resolver.query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                null,
                null,
                null, null);
        while (c != null && c.moveToNext()) {
            videoSize += c.getLong(c.getColumnIndex(MediaStore.Video.Media.SIZE));
        }
        group = new FileGroup();
        group.setCategory(StorageCategory.VIDEO);
        group.setSize(videoSize);
        publishProgress(group);
        if (c != null) {
            c.close();
        }

        // Same document selection as the file search: eleven OR'd clauses, one per extension
        // argument, which must stay equal in number.
        String[] projection = new String[]{
                MediaStore.MediaColumns.DATA,
                MediaStore.MediaColumns.SIZE,
                MediaStore.Files.FileColumns.TITLE
        };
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
        while (c != null && c.moveToNext()) {
            docSize += c.getLong(c.getColumnIndex(MediaStore.MediaColumns.SIZE));
        }
        group = new FileGroup();
        group.setCategory(StorageCategory.DOC);
        group.setSize(docSize);
        publishProgress(group);
        if (c != null) {
            c.close();
        }

        // getPackageSizeInfo is looked up by reflection; sizes arrive through the observer callback
        final PackageManager pm = App.instance.getPackageManager();
        // The method is looked up on PackageManager's runtime class. If it is absent, neither APP
        // nor OTHER is ever published, so the summary never reaches the listener.
        Method getPackageSizeInfo = null;
        try {
            getPackageSizeInfo = pm.getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
        } catch (NoSuchMethodException e) {
            Log.e(null, "get app size data error : " + e);
        }
        if (getPackageSizeInfo != null) {
            try {
                // Only packageName is read from these results; the permission and signature flags
                // do not affect the size totals.
                List<PackageInfo> packages = pm.getInstalledPackages(PackageManager.GET_PERMISSIONS | PackageManager.GET_SIGNATURES);
                // Names are collected before any size request so the callback can tell from their
                // count whether every package has reported.
                installedPackageNames = new ArrayList<String>();
                for (PackageInfo p : packages) {
                    installedPackageNames.add(p.packageName);
                }
                for (PackageInfo p : packages) {
                    // Each call only queues a request. doInBackground returns without waiting, and
                    // the sizes arrive later through this observer.
                    getPackageSizeInfo.invoke(pm, p.packageName, new IPackageStatsObserver.Stub() {
                        @Override
                        public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {
                            // Callbacks may arrive together on binder threads, so each adds
                            // its sizes and counts itself under one lock.
                            synchronized (StorageStatsTask.this) {
                                appSize += pStats.codeSize;
                                appSize += pStats.dataSize;
                                appSize += pStats.cacheSize;
                                // externalCodeSize is counted only on API 14 and above; the other
                                // five fields are always added.
                                appSize += Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ? pStats.externalCodeSize : 0;
                                appSize += pStats.externalDataSize;
                                appSize += pStats.externalCacheSize;
                                // The result that arrives last, whichever package it is for, completes the
                                // app and other totals
                                if (++statsReceived == installedPackageNames.size()) {
                                    FileGroup group = new FileGroup();
                                    group.setCategory(StorageCategory.APP);
                                    group.setSize(appSize);
                                    publishProgress(group);
                                    StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
                                    // The long-returning StatFs getters are used from API 18;
                                    // older devices fall back to the int versions.
                                    long blockSize = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ?
                                            stat.getBlockSizeLong() : stat.getBlockSize();
                                    long blockTotal = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ?
                                            stat.getBlockCountLong() : stat.getBlockCount();
                                    // Example: 1,000,000 blocks of 4096 bytes gives 4,096,000,000
                                    // bytes of total capacity.
                                    totalSize = blockTotal * blockSize;
                                    // Other equals used space minus the five known categories.
                                    // Example: total 64 GB, available 20 GB, and
                                    // photo+music+video+doc+app 30 GB leave 14 GB.
                                    otherSize = totalSize - DeviceUtils.getAvailableStorage()
                                            - photoSize - musicSize - videoSize - docSize - appSize;
                                    group = new FileGroup();
                                    group.setCategory(StorageCategory.OTHER);
                                    group.setSize(otherSize);
                                    publishProgress(group);
                                }
                            }
                        }
                    });
                }
            } catch (IllegalAccessException e) {
                Log.e(null, "get app size data error : " + e);
            } catch (IllegalArgumentException e) {
                Log.e(null, "get app size data error : " + e);
            } catch (InvocationTargetException e) {
                Log.e(null, "get app size data error : " + e);
            }
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(FileGroup... values) {
        deliverItem(values);
    }

    protected void deliverItem(FileGroup... values) {
        // OTHER is published last, after every other total has been set, so at this point the
        // summary map holds all seven final values, keyed by category code.
        if (listener != null && values != null && values[0] != null
                && values[0].getCategory().getCode() == StorageCategory.OTHER.getCode()) {
            Map<Integer, Long> result = new HashMap<Integer, Long>();
            result.put(StorageCategory.PHOTO.getCode(), photoSize);
            result.put(StorageCategory.MUSIC.getCode(), musicSize);
            result.put(StorageCategory.VIDEO.getCode(), videoSize);
            result.put(StorageCategory.DOC.getCode(), docSize);
            result.put(StorageCategory.APP.getCode(), appSize);
            result.put(StorageCategory.OTHER.getCode(), otherSize);
            result.put(StorageCategory.TOTAL.getCode(), totalSize);

            listener.onSizeReady(values[0].getCategory(), values[0].getSize());
            listener.onSummaryReady(result);
        } else if (listener != null && values != null && values[0] != null) {
            // Groups of the three file-list categories pass their files to onFilesReady. The six
            // size categories this task publishes go to onSizeReady.
            if (StorageStatsTask.StorageCategory.LARGE_FILES.getCode() == values[0].getCategory().getCode()
                    || StorageStatsTask.StorageCategory.RDD_FILES.getCode() == values[0].getCategory().getCode()
                    || StorageStatsTask.StorageCategory.NEW_FILES.getCode() == values[0].getCategory().getCode()) {
                listener.onFilesReady(values[0].getCategory(), values[0].getFiles());
            } else {
                listener.onSizeReady(values[0].getCategory(), values[0].getSize());
            }
        }
    }

}
