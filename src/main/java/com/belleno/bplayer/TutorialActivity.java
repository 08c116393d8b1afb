/*
 * Shows a three-screen tutorial, each screen an image and a text, stepped through with previous
 * and next buttons. The state field holds the current screen, and each handler first redraws the
 * views through setTutoScreen and then stores the new screen index. Previous does nothing on the
 * first screen; next on the last screen, which shows a play icon, closes the activity.
 */
package com.belleno.bplayer;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

public class TutorialActivity extends Activity{
	private ImageView img_tuto;
	private TextView text_tuto;
	private ImageButton btnNext;
	private ImageButton btnPrev;
	/**
	 * Index of the shown screen, 0 to 2; both click handlers read it to pick the neighbouring
	 * screen and then write the new index.
	 */
	private int state;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since Android rejects window features requested after
		// content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_tutorial);
		
		img_tuto = (ImageView)findViewById(R.id.image_tuto);
		text_tuto = (TextView)findViewById(R.id.text_tuto);
		btnNext = (ImageButton)findViewById(R.id.button_tuto_next);
		btnPrev = (ImageButton)findViewById(R.id.button_tuto_prev);
		
		// First screen: pid 0 is never applied because show_prev is false, so the previous button
		// stays hidden.
		setTutoScreen(R.drawable.tuto0, getString(R.string.tutorial1), 0,
				R.drawable.ic_media_next, false);
		state = 0;
		
		btnPrev.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				switch(state){
					case 1:
						setTutoScreen(R.drawable.tuto0, getString(R.string.tutorial1), 
								0, R.drawable.ic_media_next, false);
						state = 0;
						break;
					case 2:
						setTutoScreen(R.drawable.tuto1, getString(R.string.tutorial2),
								R.drawable.ic_media_previous, R.drawable.ic_media_next, true);
						state = 1;
						break;
					default:
						break;
				}
			}
			
		});
		
		btnNext.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				switch (state){
					case 0:
						setTutoScreen(R.drawable.tuto1, getString(R.string.tutorial2), 
								R.drawable.ic_media_previous, R.drawable.ic_media_next, true);
						state = 1;
						break;
					case 1:
						setTutoScreen(R.drawable.tuto2, getString(R.string.tutorial3), 
								R.drawable.ic_media_previous, R.drawable.ic_media_play, true);
						state = 2;
						break;
					// On the last screen, next closes the tutorial instead of advancing.
					case 2:
						finish();
						break;
					default:
						break;
				}
			}
			
		});
	}
	
	private void setTutoScreen(int src, String text, int pid, 
			int nid, boolean show_prev){
		img_tuto.setImageResource(src);
		text_tuto.setText(text);
		if(show_prev){
			btnPrev.setImageResource(pid);
			btnPrev.setVisibility(View.VISIBLE);
		}
		else
			btnPrev.setVisibility(View.INVISIBLE);
		btnNext.setImageResource(nid);
	}
}
