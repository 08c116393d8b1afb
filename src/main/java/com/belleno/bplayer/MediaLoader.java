/*
 * Reads the device's audio library through the Android MediaStore content provider and turns its
 * rows into the app's Artist, Album, Song, Folder and Playlist objects; it also creates and
 * deletes MediaStore playlists. The query methods each take a ContentResolver from the stored
 * Context, run a query, read the result with a moveToFirst/do-while loop or a single moveToFirst,
 * and close the cursor before returning. Several lookups chain into one another: song rows get
 * their Album from getAlbum(long), and getAlbum(Song), getArtist(Song) and getArtist(Album) first
 * read a foreign id from one table and then delegate to the id-based lookup. Apart from the
 * Context and the constant marker string, no state is kept between calls, so the methods can be
 * called in any order.
 */
package com.belleno.bplayer;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.belleno.bplayer.types.Album;
import com.belleno.bplayer.types.Artist;
import com.belleno.bplayer.types.Folder;
import com.belleno.bplayer.types.Playlist;
import com.belleno.bplayer.types.SearchItem;
import com.belleno.bplayer.types.Song;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps MediaStore queries behind one object built from a Context; each method issues its own
 * queries, and results are rebuilt on every call.
 */
public class MediaLoader {

    /**
     * Source of the ContentResolver used by the query, insert and delete calls; it must be set
     * through the constructor before any of them runs.
     */
    Context context;
    /**
     * Marker string handed to every Artist built by getArtists as the second constructor argument,
     * where getArtist(long) passes an empty string instead.
     */
    public static  String pendingAlbum = "PENDING_ALBUM";

    public MediaLoader(Context context) {
        this.context = context;
    }

    /**
     * Load all artists available on the device
     */
    public List<SearchItem> getArtists() {

        List<SearchItem> artistsList = new ArrayList<>();
        Cursor mCursor;
        ContentResolver mContentResolver;
        mContentResolver = context.getContentResolver();

        mCursor = mContentResolver.query(
                MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, // Uri
                new String[]{
                        MediaStore.Audio.Artists.ARTIST,
                        MediaStore.Audio.Artists.NUMBER_OF_ALBUMS,
                        MediaStore.Audio.Artists._ID
                }, // Projection
                null, // Selection
                null, // Selection args
                "LOWER(" + MediaStore.Audio.Artists.ARTIST + ") ASC"
        );

        // The do-while shape relies on moveToFirst having already placed the cursor on the first
        // row, so the first row is read before moveToNext is ever called.
        if( mCursor.moveToFirst() ) {
            do {

                String artist_name = mCursor.getString(
                        mCursor.getColumnIndexOrThrow(
                                MediaStore.Audio.Artists.ARTIST
                        )
                );

                // The album count is read as a string and parsed below, so a non-numeric value
                // makes Integer.parseInt throw and ends the whole call.
                String albums = mCursor.getString(
                        mCursor.getColumnIndexOrThrow(
                                MediaStore.Audio.Artists.NUMBER_OF_ALBUMS
                        )
                );

                long id =  mCursor.getLong(
                        mCursor.getColumnIndexOrThrow(
                                MediaStore.Audio.Artists._ID)
                );

                // The id comes from the artists table and is what getAlbums later passes to the
                // per-artist albums URI.
                Artist artist = new Artist(artist_name, pendingAlbum, Integer.parseInt(albums), id);

                artistsList.add(artist);

            } while(mCursor.moveToNext());
        }
        // Closed after the loop so the cursor is released once every row has been copied into
        // plain objects.
        mCursor.close();

        return artistsList;
    }

