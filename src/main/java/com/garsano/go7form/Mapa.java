package com.garsano.go7form;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Seleccion de la posicion de un campo mapa: muestra la posicion recibida ("lat", "lon", pueden
 * venir vacias, y entonces se toma la del dispositivo) y la devuelve como double al aceptar.
 */
public class Mapa extends Activity {

	private EditText lat, lon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout pantalla = new LinearLayout(this);
		pantalla.setOrientation(LinearLayout.VERTICAL);
		lat = campo(pantalla, "Latitud", getIntent().getStringExtra("lat"));
		lon = campo(pantalla, "Longitud", getIntent().getStringExtra("lon"));
		if (lat.getText().length() == 0 || lon.getText().length() == 0) {
			miPosicion();
		}
		Button aceptar = new Button(this);
		aceptar.setText(R.string.Accept);
		aceptar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				aceptar();
			}
		});
		pantalla.addView(aceptar);
		setContentView(pantalla);
	}

	private EditText campo(LinearLayout pantalla, String nombre, String valor) {
		EditText campo = new EditText(this);
		campo.setHint(nombre);
		campo.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
				| InputType.TYPE_NUMBER_FLAG_SIGNED);
		campo.setText(valor == null ? "" : valor);
		pantalla.addView(campo);
		return campo;
	}

	@SuppressLint("MissingPermission")
	private void miPosicion() {
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		try {
			for (String proveedor : locationManager.getProviders(true)) {
				Location location = locationManager.getLastKnownLocation(proveedor);
				if (location != null) {
					lat.setText(String.valueOf(location.getLatitude()));
					lon.setText(String.valueOf(location.getLongitude()));
					return;
				}
			}
		} catch (SecurityException e) {
			// sin permiso de localizacion se escribe a mano
		}
	}

	private void aceptar() {
		try {
			Intent resultado = new Intent();
			resultado.putExtra("lat", Double.parseDouble(lat.getText().toString()));
			resultado.putExtra("lon", Double.parseDouble(lon.getText().toString()));
			setResult(RESULT_OK, resultado);
			finish();
		} catch (NumberFormatException e) {
			lat.setError(getString(R.string.campos_vacio));
		}
	}
}
