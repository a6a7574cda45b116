// Stand-in for Facebook's SDK entry point (not served; its ad-measurement service is not rebuilt):
// it logs each call and sends nothing.
package com.facebook;

import android.content.Context;
import android.util.Log;

public final class FacebookSdk {
    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
        Log.i("FacebookSdk", "sdkInitialize " + context.getPackageName());
    }
}
