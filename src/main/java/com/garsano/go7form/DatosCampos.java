/*
 * Wraps one form field: its JSON definition, the object that holds its input, and an optional
 * ImageView. It reads the field's current value according to the definition's "type".
 * getJsonSalida writes that value into the definition under "value" and returns null when a
 * required field is empty. getJsonSalidaBorrador writes the value with no required check, and
 * getJsonEmpty returns the definition only when the field is empty. Photo, signature and drawing
 * fields look up a stored path in the static DataManager.multimedias map by field name and record
 * the file name through DatosGo7XMLTotal.db. Map fields read DataManager.posiciones, and fieldsets
 * recurse through the two tratarFieldset methods.
 */
package com.garsano.go7form;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.garsano.go7form.dataModels.DatosGo7XMLTotal;
import com.garsano.go7form.dataModels.SelectionSpinner;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each constructor leaves different fields unset. The Context constructor leaves json and nombre
 * null, and the two-argument one leaves mContext null, so each group of methods needs the matching
 * constructor or its setters.
 */
public class DatosCampos {
	/**
	 * ID del campo.
	 */
	public int id;

	/**
	 * Nombre del campo.
	 */
	public String name;

	/**
	 * Vista u objeto asociado al campo.
	 */
	public Object nombre;

	/**
	 * Indicador de llave primaria.
	 */
	public boolean keyfield;
	/**
	 * Used only through its getter and setter; the output methods use DataManager's static maps
	 * instead.
	 */
	public DataManager data;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isKeyfield() {
		return keyfield;
	}

	public void setKeyfield(boolean keyfield) {
		this.keyfield = keyfield;
	}

	public ImageView getImage() {
		return image;
	}

	public void setImage(ImageView image) {
		this.image = image;
	}

	public Context getmContext() {
		return mContext;
	}

	public void setmContext(Context mContext) {
		this.mContext = mContext;
	}

	public DataManager getData() {
		return data;
	}

	public void setData(DataManager data) {
		this.data = data;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}



	/**
	 * Needed only by getImageUri and getRealPathFromURI, and set only by the Context constructor
	 * or setmContext.
	 */
	private Context mContext;
	public DatosCampos(Context context){
		mContext = context;
	}
	/**
	 * Consulted only for type "image"; while it is null, an image field counts as empty even if a
	 * file is registered under its name.
	 */
	public ImageView image;


	/**
	 * json is kept by reference, so the output methods that put "value" change the caller's object
	 * as well.
	 */
	public DatosCampos(Object nombre, JSONObject json) {
		super();
		this.json = json;
		this.nombre = nombre;
	}



	public Object getNombre() {
		return nombre;
	}

	/**
	 * The runtime type must match the JSON type, because the readers cast it: EditText for
	 * textfield, textarea and geolocation, TextView for datepicker and timepicker, RadioGroup for
	 * radios, the spinner classes for select, and JSONArray for fieldset.
	 */
	public void setNombre(Object nombre) {
		this.nombre = nombre;
	}

	public JSONObject getJson() {
		return json;
	}

	public void setJson(JSONObject json) {
		this.json = json;
	}

	/**
	 * The definition is read for "type", "options", "multiple", "required" and "value", and the
	 * output methods write "value" back into it.
	 */
	public JSONObject json;

