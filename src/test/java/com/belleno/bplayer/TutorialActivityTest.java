/*
 * Opens the tutorial from settings row 7 and pages through it. The first page has no previous
 * button, and each next page shows the following image. On the third page, next shows a play icon
 * and returns to the settings screen.
 */
package com.belleno.bplayer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class TutorialActivityTest {
	@Rule
	public TemporaryFolder music = new TemporaryFolder();

	@Test
	public void opensFromTheSettingsAndPagesThroughThreeScreens() {
		Phone phone = new Phone(music.getRoot());
		phone.run("tap button_player_settings");
		assertTrue(phone.run("row 7").contains("(TutorialActivity opened)"));
		String first = phone.run("show");
		// The expected text is read from the app's resources, so a changed string needs no change
		// here.
		assertTrue(first, first.contains("image_tuto: <tuto0>\ntext_tuto: " + phone.top().getString(R.string.tutorial1)));
		assertFalse(first, first.contains("button_tuto_prev"));
		phone.run("tap button_tuto_next");
		String second = phone.run("show");
		assertTrue(second, second.contains("<tuto1>") && second.contains("button_tuto_prev: <ic_media_previous>"));
		phone.run("tap button_tuto_prev");
		assertTrue(phone.run("show").contains("<tuto0>"));
		phone.run("tap button_tuto_next");
		phone.run("tap button_tuto_next");
		String last = phone.run("show");
		assertTrue(last, last.contains("<tuto2>") && last.contains("button_tuto_next: <ic_media_play>"));
		phone.run("tap button_tuto_next");
		assertTrue(phone.run("show").startsWith("== SettingsActivity =="));
	}
}
