/*
 * Builds an Android form from a JSON array of field descriptions, adding a title view and an input
 * view for each field to a given LinearLayout and keeping a wrapper for each field in objetos, in
 * form order. tratarJson picks a builder by each field's "type" and, where a static NFC array
 * holds an entry with the same "id", uses that entry's value instead of the form's own. Fieldsets
 * go to FieldsetManager. generarJSON, generarJBorrador and isEmptyJSON later walk objetos in the
 * same order to build output arrays. The static maps multimedias and posiciones hold file paths
 * and "lat,lon" strings keyed by field name, shared by the image, sketch, signature and map
 * handlers, which also write the target view and name into Actividad_detalle statics before
 * starting another activity.
 */
package com.garsano.go7form;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.garsano.go7form.dataModels.DatosGo7XMLTotal;
import com.garsano.go7form.dataModels.SelectionSpinner;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
@SuppressLint({"ViewHolder", "InflateParams" })
public class DataManager extends CameraIntentHelperActivity {

	public static int pulsado;
	
	
	// onPhotoUriFound draws the captured photo into this static view, so it must point at a live
	// ImageView before that callback runs.
	public static ImageView imagen;
	
	// Static and shared by every image, sketch and signature field: addImage sets it from a stored
	// value or clears it, and the save buttons overwrite it with the new file path.
	public static String path = null;
	// Entries carry "id" and "value"; while this is non-null, a field whose id matches takes the
	// entry's value instead of the form's. onDestroy clears it.
	private static JSONArray datosNFC = null;
	// Field name to file path (multimedias) and field name to "lat,lon" (posiciones). Both are
	// static and the Context constructor replaces them, so building a new DataManager drops the
	// entries of the previous form.
	public static HashMap<String, String> multimedias, posiciones;
	private static final int SACAR_FOTO = 0;
	// Request code for the gallery pick. The full-screen viewer uses 3 and the map uses 2, so the
	// receiving activity can tell the results apart.
	private static final int FOTO_GALLERY = 1;
	// Horizontal padding in pixels, computed once from 16 dp and applied to the parent layout by
	// most field builders.
	private int px;
	private int py;
	
	// Written by the location listener in comenzarLocalizacion and read by lanzarDialogo(6).
	private String latitude = null;  
	private String longitude = null;
	private Uri cameraPicUri = null;
	private GoogleApiClient client;

	// isExpandible reassigns this on every element it visits; tratarJson uses its own local of the
	// same name.
	public DatosCampos data;
	public Context mContext;
	public JSONObject json;
	public Object nombre;
	// Holds DatosCampos and FieldsetManager instances in form order. The generators cast anything
	// that is not a DatosCampos to FieldsetManager, so no other type may be added.
	public ArrayList<Object> objetos;
	// With this constructor mContext, objetos and the maps stay unset, so the form builders and
	// generators need the Context constructor.
	public DataManager(){}
    public DataManager(Context con) {
    	mContext = con;
    	objetos = new ArrayList<Object>();
    	multimedias = new HashMap<String, String>();
    	posiciones = new HashMap<String, String>();
		// dpToPx reads display metrics from mContext, so this has to come after mContext is
		// assigned.
		px = dpToPx(16);
    }
    
    public static JSONArray getDatosNFC() {
		return DataManager.datosNFC;
	}

	public static void setDatosNFC(JSONArray datos) {
		DataManager.datosNFC = datos;
	}

    // Unboxes in iteration order, e.g. [0, 2] becomes {0, 2}; a null element throws
    // NullPointerException on intValue.
    public static int[] convertIntegers(List<Integer> integers) {
        int[] ret = new int[integers.size()];
        Iterator<Integer> iterator = integers.iterator();
        for (int i = 0; i < ret.length; i++) {
            ret[i] = iterator.next().intValue();
        }
        return ret;
    }

