/*
 * Tests the sync that Main runs after login against the test server behind the AppRun rule,
 * reading the results straight from the app's SQLite file. It covers the first sync's projects,
 * members, templates and assignments, the upload of a finished activity with its signature, how
 * failed and unreadable syncs are recorded, a sync that continues after back, no sync without a
 * network, and Main's tiles for a user with no projects. rows and fields are also called from
 * other test classes.
 */
package com.garsano.go7form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garsano.go7form.dataModels.DatosGo7XMLTotal;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    @Rule
    public final AppRun app = new AppRun();

    /** The rows of a query on the app's database, "a|b;" each. */
    static String rows(String sql) {
        // Each query opens its own read-only handle on myPath and closes it afterwards, so only
        // what the app has written to the file is seen.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(DatosGo7XMLTotal.myPath, null, SQLiteDatabase.OPEN_READONLY);
        StringBuilder out = new StringBuilder();
        try (Cursor c = db.rawQuery(sql, null)) {
            while (c.moveToNext()) {
                // Columns are joined with '|' and each row ends in ';', so rows a,b and c,d read
                // "a|b;c|d;". No rows give an empty string, and a null column appends as "null".
                for (int i = 0; i < c.getColumnCount(); i++) out.append(i == 0 ? "" : "|").append(c.getString(i));
                out.append(";");
            }
        }
        db.close();
        return out.toString();
    }

    /** From Main, the new-activity button and the project at position in its list. */
    static Activity newActivity(Activity main, int position) throws Exception {
        main.findViewById(R.id.buttonNewActivity).performClick();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.listadoNuevaActividad);
        // populateItems lays out the list's rows so that performItemClick can reach the one at the
        // given position.
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(position);
        return AppRun.follow(main);
    }

    /** The fields of the form's first fieldset. */
    static ViewGroup fields(Activity form) {
        // The first fieldset is taken as child 1 of the main layout, so every caller depends on
        // that layout order.
        return (ViewGroup) ((ViewGroup) form.findViewById(R.id.main)).getChildAt(1);
    }

    static void clickText(Activity activity, String text) {
        // Only touchable views are searched, and the first Button whose text matches exactly is
        // clicked; if none matches, an AssertionError is thrown.
        for (View v : activity.findViewById(R.id.main).getTouchables()) {
            if (v instanceof Button && text.equals(((Button) v).getText().toString())) {
                v.performClick();
                return;
            }
        }
        throw new AssertionError("no button " + text);
    }

    @Test
    public void firstSyncStoresTheUsersProjectsFormsAndAssignments() throws Exception {
        Activity main = app.loggedIn("ana", "ana123");
        AppRun.syncEnded(main);
        assertEquals("3|Parque Norte|Zona Norte|Inventario del parque|7|12;",
                rows("select fk, name, location, desc, id_template, owner from G7Project"));
        assertEquals("11|3;12|3;", rows("select user, project from G7Members order by user"));
        assertEquals("7|Inventario de arbolado;", rows("select fk, nombre from G7Template"));
        // Assignments 21 and 22 both belong to project 3 and are not completed, which gives the
        // count of 2 shown on Main.
        assertEquals("21|3|0;22|3|0;", rows("select fk, project, completado from G7Asignados order by fk"));
        assertEquals("2", ((TextView) main.findViewById(R.id.numeroAsignados)).getText().toString());
        // An error value of 0 in the first G7Sync row marks a good sync.
        assertTrue(rows("select error from G7Sync").startsWith("0;"));
        assertTrue(((TextView) main.findViewById(R.id.timeLastSync)).getText().length() > 0);
    }

    @Test
    public void finishedActivityAndItsSignatureAreUploadedAndMarkedSent() throws Exception {
        Activity main = app.loggedIn("ana", "ana123");
        AppRun.syncEnded(main);
        Activity form = newActivity(main, 0);
        ((EditText) fields(form).getChildAt(1)).setText("Pino grande");
        // Saving the signature adds the G7Multimedia row that is counted below.
        clickText(form, "Guardar firma");
        form.findViewById(R.id.guardarActividad).performClick();
        form.findViewById(R.id.enviarLleno).performClick();
        // Before sync the activity is closed with updated 0; after sync updated turns to 1.
        assertEquals("1|0|1;", rows("select identifier, updated, closed from G7Activity"));
        // Only the first character is compared, since rows ends the count with ';'.
        assertEquals("1", rows("select count(*) from G7Multimedia").substring(0, 1));
        form.findViewById(R.id.salirTrasEnviar).performClick();
        main = AppRun.follow(form);
        assertEquals("1", ((TextView) main.findViewById(R.id.numeroReportesNoSincronizados)).getText().toString());

        main.findViewById(R.id.botonSincronizar).performClick();
        AppRun.syncEnded(main);
        assertEquals("1|1;", rows("select identifier, updated from G7Activity"));
        assertEquals("", rows("select * from G7Multimedia"));
        // The server received one activity holding the typed text and one image tied to activity
        // 1, and the local G7Multimedia row is gone after the upload.
        assertEquals(1, app.server.getEnvios().length());
        assertTrue(app.server.getEnvios().getJSONObject(0).toString().contains("Pino grande"));
        assertEquals("1", app.server.getImagenes().getJSONObject(0).getString("activity"));
        assertEquals("0", ((TextView) main.findViewById(R.id.numeroReportesNoSincronizados)).getText().toString());
    }

    @Test
    public void aSyncWhoseRequestsFailShowsTheLastGoodSyncAsMainsStartDoes() throws Exception {
        Activity main = app.loggedIn("ana", "ana123");
        AppRun.syncEnded(main);
        // the last good sync was long ago, and the server's API now fails
        SQLiteDatabase db = SQLiteDatabase.openDatabase(DatosGo7XMLTotal.myPath, null, SQLiteDatabase.OPEN_READWRITE);
        // The last good sync is backdated so the label can be told apart from a sync made just
        // now.
        db.execSQL("update G7Sync set date = '2026-01-05 10:00:00'");
        db.close();
        // apiUrl is pointed at a path the server fails on, so every request of this sync fails.
        DatosGo7XMLTotal.apiUrl = DatosGo7XMLTotal.baseURL + "caido/";
        main.findViewById(R.id.botonSincronizar).performClick();
        // A second G7Sync row shows the failed sync was recorded, and the label must then show the
        // stored good sync's date, as Main does on start.
        AppRun.until(() -> rows("select count(*) from G7Sync").equals("2;"));
        assertEquals(main.getString(R.string.Sincronizado) + " 2026-01-05",
                ((TextView) main.findViewById(R.id.timeLastSync)).getText().toString());
    }

    @Test
    public void aReplyTheSyncCannotReadRecordsItFailed() throws Exception {
        // serve alters the server's data, and removing the first form's name makes the reply
        // unreadable, so the only G7Sync row records error 1.
        app.serve(data -> data.getJSONArray("forms").getJSONObject(0).remove("name"));
        Activity main = app.loggedIn("ana", "ana123");
        AppRun.syncEnded(main);
        assertEquals("1;", rows("select error from G7Sync"));
    }

    @Test
    public void backWhileTheTokenIsAskedForStillSyncs() throws Exception {
        Activity main = app.loggedIn("ana", "ana123");
        AppRun.syncEnded(main);
        main.findViewById(R.id.botonSincronizar).performClick();
        // Back is pressed straight after the click, while the token is still being requested, and
        // the sync must still add its row.
        main.onBackPressed();
        AppRun.until(() -> rows("select count(*) from G7Sync").equals("2;"));
    }

    @Test
    public void withoutNetworkTheSyncButtonSaysSoAndSendsNothing() throws Exception {
        Activity main = app.loggedIn("ana", "ana123");
        AppRun.syncEnded(main);
        // The sync rows are counted before the click so the test can show afterwards that none was
        // added.
        int sent = rows("select * from G7Sync").split(";").length;
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int type : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, false, NetworkInfo.State.DISCONNECTED));
        }
        main.findViewById(R.id.botonSincronizar).performClick();
        TextView status = main.findViewById(R.id.estadoSincronizacion);
        assertEquals(main.getString(R.string.sin_conexion), status.getText().toString());
        // The sleep and the always-true wait give any background work time to run before the rows
        // are counted again.
        Thread.sleep(500);
        AppRun.until(() -> true);
        assertEquals(sent, rows("select * from G7Sync").split(";").length);
    }

    @Test
    public void withoutProjectsNewActivityShowsTheNoActivitiesDialogAndTilesOpenTheirScreens() throws Exception {
        // This user has no projects, so new activity shows the no-activities dialog instead of the
        // project list.
        Activity main = app.loggedIn("marta", "marta123");
        AppRun.syncEnded(main);
        main.findViewById(R.id.buttonNewActivity).performClick();
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.aceptarDialogoNoActivity) != null);
        int[] tiles = {R.id.misAsignadosMenu, R.id.borradoresMenu, R.id.todosLosReportesMenu, R.id.tareasMenu,
                R.id.buttonConfigurationHome};
        Class<?>[] screens = {Asignados.class, Borradores.class, Reportes.class, Destacados.class, Configuracion.class};
        // tiles and screens are parallel arrays, and each click's started screen is read from the
        // queue before the next click.
        for (int i = 0; i < tiles.length; i++) {
            main.findViewById(tiles[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
