package com.garsano.go7form;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.garsano.go7form.dataModels.DatosGo7XMLTotal;

/**
 * Alarma repetida que arranca BGIntentService para guardar la posicion del usuario en segundo
 * plano. La alarma se guarda en la clase, asi cancelarAlarma() la anula desde cualquier instancia.
 */
public class BGAlarmReceiver extends BroadcastReceiver {

	public static final long INTERVALO = AlarmManager.INTERVAL_FIFTEEN_MINUTES;
	private static AlarmManager alarmManager;
	private static PendingIntent alarmIntent;

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent servicio = DatosGo7XMLTotal.msgIntent;
		if (servicio == null) {
			servicio = new Intent(context, BGIntentService.class).putExtra("iteraciones", 10);
		}
		context.startService(servicio);
	}

	/**
	 * @param despertar si la alarma despierta al dispositivo
	 */
	public void setAlarma(Context context, boolean despertar) {
		alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, BGAlarmReceiver.class);
		alarmIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
		alarmManager.setRepeating(despertar ? AlarmManager.ELAPSED_REALTIME_WAKEUP : AlarmManager.ELAPSED_REALTIME,
				SystemClock.elapsedRealtime() + INTERVALO, INTERVALO, alarmIntent);
	}

	public void cancelarAlarma() {
		if (alarmManager != null && alarmIntent != null) {
			alarmManager.cancel(alarmIntent);
		}
		alarmIntent = null;
	}
}
