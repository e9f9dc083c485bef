/*
 * Utility methods built around one optional Context: network checks through ConnectivityManager,
 * relative-age text for a timestamp, the app's version name, and an uppercase MD5 hex string of
 * the device's ANDROID_ID. An instance made with the no-arg constructor has no context, so
 * isConnected() returns false and appVersion returns "" for it, while the other context-based
 * methods need the Context constructor. calcularTiempo measures against fechaSistema, so both
 * depend on the device clock and default locale.
 */
package com.garsano.go7form;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Metodos para comprobaciones de la aplicacion
 */
public class Utils {

    private Context mContext;

    public Utils() {
    }

    public Utils(Context con) {
        this.mContext = con;
    }

    /**
     * A network counts as up when it is connected or still connecting. A missing mobile
     * NetworkInfo counts as no mobile link, and a null context or manager gives false.
     */
    public boolean isConnected() {
        if (mContext == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        Log.d("Manager", "" + manager);
        if (manager != null) {
            boolean is3g = false;
            NetworkInfo infonet3g = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (infonet3g != null) is3g = infonet3g.isConnectedOrConnecting();
            boolean isWifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting();
            System.out.println(is3g + " net " + isWifi);
            return is3g || isWifi;
        } else {
            return false;
        }
    }

    /**
     * Same check as isConnected(), but on the given context instead of the stored one, so it also
     * works on an instance made with the no-arg constructor.
     */
    public boolean isConnected(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        Log.d("Manager", "" + manager);
        if (manager != null) {
            boolean is3g = false;
            NetworkInfo infonet3g = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (infonet3g != null) is3g = infonet3g.isConnectedOrConnecting();
            boolean isWifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting();
            System.out.println(is3g + " net " + isWifi);
            return is3g || isWifi;
        } else {
            return false;
        }
    }

    /**
     * Comprueba si hay conexion wifi
     *
     * @return true si la hay, false en caso contrario
     */
    public boolean hasWifi() {
        ConnectivityManager connMgr = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isWifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting();
        return isWifi;

    }

    /**
     * Comprueba si hay conexion 3g
     *
     * @return true si la hay, false en caso contrario
     */
    public boolean has3G() {
        ConnectivityManager connMgr = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean is3g = false;
        // Null on a device without a mobile radio, as in isConnected().
        NetworkInfo infonet3g = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (infonet3g != null) is3g = infonet3g.isConnectedOrConnecting();
        return is3g;

    }

    /**
     * Comprobar cuanto tiempo de diferencia hay con la fecha comprobada
     *
     * @param fecha fecha que se comprobara
     * @return retorna los minutos, horas o dias que hay de diferencia
     */

    public String calcularTiempo(String fecha) {
        Log.e("fechadate ", "" + fecha);

        // This minute-precision pattern also reads fechaSistema's "HH:mm:ss" text, because parse
        // stops after the minutes and ignores the trailing seconds. Both times therefore fall on
        // whole minutes, and the difference below is a multiple of 60.
        @SuppressLint("SimpleDateFormat") SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

        Date date = new Date();
        Date today = new Date();

        Log.e("fechadate ", "" + today);
        try {
            date = df.parse(fecha);
            long diffInSeconds = (df.parse(fechaSistema()).getTime() - date.getTime()) / 1000;


            // For example, 5400 s is past 3600 but under 7200, which gives hace_hora. 9000 s gives
            // hace + " 2 " + horas, since 9000 / 3600 truncates to 2. A future time gives a
            // negative difference, which lands in the first bucket as "". Seven days or more
            // returns the first ten characters of fecha.
            return diffInSeconds < 60 ? ""
                    : diffInSeconds < 120 ? mContext.getString(R.string.hace_minuto)
                    : diffInSeconds < (60 * 60) ? mContext.getString(R.string.hace) + " " + diffInSeconds / 60 + " " + mContext.getString(R.string.minutos)

                    : diffInSeconds < (120 * 60) ? mContext.getString(R.string.hace_hora)
                    : diffInSeconds < (24 * 60 * 60) ? mContext.getString(R.string.hace) + " " + diffInSeconds / (60 * 60) + " " + mContext.getString(R.string.horas)

                    : diffInSeconds < (48 * 60 * 60) ? mContext.getString(R.string.hace_dia)
                    : diffInSeconds < (7 * 24 * 60 * 60) ? mContext.getString(R.string.hace) + " " + diffInSeconds / (24 * 60 * 60) + " " + mContext.getString(R.string.dias)

                    : fecha.substring(0, 10);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Reached only when one of the two parses fails.
        return "";
    }

    /**
     * Current device time as "yyyy-MM-dd HH:mm:ss" in the default locale; calcularTiempo parses
     * this text back.
     */
    public String fechaSistema() {
        Calendar c = Calendar.getInstance();
        @SuppressLint("SimpleDateFormat") SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String fecha = df.format(c.getTime());

        return fecha;
    }

    /**
     * Returns the installed package's version name, or "" when there is no context, the package
     * name is not found or versionName is null.
     */
    public String appVersion() {

        if (mContext == null) return "";
        PackageInfo pInfo = null;
        try {
            pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String version = "";

        if (pInfo != null && pInfo.versionName != null) {
            version = pInfo.versionName;
        }
        return version;
    }


    @SuppressLint("SimpleDateFormat")
    public String dateWithDay(String date) {
        SimpleDateFormat toFecha = new SimpleDateFormat("yyyy-MM-EEE");
        // The yyyy-MM-dd part is read as a date first; unreadable input gives "".
        try {
            return toFecha.format(new SimpleDateFormat("yyyy-MM-dd").parse(date.substring(0,10)));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns 32 uppercase hex characters: ANDROID_ID run through md5, then uppercased with the
     * default locale.
     */
    public String getDeciveId() {

        String android_id = Settings.Secure.getString(mContext.getContentResolver(),
                Settings.Secure.ANDROID_ID);


        return md5(android_id).toUpperCase(Locale.getDefault());
    }

    public String md5(String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest
                    .getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (byte aMessageDigest : messageDigest) {
                // Masking with 0xFF stops negative bytes from sign-extending into eight hex
                // digits, and the loop pads to two digits. So byte 0x0A becomes "0a" and byte -1
                // becomes "ff", and the 16 digest bytes give 32 characters.
                String h = Integer.toHexString(0xFF & aMessageDigest);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Returned only when the MD5 algorithm is unavailable.
        return "";
    }
}
