/*
 * Collects voice settings from four seek bars and turns the text passed in by the previous screen
 * into an audio file, then opens NewSynthesizationFinished with the same extras. Each bar's range
 * comes from a ViewsModel.seekBar map, and progress 0 to 100 maps linearly onto minValue to
 * maxValue. In guest mode the loudness and warping rows are hidden, and the platform TextToSpeech
 * engine writes the file once its voice-data check has passed. Otherwise a Synthesizer task runs
 * and reports to synthetizationFinished, which starts FileManipulator's createFile;
 * fileManipulatorFinished then closes the synthesizer's dialog and moves on.
 */
package com.Veldeno.tts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class OptionsSynthesization extends Activity implements SynthesizerResponse, 
FileManipulatorResponse, TextToSpeech.OnInitListener  {
	
	/**
	 * A new task is assigned on each non-guest synthesize click; fileManipulatorFinished reads its
	 * progressDialog, so it must be the task behind the current run.
	 */
	Synthesizer synthesization;
	FileManipulator fileManipulator = new FileManipulator();
	/**
	 * The incoming extras, kept so they can be forwarded unchanged to the finished screen by
	 * either path.
	 */
	Bundle bundle;
	String selectedFormat;
	String defaultTempAudioPath;
	ViewsModel viewsModel = new ViewsModel();
	SharedPreferences preferences;
	boolean guestMode;
	/**
	 * Stays null until onActivityResult sees a passing voice-data check, and guest synthesis
	 * returns early while it is null.
	 */
	TextToSpeech tts;
	/**
	 * Bundle.getInt gives 0 when the "model" extra is missing, so 0 is the effective default
	 * passed to Synthesizer.
	 */
	Integer model = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_options_synthesization);
		
		LinearLayout linearLayoutLoudness = (LinearLayout)findViewById(R.id.linear_layout_loudness);
		LinearLayout linearLayoutWarping = (LinearLayout)findViewById(R.id.linear_layout_warping);

		final SeekBar pitchSeekBar = (SeekBar)findViewById(R.id.pitch);
		final SeekBar speedSeekBar = (SeekBar)findViewById(R.id.speed);
		final SeekBar loudnessSeekBar = (SeekBar)findViewById(R.id.loudness);
		final SeekBar warpingSeekBar = (SeekBar)findViewById(R.id.warping);
		
		Button cancelButton = (Button)findViewById(R.id.cancel_button);
		Button resetButton = (Button)findViewById(R.id.reset_button);
		Button synthesizeButton = (Button)findViewById(R.id.synthesize_button);
		
		final Map<String, Double> pitchSeekBarParams;
		pitchSeekBarParams = viewsModel.seekBar("pitchSeekBar");
		final Map<String, Double> speedSeekBarParams;
		speedSeekBarParams = viewsModel.seekBar("speedSeekBar");
		final Map<String, Double> loudnessSeekBarParams;
		loudnessSeekBarParams = viewsModel.seekBar("loudnessSeekBar");
		final Map<String, Double> warpingSeekBarParams;
		warpingSeekBarParams = viewsModel.seekBar("warpingSeekBar");
		
		//set default position of the seekbars according to the seekbar parameters
		pitchSeekBar.setProgress((int) (100 * (pitchSeekBarParams.get("defaultValue") - pitchSeekBarParams.get("minValue")) / (pitchSeekBarParams.get("maxValue") - pitchSeekBarParams.get("minValue"))));
		// Same mapping for speed, e.g. min 0.5, max 2 and default 1 give 100 * 0.5 / 1.5 = 33.3,
		// truncated to 33 by the int cast.
		speedSeekBar.setProgress((int) (100 * (speedSeekBarParams.get("defaultValue") - speedSeekBarParams.get("minValue")) / (speedSeekBarParams.get("maxValue") - speedSeekBarParams.get("minValue"))));
		loudnessSeekBar.setProgress((int) (100 * (loudnessSeekBarParams.get("defaultValue") - loudnessSeekBarParams.get("minValue")) / (loudnessSeekBarParams.get("maxValue") - loudnessSeekBarParams.get("minValue"))));														
		warpingSeekBar.setProgress((int) (100 * (warpingSeekBarParams.get("defaultValue") - warpingSeekBarParams.get("minValue")) / (warpingSeekBarParams.get("maxValue") - warpingSeekBarParams.get("minValue"))));		
		
		// The extras must carry the text, language, format and temp path keys read below; the
		// whole bundle is later passed on as is.
		bundle = getIntent().getExtras();

		final String textToSynthesization = bundle.getString("SELECTED_TEXT");
		final String selectedLanguage = bundle.getString("SELECTED_LANGUAGE");
		selectedFormat = bundle.getString("SELECTED_FORMAT");
		defaultTempAudioPath = bundle.getString("DEFAULT_TEMP_AUDIO_PATH");
		model = bundle.getInt("model");
		
		//get user mode
		preferences = getSharedPreferences("USER_PREFERENCES",Context.MODE_PRIVATE);
		// Defaults to true when the preference was never written, so guest mode applies until
		// something stores false.
		guestMode = preferences.getBoolean("guest_mode", true);
		
		// guest mode: hide loudness and warping and use the local TTS engine
		if(guestMode)
		{
			linearLayoutLoudness.setVisibility(View.GONE);
			linearLayoutWarping.setVisibility(View.GONE);
			
			// The engine's answer arrives in onActivityResult with request code 0, which is what
			// creates tts.
			Intent checkTTSIntent = new Intent();
            checkTTSIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
            startActivityForResult(checkTTSIntent, 0);
		}
		
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) 
			{
				// Starts MainActivity without finishing this screen, so it stays on the back
				// stack.
				Intent intent_main_activity = new Intent(OptionsSynthesization.this, MainActivity.class);
				startActivity(intent_main_activity);
			}
		});
		
		resetButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) 
			{				
				//Set default values
				pitchSeekBar.setProgress((int) (100 * (pitchSeekBarParams.get("defaultValue") - pitchSeekBarParams.get("minValue")) / (pitchSeekBarParams.get("maxValue") - pitchSeekBarParams.get("minValue"))));
				speedSeekBar.setProgress((int) (100 * (speedSeekBarParams.get("defaultValue") - speedSeekBarParams.get("minValue")) / (speedSeekBarParams.get("maxValue") - speedSeekBarParams.get("minValue"))));
				loudnessSeekBar.setProgress((int) (100 * (loudnessSeekBarParams.get("defaultValue") - loudnessSeekBarParams.get("minValue")) / (loudnessSeekBarParams.get("maxValue") - loudnessSeekBarParams.get("minValue"))));
				warpingSeekBar.setProgress((int) (100 * (warpingSeekBarParams.get("defaultValue") - warpingSeekBarParams.get("minValue")) / (warpingSeekBarParams.get("maxValue") - warpingSeekBarParams.get("minValue"))));
			}
		});
		
		synthesizeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) 
			{
				//Calculate the values depending on the seekbar parameters
				double selectedPitch = (pitchSeekBar.getProgress() * (pitchSeekBarParams.get("maxValue") - pitchSeekBarParams.get("minValue")) / 100 + pitchSeekBarParams.get("minValue")) ;
				double selectedSpeed = (speedSeekBar.getProgress() * (speedSeekBarParams.get("maxValue") - speedSeekBarParams.get("minValue")) / 100 + speedSeekBarParams.get("minValue"));
				
				if(guestMode)
				{
					// Without the engine (its check has not answered or has failed) nothing is
					// synthesized.
					if(tts == null)
					{
						return;
					}
					// Codes other than "es" and "en" leave the engine on whatever language it
					// already had.
					if(selectedLanguage.equals("es"))
					{
						tts.setLanguage(new Locale("spa", "ESP"));
					}
					else if(selectedLanguage.equals("en"))
					{
						tts.setLanguage(Locale.UK);
					}
					tts.setPitch((float)selectedPitch);
					tts.setSpeechRate((float)selectedSpeed);
					// Creates the temp directory, with any missing parents, before the engine
					// writes into it.
					File file = new File(defaultTempAudioPath);

				    if (!file.exists())
				    {
				    	file.mkdirs();
				    }
				    
				    // synthesizeToFile queues the work and returns, so the next screen is started
				    // when the engine reports the file written.
				    tts.setOnUtteranceCompletedListener(new TextToSpeech.OnUtteranceCompletedListener()
				    {
				    	public void onUtteranceCompleted(String utteranceId)
				    	{
				    		runOnUiThread(new Runnable()
				    		{
				    			public void run()
				    			{
				    				Intent intent_new_synthesization_finished = new Intent(OptionsSynthesization.this, NewSynthesizationFinished.class);
				    				intent_new_synthesization_finished.putExtras(bundle);
				    				startActivity(intent_new_synthesization_finished);
				    			}
				    		});
				    	}
				    });
				    // The completion listener above is only called for utterances that carry an
				    // utterance id, so this id is what triggers the move to the next screen.
				    HashMap<String, String> params = new HashMap<String, String>();
				    params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "temp");
				    // The file name is appended without a separator, so defaultTempAudioPath must
				    // end with one.
				    tts.synthesizeToFile(textToSynthesization, params, defaultTempAudioPath + "temp.mp3");
				}
				else
				{
					// Loudness and warping are read only here, since their rows are hidden and
					// unused in guest mode.
					double selectedLoudness = (loudnessSeekBar.getProgress() * (loudnessSeekBarParams.get("maxValue") - loudnessSeekBarParams.get("minValue")) / 100 + loudnessSeekBarParams.get("minValue"));				
					double selectedWarping = (warpingSeekBar.getProgress() * (warpingSeekBarParams.get("maxValue") - warpingSeekBarParams.get("minValue")) / 100 + warpingSeekBarParams.get("minValue"));
					
					// The activity is set both as delegate, for the result callback, and as
					// activity, the Context the task uses.
					synthesization = new Synthesizer();
					synthesization.delegate = OptionsSynthesization.this;
					synthesization.activity = OptionsSynthesization.this;
					synthesization.execute(textToSynthesization, 
							   selectedLanguage,
							   selectedPitch, 
							   selectedSpeed,
							   selectedLoudness,
							   selectedWarping, 
							   model);
				}
			}
		});
	}
		
	@Override
	public void synthetizationFinished(String message, String UID)
	{
		// A null or empty message ends the run with no feedback, "NO INTERNET" shows a toast, and
		// any other string is treated as content to write to the file.
		if(message != null && !message.equals("") && !message.equals("NO INTERNET"))
		{
			// The first row names the FileManipulator operation and the second holds its
			// arguments: file name "temp", format, directory and the synthesizer's message.
			Object[][] params = new Object[][] { {"createFile"}, {"temp", selectedFormat, defaultTempAudioPath, message} };
			fileManipulator.delegate = this;
			fileManipulator.execute(params);
		}
		else if("NO INTERNET".equals(message))
		{
			Toast.makeText(getApplicationContext(), "No internet connection. Please, check Wi-Fi and cellular network settings", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void fileManipulatorFinished(Boolean result, String methodInvoked,
			String UID) 
	{
		// Only a createFile result advances the flow; results of other operations are ignored
		// here.
		if(methodInvoked.equals("createFile"))
		{			
			// The dialog belongs to the Synthesizer task and is closed only after the file step
			// reports back, so it covers both stages.
			synthesization.progressDialog.dismiss();
				
			Intent intent_new_synthesization_finished = new Intent(OptionsSynthesization.this, NewSynthesizationFinished.class);
			intent_new_synthesization_finished.putExtras(bundle);
			startActivity(intent_new_synthesization_finished);
		}
	}
	
	/**
	 * Empty implementation with no effect on this screen.
	 */
	public void databaseManipulatorFinished(Boolean result, String methodInvoked, String UID, Object[][]arrayList){}
	
	public void playGestures()
	{
		Intent intent_play_gestures = new Intent(OptionsSynthesization.this, PlayGestures.class);
		// Request code 1 is not handled in onActivityResult, so whatever PlayGestures returns is
		// dropped.
		startActivityForResult(intent_play_gestures, 1);
	}

	@Override
	public void onInit(int status) {
		// On failure only a console line is printed, and tts remains assigned.
		if (status != TextToSpeech.SUCCESS){
            System.out.println("TTS Initilization Failed!");
       }

	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0) {
                 // A passing check creates the engine with this activity as its init listener;
                 // otherwise the install screen opens and tts stays null, so guest synthesis does
                 // nothing.
                 if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
                         tts = new TextToSpeech(this, this);
                 } else {
                         Intent installTTSIntent = new Intent();
                         installTTSIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                         startActivity(installTTSIntent);
                 }
         }
 }
	
	@Override
	protected void onDestroy()
	{
		// tts is null in non-guest mode or after a failed check; shutdown releases the engine when
		// the screen goes away.
		if(tts != null)
		{
			tts.shutdown();
		}
		super.onDestroy();
	}
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu items
        MenuInflater inflater = getMenuInflater();
        // The inflated items are handled in onOptionsItemSelected below.
        inflater.inflate(R.menu.home, menu);
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the menu items
        switch (item.getItemId()) {
            // Home returns to MainActivity and play_gesture opens PlayGestures; any other item
            // goes to the default handling.
            case R.id.home:
                Intent intent_main_activity = new Intent(this, MainActivity.class);
    			startActivity(intent_main_activity);
                return true;
            case R.id.play_gesture:
                playGestures();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
