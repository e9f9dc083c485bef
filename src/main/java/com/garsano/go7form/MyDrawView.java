package com.garsano.go7form;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Vista transparente para dibujar con el dedo (firmas y croquis). El padre guarda su dibujo como PNG.
 */
public class MyDrawView extends View {

	private final Path trazo = new Path();
	private final Paint pincel = new Paint();
	private boolean ispainEnabled = true;

	public MyDrawView(Context context) {
		super(context);
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		setBackgroundColor(Color.TRANSPARENT);
		pincel.setAntiAlias(true);
		pincel.setColor(Color.BLACK);
		pincel.setStyle(Paint.Style.STROKE);
		pincel.setStrokeJoin(Paint.Join.ROUND);
		pincel.setStrokeCap(Paint.Cap.ROUND);
		pincel.setStrokeWidth(6f);
	}

	public void setIspainEnabled(boolean ispainEnabled) {
		this.ispainEnabled = ispainEnabled;
	}

	public void clear() {
		trazo.reset();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawPath(trazo, pincel);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!ispainEnabled) {
			return false;
		}
		// Mientras se dibuja el formulario no se desplaza
		getParent().requestDisallowInterceptTouchEvent(true);
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				trazo.moveTo(event.getX(), event.getY());
				break;
			case MotionEvent.ACTION_MOVE:
				trazo.lineTo(event.getX(), event.getY());
				break;
			default:
				break;
		}
		invalidate();
		return true;
	}
}
