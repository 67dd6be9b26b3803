/*
 * Exercises the file browser and the favourites screen over rows seeded straight into the
 * database. It covers listing and entering folders, playing files and each menu action. Results
 * are checked against the database flags, the audio files on disk and the gesture store that
 * GestureBuilder.getStore shares with the app.
 */
package com.Veldeno.tts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import org.junit.Test;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowToast;

/** The file list (SynthesizedFiles) and the favourites. */
public class FilesTest extends AppTestCase {

	static ListView files(SynthesizedFiles screen) {
		return (ListView) screen.findViewById(R.id.list_synthesized_files);
	}

	static ListView folders(SynthesizedFiles screen) {
		return (ListView) screen.findViewById(R.id.list_categories);
	}

	/**
	 * Work is the first category row and is taken to have id 1, so Notes and the file inside sit
	 * in it, while hello stays at the root.
	 */
	void tree() throws Exception {
		new DatabaseManipulator(app).insert(new Object[] {"Categories", "Work", null});
		new DatabaseManipulator(app).insert(new Object[] {"Categories", "Notes", "1"});
		savedFile("ab1", "hello", null);
		savedFile("cd2", "inside", "1");
	}

	/**
	 * Returns the name and the favourite, conversation and gesture flags as strings such as 1 or
	 * 0, or null once the row is gone.
	 */
	Object[] file(String id) {
		Object[][] rows = new DatabaseManipulator(app).select(new Object[] {"SynthesizedFiles",
				new String[] {"name", "favourite", "conversation", "gesture"}, "id=?", new String[] {id}, null, null, null});
		return rows == null ? null : rows[0];
	}

	/**
	 * Opens the row's popup menu, which menu then picks from.
	 */
	static void options(ListView list, int position) {
		row(list, position).findViewById(R.id.options_menu).performClick();
	}

	/**
	 * Fills the newFileName field of the latest dialog and confirms; folder creation uses the same
	 * field.
	 */
	static void rename(String name) {
		((EditText) dialog().findViewById(R.id.newFileName)).setText(name);
		press(AlertDialog.BUTTON_POSITIVE);
	}

