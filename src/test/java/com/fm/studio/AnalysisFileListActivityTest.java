/*
 * Checks the large-file screen end to end. Three files of known sizes are handed to
 * AnalysisFileListActivity by path, and each row's texts must show them grouped into size ranges
 * in ascending order. The test then selects two rows and confirms deletion in the dialog. Finally
 * it checks the result extras the screen returns and which files remain on storage.
 */
package com.fm.studio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.fm.studio.activity.AnalysisFileListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AnalysisFileListActivityTest {

    /**
     * Creates an empty file through Host.file, then extends it with setLength, so a size of
     * hundreds of megabytes costs no written data. Host.device must have run first so the external
     * storage path exists.
     */
    private static File sized(String path, long bytes) throws Exception {
        File file = Host.file(path, 0);
        try (RandomAccessFile sparse = new RandomAccessFile(file, "rw")) {
            sparse.setLength(bytes);
        }
        return file;
    }

    @Test
    public void largeFilesAreGroupedBySizeAndTheSelectedOnesDeleted() throws Exception {
        Host.device();
        Host.grantStorage();
        // 200L << 20 is 209,715,200 bytes, which the list files under "100 MB to 500 MB"; 60L <<
        // 20 is 62,914,560 bytes and lands in "50 MB to 100 MB".
        File big = sized("Movies/big.mkv", 200L << 20);
        File small = sized("notes.txt", 1000);
        File mid = sized("Download/mid.zip", 60L << 20);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AnalysisFileListActivity.class)
                .putExtra(AnalysisFileListActivity.dataTypeKey, AnalysisFileListActivity.largeFilesKey)
                .putExtra(AnalysisFileListActivity.pageTitleKey, "Large files")
                .putStringArrayListExtra(AnalysisFileListActivity.filesPathKey, new ArrayList<>(Arrays.asList(
                        big.getAbsolutePath(), small.getAbsolutePath(), mid.getAbsolutePath())));
        AnalysisFileListActivity activity = Robolectric.buildActivity(AnalysisFileListActivity.class, intent).setup().get();
        Host.settle();

        RecyclerView list = activity.findViewById(R.id.recycler_view);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> texts = Host.texts(list.getChildAt(i));
            // The last two texts of each row are dropped, so only section headers and file names
            // are compared; notes.txt is expected first even though big.mkv was passed first.
            shown.addAll(texts.subList(0, texts.size() - 2));
        }
        assertEquals(Arrays.asList("Under 50 MB", "notes.txt", "50 MB to 100 MB", "mid.zip",
                "100 MB to 500 MB", "big.mkv"), shown);

        // Row 0 holds notes.txt and row 2 holds big.mkv, so mid.zip stays unselected and must
        // survive the delete.
        list.getChildAt(0).performClick();
        list.getChildAt(2).performClick();
        activity.findViewById(R.id.clean_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        Host.settle();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        // 1000 + 209,715,200 = 209,716,200, the summed lengths of the two deleted files.
        assertEquals(1000 + (200L << 20), result.getLongExtra(AnalysisFileListActivity.filesLengthResultKey, 0));
        assertEquals(2, result.getIntExtra(AnalysisFileListActivity.filesCountResultKey, 0));
        assertFalse(small.exists() || big.exists());
        assertTrue(mid.exists());
    }
}
