/*
 * Hosts the main screen: three tabs (clean, installed apps, storage) in a pager inside a
 * navigation drawer whose items open media library lists, sharing, rating, feedback and about
 * screens. onCreate always binds the views through setupContent. On Android M and later, the
 * toolbar, drawer and pager are built by setupToolbar only once write-external-storage permission
 * is granted, either at once or later in onRequestPermissionsResult. currentFragment follows the
 * selected page and receives back presses and the start of action mode, which fragments open and
 * close through beginActionMode and finishActionMode. The search action view is collapsed on
 * submit and whenever the drawer opens.
 */
package com.fm.studio.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.facebook.appevents.AppEventsLogger;
import com.fm.studio.App;
import com.fm.studio.R;
import com.fm.studio.adapter.FilePagerAdapter;
import com.fm.studio.fragment.BaseFragment;
import com.fm.studio.fragment.CleanFragment;
import com.fm.studio.fragment.InstallAppsFragment;
import com.fm.studio.fragment.StorageFragment;
import com.fm.studio.task.MediaFileSearcher;
import com.fm.studio.widget.ButtonDialog;
import com.fm.studio.widget.RateDialog;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity
        implements NavigationView.OnNavigationItemSelectedListener, ViewPager.OnPageChangeListener,
        MenuItemCompat.OnActionExpandListener, DrawerLayout.DrawerListener, ActionMode.Callback,
        SearchView.OnQueryTextListener {
    
    /**
     * These three are created in setupToolbar, so they stay null until storage permission has been
     * granted and setup has run.
     */
    private BaseFragment cleanFragment;
    private BaseFragment appsFragment;
    private BaseFragment storageFragment;
    /**
     * Fragment of the selected pager page; it starts as appsFragment because the pager opens on
     * page 1, and onPageSelected updates it after that.
     */
    private BaseFragment currentFragment;
    
    private TabLayout tabLayout;
    private ViewPager viewPager;
    
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private NavigationView navigationView;
    
    /**
     * Set only by beginActionMode; setActionModeTitle and finishActionMode dereference it, so a
     * fragment must call beginActionMode before either of them.
     */
    private ActionMode actionMode;
    /**
     * Null until onCreateOptionsMenu runs, which is why the collapse code checks it first.
     */
    private MenuItem searchMenuItem;
    /**
     * Request code for the storage permission; onRequestPermissionsResult compares against it, and
     * the dialog's retry reuses it.
     */
    private int requestCode = 5;
    
    /**
     * Opens FileListActivity for one media category: the "query" extra carries a label and
     * searchTypeKey carries the category code. The five methods below differ only in these two
     * values.
     */
    private void showVideos() {
        Intent intent = new Intent(this, FileListActivity.class);
        intent.putExtra("query", "Videos");
        intent.putExtra(FileListActivity.searchTypeKey, MediaFileSearcher.FileCategory.VIDEOS.getCode());
        startActivity(intent);
    }
    
    private void showMusics() {
        Intent intent = new Intent(this, FileListActivity.class);
        intent.putExtra("query", "Musics");
        intent.putExtra(FileListActivity.searchTypeKey, MediaFileSearcher.FileCategory.MUSICS.getCode());
        startActivity(intent);
    }
    
    private void showImages() {
        Intent intent = new Intent(this, FileListActivity.class);
        intent.putExtra("query", "Images");
        intent.putExtra(FileListActivity.searchTypeKey, MediaFileSearcher.FileCategory.IMAGES.getCode());
        startActivity(intent);
    }
    
    private void showDocs() {
        Intent intent = new Intent(this, FileListActivity.class);
        intent.putExtra("query", "Docs");
        intent.putExtra(FileListActivity.searchTypeKey, MediaFileSearcher.FileCategory.DOCS.getCode());
        startActivity(intent);
    }
    
    private void showApks() {
        Intent intent = new Intent(this, FileListActivity.class);
        intent.putExtra("query", "Apks");
        intent.putExtra(FileListActivity.searchTypeKey, MediaFileSearcher.FileCategory.APKS.getCode());
        startActivity(intent);
    }
    
    private void showDownloads() {
        Intent intent = new Intent(this, FileListActivity.class);
        intent.putExtra("query", "Downloads");
        intent.putExtra(FileListActivity.searchTypeKey, MediaFileSearcher.FileCategory.DOWNLOADS.getCode());
        startActivity(intent);
    }
    
    /**
     * Builds a plain-text share message for this package and wraps it in a chooser, whose title
     * depends on whether the app label could be read.
     */
    private void shareApp() {
        PackageInfo packageInfo = null;
        try {
            packageInfo = this.getPackageManager().getPackageInfo(this.getApplication().getPackageName(), 0);
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String appName = packageInfo != null ? packageInfo.applicationInfo.loadLabel(getPackageManager()).toString() : null;
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        String strText = App.instance.getResources().getString(R.string.share_app_message);
        String market_uri_string = "https://play.google.com/store/apps/details?id=" + getPackageName();
        // The template takes three arguments: the app name, then the same store page address
        // twice. A null appName is formatted by String.format as the text "null".
        strText = String.format(strText, appName, market_uri_string, market_uri_string);
        intent.putExtra(Intent.EXTRA_TEXT, strText);
        intent.setType("text/plain");
        // TextUtils.isEmpty treats null and "" alike, so both pick the spare title.
        if (!TextUtils.isEmpty(appName)) {
            strText = String.format(App.instance.getResources().getString(R.string.share_app_title), appName);
            intent = Intent.createChooser(intent, strText);
        }
        else {
            intent = Intent.createChooser(intent, getString(R.string.share_app_title_spare));
        }
        this.startActivity(intent);
    }
    
    private void rateApp() {
        RateDialog dialog = new RateDialog();
        dialog.show(this);
    }
    
    private void openAbout() {
        Intent intent = new Intent(this, AboutActivity.class);
        startActivity(intent);
    }
    
    @Override
    public void onPageScrollStateChanged(int state) {
        
    }
    
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        
    }
    
    /**
     * The end of action mode is always reported to storageFragment, while onCreateActionMode
     * reports the start to currentFragment.
     */
    @Override
    public void onDestroyActionMode(ActionMode mode) {
        storageFragment.onActionModeFinished();
    }
    
    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        
    }
    
    /**
     * Returning true lets the action mode appear; the selected fragment is told it has started.
     */
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        currentFragment.onActionModeStarted();
        return true;
    }
    
    /**
     * Item clicks in the action mode are consumed here with no further action.
     */
    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return true;
    }
    
    /**
     * Each drawer item opens its screen and then logs a named event through a logger built for the
     * application context. Every selection, including an unknown id, closes the drawer and is
     * reported as handled.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        AppEventsLogger logger = AppEventsLogger.newLogger(App.instance);
        switch (itemId) {
            //Library
            case R.id.menu_library_video:
                showVideos();
                logger.logEvent("menu_video");
                break;
            
            case R.id.menu_library_music:
                showMusics();
                logger.logEvent("menu_music");
                break;
            
            case R.id.menu_library_image:
                showImages();
                logger.logEvent("menu_image");
                break;
            
            case R.id.menu_library_doc:
                showDocs();
                logger.logEvent("menu_doc");
                break;
            
            case R.id.menu_library_apk:
                showApks();
                logger.logEvent("menu_apk");
                break;
            
            case R.id.menu_library_download:
                showDownloads();
                logger.logEvent("menu_download");
                break;
            
            //Other
            case R.id.menu_other_share:
                shareApp();
                logger.logEvent("menu_share");
                break;
            
            case R.id.menu_other_rate:
                rateApp();
                logger.logEvent("menu_rate");
                break;
            
            case R.id.menu_other_feedback:
                sendFeedback();
                logger.logEvent("menu_feedback");
                break;
            
            case R.id.menu_other_about:
                openAbout();
                logger.logEvent("menu_about");
                break;
            
            default:
                break;
            
        }
        drawerLayout.closeDrawer(Gravity.START);
        return true;
    }
    
    /**
     * Collapses an expanded search view on submit. Returning false leaves the SearchView to its
     * default submit handling, which uses the searchable info set in onCreateOptionsMenu.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        if (searchMenuItem != null) {
            if (MenuItemCompat.isActionViewExpanded(searchMenuItem)) {
                MenuItemCompat.collapseActionView(searchMenuItem);
            }
        }
        return false;
    }
    
    /**
     * Positions follow the order of the fragments list given to the adapter: 0 is clean, 1 is apps
     * and 2 is storage. Any other position leaves currentFragment unchanged.
     */
    @Override
    public void onPageSelected(int position) {
        switch (position) {
            case 0:
                currentFragment = cleanFragment;
                break;
            case 1:
                currentFragment = appsFragment;
                break;
            case 2:
                currentFragment = storageFragment;
                break;
        }
    }
    
    /**
     * Returning false tells the action mode that its menu was not changed.
     */
    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }
    
    /**
     * Returning true lets the search view expand; onMenuItemActionCollapse does the same for
     * collapsing.
     */
    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        return true;
    }
    
    @Override
    public boolean onQueryTextChange(String query) {
        return false;
    }
    
    @Override
    public void onDrawerStateChanged(int state) {
        
    }
    
    /**
     * Valid only while an action mode started by beginActionMode exists.
     */
    public void setActionModeTitle(String title) {
        actionMode.setTitle(title);
    }
    
    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        return true;
    }
    
    /**
     * Only looks views up; setupToolbar attaches listeners and adapters to them, so this must run
     * first.
     */
    @Override
    protected void setupContent() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
    }
    
    /**
     * Runs once permission is available, from onCreate or onRequestPermissionsResult. It wires the
     * drawer toggle and navigation listener, then creates the fragments, the pager and the tabs.
     */
    @Override
    protected void setupToolbar() {
        super.setupToolbar();
        
        // Set drawer layout
        drawerToggle =
                new ActionBarDrawerToggle(
                        this, drawerLayout, toolbar, R.string.navigation_drawer_open,
                        R.string.navigation_drawer_close);
        // Puts the toggle icon in step with the drawer's current open or closed state.
        drawerToggle.syncState();
        // Both the toggle and this activity listen to the drawer; onDestroy removes both.
        drawerLayout.addDrawerListener(drawerToggle);
        drawerLayout.addDrawerListener(this);
        navigationView.setNavigationItemSelectedListener(this);
        navigationView.setItemTextColor(ColorStateList.valueOf(
                getResources().getColor(R.color.design_navigation_title_color)));
        
        // Set view pager
        cleanFragment = BaseFragment.createFragment(CleanFragment.class);
        appsFragment = BaseFragment.createFragment(InstallAppsFragment.class);
        storageFragment = BaseFragment.createFragment(StorageFragment.class);
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(cleanFragment);
        fragments.add(appsFragment);
        fragments.add(storageFragment);
        // Titles are in the same order as the fragments list, so index i in each describes the
        // same page.
        int[] tabTitles = new int[]{R.string.tab_clean, R.string.tab_apps, R.string.tab_storage};
        FilePagerAdapter pagerAdapter = new FilePagerAdapter(getSupportFragmentManager(), tabTitles, fragments);
        viewPager.setAdapter(pagerAdapter);
        // A limit of 3 pages on each side keeps all three pages alive, so switching tabs does not
        // rebuild fragments.
        viewPager.setOffscreenPageLimit(3);
        // The listener is added only after this call, so no onPageSelected fires here;
        // currentFragment is therefore set by hand to match page 1.
        viewPager.setCurrentItem(1);
        currentFragment = appsFragment;
        viewPager.addOnPageChangeListener(this);
        
        // Set tab layout
        tabLayout.addTab(tabLayout.newTab().setText(R.string.tab_clean));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.tab_apps));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.tab_storage));

        tabLayout.setupWithViewPager(viewPager);
        
    }
    
    /**
     * Uses this activity as the callback, so onCreateActionMode and onDestroyActionMode run for
     * the new mode.
     */
    public void beginActionMode() {
        actionMode = startSupportActionMode(this);
    }
    
    public void finishActionMode() {
        actionMode.finish();
    }
    
    /**
     * Back closes an open drawer first. Otherwise the current fragment may consume it by returning
     * true, and only when it does not does the activity handle it.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(navigationView)) {
            drawerLayout.closeDrawer(navigationView);
        }
        else {
            if (!currentFragment.onBackPressed()) {
                super.onBackPressed();
            }
        }
    }
    
    /**
     * On M and later, everything after view lookup waits for write-external-storage permission.
     * Below M it is granted at install, so setup runs at once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setupContent();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int code = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (code != PackageManager.PERMISSION_GRANTED){
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
            }else {
                setupToolbar();
            }
        } else {
            setupToolbar();
        }
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Hooks the search item into this activity for both expand/collapse events and query text,
        // and ties the SearchView to this component's searchable configuration.
        getMenuInflater().inflate(R.menu.menu_option, menu);
        searchMenuItem = menu.findItem(R.id.search);
        MenuItemCompat.setOnActionExpandListener(searchMenuItem, this);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
        searchView.setOnQueryTextListener(this);
        SearchManager searchManager = (SearchManager) this.getSystemService(SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(this.getComponentName()));
        return super.onCreateOptionsMenu(menu);
    }
    
    /**
     * Removes the listeners that setupToolbar registered before the base teardown.
     */
    @Override
    protected void onDestroy() {
        if (drawerLayout != null) {
            drawerLayout.removeDrawerListener(drawerToggle);
            drawerLayout.removeDrawerListener(this);
        }
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        super.onDestroy();
    }
    
    @Override
    public void onDrawerClosed(View drawerView) {
        
    }
    
    /**
     * An expanded search view is collapsed whenever the drawer opens.
     */
    @Override
    public void onDrawerOpened(View drawerView) {
        if (searchMenuItem != null) {
            if (MenuItemCompat.isActionViewExpanded(searchMenuItem)) {
                MenuItemCompat.collapseActionView(searchMenuItem);
            }
        }
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
    
    /**
     * An empty result array, as happens when the request is interrupted, is ignored. A grant runs
     * the postponed setupToolbar. A denial shows a non-cancelable dialog whose only button asks
     * again, so the main content stays unbuilt until permission is given.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(grantResults == null || grantResults.length == 0){
            return;
        }
        if(this.requestCode == requestCode){
            if(grantResults[0] == PackageManager.PERMISSION_GRANTED){
                setupToolbar();
            }else{
                ButtonDialog buttonDialog = new ButtonDialog();
                buttonDialog.setTitleRes(R.string.read_external_storage_requestcode_title);
                buttonDialog.setMessageRes(R.string.read_external_storage_requestcode_alert);
                buttonDialog.setPositiveRes(R.string.read_external_storage_requestcode_ok);
                buttonDialog.setCancelable(false);
                buttonDialog.setListener(new ButtonDialog.OnButtonClickListener() {
                    // The annotation marks the M-only requestPermissions call. This path is
                    // reached only after the request made on M or later in onCreate.
                    @TargetApi(Build.VERSION_CODES.M)
                    @Override
                    public void onButtonClick(Dialog dialog, int whichID, Object data) {
                        dialog.dismiss();
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                MainActivity.this.requestCode);
                    }
                });
                buttonDialog.show(this);
            }
        }
    }
}
