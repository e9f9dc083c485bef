package com.garsano.go7form;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import com.garsano.go7form.dataModels.DatosActividades;
import com.garsano.go7form.dataModels.DatosGo7XMLTotal;
import com.garsano.go7form.dataModels.DatosMultimedia;
import com.garsano.go7form.dataModels.DatosProyectos;
import com.garsano.go7form.dataModels.DatosProyectosAsignados;
import com.garsano.go7form.dataModels.DatosUsuarios;
import com.garsano.go7form.dataModels.locationModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * onCreate and onUpgrade do no schema work, so the tables come from the asset file that
 * copyDataBase writes, plus G7Location, which creartablaLocation can add at run time.
 */
public class BDHelper extends SQLiteOpenHelper {
	AlertDialog.Builder alertDialog;
	/**
	 * Compared with the value stored under SP_KEY_DB_VER; raising it makes initialize delete the
	 * existing file and copy the asset again the next time a BDHelper is built. It is also handed
	 * to SQLiteOpenHelper, whose onUpgrade is empty.
	 */
	private  static final int DATABASE_VERSION = 3;
	/**
	 * Preference key for the version of the installed copy; only createDataBase1 writes it, after
	 * a copy completes, and initialize reads it with a default of 1.
	 */
	private static  final String SP_KEY_DB_VER = "go7total";
	/**
	 * Absolute path of the database file; every openDatabase call here uses it or
	 * DatosGo7XMLTotal.myPath, which the constructor sets to the same string.
	 */
	private  String path;
	private  Context myContext;
	/**
	 * Building a BDHelper sets path, publishes it, and runs initialize, so the constructor itself
	 * may delete and recopy the database file before any other method is called.
	 */
	public BDHelper(Context contexto) {
		super(contexto, DatosGo7XMLTotal.DB_NAME, null, DATABASE_VERSION);
		myContext = contexto;
		
		//DBFILE mechanism 
	    if(Build.VERSION.SDK_INT >= 4.2)
	    {
	    	// SDK_INT is an int widened to double for this test, so API levels 5 and up take this
	    	// branch and levels 4 and below take the fixed form below.
	    	path = contexto.getApplicationInfo().dataDir + "/databases/" + DatosGo7XMLTotal.DB_NAME;
		}
	    else
	    {
	    	// Fixed-form path under the package's data directory, used on the lowest SDK levels.
	    	path = "/data/data/" + contexto.getPackageName() + "/databases/" + DatosGo7XMLTotal.DB_NAME;
		}
	    
		// Shared through the static field so methods that open DatosGo7XMLTotal.myPath reach the
		// same file as those that open path.
		DatosGo7XMLTotal.myPath = path;
		
		
		// Must run after path is set, because the copy that initialize may trigger writes to path.
		initialize();
	}

	//DBFILE mechanism block
	public void createDataBase() throws IOException {
		// Called from open(): an existing file is left untouched, and only a missing or unopenable
		// one is replaced by the asset copy.
		boolean dbExist = checkDataBase();
		if (dbExist) {
			Log.d("Reading BD: ", "si existe");
		} else {
			// Llamando a este método se crea la base de datos vacía en la ruta
			// por defecto del sistema
			// De esta manera podremos sobreescribirla con nuestra base de datos.
			Log.d("Reading BD: ", "no existe");
			// Lets SQLiteOpenHelper create a database at its default location first, so the target
			// exists before copyDataBase writes over it.
			getReadableDatabase();
			try {
				copyDataBase();
			} catch (IOException e) {
				// The IOException is turned into an Error, which the IOException handler in open()
				// does not catch, so a failed copy propagates to open()'s caller.
				throw new Error("Error copiando Base de Datos");
			}
		}
	}

	/**
	 * Existence test by opening the file read-only: an SQLiteException (missing or unreadable
	 * file) leaves checkDB null and gives false; a successful open is closed at once and gives
	 * true.
	 */
	private boolean checkDataBase() {
		SQLiteDatabase checkDB = null;
		try {
			checkDB = SQLiteDatabase.openDatabase(path, null,
					SQLiteDatabase.OPEN_READONLY);
		} catch (SQLiteException e) {
			// si llegamos aqui es porque la base de datos no existe todavía.
		}
		if (checkDB != null) {
			checkDB.close();
		}
		return checkDB != null;
	}
	

	
	/**
	 * Two passes: if a file exists but its recorded version differs from DATABASE_VERSION it is
	 * deleted; then, if no file remains, a fresh copy is made. Example: a stored 2 against
	 * DATABASE_VERSION 3 deletes and recopies; if the delete fails the old file is still there,
	 * the second test finds it, and nothing is copied.
	 */
	private void initialize() {
	    if (databaseExists())
	    {
	        // An install that never recorded a version reads as 1, which with DATABASE_VERSION at
	        // 3 counts as outdated and is recopied.
	        int dbVersion = PreferenceManager.getDefaultSharedPreferences(myContext).getInt(SP_KEY_DB_VER, 1);
	        
	        Log.w("dbVersion", "dbversion:" + dbVersion);
	        
	        if (DATABASE_VERSION != dbVersion)
	        {           
	        	// dbFile only feeds the log line; the delete goes through the file at
	        	// DatosGo7XMLTotal.myPath.
	        	File dbFile = myContext.getDatabasePath(DatosGo7XMLTotal.DB_NAME);
	        	File file = new File(DatosGo7XMLTotal.myPath);
	        	Log.w("difdbversion", "entro");
	        	Log.w("difdbversion", "" + dbFile.lastModified());
	            	if(!file.delete()){
	                Log.w("", "Unable to update database");
	            }
	            else
	            {
	            	Log.w("", "Se elimino");
	            }
	        }
	    }    
	    // A second test rather than an else, so a file deleted just above is recreated in the same
	    // call.
	    if (!databaseExists())
	    {
	        try {
				// Only an IOException is printed here; a failed copy inside createDataBase1 is
				// rethrown as Error, which passes this catch and leaves the constructor.
				createDataBase1();
			} catch (IOException e) {
				e.printStackTrace();
			}
	    }
	}
	
	/**
	 * Checks the location Context.getDatabasePath gives for DB_NAME, and only that a file is
	 * present there, so an empty or half-written file counts as existing.
	 */
	private boolean databaseExists()
	{
	    File dbFile = myContext.getDatabasePath(DatosGo7XMLTotal.DB_NAME);
	    return dbFile.exists();
	}
	
	/**
	 * Copy used at construction: when no file is present it creates one through the helper,
	 * overwrites it with the asset and only then records DATABASE_VERSION, so the version is never
	 * stored for a copy that did not finish.
	 */
	public void createDataBase1() throws IOException{ 
	    boolean mDataBaseExist = databaseExists();
	    if(!mDataBaseExist){
	        this.getReadableDatabase();
	        // Releases the helper's own connection so the file is not held open while the copy
	        // overwrites it.
	        this.close();
	        try {
	            copyDataBase();
	            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(myContext);
	            SharedPreferences.Editor editor = prefs.edit();
	            editor.putInt(SP_KEY_DB_VER, DATABASE_VERSION);
	            // commit writes synchronously, so the version is stored before the method returns.
	            editor.commit();
	            Log.e(SP_KEY_DB_VER, "createDatabase database created");
	        } catch (IOException mIOException) {
	            throw new Error("ErrorCopyingDataBase");
	        }
	    }
	}

	/**
	 * Streams the asset named DB_NAME into path in 1024-byte chunks, replacing whatever file is
	 * there.
	 */
	private void copyDataBase() throws IOException {
		// Abrimos el fichero de base de datos como entrada
		InputStream myInput = myContext.getAssets().open(DatosGo7XMLTotal.DB_NAME); 																				
		// Ruta a la base de datos vacía recién creada
		String outFileName = path; 
		// Abrimos la base de datos vacía como salida
		OutputStream myOutput = new FileOutputStream(outFileName); 
		// Transferimos los bytes desde el fichero de entrada al de salida
		byte[] buffer = new byte[1024];
		int length;
		// read returns -1 at the end of the asset; the > 0 test also stops on a zero-length read.
		while ((length = myInput.read(buffer)) > 0) {
			myOutput.write(buffer, 0, length);
		}
		// Liberamos los streams
		myOutput.flush();
		myOutput.close();
		myInput.close();
	}

	/**
	 * Makes sure the file exists (copying the asset if needed), then opens it read-write into the
	 * shared DatosGo7XMLTotal.myDataBase for callers that work on that field directly.
	 */
	public void open() throws SQLException {
		try {

			this.createDataBase();

			Log.e("DB", "Data Base abierta correctamente");
		} catch (IOException ioe) {
			throw new Error("Ha sido imposible crear la Base de Datos");
		}

		// Abrimos la base de datos
		DatosGo7XMLTotal.myDataBase = SQLiteDatabase.openDatabase(path, null,
				SQLiteDatabase.OPEN_READWRITE);
	
	}

	/**
	 * Closes the shared static connection as well as the helper's own, so closing any BDHelper
	 * ends whatever connection the other methods left in DatosGo7XMLTotal.myDataBase.
	 */
	@Override
	public synchronized void close() {

		if (DatosGo7XMLTotal.myDataBase != null)
			DatosGo7XMLTotal.myDataBase.close();

		super.close();

	}

	/**
	 * Only logs: no tables are created here because the file's contents come from the asset copy.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.d("oncreate", "entro");
	}

	/**
	 * Empty: version changes are handled by initialize deleting and recopying the file, not by
	 * migrating in place.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	// Métodos propios

	/*
	 * Al crear un usuario automaticamente se cambian los datos globales
	 */
	public boolean crearUsuario(int fk, String usuario, String pass,
			String token, String refreshtoken, int tresg) {
		// Inserts a G7User row with the hashed password; only when insert returns a positive row
		// id does DatosGo7XMLTotal.id_usuario become fk and true come back. A failed insert
		// returns -1, which leaves the global user unchanged and gives false.
		boolean result = false;
		// Any connection left in the shared field is closed before the field is overwritten; most
		// methods below open the same way.
		if (DatosGo7XMLTotal.myDataBase != null) {
			DatosGo7XMLTotal.myDataBase.close();
		}

		DatosGo7XMLTotal.myDataBase = SQLiteDatabase.openDatabase(path, null,
				SQLiteDatabase.OPEN_READWRITE);
		ContentValues nuevo_registro = new ContentValues();
		nuevo_registro.put("token", token);
		nuevo_registro.put("refreshtoken", refreshtoken);
		nuevo_registro.put("fk", fk);
		// Stored as an MD5 hex string; existeUsuario hashes the typed password with the same md5
		// call so the two can be compared inside the SQL query.
		nuevo_registro.put("password", DatosGo7XMLTotal.db
				.md5(pass));
		nuevo_registro.put("userName", usuario);
		nuevo_registro.put("sync_3g", tresg);
		long correcto = DatosGo7XMLTotal.myDataBase.insert("G7User", null,
				nuevo_registro);
		if (correcto > 0) {
			DatosGo7XMLTotal.myDataBase.close();
			DatosGo7XMLTotal.id_usuario = fk;
			result = true;
		} else {
			DatosGo7XMLTotal.myDataBase.close();
		}
		return result;
	}

	/**
	 * Adds G7Location when the asset database does not have it; identifier INTEGER PRIMARY KEY
	 * makes that column the rowid, so insertLocalization can leave it out and still get an
	 * assigned value. The connection opened here is left open on return.
	 */
	public void creartablaLocation() {
		String sql = "CREATE TABLE IF NOT EXISTS G7Location("
				+ "'userid' NUMERIC," + "'latitud' TEXT,"
				+ "'longitud' TEXT,"
				+ "'enviados' NUMERIC,"
				+ "'fecha' TEXT ,"
				+ "'identifier' INTEGER PRIMARY KEY)";
		if (DatosGo7XMLTotal.myDataBase != null) {
			DatosGo7XMLTotal.myDataBase.close();
		}

		DatosGo7XMLTotal.myDataBase = SQLiteDatabase.openDatabase(path, null,
				SQLiteDatabase.OPEN_READWRITE);
		try {
			// IF NOT EXISTS turns a repeated call into a no-op; any other failure is only logged,
			// so the caller gets no signal.
			DatosGo7XMLTotal.myDataBase.execSQL(sql);
		} catch (SQLException e) {
			Log.d("exepcion", "" + e.getCause());
		}
	}

