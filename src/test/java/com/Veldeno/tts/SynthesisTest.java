/*
 * Walks the synthesis flow through the text, options and finished screens, each started with the
 * extras the screen before would send. Registered users synthesize through the local test server.
 * Guests use the device TextToSpeech engine, which first needs a voice-data check result. Either
 * way the audio lands in TEMP as temp.mp3. Saving puts those bytes into the audio store and adds a
 * SynthesizedFiles row, optionally under a category.
 */
package com.Veldeno.tts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

public class SynthesisTest extends AppTestCase {

	/**
	 * The path is relative, so it resolves against the working directory.
	 */
	static final String TEMP = "sdcard/Android/data/com.Veldeno.tts/tempFiles/audio/";

	/**
	 * Accepts a file over 100 bytes that starts with an ID3 tag or an MPEG frame sync. A frame
	 * sync means the first 11 bits are set: 0xFF, then a byte whose top three bits are set. This
	 * tells real audio apart from the text placeholders other tests write.
	 */
	static void assertMp3(File file) throws Exception {
		byte[] head = Files.readAllBytes(file.toPath());
		assertTrue(head.length > 100);
		assertTrue((head[0] == 'I' && head[1] == 'D' && head[2] == '3') || ((head[0] & 0xff) == 0xff && (head[1] & 0xe0) == 0xe0));
	}

	NewSynthesization newSynthesis(boolean savedOptions) {
		// The extra decides the route. True synthesizes straight from this screen; false hands on
		// to OptionsSynthesization.
		return start(NewSynthesization.class, new Intent(app, NewSynthesization.class).putExtra("STATUS_GENERAL_OPTIONS_SWITCH", savedOptions));
	}

	/** The extras that NewSynthesization hands on to the next screens. */
	Intent synthesized(Class<?> type, String text) {
		// Model 0 is what the screens hand on when no personal voice applies, as
		// personalVoiceIsHandedOnOnlyForItsLanguages shows.
		return new Intent(app, type).putExtra("SELECTED_TEXT", text).putExtra("SELECTED_LANGUAGE", "es")
				.putExtra("SELECTED_FORMAT", "mp3").putExtra("DEFAULT_TEMP_AUDIO_PATH", TEMP).putExtra("model", 0);
	}

	@Test
	public void newSynthesisWithSavedOptionsWritesTempMp3AndOpensFinished() throws Exception {
		startServer();
		prefs().edit().putBoolean("guest_mode", false).commit();
		NewSynthesization screen = newSynthesis(true);
		Button next = (Button) screen.findViewById(R.id.next_button);
		assertEquals("Synthesize", next.getText().toString());
		((EditText) screen.findViewById(R.id.textSynthesization)).setText("Hola mundo");
		// The server process is stopped and awaited, so the first click finds nothing listening.
		// The dialog shows, closes after settling, and no screen opens.
		server.destroy();
		server.waitFor();
		next.performClick();
		assertTrue(screen.synthesization.progressDialog.isShowing());
		settle();
		assertFalse(screen.synthesization.progressDialog.isShowing());
		assertNull(next(screen));

		// After the restart, the same click reaches Finished and leaves a real MP3.
		startServer();
		next.performClick();
		assertEquals("NewSynthesizationFinished", waitNext(screen));
		assertMp3(new File(TEMP + "temp.mp3"));
	}

	@Test
	public void newSynthesisWithoutSavedOptionsOpensOptionsAndRefusesEmptyText() throws Exception {
		prefs().edit().putBoolean("guest_mode", false).commit();
		NewSynthesization screen = newSynthesis(false);
		Spinner languages = (Spinner) screen.findViewById(R.id.spinnerLanguage);
		assertEquals(6, languages.getCount());
		screen.findViewById(R.id.next_button).performClick();
		// With empty text, the click only toasts.
		assertEquals("You must enter some text to synthesize", ShadowToast.getTextOfLatestToast());
		assertNull(next(screen));

		((EditText) screen.findViewById(R.id.textSynthesization)).setText("Kaixo");
		languages.setSelection(1);
		screen.findViewById(R.id.next_button).performClick();
		Intent options = shadowOf(screen).getNextStartedActivity();
		assertEquals(OptionsSynthesization.class.getName(), options.getComponent().getClassName());
		assertEquals("Kaixo", options.getStringExtra("SELECTED_TEXT"));
		// Spinner index 1 is handed on as "eu", and the options screen gets the same temp path.
		assertEquals("eu", options.getStringExtra("SELECTED_LANGUAGE"));
		assertEquals(TEMP, options.getStringExtra("DEFAULT_TEMP_AUDIO_PATH"));
	}

