/*
 * Builds and versions the app's SQLite database through SQLiteOpenHelper. On a new database,
 * onCreate runs every statement in sqlSentences in array order. These create the tables for
 * synthesized files, default audio files, categories and preferences, insert two Preferences rows
 * holding storage directories, and create one word-count table with a token index per language.
 * onUpgrade rebuilds only SynthesizedFiles, while the other tables keep their data. The language
 * suffixes of the usage tables match the codes in ViewsModel.synthesizationLanguages.
 */
package com.Veldeno.tts;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

/**
* It is the database of the application and is used to store the information about the voices and favorites. It also stores the information about the use of functions and user preferences of the application.
* @see {@link SQLiteOpenHelper}
*/

public class TtsVeldenoSQLiteDatabase extends SQLiteOpenHelper{
	
	/**
	 * The file name the database is stored under; changing it makes the app start from a new,
	 * empty database.
	 */
	private static final String DB_NAME = "TTS_VELDENO_DB";
	
	//VERSION OF THE DATABASE
	private static final int DB_VERSION = 1;
	
	/**
	 * Cursor factory of the database; the default one is used.
	 */
	private static final CursorFactory FACTORY =  null;
	
	/**
	 * SQL sentence to create the table where the information about the categories of the voices is stored.
	 */
	String sqlCreateCategoriesTable = "CREATE TABLE Categories "
			+ "(id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL, parent INTEGER REFERENCES Categories(id) ON DELETE CASCADE)";
	
	/**
	 * SQL sentence to create the table where the information about the synthesized files destined to be stored as favorite is stored.
	 */
	String sqlCreateSynthesizedFilesTable = "CREATE TABLE SynthesizedFiles "
			+ "(id TEXT PRIMARY KEY, name TEXT NOT NULL, format INTEGER NOT NULL, language TEXT NOT NULL, text TEXT NOT NULL, "
			+ "parent INTEGER REFERENCES Categories(id) ON DELETE CASCADE, favourite TINYINT DEFAULT 0, conversation TINYINT DEFAULT 0, gesture TINYINT DEFAULT 0)";
	
	 /**
	  * SQL sentence to create the table where the default audio files are stored.
	  */
	 String sqlCreateDefaultAudioFilesTable = "CREATE TABLE DefaultAudioFiles "
			 + "(id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL UNIQUE, format TEXT NOT NULL, language TEXT NOT NULL, path TEXT NOT NULL)";

	 /**
	  * SQL sentence to create the table where the information about the user preferences is stored.
	  */
	 String sqlCreateDefaultPreferences = "CREATE TABLE Preferences "
			 + "(id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL, value TEXT)";
	 
	 /**
	  * String to create a table to store the number of words in Spanish typed.
	  */
	 String sqlCreateUsageEsTable = "CREATE TABLE UsageEs "
			 + "(id INTEGER PRIMARY KEY, token TEXT NOT NULL UNIQUE, count INTEGER DEFAULT 1)";
	 
	 /**
	  * String to create a index from the table about the number of words in Spanish typed.
	  */
	 String sqlCreateUsageEsIndex = "CREATE INDEX UsageEsIndex ON UsageEs(token)";
	 
	 
	 /**
	  * String to create a table to store the number of words in Basque typed.
	  */
	 String sqlCreateUsageEuTable = "CREATE TABLE UsageEu "
			 + "(id INTEGER PRIMARY KEY, token TEXT NOT NULL UNIQUE, count INTEGER DEFAULT 1)";
	 
	 /**
	  * String to create a index from the table about the number of words in Basque typed.
	  */
	 String sqlCreateUsageEuIndex = "CREATE INDEX UsageEuIndex ON UsageEu(token)";
	 
	 
	 /**
	  * String to create a table to store the number of words in English typed.
	  */
	 String sqlCreateUsageEnTable = "CREATE TABLE UsageEn "
			 + "(id INTEGER PRIMARY KEY, token TEXT NOT NULL UNIQUE, count INTEGER DEFAULT 1)";
	 
	 /**
	  * String to create a index from the table about the number of words in English typed.
	  */
	 String sqlCreateUsageEnIndex = "CREATE INDEX UsageEnIndex ON UsageEn(token)";
	 
	
	 /**
	  * String to create a table to store the number of words in Chinese typed.
	  */
	 String sqlCreateUsageZhTable = "CREATE TABLE UsageZh "
			 + "(id INTEGER PRIMARY KEY, token TEXT NOT NULL UNIQUE, count INTEGER DEFAULT 1)";
	 