	public boolean actualizarUsuario(int fk, String usuario, String pass,
			String token, String refreshtoken, int tresg) {
		// Update-first upsert keyed by fk: when exactly one row changes it returns true; otherwise
		// it inserts through crearUsuario and returns false. Example: the first login for fk 12
		// updates 0 rows, so a row is inserted and false is returned even if that insert
		// succeeded. fk is not among the updated values, so an update never changes a user's key.
		boolean result = true;
		if (DatosGo7XMLTotal.myDataBase != null) {
			DatosGo7XMLTotal.myDataBase.close();
		}

		DatosGo7XMLTotal.myDataBase = SQLiteDatabase.openDatabase(path, null,
				SQLiteDatabase.OPEN_READWRITE);
		ContentValues nuevo_registro = new ContentValues();
		nuevo_registro.put("token", token);
		nuevo_registro.put("refreshtoken", refreshtoken);
		nuevo_registro.put("password", DatosGo7XMLTotal.db
				.md5(pass));
		nuevo_registro.put("userName", usuario);
		nuevo_registro.put("sync_3g", tresg);

		long correcto = DatosGo7XMLTotal.myDataBase.update("G7User",
				nuevo_registro, "fk= '" + fk + "'", null);

		if (correcto == 1) {
			DatosGo7XMLTotal.myDataBase.close();
		} else {
			DatosGo7XMLTotal.myDataBase.close();
			crearUsuario(fk, usuario, pass, token, refreshtoken, tresg);
			// Set after crearUsuario, so id_usuario becomes fk even when that insert failed; a
			// successful update above leaves id_usuario as it was.
			DatosGo7XMLTotal.id_usuario = fk;
			result = false;
		}
		return result;
	}

	public boolean existeAsignado(int fk) {
		// True when G7Asignados holds a row with this fk; the selected column is fk itself,
		// matched to a literal value, so any matching row passes the non-NULL test.
		boolean result = true;
		if (DatosGo7XMLTotal.myDataBase != null) {
			DatosGo7XMLTotal.myDataBase.close();
		}

		DatosGo7XMLTotal.myDataBase = SQLiteDatabase.openDatabase(path, null,
				SQLiteDatabase.OPEN_READONLY);
		Cursor c = DatosGo7XMLTotal.myDataBase
				.rawQuery("Select fk from G7Asignados where fk='" + fk + "'",
						null);
		if (c.moveToFirst() && !c.isNull(0)) {
			result = true;
		} else {
			result = false;
		}
		DatosGo7XMLTotal.myDataBase.close();
		c.close();
		return result;
	}

	public boolean deleteAsignado(int asignado) {
		// Deletes every G7Asignados row with this fk and returns true when at least one was
		// removed; no match gives false.
		boolean result = false;
		if (DatosGo7XMLTotal.myDataBase != null) {
			DatosGo7XMLTotal.myDataBase.close();
		}

		DatosGo7XMLTotal.myDataBase = SQLiteDatabase.openDatabase(path, null,
				SQLiteDatabase.OPEN_READWRITE);
		int resp = DatosGo7XMLTotal.myDataBase.delete("G7Asignados", "fk='"
				+ asignado + "'", null);
		if (resp > 0) {
			result = true;
			DatosGo7XMLTotal.myDataBase.close();
		} else {
			DatosGo7XMLTotal.myDataBase.close();
		}
		return result;
	}

	public boolean deleteAsignadoNoComplete(int asignado) {
		// Same as deleteAsignado but limited to rows with completado = '0', so completed
		// assignments stay in the table.
		boolean result = false;
		if (DatosGo7XMLTotal.myDataBase != null) {
			DatosGo7XMLTotal.myDataBase.close();
		}

		DatosGo7XMLTotal.myDataBase = SQLiteDatabase.openDatabase(path, null,
				SQLiteDatabase.OPEN_READWRITE);
		int resp = DatosGo7XMLTotal.myDataBase.delete("G7Asignados", "fk='"
				+ asignado + "' and completado = '0'", null);
		if (resp > 0) {
			result = true;
			DatosGo7XMLTotal.myDataBase.close();
		} else {
			DatosGo7XMLTotal.myDataBase.close();
		}
		return result;
	}

	public boolean deleteActividad(int actividad) {
		// Deletes the G7Activity row whose identifier matches; true only when something was
		// removed.
		boolean result = false;
		if (DatosGo7XMLTotal.myDataBase != null) {
			DatosGo7XMLTotal.myDataBase.close();
		}

		DatosGo7XMLTotal.myDataBase = SQLiteDatabase.openDatabase(path, null,
				SQLiteDatabase.OPEN_READWRITE);
		int resp = DatosGo7XMLTotal.myDataBase.delete("G7Activity",
				"identifier='" + actividad + "'", null);
		if (resp > 0) {
			result = true;
			DatosGo7XMLTotal.myDataBase.close();
		} else {
			DatosGo7XMLTotal.myDataBase.close();
		}
		return result;
	}

	public boolean deleteAllActividadSync() {
		// Removes every uploaded activity (updated = '1') of all users and projects at once; false
		// when none matched.
		boolean result = false;
		if (DatosGo7XMLTotal.myDataBase != null) {
			DatosGo7XMLTotal.myDataBase.close();
		}

		DatosGo7XMLTotal.myDataBase = SQLiteDatabase.openDatabase(path, null,
				SQLiteDatabase.OPEN_READWRITE);
		int resp = DatosGo7XMLTotal.myDataBase.delete("G7Activity",
				"updated='1'", null);
		if (resp > 0) {
			result = true;
			DatosGo7XMLTotal.myDataBase.close();
		} else {
			DatosGo7XMLTotal.myDataBase.close();
		}
		return result;
	}

	public boolean deleteMember(int id_member) {
		// Removes the G7Members row with this identifier; a value of 0 or below skips the delete
		// and returns false, though the database is still opened and closed on that branch.
		boolean result = false;
		if (DatosGo7XMLTotal.myDataBase != null) {
			DatosGo7XMLTotal.myDataBase.close();
		}
		DatosGo7XMLTotal.myDataBase = SQLiteDatabase.openDatabase(path, null,
				SQLiteDatabase.OPEN_READWRITE);
		if (id_member > 0) {

			int resp = DatosGo7XMLTotal.myDataBase.delete("G7Members",
					"identifier='" + id_member + "'", null);
			if (resp > 0) {
				result = true;
				DatosGo7XMLTotal.myDataBase.close();
			} else {
				DatosGo7XMLTotal.myDataBase.close();
			}

		} else {
			// The field was assigned just above, so on this branch it is never null and the close
			// always runs.
			if (DatosGo7XMLTotal.myDataBase != null) {
				DatosGo7XMLTotal.myDataBase.close();
			}
		}

		return result;
	}

	public boolean deleteMemberProject(int project) {
		// Removes the current user's membership (DatosGo7XMLTotal.id_usuario) in one project; a
		// project value of 0 or below returns false without deleting.
		boolean result = false;
		if (DatosGo7XMLTotal.myDataBase != null) {
			DatosGo7XMLTotal.myDataBase.close();
		}
		DatosGo7XMLTotal.myDataBase = SQLiteDatabase.openDatabase(path, null,
				SQLiteDatabase.OPEN_READWRITE);
		if (project > 0) {

			int resp = DatosGo7XMLTotal.myDataBase.delete("G7Members",
					"user='" + DatosGo7XMLTotal.id_usuario + "' and project='"
							+ project + "'", null);
			if (resp > 0) {
				result = true;
				DatosGo7XMLTotal.myDataBase.close();
			} else {
				DatosGo7XMLTotal.myDataBase.close();
			}

		} else {
			if (DatosGo7XMLTotal.myDataBase != null) {
				DatosGo7XMLTotal.myDataBase.close();
			}
		}

		return result;
	}

	/* Proyectos que ya tenian el miembro */
	public JSONArray proyectosMiembro() {
		// Lists the project ids the current user belongs to in G7Members, one entry per membership
		// row with duplicates kept; compararProyectos uses it as the old list.
		if (DatosGo7XMLTotal.myDataBase != null) {
			DatosGo7XMLTotal.myDataBase.close();
		}

		DatosGo7XMLTotal.myDataBase = SQLiteDatabase.openDatabase(path, null,
				SQLiteDatabase.OPEN_READONLY);

		JSONArray proyectosViejos = new JSONArray();
		Cursor d = DatosGo7XMLTotal.myDataBase
				.rawQuery("Select project from G7Members where user='"
						+ DatosGo7XMLTotal.id_usuario + "'", null);

		while (d.moveToNext()) {
			proyectosViejos.put(d.getInt(0));
		}
		d.close();

		DatosGo7XMLTotal.myDataBase.close();

		return proyectosViejos;
	}

	/*
	 * Proyectos que ya tenia el miembro y ahora no tiene porque lo han
	 * quitado...
	 */
	public void compararProyectos(JSONArray proyectosNuevos)
			throws JSONException {
		// Every stored project missing from proyectosNuevos loses the current user's membership.
		// Example: stored [3, 5, 8] against new [3, 8] calls deleteMemberProject(5) once. Projects
		// new to the list are not added here, and a value getInt cannot read raises JSONException
		// to the caller.
		ArrayList<Integer> viejos = jsonarrayToArrayList(proyectosMiembro());
		ArrayList<Integer> nuevos = jsonarrayToArrayList(proyectosNuevos);

		for (int i = 0; i < viejos.size(); i++) {
			// contains compares boxed Integers with equals, so equal ids match even when they are
			// different Integer objects.
			if (!(nuevos.contains(viejos.get(i)))) {
				deleteMemberProject(viejos.get(i));
			}
		}
	}

	public ArrayList<Integer> jsonarrayToArrayList(JSONArray array)
			throws JSONException {
		// A null array gives an empty list; getInt accepts numbers and numeric strings and throws
		// JSONException for anything else, which reaches the caller.
		ArrayList<Integer> list = new ArrayList<Integer>();
		if (array != null) {
			int len = array.length();
			for (int i = 0; i < len; i++)
				list.add(array.getInt(i));
		}

		return list;
	}

	public boolean deleteMemberServer(int id_user) {
		// Removes every membership of the given user in any project; an id of 0 or below skips the
		// delete and returns false.
		boolean result = false;
		if (DatosGo7XMLTotal.myDataBase != null) {
			DatosGo7XMLTotal.myDataBase.close();
		}
		DatosGo7XMLTotal.myDataBase = SQLiteDatabase.openDatabase(path, null,
				SQLiteDatabase.OPEN_READWRITE);
		if (id_user > 0) {

			int resp = DatosGo7XMLTotal.myDataBase.delete("G7Members",
					"user='" + id_user + "'", null);
			if (resp > 0) {
				result = true;
				DatosGo7XMLTotal.myDataBase.close();
			} else {
				DatosGo7XMLTotal.myDataBase.close();
			}

		} else {
			if (DatosGo7XMLTotal.myDataBase != null) {
				DatosGo7XMLTotal.myDataBase.close();
			}
		}

		return result;
	}

	public boolean updateActividadSubida(String id, int updated) {
		// Sets the updated flag of one activity, passing id as a bound argument; true only when
		// exactly one row changed, so an unknown identifier returns false.
		boolean result = true;
		if (DatosGo7XMLTotal.myDataBase != null) {
			DatosGo7XMLTotal.myDataBase.close();
		}

		DatosGo7XMLTotal.myDataBase = SQLiteDatabase.openDatabase(path, null,
				SQLiteDatabase.OPEN_READWRITE);
		ContentValues nueva_actividad = new ContentValues();
		nueva_actividad.put("updated", updated);
		long correcto = DatosGo7XMLTotal.myDataBase.update("G7Activity",
				nueva_actividad, "identifier= ?", new String[] { String.valueOf(id) });
		if (correcto == 1) {
			DatosGo7XMLTotal.myDataBase.close();
		} else {
			DatosGo7XMLTotal.myDataBase.close();
			// La incidencia no existia
			result = false;
		}
		return result;
	}

	public boolean existeUsuario(String usuario, String clave) {
		boolean existe;
		// Login check: looks for a G7User row whose userName and hashed password both match, and
		// on a hit loads that row's data into the globals through getUsertoken. Only the first
		// matching row is used.
		boolean result = true;
		if (DatosGo7XMLTotal.myDataBase != null) {
			DatosGo7XMLTotal.myDataBase.close();
		}
		DatosGo7XMLTotal.myDataBase = SQLiteDatabase.openDatabase(path, null,
				SQLiteDatabase.OPEN_READONLY);

		Cursor c = DatosGo7XMLTotal.myDataBase
				.rawQuery(
						"Select identifier, contract, fk from G7User where userName=? and password=?",
						new String[] { String.valueOf(usuario),
								DatosGo7XMLTotal.db.md5(clave) });
		if (c.moveToFirst() && !c.isNull(0)) {
			existe = true;
		} else {
			existe = false;
		}
		if (existe) {
			int id = c.getInt(0);
			DatosGo7XMLTotal.myDataBase.close();
			c.close();
			// Passes the row's identifier, which getUsertoken then stores in
			// DatosGo7XMLTotal.id_usuario.
			getUsertoken(id);
		} else {
			c.close();
			DatosGo7XMLTotal.myDataBase.close();
			result = false;
		}
		return result;
	}

	/* Funcion que va actualizando los datos globales del usuario */
	public void getUsertoken(int id) {
		// Copies token, userName and refreshtoken of the row with this identifier into the globals
		// and sets id_usuario to id; when no row matches, all four globals keep their previous
		// values.
		if (DatosGo7XMLTotal.myDataBase != null) {
			DatosGo7XMLTotal.myDataBase.close();
		}
		DatosGo7XMLTotal.myDataBase = SQLiteDatabase.openDatabase(path, null,
				SQLiteDatabase.OPEN_READONLY);
		Cursor c = DatosGo7XMLTotal.myDataBase
				.rawQuery(
						"Select token, userName, refreshtoken from G7User where identifier='"
								+ id + "'", null);
		if (c.moveToFirst()) {
			DatosGo7XMLTotal.token = c.getString(0);
			DatosGo7XMLTotal.nombre_usuario = c.getString(1);
			DatosGo7XMLTotal.refreshtoken = c.getString(2);
			DatosGo7XMLTotal.id_usuario = id;
		}
		DatosGo7XMLTotal.myDataBase.close();
		c.close();
	}

