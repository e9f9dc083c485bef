package com.garsano.go7form;

import android.content.Context;
import android.content.Intent;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.onesignal.OSNotification;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;
import com.garsano.go7form.dataModels.DatosGo7XMLTotal;
import com.garsano.go7form.dataModels.GestorPreferenciaSistema;

import org.json.JSONObject;

/**
 * Application class that starts OneSignal push handling, installs MultiDex and keeps static
 * handles to itself, its application context and a DataManager. Both notification handlers read
 * the payload's additionalData. An "asignado" key leads to Main with the extra notification=1, and
 * a payload with no data leads to Main with the body and title as extras. A notification received
 * while the app is out of focus opens nothing; the received handler stores that information
 * through GestorPreferenciaSistema instead.
 */
public class go7Application extends MultiDexApplication {

    /**
     * Null until onCreate runs, so getInstance returns null before then.
     */
    private static go7Application singleton;
    /**
     * Application context that the received handler's out-of-focus branch uses to build
     * GestorPreferenciaSistema.
     */
    private static Context mContext;

    // Returns the application instance
    public static go7Application getInstance() {
        return singleton;
    }
    /**
     * Static holder with no default value; getManager returns null until setManager is called.
     */
    private static DataManager manager;

    @Override
    public void onCreate() {
        super.onCreate();
        // OneSignal Initialization
        OneSignal.startInit(this)
                .setNotificationOpenedHandler(new go7NotificationOpenedHandler())
                .setNotificationReceivedHandler(new go7NotificationReceivedHandler())
                .autoPromptLocation(true)
                .disableGmsMissingPrompt(true)
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .init();
        singleton = this;
        mContext = getApplicationContext();



    }
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        // MultiDex is installed in attachBaseContext, before onCreate runs, so classes from
        // secondary dex files can load.
        MultiDex.install(this.getApplicationContext());

    }
    /**
     * Gets an instance of the data manager.
     *
     * @return The data manager.
     */
    public static DataManager getManager() {

        return go7Application.manager;
    }

    /**
     * Sets the instance of the data manager.
     *
     * @param manager The new data manager.
     */
    public static void setManager(final DataManager manager) {

        go7Application.manager = manager;
    }
    /**
     * An inner, non-static class, so it can call the application's getApplicationContext and
     * startActivity directly.
     */
    class go7NotificationReceivedHandler implements OneSignal.NotificationReceivedHandler {
        /**
         * Callback to handle a notification received while the app is running.
         *
         * @param notification The message that was received.
         */
        @Override
        public void notificationReceived(OSNotification notification) {
            Log.d("notificacion", "llego la notificacion" + notification);
            String idnotification = notification.payload.notificationID;
            Log.e("noti id", "" + idnotification);
            String body = notification.payload.body;
            String titulo = notification.payload.title;

            if (notification.isAppInFocus) {
                JSONObject data = notification.payload.additionalData;
                if (data != null) {
                    // optString with a null fallback gives null when "asignado" is absent. A data
                    // object without that key neither opens Main nor stores anything.
                    String customKey = data.optString("asignado", null);
                    if (customKey != null) {
                        OneSignal.clearOneSignalNotifications();
                        Intent intent = new Intent(getApplicationContext(), Main.class);
                        // FLAG_ACTIVITY_NEW_TASK is required because the start comes from the
                        // application context rather than from an activity. CLEAR_TOP removes any
                        // activities above an existing Main.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP );
                        intent.putExtra("notification", 1);
                        startActivity(intent);
                    }

                } else {
                    Intent intent = new Intent(getApplicationContext(), Main.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("body", body);
                    intent.putExtra("titulo", titulo);


                    startActivity(intent);
                }
            }else {
                Log.d("notificacion", "llego la notificacion" + titulo);
                JSONObject data = notification.payload.additionalData;
                Log.d("notificacion", "dataa:" + data);

                if (data != null) {
                    String customKey = data.optString("asignado", null);


                    if (customKey != null) {
                        // Instead of starting Main, this stores the value 2 in preferences, where
                        // the in-focus branch would pass 1 as an extra.
                        new GestorPreferenciaSistema(mContext).guardarPreferenciasNotification(2);
                    }
                } else {

                    Log.d("notificacion else", "context"+DatosGo7XMLTotal.context);
                    // Body and title are saved through separate GestorPreferenciaSistema instances
                    // over the same application context.
                    new GestorPreferenciaSistema(mContext).guardarPreferenciasBodyNotification(body);
                    new GestorPreferenciaSistema(mContext).guardarPreferenciasTituloNotification(titulo);
                    Log.d("notificacion", "llego la notificacion" + titulo);
                    Log.d("notificacion", "llego la notificacion" + body);
                }
            }
        }
    }

    /**
     * Clase para la central de notificaciones
     */
    private class go7NotificationOpenedHandler implements OneSignal.NotificationOpenedHandler {

        /**
         * Unlike the received handler, this sets CLEAR_TASK together with NEW_TASK, so Main starts
         * as the root of a cleared task. It also leaves other OneSignal notifications in place.
         */
        @Override
        public void notificationOpened(OSNotificationOpenResult result) {
            Log.i("OneSignalGO7", "result: " + result.notification.payload.title);
            JSONObject data = result.notification.payload.additionalData;
            String idnotification = result.notification.payload.notificationID;
            String body = result.notification.payload.body;
            String titulo = result.notification.payload.title;
            Log.e("noti id", "" + idnotification);
            if (data != null) {
                Log.i("", "");
                String customKey = data.optString("asignado", null);
                if (customKey != null) {
                    Intent intent = new Intent(getApplicationContext(), Main.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                            | Intent.FLAG_ACTIVITY_NEW_TASK
                    );
                    intent.putExtra("notification", 1);
                    startActivity(intent);

                }
            } else {
                Intent intent = new Intent(getApplicationContext(), Main.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                        | Intent.FLAG_ACTIVITY_NEW_TASK
                );
                intent.putExtra("body", body);
                intent.putExtra("titulo", titulo);
                startActivity(intent);

            }
        }
    }
}
