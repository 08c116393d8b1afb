package com.belleno.bplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TutorialActivityTest {

	@Test
	public void pagesThroughThreeScreensAndClosesAtTheEnd() {
		TutorialActivity tutorial = Robolectric.setupActivity(TutorialActivity.class);
		TextView text = (TextView) tutorial.findViewById(R.id.text_tuto);
		View prev = tutorial.findViewById(R.id.button_tuto_prev);
		View next = tutorial.findViewById(R.id.button_tuto_next);

		assertEquals(tutorial.getString(R.string.tutorial1), text.getText().toString());
		assertEquals(View.INVISIBLE, prev.getVisibility());

		next.performClick();
		assertEquals(tutorial.getString(R.string.tutorial2), text.getText().toString());
		assertEquals(View.VISIBLE, prev.getVisibility());
		prev.performClick();
		assertEquals(tutorial.getString(R.string.tutorial1), text.getText().toString());

		next.performClick();
		next.performClick();
		assertEquals(tutorial.getString(R.string.tutorial3), text.getText().toString());
		next.performClick();
		assertTrue(tutorial.isFinishing());
	}
}
