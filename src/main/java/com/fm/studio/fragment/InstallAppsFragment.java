/*
 * Loads the installed apps off the main thread, sorts them by saved preferences and shows them in
 * a RecyclerView list, where tapping a row opens a detail screen. onCreateView runs findViews,
 * then setupViews, then loadInstallApps, which shows the loading indicator and starts the task
 * with this fragment as its listener. The task reports back through onAppsLoaded, which reads the
 * sort fields before sorting because compareApps depends on them. A RESULT_OK reply from the
 * detail screen carries an app back, and that app is removed from the list.
 */
package com.fm.studio.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fm.studio.App;
import com.fm.studio.R;
import com.fm.studio.activity.AppDetailActivity;
import com.fm.studio.adapter.InstallAppAdapter;
import com.fm.studio.model.InstallApp;
import com.fm.studio.source.WrapContentLinearLayoutManager;
import com.fm.studio.task.InstalledAppsTask;
import com.fm.studio.util.PrefsCache;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class InstallAppsFragment extends BaseFragment implements
        InstallAppAdapter.ItemClickListener,
        InstallAppAdapter.SelectionListener,
        InstalledAppsTask.AppsListener, Comparator {
    private InstallAppAdapter adapter;
    private RecyclerView recyclerView;
    private List<InstallApp> installApps;
    private WrapContentLinearLayoutManager layoutManager;
    /**
     * Passed to startActivityForResult in onItemClick and matched again in onActivityResult, so
     * replies to any other request are ignored.
     */
    private int requestCode = 202;
    /**
     * Set from preferences in onAppsLoaded just before sorting; compareApps reads this field and
     * sortOrder on every comparison.
     */
    private int sortType;
    private int sortOrder;

    private void loadInstallApps() {
        showLoading();

        InstalledAppsTask task = new InstalledAppsTask(this);
        // Only the Honeycomb-and-later branch hands App.executor to the task; older platform
        // levels use the plain execute() call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(App.executor);
        } else {
            task.execute();
        }
    }

    @Override
    protected void findViews() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        loadingView = (AVLoadingIndicatorView) rootView.findViewById(R.id.loading_view);
    }

    @Override
    protected void setupViews() {
        adapter = new InstallAppAdapter();
        adapter.setClickListener(this);
        adapter.setSelectionListener(this);
        layoutManager = new WrapContentLinearLayoutManager(App.instance);
        // Lets the layout manager measure the list's size from its items.
        layoutManager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }

    // Apps of different kinds are grouped (system apps last); within a group the sort type and order apply.
    public int compareApps(InstallApp a1, InstallApp a2) {
        // No branch assigns a value when a1 is a user app and a2 a system app, so this default
        // keeps a1 first. An unknown sortType also returns -1.
        int retValue = -1;
        // sortType 0 sorts by name, 1 by first install time and 2 by APK size. sortOrder >= 0
        // sorts ascending and a negative value reverses it.
        switch (sortType) {
            case 0:
                if (a1.isSystemApp() == a2.isSystemApp()) {
                    if (sortOrder >= 0) {
                        // Only the first lowercase letter is compared. For example "Maps" against
                        // "mail" gives 'm' - 'm' = 0. Collections.sort is stable, so such ties
                        // keep the order in which the task delivered them.
                        retValue = a1.getName().toLowerCase().charAt(0) - a2.getName().toLowerCase().charAt(0);
                    } else {
                        retValue = a2.getName().toLowerCase().charAt(0) - a1.getName().toLowerCase().charAt(0);
                    }
                } else {
                    // In a mixed pair a system a1 returns 1, which puts it after the user app.
                    if (a1.isSystemApp()) {
                        retValue = 1;
                    }
                }
                break;
            case 1:
                if (a1.isSystemApp() == a2.isSystemApp()) {
                    if (sortOrder >= 0) {
                        // Long.compare yields -1, 0 or 1, so ascending order lists the earliest
                        // installed app first; the swapped arguments below reverse it.
                        retValue = Long.compare(a1.getFirstInstallTime(), a2.getFirstInstallTime());
                    } else {
                        retValue = Long.compare(a2.getFirstInstallTime(), a1.getFirstInstallTime());
                    }
                } else {
                    if (a1.isSystemApp()) {
                        retValue = 1;
                    }
                }
                break;
            case 2:
                if (a1.isSystemApp() == a2.isSystemApp()) {
                    if (sortOrder >= 0) {
                        // Ascending order puts the smallest APK first.
                        retValue = Long.compare(a1.getApkSize(), a2.getApkSize());
                    } else {
                        retValue = Long.compare(a2.getApkSize(), a1.getApkSize());
                    }
                } else {
                    if (a1.isSystemApp()) {
                        retValue = 1;
                    }
                }
                break;
        }
        return retValue;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_install_apps, container, false);

        findViews();
        setupViews();
        loadInstallApps();
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes and non-OK results are dropped without reaching the superclass.
        if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK) {
            // A reply with no intent, or with no "bundle" extra, goes to the superclass unchanged.
            if (data == null) {
                super.onActivityResult(requestCode, resultCode, data);
                return;
            }
            Bundle arguments = data.getBundleExtra("bundle");
            if (arguments == null) {
                super.onActivityResult(requestCode, resultCode, data);
                return;
            }
            InstallApp app = arguments.getParcelable(AppDetailActivity.installAppExtra);
            // The position is taken before the removal so that notifyItemRemoved receives the
            // index the row had while it was still shown.
            int position = adapter.getApps().indexOf(app);
            installApps.remove(app);
            adapter.notifyItemRemoved(position);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onItemClick(View view) {
        Intent intent = new Intent(getActivity(), AppDetailActivity.class);
        Bundle arguments = new Bundle();
        // Each row's tag carries its InstallApp. The class loader is set so the receiving side can
        // unparcel InstallApp from the bundle.
        arguments.putParcelable(AppDetailActivity.installAppExtra,
                (InstallApp) view.getTag());
        arguments.setClassLoader(InstallApp.class.getClassLoader());
        intent.putExtra("bundle", arguments);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Per-package progress from the task is ignored; the list appears only once loading has
     * finished.
     */
    @Override
    public void onProgress(String packageName) {

    }

    @Override
    public void onAppsLoaded(List<InstallApp> apps) {
        hideLoading();
        // Both values come from the "easy_status" preferences with a default of 0, which means
        // sort by name in ascending order.
        sortType = PrefsCache.getInt("easy_status", "sort_by", 0);
        sortOrder = PrefsCache.getInt("easy_status", "sort_order", 0);
        // The list is sorted in place with this fragment as the comparator and is then shared with
        // the adapter.
        Collections.sort(apps, this);
        installApps = apps;
        adapter.setApps(apps);
        adapter.notifyDataSetChanged();
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareApps((InstallApp) o1, (InstallApp) o2);
    }
}
