/*
 * Shows the saved gestures as a sorted, thumbnailed list and lets the user play, re-record or
 * delete the audio file each gesture is bound to. loadGestures first reads the database rows
 * flagged as gestures into two lookup maps: gesture name to file id, and file id to format. It
 * then starts a GesturesLoadTask that loads the shared gesture library off the UI thread, renders
 * one thumbnail per gesture and publishes each entry for the UI thread to add and sort. Row
 * buttons carry the gesture name as their tag, which playSelectedSynthesization and
 * showOptionsMenu resolve through those maps. Returning from PlayGestures or CreateGesture, and a
 * successful delete, reload everything.
 */
package com.Veldeno.tts;

import android.annotation.SuppressLint;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class GestureBuilder extends ListActivity {

	private static final int STATUS_SUCCESS = 0;

    private static final int STATUS_CANCELLED = 1;

    private static final int STATUS_NO_STORAGE = 2;

    private static final int STATUS_NOT_LOADED = 3;
	
	/**
	 * The library file is static, so every instance of this activity and every getStore caller in
	 * other classes work on the same file.
	 */
	private static final File mStoreFile = new File("data/data/com.Veldeno.tts/files/", "Gestures");
	
	private GesturesLoadTask mTask;
	
	private GesturesAdapter mAdapter;
	
	/**
	 * Shared across instances and created lazily in onCreate or getStore. Only getStore also loads
	 * it at creation; onCreate relies on the load task to call load.
	 */
	private static GestureLibrary sStore;
	
    private TextView mEmpty;
    
    ListView listViewGestures;
	
    DatabaseManipulator db;
    Object[][] queryResult;
    
    /**
     * Both maps are rebuilt on every loadGestures call: nameGestureFiles goes from gesture name to
     * file id, and formatGestureFiles goes from that id to the file format.
     */
    Map<String, String> nameGestureFiles;
    Map<String, String> formatGestureFiles;
    
    /**
     * Set from the tag of the tapped view and read later by the popup listener, so they hold the
     * last row the user touched.
     */
    String originFileName;
    String selectedItemId;
    String realFileName;
    
    Player player;
    
    String savedFilesPath;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_gestures_list);
		
		// Orders by String.compareTo on the name, which is case-sensitive: "Zeta" sorts before
		// "alpha" because uppercase letters have lower code points.
		mSorter = new Comparator<NamedGesture>() {

			public int compare(NamedGesture object1, NamedGesture object2) {
				return object1.name.compareTo(object2.name);
			}
		};
		
	
		
        mAdapter = new GesturesAdapter(this);
        setListAdapter(mAdapter);
        
        // Audio files live two levels deep under this folder, bucketed by the first and second
        // character of their id.
        savedFilesPath = "sdcard/Android/data/com.Veldeno.tts/savedFiles/audio/";
        player = new Player();
	
		
        // Creating the library only when absent keeps the instance that getStore or an earlier
        // activity already made.
        if (sStore == null) {
            sStore = GestureLibraries.fromFile(mStoreFile);
        }

		mEmpty = (TextView) findViewById(android.R.id.empty);
		
		loadGestures();
		
        registerForContextMenu(getListView());
        
        listViewGestures = this.getListView();
	}
	
	/**
	 * Gives other classes the shared library, creating and loading it on first use so a caller
	 * gets gestures even if this activity never ran.
	 */
	static GestureLibrary getStore() {
        if (sStore == null) {
            sStore = GestureLibraries.fromFile(mStoreFile);
            sStore.load();
        }
        return sStore;
    }
	
	
    private void loadGestures() {
    	
    	nameGestureFiles = new LinkedHashMap<String, String>();
    	formatGestureFiles = new LinkedHashMap<String, String>();
    	
    	db = new DatabaseManipulator(this);
    	
    	// Each row comes back in the requested column order (name, format, id), which is why
    	// row[0], row[1] and row[2] are read as those fields below.
    	queryResult = db.select(new Object[][]{{"SynthesizedFiles", 
			new String[] {"name", "format", "id"},
			"gesture=?",
			new String[] {"1"},
			null,
			null,
			null}});
    	
    	if (queryResult != null) {
			for (Object[] row : queryResult) {
				// A repeated name keeps the id of the later row, since put overwrites.
				nameGestureFiles.put((String)row[0], (String)row[2]);
				formatGestureFiles.put((String)row[2], (String)row[1]);
			}
		}
    	
        // A still-running earlier load is cancelled so it stops publishing entries at its next
        // isCancelled check, before the new task clears and refills the adapter.
        if (mTask != null && mTask.getStatus() != GesturesLoadTask.Status.FINISHED) {
            mTask.cancel(true);
        }
        mTask = (GesturesLoadTask) new GesturesLoadTask().execute();
    }
    
    private Comparator<NamedGesture> mSorter;

    /**
     * Only sets the message; ListActivity shows the android.R.id.empty view by itself while the
     * adapter is empty.
     */
    private void checkForEmpty() {
        if (mAdapter.getCount() == 0) {
            mEmpty.setText(R.string.gestures_empty);
        }
    }

    /**
     * The gesture is removed from the library file first, then from the list, and then its
     * database row is unmarked; on success the whole screen is reloaded.
     */
    private void deleteGesture(NamedGesture gesture) {
        sStore.removeGesture(gesture.name, gesture.gesture);
        sStore.save();

        final GesturesAdapter adapter = mAdapter;
        // Notifications are held off so the remove and sort reach the list as one refresh.
        adapter.setNotifyOnChange(false);
        adapter.remove(gesture);
        adapter.sort(mSorter);
        checkForEmpty();
        adapter.notifyDataSetChanged();
        
        String id = nameGestureFiles.get(gesture.name);
        db = new DatabaseManipulator(this);
    	// The id comes from nameGestureFiles, so a name without a row there sends a null id.
    	boolean dbResult = db.update(new Object[][]{{"SynthesizedFiles", "removeFromGestures", id}});
    	
    	if (dbResult) {
    		Toast.makeText(this, R.string.gestures_delete_success,
                    Toast.LENGTH_SHORT).show();
            loadGestures();
    	}else {
    		Toast.makeText(getApplicationContext(), "Error removing file from Gestures", Toast.LENGTH_SHORT).show();
    		System.out.println("Error eliminando el archivo de la librería de gestos");
    	}
        
    }
    
    public void playGestures() {
    	Intent intent_play_gestures = new Intent(this, PlayGestures.class);
    	startActivityForResult(intent_play_gestures, 1);
    }
    
    /**
     * Reloads on any return, whatever the request or result code, so changes made in PlayGestures
     * or CreateGesture appear.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	loadGestures();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	// Inflate the menu; this adds items to the action bar if it is present.
    	getMenuInflater().inflate(R.menu.home, menu);
    	return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	
    	boolean returnVar;
    	
    	switch (item.getItemId()) {
    		// Starts a new MainActivity rather than finishing this one.
    		case R.id.home:
    			Intent intent_main_activity = new Intent(this, MainActivity.class);
    			this.startActivity(intent_main_activity);
    			returnVar = true;
    			break;
    		case R.id.play_gesture:
    			playGestures();
    			returnVar = true;
    			break;
    		default:
    			returnVar = super.onOptionsItemSelected(item);
    	}
    	
    	return returnVar;
    }
    
    
    /**
     * Resolves the tapped row's name to its file id and format, then hands the built path to the
     * player.
     */
    public void playSelectedSynthesization(View view) {
    	
    	//Seleccionamos el nombre del archivo que el usuario quiere reproducir
		originFileName = (String) view.getTag();
		realFileName = nameGestureFiles.get(originFileName);
		
		String format = formatGestureFiles.get(realFileName); 
    	
    	
    	// For id "ab12" and format "wav" this gives savedFilesPath + "a/b/ab12.wav"; the id needs
    	// at least two characters for the substrings.
    	String dataSource = savedFilesPath + realFileName.substring(0,1) + "/" + realFileName.substring(1,2) + "/" + realFileName + "." + format;
		player.execute(dataSource);

    }
    
	/**
	 * Stores the tapped row's name and id in fields before the popup shows, because the click
	 * listener runs later and reads them from there.
	 */
	public void showOptionsMenu(View view) {
		originFileName = (String) view.getTag();
		selectedItemId = nameGestureFiles.get(originFileName);
		
		PopupMenu popupMenu = new PopupMenu(this, view);
		MenuInflater menuInflater = popupMenu.getMenuInflater();
		menuInflater.inflate(R.menu.manipulation_gesture_file,
				popupMenu.getMenu());
		
		popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			
			@SuppressLint("InflateParams")
			public boolean onMenuItemClick(MenuItem item) {
				// Items are told apart by their exact title text, so these strings must match the
				// titles in the menu resource.
				if (item.getTitle().equals("Change Gesture")) {
					
					Bundle bundle = new Bundle();
					
					Intent intent_create_gesture = new Intent(GestureBuilder.this,
    	            		CreateGesture.class);    	            
    	            bundle.putString("selectedItemId", selectedItemId);
    	            bundle.putString("originFileName", originFileName);
    	            // changeGesture marks this as a change to an existing file's gesture; the
    	            // result comes back to onActivityResult, which reloads.
    	            bundle.putBoolean("changeGesture", true);
    	            intent_create_gesture.putExtras(bundle);
    	            GestureBuilder.this.startActivityForResult(intent_create_gesture, 1);
					
				}else if (item.getTitle().equals("Delete Gesture")) {
					// The name-to-gesture map is filled by getView, so it holds every row that has
					// been drawn, including the one just tapped.
					Map<String, NamedGesture> gestures = mAdapter.getGestures();
		            final GestureBuilder.NamedGesture gesture = gestures.get(originFileName);
		            deleteGesture(gesture);
				}
				
				return true;
			}
		});
		popupMenu.show();
	}

    
	/**
	 * Runs in stages. onPreExecute reads thumbnail sizes and clears the adapter on the UI thread.
	 * doInBackground loads the library and renders bitmaps. onProgressUpdate and onPostExecute
	 * then add entries and report the state back on the UI thread.
	 */
	private class GesturesLoadTask extends AsyncTask<Void, NamedGesture, Integer> {

		private int mThumbnailInset;
        private int mThumbnailSize;
        private int mPathColor;
    	
    	@Override
    	protected void onPreExecute() {
    		super.onPreExecute();

    		Resources resources = GestureBuilder.this.getResources();
            mPathColor = resources.getColor(R.color.gesture_color);
            mThumbnailInset = (int) resources.getDimension(R.dimen.gesture_thumbnail_inset);
            mThumbnailSize = (int) resources.getDimension(R.dimen.gesture_thumbnail_size);

            mAdapter.setNotifyOnChange(false);
            mAdapter.clear();
    	}

		@Override
		protected Integer doInBackground(Void... params) {
			 int result = STATUS_SUCCESS;

            // A task cancelled before it started returns STATUS_CANCELLED without touching
            // storage.
            if (isCancelled()) return STATUS_CANCELLED;

	    	String state = Environment.getExternalStorageState();

			// Any storage state other than mounted stops the load and leaves the list empty, with
			// an error message.
			if (!Environment.MEDIA_MOUNTED.equals(state)) {
				result = STATUS_NO_STORAGE;
				System.out.println("No hay SD-Card");
			}else {
				
				final GestureLibrary store = sStore;
				
				if (store.load()) {
	                final Set<String> entries = store.getGestureEntries();

	                for (final String name: entries) {
	                	
	                	// Checked once per name, so cancelling takes effect at the next name,
	                	// after every gesture of the current name has been published.
	                	if (isCancelled()) break;
	                	
	                	final ArrayList<Gesture> gestures = store.getGestures(name);
	                	for (Gesture gesture: gestures) {
	                		
	                		final Bitmap bitmap = gesture.toBitmap(mThumbnailSize, mThumbnailSize,
                                    mThumbnailInset, mPathColor);
                        	final NamedGesture namedGesture = new NamedGesture();
                        	namedGesture.gesture = gesture;
                        	namedGesture.name = name;
                        	
                        	// Thumbnails are stored from this background thread and keyed by
                        	// gesture id so getView can find them.
                        	mAdapter.addBitmap(namedGesture.gesture.getID(), bitmap);
                        	publishProgress(namedGesture);
                        	
	                	}
	                    
	                }
	            } else { 
	            	result = STATUS_NOT_LOADED;
	            }
	        }

	        return result;
		}
		
		@Override
        protected void onProgressUpdate(NamedGesture... values) {
            super.onProgressUpdate(values);

            final GesturesAdapter adapter = mAdapter;
            adapter.setNotifyOnChange(false);

            for (NamedGesture gesture : values) {
                adapter.add(gesture);
            }

            // Sorting after every batch keeps the list in name order while entries are still
            // arriving.
            adapter.sort(mSorter);
            adapter.notifyDataSetChanged();
        }
		
		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			// STATUS_NOT_LOADED and STATUS_CANCELLED fall through to the empty check, showing the
			// empty message rather than an error.
			if (result == STATUS_NO_STORAGE) {
				getListView().setVisibility(View.GONE);
				mEmpty.setVisibility(View.VISIBLE);
				mEmpty.setText(getString(R.string.gestures_error_loading,
                        mStoreFile.getAbsolutePath()));
            } else {
            	checkForEmpty();
            }
		}
	}
	
	private class GesturesAdapter extends ArrayAdapter<NamedGesture> {

		@SuppressLint("UseSparseArrays")
		private final Map<Long, Drawable> mThumbnails = Collections.synchronizedMap(new HashMap<Long, Drawable>());
        private final LayoutInflater mInflater;
        
        /**
         * Filled lazily in getView; a name shared by several gestures keeps only the last one
         * drawn.
         */
        Map<String, NamedGesture> gesturesByName = new LinkedHashMap<String, NamedGesture>();
        
        public GesturesAdapter(Context context) {
            super(context, 0);
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        
        public Map<String, NamedGesture> getGestures() { 
        	
        	return gesturesByName; 
        	
        }

        @SuppressWarnings("deprecation")
		void addBitmap(Long id, Bitmap bitmap) {
        	mThumbnails.put(id, new BitmapDrawable(getResources(), bitmap));
        }
        
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
                convertView = mInflater.inflate(R.layout.gestures_item, parent, false);
            }

            NamedGesture gesture = getItem(position);
            
            Button label = (Button) convertView.findViewById(R.id.rowName);
            ImageButton menu = (ImageButton) convertView.findViewById(R.id.options_menu);
            
            // Recorded here so showOptionsMenu can map a row's name tag back to its gesture.
            gesturesByName.put(gesture.name, gesture);
            
            menu.setTag(gesture.name);
            label.setTag(gesture.name);
            
            label.setText(gesture.name);
            // The thumbnail goes to the left of the label; an id with no stored thumbnail gives
            // null, so the row shows no image.
            label.setCompoundDrawablesWithIntrinsicBounds(mThumbnails.get(gesture.gesture.getID()), null, null, null);

            return convertView;
		}
    }

	/**
	 * Pairs a gesture with the library entry name it was stored under.
	 */
	static class NamedGesture {
        String name;
        Gesture gesture;
    }
	
}
