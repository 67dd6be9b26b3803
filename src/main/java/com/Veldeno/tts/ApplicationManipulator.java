/*
 * Runs app-wide maintenance operations on a background thread: wiping the app's file and database
 * folders, backing them up under a named backup folder, restoring from one, and regenerating the
 * default audio files. doInBackground picks the operation by name and reports it to delegate in
 * onPostExecute. Regenerating audio continues after that report: each entry is sent to a
 * Synthesizer, its output to a FileManipulator, and each written file is then inserted into the
 * DefaultAudioFiles table. The chain is matched back to its entry through uid keys in
 * defaultAudioOptions. Once the entry marked by finalUid is stored, missing files are
 * re-synthesized one at a time until none are left, and delegate is then called again.
 */
package com.Veldeno.tts;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

public class ApplicationManipulator extends AsyncTask<Object[], Void, Boolean> implements SynthesizerResponse, FileManipulatorResponse {
	/**
	 * Receives every completion report; it is dereferenced without a check, so it must be assigned
	 * before execute.
	 */
	public ApplicationManipulatorResponse delegate = null;

	/**
	 * method holds the operation name for the callbacks. uid is the key of the entry last sent to
	 * synthesis, and finalUid is the key of the entry that starts the completeness check.
	 */
	String method, finalUid, uid;
	String defaultAudioFilesPath = "data/data/com.Veldeno.tts/defaultAudioFiles/";
	String defaultAudioPath, defaultTempAudioPath;
	Synthesizer synthesizer;
	Helper helper = new Helper();
	Activity activity;
	/**
	 * Maps each synthesis uid to its default audio entry, so each asynchronous callback can
	 * recover the name, format, language and path for its uid.
	 */
	Map<String, Object[]> defaultAudioOptions = new LinkedHashMap<String, Object[]> ();
	Object[][] defaultAudioFiles, queryResult;
	/**
	 * model is used only for languages listed in languagesModel; every other language gets model
	 * 0.
	 */
	Integer model = 0;
	ArrayList<String> languagesModel;
	/**
	 * Set once finalUid's file is stored, so every later successful insert reruns the completeness
	 * check.
	 */
	boolean firstRound = false;

	@Override
	protected void onPreExecute () {
	}

	@Override
	// Runs the requested operation in the background thread
	protected Boolean doInBackground (Object[]... params) {

		Boolean b;
		try {
			method = (String) params[0][0];

			if (method.equals ("resetApplication")) {
				b = resetApplication (params[1]);
			} else if (method.equals ("saveApplication")) {
				b = saveApplication (params[1]);
			} else if (method.equals ("loadApplication")) {
				b = loadApplication (params[1]);
			} else if (method.equals ("createDefaultAudioFiles")) {
				b = createDefaultAudioFiles (params[1]);
			} else {
				System.out.println ("Operación no encontrada.");
				b = false;
			}
		} catch (Exception e) {
			System.out.println (e.getMessage ());
			b = false;
		}

		return b;
	}

	@Override
	protected void onPostExecute (Boolean result) {
		super.onPostExecute (result);
		delegate.applicationManipulatorFinished (result, method);
	}

	@Override
	protected void onCancelled () {
	}

	protected Boolean resetApplication (Object[]... params) {
		Boolean b;
		try {
			File directoryFiles = new File ("sdcard/Android/data/com.Veldeno.tts");
			File directoryDatabase = new File ("data/data/com.Veldeno.tts");
			boolean resultFiles = helper.deleteRecursive (directoryFiles);
			boolean resultDatabase = helper.deleteRecursive (directoryDatabase);

			// Both folders are deleted even if the first deletion fails, and the result is true
			// only when both succeed.
			b = resultFiles && resultDatabase;
		} catch (Exception e) {
			System.out.println (e.getMessage ());
			b = false;
		}
		return b;
	}

