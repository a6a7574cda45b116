/*
 * Shares a list of files passed in the intent. It turns the device into an open Wi-Fi hotspot and
 * shows the device's address with port 9999, as text and as a QR code. On M and later, onStart
 * first checks write-settings access and Wi-Fi/network permissions and asks for what is missing.
 * It then starts the hotspot through WifiManager methods looked up by name via reflection and
 * registers a receiver for hotspot state changes. Once the hotspot reports enabled, the local IP
 * is read, retrying through the handler while it is empty, the QR code is drawn and the file
 * server starts. onStop undoes each step.
 */
package com.fm.studio.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.fm.studio.R;
import com.fm.studio.cache.ShareManager;
import com.fm.studio.util.DeviceUtils;
import com.fm.studio.util.PrefsCache;
import com.fm.studio.util.ToastUtils;
import com.fm.studio.widget.ButtonDialog;
import com.wang.avi.AVLoadingIndicatorView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class SendActivity extends BaseActivity implements Handler.Callback{

    /**
     * Registered at the end of onStart and cleared in onStop; it stays null when onStart returns
     * early to show the write-settings dialog.
     */
    private ApStateReceiver apReceiver;
    private List<String> fileList;
    /**
     * Key for the string ArrayList extra holding the files; a missing or empty list ends the
     * activity in onCreate.
     */
    public static String fileListExtraKey = "file_list";

    private TextView apNameView;
    private TextView ipView;
    private ImageView qrCodeView;

    /**
     * Set when startWifiAp switches Wi-Fi off, so that onStop switches it back on.
     */
    private boolean wifiWasEnabled;
    private int permissionRequestCode = 200;
    private int settingsRequestCode = 201;
    /**
     * Counts onStart passes without write-settings access. On the fourth pass the activity
     * finishes instead of showing the dialog again.
     */
    private int writeSettingAttempts;

    private final int qrReadyMessageWhat = 300;
    /**
     * Static, so it is shared by all instances; each onCreate replaces it with a handler that
     * calls back into the newest activity.
     */
    private static Handler handler;

    /**
     * While the IP is still empty, the same message is posted again with no delay. The main looper
     * keeps polling until an address appears or onStop removes the pending messages.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what){
            case qrReadyMessageWhat:
                String ip = DeviceUtils.getLocalIpAddress(true);
                if (TextUtils.isEmpty(ip)){
                    handler.sendEmptyMessage(qrReadyMessageWhat);
                }else {
                    showQrCode(ip);
                }
                break;
        }
        return false;
    }

    private class ApStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("android.net.wifi.WIFI_AP_STATE_CHANGED".equals(action)) {
                // A missing extra gives 0, which is not 13, so nothing happens for it.
                int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
                Log.e("SendActivity", "state : " + state);
                // 13: access point enabled
                if (13 == state) {
                    // Same path as handleMessage: show the code now, or hand the wait to the
                    // handler's polling.
                    String ip = DeviceUtils.getLocalIpAddress(true);
                    if (TextUtils.isEmpty(ip)){
                        handler.sendEmptyMessage(qrReadyMessageWhat);
                    }else{
                        showQrCode(ip);
                    }
                }
            }
        }
    }

    /**
     * The string shown and encoded is the address with ":9999" appended.
     */
    private void showQrCode(String ip){
        String ipStr = ip + ":9999";
        ipView.setText(ipStr);

        try {
            MultiFormatWriter writer = new MultiFormatWriter();
            // Requests a 150 by 150 QR matrix; null means default encoding hints.
            BitMatrix bitMatrix = writer.encode(ipStr, BarcodeFormat.QR_CODE, 150, 150, null);
            int width = bitMatrix.getWidth();
            int height = bitMatrix.getHeight();
            // Row-major ARGB array: pixel (x, y) sits at index y * width + x, black for a set
            // module and white otherwise. At 150 by 150 that is 22,500 entries.
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                int offset = y * width;
                for (int x = 0; x < width; x++) {
                    pixels[offset + x] = bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }

            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // The stride is the matrix width, matching the row layout used to fill the array.
            bitmap.setPixels(pixels, 0, bitMatrix.getWidth(), 0, 0, width, height);
            qrCodeView.setImageBitmap(bitmap);
            hideLoading();

            // The server starts only once an address is known and the image is set. If encoding
            // throws, neither the server start nor hideLoading is reached.
            ShareManager.getInstance().startServer(fileList);
        } catch (WriterException e) {
            Log.e("SendActivity", "create QR image error : " + e);
        }
    }

    /**
     * Switches Wi-Fi off if it is on, takes the current hotspot configuration and clears its
     * security sets, and stops a hotspot that is starting or running. It then enables the hotspot
     * as an open network under a stored name. Reflection failures propagate; every caller catches
     * them, hides loading and shows a failure toast.
     */
    private void startWifiAp() throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        showLoading();

        WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);

        if (wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(false);
            wifiWasEnabled = true;
        }

        WifiConfiguration wc = (WifiConfiguration) wifiManager.getClass()
                .getMethod("getWifiApConfiguration").invoke(wifiManager);
        // Clearing every allowed set leaves only the NONE key management set below.
        wc.allowedAuthAlgorithms.clear();
        wc.allowedGroupCiphers.clear();
        wc.allowedKeyManagement.clear();
        wc.allowedPairwiseCiphers.clear();
        wc.allowedProtocols.clear();

        Method getState = wifiManager.getClass().getMethod("getWifiApState");
        Integer apState = (Integer) getState.invoke(wifiManager);
        // 12: access point enabling, 13: access point enabled
        if (apState == 12 || apState == 13) {
            Method setApEnabled = wifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
            setApEnabled.invoke(wifiManager, null, false);
        }

        // The name is created once, as "master_" plus 4 random characters, saved in prefs and
        // reused on every later send, so receivers see the same network name each time.
        String apSsid = PrefsCache.getString("easy_status", "ap_ssid", null);
        if (TextUtils.isEmpty(apSsid)){
            apSsid = "master_" + DeviceUtils.randomString(4);
            PrefsCache.putString("easy_status", "ap_ssid", apSsid);
        }
        wc.SSID = apSsid;

        wc.wepKeys[0] = "";
        wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        wc.wepTxKeyIndex = 0;

        Method setApEnabled = wifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
        Boolean enabled = (Boolean) setApEnabled.invoke(wifiManager, wc, true);

        // A false result leaves the name view unchanged; the QR code still waits for the state
        // broadcast.
        if (enabled) {
            apNameView.setText(apSsid);
        }
    }
    
    @Override
    protected void setupContent() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        loadingView = (AVLoadingIndicatorView) findViewById(R.id.loading_view);

        apNameView = (TextView) findViewById(R.id.ap_name);
        ipView = (TextView) findViewById(R.id.ip);
        qrCodeView = (ImageView) findViewById(R.id.qr_code);
    }
    
    @Override
    protected void setupToolbar() {
        super.setupToolbar();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        exitAllowed = true;
    }
    
    /**
     * super.onCreate is called on every path, including the early finishes, because an activity
     * must call through to it. Only a non-empty list reaches the layout setup and handler
     * creation.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent == null){
            super.onCreate(savedInstanceState);
            finish();
            return;
        }
        fileList = intent.getStringArrayListExtra(fileListExtraKey);
        if (fileList == null || fileList.size() == 0){
            super.onCreate(savedInstanceState);
            finish();
            return;
        }

        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_send);
        setupContent();
        setupToolbar();

        handler = new Handler(this);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean bRes;
        if (item.getItemId() == android.R.id.home) {
            finish();
            bRes = true;
        }
        else {
            bRes = super.onOptionsItemSelected(item);
        }
        return bRes;
    }

    /**
     * Handles only the Wi-Fi/network request, and every requested permission must be granted to
     * start the hotspot. onStart has already registered the state receiver before asking, so the
     * enabled broadcast after startWifiAp is caught.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (permissionRequestCode != requestCode || grantResults == null){
            return;
        }

        boolean granted = true;
        for (int index = 0; index < grantResults.length; index++){
            if (grantResults[index] != PackageManager.PERMISSION_GRANTED){
                granted = false;
                break;
            }
        }

        if (granted){
            try {
                startWifiAp();
            } catch (Exception e) {
                Log.e("SendActivity", "create wifi ap error : " + e);
                hideLoading();
                ToastUtils.showToast(this, R.string.storage_send_ap_failed);
            }
        }else {
            ToastUtils.showToast(this, R.string.storage_send_access_wifi);
        }
    }

    /**
     * Runs on every start, so coming back from the system write-settings screen repeats the whole
     * check. Each pass without access counts one attempt.
     */
    @Override
    protected void onStart() {
        super.onStart();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            boolean canWriteSettings = Settings.System.canWrite(this);
            if (canWriteSettings){
                int accessWifiPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_WIFI_STATE);
                int changeWifiPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CHANGE_WIFI_STATE);
                int accessNetworkPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_NETWORK_STATE);
                int changeNetworkPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CHANGE_NETWORK_STATE);
                List<String> permissionList = new ArrayList<>();
                if (accessWifiPermission != PackageManager.PERMISSION_GRANTED){
                    permissionList.add(Manifest.permission.ACCESS_WIFI_STATE);
                }
                if (changeWifiPermission != PackageManager.PERMISSION_GRANTED){
                    permissionList.add(Manifest.permission.CHANGE_WIFI_STATE);
                }
                if (accessNetworkPermission != PackageManager.PERMISSION_GRANTED){
                    permissionList.add(Manifest.permission.ACCESS_NETWORK_STATE);
                }
                if (changeNetworkPermission != PackageManager.PERMISSION_GRANTED){
                    permissionList.add(Manifest.permission.CHANGE_NETWORK_STATE);
                }

                if (permissionList.size() > 0){
                    // Execution falls through to the receiver registration at the end, so it is
                    // ready when a grant leads to startWifiAp.
                    requestPermissions(permissionList.toArray(new String[0]), permissionRequestCode);
                }else {
                    try {
                        startWifiAp();
                    } catch (Exception e) {
                        Log.e("SendActivity", "create wifi ap error : " + e);
                        hideLoading();
                        ToastUtils.showToast(this, R.string.storage_send_ap_failed);
                    }
                }
            }else {
                if (++writeSettingAttempts > 3){
                    finish();
                    return;
                }
                ButtonDialog buttonDialog = new ButtonDialog();
                buttonDialog.setTitleRes(R.string.storage_send_write_setting_dialog_title);
                buttonDialog.setMessageRes(R.string.storage_send_write_setting_dialog_msg);
                buttonDialog.setPositiveRes(R.string.storage_send_write_setting_dialog_ok);
                buttonDialog.setCancelable(false);
                buttonDialog.setListener(new ButtonDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonClick(Dialog dialog, int whichID, Object data) {
                        dialog.dismiss();

                        // Opens this package's page in the system write-settings screen; returning
                        // from it passes through onStart again.
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getPackageName()));
                        startActivityForResult(intent, settingsRequestCode);
                    }
                });
                buttonDialog.show(this);
                // Returns before the receiver is registered, so apReceiver stays null and onStop
                // skips unregistering it.
                return;
            }
        }else {
            // Below M these permissions are granted at install, so the hotspot starts directly.
            try {
                startWifiAp();
            } catch (Exception e) {
                Log.e("SendActivity", "create wifi ap error : " + e);
                hideLoading();
                ToastUtils.showToast(this, R.string.storage_send_ap_failed);
            }
        }

        apReceiver = new ApStateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED");
        registerReceiver(apReceiver, filter);
    }

    /**
     * Undoes onStart in order: stop listening, stop the file server, stop the hotspot if it is
     * starting or running, restore Wi-Fi if startWifiAp switched it off, and drop pending IP polls
     * so the handler stops retrying.
     */
    @Override
    protected void onStop() {
        if (apReceiver != null) {
            unregisterReceiver(apReceiver);
            // Cleared, so a later stop after a start that registered nothing does not unregister it again.
            apReceiver = null;
        }

        ShareManager.getInstance().stopServer();

        try {
            WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
            Method getState = wifiManager.getClass().getMethod("getWifiApState");
            Integer apState = (Integer) getState.invoke(wifiManager);

            // 12: access point enabling, 13: access point enabled
            if (apState == 12 || apState == 13) {
                Method setApEnabled = wifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
                setApEnabled.invoke(wifiManager, null, false);
            }
        }catch (Exception e){
            Log.e("SendActivity", "close wifi ap error : " + e);
        }

        if (wifiWasEnabled) {
            WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
            if (!wifiManager.isWifiEnabled()) {
                wifiManager.setWifiEnabled(true);
            }
        }

        // The static handler is null only before any onCreate has created it.
        if (handler != null) {
            handler.removeMessages(qrReadyMessageWhat);
        }

        super.onStop();
    }
}
