/*
 * Lets the user view, change, reset and save the synthesis settings for saved files: a switch that
 * enables custom settings, a voice choice and four sliders for pitch, speed, loudness and warping.
 * onCreate reads the stored values from the USER_PREFERENCES shared preferences and maps each one
 * onto a slider position from 0 to 100, using the minimum, maximum and default that ViewsModel
 * gives for that slider. It then wires the buttons. Saving maps each slider back into its range,
 * commits everything to the same preferences and returns to MainActivity, while cancelling returns
 * without writing anything. The menu offers a way home and a screen that plays saved files by
 * gesture.
 */
package com.Veldeno.tts;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 *Activity for changing and saving synthesization options for saved files.
 *<p>The user can retry to the main activity by tapping the cancel option. In that case, no changes are made.
 * <p>Another option is reseting the current configuration. In this case, every value is back to default
 * values.
 * <p>Finally, we can save the current configuration, accept the changes made.
 * 
 */
public class OptionsSynthesizationSaved extends Activity {

	/**
	 * Limits the title change in onWindowFocusChanged to the first focus gain; it is cleared there
	 * once the title is set.
	 */
	boolean firstCreated = true;
	/**
	 * These three views are measured in onWindowFocusChangeds to work out how tall the filler view
	 * must be.
	 */
	View viewToFill;
	LinearLayout mainLinearLayout, linearLayoutButtons;
	ViewsModel viewsModel = new ViewsModel();
	/**
	 * Maps each spinner label to the value stored under selected_voice. Save looks the selected
	 * label up here, so the labels put into valuesModels must match these keys exactly.
	 */
	Map<String,String> voiceModels = new LinkedHashMap<String, String>();
	ArrayAdapter<String> spinnerAdapter;
	/**
	 * guestMode hides the voice, loudness and warping rows. customVoice decides whether the
	 * personalized voice is offered and which info message is shown.
	 */
	boolean guestMode, customVoice;
	String selectedVoice;
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_options_synthesization_saved);
		
		voiceModels.put("Default voice", "default");
		voiceModels.put("Personalized voice", "personalized");
		
		final CheckBox generalOptionsSwitch = (CheckBox)findViewById(R.id.general_options_switch);
		final Spinner selectModelSpinner = (Spinner)findViewById(R.id.spinner_models);
		LinearLayout llModelVoice = (LinearLayout)findViewById(R.id.model_voice);
        final LinearLayout linearLayoutPitch = (LinearLayout)findViewById(R.id.linear_layout_pitch);
        final LinearLayout linearLayoutSpeed = (LinearLayout)findViewById(R.id.linear_layout_speed);
        final LinearLayout linearLayoutLoudness = (LinearLayout)findViewById(R.id.linear_layout_loudness);
        final LinearLayout linearLayoutWarping = (LinearLayout)findViewById(R.id.linear_layout_warping);
        final SeekBar pitchSeekBar = (SeekBar)findViewById(R.id.pitch);
        final SeekBar speedSeekBar = (SeekBar)findViewById(R.id.speed);
        final SeekBar loudnessSeekBar = (SeekBar)findViewById(R.id.loudness);
        final SeekBar warpingSeekBar = (SeekBar)findViewById(R.id.warping);
        Button cancelButton = (Button)findViewById(R.id.cancel_button);
        Button resetButton = (Button)findViewById(R.id.reset_button);
        Button saveButton = (Button)findViewById(R.id.save_button);
		
        // Each map is read for its minValue, maxValue and defaultValue entries. The arithmetic
        // below unboxes them, so a missing entry would end in a NullPointerException.
        final Map<String, Double> pitchSeekBarParams = viewsModel.seekBar("pitchSeekBar");
        final Map<String, Double> speedSeekBarParams = viewsModel.seekBar("speedSeekBar");
        final Map<String, Double> loudnessSeekBarParams = viewsModel.seekBar("loudnessSeekBar");
        final Map<String, Double> warpingSeekBarParams = viewsModel.seekBar("warpingSeekBar");
        
        List<String> valuesModels = new ArrayList<String>();
		
        mainLinearLayout = (LinearLayout)findViewById(R.id.main_linear_layout);
        linearLayoutButtons = (LinearLayout)findViewById(R.id.linear_layout_buttons);
        viewToFill = findViewById(R.id.view_to_fill);
		
		// SharedPreferences has no double type, so each value is stored as its long bit pattern.
		// The fallback is the slider default encoded the same way, so when nothing is stored the
		// value decodes to defaultValue.
		SharedPreferences preferences = getSharedPreferences("USER_PREFERENCES", Context.MODE_PRIVATE);
		
		Boolean statusGeneralOptionsSwitch = preferences.getBoolean("general_options_switch", false);
		Double selectedPitch = Double.longBitsToDouble(preferences.getLong("selectedPitch", 
				Double.doubleToLongBits(pitchSeekBarParams.get("defaultValue"))));
		Double selectedSpeed = Double.longBitsToDouble(preferences.getLong("selectedSpeed", 
				Double.doubleToLongBits(speedSeekBarParams.get("defaultValue"))));
		Double selectedLoudness = Double.longBitsToDouble(preferences.getLong("selectedLoudness", 
				Double.doubleToLongBits(loudnessSeekBarParams.get("defaultValue"))));
		Double selectedWarping = Double.longBitsToDouble(preferences.getLong("selectedWarping", 
				Double.doubleToLongBits(warpingSeekBarParams.get("defaultValue"))));
		
		customVoice = preferences.getBoolean("CUSTOM_VOICE", false);
		selectedVoice = preferences.getString("selected_voice", "default");
		guestMode = preferences.getBoolean("guest_mode", true);
		
		// The first list entry is what the spinner shows at start, so the stored voice goes first.
		// Without a custom voice only the default is offered, and selectedVoice is forced to
		// default whatever was stored.
		if(customVoice){
			if(selectedVoice.equals("default")){
				valuesModels.add("Default voice");
				valuesModels.add("Personalized voice");
			}else{
				valuesModels.add("Personalized voice");
				valuesModels.add("Default voice");
			}
			
		}else{
			valuesModels.add("Default voice");
			selectedVoice = "default";
		}

		spinnerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, valuesModels);
		
		spinnerAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
		selectModelSpinner.setAdapter(spinnerAdapter);
		
		selectModelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
			}
			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}
		});
		
		// Guest mode hides these rows, but the sliders are still set and saved below.
		if(guestMode){
			llModelVoice.setVisibility(View.GONE);
			linearLayoutLoudness.setVisibility(View.GONE);
			linearLayoutWarping.setVisibility(View.GONE);
		}
		
    	// Position = 100*(value-min)/(max-min), truncated to int. For example, min 0.5, max 2.0
    	// and value 1.25 give 100*0.75/1.5 = 50.
    	if(statusGeneralOptionsSwitch){
    		generalOptionsSwitch.setChecked(true);
    		linearLayoutPitch.setEnabled(true);
            linearLayoutSpeed.setEnabled(true);
			linearLayoutLoudness.setEnabled(true);
			linearLayoutWarping.setEnabled(true);
            pitchSeekBar.setEnabled(true);
            speedSeekBar.setEnabled(true);
			loudnessSeekBar.setEnabled(true);
			warpingSeekBar.setEnabled(true);
            pitchSeekBar.setProgress( (int) (100*(selectedPitch- pitchSeekBarParams.get("minValue"))/
            		(pitchSeekBarParams.get("maxValue")-pitchSeekBarParams.get("minValue"))));
            speedSeekBar.setProgress( (int) (100*(selectedSpeed- speedSeekBarParams.get("minValue"))/
            		(speedSeekBarParams.get("maxValue")-speedSeekBarParams.get("minValue"))));
			loudnessSeekBar.setProgress( (int) (100*(selectedLoudness- loudnessSeekBarParams.get("minValue"))/
					(loudnessSeekBarParams.get("maxValue")-loudnessSeekBarParams.get("minValue"))));
			warpingSeekBar.setProgress( (int) (100*(selectedWarping- warpingSeekBarParams.get("minValue"))/
					(warpingSeekBarParams.get("maxValue")-warpingSeekBarParams.get("minValue"))));
    	}else{
    		generalOptionsSwitch.setChecked(false);
    		linearLayoutPitch.setEnabled(false);
            linearLayoutSpeed.setEnabled(false);
			linearLayoutLoudness.setEnabled(false);
			linearLayoutWarping.setEnabled(false);
            pitchSeekBar.setEnabled(false);
            speedSeekBar.setEnabled(false);
			loudnessSeekBar.setEnabled(false);
			warpingSeekBar.setEnabled(false);
            pitchSeekBar.setProgress((int)(100*(pitchSeekBarParams.get("defaultValue")- pitchSeekBarParams.get("minValue"))/
            		(pitchSeekBarParams.get("maxValue")-pitchSeekBarParams.get("minValue"))));
            speedSeekBar.setProgress( (int) (100*(speedSeekBarParams.get("defaultValue")- speedSeekBarParams.get("minValue"))/
            		(speedSeekBarParams.get("maxValue")-speedSeekBarParams.get("minValue"))));
			loudnessSeekBar.setProgress( (int) (100*(loudnessSeekBarParams.get("defaultValue")- loudnessSeekBarParams.get("minValue"))/
					(loudnessSeekBarParams.get("maxValue")-loudnessSeekBarParams.get("minValue"))));
			warpingSeekBar.setProgress( (int) (100*(warpingSeekBarParams.get("defaultValue")- warpingSeekBarParams.get("minValue"))/
					(warpingSeekBarParams.get("maxValue")-warpingSeekBarParams.get("minValue"))));
    	}
		
		// Toggling only enables or disables the rows and sliders. Positions and preferences stay
		// as they are until Save.
		generalOptionsSwitch.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0){
				if(!generalOptionsSwitch.isChecked()){
					linearLayoutPitch.setEnabled(false);
                    linearLayoutSpeed.setEnabled(false);
					linearLayoutLoudness.setEnabled(false);
					linearLayoutWarping.setEnabled(false);
                    pitchSeekBar.setEnabled(false);
                    speedSeekBar.setEnabled(false);
					loudnessSeekBar.setEnabled(false);
					warpingSeekBar.setEnabled(false);
				} else {
					linearLayoutPitch.setEnabled(true);
                    linearLayoutSpeed.setEnabled(true);
					linearLayoutLoudness.setEnabled(true);
					linearLayoutWarping.setEnabled(true);
                    pitchSeekBar.setEnabled(true);
                    speedSeekBar.setEnabled(true);
					loudnessSeekBar.setEnabled(true);
					warpingSeekBar.setEnabled(true);
				}
		}});
		
		// Writes nothing. It starts MainActivity without calling finish on this activity.
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent intent_main_activity = new Intent(OptionsSynthesizationSaved.this, MainActivity.class);
				startActivity(intent_main_activity);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		});
		
		// "Default voice" is always in the list, so getPosition finds it. Reset does not touch the
		// switch or the preferences, so nothing is stored until Save.
		resetButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				int spinnerPosition = spinnerAdapter.getPosition("Default voice");
				selectModelSpinner.setSelection(spinnerPosition);
				pitchSeekBar.setProgress( (int) (100*(pitchSeekBarParams.get("defaultValue")- pitchSeekBarParams.get("minValue"))
				/(pitchSeekBarParams.get("maxValue")-pitchSeekBarParams.get("minValue"))));
				speedSeekBar.setProgress( (int) (100*(speedSeekBarParams.get("defaultValue")- speedSeekBarParams.get("minValue"))
				/(speedSeekBarParams.get("maxValue")-speedSeekBarParams.get("minValue"))));
				loudnessSeekBar.setProgress( (int) (100*(loudnessSeekBarParams.get("defaultValue")- loudnessSeekBarParams.get("minValue"))
						/(loudnessSeekBarParams.get("maxValue")-loudnessSeekBarParams.get("minValue"))));
				warpingSeekBar.setProgress( (int) (100*(warpingSeekBarParams.get("defaultValue")- warpingSeekBarParams.get("minValue"))
						/(warpingSeekBarParams.get("maxValue")-warpingSeekBarParams.get("minValue"))));
			}
				
		});
		
		saveButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {

				// The inverse of the position formula: value = progress*(max-min)/100 + min. With
				// min 0.5 and max 2.0, progress 50 gives 50*1.5/100+0.5 = 1.25. Because positions
				// are truncated, a stored 1.26 reopens at 50 and saves back as 1.25.
				double selectedPitch = pitchSeekBar.getProgress()*( pitchSeekBarParams.get("maxValue")-  pitchSeekBarParams.get("minValue"))/100+  pitchSeekBarParams.get("minValue");
				double selectedSpeed = speedSeekBar.getProgress()*(speedSeekBarParams.get("maxValue")-speedSeekBarParams.get("minValue"))/100+speedSeekBarParams.get("minValue");
				double selectedLoudness = loudnessSeekBar.getProgress()*(loudnessSeekBarParams.get("maxValue")-loudnessSeekBarParams.get("minValue"))/100+loudnessSeekBarParams.get("minValue");
				double selectedWarping = warpingSeekBar.getProgress()*(warpingSeekBarParams.get("maxValue")-warpingSeekBarParams.get("minValue"))/100+warpingSeekBarParams.get("minValue");

			
				// Runs even when the switch is off. In that case the sliders sit at their
				// defaults, so the defaults overwrite the stored values.
				SharedPreferences preferences = getSharedPreferences("USER_PREFERENCES", Context.MODE_PRIVATE);
		        SharedPreferences.Editor editor = preferences.edit();
		        editor.putBoolean("general_options_switch", generalOptionsSwitch.isChecked());
		        editor.putLong("selectedPitch", Double.doubleToRawLongBits(selectedPitch));
		        editor.putLong("selectedSpeed", Double.doubleToRawLongBits(selectedSpeed));
				editor.putLong("selectedLoudness", Double.doubleToRawLongBits(selectedLoudness));
				editor.putLong("selectedWarping", Double.doubleToRawLongBits(selectedWarping));
                // The shown label is turned into the stored voice value through voiceModels.
                editor.putString("selected_voice", voiceModels.get(selectModelSpinner.getSelectedItem().toString()));
		        // commit writes synchronously, so MainActivity reads the new values when it
		        // starts.
		        editor.commit();
		        // Removes this activity from the back stack before MainActivity is started.
		        finish();
		      
		        Intent intent_main_activity = new Intent(OptionsSynthesizationSaved.this, MainActivity.class);
		        startActivity(intent_main_activity);
		        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		});
}

	/**
	 * Plays the simulation of every existing gesture by opening up 
	 * another activity
 	 */
	public void playGestures(){
		// Uses request code 1. onActivityResult does nothing with the result.
		Intent intent_play_gestures = new Intent(this, PlayGestures.class);
        startActivityForResult(intent_play_gestures,1);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
	}		

	/*
	 * Method in charge of setting the empty space existing on the screen in the "view" viewToFill.
	 * This way, the most of the views are centered but visible in the screen
	 */
	public void onWindowFocusChangeds(boolean hasFocus) {
		
		// Filler height = screen height − main layout height − 3 × button row height + 4 pixels.
		// For example, with a screen of 1920, a main layout of 1500 and a button row of 120:
		// 1920−1500−360+4 = 64. The heights read here are only meaningful once the views have been
		// laid out.
		super.onWindowFocusChanged(hasFocus);
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int screenHeight = size.y;
		int mainLinearLayoutHeight = mainLinearLayout.getHeight();
		int linearLayoutButtonsHeight = linearLayoutButtons.getHeight();
		int viewToFillHeight = screenHeight-mainLinearLayoutHeight-linearLayoutButtonsHeight*3+4;
		ViewGroup.LayoutParams params = viewToFill.getLayoutParams();
		params.height=viewToFillHeight;
		viewToFill.setLayoutParams(params);
	}
	
	/**
	 * When tapping on the information button, a message is appears describing 
	 * how can the user to get his or her own voice
	 * @param view view being tapped actually
	 */
	public void info(View view)
	{
		// Both branches set the same title and an Accept button that just closes the dialog. Only
		// the message depends on customVoice.
		CustomDialog customDialog = new CustomDialog(this);
		customDialog.color = getResources().getColor(R.color.red);
		if(customVoice){
			customDialog.setMessage("The custom voice is only going to be used for "
					+ "those languages which you have recorded. You can create new recordings at:\n\n" +
					"'http://voices.example/recordings/'");
			customDialog.setTitle("Information");
			
			customDialog.setButton("Accept" , new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
		}else{
			customDialog.setMessage("Get your own synthetized voice!:\n\n" +
					"'http://voices.example/recordings/'");
			customDialog.setTitle("Information");
			
			customDialog.setButton("Accept" , new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
		}

		// The button and the message view are looked up after show(). Both are styled only when
		// the button is found.
		customDialog.show();
		Button b = customDialog.getButton(DialogInterface.BUTTON_POSITIVE);
		TextView msgTxt = (TextView)customDialog.findViewById(android.R.id.message);
		if(b != null)
		{
			b.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_red_style_alert));
			b.setTextColor(getResources().getColor(R.color.editTextGray));
			msgTxt.setTextColor(getResources().getColor(R.color.editTextGray));
		}
	}

	/*
	 *Method in charge of changing the title of the activity the first time it gets
	 *focus, showing we are currently in the options section
	 */
	public void onWindowFocusChanged(boolean hasFocus)
	  {
	       super.onWindowFocusChanged(hasFocus);
	       // The title is set on the first focus gain only, so later focus changes leave it alone.
	       if (firstCreated) {
	    	   getActionBar().setTitle("\tOptions");					// set the top title
	           firstCreated = false;
	       }
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    // Inflates the home menu, which holds the play_gesture and home items handled below.
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.home, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Stays true for the two items handled here. Any other item is passed to the superclass,
	    // and its answer is returned.
	    boolean flag = true;
	    switch (item.getItemId()) {
	        // Opens PlayGestures through playGestures.
	        case R.id.play_gesture:
	        	playGestures();
	            break;
	        // Returns to MainActivity without finishing this activity, just as Cancel does.
	        case R.id.home:
	        	Intent intent_main_activity = new Intent(this, MainActivity.class);
			    startActivity(intent_main_activity);
			    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	        	break;
	        default:
	        	flag = super.onOptionsItemSelected(item);
	    }
	    return flag;
	}
}
