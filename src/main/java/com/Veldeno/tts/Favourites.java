/*
 * Shows the saved synthesized audio rows marked as favourite in a list and lets the user play,
 * rename, unfavourite or inspect each one. loadFiles queries the SynthesizedFiles table and
 * rebuilds maps keyed by display name or row id, plus the list of names that have a gesture. Each
 * row button carries its display name as its tag, and the click handlers turn that tag into a row
 * id through nameFavouriteFiles. Rename and remove write through DatabaseManipulator and then call
 * loadFiles again, so the list and maps match the stored rows. The options menu opens a gesture
 * playback screen or goes back to the main screen.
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class Favourites extends Activity {

// ********************************************************************************************************************************** //
// ****************************************************** VARIABLE DECLARATION ****************************************************** //
// ********************************************************************************************************************************** //

	ViewsModel viewsModel = new ViewsModel();

	/**
	 * Relative storage root. Each file sits two folder levels deeper, named after the first and
	 * second characters of its row id.
	 */
	final String savedFilesPath = "sdcard/Android/data/com.Veldeno.tts/savedFiles/audio/";
	/**
	 * Language names mapped to codes. The Information dialog searches it by value to show a name
	 * in place of the stored code.
	 */
	final Map<String, String> synthesizationLanguages = viewsModel.synthesizationLanguages();

	ListView listView = null;
	/**
	 * favouriteFiles holds display names in query order, ascending by name. gestureFiles holds the
	 * names of rows with gesture=1.
	 */
	ArrayList<String> favouriteFiles, gestureFiles;
	/**
	 * Reused by both queries in loadFiles, so after it returns it holds the gesture rows.
	 */
	Object queryResult[][];
    /**
     * nameFavouriteFiles maps display name to row id, and the other three map row id to format,
     * language code and text. If two favourites share a name, the later row's id overwrites the
     * earlier one, so both list entries resolve to the same row.
     */
    Map<String, String> nameFavouriteFiles, formatFavouriteFiles, languageFavouriteFiles, textFavouriteFiles;
	/**
	 * selectedItemId is the row id of the item whose options menu was opened last, and the menu
	 * dialogs read it when they run.
	 */
	String realFileName, selectedItemId;
	/**
	 * originFileName is the tag of the row tapped last. selectedFileName receives the text entered
	 * in the rename dialog.
	 */
	public String originFileName, selectedFileName;

	/**
	 * Replaced by a new DatabaseManipulator before every query or update.
	 */
	DatabaseManipulator db;

	TextView textView;

	/**
	 * True when the row whose menu is open appears in gestureFiles, so a rename also moves its
	 * gesture.
	 */
	boolean gestureFile;

