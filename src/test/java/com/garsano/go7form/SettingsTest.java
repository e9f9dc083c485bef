/*
 * Opens the settings screen from Main after login and the first sync, then checks each control
 * against the stored state it changes. The mobile data switch writes sync_3g for user 11. The
 * background switch schedules and cancels a repeating alarm whose receiver starts BGIntentService,
 * which stores the last position. Log out empties the Login preferences, clear empties G7Activity,
 * and the support links start their intents. Location and alarms are reached through Robolectric
 * shadows, so tests set the provider state and last location before clicking and read scheduled
 * alarms afterwards.
 */
package com.garsano.go7form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.Switch;
import android.widget.TextView;

import com.garsano.go7form.dataModels.DatosGo7XMLTotal;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Rule
    public final AppRun app = new AppRun();
    /**
     * A fresh settings screen is opened in setUp for each test.
     */
    private Activity settings;
    private LocationManager locations;

    @Before
    public void setUp() throws Exception {
        Activity main = app.loggedIn("ana", "ana123");
        AppRun.syncEnded(main);
        // Taken from Main so tests can enable or disable providers and set the last known position
        // through its shadow.
        locations = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        main.findViewById(R.id.buttonConfigurationHome).performClick();
        // follow returns the screen the click started, which becomes the settings screen under
        // test.
        settings = AppRun.follow(main);
    }

    /**
     * The settings screen's AlarmManager shadow, which holds the alarm set by the background
     * switch.
     */
    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) settings.getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void mobileDataSwitchIsStoredForTheUser() {
        Switch mobile = settings.findViewById(R.id.switch3G);
        // The switch starts on after login, so one click turns it off and stores 0 for user 11.
        assertTrue(mobile.isChecked());
        mobile.performClick();
        assertEquals("0;", SyncTest.rows("select sync_3g from G7User where fk = 11"));
    }

    @Test
    public void backgroundSwitchRunsTheAlarmThatStoresThePositionAndOffCancelsIt() {
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(40.4);
        here.setLongitude(-3.7);
        // The provider is enabled and given a position before the click, because without a
        // provider the switch stays off and no alarm is set.
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        Switch background = settings.findViewById(R.id.service);
        background.performClick();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        assertNotNull(alarm);
        // The scheduled alarm must repeat at BGAlarmReceiver.INTERVALO.
        assertEquals(BGAlarmReceiver.INTERVALO, alarm.getIntervalMs());

        // Firing the receiver with the intent saved in the alarm's PendingIntent does what the
        // alarm would do; the receiver queues a service start, which is read next.
        new BGAlarmReceiver().onReceive(settings, shadowOf(alarm.operation).getSavedIntent());
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(BGIntentService.class.getName(), service.getComponent().getClassName());
        // handleIntent runs onHandleIntent on the test thread, so the row already exists when the
        // next line reads it.
        Robolectric.buildIntentService(BGIntentService.class, service).create().handleIntent();
        // One row for user 11 that holds the latitude and longitude set above, with enviados 0.
        assertEquals("11|40.4|-3.7|0;", SyncTest.rows("select userid, latitud, longitud, enviados from G7Location"));

        // A second click turns the switch off and cancels the alarm, so none remains scheduled.
        background.performClick();
        assertNull(alarms().getNextScheduledAlarm());
    }

    @Test
    public void logOutAnsweredNoKeepsTheBackgroundServiceThatTheSwitchThenStops() {
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Switch background = settings.findViewById(R.id.service);
        background.performClick();
        settings.findViewById(R.id.botonCerrarSesion).performClick();
        // Answering no on the log-out dialog leaves the session and the alarm in place, and the
        // switch can still stop the alarm afterwards.
        ShadowDialog.getLatestDialog().findViewById(R.id.botonCancelar).performClick();
        assertNotNull(alarms().getNextScheduledAlarm());
        background.performClick();
        assertTrue(!background.isChecked());
        assertNull(alarms().getNextScheduledAlarm());
    }

    @Test
    public void withoutLocationTheBackgroundSwitchStaysOffAndTheGpsDialogShows() {
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        Switch background = settings.findViewById(R.id.service);
        background.performClick();
        assertTrue(!background.isChecked());
        // With no provider enabled, the click shows the dialog that holds aceptarDialogo instead
        // of turning the switch on.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.aceptarDialogo));
        assertNull(alarms().getNextScheduledAlarm());
    }

    @Test
    public void logOutForgetsTheSessionAndLoginThenNeedsTheNetwork() throws Exception {
        settings.findViewById(R.id.botonCerrarSesion).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.botonAceptar).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(Login.class.getName(), next.getComponent().getClassName());
        // Log out removes every entry from the Login preferences, not only the user.
        assertTrue(settings.getSharedPreferences("Login", Context.MODE_PRIVATE).getAll().isEmpty());

        ConnectivityManager cm = (ConnectivityManager) settings.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both wifi and mobile are reported disconnected, so the later login is refused with the
        // "no estás conectado" dialog and starts nothing.
        for (int type : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, false, NetworkInfo.State.DISCONNECTED));
        }
        // Login is built from the very intent that log out started.
        Activity login = Robolectric.buildActivity(Login.class, next).setup().get();
        AppRun.enter(login, "ana", "ana123");
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.mensajeDialogo);
        assertTrue(message.getText().toString().contains("no estás conectado"));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void clearRemovesSyncedReportsAfterItsConfirmation() throws Exception {
        // One report is stored straight into the database so that clear has a row to remove.
        DatosGo7XMLTotal.db.guardarActividad(0, 3, 11, "01-01-2026 10:00:00", "01-01-2026 10:00:00",
                new org.json.JSONArray(), 1, "hecho", "ana", 1);
        settings.findViewById(R.id.clear).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.botonCancelar).performClick();
        assertEquals("", SyncTest.rows("select * from G7Activity"));
    }

    @Test
    public void supportLinksStartTheirIntentsAndTheVersionShows() {
        settings.findViewById(R.id.envioCorreo).performClick();
        // The mail button starts an intent that carries the SEND intent in EXTRA_INTENT, so the
        // action is read from that extra.
        Intent mail = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        for (int link : new int[] {R.id.centroSoporte, R.id.terminosUso, R.id.politicaPrivacidad}) {
            TextView text = settings.findViewById(link);
            // These links are URLSpans inside the text, so the first span is clicked directly
            // rather than the view.
            URLSpan span = ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class)[0];
            span.onClick(text);
            Intent web = shadowOf(settings).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, web.getAction());
            assertTrue(web.getDataString().startsWith("http://www.formapp.example/"));
        }
        assertEquals("Versión 1.0", ((TextView) settings.findViewById(R.id.versionApp)).getText().toString());
    }
}
