package com.garsano.go7form;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import com.garsano.go7form.dataModels.DatosGo7XMLTotal;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import stubserver.FormServer;

/** Runs the app as a user would, against the replacement server started on a free loopback port for each test. */
class AppRun extends ExternalResource {

    FormServer server;

    @Override
    protected void before() throws Exception {
        // one process runs every test: the app's statics start as in a new process
        DatosGo7XMLTotal.client_id = null;
        DataManager.setDatosNFC(null);
        serve(new File("stubs/server/data.json"));
    }

    interface Change {
        void apply(JSONObject data) throws Exception;
    }

    /** Changes a copy of the server's data; the server is started again on it, before the app starts. */
    void serve(Change change) throws Exception {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), UTF_8));
        change.apply(data);
        File changed = new File("target/stub-data.json");
        Files.write(changed.toPath(), data.toString().getBytes(UTF_8));
        server.stop();
        serve(changed);
    }

    private void serve(File data) throws Exception {
        server = new FormServer(0, data, new File("target/stub-server"));
        String base = "http://127.0.0.1:" + server.getPort() + "/";
        System.setProperty("go7form.baseURL", base);
        DatosGo7XMLTotal.baseURL = base;
        DatosGo7XMLTotal.apiUrl = base + "api/v1/";
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** Idles the main looper until the condition holds (answers arrive on it). */
    static void until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    /** Starts the app from Splash, with its permissions granted, and returns the screen that Splash opens. */
    static Activity start() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // a device has an id of its own and its storage mounted; the host has neither
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "5ca1ab1e0ddba11");
        return open(StartTest.afterSplash());
    }

    /** Creates, starts and resumes the screen that the intent names, as Android would. */
    static Activity open(Intent next) throws Exception {
        return Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
    }

    /** Opens the screen that activity started last. */
    static Activity follow(Activity activity) throws Exception {
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next == null) throw new AssertionError(activity.getClass().getSimpleName() + " opened no screen");
        return open(next);
    }

    /** Types the user and password on Login and presses the enter button. */
    static void enter(Activity login, String user, String password) throws InterruptedException {
        until(() -> DatosGo7XMLTotal.client_id != null);
        ((EditText) login.findViewById(R.id.etiquetaNombreUsuario)).setText(user);
        ((EditText) login.findViewById(R.id.etiquetaContrasena)).setText(password);
        login.findViewById(R.id.botonEntrarCuenta).performClick();
    }

    /** Waits until Main's sync has ended (its status line is hidden at the end). */
    static void syncEnded(Activity main) throws InterruptedException {
        until(() -> main.findViewById(R.id.estadoSincronizacion).getVisibility() == View.GONE);
    }

    /** From the app's start, logs in and returns Main. */
    Activity loggedIn(String user, String password) throws Exception {
        Activity login = start();
        enter(login, user, password);
        until(() -> shadowOf(login).peekNextStartedActivity() != null);
        return follow(login);
    }
}
