/*
 * Shows the settings screen built from R.xml.settings. While the screen is in the foreground, each
 * stored preference change refreshes the list summaries and reschedules the alarm through
 * AddAlarmActivity.addAlarm.
 */
package com.pelnoria.speakchinese;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

public class SettingsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
        // Passing false writes the XML defaults only once, so values the user has already chosen
        // are kept.
        PreferenceManager.setDefaultValues(this, R.xml.settings, false);       
	}

    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and removed in onPause, so changes are handled only while this screen is
        // visible.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onPause() {
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }
    
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPrefs, String key){
    	// This summary is refreshed on every change, whatever the key, so "notificationTime" must
    	// name a ListPreference on this screen.
    	setSummary("notificationTime");
    	
    	//Refresh the summary of a changed list preference
        Preference pref = findPreference(key);
        if(pref instanceof ListPreference) {
          setSummary(key);
        }
        // A new hour, or notifications switched on, takes effect without a reboot.
        AddAlarmActivity.addAlarm(this);
    }
    
    public void setSummary(String key) {
    	SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
    	// The cast requires key to belong to a ListPreference.
    	ListPreference listPref = (ListPreference) findPreference(key);          
        String selectedValue = sharedPrefs.getString(key, null);
       
        // With no stored value the summary falls back to "2 pm"; otherwise it shows the label of
        // the chosen entry.
        if(selectedValue == null) {
	        listPref.setSummary("2 pm");
        } else {
	        listPref.setSummary(listPref.getEntry());
        } 
    }
}
