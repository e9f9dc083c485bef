package com.garsano.go7form;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import java.util.Date;

/**
 * Lanza la camara (peticion 100) sobre la Activity que se pasa. El resultado lo recoge
 * Actividad_detalle en onCameraIntentResult con la fecha de inicio y la Uri prevista; la subclase
 * muestra la foto en onPhotoUriFound.
 */
public abstract class CameraIntentHelperActivity extends FragmentActivity {

	public static final int CAMERA_REQUEST = 100;

	protected static Date dateCameraIntentStarted = null;
	protected static Uri preDefinedCameraUri = null;
	protected static Uri photoUri = null;
	protected static Uri photoUriIn3rdLocation = null;
	protected static int rotateXDegrees = 0;

	public void startCameraIntent(Context context) {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			Toast.makeText(context, context.getString(R.string.error_sd_card_not_mounted), Toast.LENGTH_LONG).show();
			return;
		}
		try {
			dateCameraIntentStarted = new Date();
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.TITLE, "foto_" + dateCameraIntentStarted.getTime());
			preDefinedCameraUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			Actividad_detalle.dateCameraIntentStarted = dateCameraIntentStarted;
			Actividad_detalle.preDefinedCameraUri = preDefinedCameraUri;
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			if (preDefinedCameraUri != null) {
				intent.putExtra(MediaStore.EXTRA_OUTPUT, preDefinedCameraUri);
			}
			((Activity) context).startActivityForResult(intent, CAMERA_REQUEST);
		} catch (Exception e) {
			Toast.makeText(context, context.getString(R.string.error_could_not_take_photo), Toast.LENGTH_LONG).show();
		}
	}

	/** Shows the photo found at photoUri. */
	protected abstract void onPhotoUriFound();
}
