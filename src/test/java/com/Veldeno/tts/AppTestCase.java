/*
 * Base of the Robolectric tests. Before each test, device empties the sdcard and data folders
 * under the working directory, links the app's data directory to data/data/com.Veldeno.tts, drops
 * the static gesture store and records every source the shadow media player is given. Tests then
 * start screens with start and drive the main looper through idle, waitFor and settle. The static
 * helpers click dialogs, menus and rows, always acting on the latest dialog or popup. A test calls
 * startServer when it needs the stub, and stopServer ends it after every test.
 */
package com.Veldeno.tts;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.content.SharedPreferences;
import android.gesture.Gesture;
import android.gesture.GesturePoint;
import android.gesture.GestureStroke;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.util.DataSource;

/**
 * What the host gives the app in these tests: a clean device folder (the working directory under
 * target/), mounted storage, playable media, and the service stand-in when a test asks for it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	static final String AUDIO = "sdcard/Android/data/com.Veldeno.tts/savedFiles/audio/";
	/**
	 * Static and shared by every test. device clears it, and each source a player prepares is
	 * appended, so the last entry is the newest clip.
	 */
	static final List<DataSource> played = new ArrayList<>();
	Context app;
	Process server;

	@Before
	public void device() throws Exception {
		app = RuntimeEnvironment.getApplication();
		new Helper().deleteRecursive(new File("sdcard"));
		new Helper().deleteRecursive(new File("data"));
		// As on a device, the app's data folder (database, preferences) is data/data/com.Veldeno.tts.
		File device = new File("data/data/com.Veldeno.tts");
		device.mkdirs();
		// A link cannot be created over an existing path, so the old data directory is removed
		// first. After that, whatever the app writes there lands in the folder the tests read.
		File dataDir = new File(app.getApplicationInfo().dataDir);
		new Helper().deleteRecursive(dataDir);
		Files.createSymbolicLink(dataDir.toPath(), device.getAbsoluteFile().toPath());
		// Clearing the static field keeps gestures from an earlier test out of
		// GestureBuilder.getStore.
		Field store = GestureBuilder.class.getDeclaredField("sStore");
		store.setAccessible(true);
		store.set(null, null);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		played.clear();
		// Every clip reports a 500 ms duration and no preparation delay, so idling the looper for
		// 600 ms lets one finish.
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			played.add(source);
			return new ShadowMediaPlayer.MediaInfo(500, 0);
		});
	}

	@After
	public void stopServer() {
		if (server != null) {
			server.destroy();
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
	}

	/** Starts stubs/tts_services.py and points the app's service URLs at it. */
	void startServer() throws Exception {
		// The first line the script prints is read as the port, and readLine blocks until that
		// line arrives.
		server = new ProcessBuilder("python3", System.getProperty("stubs.dir") + "/tts_services.py", "0").start();
		String port = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
		// URL connections opened from now on read these proxy properties, so the app's HTTP
		// traffic reaches the stub.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", port);
	}

	<T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		controller.windowFocusChanged(true);
		idle();
		return controller.get();
	}

	<T extends Activity> T start(Class<T> type) {
		return start(type, new Intent(app, type));
	}

	/** The app activity that the given one started last, or null; intents to other apps are skipped. */
	static String next(Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		// Each call takes one intent off the queue, so implicit intents, which have no component,
		// are consumed and passed over.
		while (next != null && next.getComponent() == null) {
			next = shadowOf(from).getNextStartedActivity();
		}
		// Every dot is removed from the short class name, so ".GestureBuilder" gives
		// "GestureBuilder".
		return next == null ? null : next.getComponent().getShortClassName().replace(".", "");
	}

	/** Waits until the given activity starts another activity of the app, and names it. */
	static String waitNext(Activity from) throws InterruptedException {
		String[] name = new String[1];
		waitFor(() -> (name[0] = next(from)) != null);
		return name[0];
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets background tasks run and report until the condition holds. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// 3000 checks 20 ms apart give about 60 seconds. Each round idles the main looper so that
		// results posted by background threads are delivered.
		for (int i = 0; !condition.getAsBoolean(); i++) {
			if (i == 3000) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
			idle();
		}
	}

	/** Waits until the app's background tasks have finished, and lets them report. */
	static void settle() throws InterruptedException {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// A queued task is not yet active, so both the active count and the queue are checked.
		waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
		idle();
	}

	static AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	static void press(int which) {
		// Acts on whichever dialog was shown last, so a dialog opened by this click becomes the
		// target of the next press.
		dialog().getButton(which).performClick();
		idle();
	}

	static void menu(String title) {
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		for (int i = 0; i < popup.getMenu().size(); i++) {
			MenuItem item = popup.getMenu().getItem(i);
			if (item.getTitle().toString().equals(title)) {
				// The item listener is called directly, and titles must match exactly, including
				// case.
				shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
				idle();
				return;
			}
		}
		throw new AssertionError("no menu item " + title);
	}

	/** Clicks the view that shows this text, as a finger would. */
	static void tap(Activity activity, String text) {
		ArrayList<View> views = new ArrayList<>();
		// findViewsWithText matches views whose content contains the text, ignoring case, and the
		// first match in the view tree is clicked.
		activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
		views.get(0).performClick();
		idle();
	}

	/** Row of a list as its adapter makes it; its buttons call the activity's onClick methods. */
	static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	static List<String> items(ListView list) {
		List<String> items = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			items.add(list.getAdapter().getItem(i).toString());
		}
		return items;
	}

	/** A gesture drawn through the given points, one stroke. */
	static Gesture gesture(float... xy) {
		ArrayList<GesturePoint> points = new ArrayList<>();
		for (int i = 0; i < xy.length; i += 2) {
			// Values are read as x, y pairs, so xy needs an even length. Times step by 20 ms, so
			// gesture(0, 0, 100, 100) gives points at 0 and 20.
			points.add(new GesturePoint(xy[i], xy[i + 1], i * 10L));
		}
		Gesture gesture = new Gesture();
		gesture.addStroke(new GestureStroke(points));
		return gesture;
	}

	SharedPreferences prefs() {
		return app.getSharedPreferences("USER_PREFERENCES", Context.MODE_PRIVATE);
	}

	/** Writes a file with the given bytes, as a finished download or synthesis would. */
	static File write(String path, String content) throws Exception {
		File file = new File(path);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(content.getBytes("UTF-8"));
		}
		return file;
	}

	/** A saved file: its audio under savedFiles/audio/c1/c2/ and its row. */
	void savedFile(String id, String name, String parent) throws Exception {
		// The first two characters of id name the subfolders, so id ab1 goes to AUDIO a/b/ab1.mp3.
		// An id shorter than two characters makes charAt throw.
		write(AUDIO + id.charAt(0) + "/" + id.charAt(1) + "/" + id + ".mp3", "audio " + name);
		// This is the row as the tests later read it back: the name, mp3 format, language es
		// (shown as Spanish), the parent folder id or null, and the text.
		new DatabaseManipulator(app).insert(new Object[] {"SynthesizedFiles", id, name, "mp3", "es", parent, "text of " + name});
	}

	/** Whether the app's last player was handed this file. */
	static boolean lastPlayed(String path) {
		// Sources are compared by DataSource equality, so the relative path given here must match
		// the one the player received.
		return !played.isEmpty() && played.get(played.size() - 1).equals(DataSource.toDataSource(path));
	}

	/** Runs the action with System.exit stopped by the host; tells whether exit was called. */
	interface Action {
		void run() throws Exception;
	}

	static boolean exits(Action action) throws Exception {
		// A local exception class marks only exits raised inside this call; any other exception
		// from the action propagates.
		class Exit extends SecurityException {}
		System.setSecurityManager(new SecurityManager() {
			@Override public void checkPermission(Permission permission) {}
			@Override public void checkExit(int status) { throw new Exit(); }
		});
		try {
			action.run();
			idle();
			return false;
		} catch (Exit e) {
			return true;
		} finally {
			// The manager is always removed, so System.exit outside this call is not intercepted.
			System.setSecurityManager(null);
		}
	}
}
