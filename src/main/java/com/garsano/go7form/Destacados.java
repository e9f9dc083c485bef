/*
 * Shows the user's highlighted projects in two expandable lists, pending and done, loaded from
 * DatosGo7XMLTotal.db; each project is a group and its drafts (getBorradores) are its children.
 * Tapping a draft writes it into DatosGo7XMLTotal's static fields, opens Actividad_detalle and
 * finishes this screen. When one list is empty it is hidden and the other takes its height; when
 * both are empty a blocking dialog is shown instead. The back key and the back button both go to
 * Main rather than to the previous screen.
 */
package com.garsano.go7form;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsano.go7form.dataModels.DatosActividades;
import com.garsano.go7form.dataModels.DatosGo7XMLTotal;
import com.garsano.go7form.dataModels.DatosProyectos;

import java.util.ArrayList;

@SuppressLint("NewApi") public class Destacados extends Activity {
	/**
	 * Last group position tapped in the pending list. It starts at -1, meaning no tap yet;
	 * grupoSync plays the same part for the done list and starts at 0.
	 */
	private int grupoNoSync = -1;
    private int grupoSync;

    private Context mContext;

	private ArrayList<DatosProyectos> pendientes;
	private ArrayList<DatosProyectos> realizados;
	
	private Button ordenarAlf;
	private Button ordenarFecha;
	private Button botonVolver;
	
	private pendientesAdapter adapterPendientes;
	private realizadosAdapter adapterRealizados;

	private ExpandableListView destacadosPendientes,destacadosRealizados;
	private RelativeLayout Pendientes,Realizados;
	
	/**
	 * Height 0 with weight 0.74, built in onCreate, so the single remaining list is sized by
	 * weight. A weight only takes effect inside a LinearLayout parent.
	 */
	private LinearLayout.LayoutParams param;
	

	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The layout has to be set before any findViewById call, or every lookup below returns
        // null.
        setContentView(R.layout.destacados);
        mContext = this;
        
        ordenarFecha=(Button)findViewById(R.id.filtroFechaDestacados);
        ordenarAlf=(Button)findViewById(R.id.filtroAlfDestacados);
        
        // Both lists are loaded once, here. The adapters hold these same list objects, so the
        // positions passed to the click listeners index straight into pendientes and realizados.
        pendientes = DatosGo7XMLTotal.db.cargarDestacadosPendientes();
        realizados = DatosGo7XMLTotal.db.cargarDestacadosRealizados();
        
        Pendientes=(RelativeLayout)findViewById(R.id.cabeceraPendientes);
        Realizados=(RelativeLayout)findViewById(R.id.cabeceraRealizados);
        
        destacadosPendientes=(ExpandableListView)findViewById(R.id.listadoDestacadosPendiente);
        destacadosRealizados=(ExpandableListView)findViewById(R.id.listadoDestacadosRealizados);
        
