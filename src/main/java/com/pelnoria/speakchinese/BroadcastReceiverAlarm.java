/*
 * Receives the repeating alarm broadcast and turns it into a status-bar notification whose tap
 * opens the flashcard screen, and also holds static helpers over the default SharedPreferences
 * that the alarm setup reads too. Delivery checks the on/off preference again, so switching
 * notifications off stops posting even while an alarm is still scheduled.
 */
package com.pelnoria.speakchinese;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class BroadcastReceiverAlarm extends BroadcastReceiver {

     
	@Override  
    public void onReceive(Context context, Intent intent) {  
		// Each alarm firing posts at most one notification.
		showNotification(context);
        
	}
	
	 /**
	  * Writes an int under the given key; commit writes it synchronously before returning.
	  */
	 public static void saveIndex(Context context, String key, int value)
	    {
	         SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
	         SharedPreferences.Editor editor = pref.edit();
	         editor.putInt(key, value);
	         editor.commit();
	    }

	    public static int loadIndex(Context context, String key)
	    {
	         SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
	         // An absent key yields 0.
	         int value = pref.getInt(key, 0);
	         return value;
	    }

	    /**
	     * Reads a preference stored as text and parses it, e.g. "9" gives 9; a missing key, or
	     * text such as "abc" that fails to parse, leaves defaultValue.
	     */
	    public static int loadStringAsInt(Context context, String key, int defaultValue) {
	        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
	        String prefValue = pref.getString(key, null);
	        int value = defaultValue;
	        if (prefValue != null) {
	            try {
	                value = Integer.parseInt(prefValue); 
	            } catch (NumberFormatException e) {} // no need to assign 'value'
	        }
	        return value;
	    }

	  
	private void showNotification(Context context) {
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		int icon = R.drawable.icon;
		long when = System.currentTimeMillis();
		CharSequence message = "Click to get your word of the day!";
		Notification notification = new Notification(icon, message, when);
		// Auto-cancel removes the notification once the user taps it.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		CharSequence contentTitle = "Learn Chinese with Li Notification";
		    
		
		Intent notificationIntent = new Intent(context, Flashcard.class);
		notificationIntent.putExtra("message", message);
		// SINGLE_TOP reuses a Flashcard instance already on top of its task instead of stacking a
		// new one.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
		    
		    
		//Sound code
		Boolean sound = loadSound(context, "sound");
		// Default sound is added only when the "sound" preference is true.
		if (sound) {
			notification.defaults |= Notification.DEFAULT_SOUND;
		    }
		    notification.setLatestEventInfo(context, contentTitle, message, contentIntent);
		    
		    Boolean notificationOnOff = loadNotificationOnOff(context, "notificationOnOff");
		    if (notificationOnOff) {
		        	// The fixed id 1 means each new notification replaces the one still showing.
		        	mNotificationManager.notify(1, notification);
		    }
		}
	    
    

    public static boolean loadSound(Context context, String key) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // Reads the fixed "sound" key, false when unset.
        boolean value = pref.getBoolean("sound", false);
        return value;        
}
    public static boolean loadNotificationOnOff(Context context, String key) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        boolean value = pref.getBoolean("notificationOnOff", false);
        return value;        
}
    
}
