/*
 * Robolectric tests for the list screens opened from Main's tiles: the assignments list and its
 * map mode, the reports screen with unsynced and synced groups, favourites and drafts. Helpers log
 * a test user in and wait for the sync, click a tile and follow to the screen it started, save a
 * finished form by filling one input, and open the first child of group 0 of an expandable list.
 * Each test then checks adapter counts and row texts, rows of G7Asignados and G7Activity read with
 * SyncTest.rows, the dialog shown for an empty list, and which activity is started next.
 */
package com.garsano.go7form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    /**
     * Users differ per test; the one used by the empty-list tests has nothing assigned, reported
     * or starred.
     */
    @Rule
    public final AppRun app = new AppRun();

    /**
     * Returns Main only after its sync has ended.
     */
    private Activity main(String user, String password) throws Exception {
        Activity main = app.loggedIn(user, password);
        AppRun.syncEnded(main);
        return main;
    }

    private static Activity open(Activity main, int tile) throws Exception {
        // follow returns the activity the tile started.
        main.findViewById(tile).performClick();
        return AppRun.follow(main);
    }

    /** Fills the required field and saves the form as finished. */
    private static void finish(Activity form) {
        ((EditText) SyncTest.fields(form).getChildAt(1)).setText("Hecho");
        // Child 1 of the fields container is the input these tests fill; saving, then confirming,
        // stores the form as finished.
        form.findViewById(R.id.guardarActividad).performClick();
        form.findViewById(R.id.enviarLleno).performClick();
    }

    @Test
    public void assignmentsAreGroupedByDateOpenTheirFormAndAreCompletedOnSave() throws Exception {
        Activity list = open(main("ana", "ana123"), R.id.misAsignadosMenu);
        ListView pending = list.findViewById(R.id.listadoAsignados);
        shadowOf(pending).populateItems();
        // The adapter has 4 rows in all for this user, and row 1 is the assignment opened below.
        assertEquals(4, pending.getAdapter().getCount());
        assertEquals("Revisar el pino de la entrada", ((TextView) pending.getChildAt(1)
                .findViewById(R.id.nombreAsignadoListado)).getText().toString());

        shadowOf(pending).performItemClick(1);
        Activity form = AppRun.follow(list);
        // The assignment's key reaches the form as the "fk" extra.
        assertEquals(21, form.getIntent().getIntExtra("fk", -1));
        finish(form);
        // Finishing the form marks assignment 21 completed, leaves 22 pending and links the
        // activity row to 21.
        assertEquals("21|1;22|0;", SyncTest.rows("select fk, completado from G7Asignados order by fk"));
        assertEquals("21;", SyncTest.rows("select asignado from G7Activity"));

        // After the save the app returns to the assignments screen itself.
        list = AppRun.follow(form);
        assertTrue(list instanceof Asignados);
        // The completed list appears on demand and then has 2 rows.
        list.findViewById(R.id.verAsignadosCompletados).performClick();
        ListView done = list.findViewById(R.id.listadoAsignadosCompletados);
        assertEquals(View.VISIBLE, done.getVisibility());
        shadowOf(done).populateItems();
        assertEquals(2, done.getAdapter().getCount());
    }

    @Test
    public void mapModeOpensTheChosenAssignmentsOnTheMapWhereOneIsFinished() throws Exception {
        Activity list = open(main("ana", "ana123"), R.id.misAsignadosMenu);
        // Map mode, then select all, then open the chosen assignments on the map; the map receives
        // their ids in the "asignados" extra.
        list.findViewById(R.id.botonMapaIncidencias).performClick();
        list.findViewById(R.id.botonMapaAll).performClick();
        ListView pending = list.findViewById(R.id.listadoAsignados);
        shadowOf(pending).populateItems();
        list.findViewById(R.id.botonVerAsignadosMapa).performClick();
        Activity map = AppRun.follow(list);
        ArrayList<Integer> chosen = map.getIntent().getIntegerArrayListExtra("asignados");
        assertEquals(2, chosen.size());
        // The map's list is the first child of its content view, and each row's text includes the
        // coordinates.
        ListView places = (ListView) ((ViewGroup) map.findViewById(android.R.id.content)).getChildAt(0);
        shadowOf(places).populateItems();
        assertTrue(((TextView) places.getChildAt(0)).getText().toString().contains("40.4168, -3.7038"));

        // Clicking a place starts the form for a result; the form is built by hand from that
        // intent and its result is handed back to the map.
        shadowOf(places).performItemClick(0);
        Intent toForm = shadowOf(map).getNextStartedActivityForResult().intent;
        Activity form = Robolectric.buildActivity(Actividad_detalle.class, toForm).setup().get();
        finish(form);
        form.findViewById(R.id.salirTrasEnviar).performClick();
        shadowOf(map).receiveResult(toForm, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        // The finished assignment drops out of the map list, leaving 1 place.
        assertEquals(1, places.getAdapter().getCount());
        assertEquals("21|1;22|0;", SyncTest.rows("select fk, completado from G7Asignados order by fk"));
    }

    @Test
    public void withNothingAssignedTheEmptyDialogLeadsBackToMain() throws Exception {
        Activity list = open(main("marta", "marta123"), R.id.misAsignadosMenu);
        // A user with nothing assigned gets a dialog, and accepting it starts Main.
        ShadowDialog.getLatestDialog().findViewById(R.id.aceptarDialogoNoListado).performClick();
        assertEquals(Main.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    /** From Main, saves a finished activity of the first project (a favourite when starred) and goes back to Main. */
    private static Activity saveActivity(Activity main, boolean favourite) throws Exception {
        // Index 0 opens a form of the first project; the star is clicked before finishing so the
        // saved row is a favourite, and leaving after the send leads back to Main, which is
        // returned.
        Activity form = SyncTest.newActivity(main, 0);
        if (favourite) form.findViewById(R.id.marcarDestacado).performClick();
        finish(form);
        form.findViewById(R.id.salirTrasEnviar).performClick();
        return AppRun.follow(form);
    }

    private static Activity openChild(Activity list, int listId) throws Exception {
        ExpandableListView groups = list.findViewById(listId);
        // The group must be expanded and its rows populated before a child can be clicked; flat
        // position 1 is the first child, because position 0 is the group row.
        groups.expandGroup(0);
        shadowOf(groups).populateItems();
        groups.performItemClick(groups.getChildAt(1), 1, 0);
        return AppRun.follow(list);
    }

    @Test
    public void reportsGroupUnsyncedOnesByProjectAndReopenThemEditable() throws Exception {
        Activity main = saveActivity(main("ana", "ana123"), false);
        Activity reports = open(main, R.id.todosLosReportesMenu);
        ExpandableListView unsynced = reports.findViewById(R.id.listadoReportesNoSync);
        shadowOf(unsynced).populateItems();
        // The unsynced list groups reports under their project's name.
        assertEquals("Parque Norte", ((TextView) unsynced.getChildAt(0).findViewById(R.id.nombreProyectoNoSync))
                .getText().toString());
        Activity form = openChild(reports, R.id.listadoReportesNoSync);
        // An unsynced report reopens with isEditable set and its saved value shown.
        assertTrue(Actividad_detalle.isEditable);
        assertEquals("Hecho", ((EditText) SyncTest.fields(form).getChildAt(1)).getText().toString());
    }

    /** The star on the row of the report that is not starred, drawn on the reused row of the starred one (id 1). */
    private static int reusedRowStar(ExpandableListView list) {
        // getChild(0, 0) tells which of the two children is the starred report, whose id is "1".
        ExpandableListAdapter rows = list.getExpandableListAdapter();
        int starred = rows.getChild(0, 0).equals("1") ? 0 : 1;
        // The starred row is built first and then passed as convertView for the other child, so a
        // star left over from the first bind would show in the result.
        View row = rows.getChildView(0, starred, false, null, list);
        row = rows.getChildView(0, 1 - starred, false, row, list);
        // Returns the drawable resource the star background was created from.
        return shadowOf(row.findViewById(R.id.destacadoRowReportes).getBackground()).getCreatedFromResId();
    }

    /** Where the list draws its group indicators (from the left). */
    private static boolean indicatorOnTheRight(ExpandableListView list) {
        // Makes the list recompute its indicator bounds for a left-to-right layout before they are
        // read.
        list.onRtlPropertiesChanged(View.LAYOUT_DIRECTION_LTR);
        // mIndicatorLeft is a private field of ExpandableListView, read by reflection; it lies
        // beyond half the screen width when the indicator sits on the right.
        int left = ReflectionHelpers.getField(list, "mIndicatorLeft");
        return left > list.getResources().getDisplayMetrics().widthPixels / 2;
    }

    @Test
    public void reportRowsShowTheStarOfTheirOwnReportWhenReusedAndIndicatorsOnTheRight() throws Exception {
        // Saves a starred report, then one without a star, so both share group 0.
        Activity main = saveActivity(saveActivity(main("ana", "ana123"), true), false);
        Activity reports = open(main, R.id.todosLosReportesMenu);
        ExpandableListView unsynced = reports.findViewById(R.id.listadoReportesNoSync);
        // The reused row of the report without a star must show the off star.
        assertEquals(R.drawable.destacado_formulario_off, reusedRowStar(unsynced));
        assertTrue(indicatorOnTheRight(unsynced));

        reports.onBackPressed();
        main = AppRun.follow(reports);
        // After a sync the same two checks must hold for the synced list.
        main.findViewById(R.id.botonSincronizar).performClick();
        AppRun.syncEnded(main);
        reports = open(main, R.id.todosLosReportesMenu);
        ExpandableListView synced = reports.findViewById(R.id.listadoReportesSync);
        assertEquals(R.drawable.destacado_formulario_off, reusedRowStar(synced));
        assertTrue(indicatorOnTheRight(synced));
    }

    @Test
    public void favouritesReopenAndGoBackToFavourites() throws Exception {
        Activity main = saveActivity(main("luis", "luis123"), true);
        // Main's favourites counter shows the one starred report.
        assertEquals("1", ((TextView) main.findViewById(R.id.numeroDestacados)).getText().toString());
        // Opens another form whose returned activity is not used.
        SyncTest.newActivity(main, 1);
        Activity favourites = open(main, R.id.tareasMenu);
        assertTrue(indicatorOnTheRight(favourites.findViewById(R.id.listadoDestacadosPendiente)));
        Activity form = openChild(favourites, R.id.listadoDestacadosPendiente);
        // The reopened form's header shows the project name.
        assertEquals("Parque Norte", ((TextView) form.findViewById(R.id.cabeceraDetalleFormulario)).getText().toString());
        form.findViewById(R.id.guardarActividad).performClick();
        form.findViewById(R.id.enviarLleno).performClick();
        // Saving again keeps a single row, finished and starred.
        assertEquals("1|1;", SyncTest.rows("select closed, destacado from G7Activity"));
        form.findViewById(R.id.salirTrasEnviar).performClick();
        // Leaving after the send goes back to Destacados, where the form was opened from.
        assertEquals(Destacados.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emptyReportsFavouritesAndDraftsLeadBackToMain() throws Exception {
        Activity main = main("marta", "marta123");
        // For a user with nothing saved, the reports and favourites tiles show the empty dialog,
        // and its accept button starts Main.
        for (int tile : new int[] {R.id.todosLosReportesMenu, R.id.tareasMenu}) {
            Activity list = open(main, tile);
            ShadowDialog.getLatestDialog().findViewById(R.id.aceptarDialogoNoListado).performClick();
            assertEquals(Main.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        }
        Activity drafts = open(main, R.id.borradoresMenu);
        // Back from the drafts screen starts Main.
        drafts.onBackPressed();
        assertEquals(Main.class.getName(), shadowOf(drafts).getNextStartedActivity().getComponent().getClassName());
    }
}
