/*
 * Application subclass that, on start, stores itself in a static field for app-wide context,
 * initializes Facebook and Flurry analytics, and asks the media scanner to index the external
 * storage root.
 */
package com.fm.studio;

import android.app.Application;
import android.os.Environment;

import com.facebook.appevents.AppEventsLogger;
import com.facebook.FacebookSdk;
import com.flurry.android.FlurryAgent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class App extends Application {

    public static App instance;

    /**
     * Shared pool of five threads, built when the class is loaded.
     */
    public static ExecutorService executor = Executors.newFixedThreadPool(5);

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);
        new FlurryAgent.Builder()
                .withLogEnabled(true)
                .build(this, "YOUR_FLURRY_API_KEY");

        MediaScanner.getInstance().scan(this, Environment.getExternalStorageDirectory().getAbsolutePath(), null);
    }
}
