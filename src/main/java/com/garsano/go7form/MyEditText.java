package com.garsano.go7form;

import android.content.Context;
import android.widget.EditText;

/**
 * Campo de texto de los formularios.
 */
public class MyEditText extends EditText {

	public MyEditText(Context context) {
		super(context);
	}
}
