// Stand-in for the OneSignal 3.x push SDK (see OneSignal): the notification a user opened.
package com.onesignal;

public class OSNotificationOpenResult {
    public OSNotification notification;

    public OSNotificationOpenResult(OSNotification notification) {
        this.notification = notification;
    }
}
