/*
 * Setup writes Dawn and Noon of one second and Dusk of three, all in First Light, and puts that
 * album in the tracklist. menu() opens the playlist menu, picks an entry by its text and returns
 * the menu screen, whose dialog title names the loaded tracklist and its song count.
 */
package com.belleno.bplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import phone.Phone;

/** Saved playlists, what is kept between starts, and closing. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {
	@Rule
	public TemporaryFolder music = new TemporaryFolder();
	private Phone phone;

	@Before
	public void threeSongs() throws Exception {
		Music.song(music.getRoot(), "Alpha/First/dawn.wav", 1, "Dawn", "Alpha", "First Light", 1);
		Music.song(music.getRoot(), "Alpha/First/noon.wav", 1, "Noon", "Alpha", "First Light", 2);
		Music.song(music.getRoot(), "Alpha/First/dusk.wav", 3, "Dusk", "Alpha", "First Light", 3);
		phone = new Phone(music.getRoot());
		BrowserTest.firstAlbumInTracklist(phone);
	}

	private String menu(String entry) {
		phone.run("tap button_playlist_menu");
		String menu = phone.run("show");
		phone.run("row " + BrowserTest.row(menu, entry));
		return menu;
	}

	@Test
	public void playlistsAreSavedLoadedClearedAndRemoved() {
		menu("Save playlist");
		phone.run("type Morning");
		phone.run("button yes");
		menu("Save playlist");
		// Saving again without typing a name still leaves a single saved playlist, as the later
		// one-row list shows.
		phone.run("button yes");
		menu("Clear tracklist");
		phone.run("button no");
		menu("Clear tracklist");
		phone.run("button yes");
		assertTrue(phone.run("show").contains("emptyTracklist"));
		String load = menu("Load playlist");
		// After clearing, the tracklist has no name and no songs.
		assertTrue(load, load.contains("alertTitle: New tracklist (0 songs)"));
		String saved = phone.run("show");
		assertTrue(saved, saved.contains("rows 0-0 of 1") && saved.contains("row 0: Morning"));
		phone.run("row 0");
		assertTrue(phone.run("show").contains("row 2: <icon_song> Dusk"));
		// The loaded playlist's name and size head the menu.
		assertTrue(menu("Remove a saved playlist").contains("alertTitle: Morning (3 songs)"));
		phone.run("row 0");
		menu("Load playlist");
		assertTrue(phone.run("show").contains("select_dialog_listview: no rows"));
	}

	@Test
	public void theTracklistTrackAndPositionComeBackOnTheNextStart() {
		menu("Save playlist");
		phone.run("type Morning");
		phone.run("button yes");
		menu("Load playlist");
		phone.run("row 0");
		phone.run("row 2");
		// Dusk lasts three seconds, so pausing one second in leaves a position of 0:01 that must
		// come back.
		phone.run("wait 1");
		phone.run("tap button_play_pause");
		phone.run("back");
		assertEquals("the app is closed: open starts it\n", phone.run("show"));
		phone.run("open");
		String again = phone.run("show");
		// Reopening restores the current track, its position, the marked row and the loaded
		// playlist's name.
		assertTrue(again, again.contains("string_name_current_track: Dusk") && again.contains("text_current_time: 0:01"));
		assertTrue(again, again.contains("row 2 *: <icon_song> Dusk"));
		assertTrue(menu("Load playlist").contains("alertTitle: Morning (3 songs)"));
	}

	@Test
	public void backClosesOrGoesToTheBackgroundAndTheAdShowsAfterFourSongs() {
		phone.run("row 0");
		// Back while a song plays sends the app to the background instead of closing it.
		assertTrue(phone.run("back").contains("(the app went to the background)"));
		phone.run("open");
		phone.run("wait 5");
		phone.run("row 0");
		phone.run("wait 5");
		// Five seconds cover the whole tracklist (1 + 1 + 3), so back now closes the app and shows
		// the interstitial first.
		String closing = phone.run("back");
		assertTrue(closing, closing.contains("(ad stand-in: interstitial") && closing.contains("(the app closed)"));
		phone.run("open");
		phone.run("row 0");
		phone.run("wait 1");
		// One second of playback after reopening triggers no interstitial.
		assertFalse(phone.run("tap button_play_pause").contains("ad stand-in"));
	}
}
