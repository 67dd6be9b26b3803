/*
 * Wraps one writable SQLite connection, opened through TtsVeldenoSQLiteDatabase in the
 * constructor, behind four generic operations: insert, select, update and delete. Each operation
 * takes Object arrays as varargs but reads only the first array. Its element 0 is the table name,
 * and its later elements are cast to the types that table or action expects. Each operation closes
 * db once its statement has run, and select also closes it on failure, so a later call on the same
 * instance runs against a closed connection. Exceptions caught inside the try blocks are printed
 * to standard output and reported as false or null instead of being thrown.
 */
package com.Veldeno.tts;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DatabaseManipulator extends Activity{

	Context context;
	/**
	 * Opened once in the constructor and shared by every operation; none of them reopens it after
	 * closing it.
	 */
	SQLiteDatabase db;

	DatabaseManipulator(Context context){
		this.context	= context;
		TtsVeldenoSQLiteDatabase conecctionBuilder	= new TtsVeldenoSQLiteDatabase(context);
		this.db 	  			 	= conecctionBuilder.getWritableDatabase();
		// SQLite leaves foreign-key enforcement off on each new connection, so it is switched on
		// here before any operation runs; without it, foreign keys declared in the schema would go
		// unchecked on this connection.
		this.db.execSQL("PRAGMA foreign_keys=ON;");
	}

	/**
	 * Dispatches on the table name in values[0][0] and reads the remaining fields by position. For
	 * example, {"Categories", "Music", null} inserts a category named Music with no parent column
	 * set. Returns true unless an exception is caught inside the try.
	 */
	protected Boolean insert(Object[]... values){

		String table = (String) values[0][0];

		if(db != null){
			// añadir nuevo registro en una tabla de conversiones
			if(table.equals("SynthesizedFiles")){							
				
				// SynthesizedFiles layout is id, name, format, language, parent, text at indices 1
				// to 6. These casts sit outside the try, so a non-String value throws to the
				// caller instead of returning false.
				String id		= (String) values[0][1];
				String name	= (String) values[0][2];
				String format	= (String) values[0][3];
				String language	= (String) values[0][4];
				String parent		= (String) values[0][5];
				String text		= (String) values[0][6];
			
				Boolean anyErrors = false;

				try{
					ContentValues newRegistry = new ContentValues();
					newRegistry.put("id",id);
					newRegistry.put("name", name);
					newRegistry.put("format",format);
					newRegistry.put("language",language);
					newRegistry.put("text",text);
					newRegistry.put("parent",parent);
					this.db.insert(table, null, newRegistry);
					db.close();
				}catch(Exception e ){
					System.out.println(e.getMessage());
					anyErrors = true;
				}
				
				if (anyErrors){
					return false;
				}else{
					return true;
				}
				
			// añadir nuevo registro en la tabla de audios por defecto
			}else if(table.equals("DefaultAudioFiles")){
				
				// DefaultAudioFiles layout is name, format, language, path at indices 1 to 4, with
				// no text column.
				String name 	= (String) values[0][1];
				String format 	= (String) values[0][2];
				String language 	= (String) values[0][3];
				String path 	= (String) values[0][4];
				
				Boolean anyErrors = false;
				
				try{
					ContentValues newRegistry = new ContentValues();
					newRegistry.put("name", name);
					newRegistry.put("format",format);
					newRegistry.put("language",language);
					newRegistry.put("path",path);					
					db.insert(table, null, newRegistry);
					db.close();
				}catch(Exception e ){
					System.out.println(e.getMessage());
					anyErrors = true;
				}
				
				if(anyErrors){
					return false;
				}else{
					return true;
				}
			
			// añadir nuevo registro en la tabla de categorias
			}else if(table.equals("Categories")){
				
				String name 	= (String) values[0][1];
				String parent 	= (String) values[0][2];
				
				Boolean anyErrors = false;
				
				try{					
					ContentValues newRegistry = new ContentValues();
					newRegistry.put("name", name);
					// A null parent is left out of the row entirely, so the column takes whatever
					// the schema gives it instead of an explicit value.
					if(parent != null){
						newRegistry.put("parent", parent);
					}
					db.insert(table, null, newRegistry);
					db.close();
				}catch(Exception e ){
					System.out.println(e.getMessage());
					anyErrors = true;
				}
				
				if(anyErrors){
					return false;
				}else{
					return true;
				}
				
			}else if(table.equals("UsageEs")||table.equals("UsageEu")||table.equals("UsageEn")||table.equals("UsageZh")||table.equals("UsageSk")||table.equals("UsageCa") ){
				// The six Usage tables share the layout token then count, and count must be an
				// Integer. Their suffixes match the six language codes of the default audio files.
				String token 	= (String) values[0][1]; 
				Integer count 	= (Integer) values[0][2];
				
				Boolean anyErrors = false;
				
				try{
					ContentValues newRegistry = new ContentValues();
					newRegistry.put("token", token);
					newRegistry.put("count",count);
					db.insert(table, null, newRegistry);
					db.close();
				}catch(Exception e ){
					System.out.println(e.getMessage());
					anyErrors = true;
				}

				if(anyErrors){
					return false;
				}else{
					return true;
				}
			}else{
				// Unrecognised table names end here without writing to or closing the connection.
				return false;
			}
		}else{
			System.out.println("No hay conexión con la dabse de datos");
			return false;
		}
	}

	
	/**
	 * Arguments follow the SQLiteDatabase.query order: table, columns, selection, selectionArgs,
	 * groupBy, having, orderBy. Every cell is read with getString, so numeric columns come back as
	 * text; a query matching 3 rows over 2 columns yields a 3 by 2 array. An empty result, or any
	 * exception inside the query or read loop, yields null rather than an empty array.
	 */
	protected Object[][] select(Object [] ... values){
		
		String table 			= (String) values[0][0];
		// columns must be non-null, because its length sizes each row; a null here fails inside
		// the try and makes the method return null.
		String[] columns 		= (String[]) values[0][1];
		String WHERE			= (String) values[0][2];
		String[] conditions 	= (String[]) values[0][3] ;	
		String GROUP_BY			= (String) values[0][4];
		String HAVING			= (String) values[0][5];
		String ORDER_BY			= (String) values[0][6];

		if(this.db != null){
			Cursor c = null;
			Object[][] queryResult = null;			
			try{
				c = this.db.query(table,columns,WHERE,conditions,GROUP_BY,HAVING,ORDER_BY);
				int row = 0;
				if (c.moveToFirst()){
					// Sized from the cursor's row count, so row stays within bounds while
					// moveToNext walks every row.
					queryResult = new Object[c.getCount()][columns.length];
					do{
						for(int i=0; i < columns.length; i++){
							// Cursor column i lines up with columns[i] because the same array was
							// passed to query.
							queryResult[row][i] = c.getString(i);
						}
						row++;
					}while(c.moveToNext());
				}
				c.close();
				db.close();
			}catch(Exception e ){
				System.out.println(e.getMessage());
				queryResult = null;
				// c is still null if query itself threw, hence the check before closing.
				if(c != null){
					c.close();
				}
				db.close();
			}
			
			return queryResult;
		}else{
			System.out.println("No hay conexión con la dabse de datos");
			return null;
		}
	}
	
	
	
	/**
	 * Dispatches on action in values[0][1]; every action changes the rows whose id equals
	 * values[0][2] in the table named by values[0][0]. The toggle actions write 1 to add and 0 to
	 * remove. An unknown action returns false before the connection is checked or used.
	 */
	protected Boolean update(Object [] ... values){
		
		String table 		= (String) values[0][0];
		String action 		= (String) values[0][1];
		
		// Renombrar un objeto
		if(action.equals("rename")){

			Boolean anyErrors;

			if(this.db != null){
				try{
					// For example, {"SynthesizedFiles", "rename", "4", "News"} sets name to News
					// where id = 4.
					String selectedNameId 	= (String) values[0][2];
					String selectedName 	= (String) values[0][3];

					ContentValues updateRegisters = new ContentValues();
					updateRegisters.put("name",selectedName);

					// Actualiza el nombre del registro con el id seleccionado

					this.db.update(table,updateRegisters,"id = ?",new String[]{String.valueOf(selectedNameId)});
					this.db.close();
					anyErrors = false;
				}catch(Exception e ){
					System.out.println(e.getMessage());
					anyErrors = true;
				}

				if(anyErrors){
					return false;
				}else{
					return true;
				}
			}else{
				System.out.println("No hay conexión con la dabse de datos");
				return false;
			}
			// Favoritos

		}else if(action.equals("addToFavourites") || action.equals("removeFromFavourites")){

			Boolean anyErrors;
			String selectedNameId 	= (String) values[0][2];

			if(this.db != null){
				try{
					ContentValues updateRegisters = new ContentValues();
					// The add/remove pair maps to 1 or 0 in the favourite column; the same pattern
					// repeats below for the conversation and gesture columns.
					if(action.equals("addToFavourites")){
						updateRegisters.put("favourite",1);
					}else if(action.equals("removeFromFavourites")){
						updateRegisters.put("favourite",0);
					}
					this.db.update(table,updateRegisters,"id = ?",new String[]{String.valueOf(selectedNameId)});
					this.db.close();
					anyErrors = false;
				}catch(Exception e ){
					System.out.println(e.getMessage());
					anyErrors = true;
				}
				if(anyErrors){
					return false;
				}else{
					return true;
				}
			}else{
				System.out.println("No hay conexión con la dabse de datos");
				return false;
			}
			
			// Modo conversacion
			
		}else if(action.equals("addToConversationMode") || action.equals("removeFromConversationMode")){

			Boolean anyErrors;
			String selectedNameId 	= (String) values[0][2];

			if(this.db != null){
				try{
					ContentValues updateRegisters = new ContentValues();
					if(action.equals("addToConversationMode")){
						updateRegisters.put("conversation",1);
					}else if(action.equals("removeFromConversationMode")){
						updateRegisters.put("conversation",0);
					}
					this.db.update(table,updateRegisters,"id = ?",new String[]{String.valueOf(selectedNameId)});
					this.db.close();
					anyErrors = false;
				}catch(Exception e ){
					System.out.println(e.getMessage());
					anyErrors = true;
				}
				if(anyErrors){
					return false;
				}else{
					return true;
				}
			}else{
				System.out.println("No hay conexión con la dabse de datos");
				return false;
			}
			
			// Gestos
			
		}else if(action.equals("addToGestures") || action.equals("removeFromGestures")){

			Boolean anyErrors;
			String selectedNameId 	= (String) values[0][2];

			if(this.db != null){
				try{
					ContentValues updateRegisters = new ContentValues();
					if(action.equals("addToGestures")){
						updateRegisters.put("gesture",1);
					}else if(action.equals("removeFromGestures")){
						updateRegisters.put("gesture",0);
					}
					this.db.update(table,updateRegisters,"id = ?",new String[]{String.valueOf(selectedNameId)});
					this.db.close();
					anyErrors = false;
				}catch(Exception e ){
					System.out.println(e.getMessage());
					anyErrors = true;
				}
				if(anyErrors){
					return false;
				}else{
					return true;
				}
			}else{
				System.out.println("No hay conexión con la dabse de datos");
				return false;
			}
		}else if(action.equals("updateUsage")){
			// Unlike the other actions, updateUsage expects the id as an Integer, which
			// String.valueOf turns into the text bound to the placeholder. The new count replaces
			// the stored value instead of being added to it.
			Integer id	= (Integer) values[0][2];
			Integer Count 		= (Integer) values[0][3];
			
			Boolean anyErrors;

			if(this.db != null){
				try{
					ContentValues updateRegisters = new ContentValues();
					updateRegisters.put("count",Count);
					this.db.update(table,updateRegisters,"id = ?",new String[]{String.valueOf(id)});
					this.db.close();
					anyErrors = false;
				}catch(Exception e ){
					System.out.println(e.getMessage());
					anyErrors = true;
				}
				if(anyErrors){
					return false;
				}else{
					return true;
				}
			}else{
				System.out.println("No hay conexión con la dabse de datos");
				return false;
			}
			
		}else{
			return false;
		}
	}


	/**
	 * values[0][1] is either an id, matched against the id column, or "*", which passes a null
	 * where clause and removes every row of the table. A null id throws inside the try and gives
	 * false.
	 */
	protected Boolean delete(Object [] ... values){
		
		String table 		= (String) values[0][0];
				
		if(this.db != null){
			Boolean anyErrors;
			try{
				String selectedId	= (String) values[0][1]; 
				if(selectedId.equals("*")){
					this.db.delete(table,null,null);
					this.db.close();
				}else{
					// Elimina el registro con el id seleccionado
					this.db.delete(table,"id = ?",new String[]{selectedId});
					this.db.close();
				}
				anyErrors = false;
			}catch(Exception e ){
				System.out.println(e.getMessage());
				anyErrors = true;
			}
			if(anyErrors){
				return false;
			}else{
				return true;
			}
		}else{
			System.out.println("No hay conexión con la dabse de datos");
			return false;
		}

	}
}
