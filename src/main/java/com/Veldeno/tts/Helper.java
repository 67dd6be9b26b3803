/*
 * Groups file-system and database chores for the app's saved audio files and folders. The
 * recursive walkers visit children before their parent. The database-aware walkers open their own
 * database per visited entry and match rows by name (plus format for files) and by the parent path
 * with a trailing slash. The change checks compare row counts from registersOnDatabase with the
 * file count that filesInDirectory adds to numberOfFilesInDirectory, and report a difference
 * unless the counts agree. The rest are standalone utilities: a view-id lookup, a directory
 * listing, a network check and a sort of a map by value.
 */
package com.Veldeno.tts;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.gesture.Gesture;
import android.gesture.GestureLibrary;
import android.net.ConnectivityManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class Helper implements FileManipulatorResponse{

	Context context;
	
	/**
	 * Starts at 0 and is only ever incremented by filesInDirectory, so counts from several calls
	 * on one instance add up.
	 */
	Integer numberOfFilesInDirectory = 0;
	/**
	 * Null until registersOnDatabase succeeds, then the table's row count.
	 */
	Integer numberOfRegistersOnDatabase;
	
	//Recibe el string del identificador de vista y devuelve el identificador de tipo
	public Integer getType(String element, Object[][][] types) {
		Integer integer = null;
		for(int j=0;j<types.length;j++){
    		for(int i=0; i<types[j][1].length;i++){
    			if(types[j][1][i].equals(element)){
    				integer = (Integer) types[j][0][0];
    			}
    		}
    	}
    	//Si devuelve un null quiere decir que no hay un tipo para ese ID de vista
    	if(integer==null){
    		System.out.println("Not found view: "+element);
    	}
		return integer;
	}
	
	/**
	 * Lists only the names of immediate subdirectories, not files or deeper levels; a path that
	 * does not exist gives an empty list.
	 */
	public List<String> listDirectory(String path) {
		List<String> list = new ArrayList<String>();
		
		File f = new File(path);
		if(f.exists()){
			File[] files = f.listFiles();
			for(File inFile:files){
				if(inFile.isDirectory()){
					list.add(inFile.getName());
				}
			}
		}
		
		return list;
	}
	
	public boolean checkInternet(Activity activity){
		ConnectivityManager conectivtyManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// All three checks must pass; a null active network counts as no connection.
		if (conectivtyManager.getActiveNetworkInfo() != null && conectivtyManager.getActiveNetworkInfo().isAvailable()
				&& conectivtyManager.getActiveNetworkInfo().isConnected()) {
			return true;
		}else {
			return false;
		}
	}
	
	/**
	 * Returns false only when the model's file count, the DefaultAudioFiles row count and the file
	 * count under the fixed default folder are all equal. It returns true on any mismatch or
	 * failed count.
	 */
	public boolean checkIfNewDefaultAudioFiles(String contentFolder) {
		
		boolean differences = true;
		
		boolean dbResult = registersOnDatabase("DefaultAudioFiles");
		
		DefaultAudioFilesModel defaultAudioFilesModel = new DefaultAudioFilesModel();
		Integer numberOfDefaultAudioFiles = defaultAudioFilesModel.getDefaultAudioFiles().length;
		
		boolean fileResult = filesInDirectory(new File("data/data/com.Veldeno.tts/defaultAudioFiles/"));
		
		// The counts are compared only after both succeeded, since numberOfRegistersOnDatabase
		// stays null until a count works.
		if (dbResult && fileResult) {
			System.out.println("numberOfDefaultAudioFiles: "+numberOfDefaultAudioFiles);
			System.out.println("numberOfRegistersOnDatabase: "+numberOfRegistersOnDatabase);
			System.out.println("numberOfFilesInDirectory: "+numberOfFilesInDirectory);
			

			if (numberOfDefaultAudioFiles.equals(numberOfRegistersOnDatabase)) {
				if (numberOfRegistersOnDatabase.equals(numberOfFilesInDirectory)) {
					differences = false;
				}
			}
		}
		
		return differences;
	}
	
	/**
	 * Same idea with two counts: returns true unless the table's row count equals the number of
	 * files under contentFolder.
	 */
	public boolean checkChanges(String table, String contentFolder) {
		
		boolean differences = true;
		
		boolean fileResult = filesInDirectory(new File(contentFolder));
		boolean dbResult = registersOnDatabase(table);
		
		if (fileResult && dbResult) {
			System.out.println("numberOfFilesInDirectory: "+numberOfFilesInDirectory);
			System.out.println("numberOfRegistersOnDatabase: "+numberOfRegistersOnDatabase);
			
			if (numberOfRegistersOnDatabase.equals(numberOfFilesInDirectory)) {
    			System.out.println("no hay cambios");
    			differences = false;
    		}
		}
		
		return differences;
	}
	
	//Counts the rows of a table
	boolean registersOnDatabase(String table) {
    	boolean results = false;
    	
    	TtsVeldenoSQLiteDatabase dbHelper = new TtsVeldenoSQLiteDatabase(context);
		SQLiteDatabase database = dbHelper.getWritableDatabase();

    	if(database!=null)
    	{
    		try
    		{
    			int count = (int) DatabaseUtils.longForQuery(database, "SELECT COUNT(*) FROM '"+table+"'", null);
    			numberOfRegistersOnDatabase = count;
	    		results=true;
    		}catch (Exception e) {
    			System.out.println(e.getMessage());
    		}
    		database.close();
    	}else {
    		System.out.println("No hay DB creada");
    	}
    	
    	return results;
    }
	
	//Counts the files in a directory and its subdirectories
	boolean filesInDirectory(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles())
            	filesInDirectory(child);
        }else {
        	numberOfFilesInDirectory = numberOfFilesInDirectory + 1;
        }

        return true;
    }
	
	//Remove folders and all contents that are inside
	boolean deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles())
            	deleteRecursive(child);
        }

        fileOrDirectory.delete();

        return true;
    }
	
	/**
	 * Removes a tree from disk together with its database rows, children first so every directory
	 * is empty when it is deleted. Each call opens and closes its own database.
	 */
	boolean deleteRecursiveContentFolder(File fileOrDirectory, Context context) {
        
		TtsVeldenoSQLiteDatabase dbHelper;
    	SQLiteDatabase database;
    	
    	dbHelper = new TtsVeldenoSQLiteDatabase(context);
		database = dbHelper.getWritableDatabase();    
    	
    	System.out.println("fileOrDirectory: "+fileOrDirectory.getPath());
    	System.out.println("fileOrDirectory.isDirectory(): "+fileOrDirectory.isDirectory());
    	
    	if (fileOrDirectory.isDirectory()) {
    		
    		for (File child : fileOrDirectory.listFiles()) {
    			System.out.println("child.getName(): "+child.getName());
    			deleteRecursiveContentFolder(child, context);
        	}
        }
    	
    	String folderPath;
    	// folderPath is the parent path with its trailing slash, the form stored in the path
    	// column: "/s/audio/x.wav" gives "/s/audio/".
    	int j = fileOrDirectory.getPath().lastIndexOf("/");
		folderPath = fileOrDirectory.getPath().substring(0, j+1);

        if (fileOrDirectory.isFile()) {
        	
        	
        	// The split is at the last dot, so "x.v2.wav" gives name "x.v2" and format "wav".
        	// A file without an extension gives its whole name and an empty format.
        	int i = fileOrDirectory.getName().lastIndexOf(".");
        	
			String name = i == -1 ? fileOrDirectory.getName() : fileOrDirectory.getName().substring(0, i);
			String format = i == -1 ? "" : fileOrDirectory.getName().substring(i+1);
			
			String gesture = "";

		
			// Reads the gesture flag of the matching row; with no row the flag stays empty and no
			// gesture is touched.
			Cursor c1 = database.query("SynthesizedFiles", new String[] {"gesture"}, "name=? AND format=? AND path=?" , new String[] {name, format, folderPath}, null, null, null);
		
			if(c1.moveToFirst()){
				gesture = c1.getString(0);
			}
			c1.close();
			
			if (gesture.equals("1")) {
				// The gesture entry is looked up by the file's full name, extension included, and
				// only the first gesture under that name is removed before the library is saved.
				GestureLibrary store = GestureBuilder.getStore();
        		
				ArrayList<Gesture> gestureArrayList = 
                    store.getGestures(fileOrDirectory.getName());
				
				if (gestureArrayList != null) {
					store.removeGesture(fileOrDirectory.getName(), gestureArrayList.get(0));
					store.save();
				}
			}
        	
        	database.delete("SynthesizedFiles", "name = ? AND format = ? AND path = ?", new String[] {name, format, folderPath});
        }else {
        	// Directories are matched in Folders by their own name and parent path.
        	database.delete("Folders", "name = ? AND path = ?", new String[] {fileOrDirectory.getName(), folderPath});
        }
        
        
    	fileOrDirectory.delete();
    	
    	database.close();

        return true;
    }
	
	/**
	 * Rewrites the stored path of every file and folder inside a tree, children first. Rows are
	 * found by the path each entry has on disk now, so the database paths must equal the on-disk
	 * paths when this runs. Only the path column changes; names stay as they are.
	 */
	boolean updatePathContentFolderRecursive(File fileOrDirectory, String previousFolderName, String folderName, Context context) {
		
		String folderPath;
		int j, k;
		
		TtsVeldenoSQLiteDatabase dbHelper;
    	SQLiteDatabase database;
    	
    	dbHelper = new TtsVeldenoSQLiteDatabase(context);
		database = dbHelper.getWritableDatabase();    
    	
    	System.out.println("fileOrDirectory: "+fileOrDirectory.getPath());
    	System.out.println("fileOrDirectory.isDirectory(): "+fileOrDirectory.isDirectory());
    	
    	if (fileOrDirectory.isDirectory()) {
    		
    		for (File child : fileOrDirectory.listFiles()) {
    			
    			System.out.println("child.getName(): "+child.getName());
				
    			updatePathContentFolderRecursive(child, previousFolderName, folderName, context);
        	}
        }
    	
    	j = fileOrDirectory.getPath().lastIndexOf("/");
		folderPath = fileOrDirectory.getPath().substring(0, j+1);
		System.out.println("path: "+folderPath);
		System.out.println("previousFolderName: "+previousFolderName);
		
		// The last whole path segment with the old name is replaced. With path "/x/old/sub/", "old"
		// and "new", the result is "/x/new/sub/"; "/x/old/subold/" gives "/x/new/subold/".
		k = folderPath.lastIndexOf("/" + previousFolderName + "/");
		
		System.out.println("k: "+k);
		
		ContentValues updateRegisters = new ContentValues();
		
		if(k!=-1){
			// Keeps everything up to and including the slash at k, swaps in the new name, and
			// keeps the rest starting from the slash after the old name.
			String folderPathModified = folderPath.substring(0, k + 1) + folderName + folderPath.substring(k + 1 + previousFolderName.length()); 
			updateRegisters.put("path", folderPathModified);
		}else{
			// When the old name is not a segment of the path, the same path is written back and
			// the row keeps its value.
			updateRegisters.put("path", folderPath);
		}
		

        if (fileOrDirectory.isFile()) {

        	
        	int i = fileOrDirectory.getName().lastIndexOf(".");
        	
			String name = i == -1 ? fileOrDirectory.getName() : fileOrDirectory.getName().substring(0, i);
			String format = i == -1 ? "" : fileOrDirectory.getName().substring(i+1);
			
			database.update("SynthesizedFiles", updateRegisters, "name = ? AND format = ? AND path = ?", new String[] {name, format, folderPath});

        }else {			
        	
			database.update("Folders", updateRegisters, "name = ? AND path = ?", new String[] {fileOrDirectory.getName(), folderPath});
        }
    	
    	database.close();

        return true;
    }
	 
	/**
	 * Mirrors the tree under destinyFolderPath: a directory becomes a same-named folder there,
	 * created if absent, and its children are copied into it. Copying "/a/docs" into "/b" creates
	 * "/b/docs", and "/a/docs/x.wav" is passed as {"x", "wav", "/a/docs/", "x", "wav",
	 * "/b/docs/"}.
	 */
	boolean copyRecursive(File fileOrDirectory, String destinyFolderPath) {
		
		if (fileOrDirectory.isDirectory()) {
    		
    		destinyFolderPath = destinyFolderPath+"/"+fileOrDirectory.getName();
			
			File outFile = new File(destinyFolderPath);
			if(!outFile.exists()){
				outFile.mkdirs();
			}
			
    		for (File child : fileOrDirectory.listFiles()) {
				
    			copyRecursive(child, destinyFolderPath);
        	}
        }else {
        	
        	String name = null;
        	String format = null;
        	Object[] fileData;
        	
        	String originFolderPath;
        	int j = fileOrDirectory.getPath().lastIndexOf("/");
        	originFolderPath = fileOrDirectory.getPath().substring(0, j+1);
        	
        	int i = fileOrDirectory.getName().lastIndexOf(".");
        	
        	// Files with an extension go to copyFile with name and format split apart; files
        	// without one go to copyOthersFiles with their whole name.
        	if (i != -1) {
        		name = fileOrDirectory.getName().substring(0, i);
    			format = fileOrDirectory.getName().substring(i+1);
    			
    			fileData = new Object[] {name, format, originFolderPath, name, format, destinyFolderPath+"/"};
    			
    			FileManipulator fileManipulator = new FileManipulator();
    			
    			fileManipulator.copyFile(new Object[][] {fileData});
    		}else {
    			fileData = new Object[] {fileOrDirectory.getName(), originFolderPath, fileOrDirectory.getName(), destinyFolderPath+"/"};
    			
    			FileManipulator fileManipulator = new FileManipulator();
    			
    			fileManipulator.copyOthersFiles(new Object[][] {fileData});
    		}
        	
        }
		
		return true;
		
	}
	
	/**
	 * Returns a new map ordered by ascending value. Collections.sort is stable, so equal values
	 * keep their order from unsortMap; {1=5, 2=3} gives {2=3, 1=5}.
	 */
	public Map<Integer, Integer> sortByComparator(Map<Integer, Integer> unsortMap) {

        // Convert Map to List
        List<Map.Entry<Integer, Integer>> list = 
            new LinkedList<Map.Entry<Integer, Integer>>(unsortMap.entrySet());

        // Sort list with comparator, to compare the Map values
        Collections.sort(list, new Comparator<Map.Entry<Integer, Integer>>() {
            public int compare(Map.Entry<Integer, Integer> o1,
                               Map.Entry<Integer, Integer> o2) {
                return (o1.getValue()).compareTo( o2.getValue() );
            }
        });

        // Convert sorted map back to a Map
        Map<Integer, Integer> sortedMap = new LinkedHashMap<Integer, Integer>();
        for (Iterator<Map.Entry<Integer, Integer>> it = list.iterator(); it.hasNext();) {
            Map.Entry<Integer, Integer> entry = it.next();
            sortedMap.put(entry.getKey(), entry.getValue());
        }
        return sortedMap;
    }
	
	/**
	 * Required by FileManipulatorResponse; this class does nothing with the result.
	 */
	@Override
	public void fileManipulatorFinished(Boolean result, String methodInvoked, String uid) {
	}
	
}