	// For each element it creates a DatosCampos, calls the builder for its type, stores the
	// returned view and the element JSON, appends it to objetos and then adds a separator line. A
	// missing key throws JSONException, which stops the loop and leaves the fields built so far in
	// place. A select without "options" or "multiple" adds no entry to objetos.
	@SuppressWarnings("unused")
	void tratarJson(JSONArray json, LinearLayout l) throws JSONException,
			IOException {

		if(json!=null){
		Log.e("JSON", ""+json.toString());
		for (int i = 0; i < json.length(); i++) {

			JSONObject j = json.getJSONObject(i);
			DatosCampos data = new DatosCampos(mContext);
			// Creamos objetos textfield
			Log.e("campos",""+j.toString());
			if (j.getString("type").equals("textfield")) {

				// Every NFC entry is scanned: if two share this id, two views are built and data
				// keeps the last one.
				boolean isvalueNFC = false;
				if (DataManager.getDatosNFC() != null) {
					for (int n = 0; n < DataManager.getDatosNFC().length(); n++) {
						JSONObject f = DataManager.getDatosNFC()
								.getJSONObject(n);

						if (f.getString("id").equals(j.getString("id"))) {
							isvalueNFC = true;
							data.setNombre(addTextView(j.getString("title"),
									f.getString("value"), j.getInt("max"),
									j.getString("text_format"), l, i,
									j.getBoolean("key_field"),
									j.getBoolean("required")));
						}
					}
				}

				if (!isvalueNFC) {
					data.setNombre(addTextView(j.getString("title"),
							j.getString("value"), j.getInt("max"),
							j.getString("text_format"), l, i,
							j.getBoolean("key_field"), j.getBoolean("required")));
				}

				// The element JSON travels with the view so that DatosCampos can later write the
				// output for this field.
				data.setJson(j);
				objetos.add(data);

			}
			// creamos el objeto select
			else if (j.getString("type").equals("select")) {

				if (j.has("options")) {
					if (j.has("multiple")) {
						// select multiple
						if (j.getBoolean("multiple") == true) {

							// For a multiple select the value is a comma-separated list of option
							// indexes, parsed in addSelectMultiple.
							boolean isvalueNFC = false;
							if (DataManager.getDatosNFC() != null) {
								for (int n = 0; n < DataManager.getDatosNFC()
										.length(); n++) {
									JSONObject f = DataManager.getDatosNFC()
											.getJSONObject(n);
									if (f.getString("id").equals(
											j.getString("id"))) {
										isvalueNFC = true;
										Log.e("value multiple",""+f.getString("value"));
										data.setNombre(addSelectMultiple(l, 
												j.getString("title"), j
														.getJSONArray("options"),
												f.getString("value"), i,
												j.getBoolean("required")));
									}
								}
							}

							if (!isvalueNFC) {
								data.setNombre((addSelectMultiple(l, 
										j.getString("title"), 
										j.getJSONArray("options"),
										j.getString("value"), i,
										j.getBoolean("required"))));
							}

							data.setJson(j);
							objetos.add(data);
						}
						// select simple.
						else {
							// Options are copied as strings after a leading "". For options
							// ["A","B"] this gives ["", "A", "B"], and addSelect's conversion
							// drops blank entries, so the spinner shows ["A","B"].
							JSONArray mOptionsAray = new JSONArray();
							mOptionsAray.put("");
							ArrayList<String> opciones = new ArrayList<String>();
							JSONArray recom = new JSONArray();
							// build the array to fill the spinner.
							JSONArray jArray = j.getJSONArray("options");
							if (jArray != null) {
								for (int t = 0; t < jArray.length(); t++) {
									mOptionsAray.put(jArray.get(t).toString());
								}
							}

							boolean isvalueNFC = false;
							if (DataManager.getDatosNFC() != null) {
								for (int n = 0; n < DataManager.getDatosNFC()
										.length(); n++) {
									JSONObject f = DataManager.getDatosNFC()
											.getJSONObject(n);

									if (f.getString("id").equals(
											j.getString("id"))) {

										isvalueNFC = true;
										data.setNombre((addSelect(l,
												j.getString("title"),
												mOptionsAray, f
														.getString("value"), i,
												j.getBoolean("required"))));
									}

								}

							}

							if (!isvalueNFC) {
								data.setNombre((addSelect(l,
										j.getString("title"), mOptionsAray,
										j.getString("value"), 
										i, 
										j.getBoolean("required"))));
							}

							data.setJson(j);
							objetos.add(data);

							// Either key_field true or the name "key-field" publishes this spinner
							// as Actividad_detalle.keyField; when several selects qualify, the
							// last one built wins.
							if (j.has("key_field"))
								if (j.getBoolean("key_field") == true)
									Actividad_detalle.keyField = (SelectionSpinner) data
											.getNombre();
							if (j.getString("name").equals("key-field")) {
								Actividad_detalle.keyField = (SelectionSpinner) data
										.getNombre();
							}
						}

					}
				}

			}
			// creamos objeto parent data.
			else if (j.getString("type").equals("parentdata")) {
				// Parent data never looks at the NFC values; it shows data of the current activity
				// chosen by the value keyword.
				data.setNombre(addParentData(l, j.getString("title"),
						j.getString("value"), i));
				data.setJson(j);
				objetos.add(data);
			}
			// creamos radiogroup type
			else if (j.getString("type").equals("radios")) {
				boolean isvalueNFC = false;
				if (DataManager.getDatosNFC() != null) {
					for (int n = 0; n < DataManager.getDatosNFC().length(); n++) {
						JSONObject f = DataManager.getDatosNFC().getJSONObject(
								n);

						if (f.getString("id").equals(j.getString("id"))) {

							isvalueNFC = true;
							// Radio values are read as an int, the index of the option to check.
							data.setNombre(addRadioGroup(j.getString("title"),
									j.getJSONArray("options"),
									f.getInt("value"), l, i,
									j.getBoolean("required")));
						}
					}
				}

				if (!isvalueNFC) {
					data.setNombre(addRadioGroup(j.getString("title"),
							j.getJSONArray("options"), j.getInt("value"), l, i,
							j.getBoolean("required")));
				}

				data.setJson(j);
				objetos.add(data);

			}
			// creamos textarea type
			else if (j.getString("type").equals("textarea")) {
				boolean isvalueNFC = false;
				if (DataManager.getDatosNFC() != null) {
					for (int n = 0; n < DataManager.getDatosNFC().length(); n++) {
						JSONObject f = DataManager.getDatosNFC().getJSONObject(
								n);

						if (f.getString("id").equals(j.getString("id"))) {

							isvalueNFC = true;
							data.setNombre(addTextViewMultiline(l, i, f
									.getString("value"), j.getInt("max"),
									j.getString("title"), j
											.getBoolean("required")));
						}
					}
				}

				if (!isvalueNFC) {

					data.setNombre(addTextViewMultiline(l, i,
							j.getString("value"), j.getInt("max"),
							j.getString("title"), j.getBoolean("required")));
				}
				data.setJson(j);
				objetos.add(data);
			}
			// creamos date picker.
			else if (j.getString("type").equals("datepicker")) {
				boolean isvalueNFC = false;
				if (DataManager.getDatosNFC() != null) {
					for (int n = 0; n < DataManager.getDatosNFC().length(); n++) {
						JSONObject f = DataManager.getDatosNFC().getJSONObject(
								n);
						if (f.getString("id").equals(j.getString("id"))) {

							isvalueNFC = true;
							// A matching NFC entry does not supply the date: the field gets
							// today's date as dd-MM-yyyy, e.g. day 7 of month 3 gives "07-03-"
							// plus the year.
							SimpleDateFormat formatter_to = new SimpleDateFormat(
									"dd-MM-yyyy");
							String currentDateTimeString = formatter_to
									.format(new Date());

							data.setNombre(addDatePicker(l, 
								i,
										currentDateTimeString, j
												.getString("title"), j
												.getBoolean("required")));

						}
					}
				}

				if (!isvalueNFC) {
					data.setNombre(addDatePicker(l, 
							i, 
							j.getString("value"), 
							j.getString("title"), 
							j.getBoolean("required")));

				}
				data.setJson(j);
				objetos.add(data);
			}
			// creamos time picker.
			else if (j.getString("type").equals("timepicker")) {

				boolean isvalueNFC = false;
				if (DataManager.getDatosNFC() != null) {
					for (int n = 0; n < DataManager.getDatosNFC().length(); n++) {
						JSONObject f = DataManager.getDatosNFC().getJSONObject(
								n);
						if (f.getString("id").equals(j.getString("id"))) {

							isvalueNFC = true;
							// As with dates, a matching NFC entry puts the current time as HH:mm,
							// e.g. "09:05".
							SimpleDateFormat formatter_to = new SimpleDateFormat(
									"HH:mm");
							String currentDateTimeString = formatter_to
									.format(new Date());

							data.setNombre(addTimePicker(l, i,

							currentDateTimeString, j.getString("title"),
									j.getBoolean("required")));

						}
					}
				}
				if (!isvalueNFC) {
					data.setNombre(addTimePicker(l, 
							i,
							j.getString("value"), 
							j.getString("title"),
							j.getBoolean("required")));

				}

				data.setJson(j);
				objetos.add(data);
			}
			// tipo imagen
			else if (j.getString("type").equals("image")) {
				// addImage treats an empty value as no stored file. The returned view goes to
				// setImage, which is why id and name are set on data separately.
				if (j.getString("value").isEmpty()) {
					data.setImage(addImage(l, 
							j.getString("title"),
							"", 
							i, 
							j.getString("name"), 
							j.getBoolean("required")));
				} else {
					data.setImage(addImage(l, 
							j.getString("title"),
							j.getString("value"), 
							i, 
							j.getString("name"), 
							j.getBoolean("required")));
				}
				data.setId(i);
				data.setNombre(j.getString("name"));
				data.setName(j.getString("name"));
				data.setJson(j);
				objetos.add(data);
			} 
			// type signature
			else if (j.getString("type").equals("signature")) {
				// With no stored signature the built view is not kept: nombre holds the field name
				// instead.
				if (j.getString("value").isEmpty()) {
					addFirma(l, 
							j.getString("title"),
							"", 
							i, 
							j.getString("name"), 
							j.getBoolean("required"));
					data.setNombre(j.getString("name"));
				} else {
					data.setNombre(addFirma(l, 
							j.getString("title"),
							j.getString("value"), 
							i, 
							j.getString("name"), 
							j.getBoolean("required")));
				}
				data.setId(i);
				data.setName(j.getString("name"));
				data.setJson(j);
				objetos.add(data);
			}
			// type draw
			else if (j.getString("type").equals("draw")) {
				// Same pattern as the signature: with an empty value nombre holds the name, not
				// the built view.
				if (j.getString("value").isEmpty()){
					addCroquis(l, 
							j.getString("title"),
							"", 
							i, 
							j.getString("name"),
							j.getBoolean("required"));
					data.setNombre(j.getString("name"));
				data.setName(j.getString("name"));
				} 
				else {
					data.setNombre(addCroquis(l,
							j.getString("title"),
							j.getString("value"), 
							i,
							j.getString("name"),
							j.getBoolean("required")));
				}
				data.setId(i);
				data.setName(j.getString("name"));
				data.setJson(j);
				objetos.add(data);
			} 
			// type map
			else if (j.getString("type").equals("map")) {
				// Coordinates stay empty unless a value splits on commas, e.g. "40.4,-3.7" gives
				// lat "40.4" and lon "-3.7"; a non-empty value without a comma throws on get(1).
				String lat = "";
				String lon = "";

				boolean isvalueNFC = false;
				if (DataManager.getDatosNFC() != null) {
					for (int n = 0; n < DataManager.getDatosNFC().length(); n++) {
						JSONObject f = DataManager.getDatosNFC().getJSONObject(
								n);

						if (f.getString("id").equals(j.getString("id"))) {

							// A matching NFC entry with an empty value leaves both coordinates
							// empty and still blocks the form's own value.
							isvalueNFC = true;

							if (!f.getString("value").equals("")) {
								List<String> coordinatesList = Arrays.asList(f
										.getString("value").split(","));
								 lat = coordinatesList.get(0);
								 lon = coordinatesList.get(1);
							}

						}
					}
				}

				if (!isvalueNFC) {
					if (!j.getString("value").equals("")) {
						List<String> coordinatesList = Arrays.asList(j.getString("value").split(","));
						 lat = coordinatesList.get(0);
						 lon = coordinatesList.get(1);
							

					}

					
				}
				data.setNombre(addMap(l,
						i,
						j.getString("title"),
						lat,
						lon,
						j.getString("name"), 
						j.getBoolean("required")));
				data.setName(j.getString("name"));
				data.setJson(j);
				objetos.add(data);
			} 
			// type geolocation
			else if (j.getString("type").equals("geolocation")) {
				boolean isvalueNFC = false;
				if (DataManager.getDatosNFC() != null) {
					for (int n = 0; n < DataManager.getDatosNFC().length(); n++) {
						JSONObject f = DataManager.getDatosNFC().getJSONObject(
								n);

						if (f.getString("id").equals(j.getString("id"))) {

							isvalueNFC = true;
							data.setNombre(addGeo(l, 
									f.getString("value"), j.getString("title"),
									j.getBoolean("required")));
						}
					}
				}

				if (!isvalueNFC) {
					data.setNombre(addGeo(l, j.getString("value"), j
							.getString("title"), j.getBoolean("required")));
				}

				data.setJson(j);
				objetos.add(data);

			} 
			// type label
			else if (j.getString("type").equals("label")) {
				data.setNombre(addLabel(
						j.getString("title"), 
						l, 
						i,
						j.getBoolean("required")));
				data.setJson(j);
				objetos.add(data);
			}
			// type fieldset
			else if (j.getString("type").equals("fieldset")) {
				// A fieldset is kept in objetos as a FieldsetManager; the generators call its
				// tratarFieldset methods for its output.
				FieldsetManager fieldset = new FieldsetManager();
				fieldset.setmContext(mContext);

				fieldset.setValue(j.getJSONArray("value"));
				fieldset.setJson(j);
				Log.e("fieldset",""+j.toString());
				fieldset.nivel = j.getInt("level");
				objetos.add(fieldset);

				// With NFC data the collapsed argument is derived from isExpandible as "true" or
				// "false" instead of the form's own "collapsed" value.
				if (DataManager.getDatosNFC() != null) {
					boolean isexpandible = isExpandible(j.getJSONArray("value"));
					fieldset.addFieldSet(
							l, 
							j.getString("title"),
							i,
							j.getJSONArray("value"), 
							j.getString("collapsible"),
							"" + isexpandible, 
							j.getString("level"));

				} else {
					fieldset.addFieldSet(
							l, 
							j.getString("title"),
							i,
							j.getJSONArray("value"), 
							j.getString("collapsible"),
							j.getString("collapsed"),
							j.getString("level"));
				}

			}

			// The separator is added after every element, including types that matched no branch.
			l.addView(addLine());
		}
		}

	}

