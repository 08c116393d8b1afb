package com.belleno.bplayer;

import android.content.Context;
import android.content.SharedPreferences;

import com.belleno.bplayer.types.Song;

import java.io.FileNotFoundException;
import java.util.Formatter;
import java.util.Scanner;

/**
 * Keeps playback state in a private preferences file. The playlist is stored as a file with one
 * song ID per line. The context must be a MainActivity.
 */
public class IOHelper 
{
	private Context context;
	private SharedPreferences shared;
	private MainActivity ac;
	
	public IOHelper(Context context)
	{
		this.context = context;
		shared = context.getSharedPreferences("com.belleno.bplayer.status", Context.MODE_PRIVATE);
		ac = (MainActivity)context;
	}
	
	/**
	 * Save the current play milliseconds on the shared preferences
	 */
	public void saveMilli(int milli) 
	{
		SharedPreferences.Editor editor = shared.edit();
		editor.putInt("MILLI", milli);
		// commit writes synchronously. Each save method commits on its own, so saveData performs
		// several separate writes.
		editor.commit();
	}
	
	/**
	 * Save the current track on the shared preferences
	 */
	public void saveTrack(int track) 
	{
		SharedPreferences.Editor editor = shared.edit();
		editor.putInt("TRACK", track);
		editor.commit();
	}
	
	/**
	 * Save the current playlist title
	 */
	public void savePlaylistTitle(String title) 
	{
		SharedPreferences.Editor editor = shared.edit();
		editor.putString("PL_TITLE", title);
		editor.commit();
	}
	
	/**
	 * Save the song number on the shared preferences at index 0
	 */
	public void saveSongCount(int num) 
	{
		SharedPreferences.Editor editor = shared.edit();
		editor.putInt("S_COUNT", num);
		editor.commit();
	}
	
	/**
	 * Get the play milliseconds from the shared preferences
	 */
	public int getMilli()
	{
		return shared.getInt("MILLI", 0);
	}
	
	/**
	 * Get the track from the shared preferences
	 */
	public int getTrack()
	{
		return shared.getInt("TRACK", 0);
	}
	
	/**
	 * Get the song number from the shared preferences at index 0
	 */
	public int getSongCount()
	{
		return shared.getInt("S_COUNT", 0);
	}
	
	/**
	 * Get the song number from the shared preferences at index 1
	 */
	public int getSongCount2()
	{
		return shared.getInt("S_COUNT2", 0);
	}
	
	/**
	 * Get the saved playlist title
	 */
	public String getPlaylistTitle()
	{
		// With no saved title, the localized new_tracklist string is used.
		return shared.getString("PL_TITLE", context.getString(R.string.new_tracklist));
	}
	
	/**
	 * Save the current playing track, milli and playlist title
	 */
	public void saveData()
	{
		saveMilli(ac.musicSrv.playingTrackMilli);
		saveTrack(ac.musicSrv.playingTrack);
		savePlaylistTitle(ac.songList.getName());
		
		// Writes to the same file name that loadData reads.
		saveList(".temporaryList", context);
	}
	
	/**
	 * Load the current playing track, milli and playlist title
	 */
	public void loadData()
	{
		ac.musicSrv.playingTrackMilli = getMilli();
		ac.musicSrv.playingTrack = getTrack();
		ac.songList.setName(getPlaylistTitle());
		
		// loadList clears songList first, so the saved list replaces the current one.
		loadList(".temporaryList", context);
	}
	
	/**
	 * Load a playlist and clear the current one
	 * 
	 * @param name		Name of the playlist file
	 * @param c				Context
	 */
	public void loadList(String name, Context c)
	{
		// Cleared before opening the file, so a missing file leaves the playlist empty.
		ac.songList.clear();
		// Create a MediaLoader object to retrieve the songs
		MediaLoader ml = new MediaLoader(c);
		Scanner s = null;
		
		try 
		{
			s = new Scanner(c.openFileInput(name));	
			if (s != null)
			{
				while (s.hasNextLine())
				{
					String l = s.nextLine();
					// Each line must parse as a long. A blank or non-numeric line throws
					// NumberFormatException, which is not caught here. IDs that getSong cannot
					// resolve are skipped.
					Song nwsong = ml.getSong(Long.parseLong(l));
					// If everything went well, add it to the playlist
					if (nwsong != null) { ac.songList.add(nwsong); }
		
				} s.close();
			}
		} catch (FileNotFoundException e) { e.printStackTrace(); } 
	}
	
	/**
	 * Save the current playlist writing one song ID per line
	 * 
	 * @param name		Name of the playlist file
	 * @param c			Context
	 */
	public void saveList(String name, Context c) 
	{
		Formatter form = null;
		
		try 
		{
			// Open the Formatter
			form = new Formatter(c.openFileOutput(name, Context.MODE_PRIVATE));
			
			// Iterate through the playlist
			for (Song t : ac.songList)
			{
				// Write the song in the playlist file
				form.format("%s\n", t.getID());
			}
			// Close the Formatter
			form.close();
		} catch (FileNotFoundException e) { e.printStackTrace(); }
	}
}
