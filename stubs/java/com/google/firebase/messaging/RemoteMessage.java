// Stand-in for Firebase Messaging's RemoteMessage (the SDK is not served here), built by the host:
// p is the sender, n the data payload, D the notification payload.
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

    public String p() {
        return from;
    }

    public Map<String, String> n() {
        return data;
    }

    public Notification D() {
        return notification;
    }

    /** Notification payload: a body, b image, c title. */
    public static class Notification {
        private final String title;
        private final String body;
        private final Uri image;

        public Notification(String title, String body, Uri image) {
            this.title = title;
            this.body = body;
            this.image = image;
        }

        public String a() {
            return body;
        }

        public Uri b() {
            return image;
        }

        public String c() {
            return title;
        }
    }
}
