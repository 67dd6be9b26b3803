/*
 * Runs the startup and login screen: it locks portrait, reads the user_logged flag from
 * USER_PREFERENCES, asks the platform text-to-speech engine to check its voice data, and starts
 * LoadSplash with this activity as its delegate. When LoadSplash calls loadSplashFinished, a user
 * who is not logged gets the login button enabled. A logged user is checked again through Login in
 * checkUser mode if a network is up, or goes straight to MainActivity if not. loginFinished
 * handles both that check and a manual login: it rewrites the per-language model flags,
 * CUSTOM_VOICE and USER_ID from the server response and opens MainActivity, or on failure clears
 * the stored login. Accepting the guest dialog is the only path that sets guest_mode true; every
 * other path into MainActivity sets it false.
 */
package com.Veldeno.tts;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

/**
 * This activity is used to the user login. The method not can be used until the login success, except the guest access if the user not have account.
 * @see {@link MainActivity}
 */
public class SplashScreen extends Activity implements LoadSplashResponse, LoginResponse{

	/**
	 * Reference to ImageView of the application logo.
	 */
	ImageView backgroundSplash;
	
	/**
	 * Reference to the SharedPreferences of the application. Used to check if the user is logged.
	 */
	SharedPreferences preferences;
	
	/**
	 * Reference to EditText for the user name.
	 */
	EditText userName;
	
	/**
	 * Reference to EditText for the password.
	 */
	EditText password;
	
	String beforeTextChange;
	
	/**
	 * Reference to login button.
	 */
	Button loginButton; 
	
	/**
	 * Dialog dismissed when the activity is destroyed.
	 */
	AlertDialog dialog;
	
	/**
	 * Accept guest acces to application.
	 */
	Button guestAccessButton;
	
	/**
	 * {@link ProgressDialog} to ensure that the user knows that a server connection is being made.
	 */
	ProgressDialog progressDialog;
	
	/**
	 * Username used for the login.
	 */
	String userUsername;
	
	/**
	 * Password used for the login.
	 */
	String userPassword;
	
	/**
	 * Request code for the check of the speech engine data.
	 */
	private int MY_DATA_CHECK_CODE = 0;
	
	/**
	 * Checks if the user is logged to avoid showing an unnecessary login screen.
	 */
	Boolean userLogged;
	
	/**
	 * Reference to {@link Login}.
	 */
	Login login;
	
