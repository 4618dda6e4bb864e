package com.pelnoria.speakchinese;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;

import java.util.Calendar;

// This is an Activity class to set up a repeating alarm
public class AddAlarmActivity extends Activity {
     
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.flashcardmain);
    }
    
    public static void addAlarm(Context context) {
        // Applies settings.xml defaults only on first run, so the reads below find stored values.
        PreferenceManager.setDefaultValues(context, R.xml.settings, false);
        int exactNotificationTime = 
           			BroadcastReceiverAlarm.loadStringAsInt(context, "notificationTime", 14);
        int secondsPerHour = 60 * 60;
        // Default 14 gives 14 * 3600 = 50400 seconds, which is 14:00 local time.
        long secondsPastMidnight = exactNotificationTime * secondsPerHour;
        // get a Calendar object with current time
        Calendar cal = Calendar.getInstance(); 

        cal.set(Calendar.HOUR_OF_DAY, 0);  //set to midnight
        cal.set(Calendar.MINUTE, 0);  //set to midnight
        cal.set(Calendar.SECOND, 0);  //set to midnight
        long startNow = cal.getTimeInMillis();
        
        
 
        // A past start (hour already gone today) makes the first alarm fire at once.
        long startTime = startNow + secondsPastMidnight*1000;
 
        // create a PendingIntent that will perform a broadcast
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, BroadcastReceiverAlarm.class);
        Boolean notificationOnOff = BroadcastReceiverAlarm.loadNotificationOnOff(context, "notificationOnOff");
        if (notificationOnOff) {
        	// Same intent and request code 0 each call, so calling again replaces the earlier
        	// alarm.
        	PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        	am.setRepeating(AlarmManager.RTC_WAKEUP, startTime, AlarmManager.INTERVAL_DAY, pendingIntent);
        }
    }
}
