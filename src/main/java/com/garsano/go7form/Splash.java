package com.garsano.go7form;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.garsano.go7form.dataModels.DatosGo7XMLTotal;

import java.io.File;
import java.io.IOException;

/**
 * Pantalla donde se muestra la portada mientras se realizan tareas de a√±adir una base de datos y si la primera vez en la aplicacion tambien mostrar el tutorial
 */
public class Splash extends Activity {

    private SharedPreferences settings;
    public static Tracker tracker;
    public static GoogleAnalytics analytics;
    final String PREFS_NAME = "MyPrefsFile";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title request must come before setContentView, because Android rejects window
        // features once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.splash);

        analytics = GoogleAnalytics.getInstance(this);
        analytics.setLocalDispatchPeriod(1800);
        tracker = analytics.newTracker("UA-00000000-0");
        tracker.enableExceptionReporting(true);
        tracker.enableAdvertisingIdCollection(true);
        tracker.enableAutoActivityTracking(true);

        // The database helper and Utils are kept in static fields of DatosGo7XMLTotal, so they
        // outlive this activity.
        DatosGo7XMLTotal.db = new BDHelper(this);
        DatosGo7XMLTotal.utils = new Utils(this);

        Log.d("Splash", "siempre entra aqui ");
        try {

            DatosGo7XMLTotal.db.createDataBase();
            DatosGo7XMLTotal.db.creartablaLocation();

        } catch (IOException ioe) {
            // An IOException becomes an Error, so the app stops at startup instead of running
            // without its database.
            throw new Error("Unable to create database");
        }

        DatosGo7XMLTotal.path = new File(
                Environment.getExternalStorageDirectory()
                        + "/Go7XML/resources");
        if (!DatosGo7XMLTotal.path.exists()) {
            DatosGo7XMLTotal.path.mkdirs();
        }

        // Screens above 8 inches get the largest sizes, 5 to 8 inches the middle ones, and
        // anything under 5 the smallest. For example, a 10 inch tablet gets textSize 18 and
        // heightMap 100.
        if (getScreenSize() > 8) {
            DatosGo7XMLTotal.textSize = 18;
            DatosGo7XMLTotal.weight = 0.2f;
            DatosGo7XMLTotal.weightSelect = 0.6f;
            DatosGo7XMLTotal.heightMap = 100;

        } else if (getScreenSize() >= 5) {
            DatosGo7XMLTotal.textSize = 16;
            DatosGo7XMLTotal.weight = 0.25f;
            DatosGo7XMLTotal.weightSelect = 0.5f;
            DatosGo7XMLTotal.heightMap = 85;
        } else {
            DatosGo7XMLTotal.textSize = 14;
            DatosGo7XMLTotal.weight = 0.3f;
            DatosGo7XMLTotal.weightSelect = 0.4f;
            DatosGo7XMLTotal.heightMap = 70;

        }

        DatosGo7XMLTotal.avenir_book = Typeface.createFromAsset(this.getAssets(), "fonts/Avenir-Book.ttf");
        DatosGo7XMLTotal.avenir_heavy = Typeface.createFromAsset(this.getAssets(), "fonts/avenir-heavy.ttf");
        DatosGo7XMLTotal.avenir_medium = Typeface.createFromAsset(this.getAssets(), "fonts/avenir-medium.ttf");

        settings = getSharedPreferences(PREFS_NAME, 0);

        // The timer starts last, so every shared value above is set before this screen can hand
        // over.
        DatosGo7XMLTotal.verTablas();
        timer();

    }

    /**
     * Metodo para obtener el tamanio de la pantalla del terminal para poder ajustar las medidas de los elementos
     *
     * @return El tamanio de la pantalla en pulgadas.
     */
    public double getScreenSize() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();

        display.getSize(size);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        double density = dm.density * 160;

        // density * 160 gives pixels per inch. For example, 1080x1920 at density 3.0 is 480 dpi,
        // which is 2.25 by 4.0 inches, so the diagonal is sqrt(5.06 + 16) ≈ 4.59 inches and falls
        // in the smallest bucket.
        double x = Math.pow(dm.widthPixels / density, 2);
        double y = Math.pow(dm.heightPixels / density, 2);
        double screenInches = Math.sqrt(x + y);

        return screenInches;

    }

    /**
     * Metodo que espera 2 segundos y cuando pasa ese tiempo si es la primera vez que se entra se muestra el tutorial si no se va directamente al login
     */
    public void timer() {
        // Navigation runs on a background thread after a 2000 ms wait, so onCreate returns at once
        // and the splash layout stays visible.
        Thread timer = new Thread() {
            public void run() {
                try {
                    sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    // The navigation is in finally, so it still happens if the sleep is
                    // interrupted. A splash left by back, or replaced by rotation (its new
                    // instance runs its own timer), opens nothing.
                    if (Splash.this.isFinishing() || Splash.this.isDestroyed()) return;
                    String lengu = (Splash.this.getResources().getConfiguration().locale).getLanguage();
                    Log.d("LOCALIZATION", lengu);
                    // The walkthrough opens only while the first-time flag is unset and the device
                    // language is "es". The flag is cleared only on that branch, so a device that
                    // switches to Spanish later still sees the walkthrough once.
                    if (settings.getBoolean("my_first_time", true) && (lengu.equals("es"))) {

                        Log.d("Comments", "First time");

                        // commit() writes synchronously, which is acceptable off the main thread.
                        // The flag is stored before the walkthrough starts.
                        settings.edit().putBoolean("my_first_time", false).commit();
                        Intent i = new Intent(Splash.this, Walkthrough.class);
                        Splash.this.startActivity(i);
                        Splash.this.finish();
                    } else {
                        Intent i = new Intent(Splash.this, Login.class);
                        Splash.this.startActivity(i);
                        Splash.this.finish();

                    }
                }
            }
        };
        timer.start();
    }


}
