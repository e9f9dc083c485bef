/*
 * Robolectric tests that drive the form screen from the inside. Every test starts from a form
 * opened on Main after login and a finished sync, fills fields through their views or leaves them
 * empty, then presses the save, draft, discard or mail buttons and checks what was stored. Private
 * helpers find a field's input by its index used as view id, fake the camera, map, gallery and
 * location results, and rewrite the stored template before reopening a form. Saved fields are read
 * back from the JSON in the first G7Activity row. SyncTest.rows returns text with columns joined
 * by "|" and each row ended by ";".
 */
package com.garsano.go7form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.garsano.go7form.dataModels.DatosGo7XMLTotal;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.Predicate;

/**
 * The Robolectric runner shadows activities, dialogs, the content resolver and the location
 * manager in the JVM, which is what lets the tests read started intents, shown dialogs and
 * location requests.
 */
@RunWith(RobolectricTestRunner.class)
public class FormTest {

    /**
     * A JUnit rule must be public; the tests use it to log in and, in the last test, to read the
     * images its server received.
     */
    @Rule
    public final AppRun app = new AppRun();
    /**
     * Replaced by reopenWith and openFirstDraft, so field() and the button lookups act on the form
     * most recently opened.
     */
    private Activity form;

    /**
     * Logs in as a test user, waits for the sync on Main to end and opens a new form with
     * SyncTest.newActivity index 0, so each test begins on an unsaved form.
     */
    @Before
    public void setUp() throws Exception {
        Activity main = app.loggedIn("ana", "ana123");
        AppRun.syncEnded(main);
        form = SyncTest.newActivity(main, 0);
    }

    /** The input of the field whose title view has the form id given (the field's index). */
    private View field(int index, Class<? extends View> type) {
        // Only the direct children of the fields container are scanned, in order; the field's
        // title is the child whose id equals the index.
        ViewGroup fields = SyncTest.fields(form);
        // Once the titled child is reached the flag stays set, so if the title holds no view of
        // the wanted type the search goes on into the next siblings, where the input sits; for
        // field(1, EditText.class) the children before id 1 are skipped and the first EditText at
        // or after it is returned.
        boolean seen = false;
        for (int i = 0; i < fields.getChildCount(); i++) {
            View v = fields.getChildAt(i);
            if (v.getId() == index) seen = true;
            View found = seen ? find(v, type) : null;
            if (found != null) return found;
        }
        // Reached when no child has the id or nothing of the type is found from it onward.
        throw new AssertionError("no field " + index);
    }

