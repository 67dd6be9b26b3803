/*
 * Exercises the saved-options screen against SharedPreferences. It checks what the screen writes
 * on save, reads back on the next start, restores on reset and leaves alone on cancel, and which
 * controls it hides from a guest. Preferences are set before the screen starts, since the voice
 * list and the visible sections follow guest_mode and CUSTOM_VOICE at start.
 */
package com.Veldeno.tts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Spinner;
import org.junit.Test;

public class SavedOptionsTest extends AppTestCase {

	@Test
	public void savedOptionsAreStoredReadBackResetAndCancelled() {
		prefs().edit().putBoolean("guest_mode", false).putBoolean("CUSTOM_VOICE", true).commit();
		OptionsSynthesizationSaved screen = start(OptionsSynthesizationSaved.class);
		assertEquals("\tOptions", screen.getActionBar().getTitle());
		CheckBox savedSwitch = (CheckBox) screen.findViewById(R.id.general_options_switch);
		SeekBar pitch = (SeekBar) screen.findViewById(R.id.pitch);
		Spinner voices = (Spinner) screen.findViewById(R.id.spinner_models);
		assertFalse(savedSwitch.isChecked());
		// With the switch off, the bars are disabled; checking the switch enables them.
		assertFalse(pitch.isEnabled());
		assertEquals(2, voices.getCount());

		savedSwitch.performClick();
		assertTrue(pitch.isEnabled());
		pitch.setProgress(60);
		((SeekBar) screen.findViewById(R.id.loudness)).setProgress(75);
		voices.setSelection(1);
		screen.findViewById(R.id.save_button).performClick();
		assertTrue(screen.isFinishing());
		assertEquals("MainActivity", next(screen));
		assertTrue(prefs().getBoolean("general_options_switch", false));
		// Values are stored as the raw bits of a double in a long. Pitch progress 60 reads back as
		// 2.5, and loudness progress 75 reads back as 0.5.
		assertEquals(2.5, Double.longBitsToDouble(prefs().getLong("selectedPitch", 0)), 1e-9);
		assertEquals(0.5, Double.longBitsToDouble(prefs().getLong("selectedLoudness", 0)), 1e-9);
		assertEquals("personalized", prefs().getString("selected_voice", null));

		OptionsSynthesizationSaved again = start(OptionsSynthesizationSaved.class);
		SeekBar pitchAgain = (SeekBar) again.findViewById(R.id.pitch);
		Spinner voicesAgain = (Spinner) again.findViewById(R.id.spinner_models);
		assertTrue(((CheckBox) again.findViewById(R.id.general_options_switch)).isChecked());
		assertEquals(60, pitchAgain.getProgress());
		// The stored key "personalized" maps back to the second spinner label.
		assertEquals("Personalized voice", voicesAgain.getSelectedItem());

		again.findViewById(R.id.reset_button).performClick();
		// Reset only moves the controls back, to pitch 20 and the default voice. Nothing is stored
		// until save, so cancel leaves "personalized" in place.
		assertEquals(20, pitchAgain.getProgress());
		assertEquals("Default voice", voicesAgain.getSelectedItem());
		again.findViewById(R.id.cancel_button).performClick();
		assertEquals("MainActivity", next(again));
		assertEquals("personalized", prefs().getString("selected_voice", null));
	}

	@Test
	public void guestsSeeNeitherVoiceNorLoudnessNorWarping() {
		// With no preferences stored, the screen shows the guest layout: three sections hidden and
		// a single voice entry.
		OptionsSynthesizationSaved screen = start(OptionsSynthesizationSaved.class);
		assertEquals(View.GONE, screen.findViewById(R.id.model_voice).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.linear_layout_loudness).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.linear_layout_warping).getVisibility());
		assertEquals(1, ((Spinner) screen.findViewById(R.id.spinner_models)).getCount());
	}
}
