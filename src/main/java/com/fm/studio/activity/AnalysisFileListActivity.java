/*
 * Lists files passed in by path and lets the user select some of them and delete them. onCreate
 * stores the launching intent, setupContent finds the views, and setupToolbar picks one of three
 * adapters from the data_type extra, sorts the files with it and attaches it to the list.
 * Selection changes come back through SelectionListener and drive both the menu's check item and
 * the slide-in clean button. Confirming the dialog runs a DeleteTask; its onDeleted puts the freed
 * byte count and the selected count into the result intent and closes the screen.
 */
package com.fm.studio.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.format.Formatter;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import com.fm.studio.App;
import com.fm.studio.R;
import com.fm.studio.adapter.FileModifiedAdapter;
import com.fm.studio.adapter.FileTypeAdapter;
import com.fm.studio.adapter.LargeFileAdapter;
import com.fm.studio.adapter.SelectableAdapter;
import com.fm.studio.source.WrapContentLinearLayoutManager;
import com.fm.studio.task.DeleteTask;
import com.fm.studio.util.ToastUtils;
import com.fm.studio.widget.ButtonDialog;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AnalysisFileListActivity extends BaseActivity
        implements View.OnClickListener, SelectableAdapter.SelectionListener, DeleteTask.DeleteListener {
    /**
     * Intent extra keys for starting this screen: dataTypeKey's value chooses the adapter, and
     * filesPathKey carries a string list of file paths.
     */
    public static String pageTitleKey = "page_title";
    public static String dataTypeKey = "data_type";
    public static String filesPathKey = "files_path";

    /**
     * Accepted values for the dataTypeKey extra, each mapped in setupToolbar to its own adapter
     * class.
     */
    public static String largeFilesKey = "large_files";
    public static String rddFilesKey = "rdd_files";
    public static String newFilesKey = "new_files";

    // for result intent
    public static String filesLengthResultKey = "files_length_result";
    /**
     * onDeleted writes the length as a long byte total and the count as an int.
     */
    public static String filesCountResultKey = "files_count_result";

    private Button cleanButton;
    private MenuItem checkStatusItem;
    private RecyclerView recyclerView;
    private SelectableAdapter<?> fileAdapter;
    private WrapContentLinearLayoutManager layoutManager;

    /**
     * Called once from onCreate, so the button starts out in the state that matches the adapter's
     * first selection.
     */
    private void refreshCleanButton() {
        updateCleanButtonVisibility();
    }

    /**
     * Returns without a dialog when there is no adapter or nothing is selected, so the dialog
     * never offers to delete zero files.
     */
    private void showCleanDialog() {
        if (fileAdapter == null) return;

        List<String> selectedPaths = fileAdapter.getSelectedPaths();
        if (null == selectedPaths || 0 == selectedPaths.size()) {
            return;
        }

        ButtonDialog dialog = new ButtonDialog();
        dialog.setTitleRes(R.string.clean_dialog_title);
        // The clean_dialog_msg string is a format pattern; its placeholder gets the selection
        // count as text, e.g. "3" when three paths are selected.
        dialog.setMessage(String.format(App.instance.getResources().getString(R.string.clean_dialog_msg), "" + selectedPaths.size()));
        dialog.setPositiveRes(R.string.clean_dialog_yes);
        dialog.setNegativeRes(R.string.clean_dialog_no);
        dialog.setCancelable(true);
        dialog.setListener(new ButtonDialog.OnButtonClickListener() {
            @Override
            public void onButtonClick(Dialog dialog, int which, Object tag) {
                dialog.dismiss();
                // Only which == 1 starts the delete; any other button value just dismisses. The
                // selected paths are read again at click time, so the task gets the selection as
                // it stands then.
                if (1 == which) {
                    DeleteTask task = new DeleteTask(AnalysisFileListActivity.this);
                    String[] filePaths = new String[fileAdapter.getSelectedPaths().size()];
                    // From Honeycomb on, the task runs on App.executor; older releases lack
                    // executeOnExecutor and use execute.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        task.executeOnExecutor(App.executor, fileAdapter.getSelectedPaths().toArray(filePaths));
                    } else {
                        task.execute(fileAdapter.getSelectedPaths().toArray(filePaths));
                    }
                    // The loading indicator stays up until onDeleted hides it.
                    showLoading();
                }
            }
        });
        dialog.show(this);
    }

    /**
     * Animates only when the state changes. The button slides out when the selection is empty
     * while it is visible, and slides in when the selection is non-empty while it is gone. Any
     * other case leaves it alone, so repeated calls do not replay an animation.
     */
    private void updateCleanButtonVisibility() {
        if ((null == fileAdapter.getSelectedPaths() || fileAdapter.getSelectedPaths().size() == 0)
                && cleanButton.getVisibility() == View.VISIBLE) {
            cleanButton.startAnimation(AnimationUtils.loadAnimation(this, R.anim.clean_btn_slide_out_bottom));
            cleanButton.setVisibility(View.GONE);
            return;
        }

        if (fileAdapter.getSelectedPaths() != null && fileAdapter.getSelectedPaths().size() > 0 && cleanButton.getVisibility() == View.GONE) {
            cleanButton.setVisibility(View.VISIBLE);
            cleanButton.startAnimation(AnimationUtils.loadAnimation(this, R.anim.clean_btn_slide_in_bottom));
        }
    }

    @Override
    public void onDeleted(long cleanLength) {
        hideLoading();

        Intent result = new Intent();
        result.putExtra(filesLengthResultKey, cleanLength);
        result.putExtra(filesCountResultKey, fileAdapter.getSelectedPaths().size());
        setResult(RESULT_OK, result);

        ToastUtils.showToast(this, String.format(getResources().getString(R.string.clean_over_detail),
                Formatter.formatFileSize(this, cleanLength)));
        finish();
    }

    @Override
    protected void setupContent() {
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        recyclerView = (RecyclerView)findViewById(R.id.recycler_view);
        loadingView = (AVLoadingIndicatorView)findViewById(R.id.loading_view);
        cleanButton = (Button)findViewById(R.id.clean_btn);
    }

    @Override
    protected void setupToolbar() {
        super.setupToolbar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        exitAllowed = true;

        // The adapter must exist before the file list is built, because it sets the sort order,
        // receives the files and reports selection changes.
        String dataType = intent.getStringExtra(dataTypeKey);
        if(largeFilesKey.equals(dataType)) {
            fileAdapter = new LargeFileAdapter();
        } else if (rddFilesKey.equals(dataType)) {
            fileAdapter = new FileTypeAdapter();
        } else if (newFilesKey.equals(dataType)) {
            fileAdapter = new FileModifiedAdapter();
        }
        fileAdapter.setSelectionListener(this);
        // Each adapter is the Comparator for its kind, so its groups come out together.
        List<File> files = new ArrayList<>();
        // The paths extra must be present. Each path becomes a File with no check that it exists.
        for (String path : intent.getStringArrayListExtra(filesPathKey)) {
            files.add(new File(path));
        }
        Collections.sort(files, (Comparator) fileAdapter);
        fileAdapter.setFiles(files);

        layoutManager = new WrapContentLinearLayoutManager(App.instance);
        layoutManager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(fileAdapter);

        cleanButton.setOnClickListener(this);
    }

    @Override
    public void onAllSelected() {
        checkStatusItem.setChecked(true);
        checkStatusItem.setIcon(R.mipmap.icon_checked_white);
        updateCleanButtonVisibility();
    }

    @Override
    public void onSelectionCleared() {
        checkStatusItem.setChecked(false);
        checkStatusItem.setIcon(R.mipmap.check_white);
        updateCleanButtonVisibility();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clean_btn:
                showCleanDialog();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The intent field is filled before anything else because setupToolbar reads the data type
        // and the paths from it.
        intent = getIntent();
        if (null == intent) return;

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_list);

        setupContent();
        setupToolbar();
        refreshCleanButton();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_analysis_file_list, menu);
        // Keeps the toggle item so the selection callbacks and onOptionsItemSelected can change
        // its checked state and icon.
        checkStatusItem = menu.findItem(R.id.check_status);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        if(item.getItemId() == android.R.id.home){
            finish();
        } else if (item.getItemId() == R.id.check_status) {
            // Flips the toggle and shows the matching icon, then selects or clears every item to
            // match. The clean button then follows the new selection.
            checkStatusItem.setChecked(!checkStatusItem.isChecked());
            checkStatusItem.setIcon(checkStatusItem.isChecked() ? R.mipmap.icon_checked_white : R.mipmap.check_white);
            if (fileAdapter != null) fileAdapter.selectAll(checkStatusItem.isChecked());
            updateCleanButtonVisibility();
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }
}
