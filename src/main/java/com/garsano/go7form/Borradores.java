package com.garsano.go7form;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.garsano.go7form.dataModels.DatosActividades;
import com.garsano.go7form.dataModels.DatosGo7XMLTotal;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Borradores del usuario (actividades con closed = 0). Al pulsar uno se abre en Actividad_detalle
 * (path 4) para seguir rellenandolo.
 */
public class Borradores extends Activity {

	private ArrayList<DatosActividades> borradores;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ListView listado = new ListView(this);
		setContentView(listado);

		borradores = DatosGo7XMLTotal.db.cargarBorradores();
		ArrayList<String> filas = new ArrayList<>();
		for (DatosActividades borrador : borradores) {
			filas.add(borrador.getNombre_proyecto() + "\n" + borrador.getFecha_creacion());
		}
		listado.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, filas));
		listado.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				abrir(borradores.get(position));
			}
		});
	}

	private void abrir(DatosActividades borrador) {
		DatosGo7XMLTotal.currentActivity = borrador;
		DatosGo7XMLTotal.ID_actividad_actual = borrador.getId();
		DatosGo7XMLTotal.ID_proyecto_actual = borrador.getId_proyecto();
		DatosGo7XMLTotal.name_proyecto_actual = borrador.getNombre_proyecto();
		JSONObject proyecto = DatosGo7XMLTotal.db.getNombreIdPlantillaProyecto(borrador.getId_proyecto());
		try {
			DatosGo7XMLTotal.ID_form_actual = proyecto == null ? -1 : proyecto.getInt("plantilla");
		} catch (JSONException e) {
			DatosGo7XMLTotal.ID_form_actual = -1;
		}
		Intent i = new Intent(this, Actividad_detalle.class);
		i.putExtra("path", 4);
		i.putExtra("borrador", 1);
		i.putExtra("asignado", borrador.getAsignado());
		i.putExtra("destacado", borrador.destacado);
		finish();
		startActivity(i);
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
	}

	@Override
	public void onBackPressed() {
		Intent i = new Intent(this, Main.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
		finish();
	}
}