        // setIndicatorBoundsRelative only exists from JELLY_BEAN_MR2 on, so older versions use
        // setIndicatorBounds. For any list that has rows, setGroupIndicatorToRight later replaces
        // these bounds.
        if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR2){
        	
        	destacadosPendientes.setIndicatorBounds(20,0);       	
		    destacadosRealizados.setIndicatorBounds(20,0);
        }
        else{
        	destacadosPendientes.setIndicatorBoundsRelative(20,0);       	
		    destacadosRealizados.setIndicatorBoundsRelative(20,0);
        }
        destacadosPendientes.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            public boolean onGroupClick(ExpandableListView parent, View v,int groupPosition, long id) {
                Log.e("Proyectos Sync", "Pos: "+groupPosition);
                grupoNoSync=groupPosition;
                // Returning false leaves the click unhandled, so the list still expands or
                // collapses the group itself.
                return false;
            }
        });
        
        destacadosPendientes.setOnChildClickListener(new ExpandableListView.OnChildClickListener(){
    		@Override
    		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {    		
    			Log.e("DESTACADOS PENDIENTES", "Dentro en pos: "+childPosition);
    			    		
    			// The selected draft is put in shared static state, which Actividad_detalle reads.
    			// It must be set before startActivity.
    			DatosGo7XMLTotal.currentActivity=pendientes.get(groupPosition).getBorradores().get(childPosition);    		
    			// The id and project name are copied alongside currentActivity so that readers of
    			// DatosGo7XMLTotal can use them without going through the draft.
    			DatosGo7XMLTotal.ID_actividad_actual=DatosGo7XMLTotal.currentActivity.getId();   				
    			DatosGo7XMLTotal.name_proyecto_actual=DatosGo7XMLTotal.currentActivity.getNombre_proyecto();
    			    		
    			Intent i=new Intent(Destacados.this,Actividad_detalle.class);
    			// The receiver gets the constant path value 3 and the destacado flag as true for
    			// every draft opened from either list.
    			i.putExtra("path", 3);
			i.putExtra("destacado", true);
    			// finish() only schedules the teardown, so startActivity below still runs from
    			// this context. This screen is not kept under the detail screen.
    			Destacados.this.finish();
                startActivity(i);                
                // The fade has to be requested right after startActivity, because it applies to
                // the transition that call just began.
                Destacados.this.overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                return false;
    		}
    	});
        
    	destacadosRealizados.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
        public boolean onGroupClick(ExpandableListView parent, View v,int groupPosition, long id) {
            Log.e("Proyectos Sync", "Pos: "+groupPosition);
            grupoSync=groupPosition;
            return false;
        }
    });
    
    destacadosRealizados.setOnChildClickListener(new ExpandableListView.OnChildClickListener(){
		@Override
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {    		
			Log.e("DESTACADOS REALIZADOS", "Dentro en pos: "+childPosition);
			
			// Same steps as the pending listener, but the group and child positions index into
			// realizados.
			DatosGo7XMLTotal.currentActivity=realizados.get(groupPosition).getBorradores().get(childPosition);    		
			DatosGo7XMLTotal.ID_actividad_actual=DatosGo7XMLTotal.currentActivity.getId();   				
			DatosGo7XMLTotal.name_proyecto_actual=DatosGo7XMLTotal.currentActivity.getNombre_proyecto();
			    		
			Intent i=new Intent(Destacados.this,Actividad_detalle.class);
			i.putExtra("path", 3);
			i.putExtra("destacado", true);
			Destacados.this.finish();
            startActivity(i);                
            Destacados.this.overridePendingTransition(R.anim.fadein, R.anim.fadeout);
            return false;
		}
	});
    ordenarAlf.setOnClickListener(new View.OnClickListener() { 
		public void onClick(View v) {
						
		}
	});
	ordenarFecha.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			
		}
	});
	
	// This button does the same as the back key, so both exits lead to Main.
	botonVolver=(Button)findViewById(R.id.botonVolverDestacados);
	botonVolver.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			volver();
		}
	});
	
	param=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,0,0.74f);       
	
	// INVISIBLE rather than GONE keeps the layout's space while the empty-list dialog sits on top
	// of it. No adapter is set in this case.
	if(pendientes.size()==0 && realizados.size()==0){
		Pendientes.setVisibility(View.INVISIBLE);
		Realizados.setVisibility(View.INVISIBLE);
		destacadosPendientes.setVisibility(View.INVISIBLE);
		destacadosRealizados.setVisibility(View.INVISIBLE);
		empty();
	}else{
		if(pendientes.size()>0){
			adapterPendientes = new pendientesAdapter(mContext,pendientes);
        	destacadosPendientes.setAdapter(adapterPendientes);
		} else{
			// The empty section is removed with GONE and the other list gets param, so it grows
			// into the freed height. Its adapter is never created, so it stays null.
			Pendientes.setVisibility(View.GONE);
			destacadosPendientes.setVisibility(View.GONE);
			destacadosRealizados.setLayoutParams(param);
		}
		if(realizados.size()>0){
			adapterRealizados = new realizadosAdapter(mContext,realizados);
        	destacadosRealizados.setAdapter(adapterRealizados);
		}else{
			Realizados.setVisibility(View.GONE);
			destacadosRealizados.setVisibility(View.GONE);
			destacadosPendientes.setLayoutParams(param);
		}
    
	
    }
	setGroupIndicatorToRight();//Se colocan los indicadores de grupo a la derecha
	
	
	}

	@Override
    public void onBackPressed(){
		volver();
	}
	public void volver(){
		Intent i = new Intent(Destacados.this,Main.class);
        // CLEAR_TOP: if Main is already in the task, every activity above it is closed and Main
        // comes to the front. finish() then removes this screen as well.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
	}
	/**
	 * Builds the "nothing highlighted" dialog. Back and outside taps are turned off, so the accept
	 * button, which dismisses it and calls volver, is the only way out.
	 */
	void empty(){
		final Dialog dialogo = new Dialog(Destacados.this);
		dialogo.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogo.setContentView(R.layout.dialogo_listado_vacio);
		// A transparent window background lets the layout's own shape show instead of the default
		// dialog frame.
		dialogo.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		Window window = dialogo.getWindow();
		window.setLayout(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.CENTER);
		dialogo.setCancelable(false);
		dialogo.setCanceledOnTouchOutside(false);
		
		TextView mensaje1 = (TextView)dialogo.findViewById(R.id.mensajeDialogoNoListado);
		mensaje1.setText(getString(R.string.no_report_destacado_actualmente));
		Button aceptar = (Button)dialogo.findViewById(R.id.aceptarDialogoNoListado);
		
        
        aceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogo.dismiss();
				volver();
            }
        });
        
        dialogo.show();
		
	}
	/**
	 * Moves the expand arrow to the right edge: its left bound is 50 dp and its right bound 20 dp
	 * in from the screen width. For example, at 1080 px wide and density 3, the bounds are
	 * 1080-150=930 and 1080-60=1020. Lists with no rows are skipped.
	 */
	private void setGroupIndicatorToRight() {
	    /* Get the screen width */
	    DisplayMetrics dm = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(dm);
	    int width = dm.widthPixels;
	    if(pendientes.size()>0){
	    	destacadosPendientes.setIndicatorBoundsRelative(width - getDipsFromPixel(50), width - getDipsFromPixel(20));
	    }
	    if(realizados.size()>0){
	    	destacadosRealizados.setIndicatorBoundsRelative(width - getDipsFromPixel(50), width - getDipsFromPixel(20));
	    }
	    
	}
	/**
	 * Multiplies by the display density and truncates toward zero. For example, 50 at density 1.5
	 * gives 75, and 15 at 1.5 gives 22.
	 */
	public int getDipsFromPixel(float pixels) {
	    // Get the screen's density scale
	    final float scale = getResources().getDisplayMetrics().density;
	    // Convert the dps to pixels, based on density scale
	    return (int) (pixels * scale);
	}

	
	/**
	 * Adapter for pending projects. Group i is listado.get(i) and its children are that project's
	 * drafts. Group and child ids are plain positions.
	 */
	public class pendientesAdapter extends BaseExpandableListAdapter {

		final Context mContext;
		ArrayList<DatosProyectos> listado=new ArrayList<DatosProyectos>();
		
		public pendientesAdapter(Context context,ArrayList<DatosProyectos> lista) {
	        mContext=context;
	        listado=lista;
		}
		public boolean areAllItemsEnabled()
		{
			return true;
		}
		/**
		 * The child item is the draft's id as text, not the draft object.
		 */
		public String getChild(int groupPosition, int childPosition) {
			return String.valueOf(listado.get(groupPosition).getBorradores().get(childPosition).getId());
		}

		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		/**
		 * Uses the view-holder pattern. A row is inflated only when there is no recycled view to
		 * reuse; its two TextViews are looked up once and kept in a holder stored in the view's
		 * tags. Each call then writes the draft's modification date and key into the holder.
		 */
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			LayoutInflater mInflater = LayoutInflater.from(mContext);
			HolderActividades holder;
            
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.vista_reporte_no_sincronizado, null);
    			holder = new HolderActividades();
    			
    			
    			holder.fechaCreacion =(TextView)convertView.findViewById(R.id.fechaReporteNoSync);
    			holder.nombreReporte =(TextView)convertView.findViewById(R.id.nombreReporteNoSync);
    				
                convertView.setTag(holder);
                // On reuse the holder is read back through this keyed tag, not the plain tag set
                // just above.
                convertView.setTag(R.layout.vista_reporte_no_sincronizado, holder);

            } else {            	
                // A recycled view always came from this same child layout, so the keyed tag holds
                // a HolderActividades.
                holder = (HolderActividades)convertView.getTag(R.layout.vista_reporte_no_sincronizado);
            }
            
            holder.fechaCreacion.setText(listado.get(groupPosition).getBorradores().get(childPosition).getFecha_modificacion());
			holder.nombreReporte.setText(listado.get(groupPosition).getBorradores().get(childPosition).getKey());
			
           
            return convertView;
             
		}

		public int getChildrenCount(int groupPosition) {
			return listado.get(groupPosition).getBorradores().size();
		}

		public String getGroup(int groupPosition) {
			return listado.get(groupPosition).getNombre();
		}

		public int getGroupCount() {
			return listado.size();
		}

		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		/**
		 * The group row shows the project name and, in textoSincronizando, how many drafts the
		 * project has.
		 */
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			LayoutInflater mInflater = LayoutInflater.from(mContext);
            HolderProyecto holder;
            
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.vista_proyecto_no_sincronizado, null);
                // The minimum height is in raw pixels, so it looks smaller on denser screens.
                convertView.setMinimumHeight(100);
    			holder = new HolderProyecto();
    			
    			
    			holder.nombre =(TextView)convertView.findViewById(R.id.nombreProyectoNoSync);	
    			holder.textoSincronizando =(TextView)convertView.findViewById(R.id.textoSincronizandoReportes);
                convertView.setTag(R.layout.vista_proyecto_no_sincronizado, holder);

            } else {            	
                holder = (HolderProyecto)convertView.getTag(R.layout.vista_proyecto_no_sincronizado);
            }
            
            holder.nombre.setText(listado.get(groupPosition).getNombre());
            // String.valueOf is needed because setText(int) would treat the count as a string
            // resource id.
            holder.textoSincronizando.setText(String.valueOf(getChildrenCount(groupPosition)));
           
            return convertView;            
		}

		public boolean hasStableIds() {
			return true;
		}

		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
		
		

	    /**
	     * Holds the group row's views; it is attached to the row under the group layout's id.
	     */
	    public class HolderProyecto {
            public TextView nombre;
            public TextView textoSincronizando;            
    	}

    	public class HolderActividades {
            public TextView fechaCreacion;
            public TextView nombreReporte;
            
    	}
		class ChildViewHolder {
		    TextView hijotxt;                

		}
	}
	/**
	 * Same structure as pendientesAdapter, but it inflates the synced layouts, and the group row
	 * shows only the project name.
	 */
	public class realizadosAdapter extends BaseExpandableListAdapter {

		final Context mContext;
		ArrayList<DatosProyectos> listado=new ArrayList<DatosProyectos>();
		
		public realizadosAdapter(Context context,ArrayList<DatosProyectos> lista) {
	        mContext=context;
	        listado=lista;
		}
		public boolean areAllItemsEnabled()
		{
			return true;
		}
		public String getChild(int groupPosition, int childPosition) {
			return String.valueOf(listado.get(groupPosition).getBorradores().get(childPosition).getId());
		}

		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			LayoutInflater mInflater = LayoutInflater.from(mContext);
			HolderActividades holder;
            
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.vista_reporte_sincronizado, null);
    			holder = new HolderActividades();
    			
    			
    			holder.fechaCreacion =(TextView)convertView.findViewById(R.id.fechaReporteSync);
    			holder.nombreReporte =(TextView)convertView.findViewById(R.id.nombreReporteSync);
    			
    				
                convertView.setTag(holder);
                convertView.setTag(R.layout.vista_reporte_sincronizado, holder);

            } else {            	
                // The keyed tag is read back here, as in the pending adapter; its key is this
                // adapter's child layout id.
                holder = (HolderActividades)convertView.getTag(R.layout.vista_reporte_sincronizado);
            }
            
            holder.fechaCreacion.setText(listado.get(groupPosition).getBorradores().get(childPosition).getFecha_modificacion());
			holder.nombreReporte.setText(listado.get(groupPosition).getBorradores().get(childPosition).getKey());
			
           
            return convertView;
             
		}

		public int getChildrenCount(int groupPosition) {
			return listado.get(groupPosition).getBorradores().size();
		}

		public String getGroup(int groupPosition) {
			return listado.get(groupPosition).getNombre();
		}

		public int getGroupCount() {
			return listado.size();
		}

		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			LayoutInflater mInflater = LayoutInflater.from(mContext);
            HolderProyecto holder;
            
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.vista_proyecto_sincronizado, null);
                convertView.setMinimumHeight(100);
    			holder = new HolderProyecto();
    			
    			
    			holder.nombre =(TextView)convertView.findViewById(R.id.nombreProyectoSync);	
    			
                convertView.setTag(R.layout.vista_proyecto_sincronizado, holder);

            } else {            	
                holder = (HolderProyecto)convertView.getTag(R.layout.vista_proyecto_sincronizado);
            }
            
            // Only nombre is bound here; this adapter's group row has no draft count.
            holder.nombre.setText(listado.get(groupPosition).getNombre());
            
           
            return convertView;            
		}

		public boolean hasStableIds() {
			return true;
		}

		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
		
		

	    public class HolderProyecto {
            public TextView nombre;	
            public TextView miembros;
            public TextView actividades;
            
    	}

    	public class HolderActividades {
            public TextView fechaCreacion;
            public TextView nombreReporte;
            
            
    	}
		class ChildViewHolder {
		    TextView hijotxt;                

		}
	}
}
