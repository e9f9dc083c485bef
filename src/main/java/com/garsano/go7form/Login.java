/*
 * Runs the sign-in screen. On creation it asks for location, storage and camera permissions, wires
 * the form buttons, and reads the "Login" shared preferences to either jump straight to Main for a
 * saved session or fetch a client id and secret from the server. Online sign-in chains three
 * Volley calls through one lazily created queue: getClientId stores the client credentials,
 * getToken trades name and password for access and refresh tokens, and login fetches the user id
 * with the bearer token, saves the session and opens Main. Offline sign-in checks the local
 * database instead, and shared state lives in static fields of DatosGo7XMLTotal.
 */
package com.garsano.go7form;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.onesignal.OneSignal;
import com.garsano.go7form.dataModels.DatosGo7XMLTotal;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Login extends Activity  {

	/**
	 * Activity reference kept as a Context for the progress dialogs, the preferences and the
	 * Volley queue, including inside anonymous listeners.
	 */
	final Context mContext = this;

	// ETIQUETAS Y BOTONES
	private EditText etiquetaUsuario, etiquetaPass;
	private Button buttonLogin, buttonRegister, buttonShowPass, buttonRememberPass;
	private TextView labelNoTienesCuenta;

	/**
	 * True while the password field is meant to be masked; the eye button reads it to decide which
	 * way to flip and then inverts it.
	 */
	private boolean hide = true;
	// One request queue for the screen, stopped when it is destroyed.
	private RequestQueue queue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login);
		Log.d("typeface",""+ DatosGo7XMLTotal.avenir_book);

		// Runs before the views are wired; the permission request is asynchronous, so the rest of
		// onCreate does not wait for the user's answer.
		getPermission();

		buttonLogin = (Button) findViewById(R.id.botonEntrarCuenta);
		buttonRegister = (Button) findViewById(R.id.botonRegistrarse);
		buttonShowPass = (Button) findViewById(R.id.botonOjo);
		buttonRememberPass = (Button) findViewById(R.id.botonRecordarPass);

        Log.d("typeface",""+DatosGo7XMLTotal.avenir_book);
		etiquetaUsuario = (EditText) findViewById(R.id.etiquetaNombreUsuario);
		etiquetaUsuario.setTypeface(DatosGo7XMLTotal.avenir_book);

		labelNoTienesCuenta = (TextView) findViewById(R.id.textoNoTienesCuenta);
		labelNoTienesCuenta.setTypeface(DatosGo7XMLTotal.avenir_book);
		etiquetaPass = (EditText) findViewById(R.id.etiquetaContrasena);
		etiquetaPass.setTypeface(DatosGo7XMLTotal.avenir_book);

		buttonLogin.setTypeface(DatosGo7XMLTotal.avenir_book);
		buttonRegister.setTypeface(DatosGo7XMLTotal.avenir_book);

		etiquetaPass.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the Done key of the password keyboard triggers sign-in; returning false
				// leaves the action unconsumed, so the default editor handling still runs.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					// The null check lets the Done key show the offline dialog (2) instead of
					// failing when the connectivity helper was never set.
					if(DatosGo7XMLTotal.utils != null&&DatosGo7XMLTotal.utils.isConnected()) {
						checkLogin();
					}
					else {
						lanzarDialogo(2);
					}

				}				
				return false;
			}
		}); // listener para el teclado

		buttonLogin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same path as the Done key: sign in when connected, otherwise show dialog 2.
				if(DatosGo7XMLTotal.utils.isConnected()) {
					checkLogin();
				}
				else {
					lanzarDialogo(2);
				}

			}
		});

		// Abrir la actividad para crear cuenta
		buttonRegister.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(Login.this, Registro_usuario.class);
				startActivity(i);
			}
		});
		
		buttonShowPass.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
					// A null transformation method shows the password as plain text; a new
					// PasswordTransformationMethod masks it again.
					if(!hide)
					{
						etiquetaPass.setTransformationMethod(new PasswordTransformationMethod());
						hide = true;
					}
					else
					{
						etiquetaPass.setTransformationMethod(null);
						hide = false;
					}
			}
		});
		
		buttonRememberPass.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				recordarPass();
				
			}
		});

		// Clears the current project and activity selection to -1 before any saved session is
		// restored and Main is opened.
		reiniciarVariables();

		// The editor is created here, before any request is sent, because every Volley success
		// callback writes through it and would fail if it were still unset.
		DatosGo7XMLTotal.guardarDatos = mContext.getSharedPreferences("Login",
				Context.MODE_PRIVATE);
		DatosGo7XMLTotal.editor = DatosGo7XMLTotal.guardarDatos.edit();

		// Reads the same "Login" file as guardarDatos, so values committed through editor are
		// visible here.
		DatosGo7XMLTotal.recuperar = getApplicationContext().getSharedPreferences(
				"Login", Context.MODE_PRIVATE);

		// MIRAR SI TENGO CLIENT ID Y SECRET TODOS LOS PASOS SON OPCIONALES
		if (DatosGo7XMLTotal.recuperar.contains("client_id")) {
            // Reached only when a client id was saved on an earlier run; each value falls back to
            // null, 0 or false when its key is absent.
            String clientId = DatosGo7XMLTotal.recuperar.getString("client_id", null);
            String clientSecret = DatosGo7XMLTotal.recuperar.getString("client_secret", null);
            int idUsuario=DatosGo7XMLTotal.recuperar.getInt("id_usuario",0);
            boolean logueado=DatosGo7XMLTotal.recuperar.getBoolean("login",false);
			String usuario = DatosGo7XMLTotal.recuperar.getString("usuario", null);
			String clave = DatosGo7XMLTotal.recuperar.getString("clave", null);

			// Zero is the default of the read above, so a stored id only replaces the static one
			// when one was actually saved.
			if(idUsuario!=0)
			{
                DatosGo7XMLTotal.id_usuario=idUsuario;
            }

            // A saved session is restored only when both client credentials exist; with logueado
            // true the saved name and password go into the statics and Main opens without asking
            // the server.
            if (clientId != null && clientSecret != null) {
                DatosGo7XMLTotal.client_id = clientId;
                DatosGo7XMLTotal.client_secret = clientSecret;
                Log.e("TAG","TENGO: client_id: " + DatosGo7XMLTotal.client_id);

                // ENTRO DIRECTAMENTE A LA ACTIVIDAD MENÚ SINO ME MANDA A LA PANTALLA LOGIN
                if (logueado) {
                	Log.e("ID USUARIO LOGIN", " " + DatosGo7XMLTotal.id_usuario);
					DatosGo7XMLTotal.nombre_usuario=usuario;
					DatosGo7XMLTotal.pass_usuario=clave;
					DatosGo7XMLTotal.logueado=true;
                	goMenu();
                }
            	
            }
        }else
		{
            // First run, or preferences cleared: the client credentials are fetched now so a later
            // tap on the login button can go directly to getToken.
            getClientId();
        }
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stopping the queue halts its dispatcher threads so no request keeps running for a screen
		// that is gone.
		if (queue != null) queue.stop();
	}

	/**
	 * Builds {"username": user} and sends it as OneSignal tags for this device; the put can only
	 * throw on a null key, which never happens with the fixed key.
	 */
	public void sendTag(String user){

		JSONObject tags =  new JSONObject();
		try {
			tags.put("username", user);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		OneSignal.sendTags(tags);

	}

	/**
	 * Hands the reset page to whatever app handles ACTION_VIEW, usually the browser; this screen
	 * stays open underneath.
	 */
	public void recordarPass(){
		//Abre el navegador con la url para resetear la contraseña
		Uri uri = Uri.parse("https://web.formapp.example/resetting/request");
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}

	/**
	 * Validates both fields, then picks a path. Online with client credentials it calls getToken;
	 * online without them it only calls getClientId, so the user must tap again once they arrive.
	 * Offline it checks the local database. For example, name "ana" with an empty password shows
	 * the password toast, focuses that field and sends nothing. Whitespace-only values pass the
	 * empty check.
	 */
	private void checkLogin() {
		String nombre = etiquetaUsuario.getText().toString();
		String clave = etiquetaPass.getText().toString();

		if (nombre.equalsIgnoreCase("")) {
			Toast.makeText(getApplicationContext(), "El campo usuario no puede estar vacío", Toast.LENGTH_SHORT).show();
			etiquetaUsuario.requestFocus();
		} else if (clave.equalsIgnoreCase("")) {
			Toast.makeText(getApplicationContext(), "El campo contraseña no puede estar vacío", Toast.LENGTH_SHORT).show();
			etiquetaPass.requestFocus();
		} else {
			if (DatosGo7XMLTotal.utils.isConnected()) {
				if (DatosGo7XMLTotal.client_id != null
						&& DatosGo7XMLTotal.client_secret != null) {
					//COJO EL TOKEN Y DESPUÉS ACCEDO AL USUARIO
					getToken(nombre, clave);
				} else {
					// The client id could not be had before: it is asked for again.
					getClientId();
				}
			} else {
				// Offline sign-in compares against the local database; login() writes each user
				// who signed in online there through actualizarUsuario.
				if (DatosGo7XMLTotal.db.existeUsuario(nombre, clave)) {
					//ACCEDO A LA APP
					DatosGo7XMLTotal.nombre_usuario = nombre;
					DatosGo7XMLTotal.pass_usuario = clave;
					DatosGo7XMLTotal.logueado = true;
					DatosGo7XMLTotal.editor.putString("usuario", nombre);
					DatosGo7XMLTotal.editor.putString("clave", clave);
					DatosGo7XMLTotal.editor.putBoolean("login", DatosGo7XMLTotal.logueado);
					// commit writes synchronously, so the session is on disk before goMenu
					// finishes this screen.
					DatosGo7XMLTotal.editor.commit();
					sendTag(nombre);
					goMenu();

				}
				else
					lanzarDialogo(1);
			}
		}
	}

	/**
	 * Sets both ids and both list positions to -1, so no selection from an earlier session is
	 * carried into Main.
	 */
	public void reiniciarVariables() {
		DatosGo7XMLTotal.ID_proyecto_actual = -1;
		DatosGo7XMLTotal.pos_proyecto_actual = -1;
		DatosGo7XMLTotal.ID_actividad_actual = -1;
		DatosGo7XMLTotal.pos_actividad_actual = -1;
	}

	/**
	 * finish() only schedules the close, so startActivity still runs; with Login finished, Back
	 * from Main does not return here.
	 */
	public void goMenu() {
		Intent i = new Intent(Login.this, Main.class);
		finish();
		startActivity(i);
	}
	

	/**
	 * Any touch that reaches the activity and not a view hides the soft keyboard; "input_method"
	 * is the value of Context.INPUT_METHOD_SERVICE. Returning true consumes the event.
	 */
	public boolean onTouchEvent(MotionEvent event){
		// Obtenemos una referencia al servicio
		InputMethodManager imm = (InputMethodManager)getSystemService("input_method");
		// Ocultamos el teclado virtual
		if (imm != null && getCurrentFocus() != null) {imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);}

		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * Shows a progress dialog the user cannot dismiss, then GETs baseURL + "client/create". The
	 * response fields client_id and secret_id are stored in the statics and in preferences under
	 * client_id and client_secret. The dialog is dismissed on every outcome; only a 400 with a
	 * body is passed to gestionErrores, and other failures are only logged.
	 */
	private void getClientId() {
		final ProgressDialog pDialog = new ProgressDialog(
				mContext);
		pDialog.setCanceledOnTouchOutside(false);
		pDialog.setCancelable(false);
		pDialog.setMessage(getResources().getString(
				R.string.cargando)
				+ "...");
		pDialog.show();

		// One queue is created on first use and reused by every request of this screen until
		// onDestroy stops it.
		if (queue == null) queue = Volley.newRequestQueue(mContext);
		String url = DatosGo7XMLTotal.baseURL + "client/create";
		JsonObjectRequest jsObjRequest = new JsonObjectRequest(
				Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							DatosGo7XMLTotal.client_id = response
									.getString("client_id");
							DatosGo7XMLTotal.client_secret = response
									.getString("secret_id");

							DatosGo7XMLTotal.editor.putString("client_id",
									DatosGo7XMLTotal.client_id);
							DatosGo7XMLTotal.editor.putString("client_secret",
									DatosGo7XMLTotal.client_secret);

							DatosGo7XMLTotal.editor.commit();

							Log.e("TAG","PEDIDOS: client_id: " + DatosGo7XMLTotal.client_id);
							pDialog.dismiss();

						} catch (JSONException e) {
							pDialog.dismiss();
							lanzarDialogo(1, e.toString());
						}
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						pDialog.dismiss();

                        final NetworkResponse response = error.networkResponse;

                        Log.e("ERROR", " "+error);
                        if (response != null && response.data != null) {
                            switch (response.statusCode) {
                                case 400:
                                	gestionErrores(new String(response.data));
                                	break;
                            }
                        }
					}
				}) {
		};

		// 15000 ms timeout, one retry, multiplier 1.0: Volley adds timeout × multiplier before the
		// retry, so the worst case is a 15 s try plus a 30 s try.
		jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(
				15 * 1000, 1, 1.0f));
		queue.add(jsObjRequest);
	}

	/**
	 * POSTs the password grant with the client credentials to the token endpoint. On success the
	 * access and refresh tokens go to the statics and preferences, then login() is called with the
	 * same name and password. A JSON parse failure shows the exception text in a dialog.
	 */
	private void getToken(String nombre, String clave) {
		final String user = nombre;
		final String pass = clave;
		final ProgressDialog pDialog = new ProgressDialog(
				mContext);
		pDialog.setCanceledOnTouchOutside(false);
		pDialog.setCancelable(false);
		pDialog.setMessage(getResources().getString(
				R.string.cargando)
				+ "...");
		pDialog.show();

		if (queue == null) queue = Volley.newRequestQueue(mContext);
		String url = DatosGo7XMLTotal.baseURL + "oauth/v2/token ";
		StringRequest jsObjRequest = new StringRequest(
				Request.Method.POST, url, new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							JSONObject salida = new JSONObject(response);

							DatosGo7XMLTotal.token = salida
									.getString("access_token");
							DatosGo7XMLTotal.refreshtoken = salida
									.getString("refresh_token");

							DatosGo7XMLTotal.editor.putString("token", DatosGo7XMLTotal.token);
							DatosGo7XMLTotal.editor.putString("refreshtoken", DatosGo7XMLTotal.refreshtoken);

							DatosGo7XMLTotal.editor.commit();
							pDialog.dismiss();
							// Set here so the name is in the statics even while the user request
							// is still pending.
							DatosGo7XMLTotal.nombre_usuario=nombre;
							login(user, pass);

						} catch (JSONException e) {
							pDialog.dismiss();
							lanzarDialogo(1, e.toString());
						}
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						pDialog.dismiss();
						if (error.networkResponse != null && error.networkResponse.data != null) {
							Log.e("ERROR", " "+error.networkResponse.data.toString());
						}

						// A 400 body is explained by gestionErrores; a timeout (no
						// networkResponse) or any other status shows the generic access dialog
						// (3).
						final NetworkResponse response = error.networkResponse;

						if (response != null && response.data != null) {
							switch (response.statusCode) {
								case 400:
									gestionErrores(new String(response.data));
									break;
							}
						}
						// A timeout or any other answer than a 400 (told by gestionErrores) is told too.
						if (response == null || response.statusCode != 400) {
							lanzarDialogo(3);
						}
					}
				}) {

			// Volley sends these pairs as the form-encoded body of the POST; the values are read
			// when the request is dispatched, so the current client credentials are used.
			@Override
			public Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("grant_type", "password");
				params.put("client_id", DatosGo7XMLTotal.client_id);
				params.put("client_secret", DatosGo7XMLTotal.client_secret);
				params.put("username", user);
				params.put("password", pass);

				return params;
			}
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Content-Type", "application/x-www-form-urlencoded");
				headers.put("Accept", "application/json");
				return headers;
			}
		};

		jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(
				15 * 1000, 1, 1.0f));
		queue.add(jsObjRequest);
	}

	/**
	 * Returns the string value of key in the JSON text, or null when the text is not a JSON object
	 * or the key is missing, since getString throws for a missing key. For example,
	 * trimMessage("{\"a\":\"b\"}", "a") returns "b".
	 */
	public String trimMessage(String json, String key){
		String trimmedString = null;

		try{
			JSONObject obj = new JSONObject(json);
			trimmedString = obj.getString(key);
		} catch(JSONException e){
			e.printStackTrace();
			return null;
		}

		return trimmedString;
	}

	/**
	 * GETs apiUrl + "user" authorised with the bearer token from getToken. The id in
	 * response.response becomes id_usuario, the user is saved to the local database and the
	 * session to preferences, then the OneSignal tag is sent and Main opens. Only a 400 with a
	 * body is passed to gestionErrores.
	 */
	private void login(String nombre, String clave) {
		final String user = nombre;
		final String pass = clave;
		final ProgressDialog pDialog = new ProgressDialog(
				mContext);
		pDialog.setCanceledOnTouchOutside(false);
		pDialog.setCancelable(false);
		pDialog.setMessage(getResources().getString(
				R.string.cargando)
				+ "...");
		pDialog.show();

		if (queue == null) queue = Volley.newRequestQueue(mContext);
		String url = DatosGo7XMLTotal.apiUrl+"user";
		JsonObjectRequest jsObjRequest = new JsonObjectRequest(
				Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							Log.e("RESPUESTA", " " + response.toString());

							// Throws JSONException when the response lacks the "response" object
							// or its "id", which lands in the catch and shows the exception text.
							DatosGo7XMLTotal.id_usuario=response.getJSONObject("response").getInt("id");

							//INSERTAR USUARIO EN BASE DE DATOS
							DatosGo7XMLTotal.db.actualizarUsuario(DatosGo7XMLTotal.id_usuario, user, pass,
									DatosGo7XMLTotal.token, DatosGo7XMLTotal.refreshtoken, 1);

							DatosGo7XMLTotal.nombre_usuario = user;
							DatosGo7XMLTotal.pass_usuario = pass;
							DatosGo7XMLTotal.logueado = true;
							DatosGo7XMLTotal.editor.putInt("id_usuario", DatosGo7XMLTotal.id_usuario);
							DatosGo7XMLTotal.editor.putString("usuario", user);
							DatosGo7XMLTotal.editor.putString("clave", pass);
							DatosGo7XMLTotal.editor.putBoolean("login",
									DatosGo7XMLTotal.logueado);
							// The session must be committed before goMenu, because onCreate
							// restores it from these keys on the next launch.
							DatosGo7XMLTotal.editor.commit();

							pDialog.dismiss();
							sendTag(user);
							goMenu();
						} catch (JSONException e) {
							pDialog.dismiss();
							lanzarDialogo(1, e.toString());
						}
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						pDialog.dismiss();

                        final NetworkResponse response = error.networkResponse;
                        if (response != null && response.data != null) {
                            switch (response.statusCode) {
                                case 400:
                                	gestionErrores(new String(response.data));
                                	break;
                            }
                        }
					}
				}) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Content-Type",
						"application/x-www-form-urlencoded");
				headers.put("Accept", "application/json");
				// The token is read when Volley builds the headers, so the one stored just before
				// this call by getToken is used.
				headers.put("Authorization", "Bearer "
						+DatosGo7XMLTotal.token);
				return headers;
			}
		};

		jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(
				15 * 1000, 1, 1.0f));
		queue.add(jsObjRequest);
	}

	/**
	 * Asks for new tokens with the refresh_token grant, stores them like getToken, and opens Main.
	 * The finally block runs goMenu after both a good parse and a JSONException, so Main opens
	 * even when the error dialog is shown.
	 */
	private void getRefreshToken() {
		final ProgressDialog pDialog = new ProgressDialog(
				mContext);
		pDialog.setCanceledOnTouchOutside(false);
		pDialog.setCancelable(false);
		pDialog.setMessage(getResources().getString(
				R.string.cargando)
				+ "...");
		pDialog.show();

		if (queue == null) queue = Volley.newRequestQueue(mContext);
		String url = DatosGo7XMLTotal.baseURL + "oauth/v2/token ";
		StringRequest jsObjRequest = new StringRequest(
				Request.Method.POST, url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				try {
					JSONObject salida = new JSONObject(response);

					DatosGo7XMLTotal.token = salida
							.getString("access_token");
					DatosGo7XMLTotal.refreshtoken = salida
							.getString("refresh_token");

					DatosGo7XMLTotal.editor.putString("token", DatosGo7XMLTotal.token);
					DatosGo7XMLTotal.editor.putString("refreshtoken", DatosGo7XMLTotal.refreshtoken);

					DatosGo7XMLTotal.editor.commit();

					Log.e("TAG","PEDIDOS: client_id: " + DatosGo7XMLTotal.client_id);
					pDialog.dismiss();

				} catch (JSONException e) {
					pDialog.dismiss();
					lanzarDialogo(1, e.toString());
				}
				finally {
					goMenu();
				}
			}

		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				pDialog.dismiss();

				final NetworkResponse response = error.networkResponse;
				if (response != null && response.data != null) {
					switch (response.statusCode) {
						case 400:
							gestionErrores(new String(response.data));
							break;
					}
				}
			}
		}) {
			@Override
			public Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("grant_type", "refresh_token");
				params.put("client_id", DatosGo7XMLTotal.client_id);
				params.put("client_secret", DatosGo7XMLTotal.client_secret);
				// Uses the refresh token stored by getToken in the statics.
				params.put("refresh_token", DatosGo7XMLTotal.refreshtoken);

				return params;
			}
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Content-Type", "application/x-www-form-urlencoded");
				headers.put("Accept", "application/json");
				return headers;
			}
		};

		jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(
				15 * 1000, 1, 1.0f));
		queue.add(jsObjRequest);
	}

	// Mostrar mensajes, dependiendo del tipo de error
	void lanzarDialogo(int id) {
		// Dialog codes: 1 wrong credentials, 2 offline, 3 access failed, 4 disabled, 5 locked, 6
		// expired account. Any other id leaves the layout's own text. It can only be closed with
		// its button.
		Dialog dialogo = new Dialog(this);
		dialogo.requestWindowFeature(Window.FEATURE_NO_TITLE);   
		dialogo.setContentView(R.layout.dialogo1boton);
		dialogo.setCancelable(false);
		dialogo.setCanceledOnTouchOutside(false);

		TextView text = (TextView) dialogo.findViewById(R.id.mensajeDialogo);

		switch (id) {
		
		// Login incorrecto
		case 1:text.setText("La contraseña o el usuario son incorrectos.\nPor favor, vuelva a intentarlo");
			break;
			
		case 2:text.setText("Parece que no estás conectado a Internet. Por favor, comprueba tu conexión");
			break;
			// ERROR AL ACCEDER A LA APP
		case 3:text.setText("No se puede realizar el acceso. Compruebe su conexión a Internet");
			break;
		case 4:text.setText("No se puede realizar el acceso. La cuenta está desactivada");
			break;
		case 5:text.setText("No se puede realizar el acceso. La cuenta está bloqueada");
			break;
		case 6:text.setText("No se puede realizar el acceso. La cuenta está caducada");
			break;

		}

		// Pressing OK also clears the password field, so each retry starts with an empty password.
		Button aceptar = (Button) dialogo.findViewById(R.id.botonOkDialogo);
		aceptar.setText(getString(R.string.Accept));
		aceptar.setOnClickListener(new OnClickListener() {

			public void onClick(View view) {
				etiquetaPass.setText("");
				dialogo.dismiss();
			}
		});
		dialogo.show();
	}

	/**
	 * Variant for free text such as exception messages: only id 1 sets the text, the button keeps
	 * its layout label, and the password field is left as it is.
	 */
	void lanzarDialogo(int id, String texto) {
		Dialog dialogo = new Dialog(this);
		dialogo.requestWindowFeature(Window.FEATURE_NO_TITLE);   
		dialogo.setContentView(R.layout.dialogo1boton);
		dialogo.setCancelable(false);
		dialogo.setCanceledOnTouchOutside(false);

		TextView text = (TextView) dialogo.findViewById(R.id.mensajeDialogo);

		switch (id) {

		case 1:text.setText(texto);
			break;

		}

		Button aceptar = (Button) dialogo.findViewById(R.id.botonOkDialogo);
		aceptar.setOnClickListener(new OnClickListener() {

			public void onClick(View view) {
				dialogo.dismiss();
			}
		});
		dialogo.show();
	}

	/**
	 * Reads the "error" and "error_description" fields of a 400 body. An invalid client asks for
	 * new client credentials; a bad username and password shows dialog 1; access_denied shows 4, 5
	 * or 6 by description, while expired credentials are only logged. Any other pair shows
	 * nothing. A missing field or non-JSON text throws JSONException, which is only printed.
	 */
	private void gestionErrores(String json) {
		try {
			JSONObject salidaError = new JSONObject(json);

			if(salidaError.getString("error").equals("invalid_client")){

				if(salidaError.getString("error_description").equals("The client credentials are invalid")){
					// Fetching a new client id does not repeat the sign-in; the user has to tap
					// the button again.
					getClientId();
				}

			}else if (salidaError.getString("error").equals("invalid_grant")){

				if(salidaError.getString("error_description").equals("Invalid username and password combination")){

					Log.e("ERROR", "USUARIO O CLAVE ERRÓNEAS");
					lanzarDialogo(1);
				}

			}else if (!salidaError.getString("error").equals("invalid_request")
					&& salidaError.getString("error").equals("access_denied")){
				if(salidaError.getString("error_description").equals("User account is disabled.")){

					Log.e("ERROR", "CUENTA DESACTIVADA");
					lanzarDialogo(4);
				}else if(salidaError.getString("error_description").equals("User account is locked.")){

					Log.e("ERROR", "CUENTA BLOQUEADA");
					lanzarDialogo(5);
				}else if(salidaError.getString("error_description").equals("User account has expired.")){

					Log.e("ERROR", "CUENTA CADUCADA");
					lanzarDialogo(6);
				}else if(salidaError.getString("error_description").equals("User credentials have expired.")){

					Log.e("ERROR", "CUENTA CADUCADA");

				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Requests all five permissions in one system prompt when any of the four checked ones is
	 * missing; READ_EXTERNAL_STORAGE is asked for with them but not checked on its own. 123 is the
	 * request code passed back to the activity with the user's answer.
	 */
	public void getPermission(){
		String[] PERMISSIONS = {
				Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.CAMERA,
		};

		int accessFine= ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);

		int accesCoarse =  ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);

		int external =  ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

		int camare =  ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
		if (accessFine != PackageManager.PERMISSION_GRANTED
				|| accesCoarse != PackageManager.PERMISSION_GRANTED || camare != PackageManager.PERMISSION_GRANTED
				|| external != PackageManager.PERMISSION_GRANTED) {

			ActivityCompat.requestPermissions(
					this,
					PERMISSIONS,
					123);
		}
	}

}
