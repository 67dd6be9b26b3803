/*
 * Brings the stored audio files and the SynthesizedFiles table back into agreement as a background
 * task. onPreExecute gives the task an id. doInBackground reads every row as an "id.format" name
 * and walks the audio directory tree to collect the plain file names. It then deletes each file
 * that has no row and each row that has no file. onPostExecute hands the boolean outcome and the
 * id to delegate, so delegate and activity (used to open the database) must be set before execute.
 */
package com.Veldeno.tts;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

@SuppressLint("InflateParams")
public class LoadSplash extends AsyncTask<Void, Void, Boolean> {

	Activity activity;

	ProgressDialog progressDialog;

	ArrayList<String> synthesizedFilesFromDatabase;
	ArrayList<String> synthesizedFilesFromDevice;

	Object[][] queryResult;
	static Object[][] usageEsData;

	/**
	 * Called unconditionally in onPostExecute, so it must be assigned before the task runs.
	 */
	public LoadSplashResponse delegate = null;

	Helper helper = new Helper();

	public String uid;

	/**
	 * The id is only generated when the caller has not set uid beforehand, so a preset value is
	 * reported back unchanged.
	 */
	@Override
	protected void onPreExecute() {

		//Generate unique ID for manage tasks
		if(uid==null){
			Random rand = new Random();    
			// Current time in milliseconds plus a random 0 to 999, as a decimal string; for
			// example 1000000 plus 42 gives "1000042".
			uid = (System.currentTimeMillis() + rand.nextInt(1000))+"";	    
		}

	}

	/**
	 * Returns true only when the directory walk succeeded; reconciliation happens only in that
	 * case.
	 */
	@Override
	protected Boolean doInBackground(Void... arg0) {     

		synthesizedFilesFromDatabase = new ArrayList<String>();

		SQLiteDatabase db = (new TtsVeldenoSQLiteDatabase(activity)).getWritableDatabase();

		if(db!=null){	 

			try {
				
				// Only id and format are read; together they rebuild the file name used on the
				// device.
				Cursor c = db.query("SynthesizedFiles", new String[]{"id", "format"}, null, null, null, null, null);

		        if (c.moveToFirst()) {
		        	do {			        		
		        		// For example, id "ab12" with format "mp3" yields "ab12.mp3", which is
		        		// compared against the bare file names collected from storage.
		        		synthesizedFilesFromDatabase.add(c.getString(0)+"."+c.getString(1));
		        	} while (c.moveToNext());
		        }
		        else {
		            System.out.println("No se han devuelto resultados para la tabla SynthesizedFiles");
		        }
				
				c.close();
				db.close();
				
			} catch (Exception e) {				
				System.out.println(e.getMessage());
				db.close();
				//without the rows nothing can be compared, so no file or row is deleted
				return false;
			}

		}else{
			System.out.println("No hay conexión con la base de datos");
		}

		synthesizedFilesFromDevice = new ArrayList<String>();
		File file = new File("sdcard/Android/data/com.Veldeno.tts/savedFiles/audio/");
		// A false walk skips both deletion passes, so no file or row is touched.
		if(filesInDirectory(file)){

			for(String fileDevice : synthesizedFilesFromDevice){

				boolean fileDeviceExist = false;

				for(String fileDatabase : synthesizedFilesFromDatabase){
					if(fileDatabase.equals(fileDevice)){
						fileDeviceExist = true;
					}
				}

				// The file is deleted from a two-level tree keyed by its first two characters:
				// "ab12.mp3" lives at audio/a/b/ab12.mp3.
				if(!fileDeviceExist){
					//Eliminar el archivo de audio

					String path = "sdcard/Android/data/com.Veldeno.tts/savedFiles/audio/"+fileDevice.substring(0, 1)+"/"+fileDevice.substring(1, 2)+"/"+fileDevice;
					File voiceFile = new File(path);
					voiceFile.delete();

				}
			}

			for(String fileDatabase : synthesizedFilesFromDatabase){

				boolean fileDatabaseExist = false;

				for(String fileDevice : synthesizedFilesFromDevice){
					if(fileDevice.equals(fileDatabase)){
						fileDatabaseExist = true;
					}
				}

				// Each orphan row opens its own connection, deletes by id and closes it, so one
				// failed delete does not stop the loop.
				if(!fileDatabaseExist){
					//eliminar registro database

					SQLiteDatabase databaseOnlyRead = (new TtsVeldenoSQLiteDatabase(activity)).getWritableDatabase();

					if(databaseOnlyRead!=null){			

						try {

							// The id is everything before the last dot: "ab12.mp3" gives "ab12",
							// so ids that contain dots still match.
							String id = fileDatabase.substring(0, fileDatabase.lastIndexOf("."));

							databaseOnlyRead.delete("SynthesizedFiles", "id = ?" , new String[]{id});
							databaseOnlyRead.close();
							
						} catch (Exception e) {
							System.out.println(e.getMessage());
						}

					}else{
						System.out.println("No hay conexión con la base de datos");
					}
				}
			}			

			return true;
		}

		return false;
	}

	/**
	 * Runs on the UI thread after doInBackground and forwards the same uid the task was started
	 * with.
	 */
	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);

		delegate.loadSplashFinished(result, uid);
	}

	/**
	 * Recurses depth-first, appending only file names, not paths, to synthesizedFilesFromDevice.
	 * Any exception, such as a null listing, makes that level return false, and a false from any
	 * child aborts the whole walk.
	 */
	boolean filesInDirectory(File file){

		boolean success = false;

		try{
			if(file.isDirectory()){
				for (File child : file.listFiles()) {
					if(!filesInDirectory(child)){
						return false;
					}
				}
			}else{
				synthesizedFilesFromDevice.add(file.getName());
			}

			success = true;
		}
		catch (Exception e) {
			System.out.println(e.getMessage());
		}

		return success;
	}
}
