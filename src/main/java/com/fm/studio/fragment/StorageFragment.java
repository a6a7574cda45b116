/*
 * Browses a directory tree and lets the user select files to share through a system chooser or
 * hand to SendActivity. loadDirectory keeps the fragment's state together: it adjusts the
 * breadcrumb bar, saves the scroll position of the folder being left, updates currentPath and
 * relists the folder, leaving out hidden entries and putting folders first. An adapter observer
 * then restores the saved position for the new folder. Selected paths are held in the adapter's
 * list, and checking or long-clicking files drives MainActivity's action mode, whose start and
 * finish callbacks slide the share bar in and out. setRootPath must be called before the view is
 * created, because onCreateView loads that path.
 */
package com.fm.studio.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.appevents.AppEventsLogger;
import com.fm.studio.App;
import com.fm.studio.R;
import com.fm.studio.activity.MainActivity;
import com.fm.studio.activity.SendActivity;
import com.fm.studio.adapter.StorageFileAdapter;
import com.fm.studio.source.WrapContentLinearLayoutManager;
import com.fm.studio.util.DeviceUtils;
import com.fm.studio.util.ToastUtils;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

public class StorageFragment extends BaseFragment
        implements View.OnClickListener, StorageFileAdapter.FileActionListener {
    private RecyclerView recyclerView;
    /**
     * The folder currently listed, and the key used in scrollPositions. It stays null until the
     * first non-refresh load.
     */
    protected String currentPath;
    private List<File> files;
    private LinearLayout pathLayout;
    private HorizontalScrollView pathScrollView;
    private StorageFileAdapter fileAdapter;
    /**
     * Breadcrumb views in push order. updatePathBar pushes the deepest folder first, so the bar is
     * laid out by iterating the stack in reverse.
     */
    private Stack<View> pathViews;
    private View noFilesView;
    private String rootPath;
    private boolean selectMode;
    /**
     * Holds the first visible row index for each folder path. It is created lazily on the first
     * load and read by the adapter observer.
     */
    private Map<String, Integer> scrollPositions;
    private WrapContentLinearLayoutManager layoutManager;
    private View shareLayout;
    private View shareButton;
    private View sendButton;
    /**
     * Matched in onRequestPermissionsResult to recognise this fragment's storage permission
     * request.
     */
    private int permissionRequestCode = 30;

    private ImageView createSeparator() {
        ImageView imageView = new ImageView(getActivity());
        imageView.setClickable(false);
        imageView.setImageResource(R.mipmap.folder_separator);
        imageView.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return imageView;
    }

    private void scrollPathToEnd() {
        // Posting defers the scroll until the labels just added have been laid out, so fullScroll
        // reaches the new right edge.
        pathScrollView.post(new Runnable() {
            @Override
            public void run() {
                pathScrollView.fullScroll(View.FOCUS_RIGHT);
            }
        });
    }

    private void shareFiles() {
        List<String> files = fileAdapter.getSelectedPaths();

        if (files != null) {
            if (1 == files.size()) {
                Uri uri = Uri.fromFile(new File(files.get(0)));
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                intent.setType("*/*");
                startActivity(Intent.createChooser(intent, "Files"));
            } else {
                Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                ArrayList<Uri> uriList = new ArrayList<>();
                for (String filePath : files) {
                    uriList.add(Uri.fromFile(new File(filePath)));
                }
                intent.putExtra(Intent.EXTRA_STREAM, uriList);
                intent.setType("*/*");
                startActivity(intent);
            }
        }
    }

    private void sendFiles() {
        List<String> files = fileAdapter.getSelectedPaths();
        Intent intent = new Intent(getActivity(), SendActivity.class);
        // putStringArrayListExtra needs an ArrayList, so the adapter's list is copied before
        // action mode is closed.
        ArrayList<String> filesList = new ArrayList<>(files);
        intent.putStringArrayListExtra(SendActivity.fileListExtraKey,
                filesList);
        startActivity(intent);
        ((MainActivity) getActivity()).finishActionMode();
    }

    private TextView createPathItem(File file) {
        TextView textView = new TextView(getActivity());
        // Path labels are identified by View.NO_ID: onClick's NO_ID case loads the folder stored
        // in the label's tag.
        textView.setId(View.NO_ID);
        textView.setMaxLines(1);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setPadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                2, getResources().getDisplayMetrics()), 0,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        2, getResources().getDisplayMetrics()), 0);
        textView.setBackgroundResource(R.drawable.storage_list_item_bg);
        textView.setClickable(true);
        // The external storage root shows the localized sdcard string instead of its directory
        // name.
        if (Environment.getExternalStorageDirectory().getAbsolutePath().equals(file.getAbsolutePath())) {
            textView.setText(getResources().getString(R.string.storage_sdcard));
        } else {
            textView.setText(file.getName());
        }
        textView.setTextColor(Color.parseColor("#8a8a8a"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        textView.setGravity(Gravity.CENTER);
        textView.setMinWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                70, getResources().getDisplayMetrics()));
        textView.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // The absolute path in the tag serves two purposes: onClick uses it to navigate, and
        // loadDirectory finds the label with findViewWithTag to know where to trim the bar.
        textView.setTag(file.getAbsolutePath());
        textView.setOnClickListener(this);
        return textView;
    }

    private void toggleShareLayout(boolean show) {
        if (show) {
            this.selectMode = true;
            this.shareLayout.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(getActivity(),
                    R.anim.storage_file_list_menu_slide_in_bottom);
            shareLayout.startAnimation(animation);
        } else {
            this.selectMode = false;
            Animation animation = AnimationUtils.loadAnimation(getActivity(),
                    R.anim.storage_file_list_menu_slide_out_bottom);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    shareLayout.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            shareLayout.startAnimation(animation);
        }
    }

    private void updatePathBar(String currentPath) {
        if (!TextUtils.isEmpty(currentPath)) {
            // The bar is rebuilt whole, so views pushed for an earlier bar are dropped first.
            pathViews.clear();
            // Trace for /a/b where /a is readable and writable: the stack becomes [sep, b, sep,
            // a], and reverse order lays out a, sep, b, sep. Ancestors that lack read or write
            // access are skipped while the walk continues upward.
            File file = new File(currentPath);
            pathViews.push(createSeparator());
            pathViews.push(createPathItem(file));
            File parent = file.getParentFile();
            while (parent != null && parent.exists()) {
                if (parent.canWrite() && parent.canRead()) {
                    pathViews.push(createSeparator());
                    pathViews.push(createPathItem(parent));
                    parent = parent.getParentFile();
                } else {
                    parent = parent.getParentFile();
                }
            }
            pathLayout.removeAllViews();
            for (int i = pathViews.size() - 1; i >= 0; --i) {
                View view = pathViews.get(i);
                pathLayout.addView(view);
            }
            scrollPathToEnd();
        }
    }

    @Override
    public void onActionModeFinished() {
        toggleShareLayout(false);
        // Each selected row is only scheduled for a redraw here. The rows rebind on the next
        // layout, which happens after the clear below, so they come back unchecked.
        List<String> files = fileAdapter.getSelectedPaths();
        for (String path : files) {
            File file = new File(path);
            int position = fileAdapter.getFiles().indexOf(file);
            fileAdapter.notifyItemChanged(position);
        }

        fileAdapter.getSelectedPaths().clear();
    }

    @Override
    protected void findViews() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        pathScrollView = (HorizontalScrollView) rootView.findViewById(R.id.horiz_layout);
        pathLayout = (LinearLayout) rootView.findViewById(R.id.path_layout);
        noFilesView = rootView.findViewById(R.id.no_files);
        loadingView = (AVLoadingIndicatorView) rootView.findViewById(R.id.loading_view);
        shareLayout = rootView.findViewById(R.id.share_layout);
        shareButton = rootView.findViewById(R.id.share_btn);
        sendButton = rootView.findViewById(R.id.send_btn);
    }

    @Override
    protected void setupViews() {
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        fileAdapter = new StorageFileAdapter();
        fileAdapter.setActionListener(this);
        // onChanged fires on notifyDataSetChanged. By that point loadDirectory has already updated
        // currentPath, so going back to a visited folder restores its first visible row with a
        // 20-pixel offset.
        fileAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                if (scrollPositions != null) {
                    Integer scrollPosition = scrollPositions.get(currentPath);
                    if (scrollPosition != null) {
                        layoutManager.scrollToPositionWithOffset(scrollPosition, 20);
                    }
                }
            }
        });
        recyclerView.setAdapter(fileAdapter);
        layoutManager = new WrapContentLinearLayoutManager(App.instance);
        layoutManager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
        shareButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_storage, container, false);

        findViews();
        setupViews();

        // Below Android M, permissions are granted at install time. From M on, the first load
        // waits for onRequestPermissionsResult when write access is missing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            loadDirectory(rootPath, true, false);
        } else {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        permissionRequestCode);
            } else {
                loadDirectory(rootPath, true, false);
            }
        }

        return rootView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (permissionRequestCode == requestCode) {
            // An empty result, as delivered when the request is interrupted, leaves the fragment
            // with nothing loaded.
            if (grantResults == null || grantResults.length == 0) {
                return;
            }
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadDirectory(rootPath, true, false);
            } else {
                ToastUtils.showToast(getContext(), R.string.read_external_storage_failed);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, before onCreateView's first load pushes breadcrumb views into it.
        pathViews = new Stack<>();
    }

    @Override
    public void onFileClick(File file, final int position) {
        // In select mode a tap toggles a file's selection and ignores folders. Removing the last
        // selected file ends action mode, and the title is still set with the new count.
        if (selectMode) {
            if (!file.isDirectory()) {
                if (fileAdapter.getSelectedPaths().contains(file.getAbsolutePath())) {
                    fileAdapter.getSelectedPaths().remove(file.getAbsolutePath());
                    if (fileAdapter.getSelectedPaths().size() == 0) {
                        ((MainActivity) getActivity()).finishActionMode();
                    }
                } else {
                    fileAdapter.getSelectedPaths().add(file.getAbsolutePath());
                }

                fileAdapter.notifyItemChanged(position);
                String numSelected = String.format(getResources().getString(R.string.storage_action_title),
                        fileAdapter.getSelectedPaths().size() + "");
                ((MainActivity) getActivity()).setActionModeTitle(numSelected);
            }
        } else {
            if (file.isDirectory()) {
                loadDirectory(file.getAbsolutePath(), false, false);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Uri uri = Uri.fromFile(file);
                try {
                    intent.setDataAndType(uri,
                            DeviceUtils.getMimeType(file.getName()));
                    getActivity().startActivity(intent);
                } catch (Exception e) {
                    intent.setDataAndType(uri, "*/*");
                    getActivity().startActivity(intent);
                }
            }
        }
    }

    @Override
    public void onFileCheck(File file, boolean check, int position) {
        if (check) {
            fileAdapter.getSelectedPaths().add(file.getAbsolutePath());
            // The first checked file begins action mode. Unchecking the last one ends action mode
            // instead of updating the title.
            if (fileAdapter.getSelectedPaths().size() == 1) {
                ((MainActivity) getActivity()).beginActionMode();
            }
            String numSelected = String.format(getResources().getString(R.string.storage_action_title),
                    fileAdapter.getSelectedPaths().size() + "");
            ((MainActivity) getActivity()).setActionModeTitle(numSelected);
        } else {
            fileAdapter.getSelectedPaths().remove(file.getAbsolutePath());
            if (fileAdapter.getSelectedPaths().size() == 0) {
                ((MainActivity) getActivity()).finishActionMode();
            } else {
                String numSelected = String.format(getResources().getString(R.string.storage_action_title),
                        fileAdapter.getSelectedPaths().size() + "");
                ((MainActivity) getActivity()).setActionModeTitle(numSelected);
            }
        }
    }

    /**
     * With rebuildPath the whole bar is rebuilt; otherwise it is trimmed or extended by depth.
     * With isRefresh the bar, currentPath and saved scroll positions are left alone and only the
     * listing is reread.
     */
    protected void loadDirectory(final String dir, final boolean rebuildPath, boolean isRefresh) {
        if (TextUtils.isEmpty(dir)) {
            // An empty path logs the current path and returns before anything is shown or changed.
            Log.e("StorageFragment", currentPath);
            return;
        }

        showLoading();
        if (!isRefresh) {
            if (rebuildPath) {
                updatePathBar(dir);
            } else {
                // Example: moving from /a/b/c (4 parts, counting the empty one before the first
                // slash) to /a (2 parts) gives diff 2. Starting just after /a's label and
                // separator, 4 views are removed. When diff is negative, one label and separator
                // are appended. Equal depth leaves the bar unchanged.
                String[] dirParts = dir.split(File.separator);
                String[] currentParts = currentPath.split(File.separator);
                int diff = currentParts.length - dirParts.length;
                if (diff > 0) {
                    // each path level is shown as a label followed by a separator
                    View path = pathLayout.findViewWithTag(dir);
                    if (path != null) {
                        pathLayout.removeViews(pathLayout.indexOfChild(path) + 2, diff * 2);
                    }
                } else if (diff < 0) {
                    TextView label = createPathItem(new File(dir));
                    ImageView separator = createSeparator();
                    pathViews.push(label);
                    pathViews.push(separator);
                    pathLayout.addView(label);
                    pathLayout.addView(separator);
                }
            }
            scrollPathToEnd();

            if (scrollPositions == null) {
                scrollPositions = new HashMap<>();
            }
            // The position is saved under the folder being left, before currentPath changes. On
            // the first load that key is null, which HashMap allows.
            scrollPositions.put(currentPath, layoutManager.findFirstVisibleItemPosition());

            currentPath = dir;
        }

        // listFiles returns null for a path that is not a readable directory, and it is replaced
        // by an empty array so the empty-folder view is shown.
        File[] fileArr = new File(dir).listFiles();
        if (null == fileArr) {
            fileArr = new File[]{};
        }
        files = new ArrayList<>();
        for (int i = 0; i != fileArr.length; ++i) {
            // Names starting with "." are treated as hidden and left out.
            if (!fileArr[i].getName().startsWith(".")) {
                files.add(fileArr[i]);
            }
        }
        Collections.sort(files, new Comparator() {
            private int compareFiles(File f1, File f2) {
                String s1 = f1.getName();
                String s2 = f2.getName();
                // Folders come before files. Within each group the first characters are compared
                // by code, case-sensitively, so "Zip" (90) sorts before "apk" (97).
                if (f1.isDirectory() && !f2.isDirectory()) {
                    return -1;
                } else if (!f1.isDirectory() && f2.isDirectory()) {
                    return 1;
                }
                return s1.charAt(0) - s2.charAt(0);
            }

            @Override
            public int compare(Object object1, Object object2) {
                return compareFiles((File) object1, (File) object2);
            }
        });

        // files was just built as a list and so cannot be null here; in practice the test is
        // whether it is empty.
        noFilesView.setVisibility(files != null && files.size() > 0 ? View.GONE : View.VISIBLE);

        fileAdapter.setFiles(files);
        fileAdapter.notifyDataSetChanged();

        hideLoading();
    }

    @Override
    public boolean onBackPressed() {
        // Back moves up one folder unless the current folder is the external storage root or no
        // folder has been loaded. Returning false lets the caller handle the key.
        if (!Environment.getExternalStorageDirectory().getAbsolutePath().equals(currentPath)
                && !TextUtils.isEmpty(currentPath)) {
            File file = new File(currentPath);
            // Passing rebuildPath false means the lower depth trims the bar's trailing labels
            // instead of rebuilding it.
            loadDirectory(file.getParent(), false, false);
            return true;
        }
        return false;
    }

    @Override
    public void onActionModeStarted() {
        toggleShareLayout(true);
    }

    @Override
    public void onFileLongClick(File file, final int position) {
        // Long-clicking a folder does nothing. Outside select mode the first long-clicked file
        // starts action mode; inside it, a long click toggles the file like a tap.
        if (!file.isDirectory()) {
            if (selectMode) {
                if (fileAdapter.getSelectedPaths().contains(file.getAbsolutePath())) {
                    fileAdapter.getSelectedPaths().remove(file.getAbsolutePath());
                    if (fileAdapter.getSelectedPaths().size() == 0) {
                        ((MainActivity) getActivity()).finishActionMode();
                    }
                } else {
                    fileAdapter.getSelectedPaths().add(file.getAbsolutePath());
                }

                fileAdapter.notifyItemChanged(position);
                String numSelected = String.format(getResources().getString(R.string.storage_action_title),
                        fileAdapter.getSelectedPaths().size() + "");
                ((MainActivity) getActivity()).setActionModeTitle(numSelected);
            } else {
                fileAdapter.getSelectedPaths().add(file.getAbsolutePath());
                fileAdapter.notifyItemChanged(position);
                if (fileAdapter.getSelectedPaths().size() == 1) {
                    ((MainActivity) getActivity()).beginActionMode();
                }
                String numSelected = String.format(getResources().getString(R.string.storage_action_title),
                        fileAdapter.getSelectedPaths().size() + "");
                ((MainActivity) getActivity()).setActionModeTitle(numSelected);
            }
        }
    }

    public void setRootPath(String rootPath) {
        this.rootPath = rootPath;
    }

    @Override
    public void onClick(View view) {
        // A logger is created on each click. The event is logged after the share or send action
        // has been started.
        AppEventsLogger logger = AppEventsLogger.newLogger(App.instance);
        switch (view.getId()) {
            case R.id.share_btn:
                shareFiles();

                logger.logEvent("storage_share_file");
                break;
            case R.id.send_btn:
                sendFiles();

                logger.logEvent("storage_webshare_file");
                break;
            case View.NO_ID:
                if (selectMode) {
                    ((MainActivity) getActivity()).finishActionMode();
                }
                // Clicking a path label first ends any selection, then loads that folder, which
                // trims the bar back to the label.
                loadDirectory(view.getTag().toString(), false, false);
                break;
            default:
                break;
        }
    }
}
