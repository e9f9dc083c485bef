/*
 * Shows a dialog with no title: a text box above a list whose rows come from a caller-supplied
 * MultiselectAdapter. Each change to the text is sent to the adapter's filter, which narrows the
 * rows the list shows. The adapter keeps the check state, so it can be read after the dialog
 * closes.
 */
package com.garsano.go7form.dataModels;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;

import com.garsano.go7form.R;

import java.util.List;

public class DialogoMultiSelect extends Dialog {

    public List<String> items;
    private ListView lista;
    private EditText miFiltro;
    private Context mContext;
    private MultiselectAdapter adapterMultiselect;

    public DialogoMultiSelect(Context context, MultiselectAdapter adapterMultiselect) {
        super(context);
        this.mContext = context;
        Log.d("Dialog", "Dialog");
        this.adapterMultiselect = adapterMultiselect;
        // Must run before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.autocompletar_list);


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        lista = (ListView) findViewById(R.id.listado);
        lista.setAdapter(this.adapterMultiselect);

        miFiltro = (EditText) findViewById(R.id.autoCompleteTextView);

        miFiltro.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                // Passes the whole current text, not just the changed part, so each keystroke
                // filters again from the adapter's full list. The filtering runs off the UI thread
                // and the result is published back to the list.
                adapterMultiselect.getFilter().filter(charSequence.toString());

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });

    }
}
