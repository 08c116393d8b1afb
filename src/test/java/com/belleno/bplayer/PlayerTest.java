/*
 * Robolectric tests of playback and of tracklist editing, checked on the printed screen and on
 * MainActivity's songList and musicSrv. Setup writes three two-second songs in First Light and the
 * one-second Ocean. fourTracks builds the tracklist Dawn Noon Dusk Ocean used by most tests, and
 * setting toggles one row of the settings screen.
 */
package com.belleno.bplayer;

import static com.belleno.bplayer.BrowserTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belleno.bplayer.types.Song;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
	@Rule
	public TemporaryFolder music = new TemporaryFolder();
	private Phone phone;

	@Before
	public void start() throws Exception {
		Music.song(music.getRoot(), "Alpha/First/dawn.wav", 2, "Dawn", "Alpha", "First Light", 1);
		Music.song(music.getRoot(), "Alpha/First/noon.wav", 2, "Noon", "Alpha", "First Light", 2);
		Music.song(music.getRoot(), "Alpha/First/dusk.wav", 2, "Dusk", "Alpha", "First Light", 3);
		// Ocean lasts one second, so "wait 1" after starting it reaches the end of the tracklist.
		Music.song(music.getRoot(), "Beta/Blue/ocean.wav", 1, "Ocean", "Beta", "Deep Blue", 1);
		phone = new Phone(music.getRoot());
		phone.run("tap button_top_filebrowser");
	}

	private MainActivity main() {
		return (MainActivity) phone.top();
	}

	private String titles() {
		StringBuilder titles = new StringBuilder();
		for (Song s : main().songList)
			titles.append(s.getTitle()).append(' ');
		return titles.toString().trim();
	}

	// The tracklist holds the album First Light, then Ocean, and the playlist screen is on view
	private void fourTracks() {
		phone.run("row " + row(phone.run("show"), "Alpha"));
		phone.run("hold 0");
		phone.run("row 0");
		phone.run("back");
		// Beta's only album lists Ocean alone, and its row button appends Ocean after First Light.
		phone.run("row " + row(phone.run("show"), "Beta"));
		phone.run("row 0");
		phone.run("tap search_list_button");
		phone.run("tap button_top_playlist");
	}

	/**
	 * As the tests use them, row 0 loops at the end, row 1 makes next pick another track and row 4
	 * removes played songs. Each call toggles a row, so within a test the settings add up.
	 */
	private void setting(int row) {
		phone.run("tap button_player_settings");
		phone.run("row " + row);
		phone.run("back");
	}

	@Test
	public void addingPutsSongsNextOrAtTheEndAndSaysWhat() {
		phone.run("row " + row(phone.run("show"), "Alpha"));
		phone.run("row 0");
		phone.run("row 1");
		assertTrue(phone.run("show").contains("text_toast_message: Playing now: Noon"));
		assertTrue(main().musicSrv.isPng());
		phone.run("tap search_list_button");
		assertTrue(phone.run("show").contains("text_toast_message: Added to the end: Dawn"));
		// Holding Dusk and taking the first entry puts it right after the playing Noon, giving
		// Noon Dusk Dawn.
		phone.run("hold 2");
		phone.run("row 0");
		assertEquals("Noon Dusk Dawn", titles());
		phone.run("back");
		phone.run("hold 0");
		// The album's second entry inserts its three songs after Noon, giving Noon Dawn Noon Dusk
		// Dusk Dawn; the Blue folder's first entry then appends Ocean.
		phone.run("row 1");
		assertTrue(phone.run("show").contains("text_toast_message: 3 songs added next"));
		phone.run("tap button_change_nav_mode");
		phone.run("hold " + row(phone.run("show"), "Blue"));
		phone.run("row 0");
		assertEquals("Noon Dawn Noon Dusk Dusk Dawn Ocean", titles());
		phone.run("tap button_change_nav_mode");
		phone.run("type noon");
		phone.run("hold " + row(phone.run("show"), "Noon Alpha"));
		phone.run("row 1");
		String album = phone.run("show");
		// Holding a search result opens its album with the search field emptied.
		assertTrue(album, album.contains("text_nav_info: First Light") && album.contains("[field: ]"));
		phone.run("wait 2");
		assertFalse(phone.run("show").contains("text_toast_message"));
	}

	@Test
	public void playbackFollowsTheControlsAndMovesOnAtTheEnd() {
		fourTracks();
		phone.run("row 0");
		String playing = phone.run("show");
		assertTrue(playing, playing.contains("string_name_current_track: Dawn\nstring_name_current_track_info: Alpha - First Light"));
		// Dawn's two seconds show as 0:02, and the pause icon means it is playing.
		assertTrue(playing, playing.contains("text_total_time: 0:02") && playing.contains("<ic_media_pause>"));
		phone.run("tap button_play_pause");
		assertTrue(phone.run("show").contains("button_play_pause: <ic_media_play>"));
		phone.run("slide 1000");
		assertTrue(phone.run("show").contains("text_current_time: 0:01"));
		phone.run("tap button_play_pause");
		// The seek to 1000 ms must survive pause and resume, with some slack below 1000.
		assertTrue(main().musicSrv.getPosn() >= 900);
		phone.run("tap button_next_track");
		// The asterisk marks the playing row.
		assertTrue(phone.run("show").contains("row 1 *: <icon_song> Noon"));
		phone.run("tap button_prev_track");
		assertTrue(phone.run("show").contains("string_name_current_track: Dawn"));
		phone.run("row 3");
		phone.run("wait 1");
		// Without loop, the end of Ocean stops playback and the title falls back to the app name.
		assertTrue(phone.run("show").contains("string_name_current_track: BPlayer"));
		new File(music.getRoot(), "Beta/Blue/ocean.wav").delete();
		// Playing a deleted file must neither show an error nor start playback.
		assertFalse(phone.run("row 3").contains("error"));
		assertFalse(main().musicSrv.isPng());
	}

	@Test
	public void draggingAndFlingingKeepThePlayingTrack() {
		fourTracks();
		phone.run("row 1");
		phone.run("tap button_play_pause");
		phone.run("drag 0 3");
		// Moving Dawn from row 0 to row 3 leaves the playing Noon at row 0.
		assertEquals("Noon Dusk Ocean Dawn", titles());
		String moved = phone.run("show");
		assertTrue(moved, moved.contains("row 0 *: <icon_song> Noon"));
		phone.run("fling 2");
		assertEquals("Noon Dusk Dawn", titles());
		assertEquals("Noon", main().musicSrv.getSong().getTitle());
	}

	@Test
	public void moveKeepsThePlayingSongInEveryDirection() {
		fourTracks();
		phone.run("row 0");
		phone.run("drag 3 0");
		phone.run("tap button_play_pause");
		// Sets playingTrack by hand and checks all 64 moves against List remove and add. For
		// playing 1 and a move from 0 to 3, [A, B, C, D] becomes [B, C, D, A], so playingTrack
		// must become 0. Each expected list is built from the list as the previous move left it.
		for (int playing = 0; playing < 4; playing++)
			for (int from = 0; from < 4; from++)
				for (int to = 0; to < 4; to++) {
					main().musicSrv.playingTrack = playing;
					Song song = main().songList.get(playing);
					List<Song> expected = new ArrayList<>(main().songList);
					expected.add(to, expected.remove(from));
					main().move(from, to);
					assertEquals(expected, main().songList);
					assertEquals(song, main().songList.get(main().musicSrv.playingTrack));
				}
	}

	@Test
	public void removeTrackKeepsOrStopsThePlayingSong() {
		fourTracks();
		phone.run("row 2");
		phone.run("tap button_play_pause");
		MainActivity main = main();
		assertFalse(main.removeTrack(4));
		assertFalse(main.removeTrack(-1));
		assertTrue(main.removeTrack(0));
		// Removing a song before the playing one shifts its index from 2 down to 1.
		assertEquals(1, main.musicSrv.playingTrack);
		main.removeTrack(1);
		// Removing the playing Dusk makes Ocean, now at index 1, current but not playing.
		assertTrue(phone.run("show").contains("string_name_current_track: Ocean"));
		assertFalse(main.musicSrv.isPng());
		main.removeTrack(1);
		assertTrue(phone.run("show").contains("string_name_current_track: BPlayer"));
		assertEquals(0, main.musicSrv.playingTrack);
		main.removeTrack(0);
		assertTrue(main.songList.isEmpty());
		assertTrue(phone.run("show").contains("emptyTracklist"));
	}

	@Test
	public void afterTheLastSongThePlayerStopsOrLoops() {
		fourTracks();
		phone.run("row 3");
		phone.run("wait 1");
		assertFalse(main().musicSrv.isPng());
		setting(0);
		phone.run("row 3");
		phone.run("wait 1");
		// With loop on, the end of Ocean goes on to Dawn.
		assertTrue(phone.run("show").contains("string_name_current_track: Dawn"));
		setting(4);
		phone.run("row 3");
		phone.run("wait 1");
		// With remove played songs also on, Ocean is dropped once it has played.
		assertEquals("Dawn Noon Dusk", titles());
		String left = phone.run("show");
		assertTrue(left, left.contains("row 0 *: <icon_song> Dawn"));
		setting(1);
		phone.run("tap button_next_track");
		assertTrue(main().musicSrv.playingTrack != 0 && main().musicSrv.isPng());
		while (!main().songList.isEmpty())
			main().removeTrack(0);
		// Next and previous on an empty tracklist must not fail.
		assertFalse(phone.run("tap button_next_track").contains("error"));
		assertFalse(phone.run("tap button_prev_track").contains("error"));
	}
}
