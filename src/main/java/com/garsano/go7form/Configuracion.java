/*
 * Builds the settings screen, which shows the signed-in user's name and the app version and offers
 * support, terms and privacy links. One switch saves the mobile-data preference to the database,
 * and another starts or stops the background alarm, but only while a location provider is enabled.
 * The back, logout and clear buttons route through volver, salir and Borrar, and the last two act
 * only after a two-button confirmation dialog. State is shared through static fields of
 * DatosGo7XMLTotal: onCreate fills them with a fresh service intent and alarm receiver before any
 * listener runs, and logout resets them.
 */
package com.garsano.go7form;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.onesignal.OneSignal;
import com.garsano.go7form.dataModels.DatosGo7XMLTotal;
import com.garsano.go7form.dataModels.GestorPreferenciaSistema;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Configuracion extends Activity {

    private Button volver, cerrarSesion,clear;
	private TextView nombreUsuario, versionApp, centroSoporte, terminosUso, politicaPrivacidad, labelReposo, labelNombre, label3G, borrardatos, envioCorreo;
    private Switch tresG,service;
	/**
	 * Written by the service switch listener and only logged; nothing here reads it to decide
	 * anything.
	 */
	private boolean isService = false;
	private LocationManager locationManager;
	private GestorPreferenciaSistema gestor = null;

	private RelativeLayout vacio;
    private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.configuracion);
		context = this;

		// Holds the persisted service state, and it must exist before the service switch is
		// restored from it below.
		gestor = new GestorPreferenciaSistema(context);


		// These statics are replaced on each onCreate, so the listeners below and salir act on the
		// receiver created here.
		DatosGo7XMLTotal.msgIntent = new Intent(Configuracion.this, BGIntentService.class);
		DatosGo7XMLTotal.bgReceiver = new BGAlarmReceiver();


		volver = (Button) findViewById(R.id.botonVolverConfiguracion);
		cerrarSesion = (Button) findViewById(R.id.botonCerrarSesion);
		cerrarSesion.setTypeface(DatosGo7XMLTotal.avenir_book);

		service = (Switch)findViewById(R.id.service);

		nombreUsuario = (TextView) findViewById(R.id.nombreUsuario);
		nombreUsuario.setTypeface(DatosGo7XMLTotal.avenir_book);
		nombreUsuario.setText(DatosGo7XMLTotal.nombre_usuario);


		tresG = (Switch) findViewById(R.id.switch3G);
		// The stored flag is an int, and any non-zero value shows the switch on.
		tresG.setChecked(DatosGo7XMLTotal.Usuario.getTresG() != 0);
		tresG.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				// Each toggle writes straight to the database for the current user id.
				DatosGo7XMLTotal.db.actualizarRedUser(DatosGo7XMLTotal.id_usuario, tresG.isChecked());
			}
		});

		volver.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				volver();
			}
		});

		cerrarSesion.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The service is stopped only once the logout is confirmed (see salir).
				salir();
			}
		});

		clear = (Button) findViewById(R.id.clear);
		clear.setTypeface(DatosGo7XMLTotal.avenir_book);

		clear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Borrar();

			}
		});

		// Only a stored 1 checks the switch, and 0 or any other value leaves it off. The state is
		// restored before the listener is attached, so restoring it does not start or cancel the
		// alarm.
		int estadoServicio = gestor.cargarEstadoServicio();
		if (estadoServicio==1){
			service.setChecked(true);
		}else{
			service.setChecked(false);
		}

		service.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Log.d("checked","changed");
				boolean geoActivado = comprobarGeolocalización(context);
				// Every toggle cancels first, so turning the switch on always follows a cancel
				// before setAlarma runs.
				DatosGo7XMLTotal.bgReceiver.cancelarAlarma();
				if(geoActivado == true) {
					Log.d("ischeked", "" + isChecked);
					DatosGo7XMLTotal.context = context;
					Log.d("isService", "" + isService);
					// The branch follows the switch: on starts the service, off stops it.
					if (isChecked) {
						gestor.guardarServicio(1);
						Log.d("start ", "startservice");
						// The extra goes on the shared intent held in DatosGo7XMLTotal, where it
						// stays until onCreate replaces that intent.
						DatosGo7XMLTotal.msgIntent.putExtra("iteraciones", 10);
						DatosGo7XMLTotal.bgReceiver.setAlarma(context, false);
						isService = true;
					} else {
						Log.d("stop", "stopservice");
						gestor.guardarServicio(0);
						DatosGo7XMLTotal.bgReceiver.cancelarAlarma();
						isService = false;
					}
				}else{
					Log.d("servicio","gps No activo");
					// Without an enabled location provider the switch is forced off and the
					// service is stored as stopped. Forcing it off calls this listener again,
					// so the message is shown for the turn on only.
					service.setChecked(false);
					DatosGo7XMLTotal.bgReceiver.cancelarAlarma();
					gestor.guardarServicio(0);
					if (isChecked) mensajegps();
				}
			}
		});

		// The result is discarded here, and the call only refreshes locationManager.
		comprobarGeolocalización(context);

		borrardatos = (TextView) findViewById(R.id.borrardatos);
		borrardatos.setTypeface(DatosGo7XMLTotal.avenir_book);

		centroSoporte = (TextView) findViewById(R.id.centroSoporte);
		centroSoporte.setTypeface(DatosGo7XMLTotal.avenir_book);

		terminosUso = (TextView) findViewById(R.id.terminosUso);
		terminosUso.setTypeface(DatosGo7XMLTotal.avenir_book);

		politicaPrivacidad = (TextView) findViewById(R.id.politicaPrivacidad);
		politicaPrivacidad.setTypeface(DatosGo7XMLTotal.avenir_book);

		versionApp = (TextView) findViewById(R.id.versionApp);
		versionApp.setTypeface(DatosGo7XMLTotal.avenir_book);

		envioCorreo = (TextView) findViewById(R.id.envioCorreo);
		envioCorreo.setTypeface(DatosGo7XMLTotal.avenir_book);
        // This view gets no movement method, so a tap reaches the click listener below rather than
        // the empty link.
        envioCorreo.setText(Html.fromHtml(getString(R.string.Contact_us)+" <a href=\"\">support@formapp.example</a>"));
		envioCorreo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Actividad para envío de correo electrónico
				SimpleDateFormat sdf;
				// Locale.US keeps the subject's date digits the same on any device, as two-digit
				// day, two-digit month and four-digit year joined by dashes.
				sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
				Intent i = new Intent(android.content.Intent.ACTION_SEND);
				// The message/rfc822 type narrows the chooser to apps that handle mail messages.
				i.setType("message/rfc822");
				i.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"support@formapp.example"});
				i.putExtra(android.content.Intent.EXTRA_SUBJECT, "Go7-app Android Support " + sdf.format(new Date()));
				i.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.Contact_us_title) +
						getString(R.string.Contact_us_Device) + getString(R.string.Contact_us_OS) + getString(R.string.Contact_us_Screen));
				// If no app can take the intent, the exception is swallowed and nothing appears.
				try {
					startActivity(Intent.createChooser(i, "Send mail..."));
				} catch (android.content.ActivityNotFoundException ex) {
				}
			}
		});

		centroSoporte.setText(Html.fromHtml("<a href=\"http://www.formapp.example/faq\">"+ getString(R.string.centro_soporte)+"</a> "));
		// LinkMovementMethod makes the anchor tappable, and the system's link handling opens the
		// URL.
		centroSoporte.setMovementMethod(LinkMovementMethod.getInstance());

		terminosUso.setText(Html.fromHtml("<a href=\"http://www.formapp.example/legal/terms\">"+ getString(R.string.termino_uso)+"</a> "));
		terminosUso.setMovementMethod(LinkMovementMethod.getInstance());

		politicaPrivacidad.setText(Html.fromHtml("<a href=\"http://www.formapp.example/legal/advice\">"+ getString(R.string.aviso_legal)+"</a> "));
		politicaPrivacidad.setMovementMethod(LinkMovementMethod.getInstance());

		versionApp.setText(getString(R.string.version) + DatosGo7XMLTotal.utils.appVersion());
	}


	/**
	 * Removes the push-notification tag stored under the fixed key username through the OneSignal
	 * SDK.
	 */
	public void deleteTag(String user) {
		OneSignal.deleteTag("username");
	}

	/**
	 * Routing through volver makes the back key behave like the on-screen back button.
	 */
	public void onBackPressed() {

		volver();
	}

	
	public void volver() {

		Intent i = new Intent(Configuracion.this, Main.class);
		// CLEAR_TOP drops the activities above an existing Main instead of stacking a new one, and
		// finish then removes this screen.
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		this.finish();
	}
	
	void salir() {

		// Only the Yes button logs out, and No just closes the dialog and keeps the session.
		final Dialog dialogo = new Dialog(Configuracion.this);

		dialogo.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialogo.setContentView(R.layout.dialogo2botones);

		// Neither the back key nor an outside tap closes the dialog, so the user must pick one of
		// the two buttons.
		dialogo.setCancelable(false);
		dialogo.setCanceledOnTouchOutside(false);

		TextView text = (TextView) dialogo.findViewById(R.id.mensajeDialogo);
		text.setText(getString(R.string.Exit));

		Button aceptar = (Button) dialogo.findViewById(R.id.botonAceptar);
		Button cancelar = (Button) dialogo.findViewById(R.id.botonCancelar);

		aceptar.setText(getString(R.string.Yes));
		cancelar.setText(getString(R.string.No));
		
		aceptar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

                deleteTag(DatosGo7XMLTotal.nombre_usuario);
				// The stored service state is reset only when a receiver exists, because both
				// calls sit inside this check.
				if (DatosGo7XMLTotal.bgReceiver != null) {
					DatosGo7XMLTotal.bgReceiver.cancelarAlarma();
					gestor.guardarServicio(0);
				}
				// Session ids go back to 0 and list positions to -1.
				DatosGo7XMLTotal.id_usuario = 0;
				DatosGo7XMLTotal.nombre_usuario = null;
				DatosGo7XMLTotal.pass_usuario = null;
				DatosGo7XMLTotal.pos_actividad_actual = -1;
				DatosGo7XMLTotal.ID_actividad_actual = 0;
				DatosGo7XMLTotal.ID_proyecto_actual = 0;
				DatosGo7XMLTotal.pos_proyecto_actual = -1;
				
				DatosGo7XMLTotal.editor.remove("Login");
				// Both preference stores are cleared with commit, which writes synchronously, so
				// the data is gone before Login starts.
				DatosGo7XMLTotal.recuperar.edit().clear().commit();
				DatosGo7XMLTotal.guardarDatos.edit().clear().commit();
				
				dialogo.dismiss();
				
				// CLEAR_TOP together with finish keeps this screen out of the back stack after
				// logout.
				Intent k = new Intent(Configuracion.this, Login.class);
				k.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(k);
		        finish();
			}
		});
		
		cancelar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dialogo.dismiss();
			}
		});
		
		dialogo.show();
	}

    //borrar contenido formulario
    void Borrar(){
        // The layout's button ids keep their meaning but carry swapped labels, so botonAceptar
        // shows No and only dismisses. botonCancelar shows the clear label and runs the deletion.
        final Dialog dialogo;
        dialogo = new Dialog(Configuracion.this);

        dialogo.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialogo.setContentView(R.layout.dialogo2botones);

        dialogo.setCancelable(false);
        dialogo.setCanceledOnTouchOutside(false);

        TextView text = (TextView) dialogo.findViewById(R.id.mensajeDialogo);
        text.setText(getResources().getString(R.string.seguro_borrar_reporte));

        Button aceptar = (Button) dialogo.findViewById(R.id.botonAceptar);
        Button cancelar = (Button) dialogo.findViewById(R.id.botonCancelar);

        aceptar.setText(getString(R.string.No));
        cancelar.setText(getString(R.string.clear));

        aceptar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialogo.dismiss();


            }
        });
        cancelar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Deletes every synced activity record through the shared db helper.
                DatosGo7XMLTotal.db.deleteAllActividadSync();

                dialogo.dismiss();

            }
        });

        dialogo.show();
    }

    void mensajegps() {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.dialogo_no_gps);
        // Unlike the confirmation dialogs, this one closes on the back key or an outside tap.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        // The transparent background lets the layout draw its own shape, and the WRAP_CONTENT
        // window stays centered around the content.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);

        TextView mensajeDialogo = (TextView) dialog.findViewById(R.id.mensajeDialogo);
        mensajeDialogo.setText("Debes activar el GPS para esta funcionalidad");

        Button aceptar = (Button) dialog.findViewById(R.id.aceptarDialogo);
        aceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });
        dialog.show();
    }

	/**
	 * Returns true when either the GPS or the network provider is enabled, so GPS off with network
	 * on still gives true. Each call also reassigns the locationManager field.
	 */
	public boolean comprobarGeolocalización(Context context) {
		locationManager = (LocationManager) context.getSystemService( Context.LOCATION_SERVICE );

		boolean gpsActivado = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean isNetworkEnabled = locationManager.isProviderEnabled( LocationManager.NETWORK_PROVIDER );
		Log.d("+gps 1",""+gpsActivado);
		if(gpsActivado || isNetworkEnabled ) {
			return true;
		}else{
			return false;
		}
	}
}
