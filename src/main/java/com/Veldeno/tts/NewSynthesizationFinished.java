/*
 * Shows the result of a finished text-to-speech synthesis and lets the user play, save or discard
 * the temporary audio file. onCreate reads the language, format, text and temp folder from the
 * launching intent and the default audio folder from the Preferences table. Saving asks for a
 * name, then lets the user walk down the category tree, picks a fresh UUID and asks
 * FileManipulator to copy the temp file. The copy finishes in fileManipulatorFinished, which
 * inserts the SynthesizedFiles row. The id, name and parent fields must therefore be set before
 * the copy is started.
 */
package com.Veldeno.tts;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Registered as the FileManipulator delegate, so both copy and delete results come back through
 * fileManipulatorFinished.
 */
public class NewSynthesizationFinished extends Activity implements FileManipulatorResponse {
	
	Bundle bundle;
	
	String selectedLanguage;
	String selectedFormat;
	String selectedText;
	
	String defaultAudioPath;
	String defaultTempAudioPath;
	
	DatabaseManipulator db;
	FileManipulator fileManipulator;
	/**
	 * Reused by every select; the code treats null as "no matching rows".
	 */
	Object[][] queryResult;
	
	EditText newFileName;
	
	/**
	 * Maps each displayed category name to its id. The "Current category" entry maps to the id of
	 * the level being listed, or null at the top level.
	 */
	Map<String, String> nameCategories = new LinkedHashMap<String, String>();
	/**
	 * Spinner contents, kept in the same order as nameCategories with "Current category" always
	 * first.
	 */
	List<String> categories = new ArrayList<String>();
	