    /**
     * Load all the albums of an artist
     */
    public List<SearchItem> getAlbums( Artist artist ) {

        List<SearchItem> albumsList = new ArrayList<>();
        Cursor mCursor;
        ContentResolver mContentResolver;
        mContentResolver = context.getContentResolver();

        mCursor = mContentResolver.query(
                MediaStore.Audio.Artists.Albums.getContentUri("external", artist.getID()), // Uri
                new String[]{
                        MediaStore.Audio.Artists.Albums.ALBUM,
                        MediaStore.Audio.Artists.Albums.ARTIST,
                        MediaStore.Audio.Artists.Albums.ALBUM_ART,
                        MediaStore.Audio.Artists.Albums.NUMBER_OF_SONGS,
                        MediaStore.Audio.Artists.Albums._ID

                }, // Projection
                null, // Selection
                null, // Selection args
                null // Sort order
        );

        if( mCursor.moveToFirst() ) {

            do {

                String album_title = mCursor.getString(
                        mCursor.getColumnIndexOrThrow(
                                MediaStore.Audio.Artists.Albums.ALBUM
                        )
                );

                String album_artist = mCursor.getString(
                        mCursor.getColumnIndexOrThrow(
                                MediaStore.Audio.Artists.Albums.ARTIST
                        )
                );

                String album_art = mCursor.getString(
                        mCursor.getColumnIndexOrThrow(
                                MediaStore.Audio.Artists.Albums.ALBUM_ART
                        )
                );

                // The song count comes back as a string, for example "12", and Integer.parseInt
                // turns it into the int the Album constructor takes.
                String songs = mCursor.getString(
                        mCursor.getColumnIndexOrThrow(
                                MediaStore.Audio.Artists.Albums.NUMBER_OF_SONGS
                        )
                );

                long id =  mCursor.getLong(
                        mCursor.getColumnIndexOrThrow(
                                MediaStore.Audio.Artists.Albums._ID)
                );

                // Each Album carries its own _ID, which getSongList, getSongs and getArtist(Album)
                // later use as the album key.
                Album album = new Album(album_title, album_artist, album_art, Integer.parseInt(songs), id);

                albumsList.add(album);

            } while(mCursor.moveToNext());
        }
        mCursor.close();

        return albumsList;
    }

    /**
     * Load all the songs of an album
     */
    public List<Song> getSongList(Album album ) {

        List<Song> songList = new ArrayList<>();
        Cursor mCursor;
        ContentResolver contentResolver = context.getContentResolver();

        mCursor = contentResolver.query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, //Media.EXTERNAL_CONTENT_URI
                new String[]{
                        MediaStore.Audio.Media.TITLE,
                        MediaStore.Audio.Media.ALBUM,
                        MediaStore.Audio.Media.DURATION,
                        MediaStore.Audio.Media.DATA,
                        MediaStore.Audio.Media._ID,
                }, // Projection
                // Selection
                MediaStore.Audio.Media.ALBUM_ID + " = '" + album.getID() + "'"
                ,
                null, // Selection args
                MediaStore.Audio.Media.TRACK
        );

        if( mCursor.moveToFirst() ) {

            do {

                String song_title = mCursor.getString(
                        mCursor.getColumnIndexOrThrow(
                                MediaStore.Audio.Media.TITLE
                        )
                );

                String duration = mCursor.getString(
                        mCursor.getColumnIndexOrThrow(
                                MediaStore.Audio.Media.DURATION
                        )
                );

                String song_data = mCursor.getString(
                        mCursor.getColumnIndexOrThrow(
                                MediaStore.Audio.Media.DATA
                        )
                );

                long id =  mCursor.getLong(
                        mCursor.getColumnIndexOrThrow(
                                MediaStore.Audio.Media._ID
                        )
                );

                // Every Song gets the same Album object that was passed in, so no extra album
                // lookup is made per row.
                Song song = new Song(song_title, album, song_data, Integer.parseInt(duration), id);

                songList.add(song);

            } while(mCursor.moveToNext());
        }
        mCursor.close();