	/**
	 * Obtiene objeto Json de salida.
	 * @param timeStamp - Marca de tiempo.
	 * @return json de salida
	 * @throws JSONException
	 */
	public JSONObject getJsonSalida(String timeStamp) throws JSONException {
		// This is the field's own object, so each call overwrites the "value" stored by the
		// previous call.
		JSONObject json = getJson();
		Object output = null;
		boolean empty = false;

		// A definition without "type" throws JSONException here, before any branch runs.
		if (json.get("type").equals("select")) {

			if (json.has("options")) {
				// A select needs both "options" and "multiple". Without them, output stays null
				// and empty stays false, and putting a null value removes any existing "value"
				// key.
				if(json.has("multiple")){
					boolean multiple = json.getBoolean("multiple");

					if(multiple) {
						// Selected indices are joined with commas: selecting items 0 and 2 gives
						// "0,2". No selection gives "", which the check below treats as empty.
						output = TextUtils.join(",", ((MultiSelectionSpinner) nombre).getSelectedIndicies());

					} else {
						output = ((SelectionSpinner) nombre).getSelectedIndicies();
					}

					// A value that prints as "-1" or as blank counts as no selection, for both
					// spinner kinds.
					if(output.toString().trim().equals("-1")
							|| output.toString().trim().equals(""))
						empty = true;
				}

			}

		} else if (json.getString("type").equals("image") ) {
			if (image != null) {
				image.setDrawingCacheEnabled(true);
				@SuppressWarnings("unused")
				Bitmap bitmap = image.getDrawingCache();

				String campo = getName();

				// Photos, like signatures and drawings, are looked up in multimedias by field name.
				if (DataManager.multimedias.containsKey(campo)) {
					// getFileName keeps only the text after the last slash. A result of 10
					// characters or fewer counts as no photo: "/x/IMG_1.jpg" gives "IMG_1.jpg",
					// which is 9 characters, so the field is empty.
					String path = getFileName(DataManager.multimedias.get(campo));
					if(path.length() > 10){
						output = path;
						Log.e("VALUE", "CON FOTO " + output);
						// Stores the user id, file name, timestamp and field name each time a
						// filled media field is output; the draft method does the same.
						DatosGo7XMLTotal.db.guardarMultimedia(
								DatosGo7XMLTotal.id_usuario, path,
								timeStamp, getName());

					}else{
						Log.e("VALUE", "SIN FOTO " + output);
						output = "";
						empty = true;
					}
				} else{
					output = "";empty = true;
					Log.e("VALUE", "SIN FOTO " + output);
				}
			} else{
				output = "";empty = true;
				Log.e("VALUE", "SIN FOTO " + output);
			}
		} else if (json.getString("type").equals("signature")) {
			int id = getId();
			Log.e("signature", "id" + id);
			String campo = getName();

			if (DataManager.multimedias.containsKey(campo)) {

				// The same 10-character rule as photos decides whether a signature is present.
				String path = getFileName(DataManager.multimedias.get(campo));

				if(path.length() > 10){
					Log.e("VALUE", "CON FIRMA " + output);
					output = path;

					DatosGo7XMLTotal.db.guardarMultimedia(
							DatosGo7XMLTotal.id_usuario, path,
							timeStamp, getName());

				}else{
					Log.e("VALUE", "SIN FIRMA " + output);
					output = "";
					empty = true;
				}
				Log.e("VALUE", "CON FIRMA " + output);
			} else{
				output = "";
				Log.e("VALUE", "SIN FIRMA " + output);
				empty = true;
			}
		} else if (json.getString("type").equals("draw")) {
			// The field name, not the numeric id, is the key into multimedias.
			String id = getName();

			// Drawings are keyed by the field name, as signatures are.
			if (DataManager.multimedias.containsKey(id)) {

				String path = getFileName(DataManager.multimedias.get(id));
				if(path.length() > 10){
					Log.e("VALUE", "CON CROQUIS " + output);
					output = path;

					DatosGo7XMLTotal.db.guardarMultimedia(
							DatosGo7XMLTotal.id_usuario, path,
							timeStamp, getName());

				}else{
					Log.e("VALUE", "SIN CROQUIS " + output);
					output = "";
					empty = true;
				}
			} else{
				output = "";
				Log.e("VALUE", "SIN CROQUIS " + output);
				empty = true;
			}
		} else if (json.get("type").equals("geolocation")) {
			// The location is taken as whatever text the EditText shows, so an empty string is the
			// only value treated as missing.
			EditText edittext = (EditText) nombre;
			output = edittext.getText().toString();
			if(output.equals(""))
				empty = true;
		} else if (json.get("type").equals("map")) {
			Object campo = this.name;
			if (DataManager.posiciones.containsKey(campo)) {
				String coordenadas = DataManager.posiciones.get(campo);
				// Only the first two comma-separated parts are kept: "19.4,-99.1,15" becomes
				// "19.4,-99.1". A stored value with no comma throws
				// ArrayIndexOutOfBoundsException.
				String[] partes = coordenadas.split(",");
				output = partes[0] + "," + partes[1];
			} else{
				output = "";
				empty = true;
			}
		} else if (json.get("type").equals("textfield")) {
			EditText edittext = (EditText) nombre;
			output = edittext.getText().toString();
			Log.d("Textfield", ""+output);
			if(output.equals(""))
				empty = true;
		} else if (json.get("type").equals("radios")) {
			RadioGroup group = (RadioGroup) nombre;
			// With nothing checked the id is -1, findViewById(-1) returns null and indexOfChild
			// gives -1, which marks the field empty. Otherwise the result is the button's position
			// among all children of the group, for example 2 for the third child.
			int id = group.getCheckedRadioButtonId();
			View radio = group.findViewById(id);
			output = group.indexOfChild(radio);

			if(output.toString().equals("-1"))
				empty = true;
		} else if (json.get("type").equals("textarea")) {
			Log.d("TextArea", ""+output);
			EditText edittext = (EditText) nombre;
			output = edittext.getText().toString();


			if(output.equals(""))
				empty = true;
		} else if (json.get("type").equals("datepicker")) {
			TextView txt = (TextView) nombre;
			output = txt.getText().toString();

			if(output.equals(""))
				empty = true;
		} else if (json.get("type").equals("timepicker")) {
			TextView txt = (TextView) nombre;
			output = txt.getText().toString();

			if(output.equals(""))
				empty = true;
		} else if (json.get("type").equals("parentdata") || json.get("type").equals("label")) {
			// parentdata and label carry their value in the JSON, so nothing is read from a view.
			output = json.get("value");

			if(output.equals(""))
				empty = true;

		} else if(json.get("type").equals("fieldset")){
			// empty is never set on this path, so a required fieldset is never rejected by the
			// check below.
			output = tratarFieldset((JSONArray) nombre);

		}

		try {
			// If the definition has no "required" key, get throws. The catch then skips the put as
			// well, and the JSON comes back without a new value.
			if(json.get("required").toString().equals("true")) {
				Log.e("return requiered", "true");
				// null tells the caller that a required field has no value.
				if(empty)
					return null;
			}

			json.put("value", output);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json;

	}

	/**
	 * Obtiene objeto Json de salida del borrador.
	 * @param timeStamp - Marca de tiempo.
	 * @return json de salida del borrador
	 * @throws JSONException
	 */
	public JSONObject getJsonSalidaBorrador(String timeStamp) throws JSONException {
		JSONObject json = getJson();
		// Starting from "" means unmatched types, and selects lacking "options" or "multiple", get
		// an empty string as their value.
		Object output = "";


		// Same readers as getJsonSalida, but nothing is marked empty, so blank values are written
		// and never cause a null return.
		if (json.get("type").equals("select")) {

			if (json.has("options")) {
				if(json.has("multiple")){
					boolean multiple = json.getBoolean("multiple");

					if(multiple) {
						output = TextUtils.join(",", ((MultiSelectionSpinner) nombre).getSelectedIndicies());
					} else {
						output = ((SelectionSpinner) nombre).getSelectedIndicies();
					}
				}

			}

		} else if (json.getString("type").equals("image") ) {
			if (image != null) {
				image.setDrawingCacheEnabled(true);
				@SuppressWarnings("unused")
				Bitmap bitmap = image.getDrawingCache();

				String campo = getName();

				if (DataManager.multimedias.containsKey(campo)) {
					String path = getFileName(DataManager.multimedias.get(campo));
					// Below 11 characters the draft stores "" and skips the database record, just
					// as the final output does.
					if(path.length() > 10){
						output = path;
						DatosGo7XMLTotal.db.guardarMultimedia(
								DatosGo7XMLTotal.id_usuario, path,
								timeStamp, getName());

					}else{
						Log.e("VALUE", "SIN FOTO " + output);
						output = "";
					}
				} else{
					output = "";
				}
			} else{
				output = "";
			}
		} else if (json.getString("type").equals("signature")) {
			String id = getName();


			if (DataManager.multimedias.containsKey(id)) {

				String path = getFileName(DataManager.multimedias.get(id));
				if(path.length() > 10){
					Log.e("VALUE", "CON FIRMA " + output);
					output = path;

					DatosGo7XMLTotal.db.guardarMultimedia(
							DatosGo7XMLTotal.id_usuario, path,
							timeStamp, getName());

				}else{
					Log.e("VALUE", "SIN FIRMA " + output);
					output = "";
				}
				Log.e("VALUE", "CON FIRMA " + output);
			} else{
				output = "";
			}
		} else if (json.getString("type").equals("draw")) {
			String id = getName();

			if (DataManager.multimedias.containsKey(id)) {

				String path = getFileName(DataManager.multimedias.get(id));
				if(path.length() > 10){
					Log.e("VALUE", "CON CROQUIS " + output);
					output = path;

					DatosGo7XMLTotal.db.guardarMultimedia(
							DatosGo7XMLTotal.id_usuario, path,
							timeStamp, getName());

				}else{
					Log.e("VALUE", "SIN CROQUIS " + output);
					output = "";
				}
			} else{
				output = "";
			}
		} else if (json.get("type").equals("geolocation")) {
			EditText edittext = (EditText) nombre;
			output = edittext.getText().toString();
		} else if (json.get("type").equals("map")) {
			Object campo = this.name;
			// Uses the same first-two-parts rule as the final output, so a stored value without a
			// comma throws here too.
			if (DataManager.posiciones.containsKey(campo)) {
				String coordenadas = DataManager.posiciones.get(campo);
				String[] partes = coordenadas.split(",");
				output = partes[0] + "," + partes[1];
			} else{
				output = "";
			}
		} else if (json.get("type").equals("textfield")) {
			EditText edittext = (EditText) nombre;
			output = edittext.getText().toString();
		} else if (json.get("type").equals("radios")) {
			RadioGroup group = (RadioGroup) nombre;
			int id = group.getCheckedRadioButtonId();
			View radio = group.findViewById(id);
			output = group.indexOfChild(radio);
		} else if (json.get("type").equals("textarea")) {
			EditText edittext = (EditText) nombre;
			output = edittext.getText().toString();
		} else if (json.get("type").equals("datepicker")) {
			TextView txt = (TextView) nombre;
			output = txt.getText().toString();
		} else if (json.get("type").equals("timepicker")) {
			TextView txt = (TextView) nombre;
			output = txt.getText().toString();
		} else if (json.get("type").equals("parentdata")) {
			output = json.get("value");

		} else if(json.get("type").equals("fieldset")){
			output = tratarFieldset((JSONArray) nombre);

		}

		try {
			json.put("value", output);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json;

	}

	/**
	 * Comprueba si el campo está vacío.
	 * @return json del campo si está vacío, null en caso contrario
	 * @throws JSONException
	 */
	public JSONObject getJsonEmpty() throws JSONException {

		// Reads the same sources as getJsonSalida but writes nothing into the JSON. Types without
		// a branch, such as "label", never count as empty, so they yield null.
		JSONObject json = getJson();
		boolean empty = false;

		if (json.get("type").equals("select")) {
			if (json.has("options")) {
				Log.d("options ", json.has("options")+" "+json.has("multiple"));
				if(json.has("multiple")){
					Object output;
					boolean multiple = json.getBoolean("multiple");

					if(multiple){
						output = TextUtils.join(",", ((MultiSelectionSpinner)nombre).getSelectedIndicies());
						Log.d("spinner ", "simple"+output);
					}else{
						output = ((SelectionSpinner) nombre).getSelectedIndicies();
						Log.d("spinner ", "simple"+output);
					}

					// Uses the same blank or "-1" rule as the output methods for spinner
					// selections.
					if (output.toString().trim().equals("-1") || output.toString().trim().equals("")){
						Log.d("spinner ", ""+output);
						empty = true;
					}

				}
			}
		} else if (json.getString("type").equals("image") ) {

			if (image != null) {
				image.setDrawingCacheEnabled(true);
				@SuppressWarnings("unused")
				Bitmap bitmap = image.getDrawingCache();

				String campo = getName();

				if (DataManager.multimedias.containsKey(campo)) {
					String path = getFileName(DataManager.multimedias.get(campo));
					// The 10-character limit matches the output methods, so a field reported
					// filled here is also written with its file name.
					if(path.length() <= 10){
						empty = true;
					}
				} else{
					empty = true;
				}
			} else{
				empty = true;
			}
		} else if (json.getString("type").equals("signature")) {
			String id = getName();
			if (DataManager.multimedias.containsKey(id)) {

				String path = getFileName(DataManager.multimedias.get(id));

				if(path.length() <= 10){
					empty = true;
				}
			} else{
				empty = true;
			}
		} else if (json.getString("type").equals("draw")) {
			String id = getName();
			if (DataManager.multimedias.containsKey(id)) {

				String path = getFileName(DataManager.multimedias.get(id));

				if(path.length() <= 10){
					empty = true;
				}
			} else{
				empty = true;
			}
		} else if (json.get("type").equals("geolocation")) {
			EditText edittext = (EditText) nombre;
			Object output = edittext.getText().toString();
			if(output.equals(""))
				empty = true;
		} else if (json.get("type").equals("map")) {
			Object campo = this.name;
			Object output;
			// Having a stored position counts as filled; the split only matters because a value
			// without a comma throws.
			if (DataManager.posiciones.containsKey(campo)) {
				String coordenadas = DataManager.posiciones.get(campo);
				String[] partes = coordenadas.split(",");
				output = partes[0] + "," + partes[1];
			} else{
				empty = true;
			}
		} else if (json.get("type").equals("textfield")) {
			EditText edittext = (EditText) nombre;
			Object output = edittext.getText().toString();
			Log.d("editText", ""+output);
			if(output.equals("")){
				Log.d("editText after ", ""+output);
				empty = true;
			}

		} else if (json.get("type").equals("radios")) {
			RadioGroup group = (RadioGroup) nombre;
			int id = group.getCheckedRadioButtonId();
			View radio = group.findViewById(id);
			Object output = group.indexOfChild(radio);
			Log.d("radio ", ""+output);
			if(output.toString().trim().equals("-1")){
				Log.d("editText after ", ""+output);
				empty = true;
			}
		} else if (json.get("type").equals("textarea")) {
			if(((EditText) nombre).getText().toString().equals(""))
				empty = true;
		} else if (json.get("type").equals("datepicker")) {
			TextView txt = (TextView) nombre;
			if(txt.getText().toString().equals(""))
				empty = true;
		} else if (json.get("type").equals("timepicker")) {
			TextView txt = (TextView) nombre;
			if(txt.getText().toString().equals(""))
				empty = true;
		} else if (json.get("type").equals("parentdata")) {
			if(json.get("value").equals(""))
				empty = true;

		} else if(json.get("type").equals("fieldset")){
			Log.d("type", "fieldset");
			// The fieldset's emptiness comes entirely from the recursive check.
			empty = tratarFieldsetisEmpty((JSONArray) nombre);
		}

		Log.d("type", ""+empty);

		// The result is inverted for the caller: the JSON means "empty" and null means "filled".
		if(!empty)
			json = null;

		return json;

	}

	/**
	 * Trata campoos del tipo fieldset.
	 * @param json - objeto json
	 * @return json
	 * @throws JSONException
	 */
	public JSONArray tratarFieldset(JSONArray json) throws JSONException {

		// Always returns a one-element array wrapping the value read for the first definition.
		JSONArray salida = new JSONArray();

		// Only the first element's definition chooses the branch, and an empty array throws
		// JSONException. The value itself is read from this object's nombre, not from the array.
		JSONObject j = json.getJSONObject(0);

		Object output = "";

		if (j.getString("type").equals("select")) {
			if (j.has("options")) {
				if(j.has("multiple") && j.getBoolean("multiple")){
					// Here the multiple-select indices are stored as returned, not joined into a
					// comma string as in getJsonSalida.
					output = ((MultiSelectionSpinner)nombre).getSelectedIndicies();
				}else{
					// A single select uses the spinner position, which is
					// AdapterView.INVALID_POSITION (-1) when nothing is selected.
					output = ((Spinner) nombre).getSelectedItemPosition();
				}
			}

		}else if (j.get("type").equals("textfield")) {
			EditText edittext = (EditText) nombre;
			output = edittext.getText().toString();

		} else if (j.get("type").equals("radios")) {
			RadioGroup group = (RadioGroup) nombre;
			int id = group.getCheckedRadioButtonId();
			View radio = group.findViewById(id);
			output = group.indexOfChild(radio);


		} else if (j.get("type").equals("textarea")) {
			EditText edittext = (EditText) nombre;
			output = edittext.getText().toString();



		} else if (j.get("type").equals("parentdata")) {
			TextView txt = (TextView) nombre;
			output = txt.getText().toString();



		} else if(j.get("type").equals("fieldset")){
			// Each nesting level adds one array wrapper: a fieldset inside a fieldset gives
			// [[value]].
			output = tratarFieldset(j.getJSONArray("value"));

		}

		salida.put(output);
		return salida;
	}

	/**
	 * Trata campos vacíos del tipo fieldset.
	 * @param json - objeto json
	 * @return true si el campo está vacío
	 * @throws JSONException
	 */
	public boolean tratarFieldsetisEmpty(JSONArray json) throws JSONException {

		// Like tratarFieldset, only the first definition decides the check, and an empty array
		// throws JSONException.
		JSONObject j = json.getJSONObject(0);

		Object output = "";

		boolean empty = false;

		if (j.getString("type").equals("select")) {
			if (j.has("options")) {
				if(j.has("multiple") && j.getBoolean("multiple")){
					output = TextUtils.join(",", ((MultiSelectionSpinner)nombre).getSelectedIndicies());
				}else{
					output = ((SelectionSpinner) nombre).getSelectedIndicies();
				}
				// Uses the same blank or "-1" rule as the top-level select check.
				if (output.toString().trim().equals("-1") || output.toString().trim().equals(""))
					empty = true;
			}
		}else if (j.getString("type").equals("image") ) {
			if (image != null) {
				image.setDrawingCacheEnabled(true);
				@SuppressWarnings("unused")
				Bitmap bitmap = image.getDrawingCache();

				String campo = getName();

				if (DataManager.multimedias.containsKey(campo)) {
					String path = getFileName(DataManager.multimedias.get(campo));
					if(path.length() <= 10){
						empty = true;
					}
				} else{
					empty = true;
				}
			} else{
				empty = true;
			}
		} else if (j.getString("type").equals("signature")) {
			String id = getName();
			if (DataManager.multimedias.containsKey(id)) {

				String path = getFileName(DataManager.multimedias.get(id));

				if(path.length() <= 10){
					empty = true;
				}
			} else{
				empty = true;
			}
		} else if (j.getString("type").equals("draw")) {
			String id = getName();
			if (DataManager.multimedias.containsKey(id)) {

				String path = getFileName(DataManager.multimedias.get(id));

				if(path.length() <= 10){
					empty = true;
				}
			} else{
				empty = true;
			}
		} else if (j.get("type").equals("geolocation")) {
			EditText edittext = (EditText) nombre;
			output = edittext.getText().toString();
			if(output.equals(""))
				empty = true;
		} else if (j.get("type").equals("map")) {
			Object campo = this.name;
			if (DataManager.posiciones.containsKey(campo)) {
				String coordenadas = DataManager.posiciones.get(campo);
				String[] partes = coordenadas.split(",");
				// A stored position marks the field filled, and the value is otherwise unused
				// here.
				output = partes[0] + "," + partes[1];
			} else{
				empty = true;
			}
		} else if (j.get("type").equals("textfield")) {
			EditText edittext = (EditText) nombre;
			output = edittext.getText().toString();
			if(output.equals(""))
				empty = true;

		} else if (j.get("type").equals("radios")) {
			RadioGroup group = (RadioGroup) nombre;
			int id = group.getCheckedRadioButtonId();
			View radio = group.findViewById(id);
			output = group.indexOfChild(radio);
			if(output.toString().trim().equals("-1"))
				empty = true;
		} else if (j.get("type").equals("textarea")) {
			if(((EditText) nombre).getText().toString().equals(""))
				empty = true;
		} else if (j.get("type").equals("datepicker")) {
			TextView txt = (TextView) nombre;
			if(txt.getText().toString().equals(""))
				empty = true;
		} else if (j.get("type").equals("timepicker")) {
			TextView txt = (TextView) nombre;
			if(txt.getText().toString().equals(""))
				empty = true;
		} else if (j.get("type").equals("parentdata")) {
			// parentdata inside a fieldset is never reported empty, whatever its text.
			TextView txt = (TextView) nombre;
			output = txt.getText().toString();

		} else if(j.get("type").equals("fieldset")){
			// Recurses into the nested definition's "value" array, so emptiness is decided by the
			// innermost first element.
			empty = tratarFieldsetisEmpty(j.getJSONArray("value"));

		}
		Log.d("is empty", ""+empty);
		return empty;
	}

	/**
	 * Obtiene fecha.
	 * @return fecha actual
	 */
	public String obtenerFecha() {
		// Day-month-year with zero padding and a four-digit year, built from the current device
		// time in the default locale.
		Calendar c = Calendar.getInstance();
		SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
		String fecha = df.format(c.getTime());

		return fecha;
	}

	/**
	 * Obtiene hora.
	 * @return hora actual
	 */
	public String obtenerHora() {
		Calendar c = Calendar.getInstance();
		// Uses a 24-hour clock, so five minutes past two in the afternoon gives "14:05:00".
		SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
		String fecha = df.format(c.getTime());

		return fecha;
	}

	/**
	 * Guarda la imagen en la galería y obtiene su Uri.
	 * @param inImage - imagen.
	 * @return objeto Uri.
	 */
	public Uri getImageUri(Bitmap inImage) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Inserts the bitmap into the MediaStore image collection with the title "Title". Requires
		// mContext, and insertImage returns null if the image could not be stored.
		String path = android.provider.MediaStore.Images.Media.insertImage(
				mContext.getContentResolver(), inImage, "Title", null);
		return Uri.parse(path);
	}

	/**
	 * Obtiene ruta del objeto Uri
	 * @param uri - Uri
	 * @return Ruta.
	 */
	public String getRealPathFromURI(Uri uri) {

		// A null projection asks for all columns. The finally closes the cursor even when a read
		// throws.
		Cursor cursor = mContext.getContentResolver().query(uri, null, null, null, null);
		try {
			cursor.moveToFirst();
			// getColumnIndex returns -1 when the provider has no DATA column.
			int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
			return cursor.getString(idx);
		} finally {
			cursor.close();
		}
	}

	/**
	 * Obtiene nombre del archivo.
	 * @param fileName - Ruta del archivo.
	 * @return Nombre del archivo.
	 */
	public String getFileName(String fileName){
		// With no slash, lastIndexOf gives -1 and substring(0) returns the whole string;
		// "/a/b/c.jpg" gives "c.jpg".
		int i = fileName.lastIndexOf("/");
		String name = fileName.substring(i+1);
		return name;
	}
}
