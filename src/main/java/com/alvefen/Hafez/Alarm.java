/*
 * Keeps a single repeating wake-up alarm and checks for new messages each time it fires, posting a
 * notification when any arrive. The static CA acts as a guard, so repeated CreateAlaram calls
 * schedule only one alarm. Any later call reschedules only after DestroyAlaram has cancelled the
 * alarm and cleared CA. Every check, whether from the first creation or from each broadcast, goes
 * through CheckMessages.
 */
package com.alvefen.Hafez;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Alarm extends BroadcastReceiver {
	 @Override
	 public void onReceive(Context context, Intent intent) {
	  CheckMessages(context);
	 }

	 private int parseIntOrZero(String value){
		 int i=0;
		 try{
			 i=Integer.parseInt(value);
		 }catch (Exception e) {
		 }
		 return i;
	 }
	 /**
	  * Non-null only while an alarm is scheduled.
	  */
	 public static Alarm CA;
	 
	 public static void CreateAlaram(Context c){
		 if(CA==null)
		 {
			 CA=new Alarm();
			 CA.SetAlarm(c);
			 // Checks once right away instead of waiting for the first broadcast.
			 CheckMessages(c);
		 }
	 }
	 
	 public static void DestroyAlaram(Context c){
		 if(CA!=null)
			 {
			 	CA.CancelAlarm(c);
			 	CA=null;
			 }
	 }
	 
	 /**
	  * Fires every 30 minutes starting now, waking the device.
	  */
	 private void SetAlarm(Context context){
		  AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		  Intent i = new Intent(context, Alarm.class);
		  PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, 0);
		  long intervals=AlarmManager.INTERVAL_HALF_HOUR;
		  am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), intervals, pi);
	 }
	 public void CancelAlarm(Context context)
	 {
	  Intent intent = new Intent(context, Alarm.class);
	  // This rebuilds the same component intent with request code 0, which matches the
	  // PendingIntent created in SetAlarm, so cancel removes that alarm.
	  PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
	  AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
	  alarmManager.cancel(sender);
	 }
	 
	 private static void CheckMessages(final Context context){
		 try{
			 
			 Messages.CheckMessages(context, new Messages.MessageEvent() {
				
				@Override
				public void Added(int C) {

					 // A count of zero or less posts nothing, which leaves any earlier
					 // notification in place.
					 if(C>0){
						 Notification notification = new Notification(R.drawable.icon, "publisher.example", System.currentTimeMillis());
						 Intent notificationIntent = new Intent(context, AlvefenBooks.class);
						 // This extra tells the opened activity that it was launched from the
						 // notification.
						 notificationIntent.putExtra("CheckMessages",true);
						 PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
						   notificationIntent, 0);
						 String M=C + " "	+ context.getString(R.string.NewMessage);
						 notification.setLatestEventInfo(context, context.getString(R.string.NewMess),M , contentIntent);
						 // The notification is ongoing and cannot be swiped away.
						 notification.flags|=(Notification.FLAG_NO_CLEAR|Notification.FLAG_ONGOING_EVENT);
						 NotificationManager notifier = (NotificationManager) context
						   .getSystemService(Context.NOTIFICATION_SERVICE);
						 // A fixed tag and id of 1 make each new notification replace the previous
						 // one rather than stack.
						 notifier.notify(context.getResources().getString(R.string.engapptitle), 1,
						   notification);

					 }
				}
			});

		 }catch (Exception e) {
		 }
	 }
	 
	}
