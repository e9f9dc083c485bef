package com.garsano.go7form;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsano.go7form.dataModels.DatosGo7XMLTotal;

/**
 * Alta de cuenta: las cuentas se crean en la web, igual que el cambio de contrasena; esta pantalla
 * lo explica y vuelve al login.
 */
public class Registro_usuario extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout pantalla = new LinearLayout(this);
		pantalla.setOrientation(LinearLayout.VERTICAL);
		pantalla.setGravity(Gravity.CENTER);
		TextView texto = new TextView(this);
		texto.setTypeface(DatosGo7XMLTotal.avenir_book);
		texto.setGravity(Gravity.CENTER);
		texto.setText(getString(R.string.registro_web) + "\n" + DatosGo7XMLTotal.baseURL);
		pantalla.addView(texto);
		Button volver = new Button(this);
		volver.setText(R.string.Accept);
		volver.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		pantalla.addView(volver);
		setContentView(pantalla);
	}
}
