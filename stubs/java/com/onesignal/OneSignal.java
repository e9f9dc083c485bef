// Stand-in for the OneSignal 3.x push SDK (not served by any registry; a push service is not
// rebuilt). init() keeps the handlers the app registers, and notificationReceived/Opened hand a
// notification to them as the SDK would when a push arrives. Tags are kept on the device only.
package com.onesignal;

import android.content.Context;

import org.json.JSONObject;

import java.util.Iterator;

public class OneSignal {

    public enum OSInFocusDisplayOption { None, InAppAlert, Notification }

    public interface NotificationReceivedHandler {
        void notificationReceived(OSNotification notification);
    }

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    static Builder current;
    static final JSONObject tags = new JSONObject();
    static int shownNotifications;

    public static Builder startInit(Context context) {
        return new Builder(context);
    }

    /** Hands a push that arrived while the app runs to the registered received handler. */
    public static void notificationReceived(OSNotification notification) {
        if (current != null && current.receivedHandler != null) {
            shownNotifications++;
            current.receivedHandler.notificationReceived(notification);
        }
    }

    /** Hands the notification a user tapped to the registered opened handler. */
    public static void notificationOpened(OSNotification notification) {
        if (current != null && current.openedHandler != null) {
            current.openedHandler.notificationOpened(new OSNotificationOpenResult(notification));
        }
    }

    public static void clearOneSignalNotifications() {
        shownNotifications = 0;
    }

    public static void sendTags(JSONObject keyValues) {
        synchronized (tags) {
            for (Iterator<String> keys = keyValues.keys(); keys.hasNext(); ) {
                String key = keys.next();
                try {
                    tags.put(key, keyValues.opt(key));
                } catch (org.json.JSONException e) {
                    throw new IllegalArgumentException(e);
                }
            }
        }
    }

    public static void deleteTag(String key) {
        synchronized (tags) {
            tags.remove(key);
        }
    }

    public static class Builder {
        final Context context;
        NotificationOpenedHandler openedHandler;
        NotificationReceivedHandler receivedHandler;
        boolean promptLocation, gmsMissingPromptDisabled;
        OSInFocusDisplayOption displayOption = OSInFocusDisplayOption.InAppAlert;

        Builder(Context context) {
            this.context = context;
        }

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            openedHandler = handler;
            return this;
        }

        public Builder setNotificationReceivedHandler(NotificationReceivedHandler handler) {
            receivedHandler = handler;
            return this;
        }

        public Builder autoPromptLocation(boolean enable) {
            promptLocation = enable;
            return this;
        }

        public Builder disableGmsMissingPrompt(boolean disable) {
            gmsMissingPromptDisabled = disable;
            return this;
        }

        public Builder inFocusDisplaying(OSInFocusDisplayOption option) {
            displayOption = option;
            return this;
        }

        public void init() {
            current = this;
        }
    }
}
