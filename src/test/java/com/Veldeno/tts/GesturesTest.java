/*
 * Drives the gesture screens end to end. Gestures are put in the shared GestureBuilder store and
 * flagged on their file's database row, then the list, drawing and playing screens are started and
 * fed synthetic strokes. Each test seeds its rows and gestures before starting a screen, because
 * the screens read the store and the SynthesizedFiles table when they start. Results are checked
 * through the store, the table, started intents, toasts and media players.
 */
package com.Veldeno.tts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.gesture.Gesture;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** The gestures library, creating a gesture and playing files by gesture. */
public class GesturesTest extends AppTestCase {

	/**
	 * Read as x,y pairs, these are five points: y alternates between 10 and 150 while x steps by
	 * 50 from 10 to 210. That gives a four-segment zigzag, clearly unlike the right-angle paths
	 * the other tests draw, so recognition can tell them apart.
	 */
	static final float[] ZIGZAG = {10, 10, 60, 150, 110, 10, 160, 150, 210, 10};

	/** Draws one stroke through the points on the overlay, as a finger would. */
	static void draw(GestureOverlayView overlay, float... xy) {
		// Every event shares one down time, and later events are spaced 10 ms per array index. For
		// ZIGZAG the moves fall at +20, +40, +60 and +80 and the up at +100, and the up repeats
		// the last point.
		long start = SystemClock.uptimeMillis();
		overlay.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
		for (int i = 2; i < xy.length; i += 2) {
			overlay.dispatchTouchEvent(MotionEvent.obtain(start, start + i * 10, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1], 0));
		}
		overlay.dispatchTouchEvent(MotionEvent.obtain(start, start + xy.length * 10, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1], 0));
		// Idling the main looper for a second runs what the overlay and the screen's listeners
		// posted with a delay, so callers can assert as soon as draw returns.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/**
	 * The row must exist before the update flags it for gestures. The gesture is stored under the
	 * file's name, the only link this helper makes between gesture and file. store.save() writes
	 * the library so that screens started afterwards read it.
	 */
	void fileWithGesture(String id, String name, Gesture gesture) throws Exception {
		savedFile(id, name, null);
		GestureLibrary store = GestureBuilder.getStore();
		store.addGesture(name, gesture);
		store.save();
		new DatabaseManipulator(app).update(new Object[] {"SynthesizedFiles", "addToGestures", id});
	}

	@Test
	public void libraryListsGesturesThatPlayChangeAndDelete() throws Exception {
		fileWithGesture("ab1", "hello", gesture(ZIGZAG));
		GestureBuilder screen = start(GestureBuilder.class);
		waitFor(() -> screen.getListAdapter().getCount() == 1);
		View row = row(screen.getListView(), 0);
		Button name = (Button) row.findViewById(R.id.rowName);
		assertEquals("hello", name.getText().toString());
		// Index 0 of getCompoundDrawables is the left drawable, so the row must show an image
		// beside the name.
		assertNotNull(name.getCompoundDrawables()[0]);

		name.performClick();
		// Audio paths are sharded by the first two characters of the id: "ab1" gives a/b/ab1.mp3.
		assertTrue(lastPlayed(AUDIO + "a/b/ab1.mp3"));

		row.findViewById(R.id.options_menu).performClick();
		menu("Change Gesture");
		// Change Gesture starts CreateGesture for a result, with changeGesture set.
		Intent change = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(CreateGesture.class.getName(), change.getComponent().getClassName());
		assertTrue(change.getBooleanExtra("changeGesture", false));

		row.findViewById(R.id.options_menu).performClick();
		menu("Delete Gesture");
		// Deletion is awaited until the list is empty and the toast has shown. After that, the
		// store, the empty-list text and the row's gesture flag (back to "0") must all agree.
		waitFor(() -> screen.getListAdapter().getCount() == 0 && ShadowToast.showedToast("Gesture deleted"));
		assertNull(GestureBuilder.getStore().getGestures("hello"));
		assertEquals("No gestures", ((TextView) screen.findViewById(android.R.id.empty)).getText().toString());
		Object[][] rows = new DatabaseManipulator(app).select(new Object[] {"SynthesizedFiles", new String[] {"gesture"}, null, null, null, null, null});
		assertEquals("0", rows[0][0]);
	}

	@Test
	public void drawnGestureIsStoredUnderTheFileNameOrReplacesTheOldOne() throws Exception {
		savedFile("ab1", "hello", null);
		Intent intent = new Intent(app, CreateGesture.class).putExtra("selectedItemId", "ab1").putExtra("originFileName", "hello");
		CreateGesture screen = start(CreateGesture.class, intent);
		View accept = screen.findViewById(R.id.accept_button);
		// Accept stays disabled until a stroke has been drawn.
		assertFalse(accept.isEnabled());
		draw((GestureOverlayView) screen.findViewById(R.id.gestures_overlay), ZIGZAG);
		assertTrue(accept.isEnabled());
		accept.performClick();

		assertTrue(screen.isFinishing());
		// The gesture is stored under originFileName, not the id, and the row's flag becomes "1".
		assertEquals(1, GestureBuilder.getStore().getGestures("hello").size());
		Object[][] rows = new DatabaseManipulator(app).select(new Object[] {"SynthesizedFiles", new String[] {"gesture"}, null, null, null, null, null});
		assertEquals("1", rows[0][0]);

		// These are the same extras plus changeGesture. The count for "hello" staying at 1 after
		// an L-shaped stroke shows that the old gesture was replaced, not added beside it.
		CreateGesture change = start(CreateGesture.class, new Intent(intent).putExtra("changeGesture", true));
		draw((GestureOverlayView) change.findViewById(R.id.gestures_overlay), 10, 10, 210, 10, 210, 210);
		change.findViewById(R.id.accept_button).performClick();
		assertEquals(1, GestureBuilder.getStore().getGestures("hello").size());

		CreateGesture cancelled = start(CreateGesture.class, intent);
		tap(cancelled, "Cancel");
		assertTrue(cancelled.isFinishing());
	}

	@Test
	public void drawingAStoredGesturePlaysItsFile() throws Exception {
		fileWithGesture("ab1", "hello", gesture(ZIGZAG));
		// A second gesture of three right-angle segments gives recognition a wrong candidate, so
		// hearing ab1 shows that the zigzag matched its own name.
		fileWithGesture("cd2", "other", gesture(10, 10, 210, 10, 210, 210, 10, 210));
		List<ShadowMediaPlayer> players = new ArrayList<>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		PlayGestures screen = start(PlayGestures.class);
		draw((GestureOverlayView) screen.findViewById(R.id.gestures_overlay), ZIGZAG);
		assertTrue(lastPlayed(AUDIO + "a/b/ab1.mp3"));
		// 600 ms of looper time lets playback finish. END is the state a MediaPlayer reaches after
		// release().
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertEquals(ShadowMediaPlayer.State.END, players.get(players.size() - 1).getState());
		assertEquals("hello", ShadowToast.getTextOfLatestToast());

		screen.findViewById(R.id.close_activity_button).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void playingWithAnEmptyLibraryCloses() {
		PlayGestures screen = start(PlayGestures.class);
		assertEquals("No gestures found, please add one", ShadowToast.getTextOfLatestToast());
		assertTrue(screen.isFinishing());
	}
}
