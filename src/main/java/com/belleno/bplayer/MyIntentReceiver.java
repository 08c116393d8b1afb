/*
 * Receives the notification's play, next and previous broadcasts and the audio-becoming-noisy
 * event, and forwards them to the music service of the activity registered through
 * setMainActivityHandler. Until that registration both static fields are null and every broadcast
 * is ignored.
 */
package com.belleno.bplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

public class MyIntentReceiver extends BroadcastReceiver {
	static MainActivity yourMain = null;
	static AudioManager am = null;
    
    @Override
    public void onReceive(Context ctx, Intent intent) {
        String intentAction = intent.getAction();
        if (intentAction != null) { 
        	if(yourMain != null) {
        		// A noisy event pauses only while playing; otherwise it matches none of the
        		// actions below and has no effect.
        		if (yourMain.musicSrv.isPng() && intentAction.equals(android.media.AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
            		yourMain.musicSrv.pausePlayer();
            	}
        		else if (intentAction.equals("com.belleno.bplayer.play")) {
    	            MusicService ms = yourMain.musicSrv;
    	            // Toggle: when not playing, playSong reloads the current track and resumes at
    	            // the saved position.
    	            if(ms.isPng()) ms.pausePlayer();
    	            else ms.playSong();
    	        }
        		else if (intentAction.equals("com.belleno.bplayer.next")) {
    	            MusicService ms = yourMain.musicSrv;
    	            ms.playNext();
    	        }
        		else if (intentAction.equals("com.belleno.bplayer.prev")) {
    	            MusicService ms = yourMain.musicSrv;
    	            ms.playPrev();
    	        }
        	}
        }
        
        // Runs for every received broadcast, whatever its action: with music volume at zero and
        // the preference on, playback pauses.
        if(am != null && am.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
        	if( (yourMain.prefs.getPauseOnVolumeZero()) )
        		yourMain.musicSrv.pausePlayer();
        }
    }
    
    public static void setMainActivityHandler(MainActivity main) {
        yourMain=main;
        am = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
    }
}
