package com.Veldeno.tts;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Open helper for the TTS_VELDENO_DB schema, holding the synthesized files, default audio files and
 * folders tables.
 */
public class CopyOfTtsVeldenoSQLiteDatabase extends SQLiteOpenHelper {


	/**
	 * Name of the database
	 */
	private static final String DB_NAME = "TTS_VELDENO_DB";
	/**
	 * database version
	 */
	private static final int DB_VERSION = 1;
	/**
	 * Just use the "default"
	 */
	private static final SQLiteDatabase.CursorFactory FACTORY = null;
	String sqlCreateSynthesizedFilesTable = "CREATE TABLE SynthesizedFiles (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL, format TEXT NOT NULL, language TEXT NOT NULL, path TEXT NOT NULL, favourite INTEGER(1) DEFAULT 0, conversation INTEGER(1) DEFAULT 0, gesture INTEGER(1) DEFAULT 0)";
	String sqlCreateDefaultAudioFilesTable = "CREATE TABLE DefaultAudioFiles (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL, format TEXT NOT NULL, language TEXT NOT NULL, path TEXT NOT NULL)";
	String sqlCreateFoldersTable = "CREATE TABLE Folders (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL, path TEXT NOT NULL)";
	/**
	 * Seeds Folders with one 'audio' row when the database is created.
	 */
	String sqlCreateSynthesizedFilesFolderRegistry = "INSERT INTO Folders (name,path) values('audio','sdcard/Android/data/com.veldeno.tts/savedFiles/')";
	//Use this array if there are a lot of Create Table sentences in onCreate() method
	String[] sqlSentences = { sqlCreateSynthesizedFilesTable, sqlCreateDefaultAudioFilesTable, sqlCreateFoldersTable, sqlCreateSynthesizedFilesFolderRegistry };

	public CopyOfTtsVeldenoSQLiteDatabase (final Context CONTEXT) {
		super (CONTEXT, DB_NAME, FACTORY, DB_VERSION);
	}

	@Override
	public void onCreate (final SQLiteDatabase db) {
		// Statements run in array order; the insert needs Folders to exist, so it stays after that
		// table's creation.
		for (String sqlSentence : sqlSentences) {
			db.execSQL (sqlSentence);
		}
	}

	@Override
	/**
	 * It will be called when try to open a different version of DB.
	 * Recreates the SynthesizedFiles table.
	 * @param db
	 * @param DB_PREVIOUS_VERSION
	 * @param DB_NEW_VERSION
	 */
	public void onUpgrade (final SQLiteDatabase db, int DB_PREVIOUS_VERSION, final int DB_NEW_VERSION) {
		// Only SynthesizedFiles is dropped and recreated, losing its rows; the other tables keep
		// their data.
		db.execSQL ("DROP TABLE IF EXISTS SynthesizedFiles");
		db.execSQL (sqlCreateSynthesizedFilesTable);
	}

}
