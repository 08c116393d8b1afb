package com.belleno.bplayer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.belleno.bplayer.adapters.SearchAdapter;
import com.belleno.bplayer.types.SearchItem;

/**
 * Loads a row thumbnail for the search list. params[0] is the art path and params[1] is the type
 * as a decimal string.
 */
public class GetBitmapTask extends AsyncTask<String, Integer, Bitmap> 
{
	private CacheLoader cl;
	private SearchAdapter.ViewHolder holder;

	public GetBitmapTask(CacheLoader cl, SearchAdapter.ViewHolder holder) 
	{
		this.cl = cl;
		this.holder = holder;
	}

	int type = 0;
	
	@Override
	protected Bitmap doInBackground(String... params) 
	{
		Bitmap artwork = null;
		String artPath = params[0];
		// Stored in a field because onPostExecute needs it for the fallback icon. A non-numeric
		// value throws NumberFormatException.
		type = Integer.parseInt(params[1]);
		
		if (artPath != null)
		{
			if (!artPath.equalsIgnoreCase(""))
			{
				// Check if the bitmap is cached, if not, decode it and cache it
				artwork = cl.getBitmapFromMemCache(artPath);
				if (artwork == null) { artwork = BitmapFactory.decodeFile(artPath);
					if (artwork != null) {
						// Scaled to 64x64 before caching, so the memory cache only holds small
						// bitmaps.
						artwork = Bitmap.createScaledBitmap(artwork, 64, 64, false);
						cl.addBitmapToMemoryCache(artPath, artwork); } }
			}
		}
		
		return artwork;
	}

	@Override
	protected void onPostExecute(Bitmap result) 
	{
		// Check if it was possible to decode it, otherwise use the default one
		if (result != null)
			holder.img.setImageBitmap(result);
		else
		{
			// Artists, albums, songs and folders get their icons. Any other type leaves the image
			// unchanged.
			switch (type)
			{
				case SearchItem.TYPE_ARTIST: { holder.img.setImageResource(R.drawable.icon_artist); break; }
				case SearchItem.TYPE_ALBUM: { holder.img.setImageResource(R.drawable.icon_album); break; }
				case SearchItem.TYPE_SONG: { holder.img.setImageResource(R.drawable.icon_song); break; }
				case SearchItem.TYPE_FOLDER: { holder.img.setImageResource(R.drawable.icon_folder); break; }
	        }
		}
		
		super.onPostExecute(result);
	}
}
