/*
 * Posts and cancels this app's notifications through the system NotificationManager, each with the
 * launcher icon and the app name as its title. The three show methods differ in what happens on
 * tap. The status version sets no content intent and no sound defaults. The other two open an
 * activity with the given Uri as its data and play the default sound.
 */
package com.bralalin.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.bralalin.desafinado.MainActivity;
import com.bralalin.desafinado.R;

/**
 * Builds notifications from the legacy Notification fields plus title, text and content intent;
 * reusing an id replaces the notification already shown.
 */
public class NotificationUtils {
	public static void showStatusNotification(Context context, int id, String tickerText) {
		NotificationManager nm = (NotificationManager)context.
				getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification();
		notification.icon = R.drawable.ic_launcher;
		notification.tickerText = tickerText;
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification = Notification.Builder.recoverBuilder(context, notification)
				.setContentTitle(context.getResources().getString(R.string.app_name))
				.setContentText(tickerText).setContentIntent(null).build();
		nm.notify(id, notification);
	}
	
	/**
	 * When tapped, opens MainActivity with action as the intent data.
	 */
	public static void showNotification(Context context, int id, String message, Uri action ) {
	
		Intent intent = new Intent();
		intent.setData(action);
		intent.setClass(context, MainActivity.class);

        NotificationManager nm = (NotificationManager)context
        	.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification();
        notification.icon = R.drawable.ic_launcher;
        notification.tickerText = message;
        notification.defaults = Notification.DEFAULT_SOUND;
        notification.audioStreamType = Notification.STREAM_DEFAULT;
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        // Using the notification id as the request code keeps the PendingIntents of different ids
        // apart; FLAG_UPDATE_CURRENT lets a repeat of an equal intent refresh its extras.
        PendingIntent pi = PendingIntent.getActivity(context, 
        		id, 
        		intent, 
        	    PendingIntent.FLAG_UPDATE_CURRENT );
        notification = Notification.Builder.recoverBuilder(context, notification)
        		.setContentTitle(context.getResources().getString(R.string.app_name))
        		.setContentText(message).setContentIntent(pi).build();
	
        nm.notify(id, notification);
	}

	/**
	 * 显示通知栏消息(自定义)
	 */
	public static void showNotification(Context context, int id, String message, Uri action, Class<?> targetClass, int flags) {
		// Works like the Uri-only version, but opens targetClass and ORs the caller's flags into
		// FLAG_UPDATE_CURRENT; passing 0 keeps the plain behavior.
		Intent intent = new Intent();
		intent.setClass(context, targetClass);
		intent.setData(action);

		NotificationManager nm = (NotificationManager)context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification();
		notification.icon = R.drawable.ic_launcher;
		notification.tickerText = message;
		notification.defaults = Notification.DEFAULT_SOUND;
		notification.audioStreamType = Notification.STREAM_DEFAULT;
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		PendingIntent pi = PendingIntent.getActivity(context,
				id,
				intent,
				PendingIntent.FLAG_UPDATE_CURRENT | flags);
		notification = Notification.Builder.recoverBuilder(context, notification)
				.setContentTitle(context.getResources().getString(R.string.app_name))
				.setContentText(message).setContentIntent(pi).build();

		nm.notify(id, notification);
	}
	
	/**
	 * Removes the notification this app posted under id; an id with no notification is ignored.
	 */
	public static void cancelNotification(Context context, int id) {
        NotificationManager nm = (NotificationManager)context
    		.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(id);
    }
	
	/**
	 * Removes every notification this app has posted.
	 */
	public static void cancelAllNotification(Context context ){
		NotificationManager nm = (NotificationManager)context
        .getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancelAll();
	}

}
