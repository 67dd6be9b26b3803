/*
 * Drives ConversationMode against the stub server. Default phrases download once and then play.
 * Typed text is synthesized and queued clip by clip, with each temp file deleted after it plays.
 * Flagged saved files get buttons, and guests fall back to the device speech engine. Usage counts
 * in UsageEs are checked after the screen is destroyed.
 */
package com.Veldeno.tts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

public class ConversationModeTest extends AppTestCase {

	/**
	 * Default phrases live under the app data folder, and temp clips live under external storage.
	 */
	static final String DEFAULTS = "data/data/com.Veldeno.tts/defaultAudioFiles/";
	static final String TEMP = "sdcard/Android/data/com.veldeno.tts/tempFiles/audio/";

	Intent intent() {
		return new Intent(app, ConversationMode.class).putExtra("STATUS_GENERAL_OPTIONS_SWITCH", false);
	}

	static void say(ConversationMode screen, String text) {
		screen.textToSynthesized.setText(text);
		screen.findViewById(R.id.synthesize_button).performClick();
	}

	static void finishPlaying() {
		// 600 ms is past the 500 ms that every shadow player reports, so the playing clip
		// completes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
	}

	@Test
	public void defaultPhrasesAreDownloadedOnceAndTheirButtonsPlayThem() throws Exception {
		startServer();
		prefs().edit().putBoolean("guest_mode", false).putString("LANGUAGE_CONVERSATION_MODE", "English").commit();
		ConversationMode screen = start(ConversationMode.class, intent());
		waitFor(() -> ShadowToast.showedToast("Default files download correctly"));
		assertEquals(42, new File(DEFAULTS).list().length);

		RelativeLayout buttons = (RelativeLayout) screen.findViewById(R.id.linear_layout_default_buttons);
		assertEquals(13, buttons.getChildCount());
		// Buttons are tagged with a language code, English here as set in the preferences.
		assertEquals("en", buttons.getChildAt(0).getTag());
		screen.findViewById(R.id.why_button_en).performClick();
		assertTrue(lastPlayed(DEFAULTS + "Why_en.mp3"));
		assertTrue(new File(DEFAULTS + "Why_en.mp3").length() > 0);

		ConversationMode again = start(ConversationMode.class, intent());
		// With the files already present, a second start downloads nothing, so progressDialog
		// stays null.
		assertNull(again.progressDialog);
	}

	@Test
	public void aFailedDownloadOfTheDefaultPhrasesDoesNotBlockTheScreen() throws Exception {
		startServer();
		// The stub is killed before the screen starts, so the download fails, and settle waits for
		// the failed task to report.
		server.destroy();
		server.waitFor();
		prefs().edit().putBoolean("guest_mode", false).commit();
		ConversationMode screen = start(ConversationMode.class, intent());
		settle();
		assertFalse(screen.progressDialog.isShowing());
	}