	protected Boolean saveApplication (Object[]... params) {
		Boolean b;

		String backupFileName = (String) params[0][0];
		// A backup named "b1" is stored in com.Veldeno.tts.backups/b1/ as two subfolders, one for
		// the files and one for the database.
		String pathFiles = "sdcard/Android/data/com.Veldeno.tts.backups/" + backupFileName + "/" + "com.Veldeno.tts.files";
		String pathDatabase = "sdcard/Android/data/com.Veldeno.tts.backups/" + backupFileName + "/" + "com.Veldeno.tts.database";

		try {
			// Main folder where tts files are stored
			File directoryFiles = new File ("sdcard/Android/data/com.Veldeno.tts");
			// Main folder where tts database are stored ( .db file )
			File directoryDatabase = new File ("data/data/com.Veldeno.tts");
			// Folder to store backup of files
			File destinyFilesPath = new File (pathFiles);
			// Folder to store backup of data base
			File destinyDatabasePath = new File (pathDatabase);

			if (!destinyFilesPath.exists ()) {
				destinyFilesPath.mkdirs ();
			}

			if (!destinyDatabasePath.exists ()) {
				destinyDatabasePath.mkdirs ();
			}

			boolean resultFiles = helper.copyRecursive (directoryFiles, pathFiles);
			boolean resultDatabase = helper.copyRecursive (directoryDatabase, pathDatabase);
			b = resultFiles && resultDatabase;

		} catch (Exception e) {
			System.out.println (e.getMessage ());
			b = false;
		}
		return b;
	}

	protected Boolean loadApplication (Object[]... params) {

		String backupFileName = (String) params[0][0];
		// These paths expect each backup subfolder to contain a com.Veldeno.tts folder, which is
		// then copied into the parent folders named in destinyPathFiles and destinyPathDatabase.
		String sourcePathFiles = "sdcard/Android/data/com.Veldeno.tts.backups/" + backupFileName + "/com.Veldeno.tts.files" + "/" + "com.Veldeno.tts";
		String sourcePathDatabase = "sdcard/Android/data/com.Veldeno.tts.backups/" + backupFileName + "/com.Veldeno.tts.database" + "/" + "com.Veldeno.tts";
		String destinyPathFiles = "sdcard/Android/data";
		String destinyPathDatabase = "data/data";
		Boolean b;

		// Origin folder where the backup files are stored
		File directorySourcePathFiles = new File (sourcePathFiles);
		File directorySourcePathDatabase = new File (sourcePathDatabase);
		// Main folder where tts files are stored ( .wav )
		File directoryDestinyPathFiles = new File (destinyPathFiles);
		// Main folder where tts database are stored ( .db file )
		File directoryDestinyPathDatabase = new File (destinyPathDatabase);

		if (!directoryDestinyPathFiles.exists ()) {
			directoryDestinyPathFiles.mkdirs ();
		}

		if (!directoryDestinyPathDatabase.exists ()) {
			directoryDestinyPathDatabase.mkdirs ();
		}

		try {

			// The live folders are wiped before the backup is copied in; in the reverse order, the
			// reset would delete the restored data. Success needs the reset and both copies to
			// succeed.
			boolean resultReset = resetApplication ();
			boolean resultFiles = helper.copyRecursive (directorySourcePathFiles, destinyPathFiles);
			boolean resultDatabase = helper.copyRecursive (directorySourcePathDatabase, destinyPathDatabase);

			b = resultFiles && resultDatabase && resultReset;

		} catch (Exception e) {
			System.out.println (e.getMessage ());
			b = false;
		}
		return b;

	}

