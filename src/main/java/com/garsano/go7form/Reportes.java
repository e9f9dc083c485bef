/*
 * Shows saved reports in two expandable lists, one for entries not yet synchronized and one for
 * synchronized ones, each grouped by project with its drafts as children. onCreate loads both
 * lists once from the shared database in DatosGo7XMLTotal. It gives each non-empty list its own
 * adapter, hides an empty one, and shows a blocking dialog when both are empty. Tapping a draft
 * stores it in static fields of DatosGo7XMLTotal and replaces this screen with Actividad_detalle.
 * The back key, the back button and the empty-list dialog all return to Main through volver.
 */
package com.garsano.go7form;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsano.go7form.dataModels.DatosActividades;
import com.garsano.go7form.dataModels.DatosGo7XMLTotal;
import com.garsano.go7form.dataModels.DatosProyectos;

import java.util.ArrayList;

import org.json.JSONObject;

public class Reportes extends Activity{

	/**
	 * Projects whose drafts are not synchronized, loaded once in onCreate; the child click
	 * listener and the adapter read the same list, so positions in the view map straight onto it.
	 */
	private ArrayList<DatosProyectos> reportesNoSync;
	/**
	 * Projects with synchronized drafts, loaded once in onCreate and shared the same way with the
	 * synchronized list, its adapter and its click listener.
	 */
	private ArrayList<DatosProyectos> reportesSync;
	private ExpandableListView sincronizados;
	private ExpandableListView noSincronizados;
	private Context mContext;
	private ReportesSyncAdapter adapterSync;
	private ReportesNoSyncAdapter adapterNoSync;
	private Button filtrarDestacados, filtrarSincronizados, filtrarNoSincronizados, ordenarAlf, ordenarFecha, botonVolver, botonSync;
	private boolean monitor1, monitor2, monitor3;
	/**
	 * Row parameters with zero height and a weight, given to the list that stays visible when the
	 * other is removed, so the remaining list's height is set by the weight.
	 */
	private LinearLayout.LayoutParams param;
	private RelativeLayout cabeceraSync, cabeceraNoSync;
	private JSONObject listadoActividadesSubir, json_data, parametro;
	private ArrayList<Integer> formularios;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.reportes);
		
		mContext = this;

		// Both lists are read only here, so changes made in the database while this screen is open
		// do not appear until it is created again.
		reportesNoSync = DatosGo7XMLTotal.db.cargarReportesNoSync();
		reportesSync = DatosGo7XMLTotal.db.cargarReportesSync();
		cabeceraNoSync = (RelativeLayout) findViewById(R.id.cabeceraNoSincronizados);
		cabeceraSync = (RelativeLayout) findViewById(R.id.cabeceraSincronizados);
		noSincronizados = (ExpandableListView) findViewById(R.id.listadoReportesNoSync);
		noSincronizados.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				Log.e("Proyectos No Sync", "Pos: " + groupPosition);
				// Returning false leaves expanding and collapsing the group to the list's default
				// handling; the listener only logs the position.
				return false;
			}
		});
		
		noSincronizados.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				Log.e("Actividades No Sync", "Dentro en pos: " + childPosition);
				// The selection is published through static fields of DatosGo7XMLTotal, so they
				// must be set before Actividad_detalle starts.
				DatosGo7XMLTotal.currentActivity = reportesNoSync.get(groupPosition).getBorradores().get(childPosition);
				DatosGo7XMLTotal.ID_actividad_actual = DatosGo7XMLTotal.currentActivity.getId();
				DatosGo7XMLTotal.name_proyecto_actual =  reportesNoSync.get(groupPosition).getBorradores().get(childPosition).getNombre_proyecto();
				// A draft with no project name of its own takes the name of the group it is listed
				// under.
				if(reportesNoSync.get(groupPosition).getBorradores().get(childPosition).getNombre_proyecto()==null)
					DatosGo7XMLTotal.name_proyecto_actual =reportesNoSync.get(groupPosition).getNombre();
		        Intent i = new Intent(Reportes.this, Actividad_detalle.class);
		        // Extras for the detail screen: "fk" carries the draft's asignado value, and
		        // "destacado" carries its marked state.
		        i.putExtra("path", 1);
		        i.putExtra("sync", 1);
		        i.putExtra("destacado", DatosGo7XMLTotal.currentActivity.isDestacado());
		        i.putExtra("fk", reportesNoSync.get(groupPosition).getBorradores().get(childPosition).getAsignado());
		        // Finishing before starting the detail screen takes this screen off the back
		        // stack, so leaving the detail screen does not return here.
		        Reportes.this.finish();
				startActivity(i);
				Reportes.this.overridePendingTransition(R.anim.fadein, R.anim.fadeout);
				return false;
			}
		});
		
		
		sincronizados = (ExpandableListView) findViewById(R.id.listadoReportesSync);
			// setIndicatorBoundsRelative only exists from API level 18, so older devices use the
			// absolute form. setGroupIndicatorToRight later replaces these bounds for any list
			// that has entries.
			if (Build.VERSION.SDK_INT < 18) {
				sincronizados.setIndicatorBounds(24, 0);
				noSincronizados.setIndicatorBounds(24, 0);
			} else {
				sincronizados.setIndicatorBoundsRelative(24, 0);
				noSincronizados.setIndicatorBoundsRelative(24, 0);
			}
		sincronizados.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				Log.e("Proyectos Sync", "Pos: " + groupPosition);
				return false;
			}
		});
		
		sincronizados.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {


			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// Publishes the synchronized draft the same way as the other list, but without the
				// project-name fallback and with only the "path" and "destacado" extras.
				DatosGo7XMLTotal.currentActivity = reportesSync.get(groupPosition).getBorradores().get(childPosition);
				DatosGo7XMLTotal.ID_actividad_actual = DatosGo7XMLTotal.currentActivity.getId();
				DatosGo7XMLTotal.name_proyecto_actual =  reportesSync.get(groupPosition).getBorradores().get(childPosition).getNombre_proyecto();
				  Intent i = new Intent(Reportes.this, Actividad_detalle.class);
				  i.putExtra("path", 1);
				 i.putExtra("destacado", DatosGo7XMLTotal.currentActivity.isDestacado());
				  Reportes.this.finish();
				startActivity(i);
				Reportes.this.overridePendingTransition(R.anim.fadein, R.anim.fadeout);
				return false;
			}
		});
		
		/**
		 *  Listener del boton volver
		 */
		botonVolver = (Button) findViewById(R.id.botonVolverReportes);
		botonVolver.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				volver();
			}
		});
		param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 0, (float)0.74);
		// When both lists are empty, the headers and lists are made invisible rather than removed,
		// and the empty dialog is shown. Its only button leads back to Main.
		if (reportesNoSync.size() == 0 && reportesSync.size() == 0) {
			cabeceraNoSync.setVisibility(View.INVISIBLE);
			cabeceraSync.setVisibility(View.INVISIBLE);
			sincronizados.setVisibility(View.INVISIBLE);
			noSincronizados.setVisibility(View.INVISIBLE);
			empty();
		} else {
			// A list with entries gets an adapter. An empty one is removed with its header, and
			// the other list takes the weighted parameters to fill the freed space.
			if (reportesNoSync.size() > 0) {
			adapterNoSync = new ReportesNoSyncAdapter(mContext, reportesNoSync);
			noSincronizados.setAdapter(adapterNoSync);
			} else {
				cabeceraNoSync.setVisibility(View.GONE);
				noSincronizados.setVisibility(View.GONE);
				sincronizados.setLayoutParams(param);
			}
			if (reportesSync.size() > 0) {
				adapterSync = new ReportesSyncAdapter(mContext, reportesSync);
				sincronizados.setAdapter(adapterSync);
			} else {
				cabeceraSync.setVisibility(View.GONE);
				sincronizados.setVisibility(View.GONE);
				noSincronizados.setLayoutParams(param);
			} 
		}
		 // Runs after the adapters are set and visibility is decided, because it only moves
		 // indicators for lists that have entries.
		 setGroupIndicatorToRight();
		
	}
	
	@Override
	public void onBackPressed() {
	      volver();
	}
	
	/**
	 * Método para volver y destruir la actividad
	 */
	public void volver(){

		// CLEAR_TOP with NEW_TASK returns to an existing Main and drops any screens stacked above
		// it. NO_HISTORY keeps Main out of the back stack once the user leaves it, and finish then
		// closes this screen.
		Intent i = new Intent(this, Main.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		startActivity(i);
		finish();
	}
	
	@SuppressLint("InflateParams")
	void empty() {
		
		// Builds a dialog without a title or frame that can be closed neither by the back key nor
		// by touching outside. This leaves its button as the only way out, and that button returns
		// to Main.
		final Dialog dialogo = new Dialog(this);
		dialogo.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogo.setContentView(R.layout.dialogo_listado_vacio);
		dialogo.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		Window window = dialogo.getWindow();
		window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.CENTER);
		dialogo.setCancelable(false);
		dialogo.setCanceledOnTouchOutside(false);
		
		TextView mensaje1 = (TextView) dialogo.findViewById(R.id.mensajeDialogoNoListado);
		mensaje1.setText(getString(R.string.no_report_actualmente));
		
		Button aceptar = (Button) dialogo.findViewById(R.id.aceptarDialogoNoListado);
		aceptar.setOnClickListener(new android.view.View.OnClickListener(){

			@Override
			public void onClick(View v) {
				dialogo.dismiss();	
				volver();
			}
		});

		dialogo.show();
	}
	@SuppressLint("InflateParams")
	void errorServidor() {
		
		// Same dialog layout as empty, with the photo sync error message. Its button only
		// dismisses the dialog, so the user stays on this screen.
		final Dialog dialogo = new Dialog(this);
		dialogo.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogo.setContentView(R.layout.dialogo_listado_vacio);
		dialogo.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		Window window = dialogo.getWindow();
		window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.CENTER);
		dialogo.setCancelable(false);
		dialogo.setCanceledOnTouchOutside(false);
		
		TextView mensaje1 = (TextView) dialogo.findViewById(R.id.mensajeDialogoNoListado);
		mensaje1.setText(getString(R.string.error_sync_foto));
		
		Button aceptar = (Button) dialogo.findViewById(R.id.aceptarDialogoNoListado);
		aceptar.setOnClickListener(new android.view.View.OnClickListener(){

			@Override
			public void onClick(View v) {
				dialogo.dismiss();	
				
			}
		});

		dialogo.show();
	}


		/**
		 * Adapter for the not-synchronized list. Groups are DatosProyectos, and children are the
		 * entries of each project's getBorradores list.
		 */
		public class ReportesNoSyncAdapter extends BaseExpandableListAdapter {


			ArrayList<DatosProyectos> listado = new ArrayList<DatosProyectos>();
			final Context mContext;
			
			/**
			 * Keeps the caller's list itself, replacing the empty list created by the field
			 * initializer, so it reads whatever the activity holds in reportesNoSync.
			 */
			public ReportesNoSyncAdapter(Context context, ArrayList<DatosProyectos> lista) {
				this.mContext = context;
				this.listado = lista;						
			}
			
			@Override
			public boolean areAllItemsEnabled() {
				return true;
			}

			@Override
			public String getChild(int groupPosition, int childPosition) {
				return String.valueOf(listado.get(groupPosition).getBorradores().get(childPosition).getId());
				
			}

			@Override
			public long getChildId(int groupPosition, int childPosition) {
				return childPosition;
			}

			@Override
			public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
				
				LayoutInflater mInflater = LayoutInflater.from(mContext);
				HolderActividades holder;
				
				// A new row is inflated only when the list offers no recycled view. The holder is
				// stored under the layout id as a key, and a recycled row is read back with the
				// same key.
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.vista_reporte_no_sincronizado, null);
					holder = new HolderActividades();
				    holder.fechaCreacion = (TextView) convertView.findViewById(R.id.fechaReporteNoSync);
				    holder.nombreReporte = (TextView) convertView.findViewById(R.id.nombreReporteNoSync);
				    holder.destacado = (Button) convertView.findViewById(R.id.destacadoRowReportes);
				    holder.isAsign = (ImageView) convertView.findViewById(R.id.isAsign);
				    convertView.setTag(holder);
				    convertView.setTag(R.layout.vista_reporte_no_sincronizado, holder);
				} else {
				    holder = (HolderActividades) convertView.getTag(R.layout.vista_reporte_no_sincronizado);
				}
				
				// The modification time is shown as stored here, unlike the synchronized list,
				// which trims it.
				holder.fechaCreacion.setText(listado.get(groupPosition).getBorradores().get(childPosition).getFecha_modificacion());
				Log.d("KEY",  ""+listado.get(groupPosition).getBorradores().get(childPosition).getKey());
				holder.nombreReporte.setText(listado.get(groupPosition).getBorradores().get(childPosition).getKey());
				
				boolean destacado = listado.get(groupPosition).getBorradores().get(childPosition).isDestacado();
				// A marked draft shows the star on and any other the star off, so a recycled row
				// does not keep the previous row's star.
				if(destacado) {
					holder.destacado.setBackgroundResource(R.drawable.destacado_formulario_on);
				} else {
					holder.destacado.setBackgroundResource(R.drawable.destacado_formulario_off);
				}
				// The icon is hidden first and shown again only when asignado is not -1, so a
				// recycled row never keeps the previous draft's icon.
				holder.isAsign.setVisibility(View.GONE);
				Log.d("asignado en ",""+listado.get(groupPosition).getBorradores().get(childPosition).getAsignado()); 
				if(listado.get(groupPosition).getBorradores().get(childPosition).getAsignado()!=-1) {
			
					holder.isAsign.setVisibility(View.VISIBLE);
				}
				return convertView;
			}

			@Override
			public int getChildrenCount(int groupPosition) {
				// Throws if getBorradores returns null, so every loaded project must carry a list,
				// even an empty one.
				return listado.get(groupPosition).getBorradores().size();
			}

			@Override
			public String getGroup(int groupPosition) {
				return listado.get(groupPosition).getNombre();
			}

			@Override
			public int getGroupCount() {
				return listado.size();
			}

			@Override
			public long getGroupId(int groupPosition) {
				return groupPosition;
			}

			
			@Override
			public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
				
				LayoutInflater mInflater = LayoutInflater.from(mContext);
				HolderProyecto holder;
				
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.vista_proyecto_no_sincronizado, null);
					// The minimum height is in pixels, not density-independent units, so group
					// rows look shorter on denser screens.
					convertView.setMinimumHeight(100);
					holder = new HolderProyecto();
				    holder.nombre = (TextView) convertView.findViewById(R.id.nombreProyectoNoSync);
					holder.sincronizando = (TextView) convertView.findViewById(R.id.textoSincronizandoReportes);
				    convertView.setTag(R.layout.vista_proyecto_no_sincronizado, holder);
				} else {
				    holder = (HolderProyecto) convertView.getTag(R.layout.vista_proyecto_no_sincronizado);
				}
				
				
				// Only the project name is bound; the row's other text view is looked up but not
				// set here.
				holder.nombre.setText(listado.get(groupPosition).getNombre());
				
				return convertView;
			}

			@Override
			public boolean hasStableIds() {
				return true;
			}

			@Override
			public boolean isChildSelectable(int arg0, int arg1) {
				return true;
			}
			

			/** Holder en el Grupo de Proyectos**/
			public class HolderProyecto {
			   public TextView nombre;
			   public TextView sincronizando;

			}
			/** Holder en el Hijo de Actividades**/
			public class HolderActividades {
			   public TextView fechaCreacion;
			   public TextView nombreReporte;
			   public Button destacado;
			
			   public ImageView isAsign;
			}
			
		    class ChildViewHolder {
		        TextView hijotxt;
		    }

		}
		
		/**
		 * Adapter for the synchronized list. It works like the other adapter, but its rows show a
		 * trimmed time, a multimedia icon and a report count for each project.
		 */
		public class ReportesSyncAdapter extends BaseExpandableListAdapter {


			ArrayList<DatosProyectos> listado = new ArrayList<DatosProyectos>();
			final Context mContext;
			
			public ReportesSyncAdapter(Context context, ArrayList<DatosProyectos> lista) {
				this.mContext = context;
				this.listado = lista;						
			}
			
			@Override
			public boolean areAllItemsEnabled() {
				return true;
			}

			@Override
			public String getChild(int groupPosition, int childPosition) {
				return String.valueOf(listado.get(groupPosition).getBorradores().get(childPosition).getId());
				
			}

			@Override
			public long getChildId(int groupPosition, int childPosition) {
				return childPosition;
			}

			@Override
			public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
				
				LayoutInflater mInflater = LayoutInflater.from(mContext);
				HolderActividades holder;
				
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.vista_reporte_sincronizado, null);
					holder = new HolderActividades();
				    holder.fechaCreacion = (TextView) convertView.findViewById(R.id.fechaReporteSync);
				    holder.nombreReporte = (TextView) convertView.findViewById(R.id.nombreReporteSync);
				    holder.destacado = (Button) convertView.findViewById(R.id.destacadoRowReportes);
				   
				    holder.pict= (ImageView) convertView.findViewById(R.id.imageView4);
				    holder.isAsign = (ImageView) convertView.findViewById(R.id.isAsign);
				    convertView.setTag(holder);
				    convertView.setTag(R.layout.vista_reporte_sincronizado, holder);
				} else {
				    holder = (HolderActividades) convertView.getTag(R.layout.vista_reporte_sincronizado);
				}
				
				// Takes characters 0 to 9 and 11 to 15 of the stored modification time and joins
				// them with " @ ". Any value shorter than 16 characters throws in subSequence.
				holder.fechaCreacion.setText(listado.get(groupPosition).getBorradores().get(childPosition).getFecha_modificacion().subSequence(0, 10)
				+" @ "+listado.get(groupPosition).getBorradores().get(childPosition).getFecha_modificacion().subSequence(11, 16));
				
				
				// Asks the database whether multimedia exists for this draft's id. This query runs
				// every time a row is bound, including while the list scrolls.
				boolean istr=DatosGo7XMLTotal.db.existeMult(listado.get(groupPosition).getBorradores().get(childPosition).getId());
				Log.d("id activ multime",""+listado.get(groupPosition).getBorradores().get(childPosition).getId());
				Log.d("is tru",""+istr);
				
				// Both branches set the visibility, so a recycled row always matches the draft it
				// now shows.
				if(istr)
				{

					holder.pict.setVisibility(View.VISIBLE);
				}
				else
					holder.pict.setVisibility(View.GONE);
				
				holder.nombreReporte.setText(listado.get(groupPosition).getBorradores().get(childPosition).getKey());
				
				
				boolean destacado = listado.get(groupPosition).getBorradores().get(childPosition).isDestacado();
				if(destacado) {
					holder.destacado.setBackgroundResource(R.drawable.destacado_formulario_on);
				} else {
					holder.destacado.setBackgroundResource(R.drawable.destacado_formulario_off);
				}
				holder.isAsign.setVisibility(View.GONE);
				Log.d("asignado en ",""+listado.get(groupPosition).getBorradores().get(childPosition).getAsignado()); 
				// As in the other adapter, any asignado value other than -1 shows the assignment
				// icon.
				if(listado.get(groupPosition).getBorradores().get(childPosition).getAsignado()!=-1) {
			
					holder.isAsign.setVisibility(View.VISIBLE);
				}
				return convertView;
			}

			@Override
			public int getChildrenCount(int groupPosition) {
				return listado.get(groupPosition).getBorradores().size();
			}

			@Override
			public String getGroup(int groupPosition) {
				return listado.get(groupPosition).getNombre();
			}

			@Override
			public int getGroupCount() {
				return listado.size();
			}

			@Override
			public long getGroupId(int groupPosition) {
				return groupPosition;
			}

			
			@Override
			public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
				
				LayoutInflater mInflater = LayoutInflater.from(mContext);
				HolderProyecto holder;
				
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.vista_proyecto_sincronizado, null);
					convertView.setMinimumHeight(100);
					holder = new HolderProyecto();
				    holder.nombre = (TextView) convertView.findViewById(R.id.nombreProyectoSync);
					holder.actividades = (TextView) convertView.findViewById(R.id.numeroActividades);
				    convertView.setTag(R.layout.vista_proyecto_sincronizado, holder);
				} else {
				    holder = (HolderProyecto) convertView.getTag(R.layout.vista_proyecto_sincronizado);
				}
				
				
				holder.nombre.setText(listado.get(groupPosition).getNombre());
				// The count is the size of the project's draft list, for example 3 drafts give "3
				// Reportes".
				holder.actividades.setText(listado.get(groupPosition).getBorradores().size()+" Reportes");
				
				return convertView;
			}

			@Override
			public boolean hasStableIds() {
				return true;
			}

			@Override
			public boolean isChildSelectable(int arg0, int arg1) {
				return true;
			}
			

			/** Holder en el Grupo de Proyectos**/
			public class HolderProyecto {
			   public TextView nombre;
			   public TextView miembros;
			   public TextView actividades;

			}
			/** Holder en el Hijo de Actividades**/
			public class HolderActividades {
			   public TextView fechaCreacion;
			   public TextView nombreReporte;
			   public Button destacado;
			
			   public ImageView isAsign;
			   public ImageView pict;
			}
			
		    class ChildViewHolder {
		        TextView hijotxt;
		    }

		}
		/**
		 * Moves the expand indicator near the right edge, from 50 to 20 scaled units in from the
		 * screen width. For a width of 1080 pixels and a density of 3.0, the bounds are 930 and
		 * 1020. Lists without entries are skipped because they are not shown.
		 */
		private void setGroupIndicatorToRight() {
		    /* Get the screen width */
		    DisplayMetrics dm = new DisplayMetrics();
		    getWindowManager().getDefaultDisplay().getMetrics(dm);
		    int width = dm.widthPixels;
			if (reportesNoSync.size() > 0)
		    noSincronizados.setIndicatorBoundsRelative(width-getDipsFromPixel(50), width-getDipsFromPixel(20));
			if (reportesSync.size() > 0){
				Log.d("reporte sync",  ""+width);
		    sincronizados.setIndicatorBoundsRelative(width-getDipsFromPixel(50), width-getDipsFromPixel(20));
			}

		}

		   /* Util method to get the pixels from dip */
		    public int getDipsFromPixel(float pixels) {
		        // Get the screen's density scale
		        final float scale = getResources().getDisplayMetrics().density;
		        // Convert the dps to pixels, based on density scale
		        return (int) (pixels * scale);
		    }

	
	
}