	// A fieldset stays expanded unless one of its fields (at any depth) has an NFC value
	private boolean isExpandible(JSONArray json) throws JSONException {
		// Starts at true and ANDs in the result of nested fieldsets, so one matching field
		// anywhere turns it false, e.g. fields a, b and an inner fieldset holding c, with NFC id
		// c, give false. It reads getDatosNFC() without a null check, so it may only run while NFC
		// data is set.
		boolean isexpandible = true;
		if(json!=null){
		int lengJson = json.length();
		for (int i = 0; i < lengJson; i++) {

			JSONObject j = json.getJSONObject(i);
			data = new DatosCampos(mContext);
	
			if (j.getString("type").equals("fieldset")) {
				isexpandible &= isExpandible(j.getJSONArray("value"));
			} else {

				int lengthNFC = DataManager.getDatosNFC().length();
				for (int n = 0; n < lengthNFC; n++) {

					if (DataManager.getDatosNFC().getJSONObject(n)
							.getString("id").equals(j.getString("id"))) {
						isexpandible = false;

					}

				}
			}
		}
		}
		return isexpandible;
	}


	// A 1-pixel grey rule spanning the width, with 5 above and 10 below.
	private View addLine() {

		View view = new View(mContext);
		view.setBackgroundColor(Color.parseColor("#eeeeee"));
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 1);
		params.setMargins(0, 5, 0, 10);
		view.setLayoutParams(params);
		return view;
	}

	@SuppressLint("DefaultLocale")
	private EditText addTextView(
			String title, 
			String value,
			int longitud, 
			String tipo, 
			LinearLayout l, 
			int id,
			boolean keyfield, 
			boolean required) {

		@SuppressWarnings("unused")
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 60);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		TextView texto;
		texto = new TextView(mContext);
		texto.setLayoutParams(params);
		texto.setId(id);
		texto.setTypeface(DatosGo7XMLTotal.avenir_book);
		String output = null;
		if (Character.isUpperCase(title.charAt(0))) {
			output = title.substring(0, 1).toUpperCase()
					+ title.substring(1).toLowerCase();

			Log.d("to lowerCase", "" + output);

		}
		output = title.substring(0, 1).toUpperCase()
				+ title.substring(1).toLowerCase();
		Log.d("to lowerCase", "" + output);
		// A required field gets a red asterisk through HTML; the title itself is passed into that
		// HTML as is.
		if (required) {
			texto.setText(Html.fromHtml(title
					+ "<font color='#EE0000'>*</font>"));
		} else {
			texto.setText(title);
		}
		texto.setTextColor(Color.parseColor("#a9a9a9"));
		texto.setTextSize(DatosGo7XMLTotal.textSize);
		l.addView(texto);

		MyEditText t = new MyEditText(mContext);
		LinearLayout.LayoutParams params1a = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		t.setLayoutParams(params1a);
		t.setTypeface(DatosGo7XMLTotal.avenir_book);
		t.setTextSize(DatosGo7XMLTotal.textSize);
		t.setTextColor(Color.parseColor("#384e62"));

		// max caps the number of characters, and since it is set before setText a preset value
		// longer than max is cut as well.
		t.setFilters(new InputFilter[] { new InputFilter.LengthFilter(longitud) });

		if (tipo.equals("text")) {
			t.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		} else if (tipo.equals("number")) {
			// setRawInputType sets only the keyboard type, without installing a digits-only key
			// listener.
			t.setRawInputType(InputType.TYPE_CLASS_NUMBER);
		} else if (tipo.equals("decimal")) {
			t.setRawInputType(InputType.TYPE_CLASS_NUMBER
					| InputType.TYPE_NUMBER_FLAG_DECIMAL);
		} else if (tipo.equals("email")) {
			t.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
					| InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		} else if (tipo.equals("phone")) {
			t.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_CLASS_PHONE
					| InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		}
		t.setText(value);
		l.addView(t);
		// Padding is set on the parent layout, not the field, so each builder call resets it to
		// the same value.
		l.setPadding(px, 0, px, 0);

		// Read-only forms keep the text shown but the field takes neither focus nor clicks.
		if (!Actividad_detalle.isEditable) {
			t.setFocusable(false);
			t.setClickable(false);
		}

		return t;

	}

	// Title view plus a plain EditText with a length filter. It returns the EditText, whose text
	// is read as the field value.
	private EditText addTextViewMultiline(LinearLayout l, int id, String value,
			int longitud, String title, boolean required) {

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 115);
		LinearLayout B = new LinearLayout(mContext);
		B.setGravity(Gravity.CENTER_VERTICAL);
		B.setLayoutParams(params);
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		TextView texto = new TextView(mContext);
		texto.setLayoutParams(params1);
		texto.setTypeface(DatosGo7XMLTotal.avenir_book);
		texto.setId(id);
		texto.setTextColor(Color.parseColor("#a9a9a9"));
		if (required) {

			texto.setText(Html.fromHtml(title
					+ "<font color='#EE0000'>*</font>"));
		} else {
			texto.setText(title);
		}
		texto.setTextSize(DatosGo7XMLTotal.textSize);
		l.addView(texto);

		EditText t = new EditText(mContext);
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params2.setMargins(0, 5, 0, 0);
		t.setLayoutParams(params2);
		t.setTypeface(DatosGo7XMLTotal.avenir_book);
		t.setTextSize(DatosGo7XMLTotal.textSize);
		t.setTextColor(Color.parseColor("#384e62"));
		t.setText(value);
		t.setFilters(new InputFilter[] { new InputFilter.LengthFilter(longitud) });
		l.addView(t);
		l.setPadding(px, 0, px, 0);
		
		if (!Actividad_detalle.isEditable) {
			t.setFocusable(false);
			t.setClickable(false);
		}
		return t;

	}

	// Shows a value from the current activity chosen by a keyword: "user" gives the user name,
	// "date" and "time" take characters 0 to 10 and 11 to 19 of the modification timestamp, i.e.
	// the date and time parts of a "yyyy-MM-dd HH:mm:ss" string. Any other keyword, or no current
	// activity (ID -1), leaves it blank.
	private TextView addParentData(LinearLayout l, String title, String value,
			int id) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 60);
		LinearLayout B = new LinearLayout(mContext);
		params.setMargins(0, 0, 0, 3);
		B.setLayoutParams(params);
		B.setGravity(Gravity.CENTER_VERTICAL);
		TextView texto = new TextView(mContext);
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(0,
				LayoutParams.WRAP_CONTENT, 0.5f);

		texto.setLayoutParams(params1);
		texto.setId(id);
		texto.setTypeface(DatosGo7XMLTotal.avenir_book);
		texto.setText(title);
		texto.setTextSize(DatosGo7XMLTotal.textSize);

		B.addView(texto);

		TextView valor = new TextView(mContext);
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(0,
				45, 0.5f);

		valor.setLayoutParams(params2);

		if (DatosGo7XMLTotal.ID_actividad_actual != -1) {
			if (value.equals("user")) {
				valor.setText(DatosGo7XMLTotal.currentActivity.getNombreUsuario());
			} else if (value.equals("date")) {
				valor.setText(DatosGo7XMLTotal.currentActivity.getFecha_modificacion().substring(0, 10));
			} else if (value.equals("time")) {
				valor.setText(DatosGo7XMLTotal.currentActivity.getFecha_modificacion().substring(11, 19));
			}
		}
		valor.setBackgroundResource(R.drawable.rounded_parentdata);
		valor.setTypeface(DatosGo7XMLTotal.avenir_book);
		valor.setFocusable(false);
		valor.setTextSize(DatosGo7XMLTotal.textSize);
		
		valor.setGravity(Gravity.CENTER_VERTICAL);
		valor.setPadding(10, 0, 0, 0);
		valor.setTextSize(DatosGo7XMLTotal.textSize);
		B.addView(valor);
		l.addView(B);

		if (!Actividad_detalle.isEditable) {
			valor.setFocusable(false);
			valor.setClickable(false);
		}
		return valor;
	}

	// Title view plus a non-focusable EditText that opens a DatePickerDialog on tap. A
	// non-required title is shown in lower case.
	private TextView addDatePicker(LinearLayout l, 
			int id, 
			String value,
			String title,
			boolean required) {

		final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 60);
		LinearLayout B = new LinearLayout(mContext);
		B.setGravity(Gravity.CENTER_VERTICAL);
		params.setMargins(0, 0, 0, 3);
		B.setLayoutParams(params);
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		TextView texto = new TextView(mContext);
		texto.setLayoutParams(params1);
		texto.setTypeface(DatosGo7XMLTotal.avenir_book);
		texto.setId(id);
		texto.setTextColor(Color.parseColor("#a9a9a9"));
		if (required) {

			texto.setText(Html.fromHtml(title
					+ "<font color='#EE0000'>*</font>"));
		} else {

			texto.setText(title.toLowerCase(Locale.getDefault()));
		}
		texto.setTextSize(DatosGo7XMLTotal.textSize);
		l.addView(texto);

		final TextView valor = new EditText(mContext);
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params2.setMargins(0, 5, 0, 0);
		valor.setLayoutParams(params2);
		valor.setText(value);
		valor.setTypeface(DatosGo7XMLTotal.avenir_book);
		valor.setTextColor(Color.parseColor("#384e62"));
		valor.setTextSize(DatosGo7XMLTotal.textSize);

		// Without focus the tap reaches the click listener instead of bringing up the keyboard.
		valor.setFocusable(false);
		l.addView(valor);
		l.setPadding(px, 0, px, 0);
		if (Actividad_detalle.isEditable) {
			valor.setOnClickListener(new View.OnClickListener() {
				public void onClick(final View v) {
					InputMethodManager imm = (InputMethodManager) mContext
							.getApplicationContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

					final Calendar c = Calendar.getInstance();
					int mYear = c.get(Calendar.YEAR);
					int mMonth = c.get(Calendar.MONTH);
					int mDay = c.get(Calendar.DAY_OF_MONTH);
					// The dialog opens on today's date, not on the date already shown in the
					// field.
					DatePickerDialog mDate = new DatePickerDialog(mContext,
							new DatePickerDialog.OnDateSetListener() {

								@Override
								public void onDateSet(DatePicker view,
										int year, int monthOfYear,
										int dayOfMonth) {
									int mYear = year;
									int mMonth = monthOfYear;
									int mDay = dayOfMonth;
									// Calendar months start at 0, hence the +1: day 5 and
									// monthOfYear 2 give "5-3-" plus the year and a trailing
									// space, with no zero padding.
									valor.setText(new StringBuilder()
											.append(mDay).append("-")
											.append((mMonth + 1)).append("-")
											.append(mYear).append(" "));

								}
							}, mYear, mMonth, mDay);
					mDate.setTitle("Selecciona Fecha");

					mDate.show();

				}
			});

		}
		if (!Actividad_detalle.isEditable) {
			valor.setFocusable(false);
			valor.setClickable(false);
		}
		return valor;
	}

	@SuppressLint("DefaultLocale")
	private TextView addTimePicker(LinearLayout l, 
			int id, 
			String value,
			String title, 
			boolean required) {

		final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 60);
		LinearLayout B = new LinearLayout(mContext);
		B.setGravity(Gravity.CENTER_VERTICAL);
		params.setMargins(0, 0, 0, 3);
		B.setLayoutParams(params);
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		TextView texto = new TextView(mContext);
		texto.setLayoutParams(params1);
		texto.setId(id);
		texto.setTypeface(DatosGo7XMLTotal.avenir_book);
		if (required) {
			texto.setText(Html.fromHtml(title
					+ "<font color='#EE0000'>*</font>"));
		} else {
			texto.setText(title);
		}
		texto.setTextColor(Color.parseColor("#a9a9a9"));
		texto.setTextSize(DatosGo7XMLTotal.textSize);
		l.addView(texto);

		final TextView valor = new EditText(mContext);
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params2.setMargins(0, 5, 0, 0);
		valor.setLayoutParams(params2);
		valor.setText(value);
		valor.setTypeface(DatosGo7XMLTotal.avenir_book);
		valor.setTextColor(Color.parseColor("#384e62"));
		valor.setTextSize(DatosGo7XMLTotal.textSize);
		valor.setFocusable(false);
		l.addView(valor);
		l.setPadding(px, 0, px, 0);
		if (Actividad_detalle.isEditable) {
			valor.setOnClickListener(new View.OnClickListener() {
				public void onClick(final View v) {

					InputMethodManager imm = (InputMethodManager) mContext
							.getApplicationContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					Calendar mcurrentTime = Calendar.getInstance();
					int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
					final int minute = mcurrentTime.get(Calendar.MINUTE);
					TimePickerDialog mTimePicker = new TimePickerDialog(
							mContext,
							new TimePickerDialog.OnTimeSetListener() {
								@Override
								public void onTimeSet(TimePicker timePicker,
										int selectedHour, int selectedMinute) {
									// Minutes are padded to two digits but hours are not: 9 and 5
									// give "9:05", 14 and 30 give "14:30".
									if (selectedMinute < 10) {
										String minuto = "0" + selectedMinute;
										valor.setText(selectedHour + ":"
												+ minuto);
									} else {
										valor.setText(selectedHour + ":"
												+ selectedMinute);
									}

								}
							}, hour, minute, true);

					mTimePicker.setTitle("Selecciona Hora");

					mTimePicker.show();

				}
			});

		}
		if (!Actividad_detalle.isEditable) {
			valor.setFocusable(false);
			valor.setClickable(false);
		}
		return valor;
	}

	// Title-only row with no input; the returned TextView is stored as the field's view.
	private TextView addLabel(String title, LinearLayout l, int id,
			boolean required) {

		final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 60);
		LinearLayout B = new LinearLayout(mContext);
		B.setGravity(Gravity.CENTER_VERTICAL);
		params.setMargins(0, 0, 0, 3);
		B.setLayoutParams(params);
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		TextView texto = new TextView(mContext);
		texto.setLayoutParams(params1);
		texto.setTypeface(DatosGo7XMLTotal.avenir_book);
		texto.setId(id);
		texto.setTextColor(Color.parseColor("#a9a9a9"));

		if (required) {
			texto.setText(Html.fromHtml(title
					+ "<font color='#EE0000'>*</font>"));
		} else {
			texto.setText(title);
		}
		// Passing null replaces the typeface set above with the default one in bold.
		texto.setTypeface(null, Typeface.BOLD);
		texto.setTextSize(DatosGo7XMLTotal.textSize);
		texto.setPadding(26, 0, 26, 0);

		B.addView(texto);
		l.addView(B);
		return texto;
	}

	// A framed area with a centred add button and an ImageView on top. A stored value is
	// registered in multimedias under name and loaded through getimage, so it must be relative to
	// DatosGo7XMLTotal.path.
	private ImageView addImage(LinearLayout l, 
			String title, 
			String value,
			final int id, 
			final String name, 
			boolean required) throws IOException {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 500);
		LinearLayout B = new LinearLayout(mContext);
		B.setOrientation(LinearLayout.VERTICAL);
		B.setLayoutParams(params);

		TextView texto = new TextView(mContext);
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		texto.setLayoutParams(params1);
		texto.setTypeface(DatosGo7XMLTotal.avenir_book);
		if (required) {
			texto.setText(Html.fromHtml(title
					+ "<font color='#EE0000'>*</font>"));
		} else {
			texto.setText(title);
		}
		texto.setTextColor(Color.parseColor("#a9a9a9"));
		texto.setTextSize(DatosGo7XMLTotal.textSize);

		B.addView(texto);

		RelativeLayout layout = new RelativeLayout(mContext);
		layout.setBackgroundResource(R.drawable.recuadro_firma);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 450);
		layout.setLayoutParams(layoutParams);

		final Button addImage = new Button(mContext);
		addImage.setId(id);
		// 55 by 48 dp converted with the screen density, e.g. density 2.0 gives 110 by 96 pixels.
		float scale = mContext.getResources().getDisplayMetrics().density;
		RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(
				(int) (55 * scale), (int) (48 * scale));
		layoutParams1.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
		addImage.setBackgroundResource(R.drawable.boton_add_imagen);
		addImage.setLayoutParams(layoutParams1);
		layout.addView(addImage);

		final ImageView photo = new ImageView(mContext);
		photo.setId(id);
		photo.setScaleType(ImageView.ScaleType.CENTER_CROP);

		RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 450);
		layoutParams2.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
		photo.setLayoutParams(layoutParams2);

		Log.d("addImagen", "value " + value);
		if (!value.equals("")) {
			Log.d("addImagen", "value not equal blank");
			DataManager.path = value;
			multimedias.put(name, path);
			Bitmap bitmap = getimage(value);

			photo.setImageBitmap(bitmap);

		} else {
			DataManager.path = null;
		}

		String path = DataManager.path;

		// Only editable forms get the menu; read-only forms show the image alone.
		if (Actividad_detalle.isEditable) {
			addImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {

					InputMethodManager imm = (InputMethodManager) mContext
							.getApplicationContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

					android.app.AlertDialog.Builder getImageFrom = new android.app.AlertDialog.Builder(
							mContext);
					getImageFrom.setTitle("Seleccionar");
					final CharSequence[] opsChars1 = { 
							"Cámara", 
							"Galería", 
							"Cancelar"};
					final CharSequence[] opsChars2 = { 
							"Cámara", 
							"Galería",
							"Visualizar",
							"Quitar Imagen", 
							"Cancelar" };

					Log.d("pah", "" + DataManager.path);
					// The longer menu appears when this field has a file, stored under its name.
					final CharSequence opsChars[] = multimedias.containsKey(name)
							? opsChars2 : opsChars1;
					if (multimedias.containsKey(name)) {
						Log.d("OPSCHARS", "char2");
					} else {
						Log.d("OPSCHARS", "char1");

					}
					getImageFrom.setItems(opsChars,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int ide) {

									// Indexes follow the menu shown: 0 camera, 1 gallery, 2 view
									// in the long menu or cancel in the short one. The short menu
									// only appears while this field has no file, so its cancel lands
									// in the ide 2 branch and is dismissed there.
									if (ide == 0) {

										Log.e("ide ", "0 _ " + photo);
										// The target view and field name go into Actividad_detalle
										// statics so that the result handler knows where to put
										// the new picture.
										Actividad_detalle.imagen = photo;
										Log.e("imagen ", "0 _ "
												+ DataManager.imagen);
										Actividad_detalle.currentName = name;
										startCameraIntent(mContext);

									} else if (ide == 1) {
										Intent i = new Intent(Intent.ACTION_PICK,
												MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
										Log.e("ide ", "1 _ " + photo);
										Actividad_detalle.imagen = photo;
										Actividad_detalle.currentName = name;
										Actividad_detalle.myActivity
												.startActivityForResult(i,
														FOTO_GALLERY);
									} else if (ide == 2) {
										if (!multimedias.containsKey(name)) {
											dialog.dismiss();

										} else {
											// The file of this field, by its name in the folder.
											Intent i = new Intent(mContext,
													ImageFullScreen.class);
											// Only the file name is sent; ImageFullScreen has to
											// rebuild the full path from it.
											i.putExtra("path", new File(multimedias.get(name)).getName());
											Actividad_detalle.myActivity
													.startActivityForResult(i,
															3);

										}
									} else if (ide == 3) {

										// Removing clears the static path and this name's
										// multimedias entry. The next menu is then the short one.
										DataManager.path = null;
										multimedias.remove(name);
										photo.setImageBitmap(null);
										dialog.dismiss();

									} else {
										dialog.dismiss();
									}

								}
							});

					AlertDialog alert = getImageFrom.create();
					alert.show();
				}
			});

		}

		// Added after the button, so in the RelativeLayout the photo is drawn over it.
		layout.addView(photo);
		B.addView(layout);

		l.setPadding(px, 0, px, 0);
		l.addView(B);

		return photo;

	}

	@SuppressLint("NewApi")
	private RelativeLayout addCroquis(LinearLayout l, 
			String title, 
			String value,
			int id, 
			final String name,
			boolean required) throws IOException {

		LinearLayout B = new LinearLayout(mContext);
		B.setOrientation(LinearLayout.VERTICAL);

		TextView texto = new TextView(mContext);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		params.topMargin = 10;
		texto.setLayoutParams(params);
		texto.setTypeface(DatosGo7XMLTotal.avenir_book);
		texto.setGravity(Gravity.CENTER);
		texto.setId(id);
		texto.setTextColor(Color.parseColor("#a9a9a9"));

		if (required) {
			texto.setText(Html.fromHtml(title.toLowerCase()
					+ "<font color='#EE0000'>*</font>"));
		} else {
			texto.setText(title.toLowerCase());
		}
		texto.setTextSize(DatosGo7XMLTotal.textSize);

		B.addView(texto);

		final RelativeLayout firma = new RelativeLayout(mContext);
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 400);
		firma.setLayoutParams(params1);

		// A stored sketch becomes the background, so new strokes are drawn over it and saved
		// together with it.
		if (!value.equals("")) {
			Bitmap localBitmap = getimage(value);
			multimedias.put(name, value);

			firma.setBackground(new BitmapDrawable(mContext.getResources(),
					localBitmap));

		} else {
			firma.setBackgroundResource(R.drawable.recuadro_firma);
		}

		final MyDrawView drawView = new MyDrawView(mContext);
		if (!Actividad_detalle.isEditable) {
			Log.e("is editable", "false");
			// Read-only forms show the sketch but drawing is switched off.
			drawView.setIspainEnabled(false);

		}
		firma.addView(drawView);
		B.addView(firma);

		LinearLayout C = new LinearLayout(mContext);
		C.setOrientation(LinearLayout.HORIZONTAL);
		final LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		final Button guardar = new Button(mContext);

		guardar.setTypeface(DatosGo7XMLTotal.avenir_book);

		params2.topMargin = 5;
		params2.rightMargin = 10;
		params2.gravity = Gravity.CENTER;
		guardar.setGravity(Gravity.CENTER);
		guardar.setBackgroundResource(R.drawable.fondo_boton);
		guardar.setTextColor(Color.parseColor("#003366"));
		guardar.setTextSize(DatosGo7XMLTotal.textSize);
		guardar.setText("Guardar croquis");
		guardar.setLayoutParams(params2);
		C.addView(guardar);

		guardar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View paramView) {

				// The drawing cache holds the background and the strokes, so the PNG is what is
				// shown on screen.
				firma.setDrawingCacheEnabled(true);
				Bitmap b = firma.getDrawingCache();

				Calendar c = Calendar.getInstance();
				SimpleDateFormat df = new SimpleDateFormat(
						"yyyy-MM-dd_HH-mm-ss-SSS", Locale.getDefault());
				String fecha = df.format(c.getTime());

				OutputStream outStream = null;

				try {
					outStream = new FileOutputStream(
							new File(
									DatosGo7XMLTotal.path
											+ File.separator
											+ fecha
											+ "_"
											+ DatosGo7XMLTotal.nombre_usuario
											+ ".png"));
					// PNG is lossless, so the quality 90 hint has no effect.
					b.compress(Bitmap.CompressFormat.PNG, 90, outStream);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					Toast.makeText(mContext, mContext.getString(R.string.error_sd_card_not_mounted), Toast.LENGTH_LONG).show();
				} finally {
					// Only a sketch that was written is marked saved, recorded and confirmed.
					try {
						if (outStream == null) return;
						outStream.close();
						DatosGo7XMLTotal.croquisGuardado = true;
						path = DatosGo7XMLTotal.path
								+ File.separator
								+ fecha
								+ "_"
								+ DatosGo7XMLTotal.nombre_usuario
								+ ".png";
						multimedias.put(name, path);
						// After a save the newest file in the camera folder is deleted.
						deleteLatest();

						lanzarDialogo(1);
					} catch (Throwable t) {
					}
				}
			}
		});

		Button limpiar = new Button(mContext);
		limpiar.setTypeface(DatosGo7XMLTotal.avenir_book);
		limpiar.setGravity(Gravity.CENTER);
		limpiar.setBackgroundResource(R.drawable.fondo_boton);
		limpiar.setTextColor(Color.parseColor("#003366"));
		limpiar.setTextSize(DatosGo7XMLTotal.textSize);
		limpiar.setText("Limpiar");
		limpiar.setLayoutParams(params2);
		C.addView(limpiar);
		// Only the Limpiar listener depends on isEditable; Guardar is wired in every case.
		if (Actividad_detalle.isEditable) {
			limpiar.setOnClickListener(new View.OnClickListener() {
				public void onClick(View paramView) {

					DatosGo7XMLTotal.croquisGuardado = false;
					drawView.clear();

				}
			});

		}

		// The button row is added for a new activity (ID -1) or an open one (getCerrada() == 0);
		// for a closed activity it is never attached to B.
		if (DatosGo7XMLTotal.ID_actividad_actual == -1) {
			C.setVisibility(View.VISIBLE);
			guardar.setVisibility(View.VISIBLE);
			limpiar.setVisibility(View.VISIBLE);
			B.addView(C);
		} else {
			if (DatosGo7XMLTotal.currentActivity
					.getCerrada() == 0) {
				C.setVisibility(View.VISIBLE);
				guardar.setVisibility(View.VISIBLE);
				limpiar.setVisibility(View.VISIBLE);
				B.addView(C);
			} else {
				C.setVisibility(View.GONE);
				guardar.setVisibility(View.GONE);
				limpiar.setVisibility(View.GONE);
			}

		}

		B.setPadding(20, 0, 20, 0);
		l.addView(B);

		return firma;
	}

	@SuppressLint("NewApi")
	private RelativeLayout addFirma(LinearLayout l, 
			String title, 
			String value,
			int id, 
			final String name, 
			boolean required) throws IOException {

		LinearLayout B = new LinearLayout(mContext);
		B.setOrientation(LinearLayout.VERTICAL);
		TextView texto = new TextView(mContext);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		texto.setLayoutParams(params);
		texto.setGravity(Gravity.CENTER);
		texto.setId(id);
		texto.setTypeface(DatosGo7XMLTotal.avenir_book);
		if (required) {
			texto.setText(Html.fromHtml(title.toUpperCase()
					+ "<font color='#EE0000'>*</font>"));
		} else {
			texto.setText(title.toUpperCase());
		}
		texto.setTextColor(Color.parseColor("#a9a9a9"));
		texto.setTextSize(DatosGo7XMLTotal.textSize);
		B.addView(texto);

		final RelativeLayout firma = new RelativeLayout(mContext);
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 175);
		firma.setLayoutParams(params1);

		final MyDrawView dw = new MyDrawView(mContext);

		if (!Actividad_detalle.isEditable) {
			Log.e("is editable", "false");
			dw.setIspainEnabled(false);

		}
		Log.e("value signatur", "" + value.toString());
		if (!value.equals("")) {

			Bitmap localBitmap = getimage(value);
			multimedias.put(name, value);

			firma.setBackground(new BitmapDrawable(mContext.getResources(),
					localBitmap));

		} else {
			firma.setBackgroundResource(R.drawable.recuadro_firma);
		}

		firma.addView(dw);

		B.addView(firma);

		LinearLayout C = new LinearLayout(mContext);
		C.setOrientation(LinearLayout.HORIZONTAL);

		final LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		Button guardar = new Button(mContext);
		guardar.setTypeface(DatosGo7XMLTotal.avenir_book);

		params2.topMargin = 5;
		params2.rightMargin = 10;
		params2.gravity = Gravity.CENTER;
		guardar.setGravity(Gravity.CENTER);
		guardar.setBackgroundResource(R.drawable.fondo_boton);
		guardar.setTextColor(Color.parseColor("#003366"));
		guardar.setTextSize(DatosGo7XMLTotal.textSize);
		guardar.setText("Guardar firma");
		guardar.setLayoutParams(params2);
		C.addView(guardar);
		guardar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View paramView) {

				firma.setDrawingCacheEnabled(true);
				Bitmap b = firma.getDrawingCache();

				Calendar c = Calendar.getInstance();
				SimpleDateFormat df = new SimpleDateFormat(
						"yyyy-MM-dd_HH-mm-ss-SSS", Locale.getDefault());
				String fecha = df.format(c.getTime());

				OutputStream outStream = null;

				try {

					File file = new File(DatosGo7XMLTotal.path
							+ File.separator
							+ fecha
							+ "_"
							+ DatosGo7XMLTotal.nombre_usuario + ".png");

					Log.e("file name", "" + file.getName());

					outStream = new FileOutputStream(file);
					b.compress(Bitmap.CompressFormat.PNG, 90, outStream);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					Toast.makeText(mContext, mContext.getString(R.string.error_sd_card_not_mounted), Toast.LENGTH_LONG).show();
				} finally {
					Log.e("signature", "separator" + File.separator);
					try {
						// The rest of this block runs only when the file was written.
						if (outStream == null) return;
						outStream.close();

						DatosGo7XMLTotal.firmaGuardada = true;
						Log.e("signature", "guardar4");
						path = DatosGo7XMLTotal.path
								+ File.separator
								+ fecha
								+ "_"
								+ DatosGo7XMLTotal.nombre_usuario
								+ ".png";
						multimedias.put(name, path);
						// Locks the saved signature so it cannot be drawn over until Limpiar.
						dw.setIspainEnabled(false);
						
						lanzarDialogo(0);

					} catch (Throwable t) {
						t.printStackTrace();
					}
				}
			}
		});

		Button limpiar = new Button(mContext);
		limpiar.setGravity(Gravity.CENTER);
		limpiar.setTypeface(DatosGo7XMLTotal.avenir_book);
		limpiar.setBackgroundResource(R.drawable.fondo_boton);
		limpiar.setTextColor(Color.parseColor("#003366"));
		limpiar.setTextSize(DatosGo7XMLTotal.textSize);
		limpiar.setText("Limpiar");
		limpiar.setLayoutParams(params2);
		C.addView(limpiar);

		limpiar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View paramView) {

				// Turns drawing back on, undoing the lock that a save applies, then wipes the
				// strokes.
				dw.setIspainEnabled(true);
				DatosGo7XMLTotal.firmaGuardada = false;
				dw.clear();

			}
		});

		if (DatosGo7XMLTotal.ID_actividad_actual == -1) {
			C.setVisibility(View.VISIBLE);
			guardar.setVisibility(View.VISIBLE);
			limpiar.setVisibility(View.VISIBLE);
			B.addView(C);
		} else {

			if (DatosGo7XMLTotal.currentActivity.getCerrada() == 0) {
				C.setVisibility(View.VISIBLE);
				guardar.setVisibility(View.VISIBLE);
				limpiar.setVisibility(View.VISIBLE);
				B.addView(C);
			} else {
				C.setVisibility(View.GONE);
				guardar.setVisibility(View.GONE);
				limpiar.setVisibility(View.GONE);
			}

		}

		l.addView(B);

		return firma;

	}

	// A framed area with a map button and an ImageView over it; tapping the ImageView opens Mapa
	// with request code 2. Returns the title view, while the map button goes to
	// Actividad_detalle.map for the result handler to update.
	private TextView addMap(LinearLayout l, 
			int id, 
			String title, 
			final String lat,
			final String lon, 
			final String name, 
			boolean required) {

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 500);
		LinearLayout B = new LinearLayout(mContext);
		B.setOrientation(LinearLayout.VERTICAL);
		B.setLayoutParams(params);

		TextView texto = new TextView(mContext);
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		texto.setLayoutParams(params1);
		texto.setTypeface(DatosGo7XMLTotal.avenir_book);
		if (required) {
			texto.setText(Html.fromHtml(title
					+ "<font color='#EE0000'>*</font>"));
		} else {
			texto.setText(title);
		}
		texto.setTextColor(Color.parseColor("#a9a9a9"));

		texto.setTextSize(DatosGo7XMLTotal.textSize);
		B.addView(texto);

		RelativeLayout layout = new RelativeLayout(mContext);
		layout.setBackgroundResource(R.drawable.recuadro_firma);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 450);
		layout.setLayoutParams(layoutParams);

		final Button addImage = new Button(mContext);
		addImage.setId(id);
		float scale = mContext.getResources().getDisplayMetrics().density;
		RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(
				(int) (50 * scale), (int) (50 * scale));
		layoutParams1.addRule(RelativeLayout.CENTER_IN_PARENT, -1);

		// A stored latitude registers "lat,lon" in posiciones under name and switches the icon to
		// the marked map.
		if (lat.equals("") || lat == null) {
			addImage.setBackgroundResource(R.drawable.boton_add_mapa);
		} else {
			posiciones.put(name, lat + "," + lon);
			addImage.setBackgroundResource(R.drawable.mapa_marcado);

		}
		addImage.setLayoutParams(layoutParams1);
		layout.addView(addImage);

		final ImageView fotoMapa = new ImageView(mContext);
		fotoMapa.setId(id);

		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 450);
		fotoMapa.setLayoutParams(params2);

		layout.addView(fotoMapa);

		if (Actividad_detalle.isEditable) {
			fotoMapa.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					InputMethodManager imm = (InputMethodManager) mContext
							.getApplicationContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

					Actividad_detalle.currentName = name;
					Actividad_detalle.map = addImage;

					Intent i = new Intent(mContext, Mapa.class);

					// posiciones is read at tap time, so it takes precedence over the lat and lon
					// that were passed in when the view was built.
					if (posiciones.containsKey(name)) {

						String coordenadas = posiciones.get(name);
						String[] c = coordenadas.split(",");
						i.putExtra("lat", c[0]);
						i.putExtra("lon", c[1]);

					} else {

						i.putExtra("lat", lat);
						i.putExtra("lon", lon);

					}

					Actividad_detalle.myActivity.startActivityForResult(i, 2);
				}
			});
		}

		B.addView(layout);
		l.addView(B);

		l.setPadding(px, 0, px, 0);
		return texto;

	}

	@SuppressLint("NewApi")
	private SelectionSpinner addSelect(LinearLayout l, 
			String title, 
			JSONArray opciones,
			String value, 
			int id, 
			boolean required) {
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);	
		TextView texto;

		texto = new TextView(mContext);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		texto.setLayoutParams(params);
		texto.setTypeface(DatosGo7XMLTotal.avenir_book);
		texto.setId(id);
		texto.setTextColor(Color.parseColor("#a9a9a9"));
		if (required) {
			texto.setText(Html.fromHtml(title
					+ "<font color='#EE0000'>*</font>"));
		} else {
			texto.setText(title);
		}
		texto.setTextSize(DatosGo7XMLTotal.textSize);
		l.addView(texto);
		SelectionSpinner select = new SelectionSpinner(mContext);

		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params1.setMargins(0, 5, 0, 0);
		select.setLayoutParams(params1);
		select.setId(id);

		if (Actividad_detalle.isEditable) {
			// The listener only hides the keyboard and returns false, so the spinner still handles
			// the touch.
			select.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					InputMethodManager imm = (InputMethodManager) mContext
							.getApplicationContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					return false;
				}
			});

		}

		try {
			select.setItems(JSONarrayToArrayList(opciones));
			// value must parse as an int index into the non-blank options. An empty or non-numeric
			// value leaves the first option selected.
			select.setSelection(Integer.parseInt(value));
		} catch (JSONException | NumberFormatException e) {
			e.printStackTrace();
		}

		if (!Actividad_detalle.isEditable) {
			select.setEnabled(false);
		}

		l.setPadding(px, 0, px, 0);
		l.addView(select);

		return select;
	}

	@SuppressLint("NewApi")
	private MultiSelectionSpinner addSelectMultiple(LinearLayout l, 
			String title, 
			JSONArray opciones,
			String values, 
			int id, 
			boolean required) {

		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		TextView texto;

		texto = new TextView(mContext);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		texto.setLayoutParams(params);
		texto.setId(id);
		texto.setTypeface(DatosGo7XMLTotal.avenir_book);
		texto.setTextColor(Color.parseColor("#a9a9a9"));
		texto.setTypeface(DatosGo7XMLTotal.avenir_book);
		if (required) {
			texto.setText(Html.fromHtml(title
					+ "<font color='#EE0000'>*</font>"));
		} else {
			texto.setText(title);
		}
		texto.setTextSize(DatosGo7XMLTotal.textSize);
		texto.setTypeface(DatosGo7XMLTotal.avenir_book);
		l.addView(texto);

		MultiSelectionSpinner select = new MultiSelectionSpinner(mContext);

		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params1.setMargins(0, 5, 0, 0);
		select.setLayoutParams(params1);
		select.setId(id);

		if (Actividad_detalle.isEditable) {
			select.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					InputMethodManager imm = (InputMethodManager) mContext
							.getApplicationContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					return false;
				}
			});

		}

		ArrayList<Integer> valores = new ArrayList<Integer>();

		// selected indexes come as a comma-separated list
		if (!values.isEmpty()) {
			// "0,2" gives [0, 2]; empty parts such as those in "0,,2" are skipped.
			String[] recom = values.split(",");
			for (String s : recom) {

				if (!s.equals("")) {
					valores.add(Integer.parseInt(s));
				}
			}
		}

		try {
			select.setItems(JSONarrayToArrayList(opciones));
			select.setSelection(convertIntegers(valores));

		} catch (JSONException e) {

			e.printStackTrace();
		}

		if (!Actividad_detalle.isEditable) {
			select.setEnabled(false);
		}

		l.setPadding(px, 0, px, 0);
		l.addView(select);

		return select;
	} 

	// Scales by the physical horizontal dpi over 160, not by the density bucket: xdpi 320 turns 16
	// dp into 32 px.
	public int dpToPx(int dp) {
		DisplayMetrics displayMetrics = mContext.getResources()
				.getDisplayMetrics();
		int px = Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
		return px;
	}

	// Each RadioButton's id is its option index, so the checked id is the selected index. A valor
	// outside 0 to n-1, e.g. -1, leaves none checked. Indexes count only the non-blank options
	// kept by JSONarrayToArrayList.
	private RadioGroup addRadioGroup(
			String title, 
			JSONArray opciones, 
			int valor,
			LinearLayout l, 
			int id, 
			boolean required) {

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 100);
		LinearLayout group = new LinearLayout(mContext);
		group.setOrientation(LinearLayout.VERTICAL);

		TextView texto = new TextView(mContext);
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		texto.setLayoutParams(params1);
		texto.setId(id);
		texto.setTypeface(DatosGo7XMLTotal.avenir_book);
		texto.setTextColor(Color.parseColor("#a9a9a9"));
		if (required) {
			texto.setText(Html.fromHtml(title
					+ "<font color='#EE0000'>*</font>"));
		} else {
			texto.setText(title);
		}
		texto.setTextSize(DatosGo7XMLTotal.textSize);
		l.addView(texto);

		RadioGroup options = new RadioGroup(mContext);
		options.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params2.setMargins(0, 5, 0, 0);
		options.setLayoutParams(params2);

		ArrayList<String> op = new ArrayList<String>();
		try {
			op = JSONarrayToArrayList(opciones);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		for (int i = 0; i < op.size(); i++) {

			RadioButton radio = new RadioButton(mContext);
			radio.setText(op.get(i));
			radio.setTypeface(DatosGo7XMLTotal.avenir_book);
			radio.setTextColor(Color.parseColor("#384e62"));
			radio.setId(i);

			if (valor == i) {
				radio.setChecked(true);
			}

			options.addView(radio);

			// Editable radios only hide the keyboard on touch and return false so the radio still
			// toggles.
			if (Actividad_detalle.isEditable) {

				radio.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						InputMethodManager imm = (InputMethodManager) mContext
								.getApplicationContext().getSystemService(
										Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
						return false;
					}
				});

			} else {

				radio.setEnabled(false);
				radio.setFocusable(false);
			}

		}

		if (!Actividad_detalle.isEditable) {
			for (int i = 0; i < options.getChildCount(); i++) {
				options.getChildAt(i).setEnabled(false);
			}

		}

		l.addView(options);

		l.setPadding(px, 0, px, 0);
		return options;
	}

	// A non-focusable EditText with a location arrow. On tap it writes "lat,lon" from
	// comenzarLocalizacion, or a message when no position is known yet. The EditText is returned
	// and its text is the field value.
	private EditText addGeo(LinearLayout l, 
			String value, 
			String title, 
			boolean required)
			throws JSONException {

		@SuppressWarnings("unused")
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 60);

		TextView texto = new TextView(mContext);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		texto.setLayoutParams(params);
		if (required) {
			texto.setText(Html.fromHtml(title
					+ "<font color='#EE0000'>*</font>"));
		} else {
			texto.setText(title);
		}

		texto.setTextColor(Color.parseColor("#a9a9a9"));
		texto.setTypeface(DatosGo7XMLTotal.avenir_book);
		texto.setTextSize(DatosGo7XMLTotal.textSize);

		l.addView(texto);

		LinearLayout B = new LinearLayout(mContext);
		B.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		final EditText coordenadas = new EditText(mContext);

		coordenadas.setFocusable(false);
		coordenadas.setTypeface(DatosGo7XMLTotal.avenir_book);
		coordenadas.setLayoutParams(params3);
		coordenadas.setTextColor(Color.parseColor("#a9a9a9"));
		coordenadas.setTextSize(DatosGo7XMLTotal.textSize);
		coordenadas.setBackgroundColor(mContext.getResources().getColor(
				android.R.color.transparent));

		// The second test adds nothing: an empty value shows the hint, anything else is shown as
		// text.
		if (value.equals("") && value.length() == 0) {
			coordenadas.setHint("Clic para seleccionar");
		} else {

			coordenadas.setText(value);
		}

		B.addView(coordenadas);

		ImageView flechita = new ImageView(mContext);
		LinearLayout.LayoutParams params2a = new LinearLayout.LayoutParams(48,
				48);
		params2a.setMargins(0, 15, 0, 0);
		flechita.setLayoutParams(params2a);
		flechita.setBackgroundResource(R.drawable.flecha_geolocalizacion);
		flechita.setAdjustViewBounds(true);

		B.addView(flechita);

		if (Actividad_detalle.isEditable) {
			coordenadas.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Actividad_detalle.hideSoftKeyboard(v, mContext);

					JSONArray pos = null;

					try {
						pos = comenzarLocalizacion();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					try {
						// Only the first two entries are read: the last known position returned
						// right away. Positions the listener appends later do not reach this text.
						if (pos.length() > 0) {
							coordenadas.setText(String
									.valueOf(pos.getDouble(0))
									+ "," + String.valueOf(pos.getDouble(1)));
						} else {

							coordenadas
									.setText("No ha sido posible obtener su localización. Inténtelo más tarde.");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});

		}

		l.addView(B);
		l.setPadding(px, 0, px, 0);

		return coordenadas;

	}

	// The App Indexing client is built here and connected in onStart, so onStart needs onCreate to
	// have run.
	@Override
		protected void onCreate(Bundle savedInstanceState) {
		  super.onCreate(savedInstanceState);
		
		  client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
		}

	// Builds the completed view action passed to AppIndexApi when the page starts and ends.
	public Action getIndexApiAction() {
		  Thing object = new Thing.Builder()
		      .setName("DataManager Page")
		      .setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]"))
		      .build();
		  return new Action.Builder(Action.TYPE_VIEW)
		      .setObject(object)
		      .setActionStatus(Action.STATUS_TYPE_COMPLETED)
		      .build();
	}

	@Override
		public void onStart() {
		  super.onStart();
		
		  client.connect();
		  AppIndex.AppIndexApi.start(client, getIndexApiAction());
		}

	@Override
		public void onStop() {
		  super.onStop();
		
		  // The indexing session is ended before the client disconnects, in the reverse order of
		  // onStart.
		  AppIndex.AppIndexApi.end(client, getIndexApiAction());
		  client.disconnect();
		}

	// A touch listener that turns a touch into a click and returns false, so the view still gets
	// the event as well.
	class MyOnTouchListener implements View.OnTouchListener {

		public boolean onTouchEvent(View paramView, MotionEvent paramMotionEvent) {
			return false;
		}

		@Override
		public boolean onTouch(View v, MotionEvent paramMotionEvent) {
			v.performClick();
			return false;
		}

		public boolean touchDown() {
			return false;
		}

	}

	// Items are converted with toString and kept untrimmed; an item that is blank after trimming
	// is dropped, e.g. [" A", "", " "] gives [" A"]. A null array gives an empty list. Dropping
	// blanks shifts the indexes that selects and radios use.
	public ArrayList<String> JSONarrayToArrayList(JSONArray array)
			throws JSONException {

		ArrayList<String> listdata = new ArrayList<String>();
		JSONArray jArray = new JSONArray();
		jArray = array;

		if (jArray != null) {
			for (int i = 0; i < jArray.length(); i++) {

				// blank options are skipped
				if (!jArray.get(i).toString().trim().equals("")) {
					listdata.add(jArray.get(i).toString());
				}

			}
		}

		return listdata;
	}

	// Collects each field's output in objetos order. A fieldset whose result lacks "value" makes
	// the method return null at once; a field that returns null lets the loop finish and then
	// makes it return null. Callers get either the full array or null.
	public JSONArray generarJSON(String timeStamp) throws JSONException {
		JSONArray salida = new JSONArray();
		boolean ifnull = false;

		for (int i = 0; i < objetos.size(); i++) {

			if (objetos.get(i) instanceof DatosCampos) {
				
				JSONObject obj = ((DatosCampos) objetos.get(i))
						.getJsonSalida(timeStamp);
				Log.d("objec",""+obj);
				
				if (obj == null) {
					ifnull = true;
				}
				salida.put(obj);
			} else {
				JSONObject obj = ((FieldsetManager) objetos.get(i))
						.tratarFieldset(timeStamp);
				Log.d("FILLSETMANAGER","obj"+obj);	
					if (!obj.has("value")) {
					
						return null;
					} else {
						
						salida.put(obj);
					}
				}

		}
		Log.d("ERRor",""+ifnull);	

		if (!ifnull) {
			Log.d("ERRor","EERROOOR"+ifnull);
			return salida;
		} else {
			return null;
		}
	}

	// Draft output: every field and fieldset is added as returned, with no null checks, so
	// incomplete forms can still be stored.
	public JSONArray generarJBorrador(String timeStamp) throws JSONException {
		JSONArray salida = new JSONArray();

		for (int i = 0; i < objetos.size(); i++) {

			if (objetos.get(i) instanceof DatosCampos) {
				JSONObject obj = ((DatosCampos) objetos.get(i))
						.getJsonSalidaBorrador(timeStamp);
				salida.put(obj);
			} else {

				salida.put(((FieldsetManager) objetos.get(i))
						.tratarFieldsetBorrador(timeStamp));

			}

		}

		return salida;

	}

	// At the first field whose getJsonEmpty gives null, a null is appended and the array returned,
	// so callers can test the last element for null. Fieldset results are appended without that
	// check.
	public JSONArray isEmptyJSON() throws JSONException {
		JSONArray salida = new JSONArray();

		for (int i = 0; i < objetos.size(); i++) {

			if (objetos.get(i) instanceof DatosCampos) {
				JSONObject obj = ((DatosCampos) objetos.get(i)).getJsonEmpty();

				if (obj == null) {
					salida.put(null);
					return salida;
				}

				else
					salida.put(obj);
			} else {

				salida.put(((FieldsetManager) objetos.get(i)).tratarFieldsetEmpty());

			}

		}

		return salida;

	}
	

	// Shows a one-button modal message by code: 0 signature, 1 sketch, 2 image, 6 the stored
	// latitude and longitude, 7 geolocation deleted; any other code leaves the layout's own text.
	// It cannot be cancelled and closes only through the button.
	void lanzarDialogo(final int id) {
		final Dialog dialogo = new Dialog(mContext);
		dialogo.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogo.setContentView(R.layout.dialogo1boton);
		dialogo.setCancelable(false);
		dialogo.setCanceledOnTouchOutside(false);
		TextView text = (TextView) dialogo.findViewById(R.id.mensajeDialogo);

		switch (id) {
		case 0:
			text.setText("Firma guardada");
			break;
		case 1:
			text.setText("Croquis guardado");
			break;
		case 2:
			text.setText("Imagen guardada");
			break;
		case 6:
			text.setText(mContext.getString(R.string.GeolocationAssigned)
					+ "\n"
					+ "Lat "
					+ latitude
					+ "\n"
					+ "Lon "
					+ longitude
					+ "\n"
					+ mContext.getString(R.string.SaveToKeepChanges));
			break;
		case 7:
			text.setText(mContext.getString(R.string.GeolocationDeleted));
			break;
		default:
			break;
		}
		Button aceptar = (Button) dialogo.findViewById(R.id.botonOkDialogo);
		aceptar.setText(mContext.getString(R.string.Accept));

		aceptar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dialogo.dismiss();
			}
		});

		dialogo.show();

	}

	// Returns at once with the last known position, taken from the best provider and then from the
	// network one, as [lat, lon], or empty if neither has one. It also registers a listener for
	// updates every 1000 ms with no minimum distance, from GPS when enabled and otherwise from the
	// network.
	private JSONArray comenzarLocalizacion() throws JSONException {
		LocationManager locManager = (LocationManager) mContext
				.getSystemService(Context.LOCATION_SERVICE);
		if(!locManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			latitude = null;  
			longitude = null;
		}

		// Obtenemos el mejor provider
		Criteria criterio = new Criteria();
		criterio.setAltitudeRequired(false);
		criterio.setBearingRequired(false);
		criterio.setCostAllowed(false);
		criterio.setPowerRequirement(Criteria.POWER_LOW);
		// With enabledOnly false the best match may be a disabled provider, whose last known
		// location can still be read.
		String provider = locManager.getBestProvider(criterio, false);
		Location loc = locManager.getLastKnownLocation(provider);

		if (loc == null) {
			Log.d("loc", "null");
			loc = locManager
					.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		final JSONArray pos = new JSONArray();
		if (loc != null) {

			pos.put(loc.getLatitude());
			pos.put(loc.getLongitude());

		}
		LocationListener locListener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				// One fix is all the field needs: the listener goes with it.
				locManager.removeUpdates(this);
				if (location != null) {

					try {
						latitude = String.valueOf(location.getLatitude());
						longitude = String.valueOf(location.getLongitude());
						// Appends to the array already returned, so after the first update it can
						// hold four numbers; callers reading indexes 0 and 1 still see the first
						// pair.
						pos.put(location.getLatitude());
						pos.put(location.getLongitude());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onProviderDisabled(String provider) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onStatusChanged(String provider, int status,
					Bundle extras) {
			}
		};

		// Si el GPS esta habilitado reclamamos a este proveedor. Si no tiraremos
		// por el proveedor de la red

		if (locManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
			locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
					1000, 0, locListener);
		else
			locManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
					1000, 0, locListener);

		Log.d("position gps", "" + pos);

		return pos;

	}

	// The value is relative to DatosGo7XMLTotal.path, e.g. "a.png" becomes that folder plus
	// "/a.png". inSampleSize 1 decodes at full size; decodeFile returns null when the file is
	// missing or cannot be decoded.
	public Bitmap getimage(String path) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1;
		String ruta = DatosGo7XMLTotal.path + "/" + path;

		Bitmap bitmapCargado = BitmapFactory.decodeFile(ruta, options);

		return bitmapCargado;

	}

	@Override
	protected void onPhotoUriFound() {
		// Shows the captured photo in the current image view
		Log.e("photo uri: ", photoUri.toString());
		// The photo is shrunk with 300 as its size limit and rotated by rotateXDegrees before it
		// is shown.
		Bitmap photo = BitmapHelper.readBitmap(this, photoUri);

		if (photo != null) {
			photo = BitmapHelper.shrinkBitmap(photo, 300, rotateXDegrees);
			imagen.setImageBitmap(photo);
		}
		// Extra copies the camera may have left, at the predefined URI or at a third location, are
		// deleted once the photo has been read.
		if (preDefinedCameraUri != null && !preDefinedCameraUri.equals(
				photoUri)) {
			BitmapHelper.deleteImageWithUriIfExists(preDefinedCameraUri,
					this);
		}
		if (photoUriIn3rdLocation != null) {
			BitmapHelper.deleteImageWithUriIfExists(photoUriIn3rdLocation,
					this);
		}
	}

	// listFiles returns null when the folder is missing and an empty array when it has no files:
	// then there is nothing to remove.
	public void deleteLatest() {
		// dir: where are your imgs
		File f = new File(Environment.getExternalStorageDirectory()
				+ "/DCIM/Camera");
		File[] files = f.listFiles();
		if (files == null || files.length == 0) return;

		// Newest first: lastModified 200 against 100 returns -1, so the 200 file sorts ahead.
		Arrays.sort(files, new Comparator<Object>() {
			public int compare(Object o1, Object o2) {

				if (((File) o1).lastModified() > ((File) o2).lastModified()) {
					return -1;
				} else if (((File) o1).lastModified() < ((File) o2)
						.lastModified()) {
					return +1;
				} else {
					return 0;
				}
			}

		}); // sort the imgs, newest first

		// After sorting this is the most recently modified file in the folder.
		File toDelete = files[0];
		toDelete.delete();
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {

		// Save the form fields
		savedInstanceState.putSerializable("objecto", objetos);

		// Always call the superclass so it can save the view hierarchy state
		super.onSaveInstanceState(savedInstanceState);

	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		Log.e("obje", "restore");
		// Replaces the field list with the saved one; the views built earlier are not rebuilt
		// here.
		objetos = (ArrayList<Object>) savedInstanceState.getSerializable("objecto");
		Log.e("obje", "" + objetos);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static NFC values so a later form does not take them over.
		datosNFC=null;
	}
}
