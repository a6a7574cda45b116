/*
 * Tests the clean tab of MainActivity. prepareDevice installs one app and writes files of known
 * sizes for each kind, plus the junk the boost scan should find: a cache file, a log file, an
 * empty file and an empty folder. One test checks the per-kind totals, and another checks that a
 * completed media scan reruns the analysis. The boost tests run the scan and then the clean,
 * checking what is deleted and what the tab shows afterwards. Each test changes files before
 * calling openCleanTab, which starts the activity and settles its work.
 */
package com.fm.studio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.pm.PackageStats;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.View;
import android.widget.TextView;

import com.fm.studio.activity.MainActivity;
import com.fm.studio.fragment.CleanFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CleanFragmentTest {
    private View cleanTab;

    @Before
    public void prepareDevice() throws Exception {
        Host.device();
        Host.grantStorage();
        PackageStats stats = new PackageStats("");
        stats.codeSize = 6000;
        stats.dataSize = 3000;
        Host.installApp("org.example.notes", "Notes", stats);
        // Photos total 3000 + 1000 = 4000, and the app's code plus data sizes total 6000 + 3000 =
        // 9000, the values the analysis test expects.
        Host.file("DCIM/a.jpg", 3000);
        Host.file("DCIM/b.png", 1000);
        Host.file("Music/song.mp3", 5000);
        Host.file("Movies/clip.mp4", 7000);
        Host.file("Documents/letter.pdf", 2000);
        // The junk is session.tmp (100 B) under cache, app.log (50 B) under logs, blank.dat with
        // no bytes, and the folder Empty.
        Host.file("cache/session.tmp", 100);
        Host.file("logs/app.log", 50);
        Host.file("blank.dat", 0);
        new java.io.File(android.os.Environment.getExternalStorageDirectory(), "Empty").mkdirs();
    }

    private String text(int id) {
        return ((TextView) cleanTab.findViewById(id)).getText().toString();
    }

    private void openCleanTab() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.settle();
        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(0);
        cleanTab = Host.tab(activity, CleanFragment.class);
    }

    @Test
    public void analysisShowsTheSizeOfEachKind() {
        openCleanTab();
        android.content.Context c = cleanTab.getContext();
        assertEquals(Formatter.formatFileSize(c, 4000), text(R.id.clean_usage_photo));
        assertEquals(Formatter.formatFileSize(c, 5000), text(R.id.clean_usage_muisc));
        assertEquals(Formatter.formatFileSize(c, 7000), text(R.id.clean_usage_video));
        assertEquals(Formatter.formatFileSize(c, 2000), text(R.id.clean_usage_doc));
        assertEquals(Formatter.formatFileSize(c, 9000), text(R.id.clean_usage_app));
        assertTrue(text(R.id.clean_usage_other).length() > 0);
        assertEquals(View.VISIBLE, cleanTab.findViewById(R.id.chart).getVisibility());
    }

    @Test
    public void aCompletedMediaScanRerunsTheAnalysis() throws Exception {
        openCleanTab();
        // Adding the 5000-byte c.jpg makes photos 3000 + 1000 + 5000 = 9000.
        final String photo = Formatter.formatFileSize(cleanTab.getContext(), 9000);
        File added = Host.file("DCIM/c.jpg", 5000);
        MediaScanner.getInstance().scan(cleanTab.getContext(), added.getAbsolutePath(), null);
        // waitFor is used because the scan's callback arrives outside App.executor, the only
        // executor settle watches.
        Host.waitFor(() -> photo.equals(text(R.id.clean_usage_photo)));
        assertEquals(photo, text(R.id.clean_usage_photo));
    }

    @Test
    public void boostScanFindsTheJunkOfEachKind() {
        openCleanTab();
        cleanTab.findViewById(R.id.boost_btn).performClick();
        Host.settle();
        RecyclerView rows = cleanTab.findViewById(R.id.recycler_view);
        List<String> found = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            found.add(String.join(" ", Host.texts(rows.getChildAt(i))));
        }
        java.util.Collections.sort(found);
        // Each row's texts are joined and the rows sorted, so the check does not depend on the
        // order in which the kinds are listed.
        assertEquals(Arrays.asList("Cache files 100 B", "Empty files 1 items", "Empty folders 1 items", "Log files 50 B"), found);
    }

    @Test
    public void cleanDeletesTheFoundJunkKeepsTheRestAndShowsItIsDone() {
        openCleanTab();
        cleanTab.findViewById(R.id.boost_btn).performClick();
        Host.settle();
        cleanTab.findViewById(R.id.do_boost).performClick();
        Host.settle();
        File storage = android.os.Environment.getExternalStorageDirectory();
        for (String junk : new String[]{"cache/session.tmp", "logs/app.log", "blank.dat", "Empty"}) {
            assertFalse(junk, new File(storage, junk).exists());
        }
        assertTrue(new File(storage, "DCIM/a.jpg").exists() && new File(storage, "Documents/letter.pdf").exists());
        assertEquals(0, ((RecyclerView) cleanTab.findViewById(R.id.recycler_view)).getChildCount());
        assertEquals(View.VISIBLE, cleanTab.findViewById(R.id.boost_ok_txt).getVisibility());
    }

    @Test
    public void cleanAfterAScanThatFoundNothingIsDoneAtOnce() {
        File storage = android.os.Environment.getExternalStorageDirectory();
        // Each file is deleted before its folder, since File.delete fails on a folder that still
        // holds files; removing cache and logs as well leaves no empty folder for the scan to
        // report.
        for (String junk : new String[]{"cache/session.tmp", "cache", "logs/app.log", "logs", "blank.dat", "Empty"}) {
            assertTrue(junk, new File(storage, junk).delete());
        }
        openCleanTab();
        cleanTab.findViewById(R.id.boost_btn).performClick();
        Host.settle();
        cleanTab.findViewById(R.id.do_boost).performClick();
        Host.settle();
        assertEquals(View.VISIBLE, cleanTab.findViewById(R.id.boost_ok_txt).getVisibility());
        assertEquals(View.GONE, cleanTab.findViewById(R.id.doing_boost).getVisibility());
    }
}
