/*
 * Activity where the user draws a gesture for a saved audio file. The gesture is stored in the
 * shared gesture library under that file's name, and the file's SynthesizedFiles row is then
 * marked through an "addToGestures" update. The intent must carry selectedItemId, originFileName
 * and changeGesture. GesturesProcessor keeps the latest stroke in mGesture and enables the accept
 * button. The stroke is saved and restored when the activity is recreated.
 */
package com.Veldeno.tts;

import android.app.Activity;
import android.content.Intent;
import android.gesture.Gesture;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;

public class CreateGesture extends Activity {
	/**
	 * A stroke whose length is below 120 is cleared from the overlay when it ends.
	 */
	private static final float LENGTH_THRESHOLD = 120.0f;

	private Gesture mGesture;
	private View mDoneButton;
	DatabaseManipulator db;
	String originFileName;
	String selectedItemId;
	private Bundle bundle;
	Boolean changeGesture;

	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate (savedInstanceState);

		setContentView (R.layout.activity_create_gesture);



		// getExtras is dereferenced without a check, so the activity must be started with these
		// extras.
		bundle = this.getIntent ().getExtras ();
		selectedItemId = bundle.getString ("selectedItemId");
		originFileName = bundle.getString ("originFileName");
		changeGesture = bundle.getBoolean ("changeGesture");

		mDoneButton = this.findViewById (R.id.accept_button);
		GestureOverlayView overlay = (GestureOverlayView) findViewById (R.id.gestures_overlay);
		overlay.addOnGestureListener (new GesturesProcessor ());
	}

	@Override
	protected void onSaveInstanceState (Bundle outState) {
		super.onSaveInstanceState (outState);

		if (mGesture != null) {
			outState.putParcelable ("gesture", mGesture);
		}
	}

	@Override
	protected void onRestoreInstanceState (Bundle savedInstanceState) {
		super.onRestoreInstanceState (savedInstanceState);

		mGesture = savedInstanceState.getParcelable ("gesture");
		if (mGesture != null) {
			final GestureOverlayView overlay = (GestureOverlayView) findViewById (R.id.gestures_overlay);
			// setGesture is queued with post, so it runs after the current restore pass instead of
			// inside it.
			overlay.post (new Runnable () {
				public void run () {
					overlay.setGesture (mGesture);
				}
			});

			mDoneButton.setEnabled (true);
		}
	}

	public void addGesture (View v) {

		if (mGesture != null) {

			final GestureLibrary store = GestureBuilder.getStore ();

			//If a gesture already exists for this file, remove it from the library before adding the new Gesture.
			if (changeGesture) {
				ArrayList<Gesture> gesture = store.getGestures (originFileName);
				if (gesture != null) {
					store.removeGesture (originFileName, gesture.get (0));
					store.save ();
				}
			}

			// add gesture file.
			store.addGesture (originFileName, mGesture);
			store.save ();

			db = new DatabaseManipulator (this);
			Object[] dbParams = { "SynthesizedFiles", "addToGestures", selectedItemId };
			// The gesture is already saved in the library at this point. If the update fails, only
			// an error toast is shown and the activity stays open.
			boolean dbResult = db.update (new Object[][] { dbParams });

			if (dbResult) {
				Toast.makeText (this, originFileName + " has been added to gestures library", Toast.LENGTH_SHORT).show ();
				finish ();
			} else {
				Toast.makeText (getApplicationContext (), "Error adding file to Gestures", Toast.LENGTH_SHORT).show ();
				System.out.println ("Error añadiendo archivo la librería de gestos");
			}

		}
	}

	public void cancelGesture (View v) {
		finish ();
	}

	public void playGestures () {
		Intent intent_play_gestures = new Intent (this, PlayGestures.class);
		// Request code 1 is the only code used; onActivityResult ignores the result.
		startActivityForResult (intent_play_gestures, 1);
	}

	protected void onActivityResult (int requestCode, int resultCode, Intent data) {
	}

	// Called when creating activity menu.
	public boolean onCreateOptionsMenu (Menu menu) {
		MenuInflater inflater = getMenuInflater ();
		inflater.inflate (R.menu.home, menu);
		return super.onCreateOptionsMenu (menu);
	}

	// it is called when an option menú is selected.
	public boolean onOptionsItemSelected (MenuItem item) {
		boolean result = true;

		switch (item.getItemId ()) {
		case R.id.home: {
			// Starts MainActivity without finishing this activity.
			Intent intent_main_activity = new Intent (this, MainActivity.class);

			startActivity (intent_main_activity);

		}
		break;
		case R.id.play_gesture: {
			playGestures ();

		}
		break;
		default:
			result = super.onOptionsItemSelected (item);
		}

		return result;
	}

	private class GesturesProcessor implements GestureOverlayView.OnGestureListener {
		@Override
		public void onGestureStarted (GestureOverlayView overlay, MotionEvent event) {
			// Each new stroke clears the previous gesture and disables accept until the stroke
			// ends.
			mDoneButton.setEnabled (false);
			mGesture = null;
		}

		@Override
		public void onGesture (GestureOverlayView overlay, MotionEvent event) {
		}

		@Override
		public void onGestureEnded (GestureOverlayView overlay, MotionEvent event) {
			mGesture = overlay.getGesture ();
			if (mGesture.getLength () < LENGTH_THRESHOLD) {
				overlay.clear (false);
			}
			mDoneButton.setEnabled (true);
		}

		@Override
		public void onGestureCancelled (GestureOverlayView overlay, MotionEvent event) {

		}
	}

}