	protected boolean createDefaultAudioFiles (Object[]... params) {

		// This local path shadows the field of the same name. The completeness check in
		// fileManipulatorFinished reads the field, not this argument.
		String defaultAudioFilesPath = (String) params[0][0];
		Double selectedPitch = (Double) params[0][1];
		Double selectedSpeed = (Double) params[0][2];
		Double selectedLoudness = (Double) params[0][3];
		Double selectedWarping = (Double) params[0][4];
		model = (Integer) params[0][5];
		languagesModel = (ArrayList<String>) params[0][6];

		// Getting database connection and delete all registers if is posible
		TtsVeldenoSQLiteDatabase ttsVeldenoSQLiteDatabase = new TtsVeldenoSQLiteDatabase (activity);
		SQLiteDatabase db = ttsVeldenoSQLiteDatabase.getWritableDatabase ();
		boolean deleteTableResult = false;

		if (db != null) {
			try {

				// A null where clause removes every row, so later inserts rebuild the table from
				// scratch.
				db.delete ("DefaultAudioFiles", null, null);
				db.close ();
				deleteTableResult = true;

			} catch (Exception e) {
				System.out.println (e.getMessage ());
				deleteTableResult = false;
			}
		} else {
			System.out.println ("No hay conexión con la dabse de datos");
			deleteTableResult = false;
		}

		// deleting folder where default audio files are stored
		boolean deleteDefaultFiles = helper.deleteRecursive (new File (defaultAudioFilesPath));

		// The rebuild goes ahead if either the table was cleared or the folder was deleted.
		if (deleteTableResult || deleteDefaultFiles) {
			// Creating folder
			new File (defaultAudioFilesPath).mkdirs ();
			// Loading Array with basics sentences
			defaultAudioFiles = new DefaultAudioFilesModel ().getDefaultAudioFiles ();

			// Entries are read throughout this class as [0] name, [1] format, [2] language, [3]
			// text and [4] path.
			for (Object[] defaultAudioFile : defaultAudioFiles) {
				Random rand = new Random ();
				// uid is the current time plus a random 0–999 offset, e.g. 5000 + 42 gives "5042".
				// A value already drawn in this round is drawn again, so each file keeps its entry.
				do {
					uid = String.valueOf (System.currentTimeMillis () + rand.nextInt (1000));
				} while (defaultAudioOptions.containsKey (uid));

				// Only the entry whose name is "Why_ca" sets finalUid. When its insert succeeds,
				// the completeness check begins.
				if (defaultAudioFile[0].equals ("Why_ca")) {
					finalUid = uid;
				}

				defaultAudioOptions.put (uid, defaultAudioFile);
				synthesizer = new Synthesizer ();
				synthesizer.delegate = this;
				synthesizer.uid = uid;
				synthesizer.activity = activity;
				// For example, with model 2 and languagesModel ["es"], an "es" entry is
				// synthesized with 2 and any other language with 0.
				int currentModel = languagesModel.contains (defaultAudioFile[2]) ? model : 0;
				synthesizer.execute (defaultAudioFile[3], defaultAudioFile[2], selectedPitch, selectedSpeed, selectedLoudness, selectedWarping, currentModel);
			}

			// Both paths return false, so onPostExecute reports false for this operation. The true
			// outcome is reported later from fileManipulatorFinished.
			return false;

		}
		return false;
	}

	@Override
	public void synthetizationFinished (String message, String uid) {
		// A null or empty message is dropped silently. "NO INTERNET" only shows a toast; any other
		// message is written out as the file content.
		if (message != null && !message.equals ("") && !message.equals ("NO INTERNET")) {
			Object[] defaultAudioFile = defaultAudioOptions.get (uid);
			String name = (String) defaultAudioFile[0];
			String format = (String) defaultAudioFile[1];
			String defaultAudioFilePath = (String) defaultAudioFile[4];

			// The parameters follow the same layout as in doInBackground: the operation name
			// first, then the argument row.
			Object[][] params = new Object[][] { { "createFile" }, { name, format, defaultAudioFilePath, message } };
			FileManipulator fileManipulator = new FileManipulator ();
			fileManipulator.delegate = this;
			fileManipulator.uid = uid;
			fileManipulator.execute (params);
		} else if ("NO INTERNET".equals (message)) {
			Toast.makeText (activity.getApplicationContext (), "There are not available connection to internet. Please, check if Wi-Fi or Mobile data are active", Toast.LENGTH_LONG).show ();
		}
	}