	@Test
	public void personalVoiceIsHandedOnOnlyForItsLanguages() throws Exception {
		// Every setting for the personal voice is on, and model_es is the only language flag.
		prefs().edit().putBoolean("guest_mode", false).putBoolean("CUSTOM_VOICE", true).putString("selected_voice", "personalized")
				.putInt("USER_ID", 17).putBoolean("model_es", true).commit();
		NewSynthesization screen = newSynthesis(false);
		((EditText) screen.findViewById(R.id.textSynthesization)).setText("Buenas noches");
		screen.findViewById(R.id.next_button).performClick();
		// The first language hands on USER_ID 17 as the model. Switching to index 1 ("eu") with no
		// model_eu falls back to 0.
		assertEquals(17, shadowOf(screen).getNextStartedActivity().getIntExtra("model", -1));

		((EditText) screen.findViewById(R.id.textSynthesization)).setText("Gabon");
		((Spinner) screen.findViewById(R.id.spinnerLanguage)).setSelection(1);
		screen.findViewById(R.id.next_button).performClick();
		assertEquals(0, shadowOf(screen).getNextStartedActivity().getIntExtra("model", -1));
	}

	@Test
	public void optionsBarsResetAndSynthesizeThroughTheServiceForUsers() throws Exception {
		startServer();
		prefs().edit().putBoolean("guest_mode", false).commit();
		OptionsSynthesization screen = start(OptionsSynthesization.class, synthesized(OptionsSynthesization.class, "Buenos días"));
		SeekBar pitch = (SeekBar) screen.findViewById(R.id.pitch);
		SeekBar loudness = (SeekBar) screen.findViewById(R.id.loudness);
		// The defaults are pitch 20 and loudness 50, and reset brings both back from 90 and 0.
		assertEquals(20, pitch.getProgress());
		assertEquals(50, loudness.getProgress());
		pitch.setProgress(90);
		loudness.setProgress(0);
		screen.findViewById(R.id.reset_button).performClick();
		assertEquals(20, pitch.getProgress());
		assertEquals(50, loudness.getProgress());

		// For a registered user, this goes through the server and opens Finished.
		screen.findViewById(R.id.synthesize_button).performClick();
		assertEquals("NewSynthesizationFinished", waitNext(screen));
		assertMp3(new File(TEMP + "temp.mp3"));

		screen.findViewById(R.id.cancel_button).performClick();
		assertEquals("MainActivity", next(screen));
	}

	@Test
	public void optionsUseTheDeviceEngineForGuests() throws Exception {
		OptionsSynthesization screen = start(OptionsSynthesization.class, synthesized(OptionsSynthesization.class, "Hola"));
		assertEquals(View.GONE, screen.findViewById(R.id.linear_layout_loudness).getVisibility());
		// A guest gets no loudness control, and the screen asks the engine for a voice-data check
		// for a result as it starts.
		Intent check = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, check.getAction());
		// Before the check result arrives, a click opens nothing.
		screen.findViewById(R.id.synthesize_button).performClick();
		assertNull(next(screen));
		shadowOf(screen).receiveResult(check, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, null);

