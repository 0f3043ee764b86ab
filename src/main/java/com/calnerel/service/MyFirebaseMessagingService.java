/*
 * Handles Firebase Cloud Messaging callbacks. A data payload schedules SyncJobService through
 * FirebaseJobDispatcher. A notification payload becomes a local notification that opens
 * PlayerActivity, with the message image, if any, loaded by Glide as the large icon. Both payloads
 * can arrive in one message, and each is handled.
 */
package com.calnerel.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.FutureTarget;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.calnerel.main.PlayerActivity;
import com.minyue.guzhengqu.R;

import java.util.concurrent.ExecutionException;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
            scheduleSyncJob();
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            String notificationText = remoteMessage.getNotification().getBody();
            Log.d(TAG, "Message Notification Body: " + notificationText);
            String imageUrl = null;
            // getImageUrl returns a Uri; it is turned into a string only when present, so
            // showNotification gets null when there is no image.
            if (remoteMessage.getNotification().getImageUrl() != null) {
                imageUrl = remoteMessage.getNotification().getImageUrl().toString();
            }
            showNotification(remoteMessage.getNotification().getTitle(), notificationText, imageUrl);
        }
    }

    /**
     * Called with a refreshed registration token.
     */
    @Override
    public void onNewToken(String token) {
        // The token value itself is not logged, only the fact that it was refreshed.
        Log.d(TAG, "Refreshed token");

        sendTokenToServer(token);
    }

    private void sendTokenToServer(String token) {
        // The token is not sent anywhere.
    }

    /**
     * Schedule a job using FirebaseJobDispatcher.
     */
    private void scheduleSyncJob() {
        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(this));
        Job.Builder job = dispatcher.newJobBuilder();
        job.setService(SyncJobService.class);
        // Jobs are identified by this fixed tag, so every data message schedules under the same
        // tag.
        job.setTag("my-job-tag");
        dispatcher.schedule(job.build());
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param messageBody    FCM message body received.
     * @param iconUrl        URL of the image shown as large icon.
     */
    private void showNotification(String title, String messageBody, String iconUrl) {
        Intent intent = new Intent(this, PlayerActivity.class);
        // CLEAR_TOP removes any activities above an existing PlayerActivity, instead of stacking a
        // new copy on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Bitmap icon = null;
        if (iconUrl != null) {
            RequestBuilder<Bitmap> futureBuilder = Glide.with(this).asBitmap();
            futureBuilder.load(iconUrl);
            // get() blocks until the bitmap loads; Glide refuses this on the main thread, so this
            // relies on onMessageReceived running on a background thread.
            FutureTarget<Bitmap> futureTarget = futureBuilder.submit();
            try {
                // If loading fails, icon stays null and the notification is shown without a large
                // icon.
                icon = futureTarget.get();
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            Glide.with(this).clear(futureTarget);

        }

        // The channel id comes from resources so the builder and the Oreo channel below use the
        // same id.
        String channelId = getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId);
        notificationBuilder.setSmallIcon(R.mipmap.ic_stat_ic_notification);
        notificationBuilder.setContentTitle(title);
        notificationBuilder.setContentText(messageBody);
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setSound(defaultSoundUri);
        notificationBuilder.setLargeIcon(icon);
        notificationBuilder.setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT);
            // Creating a channel with an id that already exists does not make a second channel, so
            // this is safe to repeat on every message.
            notificationManager.createNotificationChannel(channel);
        }

        // The fixed id 0 means each new message replaces the previous notification from this
        // service.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }
}