	/**
	 * Supplies checkInternet, which is consulted before each Login started from this screen.
	 */
	Helper helper = new Helper();

	
	/**
	 * Init of instances.
	 * Checks if the user is logged.
	 * Hides the login fields and reads the stored username and password if the user is logged. 
	 * Start LoadSplash.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
    	setContentView(R.layout.splash_screen); 
    			
    	// The same preference file is read and written by loginFinished and the button handlers;
    	// user_logged defaults to false, so a first launch shows the login form.
    	preferences = getSharedPreferences("USER_PREFERENCES", MODE_PRIVATE);
		userLogged = preferences.getBoolean("user_logged",false);		
																				
		backgroundSplash = (ImageView) findViewById(R.id.background_splash);
		userName = (EditText) findViewById(R.id.username);
		password = (EditText) findViewById(R.id.password);
		guestAccessButton = (Button) findViewById(R.id.guest_access);
		loginButton = (Button) findViewById(R.id.login_button);
		
		//Auxiliary view kept hidden
		AutoCompleteTextView auxTxt = (AutoCompleteTextView) findViewById(R.id.autotext);
		auxTxt.setVisibility(View.INVISIBLE);

		Intent checkTTSIntent = new Intent();
        checkTTSIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
        // The answer arrives in onActivityResult under MY_DATA_CHECK_CODE, independently of
        // LoadSplash below; a failed check only opens the installer and does not hold up the login
        // flow.
        startActivityForResult(checkTTSIntent, MY_DATA_CHECK_CODE);
		
		//Hide EditTexts if the user is loggin previously
		if(userLogged){ //user logged
			userName.setVisibility(View.GONE);
			password.setVisibility(View.GONE);
			guestAccessButton.setVisibility(View.GONE);
			loginButton.setVisibility(View.GONE);
			
			userUsername = preferences.getString("user_username","");
	        userPassword = preferences.getString("user_password","");
		}
							
		// Only loadSplashFinished, for a user who is not logged, and a failed check in
		// loginFinished enable the button again.
		loginButton.setEnabled(false); //Disabled until the voices are loaded
		
		//Start the voices load
		LoadSplash loadSplash = new LoadSplash();
		// Both fields are set before execute so the completion callback, loadSplashFinished,
		// reaches this activity.
		loadSplash.delegate = this;
		loadSplash.activity = this;
		loadSplash.execute();
		
	}
	
	/**
	 * After the initial load of the speech voices, show the log layout of the  user is not loggin, or directly to main activity by the time the log information is updated .
	 * @param result - if the load of voices is OK.
	 * @param uid - UID returned by the load.
	 */
	public void loadSplashFinished(boolean result, String uid) {
		if(result){
			if(!userLogged){
				loginButton.setEnabled(true);
			}
			else{//usuario logueado (desactualizado)
				// A stored login is checked against the server only when a network is available;
				// offline the user enters MainActivity with the cached preferences, keeping
				// whatever model flags the last login wrote.
				boolean availableInternet = helper.checkInternet(SplashScreen.this);
				if(availableInternet){
					// loginFinished dismisses progressDialog as its first step, so every path that
					// starts Login must create it first. setCancelable(false) keeps the user on
					// this screen until the answer comes, and setContentView follows show because
					// a ProgressDialog builds its own layout when it is first shown.
					progressDialog = new ProgressDialog(SplashScreen.this, R.style.MyTheme);
					progressDialog.setCancelable(false);
					progressDialog.setMax(100);
					progressDialog.setProgress(0);
					progressDialog.show();
					progressDialog.setContentView(R.layout.splash_progress_dialog);	
					
					login = new Login();
					login.delegate=SplashScreen.this;
					// checkUser true sends loginFinished into the check branch, which on failure
					// wipes the stored login instead of only showing a toast.
					login.checkUser=true;
					login.execute(userUsername, userPassword);
				}
				else{
					Editor editor = preferences.edit();
					editor.putBoolean("guest_mode", false);
					editor.commit();
					
					Intent mainIntent = new Intent().setClass(SplashScreen.this, MainActivity.class);
					startActivity(mainIntent);
					overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				}	
			}
		}
		else{ //ERROR load before Login
			// A failed load is only logged; the recursive call with true then takes the same path
			// as a successful load, and because that call never reaches this branch the recursion
			// stops after one level.
			System.out.println("error sincronizando base de datos con device");
			//nothing was deleted; the start goes on as after a load
			loadSplashFinished(true, uid);
		}
	}

