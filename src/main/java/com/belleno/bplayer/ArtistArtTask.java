/*
 * Fills in missing artist artwork off the UI thread: for each Artist whose art path equals
 * MediaLoader.pendingAlbum, it queries that artist's albums for an art path and stores it on the
 * item. The activity's search adapter redraws every ten artists and once at the end, so the
 * context must be a MainActivity.
 */
package com.belleno.bplayer;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.belleno.bplayer.types.Artist;
import com.belleno.bplayer.types.SearchItem;

import java.util.List;

public class ArtistArtTask extends AsyncTask<Integer, Integer, String>
{
	List<SearchItem> artistas;
	Context ac;

	public ArtistArtTask(List<SearchItem> artistas, Context ac) 
	{
		this.artistas = artistas;
		this.ac = ac;
	}

	@Override
	protected String doInBackground(Integer... params) 
	{
		int prog = 0;
		for (SearchItem artista : artistas)
		{
			if (this.isCancelled())
				break;
			
			else { if (artista instanceof Artist)
			{
				if (((Artist) artista).getArtPath().equalsIgnoreCase(MediaLoader.pendingAlbum))
				{
					// The selection skips empty art paths, and the LIMIT appended to the sort
					// order keeps only the row with the highest album key.
					Cursor aCursor = ac.getContentResolver().query(
							MediaStore.Audio.Artists.Albums.getContentUri("external", artista.getID()), new String[] { MediaStore.Audio.Albums.ALBUM_ART },
							"album_art NOT LIKE ''", null, "album_key DESC  LIMIT 1");

					// With no matching row the path stays empty and is still stored on the artist.
					String art_path = "";
					if (aCursor.moveToFirst())
						art_path = aCursor.getString(aCursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.ALBUM_ART));
					 
					aCursor.close();
					if (art_path != null)
						((Artist) artista).setArtPath(art_path);
				}
				// Counts every Artist seen, updated or not, so a redraw is requested after each
				// run of ten.
				prog++;
				if (prog >= 10)
				{
					this.publishProgress();
					prog = 0;
				}
			} }
		}
		
		return "";
	}

	@Override
	protected void onProgressUpdate(Integer... values) 
	{
		((MainActivity)ac).searchAdapter.notifyDataSetChanged();
		super.onProgressUpdate(values);
	}

	@Override
	protected void onPostExecute(String result) 
	{
		((MainActivity)ac).searchAdapter.notifyDataSetChanged();
		super.onPostExecute(result);
	}
}
