/*
 * Setup writes two nine-second songs and starts Dawn, so playback runs through each test. Settings
 * rows are ticked by number and then checked on screen, on the service's boost and equalizer, and
 * in MainActivity's prefs.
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

/** The settings, the notification and what the receiver hears. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	@Rule
	public TemporaryFolder music = new TemporaryFolder();
	private Phone phone;

	@Before
	public void playing() throws Exception {
		Music.song(music.getRoot(), "Alpha/First/dawn.wav", 9, "Dawn", "Alpha", "First Light", 1);
		Music.song(music.getRoot(), "Alpha/First/noon.wav", 9, "Noon", "Alpha", "First Light", 2);
		phone = new Phone(music.getRoot());
		BrowserTest.firstAlbumInTracklist(phone);
		phone.run("row 0");
	}

	private MainActivity main() {
		return (MainActivity) phone.top();
	}

	@Test
	public void settingsTickAndTakeEffectAtOnce() {
		phone.run("tap button_player_settings");
		for (int row : new int[] { 0, 1, 4, 5 })
			phone.run("row " + row);
		assertTrue(phone.run("show").contains("row 4: Remove played songs [x]"));
		phone.run("row 2");
		phone.run("row 2");
		// Row 3 opens the preset list, with Classical at index 1.
		phone.run("row 3");
		String presets = phone.run("show");
		assertTrue(presets, presets.contains("row 1: Classical [ ]"));
		phone.run("row 1");
		// After that choice, the boost is on at strength 300 and the equalizer is on preset 1.
		assertEquals(300, phone.service().boost.getRoundedStrength());
		assertTrue(phone.service().boost.getEnabled());
		assertEquals(1, phone.service().equalizer.getCurrentPreset());
		phone.run("row 6");
		assertTrue(phone.run("show").contains("row 0: BPlayer version 1.0 (1)"));
		phone.run("button no");
		phone.run("back");
		Preferences prefs = main().prefs;
		assertTrue(prefs.getLoop() && prefs.getRandom() && prefs.getAutoRemove() && prefs.getPauseOnVolumeZero());
	}

	@Test
	public void notificationButtonsHeadphonesAndVolumeReachThePlayer() {
		String playing = phone.run("show");
		// The notification shows title, artist and album, with button 0 for previous and button 1
		// for pause.
		assertTrue(playing, playing.contains("notification: Dawn | Alpha - First Light | buttons: 0 <ic_noti_previous> 1 <ic_noti_pause>"));
		phone.run("notify 2");
		assertTrue(phone.run("show").contains("notification: Noon"));
		phone.run("notify 0");
		phone.run("notify 1");
		assertTrue(phone.run("show").contains("notification: Dawn | Alpha - First Light | buttons: 0 <ic_noti_previous> 1 <ic_noti_play>"));
		phone.run("notify 1");
		assertTrue(main().musicSrv.isPng());
		phone.run("unplug");
		// Unplugging the headphones pauses playback.
		assertFalse(main().musicSrv.isPng());
		phone.run("tap button_play_pause");
		phone.run("volume 0");
		// Volume zero leaves playback running until row 5 is ticked.
		assertTrue(main().musicSrv.isPng());
		phone.run("volume 5");
		phone.run("tap button_player_settings");
		phone.run("row 5");
		phone.run("back");
		phone.run("volume 0");
		assertFalse(main().musicSrv.isPng());
	}
}
