/*
 * Holds app-wide state in static fields along with the helpers that fill it: session and login
 * values, server URLs, the currently selected project and activity, and in-memory lists built from
 * the SQLite file at myPath. cargarProyectos and cargarActividades each open that file read-only,
 * rebuild Proyectos or Actividades from a query, sort the result and close the connection, while
 * the ver* methods only write table rows to the log. changeDate and diferenciaDias turn yyyy-MM-dd
 * strings into relative day labels, and recuperarDatos copies saved credentials from preferences
 * into the session fields. myPath, context, utils, id_usuario and ID_proyecto_actual must be set
 * before the methods that read them run.
 */
package com.garsano.go7form.dataModels;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.Log;

import com.garsano.go7form.BDHelper;
import com.garsano.go7form.BGAlarmReceiver;
import com.garsano.go7form.Post;
import com.garsano.go7form.Utils;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DatosGo7XMLTotal {

    public static boolean sincronizando = false;
    public static String client_id = null;
    public static String client_secret = null;
    public static String token = null;
    public static String refreshtoken = null;
    public static boolean logueado = false;
    public static String apiVersion = null;
    public static String tokenPush = null;
    public static boolean firmaGuardada = false;
    public static boolean croquisGuardado = false;
    public static ArrayList<String> cabeceras = new ArrayList<>();
    public static int posFragment = -1;
    /**
     * Starts at -1; cargarProyectos matches G7Members.user against this value, so while it is -1
     * only projects with a member row for user -1 load.
     */
    public static int id_usuario = -1;
    public static String nombre_usuario = null;
    public static String pass_usuario = null;
    public static String nombre = null;
    public static String apellido_usuario = null;
    public static String email_usuario = null;
    public static String fecha_ultima_sync;
    public static String permisos = "";
    public static int errorRed = 0;
    public static String resultRutaOptima = "";
    public static boolean fotoBorrada = false;
    public static DatosUsuarios Usuario = new DatosUsuarios();
    public static ArrayList<DatosMiembros> Miembros = new ArrayList<>();
    public static String DB_NAME = "go7total";
    /**
     * Read once when the class loads, from the go7form.baseURL system property with a built-in
     * default; apiUrl and imageDownURL below are concatenated at that moment, so assigning baseURL
     * later leaves them built on the old base.
     */
    public static String baseURL = System.getProperty("go7form.baseURL", "https://web.formsapp.example/");
    public static String apiUrl = baseURL + "api/v1/";
    public static String imageDownURL = baseURL + "imagenes/img_incidencias/";
    public static Bitmap image = null;
    public static String nombrefoto = "";
    public static File path = null;
    public static int flagMember = 0;
    /**
     * Selects which project's rows cargarActividades loads; defaults to -1.
     */
    public static int ID_proyecto_actual = -1;
    public static int pos_proyecto_actual = -1;
    public static int ID_actividad_actual = -1;
    public static int pos_actividad_actual = -1;
    public static int ID_form_actual = -1;
    public static String name_proyecto_actual = null;
    /**
     * Starts as an empty record from the no-argument constructor rather than null.
     */
    public static DatosActividades currentActivity = new DatosActividades();
    /**
     * Replaced with a new list, not cleared in place, by cargarActividades and by five of the six
     * ver* dump methods, so references held elsewhere keep the old contents.
     */
    public static ArrayList<DatosActividades> Actividades = new ArrayList<>();
    public static ArrayList<DatosActividades> ActividadesNoSync = new ArrayList<>();
    public static ArrayList<DatosProyectos> Borradores = new ArrayList<>();
    public static ArrayList<DatosActividades> ActividadesSubir = new ArrayList<>();
    /**
     * Replaced wholesale each time cargarProyectos runs.
     */
    public static ArrayList<DatosProyectos> Proyectos = new ArrayList<>();
    public static Typeface avenir_heavy, avenir_medium, avenir_book;
    public static SharedPreferences user;
    public static SharedPreferences.Editor editor;
    public static SharedPreferences recuperar;
    public static SharedPreferences guardarDatos;
    public static FragmentManager fragmentManager;
    public static FragmentTransaction fragmentTransaction;
    public static int flagProyecto = 0;
    public static int flagActividad = 0;
    public static int fkDistritoConflicto = 0;
    public static int fkActividadConflicto = 0;
    public static String Nombre_key_field = "";
    public static ProgressDialog pDialog;
    public static ArrayList<Integer> proyectosConflictivos = new ArrayList<>();
    public static ArrayList<Integer> actividadesConflictivas = new ArrayList<>();
    public static Intent msgIntent;
    /**
     * Must be set before recuperarDatos runs, since it opens the preferences file through this.
     */
    public static Context context;
    public static Post post;
    public static BGAlarmReceiver bgReceiver;
    /**
     * diferenciaDias calls this for the current date, so it must be assigned first.
     */
    public static Utils utils;
    public static BDHelper db;
    /**
     * One shared handle reassigned by every loading and dump method; each opens its own read-only
     * connection to myPath and closes it before returning.
     */
    public static SQLiteDatabase myDataBase;
    /**
     * Filesystem path of the SQLite file that every query here opens.
     */
    public static String myPath;
    public static int heightMap;
    public static float textSize;
    public static float weight;
    public static float weightSelect;

    /**
     * Dumps six tables to the error log in a fixed order. The connection opened here is closed
     * again at once by verProyectos, which closes any open handle before reopening; as a side
     * effect Actividades ends up empty.
     */
    public static void verTablas(){
        myDataBase=SQLiteDatabase.openDatabase(DatosGo7XMLTotal.myPath, null, SQLiteDatabase.OPEN_READONLY);
        verProyectos();
        Log.e("FREE", "---------------------------");
        Log.e("FREE", "---------------------------");
        verActividades();
        Log.e("FREE", "---------------------------");
        Log.e("FREE", "---------------------------");
        verMiembros();
        Log.e("FREE", "---------------------------");
        Log.e("FREE", "---------------------------");
        verPlantillas();
        Log.e("FREE", "---------------------------");
        Log.e("FREE", "---------------------------");
        verAsignados();
        Log.e("FREE", "---------------------------");
        Log.e("FREE", "---------------------------");
        verMultimedia();
    }

    public static void verProyectos(){
        if(myDataBase!=null){
            myDataBase.close();
        }
        // Side effect: the shared activity list is reset to an empty one, as verMiembros,
        // verActividades, verAsignados and verMultimedia also do, so running any of them discards
        // loaded activities.
        DatosGo7XMLTotal.Actividades=new ArrayList<DatosActividades>();
        myDataBase = SQLiteDatabase.openDatabase(DatosGo7XMLTotal.myPath, null, SQLiteDatabase.OPEN_READONLY);
        String query="Select identifier, fk, name, id_template, owner from G7Project";
        Cursor c=myDataBase.rawQuery(query, null);
        if(c!=null){
            if (c.moveToFirst()){
                do{
                    Log.e("PROYECTOS", "id: "+c.getInt(0)+" fk: "+c.getInt(1)+" nombre: "+c.getString(2)+" plantilla: "+c.getInt(3)+" dueño: "+c.getInt(4));
                }while(c.moveToNext());
            }
            c.close();
        }
        myDataBase.close();
    }

    public static void verMiembros(){
        if(myDataBase!=null){
            myDataBase.close();
        }
        DatosGo7XMLTotal.Actividades=new ArrayList<DatosActividades>();
        myDataBase = SQLiteDatabase.openDatabase(DatosGo7XMLTotal.myPath, null, SQLiteDatabase.OPEN_READONLY);
        String query="Select identifier, user, project from G7Members";
        Cursor c=myDataBase.rawQuery(query, null);
        if(c!=null){
            if (c.moveToFirst()){
                do{
                    Log.e("MIEMBROS", "id: "+c.getInt(0)+" user: "+c.getInt(1)+" proyecto: "+c.getInt(2));
                }while(c.moveToNext());
            }
            c.close();
        }
        myDataBase.close();
    }

    public static void verActividades(){
        if(myDataBase!=null){
            myDataBase.close();
        }
        DatosGo7XMLTotal.Actividades=new ArrayList<DatosActividades>();
        myDataBase = SQLiteDatabase.openDatabase(DatosGo7XMLTotal.myPath, null, SQLiteDatabase.OPEN_READONLY);
        String query="Select identifier, fk, name, id_proyect, updated, closed from G7Activity";
        Cursor c=myDataBase.rawQuery(query, null);
        if(c!=null){
            if (c.moveToFirst()){
                do{
                    Log.e("ACTIVIDADES", "id: "+c.getInt(0)+" fk: "+c.getInt(1)+" nombre: "+c.getString(2)+" id_proyect: "+c.getInt(3)+" updated: "+c.getInt(4)+" cerrada: "+c.getInt(5));
                }while(c.moveToNext());
            }
            c.close();
        }
        myDataBase.close();
    }

    /**
     * Unlike its siblings, this leaves Actividades untouched.
     */
    public static void verPlantillas(){
        if(myDataBase!=null){
            myDataBase.close();
        }
        myDataBase = SQLiteDatabase.openDatabase(DatosGo7XMLTotal.myPath, null, SQLiteDatabase.OPEN_READONLY);
        String query="Select fk from G7Template";
        Cursor c=myDataBase.rawQuery(query, null);
        // A fresh cursor sits before the first row, so moveToNext lands on the first row just as
        // moveToFirst would, and no row is skipped.
        if (c.moveToNext()){
            do{
                Log.e("PLANTILLAS", "id: "+c.getInt(0));
            } while(c.moveToNext());
        }
        c.close();
        myDataBase.close();
    }

    public static void verAsignados(){
        if(myDataBase!=null){
            myDataBase.close();
        }
        DatosGo7XMLTotal.Actividades=new ArrayList<DatosActividades>();
        myDataBase = SQLiteDatabase.openDatabase(DatosGo7XMLTotal.myPath, null, SQLiteDatabase.OPEN_READONLY);
        String query="Select identifier, fk, project, date, completado from G7Asignados";
        Cursor c=myDataBase.rawQuery(query, null);
        if (c.moveToFirst()){
            do{
                Log.e("ASIGNADOS", "id: "+c.getInt(0)+" fk: "+c.getInt(1)+" proyecto: "+c.getInt(2)+" fecha: "+c.getString(3)+" completado: "+c.getInt(4));
            }while(c.moveToNext());
        }
        c.close();
        myDataBase.close();
    }

    /**
     * Opens the database without first closing an existing handle; inside verTablas the previous
     * method has already closed it. Rows are logged under the PROYECTOS tag.
     */
    public static void verMultimedia(){
        DatosGo7XMLTotal.Actividades=new ArrayList<DatosActividades>();
        myDataBase = SQLiteDatabase.openDatabase(DatosGo7XMLTotal.myPath, null, SQLiteDatabase.OPEN_READONLY);
        String query="Select identifier, name, user from G7Multimedia";
        Cursor c=myDataBase.rawQuery(query, null);
        if (c.moveToFirst()){
                do{
                       Log.e("PROYECTOS", "id: "+c.getInt(0)+" fichero "+c.getString(1)+" usuario: "+c.getInt(2));
                }while(c.moveToNext());
        }
        c.close();
        myDataBase.close();
    }

    /**
     * Rebuilds Proyectos with every project the current user is a member of, each with its
     * activity count and distinct member count, then sorts by name. The join yields one row per
     * matching G7Members row, so a user listed twice for one project gives that project twice.
     */
    public static void cargarProyectos(){
        DatosGo7XMLTotal.Proyectos = new ArrayList<DatosProyectos>();
        myDataBase = SQLiteDatabase.openDatabase(DatosGo7XMLTotal.myPath, null, SQLiteDatabase.OPEN_READONLY);
        String query= "Select p.identifier, p.Name, p.location, p.desc, p.id_template, p.fk from "
                +"G7Project as p, G7Members "
                +"where p.fk = G7Members.project "
                +"and G7Members.user ='"+DatosGo7XMLTotal.id_usuario+"'";
        Cursor c=myDataBase.rawQuery(query, null);
        if (c.moveToFirst()){
            do{
                int numeroActividades=0;
                int numeroMiembros=0;
                // Two count queries run per project row, and both cursors are closed once the
                // project is added. Both count by column 5, the fk that activities and members
                // name the project by.
                Cursor d=myDataBase.rawQuery("Select COUNT(*) from G7Activity where id_proyect='"+c.getInt(5)+"'", null);
                // Counting distinct users means a user listed several times for the project counts
                // once; the activity count above has no such deduplication.
                Cursor e=myDataBase.rawQuery("Select COUNT(*) from (select distinct user from G7Members where project='"+c.getInt(5)+"')", null);
                if(d.moveToFirst()){
                    numeroActividades=d.getInt(0);
                }
                if(e.moveToFirst()){
                    numeroMiembros=e.getInt(0);
                }
                // Arguments follow the DatosProyectos constructor order, so the counts are slotted
                // between query columns: name, then activity count, then location and description,
                // then member count.
                DatosProyectos dato = new DatosProyectos(
                        c.getInt(0),
                        c.getString(1),
                        numeroActividades,
                        c.getString(2),
                        c.getString(3),
                        numeroMiembros,
                        c.getInt(4),
                        c.getInt(5));
                DatosGo7XMLTotal.Proyectos.add(dato);
                d.close();
                e.close();
            } while(c.moveToNext());
        }
        c.close();
        // String.compareTo orders by UTF-16 code, so uppercase names sort before lowercase and
        // accented letters after plain ones.
        Collections.sort(DatosGo7XMLTotal.Proyectos, new Comparator<DatosProyectos>() {
            @Override
            public int compare(DatosProyectos o1, DatosProyectos o2) {
                return o1.getNombre().compareTo(o2.getNombre());
            }
        });
        myDataBase.close();
    }

    /**
     * Rebuilds Actividades from G7Activity rows whose id_proyect equals ID_proyecto_actual.
     * idPlantilla is not selected, so every loaded record has 0 there.
     */
    public static void cargarActividades(){
        DatosGo7XMLTotal.Actividades=new ArrayList<DatosActividades>();
        myDataBase = SQLiteDatabase.openDatabase(DatosGo7XMLTotal.myPath, null, SQLiteDatabase.OPEN_READONLY);
        String query= "Select identifier, fk, id_proyect, id_user, creation_date, modification_date, data, updated, username, closed, init_date, name_project, lat, lon, destacado, asignado, key_field from G7Activity where id_proyect='"+DatosGo7XMLTotal.ID_proyecto_actual+"'";
        Cursor c=myDataBase.rawQuery(query, null);
        if (c.moveToFirst()){
            do{
                DatosActividades datoInc;
                // Stays null when the data column is not valid JSON; the record is still added,
                // with dato null.
                JSONArray jsonArray=null;
                try {
                    jsonArray =new JSONArray(c.getString(6));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Column 14 becomes destacado as nonzero-means-true; indexes follow the SELECT
                // list, so adding a column there shifts every index after it.
                datoInc=new DatosActividades(c.getInt(0),c.getInt(1),c.getInt(2),c.getInt(3),c.getString(4),c.getString(5),jsonArray,c.getInt(7),c.getString(8), c.getInt(9),c.getString(10), c.getString(11), c.getString(12), c.getString(13), c.getInt(14)!=0, c.getInt(15), c.getString(16));
                DatosGo7XMLTotal.Actividades.add(datoInc);

            } while(c.moveToNext());
        }
        c.close();
        // Compares the stored text in reverse, so the lexically greater value comes first; this is
        // chronological order only when the text sorts like time, as year-first formats do.
        Collections.sort(DatosGo7XMLTotal.Actividades, new Comparator<DatosActividades>() {
            @Override
            public int compare(DatosActividades o1, DatosActividades o2) {
                return o2.getFecha_modificacion().compareTo(o1.getFecha_modificacion());
            }
        });
        myDataBase.close();
    }

    /**
     * Collects the object's keys in the order its iterator returns them, into an array sized from
     * length() before iterating. An empty object gives null rather than an empty array, so callers
     * must check for null.
     */
    public static String[] getNames(JSONObject jo){
        String[] names;
        int length = jo.length();
        if (length == 0) {
            return null;
        }
        Iterator<String> iterator = jo.keys();
        names = new String[length];
        int i = 0;
        while (iterator.hasNext()) {
            String string = iterator.next();
            names[i] = string;
            ++i;
        }
        return names;
    }

    /**
     * Turns a yyyy-MM-dd string into a label: HOY when diferenciaDias gives 0, AYER for 1 (one day
     * before the system date), MAÑANA for -1, and otherwise the date as day, full month name and
     * year, uppercased. Because diferenciaDias returns 0 when parsing fails, an unparseable date
     * yields HOY.
     */
    public static String changeDate(String fecha){
        String fechaFinal="";
        long dias=diferenciaDias(fecha);
        if(dias==0){
            fechaFinal="HOY";
        } else if(dias==1){
            fechaFinal="AYER";
        } else if(dias==-1){
            fechaFinal="MAÑANA";
        } else {
            Date date=null;
            // The Spanish locale is what makes MMMM produce Spanish month names once applyPattern
            // switches this same formatter to output.
            SimpleDateFormat mdformat = new SimpleDateFormat ("yyyy-MM-dd", new Locale("es", "ES"));
            try {
                date = mdformat.parse(fecha);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            mdformat .applyPattern("d MMMM yyyy");
            fechaFinal=mdformat.format(date);
            fechaFinal=fechaFinal.toUpperCase();

        }
        return fechaFinal;
    }

    /**
     * Returns the system date minus the given yyyy-MM-dd date, in days: a date three days earlier
     * gives 3, and a future date gives a negative number. Both sides are parsed with the same
     * pattern, so time of day drops out; utils.fechaSistema must return that format too.
     */
    public static long diferenciaDias(String dia){

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Date date1= new Date();
        Date date2= new Date();
        Date d;
        // Stays 0 if either parse fails, so a bad date reads as today.
        long longDay=0;
        try {
            d = df.parse(dia);
            date1 = d;
            date2 = df.parse(utils.fechaSistema());
            long diff = date2.getTime() - date1.getTime();
            longDay=diff;

        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Rounded to whole days, so a day of 23 or 25 hours (a daylight-saving change) still
        // counts as one.
        return Math.round(longDay / (double) TimeUnit.DAYS.toMillis(1));
    }

    /**
     * Loads saved login values from the Login preferences file into the static session fields;
     * missing keys come through as null. recuperar and guardarDatos open the same file, and editor
     * is created once from guardarDatos and then reused on later calls.
     */
    public static void recuperarDatos(){
        if (recuperar == null){
            recuperar= DatosGo7XMLTotal.context.getSharedPreferences("Login",Context.MODE_PRIVATE);
        }
        if(guardarDatos==null){
            guardarDatos= DatosGo7XMLTotal.context.getSharedPreferences("Login",Context.MODE_PRIVATE);
        }
        if(DatosGo7XMLTotal.editor==null){
            DatosGo7XMLTotal.editor = guardarDatos.edit();
        }
        Log.e(("editor"),""+DatosGo7XMLTotal.editor);
        String usuario=recuperar.getString("usuario",null);
        String clave=recuperar.getString("clave",null);
        // These locals shadow the static fields of the same names, which is why the assignments
        // below qualify the fields with the class name.
        String client_id=recuperar.getString("client_id",null);
        String client_secret=recuperar.getString("client_secret",null);
        DatosGo7XMLTotal.pass_usuario=clave;
        DatosGo7XMLTotal.nombre_usuario=usuario;
        DatosGo7XMLTotal.client_id=client_id;
        DatosGo7XMLTotal.client_secret=client_secret;
    }
}
