/*
 * Browses saved synthesized audio files and category folders kept in the database, one folder
 * level at a time, and lets the user play, rename, delete, flag or inspect each file and rename,
 * delete or add folders. The folder being shown is held in parent, with null meaning the top
 * level; goIntoFolder and the two back controls change it and then call loadFiles, which rebuilds
 * every name-to-id map, the lists the adapters show, and the container heights. Popup menus act on
 * the row opened last, recorded in originFileName and selectedItemId for files or
 * originCategoryName and selectedCategoryNameId for folders, and most actions end by reloading.
 * Deleting a file runs through FileManipulator, whose callback then removes the database row,
 * while gestures in the shared GestureLibrary are kept in step with files by display name.
 */
package com.Veldeno.tts;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.gesture.Gesture;
import android.gesture.GestureLibrary;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Also acts as the FileManipulator delegate, so the outcome of a file deletion arrives in
 * fileManipulatorFinished on this activity.
 */
public class SynthesizedFiles extends Activity implements FileManipulatorResponse {
	/**
	 * A single Player is kept for the activity; playSelectedSynthesization hands it the full path
	 * of the audio file to play.
	 */
	Player player = new Player();
	ViewsModel viewsModel = new ViewsModel();
	/**
	 * Replaced by a new DatabaseManipulator before each select, insert, update or delete rather
	 * than being reused.
	 */
	DatabaseManipulator db;
	/**
	 * Shared buffer for select results; each query overwrites it, and a null result is handled as
	 * no rows.
	 */
	Object[][] queryResult;
	LinearLayout backLinearLayout;
	String uidSynthesizedFiles;
	String uidFavouriteFiles;
	String uidConversationModeFiles;
	String uidGestureFiles;
	String uidFolders;
	/**
	 * These three flags are set by showOptionsMenu for the row whose menu was opened, and the menu
	 * handlers read them, so they describe the last row whose menu was shown.
	 */
	boolean conversationModeFile;
	boolean favouriteFile;
	boolean gestureFile;
	/**
	 * Display name of the chosen file, taken from the row view's tag; it is the key into
	 * nameSynthesizedFiles and the name gestures are stored under.
	 */
	public String originFileName;
	/**
	 * Id that the display name maps to, used to build the audio file path for playback.
	 */
	public String realFileName;
	/**
	 * Id of the file the popup menu acts on; rename, delete, flag updates and the Information
	 * dialog all key on it.
	 */
	public String selectedItemId;
	public String selectedFileName;
	public String selectedCategoryName;
	public String selectedCategoryNameId;
	public String originCategoryName;
	/**
	 * Each becomes true once a measured row height has replaced the default for its list, so
	 * onWindowFocusChanged measures each list only once per activity.
	 */
	Boolean firstCreateFiles = false;
	Boolean firstCreateCategories = false;
	
	/**
	 * Starting guess in pixels for one row; a list's container height is its row count times this
	 * until onWindowFocusChanged measures a real row.
	 */
	int audioHeight = 100;
	int categorieHeight = 100;

	/**
	 * Display name to id for files in the current folder; because names are keys, two files with
	 * the same name in one folder keep only the id of the later row.
	 */
	Map<String, String> nameSynthesizedFiles;
	/**
	 * Format, language and text maps are keyed by id, not by name, so lookups first go through
	 * nameSynthesizedFiles.
	 */
	Map<String, String> formatSynthesizedFiles;
	Map<String, String> languageSynthesizedFiles;
	Map<String, String> textSynthesizedFiles;
	/**
	 * Name-to-id maps for flagged files; showOptionsMenu reads only the matching name lists below.
	 */
	Map<String, String> nameFavouriteFiles;
	Map<String, String> nameConversationModeFiles;
	Map<String, String> nameGestureFiles;
	/**
	 * Folder display name to category id, for the folders inside the current parent.
	 */
	Map<String, String> nameCategories;
	/**
	 * Display names in query order, which is the data the adapters show; the size of each list
	 * also sets its container height.
	 */
	ArrayList<String> synthesizedFiles;
	ArrayList<String> conversationModeFiles;
	ArrayList<String> favouriteFiles;
	ArrayList<String> gestureFiles;
	ArrayList<String> categories;
	ListView listViewFiles = null;
	ListView listViewCategories = null;
	
	/**
	 * Id of the folder being shown, or null at the top level; every query in loadFiles and every
	 * new folder in addNewFolder uses it.
	 */
	String parent;
	LinearLayout listCategoriesLayout;
	LinearLayout listSynthesizedFilesLayout;
	TextView textView;
	/**
	 * Maps language display names to language codes; the Information dialog searches it by value
	 * to turn a stored code back into a name.
	 */
	final Map<String, String> synthesizationLanguages = viewsModel.synthesizationLanguages();
	/**
	 * Audio root; a file sits under two subfolders named after the first and second characters of
	 * its id, so id ab12 with format wav is read from .../audio/a/b/ab12.wav, and ids need at
	 * least two characters.
	 */
	String savedFilesPath = "sdcard/Android/data/com.Veldeno.tts/savedFiles/audio/";
	
