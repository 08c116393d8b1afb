/*
 * Builds the AlertDialog menus for the current playlist and for library items, and carries out the
 * chosen action through MediaLoader and the hosting MainActivity. The playlist settings menu opens
 * the load, save-as, clear and remove dialogs, and the ones that change the playlist refresh the
 * playlist adapter afterwards. The folder, album and song menus append songs or insert them next,
 * and while searching also offer jumps to an artist, album or folder. Those jumps close the
 * search, set the activity's navigation fields and then call fillLibrary. The context must be a
 * MainActivity, since nearly every method casts it.
 */
package com.belleno.bplayer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.belleno.bplayer.adapters.PlaylistItemAdapter;
import com.belleno.bplayer.types.Album;
import com.belleno.bplayer.types.Folder;
import com.belleno.bplayer.types.Playlist;
import com.belleno.bplayer.types.Song;

import java.util.List;

public class DialogCreator 
{
	private Context ctx;
	private MediaLoader ml;
	private PlaylistItemAdapter playlist_adapter;
	/**
	 * The activity's song list, read once in the constructor; the title, load and save dialogs
	 * work on this same object.
	 */
	private Playlist songlist;

	public DialogCreator(Context ctx, MediaLoader ml, PlaylistItemAdapter playlist_adapter)
	{
		this.ml = ml;
		this.ctx = ctx;
		this.playlist_adapter = playlist_adapter;
		songlist = ((MainActivity) ctx).songList;
	}
	