	String selectedFileName;
	/**
	 * dbFileId, dbFileName and dbFileParent are filled in just before a copy starts and are read
	 * back when it completes.
	 */
	String dbFileId;
	String dbFileName;
	String dbFileParent;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_new_synthesization_finished);
	    
	    Button playSynthesization = (Button)findViewById(R.id.play_synthesization);
	    Button saveSynthesization = (Button)findViewById(R.id.save_synthesization);
	    Button discardSynthesization = (Button)findViewById(R.id.discard_synthesization);
	    
        // Expects the four string extras below. The temp path is concatenated directly with a file
        // name, so it must end with a separator.
        bundle = getIntent().getExtras();
        selectedLanguage = bundle.getString("SELECTED_LANGUAGE");
        selectedFormat = bundle.getString("SELECTED_FORMAT");
        selectedText  = bundle.getString("SELECTED_TEXT");
        defaultTempAudioPath = bundle.getString("DEFAULT_TEMP_AUDIO_PATH");
        
        db = new DatabaseManipulator(this);
		queryResult = db.select(new Object[][]{new Object[]{"Preferences", new String[]{"value"}, "name=?", new String[]{"defaultAudioPath"}, null, null, null}});
		// Takes the first column of the first row, so at least one "defaultAudioPath" preference
		// row is required.
		defaultAudioPath = (String) queryResult[0][0];
	    
	    // For example, a temp path "/tmp/tts/" and format "wav" give "/tmp/tts/temp.wav". The
	    // value is final so the anonymous listeners can capture it.
	    final String tempAudioFile = defaultTempAudioPath + "temp." + selectedFormat;
	    
	    playSynthesization.setOnClickListener(new View.OnClickListener() {
	    	
			@Override
			public void onClick(View v) {
				Player player = new Player();
		        player.execute(tempAudioFile);
			}
			
		});
	    
	    saveSynthesization.setOnClickListener(new View.OnClickListener() {
	    	
			@SuppressLint("InflateParams")
			@Override
			public void onClick(View v) {
				
				final CustomDialog customDialog = new CustomDialog(NewSynthesizationFinished.this);
				customDialog.color = getResources().getColor(R.color.marine);
				
				LayoutInflater inflater = getLayoutInflater();
				View alertView = inflater.inflate(R.layout.dialog_edit_text_marine, null);
				
				newFileName = (EditText) alertView.findViewById(R.id.newFileName);
				// The synthesized text is shown only as a hint. An empty entry falls back to that
				// text on Accept.
				newFileName.setHint(selectedText);
				
				customDialog.setView(alertView);
				
				customDialog.setButton("Accept", new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int id) {
						
						selectedFileName = newFileName.getText().toString();
						
						if(selectedFileName.equals("")) {
							
							selectedFileName = selectedText;
							
						}
						
						// Closes the name dialog before the category step, which either saves at
						// once or opens a second dialog.
						dialog.cancel();
						
						/***********************************/
						/* Start CategoryDialogs *********/
						/**********************/
						
						nameCategories = new LinkedHashMap<String, String>();
						// Both collections are rebuilt on every Accept, so categories from an
						// earlier visit do not accumulate.
						categories = new ArrayList<String>();
						// Null marks the top level, so saving with this entry selected stores no
						// parent.
						nameCategories.put("Current category", null);
						categories.add("Current category");
						
						db = new DatabaseManipulator(NewSynthesizationFinished.this);
						// Only root categories, those without a parent, are listed first.
						queryResult = db.select(new Object[][]{new Object[]{"Categories", new String[]{"name", "id"}, "parent IS NULL", new String[]{}, null, null, null}});
						
						if(queryResult != null) {
							
							for(Object[] row : queryResult) {
								nameCategories.put((String) row[0], (String) row[1]);
								categories.add((String) row[0]);
							}
							
						}
						
						// No categories exist: save directly without asking
						if(categories.size() == 1) {
							
							fileManipulator = new FileManipulator();
							fileManipulator.delegate = NewSynthesizationFinished.this;
							
							dbFileName = selectedFileName;
							Boolean idExist = true;
							
							// Draws random UUIDs until a select on SynthesizedFiles finds no row
							// with that id. A null result means the id is free.
							while(idExist) {
								
								dbFileId = UUID.randomUUID().toString();
								
								db = new DatabaseManipulator(NewSynthesizationFinished.this);
								queryResult = db.select(new Object[][]{new Object[]{"SynthesizedFiles", new String[]{"name"}, "id=?", new String[]{dbFileId}, null, null, null}});
								
								if(queryResult == null) {
									
									idExist = false;
									
								}
								
							}
							
							dbFileParent = null;
							
							// Shards files into two folder levels taken from the first two id
							// characters. For example, id "3f9c…" under "/audio/" gives
							// "/audio/3/f/".
							String audioPath = defaultAudioPath + dbFileId.substring(0, 1) + "/" + dbFileId.substring(1, 2) + "/";
							
							// The first row names the operation. The second passes the temp file's
							// base name, format and folder, followed by the new id, format and
							// sharded target folder.
							Object[][] paramsFileManipulator = new Object[][]{new Object[]{"copyFile"}, new Object[]{"temp", selectedFormat, defaultTempAudioPath, dbFileId, selectedFormat, audioPath}};
							
    	                    fileManipulator.execute(paramsFileManipulator);
					    	
							// Skips the category dialog, since with no categories the file is
							// stored with a null parent.
							return;
							
						}
						
						final CustomDialog customDialog = new CustomDialog(NewSynthesizationFinished.this);
						customDialog.color = getResources().getColor(R.color.marine);
						
						LayoutInflater inflater = getLayoutInflater();
						View alertView = inflater.inflate(R.layout.dialog_options_select_marine, null);
						
						TextView textTitle = (TextView) alertView.findViewById(R.id.text_view);
						textTitle.setText("Select the category to save:");
					
						final Spinner listCategories = (Spinner) alertView.findViewById(R.id.listCopiesSaved);
						ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(NewSynthesizationFinished.this, android.R.layout.simple_spinner_item, categories);
						spinnerArrayAdapter.setDropDownViewResource(R.layout.new_synthesis_spinner_dropdown_item);
						
						listCategories.setAdapter(spinnerArrayAdapter);
						// Each pick other than "Current category" replaces the list with that
						// category's children, so the user descends one level per pick. Picking
						// "Current category" changes nothing.
						listCategories.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
							
							public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
								
								String selectedItem = listCategories.getSelectedItem().toString();
								// Read before the collections are replaced, because the new map no
								// longer contains the chosen name.
								String parentId = nameCategories.get(selectedItem);
								
								// Descend into the chosen category and list its subcategories
								if(!listCategories.getSelectedItem().toString().equals("Current category")) {

									nameCategories = new LinkedHashMap<String, String>();
									categories = new ArrayList<String>();
									// "Current category" now stands for the category just chosen,
									// so saving on it files the audio there.
									nameCategories.put("Current category", parentId);
									categories.add("Current category");
									
									db = new DatabaseManipulator(NewSynthesizationFinished.this);
									// For a category with no children the result is null, and the
									// spinner then shows only "Current category".
									queryResult = db.select(new Object[][]{new Object[]{"Categories", new String[]{"name", "id"}, "parent=?", new String[]{parentId}, null, null, null}});
								
									if(queryResult != null) {
									
										for(Object[] row : queryResult) {
											nameCategories.put((String) row[0], (String) row[1]);
											categories.add((String) row[0]);
										}
									
									}
									
									ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(NewSynthesizationFinished.this, android.R.layout.simple_spinner_item, categories);
									spinnerArrayAdapter.setDropDownViewResource(R.layout.new_synthesis_spinner_dropdown_item);
									// Setting a new adapter resets the selection to position 0,
									// "Current category", so the descent stops until the user
									// picks again.
									listCategories.setAdapter(spinnerArrayAdapter);
									
								}
								
							}
							
							public void onNothingSelected(AdapterView<?> parent) {
							
							}
							
						});
						
						customDialog.setView(alertView);
						
						customDialog.setButton("Accept", new DialogInterface.OnClickListener() {
							
							public void onClick(DialogInterface dialog, int id) {
    	                    	
								// Uses the spinner's current item, which after a descent is looked
								// up in the rebuilt map.
								String selectedItem = listCategories.getSelectedItem().toString();
								
								fileManipulator = new FileManipulator();
								fileManipulator.delegate = NewSynthesizationFinished.this;
								
								dbFileName = selectedFileName;
								Boolean idExist = true;
								
								while(idExist) {
									
									dbFileId = UUID.randomUUID().toString();
									
									db = new DatabaseManipulator(NewSynthesizationFinished.this);
									queryResult = db.select(new Object[][]{new Object[]{"SynthesizedFiles", new String[]{"name"}, "id=?", new String[]{dbFileId}, null, null, null}});
									
									if(queryResult == null) {
										
										idExist = false;
										
									}
									
								}
								
								// Resolves the chosen name to its category id. "Current category"
								// resolves to the level currently listed, which is null at the
								// root.
								dbFileParent = nameCategories.get(selectedItem);
								
								String audioPath = defaultAudioPath + dbFileId.substring(0, 1) + "/" + dbFileId.substring(1, 2) + "/";
								
								Object[][] paramsFileManipulator = new Object[][]{new Object[]{"copyFile"}, new Object[]{"temp", selectedFormat, defaultTempAudioPath, dbFileId, selectedFormat, audioPath}};
								
    	                    	fileManipulator.execute(paramsFileManipulator);

							}
							
						});
						
						customDialog.setButton2("Cancel", new DialogInterface.OnClickListener() {
				              public void onClick(DialogInterface dialog, int id) {
				                  dialog.cancel();
				                  return;
				              }
				          });
						
						customDialog.show();
						
						// getButton returns the buttons only after show(), which is why styling
						// follows show.
						Button bp = customDialog.getButton(AlertDialog.BUTTON_POSITIVE);
						Button bn = customDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
						
						// Styling is skipped if either button is missing.
						if(bp != null && bn != null) {
							
							bp.setBackgroundDrawable(getResources().getDrawable(R.xml.button_marine_style_alert));
							bp.setTextColor(getResources().getColor(R.color.editTextGray));
							bn.setBackgroundDrawable(getResources().getDrawable(R.xml.button_marine_style_alert));
							bn.setTextColor(getResources().getColor(R.color.editTextGray));
							
						}

						/***********************************/
						/* End CategoryDialogs *********/
						/**********************/
						
						
					}
					
				});
				
				customDialog.setButton2("Cancel", new DialogInterface.OnClickListener() {
		              public void onClick(DialogInterface dialog, int id) {
		                  dialog.cancel();
		                  return;
		              }
		          });
				
				customDialog.show();
				
				Button bp = customDialog.getButton(AlertDialog.BUTTON_POSITIVE);
				Button bn = customDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
				
				if(bp != null && bn != null) {
					
					bp.setBackgroundDrawable(getResources().getDrawable(R.xml.button_marine_style_alert));
					bp.setTextColor(getResources().getColor(R.color.editTextGray));
					bn.setBackgroundDrawable(getResources().getDrawable(R.xml.button_marine_style_alert));
					bn.setTextColor(getResources().getColor(R.color.editTextGray));
					
				}

			}
			
		});
	    
	    discardSynthesization.setOnClickListener(new View.OnClickListener() {
	    	
			@Override
			public void onClick(View v) {
				
				AlertDialog.Builder builder = new AlertDialog.Builder(NewSynthesizationFinished.this);
 
		    	builder.setMessage("Are you sure?")
		           .setTitle("Confirm")
		           .setPositiveButton("Accept", new DialogInterface.OnClickListener() {
		              
		              public void onClick(DialogInterface dialog, int id) {
		                  dialog.cancel();
		                  
		                  fileManipulator = new FileManipulator();
 	                	  fileManipulator.delegate = NewSynthesizationFinished.this;
 	                	  
 	                	  // Deletes the temp file using the same base name "temp", format and
 	                	  // folder that playback uses.
 	                	  Object[][] paramsFileManipulator = new Object[][]{new Object[]{"deleteFile"}, new Object[]{"temp", selectedFormat, defaultTempAudioPath}};
 	                	  
     	                  fileManipulator.execute(paramsFileManipulator);
		              }
		           })
		           .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		              
		              public void onClick(DialogInterface dialog, int id) {
		                  dialog.cancel();
		                  return;
		              }
		            });
		    	
		    	builder.create();
		    	builder.show();
				
			}
			
		});
		
	}
	
	/**
	 * Called when a FileManipulator task ends. A successful delete returns to MainActivity. A
	 * successful copy inserts the database row and opens SynthesizedFiles. Failures are only
	 * printed.
	 */
	public void fileManipulatorFinished(Boolean result, String methodInvoked, String uid) {
		
		if(result) {
			
			if(methodInvoked.equals("deleteFile")) {
				
				Intent intent_main_activity = new Intent(this, MainActivity.class);
	    		startActivity(intent_main_activity);
	    		
			} else if(methodInvoked.equals("copyFile")) {

				db = new DatabaseManipulator(this);
				// Row values in order are the id, name, format, language, parent category id
				// (possibly null) and the synthesized text, all taken from the fields set before
				// the copy.
				boolean dbResult = db.insert(new Object[][]{new Object[]{"SynthesizedFiles", dbFileId, dbFileName, selectedFormat, selectedLanguage, dbFileParent, selectedText}});
				
				// If the insert fails, the activity stays open and shows a toast.
				if(dbResult) {
					
					Intent intent_synthesized_files = new Intent(this, SynthesizedFiles.class);
		    		startActivity(intent_synthesized_files);

				} else {
				
					System.out.println("Error creando el archivo en la base de datos");
					Toast.makeText(getApplicationContext(), "Error creando el archivo en la base de datos", Toast.LENGTH_SHORT).show();
					
				}
				
			}
			
		} else {

			if(methodInvoked.equals("deleteFile")) {
				
				System.out.println("Error deleting file");
				
			} else if(methodInvoked.equals("copyFile")) {
				
				System.out.println("Error copying file");
				
			}
			
		}
	
	}
	
	public void playGestures() {

		Intent intent_play_gestures = new Intent(this, PlayGestures.class);
		// Started with request code 1.
		startActivityForResult(intent_play_gestures, 1);
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.home, menu);
	    return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// Handled items report true. Anything else is passed to the superclass, which decides the
		// return value.
		boolean returnValue = true;
		
	    switch (item.getItemId()) {
	        case R.id.home:
	        	Intent intent_main_activity = new Intent(this, MainActivity.class);
	    		startActivity(intent_main_activity);
	            break;
	        case R.id.play_gesture:
		    	playGestures();
	            break;
	        default:
	            returnValue = super.onOptionsItemSelected(item);
	            break;
	    }
	    
	    return returnValue;
	    
	}
	
}