	@Override
	public void fileManipulatorFinished (Boolean result, String methodInvoked, String uid) {
		// The entry is looked up by the uid the FileManipulator carried, which was set from the
		// synthesis uid.
		if (result) {
			Object[] defaultAudioFile = defaultAudioOptions.get (uid);
			String name = (String) defaultAudioFile[0];
			String format = (String) defaultAudioFile[1];
			String language = (String) defaultAudioFile[2];
			String defaultAudioFilePath = (String) defaultAudioFile[4];

			if (methodInvoked.equals ("createFile")) {
				DatabaseManipulator db = new DatabaseManipulator (activity);
				Object[] dbParams = { "DefaultAudioFiles", name, format, language, defaultAudioFilePath };
				boolean dbResult = db.insert (new Object[][] { dbParams });

				if (!dbResult) {
					System.out.println ("Error insertando registro en la tabla DefaultAudioFiles de la base de datos");
				} else if (uid.equals (finalUid) || firstRound) {
					System.out.println ("first Rund!");
					firstRound = true;

					// Checking if all files were created. If there are missing files, synthesize them again.
					helper = new Helper ();
					helper.context = activity;
					// Reads the field path data/data/com.Veldeno.tts/defaultAudioFiles/.
					boolean changes = helper.checkIfNewDefaultAudioFiles (defaultAudioFilesPath);
					System.out.println ("changs?: " + changes);
					if (changes) {
						File defaultAudioFilesDirectory = new File ("data/data/com.Veldeno.tts/defaultAudioFiles/");
						// The map is replaced, so it holds only the re-synthesized entry.
						defaultAudioOptions = new LinkedHashMap<String, Object[]> ();

						// Walks the entries in their original order and looks for a file named
						// name.format in the folder. At the first one missing, it deletes that
						// entry's row, re-synthesizes it with fixed settings (1.0, 1.0, 0.0, 0.0)
						// and returns. Since firstRound is now true, that file's own insert reruns
						// this check, so missing files are rebuilt one per round.
						for (Object[] defaultAudio : defaultAudioFiles) {
							String currentName = (String) defaultAudio[0];
							String currentFormat = (String) defaultAudio[1];
							String currentLang = (String) defaultAudio[2];
							String currentText = (String) defaultAudio[3];
							String defaultAudioFileName = currentName + "." + currentFormat;
							boolean fileStatus = false;
							for (File defaultFile: defaultAudioFilesDirectory.listFiles ()) {
								String fileName = defaultFile.getName ();
								if (defaultAudioFileName.equals (fileName)) {
									fileStatus = true;
								}
							}

							if (!fileStatus) {
								System.out.println ("crear otra vez: " + currentName);
								// Getting database connection and delete the register of the missing file
								TtsVeldenoSQLiteDatabase ttsVeldenoSQLiteDatabase = new TtsVeldenoSQLiteDatabase (activity);
								SQLiteDatabase db2 = ttsVeldenoSQLiteDatabase.getWritableDatabase ();

								if (db2 != null) {
									try {

										db2.delete ("DefaultAudioFiles", "name = ?", new String[] { currentName });
										db2.close ();

									} catch (Exception e) {
										System.out.println (e.getMessage ());
									}
								} else {
									System.out.println ("No hay conexión con la dabse de datos");
								}

								Random rand = new Random ();
								String s = String.valueOf (System.currentTimeMillis () + rand.nextInt (1000));
								defaultAudioOptions.put (s, defaultAudio);
								synthesizer = new Synthesizer ();
								synthesizer.delegate = this;
								synthesizer.uid = s;
								synthesizer.activity = activity;
								int currentModel = languagesModel.contains (currentLang) ? model : 0;
								synthesizer.execute (currentText, currentLang, 1.0, 1.0, 0.0, 0.0, currentModel);
								return;

							}
						}
					} else {
						// Reached only when the check finds nothing missing. method still holds
						// "createDefaultAudioFiles", and result is true here.
						delegate.applicationManipulatorFinished (result, method);
					}

				}
			}
		} else {
			if (methodInvoked.equals ("createFile")) {
				System.out.println ("Error creating file");
			}
		}
	}

	public void databaseManipulatorFinished (Boolean result, String methodInvoked, String uid, Object[][] arrayList) {
		if (result) {
			if (methodInvoked.equals ("insert")) {
			}
		} else {
			if (methodInvoked.equals ("insert")) {
				System.out.println ("Error inserting registers on database");
			}
		}
	}
}
