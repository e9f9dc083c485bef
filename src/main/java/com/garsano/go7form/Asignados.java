package com.garsano.go7form;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.garsano.go7form.dataModels.DatosGo7XMLTotal;
import com.garsano.go7form.dataModels.DatosProyectosAsignados;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;

/**
 * MODULO ASIGNADOS
 * Activity que maneja el funcinamiento general del módulo de asignados
 * Aqui se muestran los asignados guardados en base de datos.
 */
public class Asignados extends Activity
{
	/**
	 * Variables para la vista de la lista (Contiene el adapter lleno y el context donde se dibuja)
	 */
	private ListView asignados;
	private AsignadosAdapter adapter;
	private Context mContext;
	private ArrayList<DatosProyectosAsignados> listadoAsignados;
	private boolean flagMapa;
	private ArrayList<Integer> flagsMapa;
	
	private ArrayList<String> secciones = new ArrayList<String>();
	private RelativeLayout barratitulo, barraOpciones;
	private Button botonMapaAll;
	//variable usada para guardar los ids cuando presione ver mapa
	private ArrayList<Integer> idsAsignados;
	private Button verMapa;
	private Button verCompletados;
	private Button volver;
	private Button mapa;
	
	private boolean flagAllRow = false;
	private Button mapaCancelar;
	private Animation mostrarBotonVerMapa;
	private Animation ocultarBotonVerMapa;

	private ListView asignadosCompletados;
	private AsignadosCompletadosAdapter adapterCompletados;
	private ArrayList<DatosProyectosAsignados> listadoCompletados;
	private ArrayList<String> seccionesCompletados = new ArrayList<String>();

