/*
 * Drives the GeneralSettings screen. It covers the conversation language spinner with its save,
 * reset and cancel buttons, saving and loading backups, a full reset, sign-off and reloading the
 * default audio files. Actions that end the process run inside exits, and each restart is checked
 * by the alarm it schedules for SplashScreen.
 */
package com.Veldeno.tts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import java.io.File;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class GeneralSettingsTest extends AppTestCase {

	GeneralSettings settings() {
		return start(GeneralSettings.class);
	}

	/**
	 * Each click is followed by idle so that dialogs and started activities are in place before
	 * the next step.
	 */
	static void click(GeneralSettings settings, int id) {
		settings.findViewById(id).performClick();
		AppTestCase.idle();
	}

	@Test
	public void conversationLanguageIsSavedResetOrCancelled() {
		prefs().edit().putBoolean("guest_mode", false).commit();
		GeneralSettings settings = settings();
		Spinner languages = (Spinner) settings.findViewById(R.id.spinnerLanguage);
		// Six languages are offered when guest mode is off, with Spanish selected first; guests
		// get two.
		assertEquals(6, languages.getCount());
		assertEquals("Spanish", languages.getSelectedItem());

		languages.setSelection(2);
		click(settings, R.id.cancel_button);
		// Cancel returns to MainActivity without writing the preference.
		assertEquals("MainActivity", next(settings));
		assertNull(prefs().getString("LANGUAGE_CONVERSATION_MODE", null));

		languages.setSelection(2);
		click(settings, R.id.reset_button);
		assertEquals("Spanish", languages.getSelectedItem());

		languages.setSelection(1);
		// Index 1 is Basque, which is saved under LANGUAGE_CONVERSATION_MODE before MainActivity
		// opens.
		click(settings, R.id.save_button);
		assertEquals("Basque", prefs().getString("LANGUAGE_CONVERSATION_MODE", null));
		assertEquals("MainActivity", next(settings));

		GeneralSettings again = settings();
		// A new screen selects the saved language.
		assertEquals("Basque", ((Spinner) again.findViewById(R.id.spinnerLanguage)).getSelectedItem());
		click(again, R.id.gestures_library_button);
		assertEquals("GestureBuilder", next(again));
	}

	@Test
	public void guestsGetTwoLanguagesAndNoReload() {
		GeneralSettings settings = settings();
		assertEquals(2, ((Spinner) settings.findViewById(R.id.spinnerLanguage)).getCount());
		// The reload button is hidden from guests.
		assertEquals(View.GONE, settings.findViewById(R.id.reload_defaul_audio_files_button).getVisibility());
	}

	@Test
	public void savedBackupIsOfferedAndLoadingItRestoresTheFilesAndDatabase() throws Exception {
		savedFile("ab1", "hello", null);
		File audio = new File(AUDIO + "a/b/ab1.mp3");
		GeneralSettings settings = settings();

		click(settings, R.id.load_application_state_button);
		press(AlertDialog.BUTTON_POSITIVE);
		// Before any save there is no copy to offer.
		assertEquals("There are not security copies stored in your device.", ShadowToast.getTextOfLatestToast());

		click(settings, R.id.save_application_state_button);
		press(AlertDialog.BUTTON_POSITIVE);
		// The first press confirms saving. The second, made with the name field empty, is refused,
		// and the same name dialog stays open for monday.
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("You must enter a valid file name", ShadowToast.getTextOfLatestToast());
		((EditText) dialog().findViewById(R.id.newFileName)).setText("monday");
		press(AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> ShadowToast.showedToast("Application has been saved."));

		// The audio and the row are removed so the restore can be seen to bring them back.
		audio.delete();
		new DatabaseManipulator(app).delete(new Object[] {"SynthesizedFiles", "ab1"});
		click(settings, R.id.load_application_state_button);
		press(AlertDialog.BUTTON_POSITIVE);
		Spinner copies = (Spinner) dialog().findViewById(R.id.listCopiesSaved);
		assertEquals("monday", copies.getSelectedItem());
		// Loading ends the process once the copy is restored, which exits reports as true.
		assertTrue(exits(() -> {
			press(AlertDialog.BUTTON_POSITIVE);
			waitFor(() -> ShadowToast.showedToast("Application has been loaded."));
		}));
		assertTrue(audio.exists());
		assertEquals("hello", new DatabaseManipulator(app).select(new Object[] {"SynthesizedFiles", new String[] {"name"}, null, null, null, null, null})[0][0]);
		assertRestartsAtSplash();
	}

	@Test
	public void resetAsksTwiceThenDeletesTheFilesAndDatabase() throws Exception {
		savedFile("ab1", "hello", null);
		GeneralSettings settings = settings();
		click(settings, R.id.reset_application_button);
		press(AlertDialog.BUTTON_POSITIVE);
		// A second confirmation follows the first.
		assertEquals("Are you sure?", SplashScreenTest.message());
		assertTrue(exits(() -> {
			press(AlertDialog.BUTTON_POSITIVE);
			waitFor(() -> ShadowToast.showedToast("Application has been reseted."));
		}));
		// The external app folder and the database TTS_VELDENO_DB are both gone.
		assertFalse(new File("sdcard/Android/data/com.Veldeno.tts").exists());
		assertFalse(app.getDatabasePath("TTS_VELDENO_DB").exists());
		assertRestartsAtSplash();
	}

	@Test
	public void signOffClearsTheLoginAndRestarts() throws Exception {
		prefs().edit().putBoolean("user_logged", true).putString("user_username", "maria").putBoolean("CUSTOM_VOICE", true)
				.putInt("USER_ID", 17).putBoolean("model_es", true).putString("LANGUAGE_CONVERSATION_MODE", "English").commit();
		GeneralSettings settings = settings();
		click(settings, R.id.sign_off_button);
		assertTrue(exits(() -> press(AlertDialog.BUTTON_POSITIVE)));
		// Sign-off sets user_logged to false and drops the name, id, model and language keys.
		assertFalse(prefs().getBoolean("user_logged", true));
		assertFalse(prefs().contains("user_username") || prefs().contains("USER_ID") || prefs().contains("model_es")
				|| prefs().contains("LANGUAGE_CONVERSATION_MODE"));
		assertRestartsAtSplash();
	}

	@Test
	public void reloadOfDefaultAudioFilesWritesTheFortyTwoPhrases() throws Exception {
		startServer();
		// Guest mode is off, so the reload button shows, and the custom voice keys are set as a
		// signed-in user's would be.
		prefs().edit().putBoolean("guest_mode", false).putBoolean("CUSTOM_VOICE", true).putInt("USER_ID", 17).putBoolean("model_es", true).commit();
		GeneralSettings settings = settings();
		click(settings, R.id.reload_defaul_audio_files_button);
		press(AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> ShadowToast.showedToast("Default files download correctly"));

		assertEquals(42, new File("data/data/com.Veldeno.tts/defaultAudioFiles").list().length);
		assertTrue(new File("data/data/com.Veldeno.tts/defaultAudioFiles/Why_ca.mp3").length() > 0);
		// One DefaultAudioFiles row is written for each of the 42 files.
		assertEquals(42, new DatabaseManipulator(app).select(new Object[] {"DefaultAudioFiles", new String[] {"name"}, null, null, null, null, null}).length);
	}

	void assertRestartsAtSplash() {
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// The restart is the next scheduled alarm, and its PendingIntent must target SplashScreen.
		assertEquals(SplashScreen.class.getName(),
				shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());
	}
}
