/*
 * Checks a first start. The empty tracklist message shows, tapping it opens the artist list with
 * album counts, and an artist opens its albums. The three songs make Alpha show 2 albums and Beta
 * 1.
 */
package com.belleno.bplayer;

import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Rule
	public TemporaryFolder music = new TemporaryFolder();

	@Test
	public void startsOnTheEmptyTracklistAndBrowsesArtistsAndTheirAlbums() throws Exception {
		Music.song(music.getRoot(), "Alpha/First/dawn.wav", 2, "Dawn", "Alpha", "First Light", 1);
		Music.song(music.getRoot(), "Alpha/Second/breeze.wav", 2, "Breeze", "Alpha", "Second Wind", 1);
		Music.song(music.getRoot(), "Beta/Blue/ocean.wav", 2, "Ocean", "Beta", "Deep Blue", 1);
		Phone phone = new Phone(music.getRoot());

		assertTrue(phone.run("show").contains("emptyTracklist: The tracklist is empty"));
		phone.run("tap emptyTracklist");
		String artists = phone.run("show");
		assertTrue(artists, artists.contains("row 0: <icon_artist> Alpha 2 albums"));
		assertTrue(artists, artists.contains("row 1: <icon_artist> Beta 1 albums"));

		phone.run("row 0");
		String albums = phone.run("show");
		assertTrue(albums, albums.contains("text_nav_info: Alpha"));
		// Each of Alpha's albums holds one song.
		assertTrue(albums, albums.contains("First Light 1 songs"));
		assertTrue(albums, albums.contains("Second Wind 1 songs"));
	}
}