	/**
	 * Login Response.
	 */
	public void loginFinished(Boolean result, Boolean checkUser, String[] serverResponse) {
		// progressDialog is assumed to be set, which holds because both places that execute Login
		// create it just before.
		progressDialog.dismiss();
		int i,user_id;
		
		Editor editor = preferences.edit();
		if(checkUser){//comprobar confirmar que usuario y pass estan ok, para ir siguiente
			if(result){
				//usuario seguro que existe, y usuario correcto
				editor.putBoolean("model_es",false);
				editor.putBoolean("model_en",false);
				editor.putBoolean("model_eu",false);
				editor.putBoolean("model_zh",false);
				editor.putBoolean("model_sk",false);
				editor.putBoolean("model_ca",false);
				// The response is read as a user id followed by language codes, and a single
				// element means no personal voice. For example, {"42","en","eu"} stores USER_ID 42
				// and CUSTOM_VOICE true, and sets model_en and model_eu. The first element must be
				// a decimal integer, or parseInt throws before anything is committed.
				if(serverResponse.length != 1){ //user with personal voice
					user_id= Integer.parseInt(serverResponse[0]);
					
					editor.putBoolean("CUSTOM_VOICE",true);
					editor.putInt("USER_ID", user_id);
					
					// Each remaining element becomes a key suffix, so a code outside the six reset
					// above still creates its own model_ key.
					for(i=1; i< serverResponse.length;i++){
						editor.putBoolean("model_"+serverResponse[i],true);
					}
				}//user without personal voice
				else{
					// selected_voice is reset to default only in this branch; with a custom voice,
					// the voice chosen earlier is left as it was.
					editor.putBoolean("CUSTOM_VOICE",false);
					editor.putString("selected_voice","default");
				}
				
				editor.putBoolean("guest_mode", false);
				// commit writes synchronously, so MainActivity reads these values when it starts.
				editor.commit();
					
				Intent mainIntent = new Intent().setClass(SplashScreen.this, MainActivity.class);
				startActivity(mainIntent);
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			}
			else{
				//restart data.
				editor.putBoolean("user_logged",false);
				
				// A failed check returns the app to the state of a first launch: the credentials,
				// voice id and all model flags are removed, so the next launch shows the form as
				// well.
				editor.putString("selected_voice","default");
				
				editor.remove("user_username");
				editor.remove("user_password");
				
				editor.remove("CUSTOM_VOICE");
				editor.remove("USER_ID");
				editor.remove("model_es");
				editor.remove("model_en");
				editor.remove("model_eu");
				editor.remove("model_zh");
				editor.remove("model_sk");
				editor.remove("model_ca");
				editor.commit();
				//Enable editTexts for log
				userName.setVisibility(View.VISIBLE);
				password.setVisibility(View.VISIBLE);
				guestAccessButton.setVisibility(View.VISIBLE);
				loginButton.setVisibility(View.VISIBLE);
				// The button was disabled in onCreate and never enabled for a logged user, so it
				// must be enabled again here.
				loginButton.setEnabled(true);
			}
		}
		else{ //LOGIN de usuario
			if(result){//Entra en la aplicacion y no se ve la pantalla de inicio de sesion
				// Only a manual login stores user_logged and the credentials; the check branch
				// leaves them as they were.
				editor.putBoolean("user_logged",true);
				editor.putString("user_username",userUsername);
				editor.putString("user_password",userPassword); 
				
				editor.putBoolean("model_es",false);
				editor.putBoolean("model_en",false);
				editor.putBoolean("model_eu",false);
				editor.putBoolean("model_zh",false);
				editor.putBoolean("model_sk",false);
				editor.putBoolean("model_ca",false);
				
				// Parses the response the same way as the check branch above, so the two copies
				// must change together.
				if(serverResponse.length != 1){//user_id is present
					user_id= Integer.parseInt(serverResponse[0]);
					editor.putBoolean("CUSTOM_VOICE",true);
					editor.putInt("USER_ID", user_id);
					for(i=1; i< serverResponse.length;i++){
						editor.putBoolean("model_"+serverResponse[i],true);
					}
				}//user without personal voice
				else{
					editor.putBoolean("CUSTOM_VOICE",false);
					editor.putString("selected_voice","default");
				}
				editor.putBoolean("guest_mode", false);
				editor.commit();				
				
				Intent mainIntent = new Intent().setClass(SplashScreen.this, MainActivity.class);
				startActivity(mainIntent);
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			}
			else{
				// A rejected manual login only clears the form; the stored preferences keep
				// whatever they held before.
				userName.setText("");
				password.setText("");					
				userName.clearFocus();
				password.clearFocus();
				
				Toast.makeText(getApplicationContext(),"The userName or password you entered is incorrect.", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Use after press the login button. Check that the editTexts has data, and check the connection to Internet. Launch the {@link Login} for log the user.
	 * @param view - Callback of the button.
	 */
	public void login(View view){
		// These fields are what loginFinished stores if the server accepts the login.
		userUsername = userName.getText().toString();
		userPassword = password.getText().toString();
			
		// A fixed admin pair skips the server. It sets user_logged and clears guest_mode but
		// stores no credentials or model flags, so the next launch checks whatever user_username
		// and user_password held before, or empty strings if none.
		if(userUsername.equals("admin") && userPassword.equals("ADMIN_PASSWORD")){ //admin access
			Editor editor = preferences.edit();
			editor.putBoolean("user_logged",true);
			editor.putBoolean("guest_mode", false);
			editor.commit();
			
			Intent mainIntent = new Intent().setClass(SplashScreen.this, MainActivity.class);
			startActivity(mainIntent);					
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		}
		else if(!(userUsername.equals("")) && !(userPassword.equals(""))){
			// Hides the keyboard before the progress dialog covers the screen.
			InputMethodManager imm = (InputMethodManager)   getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(password.getWindowToken(), 0);
					
			//check internet access
			boolean availableInternet = helper.checkInternet(SplashScreen.this);
					
			// checkUser is not set here, unlike in loadSplashFinished, and that is what separates
			// a manual login from a check of a stored one.
			if(availableInternet){
				progressDialog = new ProgressDialog(SplashScreen.this, R.style.MyTheme);
				progressDialog.setCancelable(false);
				progressDialog.setMax(100);
				progressDialog.setProgress(0);
				progressDialog.show();
				progressDialog.setContentView(R.layout.splash_progress_dialog_login);	
				
				login = new Login();
				login.delegate=SplashScreen.this;
				login.execute(userUsername, userPassword);
			}else{ //no WiFi
				Toast.makeText(getApplicationContext(),"No internet connection. Please, check Wi-Fi and cellular network settings", Toast.LENGTH_SHORT).show();
			}
		}
		else{ //blocking access
		
			Toast.makeText(getApplicationContext(),"Username and password fields can not be empty", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Callback method when the "Info" button is pressed. 
	 * Show a information dialog about the way to create a account.
	 * @param view - Callback of the button.
	 */
	public void info(View view){
		// The color field is set before show, but the button and message are restyled only after
		// show, since the dialog's views exist only once it is shown.
		CustomDialog builder = new CustomDialog(SplashScreen.this);
		builder.color = getResources().getColor(R.color.red);
		builder.setTitle("Information");
		builder.setMessage("In order to use this application you must have a valid VoiceLab username. If you do not own one you can create it at:\n\n'http://voicelab.example/signup/'");
		builder.setButton("Accept", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});	
		builder.show();
		
		Button b = builder.getButton(AlertDialog.BUTTON_POSITIVE);			
		TextView msgTxt = (TextView)builder.findViewById(android.R.id.message);
				
		// getButton returns null when the dialog has no such button, and then the restyling is
		// skipped.
		if(b!=null){
			b.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_red_style_alert));
			b.setTextColor(getResources().getColor(R.color.editTextGray));
			msgTxt.setTextColor(getResources().getColor(R.color.editTextGray));
		}
	}
	
	/**
	 * Callback method when the guest access button is pressed. 
	 * Show a dialog that recommends using an account and enters the application in guest mode if accepted.
	 * @param view - Callback of the button.
	 */
	public void guestAccess(View view){
		
		CustomDialog builder = new CustomDialog(SplashScreen.this);
		builder.color = getResources().getColor(R.color.red);
		builder.setTitle("Guest Mode");
		builder.setMessage("We recommend using a account to enjoy all the features available.");
		builder.setButton("Accept", new DialogInterface.OnClickListener() {
			// Accepting keeps any stored login flags untouched and only turns guest_mode on before
			// opening MainActivity.
			@SuppressLint("InflateParams") public void onClick(DialogInterface dialog, int id) {
		        dialog.cancel();
		        Editor editor = preferences.edit();
				editor.putBoolean("guest_mode", true);
				editor.commit();
				
				Intent mainIntent = new Intent().setClass(SplashScreen.this, MainActivity.class);
				startActivity(mainIntent);					
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			}
		});
		
		builder.setButton2("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		builder.show();
			
		Button bp = builder.getButton(AlertDialog.BUTTON_POSITIVE);
		Button bn = builder.getButton(AlertDialog.BUTTON_NEGATIVE);
			 
		TextView msgTxt = (TextView)builder.findViewById(android.R.id.message);
			 
		// Restyling needs both buttons; if either is missing, none of the views are changed.
		if(bp!=null && bn!=null){
			bp.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_red_style_alert));
			bp.setTextColor(getResources().getColor(R.color.editTextGray));
			bn.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_red_style_alert));
			bn.setTextColor(getResources().getColor(R.color.editTextGray));
			msgTxt.setTextColor(getResources().getColor(R.color.editTextGray));
		}
	}
	
	/**
	 * Checks if the voices are installed in the device, if not, it shows a installer to obtain the voices.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Answers the request sent in onCreate. When the check passes, nothing more is needed; any
        // other result opens the engine's installer, which does not report back to this screen.
        if (requestCode == MY_DATA_CHECK_CODE) {
            if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
            } 
            else {            	
              Intent installTTSIntent = new Intent();
              installTTSIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
              startActivity(installTTSIntent);
            }
        }
    }
	
	@Override
	public void onDestroy() {

	    if (dialog != null && dialog.isShowing()) {
	    	dialog.dismiss();
	    }
	   
	    super.onDestroy();
	}
}