	 /**
	  * String to create a index from the table about the number of words in Chinese typed.
	  */
	 String sqlCreateUsageZhIndex = "CREATE INDEX UsageZhIndex ON UsageZh(token)";
	 
	 
	 /**
	  * String to create a table to store the number of words in Slovak typed.
	  */
	 String sqlCreateUsageSkTable = "CREATE TABLE UsageSk "
			 + "(id INTEGER PRIMARY KEY, token TEXT NOT NULL UNIQUE, count INTEGER DEFAULT 1)";
	 
	 /**
	  * String to create a index from the table about the number of words in Slovak typed.
	  */
	 String sqlCreateUsageSkIndex = "CREATE INDEX UsageSkIndex ON UsageSk(token)";
	 
	 
	 /**
	  * String to create a table to store the number of words in Catalan typed.
	  */
	 String sqlCreateUsageCaTable = "CREATE TABLE UsageCa "
			 + "(id INTEGER PRIMARY KEY, token TEXT NOT NULL UNIQUE, count INTEGER DEFAULT 1)";
	 
	 /**
	  * String to create a index from the table about the number of words in Catalan typed.
	  */
	 String sqlCreateUsageCaIndex = "CREATE INDEX UsageCaIndex ON UsageCa(token)";
	 
	 /**
	  * String reference to the directory where the files synthesized by the application will be stored.
	  */
	 String sqlDefaultAudioPath = "INSERT INTO Preferences (name,value) values('defaultAudioPath','sdcard/Android/data/com.Veldeno.tts/savedFiles/audio/')";
	    
	 /**
	  * String reference to the directory where the files synthesized by the application will be temporally stored.
	  */
	 String sqlDefaultTempAudioPath = "INSERT INTO Preferences (name,value) values('defaultTempAudioPath','sdcard/Android/data/com.Veldeno.tts/tempFiles/audio/')";	 
	 

	 /**
	  * Array that stores the different SQL queries to be executed, in order, to create the tables of the database.
	  */
	 String[] sqlSentences = {sqlCreateSynthesizedFilesTable, sqlCreateDefaultAudioFilesTable, sqlCreateCategoriesTable, sqlCreateDefaultPreferences, 
			 sqlDefaultAudioPath, sqlDefaultTempAudioPath,
			 sqlCreateUsageEsTable, sqlCreateUsageEsIndex,
			 sqlCreateUsageEuTable, sqlCreateUsageEuIndex,
			 sqlCreateUsageEnTable, sqlCreateUsageEnIndex,
			 sqlCreateUsageZhTable, sqlCreateUsageZhIndex,
			 sqlCreateUsageSkTable, sqlCreateUsageSkIndex,
			 sqlCreateUsageCaTable, sqlCreateUsageCaIndex};
	 
	 
	 /**
	 * Constructor.
	 * @param CONTEXT - context of application.
	 */
	 public TtsVeldenoSQLiteDatabase(Context CONTEXT) {
	     // SQLiteOpenHelper opens the file lazily, so onCreate or onUpgrade runs on the first
	     // getWritableDatabase or getReadableDatabase call, after comparing the stored version
	     // with DB_VERSION.
	     super(CONTEXT,DB_NAME,FACTORY, DB_VERSION);
	 }

	 @Override
	 public void onCreate(SQLiteDatabase db) {
		 // Order matters: the two Preferences INSERTs must follow the Preferences table they fill.
		 // SQLiteOpenHelper runs onCreate inside a transaction, so a failing statement throws and
		 // leaves no partial schema.
		 for (int i = 0; i < sqlSentences.length; i++)
			 db.execSQL(sqlSentences[i]);
	 }
	  

	 @Override
	 public void onUpgrade(SQLiteDatabase db, int DB_PREVIOUS_VERSION, int DB_NEW_VERSION) {
		 // Whatever the old and new version numbers, only SynthesizedFiles is dropped, so saved
		 // and favourite file rows are lost while categories, preferences and usage counts
		 // survive. A table added to sqlSentences would not be created on an existing install.
		 db.execSQL("DROP TABLE IF EXISTS SynthesizedFiles");
		 // Uses the same statement as onCreate, so an upgraded table has the same schema as a new
		 // install.
		 db.execSQL(sqlCreateSynthesizedFilesTable);
	 }
}
