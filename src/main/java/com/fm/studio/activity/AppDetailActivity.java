/*
 * Shows the details of one installed app and offers actions on it. The app arrives as an
 * InstallApp in the launching intent's "bundle" extra. Details include a storage breakdown as a
 * pie chart and per-category text, the package name, install and update dates, version, key hash
 * and requested permissions. Actions are extract APK, share, web share, open store page, launch,
 * export manifest, uninstall and clear external data. onCreate reads the InstallApp, looks up
 * views, sets up the toolbar and creates the handler, then starts an asynchronous size query; its
 * callback stores the sizes in appInfo and posts sizeMessage so the views are filled on the main
 * thread. Background extraction and manifest export report back through onExtracted, onError and
 * onManifestReady, and a local broadcast receiver registered while started closes the screen when
 * this package is reported uninstalled.
 */
package com.fm.studio.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.content.pm.PermissionInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.appevents.AppEventsLogger;
import com.fm.studio.App;
import com.fm.studio.R;
import com.fm.studio.task.ExtractApkTask;
import com.fm.studio.task.ManifestExporter;
import com.fm.studio.util.DeviceUtils;
import com.fm.studio.util.ToastUtils;
import com.fm.studio.model.InstallApp;
import com.fm.studio.model.TaskInfo;
import com.fm.studio.widget.ButtonDialog;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own Handler.Callback, as the click listener for every clickable view (including the
 * dynamically built permission rows and the popup menu items), and as the callback for both
 * background tasks.
 */
public class AppDetailActivity extends BaseActivity implements Handler.Callback, View.OnClickListener, ExtractApkTask.ExtractListener, ManifestExporter.ManifestCallback {
    /**
     * Created in setupToolbar on the main thread with this activity as its callback; the
     * size-query observer posts to it from another thread.
     */
    private static Handler handler;
    /**
     * Message code meaning the six sizes are now stored in appInfo; being a final int with a
     * constant initializer, it can serve as a case label in handleMessage.
     */
    private final int sizeMessage = 100;
    private PieChart usageChart;
    private TextView chartCalText;
    private TextView apkUsageText;
    private TextView dataUsageText;
    private TextView cacheUsageText;
    private TextView extDataUsageText;
    private TextView extFilesUsageText;
    private TextView extCacheUsageText;
    private ProgressBar apkBar;
    private ProgressBar dataBar;
    private ProgressBar cacheBar;
    private ProgressBar extDataBar;
    private ProgressBar extFilesBar;
    private ProgressBar extCacheBar;
    private Button cleanButton;
    private View pkgNameLayout;
    private TextView pkgNameText;
    private TextView installTimeText;
    private View updateLayout;
    private TextView updateText;
    private TextView versionText;
    private TextView keyHashText;
    private View permissionsParent;
    private LinearLayout permissionsLayout;
    private View extractView;
    private View webShareView;
    private View shareView;
    private View marketView;
    private View moreView;
    private PopupWindow moreMenu;
    /**
     * The app being shown, read from the launching intent in onCreate; every view and action reads
     * it, and the size observer writes its six sizes into it.
     */
    private InstallApp appInfo;
    /**
     * Filled by loadPermissions with one entry per requested permission the system can resolve;
     * stays null when the package requests none or cannot be found.
     */
    private List<TaskInfo> permissions;
    /**
     * Bundle key for the InstallApp, used both when reading the launching bundle and when
     * returning the app in the uninstall result.
     */
    public static String installAppExtra = "installapp_obj";

    /**
     * Request code for the storage-write permission asked for before extracting;
     * onRequestPermissionsResult compares against it to resume extraction.
     */
    private int permissionRequestCode = 200;

