/*
 * Builds the settings screen from the XML resource, then adds three list preferences in code: a
 * bass boost level, an equalizer preset chosen from names passed in the launching intent, and an
 * about entry showing the version. The bass and equalizer keys are the ones MusicService's
 * preference listener watches, so changes made here reach the playing audio at once.
 */
package com.belleno.bplayer;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.view.Window;

public class SettingsActivity extends PreferenceActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must come before super.onCreate, because window features can't be requested once the
		// preference list has set the content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);
		
		ListPreference bassLvlPref = new ListPreference(this);
		bassLvlPref.setKey("BASS_LEVEL");
		String[] bassModes = { 
				getString(R.string.disabled),
				getString(R.string.low),
				getString(R.string.medium),
				getString(R.string.moderate),
				getString(R.string.high),
				getString(R.string.extra_high)
			};
		// Stored as strings and parsed to short by MusicService; "0" disables the boost and the
		// others are boost strengths.
		String[] bassValues = {"0", "100", "300", "500", "700", "900"};
		bassLvlPref.setEntries(bassModes);
		bassLvlPref.setEntryValues(bassValues);
		bassLvlPref.setDialogTitle(getString(R.string.bass_boost));
		bassLvlPref.setTitle(getString(R.string.bass_boost));
		bassLvlPref.setDefaultValue("0");
		bassLvlPref.setOrder(2);
		getPreferenceScreen().addPreference(bassLvlPref);
		
		ListPreference listPref = new ListPreference(this);
		listPref.setKey("EQUALIZER");
		// The preset names must arrive in the launching intent under the "PRESETS" extra.
		String[] presets = getIntent().getExtras().getStringArray("PRESETS");
		String[] presetValues = new String[presets.length];
		// Each value is the entry's index as text, so the third name stores "2", which
		// MusicService passes to setPreset, where "0" means off.
		for(int i=0; i<presets.length; i++)
			presetValues[i] = i+"";
		listPref.setEntries(presets);
		listPref.setEntryValues(presetValues);
		listPref.setDialogTitle(getString(R.string.equalizer));
		listPref.setTitle(getString(R.string.equalizer));
		listPref.setDefaultValue("0");
		listPref.setOrder(2);
		getPreferenceScreen().addPreference(listPref);
		
		ListPreference about = new ListPreference(this);
		about.setKey("ABOUT");
		// A single entry whose label is the version string, so opening it shows the version with a
		// done button.
		about.setEntries(new String[] { getVersion() });
		about.setEntryValues(new String[] { "0" });
		about.setDialogTitle(getString(R.string.about));
		about.setTitle(getString(R.string.about));
		about.setDefaultValue("0");
		about.setOrder(4);
		about.setDialogIcon(android.R.drawable.ic_dialog_info);
		about.setNegativeButtonText(getString(R.string.done));
		getPreferenceScreen().addPreference(about);
		
	}
	
	public String getVersion() {
		// These defaults remain if the package lookup fails.
		String versionName = "";
		int versionNumber = 0;
        try {
        	versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        	versionNumber = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;

        } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
        }
        // The version name is followed by the version code in parentheses.
        return getString(R.string.app_name) + " " + getString(R.string.version)+" "+ versionName + " (" + versionNumber +")";
    }
}
