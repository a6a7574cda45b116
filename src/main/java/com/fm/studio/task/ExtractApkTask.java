/*
 * Copies an installed app's APK into a destination folder on an AsyncTask worker thread and
 * reports the outcome on the main thread. The folder comes from the constructor and the InstallApp
 * from the first execute argument. extract records any failure in the error field and returns
 * null, and onExtracted then calls either onError with that error or onExtracted with the app.
 * AsyncTask runs each instance only once, so the error never carries over between runs.
 */
package com.fm.studio.task;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.fm.studio.model.InstallApp;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class ExtractApkTask extends AsyncTask<Object, Void, InstallApp> {

    public interface ExtractListener {

        enum ExtractError {
            CAN_NOT_CREATE_FOLDER(0),
            UNKNOW_ERROR(1);

            private int code;

            ExtractError(int code) {
                this.code = code;
            }
        }

        void onExtracted(InstallApp app);

        void onError(ExtractError error);
    }

    private String destDir;
    private ExtractListener listener;
    /**
     * Null unless extract failed; it is set on the worker thread and read in onPostExecute, which
     * AsyncTask runs after doInBackground returns.
     */
    private ExtractListener.ExtractError error;

    public ExtractApkTask(String destDir, ExtractListener listener) {
        this.destDir = destDir;
        this.listener = listener;
    }

    /**
     * Copies the app's APK into destDir as "Name(package).apk", e.g. "Foo(com.example.foo).apk". A
     * null result means nothing was tried, and onExtracted then calls nobody, unless an error was
     * kept for it to report.
     */
    protected InstallApp extract(Object... params) {
        InstallApp installApp = null;
        // With no argument or an empty destination, installApp stays null and no error is set,
        // which onExtracted treats as nothing to report.
        if (params != null && params.length > 0) {
            if (!TextUtils.isEmpty(destDir)) {
                File file = new File(destDir);
                // If the folder can't be made, CAN_NOT_CREATE_FOLDER is kept and reported on the
                // main thread when the task finishes.
                if (!file.exists() && !file.mkdirs()) {
                    error = ExtractListener.ExtractError.CAN_NOT_CREATE_FOLDER;
                    return null;
                }
                installApp = (InstallApp) params[0];
                String srcPath = installApp.getApkPath();
                if (!TextUtils.isEmpty(srcPath)) {
                    File srcApk = new File(srcPath);
                    if (srcApk.exists() && srcApk.canRead()) {
                        StringBuilder sb = new StringBuilder(file.getAbsolutePath());
                        // The file name joins the app's name and its package in parentheses, under
                        // the destination's absolute path.
                        sb.append(File.separator).append(installApp.getName()).append("(").append(installApp.getPackageName()).append(")").append(".apk");
                        File destApk = new File(sb.toString());
                        try {
                            // If the destination already exists, createNewFile returns false and
                            // the app is returned as extracted, with the existing file left as it
                            // was.
                            boolean created = destApk.createNewFile();
                            if (!created) return installApp;
                        } catch (IOException ioe) {
                            Log.e("ExtractApkTask", "extract apk create new file error : " + ioe);
                            error = ExtractListener.ExtractError.UNKNOW_ERROR;
                            return null;
                        }
                        BufferedInputStream bis = null;
                        BufferedOutputStream bos = null;
                        try {
                            bis = new BufferedInputStream(new FileInputStream(srcApk));
                            bos = new BufferedOutputStream(new FileOutputStream(destApk));
                            // Copies in 8 KB chunks until read returns -1 at the end of the file.
                            byte[] buffer = new byte[8192];
                            int len = 0;
                            while ((len = bis.read(buffer)) != -1) {
                                bos.write(buffer, 0, len);
                            }
                        } catch (Exception e) {
                            Log.e("ExtractApkTask", "extract copy apk error : " + e);
                            // The partial copy is removed, and the failure is reported.
                            destApk.delete();
                            error = ExtractListener.ExtractError.UNKNOW_ERROR;
                            installApp = null;
                        } finally {
                            if (bis != null) {
                                try {
                                    bis.close();
                                } catch (IOException ioe) {
                                }
                            }
                            if (bos != null) {
                                try {
                                    bos.close();
                                } catch (IOException ioe) {
                                }
                            }
                        }
                    }
                }
            }
        }
        return installApp;
    }

    protected void onExtracted(InstallApp app) {
        // A null app with no error is dropped without a callback, while a null app with a recorded
        // error goes to onError.
        if (app == null && error == null) return;
        if (listener != null) {
            if (app == null) {
                listener.onError(error);
            } else {
                listener.onExtracted(app);
            }
        }
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected InstallApp doInBackground(Object... params) {
        return extract(params);
    }

    @Override
    protected void onPostExecute(InstallApp app) {
        onExtracted(app);
    }
}