	@Test
	public void typedTextIsSynthesizedPlayedInOrderDeletedReplayedAndCountedOnExit() throws Exception {
		startServer();
		prefs().edit().putBoolean("guest_mode", false).commit();
		// Seed counts are hola amigo 3 and hola mundo 5.
		new DatabaseManipulator(app).insert(new Object[] {"UsageEs", "hola amigo", 3});
		new DatabaseManipulator(app).insert(new Object[] {"UsageEs", "hola mundo", 5});
		ActivityController<ConversationMode> controller = Robolectric.buildActivity(ConversationMode.class, intent()).setup();
		ConversationMode screen = controller.get();
		waitFor(() -> ShadowToast.showedToast("Default files download correctly"));
		screen.findViewById(R.id.yes_button_es).performClick();
		screen.findViewById(R.id.cancel_player_button).performClick();
		// Synthesis of uno runs while the stub is down, so it fails and never reaches the usage
		// counts checked at the end. startServer then opens a fresh port.
		server.destroy();
		server.waitFor();
		say(screen, "uno");
		settle();
		startServer();

		screen.textToSynthesized.setText("hol");
		ListView suggestions = (ListView) screen.findViewById(R.id.list_possible_sentence);
		assertEquals(View.VISIBLE, suggestions.getVisibility());
		// The prefix hol matches both tokens, listed by count: mundo (5) before amigo (3).
		assertEquals(Arrays.asList("hola mundo", "hola amigo"), items(suggestions));
		suggestions.performItemClick(null, 0, 0);
		assertEquals("hola mundo", screen.textToSynthesized.getText().toString());

		screen.findViewById(R.id.synthesize_button).performClick();
		assertEquals("", screen.textToSynthesized.getText().toString());
		say(screen, "nuevo");
		// A copy is taken because orderToPlay is drained as clips finish.
		ArrayList<String> order = new ArrayList<>(screen.orderToPlay);
		assertEquals(2, order.size());
		waitFor(() -> lastPlayed(TEMP + order.get(0) + ".mp3"));
		// The second clip waits in queuedFiles while the first plays, and replay is offered.
		waitFor(() -> screen.replaySynthesis.getVisibility() == View.VISIBLE && screen.queuedFiles.contains(order.get(1)));
		finishPlaying();
		waitFor(() -> lastPlayed(TEMP + order.get(1) + ".mp3"));
		// Once the second clip starts, the first temp file is gone.
		assertFalse(new File(TEMP + order.get(0) + ".mp3").exists());
		finishPlaying();
		waitFor(() -> screen.orderToPlay.isEmpty());
		assertFalse(new File(TEMP + order.get(1) + ".mp3").exists());

		screen.replaySynthesis.performClick();
		assertTrue(lastPlayed(TEMP + "replayAudioFile.mp3"));
		finishPlaying();
		settle();
		// Unlike queued clips, the replay file stays after playing.
		assertTrue(new File(TEMP + "replayAudioFile.mp3").exists());
		played.clear();
		screen.replaySynthesis.performClick();
		assertTrue(lastPlayed(TEMP + "replayAudioFile.mp3"));
		screen.findViewById(R.id.cancel_player_button).performClick();

		// Destroying the screen writes the counts: hola mundo goes from 5 to 6, nuevo is added
		// with 1, and hola amigo stays at 3.
		controller.pause().stop().destroy();
		Object[][] usage = new DatabaseManipulator(app).select(new Object[] {"UsageEs", new String[] {"token", "count"}, null, null, null, null, "token"});
		assertEquals(Arrays.asList("hola amigo", "3", "hola mundo", "6", "nuevo", "1"),
				Arrays.asList(usage[0][0], usage[0][1], usage[1][0], usage[1][1], usage[2][0], usage[2][1]));
	}

	@Test
	public void filesFlaggedForConversationGetButtonsThatPlayThem() throws Exception {
		savedFile("ab1", "hello", null);
		new DatabaseManipulator(app).update(new Object[] {"SynthesizedFiles", "addToConversationMode", "ab1"});
		ConversationMode screen = start(ConversationMode.class, intent());
		RelativeLayout buttons = (RelativeLayout) screen.findViewById(R.id.linear_layout_default_buttons);
		assertEquals(15, buttons.getChildCount());

		// The flagged file's button is tagged with its name followed by _default_button.
		buttons.findViewWithTag("hello_default_button").performClick();
		assertTrue(lastPlayed(AUDIO + "a/b/ab1.mp3"));
		assertTrue(new File(AUDIO + "a/b/ab1.mp3").exists());
	}

	@Test
	public void guestsSpeakPhrasesTextAndReplaysWithTheDeviceEngine() {
		ConversationMode screen = start(ConversationMode.class, intent());
		// The voice-data check started with the screen is answered only after a first tap and
		// phrase. The engine checked below is the last one created.
		Intent check = shadowOf(screen).getNextStartedActivityForResult().intent;
		screen.findViewById(R.id.yes_button_es).performClick();
		say(screen, "hola");
		shadowOf(screen).receiveResult(check, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, null);
		ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());

		screen.findViewById(R.id.yes_button_es).performClick();
		assertEquals("Sí", tts.getLastSpokenText());
		say(screen, "buenos días");
		assertEquals("buenos días", tts.getLastSpokenText());
		screen.findViewById(R.id.cancel_player_button).performClick();
		assertTrue(tts.isStopped());
		// Empty text is refused with a toast and leaves the last spoken text unchanged, so replay
		// repeats buenos días.
		say(screen, "");
		assertEquals("You must enter some text to synthesize", ShadowToast.getTextOfLatestToast());
		screen.replaySynthesis.performClick();
		assertEquals("buenos días", tts.getLastSpokenText());
	}
}
