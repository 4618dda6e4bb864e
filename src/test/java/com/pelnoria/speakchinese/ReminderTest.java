/*
 * Checks the daily reminder: the settings screen stores the hour and reschedules the alarm, a
 * single repeating alarm at that hour targets the alarm receiver, firing it posts a notification
 * that opens the flashcard, and a boot broadcast schedules the alarm as well. The tests share the
 * application's alarm and notification services through their shadows. Each test fires the alarm's
 * PendingIntent by hand, then idles the main looper so the receiver runs before the assertions.
 * The default hour is 14, and turning the switch off stops both the scheduling and the posting.
 */
package com.pelnoria.speakchinese;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
	private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	/**
	 * commit is used rather than apply, so the value is stored before the next call reads it.
	 */
	private void set(String key, boolean value) {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(key, value).commit();
	}

	/** Takes the daily alarm, checks its hour and fires it as AlarmManager would. */
	private PendingIntent fireDailyAlarm(int hour) throws Exception {
		ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
		// The hour is read in the local time zone, which is the zone the alarm was set in.
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.getTriggerAtMs());
		assertEquals(hour, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(0, at.get(Calendar.MINUTE));
		assertEquals(BroadcastReceiverAlarm.class.getName(),
				shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		// send only delivers the broadcast, and the receiver runs once the looper is idled.
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		return alarm.operation;
	}

	@Test
	public void settingsStoreTheHourShowItsLabelAndMoveTheAlarm() throws Exception {
		Flashcard flashcard = Robolectric.setupActivity(Flashcard.class);
		shadowOf(flashcard).clickMenuItem(0);
		Intent started = shadowOf(flashcard).getNextStartedActivity();
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, started).setup().get();
		assertTrue(settings.findPreference("notificationOnOff") instanceof CheckBoxPreference);
		assertTrue(settings.findPreference("sound") instanceof CheckBoxPreference);
		assertTrue(settings.findPreference("quizMode") instanceof CheckBoxPreference);
		ListPreference hour = (ListPreference) settings.findPreference("notificationTime");
		// 2 pm is the default shown, matching the 14:00 alarm the other tests expect.
		assertEquals("2 pm", hour.getEntry());

		// Setting the value stores the string "18", changes the summary to 6 pm and moves the
		// alarm to 18:00.
		hour.setValue("18");
		assertEquals("18", PreferenceManager.getDefaultSharedPreferences(app).getString("notificationTime", null));
		assertEquals("6 pm", hour.getSummary());
		fireDailyAlarm(18);
	}

	@Test
	public void theDailyAlarmPostsTheReminderOnlyWhileSwitchedOn() throws Exception {
		AddAlarmActivity.addAlarm(app);
		PendingIntent daily = fireDailyAlarm(14);
		Notification notification = shadowOf(notifications).getNotification(1);
		assertEquals("Learn Chinese with Li Notification", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Click to get your word of the day!", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// Sound is off by default, so the DEFAULT_SOUND bit is clear.
		assertEquals(0, notification.defaults & Notification.DEFAULT_SOUND);
		Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
		assertTrue(shadowOf(notification.contentIntent).isActivityIntent());
		assertEquals(Flashcard.class.getName(), opens.getComponent().getClassName());

		set("sound", true);
		// Scheduling and firing again with sound on replaces notification 1, now with the sound
		// bit set.
		AddAlarmActivity.addAlarm(app);
		fireDailyAlarm(14);
		assertEquals(Notification.DEFAULT_SOUND,
				shadowOf(notifications).getNotification(1).defaults & Notification.DEFAULT_SOUND);

		notifications.cancelAll();
		set("notificationOnOff", false);
		AddAlarmActivity.addAlarm(app);
		assertNull(shadowOf(alarms).getNextScheduledAlarm());
		// The older PendingIntent still fires, but with the switch off the receiver posts nothing,
		// so the switch is also checked on delivery.
		daily.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, shadowOf(notifications).size());
	}

	@Test
	public void bootSchedulesTheDailyAlarm() throws Exception {
		// The boot broadcast on its own, with no activity opened, is enough to schedule the 14:00
		// alarm.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		fireDailyAlarm(14);
	}
}
