package com.belleno.bplayer;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.belleno.bplayer.adapters.PlaylistItemAdapter;
import com.belleno.bplayer.adapters.SearchAdapter;
import com.belleno.bplayer.types.Album;
import com.belleno.bplayer.types.Artist;
import com.belleno.bplayer.types.Folder;
import com.belleno.bplayer.types.Playlist;
import com.belleno.bplayer.types.SearchItem;
import com.belleno.bplayer.types.Song;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

@SuppressWarnings("deprecation")
public class MainActivity extends Activity {

	// Instance variables
	Context context = this;
	private int lastProgValue = 0;
	
	// Music service 
	private Intent playIntent;
	private TextView currentSec, totalSec;
	private boolean musicBound = false;
	public MusicService musicSrv;
	
	// Playlist
	public Playlist songList;
	
	// Browser components
	RelativeLayout browserLayout; 
	static EditText searchText;
	TextView info_browser;
	public List<SearchItem> browserResults, searchResults, musicArtists;
	public HashSet<Folder> musicFolders;
	public DialogCreator dc;
	public SearchAdapter searchAdapter;
	public NavFolderStatus folderStatus;
	public NavStatus status;
	public SearchStatus sStatus;
	static ListView lvBrowser;
	public Folder currentFolder, currentSearchFolder;
	public Album currentAlbum, currentSearchAlbum;
	public Artist currentArtist, currentSearchArtist;
	public String searchTag;
	public NavMode mode;
	MediaLoader ml;
	ArtistArtTask aat;
	SearchTask search;
	boolean folderLoadFinished;
	public CacheLoader cl;
	public IOHelper io;
	Preferences prefs;
	static DragSortListView lvTracklist;
	static TextView lvEmptyTracklist;
	public static SeekBar musicSeekBar;
	static TextView currentTrackText, currentTrackTextInfo, navMessageText;
	static LinearLayout navMessageLayout;
	static ImageView navMessageImage;
	public static HashMap<String, Integer> browserPositions;
	
	// Playlist 
	static PlaylistItemAdapter playlist_adapter;
	static ImageButton btnPlay;
	
	// Empty view
	private String appName, appDescription;
	
	// Screen change buttons
	Button btnPlaylist, btnNav;
	LinearLayout playlistLayout;
	
	// Layouts
	Screen currentScreen;
	
	// Popup
	static int navMessageCount;
	
	// Interstitial Ad
	private InterstitialAd interstitial;
	final String INTERSTITIAL_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
	
	// Interstitial constants
	final int SONGS_TO_SHOW = 4;
	
	// Is the user holding the seek bar?
	private static boolean holdingSeekBar = false;
	
	// Music connection
	private ServiceConnection musicConnection = new ServiceConnection(){
		 @Override
		 public void onServiceConnected(ComponentName name, IBinder service) {
		 // The service must first get the list and this activity, which it later calls back
		 // through switchPlayButton, setTrackString and setSeekbarStatus. Only after that is
		 // musicBound set.
		 MusicService.MusicBinder binder = (MusicService.MusicBinder)service;
		  
		  musicSrv = binder.getService();
		  musicSrv.setList(songList);
		  musicSrv.setContext(MainActivity.this);
		  musicBound = true;
		   
		  // Recreates the service's player when it has none, for example on a first bind.
		  if (!musicSrv.playerDefined) {
			  musicSrv.reloadMusicPlayer();
		   }
		  
		  // Load preferences
		  io.loadData();
		  
		  // Update seekbar size and track text
		  if (musicSrv.getSong() != null) {
			  // Restores the bar and labels to where the already running service is, so reopening
			  // the activity shows the current progress.
			  setSeekbarStatus(musicSrv.playingTrackMilli, musicSrv.getSong().getDuration());
			  setTrackString(musicSrv.getSong());
		  }
		  else {
			  setSeekbarStatus(0, 0);
			  setTrackString(null);
		  }
		  
		  // Update view according to tracklist
		  if (songList.isEmpty())
			  MainActivity.viewPlaylist(false);
		  else
			  MainActivity.viewPlaylist(true);
		  
		  // Set song count   
		  musicSrv.songCount = io.getSongCount();
		  
		 }
		  
		 @Override
		 public void onServiceDisconnected(ComponentName name) {
		  musicBound = false;
		 }
	};
	
