// Stand-in for the OneSignal 3.x push SDK (see OneSignal): a received notification.
package com.onesignal;

import org.json.JSONObject;

public class OSNotification {
    public OSNotificationPayload payload;
    public boolean isAppInFocus;

    public OSNotification(String title, String body, JSONObject additionalData, boolean isAppInFocus) {
        payload = new OSNotificationPayload();
        payload.notificationID = java.util.UUID.randomUUID().toString();
        payload.title = title;
        payload.body = body;
        payload.additionalData = additionalData;
        this.isAppInFocus = isAppInFocus;
    }
}
