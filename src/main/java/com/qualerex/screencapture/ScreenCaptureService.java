/*
 * Runs the screen-capture foreground service. Each start command builds a low-importance
 * notification, creating its channel first on Android O and later, lets the app shape it through
 * the static mCallback, then calls startForeground with it. mCallback is read once into a local so
 * a change made between the null check and the call cannot reach the call. The service cannot be
 * bound and is not restarted by the system after being killed.
 */
package com.qualerex.screencapture;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

/**
 * Foreground service kept while the screen is captured. Its notification is handed to mCallback
 * to configure before the service goes to the foreground.
 */
public class ScreenCaptureService extends Service {
    private static final String TAG = "ScreenCaptureService";
    private static final String CHANNEL_ID = "ScreenCapture";
    private static final int NOTIFICATION_ID = 1001;

    public static ScreenCallback mCallback = null;

    public interface ScreenCallback {
        void configNotification(Notification.Builder builder);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Creating a channel that already exists with the same ID and values does nothing, so
            // doing it on every start is harmless.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, TAG, NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        // Set before the callback runs, so the callback may replace the icon; a foreground
        // notification needs a small icon.
        builder.setSmallIcon(android.R.drawable.presence_video_online);

        ScreenCallback callback = mCallback;
        if (callback != null) {
            callback.configNotification(builder);
        }
        // Reusing NOTIFICATION_ID on each start replaces the earlier notification instead of
        // adding a second one.
        startForeground(NOTIFICATION_ID, builder.build());
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
