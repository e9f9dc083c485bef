/*
 * Main is the home screen. It shows counters read from the local database, opens the other
 * screens, runs a server sync and starts a new activity from an NFC tag. A sync starts in
 * sincronizar, which asks for an OAuth token with a Volley POST. The token callback then executes
 * the sincronizacion task, whose background thread runs five steps in order: projects, templates,
 * assignments, activity upload and photo upload. When the task finishes, the result is recorded
 * and refrescar redraws the counters. The steps share state through static fields of
 * DatosGo7XMLTotal and through errorHiperdino, formularios and the sincronizando guard. NFC
 * dispatch is turned on in onResume and off in onPause, and each tag goes through handleIntent,
 * NdefReaderTask, ActividadNFC and then newActividadNFC.
 */
package com.garsano.go7form;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentFilter.MalformedMimeTypeException;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.onesignal.OneSignal;
import com.garsano.go7form.dataModels.DatosGo7XMLTotal;
import com.garsano.go7form.dataModels.DatosMultimedia;
import com.garsano.go7form.dataModels.DatosProyectos;
import com.garsano.go7form.dataModels.GestorPreferenciaSistema;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "ValidFragment", "InlinedApi" })
public class Main extends Activity {

	// Projects loaded from the local database. A position in this list is also the row position in
	// ProyectosAdapter and in the item-click handler, so both must read the same list. The list is
	// reloaded on each tap of the new-activity button and searched by newActividadNFC.
	public ArrayList<DatosProyectos> Proyectos;
	private TextView nombreUsuario;
	private Button configuration;
	private Button sincronizar1;
	private RelativeLayout misAsignados;
	private RelativeLayout borradores;
	private RelativeLayout todosLosReportes;
	private RelativeLayout tareas;
	private Button newActivity;
	private TextView nReportes;
	private TextView nDestacados;
	private TextView nAsignados;
	private TextView nBorradores;
	private ProyectosAdapter adapter;
	// Preferences holder for the last logged-in user name, the pending-notification flag (0, 1 or
	// 2) and the title and body of a stored notification message.
	private GestorPreferenciaSistema gestor = null;
	private TextView timeLastSync, estadoSincronizacion, labelLastSync,
			labelnumber;
	// Count of activities not yet synced. Zero gives the neutral counter background; any other
	// value, for example 3, gives the red background with the text "3".
	private int totalReportes;
	private boolean monitor1, monitor2, monitor3;
	private JSONObject listadoActividadesSubir;
	private JSONObject parametro;
	private JSONObject json_data;
	// Form ids whose templates must be downloaded. bajarProyectos fills it with no repeats, and
	// bajarPlantillas reads it later in the same sync run, so bajarPlantillas depends on running
	// after bajarProyectos.
	private ArrayList<Integer> formularios;
	// Compared with the "code" read from each Post reply and with the per-item status values
	// inside replies. 401 is handled only in subirFotos.
	static int STATUS_OK = 200;
	static int OLD_TOKEN = 401;
	// The foreground-dispatch filter and handleIntent both accept NDEF tags of this MIME type
	// only.
	public static final String MIME_JSON = "application/json";
	// Sync status: 0 means a project or form reply had the expected keys, any other value means
	// failure. onPreExecute resets it to 1, subirActividades runs only when it is 0, and
	// onPostExecute picks the recorded status from it.
	private int errorHiperdino = 1;
	// Code from the latest server reply. Each step overwrites it.
	private int code = 0;
	private int errorTotal = 0;
	// A fresh task is made on every sincronizar call because an AsyncTask can be executed only
	// once. It runs from the token callback and is set to null in onPostExecute.
	private sincronizacion myTask = null;
	// True from onPreExecute until the end of onPostExecute. While it is set, the menu, sync and
	// new-activity taps do nothing, and onPause leaves the database open for the background steps.
	private boolean sincronizando = false;
	private int errorActividad = 1;
	// Created in onPreExecute and set to null in onPostExecute. The sync steps and the
	// server-error dialog use it in between.
	private ProgressDialog mProgressDialog = null;
	// One request queue for the screen, stopped when it is destroyed.
	private RequestQueue queue;
	private Context mContext = this;