	/**
	 * Binds the views, wires both back controls to the same step up one level, and then shows the
	 * top level because parent starts out null.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_synthesized_files);
       
        backLinearLayout = (LinearLayout) findViewById(R.id.back_linear_layout);
		listViewCategories = (ListView) findViewById(R.id.list_categories);
		listCategoriesLayout = (LinearLayout) findViewById(R.id.list_categories_layout);
		listSynthesizedFilesLayout = (LinearLayout) findViewById(R.id.list_synthesized_files_layout);
		listViewFiles = (ListView) findViewById(R.id.list_synthesized_files);
		textView = (TextView) findViewById(R.id.empty);
		ImageButton backButton = (ImageButton) findViewById(R.id.back_button);
		Button backButtonText = (Button) findViewById(R.id.back_button_text);
		
		// Looks up the parent column of the folder being shown and makes it the new parent, so the
		// view moves up one level; a null column returns to the top level, and with no row
		// returned parent stays as it was.
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				db = new DatabaseManipulator(SynthesizedFiles.this);
				queryResult = db.select(new Object[][] { { "Categories", new String[] { "parent" }, "id=?", new String[] { parent }, null, null, null } });
	 	        if (queryResult != null) {
	 	        	for (Object[] row : queryResult) {
	 	        		parent = (String) row[0];
	 	        	}	    
	 	        }
	 	        loadFiles();
			}

		});
		// Does the same as the image button so that either the icon or the text moves up a level.
		backButtonText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				db = new DatabaseManipulator(SynthesizedFiles.this);
				queryResult = db.select(new Object[][] { { "Categories", new String[] { "parent" }, "id=?", new String[] { parent }, null, null, null } });
	 	        if (queryResult != null) {
	 	        	for (Object[] row : queryResult) {
	 	        		parent = (String) row[0];
	 	        	}	    
	 	        }
	 	        loadFiles();
			}

		});

        loadFiles();
	}
	
	/**
	 * The row tag holds the display name, which maps to the id; the id gives the format and the
	 * two-level folder before the full path is passed to the player.
	 */
	public void playSelectedSynthesization(View view) {
		originFileName = (String) view.getTag();
		realFileName = nameSynthesizedFiles.get(originFileName);

		String format = formatSynthesizedFiles.get(realFileName);
		String dataSource = savedFilesPath +
				realFileName.substring(0, 1) + "/" +
				(realFileName.substring(1, 2)) + "/" +
				realFileName + "." + format;
		player.execute(dataSource);
	}
	
	/**
	 * The tag holds the folder's display name; its id becomes the new parent and the lists reload
	 * for that folder.
	 */
	public void goIntoFolder(View view) {
		originCategoryName = (String) view.getTag();
		parent = nameCategories.get(originCategoryName);
		loadFiles();
	}

	/**
	 * Records which row was opened, works out from the name lists which flags it has, and relabels
	 * the toggle items so one menu entry can either add or remove.
	 */
	public void showOptionsMenu(View view) {
		
		originFileName = (String) view.getTag();
		selectedItemId = nameSynthesizedFiles.get(originFileName);
		PopupMenu popupMenu = new PopupMenu(this, view);
		popupMenu.getMenuInflater().inflate(R.menu.manipulation_synthesized_file, popupMenu.getMenu());
		
		// Reset first because these are fields and would otherwise keep the values of the
		// previously opened row.
		conversationModeFile = false;
		favouriteFile = false;
		gestureFile = false;

		// The lists are only null before the first loadFiles; membership is tested by display
		// name, not by id.
		if (conversationModeFiles != null) {
			for (String fileName : conversationModeFiles) {
				if (fileName.equals(originFileName)) {
					conversationModeFile = true;
				}
			}
		}
		if (favouriteFiles != null) {
			for (String fileName : favouriteFiles) {
				if (fileName.equals(originFileName)) {
					favouriteFile = true;
				}
			}
		}
		if (gestureFiles != null) {
			for (String fileName : gestureFiles) {
				if (fileName.equals(originFileName)) {
					gestureFile = true;
				}
			}
		}
		// Changing the title is what switches the action, because onMenuItemClick dispatches on
		// the title text rather than the item id.
		if (conversationModeFile) {
			popupMenu.getMenu().findItem(R.id.add_file_to_conversation_mode)
			.setTitle("Remove from conversation mode");
		}
		if (favouriteFile) {
			popupMenu.getMenu().findItem(R.id.add_file_to_favourites).setTitle("Remove from favourites");
		}
		if (gestureFile) {
			popupMenu.getMenu().findItem(R.id.add_file_to_gestures_library).setTitle("Delete gesture");
		}

		popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@SuppressLint("InflateParams")
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				AlertDialog.Builder builder;
				LayoutInflater inflater;
				View alertView;
				// Each branch compares the clicked title with a fixed string, so these strings
				// must match the menu resource and the relabelled titles exactly.
				if (item.getTitle().equals("Rename")) {
					
					final CustomDialog customDialog = new CustomDialog(SynthesizedFiles.this);
					customDialog.color = getResources().getColor(R.color.sky);
					
					inflater = getLayoutInflater();
					alertView = inflater.inflate(R.layout.dialog_edit_text_sky,
							null);
					customDialog.setView(alertView);
					customDialog.setButton("Accept", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							// Only the empty string is refused; a name made of spaces is accepted
							// and written to the row.
							EditText newFileNameView = (EditText) alertView.findViewById(R.id.newFileName);
							selectedFileName = newFileNameView.getText().toString();
							if (selectedFileName.equals("")) {
								Toast.makeText(getApplicationContext(), "You must enter a valid file name",
										Toast.LENGTH_SHORT).show();
							} else {
								dialog.cancel();
								// Gestures are stored under the file's display name, so a gesture
								// file first has its first gesture moved from the old name to the
								// new one and the library saved.
								if (gestureFile) {
									GestureLibrary store = GestureBuilder.getStore();
									ArrayList<Gesture> gesture = store.getGestures(originFileName);
									// With no gesture stored under the old name, only the row is renamed.
									if (gesture != null) {
										store.removeGesture(originFileName, gesture.get(0));
										store.addGesture(selectedFileName, gesture.get(0));
										store.save();
									}
								}
								// The row is renamed by id, and the list reloads only when the
								// update reports success; otherwise a toast is shown and a message
								// printed.
								db = new DatabaseManipulator(SynthesizedFiles.this);
								boolean dbResult = db.update(new Object[][] { { "SynthesizedFiles", "rename", selectedItemId, selectedFileName } });
		
								if (dbResult) {
									loadFiles();
								} else {
									Toast.makeText(getApplicationContext(), "Error renaming file",
											Toast.LENGTH_SHORT).show();
									System.out.println("Error cambiando el nombre de archivo");
								}
							}
						}
					});
					customDialog.setButton2("Cancel", new DialogInterface.OnClickListener() {
			               public void onClick(DialogInterface dialog, int id) {
									dialog.cancel();
			               }
			    });
		            
