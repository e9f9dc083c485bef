// Stand-in for the OneSignal 3.x push SDK (see OneSignal): what a notification carries.
package com.onesignal;

import org.json.JSONObject;

public class OSNotificationPayload {
    public String notificationID;
    public String title;
    public String body;
    public JSONObject additionalData;
}
