/*
 * Feeds OneSignal notifications into the app after a login and first sync, then checks what Main
 * shows. An assignment received in focus makes Main offer a sync, and accepting it adds a G7Sync
 * row. A plain message shows its title and body. Notifications received in the background are kept
 * and both are shown when Main next starts. An opened notification starts Main alone with a
 * notification extra. mainAfterPush builds Main from the intent the handler started, or from a
 * plain intent when nothing was started, so every path is checked the same way.
 */
package com.garsano.go7form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.onesignal.OSNotification;
import com.onesignal.OneSignal;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * The data for assignment pushes is built once. JSONObject.put declares a checked exception,
     * so assigned() rethrows it unchecked, which lets it initialise a static field.
     */
    private static final JSONObject ASSIGNED = assigned();
    @Rule
    public final AppRun app = new AppRun();

    private static JSONObject assigned() {
        try {
            return new JSONObject().put("asignado", "22");
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Before
    public void setUp() throws Exception {
        // Every test starts logged in with the first sync ended.
        AppRun.syncEnded(app.loggedIn("ana", "ana123"));
    }

    /** Main as the push handler opened it (or as the app next starts, when nothing was opened). */
    private static Activity mainAfterPush() throws Exception {
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // When no screen was started, a plain Main intent stands in for the next app start, which
        // is how the background case is read.
        if (opened == null) opened = new Intent(RuntimeEnvironment.getApplication(), Main.class);
        assertEquals(Main.class.getName(), opened.getComponent().getClassName());
        return Robolectric.buildActivity(Main.class, opened).setup().get();
    }

    private static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    @Test
    public void anAssignmentInFocusOpensMainWhichOffersToSync() throws Exception {
        // The last argument marks the notification as received in focus; the background test
        // passes false.
        OneSignal.notificationReceived(new OSNotification("Nuevo", "Tienes un asignado", ASSIGNED, true));
        Activity main = mainAfterPush();
        assertTrue(dialogText(R.id.mensajeDialogo).contains("asignado nuevo"));
        Dialog offer = ShadowDialog.getLatestDialog();
        // Accepting the offer starts a sync. Once it ends, G7Sync holds the first sync's row plus
        // this one, so splitting on ';' gives 2.
        offer.findViewById(R.id.botonAceptar).performClick();
        AppRun.syncEnded(main);
        assertEquals(2, SyncTest.rows("select * from G7Sync").split(";").length);
    }

    @Test
    public void aMessageInFocusShowsItsTitleAndBody() throws Exception {
        OneSignal.notificationReceived(new OSNotification("Aviso", "Mañana no hay visitas", null, true));
        mainAfterPush();
        assertEquals("Aviso", dialogText(R.id.titulo));
        // The body is shown with a trailing newline, so the expected text includes one.
        assertEquals("Mañana no hay visitas\n", dialogText(R.id.mensajeDialogoNoListado));
    }

    @Test
    public void inTheBackgroundTheyAreKeptAndShownWhenMainNextStarts() throws Exception {
        OneSignal.notificationReceived(new OSNotification("Aviso", "Mañana no hay visitas", null, false));
        OneSignal.notificationReceived(new OSNotification("Nuevo", "Tienes un asignado", ASSIGNED, false));
        mainAfterPush();
        assertEquals("Aviso", dialogText(R.id.titulo));
        // Several dialogs show when Main starts, and the latest one holds the plain message, so
        // the offer is looked for among all shown dialogs.
        boolean offered = false;
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            TextView text = shown.findViewById(R.id.mensajeDialogo);
            offered |= text != null && text.getText().toString().contains("asignado nuevo");
        }
        assertTrue(offered);
    }

    @Test
    public void anOpenedNotificationOpensMainAlone() throws Exception {
        OneSignal.notificationOpened(new OSNotification("Nuevo", "Tienes un asignado", ASSIGNED, false));
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Main.class.getName(), opened.getComponent().getClassName());
        // CLEAR_TASK is tested bitwise because other flags may be set with it. The extra defaults
        // to 0 when it is absent, so reading 1 proves it was put.
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals(1, opened.getIntExtra("notification", 0));
    }
}
