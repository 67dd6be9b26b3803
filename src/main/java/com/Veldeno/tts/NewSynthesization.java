/*
 * Screen where the user types text and picks a language before synthesizing it. In guest mode only
 * Spanish and English are offered. There, the device speech engine is checked through an activity
 * result, built, and made to write temp.mp3 into the temporary audio path; the next screen opens
 * when the engine reports completion. Otherwise a Synthesizer task fetches the audio, whose reply
 * goes to a FileManipulator task that writes the file, and fileManipulatorFinished then opens the
 * same next screen. When the options switch is off, Next skips synthesis and forwards the choices
 * to the options screen. Every path reuses the incoming intent bundle, adding keys to it before
 * passing it on.
 */
package com.Veldeno.tts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.File;
import java.util.HashMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class NewSynthesization extends Activity  implements SynthesizerResponse, FileManipulatorResponse, TextToSpeech.OnInitListener{

	ViewsModel viewsModel = new ViewsModel();	
	Synthesizer synthesization;
	SharedPreferences preferences;
	DatabaseManipulator db;
	Bundle bundle;
	String textToSynthesization;
	String selectedLanguage;
	/**
	 * Never changed in the shown code, so every path forwards and writes "mp3".
	 */
	String selectedFormat = "mp3";
	/**
	 * Read from the Preferences table in onCreate; it is used both as a directory and as a prefix
	 * for "temp.mp3".
	 */
	String defaultTempAudioPath;
	boolean guestMode;
	FileManipulator fileManipulator = new FileManipulator();
	Object[][] queryResult;
	/**
	 * Stays 0 unless the personalized-voice conditions on Next hold, in which case it takes the
	 * stored USER_ID.
	 */
	Integer model= 0;
	/**
	 * Non-null only after the engine check passes in onActivityResult, and it stays null outside
	 * guest mode.
	 */
	TextToSpeech tts;	

	@Override
	protected void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_synthesization);		

		preferences = getSharedPreferences("USER_PREFERENCES", Context.MODE_PRIVATE);
		// An absent preference counts as guest mode.
		guestMode = preferences.getBoolean("guest_mode", true);
		db = new DatabaseManipulator(NewSynthesization.this);
		bundle = getIntent().getExtras();
		// A missing key reads as false, which sends Next to the options screen.
		Boolean statusGeneralOptionsSwitch = bundle.getBoolean("STATUS_GENERAL_OPTIONS_SWITCH");
		
		//Ocultar el autocomplete
		AutoCompleteTextView autoCompleteTextView = (AutoCompleteTextView)findViewById(R.id.autotext);
    	autoCompleteTextView.setVisibility(View.INVISIBLE);

		EditText textSynthesization = (EditText)findViewById(R.id.textSynthesization);
		final Spinner spinnerLanguages = (Spinner)findViewById(R.id.spinnerLanguage);
		Button cancelButton = (Button)findViewById(R.id.cancel_button);
		final Button nextButton = (Button) findViewById(R.id.next_button);	     

		List<String> valuesLanguage = new ArrayList<String>();
		// Maps display names to language codes. Its keys fill the spinner outside guest mode, and
		// in both modes the chosen label is looked up in it on Next.
		final Map<String, String>synthesizationLanguages = viewsModel.synthesizationLanguages();

		if(guestMode){			

			valuesLanguage.add("Spanish");
			valuesLanguage.add("English");

			//Comprobar si tts esta instalado
			Intent checkTTSIntent = new Intent();
			// Request code 0 is the one onActivityResult answers by creating or installing the
			// engine.
			checkTTSIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
			startActivityForResult(checkTTSIntent, 0);


		}else{

			for(Map.Entry<String,String> e: synthesizationLanguages.entrySet()) {
				valuesLanguage.add(e.getKey());	    		
			}

		}	   
		//Carga del spinner con el array
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, valuesLanguage);
		// The selection listener below does nothing; the chosen item is read only when Next is
		// pressed.
		adapter.setDropDownViewResource(R.layout.new_synthesis_spinner_dropdown_item);	    
		spinnerLanguages.setAdapter(adapter);

		spinnerLanguages.setOnItemSelectedListener(
				new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {  
					}
					public void onNothingSelected(AdapterView<?> adapterView) {
					} 
				}

				);

		// The same flag decides on Next whether to synthesize immediately or to open the options
		// screen.
		if(statusGeneralOptionsSwitch){
			nextButton.setText("Synthesize");
		} 
		
		queryResult=db.select(new Object[][]{{"Preferences",new String[]{"value"}, "name=?", new String[]{"defaultTempAudioPath"}, null, null, null}});
	    // Takes the first cell of the result, so the Preferences row named defaultTempAudioPath
	    // must exist.
	    defaultTempAudioPath = (String) queryResult[0][0];

		//Ventana principal
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick (View arg0){					
				Intent intent_main_activity = new Intent(NewSynthesization.this, MainActivity.class);
				startActivity(intent_main_activity);
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			}
		});

		//Ventana de opciones de síntesis
		nextButton.setOnClickListener(new View.OnClickListener() {
			public void onClick (View arg0){					

				textToSynthesization = textSynthesization.getText().toString();
				selectedLanguage = synthesizationLanguages.get(spinnerLanguages.getSelectedItem().toString());
				// The per-language flag key is built from the code, for example "model_es" for
				// Spanish.
				boolean langModel = preferences.getBoolean("model_"+selectedLanguage, false);
				boolean customVoice = preferences.getBoolean("CUSTOM_VOICE", false);
				String selectedVoice = preferences.getString("selected_voice", "default");

				// All three conditions are required; if any fails, the default model 0 is used.
				if(customVoice && selectedVoice.equals("personalized") && langModel){
					model=preferences.getInt("USER_ID", 0);
				}else{
					model=0;
				}

				// Empty text only shows a toast; nothing is synthesized or forwarded.
				if(textToSynthesization.equals("")){					
					Toast.makeText(getApplicationContext(), "You must enter some text to synthesize", Toast.LENGTH_SHORT).show();
				}else{		

					if(statusGeneralOptionsSwitch){							

						Double pitchDefaultValue = viewsModel.seekBar("pitchSeekBar").get("defaultValue");
						Double speedDefaultValue = viewsModel.seekBar("speedSeekBar").get("defaultValue");
						Double loudnessDefaultValue = viewsModel.seekBar("loudnessSeekBar").get("defaultValue");
						Double warpingDefaultValue = viewsModel.seekBar("warpingSeekBar").get("defaultValue");

						// Preferences store these doubles as their long bit patterns, so the
						// default is encoded the same way, and an absent key decodes back to the
						// seek bar's default value exactly.
						Double selectedPitch = Double.longBitsToDouble(preferences.getLong("selectedPitch", Double.doubleToLongBits(pitchDefaultValue)));
						Double selectedSpeed = Double.longBitsToDouble(preferences.getLong("selectedSpeed", Double.doubleToLongBits(speedDefaultValue)));
						Double selectedLoudness = Double.longBitsToDouble(preferences.getLong("selectedLoudness", Double.doubleToLongBits(loudnessDefaultValue)));
						Double selectedWarping = Double.longBitsToDouble(preferences.getLong("selectedWarping", Double.doubleToLongBits(warpingDefaultValue)));

						// Fresh task objects are created on every press because an AsyncTask can
						// execute only once, and the delegates are wired before execution so the
						// callbacks reach this screen.
						synthesization = new Synthesizer();
						fileManipulator = new FileManipulator();			

						synthesization.delegate = NewSynthesization.this;
						fileManipulator.delegate = NewSynthesization.this;
						synthesization.activity = NewSynthesization.this;

						if(guestMode){
							
							//Sin motor (su comprobacion no ha respondido o ha fallado) no se sintetiza
							if(tts == null){
								// Without a ready engine, because the check is still pending or
								// failed, the press is silently ignored.
								return;
							}
							
							//Fixar idioma del TTS			   
							if(selectedLanguage.equals("es")){
								// Codes other than "es" and "en" leave the engine's current
								// language unchanged.
								tts.setLanguage(new Locale("spa","ESP"));
							}else if(selectedLanguage.equals("en")){
								tts.setLanguage(Locale.UK);
							}

							//Fixar tipo de voz del TTS
							tts.setPitch(selectedPitch.floatValue());			 
							// Only pitch and speed apply to the local engine; loudness and warping
							// are read but not used on this path.
							tts.setSpeechRate(selectedSpeed.floatValue());								

							File file = new File(defaultTempAudioPath);
							if (!file.exists()) {
								file.mkdirs();
							}

							bundle.putString("SELECTED_LANGUAGE", selectedLanguage);
							bundle.putString("SELECTED_FORMAT", selectedFormat);
							bundle.putString("SELECTED_TEXT", textToSynthesization);
							bundle.putString("DEFAULT_TEMP_AUDIO_PATH", defaultTempAudioPath);	

							//La siguiente pantalla se abre cuando el motor ha escrito el archivo
							tts.setOnUtteranceCompletedListener(new TextToSpeech.OnUtteranceCompletedListener() {
								// The engine calls this off the UI thread, so starting the next
								// screen is posted with runOnUiThread.
								public void onUtteranceCompleted(String utteranceId) {
									runOnUiThread(new Runnable() {
										public void run() {
											Intent intent_new_synthesization_finished = new Intent(NewSynthesization.this, NewSynthesizationFinished.class);
											intent_new_synthesization_finished.putExtras(bundle);							
											startActivity(intent_new_synthesization_finished);
											overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);					
										}
									});
								}
							});
							HashMap<String, String> params = new HashMap<String, String>();
							// The completion callback is only delivered for utterances that carry
							// an id, hence the fixed id "temp".
							params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "temp");

							//Sintetizar a archivo mp3
							tts.synthesizeToFile(textToSynthesization, params, defaultTempAudioPath+"temp.mp3");		
							
						}else{
							// The reply comes back through synthetizationFinished.
							synthesization.execute(textToSynthesization, selectedLanguage, selectedPitch, selectedSpeed, selectedLoudness, selectedWarping, model); 
						}						

					}else{

						bundle.putString("SELECTED_TEXT", textToSynthesization);
						bundle.putString("SELECTED_LANGUAGE", selectedLanguage);
						bundle.putString("SELECTED_FORMAT", selectedFormat);
						bundle.putString("DEFAULT_TEMP_AUDIO_PATH", defaultTempAudioPath);	
						// The model is forwarded only on this path; the immediate paths use it
						// directly or not at all.
						bundle.putInt("model", model);
						Intent intent_options_synthesization = new Intent(NewSynthesization.this, OptionsSynthesization.class);	
						intent_options_synthesization.putExtras(bundle);
						startActivity(intent_options_synthesization);
						overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
					}
				}

			}
		});
	}

	/**
	 * A non-empty reply other than "NO INTERNET" is treated as the audio payload; null or empty
	 * replies are ignored without any message.
	 */
	@Override
	public void synthetizationFinished(String message, String uid) {

		if(message!=null && !message.equals("") && !message.equals("NO INTERNET")){
			// The first row names the operation and the second holds its arguments; the operation
			// name comes back as methodInvoked.
			Object[][] params = {{"createFile"},{"temp", selectedFormat, defaultTempAudioPath, message }};
			fileManipulator.execute(params);	
		}else if("NO INTERNET".equals(message)){
			Toast.makeText(getApplicationContext(), "No internet connection. Please, check Wi-Fi and cellular network settings", Toast.LENGTH_LONG).show()	;			
		}
		
	}

	/**
	 * Only a successful "createFile" continues: it closes the synthesizer's progress dialog and
	 * opens the finished screen with the same bundle keys as the guest path.
	 */
	@Override
	public void fileManipulatorFinished(Boolean result, String methodInvoked, String uid) {
		
		if(result){
			if(methodInvoked.equals("createFile")){
				
				//ocultar el progress dialog
				synthesization.progressDialog.dismiss();

				bundle.putString("SELECTED_LANGUAGE", selectedLanguage);
				bundle.putString("SELECTED_FORMAT", selectedFormat);
				bundle.putString("SELECTED_TEXT", textToSynthesization);
				bundle.putString("DEFAULT_TEMP_AUDIO_PATH", defaultTempAudioPath);	

				Intent intent_new_synthesization_finished = new Intent(NewSynthesization.this, NewSynthesizationFinished.class);							
				intent_new_synthesization_finished.putExtras(bundle);							
				startActivity(intent_new_synthesization_finished);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);    					    					
			}
		}else{
			System.out.println("Error creating file");
		}
		
	}

	/**
	 * A failed initialization is only logged.
	 */
	@Override
	public void onInit(int status) {

		if (status != TextToSpeech.SUCCESS){
			System.out.println("TTS Initilization Failed!");
		}
	}
	/**
	 * Launch the activity that plays the gestures corresponding to a text
	 */
	public void playGestures(){		
		// Request code 1 is not handled in onActivityResult, so the result of this screen is
		// ignored.
		Intent intent_play_gestures = new Intent(NewSynthesization.this, PlayGestures.class);
		startActivityForResult(intent_play_gestures, 1);
	}


	/**
	 * When the voice data is present, the engine is created with this activity as its init
	 * listener. Otherwise the installer is launched and tts stays null, so Next does nothing in
	 * guest mode until the screen is recreated.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 0) {
			if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
				tts = new TextToSpeech(this, this);
			}else{
				Intent installTTSIntent = new Intent();
				installTTSIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
				startActivity(installTTSIntent);
			}
		}
	}


	@Override
	protected void onDestroy() {
		// The engine is shut down here when this screen is destroyed.
		if(tts != null){
			tts.shutdown();
		}
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu (Menu menu){

		getMenuInflater().inflate(R.menu.home, menu);

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Handled items return true; unknown ids fall through to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()){

		case R.id.home:{				

			Intent intent_main_activity = new Intent(NewSynthesization.this, MainActivity.class);
			startActivity(intent_main_activity);
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

			break;	
		}

		case R.id.play_gesture:{

			playGestures();

			break;	
		}

		default:{	

			return super.onOptionsItemSelected(item);		        

		}

		}

		return true;
	}	
}
