/*
 * Walks the user through nine full-screen images in a ViewPager with a CirclePageIndicator, then
 * moves on to Login. The img list feeds MyPagerAdapter, which builds one page view per image.
 * After each pager update, the adapter swaps the indicator and skip button for the start button on
 * the last page. Both buttons call goLogin.
 */
package com.garsano.go7form;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.garsano.go7form.dataModels.DatosGo7XMLTotal;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

/**
 * Pantalla que muestra el uso de la aplicacion a la primera vez que se conecta a la aplicacion
 */
public class Walkthrough extends Activity {

    private ViewPager myPager;
    private Button omitir, empezar;
    private ArrayList<Integer> img;
    private MyPagerAdapter adapter;
    private CirclePageIndicator titleIndicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.walkthrough);


        myPager = (ViewPager) findViewById(R.id.pagerWalkthrough);
        // The image list must be filled before the adapter is created, because getCount and
        // instantiateItem read img.
        rellenarImagenesWalkthroug();
        adapter = new MyPagerAdapter();
        myPager.setAdapter(adapter);

        titleIndicator = (CirclePageIndicator) findViewById(R.id.pager);

        // The pager already has its adapter at this point, and the indicator takes its page count
        // from that adapter.
        titleIndicator.setViewPager(myPager);

        omitir = (Button) findViewById(R.id.botonOmitirWalkthrough);
        omitir.setTypeface(DatosGo7XMLTotal.avenir_book);
        omitir.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                goLogin();

            }
        });


        empezar = (Button) findViewById(R.id.botonEmpezar);
        empezar.setTypeface(DatosGo7XMLTotal.avenir_book);
        empezar.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                goLogin();

            }
        });

    }

    /**
     * Finishes this screen along with opening Login, so pressing back from Login does not return
     * to the walkthrough.
     */
    public void goLogin() {
        Intent i = new Intent(Walkthrough.this, Login.class);
        finish();
        startActivity(i);
    }


    /**
     * Metodo para meter las imagenes en el array y poder mostrarlas en el walkthrough
     */
    private void rellenarImagenesWalkthroug() {
        img = new ArrayList<>();

        img.add(R.drawable.walkthrough_1);
        img.add(R.drawable.walkthrough_2);
        img.add(R.drawable.walkthrough_3);
        img.add(R.drawable.walkthrough_4);
        img.add(R.drawable.walkthrough_5);
        img.add(R.drawable.walkthrough_6);
        img.add(R.drawable.walkthrough_7);
        img.add(R.drawable.walkthrough_8);
        img.add(R.drawable.walkthrough_9);

    }

    /**
     * Clase para meter en el viewpager la imagen y ver como cambia cuando se desliza o al reves
     */
    private class MyPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return img.size();
        }

        @Override
        public Object instantiateItem(View collection, final int position) {

            LayoutInflater inflater = (LayoutInflater) collection.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent; addView below attaches it to the pager. The image is set
            // as the view's background rather than its source.
            View view = inflater.inflate(R.layout.vista_pager, null);

            ImageView imagen = (ImageView) view.findViewById(R.id.imagen);
            imagen.setBackgroundResource(img.get(position));

            ((ViewPager) collection).addView(view, 0);

            // The page view itself is the key object that isViewFromObject compares and
            // destroyItem removes.
            return view;
        }

        @Override
        public void destroyItem(View arg0, int arg1, Object arg2) {
            ((ViewPager) arg0).removeView((View) arg2);

        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public Parcelable saveState() {
            // The adapter saves no state of its own, which matches the empty restoreState below.
            return null;


        }

        /**
         * Runs after every pager update. With nine images, reaching index 8 hides the indicator
         * and skip button and shows the start button; any earlier page reverses that.
         */
        @Override
        public void finishUpdate(View arg0) {

             /*Comprobar que ver si se muestra el boton empezar o se sigue viendo un circulo indicando la pagina del walkthrough*/
            if (myPager.getCurrentItem() == (getCount() - 1)) {

                titleIndicator.setVisibility(View.GONE);
                empezar.setVisibility(View.VISIBLE);
                omitir.setVisibility(View.GONE);
            } else {
                titleIndicator.setVisibility(View.VISIBLE);
                empezar.setVisibility(View.GONE);
                omitir.setVisibility(View.VISIBLE);
            }

        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {


        }

        @Override
        public void startUpdate(View arg0) {

            Log.e("VIEWPAGER", "startUpdate");
        }

    }

}