	/**
	 * Bind and start happen only once per activity instance, because playIntent stays set.
	 * Starting the service as well as binding it keeps it alive after unbindService in onDestroy.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		
		if(playIntent == null){
			
			// Create intent with the service
		    playIntent = new Intent(this, MusicService.class);
		    
		    // Bind and create
		    bindService(playIntent, musicConnection, Context.BIND_AUTO_CREATE);
		    startService(playIntent);
		    
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// Disable the title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// Set content view
		setContentView(R.layout.activity_main);
		
		// Set interstitial ad unit id
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId(INTERSTITIAL_ID);
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitial.loadAd(adRequest);
		
		// Set app name and description
		appName = getString(R.string.app_name_inside);
		appDescription = getString(R.string.app_description);
		
		// Browser positions
		browserPositions = new HashMap<String, Integer>();
		
		// Create empty tracklist
		songList = new Playlist(0L, getString(R.string.new_tracklist));
		
		// MediaLoader creation, and music artists loading
		ml = new MediaLoader(context);
		// musicArtists must be loaded before setupBrowserScreen, whose first fillLibrary displays
		// it. The same applies to cl.
		musicArtists = ml.getArtists();
		
		// Create folder loader, which needs a MainActivity object
		this.gmf = new GetMFolders(this);
				
		// Execute folder loader in background
		gmf.execute("");

		// Create cache loader
		cl = new CacheLoader();
		
		// Create I/O helper
		io = new IOHelper(this);
			
		// Create preferences helper
		prefs = new Preferences(this);
				
		// Create search task
		search = new SearchTask(ml, this, cl, musicFolders);
			
		// Creates all the compoments in the player and library screens
		setupBrowserScreen();
		// Builds playlist_adapter, so it must run before DialogCreator receives it below.
		setupPlaylistScreen();
		
		// Creation of the dialog creation class
		dc = new DialogCreator(this, ml, playlist_adapter);
		
		// Get browser layout
		btnPlaylist = (Button) findViewById(R.id.button_top_playlist);
		btnNav = (Button) findViewById(R.id.button_top_filebrowser);
		
		playlistLayout = (LinearLayout) findViewById(R.id.layout_playlist);
		browserLayout = (RelativeLayout) findViewById(R.id.layout_browser);
		
		// Needs the layouts and buttons fetched just above. currentScreen starts null, so the
		// first call always applies.
		switchToPlaylistScreen();
		
		btnPlaylist.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				switchToPlaylistScreen();
				
			}
		});
		
		btnNav.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				switchToBrowserScreen();
				
			}
		});
		
		// Set main activity handler
		MyIntentReceiver.setMainActivityHandler(this);
		
	}
	
	/**
	 * Switch to the playlist screen.
	 */
	@SuppressWarnings("deprecation")
	public void switchToPlaylistScreen() {
		
		// Does nothing when the playlist is already shown.
		if (currentScreen != Screen.Playlist) {
			
			// Change layout visibility
			browserLayout.setVisibility(View.GONE);
			playlistLayout.setVisibility(View.VISIBLE);
			
			// Update view
			if (songList.isEmpty())
				viewPlaylist(false);
			else
				viewPlaylist(true);
			
			// Change button backgrounds
			btnPlaylist.setBackgroundColor(getResources().getColor(R.color.dark_soft));
			btnNav.setBackgroundColor(getResources().getColor(R.color.black));
			
			// Set screen variable
			currentScreen = Screen.Playlist;
			
		}
		
	}

	/**
	 * Switch to the browser screen
	 */
	@SuppressWarnings("deprecation")
	public void switchToBrowserScreen() {
		
		if (currentScreen != Screen.Browser) {
			
			playlistLayout.setVisibility(View.GONE);
			browserLayout.setVisibility(View.VISIBLE);
			
			btnPlaylist.setBackgroundColor(getResources().getColor(R.color.black));
			btnNav.setBackgroundColor(getResources().getColor(R.color.dark_soft));
			
			currentScreen = Screen.Browser;
			
		}
		
	}
	
