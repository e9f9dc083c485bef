/*
 * Shows one form on a single screen, lets the user fill it in, star it, and save it as a draft or
 * as finished; for an already sent report it can instead share the content as a text file by
 * e-mail. onCreate picks the data source from the current ids and the "path" extra, then hands the
 * JSON to DataManager.tratarJson, which builds the widgets inside the main LinearLayout. Saving
 * goes from a button to guardarFormulario or guardarFormularioBorrador, then manager.generarJSON
 * or generarJBorrador, then guardarActividad and the database, and finally one of the overlay
 * panels or volver. State is shared through static fields of DatosGo7XMLTotal (current ids,
 * database, resource folder) and through this class's statics (imagen, map, currentName,
 * coordenadas), which onActivityResult reads to know where a gallery, camera or map result
 * belongs. A location listener started in onCreate keeps latUser and longUser current, and the
 * save stores them.
 */
package com.garsano.go7form;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.garsano.go7form.dataModels.DatosGo7XMLTotal;
import com.garsano.go7form.dataModels.SelectionSpinner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity for one form instance; the "path" extra records which list opened it, and that decides
 * both the save outcome and where volver returns.
 */
@SuppressLint({ "ValidFragment", "NewApi" })
public class Actividad_detalle extends FragmentActivity {

	// The activity itself, kept as a Context for dialogs, animations and hiding the keyboard from
	// inner listeners.
	private Context mContext = this;
	// Read when a result dialog with code 1, 4 or 5 is accepted: if true it is cleared and the
	// screen leaves through volver; if false the dialog only records the id of a new activity.
	private boolean salir = false;
	// Re-entry guard for saves: it is set when a save starts, so further taps do nothing until a
	// dialog, a failed validation or the draft branch of guardarActividad clears it.
	private boolean guardando = false;
	// Set by the back button and by the system back key; volver reads it to return RESULT_CANCELED
	// rather than RESULT_OK when the screen was opened from the map.
	private boolean backpres = false;
	private LinearLayout layout;
	private Button botonVolver;
	private TextView cabecera;
	private Button enviarguardar;
	private Button guardar;
	// Created once in onCreate. The same string goes to generarJSON or generarJBorrador and to
	// db.actualizarMultimedia, so both calls in one save get the same session key.
	private String timeStamp = null;
	private JSONArray dato;
	private DataManager manager;
	// Static so it can be set from outside this class; when it holds a selection, guardarActividad
	// uses that selection as the activity's key value.
	public static SelectionSpinner keyField;
	// Time the screen was opened, as dd-MM-yyyy HH:mm:ss; it is stored as the start date on every
	// save from this screen.
	private String fechaInicio =null;
	private ProgressDialog dialogo;
	// Value of the "path" extra, -1 if absent. 1 reports, 2 assignments, 3 favourites, 4 drafts;
	// other values return to Main.
	private int path =-1;
	// With path 1, the value -1 makes the loaded report read-only and switches the header to the
	// share button.
	private int sync = -1;
	private int borrador = -1;
	private int asignado = -1;
	// Id of the assignment this form fills, or -1. After a finished save (cerrada 1) with a value
	// other than -1, the assignment is marked complete.
	private int fk_asignado = -1;
	private LinearLayout.LayoutParams params;
	private String nombreProyecto;
	
	// Latitude and longitude as strings, or null when there is no fix; refreshed by the location
	// listener and written with each save.
	private String latUser = null;
	private String longUser = null;
	
	private Criteria criterio;
	private Location location;
	// Last coordinates returned by the map screen (request code 2); 0 when the result carried no
	// value.
	public static double latitude;
	public static double longitude;
	// Map button of the field currently being edited; its background changes to the marked icon
	// once a non-zero position comes back.
	public static Button map;
	// Set to the newest instance in onCreate, so it refers to the last screen created.
	public static Activity myActivity;
	public static ScrollView scroll = null;
	// Static, so onCreate sets it again each time; it becomes false only when an existing activity
	// is opened with path 1 and sync -1.
	public static boolean isEditable = true;
	// Key under which a map position (DataManager.posiciones) or an image path
	// (DataManager.multimedias) is stored when a result arrives.
	public static String currentName = null;
	// Position text "lat,lon" for currentName; for example 40.5 and -3.7 give "40.5,-3.7".
	public static String coordenadas = "";
	private static Uri cameraPicUri = null;
	// Key value loaded with an existing activity; guardarActividad falls back to it when keyField
	// has no selection.
	private String keyfieldvalue;
	private boolean destacado = false;
	private RelativeLayout guardarConCambios;
	private RelativeLayout salirConCambios;
	private RelativeLayout aceptarSalir;
	private RelativeLayout aceptarGuardar;
	private Button guardarBorrador;
	private Button descartarCambios;
	private Button cancelarBorrador;
	private Button cancelarVacio;
	private RelativeLayout guardarSinCambios;
	private Button enviarVacio;
	private Button enviarLleno;
	private Button aceptarEnviar;
	private Button marcarDestacado;
	private ImageView imagenDestacado;
	private ImageView guardarActividadCheck;
	private Button aceptarBack;
	private Button cancelarLleno;
	private Button aceptarVolver;
	private Button salirDialogo;
	private boolean back = false;
	// ImageView that gallery and camera results are drawn into; it has to be set before a gallery
	// pick returns, because onActivityResult uses it without a null check.
	public static ImageView imagen = null;
	public static int referencesImAGEVIEW = -1;
	private Animation mostrarBotonDelete;
	private Animation ocultarBotonDelete;
	public static ImageView imageshare = null;
	// Written by the background image task and read back in onPostExecute on the UI thread, where
	// it is cleared again after use.
	private Bitmap mBitmap = null;
	// NFC data parsed from the "datosnfc" extra; stays null when the extra is missing or is not
	// valid JSON.
	JSONArray datosNFC = null;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView; Android rejects window features requested after the
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		myActivity = this;
		setContentView(R.layout.actividad_detalle);
		go7Application globalVariable = (go7Application) getApplicationContext();
		