    /** The first view of v's tree, v included, that matches. */
    private static View first(View v, Predicate<View> match) {
        // Pre-order depth-first: the view itself is tested before its children, and the first hit
        // in child order wins.
        if (match.test(v)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = first(((ViewGroup) v).getChildAt(i), match);
                if (f != null) return f;
            }
        }
        // Null means nothing in this subtree matched; field() then goes on to its next child,
        // while find and all return the null.
        return null;
    }

    private static View find(View v, Class<? extends View> type) {
        return first(v, type::isInstance);
    }

    /**
     * Matches type and id together, since the tests look up a field's widget by the field's index
     * used as id: all(main, 10, Button.class) is the image field's button and all(main, 13,
     * ImageView.class) the map field's icon.
     */
    private static View all(View v, int id, Class<? extends View> type) {
        return first(v, f -> type.isInstance(f) && f.getId() == id);
    }

    private static View hinted(View v, String hint) {
        // String.valueOf turns a missing hint into the text "null", so views without a hint fail
        // the match instead of throwing.
        return first(v, f -> f instanceof EditText && hint.equals(String.valueOf(((EditText) f).getHint())));
    }

    /** Takes a photo for the image field with the device's camera. */
    private void takePhoto() throws Exception {
        // Index 10 is the image field of the stored template.
        takePhoto(10);
    }

    private void takePhoto(int index) throws Exception {
        // The file is written before the click so the result handed back below points at a real
        // JPEG with content; the tests later check that the saved media file is not empty.
        File picture = new File(form.getCacheDir(), "camera.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The field's button opens a chooser dialog; item 0 is the camera, while other tests use
        // item 1 to pick from a gallery, item 2 to view and item 3 to remove.
        all(form.findViewById(R.id.main), index, android.widget.Button.class).performClick();
        AlertDialog choose = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(choose).clickOnItem(0);
        // The form must have started the capture for a result; its intent is checked and then
        // reused as the request when the result is delivered.
        Intent camera = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // Delivers RESULT_OK with the file URI as data, as a camera app would, to the form's
        // result handling.
        shadowOf(form).receiveResult(camera, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        AppRun.until(() -> true);
    }

    /** Back on Main, opens a new form of the stored template changed as given. */
    private void reopenWith(AppRun.Change change) throws Exception {
        // The G7Template data column holds a JSON array and rows() ends it with ";", which is
        // stripped before parsing; only the first element is kept, wrapped under "visita" so each
        // change reaches it with the same path.
        JSONObject template = new JSONObject().put("visita",
                new JSONArray(SyncTest.rows("select data from G7Template").replaceAll(";$", "")).getJSONObject(0));
        change.apply(template);
        // Writes straight to the app's database file so the next form is built from the changed
        // template.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(DatosGo7XMLTotal.myPath, null, SQLiteDatabase.OPEN_READWRITE);
        // No where clause, so every template row gets the changed template, put back inside a
        // one-element array as it was read.
        db.execSQL("update G7Template set data = ?", new Object[] {new JSONArray().put(template.get("visita")).toString()});
        db.close();
        // Back then discard leaves the current form without saving; the activity followed from it
        // is Main, where a new form is opened with index 0.
        form.findViewById(R.id.botonVolverDetalleActividad).performClick();
        form.findViewById(R.id.descartarCambios).performClick();
        form = SyncTest.newActivity(AppRun.follow(form), 0);
    }

    /** From Main, opens the first draft of Borradores. */
    private void openFirstDraft(Activity main) throws Exception {
        main.findViewById(R.id.borradoresMenu).performClick();
        Activity drafts = AppRun.follow(main);
        // The drafts list is the first child of the content view and is reached that way, not by
        // an id.
        ListView list = (ListView) ((ViewGroup) drafts.findViewById(android.R.id.content)).getChildAt(0);
        // The shadow list has no child rows until populateItems runs, so the click at position 0
        // needs it first.
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(0);
        // follow returns the activity the drafts screen started, which is the reopened form.
        form = AppRun.follow(drafts);
    }

    /**
     * Sums the active location requests over every provider; tests compare the total before and
     * after an action, so a listener added or removed on any provider changes it by one.
     */
    private static int requests(LocationManager locations) {
        int n = 0;
        for (String provider : locations.getAllProviders()) n += shadowOf(locations).getLocationRequests(provider).size();
        return n;
    }

    /**
     * Only the first G7Activity row is read; its data is an array whose first object's "value"
     * array holds one object per field, each with "id" and "value".
     */
    private static JSONObject saved(String id) throws Exception {
        JSONArray data = new JSONArray(SyncTest.rows("select data from G7Activity").replaceAll(";$", ""));
        JSONArray fields = data.getJSONObject(0).getJSONArray("value");
        for (int i = 0; i < fields.length(); i++) {
            if (fields.getJSONObject(i).getString("id").equals(id)) return fields.getJSONObject(i);
        }
        // Fails the test when the field is absent instead of returning null.
        throw new AssertionError("not saved: " + id);
    }

    @Test
    public void everyFieldIsFilledAndSaved() throws Exception {
        EditText height = (EditText) field(1, EditText.class);
        // The height input must keep its length limit of 6 as its first filter and accept
        // decimals, as "12.5" below needs.
        assertEquals(6, ((android.text.InputFilter.LengthFilter) height.getFilters()[0]).getMax());
        assertTrue((height.getInputType() & android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL) != 0);
        ((EditText) field(0, EditText.class)).setText("Pino grande");
        ((EditText) field(1, EditText.class)).setText("12.5");
        ((EditText) field(2, EditText.class)).setText("Tronco sano");

        // The single select opens a dialog with a search box; typing narrows the list, and
        // clicking the radio button of the one row left chooses it.
        field(3, com.garsano.go7form.dataModels.SelectionSpinner.class).performClick();
        ListView choices = ShadowDialog.getLatestDialog().findViewById(R.id.listado);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.autoCompleteTextView)).setText("rob");
        // Waits until the adapter holds exactly one row before the rows are populated and read.
        AppRun.until(() -> choices.getAdapter().getCount() == 1);
        shadowOf(choices).populateItems();
        find(choices.getChildAt(0), RadioButton.class).performClick();

        // Rows 0 and 2 are checked; they are stored below as "0,2", the checked positions joined
        // by a comma.
        field(4, MultiSelectionSpinner.class).performClick();
        Dialog multi = ShadowDialog.getLatestDialog();
        ListView options = multi.findViewById(R.id.listado);
        shadowOf(options).populateItems();
        find(options.getChildAt(0), CheckBox.class).performClick();
        find(options.getChildAt(2), CheckBox.class).performClick();
        // The dialog is closed by dismiss, not by one of its buttons.
        multi.dismiss();

        ((RadioGroup) field(5, RadioGroup.class)).check(1);

        // Clicking the date input opens a date picker; months there are zero-based, so month 11 is
        // stored below as 12, the day comes first and the stored text ends with a space.
        field(6, EditText.class).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(2026, 11, 24);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The time is stored as hour and minute with no zero before the hour, as "9:30".
        field(7, EditText.class).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(9, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Signature and sketch are saved through buttons found by their text; the sketch answers
        // with a dialog message, checked next.
        SyncTest.clickText(form, "Guardar firma");
        SyncTest.clickText(form, "Guardar croquis");
        assertEquals("Croquis guardado", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.mensajeDialogo))
                .getText().toString());

        // The map field's icon starts the map screen for a result; that screen is built here by
        // hand from the started intent.
        all(form.findViewById(R.id.main), 13, android.widget.ImageView.class).performClick();
        Intent toMap = shadowOf(form).getNextStartedActivityForResult().intent;
        Activity map = org.robolectric.Robolectric.buildActivity(Mapa.class, toMap).setup().get();
        // The map screen's root holds the latitude input, then the longitude input, then the
        // confirm button; the result set by the confirm is passed back to the form as it was set.
        ViewGroup mapFields = (ViewGroup) ((ViewGroup) map.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) mapFields.getChildAt(0)).setText("40.41");
        ((EditText) mapFields.getChildAt(1)).setText("-3.7");
        find(mapFields, android.widget.Button.class).performClick();
        // Stored below as "40.41,-3.7": latitude and longitude joined by a comma.
        shadowOf(form).receiveResult(toMap, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());

        // The location manager gets a fix before the GPS field is clicked, and a second fix from
        // GPS is sent after the click.
        LocationManager locations = (LocationManager) form.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(40.5);
        here.setLongitude(-3.6);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        shadowOf(locations).simulateLocation(here);
        // The GPS input is found by its hint text.
        EditText gps = (EditText) hinted(form.findViewById(R.id.main), "Clic para seleccionar");
        // The request count taken before the click must equal the count after the GPS fix, so any
        // listener the click starts is gone by then.
        int listening = requests(locations);
        gps.performClick();
        here.setProvider(LocationManager.GPS_PROVIDER);
        shadowOf(locations).simulateLocation(here);
        AppRun.until(() -> true);
        assertEquals(listening, requests(locations));

        takePhoto();

        // Save opens a choice; the second click stores the form as finished, shown by closed 1
        // below.
        form.findViewById(R.id.guardarActividad).performClick();
        form.findViewById(R.id.enviarLleno).performClick();
        assertEquals("Pino grande", saved("nombre").getString("value"));
        assertEquals("12.5", saved("altura").getString("value"));
        assertEquals("Tronco sano", saved("observaciones").getString("value"));
        // The single select stores the chosen option's number, while its text shows up in
        // key_field below.
        assertEquals(1, saved("especie").getInt("value"));
        assertEquals("0,2", saved("danos").getString("value"));
        assertEquals(1, saved("estado").getInt("value"));
        assertEquals("24-12-2026 ", saved("fecha").getString("value"));
        assertEquals("9:30", saved("hora").getString("value"));
        // A field the test never touches is stored with an empty value.
        assertEquals("", saved("aviso").getString("value"));
        assertEquals("40.41,-3.7", saved("punto").getString("value"));
        // The GPS value comes from the fix, and the same coordinates fill the row's lat and lon
        // columns.
        assertEquals("40.5,-3.6", saved("gps").getString("value"));
        // Each media field stores a file name; the file must exist with content under the media
        // path and have one row in G7Multimedia.
        for (String media : new String[] {"foto", "firma", "croquis"}) {
            String file = saved(media).getString("value");
            assertTrue(new File(DatosGo7XMLTotal.path, file).length() > 0);
            assertEquals("1", SyncTest.rows("select count(*) from G7Multimedia where name = '" + file + "'").substring(0, 1));
        }
        // closed is 1 for a finished form, and key_field holds the text of the chosen species.
        assertEquals("1|Roble|40.5|-3.6|3|7;", SyncTest.rows("select closed, key_field, lat, lon, id_proyect, form_id from G7Activity"));
    }

    @Test
    public void theFormFollowsThePositionOnlyWithThePermissionAndWhileItIsOpen() throws Exception {
        LocationManager locations = (LocationManager) form.getSystemService(Context.LOCATION_SERVICE);
        // Counted before any new form is built, since the form from setUp may already hold
        // requests of its own.
        int before = requests(locations);
        String[] location = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        // With the location permissions denied, a newly built form must add no request.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(location);
        Robolectric.buildActivity(Actividad_detalle.class, form.getIntent()).setup();
        assertEquals(before, requests(locations));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(location);
        ActivityController<Actividad_detalle> again = Robolectric.buildActivity(Actividad_detalle.class, form.getIntent()).setup();
        // With them granted the new form adds exactly one, and destroying it must take that one
        // away.
        assertEquals(before + 1, requests(locations));
        again.destroy();
        assertEquals(before, requests(locations));
    }

    @Test
    public void aSignatureThatCannotBeWrittenIsToldAndNotRecorded() throws Exception {
        // Points the media path at a directory the test never creates, so the signature file
        // cannot be written.
        DatosGo7XMLTotal.path = new File(form.getCacheDir(), "sin-almacenamiento");
        ((EditText) field(0, EditText.class)).setText("Pino grande");
        SyncTest.clickText(form, "Guardar firma");
        // The failure is shown as a toast with the storage error text.
        assertEquals(form.getString(R.string.error_sd_card_not_mounted), ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.guardarActividad).performClick();
        form.findViewById(R.id.enviarLleno).performClick();
        // The form still saves, with an empty signature value.
        assertEquals("", saved("firma").getString("value"));
    }

    @Test
    public void aPickedFileThatCannotBeOpenedAttachesNothing() throws Exception {
        // This file is never written, so the path the provider reports leads to nothing.
        File gone = new File(form.getCacheDir(), "borrada.jpg");
        // Registers a provider for the "galeria" authority whose query returns one row holding
        // that path in the media data column; its other operations do nothing.
        ShadowContentResolver.registerProviderInternal("galeria", new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
                MatrixCursor rows = new MatrixCursor(new String[] {android.provider.MediaStore.Images.Media.DATA});
                rows.addRow(new Object[] {gone.getPath()});
                return rows;
            }
            public String getType(Uri uri) { return null; }
            public Uri insert(Uri uri, ContentValues values) { return null; }
            public int delete(Uri uri, String where, String[] args) { return 0; }
            public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
        });
        ((EditText) field(0, EditText.class)).setText("Pino grande");
        all(form.findViewById(R.id.main), 10, android.widget.Button.class).performClick();
        // Item 1 of the image chooser starts a picker for a result; the reply is a content URI
        // served by the provider above.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://galeria/1")));
        // Waits until DatosGo7XMLTotal.pDialog is no longer showing before saving.
        AppRun.until(() -> !DatosGo7XMLTotal.pDialog.isShowing());
        form.findViewById(R.id.guardarActividad).performClick();
        form.findViewById(R.id.enviarLleno).performClick();
        // Nothing is attached, so the photo field is stored empty.
        assertEquals("", saved("foto").getString("value"));
    }

    @Test
    public void aSingleSelectWithAnEmptyValueOpensWithNothingChosen() throws Exception {
        // Field 3 is the single select; its template value is set to the empty string before the
        // form is reopened.
        reopenWith(template -> template.getJSONObject("visita").getJSONArray("value").getJSONObject(3).put("value", ""));
        // The form must still build the spinner for that field.
        assertNotNull(field(3, com.garsano.go7form.dataModels.SelectionSpinner.class));
    }

    @Test
    public void eachImageFieldOfAReopenedDraftShowsItsOwnPhoto() throws Exception {
        // Appends a second image field after the existing ones; its index, and so its view id, is
        // 15, which the second takePhoto uses.
        reopenWith(template -> template.getJSONObject("visita").getJSONArray("value").put(new JSONObject()
                .put("type", "image").put("id", "foto2").put("name", "foto2").put("title", "Otra foto")
                .put("required", false).put("value", "")));
        ((EditText) field(0, EditText.class)).setText("Pino grande");
        takePhoto(10);
        // Each image field gets its own photo; the first field's file name is read back after the
        // draft is saved.
        takePhoto(15);
        form.findViewById(R.id.botonVolverDetalleActividad).performClick();
        form.findViewById(R.id.guardarBorrador).performClick();
        String first = saved("foto").getString("value");
        form.findViewById(R.id.salirTrasBorrador).performClick();
        openFirstDraft(AppRun.follow(form));
        // Item 2 of the first image field's chooser opens the photo viewer, whose "path" extra
        // must be that field's own file, not the photo of the field added last.
        all(form.findViewById(R.id.main), 10, android.widget.Button.class).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2);
        assertEquals(first, AppRun.follow(form).getIntent().getStringExtra("path"));
    }

    @Test
    public void requiredFieldEmptyShowsTheEmptyFieldsDialogAndSavesNothing() throws Exception {
        form.findViewById(R.id.guardarActividad).performClick();
        form.findViewById(R.id.enviarLleno).performClick();
        boolean told = false;
        // The empty-fields message is looked for in every dialog shown during the test, since the
        // latest one need not be it.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            TextView message = shown.findViewById(R.id.mensajeDialogo);
            told |= message != null && form.getString(R.string.campos_vacio).equals(message.getText().toString());
        }
        assertTrue(told);
        // Nothing is stored: the query returns no rows at all.
        assertEquals("", SyncTest.rows("select * from G7Activity"));
    }

    @Test
    public void backWithChangesSavesADraftAndTheStarIsKept() throws Exception {
        ((EditText) field(0, EditText.class)).setText("Olivo");
        // The star is switched on before leaving, so the draft must keep it.
        form.findViewById(R.id.marcarDestacado).performClick();
        form.findViewById(R.id.botonVolverDetalleActividad).performClick();
        // Back with unsaved changes shows the exit layout instead of leaving at once.
        assertEquals(View.VISIBLE, form.findViewById(R.id.layoutSalirConCambios).getVisibility());
        form.findViewById(R.id.guardarBorrador).performClick();
        // The draft row has closed 0 and destacado 1.
        assertEquals("0|1;", SyncTest.rows("select closed, destacado from G7Activity"));
        assertEquals("Olivo", saved("nombre").getString("value"));
        form.findViewById(R.id.salirTrasBorrador).performClick();
        assertEquals(Main.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backWithChangesCanDiscardThem() throws Exception {
        ((EditText) field(0, EditText.class)).setText("Olivo");
        form.findViewById(R.id.botonVolverDetalleActividad).performClick();
        // Discarding stores nothing and still leads to Main.
        form.findViewById(R.id.descartarCambios).performClick();
        assertEquals("", SyncTest.rows("select * from G7Activity"));
        assertEquals(Main.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aSentReportReopensReadOnlyWithItsValuesAndGoesByMail() throws Exception {
        ((EditText) field(0, EditText.class)).setText("Pino grande");
        form.findViewById(R.id.guardarActividad).performClick();
        form.findViewById(R.id.enviarLleno).performClick();
        form.findViewById(R.id.salirTrasEnviar).performClick();
        Activity main = AppRun.follow(form);
        // The sync moves the finished report to the synced list of the reports screen.
        main.findViewById(R.id.botonSincronizar).performClick();
        AppRun.syncEnded(main);

        main.findViewById(R.id.todosLosReportesMenu).performClick();
        Activity reports = AppRun.follow(main);
        android.widget.ExpandableListView synced = reports.findViewById(R.id.listadoReportesSync);
        // Group 0 is expanded first; in the list's flat positions, 1 is its first report, because
        // 0 is the group's own row.
        synced.expandGroup(0);
        shadowOf(synced).populateItems();
        synced.performItemClick(synced.getChildAt(1), 1, 0);
        form = AppRun.follow(reports);
        assertEquals("Pino grande", ((EditText) field(0, EditText.class)).getText().toString());
        // A synced report opens with the static isEditable flag cleared.
        assertTrue(!Actividad_detalle.isEditable);
        // Field 8's title and value share a parent; the view at child 1 shows the user who filled
        // the report.
        ViewGroup author = (ViewGroup) all(form.findViewById(R.id.main), 8, TextView.class).getParent();
        assertEquals("ana", ((TextView) author.getChildAt(1)).getText().toString());

        // The mail button starts a chooser wrapping an ACTION_SEND intent; the file in its
        // EXTRA_STREAM must contain the entered value.
        form.findViewById(R.id.enviarActividad).performClick();
        Intent chooser = shadowOf(form).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        File text = new File(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertTrue(new String(java.nio.file.Files.readAllBytes(text.toPath())).contains("Pino grande"));
    }

    @Test
    public void aDraftWithAPhotoAndASignatureReopensFromDraftsWhereThePhotoIsViewedRemovedAndTheFormFinished() throws Exception {
        ((EditText) field(0, EditText.class)).setText("Pino grande");
        takePhoto();
        SyncTest.clickText(form, "Guardar firma");
        form.findViewById(R.id.botonVolverDetalleActividad).performClick();
        form.findViewById(R.id.guardarBorrador).performClick();
        String photo = saved("foto").getString("value");
        String signature = saved("firma").getString("value");
        form.findViewById(R.id.salirTrasBorrador).performClick();
        Activity main = AppRun.follow(form);
        // The draft counter on Main shows the one draft.
        assertEquals("1", ((TextView) main.findViewById(R.id.numeroBorradores)).getText().toString());
        // A sync runs before reopening, and the draft must still be listed after it.
        main.findViewById(R.id.botonSincronizar).performClick();
        AppRun.syncEnded(main);

        openFirstDraft(main);
        assertEquals("Pino grande", ((EditText) field(0, EditText.class)).getText().toString());

        all(form.findViewById(R.id.main), 10, android.widget.Button.class).performClick();
        // Item 2 of the chooser opens the full-screen viewer with the stored photo and a drawable
        // loaded from it.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2);
        Activity full = AppRun.follow(form);
        assertEquals(photo, full.getIntent().getStringExtra("path"));
        assertNotNull(((android.widget.ImageView) full.findViewById(R.id.imagenFullScreen)).getDrawable());

        all(form.findViewById(R.id.main), 10, android.widget.Button.class).performClick();
        // Item 3 removes the photo, so saving as finished stores the field empty.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(3);
        form.findViewById(R.id.guardarActividad).performClick();
        form.findViewById(R.id.enviarLleno).performClick();
        assertEquals("", saved("foto").getString("value"));
        assertEquals("1", SyncTest.rows("select closed from G7Activity").substring(0, 1));
        // After a reopened draft is sent, the exit leads to the drafts screen, and back from there
        // leads to Main.
        form.findViewById(R.id.salirTrasEnviar).performClick();
        Activity drafts = AppRun.follow(form);
        drafts.onBackPressed();
        main = AppRun.follow(drafts);
        main.findViewById(R.id.botonSincronizar).performClick();
        AppRun.syncEnded(main);
        // After the sync no G7Multimedia rows remain, and the last image the server received is
        // the signature, sent under the form name "firma".
        assertEquals("", SyncTest.rows("select * from G7Multimedia"));
        JSONArray images = app.server.getImagenes();
        JSONObject last = images.getJSONObject(images.length() - 1);
        assertEquals(signature + "|firma", last.getString("name") + "|" + last.getString("form"));
    }
}
