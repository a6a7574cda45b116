/*
 * Turns the system's package-removed broadcast into an in-app local broadcast. The removed
 * package's name is cut from the intent data and sent with AppDetailActivity's uninstall action
 * and extra key, so only listeners registered with LocalBroadcastManager in this process receive
 * it.
 */
package com.fm.studio.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.fm.studio.activity.AppDetailActivity;

public class AppUnInstalledReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || intent.getDataString() == null) return;
        String action = intent.getAction();
        if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
            String packageName = intent.getDataString();  //例如：package:com.xxx.xxx
            if (!TextUtils.isEmpty(packageName)) {
                // indexOf gives -1 when there is no colon, so start becomes 0 and the whole string
                // is kept. For "package:com.example.app", start is 8, which leaves
                // "com.example.app".
                int start = packageName.indexOf(":") + 1;
                if (packageName.length() >= start) {
                    packageName = packageName.substring(start);
                    Intent outIntent = new Intent();
                    outIntent.setAction(AppDetailActivity.uninstallAction);
                    outIntent.putExtra(AppDetailActivity.uninstallPkgExtra, packageName);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(outIntent);
                }
            }
        }
    }
}