	/**
	 * Método que se activa una vez la pantalla es creada
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.asignados);
		mContext=this;
		
		// **** PEDIR PERMISOS ****
		getPermission();

		verCompletados= (Button) findViewById(R.id.verAsignadosCompletados);
		asignadosCompletados= (ListView) findViewById(R.id.listadoAsignadosCompletados);
		
		adapter=new AsignadosAdapter(mContext);
		adapterCompletados=new AsignadosCompletadosAdapter(mContext);
		
		asignados=(ListView) findViewById(R.id.listadoAsignados);
		barratitulo= (RelativeLayout) findViewById(R.id.barraSuperiorMonitoreo);
		barraOpciones= (RelativeLayout) findViewById(R.id.barraSuperiorOpciones);
		mapaCancelar= (Button) findViewById(R.id.botonMapacancelar);
		botonMapaAll= (Button) findViewById(R.id.botonMapaAll);


		
		try
		{
			listadoAsignados=DatosGo7XMLTotal.db.cargarAsignados();
			listadoCompletados=DatosGo7XMLTotal.db.cargarAsignadosCompletados();
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		// With no assigned entries, the list is hidden and a dialog that cannot be cancelled is
		// shown. Its only button returns to the main screen.
		if(listadoAsignados.size()>0)
		{
			//Aca cargo el listado en el listview
			ordenarAsignados(listadoAsignados);
			asignados.setAdapter(adapter);
		}
		else
		{
			asignados.setVisibility(View.INVISIBLE);
			empty();
		}
		if(listadoCompletados.size()>0)
		{
			//-- Cargar completados en listado
			ordenarCompletados(listadoCompletados);
			asignadosCompletados.setAdapter(adapterCompletados);
		}
		asignados.setOnItemClickListener(new OnItemClickListener()
		{
			/**
			 * Método que se activa cuando se toca uno de los asignados en la lista
			 */
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, final int position,
									long arg3)//SHORT CLICK
			{
				getPermission();
				// Permissions are checked in the order fine location, coarse location, camera, and
				// only one is requested per tap. A tap that triggers a request does not open the
				// entry, so the user has to tap again once the permission is granted.
				if (ContextCompat.checkSelfPermission(mContext, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
				{
					ActivityCompat.requestPermissions((Activity)mContext, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 0);
				}else if(ContextCompat.checkSelfPermission(mContext,android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
				{
					ActivityCompat.requestPermissions((Activity)mContext, new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION}, 0);
				}else if(ContextCompat.checkSelfPermission(mContext,Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
				{
					ActivityCompat.requestPermissions((Activity)mContext, new String[]{Manifest.permission.CAMERA}, 0);
				}
				else
				{
					Log.d("ID_form_actual",""+adapter.mData.get(position).getId_template());
					// Only entries whose template id is above 0 open the detail screen. Other taps
					// do nothing.
					if(adapter.mData.get(position).getId_template()>0)
					{
						// The target screen reads the current form, project and activity from
						// these shared fields, so they are set before the intent is started.
						DatosGo7XMLTotal.ID_form_actual=adapter.mData.get(position).getId_template();
						DatosGo7XMLTotal.ID_proyecto_actual=adapter.mData.get(position).getId_proyecto();
						DatosGo7XMLTotal.ID_actividad_actual=-1;
						DatosGo7XMLTotal.name_proyecto_actual=null;
						Intent i=new Intent(Asignados.this,Actividad_detalle.class);
						i.putExtra("path", 2);
						i.putExtra("nombre", adapter.mData.get(position).getNombreProyecto());
						i.putExtra("fk", adapter.mData.get(position).getFk());
						// The list is finished before the detail screen starts, so Back from there
						// does not return to this instance.
						finish();
						startActivity(i);
						overridePendingTransition(R.anim.fadein, R.anim.fadeout);
					}
				}
			}

		});
		volver=(Button)findViewById(R.id.botonVolverIncidencias);
		mapa = (Button)findViewById(R.id.botonMapaIncidencias);
		verMapa= (Button) findViewById(R.id.botonVerAsignadosMapa);
		
		volver.setOnClickListener(new OnClickListener()
		{
			/**
			 * Acción de regresar menú principal al presionar 'volver'
			 */
			@Override
			public void onClick(View v)
			{
				volver();
			}	
		});

		mapa.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Both map buttons toggle the same flag. notifyDataSetChanged redraws the rows so
				// that every map button follows flagMapa.
				if(!flagMapa)
				{
					flagMapa=true;
					mostrarMap();
				}
				else
				{
					flagMapa=false;
					cerrarMap();
				}
				adapter.notifyDataSetChanged();
				
			}
		});
		
		mapaCancelar.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(!flagMapa)
				{
					flagMapa=true;
					mostrarMap();
				}
				else
				{
					flagMapa=false;
					cerrarMap();
				}
				adapter.notifyDataSetChanged();

			}
		});
		
		
		verMapa.setOnClickListener(new OnClickListener() 
		{
				/**
				 * Se envia el array con los ids marcados a MapaAsignados para vizualizar.
				 */
		@Override
		public void onClick(View v) 
		{
			getPermission();
			if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
			{
			}
			// The map opens only when coarse location is granted and at least one id is selected.
			// Otherwise the tap has no effect.
			if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION)
					== PackageManager.PERMISSION_GRANTED && idsAsignados.size()>0 ) 
			{
				Intent i = new Intent(mContext, MapaAsignados.class);
				i.putExtra("asignados", idsAsignados);
				finish();
				startActivity(i);
			}
		}
	});
		
		//BOTON SELECCIONAR TODO
		botonMapaAll.setOnClickListener(new OnClickListener()
		{
			/**
			 * Método del botón seleccionar todos para el paral mapa
			 */
			@Override
			public void onClick(View v)
			{
				
				if(!flagAllRow)
				{
					flagAllRow=true;
					adapter.setAllIdsMap();
					adapter.notifyDataSetChanged();
				}
			}
		});

		verCompletados= (Button) findViewById(R.id.verAsignadosCompletados);
		// The toggle for completed entries is shown only when at least one completed entry was
		// loaded.
		if(listadoCompletados.size()>0)
		{
			verCompletados.setVisibility(View.VISIBLE);
		}
		//BOTON PARA VER COMPLETADOS
		verCompletados.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// 0 is View.VISIBLE. The tap swaps which of the two lists is shown and updates the
				// button label to match.
				if(asignadosCompletados.getVisibility()==0)//son visibles losc completados
				{
					asignados.setVisibility(View.VISIBLE);
					asignadosCompletados.setVisibility(View.GONE);
					verCompletados.setText(getString(R.string.ver_completados));
				}
				else//no son visibles, deben hacerse visibles
				{
					asignados.setVisibility(View.GONE);
					asignadosCompletados.setVisibility(View.VISIBLE);
					verCompletados.setText(getString(R.string.ocultar_completados));
				}
			}
		});

		//ANIMATION BOTON VERMAPA

		mostrarBotonVerMapa= AnimationUtils.loadAnimation(mContext, R.anim.show_delete_borrador);
		ocultarBotonVerMapa= AnimationUtils.loadAnimation(mContext, R.anim.hide_delete_borrador);

		// The selection list is created at the end of onCreate. The listeners above read it only
		// when clicked, which always happens after onCreate returns.
		idsAsignados=new ArrayList<Integer>();
		flagsMapa=new ArrayList<Integer>(); 
		
	}

	/**
	 * Función usada con el fin de organizar el listado de asignados y organizarlos por fecha.
	 * @param asignados
	 */
	public void ordenarAsignados(ArrayList<DatosProyectosAsignados> asignados)
	{
		secciones=new ArrayList<String>();
		// Both containers are recreated together. A separator index left over from an earlier run
		// would turn an ordinary row into a header.
		adapter.mData = new ArrayList();
		adapter.mSeparatorsSet = new TreeSet();
		for(int i=0;i<asignados.size();i++)//GENERO SECCIONES SIN REPETIR
		{
			// The first 10 characters, in the form yyyy-MM-dd, are the section key. changeDate
			// later parses this key with the same pattern. A fecha shorter than 10 characters
			// throws StringIndexOutOfBoundsException.
			if(!secciones.contains(asignados.get(i).getFecha().substring(0, 10)))
			{
				secciones.add(asignados.get(i).getFecha().substring(0, 10));
			}
		}
		// Zero-padded yyyy-MM-dd keys sort as text in chronological order, so the oldest day comes
		// first.
		Collections.sort(secciones, new Comparator<String>() {			
			@Override
			public int compare(String o1, String o2)
			{
				return o1.compareTo(o2);
			}

		});
		for(int i=0;i<secciones.size();i++)
		{
			adapter.addSeparatorItem(String.valueOf(secciones.get(i)));

			ArrayList<DatosProyectosAsignados> horas= new ArrayList<DatosProyectosAsignados>();
			for(int j=0;j<asignados.size();j++)//CATEGORIZO POR SECCION
			{
				String elemento=asignados.get(j).getFecha().substring(0, 10);
				if(elemento.equals(secciones.get(i)))
				{
					horas.add(asignados.get(j));
				}
			}
			Collections.sort(horas, new Comparator<DatosProyectosAsignados>() {

				@Override
				public int compare(DatosProyectosAsignados o1,
								   DatosProyectosAsignados o2)
				{
					if(o1.getFecha().length()>17&&o2.getFecha().length()>17)
					{
						// Within a day, rows are ordered by the eight characters that follow the
						// 10-character date key, compared as text.
						return o1.getFecha().substring(10, 18).compareTo(o2.getFecha().substring(10, 18));
					}
					else
					{
						return 1;
					}

				}
			});
			for(int a=0;a<horas.size();a++)
			{
				adapter.addItem(horas.get(a));
			}
		}
		Log.e("Tamaño secciones"," "+secciones.size());
		Log.e("Tamaño asignados"," "+asignados.size());
	}

	/**
	 * Función usada con el fin de organizar el listado de completados y organizarlos por fecha.
	 * @param asignados
	 */
	public void ordenarCompletados(ArrayList<DatosProyectosAsignados> asignados)
	{
		secciones=new ArrayList<String>();
		adapterCompletados.mData = new ArrayList();
		adapterCompletados.mSeparatorsSet = new TreeSet();
		for(int i=0;i<asignados.size();i++)//GENERO SECCIONES SIN REPETIR
		{
			if(!seccionesCompletados.contains(asignados.get(i).getFecha_creacion().substring(0, 10)))
			{
				seccionesCompletados.add(asignados.get(i).getFecha_creacion().substring(0, 10));
			}
		}
		Collections.sort(seccionesCompletados, new Comparator<String>() {
			@Override
			public int compare(String o1, String o2)
			{
				// The order is reversed here, so completed entries show the newest day first.
				return o2.compareTo(o1);
			}

		});
		for(int i=0;i<seccionesCompletados.size();i++)
		{
			adapterCompletados.addSeparatorItem(String.valueOf(seccionesCompletados.get(i)));

			ArrayList<DatosProyectosAsignados> horas= new ArrayList<DatosProyectosAsignados>();
			for(int j=0;j<asignados.size();j++)//CATEGORIZO POR SECCION
			{
				// Completed entries are grouped by their creation date, not by fecha.
				String elemento=asignados.get(j).getFecha_creacion().substring(0, 10);
				if(elemento.equals(seccionesCompletados.get(i)))
				{
					horas.add(asignados.get(j));
				}
			}
			Collections.sort(horas, new Comparator<DatosProyectosAsignados>() {

				@Override
				public int compare(DatosProyectosAsignados o1,
								   DatosProyectosAsignados o2)
				{
					if(o1.getFecha_creacion().length()>17&&o2.getFecha_creacion().length()>17)
					{
						return o1.getFecha_creacion().substring(10, 18).compareTo(o2.getFecha_creacion().substring(10, 18));
					}
					else
					{
						return 1;
					}

				}
			});
			for(int a=0;a<horas.size();a++)
			{
				adapterCompletados.addItem(horas.get(a));
			}
		}
		Log.e("Tamaño secciones"," "+seccionesCompletados.size());
		Log.e("Tamaño asignados"," "+asignados.size());
	}
	
	/**
	 * Método de regresar menú principal
	 */
	public void onBackPressed()
	{
		volver();
	}

	/**
	 * Método que lleva al menú principal debido a querer volver atrás desde incidencias
	 */
	private void volver()
	{
		Intent k =new Intent(this, Main.class);
		// If Main is already in the back stack, the activities above it are cleared and that
		// existing instance is reused.
		k.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(k);
		finish();
	}

	/**
	 * Obtener el resultado de la actividad ejecutada y registrarlo en el log.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only request code 1 is handled, and the extras are read only when the result is
		// RESULT_OK.
		if(requestCode==1)
		{
			if(resultCode==Activity.RESULT_OK)
			{
				int result=data.getIntExtra("result", -1);
				Log.d("resultado",""+result);
				Log.d("position", "position: "+data.getIntExtra("position", -1));
			}
		}
	}
	
	/**
	 * Método que se activa al cargar el listado de asignados con base de datos vacía y muestra mensaje.
	 */
	void empty()//Cuando no hay datos muestroc un dialog
	{
		final Dialog dialogo=new Dialog(this);
		dialogo.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogo.setContentView(R.layout.dialogo_listado_vacio);
		dialogo.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		Window window = dialogo.getWindow(); 
		window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT); 
		window.setGravity(Gravity.CENTER); 
		// Back and outside touches are ignored, so the accept button is the only way to leave the
		// dialog.
		dialogo.setCancelable(false);
		dialogo.setCanceledOnTouchOutside(false);
		TextView mensaje=(TextView)dialogo.findViewById(R.id.mensajeDialogoNoListado);
		mensaje.setText(getString(R.string.no_report_asignado_actualmente));
		Button aceptar=(Button)dialogo.findViewById(R.id.aceptarDialogoNoListado);
		aceptar.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				dialogo.dismiss();
				volver();
			}
		});
		
		dialogo.show();
	}
	
	/**
	 * Utilizado para cambiar el formato de la fecha para que pueda ser mostrado al usuario en el listado.
	 * @param oldDate
	 * @return
	 */
	private String changeDate(String oldDate)//Para cambiar formato fecha para ponerlo bonito
	{
		String string="";
		// diferenciaDias returns today minus the given date. 0 means today, 1 means yesterday and
		// -1 means tomorrow. Any other value is shown as a full date.
		long dias=diferenciaDias(oldDate);
		if(dias==0)
		{
			string=getResources().getString(R.string.hoy);
		}
		else if(dias==1)
		{
			string=getResources().getString(R.string.ayer);
		}
		else if(dias==-1)
		{
			string=getResources().getString(R.string.manana);
		}
		else
		{
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());  // Convertir en fecha
			Date d = null;
			try
			{
				d = sdf.parse(oldDate);
			} catch (ParseException e)
			{
				e.printStackTrace();
			}
			sdf.applyPattern("d MMMM yyyy");  // Convierto de fecha a string para cambiar el formato
			// The date is formatted in the device's default locale and upper-cased, which gives
			// the day, the full month name and the year.
			string=sdf.format(d).toUpperCase();
		}
		return string;
	}

	/**
	 * Método que encapsula la cantidad de días que hay entre una fecha dada y la fecha actual.
	 * Se utiliza para los encabezados del listado: días
	 * @param oldDate
	 * @return
	 */
	private long diferenciaDias(String oldDate) //calcula la diferencia de dias entre una fecha y la fecha actual
	{
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
		Date date1 = new Date();
		Date date2 = new Date();
		long diff=0;
		try
		{
			// Only the leading yyyy-MM-dd is parsed. Any text after it is ignored.
			date1 = dateFormat.parse(oldDate);
			//--Fecha Actual--
			date2 = dateFormat.parse(DatosGo7XMLTotal.utils.fechaSistema());
			diff = date2.getTime() - date1.getTime();
		} catch (ParseException e)
		{
			e.printStackTrace();
		}
		// Rounded to whole days, so a day of 23 or 25 hours (a daylight-saving change) still
		// counts as one. If parsing fails, diff stays 0 and the header reads as today.
		return Math.round(diff / (double) TimeUnit.DAYS.toMillis(1));
	}

	public void mostrarMap()//MUESTRO OPCION MAPA
	{
		// Map mode swaps the title bar for the options bar and hides the toggle for completed
		// entries.
		barratitulo.setVisibility(View.GONE);
		barraOpciones.setVisibility(View.VISIBLE);
		verCompletados.setVisibility(View.GONE);
		verMapa.setVisibility(View.VISIBLE);
		verMapa.startAnimation(mostrarBotonVerMapa);
		mostrarBotonVerMapa.reset();
	}
	
	private void cerrarMap()//CIERRO OPCION MAPA
	{
		barratitulo.setVisibility(View.VISIBLE);
		barraOpciones.setVisibility(View.GONE);
		// As at the start, the toggle shows only when there are completed entries.
		if(listadoCompletados.size()>0) verCompletados.setVisibility(View.VISIBLE);
		verMapa.setVisibility(View.GONE);
		verMapa.startAnimation(ocultarBotonVerMapa);
		ocultarBotonVerMapa.reset();
	}
	
	/**
	 * Clase principal del adapter que contiene lo principal:
	 * Obtiene la información del holder que va a llenar, el view, y contiene el método para agregar los datos
	 * que tiene el viewHolder
	 */
	public class AsignadosAdapter extends BaseAdapter implements SectionIndexer
	{

		private static final int TYPE_SEPARATOR = 1;
		private static final int TYPE_MAX_COUNT = 3;
		// Array de objtetos
		private  ArrayList<DatosProyectosAsignados> mData= new ArrayList<DatosProyectosAsignados>();
		private  TreeSet mSeparatorsSet = new TreeSet();
		private Context mContext;
		public AsignadosAdapter(Context mContext)
		{
			this.mContext=mContext;
		}
		
		// Metodo añadir secciones
		/**
		 * Método que se activa al agregar una nueva sección
		 * @param item
		 */
		public void addSeparatorItem(final String item)
		{
			DatosProyectosAsignados aux = new DatosProyectosAsignados();
			aux.setFecha(item);
			mData.add(aux);
			// Guarda el indice de las secciones
			mSeparatorsSet.add(mData.size() - 1); 
			notifyDataSetChanged();
		}
		
		/**
		 * Agrega items a cada sección
		 * @param asignado
		 */
		public  void addItem(final DatosProyectosAsignados asignado)
		{
			// Entries already in mData, as judged by equals, are not added again. Each separator
			// is a new object, so separators are never skipped.
			if(!mData.contains(asignado))
			{
				mData.add(asignado);
				notifyDataSetChanged();
			}
		}
		
		@Override
		public int getItemViewType(int position)
		{
			// Separators report view type 2 and rows type 0. getView branches on these same
			// literals, so a change here must be made there too. getViewTypeCount returns 3, which
			// keeps type 2 inside the 0 to count-1 range that ListView requires.
			return mSeparatorsSet.contains(position) ? 2 : 0;
		}
		
		/**
		 * Cantidad tipos de vista
		 */
		@Override
		public int getViewTypeCount()
		{
			return TYPE_MAX_COUNT;
		}
		
		@Override
		public int getCount()
		{
			return mData.size();
		}
		
		@Override
		public String getItem(int position)
		{
			// Returns the fecha text of the entry and not the entry itself.
			return mData.get(position).getFecha();
		}
		
		@Override
		public long getItemId(int position)
		{
			return 1;
		}
		/**
		 * Replaces the whole selection with every entry in mData that has a non-zero latitude.
		 */
		public void setAllIdsMap()//GUARDA TODOS LOS IDS EN LA LISTA CUANDO SE PRESIONA SEELCCIONAR TODOS
		{
			idsAsignados.clear();
			Log.d("mdata ", ""+mData.size());
			for(int i=0;i<mData.size();i++)
			{
				Log.d("for set all ", ""+i);
				// Only entries whose latitude is not exactly 0 get an id in the selection. Rows at
				// latitude 0 also never show the map button.
				if(mData.get(i).getLatitud()!=0.000000000)
				{
					idsAsignados.add(mData.get(i).getId());
				}
			}
			Log.d("for set all ", ""+idsAsignados.size());
		}
		/**
		 * Dibujado de la vista en la lista dependiendo de parametros como
		 * el tipo de vista que necesita dibujar y la información que contiene.
		 * Verifica que sea necesario mostrar el mapa o no.
		 */
		@Override
		public View getView(final int position, View convertView,
							ViewGroup parent) 
		{
			HolderAsignados holderC;
			View view;
			// A new view and holder are built on every call, and convertView is ignored. Each
			// click listener therefore captures the holder of exactly the view it is attached to.
			holderC=new HolderAsignados();
			LayoutInflater mInflater =LayoutInflater.from(mContext);
			int type=getItemViewType(position);
			if(type==2)
			{
				view = mInflater.inflate(R.layout.header_fechas, null);
				holderC.fechaCabecera=(TextView)view.findViewById(R.id.cabeceraFechaAsignados);
			}
			else
			{
				view = mInflater.inflate(R.layout.vista_row_asignado, null);
				holderC.nombreAsignado=(TextView)view.findViewById(R.id.nombreAsignadoListado);
				holderC.observacionAsignado=(TextView)view.findViewById(R.id.observacionesAsignado);
				holderC.eliminar=(Button)view.findViewById(R.id.botonAceptarAsignado);
				holderC.mapaButton=(Button)view.findViewById(R.id.botonVerMapa);
				holderC.botonsiguiente = (Button)view.findViewById(R.id.botonSiguienteIncidencia);
			}
			view.setTag(holderC);
			
			if(type==0)//The item type vizualize in position in ListView
			{
				if(flagMapa&&mData.get(position).getLatitud()!=0.000000000)//SI ESTA ACTIVADO EL FLAG DE MAPA MUESTRO EL BOTON, SINO NO
				{
					
					holderC.mapaButton.setVisibility(View.VISIBLE);
				}
				else
				{
					holderC.mapaButton.setVisibility(View.INVISIBLE);
				}
				holderC.nombreAsignado.setText(mData.get(position).getDescripcion());
				holderC.observacionAsignado.setText(mData.get(position).getNombreProyecto());
			}
			else//IS A HEADER fECHA
			{
				holderC.fechaCabecera.setText(changeDate(mData.get(position).getFecha()).toString());
				if(flagMapa&&mData.get(position).getLatitud()!=0.000000000)//SI ESTA ACTIVADO EL FLAG DE MAPA MUESTRO EL BOTON, SINO NO
				{
					holderC.mapaButton.setVisibility(View.VISIBLE);
				}									
			}

			
			if(type==0)
			{	
				holderC.mapaButton.setOnClickListener(new OnClickListener()
				{
					/**
					 * Marca o desmarca el asignado para verlo en el mapa
					 */
					@Override
					public void onClick(View v)
					{
						// The tap toggles this row's id in the map selection. indexOf returns an
						// int, so remove(int) drops that element and not the element at position
						// id. Unticking any row also ends select-all mode.
						if(idsAsignados.contains(mData.get(position).getId()))
						{
							flagAllRow=false;
							idsAsignados.remove(idsAsignados.indexOf(mData.get(position).getId()));
							holderC.mapaButton.setBackgroundResource(R.drawable.boton_eliminar_borrador_off);
						}
						else
						{
							idsAsignados.add(mData.get(position).getId());
							holderC.mapaButton.setBackgroundResource(R.drawable.boton_asignados_check2);
						}
					}
				});
				
				// While select-all is active, each row adds its own id as it is drawn. Rows that
				// are scrolled into view stay ticked even if they were drawn for the first time
				// after the button was pressed.
				if(flagAllRow && mData.get(position).getLatitud()!=0.000000000)
				{
					if(!idsAsignados.contains(mData.get(position).getId()))
					{
						idsAsignados.add(mData.get(position).getId());
					}
					holderC.mapaButton.setBackgroundResource(R.drawable.boton_asignados_check2);
				}

				// The tick is taken from idsAsignados on every draw because the view is new each
				// time and holds no earlier state.
				if(idsAsignados.contains(mData.get(position).getId()))
				{
					holderC.mapaButton.setBackgroundResource(R.drawable.boton_asignados_check2);
				}


				holderC.botonsiguiente.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						Log.d("click","buttonsiguiente");

						// This button needs only coarse location. A tap on the row needs fine
						// location, coarse location and camera. There is also no template id check
						// here.
						getPermission();
						if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
						{
						}if(ContextCompat.checkSelfPermission(mContext,Manifest.permission.ACCESS_COARSE_LOCATION)== PackageManager.PERMISSION_GRANTED)
						{
							DatosGo7XMLTotal.ID_form_actual=adapter.mData.get(position).getId_template();
							DatosGo7XMLTotal.ID_proyecto_actual=adapter.mData.get(position).getId_proyecto();
							DatosGo7XMLTotal.ID_actividad_actual=-1;
							Intent i=new Intent(Asignados.this,Actividad_detalle.class);
							i.putExtra("path", 2);
							i.putExtra("nombre", adapter.mData.get(position).getNombreProyecto());
							i.putExtra("fk", adapter.mData.get(position).getFk());
							DatosGo7XMLTotal.name_proyecto_actual=null;
							finish();
							startActivity(i);
							overridePendingTransition(R.anim.fadein, R.anim.fadeout);
						}


					}
				});
			}
		return view;
	}
		
		/**
		 * Holder que contiene la información para cada view de la fecha y asignado
		 */
		public class HolderAsignados
		{
			public TextView nombreAsignado;
			public TextView observacionAsignado;
			public Button eliminar;
			public Button mapaButton;
			public Button botonsiguiente;
			public TextView fechaCabecera;
		}
		
		@Override
		public int getSectionForPosition(int position)
		{
			// No sections are exposed, and every position maps to section 0.
			return 0;
		}
		
		@Override
		public Object[] getSections() {
			return null;
		}
		
		@Override
		public int getPositionForSection(int arg) {
			return 0;
		}
		
	}
	public class AsignadosCompletadosAdapter extends BaseAdapter implements SectionIndexer
	{

		private static final int TYPE_SEPARATOR = 1;
		private static final int TYPE_MAX_COUNT = 3;
		// Array de objtetos
		private  ArrayList<DatosProyectosAsignados> mData= new ArrayList<DatosProyectosAsignados>();
		private  TreeSet<Integer> mSeparatorsSet = new TreeSet<Integer>();
		private Context mContext;
		public AsignadosCompletadosAdapter(Context mContext)
		{
			this.mContext=mContext;
		}

		// Metodo añadir secciones
		/**
		 * Método que se activa al agregar una nueva sección
		 * @param item
		 */
		public void addSeparatorItem(final String item)
		{
			DatosProyectosAsignados aux = new DatosProyectosAsignados();
			aux.setFecha(item);
			mData.add(aux);
			// Guarda el indice de las secciones
			mSeparatorsSet.add(mData.size() - 1);
			notifyDataSetChanged();
		}

		/**
		 * Agrega items a cada sección
		 * @param asignado
		 */
		public  void addItem(final DatosProyectosAsignados asignado)
		{
			if(!mData.contains(asignado))
			{
				mData.add(asignado);
				notifyDataSetChanged();
			}
		}

		@Override
		public int getItemViewType(int position)
		{
			return mSeparatorsSet.contains(position) ? 2 : 0;
		}

		/**
		 * Cantidad tipos de vista
		 */
		@Override
		public int getViewTypeCount()
		{
			return TYPE_MAX_COUNT;
		}

		@Override
		public int getCount()
		{
			return mData.size();
		}

		@Override
		public String getItem(int position)
		{
			return mData.get(position).getFecha();
		}

		@Override
		public long getItemId(int position)
		{
			return 1;
		}


		/**
		 * Dibujado de la vista en la lista dependiendo de parametros como
		 * el tipo de vista que necesita dibujar y la información que contiene.
		 * En completados el botón de mapa siempre queda oculto.
		 */
		@Override
		public View getView(final int position, View convertView,
							ViewGroup parent)
		{
			HolderAsignados holderC;
			View view;
			holderC=new HolderAsignados();
			LayoutInflater mInflater =LayoutInflater.from(mContext);
			int type=getItemViewType(position);
			if(type==2)
			{
				view = mInflater.inflate(R.layout.header_fechas, null);
				holderC.fechaCabecera=(TextView)view.findViewById(R.id.cabeceraFechaAsignados);
			}
			else
			{
				view = mInflater.inflate(R.layout.vista_row_asignado, null);
				holderC.nombreAsignado=(TextView)view.findViewById(R.id.nombreAsignadoListado);
				holderC.observacionAsignado=(TextView)view.findViewById(R.id.observacionesAsignado);
				holderC.sincroimagen=(ImageView) view.findViewById(R.id.sincroimagen);
				holderC.eliminar=(Button)view.findViewById(R.id.botonAceptarAsignado);
				holderC.mapaButton=(Button)view.findViewById(R.id.botonVerMapa);
				view.findViewById(R.id.botonSiguienteIncidencia).setVisibility(View.GONE);
			}
			view.setTag(holderC);

			if(type==0)//The item type vizualize in position in ListView
			{
				if(flagMapa&&mData.get(position).getLatitud()!=0.000000000)
				{

					holderC.mapaButton.setVisibility(View.GONE);
				}
				else
				{
					holderC.mapaButton.setVisibility(View.GONE);
				}
				// Completed rows show the project name as the title and the description below it,
				// which is the opposite of the assigned list.
				holderC.nombreAsignado.setText(mData.get(position).getNombreProyecto());
				holderC.observacionAsignado.setText(mData.get(position).getDescripcion());
				// The sync icon is shown only for entries whose fk is not yet synchronized. The
				// database is queried on every draw.
				if(DatosGo7XMLTotal.db.isAsignadoSincronizado(mData.get(position).getFk()))
				{
					holderC.sincroimagen.setVisibility(View.GONE);
				}
				else
				{
					holderC.sincroimagen.setVisibility(View.VISIBLE);
				}
			}
			else//IS A HEADER fECHA
			{
				holderC.fechaCabecera.setText(changeDate(mData.get(position).getFecha()).toString());
			}


			if(type==0)
			{
				holderC.mapaButton.setOnClickListener(new OnClickListener()
				{
					/**
					 * Marca o desmarca el asignado para verlo en el mapa
					 */
					@Override
					public void onClick(View v)
					{
						if(idsAsignados.contains(mData.get(position).getId()))
						{
							idsAsignados.remove(idsAsignados.indexOf(mData.get(position).getId()));
							holderC.mapaButton.setBackgroundResource(R.drawable.boton_eliminar_borrador_off);
						}
						else
						{
							idsAsignados.add(mData.get(position).getId());
							holderC.mapaButton.setBackgroundResource(R.drawable.boton_eliminar_borrador_on);
						}
						Log.e("ARRAY"," "+String.valueOf(idsAsignados));
					}
				});
			}

			return view;
		}

		/**
		 * Holder que contiene la información para cada view de la fecha y asignado
		 */
		public class HolderAsignados
		{
			public TextView nombreAsignado;
			public TextView observacionAsignado;
			public Button eliminar;
			public Button mapaButton;
			public TextView fechaCabecera;
			public ImageView sincroimagen;
		}

		@Override
		public int getSectionForPosition(int position)
		{
			return 0;
		}

		@Override
		public Object[] getSections() {
			return null;
		}

		@Override
		public int getPositionForSection(int arg) {
			return 0;
		}

	}

	public void getPermission ()
	{
		//LOCATION//
		int accessFine=ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION);
		int accesCoarse=ContextCompat.checkSelfPermission(this,android.Manifest.permission.ACCESS_COARSE_LOCATION);
		int camare = ContextCompat.checkSelfPermission(this,Manifest.permission.CAMERA);
		// The combined request is made only when all three permissions are denied. If any one of
		// them is already granted, nothing is requested from this method.
		if(accessFine!=PackageManager.PERMISSION_GRANTED &&accesCoarse!=PackageManager.PERMISSION_GRANTED  &&camare!=PackageManager.PERMISSION_GRANTED)
		{
			ActivityCompat.requestPermissions(Asignados.this,new String[]{Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE , Manifest.permission.CAMERA},123);
			// requestPermissions returns before the user answers. The checks in askPermision
			// therefore see the state from before the request.
			askPermision();
		}

	}
	public void askPermision()
	{
		//LOCATION//
		int accessFine=ContextCompat.checkSelfPermission(this,android.Manifest.permission.ACCESS_FINE_LOCATION);
		int accesCoarse=ContextCompat.checkSelfPermission(this,android.Manifest.permission.ACCESS_COARSE_LOCATION);
		int camare = ContextCompat.checkSelfPermission(this,Manifest.permission.CAMERA);
		if(accessFine!=PackageManager.PERMISSION_GRANTED &&accesCoarse!=PackageManager.PERMISSION_GRANTED  && camare!=PackageManager.PERMISSION_GRANTED)
		{
			boolean accessfines=ActivityCompat.shouldShowRequestPermissionRationale(this,android.Manifest.permission.ACCESS_FINE_LOCATION);

			boolean accesCoarses=ActivityCompat.shouldShowRequestPermissionRationale(this,android.Manifest.permission.ACCESS_COARSE_LOCATION);
			boolean camares=ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.CAMERA);
			Log.d("ask Permision",""+accessfines+accesCoarses+" "+camares);

			if(accessfines && accesCoarses && camares )
			{
				Log.d("entro a askPermision","tiene acceso a nada");
			}
		}

	}
}
