/*
 * Runs the settings screen where the user picks the conversation-mode language and starts longer
 * account and data operations. onCreate loads the choices and the guest and custom-voice flags
 * from the "USER_PREFERENCES" file, then fills a spinner and gives each button a click handler.
 * Reloading default audio, saving, loading and resetting each ask the user to confirm, show a
 * spinner-style progress dialog, and hand a method name plus arguments to an
 * ApplicationManipulator task. The task reports back through applicationManipulatorFinished, which
 * closes the progress dialog and, after a reset or a load, restarts the app from the splash
 * screen. Signing off clears the login keys and restarts the same way.
 */
package com.Veldeno.tts;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Implements ApplicationManipulatorResponse because each background task started here sets its
 * delegate to this activity. The task's completion callback therefore arrives in
 * applicationManipulatorFinished below.
 */
public class GeneralSettings extends Activity implements ApplicationManipulatorResponse {
    
    /**
     * Supplies synthesizationLanguages(). Its keys are the names shown in the language spinner,
     * and its values are used as the suffix of the "model_" preference keys when default audio
     * files are rebuilt.
     */
    ViewsModel viewsModel = new ViewsModel();
    
    /**
     * Each task handler replaces this with a new dialog just before calling execute.
     * applicationManipulatorFinished then dismisses whichever dialog was assigned most recently.
     */
    ProgressDialog progressDialog;
    
    LinearLayout mainLinearLayout;
    LinearLayout linearLayoutButtons;
    View viewToFill;
    
    /**
     * Opened in onCreate on the "USER_PREFERENCES" file. The language, guest and custom-voice
     * flags are read from it, and sign-off and save write to it.
     */
    SharedPreferences preferences;
    /**
     * Read with a default of true, so a device that has never stored "guest_mode" gets the
     * guest-restricted language list and loses the reload button.
     */
    boolean guestMode;

    /**
     * Kept as a field so the reset handler can look up the spinner position of "Spanish" after
     * onCreate has returned.
     */
    ArrayAdapter<String> spinnerAdapter;
    /**
     * Holds the language stored when the screen opened. Save compares the chosen language with
     * this value and writes only when they differ.
     */
    String languageConversationMode;
    