	/**
	 * Prepare all the browser screen components
	 */
	public void setupBrowserScreen() {
		
		// Obtain search text component
		searchText = (EditText) this.findViewById(R.id.edit_text_search);
		
		// Obtain the file/library list view
		lvBrowser = (ListView) this.findViewById(R.id.fileList);
		
		// Obtain the message views
		navMessageText = (TextView) findViewById(R.id.text_toast_message);
		navMessageLayout = (LinearLayout) findViewById(R.id.toast_add_message);
		navMessageImage = (ImageView) findViewById(R.id.img_toast_message);
		
		// Window path and browser info
		this.info_browser = (TextView) this.findViewById(R.id.text_nav_info);
		final ImageButton btn = (ImageButton) findViewById(R.id.button_change_nav_mode);
		ImageButton btnClear = (ImageButton) findViewById(R.id.imageClear);
		
		// Search types listener for library button
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// If the library is shown -> folders
				if (mode == NavMode.library) {
					
					// The folder mode is offered only after GetMFolders has finished. Until then,
					// taps on this button are ignored.
					if (folderLoadFinished) {

						mode = NavMode.folders;
						folderStatus = NavFolderStatus.folders;
						btn.setImageResource(R.drawable.img_folder_icon);

						if (!searchEnabled)
							fillLibrary();
						else {
							// Create search task and launch it
							search = new SearchTask(ml, MainActivity.this, cl, musicFolders);
							search.execute(searchTag, "folders");

						}

					}
					
				}

				// If folder is shown -> library
				else {
					
					mode = NavMode.library;
					status = NavStatus.artists;
					btn.setImageResource(R.drawable.img_library_icon);

					if (!searchEnabled)
						fillLibrary();
					else {

						// Immediately show all the results
						search = new SearchTask(ml, MainActivity.this, cl, musicFolders);
						search.execute(searchTag, "library");

					}

				}
				
		        }
		});
		
		// Clear button
		btnClear.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Clean the search box
				searchText.setText("");
					
			}
		});
		
		// Hint text
		searchText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void afterTextChanged (Editable s) {

			}
			
			@Override
			public void beforeTextChanged (CharSequence s, int start, int count, int after) {

			}
				
			@Override
			public void onTextChanged (CharSequence s, int start, int before, int count) {

				// No text provided
					if (s.length() == 0) {

						// No element to search
						searchEnabled = false;

						// If there is a bg search
						if (search.getStatus() == AsyncTask.Status.RUNNING) {
	                		
	                	    search.cancel(true);
	                    	
	                    	findViewById(R.id.searching_wheel).setVisibility(View.GONE);
		                
	                	}

						fillLibrary();

					}

					// Text provided
					else {
						
						// Stop any artist loading
						if (aat != null)
							aat.cancel(true);

						// A new SearchTask is created for every query, because an AsyncTask can be
						// executed only once. The previous one is cancelled first so stale results
						// do not fill the list.
						searchEnabled = true;
						searchTag = s.toString();
						
						// If there is a bg search
						if (search.getStatus() == AsyncTask.Status.RUNNING) {

	                		search.cancel(true);

	                	}
						
						// Clean list
						lvBrowser.setAdapter(null);

						// Library mode
						if (mode == NavMode.library) {

							// Create search task and launch it
							search = new SearchTask(ml, MainActivity.this, cl, musicFolders);
							search.execute(searchTag, "library");

						}

						// Folder mode
						else {

							// Create search task and launch it
							search = new SearchTask(ml, MainActivity.this, cl, musicFolders);
							search.execute(searchTag, "folders");

						}

					}
				
			}

		});
		
		// Set starting browser mode: library
		mode = NavMode.library;
		
		// There is no search enabled
		searchEnabled = false;

		// Set browsing status
		sStatus = SearchStatus.all;
		status = NavStatus.artists;
		
		// Fill library with current status
		fillLibrary();

	}
	
	/**
	 * Prepare all the playlist screen components
	 */
	public void setupPlaylistScreen() {
		
		// The playlist settings button and settings button
		ImageButton btnSettings = (ImageButton) findViewById(R.id.button_player_settings);
		ImageButton btnPlaylistMenu = (ImageButton) findViewById(R.id.button_playlist_menu);
		
		// The listview for the tracklist and the post-empty textview
		lvEmptyTracklist = (TextView) findViewById(R.id.emptyTracklist);
		lvTracklist = (DragSortListView) findViewById(R.id.trackList);
		
		// The text that shows the name of the current track
		currentTrackText = (TextView) findViewById(R.id.string_name_current_track);
		currentTrackTextInfo = (TextView) findViewById(R.id.string_name_current_track_info);
		
		// The progress for the current track and the time laps 
		musicSeekBar = (SeekBar) findViewById(R.id.seekBar);
		currentSec = (TextView) findViewById(R.id.text_current_time);
		totalSec = (TextView) findViewById(R.id.text_total_time);
		
		// The controls for the player
		btnPlay = (ImageButton) findViewById(R.id.button_play_pause);
		ImageButton btnNext = (ImageButton) findViewById(R.id.button_next_track);
		ImageButton btnPrev = (ImageButton) findViewById(R.id.button_prev_track);

		// Switch to browser on empty list
		lvEmptyTracklist.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				switchToBrowserScreen();
				
			}
		});
		
		// Set the button listeners
		btnPlay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Test player status
				if(!musicSrv.isPng())
					musicSrv.playSong();
				else {
					musicSrv.pausePlayer();
					
					// Show interstitial, reloading the ad afterwards
					displayInterstitial(true);
				}
			}
		});

		btnNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				musicSrv.playNext();

			}

		});
		
		btnPrev.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				musicSrv.playPrev();

			}

		});
		
		// Listener for the controlling buttons
		btnPlaylistMenu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				dc.showPlaylistSettings();
				
			}
		});
		
		// Button for the settings of the player
		btnSettings.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Create settings activity
				Intent i = new Intent(context, SettingsActivity.class);
			
				// Pass the presets
				int numPresets = musicSrv.equalizer.getNumberOfPresets();
				String[] presets = new String[numPresets];
				
				for (short j = 0; j < numPresets; j++) {

					presets[j] = musicSrv.equalizer.getPresetName(j);

				}
				
				i.putExtra("PRESETS", presets);
				
				// Start it
				startActivity(i);
				
			}
		});

		
		
		// Create the playlist adapter for the playlist
		playlist_adapter = new PlaylistItemAdapter(this, songList, cl);
		
		// Set the drop listener to move, and to refresh the data
		DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
			
			@Override
			public void drop(int from, int to) {

				move(from, to);
				playlist_adapter.notifyDataSetChanged();
				
			}
		};
		
		// Set the item removal listener on drag, where it is removes and the data refresed
		DragSortListView.RemoveListener onRemove = new DragSortListView.RemoveListener() {
			
			@Override
			public void remove(int which) {
				
				removeTrack(which);
				playlist_adapter.notifyDataSetChanged();
				
			}
		};
		
		// Set the down-scroll speed
		DragSortListView.DragScrollProfile ssProfile = new DragSortListView.DragScrollProfile() {
		    // At more than 80% of the drag-scroll zone the speed jumps to count / 0.001, so 50
		    // tracks give 50000. Below that it grows linearly as 2w, so w = 0.5 gives 1.0.
		    @Override
		    public float getSpeed(float w, long t) {
		        if (w > 0.8f) {
		            // Traverse all views in a millisecond
		            return ((float) playlist_adapter.getCount()) / 0.001f;
		        } else {
		            return 2.0f * w;
		        }
		    }
		};
		
		lvTracklist.setDropListener(onDrop);
		lvTracklist.setRemoveListener(onRemove);
		lvTracklist.setDragScrollProfile(ssProfile);
		
		// 'Click' listener
		lvTracklist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// The row position is used directly as the song index, and the song restarts from 0
			// ms.
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// Set Music Service song to the one on the current click
				musicSrv.setSong(position);
				musicSrv.setMilli(0);
				
				// Play song
				musicSrv.playSong();

			}
		});
		
		lvTracklist.setAdapter(playlist_adapter);
		
		musicSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {
				
				// Only user drags are recorded. Programmatic updates from the seek bar thread
				// leave lastProgValue and the label alone.
				if (fromUser) {
					
					lastProgValue = progresValue;
					currentSec.setText(Data.msToString(progresValue));
					
				}
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
				// While this is true, the seek bar thread stops moving the bar under the user's
				// finger.
				holdingSeekBar = true;
				
			}
			
			// If the bar is dropped at or past the duration, the position is moved one second
			// earlier, so 180000 ms becomes 179000 ms. When playing this seeks the player. When
			// paused it only stores the position in playingTrackMilli.
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
				// Test if song is playing
				if (musicSrv.isPng()) {
					
					// Get closer and closer to the playing time
					if (lastProgValue < musicSrv.getDur())
						musicSrv.seek(lastProgValue);
					else
						musicSrv.seek(lastProgValue - 1000);

				}
				
				// Not playing
				else {
					
					if (lastProgValue < musicSrv.getDur())
						musicSrv.playingTrackMilli = lastProgValue;
					else
						musicSrv.playingTrackMilli = lastProgValue - 1000;						
					
				}
				
				holdingSeekBar = false;
				
			}
		});
		
	}
	
	/**
	 * Fills library listview with artist information
	 */
	public void fillLibrary() {
		
		// Stop any artist loading
		if (aat != null)
			aat.cancel(true);
		
		if (!searchEnabled) {
			
			// Test browser mode
			if (mode == NavMode.library) {
				
				// Load all the artists in the device
				if (status == NavStatus.artists) {

					info_browser.setText(R.string.artists);
					searchAdapter = new SearchAdapter(context, musicArtists, cl);
					lvBrowser.setAdapter(searchAdapter); 

					// Launch artist art retriever
					aat = new ArtistArtTask(musicArtists, context);
					aat.execute(0);

				}

				// Load all the albums of the artist
				else if(status == NavStatus.albums) {

					// Load albums for the artist
					browserResults = ml.getAlbums(currentArtist);

					info_browser.setText(currentArtist.getName());

					searchAdapter = new SearchAdapter(context, browserResults, cl);
					lvBrowser.setAdapter(searchAdapter);

				}

				// Load all the songs for the albums
				else if (status == NavStatus.songs) {

					// Load songs for the album
					browserResults = ml.getSongs(currentAlbum);

					info_browser.setText(currentAlbum.getName());

					searchAdapter = new SearchAdapter(context, browserResults, cl);
					lvBrowser.setAdapter(searchAdapter);

				}

				// Default case: artists
				else {

					status = NavStatus.artists;

				}

			}

			// Folders mode
			else if (mode == NavMode.folders) {
					
				// Load all the folders in the device
				if (folderStatus == NavFolderStatus.folders) {

					// Load folder titles
					browserResults = new ArrayList<SearchItem>(musicFolders);
						
					info_browser.setText(R.string.folders);

					searchAdapter = new SearchAdapter(context, browserResults, cl);
					lvBrowser.setAdapter(searchAdapter);

				}

				// Load all the current folder songs
				else {

					// Load songs for the folder
					browserResults = ml.getSongsFromFolder(currentFolder);

					info_browser.setText(currentFolder.getTitle());

					searchAdapter = new SearchAdapter(context, browserResults, cl);
					lvBrowser.setAdapter(searchAdapter);

				}

			}

			// Default case: library
			else {

				mode = NavMode.library;

			}
		
		}
		
		// Search active
		else {
			
			info_browser.setText(getString(R.string.search_results_for) + " \"" + searchTag + "\"");

			// Library mode
			if (mode == NavMode.library) {

				// Default search, all the artists
				if (sStatus == SearchStatus.all) {
						
					// A null searchResults means no search has delivered results yet, so the
					// current list is kept.
					if (searchResults != null) {

						searchAdapter = new SearchAdapter(context, searchResults, cl);
						lvBrowser.setAdapter(searchAdapter);

					}

				}

				// Search for the albums of an artist
				else if (sStatus == SearchStatus.artist) {

					// Load albums for the artist
					List<SearchItem> searchAlbums = ml.getAlbums(currentSearchArtist);
					searchAdapter = new SearchAdapter(context, searchAlbums, cl);
					lvBrowser.setAdapter(searchAdapter);

				}

				// Search for the songs for the album
				else if (sStatus == SearchStatus.album) {

					// Load songs for the album
					List<SearchItem> searchSongs = ml.getSongs(currentSearchAlbum);
					searchAdapter = new SearchAdapter(context, searchSongs, cl);
					lvBrowser.setAdapter(searchAdapter);

				}
				
			}
			
			// Folders mode
			else if (mode == NavMode.folders) {
					
				// Default search, all the folders
				if (sStatus == SearchStatus.all) {
						
					if (searchResults != null) {

						searchAdapter = new SearchAdapter(context, searchResults, cl);
						lvBrowser.setAdapter(searchAdapter);

					}

				}

				// Search for the songs for the folder
				else {

					// Load songs for the folder
					List<SearchItem> searchFolderSongs = ml.getSongsFromFolder(currentSearchFolder);
					searchAdapter = new SearchAdapter(context, searchFolderSongs, cl);
					lvBrowser.setAdapter(searchAdapter);

				}
				
			}
			
			// Default search mode
			else {

				mode = NavMode.library;
				searchEnabled = false;

			}
		}
		
	}
	
	/**
	 * Switch the button for the top of the song name. Called from the MusicService.
	 * @param pause
	 */
	public void switchPlayButton(boolean pause) {
		
		// pause true means playback has stopped, so the button offers play.
		if (pause) {
			
			btnPlay.setImageResource(R.drawable.ic_media_play);
			
		}
		else {
			
			btnPlay.setImageResource(R.drawable.ic_media_pause);
			
		}
		
	}
	
	/**
	 * Set the text in the song name text box. Called from the MusicService.
	 * @param s
	 */
	public void setTrackString(Song s) {
		
		if (s != null) {
			
			currentTrackText.setText(s.getTitle());
			currentTrackTextInfo.setText(s.getArtist() + " - " + s.getAlbum());
			currentTrackText.requestFocus();
			
		}
		
		else {
			
			currentTrackText.setText(appName);
			currentTrackTextInfo.setText(appDescription);
			
		}
		
	}
	
	/**
	 * Set the progress of the seekbar. Called from the MusicService.
	 * @param current
	 * @param total
	 */
	public void setSeekbarStatus(int current, int total) {
		
		if (total != 0) {
			
			currentSec.setText(Data.msToString(current));
			totalSec.setText(Data.msToString(total));
			
		}
		
		else {
			
			currentSec.setText("");
			totalSec.setText("");
			
		}

		musicSeekBar.setMax(total);
		musicSeekBar.setProgress(current);
		
	}
	
	/**
	 * Selects the row before the playing track, so the previous song stays visible. At track 0 it
	 * selects 0.
	 */
	public void focusCurrentTrack() {
		
		// Refresh to add hidden song
		refreshPlaylist();
		
		// Scroll
		if (musicSrv.playingTrack >= 1)
			lvTracklist.setSelection(musicSrv.playingTrack - 1);
		else
			lvTracklist.setSelection(musicSrv.playingTrack);

	}

	public static void clearSearchTextStatus() {
		
		searchText.setText("");
		
	}
	
	/**
	 * Polls the service once per second and pushes its position to the time label and the seek
	 * bar. The Handler binds to the calling thread's looper, so this must be called from the UI
	 * thread, where the posted runnables then run.
	 */
	public void launchSeekBarThread() {
		
		final Handler handler = new Handler();
		
		// Launch thread
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				// Thread is alive
				threadAlive = true;

				// The loop ends once onPause sets paused, or when the service is gone or unbound.
				// It can take up to one sleep period, about 1000 ms, to notice.
				while (!paused && musicSrv != null && musicBound) {

					try {

						// Skipped while the user drags, so the drag position is not overwritten.
						// Also skipped while the player is not playing.
						if(!holdingSeekBar && musicSrv.isPng()) {

							final int currentPosition = musicSrv.getPosn();

							// Update screen
							handler.post(new Runnable() {
								
								@Override
								public void run() {

									currentSec.setText(Data.msToString(currentPosition));
									musicSeekBar.setProgress(currentPosition);
									
								}
							});

						}

						Thread.sleep(1000);

						}
					 catch (InterruptedException e) {
						 
						 Log.d("AAAA", "Other exception");

					} catch (Exception e) {

						Log.d("AAAA", "Interrumpted exception");

					}

				}
				
				// Thread death
				threadAlive = false;

				handler.post(new Runnable() {
					@Override
					public void run() {

					}
				});
				
			}
		}).start();
		
	}

	public void setSeekbarTop(int top) {
		
		totalSec.setText(Data.msToString(top));
		musicSeekBar.setMax(top);
		
	}
	
	/**
	 * Several messages can overlap. Each one increments navMessageCount, and only the expiry that
	 * brings the count back to 0 hides the view. For example, two 2-second messages posted 1 s
	 * apart stay visible for 3 s in total.
	 */
	public void showNavMessage(int seconds, int resId, String message) {
		
		// Set icon and text
		navMessageText.setText(message);
		navMessageImage.setImageResource(resId);
		navMessageLayout.setVisibility(View.VISIBLE);

		// Increment message count
		navMessageCount++;
		
		Handler mHandler = new Handler();
		Runnable mRunnable = new Runnable() {
			@Override
			public void run() {
				
				// Decrement message count
				navMessageCount--;

				// The last popup hides
				if (navMessageCount == 0) {
					
					navMessageLayout.setVisibility(View.GONE);

				}

			}
		};

		// Hide the message after the delay
		mHandler.postDelayed(mRunnable, seconds * 1000);
		
	}
	
	public void refreshPlaylist() {
		
		playlist_adapter.notifyDataSetChanged();
		
	}
	
	public static void viewPlaylist(boolean b) {
		
		if (b) {
			
			lvTracklist.setVisibility(View.VISIBLE);
			lvEmptyTracklist.setVisibility(View.GONE);
			
		}
		
		else {
			
			lvTracklist.setVisibility(View.GONE);
			lvEmptyTracklist.setVisibility(View.VISIBLE);
			
		}
		
	}
	
	public enum SearchStatus {all, album, artist, folder};
	public enum NavFolderStatus {folders, folder_songs};
	public enum NavStatus {artists, albums, songs};
	enum Screen {Playlist, Browser};
	enum NavMode {folders, library};
	
	// Seek bar thread alive?
	boolean threadAlive = false;
	
	// Lock for bar screen
	private boolean paused = false;
	
	// Folder loader task
	private GetMFolders gmf;
	public boolean searchEnabled = false;
	
	/**
	 * Setting paused ends the seek bar thread. The tracklist is saved every time the activity
	 * leaves the foreground.
	 */
	@Override
	protected void onPause() {
		
		super.onPause();

		// Stop the seek bar thread
		paused = true;
		
		// Store the items in the tracklist
		io.saveData();
		
	}
	
	@Override
	public void onBackPressed() {

        // BROWSER SCREEN
        if (currentScreen == Screen.Browser) {

            // SEARCH ACTIVE
            if (searchEnabled) {

                // LIBRARY MODE
                if (mode == NavMode.library) {

                    // SEARCH ALBUM
                    if (sStatus == SearchStatus.album) {

                        // An album opened straight from the full results has no
                        // currentSearchArtist and returns to them. Otherwise it returns to that
                        // artist's album list.
                        if (currentSearchArtist == null) {

                            sStatus = SearchStatus.all;
                            currentSearchAlbum = null;

                            fillLibrary();
                        }

                        else {

                            sStatus = SearchStatus.artist;
                            currentSearchAlbum = null;

                            fillLibrary();
                            lvBrowser.setSelection(getPosition("CSA") - 3);
                        }

                    }

                    // SEARCH ARTIST
                    else if (sStatus == SearchStatus.artist) {

                        sStatus = SearchStatus.all;
                        currentSearchArtist = null;

                        fillLibrary();
                    }
                }

                // FOLDER MODE
                else {

                    // SEARCH FOLDER
                    if (sStatus == SearchStatus.folder) {

                        sStatus = SearchStatus.all;
                        currentSearchFolder = null;

                        fillLibrary();
                    }
                }

            }

            // NAVIGATION
            else {

                // LIBRARY MODE
                if (mode == NavMode.library) {
                    
                    // SONGS SHOWN
                    if (status == NavStatus.songs) {

                        status = NavStatus.albums;
                        fillLibrary();

                        // setSelection puts the given row at the top, so subtracting 3 places the
                        // remembered entry a few rows down.
                        lvBrowser.setSelection(getPosition("CA") - 3);
                    }

                    // ALBUMS SHOWN
                    else if (status == NavStatus.albums) {

                        status = NavStatus.artists;
                        fillLibrary();

                        lvBrowser.setSelection(getPosition("CAT") - 3);
                    }

                    // ARTISTS SHOWN
                    else {
                    	
                    	backClose();
                    }
                }

                // FOLDER MODE
                else {

                    // FOLDER SONGS SHOWN
                    if (folderStatus == NavFolderStatus.folder_songs) {

                        folderStatus = NavFolderStatus.folders;
                        fillLibrary();

                        lvBrowser.setSelection(getPosition("CF") - 3);
                    }

                    // FOLDERS SHOWN
                    else {
                        
                    	backClose();
                    }
                }
            }

        }
        
        // PLAYLIST SCREEN
        else if (currentScreen == Screen.Playlist) {

            backClose();
            
        }

    }

    // Get position
    private int getPosition(String tag) {

        // A tag with no stored position returns 0.
        Integer position = browserPositions.get(tag);

        if (position != null)
            return position.intValue();

        else
            return 0;
    }
	
	@Override 
	protected void onResume() {
		
		super.onResume();
		
		// Test if paused - and playing
		if (paused) {
			
			// Paused of
			paused = false;
			
			// Test for the seek bar thread; one still running from before the pause goes on
			if (musicSrv.isPng() && !threadAlive) {

				// Launch thread
				launchSeekBarThread();

				}
		}
		
	}
	
	/**
	 * With nothing playing, the foreground state and its notification are removed when the
	 * activity is hidden.
	 */
	@Override 
	protected void onStop() {
		
		super.onStop();
		
		// If play button is not pushed, release service from foreground (stop notification icon)
		if (!musicSrv.isPng())
			musicSrv.stopForeground(true);
		
	}
	
	/*
	 * Playlist active methods
	 * 
	 * */
	
	public void addToEnd(Song song) {
		
		songList.add(song);

		showNavMessage(2, R.drawable.img_add_end, context.getString(R.string.added_to_end) + ": " + song.getTitle());
		refreshPlaylist();
		
	}
	
	public void addToNext(Song song) {
		
		if (songList.isEmpty()) {
			
			songList.add(0, song);
			
		}
		
		else {
			
			// Inserted right after the playing song, so with track 2 playing the new song becomes
			// index 3. An empty list takes it at 0.
			songList.add(musicSrv.playingTrack + 1, song);
			
		}
		
		showNavMessage(2, R.drawable.img_add_next, context.getString(R.string.added_to_next) + ": " + song.getTitle());
		refreshPlaylist();

		
	}
	
	public void addToEnd(List<Song> songs) {
		
		songList.addAll(songs);
		
		showNavMessage(2, R.drawable.img_add_end, songs.size() + " " + context.getString(R.string.songs_added_to_end));
		refreshPlaylist();
		
	}
	
	public void addToNext(List<Song> songs) {
		
		if (songList.isEmpty()) {
			
			songList.addAll(0, songs);
			
		}
		
		else {
			
			songList.addAll(musicSrv.playingTrack + 1, songs);
			
		}

		showNavMessage(2, R.drawable.img_add_next, songs.size() + " " + context.getString(R.string.songs_added_to_next));
		refreshPlaylist();		
		
	}
	
	public void addToNextAndPlay(Song song) {

		if (songList.isEmpty()) {
			
			songList.add(0, song);
			
			// Set the playing track to the song
			musicSrv.setSong(0);
			
		}
		
		else {
			
			songList.add(musicSrv.playingTrack + 1, song);
			// The song index now refers to the newly inserted song, which restarts from 0 ms.
			musicSrv.setSong(musicSrv.playingTrack + 1);
			
		}
		
		// Play the added song
		musicSrv.setMilli(0);
		musicSrv.playSong();
		
		showNavMessage(2, R.drawable.img_add_next, context.getString(R.string.add_to_next_play) + ": " + song.getTitle());
		refreshPlaylist();
		
	}
	
	/**
	 * Stops playback before emptying the list and resets the name to the default. The 0, 0 status
	 * and null track then show blank times and the app name and description.
	 */
	public void clearPlaylist() {
		
		// Stop after there is nothing to play
		musicSrv.stopPlayer();
    	
		// Clear tracklist
    	songList.clear();
    	songList.setName(context.getString(R.string.new_tracklist));
		
		// Empty progress and text
		setSeekbarStatus(0, 0);
		setTrackString(null);

		// Update view according to tracklist
		viewPlaylist(false);
		
	}
	
	/**
	 * Returns false and changes nothing when index is outside 0..size-1.
	 */
	public boolean removeTrack(int index) {
		
		boolean result = true;
		
		// Removing the playing track restarts the following song from 0 ms, keeping the play or
		// stop state. When the removed track was last, playingTrack equals the new size and the
		// player stops. Removing an earlier track shifts playingTrack down by one. Removing the
		// only track clears the whole playlist.
		if(index < songList.size() && index >= 0) {
			
			// After the removal, playingTrack at the same index now points to the song that
			// followed the removed one. This is why the removed-current case below does not change
			// it.
			songList.remove(index);

			// If list is not empty
			if (songList.size() != 0) {

				// If it is currently playing the removed song
				if (musicSrv.playingTrack == index) {

					// Update playing track
					musicSrv.setMilli(0);

					// No need to update playingTrack nor trackNumber

					// If not exceeding playlist size
					if (musicSrv.playingTrack < songList.size()) {

						// If it was playing, it continues
						if (musicSrv.isPng())
							musicSrv.playSong();
            				
						// If it wasn't playing, it keeps stopped and track is set to beginning
						else
							musicSrv.stopSong();

					}

					// If exceeding playlist size: end of list
					else {
            				
						// Stop after there is nothing to play
        				musicSrv.stopPlayer();
					}

				}

				// Decrement track number if was located before playing track
				else if (index < musicSrv.playingTrack)
					musicSrv.playingTrack--;

			}
            
			// List is empty
			else
				clearPlaylist();
			
		}
		
		else {
			
			result = false;
			
		}
		
		return result;
	}
	
	/**
	 * Moves one track from index from to index to and keeps musicSrv.playingTrack pointing at the
	 * same song. Every branch inserts a copy first and then removes the original, so the index of
	 * each call has to allow for the shift the other call causes.
	 */
	public void move (int from, int to) {
		
		// If it is currently playing the moved song
		if (from == musicSrv.playingTrack) {

			// If moving curren song upwards
			if (to < musicSrv.playingTrack) {
			
				// Inserting before from pushes the original one place right, so it is removed at
				// from + 1. With [A,B,C,D,E], C playing at 2, moving 2 to 0 gives [C,A,B,C,D,E],
				// then [C,A,B,D,E], and playing becomes 0.
				songList.add(to, songList.get(from));
				songList.remove(from + 1);
				
				musicSrv.playingTrack = to;
				
			}
			
			// If moving curren song downwards
			else if (to > musicSrv.playingTrack) {
				
				// Removing from afterwards shifts the later items left, so the copy goes in at to
				// + 1 to end up at to. Moving C from 2 to 4 gives [A,B,C,D,E,C], then [A,B,D,E,C],
				// and playing becomes 4.
				songList.add(to + 1, songList.get(from));
				songList.remove(from);
			
				musicSrv.playingTrack = to;
				
			}
			
			// If not changing position, nothing
			
		}

		// If it was greater than playing track number
		else if (from > musicSrv.playingTrack) {

			// And now is less or equal
			if (to <= musicSrv.playingTrack) {

				songList.add(to, songList.get(from));
				songList.remove(from + 1);

				// A track from after the playing one is placed at or before it, so the playing
				// song moves one place right. Moving E from 4 to 1 gives [A,E,B,C,D], and C goes
				// from 2 to 3.
				musicSrv.playingTrack++;

			}

			// And must go further away
			else {
				
				// Both indexes are on the same side of the playing track, so playingTrack stays as
				// it is. When from equals to, neither branch runs and the list is left unchanged.
				if (from < to) {
					
					songList.add(to + 1, songList.get(from));
					songList.remove(from);
					
				}
				
				else if (from > to) {
					
					songList.add(to, songList.get(from));
					songList.remove(from + 1);
					
				}
				
				
			}

		}

		// It was less
		else {

			// And now is greater or equal
			if (to >= musicSrv.playingTrack) {

				songList.add(to + 1, songList.get(from));
				songList.remove(from);

				// A track from before the playing one is placed at or after it, so the playing
				// song moves one place left. Moving A from 0 to 3 gives [B,C,D,A,E], and C goes
				// from 2 to 1.
				musicSrv.playingTrack--;

			}

			// And must go further away
			else {
				
				if (from < to) {
					
					songList.add(to + 1, songList.get(from));
					songList.remove(from);
					
				}
				
				else if (from > to) {
					
					songList.add(to, songList.get(from));
					songList.remove(from + 1);
					
				}

			}

		}
		
	}	
	
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		
		// Music service main thread unbinding
		if (musicConnection != null)
			unbindService(musicConnection);
		
	}
	
	// Shows the interstitial if it is loaded and enough songs were played
	public void displayInterstitial(boolean reload) {
		
		// Display interstitial if necessary
		if (interstitial.isLoaded() && musicSrv.songCount > SONGS_TO_SHOW) {
			
			interstitial.show();
			
			// Update changes in song count in player and preferences
			musicSrv.songCount = 0;
			io.saveSongCount(musicSrv.songCount);
			
			if (reload)
				requestNewInterstitial();
			
		}
		
	}
	
	@SuppressWarnings("deprecation")
	public void requestNewInterstitial() {
		
		// Create and load a new ad
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId(INTERSTITIAL_ID);
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitial.loadAd(adRequest);
		
	}
	
	// Close method after back pressed
	public void backClose() {

        // LIGHT MODE
        if (musicSrv == null || !musicSrv.isPng()) {

            displayInterstitial(false);
            super.onBackPressed();

        }

        // SILENT MODE
        else {

            moveTaskToBack(true);

        }
	}
}