		Log.d("state", "state");
		// After process death the statics in DatosGo7XMLTotal are lost, so the template id, user
		// and project name come back from the bundle saved in onSaveInstanceState, and the manager
		// comes from the application.
		if(savedInstanceState != null ){
			DatosGo7XMLTotal.ID_form_actual = savedInstanceState.getInt("id_templ");
			DatosGo7XMLTotal.nombre_usuario = savedInstanceState.getString("nombre_usuario");
			DatosGo7XMLTotal.name_proyecto_actual  = savedInstanceState.getString("name_proyecto_actual");
			this.manager = go7Application.getManager();
		}
		//CONSEGUIR DATOS PARA TODA LA CLASE
		Intent intent = getIntent();
		// Each missing extra leaves -1 (or false), and the branches below treat -1 as "not given".
		path = intent.getIntExtra("path", -1);
		sync = intent.getIntExtra("sync", -1);
		fk_asignado = intent.getIntExtra("asignado", -1);
		borrador = intent.getIntExtra("borrador", -1);
		// Optional NFC payload as JSON array text; it is handed to DataManager only in the
		// new-form branch below.
		String nfcDatosString = intent.getStringExtra("datosnfc");
		if(nfcDatosString != null){
			try {
				datosNFC = new JSONArray(nfcDatosString);
				Log.e("datosNFC ", ""+datosNFC);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		nombreProyecto = intent.getStringExtra("nombre");
		destacado = intent.getBooleanExtra("destacado", false);
		cabecera = (TextView)findViewById(R.id.cabeceraDetalleFormulario);
		// Taken before the form is built, so the start time marks when the screen opened.
		fechaInicio = this.getCurrentDate();
		layout = (LinearLayout)findViewById(R.id.main);
		// A tap on empty layout space hides the soft keyboard if a view has focus.
		layout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				InputMethodManager imm =  (InputMethodManager)getSystemService(
			            Context.INPUT_METHOD_SERVICE);
			     if(getCurrentFocus()!=null)
			     imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
			}
		});
		scroll =(ScrollView)findViewById(R.id.scroll);
		botonVolver = (Button)findViewById(R.id.botonVolverDetalleActividad);
		enviarguardar  = (Button)findViewById(R.id.enviarActividad);
		imageshare = (ImageView)findViewById(R.id.imageshare);
		// Created only when no manager came back from the application; storing it there lets a
		// re-created screen reuse it.
		if(manager==null){
			manager = new DataManager(this);
			go7Application.setManager(manager);
		}
		
		// Reset here because the static value survives from an earlier read-only screen.
		isEditable = true;
		//COMPROBAR PERMISOS DE LOCALIZACIÓN
		if (ContextCompat.checkSelfPermission(Actividad_detalle.this,
		        Manifest.permission.ACCESS_FINE_LOCATION)
		        != PackageManager.PERMISSION_GRANTED) {
			// The request is asynchronous, while comenzarLocalizacion runs later in this same
			// onCreate; on a first run without permission it therefore returns early and no
			// position is recorded for this screen.
			ActivityCompat.requestPermissions(Actividad_detalle.this,
			        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
					0);
		}
		//LISTA GLOBAL DE CABECERAS
		 DatosGo7XMLTotal.cabeceras = new ArrayList<>();
		//SACAR TIMESTAMP DE LAS IMAGENES
		Timestamp ts;
		// Timestamp.toString gives yyyy-mm-dd hh:mm:ss.fffffffff, so each opening of the screen
		// gets a distinct session key down to the millisecond.
		Date date= new java.util.Date();
		ts = new Timestamp(date.getTime());
		timeStamp = ts.toString();
		
		//DATOS DEL PROYECTO ACTUAL.
		marcarDestacado = (Button)findViewById(R.id.marcarDestacado);
		imagenDestacado = (ImageView)findViewById(R.id.marcarDestacadoEstrella);
		guardarActividadCheck = (ImageView)findViewById(R.id.guardarActividadCheck);
		// Three sources: an existing activity (id not -1) shows its saved data; path 2 loads an
		// assignment; anything else builds a blank form from the template of ID_form_actual.
		if(DatosGo7XMLTotal.ID_actividad_actual != -1 ){
			 try {
				 // The header falls back to the "nombre" extra when no current project name is
				 // set.
				 if (DatosGo7XMLTotal.name_proyecto_actual == null) {
					 cabecera.setText(nombreProyecto);
				 } else {				 
					 cabecera.setText(DatosGo7XMLTotal.name_proyecto_actual);
				 }
				 
				 if (destacado == true) {
					 imagenDestacado.setBackgroundResource(R.drawable.destacado_formulario_on);
				 } else {
					 imagenDestacado.setBackgroundResource(R.drawable.destacado_formulario_off);
				 }
				 
				 // The "fk" extra is used first and "asignado" only when "fk" is missing.
				 fk_asignado = intent.getIntExtra("fk", -1);
					if(fk_asignado == -1){
						fk_asignado = intent.getIntExtra("asignado", -1);
					}
					Log.d("fk_asignado", ""+fk_asignado);
					// A report opened from the reports list that has not been flagged for sync can
					// only be viewed.
					if(path == 1 && sync == -1){
						isEditable = false;
					}
					else {
						isEditable  = true;
					}
				// Renders the stored answers; the saved key is read only after rendering succeeds,
				// since either exception skips it.
				this.manager.tratarJson(DatosGo7XMLTotal.currentActivity.getDato(),layout);
				keyfieldvalue = DatosGo7XMLTotal.currentActivity.getKey();
				
			} catch (JSONException e) {
				Log.e("JSONException", " "+e);
				e.printStackTrace();
			} catch (IOException e) {
				Log.e("IOEXCEPTION", " "+e);
				e.printStackTrace();
			}
			
		}else if(path ==2){
			 isEditable  = true;
			 Log.d("DEbug", "entro a path== 2");
			 // Remembers the current project id as the assignment's project.
			 asignado = DatosGo7XMLTotal.ID_proyecto_actual;
			 fk_asignado = intent.getIntExtra("fk", -1);
			 if (DatosGo7XMLTotal.name_proyecto_actual == null) {
				 cabecera.setText(nombreProyecto);
			 } else {				
			     cabecera.setText(DatosGo7XMLTotal.name_proyecto_actual);
			 }
			 //Cargar asignados
			 JSONArray data = null;
			try {
				// Saved assignment data takes priority; when it is null or fails to parse, the
				// empty template is loaded instead.
				data = DatosGo7XMLTotal.db.cargarAsignado(fk_asignado);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			//Cargar formularios
			if (data == null) {
				try {
					data = new JSONArray(DatosGo7XMLTotal.db.cargarTemplate(DatosGo7XMLTotal.ID_form_actual));
				} catch (JSONException e) {
				     e.printStackTrace();
				}
			}
				 
			 Log.d("DEbug", "entro a path== 2" + data);
			 try {
				this.manager.tratarJson(data,layout);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} 
		} else {
			JSONArray jsonFile = null;
			
			try {
				fk_asignado = intent.getIntExtra("asignado", -1);
				Log.d("DEbug", "entro a path== 4 fkAsignado " + fk_asignado);
				Log.d("name_proyecet", "" + DatosGo7XMLTotal.name_proyecto_actual);
				cabecera.setText(DatosGo7XMLTotal.name_proyecto_actual);	
				Log.d("jsonFile idFormActual", ""+DatosGo7XMLTotal.ID_form_actual);
				// Passed to DataManager before tratarJson runs, so the NFC values are in place
				// while the widgets are built.
				if(datosNFC != null){
					DataManager.setDatosNFC(datosNFC);
				}
				int id_templ = DatosGo7XMLTotal.ID_form_actual;
				  Log.e("id_templ", ""+id_templ);
				  Log.d("db ", ""+ DatosGo7XMLTotal.db);
				  // The database helper is created lazily here, because this branch may be the
				  // first to need it after a restart.
				  if(DatosGo7XMLTotal.db == null){
					  DatosGo7XMLTotal.db = new BDHelper(this);
				  }
				  Log.d("db is null ", ""+ DatosGo7XMLTotal.db);
				  jsonFile = new JSONArray(DatosGo7XMLTotal.db.cargarTemplate(id_templ));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// If the template text did not parse, nothing is rendered and the form stays empty.
			if (jsonFile != null) {
				try {
					this.manager.tratarJson(jsonFile, layout);
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		guardar = (Button)findViewById(R.id.guardarActividad);
		
		
		// Only opens the confirmation overlay; the save itself runs from enviarLleno, and
		// cancelarLleno hides the overlay. The overlay field is assigned further down in onCreate,
		// but it is read at click time, when it is already set.
		guardar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d("guardar", "guardado");
					Actividad_detalle.hideSoftKeyboard(v, mContext);
					mostrarEliminar(guardarConCambios);
			}
		});
		//BOTON DESTACADO
		marcarDestacado.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only the flag and the star icon change here; the value reaches the database at
				// the next save.
				if(destacado == true){
					destacado = false;
					imagenDestacado.setBackgroundResource(R.drawable.destacado_formulario_off);
				}else{
					destacado = true;
					imagenDestacado.setBackgroundResource(R.drawable.destacado_formulario_on);					
				}
				
			}
		});
		//CUANDO SE VISITAN UN REPORTE YA ENVIADO.
		if (path == 1) { 
			// Viewing a report: the header always shows the current project name.
			cabecera.setText(DatosGo7XMLTotal.name_proyecto_actual);
			JSONArray jsonFile = null;
			Log.d("aray id_actual", ""+DatosGo7XMLTotal.currentActivity.getDato());
			try {
				jsonFile = new JSONArray(DatosGo7XMLTotal.db.cargarTemplate(DatosGo7XMLTotal.ID_form_actual)); 
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			Log.d("aray", ""+jsonFile);
			// Read-only report: the save, check and star controls are hidden and the share button
			// is shown in their place.
			if (sync == -1) {
				Log.d("sync", "1");
				guardarActividadCheck.setVisibility(View.GONE);
				guardar.setVisibility(View.GONE);
				enviarguardar.setVisibility(View.VISIBLE);
				imageshare.setVisibility(View.VISIBLE);
				marcarDestacado.setVisibility(View.GONE);
				imagenDestacado.setVisibility(View.GONE);
				
				enviarguardar.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Date in the mail body is the sending day as yyyy-MM-dd, with US locale
						// so digits and order do not depend on the device.
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

						// SE CREA UN MENSAJE con el imail y el file adjunto
						Intent sendIntent = new Intent(Intent.ACTION_SEND);
						// The rfc822 type limits the chooser to apps that handle e-mail.
						sendIntent.setType("message/rfc822");
						sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {""});
						sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.reporte_mail_subject) + " \"" + DatosGo7XMLTotal.currentActivity.nombre_proyecto +"\" ");
						sendIntent.putExtra(
								Intent.EXTRA_TEXT,
								getString(R.string.reporte_mail_body_1)  + DatosGo7XMLTotal.currentActivity.nombre_proyecto + getString(R.string.reporte_mail_body_2) + " " + DatosGo7XMLTotal.nombre_usuario + " " + getString(R.string.reporte_mail_body_3) + " " + sdf.format(new Date())
								);
						// The text file goes to the Notes folder on external storage and is named
						// after the project; an earlier file with the same name is overwritten.
						File root = new File(Environment.getExternalStorageDirectory(), "Notes");

						if (!root.exists()) {

							root.mkdirs();

						}

						File file = new File(root, DatosGo7XMLTotal.currentActivity.nombre_proyecto +".txt");
						escribirTxt(file);
						try {
							Uri uri = Uri.fromFile(file);
							sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
							startActivity(Intent.createChooser(sendIntent, "Send mail..."));
						} 
						catch (ActivityNotFoundException ex) {
							ex.printStackTrace();
						}
					}
				});


			}
		}

	
		// A read-only report leaves at once. Otherwise the keyboard is hidden and, if the form has
		// content, the exit overlay asks whether to save a draft, discard or stay; back is set so
		// a draft save then shows the "saved, leave" panel.
		botonVolver.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				backpres = true;
				
				if(path == 1){
					volver();
				}else{
					Actividad_detalle.hideSoftKeyboard(v, mContext);
				boolean isEmpty = isCampoEmpty();
				Log.d("back is empty" , ""+isEmpty);
				if(!isEmpty){					
					back = true;
					salirConCambios.setVisibility(View.VISIBLE);
				}else{
					volver();
				}
				}
				
				
				
			}
		});
		// The overlay panels are looked up only after the button listeners above were set; those
		// listeners read the fields only when clicked.
		guardarSinCambios = (RelativeLayout)findViewById(R.id.layoutGuardarSinCambios);
		guardarConCambios = (RelativeLayout)findViewById(R.id.layoutGuardarConCambios);
		salirConCambios = (RelativeLayout)findViewById(R.id.layoutSalirConCambios);
		aceptarGuardar = (RelativeLayout)findViewById(R.id.layoutMensajeGuardadoEnviar);
		aceptarSalir= (RelativeLayout)findViewById(R.id.layoutMensajeGuardadoBack);
		enviarVacio = (Button)findViewById(R.id.enviarVacio);
		cancelarVacio = (Button)findViewById(R.id.cancelarEnviarVacio);
		enviarVacio.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Finished save (cerrada 1) from the overlay used when the form is empty.
				guardarFormulario(1);
				
			}
		});
		
		cancelarVacio.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Closes the overlay without saving.
				guardarSinCambios.setVisibility(View.GONE);
			}
		});
		
		enviarLleno = (Button)findViewById(R.id.enviarLleno);
		cancelarLleno = (Button)findViewById(R.id.cancelarLleno);
		enviarLleno.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Hides the keyboard first so the focused field's text is final when the JSON is
				// generated.
				Actividad_detalle.hideSoftKeyboard(v, mContext);
				// Paths 0 to 4 save the form as finished (1). Only other paths save it with
				// 0.
				if ((path == 1) && (fk_asignado != -1)) {
					Log.d("path ", "1 y -1");
					guardarFormulario(1);
				}
				else if ((path == 1) || (path ==0) || (path == 2) || (path == 3) || (path == 4)) {
					Log.d("path ", "1");
					guardarFormulario(1);
				 }
				 else {
					 Log.d("path ", "else");
					 guardarFormulario(0);
				 }
				
			}
		});
		
		cancelarLleno.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Closes the save overlay and keeps editing.
				guardarConCambios.setVisibility(View.GONE);
			}
		});
		//BOTONES PARA CON CAMBIOS
		guardarBorrador = (Button)findViewById(R.id.guardarBorrador);
		// All three buttons of the exit overlay use the shared font from DatosGo7XMLTotal.
		guardarBorrador.setTypeface(DatosGo7XMLTotal.avenir_book);
		descartarCambios =  (Button)findViewById(R.id.descartarCambios);
		descartarCambios.setTypeface(DatosGo7XMLTotal.avenir_book);
		cancelarBorrador = (Button)findViewById(R.id.cancelarBorrador);
		cancelarBorrador.setTypeface(DatosGo7XMLTotal.avenir_book);
		guardarBorrador.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.d("guardar borrador", "borrador");
				// Draft save (cerrada 0). There is no empty-field check, unlike guardarFormulario.
				guardarFormularioBorrador(0);
			}
		});
		
		descartarCambios.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Leaves without saving; the entered values are dropped.
				salirConCambios.setVisibility(View.GONE);
				volver();
			}
		});
		
		cancelarBorrador.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				salirConCambios.setVisibility(View.GONE);
			}
		});
		
		aceptarEnviar = (Button)findViewById(R.id.salirTrasEnviar);
		aceptarEnviar.setTypeface(DatosGo7XMLTotal.avenir_book);
		aceptarBack = (Button)findViewById(R.id.salirTrasBorrador);
		aceptarBack.setTypeface(DatosGo7XMLTotal.avenir_book);
		aceptarVolver = (Button)findViewById(R.id.volerTrasEnviar);
		aceptarVolver.setTypeface(DatosGo7XMLTotal.avenir_book);
		aceptarEnviar.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Leaves after a finished save, through the same return logic as back.
				volver();
			}
		});
		
		aceptarVolver.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.d("aceptarVolver", "aceptarVolver");
				// Clearing the id and restarting with the same intent makes onCreate take the
				// new-form (or path 2) branch, so a blank form opens for another entry.
				DatosGo7XMLTotal.ID_actividad_actual =-1;
				Actividad_detalle.this.finish();
				startActivity(getIntent());
			}
		});
		
		aceptarBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Leaves after the draft confirmation.
				volver();
			}
		});
		
		// mostrarEliminar and cerrarEliminar use these animations, so they are loaded before any
		// user action can reach those methods.
		mostrarBotonDelete = AnimationUtils.loadAnimation(mContext,R.anim.show_delete_borrador);
		ocultarBotonDelete = AnimationUtils.loadAnimation(mContext,R.anim.hide_delete_borrador);
		 
		//ACTIVAR GPS
		try {
			// Starts location updates; its returned array is not kept here, since the positions
			// reach the save through latUser and longUser.
			comenzarLocalizacion();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		   // Built here because onStart connects it and onStart runs after onCreate.
		   client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
		   
		   // Any touch on the scroll view hides the keyboard; returning false lets the ScrollView
		   // still handle the touch and scroll.
		   scroll.setOnTouchListener(new View.OnTouchListener() {

				@Override
			    public boolean onTouch(View v, MotionEvent event){
			         //Ocultar el teclado al tocar el scroll
			         switch(event.getAction())
			         {
			            default:
			            {
			            	 InputMethodManager imm =  (InputMethodManager)getSystemService(
							            Context.INPUT_METHOD_SERVICE);
							     if(getCurrentFocus()!=null)
							     imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
							     return false;
			            }
			            
			         }
			    }
			});
	}
	
	// Finished save with validation: every "value" array in the generated JSON must hold no null
	// entry and no object whose "value" is null. For example [{value:[{value:"a"},{value:null}]}]
	// fails and shows dialog 10. Top-level objects without a "value" key are not checked, and a
	// null result counts as a failure.
	public void guardarFormulario(int cerrada){
		if(!guardando){
			startLoading();
			JSONArray salida = null;
			try {
				guardando = true;
				// Snapshot of the current widget values, keyed by this screen's timeStamp.
				salida = manager.generarJSON(timeStamp);
			   Log.e("SALIDA array", ""+salida);	
			   
			   	boolean isnull = false;
				if (salida != null) {
					for(int i=0; i<salida.length();i++){
						JSONObject jsonObject = salida.getJSONObject(i);
						if (jsonObject.has("value")) {
							JSONArray valueArray = jsonObject.getJSONArray("value");	
								for (int j = 0; j < valueArray.length(); j++) {
									if (valueArray.isNull(j)) {
										
										isnull = true;
									}
									else if (valueArray.getJSONObject(j).isNull("value")) {
										Log.e("isnu", "is null");
										isnull = true;
									}
								}
						}
					}
				} else {
					isnull  = true;
				}
				Log.d("isNull", ""+isnull);
				
				if(!isnull){
					//GUARDAR LA ACTIVIDAD
						guardarActividad(salida, cerrada);
				} else {
					// Clearing the guard and the spinner lets the user correct the fields and try
					// again.
					guardando = false;
					stopLoading();
					cerrarEliminar(guardarConCambios);
					lanzarDialogo(10);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
				
	}
	// Draft save: the JSON from generarJBorrador goes straight to guardarActividad, so empty
	// fields are allowed.
	public void guardarFormularioBorrador(final int cerrada){
		if(!guardando){
			startLoading();
			
			
			try {
				guardando = true;
				JSONArray salida = manager.generarJBorrador(timeStamp);
				Log.e("JSONSALIDA", " "+salida);
				guardarActividad(salida,cerrada);
				} catch (JSONException e) {
					e.printStackTrace();
			}
		}
		
	}
	
	// When opened from the map (isMap == 1), this returns a result instead of starting a list. The
	// result is OK with result 1 and the position after a save, or CANCELED with result 2 after a
	// back press. Otherwise the list is picked by path: 4 drafts, 1 reports, 2 assignments, 3 favourites,
	// anything else Main.
	public void volver(){
		
		Intent intentAtras = null;
		Intent dataIntent = getIntent();
		int isMap= dataIntent.getIntExtra("isMap", -1);
		if(isMap==1){
			int position = dataIntent.getIntExtra("position",-1);
			// backpres is false when the screen leaves after a save, so the map screen receives
			// result 1 and the position it passed in.
			if(!backpres){
				Intent resultIntent = new Intent();
				resultIntent.putExtra("result", 1);
				resultIntent.putExtra("position",position);
				setResult(Activity.RESULT_OK, resultIntent);
			}else{
				Intent returnIntent = new Intent();
				returnIntent.putExtra("result", 2);
			    setResult(Activity.RESULT_CANCELED,returnIntent);
				
			}

			finish();
			return;
		}else{
			if(path==4){
				intentAtras = new Intent(this,Borradores.class);
			}else if(path==1){
				intentAtras = new Intent(this,Reportes.class);
			}else if(path==2){
				intentAtras = new Intent(this,Asignados.class);
			}else if(path==3){
				intentAtras = new Intent(this,Destacados.class);
			}else{
				intentAtras = new Intent(this,Main.class);
			}
			// Clears the NFC data handed to DataManager in onCreate so it is not carried into
			// another form.
			DataManager.setDatosNFC(null);
			// CLEAR_TOP removes any activities stacked above an existing instance of the target
			// list, rather than adding a second copy of it.
			intentAtras.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intentAtras);
			finish();
		}
	}
	
	// Writes the activity row and picks the screen's next state. The name is the user name, " - "
	// and the save time as dd-MM-yyyy HH:mm:ss; the same time is passed as both creation and
	// modification date. On success, a finished save may complete the assignment, a new activity
	// gets its id, media rows are updated and the activity list is refreshed.
	public void guardarActividad(JSONArray json,int cerrada){
	
		  Log.e("json data", ""+json);
		  String usuario = DatosGo7XMLTotal.nombre_usuario;
		  // fk and update are passed to the database as 0 on every call from this method.
		  int fk = 0;
		  int update = 0;
		  
		  
		 
		  Calendar c = Calendar.getInstance(); 
		  SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.getDefault());
		  String fecha = df.format(c.getTime());
		  String nombreActividad = usuario + " - "+fecha;
		  
		  String nombreProyectoFinal;
		  // A new activity takes the current project name and stores it in nombreProyecto; an
		  // existing one keeps the name from the intent extra.
		  if(DatosGo7XMLTotal.ID_actividad_actual == -1){//si es nueva actividad
			  nombreProyectoFinal = DatosGo7XMLTotal.name_proyecto_actual;
			  this.nombreProyecto = nombreProyectoFinal;
		  } else {
			  nombreProyectoFinal = nombreProyecto;
		  }
		  String keyvalue;
		  // Key value order: spinner with an empty selection gives the "undefined" string; spinner
		  // with text gives that text; then the key loaded with the activity; otherwise the
		  // "undefined" string.
		  if (keyField != null && keyField.getSelectedItem() != null  && keyField.getSelectedItem().toString().equals("")) {
			  keyvalue = getResources().getString(R.string.no_definido);
			  Log.d("projectName", ""+nombreProyectoFinal);
		  }else if (keyField != null && keyField.getSelectedItem() != null ) {
			  keyvalue =  keyField.getSelectedItem().toString();
			 Log.d("keyfield", ""+ keyField);
		  }
		  else if (keyfieldvalue != null && !keyfieldvalue.equals("")) {
			  keyvalue = keyfieldvalue;
		  } else {
			  keyvalue = getResources().getString(R.string.no_definido);
			  Log.d("projectName ", "else" + nombreProyectoFinal);
		  }

		  int id_usuario = DatosGo7XMLTotal.id_usuario;
		  Log.d("fk actividad detalle", ""+fk_asignado);
		  if(DatosGo7XMLTotal.db.guardarActividad(fk, DatosGo7XMLTotal.ID_proyecto_actual, id_usuario, fecha, fecha, json, update, nombreActividad, usuario,cerrada,DatosGo7XMLTotal.ID_form_actual,fechaInicio,nombreProyectoFinal,latUser,longUser,destacado,keyvalue,fk_asignado)){
			  
			  // Only a finished save closes the assignment; drafts leave it open.
			  if (fk_asignado != -1 && cerrada == 1) {
				  DatosGo7XMLTotal.db.completarAsignado(fk_asignado);
			  }
			  if(DatosGo7XMLTotal.ID_actividad_actual == -1){//si es nueva actividad
				  // After the first insert the id is read back, so the rest of this screen (a
				  // further save, lanzarDialogo) treats it as an existing activity.
				  DatosGo7XMLTotal.ID_actividad_actual = DatosGo7XMLTotal.db.idActividadActual();
			  }
			  // Links the media captured under this screen's timeStamp to the save time.
			  DatosGo7XMLTotal.db.actualizarMultimedia(timeStamp,fecha);
			  DatosGo7XMLTotal.verActividades();
			  // Draft: the screen stays open. When reached through the back prompt, the exit
			  // overlay is swapped for the "draft saved, leave" panel; otherwise the save overlay
			  // is shown again.
			  if(cerrada==0){
				  stopLoading();
				  guardando = false;
				  if(back){
					  cerrarEliminar(salirConCambios);
					  mostrarEliminar(aceptarSalir);
				  }else{
				     mostrarEliminar(guardarConCambios);
				    }
			  }else{
				  stopLoading();
				  // Finished save from reports, assignments or drafts returns to that list; other
				  // paths show the "saved" panel with leave and new-form choices.
				  if((path == 2) || (path == 1) || (path == 4)) {
					  volver();
				  } else {
					  cerrarEliminar(guardarConCambios);
					  mostrarEliminar(aceptarGuardar);
				  }
				  
			  }
			  
		  }else{
			  // A failed database write closes the spinner and shows dialog 5 (save error).
			  stopLoading();
			  lanzarDialogo(5);
		  }
		
		
	}
	
	 // Current device time as dd-MM-yyyy HH:mm:ss in the default locale, the same format used for
	 // saves.
	 public String getCurrentDate() {
	   Calendar c = Calendar.getInstance(); 
	   SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.getDefault());
	   String formattedDate = df.format(c.getTime());
	   return formattedDate;
	 }
	 
	
	  @Override
	  public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	     // Request codes: CameraIntentHelperActivity.CAMERA_REQUEST for camera photos, 1 for a
	     // gallery pick, 2 for a map position.
	     switch (requestCode) {
	        case CameraIntentHelperActivity.CAMERA_REQUEST:
	        	 onCameraIntentResult(requestCode, resultCode, data);
	            break;
	         case 1: // capturar gallery
	             if (resultCode == RESULT_OK && data != null) {
	             Log.e("Foto", "de galería");
	             if (DatosGo7XMLTotal.image != null) {
	            	 DatosGo7XMLTotal.image = null;
	             }
	             // The old picture is cleared before the new one is decoded in the background.
	             imagen.setImageDrawable(null);
	             imagen.destroyDrawingCache();
	            
	             Uri selectedImage = data.getData();
	            	          
	             // Decoding and rotation run off the UI thread; the task draws into the ImageView
	             // given here, not into whatever imagen points to later.
	             new LoadImagesFromSDCard(imagen).execute(selectedImage);
	          
	             }
	            break;
	         case 2: // capturar mapa
	        	 if (resultCode == RESULT_OK && data != null) {
	        		// The entry is written again once the new coordinates are built below, so the
	        		// later put is the one that stays.
	        		DataManager.posiciones.put(currentName, coordenadas);
	        		// Missing extras default to 0, which is also what keeps the marked icon off.
	        		latitude = data.getDoubleExtra("lat", 0);
	        		longitude = data.getDoubleExtra("lon", 0);
	        		// The marked icon appears only when both values are non-zero; a point with
	        		// exactly 0 in either value still gets stored but not marked.
	        		if(latitude !=0 && longitude!=0){
	        		map.setBackgroundResource(R.drawable.mapa_marcado);
	        		}
	        		coordenadas = latitude+","+longitude;
	        		DataManager.posiciones.put(currentName, coordenadas);
	        		Log.e("Coordenadas Arbol", " "+coordenadas);
	        	 }
	        	 break;
	       
	    }
	  }
	  // Shows a one-button message chosen by code: 0 read-only, 1 saved, 2 draft saved, 4 updated,
	  // 5 save error, 9 no changes, 10 empty fields; any other code keeps the layout's default
	  // text.
	  void lanzarDialogo(final int id){
		  final Dialog dialogo = new Dialog(this);
		  dialogo.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogo.setContentView(R.layout.dialogo1boton);
			// Not cancelable, so the Accept handler, with its state resets, is the only way to
			// close it.
			dialogo.setCancelable(false);
			dialogo.setCanceledOnTouchOutside(false);
			
			final int codigo =id;
			
			TextView text=(TextView)dialogo.findViewById(R.id.mensajeDialogo);
			
			switch (codigo) {
			case 0:
				text.setText("No puede editar una actividad ya creada");
				break;
			case 1:
				text.setText(getString(R.string.ActivitySavedOK));
				break;
			case 2:
				text.setText(getString(R.string.borradorGuardado));
				break;
			case 4:
				text.setText(getString(R.string.MonitorUpdatedOK));
				break;
			case 5:
				text.setText(getString(R.string.ErrorSavingMonitor));
				break;
			case 9:
				text.setText("No ha hecho ningún cambio");
				break;
			case 10: 
					text.setText(getString(R.string.campos_vacio));
					break;
			default:
				break;
			}
			
			Button aceptar = (Button)dialogo.findViewById(R.id.botonOkDialogo);
			aceptar.setText(getString(R.string.Accept));
			aceptar.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Codes 1, 4 and 5 clear the save guard; so does 2. Code 10 needs no reset
					// here, because guardarFormulario already cleared the guard before showing it.
					if(codigo == 1  || codigo == 4  || codigo == 5){							
					    guardando = false;
					    dialogo.dismiss();
						if (!salir) {
								// Sets the id of a newly inserted activity if it is still -1.
								if(DatosGo7XMLTotal.ID_actividad_actual == -1){//si es nueva actividad
									DatosGo7XMLTotal.ID_actividad_actual = DatosGo7XMLTotal.db.idActividadActual();
								}
								
						} else {
							salir = false;
							volver();
						}
					}else if (codigo == 2) {
						guardando = false;
					}
					
					dialogo.dismiss();
				}
			});
			dialogo.show();
	  }
	  
	  @Override
        public void onBackPressed() {
	    // Same decision as the on-screen back button, without hiding the keyboard first.
	    backpres = true;
		if(path == 1){
			volver();
		}else if(!isCampoEmpty()){					
			back = true;
			salirConCambios.setVisibility(View.VISIBLE);
		}else{
			volver();
		}
	}	 
	 // Hides the keyboard for the window the given view belongs to; static so other classes can
	 // call it with their own context.
	 public static void hideSoftKeyboard(View view, Context mContext) {
	      InputMethodManager inputMethodManager = 
	                      (InputMethodManager) mContext.getSystemService(Activity.INPUT_METHOD_SERVICE);
	      inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	    }
	 
	 /******* Indexar para Search ****************/
	 
	 	private GoogleApiClient client;
	    
	    // The same view action is built for start and end, so both calls describe one indexed
	    // page.
	    public Action getIndexApiAction() {
	        Thing object = new Thing.Builder()
	                .setName("Actividad_detalle Page")
	                .setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]"))
	                .build();
	        return new Action.Builder(Action.TYPE_VIEW)
	                .setObject(object)
	                .setActionStatus(Action.STATUS_TYPE_COMPLETED)
	                .build();
	    }
	    
	    @Override
	    public void onStart() {
	        super.onStart();
	        // Connect comes before start, and in onStop end comes before disconnect, so the client
	        // is connected for both indexing calls.
	        client.connect();
	        AppIndex.AppIndexApi.start(client, getIndexApiAction());
	    }
	    
	    @Override
	    public void onStop() {
	        super.onStop();
	        AppIndex.AppIndexApi.end(client, getIndexApiAction());
	        client.disconnect();
	    }

	    @Override
	    protected void onDestroy() {
	        super.onDestroy();
	        // The listener is null when comenzarLocalizacion returned early for lack of
	        // permission; otherwise updates stop with the screen.
	        if (locListener != null) locationManager.removeUpdates(locListener);
	    }
	    
	    @Override
	    protected void onRestoreInstanceState(Bundle savedInstanceState) {
	        super.onRestoreInstanceState(savedInstanceState);
	        // Restores only the template id and user; the project name is restored in onCreate
	        // from the same bundle.
	        if(savedInstanceState != null){
				DatosGo7XMLTotal.ID_form_actual = savedInstanceState.getInt("id_templ");
				DatosGo7XMLTotal.nombre_usuario = savedInstanceState.getString("nombre_usuario");
			   
			}   
	    }
	    
	    @Override
	    protected void onSaveInstanceState(Bundle outState) {
	    	// The three statics are written before super so they are in the bundle Android keeps
	    	// across process death.
	    	outState.putInt("id_templ",DatosGo7XMLTotal.ID_form_actual);
	        outState.putString("nombre_usuario",DatosGo7XMLTotal.nombre_usuario);
	        outState.putString("name_proyecto_actual",DatosGo7XMLTotal.name_proyecto_actual);
	        super.onSaveInstanceState(outState);
	    }
	    
	    
	    
	    @Override
	    public void onConfigurationChanged(Configuration newConfig) {
	        super.onConfigurationChanged(newConfig);
	    }
	    
	    /*******FUNCIONES PARA TODO ****************/
		
		public class LoadImagesFromSDCard extends AsyncTask<Uri, Void, String> {
		       
			/**
			 * Captured when the task is created, so a later change of the static imagen does not
			 * redirect this result.
			 */
			private ImageView photo;

			public LoadImagesFromSDCard(ImageView imagen) {
		      photo = imagen;
		    }
			   
			   @Override
			    protected void onPreExecute() {
				   // The dialog is kept in a static field and dismissed in onPostExecute; it
				   // cannot be cancelled, which blocks the screen while decoding.
				   DatosGo7XMLTotal.pDialog =  new ProgressDialog(mContext);
				   DatosGo7XMLTotal.pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				   DatosGo7XMLTotal.pDialog.setMessage(getString(R.string.loading));
			       DatosGo7XMLTotal.pDialog.setCanceledOnTouchOutside(false);
			       DatosGo7XMLTotal.pDialog.setCancelable(false);
			       DatosGo7XMLTotal.pDialog.show();
			        
			    }
			   
		      
		      @Override
		      protected String doInBackground(Uri... uri) {
		    	  // Cleared first so onPostExecute never shows a bitmap left over from an earlier
		    	  // pick.
		    	  mBitmap = null;
		    	  String[] filePathColumn = { MediaStore.Images.Media.DATA };
			      // The picked content Uri is resolved to a file path through its DATA column,
			      // which needs at least one row.
			      Cursor cursor = getContentResolver().query(uri[0],
			              filePathColumn, null, null, null);
			      cursor.moveToFirst();

			      int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			      String filePath = cursor.getString(columnIndex);
			      cursor.close();
			      
			      final BitmapFactory.Options bfOptions = new BitmapFactory.Options();
		           bfOptions.inDither=false;
		           bfOptions.inPurgeable=true;
		           bfOptions.inInputShareable=true;
		           // A 32 KB scratch buffer for the decoder.
		           bfOptions.inTempStorage=new byte[32 * 1024]; 

		           // A sample size of 2 halves width and height: a 4000x3000 photo decodes as
		           // 2000x1500, a quarter of the pixels.
		           bfOptions.inSampleSize = 2;
		           
		           File file = new File(filePath);
		           FileInputStream fs=null;
		           try {
		               fs = new FileInputStream(file);
		          } catch (FileNotFoundException e) {
		               e.printStackTrace();
		          }
		           Bitmap bm = null;
		          try {
		               if(fs!=null)bm= BitmapFactory.decodeFileDescriptor(fs.getFD(), null, bfOptions);
		               	    
		          } catch (IOException e) {
		               e.printStackTrace();
		          } finally{ 
		               if(fs!=null) {
		                    try {
		                         fs.close();
		                    } catch (IOException e) {
		                         e.printStackTrace();
		                    }
		               }
		          }
		          // A file that can't be opened or decoded gives no image, and nothing is attached.
		          if (bm == null) return null;
		      //PARA COMPROBAR LA ROTACION DE LA FOTO
		      ExifInterface exif;
		      int angle=0;
			try {
				exif = new ExifInterface(filePath);
				 
				 int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
		          Matrix m = new Matrix();
		          // EXIF orientation 90, 180 or 270 is turned into a rotation angle; any other
		          // value leaves 0, so the matrix changes nothing.
		          switch(orientation) {
		              case ExifInterface.ORIENTATION_ROTATE_90:
		                  angle = 90;
		                  break;
		              case ExifInterface.ORIENTATION_ROTATE_180:
		            	  angle = 180;
		                  break;
		              case ExifInterface.ORIENTATION_ROTATE_270:
		            	  angle = 270;
		                  break;
		              default:
		                  break;
		          }
		          m.postRotate(angle);
		          // With 90 or 270 degrees width and height swap, for example 2000x1500 becomes
		          // 1500x2000.
		          bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, false);
		          
		          mBitmap = bm;
		          // The rotated bitmap is inserted into MediaStore and its file path read back, so
		          // the path returned points to the rotated copy.
		          Uri uri2 = getImageUri(bm);
		          
		          return getRealPathFromURI(uri2);
		          
			} catch (IOException e) {
				e.printStackTrace();
			}
		     

			// Without its EXIF the picked file itself is copied, as it is.
			return filePath;
		      }
		      
		      @Override
		      protected void onPostExecute(String result) {
		    	  
		    	  // Runs on the UI thread: the bitmap becomes the shared DatosGo7XMLTotal.image
		    	  // and is shown in the captured view.
		    	  if(mBitmap!= null){
		    		  DatosGo7XMLTotal.image = null;
		    		  DatosGo7XMLTotal.image = mBitmap;
		    		  photo.setImageBitmap(mBitmap);
		    		  mBitmap = null;
		    	  }
		    	  // Folder of the returned path: "/a/b/c.jpg" gives "/a/b"; with no file (null
		    	  // result) nothing is copied.
		    	  String salida = result == null ? null : result.substring(0, result.lastIndexOf(File.separator));
		    	  if(salida != null && !salida.equals(DatosGo7XMLTotal.path)){
		    		  Calendar c = Calendar.getInstance(); 
		    		  SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss-SSS", Locale.getDefault());
		    		  String fecha = df.format(c.getTime());
		    		  // New name: time as yyyy-MM-dd_HH-mm-ss-SSS, "_", the user name and ".png".
		    		  // The bytes are copied unchanged, so the extension does not follow the
		    		  // source format.
		    		  String path = DatosGo7XMLTotal.path+File.separator+fecha+"_"+DatosGo7XMLTotal.nombre_usuario+".png";
		    		  DatosGo7XMLTotal.nombrefoto = fecha+"_"+DatosGo7XMLTotal.nombre_usuario+".png";
		    	  	  // Copia de la galería al directorio de recursos
		    		  copyFile(result, DatosGo7XMLTotal.path+"/",DatosGo7XMLTotal.nombrefoto);
		    		  DataManager.multimedias.put(currentName, path);
		    	  }
		    	  // Closes the spinner opened in onPreExecute, whether or not a file was copied.
		    	  DatosGo7XMLTotal.pDialog.dismiss();
		    	  
		      }
		 }
	 
	    // Static, so the chosen photo survives between the result handler and onPhotoUriFound.
	    protected static Uri photoUri = null;

	    // Finds the photo the camera just took: the newest MediaStore image taken after
	    // dateCameraIntentStarted (which has to be set before the camera starts), otherwise the
	    // Uri in the result intent, otherwise preDefinedCameraUri. Content Uris are turned into
	    // file Uris, and extra copies are remembered for deletion in onPhotoUriFound.
	    protected void onCameraIntentResult(int requestCode, int resultCode, final Intent intentData) {
	        if (resultCode == RESULT_OK) {
	            Cursor myCursor = null;
	            try {
	                final String[] largeFileProjection = {
	                        MediaStore.Images.ImageColumns._ID,
	                        MediaStore.Images.ImageColumns.DATA,
	                        MediaStore.Images.ImageColumns.ORIENTATION,
	                        MediaStore.Images.ImageColumns.DATE_TAKEN
	                };
	                // Sorting by _ID descending puts the most recently added image first.
	                final String largeFileSort = MediaStore.Images.ImageColumns._ID + " DESC";
	                myCursor = this.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, largeFileProjection, null,
	                        null, largeFileSort);
	                myCursor.moveToFirst();

	                // This will actually give you the file path location of the image.
	                if (!myCursor.isAfterLast()) {
	                      String largeImagePath = myCursor.getString(myCursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA));
	                	  photoUri = Uri.fromFile(new File(largeImagePath));
	                      if (photoUri != null) {

	                          Date dateOfPicture = new Date(myCursor.getLong(myCursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATE_TAKEN)));

	                          // A newest image taken before the camera was launched belongs to
	                          // someone else, so it is rejected.
	                          if(dateOfPicture != null && dateOfPicture.after(dateCameraIntentStarted)) {
	            	              // The MediaStore orientation is kept so shrinkBitmap can rotate
	            	              // the photo upright.
	            	              rotateXDegrees = myCursor.getInt(myCursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.ORIENTATION));

	                          } else {
	                              photoUri = null;
	                          }
	                      }
	                      // The second-newest row, if also newer than the launch, is remembered as
	                      // photoUriIn3rdLocation so the duplicate can be deleted later.
	                      if (myCursor.moveToNext() && !myCursor.isAfterLast()) {
	                          String largeImagePath3rdLocation = myCursor.getString(myCursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA));
	                          Date dateOfPicture3rdLocation = new Date(myCursor.getLong(myCursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATE_TAKEN)));
	                          if(dateOfPicture3rdLocation != null && dateOfPicture3rdLocation.after(dateCameraIntentStarted)) {
	                        	  photoUriIn3rdLocation = Uri.fromFile(new File(largeImagePath3rdLocation));
	                          }
	                      }
	                }
	            } catch (Exception e) {
	            	logException(e);
	            }
	            finally {
	                if (myCursor != null && !myCursor.isClosed()) {
	                    myCursor.close();
	                }
	            }

	            // Second source: the data Uri of the returned intent, if it has one.
	            if(photoUri == null && intentData != null) {
	                try {
	                    photoUri = intentData.getData();
	                } catch( Exception e2) {
	                    // do nothing if there is nothing to be had here, just move on
	                }
	            }

	            if(photoUri == null )
	            {
	            	photoUri = preDefinedCameraUri;
	            }
	            // if the found file is empty, use the predefined camera uri instead
	            try
	            {
	            	// When the chosen file is empty the two Uris swap, so the empty file becomes
	            	// preDefinedCameraUri and is deleted in onPhotoUriFound.
	            	if (photoUri != null && new File(photoUri.getPath()).length() <= 0 && preDefinedCameraUri != null){
	            		Uri tempUri = photoUri;
	            		photoUri = preDefinedCameraUri;
	            		preDefinedCameraUri = tempUri;
	            	}
	            }
	            catch(Exception ex){}
	            photoUri = getFileUriFromContentUri(photoUri);
	            preDefinedCameraUri = getFileUriFromContentUri(preDefinedCameraUri);

	            try{
	            	if(photoUriIn3rdLocation != null)
	            	{
	            		// If the extra copy is the chosen photo or the predefined file, it is
	            		// cleared so the real picture is not deleted.
	            		if(photoUriIn3rdLocation.equals(photoUri) || photoUriIn3rdLocation.equals(preDefinedCameraUri))
	            		{
	            			photoUriIn3rdLocation = null;
	            		}
	            		else
	            		{
	            			photoUriIn3rdLocation= getFileUriFromContentUri(photoUriIn3rdLocation);
	            		}
	            	}
	            }
	            catch(Exception e){}

	            if (photoUri != null) {

	                onPhotoUriFound();

	            } else {
	                onPhotoUriNotFound();
	            }
	        }
	        else if (resultCode == Activity.RESULT_CANCELED)
	         {
	            // Any result other than OK is handled as a cancel.
	            onCanceled();
	        }
	        else
	        {
	            onCanceled();
	        }
	    }

	    // Loads the chosen photo, shrinks it with the stored rotation, shows it and saves it as
	    // PNG in the resource folder, recording the file under currentName in
	    // DataManager.multimedias. Unused copies in preDefinedCameraUri and the extra location are
	    // then deleted.
	    protected void onPhotoUriFound() {
	    	Log.e("FOTO ENCONTRADA", "ACTIVIDAD DETALLE");
	    	Bitmap photo = BitmapHelper.readBitmap(this, photoUri);
		    if(photo != null) {
		    	
		    	
		    	Log.e("foto", "1:"+photo);
		    	// The size limit of 300 and the stored rotation angle are handed to BitmapHelper.
		    	photo = BitmapHelper.shrinkBitmap(photo, 300, rotateXDegrees);
		    	Log.e("foto", "2:"+photo);
		    	Log.e("imagen", ":"+imagen);
		    	// The preview is skipped when no target view is set, but the file is still
		    	// written.
		    	if(imagen != null){
		    		imagen.setImageBitmap(photo);
		    	}
		    	Calendar c = Calendar.getInstance(); 
		  		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss-SSS", Locale.getDefault());
		  		String fecha = df.format(c.getTime());
				FileOutputStream fos = null;
				try {
					 // Default resource folder when none is set: Go7XML/resources on external
					 // storage.
					 if (DatosGo7XMLTotal.path ==null) {
						 DatosGo7XMLTotal.path = new File(Environment.getExternalStorageDirectory()+"/Go7XML/resources");
					 }
				 fos = new FileOutputStream(new File(DatosGo7XMLTotal.path + File.separator + fecha+"_"+DatosGo7XMLTotal.nombre_usuario+".png"));
				 // PNG is lossless, so Android ignores the quality value 90.
				 photo.compress(Bitmap.CompressFormat.PNG, 90, fos);
				} catch (FileNotFoundException e) {
					 e.printStackTrace();
				} finally {
				// The map entry is written only after close succeeds. If the file could not be
				// opened, fos is null, close throws, the catch logs it and no multimedia entry is
				// recorded.
				try {
					 fos.close();
					 String path = DatosGo7XMLTotal.path + File.separator + fecha+"_"+DatosGo7XMLTotal.nombre_usuario+".png";
					 DataManager.multimedias.put(currentName, path);
				} catch (Throwable ignore) {
					 Log.e("ERROR", " "+ignore);
				}
		    }	    
	    	
		    }
		    // The predefined camera file is deleted only when it is not the photo that was kept.
		    if(preDefinedCameraUri!= null && !preDefinedCameraUri.equals(photoUri))
		    {
		    	BitmapHelper.deleteImageWithUriIfExists(preDefinedCameraUri, this);
		    }
		    if(photoUriIn3rdLocation != null)
		    {
		    	BitmapHelper.deleteImageWithUriIfExists(photoUriIn3rdLocation, this);
		    }
	    }



	    protected void onPhotoUriNotFound() {

	        // Only logs; the form field keeps its previous image.
	        logMessage("Could not find a photoUri that is != null");

	    }
	    // Only content: Uris are converted, through their DATA column; any other Uri, or any error
	    // while querying, returns the argument unchanged.
	    private Uri getFileUriFromContentUri(Uri cameraPicUri) {
	    	try{
	        if ((cameraPicUri!= null) && (cameraPicUri.toString().startsWith("content"))){
	            String[] proj = { MediaStore.Images.Media.DATA };
	            Cursor cursor = this.getContentResolver().query(cameraPicUri, proj, null, null,
	                    null);
	            cursor.moveToFirst();
	            String largeImagePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA));
	            cursor.close();
	        	cameraPicUri = Uri.fromFile(new File(largeImagePath));
	        	  }
	        }
	    	catch(Exception e){}
			return cameraPicUri;
	    }
	    protected void onCouldNotTakePhoto() {
	        Toast.makeText(this.getApplicationContext(), this.getString(R.string.error_could_not_take_photo), Toast.LENGTH_LONG).show();
	    }

	    protected void onSdCardNotMounted() {
	        Toast.makeText(this.getApplicationContext(), this.getString(R.string.error_sd_card_not_mounted), Toast.LENGTH_LONG).show();
	    }

	    protected void onCanceled() {
	        logMessage("Camera Intent was canceled");
	    }



	    protected void logException(Exception exception) {
	        logMessage(exception.toString());
	    }
	    // Debug log tagged with the runtime class name.
	    protected void logMessage(String exceptionMessage) {
	        Log.d(getClass().getName(), exceptionMessage);
	    }

	    // Camera state shared through statics: launch time, the Uri handed to the camera, a
	    // possible duplicate Uri and the rotation angle read from MediaStore.
	    protected static Date dateCameraIntentStarted = null;

	    protected static Uri preDefinedCameraUri = null;

	    protected static Uri photoUriIn3rdLocation = null;

	    protected static int rotateXDegrees = 0;
	    
	    // Stores the bitmap in MediaStore with the title "Title" and returns the content Uri it is
	    // given; DCIM/Camera is created first so the insert has a folder to write to.
	    public Uri getImageUri(Bitmap inImage) {
	        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
	        fixMediaDir();
	        String path = MediaStore.Images.Media.insertImage(getContentResolver(), inImage, "Title", null);
	        Log.d("pat", ""+path);
	        return Uri.parse(path);
	    }
	    void fixMediaDir() {
	        File sdcard = Environment.getExternalStorageDirectory();
	        if (sdcard != null) {
	            File mediaDir = new File(sdcard, "DCIM/Camera");
	            if(!mediaDir.exists()) {
	                mediaDir.mkdirs();
	            }
	        }
	    }

	    // File path from the DATA column of the first row the Uri returns.
	    public String getRealPathFromURI( Uri contentUri) { 
	        Cursor cursor = getContentResolver().query(contentUri, null, null, null, null); 
	        cursor.moveToFirst(); 
	        int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA); 
	        String salida = cursor.getString(idx);
	        cursor.close();
			return salida; 
	        
	    }
	    
	    // Byte copy with a 1 KB buffer; the output path is concatenated with the name, so it must
	    // end with a separator, which is why the caller appends "/". Missing folders are created
	    // and errors are only logged.
	    private void copyFile(String inputPath, String outputPath,String fileOutput) {
		    	try {
		    		File dir = new File (outputPath); 
		    		if (!dir.exists())
		    			dir.mkdirs();   
		    		InputStream in = new FileInputStream(inputPath);
		    		OutputStream out = new FileOutputStream(outputPath + fileOutput);
		    		byte[] buffer = new byte[1024];
		    		int read;
		    		while ((read = in.read(buffer)) != -1) {
		    			out.write(buffer, 0, read);            
		    		}
		    		in.close();
		    		in = null;
		    		out.flush();
		    		out.close();
		    		out=null;
		    	}  catch (FileNotFoundException fnfe1) {   
		    		Log.e("tag", fnfe1.getMessage());   
		    	} catch (Exception e) {
		    		Log.e("tag", e.getMessage());  
		    	} 
		} 
	    
	    // Each call creates a new dialog and replaces the field, so each startLoading must be
	    // matched by one stopLoading before the next.
	    public void startLoading(){
			dialogo = new ProgressDialog(mContext);
			dialogo.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialogo.setMessage("Guardando...");
			dialogo.setCanceledOnTouchOutside(false);
			dialogo.setCancelable(false);
			dialogo.show();

		}
	    
	    // Dismisses only the dialog from the latest startLoading.
	    public void stopLoading(){
			dialogo.dismiss();
		}
	    //FUNCIÓN PARA MOSTRAR LOS LAYOUTS DE DELETE
		public void mostrarEliminar(RelativeLayout layout){
			// Made visible before the animation starts; reset lets the same Animation object run
			// again on the next call.
			layout.setVisibility(View.VISIBLE);
			layout.startAnimation(mostrarBotonDelete);
			mostrarBotonDelete.reset();
		}
		
		/**
		* FUNCIÓN PARA CERRAR LOS LAYOUTS DE DELETE
		 * @param layout 
		*/
		private void cerrarEliminar(RelativeLayout layout){
		 
			// Hidden at once; the exit animation is started on the already hidden panel.
			layout.setVisibility(View.GONE);
			layout.startAnimation(ocultarBotonDelete);
			ocultarBotonDelete.reset();
		 
		}
		
		//localizacion:
		
		private LocationManager locationManager; 
		// Removed in onDestroy, so the updates end with the screen.
		private LocationListener locListener;

		// Seeds latUser and longUser from the last known fix of the best low-power provider (no
		// altitude, bearing or cost), then listens for updates every 1000 ms with no minimum
		// distance. The returned array gets two more values, latitude and longitude, with each
		// update.
		private JSONArray comenzarLocalizacion() throws JSONException
		{
		//Obtenemos una referencia al LocationManager
		locationManager =(LocationManager)this.getSystemService(Context.LOCATION_SERVICE);

		//llamar al LocationManager con un criterio de búsqueda
		criterio = new Criteria();
		criterio.setAltitudeRequired(false);
		criterio.setBearingRequired(false);
		criterio.setCostAllowed(false);
		criterio.setPowerRequirement(Criteria.POWER_LOW);
		// With false, the best provider may be disabled, which is why it is checked next.
		String provider = locationManager.getBestProvider(criterio, false);
		Log.d("provider", ""+provider);
		//Si el proveedor no está habilitado no hay posición del usuario
		if (!locationManager.isProviderEnabled(provider))
		{
			latUser = null;
			longUser = null;
		}

		// Without a location permission (onCreate asks for it) there is no position.
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) { return new JSONArray(); }
		Location loc = locationManager.getLastKnownLocation(provider); 
		
		final JSONArray pos = new JSONArray();


		// Without a last known fix the position stays null until the first update arrives.
		if (loc != null) {
		    pos.put(loc.getLatitude());
		    pos.put(loc.getLongitude());
		   
		    latUser = String.valueOf(loc.getLatitude());
		    longUser =  String.valueOf(loc.getLongitude());
		} else{
			latUser = null;
			longUser = null;
		}
		
		locListener = new LocationListener() {
			public void onLocationChanged(Location location) {
			  if (location != null) {
			     try {
			    	 latUser = String.valueOf(location.getLatitude());
					 longUser =  String.valueOf(location.getLongitude());
					 pos.put(location.getLatitude());
					 pos.put(location.getLongitude());
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			  }
			}
			
			//METODOS NO USADOS
			public void onProviderDisabled(String provider){}
			public void onProviderEnabled(String provider){}
			public void onStatusChanged(String provider, 
			int status, Bundle extras){}
		};
		
		// Updates keep running until onDestroy removes the listener.
		locationManager.requestLocationUpdates(provider, 1000, 0, locListener);

		return pos;
		}
		
		// True means the form holds no entered values. A null result from isEmptyJSON counts as
		// not empty, so the exit prompt appears; a JSONException leaves the initial true, so the
		// screen leaves without asking.
		public boolean isCampoEmpty() {
			
			boolean salida = true;
			try {
				JSONArray tem = manager.isEmptyJSON();
				
				if (tem == null) {
					salida = false;
				} else {
					salida = parseJsonArrayisEmpty(tem);
					Log.e(" final salida Empty ",""+salida );
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return salida;
		}
		
		// Walks the field array recursively: a null entry, or a fieldset whose first child is
		// null, makes it return false at once. Fieldsets recurse into their "value" arrays, and
		// any false result ends the walk. Every object needs a "type" key; a missing one throws
		// JSONException.
		public boolean parseJsonArrayisEmpty(final JSONArray salida) throws JSONException{
			 boolean isEmpty = true;
			 JSONObject jsonObject;
			
					
					JSONArray jBorrador= salida;
					for (int i=0; i <jBorrador.length(); i++) 
						{
						//comprobar si es null campo
						if (jBorrador.isNull(i)) {
							
							return false;
						}
							jsonObject = jBorrador.getJSONObject(i);
							if(jsonObject != null){
									
									if (!jsonObject.get("type").equals("fieldset")) {
										
										if (jsonObject.getString("value") == null) {
											
											isEmpty = false;
											break;
										}
									} else {
										JSONArray arr;
										
										Log.e("array else object" , ""+jsonObject.get("value").getClass());
										 arr = jsonObject.getJSONArray("value");
										 if (arr.isNull(0)) {
												return false;
										}
										 isEmpty = parseJsonArrayisEmpty(jsonObject.getJSONArray("value"));
										
									}
									if (isEmpty) {								
										continue;
									} else {
										return false;
									}
									
							} else {
								isEmpty = false;
								break;
							}
						}
			Log.d("isEmpty", ""+isEmpty);
			return isEmpty;
			
		}
		
		private void escribirTxt(File file) {
			// Text export of the stored answers of the current activity, used as the e-mail
			// attachment.
			JSONArray jsonarray = DatosGo7XMLTotal.currentActivity.getDato();
			Log.d("json", ""+jsonarray);
			// try-with-resources closes the writer even when formatting throws.
			try (FileWriter writer = new FileWriter(file)) {

				// Three header lines of the form [label:value]: report name, modification date and
				// user.
				writer.append("[" +getString(R.string.report)+ ":" + DatosGo7XMLTotal.currentActivity.nombre_proyecto + "]\n");
				writer.append("[" + getString(R.string.date) + ":" + DatosGo7XMLTotal.currentActivity.fecha_modificacion + " ]\n");
				writer.append("[" +getString(R.string.User)+ ":" + DatosGo7XMLTotal.currentActivity.nombreUsuario + "]\n");
				
				String resultado = tratarJson(jsonarray);
				
				Log.d("Resultado", "tratarJson:" + resultado);
				writer.append(resultado);
				writer.flush();
				writer.close();

			} catch (IOException ex) {
				ex.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		// Turns saved answers into plain text: each section prints "** title **", then every field
		// with a non-empty value prints " *title" and the value on the next line. Select and radio
		// values are option indexes turned into option text, with "-1" meaning nothing chosen, so
		// the field is left out. Fieldsets recurse.
		private String tratarJson(JSONArray json) throws JSONException {

			String texto = "";
			JSONArray jsonarray = json;

			String title;
			String value;
			JSONObject object;
			JSONArray valuearray;
			JSONObject firstvalueArray;

			for (int i = 0; i < jsonarray.length(); i++) {
				if(jsonarray.isNull(i)){
					continue;
				}
				firstvalueArray = jsonarray.getJSONObject(i);
				texto = texto.concat("\n"+"** "  + firstvalueArray.getString("title")+" "+"**");
				texto = texto.concat("\n");
				valuearray = firstvalueArray.getJSONArray("value");
				Log.d("arraryvalue", "" + valuearray);
				
				
				 //Coger el array de valuearray
				for (int j = 0; j < valuearray.length(); j++) {
					
					object = valuearray.optJSONObject(j);
					
					title = object.getString("title");
					value = object.getString("value");

					if(value.length() > 0){
						
						if (object.getString("type").equals("select")) {
							JSONArray options = object.getJSONArray("options");
							// Multiple select: "1,0" with options ["Red","Blue"] gives "Blue,
							// Red"; foundOne puts the comma only between items.
							if (object.getBoolean("multiple")) {
								StringBuilder sbs = new StringBuilder();	
								boolean foundOne = false;
								String[] split = value.split(",");
								
								for (int s=0; s < split.length; s++) {
									Log.d("option", ""+split[0]);
									if(options.isNull(s)){continue;}
									if (foundOne) {
										sbs.append(", ");			
									}
									
									foundOne = true;
									Log.d("foundOne", ""+foundOne);
									Log.d("value option", ""+options.getString(Integer.parseInt(split[s])) );

									sbs.append(options.getString(Integer.parseInt(split[s])));	
								}
								value = sbs.toString();
							} else {
								Log.d("Value",  ""+value);
								// Single select: "1" with the same options gives "Blue"; "-1"
								// stays as it is and is dropped below.
								if (!value.equals("-1")) {
									Log.d("Value1",  ""+value);
									value = options.getString(Integer.parseInt(value));
									
								} 
								
							
							}

						}
						if (object.getString("type").equals("radios")) {
							if (!value.equals("-1")) {
								JSONArray options = object.getJSONArray("options");
								value = options.getString(Integer.parseInt(value));
							}
						}
						if(object.getString("type").equals("fieldset")){
							Log.d("Type object", ""+ object);
							
							Log.d("value", ""+object.getJSONArray("value"));
							JSONArray jsonArrayar = new JSONArray();
							jsonArrayar.put(object);
							// Wrapping the fieldset in a one-item array makes the recursive call
							// print its title as a "** title **" header and its children beneath;
							// its own " *title" line is skipped below.
							value = tratarJson(jsonArrayar);
							
						}
						// Fields still holding "-1" (nothing chosen) are not written.
						if(!value.equals("-1")){
							if(!object.getString("type").equals("fieldset")){
								texto = texto.concat("\n" + " *" + title);
							}
							texto = texto.concat("\n" + "  " + value);
							texto = texto.concat("\n");
						}
						if(object.getString("type").equals("image")){
							
						}
						
						
					}
				}
				
			}
			// Returns an empty string for an empty array or one holding only nulls.
			return texto;
		}
}
