/*
 * Robolectric tests of MainActivity and its storage-permission gate. At launch there are a toolbar
 * and three tabs, with Apps selected. Without the permission there are no tabs, a denial leads to
 * a second request, and the tabs appear once it is granted. The drawer items are also exercised:
 * share and feedback intents are unwrapped from their choosers, the rate dialog opens the store
 * page, and About leads to the policy page.
 */
package com.fm.studio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;
import android.widget.TextView;

import com.fm.studio.activity.AboutActivity;
import com.fm.studio.activity.MainActivity;
import com.fm.studio.activity.PolicyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launchShowsToolbarAndTabsWithAppsSelected() {
        // The permission is granted on the shadow application before the build, so setup finds it
        // and creates the tabs without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the work posted to the main looper so the tabs exist before they are read.
        ShadowLooper.idleMainLooper();

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals("FM Studio", toolbar.getTitle().toString());
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Clean", tabs.getTabAt(0).getText().toString());
        assertEquals("Apps", tabs.getTabAt(1).getText().toString());
        assertEquals("Storage", tabs.getTabAt(2).getText().toString());
        // Apps, the second tab, is the one selected at launch rather than the first.
        assertEquals(1, tabs.getSelectedTabPosition());
    }

    @Test
    public void asksForStorageAgainWhenDeniedAndLoadsTheTabsWhenGranted() throws Exception {
        Host.device();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked.requestedPermissions);
        // Until a permission result arrives the tab layout stays empty, so the tabs wait for the
        // grant.
        assertEquals(0, ((TabLayout) activity.findViewById(R.id.tabs)).getTabCount());

        // A denial brings up a dialog titled "Storage permission", and its positive button asks
        // for the permission again.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Storage permission", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        dialog.findViewById(R.id.positive).performClick();
        ShadowActivity.PermissionsRequest again = shadowOf(activity).getLastRequestedPermission();
        // A new request object proves that a second request was made, rather than the first one
        // being read twice.
        assertNotSame(asked, again);
        assertArrayEquals(asked.requestedPermissions, again.requestedPermissions);

        // The permission is granted on the shadow as well, so any check the activity makes agrees
        // with the granted result passed next.
        Host.grantStorage();
        activity.onRequestPermissionsResult(again.requestCode, again.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Host.settle();
        assertEquals(3, ((TabLayout) activity.findViewById(R.id.tabs)).getTabCount());
    }

    @Test
    public void drawerSharesRatesTakesFeedbackAndShowsAbout() throws Exception {
        Host.device();
        Host.grantStorage();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.settle();
        NavigationView drawer = activity.findViewById(R.id.nav_view);

        // performIdentifierAction runs the item's handler as a tap in the drawer would.
        drawer.getMenu().performIdentifierAction(R.id.menu_other_share, 0);
        // The started intent is a chooser, so the share intent itself is read from its
        // EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.fm.studio"));

        drawer.getMenu().performIdentifierAction(R.id.menu_other_feedback, 0);
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{"feedback@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // The subject joins the app name, the version name and "Feedback" with underscores.
        assertEquals("FM Studio_1.0_Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        // With no app store to open the page, rating just closes the dialog.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        drawer.getMenu().performIdentifierAction(R.id.menu_other_rate, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.rate).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Turned off again so the next market intent is recorded as started.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

        drawer.getMenu().performIdentifierAction(R.id.menu_other_rate, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.rate).performClick();
        assertEquals(Uri.parse("market://details?id=com.fm.studio"),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData());

        drawer.getMenu().performIdentifierAction(R.id.menu_other_about, 0);
        // The About screen is built from the same intent the drawer started.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("1.0", ((TextView) about.findViewById(R.id.version)).getText().toString());
        about.findViewById(R.id.policy).performClick();
        PolicyActivity policy = Robolectric.buildActivity(PolicyActivity.class, shadowOf(about).getNextStartedActivity()).setup().get();
        String page = shadowOf((WebView) policy.findViewById(R.id.webview)).getLastLoadedUrl().trim();
        assertEquals("file:///android_asset/policy.html", page);
        // Opening the asset throws if policy.html is not packaged. This checks that the page
        // exists, not only that its URL was loaded.
        policy.getAssets().open("policy.html").close();
    }
}