	@Test
	public void filesAndFoldersAreListedEnteredLeftAndPlayed() throws Exception {
		tree();
		SynthesizedFiles screen = start(SynthesizedFiles.class);
		// Only root entries show at first; the folder Notes inside Work is hidden.
		assertEquals(Arrays.asList("Work"), items(folders(screen)));
		assertEquals(Arrays.asList("hello"), items(files(screen)));
		assertEquals(View.GONE, screen.findViewById(R.id.back_linear_layout).getVisibility());

		row(files(screen), 0).findViewById(R.id.rowName).performClick();
		assertTrue(lastPlayed(AUDIO + "a/b/ab1.mp3"));

		// Entering Work lists its own folder and file and shows the back bar.
		row(folders(screen), 0).findViewById(R.id.rowName).performClick();
		assertEquals(Arrays.asList("Notes"), items(folders(screen)));
		assertEquals(Arrays.asList("inside"), items(files(screen)));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.back_linear_layout).getVisibility());

		row(folders(screen), 0).findViewById(R.id.rowName).performClick();
		// Notes holds nothing, so the empty view shows, and each of the two back controls then
		// goes up one level.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.empty).getVisibility());
		screen.findViewById(R.id.back_button).performClick();
		assertEquals(Arrays.asList("inside"), items(files(screen)));
		screen.findViewById(R.id.back_button_text).performClick();
		assertEquals(Arrays.asList("hello"), items(files(screen)));
		// No Cursor may be left unclosed by the navigation above.
		assertTrue(ShadowCloseGuard.getErrors().stream().noneMatch(e -> e.getMessage().contains("Cursor")));
	}

	@Test
	public void newFolderNeedsAName() throws Exception {
		SynthesizedFiles screen = start(SynthesizedFiles.class);
		shadowOf(screen).clickMenuItem(R.id.add_new_folder_button);
		// A blank name counts as empty and creates nothing.
		rename(" ");
		assertEquals("You must enter a valid folder name", ShadowToast.getTextOfLatestToast());
		assertTrue(items(folders(screen)).isEmpty());

		shadowOf(screen).clickMenuItem(R.id.add_new_folder_button);
		rename("Trips");
		assertEquals(Arrays.asList("Trips"), items(folders(screen)));
	}

	@Test
	public void fileMenuRenamesFlagsInformsAndDeletes() throws Exception {
		tree();
		// After device has cleared the static store, this call and the screen share one instance.
		GestureLibrary store = GestureBuilder.getStore();
		SynthesizedFiles screen = start(SynthesizedFiles.class);

		options(files(screen), 0);
		menu("Rename");
		rename("");
		assertEquals("You must enter a valid file name", ShadowToast.getTextOfLatestToast());
		options(files(screen), 0);
		menu("Rename");
		rename("greeting");
		assertEquals("greeting", file("ab1")[0]);

		options(files(screen), 0);
		menu("Add to favourites");
		options(files(screen), 0);
		menu("Add to conversation mode");
		// Flags are stored as 1 when added and 0 when removed.
		assertEquals("1", file("ab1")[1]);
		assertEquals("1", file("ab1")[2]);
		options(files(screen), 0);
		menu("Remove from favourites");
		options(files(screen), 0);
		menu("Remove from conversation mode");
		assertEquals("0", file("ab1")[1]);
		assertEquals("0", file("ab1")[2]);

		options(files(screen), 0);
		menu("Add gesture");
		// Add gesture only starts CreateGesture for a result, handing over the id and the current
		// name.
		Intent create = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(CreateGesture.class.getName(), create.getComponent().getClassName());
		assertEquals("ab1", create.getStringExtra("selectedItemId"));
		assertEquals("greeting", create.getStringExtra("originFileName"));

		// The gesture is stored under the file name and the flag is set by hand. loadFiles then
		// rebuilds the list so the row's menu offers Delete gesture.
		store.addGesture("greeting", gesture(0, 0, 100, 100, 200, 0));
		new DatabaseManipulator(app).update(new Object[] {"SynthesizedFiles", "addToGestures", "ab1"});
		screen.loadFiles();
		options(files(screen), 0);
		menu("Delete gesture");
		assertEquals("0", file("ab1")[3]);
		// Deleting the gesture clears the flag and removes the store entry named after the file.
		assertNull(store.getGestures("greeting"));

		options(files(screen), 0);
		menu("Information");
		// The stored code es is shown as Spanish.
		assertEquals("Spanish", ((TextView) dialog().findViewById(R.id.text_view_language)).getText().toString());
		assertEquals("text of hello", ((TextView) dialog().findViewById(R.id.text_view_text)).getText().toString());

		options(files(screen), 0);
		menu("Delete");
		press(AlertDialog.BUTTON_POSITIVE);
		// Deletion finishes in the background, so the test waits for the row to go before checking
		// the audio.
		waitFor(() -> file("ab1") == null);
		assertFalse(new File(AUDIO + "a/b/ab1.mp3").exists());
		assertTrue(items(files(screen)).isEmpty());
	}

	@Test
	public void renameAfterAStartKeepsTheLibraryFilesGestures() throws Exception {
		tree();
		// These gestures are written straight to the app's files folder before any store exists,
		// so only the app's own load can find them.
		File library = new File("data/data/com.Veldeno.tts/files/Gestures");
		GestureLibrary saved = GestureLibraries.fromFile(library);
		saved.addGesture("hello", gesture(0, 0, 100, 100, 200, 0));
		saved.addGesture("inside", gesture(10, 10, 210, 10, 210, 210));
		saved.save();
		new DatabaseManipulator(app).update(new Object[] {"SynthesizedFiles", "addToGestures", "ab1"});
		SynthesizedFiles screen = start(SynthesizedFiles.class);

		options(files(screen), 0);
		menu("Rename");
		rename("greeting");
		assertEquals("greeting", file("ab1")[0]);
		GestureLibrary after = GestureLibraries.fromFile(library);
		after.load();
		// Renaming hello moves its gesture to greeting and leaves the unrelated inside entry in
		// the saved file.
		assertEquals(new HashSet<>(Arrays.asList("greeting", "inside")), after.getGestureEntries());
	}

	@Test
	public void aFileFlaggedWithoutAStoredGestureIsRenamedAndDeleted() throws Exception {
		tree();
		// The flag is set with no gesture stored, and rename and delete must still complete.
		new DatabaseManipulator(app).update(new Object[] {"SynthesizedFiles", "addToGestures", "ab1"});
		SynthesizedFiles screen = start(SynthesizedFiles.class);

		options(files(screen), 0);
		menu("Rename");
		rename("greeting");
		assertEquals("greeting", file("ab1")[0]);
		options(files(screen), 0);
		menu("Delete");
		press(AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> file("ab1") == null);
		assertFalse(new File(AUDIO + "a/b/ab1.mp3").exists());
	}

	@Test
	public void folderMenuRenamesAndDeletesWithItsFilesAndGestures() throws Exception {
		tree();
		GestureLibrary store = GestureBuilder.getStore();
		store.addGesture("inside", gesture(0, 0, 100, 100, 200, 0));
		store.save();
		// cd2 sits in folder 1 and owns the stored gesture inside.
		new DatabaseManipulator(app).update(new Object[] {"SynthesizedFiles", "addToGestures", "cd2"});
		SynthesizedFiles screen = start(SynthesizedFiles.class);

		options(folders(screen), 0);
		menu("Rename");
		rename("Office");
		assertEquals(Arrays.asList("Office"), items(folders(screen)));

		options(folders(screen), 0);
		menu("Delete");
		press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(items(folders(screen)).isEmpty());
		// Deleting the folder takes its file row and gesture with it, while the root file hello
		// stays.
		assertNull(file("cd2"));
		assertFalse(store.getGestureEntries().contains("inside"));
		assertEquals("hello", file("ab1")[0]);
	}

	@Test
	public void favouritesArePlayedRenamedInformedAndRemoved() throws Exception {
		tree();
		new DatabaseManipulator(app).update(new Object[] {"SynthesizedFiles", "addToFavourites", "cd2"});
		new DatabaseManipulator(app).update(new Object[] {"SynthesizedFiles", "addToGestures", "cd2"});
		GestureLibrary store = GestureBuilder.getStore();
		store.addGesture("inside", gesture(0, 0, 100, 100, 200, 0));
		Favourites screen = start(Favourites.class);
		ListView list = (ListView) screen.findViewById(R.id.list_favourites_files);
		assertEquals(Arrays.asList("inside"), items(list));
		// The empty view stays hidden while the list has an entry.
		assertEquals(View.GONE, screen.findViewById(R.id.empty).getVisibility());

		row(list, 0).findViewById(R.id.rowName).performClick();
		assertTrue(lastPlayed(AUDIO + "c/d/cd2.mp3"));

		options(list, 0);
		menu("Rename");
		rename("renamed");
		assertEquals(Arrays.asList("renamed"), items(list));
		// Renaming a favourite renames its gesture entry too.
		assertTrue(store.getGestureEntries().contains("renamed"));

		options(list, 0);
		menu("Information");
		assertEquals("mp3", ((TextView) dialog().findViewById(R.id.text_view_format)).getText().toString());
		press(AlertDialog.BUTTON_POSITIVE);

		options(list, 0);
		// This screen's item title is capitalised differently from the file list's, and menu
		// matches titles exactly.
		menu("Remove from Favourites");
		press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(items(list).isEmpty());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.empty).getVisibility());
		// Only the favourite flag is cleared; the row itself stays.
		assertEquals("0", file("cd2")[1]);
	}
}
