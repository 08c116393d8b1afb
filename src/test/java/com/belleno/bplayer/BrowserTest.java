/*
 * Robolectric tests of the library browser, each driven through a Phone that runs text commands
 * over a temporary music folder and answers with the screen as text. Setup writes six tagged songs
 * for three artists, plus a cover image beside First Light, and then opens the browser. Tests find
 * rows in the printed screen with row() and check going back by comparing whole screen texts. Both
 * static helpers are also used by the other test classes.
 */
package com.belleno.bplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.belleno.bplayer.adapters.SearchAdapter;
import com.belleno.bplayer.types.Album;
import com.belleno.bplayer.types.Artist;
import com.belleno.bplayer.types.SearchItem;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class BrowserTest {
	@Rule
	public TemporaryFolder music = new TemporaryFolder();
	private Phone phone;

	@Before
	public void browse() throws Exception {
		// Two songs in First Light and one in Second Wind give the counts "2 songs" and "1 songs"
		// checked on the album screen.
		Music.song(music.getRoot(), "Alpha/First/noon.wav", 2, "Noon", "Alpha", "First Light", 2);
		Music.song(music.getRoot(), "Alpha/First/dawn.wav", 2, "Dawn", "Alpha", "First Light", 1);
		// The drawable PNG becomes the only image in First Light's folder, so that album shows
		// <picture> while Second Wind shows the album icon; the relative path needs the tests to
		// run from the module folder.
		Files.write(music.newFile("Alpha/First/cover.png").toPath(), Files.readAllBytes(
				new java.io.File("src/main/res/drawable/tuto0.png").toPath()));
		Music.song(music.getRoot(), "Alpha/Second/breeze.wav", 2, "Breeze", "Alpha", "Second Wind", 1);
		Music.song(music.getRoot(), "Beta/Blue/ocean.wav", 2, "Ocean", "Beta", "Deep Blue", 1);
		// Reef is in a subfolder of Beta/Blue but tagged Deep Blue, so the folder view must leave
		// it out of Beta/Blue while search counts Deep Blue as 2 songs.
		Music.song(music.getRoot(), "Beta/Blue/Extras/reef.wav", 2, "Reef", "Beta", "Deep Blue", 2);
		// A second folder named Blue, so a folder row must be found by its full path.
		Music.song(music.getRoot(), "Gamma/Blue/sky.wav", 2, "Sky", "Gamma", "Sky High", 1);
		phone = new Phone(music.getRoot());
		phone.run("tap button_top_filebrowser");
	}

	// The number of the row on the screen that shows text
	static int row(String screen, String text) {
		// Matches "row N:" or a marked "row N *:" followed by the text anywhere later on the same
		// line, and the first match wins. For "row 3 *: <icon_song> Noon" and "Noon" it returns 3.
		// With no match, the assertion fails and prints the whole screen.
		Matcher m = Pattern.compile("row (\\d+)[ *]*:[^\\n]*" + Pattern.quote(text)).matcher(screen);
		assertTrue(screen, m.find());
		return Integer.parseInt(m.group(1));
	}

	// Adds the first artist's first album to the end of the tracklist, then shows the playlist screen
	static void firstAlbumInTracklist(Phone phone) {
		// Expects the wanted artist and album at row 0 of their lists.
		phone.run("tap button_top_filebrowser");
		phone.run("row 0");
		phone.run("hold 0");
		phone.run("row 0");
		phone.run("tap button_top_playlist");
	}

	@Test
	public void libraryGoesFromArtistsToAlbumsToSongsAndBack() {
		String artists = phone.run("show");
		assertTrue(artists, artists.contains("<picture> Alpha 2 albums"));
		phone.run("row " + row(artists, "Alpha"));
		String albums = phone.run("show");
		assertTrue(albums, albums.contains("<picture> First Light 2 songs"));
		assertTrue(albums, albums.contains("<icon_album> Second Wind 1 songs"));
		phone.run("row " + row(albums, "First Light"));
		String songs = phone.run("show");
		// Dawn is track 1 and Noon is track 2, so Dawn must come first.
		assertTrue(songs, songs.indexOf("Dawn Alpha") < songs.indexOf("Noon Alpha"));
		phone.run("back");
		// Going back must restore the album screen text for text.
		assertEquals(albums, phone.run("show"));
		phone.run("back");
		assertEquals(artists, phone.run("show"));
	}

	@Test
	public void foldersListTheirOwnSongs() {
		phone.run("tap button_change_nav_mode");
		String folders = phone.run("show");
		assertTrue(folders, folders.contains("button_change_nav_mode: <img_folder_icon>"));
		// Five folders hold songs directly: Alpha/First, Alpha/Second, Beta/Blue, Beta/Blue/Extras
		// and Gamma/Blue.
		assertTrue(folders, folders.contains("rows 0-4 of 5"));
		// The newline ends the match at the end of the row, so the row for Beta/Blue/Extras/ is
		// not picked.
		phone.run("row " + row(folders, "Beta/Blue/\n"));
		String songs = phone.run("show");
		assertTrue(songs, songs.contains("text_nav_info: Blue") && songs.contains("Ocean"));
		assertFalse(songs, songs.contains("Reef"));
		phone.run("back");
		assertEquals(folders, phone.run("show"));
		phone.run("tap button_change_nav_mode");
		assertTrue(phone.run("show").contains("text_nav_info: Artists"));
	}

	@Test
	public void aRecycledRowGetsNoPictureFromItsFormerItem() {
		List<Runnable> tasks = new ArrayList<>();
		// Background tasks are collected instead of run, so the test decides when each picture
		// load finishes.
		ShadowPausedAsyncTask.overrideExecutor(tasks::add);
		ListView list = phone.top().findViewById(R.id.fileList);
		SearchAdapter adapter = new SearchAdapter(phone.top(), Arrays.<SearchItem>asList(
				new Artist("Alpha", null, 2, 1), new Album("Deep Blue", "Beta", null, 2, 2)), new CacheLoader());
		View row = adapter.getView(0, null, list);
		// Passing the first row's view back as convertView makes the adapter reuse it for Deep
		// Blue, as a scrolling list would.
		adapter.getView(1, row, list);
		ImageView picture = row.findViewById(R.id.search_list_img);
		// The first queued task is the load started for Alpha, which finishes after its row was
		// reused and must leave the picture empty.
		tasks.get(0).run();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(picture.getDrawable());
		tasks.get(1).run();
		shadowOf(Looper.getMainLooper()).idle();
		// Deep Blue's own load then puts the album icon on the reused row.
		assertEquals(R.drawable.icon_album, shadowOf(picture.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void searchListsMatchesUnderSeparatorsAndDrillsIn() {
		// "b" matches the artist Beta and the album Deep Blue but not Alpha, and the results come
		// grouped under the rows Artists, albums and songs.
		phone.run("type b");
		String results = phone.run("show");
		assertTrue(results, results.contains("text_nav_info: Search results for \"b\""));
		assertTrue(results, results.contains("row 0: Artists\n  row 1: <icon_artist> Beta 1 albums\n  row 2: albums\n"
				+ "  row 3: <icon_album> Deep Blue 2 songs\n  row 4: songs"));
		phone.run("row " + row(results, "Beta"));
		assertTrue(phone.run("show").contains("Deep Blue 2 songs"));
		phone.run("back");
		// Back from a result returns to the same results, not to the artists.
		assertEquals(results, phone.run("show"));
		phone.run("tap button_change_nav_mode");
		String folders = phone.run("show");
		assertTrue(folders, folders.contains("Folders") && !folders.contains("Artists"));
		phone.run("type zzz");
		// A query with no match gives an empty list rather than all folders.
		assertTrue(phone.run("show").contains("fileList: no rows"));
		phone.run("tap imageClear");
		assertTrue(phone.run("show").contains("text_nav_info: Folders"));
	}
}
