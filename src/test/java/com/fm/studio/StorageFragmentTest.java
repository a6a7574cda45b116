/*
 * Robolectric tests of MainActivity's storage tab, opened fresh before each test over a small
 * tree: Music holding song.mp3, an empty Pictures, notes.txt and beach.jpg. row and names settle
 * the UI and then read the RecyclerView's attached children, so each check sees the list after the
 * last click. The tests cover ordering and folder navigation, opening a file in a viewer,
 * selecting files to share or send, and the back-button sequence.
 */
package com.fm.studio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fm.studio.activity.MainActivity;
import com.fm.studio.activity.SendActivity;
import com.fm.studio.fragment.StorageFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * A tall screen keeps every row of these short listings laid out, since row and names only see
 * attached children.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class StorageFragmentTest {
    private MainActivity main;
    private RecyclerView list;
    private File beach;
    private File notes;

    @Before
    public void openTheStorageTab() throws Exception {
        Host.device();
        Host.grantStorage();
        Host.file("Music/song.mp3", 500);
        // Made with mkdirs and left empty, so an empty folder is expected among the rows too.
        new File(android.os.Environment.getExternalStorageDirectory(), "Pictures").mkdirs();
        notes = Host.file("notes.txt", 10);
        beach = Host.file("beach.jpg", 300);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.settle();
        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(2);
        list = Host.tab(main, StorageFragment.class).findViewById(R.id.recycler_view);
    }

    private View row(String name) {
        Host.settle();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.file_name)).getText().toString())) return row;
        }
        // Returns null when no attached row shows the name.
        return null;
    }

    private List<String> names() {
        Host.settle();
        return Host.column(list, R.id.file_name);
    }

    @Test
    public void foldersComeFirstAndOpenOrGoBackUpAndFilesOpenInAViewer() {
        // Folders come before files in the expected listing.
        assertEquals(Arrays.asList("Music", "Pictures", "beach.jpg", "notes.txt"), names());
        row("Music").performClick();
        assertEquals(Arrays.asList("song.mp3"), names());
        // Back from inside a folder returns to its parent listing instead of leaving the activity.
        main.onBackPressed();
        assertEquals(Arrays.asList("Music", "Pictures", "beach.jpg", "notes.txt"), names());

        row("beach.jpg").performClick();
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(beach), view.getData());
        assertEquals("image/*", view.getType());
    }

    @Test
    public void checkedFilesAreCountedSharedAndSent() {
        // The checkbox is clicked rather than the row, because a row click opens the file, as the
        // first test shows.
        row("beach.jpg").findViewById(R.id.checkbox).performClick();
        row("notes.txt").findViewById(R.id.checkbox).performClick();
        assertTrue(Host.texts(main.getWindow().getDecorView()).contains("2 selected"));

        main.findViewById(R.id.share_btn).performClick();
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        // The files are shared as file Uris in the order beach.jpg, notes.txt, which is both the
        // check order and the listing order.
        assertEquals(Arrays.asList(Uri.fromFile(beach), Uri.fromFile(notes)), share.getParcelableArrayListExtra(Intent.EXTRA_STREAM));

        main.findViewById(R.id.send_btn).performClick();
        Intent send = shadowOf(main).getNextStartedActivity();
        assertEquals(SendActivity.class.getName(), send.getComponent().getClassName());
        // The send intent carries plain absolute paths under the same key SendActivityTest uses to
        // start SendActivity.
        assertEquals(Arrays.asList(beach.getAbsolutePath(), notes.getAbsolutePath()),
                send.getStringArrayListExtra(SendActivity.fileListExtraKey));
    }

    @Test
    public void backClosesTheDrawerThenWarnsThenExits() {
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // Passing false skips the opening animation, so the drawer is open at once.
        drawer.openDrawer(GravityCompat.START, false);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        main.onBackPressed();
        // The frames a device draws while the drawer slides shut.
        for (int frame = 0; frame < 60; frame++) {
            // Sixty frames of 16 ms move the clock about 960 ms, and computeScroll advances the
            // drawer's settling on each frame.
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            drawer.computeScroll();
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(main.isFinishing());

        // With the drawer shut, one back press only shows the toast and a second one finishes the
        // activity.
        main.onBackPressed();
        assertEquals("Press back again to exit", Host.toast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
