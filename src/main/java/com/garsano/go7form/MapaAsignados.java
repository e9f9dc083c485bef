package com.garsano.go7form;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.garsano.go7form.dataModels.DatosGo7XMLTotal;
import com.garsano.go7form.dataModels.DatosProyectosAsignados;

import org.json.JSONException;

import java.util.ArrayList;

/**
 * Asignaciones elegidas en el modo mapa de Asignados, con su posicion. Al pulsar una se abre su
 * formulario (path 2, isMap 1); si se guarda, sale de la lista.
 */
public class MapaAsignados extends Activity {

	private final ArrayList<DatosProyectosAsignados> asignados = new ArrayList<>();
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ListView listado = new ListView(this);
		setContentView(listado);

		ArrayList<Integer> ids = getIntent().getIntegerArrayListExtra("asignados");
		ArrayList<String> filas = new ArrayList<>();
		if (ids != null) {
			for (int id : ids) {
				try {
					DatosProyectosAsignados asignado = DatosGo7XMLTotal.db.cargarAsignadosById(id);
					if (asignado != null) {
						asignados.add(asignado);
						filas.add(asignado.getDescripcion() + "\n" + asignado.getLatitud() + ", " + asignado.getLongitud());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, filas);
		listado.setAdapter(adapter);
		listado.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				abrir(position);
			}
		});
	}

	private void abrir(int position) {
		DatosProyectosAsignados asignado = asignados.get(position);
		if (asignado.getId_template() > 0) {
			DatosGo7XMLTotal.ID_form_actual = asignado.getId_template();
			DatosGo7XMLTotal.ID_proyecto_actual = asignado.getId_proyecto();
			DatosGo7XMLTotal.ID_actividad_actual = -1;
			DatosGo7XMLTotal.name_proyecto_actual = null;
			Intent i = new Intent(this, Actividad_detalle.class);
			i.putExtra("path", 2);
			i.putExtra("nombre", asignado.getNombreProyecto());
			i.putExtra("fk", asignado.getFk());
			i.putExtra("isMap", 1);
			i.putExtra("position", position);
			startActivityForResult(i, 1);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && data != null && data.getIntExtra("result", -1) == 1) {
			int position = data.getIntExtra("position", -1);
			if (position >= 0 && position < asignados.size()) {
				asignados.remove(position);
				adapter.remove(adapter.getItem(position));
			}
		}
	}

	@Override
	public void onBackPressed() {
		Intent i = new Intent(this, Asignados.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		finish();
	}
}
