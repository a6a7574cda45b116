/*
 * On a package-added broadcast, the new package's name goes to an AppInfoTask with this receiver
 * as its listener. When the task reports the loaded InstallApp, a notification is posted that
 * shows the installed app's icon and label in a custom layout. Tapping that notification opens
 * AppDetailActivity with the InstallApp in a bundle. Exceptions in both stages are printed and
 * then dropped.
 */
package com.fm.studio.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.fm.studio.App;
import com.fm.studio.R;
import com.fm.studio.activity.AppDetailActivity;
import com.fm.studio.model.InstallApp;
import com.fm.studio.task.AppInfoTask;

import java.util.UUID;

public class InstallReceiver extends BroadcastReceiver implements AppInfoTask.AppInfoListener {

    /**
     * RemoteViews takes a bitmap, not a drawable. A BitmapDrawable's own bitmap is reused, and any
     * other drawable is drawn onto a new ARGB_8888 bitmap of its intrinsic size.
     */
    private Bitmap toBitmap(Drawable d) {
        if (d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null) {
            return ((BitmapDrawable) d).getBitmap();
        }
        final Bitmap bitmap;
        // A drawable with no intrinsic size, such as a plain colour that reports -1, cannot size a
        // bitmap, so it draws into a 1x1 bitmap instead.
        if (d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888); // Single color bitmap will be created of 1x1 pixel
        }
        else {
            bitmap = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(bitmap);
        // Bounds decide where the drawable paints, so setting them to the whole canvas makes it
        // fill the bitmap.
        d.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        d.draw(canvas);
        return bitmap;
    }

    @Override
    public void onAppInfoLoaded(InstallApp app) {
        if (app != null) {
            try {
                Intent appDetailIntent = new Intent(App.instance, AppDetailActivity.class);
                appDetailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Bundle bundle = new Bundle();
                bundle.putParcelable(AppDetailActivity.installAppExtra, app);
                // The class loader lets the bundle unparcel InstallApp when AppDetailActivity
                // reads it.
                bundle.setClassLoader(InstallApp.class.getClassLoader());
                appDetailIntent.putExtra("bundle", bundle);
                // A random request code gives each notification its own PendingIntent. If one code
                // were reused with FLAG_UPDATE_CURRENT, earlier notifications would open the most
                // recently installed app.
                PendingIntent contentIntent = PendingIntent.getActivity(App.instance, UUID.randomUUID().hashCode(),
                        appDetailIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                NotificationCompat.Builder builder = new NotificationCompat.Builder(App.instance);
                builder.setWhen(System.currentTimeMillis());
                Notification notification = builder.setSmallIcon(R.mipmap.ic_launcher).build();
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                notification.defaults = Notification.DEFAULT_ALL;
                RemoteViews views = new RemoteViews(App.instance.getPackageName(), R.layout.install_notify);
                // This throws NameNotFoundException if the package has been removed again by now.
                // The catch below then drops the notification.
                ApplicationInfo info = App.instance.getPackageManager().getApplicationInfo(app.getPackageName(), 0);
                views.setImageViewBitmap(R.id.icon, toBitmap(info.loadIcon(App.instance.getPackageManager())));
                String format = App.instance.getResources().getString(R.string.install_notify);
                views.setTextViewText(R.id.desc, String.format(format, info.loadLabel(App.instance.getPackageManager())));
                notification.contentView = views;
                notification.contentIntent = contentIntent;
                NotificationManager nm = (NotificationManager) App.instance.getSystemService(Context.NOTIFICATION_SERVICE);
                // A random id means each install adds a new notification instead of replacing the
                // previous one.
                nm.notify(UUID.randomUUID().hashCode(), notification);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (intent == null || intent.getDataString() == null) return;
            String action = intent.getAction();
            if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                String packageName = intent.getDataString(); //例如：package:com.xxx.xxx
                if (!TextUtils.isEmpty(packageName)) {
                    // Same prefix stripping as for removals: "package:com.example.app" gives start
                    // 8 and the name "com.example.app".
                    int start = packageName.indexOf(":") + 1;
                    if (packageName.length() >= start) {
                        packageName = packageName.substring(start);
                        AppInfoTask task = new AppInfoTask(this);
                        // From Honeycomb on, the task runs on the app's shared executor, because
                        // executeOnExecutor does not exist before that level.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            task.executeOnExecutor(App.executor, packageName);
                        }
                        else {
                            task.execute(packageName);
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

}
