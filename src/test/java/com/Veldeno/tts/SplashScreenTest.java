/*
 * Covers the splash screen. That includes the start-up clean-up of the file table and audio
 * folder, login against the local test server, the stored-login check, guest access and the info
 * dialogs. Most tests call splash() to wait until the screen is ready, and tests that log in start
 * the server first. Outcomes are read from preferences, toasts, dialogs and the next started
 * activity.
 */
package com.Veldeno.tts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;
import java.io.File;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SplashScreenTest extends AppTestCase {

	SplashScreen splash() throws Exception {
		SplashScreen splash = start(SplashScreen.class);
		// Either condition ends the wait, so a caller that needs the button enabled waits again,
		// as storedLoginIsCheckedAgainOnStart does.
		waitFor(() -> splash.loginButton.isEnabled() || splash.progressDialog != null);
		return splash;
	}

	@Test
	public void loadSplashDropsStaleRowsAndOrphanFilesThenEnablesLogin() throws Exception {
		// The test sets up three cases: a row with its file, a row with no file, and a file with
		// no row. Only the first may survive the start-up clean-up.
		savedFile("ab1", "kept", null);
		new DatabaseManipulator(app).insert(new Object[] {"SynthesizedFiles", "cd2", "stale", "mp3", "es", null, "t"});
		File orphan = write(AUDIO + "e/f/ef3.mp3", "no row");

		assertTrue(splash().loginButton.isEnabled());
		Object[][] rows = new DatabaseManipulator(app).select(new Object[] {"SynthesizedFiles", new String[] {"id"}, null, null, null, null, null});
		assertEquals(1, rows.length);
		assertEquals("ab1", rows[0][0]);
		assertFalse(orphan.exists());
		assertTrue(new File(AUDIO + "a/b/ab1.mp3").exists());
	}

	@Test
	public void loginStoresTheAccountAndOpensMain() throws Exception {
		startServer();
		SplashScreen splash = splash();
		splash.userName.setText("maria");
		splash.password.setText("maria-pass");
		splash.loginButton.performClick();
		assertEquals("MainActivity", waitNext(splash));
		assertTrue(prefs().getBoolean("user_logged", false));
		assertTrue(prefs().getBoolean("CUSTOM_VOICE", false));
		assertEquals(17, prefs().getInt("USER_ID", 0));
		// getBoolean with a default of true returning false proves that model_eu was written as
		// false, not just left out. The same check is used below for CUSTOM_VOICE and user_logged.
		assertTrue(prefs().getBoolean("model_es", false) && prefs().getBoolean("model_en", false));
		assertFalse(prefs().getBoolean("model_eu", true));
		assertEquals("maria", prefs().getString("user_username", null));
	}

	@Test
	public void refusedEmptyOrOfflineLoginStaysOnSplash() throws Exception {
		startServer();
		SplashScreen splash = splash();
		// Empty fields are refused at once, so the toast can be read without waiting.
		splash.loginButton.performClick();
		assertEquals("Username and password fields can not be empty", ShadowToast.getTextOfLatestToast());

		splash.userName.setText("maria");
		splash.password.setText("wrong");
		splash.loginButton.performClick();
		// A wrong password is refused asynchronously, so the toast is awaited. Both fields are
		// cleared afterwards.
		waitFor(() -> ShadowToast.showedToast("The userName or password you entered is incorrect."));
		assertEquals("", splash.userName.getText().toString());
		assertEquals("", splash.password.getText().toString());
		assertFalse(prefs().getBoolean("user_logged", false));

		// With no active network, login ends in a toast and no activity starts.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		splash.userName.setText("maria");
		splash.password.setText("maria-pass");
		splash.loginButton.performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("No internet connection"));
		assertNull(next(splash));
	}

	@Test
	public void storedLoginIsCheckedAgainOnStart() throws Exception {
		startServer();
		prefs().edit().putBoolean("user_logged", true).putString("user_username", "jon").putString("user_password", "jon-pass").commit();
		SplashScreen splash = splash();
		// While the stored login is being checked, the login button is hidden.
		assertEquals(View.GONE, splash.loginButton.getVisibility());
		assertEquals("MainActivity", waitNext(splash));
		assertFalse(prefs().getBoolean("CUSTOM_VOICE", true));

		// A changed stored password makes the check fail. The button comes back, user_logged is
		// cleared and the screen stays.
		prefs().edit().putString("user_password", "changed").commit();
		SplashScreen refused = splash();
		waitFor(() -> refused.loginButton.isEnabled());
		assertEquals(View.VISIBLE, refused.loginButton.getVisibility());
		assertFalse(prefs().getBoolean("user_logged", true));
		assertNull(next(refused));
	}

	@Test
	public void guestAccessAsksThenOpensMainInGuestMode() throws Exception {
		SplashScreen splash = splash();
		splash.guestAccessButton.performClick();
		AlertDialog dialog = dialog();
		// alertTitle is a framework id outside the public android.R, so it is looked up by name.
		TextView title = (TextView) dialog.findViewById(app.getResources().getIdentifier("alertTitle", "id", "android"));
		assertEquals("Guest Mode", title.getText().toString());
		// The title colour is compared as one exact ARGB value.
		assertEquals(0xffc13131, title.getCurrentTextColor());

		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("MainActivity", next(splash));
		assertTrue(prefs().getBoolean("guest_mode", false));
	}

	@Test
	public void infoDialogsTellHowToGetAnAccountOrAVoice() throws Exception {
		SplashScreen splash = splash();
		// The info text depends on state. The test checks the splash text first, then the options
		// screen for a registered user without a custom voice, then with one.
		tap(splash, "Info");
		assertTrue(message().contains("valid VoiceLab username"));

		prefs().edit().putBoolean("guest_mode", false).commit();
		tap(start(OptionsSynthesizationSaved.class), "Info");
		assertTrue(message().startsWith("Get your own synthetized voice"));

		prefs().edit().putBoolean("CUSTOM_VOICE", true).commit();
		tap(start(OptionsSynthesizationSaved.class), "Info");
		assertTrue(message().startsWith("The custom voice is only going to be used"));
	}

	/**
	 * Reads the message of the dialog on show. SynthesisTest reuses this helper.
	 */
	static String message() {
		return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
	}
}
