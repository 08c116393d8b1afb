package com.belleno.bplayer;

import android.util.Log;

/**
 * Small helpers shared by the player: the debug log and the time labels.
 */
public class Data {

	/**
	 * Writes to the debug log while BuildConfig.DEBUG is on.
	 */
	public static void log(String message) {
		if (BuildConfig.DEBUG)
			Log.d("BPLAYER", message);
	}

	/**
	 * Minutes and seconds of a time in milliseconds, e.g. 185000 gives "3:05".
	 */
	public static String msToString(int ms) {
		int seconds = ms / 1000;
		return (seconds / 60) + ":" + String.format("%02d", seconds % 60);
	}
}
