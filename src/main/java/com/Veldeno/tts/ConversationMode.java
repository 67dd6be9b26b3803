/*
 * Shows quick-reply buttons for the selected conversation language, buttons for saved conversation
 * files, and a text box whose content is spoken. In guest mode the Spanish and English phrases and
 * typed text go to the platform TextToSpeech engine. Otherwise mp3 files are played through
 * Player, and typed text is sent to Synthesizer. Each synthesis gets a uid queued in orderToPlay,
 * and the callbacks from the file and player helpers write, play and delete temp files in click
 * order. Typed sentences are counted against the language's usage table to offer up to five
 * suggestions, and the counts are written back when the activity is destroyed.
 */
package com.Veldeno.tts;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;


/**
 * Receives results from the synthesizer, application, file and player helpers through the
 * overridden callbacks below, and speech-engine readiness through onInit.
 */
@SuppressLint("DefaultLocale") public class ConversationMode extends Activity implements SynthesizerResponse, ApplicationManipulatorResponse,
		FileManipulatorResponse,PlayerResponse, TextToSpeech.OnInitListener {
	
	Bundle bundle;
	ProgressDialog progressDialog;
	ApplicationManipulator applicationManipulator;
	View view1Es;
	Button yesButtonEs,yesButtonEu,yesButtonEn,yesButtonZh,yesButtonSk,yesButtonCa;
	String uid;
	/**
	 * Voice model id passed to Synthesizer and to the default-file download: 0 for the default
	 * voice, otherwise the stored USER_ID.
	 */
	Integer model = 0;
	/**
	 * Relative folder paths; file names are appended directly, so each must end with a slash.
	 */
	String defaultAudioFilesPath = "data/data/com.Veldeno.tts/defaultAudioFiles/";	
	String savedFilesPath = "sdcard/Android/data/com.Veldeno.tts/savedFiles/audio/";
	String tempFilesPath = "sdcard/Android/data/com.veldeno.tts/tempFiles/audio/";
	int screenWidth;
	RelativeLayout relativeLayoutDefaultButtons;
	LinearLayout possibleSentenceLayout;
	ListView listPossibleSentence;
	LinearLayout linearLayoutUserButtons;
	/**
	 * A single Player serves every button, the replay button and the synthesized temp files.
	 */
	Player player = new Player();
	ImageButton replaySynthesis;
	EditText textToSynthesized;
	/**
	 * Rows of name, format and id from SynthesizedFiles, in that column order.
	 */
	Object[][] queryResult;
	/**
	 * Display name to file id, so a button can find its file.
	 */
	Map<String,String> nameConversationModeFiles;
	/**
	 * File id to file extension.
	 */
	Map<String,String> formatConversationModeFiles;
	ArrayList<String> conversationModeFiles;
	String uidConversationModeFiles;
	boolean getUserConversationModeFilesResult = false;
	boolean firstConversationMode = false;
	boolean firstConversationModeHideButtons = false;
	DatabaseManipulator db;
	/**
	 * Uids whose temp file is already written but that must wait until they reach the head of
	 * orderToPlay.
	 */
	ArrayList<String> queuedFiles = new ArrayList<String>();
	/**
	 * Uids in the order the user asked for them; only the head may start playing.
	 */
	ArrayList<String> orderToPlay = new ArrayList<String>();
	Helper helper = new Helper();
	ViewsModel viewsModel = new ViewsModel();
	String beforeTextChange;
	int relativeLayoutWidth;
	int childsCount;
	int separatorHeight;
	int separatorWidth;
	int separatorMarginTop;
	int buttonsHeight;
	int idFirstView;
	String language;
	/**
	 * Rows of view ids built by onWindowFocusChanged and read by applyLayoutStyles; each inner
	 * list is one visual row.
	 */
	ArrayList<ArrayList<Integer>> buttonsStruct = new ArrayList<ArrayList<Integer>>();
	ArrayList<String> matchSentencesToShow;
	ArrayList<Integer> idMatchSentences;
	ArrayList<Integer> countMatchSentences;
	/**
	 * Usage id to sentence for the rows matching the current input; matchSentencesId holds usage
	 * id to count for the same rows.
	 */
	Map<Integer,String> matchSentences;
	Map<Integer,Integer> matchSentencesId;
	Map<Integer,Integer> matchSentencesIdSortened;
	/**
	 * Rows of {id, token, count}; a single all-null row stands for an empty or unreadable table,
	 * which is why readers test usageData[0][1] != null.
	 */
	Object[][] usageData;
	/**
	 * Sentences not yet in the usage table, with how often they were synthesized this session;
	 * insertion order is kept for suggestions and for the inserts in onDestroy.
	 */
	Map<String,Integer> tokenToInsertOnDB = new LinkedHashMap<String,Integer>();
	/**
	 * Usage row id to its new total count, written in onDestroy.
	 */
	Map<Integer, Integer> idUsageToUpdate = new LinkedHashMap<Integer, Integer>();
	TextToSpeech tts;
	/**
	 * Text replayed by the replay button in guest mode.
	 */
	String lastSynthesizedText;
	/**
	 * True when default audio files must be created; forced to false in guest mode.
	 */
	boolean changes;
	
	SharedPreferences preferences;
	boolean guestMode;
	/**
	 * Reads preferences, picks the voice model, loads usage data, wires every button and the
	 * suggestion list, and adds the saved-file buttons. The order matters: language must be set
	 * before getUsageData builds its table name, and helper.context before
	 * checkIfNewDefaultAudioFiles.
	 */
	@SuppressLint("DefaultLocale") @Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_conversation_mode);
		
		preferences = getSharedPreferences("USER_PREFERENCES",Context.MODE_PRIVATE);
		// Absent the preference, the activity behaves as a guest.
		guestMode = preferences.getBoolean("guest_mode",true);
		
		replaySynthesis = (ImageButton) findViewById(R.id.replay_synthesis_button);
		replaySynthesis.setVisibility(View.GONE);
		
		Map<String,String> synthesizationLanguages = viewsModel.synthesizationLanguages();
		// Maps the stored display name, "Spanish" by default, to the language code used for button
		// tags, file suffixes and table names.
		language = synthesizationLanguages.get(preferences.getString("LANGUAGE_CONVERSATION_MODE","Spanish"));
		
		Boolean langModel = preferences.getBoolean("model_"+language,false);
				
		Boolean customVoice = preferences.getBoolean("CUSTOM_VOICE",false);
		String selectedVoice = preferences.getString("selected_voice", "default");
				
		// A personalized voice uses the user id only when a model exists for this language
		// (model_<code>); every other combination keeps model 0.
		if((!customVoice) || (customVoice && (selectedVoice.equals("default")))) {
			model = 0;
		} 
		else if((customVoice) && (selectedVoice.equals("personalized"))){
			if(langModel) {
				model = preferences.getInt("USER_ID", 0);
			} else {
				model = 0;
			}
					
		}
		
		// Must run after language is set, since the table name is built from it.
		usageData = getUsageData();
		
		helper.context=this;
		changes = helper.checkIfNewDefaultAudioFiles(defaultAudioFilesPath);
		
		// A guest gets the replay button at once and no default-file download; speech waits for
		// the engine check started below.
		if(guestMode) {
			replaySynthesis.setVisibility(View.VISIBLE);
			changes = false;
			Intent checkTTSIntent = new Intent();
			checkTTSIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
			// tts is assigned only in onActivityResult, after the engine's data check passes.
			// Otherwise the install screen is opened. Until then the guest buttons say nothing.
			startActivityForResult(checkTTSIntent,TTS_EVENT);
			
		}
		
		if(changes){
			// Blocks the screen until applicationManipulatorFinished dismisses it on success or
			// failure.
			progressDialog = new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage("Downloading default audio files...\nThis action can take some time but it is only done once");
			progressDialog.setCancelable(false);
			progressDialog.setMax(100);
			progressDialog.setProgress(0);
			progressDialog.show();
		
			applicationManipulator = new ApplicationManipulator();
			applicationManipulator.delegate = this;
			applicationManipulator.activity = this;
			
			// Collects each language code whose model_<code> preference is true, so files are
			// created for those languages as well.
			ArrayList<String> languagesModel = new ArrayList<String>();
			Collection<String> lang = synthesizationLanguages.values();
			
			 for (String language : lang) {

				if(preferences.getBoolean("model_"+language,false)) {
					languagesModel.add(language);
				}
				
			 }	
			 
			 // The first row names the operation; the second carries the target folder, four
			 // numeric settings, the model id and the model languages.
			 applicationManipulator.execute(
					new Object[][]{
						new Object[]{"createDefaultAudioFiles"},
						new Object[]{defaultAudioFilesPath,1.0,1.0,0.0,0.0,model,languagesModel}});
		
			
		}
		 
		 
		bundle = getIntent().getExtras();
		// Bundle.getBoolean yields false when the key is absent, so the defaults are used in that
		// case.
		Boolean statusGeneralOptionsSwitch = bundle.getBoolean("STATUS_GENERAL_OPTIONS_SWITCH");
		
		// The layout holds seven buttons for each of six languages; those not tagged with the
		// current language are removed further down.
		yesButtonEs = (Button) findViewById(R.id.yes_button_es);
		Button doNotKnowButtonEs = (Button) findViewById(R.id.do_not_know_button_es);
		Button noButtonEs = (Button) findViewById(R.id.no_button_es);
		Button okButtonEs = (Button) findViewById(R.id.ok_button_es);
		Button waitButtonEs = (Button) findViewById(R.id.wait_button_es);
		Button repeatButtonEs = (Button) findViewById(R.id.repeat_button_es);
		Button whyButtonEs = (Button) findViewById(R.id.why_button_es);
		
		yesButtonEu = (Button) findViewById(R.id.yes_button_eu);
		Button doNotKnowButtonEu = (Button) findViewById(R.id.do_not_know_button_eu);
		Button noButtonEu = (Button) findViewById(R.id.no_button_eu);
		Button okButtonEu = (Button) findViewById(R.id.ok_button_eu);
		Button waitButtonEu = (Button) findViewById(R.id.wait_button_eu);
		Button repeatButtonEu = (Button) findViewById(R.id.repeat_button_eu);
		Button whyButtonEu = (Button) findViewById(R.id.why_button_eu);
		
		yesButtonEn = (Button) findViewById(R.id.yes_button_en);
		Button doNotKnowButtonEn = (Button) findViewById(R.id.do_not_know_button_en);
		Button noButtonEn = (Button) findViewById(R.id.no_button_en);
		Button okButtonEn = (Button) findViewById(R.id.ok_button_en);
		Button waitButtonEn = (Button) findViewById(R.id.wait_button_en);
		Button repeatButtonEn = (Button) findViewById(R.id.repeat_button_en);
		Button whyButtonEn = (Button) findViewById(R.id.why_button_en);
		
		yesButtonZh = (Button) findViewById(R.id.yes_button_zh);
		Button doNotKnowButtonZh = (Button) findViewById(R.id.do_not_know_button_zh);
		Button noButtonZh = (Button) findViewById(R.id.no_button_zh);
		Button okButtonZh = (Button) findViewById(R.id.ok_button_zh);
		Button waitButtonZh = (Button) findViewById(R.id.wait_button_zh);
		Button repeatButtonZh = (Button) findViewById(R.id.repeat_button_zh);
		Button whyButtonZh = (Button) findViewById(R.id.why_button_zh);
		
		yesButtonSk = (Button) findViewById(R.id.yes_button_sk);
		Button doNotKnowButtonSk = (Button) findViewById(R.id.do_not_know_button_sk);
		Button noButtonSk = (Button) findViewById(R.id.no_button_sk);
		Button okButtonSk = (Button) findViewById(R.id.ok_button_sk);
		Button waitButtonSk = (Button) findViewById(R.id.wait_button_sk);
		Button repeatButtonSk = (Button) findViewById(R.id.repeat_button_sk);
		Button whyButtonSk = (Button) findViewById(R.id.why_button_sk);
		
		yesButtonCa = (Button) findViewById(R.id.yes_button_ca);
		Button doNotKnowButtonCa = (Button) findViewById(R.id.do_not_know_button_ca);
		Button noButtonCa = (Button) findViewById(R.id.no_button_ca);
		Button okButtonCa = (Button) findViewById(R.id.ok_button_ca);
		Button waitButtonCa = (Button) findViewById(R.id.wait_button_ca);
		Button repeatButtonCa = (Button) findViewById(R.id.repeat_button_ca);
		Button whyButtonCa = (Button) findViewById(R.id.why_button_ca);
		
		
		view1Es = findViewById(R.id.view_1_es);
		
		ImageButton stopPlayerButton = (ImageButton) findViewById(R.id.cancel_player_button);
		textToSynthesized = (EditText) findViewById(R.id.text_to_synthesized);
		ImageButton synthesizeButton = (ImageButton) findViewById(R.id.synthesize_button);
		
		relativeLayoutDefaultButtons = (RelativeLayout) findViewById(R.id.linear_layout_default_buttons);
		possibleSentenceLayout = (LinearLayout)  findViewById(R.id.possible_sentence_layout);
		listPossibleSentence = (ListView) findViewById(R.id.list_possible_sentence);
		listPossibleSentence.setVisibility(View.GONE);
		
	
		// In guest mode the phrase is spoken with QUEUE_FLUSH, cutting off any current speech;
		// while tts is still null the click does nothing. Otherwise the matching default mp3 is
		// played.
		yesButtonEs.setOnClickListener(new View.OnClickListener() {
          
          @Override
          public void onClick(View arg0) {  
        		if(guestMode) {
        			if(tts != null) tts.speak("Sí", TextToSpeech.QUEUE_FLUSH, null);
        		} else {
        			player.execute(defaultAudioFilesPath+"Yes_es.mp3");
        		}
          }
        });
		
		doNotKnowButtonEs.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View arg0) {
        	  if(guestMode) {
        			if(tts != null) tts.speak("No lo sé", TextToSpeech.QUEUE_FLUSH, null);
        		} else {
        			player.execute(defaultAudioFilesPath+"Do not Know_es.mp3");
        		}
          }
        });
		
		noButtonEs.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View arg0) { 
        	  if(guestMode) {
        			if(tts != null) tts.speak("No", TextToSpeech.QUEUE_FLUSH, null);
        		} else {
        			player.execute(defaultAudioFilesPath+"No_es.mp3");
        		}
          }
        });
		
		okButtonEs.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View arg0) {
        	  if(guestMode) {
        			if(tts != null) tts.speak("¡Vale!", TextToSpeech.QUEUE_FLUSH, null);
        		} else {
        			player.execute(defaultAudioFilesPath+"Ok_es.mp3");
        		}
          }
        });
		
		waitButtonEs.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View arg0) {
        	  if(guestMode) {
        			if(tts != null) tts.speak("Un momento por favor", TextToSpeech.QUEUE_FLUSH, null);
        		} else {
        			player.execute(defaultAudioFilesPath+"Wait_es.mp3");
        		}
          }
        });
		
		repeatButtonEs.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View arg0) {
        	  if(guestMode) {
        			if(tts != null) tts.speak("¿Qué?", TextToSpeech.QUEUE_FLUSH, null);
        		} else {
        			player.execute(defaultAudioFilesPath+"What_es.mp3");
        		}
          }
        });
		
		whyButtonEs.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View arg0) { 
        	  if(guestMode) {
        			if(tts != null) tts.speak("¿Por qué?", TextToSpeech.QUEUE_FLUSH, null);
        		} else {
        			player.execute(defaultAudioFilesPath+"Why_es.mp3");
        		}
          }
        });
		
		// Basque, Chinese, Slovak and Catalan buttons always play the default mp3, even in guest
		// mode.
		yesButtonEu.setOnClickListener(new View.OnClickListener() {
		          @Override
		          public void onClick(View arg0) {
		        	  player.execute(defaultAudioFilesPath+"Yes_eu.mp3");
		          }
		        });
		
		doNotKnowButtonEu.setOnClickListener(new View.OnClickListener() {
		          @Override
		          public void onClick(View arg0) {
		        	  player.execute(defaultAudioFilesPath+"Do not Know_eu.mp3");
		          }
		        });
		
		noButtonEu.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View arg0) {
              player.execute(defaultAudioFilesPath+"No_eu.mp3");
          }
        });
		
		okButtonEu.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View arg0) {
        	  player.execute(defaultAudioFilesPath+"Ok_eu.mp3");
          }
        });
		
		waitButtonEu.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View arg0) {
              player.execute(defaultAudioFilesPath+"Wait_eu.mp3");
          }
        });
		
		repeatButtonEu.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View arg0) {              
              player.execute(defaultAudioFilesPath+"What_eu.mp3");
          }
        });
		
		whyButtonEu.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View arg0) {              
        	  player.execute(defaultAudioFilesPath+"Why_eu.mp3");
          }
        });
		
		yesButtonEn.setOnClickListener(new View.OnClickListener() {
		          @Override
		          public void onClick(View arg0) {
		        	  if(guestMode) {
		        			if(tts != null) tts.speak("Yes", TextToSpeech.QUEUE_FLUSH, null);
		        		} else {
		        			player.execute(defaultAudioFilesPath+"Yes_en.mp3");
		        		}
		                
		          }
		        });
		
		doNotKnowButtonEn.setOnClickListener(new View.OnClickListener() {
		          @Override
		          public void onClick(View arg0) {
		                if(guestMode) {
		        			if(tts != null) tts.speak("I don't know", TextToSpeech.QUEUE_FLUSH, null);
		        		} else {
		        			player.execute(defaultAudioFilesPath+"Do not Know_en.mp3");
		        		}
		          }
		        });
		
		noButtonEn.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View arg0) {
              if(guestMode) {
      			if(tts != null) tts.speak("No", TextToSpeech.QUEUE_FLUSH, null);
      		} else {
      			player.execute(defaultAudioFilesPath+"No_en.mp3");
      		}
          }
        });
		
		okButtonEn.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View arg0) {
              if(guestMode) {
      			if(tts != null) tts.speak("Ok", TextToSpeech.QUEUE_FLUSH, null);
      		} else {
      			player.execute(defaultAudioFilesPath+"Ok_en.mp3");
      		}
          }
        });
		
		waitButtonEn.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View arg0) {
              if(guestMode) {
      			if(tts != null) tts.speak("Wait a moment please", TextToSpeech.QUEUE_FLUSH, null);
      		} else {
      			player.execute(defaultAudioFilesPath+"Wait_en.mp3");
      		}
          }
        });
		
		repeatButtonEn.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View arg0) {              
              if(guestMode) {
      			if(tts != null) tts.speak("What?", TextToSpeech.QUEUE_FLUSH, null);
      		} else {
      			player.execute(defaultAudioFilesPath+"What_en.mp3");
      		}
          }
        });
		
		whyButtonEn.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View arg0) {              
              if(guestMode) {
      			if(tts != null) tts.speak("Why?", TextToSpeech.QUEUE_FLUSH, null);
      		} else {
      			player.execute(defaultAudioFilesPath+"Why_en.mp3");
      		}
          }
        });
		yesButtonZh.setOnClickListener(new View.OnClickListener() {
		          @Override
		          public void onClick(View arg0) {
		                player.execute(defaultAudioFilesPath+"Yes_zh.mp3");
		          }
		        });
		
		doNotKnowButtonZh.setOnClickListener(new View.OnClickListener() {
		          @Override
		          public void onClick(View arg0) {
		                player.execute(defaultAudioFilesPath+"Do not Know_zh.mp3");
		          }
		        });
		
		noButtonZh.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View arg0) {
                player.execute(defaultAudioFilesPath+"No_zh.mp3");
          }
        });
		
		okButtonZh.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View arg0) {
                player.execute(defaultAudioFilesPath+"Ok_zh.mp3");
          }
        });
		
		waitButtonZh.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View arg0) {
                player.execute(defaultAudioFilesPath+"Wait_zh.mp3");
          }
        });
		
		repeatButtonZh.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View arg0) {              
                player.execute(defaultAudioFilesPath+"What_zh.mp3");
          }
        });
		
		whyButtonZh.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View arg0) {              
                player.execute(defaultAudioFilesPath+"Why_zh.mp3");
          }
        });
		
		yesButtonSk.setOnClickListener(new View.OnClickListener() {
		          @Override
		          public void onClick(View arg0) {
		                player.execute(defaultAudioFilesPath+"Yes_sk.mp3");
		          }
		        });
		
		doNotKnowButtonSk.setOnClickListener(new View.OnClickListener() {
		          @Override
		          public void onClick(View arg0) {
		                player.execute(defaultAudioFilesPath+"Do not Know_sk.mp3");
		          }
		        });
		
		noButtonSk.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View arg0) {
                player.execute(defaultAudioFilesPath+"No_sk.mp3");
          }
        });
		
		okButtonSk.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View arg0) {
                player.execute(defaultAudioFilesPath+"Ok_sk.mp3");
          }
        });
		
		waitButtonSk.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View arg0) {
                player.execute(defaultAudioFilesPath+"Wait_sk.mp3");
          }
        });
		
		repeatButtonSk.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View arg0) {              
                player.execute(defaultAudioFilesPath+"What_sk.mp3");
          }
        });
		
		whyButtonSk.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View arg0) {              
                player.execute(defaultAudioFilesPath+"Why_sk.mp3");
          }
        });
		
		yesButtonCa.setOnClickListener(new View.OnClickListener() {
		          @Override
		          public void onClick(View arg0) {
		                player.execute(defaultAudioFilesPath+"Yes_ca.mp3");
		          }
		        });
		
		doNotKnowButtonCa.setOnClickListener(new View.OnClickListener() {
		          @Override
		          public void onClick(View arg0) {
		                player.execute(defaultAudioFilesPath+"Do not Know_ca.mp3");
		          }
		        });
		
		noButtonCa.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View arg0) {
                player.execute(defaultAudioFilesPath+"No_ca.mp3");
          }
        });
		
		okButtonCa.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View arg0) {
                player.execute(defaultAudioFilesPath+"Ok_ca.mp3");
          }
        });
		
		waitButtonCa.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View arg0) {
                player.execute(defaultAudioFilesPath+"Wait_ca.mp3");
          }
        });
		
		repeatButtonCa.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View arg0) {              
                player.execute(defaultAudioFilesPath+"What_ca.mp3");
          }
        });
		
		whyButtonCa.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View arg0) {              
                player.execute(defaultAudioFilesPath+"Why_ca.mp3");
          }
        });
		
		
        // Stops whichever output the mode uses: the speech engine for guests, the shared Player
        // otherwise.
        stopPlayerButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View arg0) {              
              if(guestMode) {
      			if(tts != null) tts.stop();
      		} else {
      			player.reset();
      		}
          }
        });
		
	    // Guests hear lastSynthesizedText again; other users hear replayAudioFile.mp3, which
	    // synthetizationFinished rewrites after each synthesis.
	    replaySynthesis.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View arg0) {              
        	  if(guestMode) {
        		if(tts != null) tts.speak(lastSynthesizedText, TextToSpeech.QUEUE_FLUSH, null);
        	  } else {
        		  player.execute(tempFilesPath+"replayAudioFile.mp3");
        	  }
          }
        });
		
	    
	    // Speaks the typed text or sends it to Synthesizer, then counts it for suggestions.
	    synthesizeButton.setOnClickListener(new View.OnClickListener() {
          @SuppressLint("DefaultLocale")
		@Override
          public void onClick(View arg0) {
              Double selectedPitch,selectedSpeed,selectedLoudness,selectedWarping;
              String selectedTextToSynthesize = textToSynthesized.getText().toString();
              // Only an exactly empty box is rejected; whitespace-only text goes on to synthesis.
              if(selectedTextToSynthesize.equals("")) {
            	Toast.makeText(getApplicationContext(), "You must enter some text to synthesize", Toast.LENGTH_SHORT).show();
              } else {
            	lastSynthesizedText = selectedTextToSynthesize;
            	  
            	// Clearing the box fires onTextChanged, which rebuilds the suggestion list for
            	// empty input.
            	textToSynthesized.setText("");
            	  
               	Random rand = new Random();
          	    // Uid is the current milliseconds plus a random 0 to 999, for example 5000 + 412
          	    // gives "5412". It is queued before synthesis so the file callbacks can compare it
          	    // with the head of orderToPlay.
          	    uid = String.valueOf(System.currentTimeMillis()+rand.nextInt(1000));
          	    orderToPlay.add(uid);
              
              	Double pitchDefaultValue = viewsModel.seekBar("pitchSeekBar").get("defaultValue");
              	Double speedDefaultValue = viewsModel.seekBar("speedSeekBar").get("defaultValue");
              	Double loudnessDefaultValue = viewsModel.seekBar("loudnessSeekBar").get("defaultValue");
              	Double warpingDefaultValue = viewsModel.seekBar("warpingSeekBar").get("defaultValue");
                
      			
              	Synthesizer synthesization;
              	synthesization = new Synthesizer();
              	synthesization.delegate = ConversationMode.this;
              	synthesization.uid=uid;
              	synthesization.activity=ConversationMode.this;
              
                // Saved settings are stored as the raw long bits of a double and decoded with
                // longBitsToDouble; the default value's bits serve as the fallback.
                if(statusGeneralOptionsSwitch) {
					selectedPitch = Double.longBitsToDouble(preferences.getLong("selectedPitch", Double.doubleToLongBits(pitchDefaultValue)));
					selectedSpeed = Double.longBitsToDouble(preferences.getLong("selectedSpeed", Double.doubleToLongBits(speedDefaultValue)));
					selectedLoudness = Double.longBitsToDouble(preferences.getLong("selectedLoudness", Double.doubleToLongBits(loudnessDefaultValue)));
					selectedWarping = Double.longBitsToDouble(preferences.getLong("selectedWarping", Double.doubleToLongBits(warpingDefaultValue)));
	              	// The engine takes only pitch and speed, and they stay set on tts for later
	              	// phrases as well; loudness and warping reach only Synthesizer.
	              	if(guestMode) {
	              		if(tts != null) {
	              			tts.setPitch(selectedPitch.floatValue());
	              			tts.setSpeechRate(selectedSpeed.floatValue());
	              			tts.speak(selectedTextToSynthesize, TextToSpeech.QUEUE_FLUSH, null);
	              		}
	              	} else {
	              		synthesization.execute(selectedTextToSynthesize,language,selectedPitch,selectedSpeed,selectedLoudness,selectedWarping,model);
		              }
            	  	} else {
            	  		if(guestMode) {
            	  			if(tts != null) tts.speak(selectedTextToSynthesize, TextToSpeech.QUEUE_FLUSH, null);
            	  		} else {
            	  			synthesization.execute(selectedTextToSynthesize,language,pitchDefaultValue,speedDefaultValue,loudnessDefaultValue,warpingDefaultValue,model);
            	  		}
                	}
				// Case-insensitive match against every usage row. A row with count 3 becomes 4 and
				// is recorded as 4; a second repeat makes it 5, and the map entry goes 4 to 5. The
				// map therefore always holds the in-memory total.
				Boolean isInUsage = false;
				if(usageData[0][1] != null) {
					for(Object[] usage:usageData) {
						String usageText = (String) usage[1];
						if(usageText.toLowerCase().equals(selectedTextToSynthesize.toLowerCase())) {
							isInUsage = true;
							Integer currentCount = (Integer) usage[2];
							currentCount++;
							usage[2] = currentCount;
							if(!idUsageToUpdate.containsKey((Integer)usage[0])) {
								idUsageToUpdate.put((Integer)usage[0], currentCount);
							} else {
								idUsageToUpdate.put((Integer)usage[0], idUsageToUpdate.get((Integer)usage[0])+1);
							}
							
						}
					}
				}
				// New sentences are keyed by their exact text, so "Hello" and "hello" are counted
				// as two separate entries.
				if(!isInUsage) {
					if(tokenToInsertOnDB.containsKey(selectedTextToSynthesize)) {
						tokenToInsertOnDB.put(selectedTextToSynthesize, (tokenToInsertOnDB.get(selectedTextToSynthesize)+1));
					} else {
						tokenToInsertOnDB.put(selectedTextToSynthesize, 1);
					}
				}
              }
          }
        });
		
	    // Fills the name, id and format maps used by the saved-file buttons below.
	    getUserConversationModeFilesResult = getUserConversationModeFiles();
		   
	    // Keep only the default buttons tagged with the selected language
	    if(!firstConversationModeHideButtons){
			// Removing a child shifts the later ones down one index, so i and childsCount are both
			// stepped back to revisit the same slot. Every child needs a tag, because getTag() is
			// dereferenced.
			childsCount = relativeLayoutDefaultButtons.getChildCount();
	
			for(int i = 0; i<childsCount; i++) {
				View view = relativeLayoutDefaultButtons.getChildAt(i);
				if(!view.getTag().equals(language)) {
					ViewGroup parent = (ViewGroup) view.getParent();
					parent.removeView(view);
					childsCount--;
					i--;
				}
			}
			
			firstConversationModeHideButtons = true;
		
	    }
		        
		// Append a separator and a button for each saved conversation file
		if((getUserConversationModeFilesResult)&&(nameConversationModeFiles!=null)) {
    		// Ids start from the clock value and go up by one per view. With files A and B the
    		// separator gets id, A id+1, the next separator id+2 and B id+3, each placed RIGHT_OF
    		// the view before it.
    		int id = Math.abs((int) System.currentTimeMillis());
			
			// Needs at least one default button left after the filter, since the new views are
			// chained to the last child.
			int idPreviousView = relativeLayoutDefaultButtons.getChildAt(relativeLayoutDefaultButtons.getChildCount()-1).getId();
		    		    
			for (final String name : conversationModeFiles) {

		    	// A separator sized 2 by 30 pixels with a 10-pixel top margin;
		    	// onWindowFocusChanged later gives it the measured size of the default separators.
		    	View view = new View(this,null, android.R.color.black);
				view.setId(id);
				view.setTag(id);
				RelativeLayout.LayoutParams layoutParamsView = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
				view.setBackgroundColor(getResources().getColor(R.color.conversation));
		        layoutParamsView.width = 2;
		        layoutParamsView.height = 30;
		        layoutParamsView.topMargin = 10;
		        layoutParamsView.addRule(RelativeLayout.RIGHT_OF,idPreviousView);
		        relativeLayoutDefaultButtons.addView(view,layoutParamsView);
		        idPreviousView = id;
				id++;
		        
				Button button = new Button(this,null, android.R.attr.borderlessButtonStyle);
				button.setText(name);
				button.setTag(name+"_default_button");
				button.setId(id);
				button.setTextColor(Color.WHITE);
				button.setSingleLine(true);
				button.setEllipsize(TextUtils.TruncateAt.END);
				// Fixed height of 45 pixels until onWindowFocusChanged copies the default button
				// height.
				final RelativeLayout.LayoutParams layoutParamsButton = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,45);
		        layoutParamsButton.addRule(RelativeLayout.RIGHT_OF,idPreviousView);
		        relativeLayoutDefaultButtons.addView(button,layoutParamsButton);
		        idPreviousView=id;
		        id++;
		        button.setOnClickListener(new View.OnClickListener() {
		              @Override
		              public void onClick(View arg0) {

		        	     String realFileName = nameConversationModeFiles.get(name);
		        	     String format = formatConversationModeFiles.get(realFileName);
		        	     // Files sit two folder levels deep by the first two characters of the id:
		        	     // id "ab12" with format "mp3" gives savedFilesPath + "a/b/ab12.mp3". The
		        	     // id therefore needs at least two characters.
		        	     String dataSource = savedFilesPath + realFileName.substring(0,1) + "/" + realFileName.substring(1,2) + "/" + realFileName + "." + format;
				 	     player.execute(dataSource);						 	    
		              }
		            });

			}
		
		}
		
		
		textToSynthesized.addTextChangedListener(new TextWatcher(){
			   public void afterTextChanged(Editable s) {
				   
			   }
			   public void beforeTextChanged(CharSequence s, int start,
			     int count, int after){
				   // Kept so that a typed newline can be undone in onTextChanged.
				   beforeTextChange = s.toString();
			   }
			   public void onTextChanged(CharSequence s, int start,
			     int before, int count){
				   // A typed newline restores the previous text and triggers synthesis
				   if(s.length() != 0){
					   Integer charInput=0;
					   if((start!=0)&&(count!=0)) {
						   // Reads the last inserted character. Typing Enter after "hi" gives
						   // start 2 and count 1, so charAt(2) is '\n' (10). The setText below
						   // reports start 0, so charInput stays 0 on that pass and synthesis is
						   // not fired twice. A newline inserted at position 0 is never seen.
						   charInput = (int) s.charAt(start+count-1);
					   }
					   if(charInput == 10) {
						   textToSynthesized.setText(beforeTextChange);
						   synthesizeButton.performClick();
					   }
				   }
				   
				   // The whole suggestion block is skipped when the usage table had no rows, so
				   // session-only sentences are then never offered.
				   if(usageData[0][1] != null) {
					   matchSentences=new LinkedHashMap<Integer,String>();
					   matchSentencesId=new LinkedHashMap<Integer,Integer>();
					   matchSentencesToShow = new ArrayList<String>();
					   for(Object[] usage:usageData) {
						   String usageText = (String) usage[1];
						   // A row is a match when it contains the input, ignoring case, but is
						   // not equal to it. Empty input is contained in every token, so clearing
						   // the box offers suggestions from the whole table.
						   if(usageText.toLowerCase().contains(s.toString().toLowerCase())&&(!usageText.toLowerCase().equals(s.toString().toLowerCase()))) {
							   matchSentences.put((Integer)usage[0],usageText);
							   matchSentencesId.put((Integer)usage[0], (Integer)usage[2]);
						   }
					   }
					   matchSentencesIdSortened = helper.sortByComparator(matchSentencesId);
					   Object[] matchId = matchSentencesIdSortened.keySet().toArray();
					   // j = min(5, number of matches).
					   int j = 5;
					   int k = matchSentencesIdSortened.size();
					   if(k<5) {
						   j=k;
					   }
					   for(int i=1;i<=j;i++) {
						   // Takes the last j keys of the map returned by sortByComparator,
						   // walking from the end.
						   matchSentencesToShow.add(matchSentences.get(matchId[matchId.length-i]));
					   }
					   
					   // Fills any free places, up to five in total, with this session's new
					   // sentences in the order they were first used.
					   if(matchSentencesToShow.size()<5) {
						   for(String key : tokenToInsertOnDB.keySet()) {
							   if(key.toLowerCase().contains(s.toString().toLowerCase())&&(!key.toLowerCase().equals(s.toString().toLowerCase()))) {
								   matchSentencesToShow.add(key);
								   if(matchSentencesToShow.size() == 5) {
									   break;
								   }
							   }
						   }
					   }
					   
					   ArrayAdapter<String> adapter = new ArrayAdapter<String>(ConversationMode.this,
							   android.R.layout.test_list_item , matchSentencesToShow);
					   listPossibleSentence.setAdapter(adapter);
					   // The list is hidden when nothing matches, so an empty box of suggestions
					   // never shows.
					   if(matchSentencesToShow.size()!=0) {
						   listPossibleSentence.setVisibility(View.VISIBLE);
					   } else{
						   listPossibleSentence.setVisibility(View.GONE);
					   }
				   }
			   }
			 });
		
		listPossibleSentence.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
		    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// Only fills the box; the user must still press synthesize.
				textToSynthesized.setText(listPossibleSentence.getItemAtPosition(position).toString());
		    }
		});
		
	} 
	
	@Override
	public void onInit(int status) {
	
		// Sets a locale only for "es" and "en"; any other language keeps the engine's current one.
		if(status == TextToSpeech.SUCCESS){
			
	   	 if(language.equals("es"))
	   		tts.setLanguage(new Locale ("spa", "ESP"));
	   	 else if(language.equals("en"))
	   		tts.setLanguage(Locale.UK);
	   	 
	    }else {
	    	
	   	 System.out.println("TTS Initilization Failed!");
	   	 
	    }
	}
		 
		 /**
		  * Request code for the engine data check; playGestures uses 1, which onActivityResult
		  * ignores.
		  */
		 private static final int TTS_EVENT = 0;
		 
		 @Override
		 protected void onActivityResult(int requestCode, int resultCode, Intent data)
		 {
		 if(requestCode == TTS_EVENT)
		 {
		 // When the voice data passes, the engine is created with this activity as listener, and
		 // onInit follows. Otherwise the install screen opens and tts stays null, so every guarded
		 // speak call is skipped.
		 if(resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
		 tts=new TextToSpeech(this,this);
		 }
		 else
		 {
			 Intent install = new Intent();
			 install.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
			 startActivity(install);
		 }
		 }
		 }

	
	/**
	 * Rebuilds the three file maps from SynthesizedFiles rows with conversation=1, ordered by
	 * name, so the saved-file buttons appear alphabetically. Returns false when select yields null
	 * or anything throws; after an exception the maps may be partly filled.
	 */
	boolean getUserConversationModeFiles() {
		boolean result;
		try{
			nameConversationModeFiles = new LinkedHashMap<String,String>();
			formatConversationModeFiles = new LinkedHashMap<String,String>();
			conversationModeFiles = new ArrayList<String>();
			db = new DatabaseManipulator(this);
   
			queryResult = db.select(new Object[][]{
					{"SynthesizedFiles",
						new String[]{"name","format","id"},
								"conversation=?",
                                new String[]{"1"},
                                null,
                                null,
                                "name ASC"
                    }
                }
        	);
			
			
			if(queryResult!=null) {
				for (Object[] row : queryResult){
					nameConversationModeFiles.put((String) row[0], (String) row[2]);
					formatConversationModeFiles.put((String) row[2], (String) row[1]);
					conversationModeFiles.add((String) row[0]);
				}
				result = true;
			} else {
				result = false;
			}										
			
		}
		catch(Exception e){
			System.out.println(e.getMessage());
			result = false;
		}
		
		return result;
		
	}
	
	@Override
	public void fileManipulatorFinished(Boolean result, String methodInvoked,String uid) {
		// Drives the play order. For clicks A then B, if B's file is written first it waits in
		// queuedFiles. A is written and plays; after playback A is deleted, leaves orderToPlay,
		// and B, now at the head and already queued, plays.
		if((result==true)&&(!uid.equals("replayAudioFile"))){
			if(methodInvoked.equals("createFile")) {
				// Plays at once only if this uid is the oldest one still pending; otherwise it
				// waits for the deletion of those ahead.
				if(orderToPlay.get(0).equals(uid)) {
					player.delegate = this;
					player.execute(tempFilesPath+uid+".mp3");
				} else {
					queuedFiles.add(uid);
				}
			} else if(methodInvoked.equals("deleteFile")) {
				
				 orderToPlay.remove(uid);
				 // After removal, the new head plays only if its file is already written; if not,
				 // its own createFile callback will start it.
				 if((queuedFiles.size()!=0)&&(queuedFiles.contains(orderToPlay.get(0)))) {
					String queuedFileId = orderToPlay.get(0);
					queuedFiles.remove(queuedFileId);
				    player.delegate = this;
				    player.execute(tempFilesPath+queuedFileId+".mp3");
				}
			}
		} else if((result==true)&&(uid.equals("replayAudioFile"))) {
			// The replay copy exists now, so the replay button can be shown.
			replaySynthesis.setVisibility(View.VISIBLE);
		} else if(methodInvoked.equals("createFile")) {
			System.out.println("Error creating file: "+uid);
		} else if(methodInvoked.equals("deleteFile")) {
			System.out.println("Error deleting file: "+uid);
		}
	}
	
	@Override
	public void onWindowFocusChanged (boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		
		Display display = getWindowManager().getDefaultDisplay();	
		Point size = new Point();
		display.getSize(size); 
		screenWidth = size.x;
		idFirstView = (relativeLayoutDefaultButtons.getChildAt(0).getId());
		childsCount = relativeLayoutDefaultButtons.getChildCount();
		relativeLayoutWidth = relativeLayoutDefaultButtons.getWidth();
		// Give the added separators and buttons the size of the default ones
		if(!firstConversationMode) {
			// The default set left after filtering holds 13 children, seven buttons alternating
			// with six separators. Added views therefore start at index 13 with a separator at
			// each odd index and a button at each even one. Child 1 supplies the separator size
			// and child 0 the button height.
			if(childsCount>13) {
				View viewParams = relativeLayoutDefaultButtons.getChildAt(1);
				separatorHeight = viewParams.getHeight();
				separatorWidth = viewParams.getWidth();
				LayoutParams lp = (LayoutParams) viewParams.getLayoutParams();
				separatorMarginTop = lp.topMargin;
				buttonsHeight = relativeLayoutDefaultButtons.getChildAt(0).getHeight();
				
				for(int i = 13; i<childsCount; i++) {
					View view = relativeLayoutDefaultButtons.getChildAt(i);
					LayoutParams params = (LayoutParams) view.getLayoutParams();
					if(i%2==0) {
						params.height = buttonsHeight;
					} else {
						params.height = separatorHeight;
						params.width = separatorWidth;
						params.topMargin = separatorMarginTop;
					}
					view.setLayoutParams(params);
				}
				// Set only once added views exist, so the sizing is done a single time.
				firstConversationMode = true;
			}
		}
		
		// Split the children into rows that fit the screen width
		if(screenWidth < relativeLayoutWidth) {
			int sum = 0;
			Boolean newRow = true;
			ArrayList<Integer> row = null;
			for(int i = 0; i < childsCount; i++) {
				View view = relativeLayoutDefaultButtons.getChildAt(i);
				int idView = view.getId();
				int viewWidth = view.getWidth();
				// A view wider than the screen is shrunk to screen width, so it can fill a row on
				// its own.
				if(viewWidth > screenWidth) {
					LayoutParams params = (LayoutParams) view.getLayoutParams();
					params.width = screenWidth;
					view.setLayoutParams(params);
					viewWidth = screenWidth;
				}
				sum = sum + viewWidth;
				if(newRow) {
					row = new ArrayList<Integer>();
					newRow = false;
				}
				row.add(idView);
				// Overflow pushes the current view to the next row by dropping it and stepping i
				// back. With a screen of 500 and widths 200, 200, 200, the sums run 200, 400, 600;
				// [v0, v1] is stored and v2 starts a row stored at the end.
				if(sum>screenWidth) {
					if(row.size()!=1) {
						row.remove(row.size()-1);
						i--;
						buttonsStruct.add(row);
						sum=0;
						newRow=true;
					} else {
						i--;
						sum=0;
						newRow=true;
					}
				}
				if(i==(childsCount-1)) {
					buttonsStruct.add(row);
				}
			
			}
			
			applyLayoutStyles();
		}
		
		
		
	}
	
	/**
	 * Stacks the rows. Each row's first view has its RIGHT_OF anchor replaced with -1, and every
	 * view after the first row goes BELOW the first view of the row before it. For rows [a, b] and
	 * [c], c gets RIGHT_OF -1 and BELOW a.
	 */
	public void applyLayoutStyles() {
		int j = -1;
		for(ArrayList<Integer> array: buttonsStruct) {
			
			int k = array.get(0);
			for(Integer i : array) {
				View view = findViewById(i);
				LayoutParams params = (LayoutParams) view.getLayoutParams();
				if(i==k)
					params.addRule(RelativeLayout.RIGHT_OF,-1);
				if(j!=-1) {
					params.addRule(RelativeLayout.BELOW,j);
				}
				view.setLayoutParams(params);
			}
			
			// Remembers this row's first view as the anchor for the next row.
			j = k;
		}
		
	}
	
	@Override
	public void playerFinished( String queuedFileId) {
		// Runs after each playback. The deleteFile result reaches fileManipulatorFinished, which
		// removes the uid and may start the next waiting file. The replay copy is kept for the
		// replay button until the next synthesis overwrites it.
		if(queuedFileId.equals("replayAudioFile")) {
			return;
		}
		FileManipulator fileManipulator = new FileManipulator();
		
		fileManipulator.delegate = this;
		fileManipulator.uid = queuedFileId;
	
	    // Arguments are the uid, the extension and the folder, matching the name the file was
	    // created under.
	    fileManipulator.execute(
                new Object[][]{
                new Object[]{"deleteFile"},
                new Object[]{queuedFileId,"mp3",tempFilesPath}});
	}

	@Override
	public void applicationManipulatorFinished(Boolean result,
			String methodInvoked) {
		
		// Both outcomes dismiss the progress dialog; only success shows a toast.
		if ( result == true ) {
			if( methodInvoked.equals("createDefaultAudioFiles")) {
				progressDialog.dismiss();
				Toast.makeText(getApplicationContext(),"Default files download correctly",Toast.LENGTH_SHORT).show();
			}
		} else {
			if( methodInvoked.equals("createDefaultAudioFiles")) {
				// As in GeneralSettings, the dialog closes so that the screen is not blocked.
				progressDialog.dismiss();
				System.out.println("Error creating default audio files");
			}
		}
	}

	@Override
	public void synthetizationFinished(String message, String uid) {
		
		// Any non-empty result other than "NO INTERNET" is written twice, as the uid's temp file
		// for ordered playback and as the replay copy. Each write reports separately to
		// fileManipulatorFinished.
		if ((message!=null)&&(!message.equals(""))&&(!message.equals("NO INTERNET"))) {
			
			
			FileManipulator fileManipulator = new FileManipulator();
			fileManipulator.delegate = this;
			fileManipulator.uid=uid;
			
			fileManipulator.execute(
	                new Object[][]{
					new Object[]{"createFile"},
	                new Object[]{uid,"mp3",tempFilesPath,message}});
					
			FileManipulator fileManipulatorReplay = new FileManipulator();
			fileManipulatorReplay.delegate = this;
			fileManipulatorReplay.uid="replayAudioFile";
			
			fileManipulatorReplay.execute(
	                new Object[][]{
					new Object[]{"createFile"},
	                new Object[]{"replayAudioFile","mp3",tempFilesPath,message}});
		
		} else if("NO INTERNET".equals(message)) {
			// The uid leaves the play order without starting a waiting file, and the user is told
			// to check the connection.
			orderToPlay.remove(uid);
			Toast.makeText(getApplicationContext(),"No internet connection. Please, check Wi-Fi and cellular network settings",Toast.LENGTH_LONG).show();
		} else {
			// A failed synthesis gives no file either: its uid leaves the play order as a played
			// file's does, and the next waiting file starts.
			fileManipulatorFinished(true, "deleteFile", uid);
		}
		
	}
	
	/**
	 * Uses request code 1, which onActivityResult does not handle.
	 */
	public void playGestures() {
		Intent intent_play_gestures= new Intent(this, PlayGestures.class);
		startActivityForResult(intent_play_gestures,1);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.home, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	  switch (item.getItemId()) {
	  case R.id.home:
		
		  // Returns to MainActivity with a slide transition and closes this activity.
		  Intent intent_main_activity = new Intent(this, MainActivity.class);
		  startActivity(intent_main_activity);
		  overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
		  this.finish();
	                	
	      return true;
	    case R.id.play_gesture:
	    	playGestures();
	        return true;
	  default:
		  return super.onOptionsItemSelected(item);
	  }
	}
	
	// Persists the usage counters collected during this session
	@Override
	public void onDestroy() {
	      super.onDestroy();
	      if(tts != null) {
	    	  tts.shutdown();
	      }
	      if((!idUsageToUpdate.isEmpty())||(!tokenToInsertOnDB.isEmpty())) {
	    	 // Same table name as in getUsageData: "es" becomes "UsageEs".
	    	 String tableDb = "Usage"+language.substring(0, 1).toUpperCase() + language.substring(1);
				if(!idUsageToUpdate.isEmpty()) {
					// Updates go first, then inserts. Keys are read by index from the
					// LinkedHashMap, so they follow insertion order, and a new DatabaseManipulator
					// is made for each row. A failure is only logged, and the rest continue.
					for(int i = 0;i<idUsageToUpdate.size();i++) {
						db = new DatabaseManipulator(this);
						Boolean result = db.update(new Object[][]{
						{tableDb,
								"updateUsage",
								idUsageToUpdate.keySet().toArray()[i],
								idUsageToUpdate.get(idUsageToUpdate.keySet().toArray()[i])
						}}
				    );
					if(!result) {
						System.out.println("Error actualizando la tabla " + tableDb + " de la base de datos");
					}
					}
				}
		    	  
		    	  if(!tokenToInsertOnDB.isEmpty()) {
					// Each new sentence is inserted with its session count, for example a sentence
					// typed three times is stored with count 3.
					for(int i = 0;i<tokenToInsertOnDB.size();i++) {
						db = new DatabaseManipulator(this);
						Boolean result = db.insert(new Object[][]{
						{tableDb,
								tokenToInsertOnDB.keySet().toArray()[i],
								tokenToInsertOnDB.get(tokenToInsertOnDB.keySet().toArray()[i])
						}}
				    );
					if(!result) {
						System.out.println("Error insertando datos en la tabla " + tableDb + " de la base de datos");
					}
				}
		    	  }
	      
	      }
	}
		
	
	
	// Loads id, token and count rows of the usage table for the current language
	protected Object[][] getUsageData (){
		// Fills usageData by cursor position in the column order id, token, count, and returns the
		// same array. When the table is empty, the query fails or there is no database, it returns
		// a single all-null row, which callers detect through usageData[0][1] being null.
		TtsVeldenoSQLiteDatabase ttsVeldenoSQLiteDatabase = new TtsVeldenoSQLiteDatabase(this);
		SQLiteDatabase db = ttsVeldenoSQLiteDatabase.getWritableDatabase();
		if (db != null) {
			Cursor usageCursor;
			try{
				int row,column;
				String tableDb = "Usage"+language.substring(0, 1).toUpperCase() + language.substring(1);
				usageCursor = db.query(tableDb,
			 			new String[]{"id", "token", "count"},null,null,null,null,null);
				
					// The array is sized by the row count before filling, so each cursor position
					// maps to exactly one row.
					row = usageCursor.getCount();
					column = 3;
					usageData = new Object[row][column];
				    if(usageCursor.moveToFirst()) {
				    do{
				    	usageData[usageCursor.getPosition()][0] = usageCursor.getInt(0) ;
				    	usageData[usageCursor.getPosition()][1] = usageCursor.getString(1) ;
				    	usageData[usageCursor.getPosition()][2] = usageCursor.getInt(2);
				    	
				    }while (usageCursor.moveToNext());
				    } 
				    else{
				    	System.out.println("No se han devuelto resultados para la tabla " + tableDb);
				    	// Replaces the zero-length array so that the [0][1] check used by callers
				    	// stays in range.
				    	usageData = new Object[1][3];
				    }
				usageCursor.close();
				db.close();
			}catch(Exception e){
				System.out.println(e.getMessage());
				usageData= new Object[1][3];	
				db.close();
			}
		} else {
			System.out.println("No hay conexión con la base de datos");
			usageData =new Object[1][3];
		}
		return usageData;
	}
	
}
