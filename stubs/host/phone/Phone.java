// Stand-in for the phone that hosts the app (stubs/host, see README). Robolectric is the Android
// underneath; this adds what a phone does around the app: the media store (MediaStoreProvider), the
// bound MusicService, the activities it starts and finishes, the screen, a finger on it, the
// notification, headphones and the volume keys. One command a line; see DESIGN and README.
package phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belleno.bplayer.MainActivity;
import com.belleno.bplayer.MusicService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class Phone {
	private final Application app = RuntimeEnvironment.getApplication();
	private final Resources res = app.getResources();
	// AsyncTasks run here, one after another as on Android, so the phone can wait for them
	private final ThreadPoolExecutor background = new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS,
			new LinkedBlockingQueue<Runnable>());
	private final Deque<ActivityController<? extends Activity>> activities = new ArrayDeque<>();
	private final Intent bindIntent = new Intent(app, MusicService.class);
	private final MusicService service;
	private final StringBuilder out = new StringBuilder();
	private boolean inBackground;
	private int adLines;

	public Phone(File music) {
		// A new phone starts the app in a new process, where its counters start again
		try {
			java.lang.reflect.Field messages = MainActivity.class.getDeclaredField("navMessageCount");
			messages.setAccessible(true);
			messages.setInt(null, 0);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		ShadowPausedAsyncTask.overrideExecutor(background);
		MediaStoreProvider store = Robolectric.buildContentProvider(MediaStoreProvider.class).create("media").get();
		Map<DataSource, File> songs = new HashMap<>();
		for (File song : store.index(music))
			songs.put(DataSource.toDataSource(song.getAbsolutePath()), song);
		// As on a phone, a file that is gone can't be set as the player's source
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			File song = songs.get(source);
			// A song's player prepares with no delay here, since MediaInfo's second value is 0,
			// while a real player takes time to prepare a file.
			return song != null && song.exists()
					? new ShadowMediaPlayer.MediaInfo((int) store.duration(song.getAbsolutePath()), 0) : null;
		});
		// Android creates the service on the first bind and hands its binder to every client
		service = Robolectric.buildService(MusicService.class, bindIntent).create().get();
		// The service is made before any client binds and is never destroyed here, not even after
		// onUnbind, unlike Android, which destroys a bound service that was not started once its
		// last client unbinds.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class),
				service.onBind(bindIntent));
		open();
	}

	public MusicService service() {
		return service;
	}

	public Activity top() {
		return activities.isEmpty() ? null : activities.peek().get();
	}

	/** Runs one command and returns what it printed. */
	public String run(String line) {
		out.setLength(0);
		String[] words = line.trim().split(" ", 2);
		String arg = words.length > 1 ? words[1] : "";
		try {
			command(words[0], arg);
		} catch (RuntimeException e) {
			print("error: " + e);
		}
		settle();
		return out.toString();
	}

	private void command(String name, String arg) {
		if (!name.equals("open") && !name.equals("wait") && !name.isEmpty() && top() == null) {
			print("the app is closed: open starts it");
			return;
		}
		if (inBackground && !name.matches("|open|wait|notify|unplug|volume|show")) {
			print("the app is in the background: open brings it back");
			return;
		}
		switch (name) {
		case "": break;
		case "show": show(); break;
		case "shot": shot(new File(arg)); break;
		case "tap": tap(arg); break;
		case "row": row(Integer.parseInt(arg), false); break;
		case "hold": row(Integer.parseInt(arg), true); break;
		case "type": type(arg); break;
		case "button": button(arg); break;
		case "drag": String[] n = arg.split(" "); drag(Integer.parseInt(n[0]), Integer.parseInt(n[1])); break;
		case "fling": fling(Integer.parseInt(arg)); break;
		case "slide": slide(Integer.parseInt(arg)); break;
		case "back": back(); break;
		case "open": open(); break;
		case "wait":
			// Each second passes for real too, so the app's own threads tick as often as on a phone
			for (int s = 0; s < Integer.parseInt(arg); s++) {
				try { Thread.sleep(1000); } catch (InterruptedException e) { return; }
				pass(1000);
			}
			break;
		case "notify": notify(Integer.parseInt(arg)); break;
		case "unplug": app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY)); break;
		case "volume": volume(Integer.parseInt(arg)); break;
		default: print("unknown command: " + name);
		}
	}

	private void print(String line) {
		out.append(line).append('\n');
	}

	// Lets queued work and AsyncTasks finish, then follows the activities started and finished
	private void settle() {
		pass(0);
	}

	// Lets millis pass while the app works. While it keeps posting work that is due at once (an
	// animation), time moves on a frame every hundred tasks, as the screen would refresh.
	private void pass(long millis) {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		long end = SystemClock.uptimeMillis() + millis;
		for (int quiet = 0, tasks = 0; quiet < 3;) {
			long next = looper.getNextScheduledTaskTime().toMillis();
			if (!looper.isIdle()) {
				looper.runOneTask();
				quiet = 0;
				// Frames here follow the count of tasks run, 16 ms per hundred, not the display's
				// refresh as on a phone; for example 250 tasks due at once move the clock 32 ms.
				if (++tasks % 100 == 0)
					SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 16);
			} else if (background.getTaskCount() != background.getCompletedTaskCount()) {
				quiet = 0;
				try { Thread.sleep(2); } catch (InterruptedException e) { return; }
			} else if (SystemClock.uptimeMillis() < end) {
				SystemClock.setCurrentTimeMillis(next != 0 && next < end ? next : end);
				quiet = 0;
			} else if (++quiet == 3 && follow())
				quiet = 0;
		}
		java.util.List<ShadowLog.LogItem> ads = ShadowLog.getLogsForTag("Ads");
		for (ShadowLog.LogItem item : ads.subList(adLines, ads.size())) {
			print("(ad stand-in: " + item.msg + ")");
			adLines++;
		}
	}

	// Returns true when an activity was started, finished or sent to the background
	private boolean follow() {
		Activity top = top();
		if (top == null)
			return false;
		Intent started = shadowOf(top).getNextStartedActivity();
		if (started == null)
			started = shadowOf(app).getNextStartedActivity();
		if (started != null && started.getComponent() != null) {
			ActivityController<? extends Activity> below = activities.peek();
			below.pause();
			try {
				// Every started intent pushes a new activity here, whatever its flags or the
				// target's launch mode, unlike Android, where FLAG_ACTIVITY_CLEAR_TOP for example
				// reuses an activity already in the task.
				activities.push(Robolectric.buildActivity(Class.forName(started.getComponent().getClassName())
						.asSubclass(Activity.class), started).setup());
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
			below.stop();
			print("(" + top().getClass().getSimpleName() + " opened)");
			return true;
		}
		// Only the top activity is checked, so one that finishes below it stays on the stack here,
		// while Android destroys it.
		if (top.isFinishing()) {
			ActivityController<? extends Activity> gone = activities.pop();
			gone.pause().stop().destroy();
			if (top instanceof MainActivity)
				service.onUnbind(bindIntent);
			if (activities.isEmpty())
				print("(the app closed)");
			else {
				print("(" + top.getClass().getSimpleName() + " closed)");
				// The activity below gets no onActivityResult here, unlike Android, which delivers
				// the result of an activity it started for result.
				activities.peek().restart().resume();
			}
			return true;
		}
		if (TaskShadow.movedToBack) {
			TaskShadow.movedToBack = false;
			activities.peek().pause().stop();
			inBackground = true;
			print("(the app went to the background)");
			return true;
		}
		return false;
	}

	private void open() {
		if (inBackground) {
			inBackground = false;
			activities.peek().restart().resume();
		} else if (activities.isEmpty())
			activities.push(Robolectric.buildActivity(MainActivity.class,
					new Intent(Intent.ACTION_MAIN).setClass(app, MainActivity.class)).setup());
		else
			print("the app is open already");
	}

	private Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	// The window a finger reaches: the open dialog's, else the top activity's
	private View screen() {
		Dialog d = dialog();
		View root = d != null ? d.getWindow().getDecorView() : top().getWindow().getDecorView();
		// The window fills the whole display here, with no status or navigation bar, and a dialog
		// is as tall as its content asks, not limited to the screen.
		root.measure(View.MeasureSpec.makeMeasureSpec(width(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(d != null ? root.getMeasuredHeight() : height(),
						d != null ? View.MeasureSpec.UNSPECIFIED : View.MeasureSpec.EXACTLY));
		root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
		return root;
	}

	private int width() {
		return res.getDisplayMetrics().widthPixels;
	}

	private int height() {
		return res.getDisplayMetrics().heightPixels;
	}

	private View find(View root, String idName) {
		int id = res.getIdentifier(idName, "id", app.getPackageName());
		if (id == 0)
			id = res.getIdentifier(idName, "id", "android");
		View v = id == 0 ? null : root.findViewById(id);
		if (v == null || !v.isShown())
			throw new IllegalArgumentException("no view " + idName + " on the screen");
		return v;
	}

	private void tap(String idName) {
		// performClick calls the listener at once, with no touch events, so a disabled view still
		// reacts here, unlike under a real finger.
		find(screen(), idName).performClick();
	}

	// The first view of that kind shown under v
	private <T extends View> T first(View v, Class<T> kind) {
		if (kind.isInstance(v) && v.isShown())
			return kind.cast(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T found = first(((ViewGroup) v).getChildAt(i), kind);
				if (found != null)
					return found;
			}
		return null;
	}

	// Scrolls row n of the list on view into sight and returns its view
	private View rowView(AbsListView list, int n) {
		if (list == null || n < 0 || n >= list.getCount())
			throw new IllegalArgumentException("no row " + n + " on the screen");
		if (n < list.getFirstVisiblePosition() || n > list.getLastVisiblePosition()) {
			list.setSelection(n);
			screen();
		}
		return list.getChildAt(n - list.getFirstVisiblePosition());
	}

	private void row(int n, boolean hold) {
		AbsListView list = first(screen(), AbsListView.class);
		View row = rowView(list, n);
		if (hold) {
			if (row != null && row.isLongClickable())
				row.performLongClick();
			else
				print("row " + n + " takes no long press");
		} else if (row != null && row.hasOnClickListeners())
			row.performClick();
		else
			list.performItemClick(row, n, list.getItemIdAtPosition(n));
	}

	private void type(String text) {
		EditText field = first(screen(), EditText.class);
		if (field == null)
			throw new IllegalArgumentException("no text field on the screen");
		// The whole text is set at once, with none of the key events a keyboard would send.
		field.setText(text);
	}

	private void button(String which) {
		Dialog d = dialog();
		if (!(d instanceof AlertDialog))
			throw new IllegalArgumentException("no dialog open");
		Button b = ((AlertDialog) d).getButton(which.equals("yes") ? AlertDialog.BUTTON_POSITIVE
				: AlertDialog.BUTTON_NEGATIVE);
		if (b == null || !b.isShown())
			throw new IllegalArgumentException("the dialog has no " + which + " button");
		b.performClick();
	}

	private void back() {
		Dialog d = dialog();
		Activity top = top();
		for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP }) {
			KeyEvent key = new KeyEvent(action, KeyEvent.KEYCODE_BACK);
			if (d != null)
				d.dispatchKeyEvent(key);
			else
				top.dispatchKeyEvent(key);
		}
	}

	// A finger's path over a view, on the screen: down at the first point, moves through the others,
	// up at the last
	private void touch(View view, int stepMillis, float[]... points) {
		long down = SystemClock.uptimeMillis();
		int[] at = new int[2];
		view.getLocationOnScreen(at);
		for (int i = 0; i < points.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN
					: i == points.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent e = MotionEvent.obtain(down, down + (long) i * stepMillis, action, at[0] + points[i][0],
					at[1] + points[i][1], 0);
			view.getRootView().dispatchTouchEvent(e);
			e.recycle();
			pass(stepMillis);
		}
	}

	private View trackList() {
		return find(screen(), "trackList");
	}

	private void drag(int from, int to) {
		AbsListView list = (AbsListView) trackList();
		View a = rowView(list, from);
		float x = a.getWidth() / 2f, y = a.getTop() + a.getHeight() / 2f;
		View b = rowView(list, to);
		float y2 = b.getTop() + b.getHeight() / 2f;
		float[][] path = new float[12][];
		for (int i = 0; i < path.length; i++)
			path[i] = new float[] { x, y + (y2 - y) * i / (path.length - 2) };
		path[path.length - 1] = path[path.length - 2];
		touch(list, 50, path);
		pass(500);
	}

	private void fling(int n) {
		AbsListView list = (AbsListView) trackList();
		View row = rowView(list, n);
		float y = row.getTop() + row.getHeight() / 2f;
		float[][] path = new float[8][];
		for (int i = 0; i < path.length; i++)
			path[i] = new float[] { row.getWidth() * (0.1f + 0.8f * Math.min(i, path.length - 2) / (path.length - 2)), y };
		touch(list, 10, path);
		pass(500);
	}

	private void slide(int ms) {
		SeekBar bar = (SeekBar) find(screen(), "seekBar");
		int span = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
		float x = bar.getPaddingLeft() + (bar.getMax() == 0 ? 0 : span * (float) ms / bar.getMax());
		float y = bar.getHeight() / 2f;
		touch(bar, 100, new float[] { x, y }, new float[] { x, y });
	}

	private void volume(int volume) {
		AudioManager audio = (AudioManager) app.getSystemService(android.content.Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
		// Android's own broadcast also carries the previous volume; this one carries only the
		// stream and the new value.
		app.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION")
				.putExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", AudioManager.STREAM_MUSIC)
				.putExtra("android.media.EXTRA_VOLUME_STREAM_VALUE", volume));
	}

	private Notification notification() {
		// Only the service's foreground notification is seen here; one posted through
		// NotificationManager alone is not.
		return shadowOf(service).isForegroundStopped() ? null : shadowOf(service).getLastForegroundNotification();
	}

	private void notify(int button) {
		Notification n = notification();
		if (n == null || n.actions == null || button < 0 || button >= n.actions.length)
			throw new IllegalArgumentException("no notification button " + button);
		try {
			n.actions[button].actionIntent.send();
		} catch (android.app.PendingIntent.CanceledException e) {
			throw new IllegalStateException(e);
		}
	}

	private void shot(File file) {
		View root = screen();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream png = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		} catch (java.io.IOException e) {
			throw new IllegalArgumentException(e);
		}
		print("(saved " + file + ")");
	}

	private void show() {
		Dialog d = dialog();
		if (inBackground)
			print("(the app is in the background)");
		else {
			print("== " + top().getClass().getSimpleName() + " ==");
			walk(top().findViewById(android.R.id.content), "");
		}
		if (d != null && !inBackground) {
			print("-- dialog --");
			walk(d.getWindow().getDecorView(), "");
		}
		if (service.boost.getEnabled() || service.equalizer.getEnabled())
			print("sound: bass boost " + (service.boost.getEnabled() ? service.boost.getRoundedStrength() : "off")
					+ ", equalizer " + (service.equalizer.getEnabled()
							? service.equalizer.getPresetName(service.equalizer.getCurrentPreset()) : "off"));
		Notification n = notification();
		if (n != null) {
			StringBuilder line = new StringBuilder("notification: ")
					.append(n.extras.getCharSequence(Notification.EXTRA_TITLE)).append(" | ")
					.append(n.extras.getCharSequence(Notification.EXTRA_TEXT)).append(" | buttons:");
			for (int i = 0; n.actions != null && i < n.actions.length; i++)
				line.append(' ').append(i).append(" <").append(res.getResourceEntryName(n.actions[i].getIcon().getResId())).append('>');
			print(line.toString());
		}
	}

	private String name(View v) {
		try {
			return v.getId() == View.NO_ID ? null : res.getResourceEntryName(v.getId());
		} catch (Resources.NotFoundException e) {
			return null;
		}
	}

	private String art(Drawable d) {
		if (d == null)
			return null;
		int id = shadowOf(d).getCreatedFromResId();
		return "<" + (id > 0 ? res.getResourceEntryName(id) : "picture") + ">";
	}

	// Prints each view a person sees: texts, buttons, images, fields, bars and list rows
	private void walk(View v, String indent) {
		if (v == null || !v.isShown())
			return;
		String id = name(v);
		String label = id == null ? "" : id + ": ";
		if (v instanceof AbsListView) {
			AbsListView list = (AbsListView) v;
			print(indent + label + (list.getCount() == 0 ? "no rows" : "rows " + list.getFirstVisiblePosition() + "-"
					+ list.getLastVisiblePosition() + " of " + list.getCount()));
			for (int i = 0; i < list.getChildCount(); i++) {
				View row = list.getChildAt(i);
				// The playing track's row is coloured (the tracklist wraps each row in a view of its own)
				View inner = row instanceof ViewGroup && ((ViewGroup) row).getChildCount() > 0 ? ((ViewGroup) row).getChildAt(0) : row;
				boolean marked = row.getBackground() instanceof ColorDrawable || inner.getBackground() instanceof ColorDrawable;
				print(indent + "  row " + (list.getFirstVisiblePosition() + i) + (marked ? " *" : "") + ": "
						+ texts(row).trim());
			}
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				walk(((ViewGroup) v).getChildAt(i), indent);
		} else if (v instanceof SeekBar)
			print(indent + label + "[" + ((SeekBar) v).getProgress() + " of " + ((SeekBar) v).getMax() + "]");
		else if (v instanceof EditText)
			print(indent + label + "[field: " + ((EditText) v).getText() + "]");
		else if (!texts(v).isEmpty())
			print(indent + label + texts(v).trim());
	}

	private String texts(View v) {
		if (v == null || !v.isShown())
			return "";
		if (v instanceof ViewGroup) {
			StringBuilder s = new StringBuilder();
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				s.append(texts(((ViewGroup) v).getChildAt(i)));
			return s.toString();
		}
		String mark = v instanceof Checkable ? ((Checkable) v).isChecked() ? " [x]" : " [ ]" : "";
		if (v instanceof CheckBox)
			return mark;
		if (v instanceof Button)
			return " [" + ((Button) v).getText() + "]";
		if (v instanceof TextView)
			return (((TextView) v).getText().length() == 0 ? "" : " " + ((TextView) v).getText()) + mark;
		if (v instanceof ImageView && ((ImageView) v).getDrawable() != null)
			return " " + art(((ImageView) v).getDrawable());
		return "";
	}
}
