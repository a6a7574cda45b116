/*
 * Looks up one installed package on an AsyncTask worker thread and passes the filled InstallApp to
 * the listener on the main thread. The package name is the first execute argument. The app's own
 * package gives null without a lookup, and any exception during the lookup, such as an unknown
 * package, also gives null. When the package manager reports no APK path, the path is parsed from
 * the output of the "pm path" shell command.
 */
package com.fm.studio.task;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.fm.studio.App;
import com.fm.studio.model.InstallApp;
import com.fm.studio.util.DeviceUtils;

import java.io.File;

public class AppInfoTask extends AsyncTask<String, Void, InstallApp> {

    public interface AppInfoListener {
        void onAppInfoLoaded(InstallApp installApp);
    }

    private AppInfoListener listener;

    public AppInfoTask(AppInfoListener listener) {
        this.listener = listener;
    }

    protected InstallApp loadAppInfo(String... appPackage) {
        String packageName = appPackage[0];
        InstallApp installApp = null;
        PackageManager pm = App.instance.getPackageManager();
        if (App.instance.getPackageName().equals(packageName)) {
            return null;
        }
        installApp = new InstallApp();
        try {
            PackageInfo p = App.instance.getPackageManager().getPackageInfo(packageName, 0);
            String appName = p.applicationInfo.loadLabel(pm).toString();
            String versionName = p.versionName;
            int version = p.versionCode;
            long lastUpdateTime = p.lastUpdateTime;
            long firstInstallTime = p.firstInstallTime;
            String path = p.applicationInfo.publicSourceDir;
            if (TextUtils.isEmpty(path)) {
                String out = DeviceUtils.runCommand("pm path " + packageName);
                // Drops the "package:" prefix and the trailing space, so "package:/data/app/x/base.apk "
                // gives "/data/app/x/base.apk". No output, or other output, gives no path.
                String outPath = out != null && out.startsWith("package:") ? out.substring("package:".length(), out.length()).trim() : "";
                if (!TextUtils.isEmpty(outPath)) {
                    path = outPath;
                }
            }
            File pf = null;
            if (!TextUtils.isEmpty(path)) {
                pf = new File(path);
            }
            // Signature errors are caught separately, so they leave only the key hash unset and
            // the rest of the result is still returned.
            try {
                String sign = DeviceUtils.getSignatureSha1(p.signatures);
                if (!TextUtils.isEmpty(sign)) {
                    // "AB:CD" becomes "AB : CD" and is stored as the key hash.
                    String keyHash = sign.replace(":", " : ");
                    installApp.setKeyHash(keyHash);
                }
            } catch (Exception e) {
                Log.e(null, "get sign error : " + e);
            }
            installApp.setName(appName);
            installApp.setPackageName(packageName);
            installApp.setVersionName(versionName);
            installApp.setVersionCode(version);
            // Equal install and update times store -1 as the update time: 1000 and 1000 give -1,
            // while 1000 and 2000 keep 2000.
            if (lastUpdateTime == firstInstallTime) {
                lastUpdateTime = -1L;
            }
            installApp.setLastUpdateTime(lastUpdateTime);
            installApp.setFirstInstallTime(firstInstallTime);
            installApp.setApkPath(path);
            // Size is 0 when no path was found, and File.length() also gives 0 for a path that
            // doesn't exist.
            installApp.setApkSize(pf != null ? pf.length() : 0);
            // This tests the system bit in the flags; the system flag is only ever set to true
            // here and never cleared.
            if ((p.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
                installApp.setSystemApp(true);
            }
        } catch (Exception pme) {
            installApp = null;
            pme.printStackTrace();
        }
        return installApp;
    }

    protected void onAppInfoLoaded(InstallApp installApp) {
        if (listener != null) {
            listener.onAppInfoLoaded(installApp);
        }
    }

    @Override
    protected InstallApp doInBackground(String... appPackage) {
        return loadAppInfo(appPackage);
    }

    @Override
    protected void onPostExecute(InstallApp installApp) {
        onAppInfoLoaded(installApp);
    }
}
