/*
 * Collects the set of folders that hold music by querying every audio file in external media
 * storage off the UI thread, removing the file name from each path. When done, it hands the set to
 * the MainActivity context and marks folder loading as finished.
 */
package com.belleno.bplayer;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.belleno.bplayer.types.Folder;

import java.util.HashSet;

public class GetMFolders extends AsyncTask<String, Integer, HashSet<Folder>> 
{
	Context context;

	GetMFolders(Context context) 
	{
		this.context = context;
	}

	@Override
	protected HashSet<Folder> doInBackground(String... params) 
	{
		HashSet<Folder> pathList = new HashSet<Folder>();
		// Columns to get
		String[] projection = new String[] {
				MediaStore.Audio.Media.DATA,
				MediaStore.Audio.Media.DISPLAY_NAME };

		// Retrieve all the music files
		Cursor mCursor = context.getContentResolver().query(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, null,
				null, null);

		// Parse the result
		if (mCursor.moveToFirst()) {
			do
			{
				String data = mCursor.getString(mCursor
						.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
				String name = mCursor
						.getString(mCursor
								.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));
				
				// A continue in a do-while jumps to the while test, so the cursor still advances
				// past rows missing a path or a name.
				if (name == null || data == null) { continue; }
				// Every occurrence of the display name is removed from the path, so /music/a/b.mp3
				// with name b.mp3 gives /music/a/.
				data = data.replace(name, "");
				// The HashSet keeps folders that compare equal only once, so many songs in one
				// folder yield one entry.
				pathList.add(new Folder(data));
			} while (mCursor.moveToNext()); 
		}
		
		mCursor.close();
		
		return pathList;
	}

	@Override
	protected void onPostExecute(HashSet<Folder> result) 
	{
		((MainActivity)context).folderLoadFinished = true;
		((MainActivity)context).musicFolders = result;
		super.onPostExecute(result);
	}
}