    /**
     * Only sets up views, data and listeners here. All real work runs later from the click
     * handlers and from the task callback.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_general_settings);
        
        Button gesturesLibraryButton = (Button) findViewById(R.id.gestures_library_button);
        Button reloadDefaultAudioFilesButton = (Button) findViewById(R.id.reload_defaul_audio_files_button);
        Button loadApplicationStateButton = (Button) findViewById(R.id.load_application_state_button);
        Button saveApplicationStateButton = (Button) findViewById(R.id.save_application_state_button);
        Button resetApplicationButton = (Button) findViewById(R.id.reset_application_button);
        Button signOffButton = (Button) findViewById(R.id.sign_off_button);
        
        Button cancelButton = (Button) findViewById(R.id.cancel_button);
        Button resetButton = (Button) findViewById(R.id.reset_button);
        Button saveButton = (Button) findViewById(R.id.save_button);
        
        final Spinner spinnerLanguages = (Spinner) findViewById(R.id.spinnerLanguage);
        
        mainLinearLayout = (LinearLayout) findViewById(R.id.main_linear_layout);
        linearLayoutButtons = (LinearLayout) findViewById(R.id.linear_layout_buttons);
        viewToFill = findViewById(R.id.view_to_fill);
        
        preferences = getSharedPreferences("USER_PREFERENCES", Context.MODE_PRIVATE);
        // Falls back to "Spanish" when no language has been stored, for example after sign-off
        // removes the key.
        languageConversationMode = preferences.getString("LANGUAGE_CONVERSATION_MODE", "Spanish");
        
        guestMode = preferences.getBoolean("guest_mode", true);
        
        List<String> valuesLanguage = new ArrayList<String>();
        
        // Declared final so the reload handler's inner listener can read its values later, when
        // Accept is pressed.
        final Map<String, String> synthesizationLanguages = viewsModel.synthesizationLanguages();
        
        String key;
        
        // GUEST MODE
        if (guestMode) {
            // If a guest user is logged, it can only use Spanish and English for synthesization and can not download default audio files
            reloadDefaultAudioFilesButton.setVisibility(View.GONE);
            
            // A guest sees only these two fixed names, whatever the map contains.
            key = "Spanish";
            valuesLanguage.add(key);
            
            key = "English";
            valuesLanguage.add(key);
            
        }
        // AUTHENTICATED USER
        else {
            // Loads all synthesization languages
            for (Map.Entry<String, String> entry : synthesizationLanguages.entrySet()) {
                // Adds every map key, in the map's own iteration order, so for an authenticated
                // user the spinner order depends on the map returned by viewsModel.
                key = entry.getKey();
                valuesLanguage.add(key);
            }
        }
        
        // Adds the actual LANGUAGE CONVERSATION MODE on top of the spinner
        valuesLanguage.remove(languageConversationMode);
        // Removing first and then inserting at index 0 puts the stored language at the top, so the
        // spinner shows it as the first selection. Example: a guest with "English" stored goes
        // from [Spanish, English] to [Spanish] to [English, Spanish]. If the stored name was not
        // in the list, remove changes nothing and the name is still added at the front.
        valuesLanguage.add(0, languageConversationMode);
        
        spinnerAdapter = new ArrayAdapter<String>(GeneralSettings.this, android.R.layout.simple_spinner_item, valuesLanguage);
        // Closed spinner rows use the platform layout, while the open dropdown uses this app
        // layout.
        spinnerAdapter.setDropDownViewResource(R.layout.settings_spinner_dropdown_item);
        spinnerLanguages.setAdapter(spinnerAdapter);
        
        // Does nothing on selection. The chosen language is read only when Save is pressed.
        spinnerLanguages.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                
            }
        
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
            
        // Only users with a custom voice can reload default audio files
        boolean customVoice = preferences.getBoolean("CUSTOM_VOICE", false);
        // This is a second way the button can be hidden, so it stays visible only for a non-guest
        // user whose "CUSTOM_VOICE" flag is true.
        if (!customVoice) {
            reloadDefaultAudioFilesButton.setVisibility(View.GONE);
        }
        
        // Opens GestureBuilder on top of this screen with a slide-left transition.
        gesturesLibraryButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent_gestures_settings = new Intent(GeneralSettings.this, GestureBuilder.class);
                startActivity(intent_gestures_settings);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
        
        // Asks for confirmation, then runs the "createDefaultAudioFiles" task for every language
        // whose model flag is set.
        reloadDefaultAudioFilesButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final CustomDialog customDialog = new CustomDialog(GeneralSettings.this);
                customDialog.color = getResources().getColor(R.color.yellow);
                
                customDialog.setTitle("Confirm");
                customDialog.setMessage("This action will reload default audio files from 'Conversation mode' with your custom voice. You can do this always that you create a new custom voice in another language.");
                
                customDialog.setButton("Accept", new DialogInterface.OnClickListener() {
                    @SuppressLint("InflateParams")
                    public void onClick(DialogInterface dialog, int id) {
                        // Closes the confirmation dialog before the progress dialog is shown over
                        // the screen.
                        dialog.cancel();
                        
                        // CREATES PROGRESS DIALOG
                        progressDialog       = new ProgressDialog(GeneralSettings.this);
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        progressDialog.setMessage("Downloading default audio files...\nThis action can take some time");
                        // This is the only progress dialog here that cannot be cancelled by the
                        // user. It stays up until applicationManipulatorFinished dismisses it.
                        progressDialog.setCancelable(false);
                        progressDialog.setMax(100);
                        progressDialog.setProgress(0);
                        progressDialog.show();
                        
                        ApplicationManipulator applicationManipulator = new ApplicationManipulator();

                        // Attach this Activity as the delegate
                        applicationManipulator.delegate = GeneralSettings.this;
                        // Unlike the other three tasks, this one also receives the activity
                        // itself, as well as the delegate.
                        applicationManipulator.activity = GeneralSettings.this;
                        
                        ArrayList<String> languagesModel = new ArrayList<String>();
                        
                        // Iterates the map values, not the keys shown in the spinner.
                        Collection<String> lang = synthesizationLanguages.values();
                        for (String language : lang) {
                            
                            // The user has downloaded a model for the given language
                            if (preferences.getBoolean("model_" + language, false)) {
                                // A value v is included only when the preference "model_" + v is
                                // true. Missing keys count as false, so the list can be empty.
                                languagesModel.add(language);
                            }
                        }
                        
                        // Row 0 holds the task method name and row 1 holds its arguments in a
                        // fixed order: target folder, four numeric arguments passed exactly as
                        // written, the user id (0 when "USER_ID" is unset), and the language list.
                        Object parms[][] = {{"createDefaultAudioFiles"}, {"data/data/com.Veldeno.tts/defaultAudioFiles/", 1.0, 1.0, 0.0, 0.0, preferences.getInt("USER_ID", 0), languagesModel}};
                        // Returns at once. The result arrives later in
                        // applicationManipulatorFinished with methodInvoked set to
                        // "createDefaultAudioFiles".
                        applicationManipulator.execute(parms);
                    }
                });
                
                customDialog.setButton2("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

                // Must run before the buttons are fetched below, because they are looked up from
                // the dialog after it is shown.
                customDialog.show();

                Button bp = customDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                Button bn = customDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                TextView msgTxt = (TextView) customDialog.findViewById(android.R.id.message);
                // Styling is skipped when either button is missing. The message view is styled
                // only inside this check.
                if (bp!=null && bn!=null) {
                    bp.setBackgroundDrawable(getResources().getDrawable(R.xml.button_yellow_style_alert));
                    bp.setTextColor(getResources().getColor(R.color.editTextGray));
                    bn.setBackgroundDrawable(getResources().getDrawable(R.xml.button_yellow_style_alert));
                    bn.setTextColor(getResources().getColor(R.color.editTextGray));
                    msgTxt.setTextColor(getResources().getColor(R.color.editTextGray));
                }
            }
        });
        
        // Asks for confirmation, then lists saved backups and runs "loadApplication" on the one
        // the user picks.
        loadApplicationStateButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final CustomDialog customDialog = new CustomDialog(GeneralSettings.this);
                customDialog.color = getResources().getColor(R.color.yellow);
                
                customDialog.setTitle("Confirm");
                customDialog.setMessage("This action will load your preferences and your sinthesized files");
                
                customDialog.setButton("Accept", new DialogInterface.OnClickListener() {
                    @SuppressLint("InflateParams")
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        
                        // Backups are looked for in this folder. Helper.listDirectory returns the
                        // entries offered in the picker.
                        String path = "sdcard/Android/data/com.Veldeno.tts.backups/";
                        
                        Helper utils = new Helper();
                        
                        List<String> arrayList = utils.listDirectory(path);
                        
                        // With no entries the picker is not built and a toast says no copies
                        // exist.
                        if (arrayList.size() != 0) {
                            final CustomDialog customDialogBackups = new CustomDialog(GeneralSettings.this);
                            customDialogBackups.color = getResources().getColor(R.color.yellow);
                            
                            LayoutInflater inflater = GeneralSettings.this.getLayoutInflater();
                            // Inflated with a null parent, which is why the enclosing handler
                            // suppresses the InflateParams lint warning.
                            View alertView = inflater.inflate(R.layout.dialog_options_select, null);
                            
                            // Declared final so the Accept handler can read the chosen backup name
                            // from it.
                            final Spinner listCopiesSaved = (Spinner) alertView.findViewById(R.id.listCopiesSaved);
                            
                            ArrayAdapter<String> spinnerAdapterBackups = new ArrayAdapter<String>(GeneralSettings.this, android.R.layout.simple_spinner_item, arrayList);
                            spinnerAdapterBackups.setDropDownViewResource(R.layout.settings_spinner_dropdown_item);
                            listCopiesSaved.setAdapter(spinnerAdapterBackups);
                            
                            // Empty listener. The selection is read only when Accept is pressed.
                            listCopiesSaved.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    
                                }
                            
                                public void onNothingSelected(AdapterView<?> arg0) {

                                }
                            });
                            
                            customDialogBackups.setView(alertView);
                            
                            customDialogBackups.setButton("Accept", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // CREATES PROGRESS DIALOG
                                    progressDialog      = new ProgressDialog(GeneralSettings.this);
                                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                    progressDialog.setMessage("Loading...");
                                    // Cancelable, so the user can close it while the load task
                                    // keeps running.
                                    progressDialog.setCancelable(true);
                                    progressDialog.setMax(100);
                                    progressDialog.setProgress(0);
                                    progressDialog.show();
                                            
                                    ApplicationManipulator applicationManipulator = new ApplicationManipulator();

                                    // Attach this Activity as the delegate
                                    applicationManipulator.delegate = GeneralSettings.this;
                                    
                                    // The spinner list is non-empty on this path, so there is
                                    // always a selected item to pass.
                                    String selectedCopy = listCopiesSaved.getSelectedItem().toString();
                                    
                                    // The chosen backup name is the only argument given to
                                    // "loadApplication".
                                    Object parms[][] = {{"loadApplication"}, {selectedCopy}};
                                    applicationManipulator.execute(parms);
                                }
                            });
                            
                            customDialogBackups.setButton2("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });

                            customDialogBackups.show();

                            Button bpb = customDialogBackups.getButton(DialogInterface.BUTTON_POSITIVE);
                            Button bnb = customDialogBackups.getButton(DialogInterface.BUTTON_NEGATIVE);
                            if (bpb!=null && bnb!=null) {
                                bpb.setBackgroundDrawable(getResources().getDrawable(R.xml.button_yellow_style_alert));
                                bpb.setTextColor(getResources().getColor(R.color.editTextGray));
                                bnb.setBackgroundDrawable(getResources().getDrawable(R.xml.button_yellow_style_alert));
                                bnb.setTextColor(getResources().getColor(R.color.editTextGray));
                            }
                        }
                        else {
                            Toast.makeText(getApplicationContext(), "There are not security copies stored in your device.", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                
                customDialog.setButton2("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

                customDialog.show();

                Button bp = customDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                Button bn = customDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                TextView msgTxt = (TextView) customDialog.findViewById(android.R.id.message);
                if (bp!=null && bn!=null) {
                    bp.setBackgroundDrawable(getResources().getDrawable(R.xml.button_yellow_style_alert));
                    bp.setTextColor(getResources().getColor(R.color.editTextGray));
                    bn.setBackgroundDrawable(getResources().getDrawable(R.xml.button_yellow_style_alert));
                    bn.setTextColor(getResources().getColor(R.color.editTextGray));
                    msgTxt.setTextColor(getResources().getColor(R.color.editTextGray));
                }
            }
        });
        
        // Asks for confirmation, then asks for a file name and runs "saveApplication" with it.
        saveApplicationStateButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final CustomDialog customDialog = new CustomDialog(GeneralSettings.this);
                customDialog.color = getResources().getColor(R.color.yellow);
                
                customDialog.setTitle("Confirm");
                customDialog.setMessage("This action will save your preferences and your sinthesized files");
                
                customDialog.setButton("Accept", new DialogInterface.OnClickListener() {
                    @SuppressLint("InflateParams")
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        
                        final CustomDialog customDialog2 = new CustomDialog(GeneralSettings.this);
                        customDialog2.color = getResources().getColor(R.color.yellow);
                        
                        LayoutInflater inflater = GeneralSettings.this.getLayoutInflater(); 
                        // Declared final so the inner Accept handler can find the name field
                        // inside this view.
                        final View alertView = inflater.inflate(R.layout.dialog_edit_text, null);
                        customDialog2.setView(alertView);
                        
                        customDialog2.setButton("Accept", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                ApplicationManipulator applicationManipulator = new ApplicationManipulator();

                                // Attach this Activity as the delegate
                                applicationManipulator.delegate = GeneralSettings.this;

                                EditText newFileName = (EditText) alertView.findViewById(R.id.newFileName);
                                // Reads the text as typed, without trimming.
                                String fileName  = newFileName.getText().toString();
                                
                                // If user does not write any fileName, it will not save application data
                                if (fileName.equals("")) {
                                    Toast.makeText(getApplicationContext(), "You must enter a valid file name", Toast.LENGTH_SHORT).show();
                                }
                                else {
                                    // CREATES PROGRESS DIALOG
                                    progressDialog       = new ProgressDialog(GeneralSettings.this);
                                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                    progressDialog.setMessage("Saving...");
                                    progressDialog.setCancelable(true);
                                    progressDialog.setMax(100);
                                    progressDialog.setProgress(0);
                                    progressDialog.show();
                                    
                                    // The entered name is the only argument given to
                                    // "saveApplication".
                                    Object parms[][] = {{"saveApplication"}, {fileName}};
                                    applicationManipulator.execute(parms);
                                }
                            }
                        });
                        
                        customDialog2.setButton2("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                        customDialog2.show();

                        Button bp = customDialog2.getButton(DialogInterface.BUTTON_POSITIVE);
                        Button bn = customDialog2.getButton(DialogInterface.BUTTON_NEGATIVE);
                        if (bp!=null && bn!=null) {
                            bp.setBackgroundDrawable(getResources().getDrawable(R.xml.button_yellow_style_alert));
                            bp.setTextColor(getResources().getColor(R.color.editTextGray));
                            bn.setBackgroundDrawable(getResources().getDrawable(R.xml.button_yellow_style_alert));
                            bn.setTextColor(getResources().getColor(R.color.editTextGray));
                        }
                    }
                });
                
                customDialog.setButton2("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

                customDialog.show();

                Button bp = customDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                Button bn = customDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                TextView msgTxt = (TextView) customDialog.findViewById(android.R.id.message);
                if (bp!=null && bn!=null) {
                    bp.setBackgroundDrawable(getResources().getDrawable(R.xml.button_yellow_style_alert));
                    bp.setTextColor(getResources().getColor(R.color.editTextGray));
                    bn.setBackgroundDrawable(getResources().getDrawable(R.xml.button_yellow_style_alert));
                    bn.setTextColor(getResources().getColor(R.color.editTextGray));
                    msgTxt.setTextColor(getResources().getColor(R.color.editTextGray));
                }
            }
        });
        
        // Needs two separate confirmations before "resetApplication" runs.
        resetApplicationButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final CustomDialog customDialog = new CustomDialog(GeneralSettings.this);
                customDialog.color = getResources().getColor(R.color.yellow);
                
                customDialog.setTitle("Confirm");
                customDialog.setMessage("This action can’t be undone, so be sure you want to delete all of the items above before clearing application data");
                
                customDialog.setButton("Accept", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        
                        // The second confirmation opens only after the first is accepted and
                        // closed.
                        final CustomDialog customDialog2 = new CustomDialog(GeneralSettings.this);
                        customDialog2.color = getResources().getColor(R.color.yellow);
                        
                        customDialog2.setTitle("Confirm");
                        customDialog2.setMessage("Are you sure?");
                        
                        customDialog2.setButton("Accept", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                
                                // CREATES PROGRESS DIALOG
                                progressDialog       = new ProgressDialog(GeneralSettings.this);
                                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                progressDialog.setMessage("Resetting...");
                                progressDialog.setCancelable(true);
                                progressDialog.setMax(100);
                                progressDialog.setProgress(0);
                                progressDialog.show();
                                
                                ApplicationManipulator applicationManipulator = new ApplicationManipulator();

                                // Attach this Activity as the delegate
                                applicationManipulator.delegate = GeneralSettings.this;

                                // The argument row is empty because reset takes no arguments.
                                Object parms[][] = {{"resetApplication"}, {}};
                                applicationManipulator.execute(parms);
                            }
                        });
                        
                        customDialog2.setButton2("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                        customDialog2.show();

                        Button bp = customDialog2.getButton(DialogInterface.BUTTON_POSITIVE);
                        Button bn = customDialog2.getButton(DialogInterface.BUTTON_NEGATIVE);
                        TextView msgTxt = (TextView) customDialog2.findViewById(android.R.id.message);
                        if (bp!=null && bn!=null) {
                            bp.setBackgroundDrawable(getResources().getDrawable(R.xml.button_yellow_style_alert));
                            bp.setTextColor(getResources().getColor(R.color.editTextGray));
                            bn.setBackgroundDrawable(getResources().getDrawable(R.xml.button_yellow_style_alert));
                            bn.setTextColor(getResources().getColor(R.color.editTextGray));
                            msgTxt.setTextColor(getResources().getColor(R.color.editTextGray));
                        }
                    }
                });
                
                customDialog.setButton2("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

                customDialog.show();

                Button bp = customDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                Button bn = customDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                TextView msgTxt = (TextView) customDialog.findViewById(android.R.id.message);
                if (bp!=null && bn!=null) {
                    bp.setBackgroundDrawable(getResources().getDrawable(R.xml.button_yellow_style_alert));
                    bp.setTextColor(getResources().getColor(R.color.editTextGray));
                    bn.setBackgroundDrawable(getResources().getDrawable(R.xml.button_yellow_style_alert));
                    bn.setTextColor(getResources().getColor(R.color.editTextGray));
                    msgTxt.setTextColor(getResources().getColor(R.color.editTextGray));
                }
            }
        });
        
        // Clears the stored login and per-language data, then restarts the app at the splash
        // screen.
        signOffButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final CustomDialog customDialog = new CustomDialog(GeneralSettings.this);
                customDialog.color = getResources().getColor(R.color.yellow);
                
                customDialog.setTitle("Confirm");
                customDialog.setMessage("This action will delete your logging data");
                
                customDialog.setButton("Accept", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        
                        SharedPreferences.Editor editor = preferences.edit();
                        // Marks the user as logged out and puts the voice back to "default"
                        // instead of removing that key.
                        editor.putBoolean("user_logged", false);
                        editor.putString("selected_voice", "default");
                        editor.remove("user_username");
                        editor.remove("user_password");
                        editor.remove("CUSTOM_VOICE");
                        editor.remove("USER_ID");
                        // Clears the model flags for these six suffixes. A "model_" key with any
                        // other suffix stays in the file.
                        editor.remove("model_es");
                        editor.remove("model_en");
                        editor.remove("model_eu");
                        editor.remove("model_zh");
                        editor.remove("model_sk");
                        editor.remove("model_ca");
                        // With this key gone, the next onCreate falls back to "Spanish".
                        editor.remove("LANGUAGE_CONVERSATION_MODE");
                        // commit writes synchronously, so the changes are on disk before
                        // System.exit below ends the process. apply could still be pending at that
                        // point.
                        editor.commit();
                            
                        Intent intent_splash_screen = new Intent(GeneralSettings.this, SplashScreen.class);
                        
                        // The same request code is used for the restart in
                        // applicationManipulatorFinished. With FLAG_CANCEL_CURRENT, any matching
                        // pending intent is cancelled and replaced by this one.
                        int pending_intent_splash_screen_id = 123456;
                        PendingIntent pending_intent_splash_screen = PendingIntent.getActivity(GeneralSettings.this, pending_intent_splash_screen_id, intent_splash_screen, PendingIntent.FLAG_CANCEL_CURRENT);
                        
                        AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                        // Schedules the splash screen 100 ms of wall-clock time ahead. RTC does
                        // not wake a sleeping device.
                        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, pending_intent_splash_screen);
                        // Ends the process at once. The alarm, kept by the system, then launches
                        // SplashScreen in a new process.
                        System.exit(0);
                    }
                });
                
                customDialog.setButton2("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

                customDialog.show();

                Button bp = customDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                Button bn = customDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                TextView msgTxt = (TextView) customDialog.findViewById(android.R.id.message);
                if (bp!=null && bn!=null) {
                    bp.setBackgroundDrawable(getResources().getDrawable(R.xml.button_yellow_style_alert));
                    bp.setTextColor(getResources().getColor(R.color.editTextGray));
                    bn.setBackgroundDrawable(getResources().getDrawable(R.xml.button_yellow_style_alert));
                    bn.setTextColor(getResources().getColor(R.color.editTextGray));
                    msgTxt.setTextColor(getResources().getColor(R.color.editTextGray));
                }
            }
        });
        
        // Goes back to MainActivity without writing the spinner choice. The slide animation runs
        // in the opposite direction to the gestures screen.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent_main_activity = new Intent(GeneralSettings.this, MainActivity.class);
                startActivity(intent_main_activity);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        });

        resetButton.setOnClickListener(new View.OnClickListener() {
            // Only moves the spinner. Nothing is stored until Save is pressed.
            public void onClick(View v) {
                // ON RESET SETS THE SPINNER POSITION ON SPANISH LANGUAGE (DEFAULT MODE)
                int spinnerPosition = spinnerAdapter.getPosition("Spanish");
                spinnerLanguages.setSelection(spinnerPosition);
            }
        });
            
        saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The list always holds at least the stored language at index 0, so a selected
                // item exists here.
                String spinnerLanguage = spinnerLanguages.getSelectedItem().toString();

                // If we select another language different to actual conversation mode language, new language is saved in shared prefs.
                if (!spinnerLanguage.equals(languageConversationMode)) {
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("LANGUAGE_CONVERSATION_MODE", spinnerLanguage);
                    // Written synchronously before MainActivity is started, so the next screen
                    // reads the new value.
                    editor.commit();
                }

                Intent intent_main_activity = new Intent(GeneralSettings.this, MainActivity.class);
                startActivity(intent_main_activity);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        });
    }
    
    /**
     * Handles completion for all four task names. On success it dismisses the progress dialog and
     * then acts per method. On failure it dismisses the dialog and prints a line to standard
     * output, without showing the user any message.
     */
    @Override
    public void applicationManipulatorFinished(Boolean result, String methodInvoked) {
        if (result) {
        	// Runs for every successful result, including a method name that none of the branches
        	// below match.
        	progressDialog.dismiss();

        	// After a successful reset, the process restarts at the splash screen the same way as
        	// sign-off.
        	if (methodInvoked.equals("resetApplication")) {
        		Toast.makeText(getApplicationContext(), "Application has been reseted.", Toast.LENGTH_SHORT).show();
                            
        		Intent intent_splash_screen = new Intent(this, SplashScreen.class);
                     
        		int pending_intent_splash_screen_id = 123456;
        		// Uses the same request code and flag as the sign-off restart.
        		PendingIntent pending_intent_splash_screen = PendingIntent.getActivity(this, pending_intent_splash_screen_id, intent_splash_screen, PendingIntent.FLAG_CANCEL_CURRENT);
                     
        		AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        		mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, pending_intent_splash_screen);
        		// Anything still pending in this activity is abandoned when the process exits.
        		System.exit(0);
        	}
        	else if (methodInvoked.equals("saveApplication")) {
        		// Saving is the only successful task here that leaves the user on this screen
        		// without a restart.
        		Toast.makeText(getApplicationContext(), "Application has been saved.", Toast.LENGTH_SHORT).show();
            }
        	else if (methodInvoked.equals("loadApplication")) {
        		Toast.makeText(getApplicationContext(), "Application has been loaded.", Toast.LENGTH_SHORT).show();
                
        		Intent intent_splash_screen = new Intent(this, SplashScreen.class);
                
        		int pending_intent_splash_screen_id = 123456;
                PendingIntent pending_intent_splash_screen = PendingIntent.getActivity(this, pending_intent_splash_screen_id, intent_splash_screen, PendingIntent.FLAG_CANCEL_CURRENT);
                
                AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, pending_intent_splash_screen);
                // Exits right after the 100 ms alarm is set, like the reset branch.
                System.exit(0);
            }
        	else if (methodInvoked.equals("createDefaultAudioFiles")) {
        		progressDialog.dismiss();
        		Toast.makeText(getApplicationContext(), "Default files download correctly", Toast.LENGTH_SHORT).show();
        	}
        }
        else {
        	// Each failure branch dismisses the progress dialog set by its handler. An unmatched
        	// name leaves the dialog open.
        	if (methodInvoked.equals("resetApplication")) {
        		progressDialog.dismiss();
        		System.out.println("Error resetting application");
        	}
        	else if (methodInvoked.equals("saveApplication")) {
        		progressDialog.dismiss();
        		System.out.println("Error saving application");
        	}
        	else if (methodInvoked.equals("loadApplication")) {
        		progressDialog.dismiss();
        		System.out.println("Error loading application");
        	}
        	else if (methodInvoked.equals("createDefaultAudioFiles")) {
        		progressDialog.dismiss();
        		System.out.println("Error creating default audio files");
        	}
        }
    }
    
    /**
     * Opens PlayGestures for a result with request code 1. It is reached from the options menu.
     */
    public void playGestures() {
        Intent intent_play_gestures = new Intent(GeneralSettings.this, PlayGestures.class);
        startActivityForResult(intent_play_gestures, 1);
    }
    
    /**
     * Results from PlayGestures arrive here and are not acted on.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
    
    /**
     * Builds the action bar menu from R.menu.home. It supplies the items handled in
     * onOptionsItemSelected.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home, menu);
        return super.onCreateOptionsMenu(menu);
    }
    
    /**
     * Returns true for the two items handled here. Any other item goes to the framework, whose
     * return value is passed back unchanged.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.home:
                // Returns to MainActivity with the same backward slide as the Cancel and Save
                // buttons.
                Intent intent_main_activity = new Intent(this, MainActivity.class);
                startActivity(intent_main_activity);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                break;
                
            case R.id.play_gesture:
                // Starts the gesture player through playGestures.
                playGestures();
                break;
       
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }    
}
