package com.garsano.go7form;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.garsano.go7form.dataModels.DatosGo7XMLTotal;

/**
 * Servicio que lanza BGAlarmReceiver: lee la posicion del dispositivo y la guarda en G7Location.
 * "iteraciones" es el numero de proveedores de posicion que se prueban como mucho.
 */
public class BGIntentService extends IntentService {

	public BGIntentService() {
		super("BGIntentService");
	}

	@SuppressLint("MissingPermission")
	@Override
	protected void onHandleIntent(Intent intent) {
		int iteraciones = intent == null ? 1 : intent.getIntExtra("iteraciones", 1);
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		Location location = null;
		for (String proveedor : locationManager.getProviders(true)) {
			if (location != null || iteraciones-- <= 0) {
				break;
			}
			location = locationManager.getLastKnownLocation(proveedor);
		}
		if (location != null && DatosGo7XMLTotal.db != null) {
			DatosGo7XMLTotal.db.insertLocalization(DatosGo7XMLTotal.id_usuario,
					String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()));
		}
	}
}
