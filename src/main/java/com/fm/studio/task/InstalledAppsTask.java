/*
 * Lists every installed package except this app on an AsyncTask worker thread, builds one
 * InstallApp per package, and passes the list to the listener on the main thread. After each
 * package, a percent string is published and reaches the listener through onProgressUpdate. Each
 * entry gets the label, versions, install and update times, APK path and size, a colon-spaced
 * signature hash and a system flag, using the same steps AppInfoTask uses for one package. The
 * result is null when the package manager returns no packages.
 */
package com.fm.studio.task;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.fm.studio.App;
import com.fm.studio.model.InstallApp;
import com.fm.studio.util.DeviceUtils;

import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class InstalledAppsTask extends AsyncTask<Void, String, List<InstallApp>> {

    public interface AppsListener {
        void onAppsLoaded(List<InstallApp> apps);

        void onProgress(String percent);
    }

    private AppsListener listener;

    public InstalledAppsTask(AppsListener listener) {
        this.listener = listener;
    }

    protected List<InstallApp> loadInstalledApps(Void... voids) {
        List<InstallApp> installApps = null;
        PackageManager pm = App.instance.getPackageManager();
        // GET_SIGNATURES fills p.signatures, which the key hash below is built from;
        // GET_PERMISSIONS also fills the requested permissions.
        List<PackageInfo> packageInfos = pm.getInstalledPackages(PackageManager.GET_PERMISSIONS | PackageManager.GET_SIGNATURES);
        if (null != packageInfos && packageInfos.size() > 0) {
            int packageSize = packageInfos.size();
            // The percent text follows the default locale with at most two decimals, so 1 of 3
            // shows as 33.33% in English, or 33,33% where a comma marks decimals.
            NumberFormat numberFormat = NumberFormat.getInstance();
            numberFormat.setMaximumFractionDigits(2);
            installApps = new ArrayList<InstallApp>();
            for (int i = 0; i < packageInfos.size(); i++) {
                PackageInfo p = packageInfos.get(i);
                String packageName = p.packageName;
                if (App.instance.getPackageName().equals(packageName)) {
                    continue;
                }
                // The percent comes from the list position, so the 50th of 200 packages gives 25%;
                // skipping this app publishes nothing for its position.
                String percent = numberFormat.format(((float) (i + 1) / packageSize) * 100) + "%";
                publishProgress(percent);
                InstallApp app = new InstallApp();
                String appName = p.applicationInfo.loadLabel(pm).toString();
                String versionName = p.versionName;
                int version = p.versionCode;
                long lastUpdateTime = p.lastUpdateTime;
                long firstInstallTime = p.firstInstallTime;
                String path = p.applicationInfo.publicSourceDir;
                if (TextUtils.isEmpty(path)) {
                    String out = DeviceUtils.runCommand("pm path " + packageName);
                    // Drops the "package:" prefix and the trailing space: "package:/data/app/x/base.apk "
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
                Signature[] signatures = p.signatures;
                // The signature hash is stored with spaces around each colon, so "AB:CD" becomes
                // "AB : CD". A failure only leaves the key hash unset, and the entry is still
                // added.
                try {
                    String sign = DeviceUtils.getSignatureSha1(signatures);
                    if (!TextUtils.isEmpty(sign)) {
                        String keyHash = sign.replace(":", " : ");
                        app.setKeyHash(keyHash);
                    }
                } catch (Exception e) {
                    Log.e(null, "get sign error : " + e);
                }
                app.setName(appName);
                app.setPackageName(packageName);
                app.setVersionName(versionName);
                app.setVersionCode(version);
                // Equal install and update times store -1 as the update time, so 1000 and 1000
                // give -1.
                if (lastUpdateTime == firstInstallTime) {
                    lastUpdateTime = -1;
                }
                app.setLastUpdateTime(lastUpdateTime);
                app.setFirstInstallTime(firstInstallTime);
                // ExtractApkTask reads the APK path back as its source.
                app.setApkPath(path);
                app.setApkSize(pf != null ? pf.length() : 0);
                if ((p.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
                    app.setSystemApp(true);
                }
                installApps.add(app);
            }
        }
        return installApps;
    }

    protected void onAppsLoaded(List<InstallApp> installApps) {
        if (listener != null) {
            listener.onAppsLoaded(installApps);
        }
    }

    /**
     * Only a non-empty first string is logged and passed on; a null or empty one is dropped.
     */
    protected void onProgress(String... s) {
        if (listener != null) {
            if (s != null && s.length > 0) {
                String p = s[0];
                if (!TextUtils.isEmpty(p)) {
                    Log.e(null, "Apps read percent :" + p);
                    listener.onProgress(p);
                }
            }
        }
    }

    @Override
    protected List<InstallApp> doInBackground(Void... voids) {
        return loadInstalledApps(voids);
    }

    @Override
    protected void onPostExecute(List<InstallApp> installApps) {
        onAppsLoaded(installApps);
    }

    @Override
    protected void onProgressUpdate(String... s) {
        onProgress(s);
    }
}
