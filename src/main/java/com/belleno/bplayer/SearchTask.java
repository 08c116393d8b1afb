/*
 * Searches the device media library in the background and shows the results in the activity's file
 * list. params[0] is the search text and params[1] the mode: "folders" matches the in-memory
 * folder set, any other mode queries the media store's artists and albums, and songs are queried
 * in both modes. Results form one flat list in which a Separator heads each non-empty group,
 * ordered folders, or artists then albums, followed by songs. onPreExecute shows the loading
 * wheel; onPostExecute hides it, installs a SearchAdapter and starts an ArtistArtTask over the
 * same list.
 */
package com.belleno.bplayer;

import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;

import com.belleno.bplayer.adapters.SearchAdapter;
import com.belleno.bplayer.types.Album;
import com.belleno.bplayer.types.Artist;
import com.belleno.bplayer.types.Folder;
import com.belleno.bplayer.types.SearchItem;
import com.belleno.bplayer.types.Separator;
import com.belleno.bplayer.types.Song;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class SearchTask extends AsyncTask<String, Integer, List<SearchItem>> {

	private MainActivity ac;
	private MediaLoader ml;
	private CacheLoader cl;
	
	/**
	 * Set only in the constructor and read only in folder mode.
	 */
	private HashSet<Folder> folders = null;
	
	@Override
	protected List<SearchItem> doInBackground(String... params) {
		// Cancel the running artist art task
		if(ac.aat != null)
			ac.aat.cancel(true);
		
		List<SearchItem> songList = new ArrayList<SearchItem>(); 
		
		Cursor mCursor;
		// The mode is compared without case; anything other than "folders" takes the media store
		// branch.
		if(params[1].equalsIgnoreCase("folders")) {
			for(Folder f: folders) {
				// Case-insensitive substring match on the folder title: "mus" matches both "Music"
				// and "My Music".
				if(f.getTitle().toLowerCase().contains(params[0].toLowerCase()))
					songList.add(f);
			}
			
			// The header is inserted at index 0 after matching, so it appears only when there are
			// results.
			if(songList.size() > 0) {
				// Add separator just if there are results
				songList.add(0, new Separator( ac.getString(R.string.folders) ));
			}
		}
		else {
			// The text is wrapped in % so LIKE matches it anywhere in the name, and it is passed
			// as a selection argument rather than joined into the SQL; sorting on LOWER gives
			// case-blind order.
			mCursor = ac.getContentResolver().query(
					MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI,
					new String[] {MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Artists.NUMBER_OF_ALBUMS, MediaStore.Audio.Media._ID},
					MediaStore.Audio.Media.ARTIST + " LIKE ?", 
					new String[] { "%" + params[0] + "%" },
					"LOWER(" + MediaStore.Audio.Media.ARTIST + ") ASC");
			// moveToFirst is false when there are no rows, so an empty group gets no header.
			if (mCursor.moveToFirst()) {
				songList.add(new Separator( ac.getString(R.string.artists) ));
				do {
					// Cancellation stops only this group's row loop; the later queries still run,
					// each adding its header and stopping before its first row.
					if(isCancelled()) {
						break;
					}
					
					String artist = mCursor.getString(mCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
					int albums = mCursor.getInt(mCursor.getColumnIndexOrThrow(MediaStore.Audio.Artists.NUMBER_OF_ALBUMS));
					long artist_id = mCursor.getLong(mCursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
					
					// A row that fails to build an item is skipped and the rest of the group
					// continues.
					try {
						songList.add(new Artist(artist, MediaLoader.pendingAlbum, albums, artist_id));
					} catch (Exception e) {
						// Error adding the new song option
					}
					
				} while (mCursor.moveToNext());
			}
			mCursor.close();
			
			// Same pattern, argument and ordering, applied to album titles.
			mCursor = ac.getContentResolver().query(
					MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, 
					new String[] {
						MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ARTIST, 
						MediaStore.Audio.Albums.ALBUM_ART, MediaStore.Audio.Albums.NUMBER_OF_SONGS,
						MediaStore.Audio.Media._ID},
					MediaStore.Audio.Media.ALBUM + " LIKE ?", 
					new String[] { "%" + params[0] + "%" },
					"LOWER(" + MediaStore.Audio.Media.ALBUM + ") ASC");
			if (mCursor.moveToFirst()) {
				songList.add(new Separator( ac.getString(R.string.albums) ));
				do {
					if(isCancelled()) {
						break;
					}
					
					String album_title = mCursor.getString(mCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
					String album_artist = mCursor.getString(mCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
					String album_art = mCursor.getString(mCursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.ALBUM_ART));
					int album_songs = mCursor.getInt(mCursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.NUMBER_OF_SONGS));
					long album_id = mCursor.getLong(mCursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
					
					try {
						songList.add(new Album(album_title, album_artist, album_art, album_songs, album_id));
					} catch (Exception e) {
						// Error adding the new song option
					}
					
				} while (mCursor.moveToNext());
			}
			mCursor.close();
		}
		
		
		
		//query external audio
        mCursor = ac.getContentResolver().query(
        		MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[] { 
                		MediaStore.Audio.Media.TITLE, 
                		MediaStore.Audio.Media.DURATION, 
                		MediaStore.Audio.Media.DATA,
                		MediaStore.Audio.Media._ID,
                		MediaStore.Audio.Media.ALBUM_ID
                		},
                MediaStore.Audio.Media.TITLE + " LIKE ?",
                new String[] { "%" + params[0] + "%" },
                "LOWER(" + MediaStore.Audio.Media.TITLE + ") ASC");
	 
        
	 
        //iterate over results if valid
        if (mCursor.moveToFirst()) {
        	songList.add(new Separator( ac.getString(R.string.songs) ));
            do {
            	if(isCancelled()) {
					break;
				}
                String title = mCursor.getString(mCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
                // The duration comes back as text and is parsed in the constructor call below; a
                // row whose duration can't be parsed is dropped by the catch.
                String duration = mCursor.getString(mCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
                String data = mCursor.getString(mCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                long id = mCursor.getLong(mCursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
                long album_id = mCursor.getLong(mCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));
                
                try {
                	// The album is resolved through the MediaLoader by album id.
                	songList.add(new Song(title, ml.getAlbum(album_id), data, Integer.parseInt(duration), id));
                } catch (Exception e) {
					// Error adding the new song option
				}
	        }
	        while (mCursor.moveToNext());
        }
        mCursor.close();
        
		// Also returned after cancellation, though AsyncTask then calls onCancelled instead of
		// onPostExecute.
		return songList;
	}
	
	@Override
	protected void onPostExecute(List<SearchItem> result) {
		super.onPostExecute(result);
		
		ListView lvBrowser = (ListView) ac.findViewById(R.id.fileList);
		
		
		// Hide the loading information
		ac.findViewById(R.id.searching_wheel).setVisibility(View.GONE);
		
		// Modify the informational text
		ac.info_browser.setText(ac.getString(R.string.search_results_for) + " \"" + ac.searchTag + "\"");
		
		// Stored on the activity so it and the adapter share the same list.
		ac.searchResults = result;
		ac.searchAdapter = new SearchAdapter(ac.context, result, cl);
		lvBrowser.setAdapter(ac.searchAdapter);
		
		// Launch a task to set all of artist albums art and identifiers.
		ac.aat = new ArtistArtTask(result, ac);
		// Artist entries are completed later by this task; its handle is kept so the next search
		// cancels it at the top of doInBackground.
		ac.aat.execute(0);
	}
	
	public SearchTask(MediaLoader ml, MainActivity ac, CacheLoader cl, HashSet<Folder> folders) {
		this.ml = ml;
		this.ac = ac;
		this.cl = cl;
		this.folders = folders;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		// Launch the loading wheel
		ac.findViewById(R.id.searching_wheel).setVisibility(View.VISIBLE);
	}

}
