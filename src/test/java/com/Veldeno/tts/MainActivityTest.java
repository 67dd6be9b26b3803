/*
 * Checks that MainActivity shows the layout block for the current orientation and that each of its
 * six entries, reached by icon or by button, starts the expected screen. One helper serves both
 * orientations when given the ids of the block on show. The saved-options preference is set first
 * so the first two entries can be checked for the flag they pass on.
 */
package com.Veldeno.tts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import org.junit.Test;
import org.robolectric.annotation.Config;

public class MainActivityTest extends AppTestCase {

	/**
	 * These are short class names in entry order. They must line up index by index with the icon
	 * and button arrays given to assertEntriesOpen.
	 */
	static final String[] TARGETS = {"ConversationMode", "NewSynthesization", "SynthesizedFiles", "Favourites",
			"OptionsSynthesizationSaved", "GeneralSettings"};

	/**
	 * A down and an up at the same place and time make a tap. The coordinates are view-local
	 * because the events go straight to the view.
	 */
	static void touch(View view, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
	}

	void assertEntriesOpen(MainActivity main, int[] icons, int[] buttons) {
		for (int i = 0; i < TARGETS.length; i++) {
			touch(main.findViewById(icons[i]), 5, 5);
			Intent opened = shadowOf(main).getNextStartedActivity();
			// getShortClassName has a leading dot for classes in the app's package, e.g.
			// ".Favourites", and substring(1) drops it.
			assertEquals(TARGETS[i], opened.getComponent().getShortClassName().substring(1));
			main.findViewById(buttons[i]).performClick();
			assertEquals(TARGETS[i], next(main));
			// Only the first two entries, conversation and new synthesis, carry
			// STATUS_GENERAL_OPTIONS_SWITCH. It is true here because the test stored
			// general_options_switch as true.
			if (i < 2) {
				assertTrue(opened.getBooleanExtra("STATUS_GENERAL_OPTIONS_SWITCH", false));
			}
		}
		// A finger lifted outside the icon opens nothing.
		View icon = main.findViewById(icons[0]);
		// Both events fall 50 px right of the icon's right edge, so no click is recognized.
		touch(icon, icon.getWidth() + 50, 5);
		assertEquals(null, next(main));
	}

	@Test
	public void portraitShowsThreeRowsWhoseEntriesOpenTheirScreens() {
		prefs().edit().putBoolean("general_options_switch", true).commit();
		MainActivity main = start(MainActivity.class);
		assertEquals(View.VISIBLE, main.linearLayoutRow1.getVisibility());
		assertEquals(View.GONE, main.landscape.getVisibility());
		// The title starts with a tab character.
		assertEquals("\tTTS", main.getActionBar().getTitle());
		assertEntriesOpen(main,
				new int[] {R.id.icon_conversation, R.id.icon_wave_synthesis, R.id.icon_files, R.id.icon_favourites, R.id.icon_options_synthesizing, R.id.icon_settings},
				new int[] {R.id.conversation_mode_button, R.id.new_synthesization_button, R.id.synthesized_files, R.id.favorites, R.id.synthesizing_options, R.id.settings});

		// The gestures menu item starts PlayGestures for a result, not as a plain start.
		shadowOf(main).clickMenuItem(R.id.play_gestures);
		assertEquals(PlayGestures.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	@Test
	@Config(qualifiers = "land")
	public void landscapeShowsTheLandscapeBlockWhoseEntriesOpenTheirScreens() {
		prefs().edit().putBoolean("general_options_switch", true).commit();
		MainActivity main = start(MainActivity.class);
		assertEquals(View.VISIBLE, main.landscape.getVisibility());
		assertEquals(View.GONE, main.linearLayoutRow1.getVisibility());
		assertEntriesOpen(main,
				new int[] {R.id.icon_conversation_land, R.id.icon_wave_synthesis_land, R.id.icon_files_land, R.id.icon_favourites_land, R.id.icon_options_synthesizing_land, R.id.icon_settings_land},
				new int[] {R.id.conversation_mode_button_land, R.id.new_synthesization_button_land, R.id.synthesized_files_land, R.id.favorites_land, R.id.synthesizing_options_land, R.id.settings_land});
	}
}
