/*
 * Tests the file list screen's two ways of filling its list from the media store: a library of one
 * category chosen by searchTypeKey, and a keyword search given as SearchManager.QUERY. Each test
 * builds FileListActivity from an intent, settles the background search, and reads the file_name
 * text of each row. Further cases cover an empty query, a missing media provider, and a search
 * that is granted storage while the executor is busy and then cut short by leaving the screen.
 */
package com.fm.studio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.SearchManager;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.fm.studio.activity.FileListActivity;
import com.fm.studio.task.MediaFileSearcher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class FileListActivityTest {

    @Before
    public void prepareDevice() throws Exception {
        Host.device();
        Host.grantStorage();
        Host.file("DCIM/beach.jpg", 300);
        Host.file("Pictures/Cat.png", 200);
        Host.file("Music/song.mp3", 500);
        Host.file("Documents/report-2024.txt", 10);
        Host.file("reports/notes.pdf", 20);
        Host.file("Download/readme.md", 5);
    }

    private FileListActivity activity;

    private List<String> shownNames(Intent intent) {
        activity = Robolectric.buildActivity(FileListActivity.class, intent).setup().get();
        Host.settle();
        return Host.column((RecyclerView) activity.findViewById(R.id.recycler_view), R.id.file_name);
    }

    @Test
    public void imagesLibraryListsExactlyTheImageFiles() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileListActivity.class)
                .putExtra("query", "Images")
                .putExtra(FileListActivity.searchTypeKey, MediaFileSearcher.FileCategory.IMAGES.getCode());
        // Only the jpg and png files are listed; the song, the documents and the markdown file are
        // left out.
        assertEquals(Arrays.asList("Cat.png", "beach.jpg"), shownNames(intent));
        assertEquals("Images", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
    }

    @Test
    public void keywordSearchListsFilesWhosePathHoldsIt() {
        Intent intent = new Intent(Intent.ACTION_SEARCH)
                .setClass(RuntimeEnvironment.getApplication(), FileListActivity.class)
                .putExtra(SearchManager.QUERY, "report");
        // notes.pdf matches through its folder reports and report-2024.txt through its own name;
        // no other path holds "report".
        assertEquals(Arrays.asList("notes.pdf", "report-2024.txt"), shownNames(intent));
    }

    private static Intent search(String query) {
        return new Intent(RuntimeEnvironment.getApplication(), FileListActivity.class).putExtra(SearchManager.QUERY, query);
    }

    @Test
    public void withoutAQueryTheScreenCloses() {
        assertTrue(Robolectric.buildActivity(FileListActivity.class, search("")).setup().get().isFinishing());
    }

    @Test
    public void withoutTheMediaStoreTheSearchEndsWithNoFiles() {
        // Registering null under the media authority leaves no provider to query, so the search
        // must end with an empty list and the no_files view shown.
        ShadowContentResolver.registerProviderInternal("media", null);
        assertEquals(Arrays.asList(), shownNames(search("report")));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_files).getVisibility());
    }

    @Test
    public void searchStartsOnceStorageIsGrantedAndRunsAgainWhenLeavingCutItShort() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<FileListActivity> screen = Robolectric.buildActivity(FileListActivity.class, search("report")).setup();
        // The search is still waiting for a thread when the user grants access and then leaves.
        CountDownLatch busy = new CountDownLatch(1);
        // Five tasks block on the latch, so the search queued after the grant waits on
        // App.executor until countDown.
        for (int i = 0; i < 5; i++) {
            App.executor.execute(() -> {
                try {
                    busy.await();
                } catch (InterruptedException e) {
                }
            });
        }
        Host.grantStorage();
        // The grant result 0 equals PackageManager.PERMISSION_GRANTED, so this reports the user
        // accepting the storage request.
        screen.get().onRequestPermissionsResult(200, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{0});
        screen.pause().stop();
        // The threads are released only after stop, so the queued search runs while the screen is
        // stopped; the final check expects the results once the screen is resumed.
        busy.countDown();
        Host.settle();
        screen.restart().start().resume();
        Host.settle();
        assertEquals(Arrays.asList("notes.pdf", "report-2024.txt"),
                Host.column((RecyclerView) screen.get().findViewById(R.id.recycler_view), R.id.file_name));
    }
}