	public JSONArray listadoActividadesSubir() {

		// Rebuilds DatosGo7XMLTotal.ActividadesSubir with every closed (closed = '1') and not yet
		// uploaded (updated = '0') activity of each project the current user belongs to. Results
		// are read from ActividadesSubir; the returned JSONArray stays empty.
		DatosGo7XMLTotal.ActividadesSubir = new ArrayList<DatosActividades>();
		DatosActividades datoInc;
		JSONArray listadoIncidencias = new JSONArray();

		DatosGo7XMLTotal.myDataBase = SQLiteDatabase.openDatabase(path, null,
				SQLiteDatabase.OPEN_READONLY);

		// Projecto
		Cursor d = DatosGo7XMLTotal.myDataBase
				.rawQuery("Select project from G7Members where user='"
						+ DatosGo7XMLTotal.id_usuario + "'", null);

		// One inner query per membership row on the same connection, so a project listed twice for
		// the user adds its activities twice.
		while (d.moveToNext()) {

			// Busco las actividades con closed=1, updated=0
			Cursor e = DatosGo7XMLTotal.myDataBase
					.rawQuery(
							"Select identifier, fk, id_proyect, id_user, creation_date, modification_date, data, updated, username, closed, form_id, init_date, name_project, lat, lon, destacado, asignado, key_field from G7Activity where updated='0' and id_proyect ='"
									+ d.getInt(0) + "' and closed='1'", null);

			while (e.moveToNext()) {

				// Paso el Data de cadena a JosnArray
				JSONArray jsonArray = null;
				try {
					// data holds the activity's answers as JSON text; if it does not parse, the
					// activity is still added with a null array.
					jsonArray = new JSONArray(e.getString(6));
				} catch (JSONException e1) {
					e1.printStackTrace();
				}

				// The indexes follow the SELECT order, from 0 identifier to 17 key_field;
				// destacado at 15 becomes a boolean through != 0.
				datoInc = new DatosActividades(e.getInt(0), e.getInt(1),
						e.getInt(2), e.getInt(3), e.getString(4),
						e.getString(5), jsonArray, e.getInt(7),
						e.getString(8), e.getInt(9), e.getInt(10),
						e.getString(11), e.getString(12), e.getString(13),
						e.getString(14), (e.getInt(15) != 0), e.getInt(16),
						e.getString(17));

				DatosGo7XMLTotal.ActividadesSubir.add(datoInc);
			}
			e.close();
		}
		d.close();
		DatosGo7XMLTotal.myDataBase.close();
		return listadoIncidencias;
	}

	public boolean guardarActividad(int fk, int id_project, int usuario,
			String fecha_creacion, String fecha_modificacion, JSONArray datos,
			int update, String nombre, String nombreUsuario, int cerrada) {

		// Insert or update chosen by DatosGo7XMLTotal.ID_actividad_actual: -1 inserts a new row
		// that also gets creation_date and fk; any other value updates that row, and true then
		// needs exactly one changed row.
		if (DatosGo7XMLTotal.myDataBase != null) {
			DatosGo7XMLTotal.myDataBase.close();
		}
		DatosGo7XMLTotal.myDataBase = SQLiteDatabase.openDatabase(path, null,
				SQLiteDatabase.OPEN_READWRITE);
		boolean result;
		ContentValues nueva_actividad = new ContentValues();

		nueva_actividad.put("id_proyect", id_project);
		nueva_actividad.put("id_user", usuario);
		nueva_actividad.put("modification_date", fecha_modificacion);
		nueva_actividad.put("data", datos.toString());
		nueva_actividad.put("updated", update);
		nueva_actividad.put("name", nombre);
		nueva_actividad.put("username", nombreUsuario);
		nueva_actividad.put("closed", cerrada);

		if (DatosGo7XMLTotal.ID_actividad_actual == -1) {
			nueva_actividad.put("creation_date", fecha_creacion);
			nueva_actividad.put("fk", fk);
			int id = (int) DatosGo7XMLTotal.myDataBase.insert("G7Activity",
					null, nueva_actividad);
			if (id > 0) {
				// The new rowid, cast to int, becomes the current activity, so later saves in the
				// same state update this row instead of inserting another.
				DatosGo7XMLTotal.ID_actividad_actual = id;
				DatosGo7XMLTotal.verActividades();
				DatosGo7XMLTotal.myDataBase.close();
				result = true;
			} else {
				DatosGo7XMLTotal.myDataBase.close();
				result = false;
			}
		} else {
			// creation_date and fk are not part of this update, so the stored values stay.
			long correcto = DatosGo7XMLTotal.myDataBase.update("G7Activity",
					nueva_actividad, "identifier= '"
							+ DatosGo7XMLTotal.ID_actividad_actual + "'", null);
			if (correcto == 1) {
				DatosGo7XMLTotal.myDataBase.close();
				result = true;
			} else {
				DatosGo7XMLTotal.myDataBase.close();
				result = false;
			}
		}
		return result;

	}

	public boolean guardarActividad(int fk, int id_project, int usuario,
			String fecha_creacion, String fecha_modificacion, JSONArray datos,
			int update, String nombre, String nombreUsuario, int cerrada,
			int ifForm, String fechaInicio, String nombreProyecto,
			String lat, String lon, boolean destacado, String keyField, int asignado) {

		// Same insert-or-update rule as the shorter overload, over more columns; an update only
		// rewrites content, state, position, destacado, key_field and asignado.
		if (DatosGo7XMLTotal.myDataBase != null) {
			DatosGo7XMLTotal.myDataBase.close();
		}
		DatosGo7XMLTotal.myDataBase = SQLiteDatabase.openDatabase(path, null,
				SQLiteDatabase.OPEN_READWRITE);
		boolean result;
		ContentValues nueva_actividad = new ContentValues();

		nueva_actividad.put("modification_date", fecha_modificacion);
		nueva_actividad.put("data", datos.toString());
		nueva_actividad.put("updated", update);
		nueva_actividad.put("name", nombre);
		nueva_actividad.put("closed", cerrada);
		nueva_actividad.put("lat", lat);
		nueva_actividad.put("lon", lon);
		// SQLite stores the boolean as 1 or 0, which is why readers test destacado = 1 or getInt
		// != 0.
		nueva_actividad.put("destacado", destacado);
		nueva_actividad.put("key_field", keyField);
		nueva_actividad.put("asignado", asignado);

		// Los datos de creación solo se guardan al insertar una actividad nueva
		if (DatosGo7XMLTotal.ID_actividad_actual == -1) {
			nueva_actividad.put("id_user", usuario);
			nueva_actividad.put("username", nombreUsuario);
			nueva_actividad.put("id_proyect", id_project);
			nueva_actividad.put("name_project", nombreProyecto);
			nueva_actividad.put("init_date", fechaInicio);
			nueva_actividad.put("creation_date", fecha_creacion);
			nueva_actividad.put("form_id", ifForm);
			
			nueva_actividad.put("fk", fk);
			int id = (int) DatosGo7XMLTotal.myDataBase.insert("G7Activity",
					null, nueva_actividad);
			if (id > 0) {
				DatosGo7XMLTotal.ID_actividad_actual = id;

				DatosGo7XMLTotal.verActividades();

				DatosGo7XMLTotal.myDataBase.close();
				result = true;
			} else {
				DatosGo7XMLTotal.myDataBase.close();
				result = false;
			}
		} else {
			long correcto = DatosGo7XMLTotal.myDataBase.update("G7Activity",
					nueva_actividad, "identifier= '"
							+ DatosGo7XMLTotal.ID_actividad_actual + "'", null);
			if (correcto == 1) {
				DatosGo7XMLTotal.myDataBase.close();
				result = true;
			} else {
				DatosGo7XMLTotal.myDataBase.close();
				result = false;
			}
		}
		return result;

	}

	public boolean guardarProyecto(int fk, String nombre, String localizacion,
			String descripcion, int plantilla, int owner) {
		// Insert or update chosen by DatosGo7XMLTotal.ID_proyecto_actual: -1 inserts the project
		// with fk and then a G7Members row linking the current user to it, returning true only
		// when both inserts succeed; any other value updates the project with that identifier.
		if (DatosGo7XMLTotal.myDataBase != null) {
			DatosGo7XMLTotal.myDataBase.close();
		}
		DatosGo7XMLTotal.myDataBase = SQLiteDatabase.openDatabase(path, null,
				SQLiteDatabase.OPEN_READWRITE);
		boolean result;
		ContentValues nuevo_proyecto = new ContentValues();

		nuevo_proyecto.put("name", nombre);
		nuevo_proyecto.put("location", localizacion);
		nuevo_proyecto.put("desc", descripcion);
		nuevo_proyecto.put("id_template", plantilla);
		nuevo_proyecto.put("owner", owner);
		if (DatosGo7XMLTotal.ID_proyecto_actual == -1) {
			nuevo_proyecto.put("fk", fk);
			long correcto = DatosGo7XMLTotal.myDataBase.insert("G7Project",
					null, nuevo_proyecto);
			if (correcto > 0) {

				Cursor c = DatosGo7XMLTotal.myDataBase
						.rawQuery(
								"Select max(identifier) from G7Project", null);
				if (c.moveToFirst()) {
					ContentValues nuevo_miembro = new ContentValues();
					nuevo_miembro.put("user", DatosGo7XMLTotal.id_usuario);
					// Membership points at the project's fk, the same key cargarProyectos joins on
					// (p.fk = G7Members.project).
					nuevo_miembro.put("project", fk);
					c.close();
					correcto = DatosGo7XMLTotal.myDataBase.insert("G7Members",
							null, nuevo_miembro);
					if (correcto > 0) {
						DatosGo7XMLTotal.myDataBase.close();
						result = true;
					} else {
						DatosGo7XMLTotal.myDataBase.close();
						result = false;
					}
				} else {
					c.close();
					DatosGo7XMLTotal.myDataBase.close();
					result = false;
				}
			} else {
				DatosGo7XMLTotal.myDataBase.close();
				result = false;
			}
		} else {
			// This path changes only name, location, desc, id_template and owner; fk is left as
			// stored.
			long correcto = DatosGo7XMLTotal.myDataBase.update("G7Project",
					nuevo_proyecto, "identifier= '"
							+ DatosGo7XMLTotal.ID_proyecto_actual + "'", null);
			if (correcto == 1) {
				DatosGo7XMLTotal.myDataBase.close();
				result = true;
			} else {
				DatosGo7XMLTotal.myDataBase.close();
				result = false;
			}
		}
		return result;
	}

	public boolean actualizarProyecto(int fk, String nombre,
			String localizacion, String descripcion, int plantilla, int owner) {
		// Update-first upsert keyed by fk: when not exactly one row changes it returns
		// guardarProyecto's result, and that fallback inserts only when ID_proyecto_actual is -1,
		// updating the project with that identifier otherwise.
		boolean result = true;
		if (DatosGo7XMLTotal.myDataBase != null) {
			DatosGo7XMLTotal.myDataBase.close();
		}

		DatosGo7XMLTotal.myDataBase = SQLiteDatabase.openDatabase(path, null,
				SQLiteDatabase.OPEN_READWRITE);
		ContentValues nuevo_proyecto = new ContentValues();

		nuevo_proyecto.put("name", nombre);
		nuevo_proyecto.put("location", localizacion);
		nuevo_proyecto.put("desc", descripcion);
		nuevo_proyecto.put("id_template", plantilla);
		nuevo_proyecto.put("owner", owner);

		long correcto = DatosGo7XMLTotal.myDataBase.update("G7Project",
				nuevo_proyecto, "fk= '" + fk + "'", null);
		if (correcto == 1) {
			DatosGo7XMLTotal.myDataBase.close();
		} else {
			DatosGo7XMLTotal.myDataBase.close();
			result = guardarProyecto(fk, nombre, localizacion, descripcion,
					plantilla, owner);
		}
		return result;
	}

	public boolean guardarAsignado(int fk, int project, String fecha,
			String descripcion, int completado, String latitud, String longitud) {
		// Inserts one assignment owned by the current user, with id_usuario taken from the global;
		// returns whether insert produced a row id.
		if (DatosGo7XMLTotal.myDataBase != null) {
			DatosGo7XMLTotal.myDataBase.close();
		}
		DatosGo7XMLTotal.myDataBase = SQLiteDatabase.openDatabase(path, null,
				SQLiteDatabase.OPEN_READWRITE);
		ContentValues nuevo_proyecto = new ContentValues();

		nuevo_proyecto.put("project", project);
		nuevo_proyecto.put("date", fecha);
		nuevo_proyecto.put("descripcion", descripcion);
		nuevo_proyecto.put("fk", fk);
		nuevo_proyecto.put("completado", completado);
		nuevo_proyecto.put("id_usuario", DatosGo7XMLTotal.id_usuario);
		// The "" + concatenation stores text, and a null coordinate becomes the four-letter string
		// "null" rather than SQL NULL.
		nuevo_proyecto.put("latitud", "" + latitud);
		nuevo_proyecto.put("longitud", "" + longitud);
		long correcto = DatosGo7XMLTotal.myDataBase.insert("G7Asignados",
				null, nuevo_proyecto);
		if (correcto > 0) {
			DatosGo7XMLTotal.myDataBase.close();
		} else {
			DatosGo7XMLTotal.myDataBase.close();
		}

		return correcto > 0;
	}

