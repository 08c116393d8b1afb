// Stand-in for Android's media store (stubs/host, see README): a ContentProvider for the authority
// "media" on SQLite, registered by the phone. It indexes one music folder, reading tags and
// durations with jaudiotagger, and answers the app's queries, inserts and deletes from that index.
package phone;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MediaStoreProvider extends ContentProvider {

	private static final int MEDIA = 0, ALBUMS = 1, ARTISTS = 2, ARTIST_ALBUMS = 3, PLAYLISTS = 4,
			PLAYLIST = 5, MEMBERS = 6;
	// The table or view each kind of URI reads, and the column its number in the path selects
	private static final String[] TABLES = { "audio", "albums", "artists", "albums", "playlists",
			"playlists", "members" };
	private static final String[] PATH_COLUMNS = { null, null, null, "artist_id", null, "_id",
			"playlist_id" };
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		MATCHER.addURI("media", "external/audio/media", MEDIA);
		MATCHER.addURI("media", "external/audio/albums", ALBUMS);
		MATCHER.addURI("media", "external/audio/artists", ARTISTS);
		MATCHER.addURI("media", "external/audio/artists/#/albums", ARTIST_ALBUMS);
		MATCHER.addURI("media", "external/audio/playlists", PLAYLISTS);
		MATCHER.addURI("media", "external/audio/playlists/#", PLAYLIST);
		MATCHER.addURI("media", "external/audio/playlists/#/members", MEMBERS);
	}

	private static final Logger TAGGER = Logger.getLogger("org.jaudiotagger");
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		// Kept in memory, so the index lasts only as long as this provider object, unlike
		// Android's media store, which keeps its database in storage.
		db = SQLiteDatabase.create(null);
		for (String sql : new String[] {
				"CREATE TABLE artists_t (_id INTEGER PRIMARY KEY, artist TEXT)",
				"CREATE TABLE albums_t (_id INTEGER PRIMARY KEY, album TEXT, artist_id INTEGER, album_art TEXT)",
				"CREATE TABLE audio_t (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, title TEXT,"
						+ " duration INTEGER, track INTEGER, artist_id INTEGER, album_id INTEGER)",
				"CREATE TABLE playlists (_id INTEGER PRIMARY KEY, name TEXT, _data TEXT, date_added INTEGER,"
						+ " date_modified INTEGER)",
				"CREATE TABLE playlist_members (_id INTEGER PRIMARY KEY, playlist_id INTEGER, audio_id INTEGER,"
						+ " play_order INTEGER)",
				"CREATE VIEW audio AS SELECT audio_t.*, artists_t.artist, albums_t.album FROM audio_t"
						+ " JOIN artists_t ON artists_t._id = audio_t.artist_id"
						+ " JOIN albums_t ON albums_t._id = audio_t.album_id",
				"CREATE VIEW albums AS SELECT albums_t._id AS _id, album, LOWER(album) AS album_key,"
						+ " albums_t.artist_id AS artist_id, artist, album_art,"
						+ " (SELECT COUNT(*) FROM audio_t WHERE album_id = albums_t._id) AS numsongs"
						+ " FROM albums_t JOIN artists_t ON artists_t._id = albums_t.artist_id",
				"CREATE VIEW artists AS SELECT _id, artist, LOWER(artist) AS artist_key,"
						+ " (SELECT COUNT(*) FROM albums_t WHERE artist_id = artists_t._id) AS number_of_albums,"
						+ " (SELECT COUNT(*) FROM audio_t WHERE artist_id = artists_t._id) AS number_of_tracks"
						+ " FROM artists_t",
				"CREATE VIEW members AS SELECT playlist_members._id AS _id, playlist_id, audio_id, play_order,"
						+ " title, duration, _data, album_id, artist_id, artist, album"
						+ " FROM playlist_members JOIN audio ON audio._id = audio_id" })
			db.execSQL(sql);
		return true;
	}

	/**
	 * Indexes the audio files under dir that jaudiotagger reads, and returns them.
	 */
	public List<File> index(File dir) {
		// Nothing is known until index is called, whereas Android's media store scans storage by
		// itself.
		TAGGER.setLevel(Level.OFF);
		List<File> indexed = new ArrayList<>();
		File[] files = dir.listFiles();
		if (files == null)
			return indexed;
		Arrays.sort(files);
		String albumArt = art(dir);
		for (File file : files) {
			if (file.isDirectory()) {
				indexed.addAll(index(file));
				continue;
			}
			AudioFile audio;
			try {
				audio = AudioFileIO.read(file);
			} catch (Exception notAudio) {
				continue;
			}
			Tag tag = audio.getTag();
			String name = file.getName();
			String title = field(tag, FieldKey.TITLE, name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
			String artist = field(tag, FieldKey.ARTIST, "<unknown>");
			String album = field(tag, FieldKey.ALBUM, dir.getName());
			int track = 0;
			try {
				track = Integer.parseInt(field(tag, FieldKey.TRACK, "0").split("/")[0].trim());
			} catch (NumberFormatException e) {
			}
			long artistId = id("artists_t", "artist = ?", new String[] { artist }, values("artist", artist));
			ContentValues albumValues = values("album", album);
			albumValues.put("artist_id", artistId);
			albumValues.put("album_art", albumArt);
			long albumId = id("albums_t", "album = ? AND artist_id = ?",
					new String[] { album, String.valueOf(artistId) }, albumValues);
			ContentValues song = values("title", title);
			song.put("_data", file.getAbsolutePath());
			song.put("_display_name", name);
			song.put("duration", Math.round(audio.getAudioHeader().getPreciseTrackLength() * 1000));
			song.put("track", track);
			song.put("artist_id", artistId);
			song.put("album_id", albumId);
			db.insert("audio_t", null, song);
			indexed.add(file);
		}
		return indexed;
	}

	private static String field(Tag tag, FieldKey key, String missing) {
		String value = tag == null ? "" : tag.getFirst(key).trim();
		return value.isEmpty() ? missing : value;
	}

	private static ContentValues values(String key, String value) {
		ContentValues values = new ContentValues();
		values.put(key, value);
		return values;
	}

	// The row's id where one matches, else the id of a new row
	private long id(String table, String where, String[] args, ContentValues row) {
		try (Cursor c = db.query(table, new String[] { "_id" }, where, args, null, null, null)) {
			if (c.moveToFirst())
				return c.getLong(0);
		}
		return db.insert(table, null, row);
	}

	// An image file in the album's folder, or null
	private static String art(File dir) {
		File[] images = dir.listFiles((d, n) -> n.toLowerCase().matches(".*\\.(jpe?g|png)"));
		if (images == null || images.length == 0)
			return null;
		Arrays.sort(images);
		return images[0].getAbsolutePath();
	}

	public long duration(String path) {
		try (Cursor c = db.query("audio_t", new String[] { "duration" }, "_data = ?", new String[] { path },
				null, null, null)) {
			return c.moveToFirst() ? c.getLong(0) : 0;
		}
	}

	private int match(Uri uri) {
		int match = MATCHER.match(uri);
		if (match < 0)
			throw new IllegalArgumentException("The media store stand-in has no " + uri);
		return match;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		int match = match(uri);
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		builder.setTables(TABLES[match]);
		if (PATH_COLUMNS[match] != null)
			builder.appendWhere(PATH_COLUMNS[match] + " = " + pathId(uri));
		return builder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
	}

	// The number in the path: external/audio/playlists/3/members gives 3
	private static long pathId(Uri uri) {
		return Long.parseLong(uri.getPathSegments().get(3));
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		int match = match(uri);
		if (match == PLAYLISTS)
			return ContentUris.withAppendedId(uri, db.insert("playlists", null, values));
		// Only playlists and their members take inserts here; Android's media store also takes
		// inserts of audio media.
		if (match != MEMBERS)
			throw new UnsupportedOperationException("No inserts into " + uri);
		ContentValues member = new ContentValues(values);
		member.put("playlist_id", pathId(uri));
		return ContentUris.withAppendedId(uri, db.insert("playlist_members", null, member));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Deletes work only through the playlists URI and also drop the members of each matched
		// playlist; Android's media store also deletes through other URIs, such as a playlist's
		// members.
		if (match(uri) != PLAYLISTS)
			throw new UnsupportedOperationException("No deletes from " + uri);
		db.delete("playlist_members", "playlist_id IN (SELECT _id FROM playlists"
				+ (selection == null ? "" : " WHERE " + selection) + ")", selectionArgs);
		return db.delete("playlists", selection, selectionArgs);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Every update throws here, while Android's media store accepts updates such as a
		// playlist's new name.
		throw new UnsupportedOperationException("No updates of " + uri);
	}

	@Override
	public String getType(Uri uri) {
		// Gives null for every URI, whereas Android's media store reports a MIME type for its
		// URIs.
		return null;
	}
}
