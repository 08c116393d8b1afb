/*
 * Runs music playback in a bound service: an activity hands it a playlist and itself through
 * setList and setContext, then drives it with playSong, playNext, playPrev, pause, stop and seek
 * calls. playSong prepares the track at playingTrack asynchronously, and onPrepared starts it at
 * the saved millisecond position, refreshes the activity's widgets and posts a foreground
 * notification whose buttons broadcast back to MyIntentReceiver. Track index and position live in
 * public fields that the navigation methods, the completion handler and the notification share. An
 * equalizer and a bass boost are attached to the player's audio session and follow the preference
 * values through a change listener.
 */
package com.belleno.bplayer;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.belleno.bplayer.types.Playlist;
import com.belleno.bplayer.types.Song;

import java.util.Random;

public class MusicService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    //media player
    private MediaPlayer player;
    //song list
    private Playlist songs;
    //binder
    private final IBinder musicBind = new MusicBinder();
    
    /**
     * Id under which startForeground posts the notification; reusing it makes each
     * createNotification call replace the previous notification rather than add another.
     */
    private static final int NOTIFY_ID=44595 ;
    
    /**
     * Set by setContext; onPrepared, the navigation methods and onCompletion all call into it, so
     * it must be set before the first playSong.
     */
    private MainActivity activity;

    // Song Number track
    public int songCount = 0;
    
    //track (where we are in the playlist)
    public int playingTrack; // The order in the playlist
    /**
     * Milliseconds to seek to once the next prepare finishes; pausePlayer and onUnbind capture it,
     * and every track change resets it to 0.
     */
    public int playingTrackMilli; // Song current position.
    
    public boolean playerDefined = false;

    /**
     * Shared by the shuffle draws in playPrev, playNext and onCompletion.
     */
    public Random r = new Random();
    
    public Equalizer equalizer;
	public BassBoost boost;
	/**
	 * Set in onPrepared and cleared by playSong and onUnbind; isPng checks it so isPlaying is not
	 * asked of a player that is still preparing.
	 */
	private boolean prepared = false;

    @Override
    public IBinder onBind(Intent intent) {
    	Data.log("OnBInd");
        // Bound clients reach this service instance through MusicBinder.getService.
        return musicBind;
    }

    @Override
    public boolean onUnbind(Intent intent){
    	activity.threadAlive = false;
    	// The position is read before stop and release, after which the player can no longer
    	// report it.
    	playingTrackMilli = getPosn();
    	activity.io.saveData();
    	player.stop();
    	player.release();
    	equalizer.release();
    	boost.release();
    	prepared = false;
    	playerDefined = false;
    	stopForeground(true);
        // Returning false means onRebind is not called later; the next bind goes through onBind
        // again.
        return false;
    }
    
    @Override
    public void onCreate(){
        super.onCreate();
        playingTrack = 0;
        playingTrackMilli = 0;
        Data.log("Oncreate");
        player = new MediaPlayer();
        player.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        prefs.registerOnSharedPreferenceChangeListener(listener);
        
        // Both effects are tied to this player's audio session, with priorities 0 and 1; the
        // stored preference strings are parsed as shorts, and "0" leaves the effect disabled.
        equalizer = new Equalizer(0, player.getAudioSessionId());
        setPreset(Short.parseShort(prefs.getString("EQUALIZER", "0")));
        boost = new BassBoost(1, player.getAudioSessionId());
        setBoost(Short.parseShort(prefs.getString("BASS_LEVEL", "0")));

        initMusicPlayer();
    }
    
    /**
     * Registers this service for prepared, completion and error callbacks; it must run on every
     * new MediaPlayer, which is why reloadMusicPlayer calls it again.
     */
    public void initMusicPlayer(){
    	Data.log("InitMusic Player");
        player.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        
        playerDefined = true;
    }
    
    // Reloads the MediaPlayer.
    // If it´s playing, the playing track milli will be lost.
    public void reloadMusicPlayer() {
    	// Release the resources
    	equalizer.release();
    	boost.release();
    	player.release();
        
    	// Recreate
        player = new MediaPlayer();
        // Init
        initMusicPlayer();
        
        // Configuration
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        prefs.registerOnSharedPreferenceChangeListener(listener);
        
        // The new player has a new audio session, so the effects are rebuilt on it instead of
        // reused.
        equalizer = new Equalizer(0, player.getAudioSessionId());
        setPreset(Short.parseShort(prefs.getString("EQUALIZER", "0")));
        boost = new BassBoost(1, player.getAudioSessionId());
        setBoost(Short.parseShort(prefs.getString("BASS_LEVEL", "0")));
    }
   
    public void setList(Playlist theSongs){
        songs = theSongs;
    }
    
    public void setContext(Context context) {
    	activity = ((MainActivity)context);
    }
    
    public void playSong(){

        // With an empty playlist nothing is loaded and the player keeps its current state.
        if( songs.isEmpty() ) return;
        // reset returns the player to the idle state, which setDataSource requires whether or not
        // a track was loaded before.
        player.reset();
        
        Song playSong = songs.get(playingTrack);
        //play track

        try {
        	player.setDataSource(playSong.getMediaPath());
        } catch(Exception e) {
            Log.e("MUSIC SERVICE", "Error setting data source", e);
            // On a bad path the player stays idle and onPrepared never fires, so nothing plays.
            return;
        }
        prepared = false;
        // Preparation continues in the background; playback begins in onPrepared.
        player.prepareAsync();
    }
    
    @Override
    public void onPrepared(MediaPlayer mp) {
    	if(mp == null) return;
    	prepared = true;
    	
    	// The seek bar starts at the resume position, and the seek thread is launched only if it
    	// is not already running.
    	activity.setSeekbarStatus(playingTrackMilli, getSong().getDuration());
    	if(!activity.threadAlive) activity.launchSeekBarThread();
		
        //start playback
        activity.setTrackString(songs.get(playingTrack));
        activity.focusCurrentTrack();
        activity.switchPlayButton(false);
        
        mp.start();
        // Seeking after start applies the position saved by a pause or by stored data; for a new
        // track it is 0.
        mp.seekTo(playingTrackMilli);
        // Built after start so that player.isPlaying selects the pause icon.
        createNotification();
    }
    
    public void setSong(int songIndex){
    	playingTrack = songIndex;
    }
    
    public void setMilli(int songMilli){
    	playingTrackMilli = songMilli;
    }
    
    public void playPrev(){
        if(activity.prefs.getRandom() && !songs.isEmpty()) {

            int nxt;
            // Redraws until the index differs from the current one; with one song the loop ends on
            // the first draw. Example: size 3, current 1, draws 1 then 2, so track 2 plays.
            do {
                nxt = r.nextInt(songs.size());
            } while(nxt == playingTrack && songs.size() > 1);
            playingTrack = nxt;
            playingTrackMilli = 0;
            playSong();
            return;
        }
    	// At index 0 with loop off nothing happens; with loop on it wraps to the last index.
    	if(playingTrack > 0){
    		playingTrackMilli = 0;
    		playingTrack--;
    		playSong();
    	}
    	else {
    		if(activity.prefs.getLoop()){
    			playingTrack = songs.size() - 1;
    			playingTrackMilli = 0;
    			playSong();
    		}
    	}
    }

    //skip to next
    public void playNext(){
    	if(activity.prefs.getRandom() && !songs.isEmpty()) {

            int nxt;
            do {
                nxt = r.nextInt(songs.size());
            } while(nxt == playingTrack && songs.size() > 1);
            playingTrack = nxt;
            playingTrackMilli = 0;
            playSong();
            return;
        }
    	// At the last index with loop off the call does nothing and the current track stays
    	// loaded.
    	if(playingTrack < songs.size()-1){
    		playingTrackMilli = 0;
    		playingTrack++;
    		playSong();
    	}
    	else{
    		// Stop, we have finished browsing all the items
    		if(activity.prefs.getLoop()){
    			playingTrack = 0;
    			playingTrackMilli = 0;
    			playSong();
    		}
    	}
    }

    //methods to provide access to the MediaPlayer to the controller
    public int getPosn(){
        return player.getCurrentPosition();
    }

    public int getDur(){
        return player.getDuration();
    }

    public boolean isPng(){
        // Reports false while a prepare is pending instead of querying the player.
        return prepared ? player.isPlaying() : false;
    }

    public void pausePlayer(){
        player.pause();
        activity.switchPlayButton(true);
        // The saved position lets a later playSong resume here through the seek in onPrepared, as
        // the receiver's play action does.
        playingTrackMilli = getPosn();
        
        // Rebuilt after pausing so the middle button shows the play icon.
        createNotification();
    }
    
    /**
     * Keeps the current track but clears the resume position, so the next playSong starts it from
     * 0; the player itself is only paused, not rewound.
     */
    public void stopSong(){
    	player.pause();
    	activity.switchPlayButton(true);
    	playingTrackMilli = 0;
    	activity.setSeekbarStatus(0, getSong().getDuration());
    	activity.setTrackString(getSong());
    }
    
    /**
     * Unlike stopSong, this unloads the player and moves back to the first track, clearing the
     * title and seek bar.
     */
    public void stopPlayer(){
    	player.pause();
    	playingTrack = 0;
    	playingTrackMilli = 0;
        player.reset();
        activity.switchPlayButton(true);
        activity.setSeekbarStatus(0, 0);
        activity.setTrackString(null);
        activity.focusCurrentTrack();
    }
    
    public void seek(int posn){
        player.seekTo(posn);
    }

    public void go(){
        player.start();
    }
    
    public Song getSong() {
    	// Null when the playlist is empty; otherwise the entry at playingTrack.
    	return songs.isEmpty() ? null : songs.get(playingTrack);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
    	// Resetting returns the player to idle; returning false lets MediaPlayer go on to call
    	// onCompletion.
    	mp.reset();
        return false;
    }
    
    
  //binder
    public class MusicBinder extends Binder {
    	/**
    	 * Gives a client in the same process this service object directly.
    	 */
    	MusicService getService() { 
    		return MusicService.this;
    	}
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
    	Data.log("Completed");
    	// Every finished track raises the counter, which is persisted at once.
    	++songCount;
    	activity.io.saveSongCount(songCount);
    	// Captured before any move, since each branch changes playingTrack before auto-removal
    	// runs.
    	int prevTrack = playingTrack;
    	if(activity.prefs.getRandom()) {
            int nxt;
            do {
                nxt = r.nextInt(songs.size());
            } while(nxt == playingTrack && songs.size() > 1);
            playingTrack = nxt;
            playingTrackMilli = 0;

            if(activity.prefs.getAutoRemove())
                activity.removeTrack(prevTrack);

            playSong();
            return;
        }
    	// The last track finished: wrap to index 0 when looping, otherwise stop and go back to the
    	// first track.
    	if( (playingTrack+1) >= songs.size() ){ //we are in the end of the list.
    		if(activity.prefs.getLoop()){
    			// Play the beggining (the first one)
    			playingTrack = 0;
    			playingTrackMilli = 0;

                if(activity.prefs.getAutoRemove())
                    activity.removeTrack(prevTrack);

    			playSong();
    		}
    		else {
                if(activity.prefs.getAutoRemove())
                    activity.removeTrack(prevTrack);
    			stopPlayer(); //Stop, we have finished 
    		}
    	}
    	else{
	    	// Middle of the list: advance through playNext, then remove the finished track by its
	    	// old index.
	    	mp.reset();
	    	Data.log("Play Next");
	        playNext();

            if(activity.prefs.getAutoRemove())
                activity.removeTrack(prevTrack);
	    }
    }
    
    @Override
    public void onDestroy() {
    	stopForeground(true);
    	equalizer.release();
    	boost.release();
    	Data.log("Destroy service");
    }
    
    public void createNotification() {
    	//Intent for main activity
    	Intent notIntent = new Intent(getApplicationContext(), MainActivity.class);
    	// Tapping the notification body opens the main activity.
    	PendingIntent pendInt = PendingIntent.getActivity(this, 0, notIntent, 0);
    	
    	Intent play = new Intent(getApplicationContext(), MyIntentReceiver.class);
    	play.setAction("com.belleno.bplayer.play");
    	// The three broadcast intents share request code 0 but differ by action, so each gets its
    	// own PendingIntent; MyIntentReceiver maps these actions to toggle, next and previous.
    	PendingIntent pendPlay = PendingIntent.getBroadcast(getApplicationContext(), 0, play, 0);
    	
    	Intent next = new Intent(getApplicationContext(), MyIntentReceiver.class);
    	next.setAction("com.belleno.bplayer.next");
    	PendingIntent pendNext = PendingIntent.getBroadcast(getApplicationContext(), 0, next, 0);
    	
    	Intent prev = new Intent(getApplicationContext(), MyIntentReceiver.class);
    	prev.setAction("com.belleno.bplayer.prev");
    	PendingIntent pendPrev = PendingIntent.getBroadcast(getApplicationContext(), 0, prev, 0);
    	
    	int drwId;
    	// Pause icon while playing, play icon otherwise, so the middle button shows what tapping
    	// it will do.
    	if(player.isPlaying() ) {
    		drwId = R.drawable.ic_noti_pause;
    	}
    	else {
    		drwId = R.drawable.ic_noti_play;
    	}
    	
    	// Expects a current song: the art path, title, artist and album below all come from
    	// getSong.
    	Bitmap bmp = BitmapFactory.decodeFile(this.getSong().getArtPath());
    	
    	//Build the notification
    	Notification notification = new NotificationCompat.Builder(getApplicationContext())
                .setContentTitle(this.getSong().getTitle())
                .setContentText(this.getSong().getArtist() + " - " + this.getSong().getAlbum())
                .setLargeIcon(bmp)
                .setSmallIcon(R.drawable.img_bplayer_notification_area)
                .setContentIntent(pendInt)
                .addAction(R.drawable.ic_noti_previous, "", pendPrev)
                .addAction(drwId, "", pendPlay)
                .addAction(R.drawable.ic_noti_next, "", pendNext)
                .build();
    	
    	notification.when = 0; // No timestamp
    	
    	// Puts the service in the foreground with this notification, or replaces it under the same
    	// id.
    	startForeground(NOTIFY_ID, notification);
    }
    
    private void setBoost(short strength) {
		// 0 disables the boost; the settings screen otherwise offers 100 to 900, within
		// BassBoost's 0 to 1000 strength range.
		if(strength == 0) {
			boost.setEnabled(false);
		}
		else {
			boost.setEnabled(true);
			boost.setStrength(strength);
		}
	}

    private void setPreset(short preset) {
		// Preset 0 turns the equalizer off; any other value is passed to usePreset as a preset
		// index.
		if(preset == 0) {
			equalizer.setEnabled(false);
		}
		else {
			equalizer.setEnabled(true);
			equalizer.usePreset(preset);
		}
	}
    
    /**
     * Kept in a field because SharedPreferences holds listeners only weakly; applies equalizer and
     * bass changes to the live effects as soon as they are saved.
     */
    public SharedPreferences.OnSharedPreferenceChangeListener listener = new SharedPreferences.OnSharedPreferenceChangeListener() {
    	
    	@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			if(key.equalsIgnoreCase("EQUALIZER")) {
				String presetString = sharedPreferences.getString("EQUALIZER", "0");
				setPreset(Short.parseShort(presetString));
			}
			else if(key.equalsIgnoreCase("BASS_LEVEL")) {
	    		String bass = sharedPreferences.getString("BASS_LEVEL", "0");
	    		setBoost(Short.parseShort(bass));
	    	}
		}
	};
}