	public boolean actualizarAsignado(int fk, int project, String fecha,
			String descripcion, int completado, String latitud, String longitud) {
		// Update-first upsert keyed by fk: rewrites project, date, description, completion and
		// coordinates, and on anything but exactly one changed row inserts through guardarAsignado
		// and returns its result. id_usuario is not updated, so an existing assignment keeps its
		// owner.
		boolean result = true;
		if (DatosGo7XMLTotal.myDataBase != null) {
			DatosGo7XMLTotal.myDataBase.close();
		}
		Log.e("paths", "" + DatosGo7XMLTotal.myPath);
		Log.e("paths2", "" + path);
		String parentPath = myContext.getDatabasePath(DatosGo7XMLTotal.DB_NAME)
				.getPath();

		Log.e("paths3", "" + parentPath);
		// Opens DatosGo7XMLTotal.myPath, which the constructor set to path.
		DatosGo7XMLTotal.myDataBase = SQLiteDatabase.openDatabase(
				DatosGo7XMLTotal.myPath, null, SQLiteDatabase.OPEN_READWRITE);
		ContentValues nuevo_proyecto = new ContentValues();

		nuevo_proyecto.put("project", project);
		nuevo_proyecto.put("date", fecha);
		nuevo_proyecto.put("descripcion", descripcion);
		nuevo_proyecto.put("completado", completado);
		nuevo_proyecto.put("latitud", "" + latitud);
		nuevo_proyecto.put("longitud", "" + longitud);

		long correcto = DatosGo7XMLTotal.myDataBase.update("G7Asignados",
				nuevo_proyecto, "fk= '" + fk + "'", null);
		if (correcto == 1) {
			DatosGo7XMLTotal.myDataBase.close();
		} else {
			DatosGo7XMLTotal.myDataBase.close();
			result = guardarAsignado(fk, project, fecha, descripcion,
					completado, latitud, longitud);
		}

		return result;
	}

	public boolean addMiembroProyecto(int id, int proyecto) {
		// Adds a (user, project) row only when buscarMiembroProyecto finds none, so inserts made
		// here never duplicate a pair; an existing pair returns false, as a failed insert does.
		boolean result = false;

		if (buscarMiembroProyecto(id, proyecto) == false) {

			if (DatosGo7XMLTotal.myDataBase != null) {
				DatosGo7XMLTotal.myDataBase.close();
			}
			DatosGo7XMLTotal.myDataBase = SQLiteDatabase.openDatabase(path,
					null, SQLiteDatabase.OPEN_READWRITE);
			ContentValues nuevo_miembro = new ContentValues();

			nuevo_miembro.put("user", id);
			nuevo_miembro.put("project", proyecto);

			long correcto = DatosGo7XMLTotal.myDataBase.insert("G7Members",
					null, nuevo_miembro);
			if (correcto > 0) {
				DatosGo7XMLTotal.myDataBase.close();
				result = true;
			} else {
				DatosGo7XMLTotal.myDataBase.close();
			}
		}
		return result;
	}

	public boolean buscarMiembroProyecto(int id, int proyecto) {
		// True when at least one G7Members row has this user and project; it closes its own
		// read-only connection, so addMiembroProyecto can reopen for writing afterwards.
		boolean existe;
		if (DatosGo7XMLTotal.myDataBase != null) {
			DatosGo7XMLTotal.myDataBase.close();
		}
		DatosGo7XMLTotal.myDataBase = SQLiteDatabase.openDatabase(path, null,
				SQLiteDatabase.OPEN_READONLY);
		Cursor c = DatosGo7XMLTotal.myDataBase.rawQuery(
				"Select identifier from G7Members where user='" + id
						+ "' and project='" + proyecto + "'", null);
		if (c.moveToFirst() && !c.isNull(0)) {
			existe = true;
		} else {
			existe = false;
		}
		c.close();
		DatosGo7XMLTotal.myDataBase.close();
		return existe;
	}

	// Datos sincro
	public boolean actualizarSync(String fecha, int idAutor, String desc,
			int error) {

		// Appends a new G7Sync row with author, date, description and error flag every time;
		// fechaSincro and fechaSincroShow read back the newest row with error 0.
		boolean result = false;
		if (DatosGo7XMLTotal.myDataBase != null) {
			DatosGo7XMLTotal.myDataBase.close();
		}

		DatosGo7XMLTotal.myDataBase = SQLiteDatabase.openDatabase(path, null,
				SQLiteDatabase.OPEN_READWRITE);
		ContentValues nuevo_registro = new ContentValues();
		nuevo_registro.put("author", idAutor);
		nuevo_registro.put("date", fecha);
		nuevo_registro.put("desc", desc);
		nuevo_registro.put("error", error);
		long correcto = DatosGo7XMLTotal.myDataBase.insert("G7Sync", null,
				nuevo_registro);
		if (correcto > 0) {
			DatosGo7XMLTotal.myDataBase.close();
			result = true;
		} else {
			DatosGo7XMLTotal.myDataBase.close();
		}
		return result;
	}

	public String fechaSincro() {
		// Returns the date of the current user's most recent successful sync (highest identifier
		// with error '0'), or a fixed fallback timestamp when there is none.
		DatosGo7XMLTotal.myDataBase = SQLiteDatabase.openDatabase(path, null,
				SQLiteDatabase.OPEN_READONLY);
		Cursor c = DatosGo7XMLTotal.myDataBase
				.rawQuery(
						"Select date from G7Sync where error='0' and author='"
								+ DatosGo7XMLTotal.id_usuario
								+ "' order by identifier DESC limit 1", null);
		String fecha = "2015-01-01 00:00";
		if (c != null) {
			// On a fresh cursor moveToNext lands on the first row, which is the single row LIMIT 1
			// allows.
			if (c.moveToNext()) {
				fecha = c.getString(0);
			} else {
				fecha = "2015-01-01 00:00";
			}
		} else {
			fecha = "2015-01-01 00:00";
		}
		c.close();
		DatosGo7XMLTotal.myDataBase.close();
		return fecha;
	}

	public String fechaSincroShow() {
		// Display form of the last successful sync: the stored date's first 19 characters go
		// through calcularTiempo, whose result is returned, or "" when it gives null. With no
		// usable row the fixed fallback timestamp is returned unformatted.
		if (DatosGo7XMLTotal.myDataBase != null) {
			DatosGo7XMLTotal.myDataBase.close();
		}

		DatosGo7XMLTotal.myDataBase = SQLiteDatabase.openDatabase(path, null,
				SQLiteDatabase.OPEN_READONLY);
		Log.e("id_user", "" + DatosGo7XMLTotal.id_usuario);
		// With no user loaded (-1), the id saved under "Login" in the preferences is restored into
		// the global, or 0 when none was saved, so later queries in the process use it too.
		if(DatosGo7XMLTotal.id_usuario == -1){
			// The preferences object is created once and kept in the static field for reuse.
			if (DatosGo7XMLTotal.recuperar == null) {
				DatosGo7XMLTotal.recuperar = myContext.getSharedPreferences(
						"Login", Context.MODE_PRIVATE);
			}
			
			DatosGo7XMLTotal.id_usuario = DatosGo7XMLTotal.recuperar.getInt("id_usuario", 0);
		}
		Log.e("id_user", "" + DatosGo7XMLTotal.id_usuario);
		Cursor c = DatosGo7XMLTotal.myDataBase
				.rawQuery(
						"Select date from G7Sync where error='0' and author='"
								+ DatosGo7XMLTotal.id_usuario
								+ "' order by identifier DESC limit 1", null);
		String fecha;
		if (c.moveToFirst()) {
			 Log.e("fecha isnull", ""+c.isNull(0));
			 if(!(c.isNull(0))){
			fecha = c.getString(0);
			Log.e("utils", "" + DatosGo7XMLTotal.utils);
			// Utils is created on demand when no instance has been set up yet.
			if (DatosGo7XMLTotal.utils == null) {
				DatosGo7XMLTotal.utils = new Utils(myContext);
			}
			// substring(0, 19) needs at least 19 characters, as in the yyyy-MM-dd HH:mm:ss form; a
			// shorter stored date throws StringIndexOutOfBoundsException.
			fecha = DatosGo7XMLTotal.utils.calcularTiempo(fecha.substring(0, 19));
			c.close();
			if(fecha==null){
				fecha = "";
			}
			 }else{
				 c.close();
					DatosGo7XMLTotal.myDataBase.close();
				fecha = "2015-01-01 00:00";
			 }
		} else {
			c.close();
			DatosGo7XMLTotal.myDataBase.close();
			fecha = "2015-01-01 00:00";
		}
		
		
		return fecha;
	}

	public String md5(String s) {
		// Hex-encodes the MD5 digest of s's bytes in the platform default charset, two lowercase
		// digits per byte, 32 characters in all; returns the empty string if MD5 is unavailable.
		MessageDigest digest;
		try {
			digest = MessageDigest.getInstance("MD5");
			digest.update(s.getBytes());
			byte messageDigest[] = digest.digest();

			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < messageDigest.length; i++) {
				// Masking with 0xFF maps the signed byte to 0..255, so a negative byte does not
				// turn into an ffffff-prefixed string. Example: byte -1 gives "ff".
				String h = Integer.toHexString(0xFF & messageDigest[i]);
				// Pads single-digit values, so byte 0x0A gives "a" and then "0a", keeping every
				// byte at two characters.
				while (h.length() < 2)
					h = "0" + h;
				hexString.append(h);
			}
			return hexString.toString();

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "";
	}

	public boolean hasInternet(Context ctx) {
		// Uses the Context passed in, not myContext; returns true only when there is an active
		// network that reports both connected and available.
		ConnectivityManager conMgr = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo i = conMgr.getActiveNetworkInfo();
		if (i == null) {
			return false;
		}
		if (!i.isConnected()) {
			return false;
		}
		if (!i.isAvailable()) {
			return false;
		}

		return true;
	}

