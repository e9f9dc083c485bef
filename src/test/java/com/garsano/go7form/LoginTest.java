/*
 * Drives the Login screen under Robolectric through the AppRun rule and checks where each input
 * leads. A good login reaches Main with the user's name and id 11 stored in DatosGo7XMLTotal, and
 * a later start of Login goes straight on to Main. A wrong password, a user reply that lacks the
 * user, and an empty password each show their message and start no screen. The reminder and
 * register buttons start the browser and Registro_usuario.
 */
package com.garsano.go7form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.garsano.go7form.dataModels.DatosGo7XMLTotal;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Rule
    public final AppRun app = new AppRun();

    @Test
    public void userLogsInIsStoredAndTheNextStartGoesToMain() throws Exception {
        // loggedIn signs in with these credentials and returns the screen reached, which the next
        // assert requires to be Main.
        Activity main = app.loggedIn("ana", "ana123");
        assertTrue(main instanceof Main);
        assertEquals("ana", ((TextView) main.findViewById(R.id.nombreUsuarioMain)).getText().toString());
        // Both the static id and the stored Usuario must hold 11, the same fk the other test
        // classes use to query this user's rows in G7User and G7Members.
        assertEquals(11, DatosGo7XMLTotal.id_usuario);
        assertEquals(11, DatosGo7XMLTotal.Usuario.getId());
        // Main's sync is let end before Login is started again, as every test here does once it
        // goes on past login.
        AppRun.syncEnded(main);

        // With the session stored, a new Login must start Main by itself, with no credentials
        // entered.
        Activity login = AppRun.start();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(Main.class.getName(), next.getComponent().getClassName());
    }

    /** Waits for Login's one-button message and returns its text. */
    private static String message() throws InterruptedException {
        // Both conditions are polled because the latest dialog may exist before it holds
        // R.id.mensajeDialogo, or may be a kind that has no such view.
        AppRun.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog()
                .findViewById(R.id.mensajeDialogo) != null);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.mensajeDialogo)).getText().toString();
    }

    @Test
    public void wrongPasswordShowsTheDialogAndStays() throws Exception {
        Activity login = AppRun.start();
        AppRun.enter(login, "ana", "wrong");
        assertTrue(message().contains("incorrectos"));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void aUserReplyWithoutTheUserShowsItsErrorAndStays() throws Exception {
        Activity login = AppRun.start();
        // the user call is answered, but with no user in it
        DatosGo7XMLTotal.apiUrl = DatosGo7XMLTotal.baseURL + "client/create?";
        AppRun.enter(login, "ana", "ana123");
        // This reply's error text must mention "response", unlike the wrong password's
        // "incorrectos".
        assertTrue(message().contains("response"));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void emptyPasswordShowsItsMessage() throws Exception {
        Activity login = AppRun.start();
        AppRun.enter(login, "ana", "");
        // An empty password is rejected with a toast rather than a dialog, and no screen is
        // started.
        assertEquals("El campo contraseña no puede estar vacío", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void reminderOpensTheBrowserAndRegisterOpensSignUp() throws Exception {
        Activity login = AppRun.start();
        // getNextStartedActivity removes the intent it returns, so each click's intent is read
        // before the next click.
        login.findViewById(R.id.botonRecordarPass).performClick();
        Intent browser = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString().endsWith("/resetting/request"));
        login.findViewById(R.id.botonRegistrarse).performClick();
        assertEquals(Registro_usuario.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }
}
