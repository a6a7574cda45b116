/*
 * Robolectric tests for the installed-apps tab. Each test registers packages through Host and
 * edits the returned PackageInfo to set the update time, the system flag, the install time or the
 * apk path. It then builds MainActivity and reads the rows of the fragment's RecyclerView as text.
 * The first test checks the user and system sections and each app's own size; the second checks
 * the install-time sort and an app whose apk path is unknown.
 */
package com.fm.studio;

import static org.junit.Assert.assertEquals;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;

import com.fm.studio.activity.MainActivity;
import com.fm.studio.fragment.InstallAppsFragment;
import com.fm.studio.util.DeviceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InstallAppsFragmentTest {

    /**
     * Only codeSize is set, so each row's size is expected to be exactly this byte count as
     * rendered by Formatter.formatFileSize.
     */
    private static PackageStats apk(long bytes) {
        PackageStats stats = new PackageStats("");
        stats.codeSize = bytes;
        return stats;
    }

    @Test
    public void listsUserAppsThenSystemAppsEachWithItsOwnSize() throws Exception {
        Host.device();
        Host.grantStorage();
        Host.installApp("org.example.notes", "Notes", apk(3000));
        // Maps was never updated, so its row shows when it was installed.
        Host.installApp("org.example.maps", "Maps", apk(1000)).lastUpdateTime = 1_600_000_000_000L;
        Host.installApp("org.example.clock", "Clock", apk(2000)).applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.settle();
        RecyclerView apps = Host.tab(main, InstallAppsFragment.class).findViewById(R.id.recycler_view);
        List<List<String>> rows = new ArrayList<>();
        // getChildCount counts the laid-out row views, and a section header is read as part of the
        // first row of its section, which is why the lists for Maps and Clock open with "User
        // apps" and "System apps".
        for (int i = 0; i < apps.getChildCount(); i++) {
            rows.add(Host.texts(apps.getChildAt(i)));
        }
        String updated = DeviceUtils.formatDate(1_700_000_000_000L);
        assertEquals(Arrays.asList(
                Arrays.asList("User apps", "Maps", "2.1 (21)", DeviceUtils.formatDate(1_600_000_000_000L), Formatter.formatFileSize(main, 1000)),
                Arrays.asList("Notes", "2.1 (21)", updated, Formatter.formatFileSize(main, 3000)),
                Arrays.asList("System apps", "Clock", "2.1 (21)", updated, Formatter.formatFileSize(main, 2000))), rows);
    }

    @Test
    public void sortsByInstallTimeMonthsApartAndListsAnAppWhoseApkPathIsUnknown() throws Exception {
        Host.device();
        Host.grantStorage();
        // The sort choice is written before the activity is built, so it is already set when the
        // list first loads. The expected order then follows firstInstallTime: Maps at +0, Notes at
        // +1 month and Radio at +2 months.
        RuntimeEnvironment.getApplication().getSharedPreferences("easy_status", 0).edit().putInt("sort_by", 1).commit();
        // 30 × 24 × 3600 × 1000 = 2,592,000,000 ms, which is above Integer.MAX_VALUE
        // (2,147,483,647). The L suffix keeps the product from overflowing, and the gaps between
        // install times are too wide for an int.
        long month = 30L * 24 * 3600 * 1000;
        Host.installApp("org.example.notes", "Notes", apk(3000)).firstInstallTime += month;
        Host.installApp("org.example.maps", "Maps", apk(1000));
        PackageInfo radio = Host.installApp("org.example.radio", "Radio", apk(2000));
        radio.firstInstallTime += 2 * month;
        // Radio's publicSourceDir is replaced, but the app must still be listed. Its size column,
        // third in the sorted order, is expected to read as zero bytes.
        radio.applicationInfo.publicSourceDir = "";
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.settle();
        RecyclerView apps = Host.tab(main, InstallAppsFragment.class).findViewById(R.id.recycler_view);
        assertEquals(Arrays.asList("Maps", "Notes", "Radio"), Host.column(apps, R.id.label));
        assertEquals(Formatter.formatFileSize(main, 0), Host.column(apps, R.id.apk_size).get(2));
    }
}