// ********************************************************************************************************************************** //
// *********************************************************** FUNCTIONS ************************************************************ //
// ********************************************************************************************************************************** //

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favourites);

		listView = (ListView) findViewById(R.id.list_favourites_files);

		textView = (TextView) findViewById(R.id.empty);
		// The empty-list text stays shown until loadFiles finds at least one favourite.
		textView.setVisibility(View.VISIBLE);

		// Runs after listView and textView are found, because loadFiles sets the adapter and the
		// empty-text visibility on them.
		loadFiles();

	}

	/**
	 * Builds the audio path from the tapped row's tag and plays it. For example, row id "527" with
	 * format "wav" gives savedFilesPath + "5/2/527.wav". The id must be at least two characters
	 * long for the substrings to work.
	 */
	public void playSelectedSynthesization(View view) {

		originFileName = (String) view.getTag();
		// The tag must be a key of the current nameFavouriteFiles, which loadFiles fills from the
		// same names the adapter shows.
		realFileName = this.nameFavouriteFiles.get(originFileName);
		String format = this.formatFavouriteFiles.get(realFileName);
		String dataSource = this.savedFilesPath + realFileName.substring(0, 1) + "/" + realFileName.substring(1,2) + "/" + realFileName + "." + format;

		Player player = new Player();
		player.execute(dataSource);

 	}

	public void showOptionsMenu(View view) {

		originFileName = (String) view.getTag();
		this.selectedItemId = this.nameFavouriteFiles.get(originFileName);
		this.gestureFile = false;

		// gestureFiles is null only before loadFiles has run. The loop does not stop on a match,
		// so the flag just records whether any entry equals the tag.
		if(this.gestureFiles != null) {
			for(String fileName: this.gestureFiles) {
				if(fileName.equals(originFileName)) {
					this.gestureFile = true;
				}
			}
		}

		PopupMenu popupMenu = new PopupMenu(this, view);
		popupMenu.getMenuInflater().inflate(R.menu.manipulation_favourite_files, popupMenu.getMenu());
		popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

			@SuppressLint("InflateParams")
			@Override
			public boolean onMenuItemClick(MenuItem item) {

				// Menu items are matched by title text, so the titles in the menu resource must
				// equal these strings exactly.
				if(item.getTitle().equals("Rename")) {

					CustomDialog customDialog = new CustomDialog(Favourites.this);
					customDialog.color = getResources().getColor(R.color.skin);
					final View alertView = getLayoutInflater().inflate(R.layout.dialog_edit_text, null);
					customDialog.setView(alertView);

					customDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Accept", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int id) {

							EditText newFileName = (EditText) alertView.findViewById(R.id.newFileName);
							selectedFileName = newFileName.getText().toString();

							// An empty name shows a message and changes neither the database nor
							// the gesture store.
							if(selectedFileName.equals("")) {
								Toast.makeText(getApplicationContext(), "You must enter a valid file name", Toast.LENGTH_SHORT).show();
							}
							else {

								dialog.cancel();

								// The gesture is moved before the row is renamed, so that the
								// gesture library key follows the new display name.
								if(gestureFile) {
									GestureLibrary store = GestureBuilder.getStore();
									ArrayList<Gesture> gesture = store.getGestures(originFileName);

									// With no gesture stored under the old name, only the row is
									// renamed.
									if(gesture != null) {
										// Only the first gesture stored under the old name is
										// moved, and any others stay under that name.
										store.removeGesture(originFileName, gesture.get(0));
										store.addGesture(selectedFileName, gesture.get(0));
										store.save();
									}
								}

								db = new DatabaseManipulator(Favourites.this);
								// Update request: table, operation name, row id and new name,
								// wrapped in an outer array as update expects.
								Object[] dbParams = {"SynthesizedFiles", "rename", selectedItemId, selectedFileName};

								boolean dbResult = db.update(new Object[][]{dbParams});

								if(dbResult) {
									// Reloading rebuilds the maps, so the row appears under its
									// new name and in its new sorted position.
									loadFiles();
								}
								else{
								    Toast.makeText(getApplicationContext(), "Error renaming file", Toast.LENGTH_SHORT).show();
									System.out.println("Error cambiando el nombre de archivo");
								}
							}
						}

					});

					customDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}

					});

					customDialog.show();

					// getButton returns the buttons only after show(), which is why the styling
					// comes after it.
					Button bp = customDialog.getButton(AlertDialog.BUTTON_POSITIVE);
					Button bn = customDialog.getButton(AlertDialog.BUTTON_NEGATIVE);

					if(bp != null && bn != null) {
						bp.setBackgroundDrawable(getResources().getDrawable(R.xml.button_skin_style_alert));
						bp.setTextColor(getResources().getColor(R.color.editTextGray));

						bn.setBackgroundDrawable(getResources().getDrawable(R.xml.button_skin_style_alert));
						bn.setTextColor(getResources().getColor(R.color.editTextGray));
					}

				}
				else if(item.getTitle().equals("Remove from Favourites")) {

					CustomDialog customDialog = new CustomDialog(Favourites.this);
					customDialog.color = getResources().getColor(R.color.skin);
					customDialog.setTitle("Confirm");
					customDialog.setMessage("Are you sure?");

					customDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Accept", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int id) {

							dialog.cancel();

							db = new DatabaseManipulator(Favourites.this);
							// Same request shape as rename, without a new value. Success reloads,
							// so the row drops out of the favourite=1 query.
							Object[] dbParams = {"SynthesizedFiles", "removeFromFavourites", selectedItemId};
							boolean dbResult = db.update(new Object[][]{dbParams});

							if(dbResult) {
								Toast.makeText(getApplicationContext(), "Synthesization has been removed from Favourites", Toast.LENGTH_SHORT).show();
								loadFiles();
							}
							else{
								Toast.makeText(getApplicationContext(), "Error removing file from Favourites", Toast.LENGTH_SHORT).show();
								System.out.println("Error eliminando el archivo de Favoritos");
							}

						}
					});

					customDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}

					});

					customDialog.show();

					Button bp = customDialog.getButton(AlertDialog.BUTTON_POSITIVE);
					Button bn = customDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
					// The message text is recoloured only inside the button null check below.
					TextView msgTxt = (TextView)customDialog.findViewById( android.R.id.message );


					if(bp != null && bn != null) {
						bp.setBackgroundDrawable(getResources().getDrawable(R.xml.button_skin_style_alert));
						bp.setTextColor(getResources().getColor(R.color.editTextGray));

						bn.setBackgroundDrawable(getResources().getDrawable(R.xml.button_skin_style_alert));
						bn.setTextColor(getResources().getColor(R.color.editTextGray));
						msgTxt.setTextColor(getResources().getColor(R.color.editTextGray));
					}

				}
				else if(item.getTitle().equals("Information")) {

					CustomDialog customDialog = new CustomDialog(Favourites.this);
					customDialog.color = getResources().getColor(R.color.skin);
					final View alertView = getLayoutInflater().inflate(R.layout.dialog_information_file, null);


					TextView textViewLanguage = (TextView) alertView.findViewById(R.id.text_view_language);
					textViewLanguage.setTextColor(getResources().getColor(R.color.skin));
					TextView textViewFormat = (TextView) alertView.findViewById(R.id.text_view_format);
					textViewFormat.setTextColor(getResources().getColor(R.color.skin));
					TextView textViewText = (TextView) alertView.findViewById(R.id.text_view_text);
					textViewText.setTextColor(getResources().getColor(R.color.skin));

					// Language, format and text are all looked up by the row id saved when the
					// menu opened.
					String languageISO = languageFavouriteFiles.get(selectedItemId);
					String language = languageISO;


			        // Scans every entry. If several names share a code, the last one in iteration
			        // order wins. If none matches, the raw code is shown.
			        for(Map.Entry<String,String> e : synthesizationLanguages.entrySet()){
			        	 if(languageISO.equals(e.getValue())) {
			        		 language = e.getKey();
			        	 }
			        }

					textViewLanguage.setText(language);
					textViewFormat.setText(formatFavouriteFiles.get(selectedItemId));
					textViewText.setText(textFavouriteFiles.get(selectedItemId));

					customDialog.setView(alertView);

					customDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Accept", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});

					customDialog.show();

					Button bp = customDialog.getButton(AlertDialog.BUTTON_POSITIVE);

					if(bp != null) {
						bp.setBackgroundDrawable(getResources().getDrawable(R.xml.button_skin_style_alert));
						bp.setTextColor(getResources().getColor(R.color.editTextGray));
					}

					return true;

				}

				// Every branch returns true, so the click counts as handled.
				return true;
			}

		});

		popupMenu.show();
	}

	/**
	 * Rebuilds all lookup state from the database. New maps are made on each call so that removed
	 * or renamed rows don't linger.
	 */
	public void loadFiles() {

		this.nameFavouriteFiles = new LinkedHashMap<String, String>();
		this.formatFavouriteFiles = new LinkedHashMap<String, String>();
		this.languageFavouriteFiles = new LinkedHashMap<String, String>();
		this.textFavouriteFiles = new LinkedHashMap<String, String>();

		favouriteFiles = new ArrayList<String>();
		db = new DatabaseManipulator(this);
		// Select request: table, columns, where clause, its arguments, two null arguments and the
		// order. Row arrays follow the column list, so row[0] is name, row[1] format, row[2] id,
		// row[3] language and row[4] text.
		Object[] dbParamsFavourites = {"SynthesizedFiles", new String[]{"name", "format", "id", "language", "text"}, "favourite=?", new String[]{"1"}, null, null, "name ASC"};

		this.queryResult = db.select(new Object[][]{dbParamsFavourites});
		// A null result is treated as no favourites, which leaves the list empty and shows the
		// empty text.
		if(queryResult != null) {

			for(Object[] row : queryResult) {
				this.nameFavouriteFiles.put((String)row[0], (String)row[2]);
				this.favouriteFiles.add((String)row[0]);
				this.formatFavouriteFiles.put((String)row[2], (String)row[1]);
				this.languageFavouriteFiles.put((String)row[2], (String)row[3]);
				this.textFavouriteFiles.put((String)row[2], (String)row[4]);
			}

		}

		if (this.favouriteFiles.size() != 0) {
			textView.setVisibility(View.GONE);
		}
		else {
			textView.setVisibility(View.VISIBLE);
		}

		// The adapter is built on favouriteFiles itself, and each row is tagged with a display
		// name.
		FileCustomAdapter adapter = new FileCustomAdapter(this, R.layout.synthesize_file_item, favouriteFiles);
		listView.setAdapter(adapter);

	    // Files that have a gesture assigned

		this.gestureFiles = new ArrayList<String>();
		db = new DatabaseManipulator(this);
		// This query does not filter on favourite, so gestureFiles can also name rows that aren't
		// shown. Only name matches are used.
		Object[] dbParamsGestures = {"SynthesizedFiles", new String[]{"name", "format"}, "gesture=?", new String[]{"1"}, null, null, null};

		this.queryResult = db.select(new Object[][]{dbParamsGestures});

		if(queryResult != null) {
			for(Object[] row : queryResult) {
				this.gestureFiles.add((String) row[0]);
			}
		}

	}

	public void playGestures() {

		Intent intent_play_gestures = new Intent(this, PlayGestures.class);
		// Request code 1, which onActivityResult below ignores.
		startActivityForResult(intent_play_gestures, 1);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.home, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean result = true;

		switch (item.getItemId()) {
			case R.id.play_gesture:
				playGestures();
				break;

			// Starts MainActivity with a slide animation. overridePendingTransition must follow
			// startActivity to take effect.
			case R.id.home:
				Intent intent_main_activity = new Intent(Favourites.this, MainActivity.class);
				startActivity(intent_main_activity);
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
				break;

			default:
				// Other items, such as system ones, fall through to the superclass.
				result = super.onOptionsItemSelected(item);
				break;
		}

		return result;
	}

}
