package com.fm.studio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageStats;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.widget.TextView;

import com.fm.studio.activity.AppDetailActivity;
import com.fm.studio.activity.MainActivity;
import com.fm.studio.fragment.InstallAppsFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppDetailActivityTest {
    private AppDetailActivity details;

    @Before
    public void tapTheAppInTheList() throws Exception {
        Host.device();
        Host.grantStorage();
        PackageStats stats = new PackageStats("");
        stats.codeSize = 6000;
        stats.dataSize = 3000;
        stats.cacheSize = 1000;
        stats.externalDataSize = 700;
        stats.externalMediaSize = 0;
        stats.externalCacheSize = 200;
        Host.installApp("org.example.notes", "Notes", stats);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.settle();
        RecyclerView apps = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof InstallAppsFragment) apps = fragment.getView().findViewById(R.id.recycler_view);
        }
        apps.getChildAt(0).findViewById(R.id.card_view).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        details = Robolectric.buildActivity(AppDetailActivity.class, intent).setup().get();
        Host.settle();
    }

    private String text(int id) {
        return ((TextView) details.findViewById(id)).getText().toString();
    }

    @Test
    public void eachSizeRowShowsItsOwnSize() {
        assertEquals(Formatter.formatFileSize(details, 6000), text(R.id.usage_apk));
        assertEquals(Formatter.formatFileSize(details, 3000), text(R.id.usage_datas));
        assertEquals(Formatter.formatFileSize(details, 1000), text(R.id.usage_cache));
        assertEquals(Formatter.formatFileSize(details, 200), text(R.id.usage_excache));
    }
}
