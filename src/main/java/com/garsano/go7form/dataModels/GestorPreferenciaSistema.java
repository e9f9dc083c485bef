/*
 * Reads and writes app settings in the private SharedPreferences file named "preferences". The
 * settings are a user type string, an int service state, and an int flag plus body and title text
 * for a notification. Each save opens an editor and commits synchronously. Each load falls back to
 * a default when its key is absent. Every call uses a static context that each constructor
 * overwrites, so all instances use the most recently passed one.
 */
package com.garsano.go7form.dataModels;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class GestorPreferenciaSistema {


    public static final String PREFERENCES = "preferences";


    public static final String KEY_TIPO_SERVICIO = "SERVICIO";

    public static final String KEY_TIPO_USUARIO = "usuario";
    public static final String KEY_NOTIFICATION = "notification";
    public static final String KEY_NOTIFICATION_BODY = "bodynotif";
    public static final String KEY_NOTIFICATION_TITULO = "titulonotif";


    public static final String DEFAULT_TIPO = "default";
    /**
     * Static and shared by all instances. Until one instance has been built it is null, and every
     * load or save then throws NullPointerException.
     */
    static Context context;

    /**
     * Static copy of the last user type read by cargarPreferencias; guardarPreferencias does not
     * update it.
     */
    public static String tipo_usuario = "";

    public int isService = 0;

    public GestorPreferenciaSistema(Context cont) {
        context = cont;
    }


    public String cargarPreferencias() {

        SharedPreferences preferencias = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);

        // Yields "default" when no user type has ever been saved.
        tipo_usuario = preferencias.getString(KEY_TIPO_USUARIO, DEFAULT_TIPO);

        if (tipo_usuario != null)
            return tipo_usuario;
        else
            return DEFAULT_TIPO;

    }

    public int cargarEstadoServicio(){
        SharedPreferences preferencias = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);

        isService = preferencias.getInt(KEY_TIPO_SERVICIO, 0);

        // Both branches return the value just read, since the other case is already 0.
        if (isService != 0)
            return isService;
        else
            return 0;

    }

    /**
     * Returns -1 and writes nothing for an empty string; otherwise it stores the string and
     * returns 1. A null argument throws NullPointerException on length().
     */
    public int guardarPreferencias(String Usu) {
        if (Usu.length()==0){
            return -1;
        }else {
            SharedPreferences preferencias = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
            SharedPreferences.Editor sper = preferencias.edit();
            sper.putString(KEY_TIPO_USUARIO, Usu);
            // commit writes synchronously on the calling thread. Its boolean result is ignored, so
            // the method still returns 1 if the write fails.
            sper.commit();
            return 1;
        }
    }

    public void guardarPreferenciasNotification(int notificacion) {

            SharedPreferences preferencias = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
            SharedPreferences.Editor sper = preferencias.edit();
            sper.putInt(KEY_NOTIFICATION, notificacion);
            sper.commit();

    }

    public void guardarPreferenciasBodyNotification(String body) {
        Log.d("guardar body ", "entro ");

        SharedPreferences preferencias = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor sper = preferencias.edit();
        sper.putString(KEY_NOTIFICATION_BODY, body);
        sper.commit();

    }
    public void guardarPreferenciasTituloNotification(String titulo) {

        SharedPreferences preferencias = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor sper = preferencias.edit();
        sper.putString(KEY_NOTIFICATION_TITULO, titulo);
        sper.commit();

    }
    /**
     * Yields 0 when no notification flag has been saved. The body and title loaders below fall
     * back to an empty string instead.
     */
    public int cargarNotification() {

        SharedPreferences preferencias = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        int notific = preferencias.getInt(KEY_NOTIFICATION, 0);

        return notific;

    }
    public String cargarBodyNotification() {

        SharedPreferences preferencias = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String notifd = preferencias.getString(KEY_NOTIFICATION_BODY, "");

        return notifd;

    }
    public String cargarTituloNotification() {

        SharedPreferences preferencias = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String notifd = preferencias.getString(KEY_NOTIFICATION_TITULO, "");

        return notifd;

    }
    public void guardarServicio(int stado) {
        Log.d("guardando services", stado+"");
        SharedPreferences preferencias = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor sper = preferencias.edit();
        sper.putInt(KEY_TIPO_SERVICIO, stado);
        sper.commit();
    }
}
