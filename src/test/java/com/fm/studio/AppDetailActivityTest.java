/*
 * Exercises the app details screen as it is opened from a row of the installed-apps tab. The setup
 * installs two packages, taps the first row in MainActivity, and builds AppDetailActivity from the
 * intent that tap started. The tests then drive the size rows, the copy dialog, APK extraction,
 * the share, store, launch and uninstall actions, manifest export, external-data cleaning, the
 * install notification and the uninstall broadcast. press finds dialog buttons by their label, and
 * moreMenuItem reopens the overflow popup on every call. The tap intent is kept so a result can
 * later be handed back to MainActivity.
 */
package com.fm.studio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.format.Formatter;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fm.studio.activity.AppDetailActivity;
import com.fm.studio.activity.MainActivity;
import com.fm.studio.activity.ManifestActivity;
import com.fm.studio.fragment.InstallAppsFragment;
import com.fm.studio.receiver.AppUnInstalledReceiver;
import com.fm.studio.receiver.InstallReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppDetailActivityTest {
    private MainActivity main;
    private Intent tap;
    private AppDetailActivity details;
    private File apk;

    /**
     * codeSize 6000 is also the length of the APK that installApp writes. externalCacheSize is
     * half of the argument, so stats(400) gives 200, the value the usage_excache row must show.
     */
    private static PackageStats stats(long external) {
        PackageStats stats = new PackageStats("");
        stats.codeSize = 6000;
        stats.dataSize = 3000;
        stats.cacheSize = 1000;
        stats.externalDataSize = external;
        stats.externalCacheSize = external / 2;
        return stats;
    }

    private RecyclerView appsList() {
        return Host.tab(main, InstallAppsFragment.class).findViewById(R.id.recycler_view);
    }

    @Before
    public void tapTheAppInTheList() throws Exception {
        Host.device();
        Host.grantStorage();
        PackageInfo notes = Host.installApp("org.example.notes", "Notes", stats(400));
        apk = new File(notes.applicationInfo.sourceDir);
        Host.installApp("org.example.weather", "Weather", stats(0));
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.settle();
        // The first row is expected to open Notes, as the toolbar title test asserts; the intent
        // it starts is kept in tap so the uninstall test can return a result to main for it.
        appsList().getChildAt(0).findViewById(R.id.card_view).performClick();
        tap = shadowOf(main).getNextStartedActivity();
        details = Robolectric.buildActivity(AppDetailActivity.class, tap).setup().get();
        Host.settle();
    }

    private String text(int id) {
        return ((TextView) details.findViewById(id)).getText().toString();
    }

    /** Taps the button of the open dialog that reads the given label. */
    private static void press(String label) {
        // Both dialog buttons are looked up, and only the one whose text equals the label is
        // clicked; if neither matches, nothing is clicked. The dialog must contain both ids.
        Dialog dialog = ShadowDialog.getLatestDialog();
        for (int id : new int[]{R.id.positive, R.id.negative}) {
            TextView button = dialog.findViewById(id);
            if (label.equals(button.getText().toString())) button.performClick();
        }
    }

    private View moreMenuItem(int id) {
        // The popup is opened anew on each call, so the lookup reads the latest popup window
        // rather than one shown earlier.
        details.findViewById(R.id.more).performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    @Test
    public void showsTheAppsTitleAndEachSizeRow() {
        assertEquals("Notes", ((Toolbar) details.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals(Formatter.formatFileSize(details, 6000), text(R.id.usage_apk));
        assertEquals(Formatter.formatFileSize(details, 3000), text(R.id.usage_datas));
        assertEquals(Formatter.formatFileSize(details, 1000), text(R.id.usage_cache));
        assertEquals(Formatter.formatFileSize(details, 200), text(R.id.usage_excache));
    }

    @Test
    public void copiesThePackageNameOnlyWhenConfirmed() {
        ClipboardManager clipboard = (ClipboardManager) details.getSystemService(Context.CLIPBOARD_SERVICE);
        details.findViewById(R.id.pkgname_layout).performClick();
        // Cancelling must leave the clipboard with no primary clip; only the Copy button writes
        // the package name.
        press("Cancel");
        assertFalse(clipboard.hasPrimaryClip());

        details.findViewById(R.id.pkgname_layout).performClick();
        press("Copy");
        assertEquals("org.example.notes", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied to the clipboard", Host.toast());
    }

    @Test
    public void extractCopiesTheApkAndNamesItsPath() throws Exception {
        // A file in the way of the folder: the extraction fails and says so.
        File blocker = Host.file("FM Studio_apks", 1);
        details.findViewById(R.id.extract).performClick();
        Host.settle();
        assertEquals("The APK could not be extracted", Host.toast());
        assertEquals(View.GONE, details.findViewById(R.id.loading_view).getVisibility());
        // Deleting the blocking file lets the second attempt create the folder and write the copy.
        assertTrue(blocker.delete());

        details.findViewById(R.id.extract).performClick();
        Host.settle();
        // The copy's name is built from the label and the package name, and its bytes must equal
        // the installed APK's 6000 bytes.
        File copy = new File(Environment.getExternalStorageDirectory(), "FM Studio_apks/Notes(org.example.notes).apk");
        assertArrayEquals(Files.readAllBytes(apk.toPath()), Files.readAllBytes(copy.toPath()));
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.message);
        assertEquals("The APK was saved to " + copy.getAbsolutePath(), message.getText().toString());
    }

    @Test
    public void shareStoreLaunchAndUninstallStartTheirIntents() {
        ComponentName launcher = new ComponentName("org.example.notes", "org.example.notes.Start");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // Registering an activity whose filter has MAIN and LAUNCHER gives the launch menu item a
        // component to resolve.
        shadowOf(details.getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(details.getPackageManager()).addIntentFilterForActivity(launcher, filter);

        details.findViewById(R.id.share).performClick();
        // The started intent carries the SEND intent in its EXTRA_INTENT extra, as a chooser does,
        // so the action and stream are read from that inner intent.
        Intent share = shadowOf(details).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Uri.fromFile(apk), share.getParcelableExtra(Intent.EXTRA_STREAM));

        // With no app store to open the page, nothing happens.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        details.findViewById(R.id.market).performClick();
        press("Open");
        // With the check off, the same taps start the market intent, which is then read back.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        details.findViewById(R.id.market).performClick();
        press("Open");
        assertEquals(Uri.parse("market://details?id=org.example.notes"), shadowOf(details).getNextStartedActivity().getData());

        moreMenuItem(R.id.launch).performClick();
        press("Open");
        assertEquals(launcher, shadowOf(details).getNextStartedActivity().getComponent());

        // Uninstall starts ACTION_DELETE at once, without a dialog in between.
        moreMenuItem(R.id.uninstall).performClick();
        Intent uninstall = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals(Uri.parse("package:org.example.notes"), uninstall.getData());
    }

    @Test
    public void manifestIsExportedAsPlainXmlAndShown() throws Exception {
        // aapt's package of this app holds a compiled manifest, as every APK does.
        Files.copy(Paths.get("target/resources.ap_"), apk.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // The APK at sourceDir is now the copied package, and the exported XML file reaches
        // ManifestActivity as a Uri string in the manifest_uri extra.
        moreMenuItem(R.id.manifest).performClick();
        Host.settle();
        Intent shown = shadowOf(details).getNextStartedActivity();
        assertEquals(ManifestActivity.class.getName(), shown.getComponent().getClassName());
        String xml = new String(Files.readAllBytes(Paths.get(Uri.parse(shown.getStringExtra("manifest_uri")).getPath())), "UTF-8");
        assertTrue(xml.contains("package=\"com.fm.studio\""));
        // The expected element writes name without a namespace prefix, so this is the form the
        // export must produce.
        assertTrue(xml.contains("<activity name=\".activity.MainActivity\">"));
    }

    @Test
    public void cleanDeletesOnlyThisAppsExternalDataAndAsksTheSizesAgain() throws Exception {
        // own is 400 bytes under the Notes package's external data folder; other belongs to
        // Weather and must survive the clean.
        File own = Host.file("Android/data/org.example.notes/files/notes.db", 400);
        File other = Host.file("Android/data/org.example.weather/files/today.json", 90);
        // Installing Notes again with stats(0) sets the sizes that are reported when the screen
        // asks after cleaning, so the excache row must then show 0.
        Host.installApp("org.example.notes", "Notes", stats(0));
        details.findViewById(R.id.clean_btn).performClick();
        press("Delete");
        Host.settle();
        // The grandparent of notes.db is Android/data/org.example.notes, so the whole package
        // folder must be gone, not just the file.
        assertFalse(own.getParentFile().getParentFile().exists());
        assertTrue(other.exists());
        assertEquals(Formatter.formatFileSize(details, 0), text(R.id.usage_excache));
    }

    @Test
    public void installNotificationOpensTheNewAppsDetails() throws Exception {
        Host.installApp("org.example.chess", "Chess", stats(0));
        // The receiver is called directly with a package: Uri, in the form the system delivers
        // ACTION_PACKAGE_ADDED.
        new InstallReceiver().onReceive(RuntimeEnvironment.getApplication(),
                new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:org.example.chess")));
        Host.settle();
        NotificationManager manager = (NotificationManager) details.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        // The notification's content is a RemoteViews layout, so it is inflated into a throwaway
        // parent to read its desc text.
        View shown = posted.get(0).contentView.apply(RuntimeEnvironment.getApplication(), new FrameLayout(details));
        assertEquals("Chess is installed. Tap to see its details.", ((TextView) shown.findViewById(R.id.desc)).getText().toString());

        // The pending intent's saved intent is what a tap would send, so building the activity
        // from it checks that it names the chess package.
        Intent open = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        AppDetailActivity chess = Robolectric.buildActivity(AppDetailActivity.class, open).setup().get();
        assertEquals("org.example.chess", ((TextView) chess.findViewById(R.id.pkgname)).getText().toString());
    }

    @Test
    public void uninstallClosesTheDetailsAndTheAppLeavesTheList() {
        new AppUnInstalledReceiver().onReceive(RuntimeEnvironment.getApplication(),
                new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:org.example.notes")));
        Host.settle();
        assertTrue(details.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());

        // Handing the details result to main against the original tap intent must leave the apps
        // list showing only Weather.
        shadowOf(main).receiveResult(tap, Activity.RESULT_OK, shadowOf(details).getResultIntent());
        Host.settle();
        assertEquals(java.util.Collections.singletonList("Weather"), Host.column(appsList(), R.id.label));
    }
}