    /**
     * Appends one clickable row per permission to permissionsLayout, or hides the whole section
     * when the list is null or empty. Rows are appended, not replaced, so a second call would
     * duplicate them; onCreate calls it once.
     */
    private void showPermissions() {
        if (permissions != null && permissions.size() > 0) {
            permissionsParent.setVisibility(View.VISIBLE);
            for (TaskInfo task : permissions) {
                LinearLayout parent = new LinearLayout(this);
                parent.setOrientation(LinearLayout.VERTICAL);
                TextView textView = new TextView(this);
                // Giving each row View.NO_ID is how onClick tells permission rows apart from the
                // other views: the NO_ID case reads the TaskInfo stored as the tag.
                textView.setId(View.NO_ID);
                textView.setTag(task);
                textView.setClickable(true);
                textView.setTextColor(Color.parseColor("#8d8d8d"));
                textView.setBackgroundResource(R.drawable.appdetail_item_bg);
                textView.setText(task.getLabel());
                textView.setOnClickListener(this);
                // Converts 15dp horizontal and 5dp vertical padding to pixels; at a display
                // density of 2.0 that is 30 px and 10 px.
                int padding_LR = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics()));
                int padding_TB = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics()));
                textView.setPadding(padding_LR, padding_TB, padding_LR, padding_TB);
                parent.addView(textView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                permissionsLayout.addView(parent);
            }
        } else {
            permissionsParent.setVisibility(View.GONE);
        }
    }

    /**
     * Used by onCreate to start the size query; clearAppData calls queryPackageSize directly for a
     * refresh.
     */
    private void loadAppSize() {
        queryPackageSize();
    }

    /**
     * Shows the loading view and starts an asynchronous size query; the results arrive through
     * handler as sizeMessage.
     */
    private void queryPackageSize() {
        showLoading();
        //Use java reflection to get app data
        PackageManager pm = App.instance.getPackageManager();
        Method getPackageSizeInfo = null;
        try {
            // getPackageSizeInfo is looked up reflectively on the runtime class; if it is absent
            // the method stays null, nothing is invoked, no message is ever sent and the loading
            // view stays shown.
            getPackageSizeInfo = pm.getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
        } catch (NoSuchMethodException e) {
            Log.e("AppDetailActivity", "get app size data error : " + e);
        }
        if (getPackageSizeInfo != null) {
            try {
                getPackageSizeInfo.invoke(pm, appInfo.getPackageName(), new IPackageStatsObserver.Stub() {
                    @Override
                    public void onGetStatsCompleted(PackageStats packageStats,
                                                   boolean succeeded) {
                        // Sizes are in bytes as reported by the stats object; the succeeded flag
                        // is not consulted.
                        long cacheSize = packageStats.cacheSize;
                        long dataSize = packageStats.dataSize;
                        long codeSize = packageStats.codeSize;
                        long externalCodeSize = 0;
                        // externalCodeSize is read only on API 14 and later and otherwise stays 0,
                        // adding nothing to the total or the chart.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                            externalCodeSize = packageStats.externalCodeSize;
                        }
                        long externalDataSize = packageStats.externalDataSize;
                        long externalDataCacheSize = packageStats.externalCacheSize;
                        // The six sizes go into InstallApp through these setters, and
                        // updateUsageViews reads them back through the matching getters.
                        appInfo.setAppSize(codeSize);
                        appInfo.setDataSize(dataSize);
                        appInfo.setCacheSize(cacheSize);
                        appInfo.setExternalCodeSize(externalCodeSize);
                        appInfo.setExternalDataSize(externalDataSize);
                        appInfo.setExternalCacheSize(externalDataCacheSize);
                        // The stats callback arrives on a binder thread, so views are updated only
                        // after this message reaches handler, which was created on the main
                        // thread in setupToolbar.
                        handler.sendEmptyMessage(sizeMessage);
                    }
                });
            } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
                // On a reflection failure only a log line is written; no message is sent, so the
                // usage views keep their loading state.
                Log.e("AppDetailActivity", "get app size data error : " + e);
            }
        }
    }

    /**
     * Asks for confirmation before copying value. The value travels as the dialog tag and comes
     * back to the listener as tag; res is the message resource naming what is being copied.
     */
    private void copyToClipboard(int res, String value) {
        ButtonDialog buttonDialog = new ButtonDialog();
        buttonDialog.setTitleRes(R.string.detail_copy);
        buttonDialog.setMessageRes(res);
        buttonDialog.setCancelable(true);
        buttonDialog.setNegativeRes(R.string.detail_copy_yes);
        buttonDialog.setPositiveRes(R.string.detail_copy_no);
        buttonDialog.setTag(value);
        buttonDialog.setListener(new ButtonDialog.OnButtonClickListener() {
            @Override
            public void onButtonClick(Dialog dialog, int which, Object tag) {
                dialog.dismiss();
                // Only BUTTON_POSITIVE copies; any other button or a cancel just dismisses the
                // dialog.
                if (DialogInterface.BUTTON_POSITIVE == which) {
                    ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    // The clip label is fixed; only the tag's string form reaches the clipboard.
                    ClipData clip = ClipData.newPlainText("value", tag.toString());
                    cmb.setPrimaryClip(clip);

                    ToastUtils.showToast(AppDetailActivity.this, R.string.detail_copy_done);
                }
            }
        });
        buttonDialog.show(this);
    }

    /**
     * Shows a cancelable dialog with the permission's raw name as title and its description as
     * body. Both come from the TaskInfo built in loadPermissions, and the description may be null.
     */
    private void showPermissionDetail(TaskInfo task) {
        View view = getLayoutInflater().inflate(R.layout.dialog_permission_detail_layout, null);
        Dialog dialog = new Dialog(this, R.style.loading_dialog_style);

        TextView label = (TextView) view.findViewById(R.id.permissions_label);
        TextView desc = (TextView) view.findViewById(R.id.permissions_desc);
        label.setText(task.getTitle());
        desc.setText(task.getSummary());
        dialog.setContentView(view);
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Deletes depth-first: children are removed before their directory, because File.delete only
     * removes empty directories. For d/a.txt and d/sub/b.txt it deletes a.txt and b.txt, then sub,
     * then d, with siblings in listFiles order. The return values of delete are ignored.
     */
    private void deleteRecursively(File path) {
        if (path == null) return;
        if (path.isDirectory()) {
            // listFiles returns null when the directory cannot be listed; the directory delete is
            // then attempted anyway and succeeds only if it is empty.
            File[] files = path.listFiles();
            if (files != null && files.length > 0) {
                for (int i = 0; i < files.length; i++) {
                    deleteRecursively(files[i]);
                }
                path.delete();
            } else {
                path.delete();
            }
        } else {
            path.delete();
        }
    }

    /**
     * Turns keys 0 to size-1 of the map into pie slices in key order, so the map needs consecutive
     * integer keys starting at 0; a missing key returns null, and unboxing it throws.
     * updateUsageViews supplies keys 0 to 5 for cache, apk, data, external code, external data and
     * external cache.
     */
    private void drawUsageChart(Map<Integer, Long> list) {
        if (list != null) {
            List<PieEntry> entries = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                entries.add(new PieEntry(list.get(i)));
            }
            PieDataSet dataSet = new PieDataSet(entries, "Election Results");
            dataSet.setDrawValues(false);
            dataSet.setSliceSpace(0f);
            dataSet.setSelectionShift(0f);
            // Colors go to slices by index, so with six slices cache takes the first color, apk
            // the second, and so on; the seventh would apply only to a seventh slice.
            dataSet.setColors(Color.parseColor("#0e91a1"), Color.parseColor("#f1693c"), Color.parseColor("#ffa64d"), Color.parseColor("#4dbcb5"), Color.parseColor("#a8c638"), Color.parseColor("#ffd24d"), Color.parseColor("#eeeeee"));

            PieData data = new PieData(dataSet);
            data.setValueFormatter(new PercentFormatter());
            data.setValueTextSize(11f);
            data.setValueTextColor(Color.WHITE);
            usageChart.setData(data);
            usageChart.invalidate();
        }
    }

    /**
     * Builds a new focusable popup on each call and keeps it in moreMenu so that launch and
     * uninstall can dismiss it; its three items route back into onClick by id.
     */
    private void showMoreMenu() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.detail_pop_menu_layout, null);
        moreMenu = new PopupWindow(contentView);
        moreMenu.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        moreMenu.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        moreMenu.setFocusable(true);
        // Context.getDrawable(int) exists only from API 21; older versions go through Resources
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            moreMenu.setBackgroundDrawable(getDrawable(R.drawable.detail_menu_pop_bg));
        } else {
            moreMenu.setBackgroundDrawable(getResources().getDrawable(R.drawable.detail_menu_pop_bg));
        }

        TextView launchView = (TextView) contentView.findViewById(R.id.launch);
        TextView manifest = (TextView) contentView.findViewById(R.id.manifest);
        TextView uninstall = (TextView) contentView.findViewById(R.id.uninstall);
        launchView.setOnClickListener(this);
        manifest.setOnClickListener(this);
        uninstall.setOnClickListener(this);

        int[] location = new int[2];
        moreView.getLocationOnScreen(location);
        // Places the popup relative to the anchor's screen position, 25dp to the left and 120dp
        // up. At density 3.0 with the anchor at (900, 1800) px, the popup goes to (825, 1440).
        int xoffset = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, getApplicationContext().getResources().getDisplayMetrics()));
        int yoffset = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120, getApplicationContext().getResources().getDisplayMetrics()));
        moreMenu.showAtLocation(moreView, Gravity.NO_GRAVITY, location[0] - xoffset, location[1] - yoffset);
    }

    /**
     * Hands the package URI to the system uninstall screen and gets no result back;
     * UninstallReceiver closes this screen when a local broadcast names this package.
     */
    private void uninstallApp() {
        if (moreMenu != null) {
            moreMenu.dismiss();
        }
        Uri packageURI = Uri.parse("package:" + appInfo.getPackageName());
        Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
        startActivity(uninstallIntent);
    }

    /**
     * Shares the installed APK through a chooser, as a file URI built from its path with a
     * wildcard MIME type.
     */
    private void shareApk() {
        if (moreMenu != null) {
            moreMenu.dismiss();
        }

        Uri uri = Uri.fromFile(new File(appInfo.getApkPath()));
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setType("*/*");
        startActivity(Intent.createChooser(intent, getString(R.string.share_apk_title)));
    }

    /**
     * Confirms before launching. It prefers the package's launcher intent; when there is none it
     * falls back to an intent limited to the package and shows a toast if starting it throws.
     */
    private void launchApp() {
        if (moreMenu != null) {
            moreMenu.dismiss();
        }

        ButtonDialog buttonDialog = new ButtonDialog();
        buttonDialog.setTitleRes(R.string.detail_launch_dialog);
        String message = App.instance.getResources().getString(R.string.detail_launch_dialog_msg);
        String targetMsg = String.format(message, appInfo.getName());
        buttonDialog.setMessage(targetMsg);
        buttonDialog.setCancelable(true);
        buttonDialog.setNegativeRes(R.string.detail_launch_dialog_yes);
        buttonDialog.setPositiveRes(R.string.detail_launch_dialog_no);
        buttonDialog.setListener(new ButtonDialog.OnButtonClickListener() {
            @Override
            public void onButtonClick(Dialog dialog, int which, Object tag) {
                dialog.dismiss();
                if (DialogInterface.BUTTON_POSITIVE == which) {
                    Intent launchIntent = getPackageManager().getLaunchIntentForPackage(appInfo.getPackageName());
                    if (launchIntent != null) {
                        // NEW_TASK with CLEAR_TOP and RESET_TASK_IF_NEEDED starts the target app
                        // in its own task, or brings that task forward, instead of stacking it on
                        // this one.
                        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                        startActivity(launchIntent);
                    } else {
                        Intent intent = new Intent();
                        intent.setPackage(appInfo.getPackageName());
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                        try {
                            startActivity(intent);
                        } catch (Exception e) {
                            ToastUtils.showToast(AppDetailActivity.this, R.string.detail_launch_error);
                        }
                    }
                }
            }
        });
        buttonDialog.show(this);
    }

    private void openMarketPage() {
        ButtonDialog buttonDialog = new ButtonDialog();
        buttonDialog.setTitleRes(R.string.detail_market_dialog);
        String message = App.instance.getResources().getString(R.string.detail_open_market_dialog);
        String targetMsg = String.format(message, appInfo.getName());
        buttonDialog.setMessage(targetMsg);
        buttonDialog.setCancelable(true);
        buttonDialog.setNegativeRes(R.string.detail_market_dialog_no);
        buttonDialog.setPositiveRes(R.string.detail_market_dialog_yes);
        buttonDialog.setListener(new ButtonDialog.OnButtonClickListener() {
            @Override
            public void onButtonClick(Dialog dialog, int which, Object tag) {
                dialog.dismiss();
                if (1 == which) {
                    Uri uri = Uri.parse("market://details?id=" + appInfo.getPackageName());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Without an app store to open the page nothing happens.
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                    }
                }
            }
        });
        buttonDialog.show(this);
    }

    /**
     * Shows the loading view and exports the manifest in the background; onManifestReady hides the
     * view and opens the result. On API 11 and later the task runs on the shared App.executor
     * through executeOnExecutor.
     */
    private void showManifest() {
        showLoading();

        ManifestExporter manifestExporter = new ManifestExporter(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            manifestExporter.executeOnExecutor(App.executor, appInfo);
        } else {
            manifestExporter.execute(appInfo);
        }
    }

    /**
     * Passes a one-element list holding the APK path to SendActivity under its file list key.
     */
    private void shareViaWeb() {
        Intent intent = new Intent(this, SendActivity.class);
        ArrayList<String> arrayList = new ArrayList<>();
        arrayList.add(appInfo.getApkPath());
        intent.putStringArrayListExtra(SendActivity.fileListExtraKey, arrayList);
        startActivity(intent);
    }

    /**
     * Copies the APK into an "<app name>_apks" folder at the external storage root in the
     * background; onExtracted or onError hides the loading view again. On Android 6.0 and later
     * onClick calls it only once the storage-write permission is granted.
     */
    private void extractApk() {
        showLoading();

        // onExtracted rebuilds this same folder prefix to show where the file went, so the two
        // must change together.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + getString(R.string.app_name) + "_apks";
        File file = new File(path);
        ExtractApkTask extractApkTask = new ExtractApkTask(file.getAbsolutePath(), this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            extractApkTask.executeOnExecutor(App.executor, appInfo);
        } else {
            extractApkTask.execute(appInfo);
        }
    }

    /**
     * Confirms, then deletes this package's folder under Android/data on external storage and
     * queries the sizes again. Internal data and cache are not touched by this path.
     */
    private void clearAppData() {
        ButtonDialog buttonDialog = new ButtonDialog();
        buttonDialog.setTitleRes(R.string.detail_clear_dialog);
        String message = App.instance.getResources().getString(R.string.detail_clear_dialog_msg);
        String targetMsg = String.format(message, appInfo.getName());
        buttonDialog.setMessage(targetMsg);
        buttonDialog.setCancelable(true);
        buttonDialog.setNegativeRes(R.string.detail_clear_dialog_yes);
        buttonDialog.setPositiveRes(R.string.detail_clear_dialog_no);
        buttonDialog.setListener(new ButtonDialog.OnButtonClickListener() {
            @Override
            public void onButtonClick(Dialog dialog, int which, Object tag) {
                dialog.dismiss();
                if (DialogInterface.BUTTON_POSITIVE == which) {
                    File sdDir = Environment.getExternalStorageDirectory();
                    if (sdDir != null) {
                        String path = sdDir.getAbsolutePath() + File.separator + "Android" + File.separator + "data" + File.separator + appInfo.getPackageName();
                        File file = new File(path);
                        // When the folder does not exist nothing happens: no re-query and no
                        // toast.
                        if (file.exists()) {
                            //delete dir recursively
                            deleteRecursively(file);
                            // The re-query shows the loading view again and refreshes every usage
                            // view through handler once new stats arrive.
                            queryPackageSize();
                            ToastUtils.showToast(AppDetailActivity.this, R.string.detail_clear_success);
                        }
                    }
                }
            }
        });
        buttonDialog.show(this);
    }

    /**
     * Runs on the main thread from handleMessage after the observer has stored the six sizes. It
     * fills the text rows, hides their progress bars, reveals the chart with the total in its
     * centre, and sets whether the clean button is enabled.
     */
    private void updateUsageViews() {
        long apkUsage = appInfo.getAppSize();
        long dataUsage = appInfo.getDataSize();
        long cacheUsage = appInfo.getCacheSize();
        // Pairing to keep in mind: the external code size feeds the exdatas row and the external
        // data size feeds the exfiles row.
        long extDataUsage = appInfo.getExternalCodeSize();
        long extFilesUsage = appInfo.getExternalDataSize();
        long extCacheUsage = appInfo.getExternalCacheSize();

        chartCalText.setVisibility(View.GONE);
        usageChart.animateY(1400, Easing.EasingOption.EaseInOutQuad);
        usageChart.setVisibility(View.VISIBLE);
        // The centre text is the short-format sum of all six sizes; for example 10 MB of code plus
        // 2 MB of data and zero elsewhere shows about 12 MB.
        String total = Formatter.formatShortFileSize(App.instance, apkUsage + dataUsage + cacheUsage + extDataUsage + extFilesUsage + extCacheUsage);
        usageChart.setCenterText(total);
        usageChart.setCenterTextSize(12);

        String formatApk = Formatter.formatFileSize(App.instance, apkUsage);
        String formatData = Formatter.formatFileSize(App.instance, dataUsage);
        String formatCache = Formatter.formatFileSize(App.instance, cacheUsage);
        String formatExData = Formatter.formatFileSize(App.instance, extDataUsage);
        String formatExFiles = Formatter.formatFileSize(App.instance, extFilesUsage);
        String formatExCache = Formatter.formatFileSize(App.instance, extCacheUsage);
        apkUsageText.setText(formatApk);
        dataUsageText.setText(formatData);
        cacheUsageText.setText(formatCache);
        extDataUsageText.setText(formatExData);
        extFilesUsageText.setText(formatExFiles);
        extCacheUsageText.setText(formatExCache);

        // Marking the texts selected enables marquee scrolling for any of them laid out with
        // marquee ellipsizing.
        apkUsageText.setSelected(true);
        dataUsageText.setSelected(true);
        cacheUsageText.setSelected(true);
        extDataUsageText.setSelected(true);
        extFilesUsageText.setSelected(true);
        extCacheUsageText.setSelected(true);

        apkBar.setVisibility(View.GONE);
        dataBar.setVisibility(View.GONE);
        cacheBar.setVisibility(View.GONE);
        extDataBar.setVisibility(View.GONE);
        extFilesBar.setVisibility(View.GONE);
        extCacheBar.setVisibility(View.GONE);

        // Keys 0 to 5 fix the slice order and therefore the color of each slice in drawUsageChart.
        Map<Integer, Long> data = new HashMap<>();
        data.put(0, cacheUsage);
        data.put(1, apkUsage);
        data.put(2, dataUsage);
        data.put(3, extDataUsage);
        data.put(4, extFilesUsage);
        data.put(5, extCacheUsage);
        drawUsageChart(data);

        // The clean button removes only external folders, so it is disabled when all three
        // external sizes are zero; external sizes of 0, 0 and 4096 bytes enable it.
        if (0 == extDataUsage && 0 == extFilesUsage && 0 == extCacheUsage) {
            cleanButton.setEnabled(false);
        } else {
            cleanButton.setEnabled(true);
        }
    }

    /**
     * Builds permissions from the package's requested permission names, resolving each to its
     * label and description. Names the system cannot resolve are skipped, so the list can be
     * shorter than the request array. A NameNotFoundException for the package itself propagates to
     * onCreate.
     */
    private void loadPermissions() throws PackageManager.NameNotFoundException {
        String[] requestedPermissions = getPackageManager().getPackageInfo(
                appInfo.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        if (requestedPermissions != null) {
            permissions = new ArrayList<>();
            for (int i = 0; i < requestedPermissions.length; ++i) {
                PermissionInfo permissionInfo = null;
                try {
                    permissionInfo = getPackageManager().getPermissionInfo(
                            requestedPermissions[i], 0);
                } catch (PackageManager.NameNotFoundException e) {
                    // A permission with no PermissionInfo on this device, such as one defined by
                    // an app that is not installed, is left out of the list.
                    continue;
                }

                CharSequence label = permissionInfo.loadLabel(App.instance.getPackageManager());
                String labelString = null;
                if (label != null) {
                    labelString = label.toString();
                }
                CharSequence desc = permissionInfo.loadDescription(App.instance.getPackageManager());
                String descString = null;
                if (desc != null) {
                    descString = desc.toString();
                }
                TaskInfo taskInfo = new TaskInfo();
                // Title holds the raw permission name, label holds the text shown in the list, and
                // summary holds the description. Label and description may be null.
                taskInfo.setTitle(requestedPermissions[i]);
                taskInfo.setSummary(descString);
                taskInfo.setLabel(labelString);
                if (permissions == null) {
                    permissions = new ArrayList<>();
                }
                permissions.add(taskInfo);
            }
        }
    }

    /**
     * Every extraction error shows the same failure toast; the error value is not inspected.
     */
    @Override
    public void onError(ExtractApkTask.ExtractListener.ExtractError error) {
        hideLoading();
        ToastUtils.showToast(this, R.string.detail_extract_failed);
    }

    @Override
    public void onExtracted(InstallApp app) {
        hideLoading();
        StringBuilder sb = new StringBuilder(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + getString(R.string.app_name) + "_apks");
        // The path shown is built here as "<folder>/<name>(<package>).apk" rather than taken from
        // the task.
        sb.append(File.separator).append(app.getName()).append("(").append(app.getPackageName()).append(")").append(".apk");
        String msg = String.format(App.instance.getResources().getString(R.string.detail_extract_success), sb.toString());
        ButtonDialog buttonDialog = new ButtonDialog();
        buttonDialog.setCancelable(true);
        buttonDialog.setTitleRes(R.string.detail_extract_title);
        buttonDialog.setMessage(msg);
        buttonDialog.setPositiveRes(R.string.detail_extract_ok);
        buttonDialog.setListener(new ButtonDialog.OnButtonClickListener() {
            @Override
            public void onButtonClick(Dialog dialog, int which, Object tag) {
                dialog.dismiss();
            }
        });
        buttonDialog.show(this);
    }

    @Override
    public void onManifestReady(String path) {
        hideLoading();
        // A null or empty path means the export failed; otherwise the file URI string goes to
        // ManifestActivity under "manifest_uri".
        if (TextUtils.isEmpty(path)) {
            ToastUtils.showToast(this, R.string.detail_manifest_error_toast);
        } else {
            Intent intent = new Intent(this, ManifestActivity.class);
            intent.putExtra("manifest_uri", Uri.fromFile(new File(path)).toString());
            startActivity(intent);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean result = false;
        switch (msg.what) {
            case sizeMessage:
                hideLoading();
                updateUsageViews();
                result = true;
                break;
            default:
                break;
        }
        return result;
    }

    @Override
    protected void setupContent() {
        toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        loadingView = (AVLoadingIndicatorView) this.findViewById(R.id.loading_view);
        usageChart = (PieChart) this.findViewById(R.id.chart);
        chartCalText = (TextView) this.findViewById(R.id.chart_cal);
        apkUsageText = (TextView) this.findViewById(R.id.usage_apk);
        dataUsageText = (TextView) this.findViewById(R.id.usage_datas);
        cacheUsageText = (TextView) this.findViewById(R.id.usage_cache);
        extDataUsageText = (TextView) this.findViewById(R.id.usage_exdatas);
        extFilesUsageText = (TextView) this.findViewById(R.id.usage_exfiles);
        extCacheUsageText = (TextView) this.findViewById(R.id.usage_excache);
        apkBar = (ProgressBar) this.findViewById(R.id.apk_bar);
        dataBar = (ProgressBar) this.findViewById(R.id.datas_bar);
        cacheBar = (ProgressBar) this.findViewById(R.id.cache_bar);
        extDataBar = (ProgressBar) this.findViewById(R.id.exdatas_bar);
        extFilesBar = (ProgressBar) this.findViewById(R.id.exfiles_bar);
        extCacheBar = (ProgressBar) this.findViewById(R.id.excache_bar);
        cleanButton = (Button) this.findViewById(R.id.clean_btn);
        pkgNameLayout = this.findViewById(R.id.pkgname_layout);
        pkgNameText = (TextView) this.findViewById(R.id.pkgname);
        installTimeText = (TextView) this.findViewById(R.id.ins_time);
        updateLayout = this.findViewById(R.id.update_layout);
        updateText = (TextView) this.findViewById(R.id.update);
        versionText = (TextView) this.findViewById(R.id.version);
        keyHashText = (TextView) this.findViewById(R.id.keyhash);
        permissionsParent = this.findViewById(R.id.permissions_parent);
        permissionsLayout = (LinearLayout) this.findViewById(R.id.permissions_layout);
        extractView = this.findViewById(R.id.extract);
        webShareView = this.findViewById(R.id.webshare);
        shareView = this.findViewById(R.id.share);
        marketView = this.findViewById(R.id.market);
        moreView = this.findViewById(R.id.more);
    }

    @Override
    protected void setupToolbar() {
        super.setupToolbar();
        handler = new Handler(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        exitAllowed = true;
        toolbar.setTitle(appInfo.getName());
        // The chart stays invisible until updateUsageViews has data for it.
        usageChart.setVisibility(View.INVISIBLE);
        usageChart.setDrawEntryLabels(false);
        usageChart.setDrawHoleEnabled(true);
        usageChart.setHoleColor(Color.WHITE);
        usageChart.setRotationEnabled(false);
        usageChart.setHoleRadius(65);
        usageChart.setDrawCenterText(true);
        usageChart.setRotationAngle(0);
        usageChart.setHighlightPerTapEnabled(true);
        usageChart.setDescription(null);
        usageChart.getLegend().setEnabled(false);
        cleanButton.setOnClickListener(this);
        pkgNameText.setText(appInfo.getPackageName());
        installTimeText.setText(DeviceUtils.formatDate(appInfo.getFirstInstallTime()));
        // A last update time of -1 hides the update row.
        if (-1 == appInfo.getLastUpdateTime()) {
            updateLayout.setVisibility(View.GONE);
        } else {
            updateLayout.setVisibility(View.VISIBLE);
            updateText.setText(DeviceUtils.formatDate(appInfo.getLastUpdateTime()));
        }
        // The item_version format receives the version name first, then the version code.
        String targetVersion = String.format(App.instance.getResources().getString(R.string.item_version), appInfo.getVersionName(), appInfo.getVersionCode());
        versionText.setText(targetVersion);
        keyHashText.setText(appInfo.getKeyHash());
        pkgNameLayout.setOnClickListener(this);
        keyHashText.setOnClickListener(this);
        extractView.setOnClickListener(this);
        webShareView.setOnClickListener(this);
        shareView.setOnClickListener(this);
        marketView.setOnClickListener(this);
        moreView.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        // A logger is created per click; each handled case records one event name after starting
        // its action.
        AppEventsLogger logger = AppEventsLogger.newLogger(App.instance);
        switch (v.getId()) {
            case R.id.extract:
                // On Android 6.0 and later extraction waits for the storage-write permission; when
                // it has to be requested, onRequestPermissionsResult starts extraction if it is
                // granted. The event is logged either way.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                    } else {
                        extractApk();
                    }
                } else {
                    extractApk();
                }
                logger.logEvent("detail_extract_apk");
                break;
            case R.id.webshare:
                shareViaWeb();
                logger.logEvent("detail_webshare_apk");
                break;
            case R.id.share:
                shareApk();
                logger.logEvent("detail_share_apk");
                break;
            case R.id.market:
                openMarketPage();
                logger.logEvent("detail_go_market");
                break;
            case R.id.more:
                showMoreMenu();
                logger.logEvent("detail_show_more");
                break;
            case R.id.launch:
                launchApp();
                logger.logEvent("detail_launch_app");
                break;
            case R.id.manifest:
                showManifest();
                logger.logEvent("detail_show_manifest");
                break;
            case R.id.uninstall:
                uninstallApp();
                logger.logEvent("detail_uninstall_app");
                break;
            case R.id.clean_btn:
                clearAppData();
                logger.logEvent("detail_clean_data");
                break;
            case R.id.keyhash:
                copyToClipboard(R.string.detail_copy_sha1, keyHashText.getText().toString());
                logger.logEvent("detail_cpoy_keyhash");
                break;
            case R.id.pkgname_layout:
                copyToClipboard(R.string.detail_copy_pkgname, pkgNameText.getText().toString());
                logger.logEvent("detail_cpoy_pkgname");
                break;
            // Permission rows have no id (see showPermissions), so their clicks land here; any
            // other id-less view given this listener would land here too and needs a TaskInfo tag.
            case View.NO_ID:
                showPermissionDetail((TaskInfo) v.getTag());
                logger.logEvent("detail_show_permission");
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_app_detail);
        if (getIntent() == null) {
            finish();
            return;
        }
        Bundle b = getIntent().getBundleExtra("bundle");
        if (b == null) {
            finish();
            return;
        }
        appInfo = b.getParcelable(installAppExtra);
        if (appInfo == null) {
            finish();
            return;
        }

        setupContent();
        setupToolbar();
        loadAppSize();
        try {
            // If the package cannot be found, permissions stays null and showPermissions hides the
            // section.
            loadPermissions();
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("AppDetailActivity", "get permissions error :" + e);
        }
        showPermissions();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button behaves like back; other items go to the superclass.
        boolean result;
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result array is ignored. Only the first grant result is checked, matching the
        // single permission requested in onClick.
        if (grantResults == null || grantResults.length == 0) return;
        if (permissionRequestCode == requestCode) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                extractApk();
            } else {
                ToastUtils.showToast(AppDetailActivity.this, R.string.detail_extract_failed_permission);
            }
        }
    }

    /**
     * Registered in onStart and unregistered in onStop, so uninstall broadcasts are acted on only
     * while the screen is started.
     */
    private LocalBroadcastManager broadcastManager;
    private UninstallReceiver uninstallReceiver;
    /**
     * Extra key and action of the local broadcast that UninstallReceiver reacts to; a sender has
     * to use these exact strings.
     */
    public static String uninstallPkgExtra = "apkeasy_uninstall_pkgname";
    public static String uninstallAction = "com.apkeasy.devtool_APKEASY_UNINSTALL";

    @Override
    protected void onStart() {
        super.onStart();
        // A new receiver is created on each start and onStop unregisters it, keeping registrations
        // paired.
        uninstallReceiver = new UninstallReceiver();
        broadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter(uninstallAction);
        broadcastManager.registerReceiver(uninstallReceiver, intentFilter);
    }

    @Override
    protected void onStop() {
        if (uninstallReceiver != null && broadcastManager != null) {
            broadcastManager.unregisterReceiver(uninstallReceiver);
        }
        super.onStop();
    }

    /**
     * Reacts only when the broadcast's package extra equals this screen's package: it shows a
     * toast, returns the InstallApp under installAppExtra inside a "bundle" extra with RESULT_OK,
     * and finishes.
     */
    public class UninstallReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getStringExtra(uninstallPkgExtra) != null && !TextUtils.isEmpty(intent.getStringExtra(uninstallPkgExtra)) &&
                    intent.getStringExtra(uninstallPkgExtra).equals(appInfo.getPackageName())) {
                ToastUtils.showToast(context.getApplicationContext(), R.string.detail_uninstall_success);
                Intent resultIntent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putParcelable(installAppExtra, appInfo);
                // Setting the class loader lets the InstallApp parcelable be unmarshalled when
                // this bundle is read back.
                bundle.setClassLoader(InstallApp.class.getClassLoader());
                resultIntent.putExtra("bundle", bundle);
                AppDetailActivity.this.setResult(Activity.RESULT_OK, resultIntent);
                AppDetailActivity.this.finish();
            }
        }
    }
}