	/**
	 * Shows the playlist settings menu
	 */
	public void showPlaylistSettings() 
	{
		// The order of these entries must match the which indexes tested in the click listener
		// below.
		String[] items = new String[] {
				ctx.getString(R.string.load_playlist),
				ctx.getString(R.string.save_playlist),
				ctx.getString(R.string.clear_playlist),
				ctx.getString(R.string.remove_saved_playlist) };

		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		// The title shows the playlist name followed by its size and the songs string in
		// parentheses.
		builder.setTitle(songlist.getName() + " (" + songlist.size() + " " + ctx.getString(R.string.songs) + ")");
		builder.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0)
							showLoadPlaylist();
						else {
							if (which == 1)
								showEnterPlaylistName();
							else {
								if (which == 2)
									showClearPlaylist();
								else {
									if (which == 3)
										showRemovePlaylist();
								}
							}
						}
					}
				});
		builder.show();
	}

	/**
	 * Shows the load playlist dialog
	 */
	public void showLoadPlaylist() 
	{
		// The list is fetched once and captured as final, so the clicked index which points at the
		// same playlist whose name was shown at that position.
		final List<Playlist> list = ml.getPlaylists();
		String[] titleList = new String[list.size()];

		for (int i = 0; i < list.size(); i++)
			titleList[i] = list.get(i).getName();

		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(ctx.getString(R.string.select_playlist));
		builder.setItems(titleList, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						((MainActivity)ctx).clearPlaylist();
						songlist.addAll(ml.loadPlaylist(list.get(which).getID(), list.get(which).getName()));
						songlist.setName(list.get(which).getName());
						// The playlist view is only opened when the loaded playlist has songs.
						if (!songlist.isEmpty()) {MainActivity.viewPlaylist(true);}
						playlist_adapter.notifyDataSetChanged();
					}
				});

		builder.show();
	}

	/**
	 * Menu to ask for the playlist name
	 */
	private void showEnterPlaylistName() 
	{
		final EditText input = new EditText(ctx);
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(ctx.getString(R.string.enter_name));
		builder.setView(input);
		builder.setPositiveButton(ctx.getString(R.string.save), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// An empty name saves nothing and the dialog simply closes; any non-empty
						// text, even spaces, is accepted.
						if (!input.getText().toString().isEmpty())
							ml.savePlaylist(input.getText().toString(), songlist);
					}
				});

		builder.show();
	}

	/**
	 * Menu to confirm to clear the playlist
	 */
	private void showClearPlaylist()
	{
		// Clearing needs a yes; the no button's listener does nothing, so the dialog just closes.
		new AlertDialog.Builder(ctx).setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(ctx.getString(R.string.clear_current_playlist))
				.setPositiveButton(ctx.getString(R.string.yes),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								((MainActivity)ctx).clearPlaylist();
								playlist_adapter.notifyDataSetChanged();
							}
						})
				.setNegativeButton(ctx.getString(R.string.no),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).show();
	}

	/**
	 * Menu to choose a saved playlist to remove
	 */
	private void showRemovePlaylist() 
	{
		// Built the same way as the load dialog, so which indexes the playlist list fetched here.
		final List<Playlist> list = ml.getPlaylists();
		String[] titleList = new String[list.size()];

		for (int i = 0; i < list.size(); i++)
			titleList[i] = list.get(i).getName();

		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(ctx.getString(R.string.select_playlist));
		builder.setItems(titleList, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only a successful removal is logged; a failed one gives the user no
						// message.
						if (ml.removePlaylist(list.get(which).getID()))
							Data.log("Removed");
					}
				});

		builder.show();
	}

	/**
	 * Menu to add a Folder to the playlist
	 */
	public void showMenuFolder(final Folder folder)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		String[] items = new String[] {
				ctx.getString(R.string.add_folder_to_end),
				ctx.getString(R.string.add_folder_to_next)};

		builder.setItems(items, new DialogInterface.OnClickListener()
		{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// Index 0 appends the folder's songs and index 1 inserts them next, both
						// loaded from the folder at click time.
						switch (which) {
						case 0:
							((MainActivity)ctx).addToEnd(ml.getSongListFromFolder(folder));
							break;
						case 1:
							((MainActivity)ctx).addToNext(ml.getSongListFromFolder(folder));
							break;
						}
					}
				});

		builder.show();
	}

	/**
	 * Menu to add an Album to the playlist
	 */
	public void showMenuAdd(final Album album)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);

		// While searching, also offer going to the artist
		if (((MainActivity)ctx).searchEnabled)
		{
			String[] items = new String[] {
					ctx.getString(R.string.add_album_to_end),
					ctx.getString(R.string.add_album_to_next),
					ctx.getString(R.string.go_to_artist) };

			builder.setItems(items, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							switch (which)
							{
								case 0:
									((MainActivity)ctx).addToEnd(ml.getSongList(album));
									break;
								case 1:
									((MainActivity)ctx).addToNext(ml.getSongList(album));
									break;
								case 2:
									goToArtist(album);
									break;
							}
						}
					});
		}
		else
		{
			String[] items = new String[] {
					ctx.getString(R.string.add_album_to_end),
					ctx.getString(R.string.add_album_to_next)};

			builder.setItems(items, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							switch (which)
							{
								case 0:
									((MainActivity)ctx).addToEnd(ml.getSongList(album));
									break;
								case 1:
									((MainActivity)ctx).addToNext(ml.getSongList(album));
									break;
							}
						}
					});
		}
		builder.show();
	}

	/**
	 * Menu to add a song to the playlist
	 */
	public void showMenuSong(final Song song) 
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		// Check if the current mode is library
		if (((MainActivity)ctx).mode == MainActivity.NavMode.library)
		{
			final String[] items1 = new String[] {
					ctx.getString(R.string.add_to_next),
					ctx.getString(R.string.go_to_album),
					ctx.getString(R.string.go_to_artist)};

			final String[] items2 = new String[] {
					ctx.getString(R.string.add_to_next)};

			// Without search only the add entry is listed, so cases 1 and 2 below are reachable
			// only with items1.
			final String[] items = ((MainActivity)ctx).searchEnabled ? items1 : items2;

			builder.setItems(items, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) 
						{
							switch (which)
							{
								case 0:
									((MainActivity)ctx).addToNext(song);
									break;
								case 1:
									goToAlbum(song);
									break;
								case 2:
									goToArtist(song);
									break;
							}
						}
					});
		}
		else
		{
			// Otherwise the folder options are shown
			final String[] items1 = new String[] {
					ctx.getString(R.string.add_to_next),
					ctx.getString(R.string.go_to_folder)};

			final String[] items2 = new String[] {
					ctx.getString(R.string.add_to_next)};

			// As in library mode, the go to folder case is only reachable while searching.
			final String[] items = ((MainActivity)ctx).searchEnabled ? items1 : items2;

			builder.setItems(items, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) 
						{
							switch (which)
							{
								case 0:
									((MainActivity)ctx).addToNext(song);
									break;
								case 1:
									goToFolder(song);
									break;
							}
						}
					});
		}

		builder.show();
	}

	/**
	 * Go to the Song album on clicking the option
	 */
	public void goToAlbum(Song s)
	{
		// The search is closed and both artist and album are set before fillLibrary is called, so
		// the song list of that album is shown.
		MainActivity.clearSearchTextStatus();
		((MainActivity)ctx).searchEnabled = false;
		((MainActivity)ctx).sStatus = MainActivity.SearchStatus.all;
		((MainActivity)ctx).currentArtist = ml.getArtist(s);
		((MainActivity)ctx).currentAlbum = ml.getAlbum(s);
		((MainActivity)ctx).status = MainActivity.NavStatus.songs;
		((MainActivity)ctx).fillLibrary();
	}

	/**
	 * Go to the Song artist on clicking the option
	 */
	public void goToArtist(Song s)
	{
		// Clearing currentAlbum and setting the albums status shows every album of the song's
		// artist rather than one album.
		MainActivity.clearSearchTextStatus();
		((MainActivity)ctx).searchEnabled = false;
		((MainActivity)ctx).sStatus = MainActivity.SearchStatus.all;
		((MainActivity)ctx).currentAlbum = null;
		((MainActivity)ctx).currentArtist = ml.getArtist(s);
		((MainActivity)ctx).status = MainActivity.NavStatus.albums;
		((MainActivity)ctx).fillLibrary();
	}

	/**
	 * Go to the Song folder on clicking the option
	 */
	public void goToFolder(Song s)
	{
		// Folder navigation uses folderStatus rather than status, and sets the folder that holds
		// the song.
		MainActivity.clearSearchTextStatus();
		((MainActivity)ctx).searchEnabled = false;
		((MainActivity)ctx).sStatus = MainActivity.SearchStatus.all;
		((MainActivity)ctx).currentFolder = ml.getFolder(s);
		((MainActivity)ctx).folderStatus = MainActivity.NavFolderStatus.folder_songs;
		((MainActivity)ctx).fillLibrary();
	}

	/**
	 * Go to the album artist on clicking the option
	 */
	public void goToArtist(Album a)
	{
		// Same steps as the song version, with the artist looked up from the album.
		MainActivity.clearSearchTextStatus();
		((MainActivity)ctx).searchEnabled = false;
		((MainActivity)ctx).sStatus = MainActivity.SearchStatus.all;
		((MainActivity)ctx).currentAlbum = null;
		((MainActivity)ctx).currentArtist = ml.getArtist(a);
		((MainActivity)ctx).status = MainActivity.NavStatus.albums;
		((MainActivity)ctx).fillLibrary();
	}
}
