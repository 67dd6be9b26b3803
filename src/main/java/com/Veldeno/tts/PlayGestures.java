package com.Veldeno.tts;

import android.app.Activity;
import android.gesture.Gesture;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.Prediction;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Matches up gestures with a gesture already check upon it's similarity
 * over a threshold. Then the system is going to be reproducing the 
 * file that is logically related to such gesture that has been logically
 * taken in account.
 * 
 */
public class PlayGestures extends Activity implements GestureOverlayView.OnGesturePerformedListener
{
	DatabaseManipulator db;
	Object [][] queryResult;
	Map<String,String> nameGestureFiles;
	Map<String, String> formatGestureFiles;
	String savedFilesPath = "sdcard/Android/data/com.Veldeno.tts/savedFiles/audio/";
	public String originFileName;
	public String realFileName;
	
	
	private GestureLibrary gestureLib;
    private Gesture mGesture;
    private Button closeActivityButton;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_gestures);
              
        closeActivityButton= (Button) findViewById(R.id.close_activity_button);
        GestureOverlayView overlay = (GestureOverlayView) findViewById(R.id.gestures_overlay);
        overlay.addOnGesturePerformedListener(this);
       
        // load up gestures, if gestures are not found, show an
        // appropiate message and close the activity
        gestureLib = GestureBuilder.getStore();
    	// A failed load or an empty library shows a toast and calls finish(). finish() does not
    	// end onCreate, so the database query below still runs.
    	if (!gestureLib.load() || gestureLib.getGestureEntries().size() == 0) 
        {
    		Toast.makeText(getApplicationContext(), "No gestures found, please add one", Toast.LENGTH_SHORT).show();
            finish();
        }
    	
    	nameGestureFiles = new LinkedHashMap<String, String>();
		formatGestureFiles = new LinkedHashMap<String, String>();
		
		db = new DatabaseManipulator(this);
		// Selects name, format and id of every row in SynthesizedFiles whose gesture column equals
		// "1".
		queryResult = db.select ( new Object[][]{
			{  
			   "SynthesizedFiles",													//table
			   new String[] {"name","format","id"},										//columns
			   "gesture=?",															//whereClause
			   new String[] {"1"},													//values
			   null,
			   null,
			   null
			}});
		if(queryResult != null)
		{
			for(Object[] row : queryResult)
			{
				// Gesture name -> id, and id -> format. A gesture's name must equal a row's name
				// to be playable. If several rows share a name, the last row wins.
				nameGestureFiles.put((String)row[0],(String)row[2]);
				formatGestureFiles.put((String)row[2], (String)row[1]);
			}
		}
    }
    
    /*
     * Method in charge of saving the state of the gesture being performed
     * in the screen in case that he or she wants to perform a new one
     */
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only a non-null gesture is written, so the restore below can find nothing under
        // "gesture".
        if (mGesture != null) {
            outState.putParcelable("gesture", mGesture);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        mGesture = savedInstanceState.getParcelable("gesture");
        if (mGesture != null) {
            final GestureOverlayView overlay = (GestureOverlayView) findViewById(R.id.gestures_overlay);
            // Posted to the view's queue, so setGesture runs after onRestoreInstanceState returns.
            overlay.post(new Runnable() {
                @Override
                public void run() {
                    overlay.setGesture(mGesture);
                }
            });

            closeActivityButton.setEnabled(true);
        }
    }
    
    /*
     * For every gesture that is going to be performed in the screen
     * will be checked against those saved in the system in order to 
     * acquire the one has got the most similarity in the screen
     * with a threshold score, so no rare gestures are reproduced
     * in the system and each one is logical with the one is being
     * simulated in the screen.
     */
	@Override
	public void onGesturePerformed(GestureOverlayView view, Gesture gesture) 
	{
		ArrayList<Prediction> predictions = gestureLib.recognize(gesture);
        
        // report when no gesture prediction was returned
        if (predictions.size() <= 0) 
        {
        	System.out.println("no  gesture reconocido");
        	return;
        }
        
        // we get the best score from available gestures
        Prediction prediction = predictions.get(0);
        // we get the pertaining score and file name (dont use a value fo 
        // the score too big for avoiding mistakes)
        if (prediction.score > 3.0) {
        	originFileName = prediction.name;
        	realFileName = nameGestureFiles.get(originFileName);
			String format = formatGestureFiles.get(realFileName);
        	// The first two characters of the id are nested directories. For example, id "ab12"
        	// with format "wav" gives .../audio/a/b/ab12.wav. The id needs at least two
        	// characters.
        	String dataSource = savedFilesPath + realFileName.substring(0, 1) + "/" + realFileName.substring(1, 2) + "/"+realFileName + "." + format;
        	// Each recognised gesture gets its own Player, so that player's queue never holds
        	// files from earlier gestures. Its media player is released once the file has played.
        	Player player = new Player();
			player.execute(dataSource);
			player.mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
			{
				@Override
				public void onCompletion(MediaPlayer mp)
				{
					mp.release();
				}
			});
			Toast.makeText(this, prediction.name, Toast.LENGTH_SHORT ).show();
        }
	}	 
	
	/*
	 * Method in charge of closing the actual activity if the user
	 * wants to return previously to the options dealing with saved files
	 */
	public void closeActivity(View view)
	{
		finish();
	}
}
