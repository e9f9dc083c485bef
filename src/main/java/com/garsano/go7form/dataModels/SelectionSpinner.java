package com.garsano.go7form.dataModels;

import android.content.Context;
import android.content.DialogInterface;
import android.database.DataSetObserver;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;

/**
 * Spinner de una sola opcion: al pulsarlo abre DialogoSelect, con buscador, sobre un SelectAdapter.
 * Muestra el texto elegido; -1 y "" cuando no hay ninguno.
 */
public class SelectionSpinner extends Spinner {

    private ArrayList<String> items = new ArrayList<>();
    private int seleccionado = -1;
    private final ArrayAdapter<String> mostrado;

    public SelectionSpinner(Context context) {
        super(context, MODE_DROPDOWN);
        mostrado = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item);
        mostrado.add("");
        super.setAdapter(mostrado);
    }

    public void setItems(ArrayList<String> items) {
        this.items = items;
        setSelection(-1);
    }

    @Override
    public void setSelection(int index) {
        seleccionado = index >= 0 && index < items.size() ? index : -1;
        mostrado.clear();
        mostrado.add(seleccionado == -1 ? "" : items.get(seleccionado));
    }

    public int getSelectedIndicies() {
        return seleccionado;
    }

    @Override
    public int getSelectedItemPosition() {
        return seleccionado;
    }

    @Override
    public Object getSelectedItem() {
        return seleccionado == -1 ? "" : items.get(seleccionado);
    }

    @Override
    public boolean performClick() {
        ArrayList<itemList> filas = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            filas.add(new itemList(items.get(i), i == seleccionado, i));
        }
        final SelectAdapter adapter = new SelectAdapter(getContext(), filas);
        adapter.setSelectedIndex(seleccionado);
        final DialogoSelect dialogo = new DialogoSelect(getContext(), adapter);
        // Al marcar una opcion se guarda y se cierra la lista
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                if (adapter.getItemChecked() != seleccionado) {
                    setSelection(adapter.getItemChecked());
                    dialogo.dismiss();
                }
            }
        });
        dialogo.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                setSelection(adapter.getItemChecked());
            }
        });
        dialogo.show();
        return true;
    }
}