	/*
	 * -------------------------- Funcion sinjson----------------------------
	 * ---
	 */
	public void buscadorActividades(String filtro) {

		// Replaces DatosGo7XMLTotal.Actividades with the current project's (ID_proyecto_actual)
		// activities whose organization equals filtro, which is bound as an argument.
		DatosGo7XMLTotal.Actividades = new ArrayList<DatosActividades>();
		DatosGo7XMLTotal.myDataBase = SQLiteDatabase.openDatabase(path, null,
				SQLiteDatabase.OPEN_READONLY);
		Cursor c = DatosGo7XMLTotal.myDataBase
				.rawQuery(
						"Select identifier, fk, id_proyect, id_user, creation_date, modification_date, data, updated, username, closed, init_date, name_project, lat, lon, destacado, asignado, key_field from G7Activity where id_proyect='"
								+ DatosGo7XMLTotal.ID_proyecto_actual
								+ "' and organization=? ORDER BY organization",
						new String[] { String.valueOf(filtro) });
		DatosActividades datoInc;
		if (c.moveToFirst()) {
			do {

				JSONArray jsonArray = null;
				try {
					jsonArray = new JSONArray(c.getString(6));
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// This SELECT has no form_id, so index 10 is init_date and the 17-argument
				// DatosActividades constructor is used, unlike the 18-argument one in
				// listadoActividadesSubir.
				datoInc = new DatosActividades(c.getInt(0), c.getInt(1),
						c.getInt(2), c.getInt(3), c.getString(4),
						c.getString(5), jsonArray, c.getInt(7),
						c.getString(8), c.getInt(9), c.getString(10),
						c.getString(11), c.getString(12), c.getString(13),
						(c.getInt(14) != 0), c.getInt(15), c.getString(16));
				DatosGo7XMLTotal.Actividades.add(datoInc);
			} while (c.moveToNext());
		}
		c.close();
		DatosGo7XMLTotal.myDataBase.close();
	}

	public int idActividadActual() {
		// Returns the highest identifier in G7Activity across all users, or -1 for an empty table;
		// it neither reads nor sets ID_actividad_actual.
		if (DatosGo7XMLTotal.myDataBase != null) {
			DatosGo7XMLTotal.myDataBase.close();
		}
		int id;
		DatosGo7XMLTotal.myDataBase = SQLiteDatabase.openDatabase(path, null,
				SQLiteDatabase.OPEN_READONLY);
		Cursor c = DatosGo7XMLTotal.myDataBase
				.rawQuery(
						"Select identifier from G7Activity order by identifier DESC limit 1",
						null);
		if (c.moveToNext()) {
			id = c.getInt(0);
		} else {
			id = -1;
		}
		c.close();
		DatosGo7XMLTotal.myDataBase.close();
		return id;
	}

	public String valueSingleArray(String type, int pos, int pos2) {

		// Turns stored indexes into display strings from resource arrays. With pos2 == -1, type
		// picks the array (m, d, o, ca, vi) and pos indexes it; otherwise pos picks a zone array
		// (0 to 4) and pos2 indexes it. Example: type "d", pos 2, pos2 -1 gives entry 2 of
		// zonaDistrito; pos 3, pos2 1 gives entry 1 of zonaSur.
		String[] androidStrings = null;

		if (pos2 == -1) {

			if (type.equals("m")) {

				androidStrings = myContext.getResources().getStringArray(
						R.array.monitoreo);
			} else {
				if (type.equals("d")) {
					androidStrings = myContext.getResources().getStringArray(
							R.array.zonaDistrito);
				} else {
					if (type.equals("o")) {
						androidStrings = myContext.getResources()
								.getStringArray(R.array.tipoOrganizacion);
					} else {
						if (type.equals("ca")) {
							androidStrings = myContext.getResources()
									.getStringArray(R.array.cargo);
						} else {
							if (type.equals("vi")) {
								androidStrings = myContext.getResources()
										.getStringArray(R.array.vivero);
							}
						}
					}
				}
			}
			Log.e("Posiciones", "pos: " + pos + " pos2: " + pos2 + " type: "
					+ type);
			// An unrecognised type leaves androidStrings null here, and this line then throws
			// NullPointerException; a pos outside the array throws ArrayIndexOutOfBoundsException.
			return androidStrings[pos];
		} else {

			if (pos == 0) {

				androidStrings = myContext.getResources().getStringArray(
						R.array.vacio);

			} else {

				if (pos == 1) {
					androidStrings = myContext.getResources().getStringArray(
							R.array.zonaNorte);
				} else {
					if (pos == 2) {
						androidStrings = myContext.getResources()
								.getStringArray(R.array.zonaEste);
					} else {
						if (pos == 3) {
							androidStrings = myContext.getResources()
									.getStringArray(R.array.zonaSur);
						} else {
							if (pos == 4) {
								androidStrings = myContext.getResources()
										.getStringArray(R.array.zonaCentro);
							}else if(pos == 6){
								Log.e("Posiciones", "pos: " + pos + " pos2: " + pos2 + " type: "
										+ type);
							}
						}
					}
				}
			}
			Log.e("Posiciones", "pos: " + pos + " pos2: " + pos2 + " type: "
					+ type);
			// A zone with no list of its own (5 and on) has no value.
			if (androidStrings == null) return "";
			// pos2 must be a valid index into the chosen zone array.
			return androidStrings[pos2];
		}

	}

	public String valueMultipleArray(String type, String pos) {

		// Turns a comma-separated index list into the matching entries, each followed by " - ".
		// Example: "0,2" with type "arbo" gives entry 0, " - ", entry 2, " - ". An empty pos
		// returns "".
		String[] androidStrings = null;
		String salida = "";

		if (!pos.equals("")) {

			if (type.equals("arbo")) {

				androidStrings = myContext.getResources().getStringArray(
						R.array.arborizacion);
			}

			// With any type other than "arbo" the array is still null and the first lookup throws
			// NullPointerException; a non-numeric piece throws NumberFormatException.
			String[] recom = pos.split(",");

			for (String s : recom) {
				salida = salida + androidStrings[Integer.parseInt(s)] + " - ";

			}

		}

		return salida;
	}

	public String cargarTemplate(int id_template) {
		// Returns the data text of the template with this fk, or "" when none exists; the
		// connection opened here stays open in the shared field.
		String plantilla = "";
		Log.d("id_template", "" + id_template);
		DatosGo7XMLTotal.myDataBase = SQLiteDatabase.openDatabase(path, null,
				SQLiteDatabase.OPEN_READONLY);
		Cursor c = DatosGo7XMLTotal.myDataBase
				.rawQuery("Select data from G7Template where fk = '"
						+ id_template + "'", null);

		Log.d("template", "" + c);
		if (c != null) {
			if (c.moveToFirst()) {
				plantilla = c.getString(0);
			}
			c.close();
		}
		return plantilla;
	}

	public boolean guardarTemplate(int fk, String data, String name,
			String modified_date) {
		// Inserts a template row without checking for an existing fk; actualizarTemplate updates
		// first and reaches this only when that update does not change exactly one row.
		boolean result = false;
		if (DatosGo7XMLTotal.myDataBase != null) {
			DatosGo7XMLTotal.myDataBase.close();
		}
		DatosGo7XMLTotal.myDataBase = SQLiteDatabase.openDatabase(path, null,
				SQLiteDatabase.OPEN_READWRITE);
		ContentValues nueva_plantilla = new ContentValues();

		nueva_plantilla.put("fk", fk);
		nueva_plantilla.put("data", data);
		nueva_plantilla.put("nombre", name);
		nueva_plantilla.put("modified_at", modified_date);
		long correcto = DatosGo7XMLTotal.myDataBase.insert("G7Template", null,
				nueva_plantilla);
		if (correcto > 0) {
			DatosGo7XMLTotal.myDataBase.close();
			result = true;
		} else {
			DatosGo7XMLTotal.myDataBase.close();
		}
		return result;
	}

	public boolean actualizarTemplate(int fk, String data, String name,
			String modified_date) {
		// Update-first upsert keyed by fk; when not exactly one row changes it inserts through
		// guardarTemplate and returns false whatever that insert's outcome.
		boolean result = true;
		if (DatosGo7XMLTotal.myDataBase != null) {
			DatosGo7XMLTotal.myDataBase.close();
		}

		DatosGo7XMLTotal.myDataBase = SQLiteDatabase.openDatabase(path, null,
				SQLiteDatabase.OPEN_READWRITE);
		ContentValues nueva_plantilla = new ContentValues();
		nueva_plantilla.put("data", data);
		nueva_plantilla.put("nombre", name);
		nueva_plantilla.put("modified_at", modified_date);
		long correcto = DatosGo7XMLTotal.myDataBase.update("G7Template",
				nueva_plantilla, "fk= '" + fk + "'", null);
		if (correcto == 1) {
			DatosGo7XMLTotal.myDataBase.close();
		} else {
			DatosGo7XMLTotal.myDataBase.close();
			guardarTemplate(fk, data, name, modified_date);
			result = false;
		}
		return result;
	}

	public boolean fechaPlantilla(int fk, String fechaNueva) {
		// Tells whether a template needs refreshing: true when no template with this fk is stored,
		// or when its modified_at and fechaNueva parse to different instants. False when they are
		// equal, when either fails to parse, or when the row is gone by the second query.
		boolean result = true;

		// existePlantilla leaves its read-only connection in the shared field, which is closed
		// just below before reopening.
		if (existePlantilla(fk)) {

			if (DatosGo7XMLTotal.myDataBase != null) {
				DatosGo7XMLTotal.myDataBase.close();
			}
			DatosGo7XMLTotal.myDataBase = SQLiteDatabase.openDatabase(path,
					null, SQLiteDatabase.OPEN_READONLY);
			Cursor c = DatosGo7XMLTotal.myDataBase
					.rawQuery(
							"Select modified_at from G7Template where fk='"
									+ fk + "'", null);
			if (c.moveToFirst()) {
				result = calcularDiffFechas(c.getString(0), fechaNueva);
			} else {
				result = false;
			}
			c.close();
			DatosGo7XMLTotal.myDataBase.close();
		}
		return result;
	}

	public boolean existePlantilla(int fk) {
		// True when some G7Template row has this fk; the cursor is closed but the connection stays
		// open in the shared field.
		boolean result = true;
		if (DatosGo7XMLTotal.myDataBase != null) {
			DatosGo7XMLTotal.myDataBase.close();
		}
		DatosGo7XMLTotal.myDataBase = SQLiteDatabase.openDatabase(path, null,
				SQLiteDatabase.OPEN_READONLY);
		Cursor c = DatosGo7XMLTotal.myDataBase
				.rawQuery("Select fk from G7Template where fk='" + fk + "'",
						null);
		if (c.moveToFirst() && !c.isNull(0)) {
			result = true;
		} else {
			result = false;
		}
		c.close();
		return result;
	}

	public boolean calcularDiffFechas(String fechaVieja, String fechaNueva) {
		// Both strings must follow yyyy-MM-dd HH:mm:ss; true when the parsed instants differ in
		// either direction, false when they are equal or either fails to parse. Example: two
		// values one second apart differ by 1000 ms, so true.
		boolean result = false;
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				Locale.getDefault());
		Date startDate = new Date();
		Date endDate = new Date();

		try {
			startDate = df.parse(fechaVieja);
			endDate = df.parse(fechaNueva);
			long difference = endDate.getTime() - startDate.getTime();
			if ((difference == 0)) {
				result = false;
			} else {
				result = true;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return result;
	}

	public void cargarDatosUsuario() {

		// Loads the G7User row whose fk equals the current id_usuario into
		// DatosGo7XMLTotal.Usuario; without a match Usuario keeps its previous value. This lookup
		// goes by fk, whereas getUsertoken looks up by identifier.
		DatosGo7XMLTotal.myDataBase = SQLiteDatabase.openDatabase(path, null,
				SQLiteDatabase.OPEN_READONLY);
		Cursor c = DatosGo7XMLTotal.myDataBase
				.rawQuery(
						"Select firstName, lastName, userName, email, avatar, creationDate, contract, password, lastModifiedDate, sync_3g, sync_wifi, fk from G7User where fk='"
								+ DatosGo7XMLTotal.id_usuario + "'",
						null);
		if (c.moveToFirst()) {
			DatosGo7XMLTotal.Usuario = new DatosUsuarios(c.getString(0),
					c.getString(1), c.getString(2), c.getString(3),
					c.getString(4), c.getString(5), c.getString(6),
					c.getString(7), c.getString(8), c.getInt(9),
					c.getInt(10), c.getInt(11));
		}
		c.close();
		if (DatosGo7XMLTotal.myDataBase != null) {
			DatosGo7XMLTotal.myDataBase.close();
		}

	}

	public void actualizarRedUser(int fk, boolean datos) {
		// Stores the flag as sync_3g (1 or 0) for the user with this fk, then reloads Usuario
		// through cargarDatosUsuario, which reads the current id_usuario's row.
		if (DatosGo7XMLTotal.myDataBase != null) {
			DatosGo7XMLTotal.myDataBase.close();
		}

		DatosGo7XMLTotal.myDataBase = SQLiteDatabase.openDatabase(path, null,
				SQLiteDatabase.OPEN_READWRITE);
		ContentValues nuevo_registro = new ContentValues();
		nuevo_registro.put("sync_3g", datos);

		long correcto = DatosGo7XMLTotal.myDataBase.update("G7User",
				nuevo_registro, "fk= '" + fk + "'", null);

		if (correcto == 1) {
			DatosGo7XMLTotal.myDataBase.close();
		}
		cargarDatosUsuario();
	}

	public boolean guardarMultimedia(int user, String nombre,
			String timeStamp, String nombreForm) {
		// Records a media file for a user once: when existeMultimedia already finds that user and
		// name, nothing is inserted and false is returned.
		boolean result = false;

		if (existeMultimedia(user, nombre) == false) {
			if (DatosGo7XMLTotal.myDataBase != null) {
				DatosGo7XMLTotal.myDataBase.close();
			}
			DatosGo7XMLTotal.myDataBase = SQLiteDatabase.openDatabase(path,
					null, SQLiteDatabase.OPEN_READWRITE);
			ContentValues nueva_plantilla = new ContentValues();
			nueva_plantilla.put("name", nombre);
			nueva_plantilla.put("user", user);
			// The timestamp goes into activity as a temporary key; actualizarMultimedia later
			// finds rows by it and writes the current activity id there.
			nueva_plantilla.put("activity", timeStamp);
			nueva_plantilla.put("creation_date", timeStamp);
			nueva_plantilla.put("name_form", nombreForm);
			long correcto = DatosGo7XMLTotal.myDataBase.insert("G7Multimedia",
					null, nueva_plantilla);
			if (correcto > 0) {
				DatosGo7XMLTotal.myDataBase.close();
				result = true;
			} else {
				DatosGo7XMLTotal.myDataBase.close();
			}
		}
		return result;
	}

	public boolean actualizarMultimedia(String timeStamp,
			String Date) {
		// Links media saved under a timestamp to DatosGo7XMLTotal.ID_actividad_actual and sets
		// creation_date to Date. True only when exactly one row matched, so with two files saved
		// under the same timestamp both are updated but false is returned.
		boolean result = true;
		if (DatosGo7XMLTotal.myDataBase != null) {
			DatosGo7XMLTotal.myDataBase.close();
		}

		DatosGo7XMLTotal.myDataBase = SQLiteDatabase.openDatabase(path, null,
				SQLiteDatabase.OPEN_READWRITE);
		ContentValues nuevo_registro = new ContentValues();
		nuevo_registro.put("activity", DatosGo7XMLTotal.ID_actividad_actual);
		nuevo_registro.put("creation_date", Date);

		long correcto = DatosGo7XMLTotal.myDataBase.update("G7Multimedia",
				nuevo_registro, "activity= ?", new String[] { String.valueOf(timeStamp) });
		if (correcto == 1) {
			DatosGo7XMLTotal.myDataBase.close();
		} else {
			DatosGo7XMLTotal.myDataBase.close();
			result = false;
		}
		return result;
	}

	public boolean existeMultimedia(int usuario, String nombre) {
		// True when the user already has a media row with this name, which is bound as an
		// argument; the connection stays open, and guardarMultimedia closes it before writing.
		boolean result = true;
		if (DatosGo7XMLTotal.myDataBase != null) {
			DatosGo7XMLTotal.myDataBase.close();
		}
		DatosGo7XMLTotal.myDataBase = SQLiteDatabase.openDatabase(path, null,
				SQLiteDatabase.OPEN_READONLY);
		Cursor c = DatosGo7XMLTotal.myDataBase.rawQuery(
				"Select identifier from G7Multimedia where user='" + usuario
						+ "' and name=?", new String[] { nombre });
		if (c.moveToFirst() && !c.isNull(0)) {
			result = true;
		} else {
			result = false;
		}
		c.close();
		return result;
	}
	
	public boolean existeMult(int id_activity){
		
		// True when any G7Multimedia row has activity equal to id_activity; the second moveToFirst
		// only logs the first row's values.
		if (DatosGo7XMLTotal.myDataBase != null) {
			DatosGo7XMLTotal.myDataBase.close();
		}
		DatosGo7XMLTotal.myDataBase = SQLiteDatabase.openDatabase(path, null,
				SQLiteDatabase.OPEN_READONLY);
		Cursor c = DatosGo7XMLTotal.myDataBase.rawQuery(
				"Select identifier,activity from G7Multimedia where " +
				" activity='" + id_activity
						+ "'", null);
		Boolean existe = false;
		if (c.moveToFirst() && !c.isNull(0)) {
			existe = true;
		} else {
			existe = false;
		}
		if (c.moveToFirst()){
			
			
			Log.d("id_identifier","" + c.getInt(0));
			Log.d("id_actividad","" + c.getInt(1));
			
			
			
		}
		c.close();
		return existe;
	}

	public boolean deleteMultimedia(int id_monitor) {
		// Deletes all media rows whose activity equals the given id, returning true when at least
		// one was removed.
		boolean result = false;
		if (DatosGo7XMLTotal.myDataBase != null) {
			DatosGo7XMLTotal.myDataBase.close();
		}

		DatosGo7XMLTotal.myDataBase = SQLiteDatabase.openDatabase(path, null,
				SQLiteDatabase.OPEN_READWRITE);
		int resp = DatosGo7XMLTotal.myDataBase.delete("G7Multimedia",
				"activity='" + id_monitor + "'", null);
		if (resp > 0) {
			Log.d("return delemultimedia", "true");
			result = true;
		} else {
			Log.d("return delemultimedia", "false");
		}
		DatosGo7XMLTotal.myDataBase.close();
		return result;
	}

	public ArrayList<DatosMultimedia> listadoMultimediaSubir() {

		// Returns every media row of the current user, whatever its activity link, with activity
		// read as an int; the connection stays open.
		ArrayList<DatosMultimedia> multimediaSubir = new ArrayList<DatosMultimedia>();
		DatosMultimedia datos;
		if (DatosGo7XMLTotal.myDataBase != null) {
			DatosGo7XMLTotal.myDataBase.close();
		}

		DatosGo7XMLTotal.myDataBase = SQLiteDatabase.openDatabase(path, null,
				SQLiteDatabase.OPEN_READONLY);
		Cursor c = DatosGo7XMLTotal.myDataBase
				.rawQuery(
						"Select identifier, name, activity, creation_date, name_form from G7Multimedia where user='"
								+ DatosGo7XMLTotal.id_usuario + "'", null);
		while (c.moveToNext()) {
			datos = new DatosMultimedia(c.getInt(0), c.getString(1),
					c.getInt(2), c.getString(3), c.getString(4));
			multimediaSubir.add(datos);
		}
		c.close();

		return multimediaSubir;
	}

	public String getAppVersion() {
		// Returns versionName from the package manager, or null if the package lookup fails.
		String versionName = null;
		try {

			versionName = myContext.getPackageManager().getPackageInfo(
					myContext.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();

		}
		return versionName;
	}

	public ArrayList<DatosProyectos> cargarProyectos() {
		// Builds the current user's project list from the join on p.fk = G7Members.project, adding
		// an activity count and a distinct-member count to each, sorted by name without regard to
		// case. A duplicated membership row for the current user makes the project appear twice.
		ArrayList<DatosProyectos> Proyectos = new ArrayList<DatosProyectos>();

		DatosGo7XMLTotal.myDataBase = SQLiteDatabase.openDatabase(
				DatosGo7XMLTotal.myPath, null, SQLiteDatabase.OPEN_READONLY);
		Cursor c;
		DatosProyectos dato;

		c = DatosGo7XMLTotal.myDataBase
				.rawQuery(
						"Select p.identifier, p.Name, p.location, p.desc, p.id_template, p.fk from G7Project as p, G7Members where p.fk = G7Members.project and G7Members.user = '"
								+ DatosGo7XMLTotal.id_usuario + "'", null);
		if (c.moveToFirst()) {
			do {

				int numeroActividades = 0;
				int numeroMiembros = 0;

				// Activity count uses column 5 (p.fk), the value stored in G7Activity.id_proyect.
				Cursor d = DatosGo7XMLTotal.myDataBase
						.rawQuery(
								"Select COUNT(*) from G7Activity where id_proyect='"
										+ c.getInt(5) + "'", null);
				// DISTINCT counts each user once even when a membership row is duplicated; this
				// count uses column 0.
				Cursor e = DatosGo7XMLTotal.myDataBase
						.rawQuery(
								"Select COUNT(*) from (select distinct user from G7Members where project='"
										+ c.getInt(0) + "')", null);

				if (d.moveToFirst()) {
					numeroActividades = d.getInt(0);
				}
				if (e.moveToFirst()) {
					numeroMiembros = e.getInt(0);
				}

				dato = new DatosProyectos(c.getInt(0), c.getString(1),
						numeroActividades, c.getString(2), c.getString(3),
						numeroMiembros, c.getInt(4), c.getInt(5));
				Proyectos.add(dato);

				d.close();
				e.close();
			} while (c.moveToNext());
		}
		c.close();

		// Sorting runs after the cursor is consumed, so the order the database returns rows in
		// does not matter.
		Collections.sort(Proyectos, new Comparator<DatosProyectos>() {
			@Override
			public int compare(DatosProyectos o1, DatosProyectos o2) {
				return o1.getNombre().compareToIgnoreCase(o2.getNombre());
			}
		});
		return Proyectos;
	}

	// Funcion que cuando un proyecto esta completado se le pone completado = 1
	public void completarAsignado(int asignado) {
		// Marks the assignment with this fk completed and stamps creation_date from
		// utils.fechaSistema, moving it from cargarAsignados (completado = 0) to
		// cargarAsignadosCompletados (completado = 1). DatosGo7XMLTotal.utils must already be set,
		// since nothing here creates it.
		if (DatosGo7XMLTotal.myDataBase != null) {
			DatosGo7XMLTotal.myDataBase.close();
		}

		DatosGo7XMLTotal.myDataBase = SQLiteDatabase.openDatabase(path, null,
				SQLiteDatabase.OPEN_READWRITE);
		ContentValues nuevo_registro = new ContentValues();
		nuevo_registro.put("completado", 1);
		nuevo_registro
				.put("creation_date", DatosGo7XMLTotal.utils.fechaSistema());

		long correcto = DatosGo7XMLTotal.myDataBase.update("G7Asignados",
				nuevo_registro, "fk= '" + asignado + "'", null);
		if (correcto == 1) {
			DatosGo7XMLTotal.myDataBase.close();
		}
	}

	public ArrayList<DatosProyectosAsignados> cargarAsignados()
			throws JSONException {
		// Open assignments (completado = 0) of the current user, each given its project's name and
		// template through getNombreIdPlantillaProyecto; assignments whose project fk is not in
		// G7Project are skipped. getFecha values are compared as plain strings, so the order is
		// chronological only when dates are stored year first.
		ArrayList<DatosProyectosAsignados> Asignados = new ArrayList<DatosProyectosAsignados>();

		DatosGo7XMLTotal.myDataBase = SQLiteDatabase.openDatabase(
				DatosGo7XMLTotal.myPath, null, SQLiteDatabase.OPEN_READONLY);
		Cursor c = null;
		try {
			c = DatosGo7XMLTotal.myDataBase
					.rawQuery(
							"Select identifier, completado, date, descripcion, project, fk, creation_date, id_usuario,latitud,longitud from G7Asignados where id_usuario = '"
									+ DatosGo7XMLTotal.id_usuario
									+ "' and completado = 0", null);
			if (c != null) {

				if (c.moveToFirst()) {
					do {
						Log.d("c get project id", "" + c.getInt(4));
						// Each call opens and closes a fresh connection in the shared field;
						// cursor c keeps reading from the connection it was created on.
						JSONObject projectData = getNombreIdPlantillaProyecto(c
								.getInt(4));
						if (projectData != null) {
							Log.d("projectData",
									"" + projectData.getString("nombre"));
							DatosProyectosAsignados dato = new DatosProyectosAsignados(
									c.getInt(0), c.getInt(1), c.getString(2),
									c.getString(3), c.getInt(4), c.getInt(5),
									c.getString(6), projectData
											.getString("nombre"), projectData
											.getInt("plantilla"),
									c.getInt(7), c.getString(8), c.getString(9));
							Asignados.add(dato);
						}
					} while (c.moveToNext());
				}
				c.close();

				Collections.sort(Asignados,
						new Comparator<DatosProyectosAsignados>() {
							@Override
							public int compare(DatosProyectosAsignados o1,
									DatosProyectosAsignados o2) {
								return o1.getFecha().compareTo(o2.getFecha());
							}
						});
			}
		} finally {
			// Runs after the close above as well; closing an already closed cursor has no effect.
			if (c != null)
				c.close();
		}
		return Asignados;
	}

	public DatosProyectosAsignados cargarAsignadosById(int id)
			throws JSONException {
		// Returns the open assignment with this identifier for the current user, or null when
		// there is none, including when it is already completed; when several rows match, the last
		// one read is returned.
		ArrayList<DatosProyectosAsignados> Asignados = new ArrayList<DatosProyectosAsignados>();
		DatosProyectosAsignados dato = null;
		DatosGo7XMLTotal.myDataBase = SQLiteDatabase.openDatabase(
				DatosGo7XMLTotal.myPath, null, SQLiteDatabase.OPEN_READONLY);
		Cursor c = DatosGo7XMLTotal.myDataBase
				.rawQuery(
						"Select identifier, completado, date, descripcion, project, fk, creation_date, id_usuario,latitud,longitud from G7Asignados where id_usuario = '"
								+ DatosGo7XMLTotal.id_usuario
								+ "' and completado = 0 and identifier = " + id,
						null);
		if (c != null) {
			if (c.moveToFirst()) {
				do {
					// The project row must exist, because projectData is used here without a null
					// check.
					JSONObject projectData = getNombreIdPlantillaProyecto(c
							.getInt(4));
					dato = new DatosProyectosAsignados(c.getInt(0),
							c.getInt(1), c.getString(2), c.getString(3),
							c.getInt(4), c.getInt(5), c.getString(6),
							projectData.getString("nombre"),
							projectData.getInt("plantilla"), c.getInt(7),
							c.getString(8), c.getString(9));
					Asignados.add(dato);
				} while (c.moveToNext());
			}
			c.close();

			Collections.sort(Asignados,
					new Comparator<DatosProyectosAsignados>() {
						@Override
						public int compare(DatosProyectosAsignados o1,
								DatosProyectosAsignados o2) {
							return o1.getFecha().compareTo(o2.getFecha());
						}
					});
		}
		return dato;
	}

	public JSONArray cargarAsignado(int id_proyecto) throws JSONException {

		// Finds the activity linked to an assignment through the asignado column and returns its
		// data as a JSONArray. Malformed data throws JSONException to the caller; with no linked
		// activity null is returned.
		DatosGo7XMLTotal.myDataBase = SQLiteDatabase.openDatabase(
				DatosGo7XMLTotal.myPath, null, SQLiteDatabase.OPEN_READONLY);
		Cursor c = DatosGo7XMLTotal.myDataBase.rawQuery(
				"Select identifier, data from G7Activity where asignado = '"
						+ id_proyecto + "'", null);
		JSONArray data = null;
		if (c != null) {

			if (c.moveToFirst()) {
				do {
					// Makes the found activity current, so a following guardarActividad updates it
					// instead of inserting; with several linked activities the last row read wins.
					DatosGo7XMLTotal.ID_actividad_actual = c.getInt(0);
					data = new JSONArray(c.getString(1));
				} while (c.moveToNext());
			}
			c.close();
		}
		return data;
	}

	public boolean isAsignadoSincronizado(int id_Asignados) {
		// True when the first activity linked to this assignment has a non-zero updated flag; no
		// linked activity gives false.
		DatosGo7XMLTotal.myDataBase = SQLiteDatabase.openDatabase(
				DatosGo7XMLTotal.myPath, null, SQLiteDatabase.OPEN_READONLY);
		Cursor c = DatosGo7XMLTotal.myDataBase.rawQuery(
				"Select updated from G7Activity where asignado = '"
						+ id_Asignados + "'", null);
		boolean isUpdate = false;
		if(c.moveToFirst()){
			 Log.d("isUpdate",""+c.getInt(0));
			 if(c.getInt(0) != 0){
				 isUpdate = true;
			 }else{
				 isUpdate = false;
			 }
		}
		c.close();
		return isUpdate;
	}

	public ArrayList<DatosProyectosAsignados> cargarAsignadosCompletados()
			throws JSONException {
		// Completed assignments (completado = 1) of the current user, with project name and
		// template, sorted by getFecha as strings.
		ArrayList<DatosProyectosAsignados> Asignados = new ArrayList<DatosProyectosAsignados>();

		DatosGo7XMLTotal.myDataBase = SQLiteDatabase.openDatabase(
				DatosGo7XMLTotal.myPath, null, SQLiteDatabase.OPEN_READONLY);
		Cursor c = DatosGo7XMLTotal.myDataBase
				.rawQuery(
						"Select identifier, completado, date, descripcion, project, fk, creation_date, id_usuario,latitud,longitud from G7Asignados where id_usuario = '"
								+ DatosGo7XMLTotal.id_usuario
								+ "' and completado = 1", null);

		if (c != null) {

			if (c.moveToFirst()) {
				do {
					// In this do-while, continue jumps to the moveToNext test, so a skipped row
					// still advances the cursor and the loop ends after the last row.
					JSONObject projectData = getNombreIdPlantillaProyecto(c
							.getInt(4));
					// An assignment whose project is not here is left out, as cargarAsignados does.
					if (projectData == null) continue;
					DatosProyectosAsignados dato = new DatosProyectosAsignados(
							c.getInt(0), c.getInt(1), c.getString(2),
							c.getString(3), c.getInt(4), c.getInt(5),
							c.getString(6), projectData.getString("nombre"),
							projectData.getInt("plantilla"), c.getInt(7),
							c.getString(8), c.getString(9));
					Asignados.add(dato);
				} while (c.moveToNext());
			}
			c.close();
			Collections.sort(Asignados,
					new Comparator<DatosProyectosAsignados>() {
						@Override
						public int compare(DatosProyectosAsignados o1,
								DatosProyectosAsignados o2) {
							return o1.getFecha().compareTo(o2.getFecha());
						}
					});
		}
		return Asignados;
	}

	public JSONObject getNombreIdPlantillaProyecto(int id) {
		// Looks up the G7Project row whose fk equals id and returns its name and id_template as
		// {nombre, plantilla}, or null when no row matches.
		JSONObject salida = null;
		Log.d("id", "" + id);
		DatosGo7XMLTotal.myDataBase = SQLiteDatabase.openDatabase(
				DatosGo7XMLTotal.myPath, null, SQLiteDatabase.OPEN_READONLY);
		Cursor c = DatosGo7XMLTotal.myDataBase.rawQuery(
				"Select name, id_template from G7Project where fk = '" + id
						+ "'", null);
		Log.d("c", "" + c);
		if (c != null) {

			if (c.moveToFirst()) {
				salida = new JSONObject();
				try {
					salida.put("nombre", c.getString(0));
					salida.put("plantilla", c.getInt(1));
				} catch (JSONException e) {
					e.printStackTrace();
				}

				c.close();
			} else {
				c.close();
			}
		}
		// Called once for each row of its callers' lists: its own connection is closed here.
		DatosGo7XMLTotal.myDataBase.close();
		return salida;
	}

	public String getPlantillaProyecto(int id) {
		// Returns id_template of the project with this fk as a string, converted by SQLite from
		// the stored value, or null when the project is absent.
		String nombre = null;
		DatosGo7XMLTotal.myDataBase = SQLiteDatabase.openDatabase(
				DatosGo7XMLTotal.myPath, null, SQLiteDatabase.OPEN_READONLY);
		Cursor c = DatosGo7XMLTotal.myDataBase.rawQuery(
				"Select id_template from G7Project where fk = '" + id + "'", null);
		if (c.moveToFirst()) {
			nombre = c.getString(0);
		}
		c.close();
		DatosGo7XMLTotal.myDataBase.close();
		return nombre;
	}

	public ArrayList<DatosProyectos> cargarReportesSync() {
		// Groups the current user's closed, uploaded activities (updated = 1, closed = 1) by
		// project, newest modification_date first by text order; projects without such activities
		// are left out. The counts are computed as in cargarProyectos.
		ArrayList<DatosProyectos> reportesSync = new ArrayList<DatosProyectos>();

		DatosGo7XMLTotal.myDataBase = SQLiteDatabase.openDatabase(
				DatosGo7XMLTotal.myPath, null, SQLiteDatabase.OPEN_READONLY);
		Cursor c;

		c = DatosGo7XMLTotal.myDataBase
				.rawQuery(
						"Select p.identifier, p.Name, p.location, p.desc, p.id_template, p.fk from G7Project as p, G7Members where p.fk = G7Members.project and G7Members.user = '"
								+ DatosGo7XMLTotal.id_usuario + "'", null);
		if (c.moveToFirst()) {
			do {

				int numeroActividades = 0;
				int numeroMiembros = 0;

				Cursor d = DatosGo7XMLTotal.myDataBase
						.rawQuery(
								"Select COUNT(*) from G7Activity where id_proyect='"
										+ c.getInt(5) + "'", null);
				Cursor e = DatosGo7XMLTotal.myDataBase
						.rawQuery(
								"Select COUNT(*) from (select distinct user from G7Members where project='"
										+ c.getInt(0) + "')", null);

				if (d.moveToFirst()) {
					numeroActividades = d.getInt(0);
				}
				if (e.moveToFirst()) {
					numeroMiembros = e.getInt(0);
				}
				Cursor f = DatosGo7XMLTotal.myDataBase
						.rawQuery(
								"Select identifier, fk, id_proyect, id_user, creation_date, modification_date, data, updated, username, closed, init_date, name_project, lat, lon, destacado, asignado, key_field from G7Activity where updated = 1 and closed = 1 and id_proyect='"
										+ c.getInt(5)
										+ "' and id_user = '"
										+ DatosGo7XMLTotal.id_usuario
										+ "' ORDER BY modification_date DESC",
								null);

				DatosProyectos dato;

				// The project entry is built only when f has a row, which is what drops projects
				// with no matching activity.
				if (f.moveToFirst()) {
					dato = new DatosProyectos(c.getInt(0), c.getString(1),
							numeroActividades, c.getString(2), c.getString(3),
							numeroMiembros, c.getInt(4), c.getInt(5));

					do {

						JSONArray jsonArray = null;
						try {
							jsonArray = new JSONArray(f.getString(6));
						} catch (JSONException e1) {
							e1.printStackTrace();
						}

						DatosActividades datoB = new DatosActividades(
								f.getInt(0), f.getInt(1), f.getInt(2),
								f.getInt(3), f.getString(4), f.getString(5),
								jsonArray, f.getInt(7), f.getString(8),
								f.getInt(9), f.getString(10), f.getString(11),
								f.getString(12), f.getString(13),
								(f.getInt(14) != 0), f.getInt(15),
								f.getString(16));
						dato.borradores.add(datoB);
					} while (f.moveToNext());
					reportesSync.add(dato);
				}
				f.close();
				d.close();
				e.close();
			} while (c.moveToNext());
		}
		c.close();
		return reportesSync;
	}

	public ArrayList<DatosProyectos> cargarReportesNoSync() {
		// Same grouping as cargarReportesSync for the current user's closed activities not yet
		// uploaded (updated = 0); nActividadesNoSync counts the same filter but over every
		// project, not only those the user belongs to.
		ArrayList<DatosProyectos> reportesNoSync = new ArrayList<DatosProyectos>();

		DatosGo7XMLTotal.myDataBase = SQLiteDatabase.openDatabase(
				DatosGo7XMLTotal.myPath, null, SQLiteDatabase.OPEN_READONLY);
		Cursor c;

		c = DatosGo7XMLTotal.myDataBase
				.rawQuery(
						"Select p.identifier, p.Name, p.location, p.desc, p.id_template, p.fk from G7Project as p, G7Members where p.fk = G7Members.project and G7Members.user = '"
								+ DatosGo7XMLTotal.id_usuario + "'", null);
		if (c != null) {
			if (c.moveToFirst()) {
				do {
					int numeroActividades = 0;
					int numeroMiembros = 0;
					Cursor d = DatosGo7XMLTotal.myDataBase
							.rawQuery(
									"Select COUNT(*) from G7Activity where id_proyect='"
											+ c.getInt(5) + "'", null);
					Cursor e = DatosGo7XMLTotal.myDataBase
							.rawQuery(
									"Select COUNT(*) from (select distinct user from G7Members where project='"
											+ c.getInt(0) + "')", null);

					if (d.moveToFirst()) {
						numeroActividades = d.getInt(0);
					}
					if (e.moveToFirst()) {
						numeroMiembros = e.getInt(0);
					}

					// The user filter sits in the activity query too, so other members' activities
					// in a shared project are not shown.
					Cursor f = DatosGo7XMLTotal.myDataBase
							.rawQuery(
									"Select identifier, fk, id_proyect, id_user, creation_date, modification_date, data, updated, username, closed, init_date, name_project, lat, lon, destacado, asignado, key_field from G7Activity where updated = 0 and closed = 1 and id_user = '"
											+ DatosGo7XMLTotal.id_usuario
											+ "' and id_proyect='"
											+ c.getInt(5)
											+ "' ORDER BY modification_date DESC",
									null);

					DatosProyectos dato;

					if (f.moveToFirst()) {
						dato = new DatosProyectos(c.getInt(0),
								c.getString(1), numeroActividades,
								c.getString(2), c.getString(3), numeroMiembros,
								c.getInt(4), c.getInt(5));

						do {

							JSONArray jsonArray = null;
							try {
								jsonArray = new JSONArray(f.getString(6));
							} catch (JSONException e1) {
								e1.printStackTrace();
							}

							DatosActividades datoB = new DatosActividades(
									f.getInt(0), f.getInt(1), f.getInt(2),
									f.getInt(3), f.getString(4),
									f.getString(5), jsonArray, f.getInt(7),
									f.getString(8), f.getInt(9),
									f.getString(10), f.getString(11),
									f.getString(12), f.getString(13),
									(f.getInt(14) != 0), f.getInt(15),
									f.getString(16));
							dato.borradores.add(datoB);
						} while (f.moveToNext());
						reportesNoSync.add(dato);
					}
					f.close();
					d.close();
					e.close();
				} while (c.moveToNext());
			}
			c.close();
		}
		return reportesNoSync;
	}

	public ArrayList<DatosProyectos> cargarDestacadosPendientes() {
		// Per project of the current user, collects activities flagged destacado and not yet
		// uploaded, from any user and whether closed or not; projects with none are omitted.
		ArrayList<DatosProyectos> reportesSync = new ArrayList<DatosProyectos>();

		DatosGo7XMLTotal.myDataBase = SQLiteDatabase.openDatabase(
				DatosGo7XMLTotal.myPath, null, SQLiteDatabase.OPEN_READONLY);
		Cursor c;

		c = DatosGo7XMLTotal.myDataBase
				.rawQuery(
						"Select p.identifier, p.Name, p.location, p.desc, p.id_template, p.fk from G7Project as p, G7Members where p.fk = G7Members.project and G7Members.user = '"
								+ DatosGo7XMLTotal.id_usuario + "'", null);
		if (c.moveToFirst()) {
			do {

				int numeroActividades = 0;
				int numeroMiembros = 0;

				Cursor d = DatosGo7XMLTotal.myDataBase
						.rawQuery(
								"Select COUNT(*) from G7Activity where id_proyect='"
										+ c.getInt(5) + "'", null);
				Cursor e = DatosGo7XMLTotal.myDataBase
						.rawQuery(
								"Select COUNT(*) from (select distinct user from G7Members where project='"
										+ c.getInt(0) + "')", null);

				if (d.moveToFirst()) {
					numeroActividades = d.getInt(0);
				}
				if (e.moveToFirst()) {
					numeroMiembros = e.getInt(0);
				}
				// No user or closed filter here, unlike cargarReportesNoSync.
				Cursor f = DatosGo7XMLTotal.myDataBase
						.rawQuery(
								"Select identifier, fk, id_proyect, id_user, creation_date, modification_date, data, updated, username, closed, init_date, name_project, lat, lon, destacado, asignado, key_field from G7Activity where updated = 0 and destacado = 1 and id_proyect='"
										+ c.getInt(5) + "'", null);

				DatosProyectos dato;

				if (f.moveToFirst()) {
					dato = new DatosProyectos(c.getInt(0), c.getString(1),
							numeroActividades, c.getString(2), c.getString(3),
							numeroMiembros, c.getInt(4), c.getInt(5));

					do {

						JSONArray jsonArray = null;
						try {
							jsonArray = new JSONArray(f.getString(6));
						} catch (JSONException e1) {
							e1.printStackTrace();
						}

						DatosActividades datoB = new DatosActividades(
								f.getInt(0), f.getInt(1), f.getInt(2),
								f.getInt(3), f.getString(4), f.getString(5),
								jsonArray, f.getInt(7), f.getString(8),
								f.getInt(9), f.getString(10), f.getString(11),
								f.getString(12), f.getString(13),
								(f.getInt(14) != 0), f.getInt(15),
								f.getString(16));
						dato.borradores.add(datoB);
					} while (f.moveToNext());
					reportesSync.add(dato);
				}
				f.close();
				d.close();
				e.close();
			} while (c.moveToNext());
		}
		c.close();
		return reportesSync;
	}

	public ArrayList<DatosProyectos> cargarDestacadosRealizados() {
		// Per project of the current user, collects destacado activities that are closed and
		// uploaded, from any user; projects with none are omitted.
		ArrayList<DatosProyectos> reportesSync = new ArrayList<DatosProyectos>();

		DatosGo7XMLTotal.myDataBase = SQLiteDatabase.openDatabase(
				DatosGo7XMLTotal.myPath, null, SQLiteDatabase.OPEN_READONLY);
		Cursor c;

		c = DatosGo7XMLTotal.myDataBase
				.rawQuery(
						"Select p.identifier, p.Name, p.location, p.desc, p.id_template, p.fk from G7Project as p, G7Members where p.fk = G7Members.project and G7Members.user = '"
								+ DatosGo7XMLTotal.id_usuario + "'", null);
		if (c.moveToFirst()) {
			do {

				int numeroActividades = 0;
				int numeroMiembros = 0;

				Cursor d = DatosGo7XMLTotal.myDataBase
						.rawQuery(
								"Select COUNT(*) from G7Activity where id_proyect='"
										+ c.getInt(5) + "'", null);
				Cursor e = DatosGo7XMLTotal.myDataBase
						.rawQuery(
								"Select COUNT(*) from (select distinct user from G7Members where project='"
										+ c.getInt(0) + "')", null);

				if (d.moveToFirst()) {
					numeroActividades = d.getInt(0);
				}
				if (e.moveToFirst()) {
					numeroMiembros = e.getInt(0);
				}
				Cursor f = DatosGo7XMLTotal.myDataBase
						.rawQuery(
								"Select identifier, fk, id_proyect, id_user, creation_date, modification_date, data, updated, username, closed, init_date, name_project, lat, lon, destacado, asignado, key_field from G7Activity where updated = 1 and destacado = 1 and closed = 1 and id_proyect='"
										+ c.getInt(5) + "'", null);

				DatosProyectos dato;

				if (f.moveToFirst()) {
					dato = new DatosProyectos(c.getInt(0), c.getString(1),
							numeroActividades, c.getString(2), c.getString(3),
							numeroMiembros, c.getInt(4), c.getInt(5));

					do {

						JSONArray jsonArray = null;
						try {
							jsonArray = new JSONArray(f.getString(6));
						} catch (JSONException e1) {
							e1.printStackTrace();
						}

						DatosActividades datoB = new DatosActividades(
								f.getInt(0), f.getInt(1), f.getInt(2),
								f.getInt(3), f.getString(4), f.getString(5),
								jsonArray, f.getInt(7), f.getString(8),
								f.getInt(9), f.getString(10), f.getString(11),
								f.getString(12), f.getString(13),
								(f.getInt(14) != 0), f.getInt(15),
								f.getString(16));
						dato.borradores.add(datoB);
					} while (f.moveToNext());
					reportesSync.add(dato);
				}
				f.close();
				d.close();
				e.close();
			} while (c.moveToNext());
		}
		c.close();
		return reportesSync;
	}

	public ArrayList<DatosActividades> cargarBorradores() {
		// Drafts: every activity of the current user with closed = 0, across all projects, in
		// database order; nBorradores counts the same rows.
		ArrayList<DatosActividades> borradores = new ArrayList<DatosActividades>();
		DatosGo7XMLTotal.myDataBase = SQLiteDatabase.openDatabase(
				DatosGo7XMLTotal.myPath, null, SQLiteDatabase.OPEN_READONLY);
		Cursor c = DatosGo7XMLTotal.myDataBase
				.rawQuery(
						"Select identifier, fk, id_proyect, id_user, creation_date, modification_date, data, updated, username, closed, init_date, name_project, lat, lon, destacado, asignado, key_field from G7Activity where closed = 0 and id_user='"
								+ DatosGo7XMLTotal.id_usuario + "'", null);
		DatosActividades datoInc;
		if (c.moveToFirst()) {
			do {

				JSONArray jsonArray = null;
				try {
					jsonArray = new JSONArray(c.getString(6));
				} catch (JSONException e) {
					e.printStackTrace();
				}

				datoInc = new DatosActividades(c.getInt(0), c.getInt(1),
						c.getInt(2), c.getInt(3), c.getString(4),
						c.getString(5), jsonArray, c.getInt(7),
						c.getString(8), c.getInt(9), c.getString(10),
						c.getString(11), c.getString(12), c.getString(13),
						(c.getInt(14) != 0), c.getInt(15), c.getString(16));
				borradores.add(datoInc);
			} while (c.moveToNext());
		}
		c.close();
		return borradores;
	}

	public int nActividadesNoSync() {
		// Counts the current user's closed activities not yet uploaded, in any project.
		int count = 0;
		DatosGo7XMLTotal.myDataBase = SQLiteDatabase.openDatabase(
				DatosGo7XMLTotal.myPath, null, SQLiteDatabase.OPEN_READONLY);
		Cursor c = DatosGo7XMLTotal.myDataBase
				.rawQuery(
						"Select COUNT(*) from G7Activity where updated = 0 and closed = 1 and id_user='"
								+ DatosGo7XMLTotal.id_usuario + "'", null);

		if (c.moveToFirst()) {
			count = c.getInt(0);
		}
		c.close();
		DatosGo7XMLTotal.myDataBase.close();

		return count;

	}

	public int nDestacados() {
		// Counts the current user's destacado activities whether closed or uploaded or not, so it
		// can differ from the two destacado lists, which are filtered by project membership rather
		// than by user.
		int count = 0;
		DatosGo7XMLTotal.myDataBase = SQLiteDatabase.openDatabase(
				DatosGo7XMLTotal.myPath, null, SQLiteDatabase.OPEN_READONLY);
		Cursor c = DatosGo7XMLTotal.myDataBase
				.rawQuery(
						"Select COUNT(*) from G7Activity where destacado = 1 and id_user='"
								+ DatosGo7XMLTotal.id_usuario + "'", null);

		if (c.moveToFirst()) {
			count = c.getInt(0);
		}
		c.close();
		return count;
	}

	public int nBorradores() {
		// Counts the drafts that cargarBorradores lists.
		int count = 0;
		DatosGo7XMLTotal.myDataBase = SQLiteDatabase.openDatabase(
				DatosGo7XMLTotal.myPath, null, SQLiteDatabase.OPEN_READONLY);
		Cursor c = DatosGo7XMLTotal.myDataBase
				.rawQuery(
						"Select COUNT(*) from G7Activity where closed = 0 and id_user='"
								+ DatosGo7XMLTotal.id_usuario + "'", null);

		if (c.moveToFirst()) {
			count = c.getInt(0);
		}
		c.close();
		return count;

	}

	public int nAsignados() {
		// Counts the current user's open assignments, the rows cargarAsignados reads before it
		// drops those without a project.
		int count = 0;
		DatosGo7XMLTotal.myDataBase = SQLiteDatabase.openDatabase(
				DatosGo7XMLTotal.myPath, null, SQLiteDatabase.OPEN_READONLY);
		Cursor c = DatosGo7XMLTotal.myDataBase
				.rawQuery(
						"Select COUNT(*) from G7Asignados where id_usuario = '"
								+ DatosGo7XMLTotal.id_usuario
								+ "' and completado = 0", null);

		if (c.moveToFirst()) {
			count = c.getInt(0);
		}
		c.close();
		return count;

	}

	// Funcion que actualiza el estado de destacado de una actividad.

	public boolean updateActividadDestacado(int id, boolean destacado) {
		// Sets the destacado flag of one activity, stored as 1 or 0; false when the identifier
		// matches no row.
		boolean result = true;
		if (DatosGo7XMLTotal.myDataBase != null) {
			DatosGo7XMLTotal.myDataBase.close();
		}

		DatosGo7XMLTotal.myDataBase = SQLiteDatabase.openDatabase(path, null,
				SQLiteDatabase.OPEN_READWRITE);
		ContentValues nueva_actividad = new ContentValues();
		nueva_actividad.put("destacado", destacado);
		long correcto = DatosGo7XMLTotal.myDataBase.update("G7Activity",
				nueva_actividad, "identifier= '" + id + "'", null);
		if (correcto == 1) {
			DatosGo7XMLTotal.myDataBase.close();
		} else {
			DatosGo7XMLTotal.myDataBase.close();
			// La incidencia no existia
			result = false;
		}
		return result;
	}

	// Local
	public int verLocalization() {
		// Counts the current user's location points not yet sent (enviados = 0); -1 remains only
		// if the COUNT query returns no row.
		int count = -1;

		if (DatosGo7XMLTotal.myDataBase != null) {
			DatosGo7XMLTotal.myDataBase.close();
		}

		DatosGo7XMLTotal.myDataBase = SQLiteDatabase.openDatabase(
				DatosGo7XMLTotal.myPath, null, SQLiteDatabase.OPEN_READONLY);
		Cursor c = DatosGo7XMLTotal.myDataBase
				.rawQuery(
						"Select COUNT(*) from G7Location where userid = '"
								+ DatosGo7XMLTotal.id_usuario
								+ "' and enviados = 0", null);

		if (c.moveToFirst()) {
			count = c.getInt(0);
		}
		c.close();
		DatosGo7XMLTotal.myDataBase.close();
		return count;

	}

	/*
	 * Funcion que inserta las localizaciones del usuario en la base de datos y
	 * las marca como no enviadas
	 */
	public void insertLocalization(int id, String latitud, String longitud) {
		// Appends a point for user id with enviados 0 and a device-clock timestamp. G7Location
		// must already exist, for example through creartablaLocation; a failed insert returns -1
		// and is only logged.
		if (DatosGo7XMLTotal.myDataBase != null) {
			DatosGo7XMLTotal.myDataBase.close();
		}
		DatosGo7XMLTotal.myDataBase = SQLiteDatabase.openDatabase(
				DatosGo7XMLTotal.myPath, null, SQLiteDatabase.OPEN_READWRITE);

		Calendar c = Calendar.getInstance();
		SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss",
				Locale.getDefault());
		// Day-first format, unlike the yyyy-MM-dd form calcularDiffFechas parses, so these values
		// cannot be passed to it.
		String fecha = df.format(c.getTime());

		ContentValues nuevo_registro = new ContentValues();

		// El ID en la base de datos no lo mandamos: es un autonumérico
		nuevo_registro.put("userid", id);
		nuevo_registro.put("latitud", latitud);
		nuevo_registro.put("longitud", longitud);
		nuevo_registro.put("enviados", 0);
		nuevo_registro.put("fecha", fecha);

		long correcto = DatosGo7XMLTotal.myDataBase.insert("G7Location", null,
				nuevo_registro);
		if (correcto > 0) {
			Log.d("inserto", "insert");
			DatosGo7XMLTotal.myDataBase.close();
		} else {
			Log.d("inserto", "no insert");
		}
		DatosGo7XMLTotal.myDataBase.close();
	}

	/* Funcion que obtiene las localizaciones que estan por enviar */
	public ArrayList<locationModel> getLocalization() {

		// Returns the unsent points for DatosGo7XMLTotal.Usuario.getId() rather than id_usuario,
		// so Usuario must be loaded first, for example by cargarDatosUsuario; the points are not
		// marked as sent here.
		DatosGo7XMLTotal.myDataBase = SQLiteDatabase.openDatabase(
				DatosGo7XMLTotal.myPath, null, SQLiteDatabase.OPEN_READONLY);
		ArrayList<locationModel> locations = new ArrayList<locationModel>();
		Cursor c = DatosGo7XMLTotal.myDataBase.rawQuery(
				"Select latitud,longitud,fecha from G7Location where userid = '"
						+ DatosGo7XMLTotal.Usuario.getId()
						+ "' and enviados = 0", null);

		locationModel loc;
		if (c.moveToFirst()) {
			do {
				loc = new locationModel();
				loc.setLat(c.getString(0));
				loc.setLog(c.getString(1));
				loc.setFecha(c.getString(2));
				locations.add(loc);
			} while (c.moveToNext());
		}
		c.close();
		return locations;
	}

}
