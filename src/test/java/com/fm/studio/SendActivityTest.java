package com.fm.studio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Process;
import android.view.View;

import com.fm.studio.activity.SendActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class SendActivityTest {

    /**
     * Every request goes to the fixed local port the test expects the activity to serve on.
     */
    private static HttpURLConnection open(String path) throws IOException {
        return (HttpURLConnection) new URL("http://127.0.0.1:9999" + path).openConnection();
    }

    /**
     * HttpURLConnection.getInputStream throws for error statuses, so this is used only where a
     * successful response is expected.
     */
    private static byte[] body(HttpURLConnection connection) throws IOException {
        try (InputStream in = connection.getInputStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void servesExactlyTheChosenFilesUntilTheScreenIsLeft() throws Exception {
        Host.device();
        Host.grantStorage();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.CHANGE_NETWORK_STATE);
        File photo = Host.file("DCIM/beach.jpg", 300);
        File list = Host.file("Download/files/list.txt", 40);
        // The 40-byte file is overwritten with 11 bytes, so the served body must match the current
        // content, not the length the file was created with.
        Files.write(list.toPath(), "milk, bread".getBytes("UTF-8"));
        // Created next to the chosen photo but left out of the intent's list.
        File other = Host.file("DCIM/private.jpg", 50);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SendActivity.class)
                .putStringArrayListExtra(SendActivity.fileListExtraKey,
                        new ArrayList<>(Arrays.asList(photo.getAbsolutePath(), list.getAbsolutePath())));
        ActivityController<SendActivity> send = Robolectric.buildActivity(SendActivity.class, intent).setup();
        // This host cannot turn the hotspot on itself, so the user is told and may turn it on.
        assertEquals(View.GONE, send.get().findViewById(R.id.loading_view).getVisibility());
        assertEquals("The hotspot could not be turned on", Host.toast());
        // The hotspot goes on, off and on again while the screen is open.
        for (int state : new int[]{13, 11, 13}) {
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.net.wifi.WIFI_AP_STATE_CHANGED")
                    .putExtra(WifiManager.EXTRA_WIFI_STATE, state));
            // Each broadcast is settled before the next so the states are handled in order.
            Host.settle();
        }

        String page = new String(body(open("/")), "UTF-8");
        List<String> links = new ArrayList<>();
        Matcher href = Pattern.compile("href=\"([^\"]+)\"").matcher(page);
        while (href.find()) links.add(href.group(1));
        // The links appear in the intent's order, each one "/files/" followed by the file's
        // absolute path.
        assertEquals(Arrays.asList("/files/" + photo.getAbsolutePath(), "/files/" + list.getAbsolutePath()), links);
        assertArrayEquals(Files.readAllBytes(photo.toPath()), body(open(links.get(0))));
        assertArrayEquals("milk, bread".getBytes("UTF-8"), body(open(links.get(1))));
        // getResponseCode does not throw for error statuses, so any status other than 200 passes
        // here.
        assertNotEquals(200, open("/files/" + other.getAbsolutePath()).getResponseCode());

        send.pause().stop();
        try {
            // Only an IOException, such as a refused connection, passes; any HTTP response at all
            // reaches fail.
            open("/").getResponseCode();
            fail("the files are still served after the screen was left");
        } catch (IOException expected) {
        }
        // Back on the screen without the right to change settings, it asks for it, and can be left again.
        shadowOf((AppOpsManager) send.get().getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), send.get().getPackageName(), AppOpsManager.MODE_ERRORED);
        // No assertion follows; the test only requires that this restart, start, stop and destroy
        // sequence completes without throwing.
        send.restart().start().stop().destroy();
    }
}
