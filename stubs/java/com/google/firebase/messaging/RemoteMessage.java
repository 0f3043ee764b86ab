// Stand-in for Firebase Messaging's RemoteMessage (the SDK is not served here), built by the host.
package com.google.firebase.messaging;

import android.net.Uri;

import java.util.Map;

public class RemoteMessage {
    private final String from;
    private final Map<String, String> data;
    private final Notification notification;

    public RemoteMessage(String from, Map<String, String> data, Notification notification) {
        this.from = from;
        this.data = data;
        this.notification = notification;
    }

    public String getFrom() {
        return from;
    }

    /**
     * Returns the map passed in, even null, where the SDK gives an empty map for a message without
     * data.
     */
    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String title;
        private final String body;
        private final Uri image;

        public Notification(String title, String body, Uri image) {
            this.title = title;
            this.body = body;
            this.image = image;
        }

        public String getBody() {
            return body;
        }

        public Uri getImageUrl() {
            return image;
        }

        public String getTitle() {
            return title;
        }
    }
}