        return songList;
    }

    /**
     * Load all the songs of an album
     */
    public List<SearchItem> getSongs( Album album ) {

        List<SearchItem> songList = new ArrayList<>();
        Cursor mCursor;
        ContentResolver contentResolver = context.getContentResolver();

        mCursor = contentResolver.query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, //Media.EXTERNAL_CONTENT_URI
                new String[]{
                        MediaStore.Audio.Media.TITLE,
                        MediaStore.Audio.Media.ALBUM,
                        MediaStore.Audio.Media.DURATION,
                        MediaStore.Audio.Media.DATA,
                        MediaStore.Audio.Media._ID,
                }, // Projection
                // Selection
                MediaStore.Audio.Media.ALBUM_ID + " = '" + album.getID() + "'"
                ,
                null, // Selection args
                MediaStore.Audio.Media.TRACK
        );

        if( mCursor.moveToFirst() ) {

            do {

                String song_title = mCursor.getString(
                        mCursor.getColumnIndexOrThrow(
                                MediaStore.Audio.Media.TITLE
                        )
                );

                String duration = mCursor.getString(
                        mCursor.getColumnIndexOrThrow(
                                MediaStore.Audio.Media.DURATION
                        )
                );

                String song_data = mCursor.getString(
                        mCursor.getColumnIndexOrThrow(
                                MediaStore.Audio.Media.DATA
                        )
                );

                long id =  mCursor.getLong(
                        mCursor.getColumnIndexOrThrow(
                                MediaStore.Audio.Media._ID
                        )
                );

                // Shares the caller's Album instance instead of calling getAlbum(long), unlike the
                // folder and playlist loaders.
                Song song = new Song(song_title, album, song_data, Integer.parseInt(duration), id);

                songList.add(song);

            } while(mCursor.moveToNext());
        }
        mCursor.close();

        return songList;
    }

    /**
     * Load all the music files available on a folder
     */
    public List<SearchItem> getSongsFromFolder( Folder f ) {

        List<SearchItem> songList = new ArrayList<>();
        Cursor mCursor;
        ContentResolver contentResolver = context.getContentResolver();

        mCursor = contentResolver.query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, //Media.EXTERNAL_CONTENT_URI
                new String[]{
                        MediaStore.Audio.Media.TITLE,
                        MediaStore.Audio.Media.DURATION,
                        MediaStore.Audio.Media.DATA,
                        MediaStore.Audio.Media._ID,
                        MediaStore.Audio.Media.ALBUM_ID,
                        MediaStore.Audio.Media.DISPLAY_NAME,
                }, // Projection
                // Selection
                MediaStore.Audio.Media.DATA + " LIKE ?"
                ,
                new String[]{ f.getSubtitle() + "%" }, // Selection args
                "LOWER(" + MediaStore.Audio.Media.TITLE + ") ASC"
        );

        if( mCursor.moveToFirst() ) {

            do {

                String song_title = mCursor.getString(
                        mCursor.getColumnIndexOrThrow(
                                MediaStore.Audio.Media.TITLE
                        )
                );

                String duration = mCursor.getString(
                        mCursor.getColumnIndexOrThrow(
                                MediaStore.Audio.Media.DURATION
                        )
                );

                String song_data = mCursor.getString(
                        mCursor.getColumnIndexOrThrow(
                                MediaStore.Audio.Media.DATA
                        )
                );

                long id =  mCursor.getLong(
                        mCursor.getColumnIndexOrThrow(
                                MediaStore.Audio.Media._ID
                        )
                );

                // The album id is read here because, unlike the album-based loaders, there is no
                // Album at hand and one must be looked up for each kept row.
                long album_id =  mCursor.getLong(
                        mCursor.getColumnIndexOrThrow(
                                MediaStore.Audio.Media.ALBUM_ID
                        )
                );

                // The display name is the file name that ends the path, and its length is what
                // gets cut from the path below.
                String display = mCursor.getString(
                        mCursor.getColumnIndexOrThrow(
                                MediaStore.Audio.Media.DISPLAY_NAME
                        )
                );

                // Keep only files directly inside the folder, not in its subfolders
                try {
                    // Cutting the file name's length from the end of the path leaves the parent
                    // directory with its trailing slash: /sdcard/Music/Rock/b.mp3 minus b.mp3
                    // gives /sdcard/Music/Rock/, which does not equal /sdcard/Music/, so that file
                    // is dropped.
                    String folder = song_data.substring(0, song_data.length() - display.length());
                    if (f.getSubtitle().equalsIgnoreCase(folder)) {
                        // getAlbum(album_id) runs one more query for every kept file, so a folder
                        // of 50 songs costs 50 album queries on top of the folder query.
                        Song song = new Song(song_title, getAlbum(album_id), song_data, Integer.parseInt(duration), id);
                        songList.add(song);
                    }
                } catch (Exception e){}

            } while(mCursor.moveToNext());
        }
        mCursor.close();

        return songList;
    }

    /**
     * Load all the music files available on a folder
     */
    public List<Song> getSongListFromFolder( Folder f ) {

        List<Song> songList = new ArrayList<>();
        Cursor mCursor;
        ContentResolver contentResolver = context.getContentResolver();

        mCursor = contentResolver.query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, //Media.EXTERNAL_CONTENT_URI
                new String[]{
                        MediaStore.Audio.Media.TITLE,
                        MediaStore.Audio.Media.DURATION,
                        MediaStore.Audio.Media.DATA,
                        MediaStore.Audio.Media._ID,
                        MediaStore.Audio.Media.ALBUM_ID,
                        MediaStore.Audio.Media.DISPLAY_NAME,
                }, // Projection
                // Selection
                MediaStore.Audio.Media.DATA + " LIKE ?"
                ,
                new String[]{ f.getSubtitle() + "%" }, // Selection args
                "LOWER(" + MediaStore.Audio.Media.TITLE + ") ASC"
        );

        if( mCursor.moveToFirst() ) {

            do {

                String song_title = mCursor.getString(
                        mCursor.getColumnIndexOrThrow(
                                MediaStore.Audio.Media.TITLE
                        )
                );

                String duration = mCursor.getString(
                        mCursor.getColumnIndexOrThrow(
                                MediaStore.Audio.Media.DURATION
                        )
                );

                String song_data = mCursor.getString(
                        mCursor.getColumnIndexOrThrow(
                                MediaStore.Audio.Media.DATA
                        )
                );

                long id =  mCursor.getLong(
                        mCursor.getColumnIndexOrThrow(
                                MediaStore.Audio.Media._ID
                        )
                );

                long album_id =  mCursor.getLong(
                        mCursor.getColumnIndexOrThrow(
                                MediaStore.Audio.Media.ALBUM_ID
                        )
                );

                String display = mCursor.getString(
                        mCursor.getColumnIndexOrThrow(
                                MediaStore.Audio.Media.DISPLAY_NAME
                        )
                );

                // Keep only files directly inside the folder, not in its subfolders
                try {
                    // Same trailing-file-name cut as in getSongsFromFolder: the directory part of
                    // the path must equal the folder path, ignoring case, for the song to be kept.
                    String folder = song_data.substring(0, song_data.length() - display.length());
                    if (f.getSubtitle().equalsIgnoreCase(folder)) {
                        Song song = new Song(song_title, getAlbum(album_id), song_data, Integer.parseInt(duration), id);
                        songList.add(song);
                    }
                } catch (Exception e){}

            } while(mCursor.moveToNext());
        }
        mCursor.close();

        return songList;
    }

    /**
     * Load the song from a given song_id
     */
    public Song getSong( long id ) {

        Song song = null;
        Cursor mCursor;
        ContentResolver contentResolver = context.getContentResolver();

        mCursor = contentResolver.query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, //Media.EXTERNAL_CONTENT_URI
                new String[]{
                        MediaStore.Audio.Media.TITLE,
                        MediaStore.Audio.Media.ALBUM_ID,
                        MediaStore.Audio.Media.DURATION,
                        MediaStore.Audio.Media.DATA,
                        MediaStore.Audio.Media._ID,
                }, // Projection
                MediaStore.Audio.Media._ID + " = '" + id + "'", // Selection
                null, // Selection args
                null
        );

        // Only the first row is read, since the selection names a single _ID.
        if( mCursor.moveToFirst() ) {

                String song_title = mCursor.getString(
                        mCursor.getColumnIndexOrThrow(
                                MediaStore.Audio.Media.TITLE
                        )
                );

                String duration = mCursor.getString(
                        mCursor.getColumnIndexOrThrow(
                                MediaStore.Audio.Media.DURATION
                        )
                );

                String song_data = mCursor.getString(
                        mCursor.getColumnIndexOrThrow(
                                MediaStore.Audio.Media.DATA
                        )
                );

                long album_id =  mCursor.getLong(
                        mCursor.getColumnIndexOrThrow(
                                MediaStore.Audio.Media.ALBUM_ID
                        )
                );

                long song_id =  mCursor.getLong(
                        mCursor.getColumnIndexOrThrow(
                                MediaStore.Audio.Media._ID
                        )
                );

                // The id stored in the Song is the one read back from the row, which equals the
                // requested id for any row that matched the selection.
                song = new Song(song_title, getAlbum(album_id), song_data, Integer.parseInt(duration), song_id);
        }
        mCursor.close();

        return song;
    }

    /**
     * Load the album from a given album_id
     */
    public Album getAlbum( long id ) {

        Album album = null;
        Cursor mCursor;
        ContentResolver mContentResolver = context.getContentResolver();

        mCursor = mContentResolver.query(
                MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, // Uri
                new String[]{
                        MediaStore.Audio.Artists.Albums.ALBUM,
                        MediaStore.Audio.Artists.Albums.ARTIST,
                        MediaStore.Audio.Artists.Albums.ALBUM_ART,
                        MediaStore.Audio.Artists.Albums.NUMBER_OF_SONGS,
                        MediaStore.Audio.Artists.Albums._ID,
                }, // Projection
                MediaStore.Audio.Media._ID + " = '" + id + "'", // Selection
                null, // Selection args
                "LOWER(" + MediaStore.Audio.Artists.Albums.ALBUM + ") ASC"
        );

        if( mCursor.moveToFirst() ) {

            String album_title = mCursor.getString(
                    mCursor.getColumnIndexOrThrow(
                            MediaStore.Audio.Artists.Albums.ALBUM
                    )
            );

            String album_artist = mCursor.getString(
                    mCursor.getColumnIndexOrThrow(
                            MediaStore.Audio.Artists.Albums.ARTIST
                    )
            );

            String album_art = mCursor.getString(
                    mCursor.getColumnIndexOrThrow(
                            MediaStore.Audio.Artists.Albums.ALBUM_ART
                    )
            );

            String songs = mCursor.getString(
                    mCursor.getColumnIndexOrThrow(
                            MediaStore.Audio.Artists.Albums.NUMBER_OF_SONGS
                    )
            );

            long album_id =  mCursor.getLong(
                    mCursor.getColumnIndexOrThrow(
                            MediaStore.Audio.Artists.Albums._ID)
            );

            // The album's _ID read from the row is kept, so the returned Album can be passed
            // straight back into the album-keyed methods.
            album = new Album(album_title, album_artist, album_art, Integer.parseInt(songs), album_id);

        }
        mCursor.close();

        return album;
    }

    /**
     * Load the artist from a given artist_id
     */
    public Artist getArtist( long id ) {

        Artist artist = null;
        Cursor mCursor;
        ContentResolver contentResolver = context.getContentResolver();

        mCursor = contentResolver.query(
                MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI,
                new String[]{
                        MediaStore.Audio.Artists.ARTIST,
                        MediaStore.Audio.Artists.NUMBER_OF_ALBUMS,
                        MediaStore.Audio.Artists._ID
                }, // Projection
                MediaStore.Audio.Media._ID + " = '" + id + "'", // Selection
                null, // Selection args
                null
        );

        if( mCursor.moveToFirst() ) {

                String artist_name = mCursor.getString(
                        mCursor.getColumnIndexOrThrow(
                                MediaStore.Audio.Artists.ARTIST
                        )
                );

                // Read directly as an int here, whereas getArtists reads the same column as a
                // string and parses it.
                int albums_counts = mCursor.getInt(
                        mCursor.getColumnIndexOrThrow(
                                MediaStore.Audio.Artists.NUMBER_OF_ALBUMS
                        )
                );

                // The id stored is the parameter, not a value read from the cursor, and the second
                // argument is an empty string rather than pendingAlbum.
                artist = new Artist(artist_name,"", albums_counts,id);

        }
        mCursor.close();

        return artist;
    }

    /**
     * Load the album from a given song
     */
    public Album getAlbum( Song song ) {

        Album album = null;
        Cursor mCursor;
        ContentResolver contentResolver = context.getContentResolver();

        mCursor = contentResolver.query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, //Media.EXTERNAL_CONTENT_URI
                new String[]{
                        MediaStore.Audio.Media.ALBUM_ID,
                        MediaStore.Audio.Media._ID
                }, // Projection
                MediaStore.Audio.Media._ID + " = '" + song.getID() + "'", // Selection
                null, // Selection args
                null
        );

        if( mCursor.moveToFirst() ) {

            long album_id =  mCursor.getLong(
                    mCursor.getColumnIndexOrThrow(
                            MediaStore.Audio.Media.ALBUM_ID
                    )
            );

            // The cursor is closed before the nested lookup opens its own, so at most one cursor
            // from this method is open at a time; the else branch closes it when there was no row.
            mCursor.close();
            album = getAlbum(album_id);

        }
        else mCursor.close();


        return album;
    }

    /**
     * Load the artist from a given song
     */
    public Artist getArtist( Song song ) {

        Artist artist = null;
        Cursor mCursor;
        ContentResolver contentResolver = context.getContentResolver();

        mCursor = contentResolver.query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, //Media.EXTERNAL_CONTENT_URI
                new String[]{
                        MediaStore.Audio.Media.ARTIST_ID,
                        MediaStore.Audio.Media._ID
                }, // Projection
                MediaStore.Audio.Media._ID + " = '" + song.getID() + "'", // Selection
                null, // Selection args
                null
        );

        if( mCursor.moveToFirst() ) {

            long artist_id =  mCursor.getLong(
                    mCursor.getColumnIndexOrThrow(
                            MediaStore.Audio.Media.ARTIST_ID
                    )
            );

            // Closed before delegating, as in getAlbum(Song), so the nested query is not running
            // while this cursor is still open.
            mCursor.close();
            artist = getArtist(artist_id);
        }
        else mCursor.close();


        return artist;
    }

    /**
     * Load the artist from a given album
     */
    public Artist getArtist( Album a ) {

        Artist artist = null;
        Cursor mCursor;
        ContentResolver contentResolver = context.getContentResolver();

        mCursor = contentResolver.query(
                MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                new String[]{
                        MediaStore.Audio.Artists.Albums.ARTIST_ID,
                        MediaStore.Audio.Artists.Albums._ID
                }, // Projection
                MediaStore.Audio.Artists.Albums._ID + " = '" + a.getID() + "'", // Selection
                null, // Selection args
                null
        );

        if( mCursor.moveToFirst() ) {

            long artist_id =  mCursor.getLong(
                    mCursor.getColumnIndexOrThrow(
                            MediaStore.Audio.Artists.Albums.ARTIST_ID
                    )
            );

            mCursor.close();
            artist = getArtist(artist_id);
        }
        else mCursor.close();


        return artist;
    }

    /**
     * Load the parent folder from a given song
     */
    public Folder getFolder( Song s ) {

        Folder folder = null;
        Cursor mCursor;
        ContentResolver contentResolver = context.getContentResolver();

        mCursor = contentResolver.query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, //Media.EXTERNAL_CONTENT_URI
                new String[]{
                        MediaStore.Audio.Media._ID,
                        MediaStore.Audio.Media.DATA,
                        MediaStore.Audio.Media.DISPLAY_NAME,
                }, // Projection
                MediaStore.Audio.Media._ID + " = '" + s.getID() + "'", // Selection
                null, // Selection args
                null
        );

        if( mCursor.moveToFirst() ) {

            String data =  mCursor.getString(
                    mCursor.getColumnIndexOrThrow(
                            MediaStore.Audio.Media.DATA
                    )
            );

            String display =  mCursor.getString(
                    mCursor.getColumnIndexOrThrow(
                            MediaStore.Audio.Media.DISPLAY_NAME
                    )
            );

            // String.replace removes every occurrence of the file name, so /sdcard/Music/a.mp3
            // with display name a.mp3 becomes /sdcard/Music/, ending in the slash that the folder
            // loaders compare against.
            data = data.replace(display,"");
            folder = new Folder(data);
        }
        mCursor.close();

        return folder;
    }

    /**
     * Save a new playlist
     */
    public void savePlaylist( String name, Playlist list ) {

        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Playlists.NAME, name);
        // Both timestamps are in seconds, hence the division of the millisecond clock by 1000; the
        // two calls may differ by one second if the clock ticks between them.
        values.put(MediaStore.Audio.Playlists.DATE_ADDED, System.currentTimeMillis() / 1000);
        values.put(MediaStore.Audio.Playlists.DATE_MODIFIED, System.currentTimeMillis() / 1000);
        Uri mUri = resolver.insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);

        if (mUri != null) {

            // Queries the new playlist's own row through the returned URI to learn the _ID that
            // the members URI needs.
            Cursor c = resolver.query(mUri, new String[] {
                    MediaStore.Audio.Playlists._ID, MediaStore.Audio.Playlists.NAME,
                    MediaStore.Audio.Playlists.DATA
            }, null, null, null);

            if(c != null) {

                c.moveToFirst();
                String mPlaylistId = c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Playlists._ID));
                c.close();
                // The _ID is read as a string and parsed back to a long to build the members URI
                // on the "external" volume.
                Uri mUri2 = MediaStore.Audio.Playlists.Members.getContentUri("external", Long.parseLong(mPlaylistId));

                // Counting the existing members gives the first free position: for a new, empty
                // playlist the count is 0, so three songs get play orders 0, 1 and 2.
                Cursor c2 = resolver.query(mUri2, new String[] { "count(*)" },null,null,null);
                c2.moveToFirst();
                int mPlayOrder = c2.getInt(0);
                c2.close();

                // Songs are inserted in list order, one insert per song, so list index i becomes
                // play order i plus the existing count.
                for(int i=0; i<list.size(); i++) {
                    ContentValues values2 = new ContentValues();
                    long id = list.get(i).getID();
                    values2.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, id);
                    values2.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, i + mPlayOrder);
                    resolver.insert(mUri2, values2);
                }

            }

        }

    }

    /**
     * Load an existing playlist
     */
    public Playlist loadPlaylist( long plid, String title ) {

        Playlist songList = new Playlist(plid, title);
        Cursor mCursor;
        ContentResolver contentResolver = context.getContentResolver();

        mCursor = contentResolver.query(
                MediaStore.Audio.Playlists.Members.getContentUri("external",plid),
                new String[]{
                        MediaStore.Audio.Playlists.Members.TITLE,
                        MediaStore.Audio.Playlists.Members.DURATION,
                        MediaStore.Audio.Playlists.Members.DATA,
                        MediaStore.Audio.Playlists.Members.AUDIO_ID,
                        MediaStore.Audio.Playlists.Members.ALBUM_ID,
                }, // Projection
                null, // Selection
                null, // Selection args
                 MediaStore.Audio.Playlists.Members.PLAY_ORDER
        );

        if( mCursor.moveToFirst() ) {

            do {

                String song_title = mCursor.getString(
                        mCursor.getColumnIndexOrThrow(
                                MediaStore.Audio.Playlists.Members.TITLE
                        )
                );

                String duration = mCursor.getString(
                        mCursor.getColumnIndexOrThrow(
                                MediaStore.Audio.Playlists.Members.DURATION
                        )
                );

                String song_data = mCursor.getString(
                        mCursor.getColumnIndexOrThrow(
                                MediaStore.Audio.Playlists.Members.DATA
                        )
                );

                // AUDIO_ID is the id of the member's entry in the media table, so the resulting
                // Song ids match those from getSong and the album loaders; the member row's own
                // _ID is not used.
                long id =  mCursor.getLong(
                        mCursor.getColumnIndexOrThrow(
                                MediaStore.Audio.Playlists.Members.AUDIO_ID
                        )
                );

                long album_id =  mCursor.getLong(
                        mCursor.getColumnIndexOrThrow(
                                MediaStore.Audio.Playlists.Members.ALBUM_ID
                        )
                );

                // Each member triggers a getAlbum(long) query, so a playlist of n songs costs n +
                // 1 queries in total.
                Song song = new Song(song_title, getAlbum(album_id), song_data, Integer.parseInt(duration), id);
                songList.add(song);

            } while(mCursor.moveToNext());
        }
        mCursor.close();

        return songList;
    }

    /**
     * Get all playlists created on the phone
     */
    public List<Playlist> getPlaylists() {

        List<Playlist> playLists = new ArrayList<>();
        ContentResolver resolver = context.getContentResolver();

        Cursor c = resolver.query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, new String[] {
                MediaStore.Audio.Playlists.NAME, MediaStore.Audio.Playlists._ID
        }, null, null, MediaStore.Audio.Playlists.DATE_MODIFIED);
        if( c.moveToFirst() ) {

            do {
                String name = c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Playlists.NAME));
                long id = c.getLong(c.getColumnIndexOrThrow(MediaStore.Audio.Playlists._ID));
                playLists.add(new Playlist(id, name));
            } while(c.moveToNext());



        }

        c.close();

        return playLists;
    }

    /**
     * Remove an existing playlist
     */
    public boolean removePlaylist( long plid ) {

        // An id of 0 skips the delete entirely and returns false.
        if ( plid != 0 ) {

            ContentResolver contentResolver = context.getContentResolver();

            int deleteStatus = contentResolver.delete(
                    MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                    MediaStore.Audio.Playlists._ID + " = " + plid,
                    null
            );

            // delete returns the number of rows removed, so true means at least one playlist row
            // matched the id.
            if( deleteStatus > 0 )
                return true;
        }

        return false;
    }

}