		            customDialog.show();
		            
		            // Dialog buttons only exist after show(), so styling follows it, and the null
		            // check skips styling when either button is missing.
		            Button bp = customDialog.getButton(CustomDialog.BUTTON_POSITIVE);
		            Button bn = customDialog.getButton(CustomDialog.BUTTON_NEGATIVE);
					if (bp != null && bn != null) {
						bp.setBackgroundDrawable(getResources().getDrawable(R.xml.button_sky_style_alert));
						bp.setTextColor(getResources().getColor(R.color.editTextGray));
						bn.setBackgroundDrawable(getResources().getDrawable(R.xml.button_sky_style_alert));
						bn.setTextColor(getResources().getColor(R.color.editTextGray));
					}
		            
				} else if (item.getTitle().equals("Delete")) {
					
					final CustomDialog customDialog = new CustomDialog(SynthesizedFiles.this);
					customDialog.color = getResources().getColor(R.color.sky);
		            customDialog.setTitle("Confirm");
		            customDialog.setMessage("Are you sure?");
		            customDialog.setButton("Accept", new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int id) {
		    					dialog.cancel();
								// The gesture is removed at once, while the file removal below
								// runs through FileManipulator and the database row goes only in
								// its callback.
								if (gestureFile) {
									GestureLibrary store = GestureBuilder.getStore();
									ArrayList<Gesture> gesture = store.getGestures(originFileName);
									// With no gesture stored under this name, only the file and its
									// row go.
									if (gesture != null) {
										store.removeGesture(originFileName, gesture.get(0));
										store.save();
									}
								}

								// Setting the delegate before execute makes
								// fileManipulatorFinished receive the outcome, which then deletes
								// the row for selectedItemId.
								FileManipulator fileManipulator = new FileManipulator();
			
								fileManipulator.delegate = SynthesizedFiles.this;
								// The params hold the operation name, then the id, the format and
								// the folder path; for id ab12 the folder is .../audio/a/b/, with
								// the file name built from id and format.
								String format = formatSynthesizedFiles.get(selectedItemId);
								String path = savedFilesPath +
										selectedItemId.substring(0, 1) + "/" +
										(selectedItemId.substring(1, 2)) + "/";

								Object[][] params = { { "deleteFile" }, { selectedItemId, format, path } };
								fileManipulator.execute(params);
	
		                }
		            });
		            customDialog.setButton2("Cancel", new DialogInterface.OnClickListener() {
		               public void onClick(DialogInterface dialog, int id) {
		               			dialog.cancel();
		               }
		            });
		            
		            customDialog.show();

		            Button bp = customDialog.getButton(CustomDialog.BUTTON_POSITIVE);
		            Button bn =  customDialog.getButton(CustomDialog.BUTTON_NEGATIVE);
		            // The message view is recoloured along with the buttons so the dialog text
		            // matches the styled buttons.
		            TextView msgTxt = (TextView) customDialog.findViewById(android.R.id.message);

					if (bp != null && bn != null) {
						bp.setBackgroundDrawable(getResources().getDrawable(R.xml.button_sky_style_alert));
						bp.setTextColor(getResources().getColor(R.color.editTextGray));
						bn.setBackgroundDrawable(getResources().getDrawable(R.xml.button_sky_style_alert));
						bn.setTextColor(getResources().getColor(R.color.editTextGray));
						msgTxt.setTextColor(getResources().getColor(R.color.editTextGray));
					}

				} else if (item.getTitle().equals("Add to favourites")) {
					// Flag changes are written by id; reloading refreshes the flag lists so the
					// next menu for this row shows the opposite label.
					db = new DatabaseManipulator(SynthesizedFiles.this);
					boolean dbResult = db.update(new Object[][] { { "SynthesizedFiles", "addToFavourites", selectedItemId } });

					if (dbResult) {
						Toast.makeText(getApplicationContext(),
								"Synthesization has been added to Favourites",
								Toast.LENGTH_SHORT).show();
						loadFiles();

					} else {
						Toast.makeText(getApplicationContext(),	"Error adding file to Favourites",
								Toast.LENGTH_SHORT).show();
						System.out.println("Error añadiendo archivo a Favoritos");
					}
				} else if (item.getTitle().equals("Remove from favourites")) {
					// Clears the favourite flag by id and reloads so the menu offers adding again.
					db = new DatabaseManipulator(SynthesizedFiles.this);
					boolean dbResult = db.update(new Object[][] { { "SynthesizedFiles", "removeFromFavourites", selectedItemId } });

					if (dbResult) {
						Toast.makeText(getApplicationContext(),
								"Synthesization has been removed from Favourites",
								Toast.LENGTH_SHORT).show();
						loadFiles();

					} else {
						Toast.makeText(getApplicationContext(), "Error removing file from Favourites",
								Toast.LENGTH_SHORT).show();
						System.out.println("Error eliminando el archivo de Favoritos");
					}
				} else if (item.getTitle().equals("Add to conversation mode")) {
					// Sets the conversation flag by id; the list and flag state come back from
					// loadFiles on success.
					db = new DatabaseManipulator(SynthesizedFiles.this);
					boolean dbResult = db.update(new Object[][] { { "SynthesizedFiles", "addToConversationMode", selectedItemId } });

					if (dbResult) {
						Toast.makeText(getApplicationContext(),
								"Synthesization has been added to Conversation Mode",
								Toast.LENGTH_SHORT).show();
						loadFiles();

					} else {
						Toast.makeText(getApplicationContext(), "Error adding file to Conversation Mode",
								Toast.LENGTH_SHORT).show();
						System.out.println("Error añadiendo archivo al modo conversación");
					}
				} else if (item.getTitle().equals("Remove from conversation mode")) {
					// Clears the conversation flag by id and reloads so the menu offers adding
					// again.
					db = new DatabaseManipulator(SynthesizedFiles.this);
					boolean dbResult = db.update(new Object[][] { { "SynthesizedFiles", "removeFromConversationMode", selectedItemId } });

					if (dbResult) {
						Toast.makeText(getApplicationContext(),
								"Synthesization has been removed from Conversation Mode",
								Toast.LENGTH_SHORT).show();
						loadFiles();

					} else {
						Toast.makeText(getApplicationContext(),	"Error removing file from Conversation Mode",
								Toast.LENGTH_SHORT).show();
						System.out.println("Error eliminando el archivo del Modo Conversación");
					}
				} else if (item.getTitle().equals("Add gesture")) {
					// Passes both the id and the display name to CreateGesture; onActivityResult
					// reloads afterwards whatever result code comes back.
					Bundle b =   new Bundle();
			 		Intent intent_create_gesture = new Intent(SynthesizedFiles.this, CreateGesture.class);

			 		b.putString("selectedItemId", selectedItemId);
			 		b.putString("originFileName", originFileName);
			 		intent_create_gesture.putExtras(b);
			        startActivityForResult(intent_create_gesture, 1);
				} else if (item.getTitle().equals("Delete gesture")) {
					// Removes the first gesture stored under the name if there is one, then clears
					// the database flag; the flag is cleared even when no gesture was stored.
					GestureLibrary store = GestureBuilder.getStore();
					ArrayList<Gesture> gesture = store.getGestures(originFileName);
					if (gesture != null) {
						store.removeGesture(originFileName, gesture.get(0));
						store.save();
					}
					db = new DatabaseManipulator(SynthesizedFiles.this);
					boolean dbResult = db.update(new Object[][] { { "SynthesizedFiles", "removeFromGestures", selectedItemId } });

					if (dbResult) {
						Toast.makeText(SynthesizedFiles.this, originFileName + " has been removed from gestures library",
								Toast.LENGTH_SHORT).show();
						loadFiles();

					} else {
						Toast.makeText(getApplicationContext(), "Error removing file from Gestures",
								Toast.LENGTH_SHORT).show();
						System.out.println("Error eliminando el archivo de la librería de gestos");
					}
				} else if (item.getTitle().equals("Information")) {

					builder = new AlertDialog.Builder(SynthesizedFiles.this);
					inflater = getLayoutInflater();
					alertView = inflater.inflate(R.layout.dialog_information_file, null);
					TextView textViewLanguage = (TextView) alertView.findViewById(R.id.text_view_language);
					TextView textViewFormat = (TextView) alertView.findViewById(R.id.text_view_format);
					TextView textViewText = (TextView) alertView.findViewById(R.id.text_view_text);
					// Shows the stored code unless it appears as a value in
					// synthesizationLanguages, in which case its display name is shown; if several
					// names share a code, the last one in iteration order wins.
					String languageISO = languageSynthesizedFiles.get(selectedItemId);
					String language = languageISO;
					for(Map.Entry<String, String> e : synthesizationLanguages.entrySet()){
						if (languageISO.equals(e.getValue())){
							language = e.getKey();
						}
					}
					textViewLanguage.setText(language);
					textViewFormat.setText(formatSynthesizedFiles.get(selectedItemId));
					textViewText.setText(textSynthesizedFiles.get(selectedItemId));

					// The dialog is only informational, so its one button just closes it.
					builder.setView(alertView)
							.setPositiveButton("Accept", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int id) {
									dialog.cancel();
								}
							});
	
					builder.create();
					builder.show();
					return true;
				}
				// Every click is reported as handled, including titles that match no branch.
				return true;
			}
		});
		popupMenu.show();
	}

	/**
	 * Records which folder row was opened by its display name and id, then offers rename and
	 * delete for that category.
	 */
	public void showOptionsFolderMenu(View view) {
		
		originCategoryName = (String) view.getTag();
		selectedCategoryNameId = nameCategories.get(originCategoryName);
		PopupMenu popupMenu = new PopupMenu(SynthesizedFiles.this, view);
		popupMenu.getMenuInflater().inflate(R.menu.manipulation_folder, popupMenu.getMenu());		

		popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

			@SuppressLint("InflateParams")
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				LayoutInflater inflater;
				View alertView;	

				if (item.getTitle().equals("Rename")) {
					
					final CustomDialog customDialog = new CustomDialog(SynthesizedFiles.this);
					customDialog.color = getResources().getColor(R.color.sky);
					
					inflater = getLayoutInflater();
					alertView = inflater.inflate(R.layout.dialog_edit_text_sky,
							null);
					TextView textView = (TextView) alertView.findViewById(R.id.text_view);
					textView.setText("Enter a category name:");
					customDialog.setView(alertView);
					customDialog.setButton("Accept", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							// As with files, only an empty string is refused; the category row is
							// then renamed by its id.
							EditText newCategoryNameView = (EditText) alertView.findViewById(R.id.newFileName);
							selectedCategoryName = newCategoryNameView.getText().toString();
							if (selectedCategoryName.equals("")) {
								Toast.makeText(getApplicationContext(), "You must enter a valid folder name",
										Toast.LENGTH_SHORT).show();
							} else {
								dialog.cancel();
								db = new DatabaseManipulator(SynthesizedFiles.this);
								boolean dbResult = db.update( new Object[][] { { "Categories", "rename", selectedCategoryNameId, selectedCategoryName } });
		
								if (dbResult) {
									loadFiles();
								} else {
									Toast.makeText(getApplicationContext(), "Error renaming category",
											Toast.LENGTH_SHORT).show();
									System.out.println("Error cambiando el nombre de la categoria");
								}
							}
						}
					});
					customDialog.setButton2("Cancel", new DialogInterface.OnClickListener() {
			               public void onClick(DialogInterface dialog, int id) {
									dialog.cancel();
			               }
			    });
		            
		            customDialog.show();
		            
		            Button bp = customDialog.getButton(CustomDialog.BUTTON_POSITIVE);
		            Button bn = customDialog.getButton(CustomDialog.BUTTON_NEGATIVE);

					if (bp != null && bn != null) {
						bp.setBackgroundDrawable(getResources().getDrawable(R.xml.button_sky_style_alert));
						bp.setTextColor(getResources().getColor(R.color.editTextGray));
						bn.setBackgroundDrawable(getResources().getDrawable(R.xml.button_sky_style_alert));
						bn.setTextColor(getResources().getColor(R.color.editTextGray));
					}
		            
				} else if (item.getTitle().equals("Delete")) {
					
					final CustomDialog customDialog = new CustomDialog(SynthesizedFiles.this);
					customDialog.color = getResources().getColor(R.color.sky);
		            customDialog.setTitle("Confirm");
		            customDialog.setMessage("This action will delete the folder and its contents. Are you sure?");
		            customDialog.setButton("Accept", new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int id) {
		    					dialog.cancel();
								// Deletes the category by id, then prunes from the gesture library
								// every gesture whose name no longer belongs to a gesture-flagged
								// file, and reloads only if the library was saved.
								db = new DatabaseManipulator(SynthesizedFiles.this);
								boolean dbResult = db.delete(new Object[][] { { "Categories", selectedCategoryNameId } });
		
								if (dbResult) {
									boolean result = checkChangesOnGestureLibrary();
		
									if (result) {
										loadFiles();
	
									} else {
										System.out.println("error sincronizando la base de datos con la librería de gestos");
									}
	
								} else {
									Toast.makeText(getApplicationContext(),	"Error deleting category from database",
											Toast.LENGTH_SHORT).show();
									System.out.println("Error eliminando la categoria de la base de datos");
								}
		                }
		            });
		            customDialog.setButton2("Cancel", new DialogInterface.OnClickListener() {
		               public void onClick(DialogInterface dialog, int id) {
		               			dialog.cancel();
		               }
		            });
		            
		            customDialog.show();

		            Button bp = customDialog.getButton(CustomDialog.BUTTON_POSITIVE);
		            Button bn =  customDialog.getButton(CustomDialog.BUTTON_NEGATIVE);
		            TextView msgTxt = (TextView) customDialog.findViewById(android.R.id.message);
		            
					if (bp != null && bn != null) {
						bp.setBackgroundDrawable(getResources().getDrawable(R.xml.button_sky_style_alert));
						bp.setTextColor(getResources().getColor(R.color.editTextGray));
						bn.setBackgroundDrawable(getResources().getDrawable(R.xml.button_sky_style_alert));
						bn.setTextColor(getResources().getColor(R.color.editTextGray));
						msgTxt.setTextColor(getResources().getColor(R.color.editTextGray));
					}
				}			
				return true;
			}
		});
		popupMenu.show();
	}

	@Override
	public void fileManipulatorFinished(Boolean result, String methodInvoked, String uid) {
		if (result) {
			db = new DatabaseManipulator(SynthesizedFiles.this);
			boolean dbResult = db.delete(new Object[][] { { "SynthesizedFiles", selectedItemId } });

			if (dbResult) {
				loadFiles();
				
			} else {
				Toast.makeText(getApplicationContext(), "Error deleting file from database",
						Toast.LENGTH_SHORT).show();
				System.out.println("Error eliminando el archivo de la base de datos");
			}

		} else {
			Toast.makeText(getApplicationContext(), "Error deleting file from device",
					Toast.LENGTH_SHORT).show();
			System.out.println("Error eliminando el archivo del dispositivo");
		}
	}
	
	/**
	 * Rebuilds every map and list from new instances for the current parent, so nothing from the
	 * previously shown folder survives, then resets both adapters and container heights.
	 */
	public void loadFiles() {
		
		// Columns for the flag queries; their rows are read at index 0 for the name and index 2
		// for the id.
		String[] columns = new String[] { "name", "format", "id" };
		// The value 1 marks a set flag; the second array adds the parent id for the nested case,
		// matching the two placeholders in those clauses.
		String[] conditionModesNull = new String[] { "1" };
		String[] conditionModes = new String[] { "1", parent };
		
		// The back controls are hidden at the top level, since there is no folder to go up from.
		if (parent == null) {
			backLinearLayout.setVisibility(View.GONE);
		} else {
			backLinearLayout.setVisibility(View.VISIBLE);
		}
		// Load synthesized files
		textView.setVisibility(View.VISIBLE);
		// The empty label is shown at the start and hidden whenever the file or folder select
		// returns a non-null result.
		nameSynthesizedFiles = new LinkedHashMap<String, String>();
		formatSynthesizedFiles = new LinkedHashMap<String, String>();
		languageSynthesizedFiles = new LinkedHashMap<String, String>();
		textSynthesizedFiles = new LinkedHashMap<String, String>();
		synthesizedFiles = new ArrayList<String>();
		db = new DatabaseManipulator(SynthesizedFiles.this);
		// Top-level rows need IS NULL, because in SQL a parent=? comparison never matches a null
		// column.
		if (parent != null) {
			queryResult = db.select(new Object[][] { { "SynthesizedFiles",
					new String[] { "name", "format", "id", "language", "text" }, "parent=?", new String[] { parent }, null, null,
					"name ASC" } });
			if (queryResult != null) {
				for (Object[] row : queryResult) {
					// Indices follow the selected columns: 0 name, 1 format, 2 id, 3 language, 4
					// text; the name keys the first map and the id keys the rest.
					nameSynthesizedFiles.put((String) row[0], (String) row[2]);
					synthesizedFiles.add((String) row[0]);
					formatSynthesizedFiles.put((String) row[2], (String) row[1]);
					languageSynthesizedFiles.put((String) row[2], (String) row[3]);
					textSynthesizedFiles.put((String) row[2], (String) row[4]);
				}
				textView.setVisibility(View.GONE);
			}
		} else {
			queryResult = db.select(new Object[][] { { "SynthesizedFiles",
					new String[] { "name", "format", "id", "language", "text" }, "parent IS NULL", new String[] { }, null, null,
					"name ASC" } });
			if (queryResult != null) {
				for (Object[] row : queryResult) {
					nameSynthesizedFiles.put((String) row[0], (String) row[2]);
					synthesizedFiles.add((String) row[0]);
					formatSynthesizedFiles.put((String) row[2], (String) row[1]);
					languageSynthesizedFiles.put((String) row[2], (String) row[3]);
					textSynthesizedFiles.put((String) row[2], (String) row[4]);
					}
				textView.setVisibility(View.GONE);
				}
			}
		// The same adapter class serves both lists; only the row layout differs between files and
		// folders.
		FileCustomAdapter adapter = new FileCustomAdapter(SynthesizedFiles.this, R.layout.synthesize_file_item, synthesizedFiles);
		listViewFiles.setAdapter(adapter);
		
        // Adjust the LinearLayout size to the ListView size (auto_scrolled listView workaround)
		LinearLayout.LayoutParams paramsSynthesizedFiles = (LinearLayout.LayoutParams) listSynthesizedFilesLayout.getLayoutParams();
		// For example three files at the default of 100 give a 300 pixel container; after
		// measuring, the measured row height is used instead.
		paramsSynthesizedFiles.height = synthesizedFiles.size() * audioHeight;
		listSynthesizedFilesLayout.setLayoutParams(paramsSynthesizedFiles);
		
		// Load conversation mode files
		nameConversationModeFiles = new LinkedHashMap<String, String>();
		conversationModeFiles = new ArrayList<String>();
		db = new DatabaseManipulator(SynthesizedFiles.this);
		if (parent != null) {
			// Flag queries are limited to the current folder, so the flag lists only hold names
			// that can appear in the shown list.
			queryResult = db.select(new Object[][] { { "SynthesizedFiles", columns, "conversation=? AND parent=?", conditionModes, null, null, null } });
 	        if (queryResult != null) {
 	        	for (Object[] row : queryResult) {
 	        		nameConversationModeFiles.put((String) row[0], (String) row[2]);
 	        		conversationModeFiles.add((String) row[0]);
 	        	}	    
 	        }
		} else {
			queryResult = db.select(new Object[][] { { "SynthesizedFiles", columns, "conversation=? AND parent IS NULL", conditionModesNull, null, null, null } });
 	        if (queryResult != null) {
 	        	for (Object[] row : queryResult) {
 	        		nameConversationModeFiles.put((String) row[0], (String) row[2]);
 	        		conversationModeFiles.add((String) row[0]);
 	        	}	    
 	        }
		}
	 		        
		// Load favourite files
		nameFavouriteFiles = new LinkedHashMap<String, String>();
		favouriteFiles = new ArrayList<String>();
		db = new DatabaseManipulator(SynthesizedFiles.this);
		if (parent != null) {
			// Same pattern as the conversation query, filtered on the favourite flag.
			queryResult = db.select(new Object[][] { { "SynthesizedFiles", columns, "favourite=? AND parent=?", conditionModes, null, null, null } });
 	        if (queryResult != null) {
 	        	for (Object[] row : queryResult) {
 	        		nameFavouriteFiles.put((String) row[0], (String) row[2]);
 	        		favouriteFiles.add((String) row[0]);
 	        	}
 	        }
		} else {
			queryResult = db.select(new Object[][] { { "SynthesizedFiles", columns, "favourite=? AND parent IS NULL", conditionModesNull, null, null, null } });
 	        if (queryResult != null) {
 	        	for (Object[] row : queryResult) {
 	        		nameFavouriteFiles.put((String) row[0], (String) row[2]);
 	        		favouriteFiles.add((String) row[0]);
 	        	}
 	        }
		}
	 		        
		// Load gesture generic files
		nameGestureFiles = new LinkedHashMap<String, String>();
		gestureFiles = new ArrayList<String>();
		db = new DatabaseManipulator(SynthesizedFiles.this);
		if (parent != null) {
			// Same pattern again, filtered on the gesture flag; showOptionsMenu uses these names
			// to label the gesture item.
			queryResult = db.select(new Object[][] { { "SynthesizedFiles", columns, "gesture=? AND parent=?", conditionModes, null, null, null } });
 	        if (queryResult != null) {
 	        	for (Object[] row : queryResult) {
 	        		nameGestureFiles.put((String) row[0], (String) row[2]);
 	        		gestureFiles.add((String) row[0]);
 	        	}
 	        }
		} else {
			queryResult = db.select(new Object[][] { { "SynthesizedFiles", columns, "gesture=? AND parent IS NULL", conditionModesNull, null, null, null } });
 	        if (queryResult != null) {
 	        	for (Object[] row : queryResult) {
 	        		nameGestureFiles.put((String) row[0], (String) row[2]);
 	        		gestureFiles.add((String) row[0]);
 	        	}
 	        }
		}
	 		        
		
		// Load categories
		nameCategories = new LinkedHashMap<String, String>();
		categories = new ArrayList<String>();
		db = new DatabaseManipulator(SynthesizedFiles.this);
		if (parent != null) {
			// Folders are sorted by name like the files, and their names key nameCategories for
			// goIntoFolder and the folder menu.
			queryResult = db.select(new Object[][] { { "Categories", new String[] { "name", "id" }, "parent=?", new String[] { parent }, null, null,
					"name ASC" } });
			if (queryResult != null) {
				for (Object[] row : queryResult) {
					nameCategories.put((String) row[0], (String) row[1]);
					categories.add((String) row[0]);
				}
				textView.setVisibility(View.GONE);
			}
		} else {
			queryResult = db.select(new Object[][] { { "Categories", new String[] { "name", "id" }, "parent IS NULL", new String[] {  }, null, null,
					"name ASC" } });
			if (queryResult != null) {
				for (Object[] row : queryResult) {
					nameCategories.put((String) row[0], (String) row[1]);
					categories.add((String) row[0]);
				}
				textView.setVisibility(View.GONE);
			}
		}
		// Folder rows use their own layout while sharing the adapter used for files.
		FileCustomAdapter adapterCategories = new FileCustomAdapter(SynthesizedFiles.this,
				R.layout.folder_item, categories);
		listViewCategories.setAdapter(adapterCategories);
		
		// Adjust the LinearLayout size to the ListView size (auto_scrolled listView workaround)
		LinearLayout.LayoutParams paramsCategories = (LinearLayout.LayoutParams) listCategoriesLayout.getLayoutParams();
		// Sized the same way as the file list, using the folder row height.
		paramsCategories.height = categories.size() * categorieHeight;
		listCategoriesLayout.setLayoutParams(paramsCategories);
	}
	
	@Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Rows are laid out by the time the window gains focus, so the first visible row's height
        // plus one pixel replaces the default, and each container is resized from it; both lists
        // are set in onCreate through loadFiles, so they are not null here.
        super.onWindowFocusChanged(hasFocus);
    
        if (!categories.isEmpty() || !synthesizedFiles.isEmpty()) {
        	// Only measured while the list has rows and only once, so folders opened later reuse
        	// the measured height.
        	if (!categories.isEmpty() && !firstCreateCategories) {
        		View viewListCategories = listViewCategories.getChildAt(0);
		        categorieHeight = viewListCategories.getHeight() + 1;
	            
		        // Adjust the LinearLayout size to the ListView size (auto_scrolled listView workaround)
		        LinearLayout.LayoutParams paramsCategories = (LinearLayout.LayoutParams) listCategoriesLayout.getLayoutParams();
				paramsCategories.height = categories.size() * categorieHeight;
				listCategoriesLayout.setLayoutParams(paramsCategories);
				firstCreateCategories = true;
        	}
        	// Same one-time measurement for the file list, using its first row.
        	if (!synthesizedFiles.isEmpty() && !firstCreateFiles) {
		        View viewListFiles = listViewFiles.getChildAt(0);
		        audioHeight = viewListFiles.getHeight() + 1;
	            
		        // Adjust the LinearLayout size to the ListView size (auto_scrolled listView workaround)
				LinearLayout.LayoutParams paramsSynthesizedFiles = (LinearLayout.LayoutParams) listSynthesizedFilesLayout.getLayoutParams();
				paramsSynthesizedFiles.height = synthesizedFiles.size() * audioHeight;
				listSynthesizedFilesLayout.setLayoutParams(paramsSynthesizedFiles);
				firstCreateFiles = true;
        	}
        }
    }
	
	/**
	 * Removes from the gestures library the gestures that no longer belong to
	 * a gesture file in the database.
	 * 
	 * @return true if the library was saved, false when saving failed
	 */
	
	boolean checkChangesOnGestureLibrary(){
		// Get gesture storage contents
		GestureLibrary store = GestureBuilder.getStore();
		// All names in the library; names to drop are collected into a separate list so this set
		// is not changed while it is being walked.
		Set<String> gestures = store.getGestureEntries();
		ArrayList<String> gestureFilesOnDatabase = new ArrayList<String>();
		ArrayList<String> gesturesToDelete = new ArrayList<String>();
		
		// Get gestures from database
		db = new DatabaseManipulator(SynthesizedFiles.this);
		// The select has no parent filter, so names are checked against gesture-flagged files in
		// every folder, not just the current one.
		Object[][] query = db.select(new Object[][] { { "SynthesizedFiles", new String[] {"name", "format"}, "gesture=?", new String[] { "1" }, null, null, null } });
		// Get gestures list from the stored query
        if (query != null) {
			for (Object[] row : query) {
				gestureFilesOnDatabase.add((String) row[0]);
			}		        
        }
		
		// Check differences
		for (String gesture : gestures){
			// For example a library holding hi and bye with only hi flagged in the database marks
			// bye for removal.
			boolean gestureExists = false;
			
			for (String gestureFile : gestureFilesOnDatabase){
				if (gestureFile.equals(gesture)){
					gestureExists = true;
				}
			}
			
			if (gestureExists == false){
				gesturesToDelete.add(gesture);
			}
		}
		
		// Delete unused gestures
		for (String child : gesturesToDelete){
			// Removes only the first gesture stored under each name.
			store.removeGesture(child, store.getGestures(child).get(0));
		}
		
		// Save changes
		return store.save();
	}
	
	public void playGestures(){
		// The result of PlayGestures comes back through onActivityResult, which reloads the lists.
		Intent intent_play_gestures = new Intent(SynthesizedFiles.this, PlayGestures.class);
        startActivityForResult(intent_play_gestures, 1);
	}
	
	/**
	 * Asks for a folder name and inserts a new category inside the folder being shown, reloading
	 * on success.
	 */
	@SuppressLint("InflateParams")
	public void addNewFolder() {
		LayoutInflater inflater;
		
		final CustomDialog customDialog = new CustomDialog(SynthesizedFiles.this);
		customDialog.color = getResources().getColor(R.color.sky);
		
		inflater = getLayoutInflater();
		final View alertView = inflater.inflate(R.layout.dialog_edit_text_sky,
				null);

		customDialog.setView(alertView);
		customDialog.setButton("Accept", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				EditText newFolderName = (EditText) alertView
						.findViewById(R.id.newFileName);
				originCategoryName = newFolderName.getText()
						.toString();
				// Rejects the empty string and a single space; other blank names are accepted.
				if (originCategoryName.equals("")
						|| originCategoryName.equals(" ")) {
					Toast.makeText(getApplicationContext(),
							"You must enter a valid folder name",
							Toast.LENGTH_SHORT).show();
				} else {
					dialog.cancel();
					db = new DatabaseManipulator(SynthesizedFiles.this);
					boolean dbResult;
					// The new category goes under the current folder, or at the top level with a
					// null parent.
					if (parent != null) {
						dbResult = db
								.insert(new Object[][] { { "Categories", originCategoryName , parent } });
					} else {
						dbResult = db
								.insert(new Object[][] { { "Categories", originCategoryName, null } });
					}

					if (dbResult) {
						Toast.makeText(getApplicationContext(),
								"The new category has been added correctly",
								Toast.LENGTH_SHORT).show();
						loadFiles();

					} else {
						// A failed insert only prints a message; the dialog has already been
						// closed at this point.
						System.out
								.println("Error guardando la categoría en la base de datos");
					}
				}
			}
		});
		customDialog.setButton2("Cancel", new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
               }
		});
	    customDialog.show();
	    
        Button bp = customDialog.getButton(CustomDialog.BUTTON_POSITIVE);
        Button bn = customDialog.getButton(CustomDialog.BUTTON_NEGATIVE);
        if (bp != null && bn != null) {
			bp.setBackgroundDrawable(getResources().getDrawable(R.xml.button_sky_style_alert));
			bp.setTextColor(getResources().getColor(R.color.editTextGray));
			bn.setBackgroundDrawable(getResources().getDrawable(R.xml.button_sky_style_alert));
			bn.setTextColor(getResources().getColor(R.color.editTextGray));
        }

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Reloads for every request and result code, so returns from both CreateGesture and
		// PlayGestures refresh the flags and lists.
		loadFiles();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.synthesized_files, menu);
		// The options menu resource supplies the home, play gesture and new folder items handled
		// below.
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		boolean outcome = true;
		// Home starts MainActivity with a slide animation rather than finishing this activity; any
		// unmatched item is passed to the superclass.
		switch (item.getItemId()) {
		case R.id.home:
			Intent intent_main_activity = new Intent(SynthesizedFiles.this, MainActivity.class);
			startActivity(intent_main_activity);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			break;
		case R.id.play_gesture:
			playGestures();
			break;
		case R.id.add_new_folder_button:
			addNewFolder();
			break;
		default:
			outcome = super.onOptionsItemSelected(item);
			break;
		}

		return outcome;
	}
}
