/*
 * Shows one image full screen, decoded from a file whose name arrives in the intent extra "path"
 * and is resolved under DatosGo7XMLTotal.path. onCreate hides the action bar, makes the on-screen
 * button close the activity, decodes the image through getimage and puts it in the ImageView. The
 * back key also closes the screen. A timed helper opens Main after two seconds, and a GPS check
 * offers the location settings screen under request code 5, which onActivityResult matches.
 */
package com.garsano.go7form;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.garsano.go7form.dataModels.DatosGo7XMLTotal;

import java.io.IOException;

public class ImageFullScreen extends Activity{

	
	private ImageView imagen;
	private Button volver;
	private Context mContext = this;
	
	/** Called when the activity is first created. */
	
	/**
	 * En el onCreate se carga la vista y se inicia todo lo necesario
	 */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Window features must be requested before setContentView, or Android throws, so this
        // comes first.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        getActionBar().hide();
        
        setContentView(R.layout.image_full_screen);
        volver = (Button)findViewById(R.id.botonVolverImagenFullScreen);
        volver.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
				
			}
		});
        
        
        String path = getIntent().getStringExtra("path");
        
       imagen=(ImageView)findViewById(R.id.imagenFullScreen);
       // If decoding fails, b stays null and setImageBitmap(null) leaves the view empty.
       Bitmap b = null;
        try {
			b=getimage(path);
		} catch (IOException e) {
			e.printStackTrace();
		}
        imagen.setImageBitmap(b);
   
    }
    
    /**
	 * Si pulsa hacia atrás con el móvil
	 */
	public boolean onKeyDown (int keyCode, KeyEvent event){
		boolean salir = false;
	    // Returning true consumes the back press after finishing; other keys get the default
	    // handling.
	    if (keyCode == KeyEvent.KEYCODE_BACK)
	    {
	    		finish();
	    		salir=true;
	    }
	    else
	    {
	    	salir = super.onKeyDown(keyCode, event);
	    }
	    
	    return salir;
	}
    
    public Bitmap getimage(String path) throws IOException {
    	 
    	   BitmapFactory.Options opt = new BitmapFactory.Options();
    	 
    	   // A sample size of 1 decodes at full resolution, with no downscaling.
    	   opt.inSampleSize = 1;

    	 	    	  	    
    	   String ruta = DatosGo7XMLTotal.path+ "/"+path;
    	   // decodeFile returns null rather than throwing when the file is missing or can't be
    	   // decoded.
    	   Bitmap bmp = BitmapFactory.decodeFile(ruta, opt);
    	   
    	   return bmp;
    	   
    	  
    	  }
    public void timer(){
    	Thread t=new Thread(){
    		
    		public void run(){
    			try{
    				// The sleep runs off the UI thread; the finally block opens Main and closes
    				// this screen even if the sleep is interrupted.
    				sleep(2000);
    			}catch(InterruptedException e){
    				e.printStackTrace();
    			}finally{
    				Intent intent=new Intent(ImageFullScreen.this,Main.class);
    				finish();
    				startActivity(intent);
    			}
    		}
    	
    	};
    	t.start();
    }
    
    public void isGPSEnable(){
    	
    	LocationManager locationManager = (LocationManager)this.getSystemService(Context.LOCATION_SERVICE);
    	// Only the GPS provider is checked, so network location being on still shows the dialog.
    	boolean isEnable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    	if(!isEnable){
    		final Dialog dialogo = new Dialog(mContext);
    		dialogo.requestWindowFeature(Window.FEATURE_NO_TITLE);
    		
    		dialogo.setContentView(R.layout.dialogo2botones);
    		// With both flags off, neither the back key nor an outside touch closes the dialog;
    		// only its two buttons do.
    		dialogo.setCancelable(false);
    		dialogo.setCanceledOnTouchOutside(false);
    		
    		Button aceptar = (Button)dialogo.findViewById(R.id.botonAceptar);
    		Button cancelar = (Button)dialogo.findViewById(R.id.botonCancelar);
    		
    		aceptar.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialogo.dismiss();
					Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					// Request code 5 is the value onActivityResult checks when the settings screen
					// returns.
					startActivityForResult(intent,5);
				}
			});
    		
    		cancelar.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialogo.dismiss();
				
				}
			});
    		dialogo.show();
    		
    	}
    }
    
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	  if (requestCode == 5) {
    	    // Returning from the location settings screen
    	    if (resultCode == RESULT_CANCELED) {
    	    String gpsProviderStr = android.provider.Settings.Secure.getString(this.getContentResolver(),
    	    android.provider.Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
    	      if (gpsProviderStr != null) {
    	        // The switch has only a default branch, so every length returns here.
    	        switch (gpsProviderStr.length()) {
    	          default:
    	            return;
    	          }
    	      }
    	    }
       }
	}
    
}
