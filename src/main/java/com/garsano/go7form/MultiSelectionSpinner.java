package com.garsano.go7form;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.garsano.go7form.dataModels.DialogoMultiSelect;
import com.garsano.go7form.dataModels.MultiselectAdapter;
import com.garsano.go7form.dataModels.itemList;

import java.util.ArrayList;
import java.util.List;

/**
 * Spinner de varias opciones: al pulsarlo abre DialogoMultiSelect, con buscador, sobre un
 * MultiselectAdapter, y muestra las opciones elegidas separadas por comas.
 */
public class MultiSelectionSpinner extends Spinner {

	private ArrayList<String> items = new ArrayList<>();
	private boolean[] seleccion = new boolean[0];
	private final ArrayAdapter<String> mostrado;

	public MultiSelectionSpinner(Context context) {
		super(context, MODE_DROPDOWN);
		mostrado = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item);
		mostrado.add("");
		super.setAdapter(mostrado);
	}

	public void setItems(ArrayList<String> items) {
		this.items = items;
		setSelection(new int[0]);
	}

	public void setSelection(int[] indices) {
		seleccion = new boolean[items.size()];
		for (int i : indices) {
			if (i >= 0 && i < seleccion.length) {
				seleccion[i] = true;
			}
		}
		mostrar();
	}

	public List<Integer> getSelectedIndicies() {
		List<Integer> elegidos = new ArrayList<>();
		for (int i = 0; i < seleccion.length; i++) {
			if (seleccion[i]) {
				elegidos.add(i);
			}
		}
		return elegidos;
	}

	private void mostrar() {
		List<String> textos = new ArrayList<>();
		for (int i : getSelectedIndicies()) {
			textos.add(items.get(i));
		}
		mostrado.clear();
		mostrado.add(TextUtils.join(", ", textos));
	}

	@Override
	public boolean performClick() {
		ArrayList<itemList> filas = new ArrayList<>();
		for (int i = 0; i < items.size(); i++) {
			filas.add(new itemList(items.get(i), seleccion[i], i));
		}
		final MultiselectAdapter adapter = new MultiselectAdapter(getContext(), filas);
		adapter.setItemChecked(seleccion.clone());
		DialogoMultiSelect dialogo = new DialogoMultiSelect(getContext(), adapter);
		dialogo.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				seleccion = adapter.getItemChecked().clone();
				mostrar();
			}
		});
		dialogo.show();
		return true;
	}
}
