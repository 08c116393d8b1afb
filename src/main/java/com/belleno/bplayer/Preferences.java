/*
 * Reads the player's boolean options from the default shared preferences, each false until set;
 * MusicService and MyIntentReceiver query them on each track change or broadcast.
 */
package com.belleno.bplayer;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Preferences {
	public SharedPreferences shared;
	
	public boolean getLoop() {
		return shared.getBoolean("LOOP", false);
	}
	
	public boolean getAutoRemove() { return shared.getBoolean("AUTOREMOVE", false); }
	
	public boolean getRandom() {
		return shared.getBoolean("RANDOM", false);
	}
	
	public boolean getPauseOnVolumeZero() {
		return shared.getBoolean("PAUSEZERO", false);
	}
	
	public Preferences(Context context) {
		this.shared = PreferenceManager.getDefaultSharedPreferences(context);
	}
}
