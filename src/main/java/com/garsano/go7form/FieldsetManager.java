/*
 * Builds one titled form section inside a LinearLayout: a header whose layout depends on the
 * nesting level, then a white vertical body that a fresh DataManager fills from a JSON array of
 * child fields. The header can optionally toggle the body's visibility. After addFieldSet has run,
 * the tratarFieldset methods write that DataManager's output into the "value" key of the section's
 * JSON object, so addFieldSet must be called first or manager is still null.
 */
package com.garsano.go7form;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FieldsetManager {
public JSONObject json;
public JSONArray value;
public Context mContext;
public DataManager manager;
/**
 * Only read inside the header toggle: 2 picks the lighter open colour, and any other value,
 * including the default 0, picks the darker one.
 */
public int nivel;


public FieldsetManager() {
}

/**
 * Keeps the section's JSON and its child array; manager is not created until addFieldSet runs.
 */
public FieldsetManager(JSONArray array, JSONObject jsonObject,Context context) {
		this.json=jsonObject;
		this.value=array;
		mContext=context ;
		
	}

	public Context getmContext() {
		return mContext;
	}
	public void setmContext(Context mContext) {
		this.mContext = mContext;
	}
	/**
	 * level is parsed as an int, so a non-numeric string throws NumberFormatException. 1 selects
	 * the top-level header layout and anything else the sub-section one. The values array passed
	 * in is returned unchanged.
	 */
	JSONArray addFieldSet(LinearLayout contenedor,String title,int idContenedorPadre,JSONArray values,final String contraible, final String contraida,String level) throws JSONException, IOException{
	LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 60);	
	LinearLayout cabecera = new LinearLayout(mContext);
	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	
	cabecera.setLayoutParams(params);
	LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	View vista;
	if(Integer.parseInt(level)==1){
		 vista = inflater.inflate(R.layout.fieldset_close, null);
		
	}else{
		 vista = inflater.inflate(R.layout.sub_fieldset_close, null);
		
	}
	vista.setLayoutParams(params);
	
	final TextView nombre = (TextView)vista.findViewById(R.id.nombreFieldset);

	nombre.setText(title.toUpperCase());
	final ImageView icono = (ImageView)vista.findViewById(R.id.iconoFieldsed);
	final RelativeLayout cajaFieldset=(RelativeLayout)(vista.findViewById(R.id.cajaFieldset));
	cabecera.addView(vista);
	// The header is added before the body, so in a vertical container the body sits below its
	// header.
	contenedor.addView(cabecera);

	//Se añade un contenedor para el fieldset
	final LinearLayout cuerpo = new LinearLayout(mContext);

	LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	
	cuerpo.setPadding(0,0,0,0);
	
	cuerpo.setOrientation(LinearLayout.VERTICAL);
	cuerpo.setLayoutParams(params2);
	
	cuerpo.setBackgroundColor(mContext.getResources().getColor(android.R.color.white));
	// The comparison is case-sensitive: only the exact text "true" starts the section collapsed.
	if(contraida.equals("true")){
		cuerpo.setVisibility(View.GONE);
	}
	contenedor.addView(cuerpo);
	//Una vez creado el fieldset se crean sus hijos
	// The new manager empties the shared maps; the fields already built keep their entries.
	HashMap<String, String> multimedias = DataManager.multimedias, posiciones = DataManager.posiciones;
	manager= new DataManager(mContext);
	// The maps survive because their saved references are put back after the constructor. This
	// must happen before tratarJson so the nested fields add to the same maps.
	DataManager.multimedias = multimedias;
	DataManager.posiciones = posiciones;
	manager.tratarJson(values, cuerpo);
	// The toggle is only wired when contraible is exactly "true"; otherwise the body keeps its
	// initial visibility.
	if(contraible.equals("true")){
	
	cabecera.setOnClickListener(new View.OnClickListener() {        @Override
        public void onClick(View v) {
        	// The body's current visibility is the toggle state. Opening sets the coloured header,
        	// white text and the cross icon; closing restores the white header, blue text and the
        	// closed icon.
        	if(cuerpo.getVisibility()==View.GONE){
        		
        		cuerpo.setVisibility(View.VISIBLE);
        		if(nivel!=2){
        			cajaFieldset.setBackgroundColor(Color.parseColor("#67c6ed"));
        			
        		}else{
        			cajaFieldset.setBackgroundColor(Color.parseColor("#9fd1dc"));
        		}
        		nombre.setTextColor(Color.parseColor("#FFFFFF"));
        		icono.setImageResource(R.drawable.cross_formulario);
        		
        	}else{
        		cuerpo.setVisibility(View.GONE);
        		cajaFieldset.setBackgroundColor(mContext.getResources().getColor(android.R.color.white));
        		nombre.setTextColor(Color.parseColor("#54c7ee"));
        		icono.setImageResource(R.drawable.rayitas_fieldsed_close);
        	}
        }
});
	}

return values;
	}

public JSONObject tratarFieldset(String timeStamp) throws JSONException{
	
	// JSONObject.put returns the same object, so the caller gets json itself with "value" replaced
	// by the generated content.
	return json.put("value",manager.generarJSON(timeStamp));
	
	}
public JSONObject tratarFieldsetBorrador(String timeStamp) throws JSONException{
	
	return json.put("value",manager.generarJBorrador(timeStamp));
	
	}
public JSONObject tratarFieldsetEmpty() throws JSONException{
	
	// The result of isEmptyJSON is stored under "value" in place of the field data.
	return json.put("value",manager.isEmptyJSON());
	
	}
public JSONArray getValue() {
	return value;
}

public void setValue(JSONArray value) {
	this.value = value;
}

public JSONObject getJson() {
	return json;
}
public void setJson(JSONObject json) {
	this.json = json;
}

}