	// Null on devices without NFC. Every use below checks for null first.
	public NfcAdapter nfcadapt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);

		// The database helper and shared context are set up before anything reads counters,
		// projects or the user.
		DatosGo7XMLTotal.db = new BDHelper(this);
		DatosGo7XMLTotal.db.cargarDatosUsuario();
		DatosGo7XMLTotal.context = this;
		gestor = new GestorPreferenciaSistema(this);
		askPermision();

		// controles para leer NFC

		nfcadapt = NfcAdapter.getDefaultAdapter(this);
		// A screen launched by a tag intent handles that tag here. Tags that arrive while the
		// screen is already open come through onNewIntent.
		handleIntent(getIntent());

		configuration = (Button) findViewById(R.id.buttonConfigurationHome);
		configuration.setTypeface(DatosGo7XMLTotal.avenir_book);
		sincronizar1 = (Button) findViewById(R.id.botonSincronizar);
		// Opening settings closes this screen, so returning from settings must start Main again.
		configuration.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(Main.this, Configuracion.class);
				startActivity(i);
				Main.this.finish();
			}
		});

		estadoSincronizacion = (TextView) findViewById(R.id.estadoSincronizacion);
		estadoSincronizacion.setTypeface(DatosGo7XMLTotal.avenir_book);

		// Ignored while a sync runs. With no network connection, or no connectivity helper yet,
		// only the status text changes and no token request is sent.
		sincronizar1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (!sincronizando) {
					if (DatosGo7XMLTotal.utils != null
							&& DatosGo7XMLTotal.utils.isConnected()) {
						sincronizar();
					} else {
						estadoSincronizacion.setVisibility(View.VISIBLE);
						estadoSincronizacion
								.setText(getString(R.string.sin_conexion));
					}
				}
			}
		});

		nombreUsuario = (TextView) findViewById(R.id.nombreUsuarioMain);
		nombreUsuario.setText(DatosGo7XMLTotal.Usuario.usuario);
		nombreUsuario.setTypeface(DatosGo7XMLTotal.avenir_book);

		labelLastSync = (TextView) findViewById(R.id.labelLastSync);
		labelLastSync.setTypeface(DatosGo7XMLTotal.avenir_book);
		timeLastSync = (TextView) findViewById(R.id.timeLastSync);

		timeLastSync.setTypeface(DatosGo7XMLTotal.avenir_book);
		// An empty value means no sync has been recorded yet, so the last-sync line is hidden
		// instead of showing the label with no date.
		String ultimasincro = DatosGo7XMLTotal.db.fechaSincroShow();
		if (!ultimasincro.equals("")) {
			timeLastSync.setText(getString(R.string.Sincronizado) + " "
					+ ultimasincro);
			timeLastSync.setVisibility(View.VISIBLE);
		} else {
			timeLastSync.setVisibility(View.GONE);
		}

		labelnumber = (TextView) findViewById(R.id.labelnumber);

		misAsignados = (RelativeLayout) findViewById(R.id.misAsignadosMenu);
		borradores = (RelativeLayout) findViewById(R.id.borradoresMenu);
		todosLosReportes = (RelativeLayout) findViewById(R.id.todosLosReportesMenu);
		tareas = (RelativeLayout) findViewById(R.id.tareasMenu);

		// Each menu entry opens its screen with CLEAR_TOP and closes this one. Taps are ignored
		// during a sync so the task's screen is not closed under it.
		misAsignados.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (!sincronizando) {
					Intent i = new Intent(Main.this, Asignados.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
					finish();
				}
			}
		});

		borradores.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (!sincronizando) {
					Intent i = new Intent(Main.this, Borradores.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
					finish();

				}
			}
		});
		todosLosReportes.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (!sincronizando) {
					Intent i = new Intent(Main.this, Reportes.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
					finish();
				}
			}
		});
		tareas.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (!sincronizando) {
					Intent i = new Intent(Main.this, Destacados.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
					finish();
				}
			}
		});

		nReportes = (TextView) findViewById(R.id.numeroReportesNoSincronizados);
		nReportes.setTypeface(DatosGo7XMLTotal.avenir_book);
		// Same rule as refrescar: 0 gives the neutral background, any other count gives red.
		totalReportes = DatosGo7XMLTotal.db.nActividadesNoSync();
		if (totalReportes == 0) {
			nReportes.setBackgroundResource(R.drawable.rounder_counters);

		} else {
			nReportes.setBackgroundResource(R.drawable.rounder_counter_red);
		}
		nReportes.setText(String.valueOf(totalReportes));

		nAsignados = (TextView) findViewById(R.id.numeroAsignados);
		nAsignados.setTypeface(DatosGo7XMLTotal.avenir_book);
		nDestacados = (TextView) findViewById(R.id.numeroDestacados);
		nDestacados.setTypeface(DatosGo7XMLTotal.avenir_book);
		nBorradores = (TextView) findViewById(R.id.numeroBorradores);
		nBorradores.setTypeface(DatosGo7XMLTotal.avenir_book);

		nReportes.setText(String.valueOf(DatosGo7XMLTotal.db
				.nActividadesNoSync()));
		nAsignados.setText(String.valueOf(DatosGo7XMLTotal.db.nAsignados()));
		nDestacados.setText(String.valueOf(DatosGo7XMLTotal.db.nDestacados()));
		nBorradores
				.setText(String.valueOf(DatosGo7XMLTotal.db.nBorradores()));

		// Starts every visit to the home screen with an empty header list.
		DatosGo7XMLTotal.cabeceras = new ArrayList<>();

		newActivity = (Button) findViewById(R.id.buttonNewActivity);
		newActivity.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (!sincronizando) {
					// Projects are reloaded on each tap so that projects added by a sync appear. A
					// null or empty result shows the no-projects dialog instead of the list.
					Proyectos = DatosGo7XMLTotal.db.cargarProyectos();
					if (Proyectos != null) {
						if (Proyectos.size() > 0) {
							newActivity();
						} else {
							dialogoNoActivities();
						}
					} else {
						dialogoNoActivities();
					}
				}
			}
		});

		Proyectos = new ArrayList<DatosProyectos>();
		Proyectos = DatosGo7XMLTotal.db.cargarProyectos();

		/**
		 * Comprobamos si el usuario actual es distinto del último usuario
		 * guardado. Si lo es, se sincroniza (si hay conexión) y se guarda el
		 * usuario actual.
		 */

		String usu = "";
		if (gestor != null) {
			usu = gestor.cargarPreferencias();
		}

		// A saved name that differs from the current one, including a first login with nothing
		// saved yet, triggers one sync when a connection exists.
		if (DatosGo7XMLTotal.Usuario.usuario != null
				&& !DatosGo7XMLTotal.Usuario.usuario.equals(usu)) {
			if (!sincronizando) {
				if (DatosGo7XMLTotal.utils.isConnected()) {
					sincronizar();
				} else {
					estadoSincronizacion.setVisibility(View.VISIBLE);
					estadoSincronizacion
							.setText(getString(R.string.sin_conexion));
				}
			}
			// The name is saved as soon as the sync is requested, not when the sync ends, so this
			// check does not fire again for the same user.
			int resul = gestor
					.guardarPreferencias(DatosGo7XMLTotal.Usuario.usuario);
			Log.d("usuar", "" + resul);
		} else {
			Log.d("usuario", "Ya le usuario se ha logeado por primera vez");
		}

		Log.d("id_usuario ", "" + DatosGo7XMLTotal.id_usuario);
		Log.d("nombre_usuario ", "" + DatosGo7XMLTotal.nombre_usuario);

		// A launch from a notification carries extras. A non-zero "notification" int asks whether
		// to sync. Otherwise a "body" string, with its "titulo", is shown as a message.
		// Bundle.getInt returns 0 when the key is absent.
		Bundle b = getIntent().getExtras();
		if (b != null) {
			int notif = b.getInt("notification");
			if (notif != 0) {
				newAssigNotification();
			} else {
				String body = b.getString("body");
				String titulo = b.getString("titulo");
				Log.e("titulo", "" + titulo);
				if (body != null) {
					mensajesNotificaciones(titulo, body);
				}
			}
		} else {
			// Without extras the stored flag decides. 0 hides the badge and 2 asks whether to
			// sync. 1, which is set when the user declined that question, leaves the badge
			// visible.
			int notf = gestor.cargarNotification();
			if (notf == 0) {
				labelnumber.setVisibility(View.GONE);
			}
			if (notf == 2) {
				newAssigNotification();
			}
		}
		// A stored message that was not yet accepted is shown on each start until its dialog's
		// button clears it.
		String bodnotification = gestor.cargarBodyNotification();
		String tilnotification = gestor.cargarTituloNotification();

		Log.d("body", "" + bodnotification);
		if (!bodnotification.equals("")) {
			mensajesNotificaciones(tilnotification, bodnotification);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (queue != null) queue.stop();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	// Clears the pending-notification flag, the badge and the OneSignal notifications before
	// starting, because a sync answers them. The task does not run here: getToken executes it once
	// the token reply arrives.
	private void sincronizar() {
		gestor.guardarPreferenciasNotification(0);
		labelnumber.setVisibility(View.GONE);

		OneSignal.clearOneSignalNotifications();
		if (!sincronizando) {
			myTask = new sincronizacion(this);
			getToken();
		}

	}

	// Modal question about a new assignment. Yes starts a sync. No stores flag 1 and shows the
	// badge. Either answer then shows any stored notification message.
	private void newAssigNotification() {
		final Dialog dialogo = new Dialog(this);
		dialogo.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogo.setContentView(R.layout.dialogo2botones);
		dialogo.setCancelable(false);
		dialogo.setCanceledOnTouchOutside(false);
		TextView text = (TextView) dialogo.findViewById(R.id.mensajeDialogo);
		text.setText("Tiene un asignado nuevo, ¿quiere sincronizar?");
		Button aceptar = (Button) dialogo.findViewById(R.id.botonAceptar);
		Button cancelar = (Button) dialogo.findViewById(R.id.botonCancelar);
		aceptar.setText(getString(R.string.Yes));
		cancelar.setText(getString(R.string.No));

		aceptar.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				sincronizar();
				String bodnotification = gestor.cargarBodyNotification();
				String tilnotification = gestor.cargarTituloNotification();
				dialogo.dismiss();
				if (!bodnotification.equals("")) {
					mensajesNotificaciones(tilnotification, bodnotification);
				}

			}
		});
		cancelar.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				labelnumber.setVisibility(View.VISIBLE);
				gestor.guardarPreferenciasNotification(1);
				dialogo.dismiss();
				String bodnotification = gestor.cargarBodyNotification();
				String tilnotification = gestor.cargarTituloNotification();

				if (!bodnotification.equals("")) {
					mensajesNotificaciones(tilnotification, bodnotification);

				}

			}
		});
		dialogo.show();
	}

	// Called from onPostExecute on the UI thread. It reads again the same values onCreate shows,
	// so the counters and last-sync line match the database after a sync.
	public void refrescar() {

		String ultimasincro = DatosGo7XMLTotal.db.fechaSincroShow();
		if (!ultimasincro.equals("")) {
			timeLastSync
					.setText(getString(R.string.Sincronizado) + " "
							+ ultimasincro);
			timeLastSync.setVisibility(View.VISIBLE);
		} else {
			timeLastSync.setVisibility(View.GONE);
		}

		totalReportes = DatosGo7XMLTotal.db.nActividadesNoSync();
		if (totalReportes == 0) {
			nReportes.setBackgroundResource(R.drawable.rounder_counters);

		} else {
			nReportes.setBackgroundResource(R.drawable.rounder_counter_red);
		}
		nReportes.setText(String.valueOf(totalReportes));

		nAsignados.setText(String.valueOf(DatosGo7XMLTotal.db.nAsignados()));
		nDestacados.setText(String.valueOf(DatosGo7XMLTotal.db.nDestacados()));
		nBorradores
				.setText(String.valueOf(DatosGo7XMLTotal.db.nBorradores()));

	}

	// override del boton fisico
	@Override
	public void onBackPressed() {
		finish();
	}

	// Diagonal size in inches: 160 × density gives dots per inch. For example, 1080 × 1920 pixels
	// at density 3.0 gives 480 dpi, sides of 2.25 and 4.0 inches, and √(5.0625 + 16) ≈ 4.59.
	public double getScreenSize() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		double density = 160f * dm.density;
		double x = Math.pow(dm.widthPixels / density, 2);
		double y = Math.pow(dm.heightPixels / density, 2);
		double screenInches = Math.sqrt(x + y);
		Log.e("Pulgadas:", " " + screenInches);
		return screenInches;
	}

	void newActivity() {

		// Checks the permissions again before offering the list. The chain below then asks for one
		// missing permission at a time.
		getPermission();

		// Only the first missing permission, in the order fine location, storage, coarse location,
		// camera, is requested. The method then returns without the dialog, so the user must tap
		// again after each grant. The project list opens only when all four are granted.
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[] { "android.permission.ACCESS_FINE_LOCATION" }, 0);

		} else if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, 0);

		} else if (ContextCompat.checkSelfPermission(this,
			Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
		ActivityCompat.requestPermissions(this, new String[] {"android.permission.ACCESS_COARSE_LOCATION"}, 0);

		} else if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this, new String[] { "android.permission.CAMERA" }, 0);
		}else {

			final Dialog dialogo = new Dialog(this);
			dialogo.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogo.setContentView(R.layout.dialogo_activity_list);
			dialogo.getWindow().setBackgroundDrawable(new ColorDrawable(0));
			Window window = dialogo.getWindow();
			window.setLayout(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			window.setGravity(Gravity.CENTER);
			dialogo.setCancelable(true);
			dialogo.setCanceledOnTouchOutside(true);
			ListView lista = (ListView) dialogo
					.findViewById(R.id.listadoNuevaActividad);
			// The adapter reads Proyectos directly, so its rows line up with the positions used in
			// the click handler below.
			adapter = new ProyectosAdapter(mContext);
			lista.setAdapter(adapter);

			lista.setOnItemClickListener(new OnItemClickListener() {
				public void onItemClick(AdapterView<?> a, View v, int position,
						long id) {

					// Makes the tapped project current. Activity position and id of -1 plus an
					// empty activity list tell the detail screen to create a new activity, and
					// "path" 0 is passed with it.
					DatosGo7XMLTotal.ID_proyecto_actual = Proyectos.get(position)
							.getFk();
					DatosGo7XMLTotal.ID_form_actual = Proyectos.get(position)
							.getId_plantilla();
					DatosGo7XMLTotal.name_proyecto_actual = Proyectos.get(position)
							.getNombre();
					Log.e("ID", " " + Proyectos.get(position).getId());
					DatosGo7XMLTotal.pos_proyecto_actual = position;
					DatosGo7XMLTotal.pos_actividad_actual = -1;
					DatosGo7XMLTotal.Actividades = new ArrayList<>();
					DatosGo7XMLTotal.ID_actividad_actual = -1;
					dialogo.dismiss();
					Intent i = new Intent(Main.this, Actividad_detalle.class);
					i.putExtra("path", 0);
					Main.this.finish();
					startActivity(i);
				}
			});
			dialogo.show();
		}

	}

	// Shown when the database returns no projects or null.
	void dialogoNoActivities() {
		final Dialog dialogo = new Dialog(this, R.style.my_dialog_error_theme);
		dialogo.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogo.setContentView(R.layout.dialogo_no_activities);
		Window window = dialogo.getWindow();
		window.setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.CENTER);
		dialogo.setCancelable(true);
		dialogo.setCanceledOnTouchOutside(true);
		Button aceptar = (Button) dialogo
				.findViewById(R.id.aceptarDialogoNoActivity);
		aceptar.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialogo.dismiss();
			}
		});
		dialogo.show();

	}

	// Exit confirmation. Yes resets the user and current-selection globals, clears both stored
	// preference sets and opens Login.
	void salir() {
		final Dialog dialogo = new Dialog(this);
		dialogo.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogo.setContentView(R.layout.dialogo2botones);
		dialogo.setCancelable(false);
		dialogo.setCanceledOnTouchOutside(false);
		TextView text = (TextView) dialogo.findViewById(R.id.mensajeDialogo);
		text.setText(getString(R.string.Exit));
		Button aceptar = (Button) dialogo.findViewById(R.id.botonAceptar);
		Button cancelar = (Button) dialogo.findViewById(R.id.botonCancelar);
		aceptar.setText(getString(R.string.Yes));
		cancelar.setText(getString(R.string.No));

		aceptar.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				DatosGo7XMLTotal.id_usuario = 0;
				DatosGo7XMLTotal.nombre_usuario = null;
				DatosGo7XMLTotal.pass_usuario = null;
				DatosGo7XMLTotal.pos_actividad_actual = -1;
				DatosGo7XMLTotal.ID_actividad_actual = 0;
				DatosGo7XMLTotal.ID_proyecto_actual = 0;
				DatosGo7XMLTotal.pos_proyecto_actual = -1;
				// The Login key is removed from the shared editor, and the two stores are cleared
				// and committed right away.
				DatosGo7XMLTotal.editor.remove("Login");
				DatosGo7XMLTotal.recuperar.edit().clear()
						.commit();
				DatosGo7XMLTotal.guardarDatos.edit().clear()
						.commit();
				dialogo.dismiss();

				Intent k = new Intent(Main.this, Login.class);
				Main.this.finish();
				startActivity(k);
			}

		});
		cancelar.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialogo.dismiss();
			}

		});
		dialogo.show();
	}

	// Finds the project whose getFk equals the tag's form id. The loop does not stop at a match,
	// so the last match wins: if positions 1 and 4 both match, position 4 is used. With no match
	// nothing happens.
	public void newActividadNFC(int id_form, JSONArray datos) {
		DatosProyectos proyecto = null;
		int position = 0;

		int sizeproyect = Proyectos.size();
		for (int i = 0; i < sizeproyect; i++) {
			if (Proyectos.get(i).getFk() == id_form) {
				proyecto = Proyectos.get(i);
				position = i;
			}
		}

		if (proyecto != null) {
			DatosGo7XMLTotal.ID_proyecto_actual = proyecto.getFk();
			DatosGo7XMLTotal.ID_form_actual = proyecto.getId_plantilla();
			DatosGo7XMLTotal.name_proyecto_actual = proyecto.getNombre();
			Log.e("ID", " " + proyecto.getId());
			DatosGo7XMLTotal.pos_proyecto_actual = position;
			DatosGo7XMLTotal.pos_actividad_actual = -1;
			DatosGo7XMLTotal.Actividades = new ArrayList<>();
			DatosGo7XMLTotal.ID_actividad_actual = -1;

			// The tag's data array goes to the detail screen as a JSON string. NEW_TASK with
			// CLEAR_TASK drops every screen beneath it.
			Log.e("datos", "" + datos.toString());
			Intent i = new Intent(this, Actividad_detalle.class);
			i.putExtra("path", 0);
			i.putExtra("datosnfc", datos.toString());
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(i);
			finish();

		}
	}

	@Override
	public void onPause() {

		// Dispatch is turned off before super.onPause, since foreground dispatch may be enabled
		// only while the activity is in the foreground.
		if (nfcadapt != null) {
			stopForegroundDispatch(this, nfcadapt);
		}
		super.onPause();
		// During a sync the background steps still use the database, so it is closed only when no
		// sync is running.
		if (!sincronizando) {
			DatosGo7XMLTotal.db.close();
		}
	}

	public static void stopForegroundDispatch(final Activity activity,
			NfcAdapter adapter) {

		adapter.disableForegroundDispatch(activity);
	}

	@Override
	public void onResume() {
		// Enabling dispatch here gives this screen every JSON NDEF tag while it is visible, ahead
		// of other apps.
		if (nfcadapt != null) {
			setupForegroundDispatch(this, nfcadapt);
		}

		super.onResume();
		// Rebuilds any of the shared helpers that are null, so handlers and the sync can use them
		// after the screen resumes.
		if (DatosGo7XMLTotal.context == null)
			DatosGo7XMLTotal.context = this;
		if (DatosGo7XMLTotal.utils == null)
			DatosGo7XMLTotal.utils = new Utils(this);
		if (DatosGo7XMLTotal.db == null)
			DatosGo7XMLTotal.db = new BDHelper(this);

	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Tag intents for the visible screen arrive here because the dispatch PendingIntent uses
		// SINGLE_TOP, and they go through the same handling as the launch intent.
		handleIntent(intent);
	}

	// Accepts NDEF_DISCOVERED only with the JSON MIME type, and TECH_DISCOVERED only when the tag
	// lists the Ndef technology. Any other action, such as a normal launch, is ignored. Reading is
	// done in NdefReaderTask, off the UI thread.
	private void handleIntent(Intent intent) {
		String action = intent.getAction();
		Log.e("prueba", "tag: ");
		if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {

			String type = intent.getType();
			if (MIME_JSON.equals(type)) {
				Tag tag = (Tag) intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
				Log.d("prueba", "tag: " + tag);

				new NdefReaderTask().execute(tag);

			}
		} else if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)) {
			Tag tag = (Tag) intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);

			String[] techList = tag.getTechList();
			String searchedTech = Ndef.class.getName();

			for (String tech : techList) {
				if (searchedTech.equals(tech)) {
					Log.d("action", "tag: " + tag);
					new NdefReaderTask().execute(tag);
					break;
				}
			}
		}
	}

	// The PendingIntent targets this same activity class with SINGLE_TOP, so a tag reaches the
	// running instance through onNewIntent.
	public static void setupForegroundDispatch(final Activity activity,
			NfcAdapter adapter) {
		final Intent intent = new Intent(activity.getApplicationContext(),
				activity.getClass());
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

		final PendingIntent pendingIntent = PendingIntent.getActivity(
				activity.getApplicationContext(), 0, intent, 0);

		// One filter for NDEF_DISCOVERED with the default category and the JSON type. The empty
		// tech list adds no technology matches.
		IntentFilter[] filters = new IntentFilter[1];
		String[][] techList = new String[][] {};

		filters[0] = new IntentFilter();
		filters[0].addAction(NfcAdapter.ACTION_NDEF_DISCOVERED);
		filters[0].addCategory(Intent.CATEGORY_DEFAULT);
		// addDataType throws only for a malformed type. MIME_JSON is a fixed constant, so the
		// failure is rethrown unchecked.
		try {
			filters[0].addDataType(MIME_JSON);
		} catch (MalformedMimeTypeException e) {
			throw new RuntimeException("Check your mime type.");
		}

		adapter.enableForegroundDispatch(activity, pendingIntent, filters,
				techList);
	}

	// Reads the NDEF message cached when the tag was discovered, so no tag I/O happens here. Only
	// the first record is used, and only a MIME-media record yields its payload. Every other case
	// returns a short diagnostic string, which then fails JSON parsing in onPostExecute.
	private class NdefReaderTask extends AsyncTask<Tag, Void, String> {

		@Override
		protected String doInBackground(Tag... params) {
			Tag tag = params[0];

			Ndef ndef = Ndef.get(tag);
			String t;
			if (ndef == null) {
				t = "es null";
			} else {
				NdefMessage ndefMessage = ndef.getCachedNdefMessage();

				NdefRecord[] records = ndefMessage.getRecords();
				if (0 < records.length) {
					NdefRecord ndefRecord = records[0];
					if (ndefRecord.getTnf() == NdefRecord.TNF_MIME_MEDIA) {
						byte[] payload = ndefRecord.getPayload();
						// The high bit of the first payload byte chooses the charset: clear gives
						// UTF-8, set gives UTF-16. The whole payload, including that first byte,
						// is decoded.
						String textEncoding = ((payload[0] & 128) == 0) ? "UTF-8"
								: "UTF-16";
						try {
							return new String(payload, textEncoding);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
					t = ndefRecord.getTnf() + "";
				} else {
					t = "no entro a ndef";
				}
			}
			return t;
		}

		/**
		 * Runs on the UI thread. Text that is not JSON, or lacks the expected keys, ends in a
		 * printed JSONException and nothing else happens.
		 */
		@Override
		protected void onPostExecute(String result) {
			try {
				ActividadNFC(result);

				new JSONObject(result);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	// Runs on the sync task's background thread. It asks for projects changed since the last
	// recorded sync and queues the forms whose templates are newer. It also records the owner and,
	// for my_projects, the current user as project members.
	public void bajarProyectos() throws JSONException {
		Log.e("SINCRONIZACION", "SINCRONIZANDO Distritos");

		if (DatosGo7XMLTotal.myDataBase != null) {
			DatosGo7XMLTotal.myDataBase.close();
		}

		DatosGo7XMLTotal.ID_proyecto_actual = -1;
		Log.e("PROYECTOS", "PROYECTOS 1");
		parametro = new JSONObject();
		// Spaces in the stored date become underscores so the date fits into one URL path segment.
		String date = DatosGo7XMLTotal.db.fechaSincro().replace(
				" ", "_");
		DatosGo7XMLTotal.post = new Post();
		DatosGo7XMLTotal.post.getServerData(parametro,
				DatosGo7XMLTotal.apiUrl + "projects/" + date,
				"get");
		Log.e("PROYECTOS", "PROYECTO 2");
		json_data = null;
		formularios = new ArrayList<Integer>();
		// A reply without "code" marks the sync as failed. A reply whose code is not 200 leaves
		// the flag at the 1 set by onPreExecute.
		if (DatosGo7XMLTotal.post.getJSONObject().has("code")) {

			code = DatosGo7XMLTotal.post.getJSONObject().getInt("code");
			Log.e("CODIGO", " " + code);
			if (code == STATUS_OK) {

				json_data = DatosGo7XMLTotal.post.getJSONObject()
						.getJSONObject("respuesta");
				if (json_data.has("response")) {
					Object intervention = json_data.get("response");

					if (intervention instanceof JSONObject) {
						JSONObject response = json_data
								.getJSONObject("response");
						if (response.has("projects")) {
							// Success needs a "projects" array. Its "datetime_sincro.date" becomes
							// the date to record at the end of the run.
							errorHiperdino = 0;

							DatosGo7XMLTotal.fecha_ultima_sync = response
									.getJSONObject("datetime_sincro")
									.getString("date");

							JSONArray proyectos = response
									.getJSONArray("projects");

							formularios = new ArrayList<Integer>();

							int lenghtproject = proyectos.length();
							for (int j = 0; j < lenghtproject; j++) {
								Log.e("project", ""
										+ proyectos.getJSONObject(
												j).getString(
												"name"));

								// A true result from fechaPlantilla for the form id and
								// modified_at queues that form once. The contains check stops
								// duplicates when several projects share a form.
								if (DatosGo7XMLTotal.db
										.fechaPlantilla(
												proyectos
														.getJSONObject(j)
														.getJSONObject("form")
														.getInt("id"),
												proyectos
														.getJSONObject(j)
														.getJSONObject("form")
														.getString(
																"modified_at"))) {
									if (!formularios.contains(proyectos
											.getJSONObject(j).getJSONObject(
													"form").getInt("id"))) {
										formularios.add(proyectos
												.getJSONObject(j).getJSONObject(
														"form").getInt("id"));
									}

								}
								if (DatosGo7XMLTotal.db
										.actualizarProyecto(
												proyectos.getJSONObject(j).getInt("id"),
												proyectos.getJSONObject(j).getString("name"),
												proyectos.getJSONObject(j).getString("location"),
												proyectos.getJSONObject(j).getString("description"),
												proyectos.getJSONObject(j).getJSONObject("form").getInt("id"),
												proyectos.getJSONObject(j).getInt("owner_id"))) {

									// After a project is stored, its owner is added as a member
									// unless the owner is the logged-in user. That user's
									// memberships come from my_projects below.
									if (DatosGo7XMLTotal.id_usuario != proyectos
											.getJSONObject(j).getInt(
													"owner_id")) {
										DatosGo7XMLTotal.db
												.addMiembroProyecto(
														proyectos
																.getJSONObject(j)
																.getInt(
																		"owner_id"),
														proyectos
																.getJSONObject(j)
																.getInt(
																		"id"));

									}
								}

							}

						}

						// Each id in my_projects that has no membership row gets one for the
						// current user. The whole list then goes to compararProyectos.
						if (response.has("my_projects")) {
							JSONArray misProyectos = response
									.getJSONArray("my_projects");
							int lenghtMisproyectos = misProyectos.length();
							if (lenghtMisproyectos > 0) {
								for (int p = 0; p < lenghtMisproyectos; p++) {

									if (!DatosGo7XMLTotal.db
											.buscarMiembroProyecto(
													DatosGo7XMLTotal.id_usuario,
													misProyectos
															.getInt(p))) {
										DatosGo7XMLTotal.db
												.addMiembroProyecto(
														DatosGo7XMLTotal.id_usuario,
														misProyectos
																.getInt(p));
									}
								}
							}
							DatosGo7XMLTotal.db
									.compararProyectos(misProyectos);

						}
					}
				}
			}

		} else {
			errorHiperdino = 1;
		}
	}

	// Downloads each queued form with one GET, in queue order. A reply without "code" marks
	// failure and skips the remaining ids. A reply with a "form" object sets success and stores
	// its id, components, name and modified_at.
	public void bajarPlantillas() throws JSONException {
		Log.e("SINCRONIZACION", "SINCRONIZANDO Plantillas");

		if (DatosGo7XMLTotal.myDataBase != null) {
			DatosGo7XMLTotal.myDataBase.close();
		}

		DatosGo7XMLTotal.ID_proyecto_actual = -1;
		Log.e("PLANTILLAS", "PLANTILLAS 1");

		int sizeFormularios = formularios.size();
		for (int i = 0; i < sizeFormularios; i++) {
			parametro = new JSONObject();
			Log.e("ID PLANTILLA PEDIR",
					" " + String.valueOf(formularios.get(i)));
			DatosGo7XMLTotal.post = new Post();
			DatosGo7XMLTotal.post
					.getServerData(
							parametro,
							DatosGo7XMLTotal.apiUrl
									+ "forms/"
									+ String.valueOf(formularios.get(i)),
							"get");

			Log.e("PLANTILLAS", "PLANTILLAS 2");

			json_data = null;

			if (DatosGo7XMLTotal.post.getJSONObject().has("code")) {
				code = DatosGo7XMLTotal.post.getJSONObject().getInt("code");
				Log.e("CODIGO", " " + code);
				if (code == STATUS_OK) {
					json_data = DatosGo7XMLTotal.post.getJSONObject()
							.getJSONObject("respuesta");
					if (json_data.has("response")) {
						Object intervention = json_data.get("response");
						if (intervention instanceof JSONObject) {
							JSONObject response = json_data
									.getJSONObject("response");

							if (response.has("form")) {
								DatosGo7XMLTotal.fecha_ultima_sync = response
										.getJSONObject("datetime_sincro")
										.getString("date");
								errorHiperdino = 0;
								JSONObject template = response
										.getJSONObject("form");
								int lengthTemplate = template.length();
								for (int j = 0; j < lengthTemplate; j++) {
									if (DatosGo7XMLTotal.db
											.actualizarTemplate(
													template.getInt("id"),
													template.getString("components"),
													template.getString("name"),
													template.getString("modified_at"))) {

									}
								}
							}
						}
					}
				}

			} else {
				errorHiperdino = 1;
				break;
			}

		}

	}

	// Fetches assignments changed since the last sync. Entries flagged deleted, and entries with a
	// true "submission", are removed locally if present. All others are inserted or updated with
	// their lat and lon. This step does not change errorHiperdino.
	public void bajarAsignados() throws JSONException {
		Log.e("SINCRONIZACION", "SINCRONIZANDO ASIGNADOS");

		if (DatosGo7XMLTotal.myDataBase != null) {
			DatosGo7XMLTotal.myDataBase.close();
		}

		DatosGo7XMLTotal.ID_proyecto_actual = -1;
		Log.e("ASIGNADOS", "ASIGNADOS 1");
		parametro = new JSONObject();
		
		String date = DatosGo7XMLTotal.db.fechaSincro().replace(
				" ", "_");
		DatosGo7XMLTotal.post = new Post();
		DatosGo7XMLTotal.post.getServerData(parametro,
				DatosGo7XMLTotal.apiUrl + "assignments/" + date,
				"get");
		Log.e("ASIGNADOS", "ASIGNADOS 2");
		json_data = null;

		if (DatosGo7XMLTotal.post.getJSONObject().has("code")) {
			code = DatosGo7XMLTotal.post.getJSONObject().getInt("code");
			Log.e("CODIGO", " " + code);
			if (code == STATUS_OK) {

				json_data = DatosGo7XMLTotal.post.getJSONObject()
						.getJSONObject("respuesta");
				if (json_data.has("response")) {
					Object intervention = json_data.get("response");
					if (intervention instanceof JSONObject) {
						JSONObject response = json_data
								.getJSONObject("response");
						if (response.has("assignments")) {

							DatosGo7XMLTotal.fecha_ultima_sync = response
									.getJSONObject("datetime_sincro")
									.getString("date");

							JSONArray asignados = response
									.getJSONArray("assignments");

							int lengthasignados = asignados.length();
							for (int j = 0; j < lengthasignados; j++) {
								// "deleted" is read with getBoolean, so an entry without it throws
								// and ends the whole run.
								if (!asignados.getJSONObject(j).getBoolean(
										"deleted")) {

									if (asignados.getJSONObject(j).has(
											"submission")
											&& asignados.getJSONObject(j)
													.getBoolean("submission")) {

										Log.d("has submission",
												""
														+ asignados
																.getJSONObject(j)
																.has("submission"));

										if (DatosGo7XMLTotal.db
												.existeAsignado(asignados
														.getJSONObject(j)
														.getInt("id"))) {
											DatosGo7XMLTotal.db
													.deleteAsignado(asignados
															.getJSONObject(j)
															.getInt("id"));

										}

									} else {

										Log.d("json",
												""
														+ asignados
																.getJSONObject(j));

										
										String lat = asignados.getJSONObject(j).getString("lat");
										String lon = asignados.getJSONObject(j).getString("lon");
										
										DatosGo7XMLTotal.db
												.actualizarAsignado(
														asignados
																.getJSONObject(
																		j)
																.getInt("id"),
														asignados
																.getJSONObject(
																		j)
																.getInt(
																		"project"),
														asignados
																.getJSONObject(
																		j)
																.getString(
																		"date"),
														asignados
																.getJSONObject(
																		j)
																.getString(
																		"description"),
														0, lat, lon);

										Log.d("Asignados json",
												""
														+ asignados
																.getJSONObject(j));

									}
								} else {

									if (DatosGo7XMLTotal.db
											.existeAsignado(asignados
													.getJSONObject(j).getInt(
															"id"))) {
										DatosGo7XMLTotal.db
												.deleteAsignado(asignados
														.getJSONObject(j)
														.getInt("id"));

									}
								}

							}

						}
					}
				}

			}

		}

	}

	// Runs only when the downloads succeeded. It sends every activity whose update flag is 0 in
	// one POST. Each id the server answers with 200 is then marked update 1, so any other answer
	// leaves that activity to be sent again next sync.
	public void subirActividades() throws JSONException {
		if (errorHiperdino == 0) {
			Log.e("SINCRONIZACION", "SINCRONIZANDO Actividades");
			if (DatosGo7XMLTotal.myDataBase != null) {
				DatosGo7XMLTotal.myDataBase.close();
			}

			monitor1 = false;
			monitor2 = false;
			monitor3 = false;

			DatosGo7XMLTotal.ID_actividad_actual = -1;
			Log.e("Actividades", "PUNTO 1");

			// PUNTO 5
			// MANDAMOS LOS Actividades QUE HEMOS MODIFICADO Y RECIBIMOS EL
			// RESULTADO POR ACTIVIDAD

			Log.e("Actividades",
					"PUNTO 5 ENVIAMOS LOS Actividades CON UPDATE A 0 PARA SUBIRLOS A LA WEB");
			// Fills DatosGo7XMLTotal.ActividadesSubir from the database. If entries exist but all
			// have update 1, an empty "Activities" array is still posted.
			DatosGo7XMLTotal.db.listadoActividadesSubir();

			mProgressDialog.setProgress(71);
			if (DatosGo7XMLTotal.ActividadesSubir.size() > 0) {
				listadoActividadesSubir = new JSONObject();
				JSONArray array1 = new JSONArray();
				int sizeActividadesSubir = DatosGo7XMLTotal.ActividadesSubir.size();
				for (int i = 0; i < sizeActividadesSubir; i++) {
					if (DatosGo7XMLTotal.ActividadesSubir.get(i).getUpdate() == 0) {

						JSONObject data = new JSONObject();
						data.put("content",
								DatosGo7XMLTotal.ActividadesSubir.get(i).getDato());
						data.put("projectId", DatosGo7XMLTotal.ActividadesSubir
								.get(i).getId_proyecto());
						data.put("deviceActivityId",
								DatosGo7XMLTotal.ActividadesSubir.get(i).getId());
						data.put("deviceStartDate",
								DatosGo7XMLTotal.ActividadesSubir.get(i)
										.getFecha_inicio());
						data.put("deviceCreationDate",
								DatosGo7XMLTotal.ActividadesSubir.get(i)
										.getFecha_modificacion());
						// Every record carries the device id, which the server uses with
						// deviceActivityId to report results per activity.
						data.put("deviceId", DatosGo7XMLTotal.utils.getDeciveId());

						data.put("formId",
								DatosGo7XMLTotal.ActividadesSubir.get(i)
										.getIdPlantilla());
						data.put("highlighted",
								DatosGo7XMLTotal.ActividadesSubir.get(i)
										.isDestacado());

						data.put("assignment", DatosGo7XMLTotal.ActividadesSubir
								.get(i).getAsignado());
						 
						 data.put("lat", DatosGo7XMLTotal.ActividadesSubir
								 .get(i).getLat());
						 
						 data.put("lon", DatosGo7XMLTotal.ActividadesSubir
								 .get(i).getLon());

						array1.put(data);

					}
				}
				mProgressDialog.setProgress(73);
				listadoActividadesSubir.put("Activities", array1);
				Log.e("Actividades a subir",
						"Actividades update=0 " + listadoActividadesSubir);

				DatosGo7XMLTotal.post = new Post();
				DatosGo7XMLTotal.post.getServerData(listadoActividadesSubir,
						DatosGo7XMLTotal.apiUrl + "submissions",
						"post");
				mProgressDialog.setProgress(75);

				Log.e("Actividades",
						"PUNTO 6 UPDATE=1 A LOS Actividades QUE HEMOS SUBIDO Y RECIBIMOS");
				if (DatosGo7XMLTotal.post.getJSONObject().has("code")) {
					code = DatosGo7XMLTotal.post.getJSONObject().getInt("code");
					if (code == STATUS_OK) {
						json_data = DatosGo7XMLTotal.post.getJSONObject()
								.getJSONObject("respuesta");
						if (json_data.has("response")) {
							Object intervention = json_data.get("response");
							if (intervention instanceof JSONObject) {
								JSONObject response = json_data
										.getJSONObject("response");

								mProgressDialog.setProgress(80);
								DatosGo7XMLTotal.fecha_ultima_sync = response
										.getJSONObject("datetime_sincro")
										.getString("date");
								JSONObject actividadesSubidos = response
										.getJSONObject("updated_activities");

								// Keys of updated_activities are device activity ids and values
								// are statuses. For example {"12":200,"13":500} marks 12 as
								// uploaded and leaves 13 pending. A value that is not an int
								// becomes -1.
								Iterator<?> keys = actividadesSubidos.keys();
								String key;
								int value = -1;
								mProgressDialog.setProgress(85);

								while (keys.hasNext()) {
									key = (String) keys.next();
									try {
										value = actividadesSubidos.getInt(key);
									} catch (Exception e) {
										value = -1;
										actividadesSubidos.getString(key);
									}

									if (value == STATUS_OK) {
										if (DatosGo7XMLTotal.db
												.updateActividadSubida(key, 1)) {

											Log.e("ACTIVIDAD",
													"ACTIVIDAD actualizado updated = 1 ");
										} else {
											Log.e("ACTIVIDAD",
													"ACTIVIDAD no actualizado");
											errorActividad = 1;
										}

									} else {
										errorActividad = 1;
									}

								}
								mProgressDialog.setProgress(90);

							} else {
								errorHiperdino = 1;
							}
						} else {
							errorHiperdino = 1;
						}
					}
				} else {
					errorHiperdino = 1;
				}

			} else {
				monitor3 = true;
			}

			if (DatosGo7XMLTotal.myDataBase != null) {
				DatosGo7XMLTotal.myDataBase.close();
			}

			monitor1 = true;
			monitor2 = true;
			monitor3 = true;

			if (!monitor1 || !monitor2 || !monitor3) {
				DatosGo7XMLTotal.errorRed = 1;
			}
		}

	}

	// Uploads each pending media file to a URL built from the form name, device id, activity id
	// and creation date with underscores. A reply status of 200 deletes the local media rows for
	// that activity id. It runs even when the downloads failed.
	public void subirFotos() throws JSONException {
		ArrayList<DatosMultimedia> subir = DatosGo7XMLTotal.db
				.listadoMultimediaSubir();
		int sizeSubir = subir.size();
		if (sizeSubir > 0) {
			// PUNTO 9 MANDAMOS LA INFORMACION MULTIMEDIA INDICANDO EL
			// ID_Actividad

			for (int i = 0; i < sizeSubir; i++) {
				parametro = new JSONObject();
				parametro.put("file", subir.get(i).getNombre());
				String date = subir.get(i).getFechaCreacion().replace(
						" ", "_");
				DatosGo7XMLTotal.post = new Post();
				DatosGo7XMLTotal.post.getServerData(parametro,
												   DatosGo7XMLTotal.apiUrl + "submissions/upload/image/"
														   + subir.get(i).getName_form() + "/"
														   + DatosGo7XMLTotal.utils.getDeciveId() + "/"
														   + subir.get(i).getId_actividad() + "/"
														   + date,
												   "post3");

				Log.e("FOTOS", "FOTOS 2");
				json_data = null;

				if (DatosGo7XMLTotal.post.getJSONObject().has("code")) {
					code = DatosGo7XMLTotal.post.getJSONObject().getInt("code");
					Log.e("CODIGO", " " + code);
					if (code == STATUS_OK) {
						json_data = DatosGo7XMLTotal.post.getJSONObject()
								.getJSONObject("respuesta");
						// A 401 status inside the reply, or any outer code other than 200, shows
						// the server-error dialog. A reply without "code" is skipped silently, and
						// the loop goes on with the next file either way.
						if (json_data.has("status")) {
							int intervention = json_data.getInt("status");

							Log.d("intervention id ", " " + subir.get(i).getId());

							Log.d("intervention", " " + subir.get(i).getId_actividad());
							if (intervention == STATUS_OK) {
								// PUNTO 10 BORRAR LA INFORMACION MULTIMEDIA INDICANDO LA Actividade QUE TENIA LINKADA.
								DatosGo7XMLTotal.db.deleteMultimedia(subir.get(
										i).getId_actividad());
							} else if (intervention == OLD_TOKEN){

								errorServidor();

							}

						}

					} else {
						Log.d("fallo", ""+code);
						errorServidor();
					}
				}
			}
		}
	}

	// Obtención del token de la API y arranque de la sincronización

	private void getToken() {

		// Created on the first sync and reused afterwards. onDestroy stops it.
		if (queue == null) queue = Volley.newRequestQueue(mContext);

		String url = DatosGo7XMLTotal.baseURL + "oauth/v2/token ";

		StringRequest jsObjRequest = new StringRequest(Request.Method.POST,
				url, new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {

						try {
							Log.e("RESPUESTA", " " + response.length());
							JSONObject salida = new JSONObject(response);
							DatosGo7XMLTotal.token = salida
									.getString("access_token");
							DatosGo7XMLTotal.refreshtoken = salida
									.getString("refresh_token");
							DatosGo7XMLTotal.editor.putString("token",
									DatosGo7XMLTotal.token);
							DatosGo7XMLTotal.editor.putString("refreshtoken",
									DatosGo7XMLTotal.refreshtoken);
							DatosGo7XMLTotal.editor.commit();
						} catch (JSONException e) {

						} finally {
							// The task runs even when the reply could not be parsed, and then uses
							// whatever token was stored before. The guard stops a second start
							// while a run is active.
							if (!sincronizando) { myTask.execute();}
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// On a network or HTTP error only a log line is written. The task never
						// runs, sincronizando stays false and the sync button works again.
						Log.e("ERROR", " " + error.networkResponse);

					}
				}) {

			@Override
			public Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				Log.e("PARAMS pass", " " + (DatosGo7XMLTotal.pass_usuario != null));
				// If any credential is missing from memory, all are reloaded from storage before
				// the form body is built.
				if (DatosGo7XMLTotal.pass_usuario == null
						|| DatosGo7XMLTotal.client_secret == null
						|| DatosGo7XMLTotal.client_id == null
						|| DatosGo7XMLTotal.nombre_usuario == null) {
					DatosGo7XMLTotal.recuperarDatos();
				}
				params.put("grant_type", "password");
				params.put("client_id", DatosGo7XMLTotal.client_id);
				params.put("client_secret",
						DatosGo7XMLTotal.client_secret);
				params.put("username", DatosGo7XMLTotal.nombre_usuario);
				params.put("password", DatosGo7XMLTotal.pass_usuario);
				Log.e("PARAMS", " " + params.keySet());
				return params;

			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Content-Type", "application/x-www-form-urlencoded");
				headers.put("Accept", "application/json");

				return headers;
			}

		};

		// 15000 ms timeout and one retry. With backoff 1.0 the retry waits 15000 + 15000 × 1.0 =
		// 30000 ms, so a silent server holds the request about 45 s in all.
		jsObjRequest
				.setRetryPolicy(new DefaultRetryPolicy(15000, 1, 1.0f));

		// Add the request to the RequestQueue.
		queue.add(jsObjRequest);

	}

	// Called from the sync task's background thread: the dialog is built on the UI thread.
	void errorServidor() {
		runOnUiThread(new Runnable() {
			public void run() {
				mostrarErrorServidor();
			}
		});
	}

	// Dismisses the progress dialog first so the error message is not hidden under it. Each call
	// builds a new dialog, so several failed files show several dialogs.
	void mostrarErrorServidor() {
		mProgressDialog.dismiss();
		final Dialog dialogo = new Dialog(mContext);
		dialogo.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogo.setContentView(R.layout.dialogo_listado_vacio);
		dialogo.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		Window window = dialogo.getWindow();
		window.setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.CENTER);
		dialogo.setCancelable(false);
		dialogo.setCanceledOnTouchOutside(false);
		TextView mensaje1 = (TextView) dialogo
				.findViewById(R.id.mensajeDialogoNoListado);
		mensaje1.setText(getString(R.string.error_sync_foto));
		Button aceptar = (Button) dialogo
				.findViewById(R.id.aceptarDialogoNoListado);
		aceptar.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialogo.dismiss();
			}
		});

		dialogo.show();
	}

	// Codes 1–6 and 10 choose the message. Any other code leaves the layout's own text. Whatever
	// the code, the button opens this app's system settings page. Back does not close the dialog,
	// but a touch outside does.
	void lanzarDialogo(int id) {
		final Dialog dialogo = new Dialog(this);
		dialogo.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogo.setContentView(R.layout.dialogo_listado_vacio);
		dialogo.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		Window window = dialogo.getWindow();
		window.setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.CENTER);
		dialogo.setCancelable(false);
		dialogo.setCanceledOnTouchOutside(true);
		TextView text = (TextView) dialogo
				.findViewById(R.id.mensajeDialogoNoListado);
		int codigo = id;
		switch (codigo) {
			case 1:
				text.setText("La contraseña o el usuario son incorrectos.\nPor favor, vuelva a intentarlo");

				break;
			case 2:
				text.setText("Parece que no estás conectado a Internet. Por favor, comprueba tu conexión");
				break;
			case 3:
				text.setText("No se puede realizar el acceso. Compruebe su conexión a Internet");
				break;
			case 4:
				text.setText("No se puede realizar el acceso. La cuenta está desactivada");

				break;
			case 5:
				text.setText("No se puede realizar el acceso. La cuenta está bloqueada");
				break;
			case 6:
				text.setText("No se puede realizar el acceso. La cuenta está caducada");

				break;
			case 10:
				text.setText("Debes activar los permisos de geolocalizacion, la de almacenamiento y la camara para poder utilizar esta aplicacion.");
				break;
			default:
				break;

		}

		Button aceptar = (Button) dialogo
				.findViewById(R.id.aceptarDialogoNoListado);
		aceptar.setText("Setting");
		aceptar.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				Uri uri = Uri.fromParts("package", mContext.getPackageName(),
						null);
				intent.setData(uri);
				mContext.startActivity(intent);
				dialogo.dismiss();
			}
		});
		dialogo.show();
	}

	// Muestra el título y el cuerpo de una notificación recibida
	void mensajesNotificaciones(String titulo, String body) {
		final Dialog dialogo = new Dialog(this);
		dialogo.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogo.setContentView(R.layout.body_notification);
		dialogo.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		Window window = dialogo.getWindow();
		window.setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.CENTER);
		dialogo.setCancelable(false);
		dialogo.setCanceledOnTouchOutside(false);
		TextView title = (TextView) dialogo.findViewById(R.id.titulo);
		// Concatenating with "" shows the text "null" when no title was stored.
		title.setText("" + titulo);
		TextView mensaje1 = (TextView) dialogo
				.findViewById(R.id.mensajeDialogoNoListado);
		mensaje1.setText(body + "\n");
		Button aceptar = (Button) dialogo
				.findViewById(R.id.aceptarDialogoNoListado);
		aceptar.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialogo.dismiss();
				// Clearing the stored title and body stops onCreate and the assignment dialog from
				// showing this message again.
				gestor.guardarPreferenciasBodyNotification("");
				gestor.guardarPreferenciasTituloNotification("");

			}
		});
		dialogo.show();
	}

	public void getPermission() {

		int accessFine = ContextCompat.checkSelfPermission(this,
				Manifest.permission.ACCESS_FINE_LOCATION);

		int accesCoarse = ContextCompat.checkSelfPermission(this,
				Manifest.permission.ACCESS_COARSE_LOCATION);

		int external = ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);

		int camare = ContextCompat.checkSelfPermission(this,
				Manifest.permission.CAMERA);

	    // The combined request, which also asks for read storage, is sent only when all four
	    // checked permissions are denied. askPermision then runs the settings check as well.
	    if (accessFine != PackageManager.PERMISSION_GRANTED
	    		&& accesCoarse != PackageManager.PERMISSION_GRANTED 
	    		&& camare != PackageManager.PERMISSION_GRANTED
	    		&& external !=PackageManager.PERMISSION_GRANTED ) {

	        ActivityCompat.requestPermissions(this,
	                new String[]{Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION,
	                		Manifest.permission.WRITE_EXTERNAL_STORAGE,
	                             Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.CAMERA},
	                123);
	    askPermision();

	    }}

	    // Comprobación de permisos en tiempo de ejecución
	    public void askPermision() {

	    	// Only when all three of fine location, coarse location and camera are denied does it
	    	// read the rationale flags. Those are true only after an earlier denial without "don't
	    	// ask again". On a first run they are false, so code 10 sends the user to settings.
	    	int accessFine = ContextCompat.checkSelfPermission(this,
					Manifest.permission.ACCESS_FINE_LOCATION);

	    	int accesCoarse = ContextCompat.checkSelfPermission(this,
					Manifest.permission.ACCESS_COARSE_LOCATION);
	    	
	    	int camare = ContextCompat.checkSelfPermission(this,
					Manifest.permission.CAMERA);

	    if (accessFine != PackageManager.PERMISSION_GRANTED 
	    		&& accesCoarse != PackageManager.PERMISSION_GRANTED
	    		&& camare != PackageManager.PERMISSION_GRANTED ){

	         
	        boolean accessfines = ActivityCompat.shouldShowRequestPermissionRationale(this,
	                Manifest.permission.ACCESS_FINE_LOCATION);
	        boolean accesCoarses = ActivityCompat.shouldShowRequestPermissionRationale(this,
	                Manifest.permission.ACCESS_COARSE_LOCATION);
            boolean camares = ActivityCompat.shouldShowRequestPermissionRationale(this,
	                Manifest.permission.CAMERA);



	        Log.d("ask Permision", "" + accessfines + accesCoarses+" "+camares);
	        if (accessfines && accesCoarses && camares ) {

	            Log.d("entro a askPermision", "tiene acceso a nada");
	                

	        } else {

	        	lanzarDialogo(10);

	        }}

	    }

	// Expects {"id_form": number, "datos": array}, for example {"id_form":7,"datos":[...]}, which
	// calls newActividadNFC(7, array). The getString call only checks that the key exists, and a
	// missing key throws to NdefReaderTask.
	public void ActividadNFC(String result) throws JSONException {
		JSONObject jsonObj = new JSONObject(result);
		jsonObj.getString("id_form");
		int id_integer = jsonObj.getInt("id_form");
		JSONArray datos = jsonObj.getJSONArray("datos");

		newActividadNFC(id_integer, datos);
	}

	// The list dialog's adapter. It reads the outer Proyectos on every call and needs only the
	// count and row views, so getItem and getItemId return fixed values.
	public class ProyectosAdapter extends BaseAdapter {
		final Context mContext;

		public ProyectosAdapter(Context context) {
			mContext = context;
		}

		public int getCount() {

			return Proyectos.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint("InflateParams")
		public View getView(int pos, View convertView, ViewGroup parent) {

			HolderActividades holder;
			// Rows are recycled: a new row is inflated only when none is offered, and its holder
			// travels in the view tag so later binds skip findViewById.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.vista_nuevo_formulario, null);
				holder = new HolderActividades();
				holder.nombre = (TextView) convertView
						.findViewById(R.id.nombreFormularioListadoCreacion);

				convertView.setTag(holder);
			} else {
				holder = (HolderActividades) convertView.getTag();
			}

			holder.nombre.setText(Proyectos.get(pos).getNombre());
			return convertView;
		}

		/**
		 * Only nombre is filled in by getView.
		 */
		public class HolderActividades {
			public TextView nombre;
			public TextView actividades;
			public TextView miembros;
		}
	}

	// Runs the five sync steps in a fixed order on a background thread and reports progress as
	// {percent, message} pairs. The weak reference is used only to decide whether the progress
	// dialog may be shown.
	private class sincronizacion extends AsyncTask<String, String, String> {

		private final WeakReference<Main> mainActivityWeakRef;

		public sincronizacion(Main mainActivity) {
			this.mainActivityWeakRef = new WeakReference<>(mainActivity);
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				// ----------------------------------------------------------//
				publishProgress(new String[]{
						"25",
						(Main.this.getResources().getString(R.string.down_project) + "...")
																		});
				// Must come before bajarPlantillas, which reads the form ids this step queues.
				bajarProyectos();
				// ----------------------------------------------------------//
				publishProgress(new String[]{
						"50",
						(Main.this.getResources().getString(R.string.down_templates) + "...")
																		});

				bajarPlantillas();
				// ----------------------------------------------------------//
				publishProgress(new String[]{
						"75",
						(Main.this.getResources().getString(R.string.down_assigned) + "...")
												});
				bajarAsignados();

				// ----------------------------------------------------------//
				publishProgress(new String[] {
						"80",
						(Main.this.getResources().getString(R.string.up_activity) + "..."),
											});
				// Publishes 80 first, and the upload step then sets 71–90 itself, so the bar moves
				// back from 80 to 71 while uploads run.
				subirActividades();

				// ----------------------------------------------------------//
				publishProgress(new String[] {
						"90",
						(Main.this.getResources().getString(R.string.up_images) + "..."),
										});
				subirFotos();

				// ----------------------------------------------------------//
				publishProgress(new String[] {
						"100",
						(Main
                                .this.getResources().getString(R.string.sync_end)) });

			} catch (JSONException e) {

				// A JSONException from any step ends the run here, and the later steps are
				// skipped. For example, a missing "lat" key on one assignment skips both uploads.
				// The sync is then recorded as failed, so the next one asks again from the last
				// good date.
				e.printStackTrace();
				errorHiperdino = 1;

			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			estadoSincronizacion.setVisibility(View.GONE);

			if (errorHiperdino == 0) {
				// The date from the latest reply is recorded with status errorTotal, which this
				// class leaves at 0, or with status 1 after any failure.
				DatosGo7XMLTotal.db.actualizarSync(DatosGo7XMLTotal.fecha_ultima_sync, DatosGo7XMLTotal.id_usuario, "", errorTotal);
				Log.e("SINCRO1", "SINCRO FINALIZADA");
			} else {
				DatosGo7XMLTotal.db.actualizarSync(DatosGo7XMLTotal.fecha_ultima_sync, DatosGo7XMLTotal.id_usuario, "", 1);
				Log.e("SINCRO1", "SINCRO FINALIZADA");
			}

			try {
				// Dismissing can throw when the window is already detached, so every exception is
				// swallowed and the field is set to null either way.
				if (mProgressDialog != null && mProgressDialog.isShowing())
					mProgressDialog.dismiss();
				
			} catch (final IllegalArgumentException e) {
				// Handle or log or ignore
			} catch (final Exception e) {
				// Handle or log or ignore
			} finally {
				mProgressDialog = null;
			}
			myTask = null;
			refrescar();
			// The guard is cleared last, so no new sync or navigation can start before the
			// counters are redrawn.
			sincronizando = false;

		}

		@Override
		protected void onPreExecute() {
			sincronizando = true;
			// Each sync starts as failed until a project or form reply says otherwise.
			errorHiperdino = 1;
			estadoSincronizacion.setVisibility(View.VISIBLE);
			estadoSincronizacion.setText(getString(R.string.sincronizando) + "...");

			// The progress dialog is shown only while the activity is alive and not finishing.
			// Otherwise it is made but not shown, and the progress updates go to it unseen.
			mProgressDialog = new ProgressDialog(mContext);
			if (mainActivityWeakRef.get() != null && !mainActivityWeakRef.get().isFinishing()) {

				mProgressDialog.setMessage("Sincronizando, por favor espere");
				mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				mProgressDialog.setCancelable(false);
				mProgressDialog.setProgress(0);
				mProgressDialog.setMax(100);

				if (mProgressDialog != null && !mProgressDialog.isShowing()) {
					mProgressDialog.show();
				}

			}
		}

		@Override
		protected void onProgressUpdate(String... valor) {

			// valor[0] is the percent as a string, for example "50", and valor[1] is the step
			// message.
			int progreso = Integer.parseInt(valor[0]);
			mProgressDialog.setProgress(progreso);
			mProgressDialog.setMessage(valor[1]);
		}
	}

}
