/*
 * Searches storage for a library category or a typed keyword, lists the matches, and lets the user
 * pick files to share or send. onCreate reads the query and the search type, sets up the views,
 * and starts a MediaFileSearcher once storage permission is granted. Results arrive in onFinished,
 * and the six library lists are kept in static fields, so a later visit shows them at once while a
 * fresh search runs. Selected paths live in the adapter and are mirrored by a support ActionMode,
 * whose start and end slide the share bar in and out. onStop cancels an unfinished search and
 * onStart runs it again.
 */
package com.fm.studio.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.appevents.AppEventsLogger;
import com.fm.studio.App;
import com.fm.studio.MediaScanner;
import com.fm.studio.R;
import com.fm.studio.adapter.SearchResultAdapter;
import com.fm.studio.source.WrapContentLinearLayoutManager;
import com.fm.studio.task.MediaFileSearcher;
import com.fm.studio.util.DeviceUtils;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileListActivity extends BaseActivity implements
        ActionMode.Callback,
        View.OnClickListener,
        MediaScanner.ScanListener, SearchResultAdapter.SearchResultListener, MediaFileSearcher.SearchListener {
    /**
     * Intent extra holding the int code of a MediaFileSearcher.FileCategory.
     */
    public static String searchTypeKey = "search_type";

    /**
     * Static caches, one per library query, shared by every instance of this screen for the life
     * of the process. onFinished replaces a cache only when a search finds at least one file, so
     * an empty result keeps the old list.
     */
    private static List<File> videoFiles = new ArrayList<File>();
    private static List<File> musicFiles = new ArrayList<File>();
    private static List<File> imageFiles = new ArrayList<File>();
    private static List<File> docFiles = new ArrayList<File>();
    private static List<File> apkFiles = new ArrayList<File>();
    private static List<File> downloadFiles = new ArrayList<File>();

    private RecyclerView recyclerView;
    /**
     * True while the share bar is shown for an ActionMode. Only showShareLayout sets it, and it
     * switches taps from opening files to toggling selection.
     */
    private boolean inSelectionMode;
    /**
     * Read once per instance; onProgress uses it to shorten scanned paths for display.
     */
    private String storagePath = Environment.getExternalStorageDirectory().getAbsolutePath();

    private WrapContentLinearLayoutManager layoutManager;

    private ActionMode actionMode;

    private View progressLayout;
    private ProgressBar progressBar;
    private TextView progressText;
    private View noFilesView;

    private View shareLayout;
    private View shareButton;
    private View sendButton;

    private SearchResultAdapter fileAdapter;

    /**
     * The task that is running or last ran. onStop cancels it if unfinished, and onStart starts a
     * new search when it finds it cancelled.
     */
    private MediaFileSearcher searchTask;
    private MediaFileSearcher.FileCategory searchType;
    private String query;
    /**
     * Matched in onRequestPermissionsResult to tell this screen's storage request apart from
     * others.
     */
    private int PERMISSIONS_REQUEST_CODE = 200;

    /**
     * Showing sets the flag and slides the bar in at once. Hiding clears the flag right away but
     * sets the bar to GONE only when the slide-out animation ends, so the bar stays drawn while it
     * animates away.
     */
    private void showShareLayout(final boolean show) {
        if (show) {
            inSelectionMode = true;
            shareLayout.setVisibility(View.VISIBLE);
            shareLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.storage_file_list_menu_slide_in_bottom));
        } else {
            inSelectionMode = false;
            Animation hideAnimation = AnimationUtils.loadAnimation(this, R.anim.storage_file_list_menu_slide_out_bottom);
            hideAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    shareLayout.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) { }

                @Override
                public void onAnimationStart(Animation animation) { }
            });
            shareLayout.startAnimation(hideAnimation);
        }
    }

    private void startSearch() {
        // show cached results of a library type first, then search again
        if ("Videos".equals(query) && videoFiles.size() != 0) {
            noFilesView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            fileAdapter.setFiles(videoFiles);
            fileAdapter.notifyDataSetChanged();
        } else if ("Musics".equals(query) && musicFiles.size() != 0) {
            noFilesView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            fileAdapter.setFiles(musicFiles);
            fileAdapter.notifyDataSetChanged();
        } else if ("Images".equals(query) && imageFiles.size() != 0) {
            noFilesView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            fileAdapter.setFiles(imageFiles);
            fileAdapter.notifyDataSetChanged();
        } else if ("Docs".equals(query) && docFiles.size() != 0) {
            noFilesView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            fileAdapter.setFiles(docFiles);
            fileAdapter.notifyDataSetChanged();
        } else if ("Apks".equals(query) && apkFiles.size() != 0) {
            noFilesView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            fileAdapter.setFiles(apkFiles);
            fileAdapter.notifyDataSetChanged();
        } else if ("Downloads".equals(query) && downloadFiles.size() != 0) {
            noFilesView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            fileAdapter.setFiles(downloadFiles);
            fileAdapter.notifyDataSetChanged();
        } else {
            // With no cached list, the loading indicator shows until onFinished hides it. With a
            // cache, the old list stays on screen and no indicator is shown while the new search
            // runs.
            showLoading();
        }

        // A new task is made for each search because an AsyncTask can run only once; the query
        // string is its one argument.
        searchTask = new MediaFileSearcher(searchType, this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            searchTask.executeOnExecutor(App.executor, query);
        } else {
            searchTask.execute(query);
        }
    }

    private void shareFiles() {
        final List<String> files = fileAdapter.getSelectedPaths();
        if (null == files) return;

        if (1 == files.size()) {
            // share one file
            File file = new File(files.get(0));
            Uri uri = Uri.fromFile(file);
            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            share.putExtra(Intent.EXTRA_STREAM, uri);
            share.setType("*/*");
            startActivity(Intent.createChooser(share, "Files"));
        } else {
            // share multiple files
            final Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE);
            ArrayList<Uri> uris = new ArrayList<Uri>();
            for (String path : files) {
                File file = new File(path);
                uris.add(Uri.fromFile(file));
            }
            share.putExtra(Intent.EXTRA_STREAM, uris);
            share.setType("*/*");
            startActivity(share);
        }
    }

    private void sendFiles() {
        final List<String> files = fileAdapter.getSelectedPaths();
        Intent sendAction = new Intent(this, SendActivity.class);
        // The paths are copied into a new list before the mode ends, because finishing the
        // ActionMode runs onDestroyActionMode, which clears the adapter's own list.
        sendAction.putStringArrayListExtra(SendActivity.fileListExtraKey, new ArrayList<String>(files));
        startActivity(sendAction);
        actionMode.finish();
    }

    @Override
    public void onProgress(int progress, File dir) {
        Log.e("FileListActivity", "progress : " + progress);
        if (progressLayout.getVisibility() == View.GONE) {
            progressLayout.setVisibility(View.VISIBLE);
        }

        progressBar.setProgress(progress);

        // Swaps the storage root for SDCard in the shown text: if storagePath were /sdcard, the
        // directory /sdcard/DCIM would show as SDCard/DCIM.
        String displayPath = dir.getPath().replace(storagePath, "SDCard");
        progressText.setText(displayPath);
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        showShareLayout(false);
        for (String path : fileAdapter.getSelectedPaths()) {
            File file = new File(path);
            int position = fileAdapter.getFiles().indexOf(file);
            fileAdapter.notifyItemChanged(position);
        }

        fileAdapter.getSelectedPaths().clear();
    }

    @Override
    public void onFileClicked(File file, int position) {
        if (inSelectionMode) {
            if (!file.isDirectory()) {
                // add or remove files to select container
                if (fileAdapter.getSelectedPaths().contains(file.getAbsolutePath())) {
                    fileAdapter.getSelectedPaths().remove(file.getAbsolutePath());
                    if (fileAdapter.getSelectedPaths().size() == 0) {
                        actionMode.finish();
                    }
                } else {
                    fileAdapter.getSelectedPaths().add(file.getAbsolutePath());
                }

                fileAdapter.notifyItemChanged(position);
                String title = String.format(getResources().getString(R.string.storage_action_title), "" + fileAdapter.getSelectedPaths().size());
                actionMode.setTitle(title);
            }
        } else {
            // open file with external app
            Intent open = new Intent(Intent.ACTION_VIEW);
            open.addCategory(Intent.CATEGORY_DEFAULT);
            open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri uri = Uri.fromFile(file);
            try {
                String mimeType = DeviceUtils.getMimeType(file.getName());
                open.setDataAndType(uri, mimeType);
                startActivity(open);
            } catch (Exception e) {
                open.setDataAndType(uri, "*/*");
                startActivity(open);
            }
        }
    }

    @Override
    public void onCheckChanged(File file, boolean checked, int position) {
        if (checked) {
            fileAdapter.getSelectedPaths().add(file.getAbsolutePath());
            if (fileAdapter.getSelectedPaths().size() == 1) {
                // Only the step up to one selected file starts the mode, so later checks reuse
                // actionMode and only change its title.
                actionMode = startSupportActionMode(FileListActivity.this);
            }

            // The storage_action_title pattern gets the count as text, e.g. "2" after a second
            // file is checked.
            String title = String.format(getResources().getString(R.string.storage_action_title), "" + fileAdapter.getSelectedPaths().size());
            actionMode.setTitle(title);
        } else {
            fileAdapter.getSelectedPaths().remove(file.getAbsolutePath());
            if (fileAdapter.getSelectedPaths().size() == 0) {
                actionMode.finish();
            } else {
                String title = String.format(getResources().getString(R.string.storage_action_title), "" + fileAdapter.getSelectedPaths().size());
                actionMode.setTitle(title);
            }
        }
    }

    @Override
    public void onScanned(String mediaPath, Uri uri) {
        searchTask = new MediaFileSearcher(searchType, this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            searchTask.executeOnExecutor(App.executor, query);
        } else {
            searchTask.execute(query);
        }
    }

    @Override
    public void onFinished(List<File> files) {
        hideLoading();
        progressLayout.setVisibility(View.GONE);

        // Null or empty results show the no-files view and leave every library cache untouched.
        if (files != null && files.size() > 0) {
            noFilesView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            fileAdapter.setFiles(files);
            fileAdapter.notifyDataSetChanged();

            if ("Videos".equals(query)) {
                // files are not empty, cache them for this library type
                videoFiles.clear();
                videoFiles.addAll(files);
            } else if ("Musics".equals(query)){
                musicFiles.clear();
                musicFiles.addAll(files);
            } else if ("Images".equals(query)) {
                imageFiles.clear();
                imageFiles.addAll(files);
            } else if ("Docs".equals(query)) {
                docFiles.clear();
                docFiles.addAll(files);
            } else if ("Apks".equals(query)) {
                apkFiles.clear();
                apkFiles.addAll(files);
            } else if ("Downloads".equals(query)) {
                downloadFiles.clear();
                downloadFiles.addAll(files);
            }
        } else {
            noFilesView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        showShareLayout(true);
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return true;
    }

    @Override
    public void onFileLongClicked(File file, int position) {
        if (!file.isDirectory()) {
            if (inSelectionMode) {
                // add or remove files to select container
                if (fileAdapter.getSelectedPaths().contains(file.getAbsolutePath())) {
                    fileAdapter.getSelectedPaths().remove(file.getAbsolutePath());
                    if (fileAdapter.getSelectedPaths().size() == 0) {
                        actionMode.finish();
                    }
                } else {
                    fileAdapter.getSelectedPaths().add(file.getAbsolutePath());
                }

                fileAdapter.notifyItemChanged(position);
                String title = String.format(getResources().getString(R.string.storage_action_title), "" + fileAdapter.getSelectedPaths().size());
                actionMode.setTitle(title);
            } else {
                fileAdapter.getSelectedPaths().add(file.getAbsolutePath());
                fileAdapter.notifyItemChanged(position);

                if (fileAdapter.getSelectedPaths().size() == 1) {
                    actionMode = startSupportActionMode(FileListActivity.this);
                }

                String title = String.format(getResources().getString(R.string.storage_action_title), "" + fileAdapter.getSelectedPaths().size());
                actionMode.setTitle(title);
            }
        }
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    protected void setupContent() {
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        recyclerView = (RecyclerView)findViewById(R.id.recycler_view);
        loadingView = (AVLoadingIndicatorView)findViewById(R.id.loading_view);
        progressLayout = findViewById(R.id.progress_layout);
        progressBar = (ProgressBar)findViewById(R.id.progress);
        progressText = (TextView)findViewById(R.id.progress_text);
        noFilesView = findViewById(R.id.no_files);
        shareLayout = findViewById(R.id.share_layout);
        shareButton = findViewById(R.id.share_btn);
        sendButton = findViewById(R.id.send_btn);
    }

    @Override
    protected void setupToolbar() {
        super.setupToolbar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        exitAllowed = true;

        if ("Videos".equals(query)) {
            toolbar.setTitle(R.string.menu_library_video);
        } else if ("Musics".equals(query)){
            toolbar.setTitle(R.string.menu_library_music);
        } else if ("Images".equals(query)) {
            toolbar.setTitle(R.string.menu_library_image);
        } else if ("Docs".equals(query)) {
            toolbar.setTitle(R.string.menu_library_doc);
        } else if ("Apks".equals(query)) {
            toolbar.setTitle(R.string.menu_library_apk);
        } else if ("Downloads".equals(query)) {
            toolbar.setTitle(R.string.menu_library_download);
        } else {
            toolbar.setTitle(query);
            AppEventsLogger.newLogger(App.instance)
                    .logEvent("search_keyword");

        }

        loadingView.setVisibility(View.GONE);
        progressBar.setProgress(0);
        progressBar.setMax(100);
        progressBar.setVisibility(View.VISIBLE);
        progressText.setText("");

        fileAdapter = new SearchResultAdapter();
        fileAdapter.setListener(this);

        layoutManager = new WrapContentLinearLayoutManager(App.instance);
        layoutManager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(fileAdapter);

        shareButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A logger is made on each click, and the event is logged after the share or send action
        // runs.
        AppEventsLogger analytics = AppEventsLogger.newLogger(App.instance);

        switch (v.getId()) {
            case R.id.share_btn:
                shareFiles();
                analytics.logEvent("filelist_share_file");
                break;

            case R.id.send_btn:
                sendFiles();
                analytics.logEvent("filelist_webshare_file");
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-empty query extra is required before setup goes on; without one the screen closes.
        if (getIntent() == null) return;

        query = getIntent().getStringExtra("query");
        if(TextUtils.isEmpty(query)){
            finish();
            return;
        }

        // -1 is passed when the extra is missing; when fromCode gives null, the search falls back
        // to KEYWORDS.
        searchType = MediaFileSearcher.FileCategory.fromCode(getIntent().getIntExtra(searchTypeKey, -1));
        if (null == searchType) {
            searchType = MediaFileSearcher.FileCategory.KEYWORDS;
        }

        // The layout is set only after the query checks pass, so a screen that finishes early
        // never inflates it.
        setContentView(R.layout.activity_search_result);

        setupContent();
        setupToolbar();

        // From API 23, storage permission is checked at runtime. The search starts here only when
        // permission is already granted. Otherwise permission is requested with
        // PERMISSIONS_REQUEST_CODE, and the search starts once it is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int readPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if(readPermission != PackageManager.PERMISSION_GRANTED){
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST_CODE);
            }else {
                startSearch();
            }
        }else{
            startSearch();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (PERMISSIONS_REQUEST_CODE == requestCode && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startSearch();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Registers this screen with the shared MediaScanner each time it becomes visible, so scan
        // results retrigger the search.
        MediaScanner.getInstance().setListener(this);
        // A search that onStop cancelled before it finished runs again.
        if (searchTask != null && searchTask.isCancelled()) {
            startSearch();
        }
    }

    @Override
    protected void onStop() {
        if(searchTask != null && searchTask.getStatus() != AsyncTask.Status.FINISHED){
            searchTask.cancel(true);
        }
        super.onStop();
    }
}
