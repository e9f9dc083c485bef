/*
 * Checks that Main, when started by an NDEF_DISCOVERED intent that carries a JSON tag, opens a
 * form and fills it from the tag's datos entries. The tag helper builds a platform Tag by
 * reflection, so Main receives it the way it would receive a scanned one. The test first logs in
 * and lets the first sync end, so the stored data the tag refers to is already present.
 */
package com.garsano.go7form;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class NfcTest {

    @Rule
    public final AppRun app = new AppRun();

    /** A tag holding one NDEF record of type application/json, as Android hands it over. */
    private static Tag tag(String json) {
        // A single record whose MIME type is MIME_JSON, the same type the intent declares, with
        // the JSON encoded as UTF-8.
        NdefMessage message = new NdefMessage(
                NdefRecord.createMime(Main.MIME_JSON, json.getBytes(StandardCharsets.UTF_8)));
        // The extras bundle uses the key names that the platform's Ndef tech reads: the message
        // together with its size, state and type values.
        Bundle ndef = new Bundle();
        ndef.putParcelable("ndefmsg", message);
        ndef.putInt("ndefmaxlength", 512);
        ndef.putInt("ndefcardstate", 1);
        ndef.putInt("ndeftype", 2);
        // createMockTag is hidden platform API, so it is called by reflection with an id, one tech
        // entry and one matching extras bundle.
        return ReflectionHelpers.callStaticMethod(Tag.class, "createMockTag",
                ClassParameter.from(byte[].class, new byte[] {1, 2, 3, 4}),
                ClassParameter.from(int[].class, new int[] {6}),
                ClassParameter.from(Bundle[].class, new Bundle[] {ndef}),
                ClassParameter.from(long.class, 0L));
    }

    @Test
    public void aTagOpensItsProjectsFormWithTheTagsValues() throws Exception {
        AppRun.syncEnded(app.loggedIn("ana", "ana123"));
        Intent scanned = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).setType(Main.MIME_JSON)
                .putExtra(NfcAdapter.EXTRA_TAG, tag("{\"id_form\": 3, \"datos\": [{\"id\": \"nombre\", "
                        + "\"value\": \"Pino del parque\"}, {\"id\": \"especie\", \"value\": \"2\"}]}"));
        // setup runs create, start and resume, so Main handles the scanned intent as it would on a
        // real launch.
        Activity main = Robolectric.buildActivity(Main.class, scanned).setup().get();
        // The form can start after setup returns, so the test polls until a started activity is
        // queued.
        AppRun.until(() -> shadowOf(main).peekNextStartedActivity() != null);
        Activity form = AppRun.follow(main);
        // Child 1 of the first fieldset receives the nombre value, and the key spinner must show
        // Olivo for the especie value 2.
        assertEquals("Pino del parque", ((EditText) SyncTest.fields(form).getChildAt(1)).getText().toString());
        assertEquals("Olivo", Actividad_detalle.keyField.getSelectedItem().toString());
    }
}
