package com.garsano.go7form;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.InputStream;

/**
 * Lectura, reduccion y borrado de las fotos de los formularios.
 */
public class BitmapHelper {

	public static Bitmap readBitmap(Context context, Uri uri) {
		try {
			InputStream in = context.getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (Exception e) {
			Log.e("BitmapHelper", "No se pudo leer " + uri, e);
			return null;
		}
	}

	/**
	 * Reduce la imagen para que su lado mayor mida como mucho maxLado y la gira rotateDegrees.
	 */
	public static Bitmap shrinkBitmap(Bitmap bitmap, int maxLado, int rotateDegrees) {
		float escala = Math.min(1f, (float) maxLado / Math.max(bitmap.getWidth(), bitmap.getHeight()));
		Matrix matrix = new Matrix();
		matrix.postScale(escala, escala);
		matrix.postRotate(rotateDegrees);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	public static void deleteImageWithUriIfExists(Uri uri, Context context) {
		if (uri == null) {
			return;
		}
		if ("file".equals(uri.getScheme())) {
			File file = new File(uri.getPath());
			if (file.exists()) {
				file.delete();
			}
		} else {
			context.getContentResolver().delete(uri, null, null);
		}
	}
}
