/*
 * Sets up on Robolectric what a device would give the app, and offers helpers the tests use to
 * read the screen. device() must run first: it makes a fresh root folder, then points external
 * storage, its StatFs figures and the media provider at it. installApp and file then write under
 * that root and that storage. settle and waitFor drive the main looper until App.executor's work
 * and the results it posts are done, while texts, column, tab and toast read what the views show.
 */
package com.fm.studio;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.providers.media.MediaProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/** The host's part shared by the start and the tests: what a device would give the app. */
public final class Host {
    private Host() {
    }

    public static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Replaced on every device() call; installApp places APKs under it.
     */
    private static File root;

    /** What a device gives the app: its own storage, its capacity, and the media store. */
    public static void device() throws IOException {
        // A path like a device's, whatever the checkout's: the junk scan reads "tmp" and "log" in
        // paths, so neither Robolectric's temp folder nor the checkout's path may show in it.
        root = Files.createTempDirectory(Paths.get("/proc/self/cwd/target"), "device").toFile();
        Path external = new File(root, "storage/emulated/0").toPath();
        Files.createDirectories(external);
        ShadowEnvironment.setExternalStorageDirectory(external);
        ShadowEnvironment.setExternalStoragePublicDirectory(external);
        // The three counts are the block count, the free blocks and the available blocks that
        // StatFs reports for the storage path.
        ShadowStatFs.registerStats(external.toFile(), 4_000_000, 2_500_000, 2_500_000);
        // Registered under the "media" authority, which MediaStore content Uris use, so the app's
        // media queries reach this provider.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
    }

    /** Installs a package with its APK and the sizes the device reports for it. */
    public static PackageInfo installApp(String packageName, String label, PackageStats stats) throws IOException {
        File apk = new File(root, "data/app/" + packageName + "/base.apk");
        apk.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(apk)) {
            // The APK holds codeSize zero bytes, so its length matches the reported code size; the
            // int cast limits that size to the int range.
            out.write(new byte[(int) stats.codeSize]);
        }
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = "2.1";
        info.versionCode = 21;
        info.firstInstallTime = 1_600_000_000_000L;
        info.lastUpdateTime = 1_700_000_000_000L;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir = apk.getAbsolutePath();
        stats.packageName = packageName;
        // Adding the same package name again is how the clean test changes the sizes reported
        // afterwards.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addPackage(info, stats);
        return info;
    }

    /** Writes a file of the given size under the external storage. */
    public static File file(String path, int bytes) throws IOException {
        File file = new File(android.os.Environment.getExternalStorageDirectory(), path);
        // Parent folders are created and an existing file is overwritten; a size of 0 gives an
        // empty file.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
        return file;
    }

    /** Lets the app's background tasks finish and their results reach the main thread. */
    public static void settle() {
        // At most 40 passes, about one second of sleeping; after that settle returns even if work
        // is still running.
        for (int i = 0; i < 40; i++) {
            ShadowLooper.idleMainLooper();
            // The executor is checked only from the fifth pass (i > 3), so at least four 25 ms
            // sleeps always happen first; App.executor must be a ThreadPoolExecutor or the cast
            // throws.
            if (i > 3 && ((java.util.concurrent.ThreadPoolExecutor) App.executor).getActiveCount() == 0
                    && ((java.util.concurrent.ThreadPoolExecutor) App.executor).getQueue().isEmpty()) {
                // One more idle delivers whatever a task posted to the main thread just as it
                // finished.
                ShadowLooper.idleMainLooper();
                return;
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Lets the main thread run until the condition holds, for work on threads the app does not own. */
    public static void waitFor(java.util.function.BooleanSupplier condition) {
        // Each pass is a full settle; after 200 passes it gives up without failing, so callers
        // assert the condition themselves.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            settle();
        }
    }

    /** The text of the latest toast, which the app shows in its own view. */
    public static String toast() {
        // Reads the toast_content view inside the latest toast's own view, so a toast must have
        // been shown.
        return ((TextView) org.robolectric.shadows.ShadowToast.getLatestToast().getView().findViewById(R.id.toast_content)).getText().toString();
    }

    /** The view of the activity's tab that a fragment of the given class fills. */
    public static View tab(android.support.v4.app.FragmentActivity activity, Class<?> fragmentClass) {
        for (android.support.v4.app.Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragmentClass.isInstance(fragment)) return fragment.getView();
        }
        // Null when the activity holds no fragment of that class.
        return null;
    }

    /** The text of the view with the given id in each row that a list shows. */
    public static List<String> column(android.support.v7.widget.RecyclerView list, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return out;
    }

    /** The visible texts of a view tree, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A view that is not VISIBLE is skipped together with all its children, and a TextView
        // with empty text adds nothing; buttons are TextViews, so their labels are collected too.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
