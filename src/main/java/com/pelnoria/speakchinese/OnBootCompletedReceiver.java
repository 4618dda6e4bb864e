/*
 * On any received broadcast, schedules through AddAlarmActivity.addAlarm using the receiving
 * context.
 */
package com.pelnoria.speakchinese;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class OnBootCompletedReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {		
			AddAlarmActivity.addAlarm(context);			
	}
}
