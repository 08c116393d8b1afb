/*
 * Binds each Song to a song_item row that shows its title and art. Art comes from the shared
 * CacheLoader's memory cache when present; otherwise the file is decoded and the result is cached.
 * The row of the track that the activity's music service reports as playing gets a grey
 * background. The context must be a MainActivity whose musicSrv is set.
 */
package com.belleno.bplayer.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belleno.bplayer.CacheLoader;
import com.belleno.bplayer.MainActivity;
import com.belleno.bplayer.R;
import com.belleno.bplayer.types.Song;

import java.util.List;

public class PlaylistItemAdapter extends ArrayAdapter<Song> {
	private Context context;
	private List<Song> songList;
	private CacheLoader cl;
	private static int textViewResourceId = R.layout.song_item;

	public PlaylistItemAdapter(Context context, List<Song> objects, CacheLoader cl) {
		super(context, textViewResourceId, objects);

		this.context = context;
		this.songList = objects;
		this.cl = cl;
	}

	@Override
	public int getCount() {
		return songList.size();
	}

	@Override
	public Song getItem(int position) {
		return songList.get(position);
	}

	@Override
	public synchronized View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View item = inflater.inflate(textViewResourceId, null);

		ImageView imagen = (ImageView) item.findViewById(R.id.song_list_img);
		String artPath = songList.get(position).getArtPath();
		// A cache miss falls back to decoding the file at artPath, and only successful decodes are
		// cached, so a missing or unreadable file is decoded again on every bind and shows the
		// icon_song placeholder.
		Bitmap bm = cl.getBitmapFromMemCache(artPath);
		if(bm != null){
			imagen.setImageBitmap(bm);						
		}
		else{
			bm = BitmapFactory.decodeFile(artPath);
			if (bm != null) {
				imagen.setImageBitmap(bm);
				cl.addBitmapToMemoryCache(artPath, bm);
			} else {
				imagen.setImageResource(R.drawable.icon_song);
			}
		}
		
		// playingTrack is compared with the list position, so it must index this same list. Each
		// call inflates a new row, so the grey highlight never stays on a row whose track is no
		// longer playing.
		if (((MainActivity) context).musicSrv.playingTrack == position) 
			item.setBackgroundColor(Color.argb(155, 100, 100, 100));

		TextView nombre = (TextView) item.findViewById(R.id.song_list_title);
		nombre.setText(songList.get(position).getTitle());

		item.setTag(position);

		return item;
	}

	static class ViewHolder {
		TextView text;
		ImageView img;

		ViewHolder(View v) {
			text = (TextView) v.findViewById(R.id.song_list_title);
			img = (ImageView) v.findViewById(R.id.song_list_img);
		}

	}

}