		// After the PASS result, the click makes the engine synthesize the text to temp.mp3 under
		// TEMP. No screen opens until the test reports SUCCESS and clicks again.
		screen.findViewById(R.id.synthesize_button).performClick();
		ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		assertEquals("Hola", tts.getLastSynthesizeToFileText());
		assertEquals(TEMP + "temp.mp3", tts.getLastSynthesizeToFile().getPath());
		assertNull(next(screen));
		tts.simulateSynthesizeToFileResult(TextToSpeech.SUCCESS);
		screen.findViewById(R.id.synthesize_button).performClick();
		assertEquals("NewSynthesizationFinished", next(screen));
	}

	@Test
	public void newSynthesisWithSavedOptionsWaitsForTheDeviceEngineForGuests() throws Exception {
		NewSynthesization screen = newSynthesis(true);
		// This is the same engine check as on the options screen, driven here by the text screen's
		// button.
		Intent check = shadowOf(screen).getNextStartedActivityForResult().intent;
		((EditText) screen.findViewById(R.id.textSynthesization)).setText("Hola");
		screen.findViewById(R.id.next_button).performClick();
		assertNull(next(screen));
		shadowOf(screen).receiveResult(check, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, null);

		screen.findViewById(R.id.next_button).performClick();
		ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		assertEquals(TEMP + "temp.mp3", tts.getLastSynthesizeToFile().getPath());
		assertNull(next(screen));
		tts.simulateSynthesizeToFileResult(TextToSpeech.SUCCESS);
		screen.findViewById(R.id.next_button).performClick();
		Intent finished = shadowOf(screen).getNextStartedActivity();
		assertEquals(NewSynthesizationFinished.class.getName(), finished.getComponent().getClassName());
		// The finished screen receives the text among its extras.
		assertEquals("Hola", finished.getStringExtra("SELECTED_TEXT"));
	}

	/**
	 * Writes a text placeholder as temp.mp3, so the finished screen has a file to play, discard or
	 * save without a real synthesis.
	 */
	NewSynthesizationFinished finished() throws Exception {
		write(TEMP + "temp.mp3", "synthesized audio");
		return start(NewSynthesizationFinished.class, synthesized(NewSynthesizationFinished.class, "Buenos días"));
	}

	/**
	 * Columns come back in the order asked: id, name, parent, text.
	 */
	Object[][] files() {
		return new DatabaseManipulator(app).select(new Object[] {"SynthesizedFiles", new String[] {"id", "name", "parent", "text"}, null, null, null, null, null});
	}

	@Test
	public void finishedSynthesisPlaysAndDiscardsTheTempFile() throws Exception {
		NewSynthesizationFinished screen = finished();
		screen.findViewById(R.id.play_synthesization).performClick();
		assertTrue(lastPlayed(TEMP + "temp.mp3"));

		screen.findViewById(R.id.discard_synthesization).performClick();
		// Discard asks first. Only the positive button deletes temp.mp3 and returns to
		// MainActivity.
		assertEquals("Are you sure?", SplashScreenTest.message());
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("MainActivity", waitNext(screen));
		assertFalse(new File(TEMP + "temp.mp3").exists());
	}

	@Test
	public void savingWithoutNameOrCategoriesKeepsTheTextAsNameAtTheTop() throws Exception {
		NewSynthesizationFinished screen = finished();
		screen.findViewById(R.id.save_synthesization).performClick();
		// With no name entered and no categories to offer, confirming saves at the top level. The
		// text becomes the name and parent stays null.
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("SynthesizedFiles", waitNext(screen));

		Object[][] rows = files();
		assertEquals(1, rows.length);
		assertEquals("Buenos días", rows[0][1]);
		assertNull(rows[0][2]);
		String id = (String) rows[0][0];
		// The id is generated, so the path is built from it, with its first two characters as
		// folders: "ab1" would give a/b/ab1.mp3. The stored bytes must equal the placeholder.
		assertEquals("synthesized audio", new String(Files.readAllBytes(new File(AUDIO + id.charAt(0) + "/" + id.charAt(1) + "/" + id + ".mp3").toPath()), "UTF-8"));
	}

	@Test
	public void savingWalksDownTheCategoryTreeAndSavesIntoTheChosenOne() throws Exception {
		new DatabaseManipulator(app).insert(new Object[] {"Categories", "Work", null});
		// Notes names "1" as its parent, which is the key the assertions below expect for Work.
		new DatabaseManipulator(app).insert(new Object[] {"Categories", "Notes", "1"});
		NewSynthesizationFinished screen = finished();
		screen.findViewById(R.id.save_synthesization).performClick();
		((EditText) dialog().findViewById(R.id.newFileName)).setText("greeting");
		press(AlertDialog.BUTTON_POSITIVE);

		// After the name dialog, a second dialog lists categories, and position 1 is Work.
		Spinner categories = (Spinner) dialog().findViewById(R.id.listCopiesSaved);
		assertEquals("Work", categories.getItemAtPosition(1));
		categories.setSelection(1);
		// Picking Work, which has a child, walks into it. After idling, position 0 stands for Work
		// itself and Notes follows.
		idle();
		assertArrayEquals(new Object[] {"Current category", "Notes"}, new Object[] {categories.getItemAtPosition(0), categories.getItemAtPosition(1)});
		// Accepting with position 0 saves into Work. The row's parent is therefore "1", and the
		// given name is kept apart from the text.
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("SynthesizedFiles", waitNext(screen));

		Object[][] rows = files();
		assertEquals("greeting", rows[0][1]);
		assertEquals("1", rows[0][2]);
		assertEquals("Buenos días", rows[0][3]);
	}
}
