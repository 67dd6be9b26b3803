/*
 * Serves as the app's main menu: six destinations (ConversationMode, NewSynthesization,
 * SynthesizedFiles, Favourites, OptionsSynthesizationSaved, GeneralSettings) can each be opened
 * from a portrait icon, a landscape icon or a text button. onCreate looks up every view, reads one
 * boolean preference and wires all the listeners. The touch listeners share the rect field and the
 * bundle field, and only the ConversationMode and NewSynthesization launches attach the preference
 * flag. Sizing waits for onWindowFocusChanged, because the views have been measured by then. It
 * compares the main layout's height with its width, shows either the three portrait rows or the
 * landscape block, sizes those rows, records the result in modeScreen and then calls anim, which
 * animates the visible icon set. The options menu starts PlayGestures for a result.
 */
package com.Veldeno.tts;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

public class MainActivity extends Activity {

	/**
	 * The portrait rows and the landscape container are switched between VISIBLE and GONE and
	 * resized in onWindowFocusChanged, and mainLinearLayout is the view whose measured size
	 * decides the orientation.
	 */
	LinearLayout landscape, landscapeRow1, landscapeRow2, mainLinearLayout,
			linearLayoutRow1, linearLayoutRow2, linearLayoutRow3, llConversation,
			llNewSynthesis, llFiles, llFavourites, llOptions, llSettings;
	/**
	 * Each orientation has its own set of six icons, and each icon swaps between a normal and a
	 * pressed drawable from its own touch listener.
	 */
	ImageButton conversationIcon, newSynthesisIcon, filesIcon, favouritesIcon,
			optionsIcon, settingsIcon, conversationIconLand, newSynthesisIconLand,
			filesIconLand, favouritesIconLand, optionsIconLand, settingsIconLand;
	/**
	 * One Animation instance is loaded once in onCreate and started on all six visible icons, so
	 * all six run the same animation object.
	 */
	Animation animation;
	/**
	 * The rect field holds the bounds, in parent coordinates, of whichever icon last received
	 * ACTION_DOWN, and every icon listener shares it. Each ACTION_UP tests the release point
	 * against the rect captured by the DOWN that came before it.
	 */
	Rect rect;
	/**
	 * modeScreen is true for the portrait layout; onWindowFocusChanged sets it and anim reads it.
	 * firstCreated makes the action-bar title get set only on the first focus change.
	 */
	boolean modeScreen, firstCreated = true;
	/**
	 * The same Bundle is reused for every launch, and putBoolean overwrites the single key each
	 * time, so the bundle only ever carries that one flag.
	 */
	Bundle bundle = new Bundle();
	TextToSpeech myTTS;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// The preference is read once per onCreate and captured by the final local below.
		// Listeners therefore pass the value as it stood when the activity was created, even if it
		// changes later while this activity is still alive.
		SharedPreferences settings = getSharedPreferences(
				"USER_PREFERENCES", MODE_PRIVATE);
		// The flag defaults to false when the key has never been stored. It is boxed here and
		// unboxed when it is passed to putBoolean.
		final Boolean statusGeneralOptionsSwitch = settings.getBoolean(
				"general_options_switch", false);
		// The text buttons for both orientations are kept as locals because only their click
		// listeners, set at the end of onCreate, need them.
		final Button conversationModeButton = (Button) findViewById(R.id.conversation_mode_button),
				synthesizedFiles = (Button) findViewById(R.id.synthesized_files),
				newSynthesizationButton = (Button) findViewById(R.id.new_synthesization_button),
				favourites = (Button) findViewById(R.id.favorites),
				options = (Button) findViewById(R.id.synthesizing_options),
				settingsButton = (Button) findViewById(R.id.settings),

				conversationModeButtonLand = (Button) findViewById(R.id.conversation_mode_button_land),
				synthesizedFilesLand = (Button) findViewById(R.id.synthesized_files_land),
				newSynthesizationButtonLand = (Button) findViewById(R.id.new_synthesization_button_land),
				favouritesLand = (Button) findViewById(R.id.favorites_land),
				optionsLand = (Button) findViewById(R.id.synthesizing_options_land),
				settingsLand = (Button) findViewById(R.id.settings_land);

		// Landscape layouts.
		landscape = (LinearLayout) findViewById(R.id.landscape_mode);
		// The landscape block starts hidden so the portrait rows show until onWindowFocusChanged
		// has measured the layout and chosen an orientation.
		landscape.setVisibility(View.GONE);
		landscapeRow1 = (LinearLayout) findViewById(R.id.landscape_row_1);
		landscapeRow2 = (LinearLayout) findViewById(R.id.landscape_row_2);

		// Portrait layouts.
		mainLinearLayout = (LinearLayout) findViewById(R.id.main_linear_layout);
		linearLayoutRow1 = (LinearLayout) findViewById(R.id.linear_layout_row_1);
		linearLayoutRow2 = (LinearLayout) findViewById(R.id.linear_layout_row_2);
		linearLayoutRow3 = (LinearLayout) findViewById(R.id.linear_layout_row_3);

		// Layouts of each option.
		llConversation = (LinearLayout) findViewById(R.id.ll_conversation);
		llNewSynthesis = (LinearLayout) findViewById(R.id.ll_new_synthesis);
		llFiles = (LinearLayout) findViewById(R.id.ll_files);
		llFavourites = (LinearLayout) findViewById(R.id.ll_favourites);
		llOptions = (LinearLayout) findViewById(R.id.ll_options);
		llSettings = (LinearLayout) findViewById(R.id.ll_settings);

		// Portrait icons.
		conversationIcon = (ImageButton) findViewById(R.id.icon_conversation);
		newSynthesisIcon = (ImageButton) findViewById(R.id.icon_wave_synthesis);
		filesIcon = (ImageButton) findViewById(R.id.icon_files);
		favouritesIcon = (ImageButton) findViewById(R.id.icon_favourites);
		optionsIcon = (ImageButton) findViewById(R.id.icon_options_synthesizing);
		settingsIcon = (ImageButton) findViewById(R.id.icon_settings);

		// Landscape icons.
		conversationIconLand = (ImageButton) findViewById(R.id.icon_conversation_land);
		newSynthesisIconLand = (ImageButton) findViewById(R.id.icon_wave_synthesis_land);
		filesIconLand = (ImageButton) findViewById(R.id.icon_files_land);
		favouritesIconLand = (ImageButton) findViewById(R.id.icon_favourites_land);
		optionsIconLand = (ImageButton) findViewById(R.id.icon_options_synthesizing_land);
		settingsIconLand = (ImageButton) findViewById(R.id.icon_settings_land);

		// The animation is loaded with the application context, and anim starts it later on each
		// focus gain.
		animation = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.icons_main_animation);

		// Create conversation mode touch listener.
		conversationIcon.setOnTouchListener(new View.OnTouchListener() {

			// Every icon listener uses the same press-and-release pattern. DOWN records the icon's
			// bounds and shows the pressed image, and UP restores the image and launches only if
			// the finger lifts inside those bounds.
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// getLeft, getTop, getRight and getBottom are relative to the parent, so the rect
				// is built in the parent's coordinate space.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					rect = new Rect(v.getLeft(), v.getTop(), v.getRight(),
							v.getBottom());
					conversationIcon
							.setImageResource(R.drawable.icon_conversation_pressed);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					// The image is restored before the hit test, so a press released outside the
					// icon still returns it to normal. The MotionEvent x and y are relative to the
					// view, so adding getLeft and getTop converts them to parent coordinates. For
					// example, with bounds 40,100 to 240,300, a release at x=50, y=250 maps to
					// (90,350); Rect.contains excludes the bottom edge, so 350 fails and nothing
					// starts.
					conversationIcon
							.setImageResource(R.drawable.icon_conversation);
					if (rect.contains(v.getLeft() + (int) event.getX(),
							v.getTop() + (int) event.getY())) {
						Intent intent_conversation_mode = new Intent(
								MainActivity.this, ConversationMode.class);
						// The preference flag is written into the shared bundle and then copied
						// into the intent's extras under the key STATUS_GENERAL_OPTIONS_SWITCH.
						bundle.putBoolean("STATUS_GENERAL_OPTIONS_SWITCH",
								statusGeneralOptionsSwitch);
						intent_conversation_mode.putExtras(bundle);
						
						startActivity(intent_conversation_mode);
						// Each portrait icon overrides the default transition, alternating between
						// left-sliding and right-sliding animations depending on the icon.
						overridePendingTransition(R.anim.slide_in_left,
								R.anim.slide_out_right);
					}
				}
				// Returning true consumes every event, including moves and cancels, so only this
				// listener decides whether to navigate and the view's own click handling never
				// runs.
				return true;
			}
		});

		// Create new synthesization touch listener.
		newSynthesisIcon.setOnTouchListener(new View.OnTouchListener() {

			// This listener works the same way as the conversation icon's, but it opens
			// NewSynthesization with the same flag and slides in from the right.
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					rect = new Rect(v.getLeft(), v.getTop(), v.getRight(),
							v.getBottom());
					newSynthesisIcon
							.setImageResource(R.drawable.icon_voice_wave_pressed);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					newSynthesisIcon.setImageResource(R.drawable.icon_voice_wave);
					if (rect.contains(v.getLeft() + (int) event.getX(),
							v.getTop() + (int) event.getY())) {
						Intent intent_new_synthesization = new Intent(
								MainActivity.this, NewSynthesization.class);
						bundle.putBoolean("STATUS_GENERAL_OPTIONS_SWITCH",
								statusGeneralOptionsSwitch);
						intent_new_synthesization.putExtras(bundle);
						
						startActivity(intent_new_synthesization);
						overridePendingTransition(R.anim.slide_in_right,
								R.anim.slide_out_left);
					}
				}
				return true;
			}
		});

		// Create synthesized files touch listener.
		filesIcon.setOnTouchListener(new View.OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					rect = new Rect(v.getLeft(), v.getTop(), v.getRight(),
							v.getBottom());
					filesIcon.setImageResource(R.drawable.icon_files_pressed);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					filesIcon.setImageResource(R.drawable.icon_files);
					if (rect.contains(v.getLeft() + (int) event.getX(),
							v.getTop() + (int) event.getY())) {
						// The files, favourites, options and settings launches attach no extras,
						// so the shared bundle is used only by the conversation and new-synthesis
						// launches.
						Intent intent_synthesized_files = new Intent(
								MainActivity.this, SynthesizedFiles.class);
						
						startActivity(intent_synthesized_files);
						overridePendingTransition(R.anim.slide_in_left,
								R.anim.slide_out_right);
					}
				}
				return true;
			}
		});

		// Create favourites touch listener.
		favouritesIcon.setOnTouchListener(new View.OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					rect = new Rect(v.getLeft(), v.getTop(), v.getRight(),
							v.getBottom());
					favouritesIcon
							.setImageResource(R.drawable.icon_favourites_pressed);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					favouritesIcon.setImageResource(R.drawable.icon_favourites);
					if (rect.contains(v.getLeft() + (int) event.getX(),
							v.getTop() + (int) event.getY())) {
						Intent intent_favourites = new Intent(MainActivity.this,
								Favourites.class);
						
						startActivity(intent_favourites);
						overridePendingTransition(R.anim.slide_in_right,
								R.anim.slide_out_left);
					}
				}
				return true;
			}
		});

		// Create synthesizing options touch listener.
		optionsIcon.setOnTouchListener(new View.OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					rect = new Rect(v.getLeft(), v.getTop(), v.getRight(),
							v.getBottom());
					optionsIcon.setImageResource(R.drawable.icon_options_pressed);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					optionsIcon
							.setImageResource(R.drawable.icon_options_synthesizing);
					if (rect.contains(v.getLeft() + (int) event.getX(),
							v.getTop() + (int) event.getY())) {
						Intent intent_options_transcription_saved = new Intent(
								MainActivity.this, OptionsSynthesizationSaved.class);
						
						startActivity(intent_options_transcription_saved);
						overridePendingTransition(R.anim.slide_in_left,
								R.anim.slide_out_right);
					}
				}
				return true;
			}
		});

		// Create settings touch listener.
		settingsIcon.setOnTouchListener(new View.OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					rect = new Rect(v.getLeft(), v.getTop(), v.getRight(),
							v.getBottom());
					settingsIcon
							.setImageResource(R.drawable.icon_settings_pressed);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					settingsIcon.setImageResource(R.drawable.icon_settings);
					if (rect.contains(v.getLeft() + (int) event.getX(),
							v.getTop() + (int) event.getY())) {
						Intent intent_general_settings = new Intent(
								MainActivity.this, GeneralSettings.class);
						
						startActivity(intent_general_settings);
						overridePendingTransition(R.anim.slide_in_right,
								R.anim.slide_out_left);
					}
				}
				return true;
			}
		});

		// Create conversation mode touch listener.
		conversationIconLand.setOnTouchListener(new View.OnTouchListener() {

			// The landscape icons repeat the portrait logic on their own ImageButtons; only the
			// transition animations differ.
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					rect = new Rect(v.getLeft(), v.getTop(), v.getRight(),
							v.getBottom());
					conversationIconLand
							.setImageResource(R.drawable.icon_conversation_pressed);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					conversationIconLand
							.setImageResource(R.drawable.icon_conversation);
					if (rect.contains(v.getLeft() + (int) event.getX(),
							v.getTop() + (int) event.getY())) {
						Intent intent_conversation_mode = new Intent(
								MainActivity.this, ConversationMode.class);
						bundle.putBoolean("STATUS_GENERAL_OPTIONS_SWITCH",
								statusGeneralOptionsSwitch);
						intent_conversation_mode.putExtras(bundle);
						
						startActivity(intent_conversation_mode);
						// Conversation, new synthesis and files in the landscape block slide down,
						// while favourites, options and settings slide up.
						overridePendingTransition(R.anim.slide_in_down,
								R.anim.slide_out_down);
					}
				}
				return true;
			}
		});

		// Create new synthesization touch listener.
		newSynthesisIconLand.setOnTouchListener(new View.OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					rect = new Rect(v.getLeft(), v.getTop(), v.getRight(),
							v.getBottom());
					newSynthesisIconLand
							.setImageResource(R.drawable.icon_voice_wave_pressed);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					newSynthesisIconLand
							.setImageResource(R.drawable.icon_voice_wave);
					if (rect.contains(v.getLeft() + (int) event.getX(),
							v.getTop() + (int) event.getY())) {
						Intent intent_new_synthesization = new Intent(
								MainActivity.this, NewSynthesization.class);
						bundle.putBoolean("STATUS_GENERAL_OPTIONS_SWITCH",
								statusGeneralOptionsSwitch);
						intent_new_synthesization.putExtras(bundle);
						
						startActivity(intent_new_synthesization);
						overridePendingTransition(R.anim.slide_in_down,
								R.anim.slide_out_down);
					}
				}
				return true;
			}
		});

		// Create synthesized files touch listener.
		filesIconLand.setOnTouchListener(new View.OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					rect = new Rect(v.getLeft(), v.getTop(), v.getRight(),
							v.getBottom());
					filesIconLand.setImageResource(R.drawable.icon_files_pressed);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					filesIconLand.setImageResource(R.drawable.icon_files);
					if (rect.contains(v.getLeft() + (int) event.getX(),
							v.getTop() + (int) event.getY())) {
						Intent intent_synthesized_files = new Intent(
								MainActivity.this, SynthesizedFiles.class);
						
						startActivity(intent_synthesized_files);
						overridePendingTransition(R.anim.slide_in_down,
								R.anim.slide_out_down);
					}
				}
				return true;
			}
		});

		// Create favourites touch listener.
		favouritesIconLand.setOnTouchListener(new View.OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					rect = new Rect(v.getLeft(), v.getTop(), v.getRight(),
							v.getBottom());
					favouritesIconLand
							.setImageResource(R.drawable.icon_favourites_pressed);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					favouritesIconLand.setImageResource(R.drawable.icon_favourites);
					if (rect.contains(v.getLeft() + (int) event.getX(),
							v.getTop() + (int) event.getY())) {
						Intent intent_favourites = new Intent(MainActivity.this,
								Favourites.class);
						
						startActivity(intent_favourites);
						// This landscape listener uses the upward transition pair, which is shared
						// with the options and settings icons.
						overridePendingTransition(R.anim.slide_in_up,
								R.anim.slide_out_up);
					}
				}
				return true;
			}
		});

		// Create synthesizing options touch listener.
		optionsIconLand.setOnTouchListener(new View.OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					rect = new Rect(v.getLeft(), v.getTop(), v.getRight(),
							v.getBottom());
					optionsIconLand
							.setImageResource(R.drawable.icon_options_pressed);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					optionsIconLand
							.setImageResource(R.drawable.icon_options_synthesizing);
					if (rect.contains(v.getLeft() + (int) event.getX(),
							v.getTop() + (int) event.getY())) {
						Intent intent_options_transcription_saved = new Intent(
								MainActivity.this, OptionsSynthesizationSaved.class);
						
						startActivity(intent_options_transcription_saved);
						overridePendingTransition(R.anim.slide_in_up,
								R.anim.slide_out_up);
					}
				}
				return true;
			}
		});

		// Create settings touch listener.
		settingsIconLand.setOnTouchListener(new View.OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					rect = new Rect(v.getLeft(), v.getTop(), v.getRight(),
							v.getBottom());
					settingsIconLand
							.setImageResource(R.drawable.icon_settings_pressed);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					settingsIconLand.setImageResource(R.drawable.icon_settings);
					if (rect.contains(v.getLeft() + (int) event.getX(),
							v.getTop() + (int) event.getY())) {
						Intent intent_general_settings = new Intent(
								MainActivity.this, GeneralSettings.class);
						
						startActivity(intent_general_settings);
						overridePendingTransition(R.anim.slide_in_up,
								R.anim.slide_out_up);
					}
				}
				return true;
			}
		});

		// The text buttons launch the same activities as the icons. They make no
		// overridePendingTransition call, so the platform's default transition applies.
		conversationModeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent_conversation_mode = new Intent(MainActivity.this,
						ConversationMode.class);

				// Like the conversation icon, this button passes the preference flag through the
				// shared bundle.
				bundle.putBoolean("STATUS_GENERAL_OPTIONS_SWITCH",
						statusGeneralOptionsSwitch);
				intent_conversation_mode.putExtras(bundle);

				startActivity(intent_conversation_mode);
			}
		});

		newSynthesizationButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent_new_synthesization = new Intent(MainActivity.this,
						NewSynthesization.class);

				bundle.putBoolean("STATUS_GENERAL_OPTIONS_SWITCH",
						statusGeneralOptionsSwitch);
				intent_new_synthesization.putExtras(bundle);

				startActivity(intent_new_synthesization);
			}
		});

		// The files, favourites, options and settings buttons start their activities with a bare
		// intent.
		synthesizedFiles.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent_synthesized_files = new Intent(MainActivity.this,
						SynthesizedFiles.class);
				
				startActivity(intent_synthesized_files);
			}
		});

		favourites.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent_favourites = new Intent(MainActivity.this,
						Favourites.class);
				
				startActivity(intent_favourites);
			}
		});

		options.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent_options_transcription_saved = new Intent(
						MainActivity.this, OptionsSynthesizationSaved.class);
				
				startActivity(intent_options_transcription_saved);
			}
		});

		settingsButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent_general_settings = new Intent(MainActivity.this,
						GeneralSettings.class);
				
				startActivity(intent_general_settings);
			}
		});

		// The landscape text buttons repeat the portrait button wiring exactly, with the flag
		// passed only to ConversationMode and NewSynthesization.
		conversationModeButtonLand.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent_conversation_mode = new Intent(MainActivity.this,
						ConversationMode.class);
				bundle.putBoolean("STATUS_GENERAL_OPTIONS_SWITCH",
						statusGeneralOptionsSwitch);
				intent_conversation_mode.putExtras(bundle);
				
				startActivity(intent_conversation_mode);
			}
		});

		newSynthesizationButtonLand.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent_new_synthesization = new Intent(MainActivity.this,
						NewSynthesization.class);
				bundle.putBoolean("STATUS_GENERAL_OPTIONS_SWITCH",
						statusGeneralOptionsSwitch);
				intent_new_synthesization.putExtras(bundle);
				
				startActivity(intent_new_synthesization);
			}
		});

		synthesizedFilesLand.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent_synthesized_files = new Intent(MainActivity.this,
						SynthesizedFiles.class);
				
				startActivity(intent_synthesized_files);
			}
		});

		favouritesLand.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent_favourites = new Intent(MainActivity.this,
						Favourites.class);
				
				startActivity(intent_favourites);
			}
		});

		optionsLand.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent_options_transcription_saved = new Intent(
						MainActivity.this, OptionsSynthesizationSaved.class);
				
				startActivity(intent_options_transcription_saved);
			}
		});

		settingsLand.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent_general_settings = new Intent(MainActivity.this,
						GeneralSettings.class);
				
				startActivity(intent_general_settings);
			}
		});
	}

	/**
	 * This method is called from onOptionsItemSelected when the play_gestures menu item is chosen.
	 */
	public void playGestures() {
		Intent intent_play_gestures = new Intent(MainActivity.this,
				PlayGestures.class);
		// Request code 1 is the value onActivityResult receives as requestCode when PlayGestures
		// finishes.
		startActivityForResult(intent_play_gestures, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * Layout sizing is done here rather than in onCreate because the views have real measured
	 * sizes once the window has focus. This runs on every focus gain and loss, including returning
	 * from any launched activity, so the layout is recomputed each time.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// The title is set on the first focus change only; the flag then stays false for the life
		// of this instance.
		if (firstCreated) {
			getActionBar().setTitle("\tTTS");
			firstCreated = false;
		}

		// Set the size of the rows depending on the screen size
		// and orientation.
		LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) linearLayoutRow1
				.getLayoutParams();
		LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) linearLayoutRow2
				.getLayoutParams();
		LinearLayout.LayoutParams lp3 = (LinearLayout.LayoutParams) linearLayoutRow3
				.getLayoutParams();

		// The orientation is chosen from the main layout's measured size, not from the device
		// configuration.
		int screenHeight = mainLinearLayout.getHeight();
		int screenWidth = mainLinearLayout.getWidth();

		// Portrait is chosen only when the layout is strictly taller than it is wide, so a square
		// layout takes the landscape branch.
		if (screenHeight > screenWidth) {
			modeScreen = true;
			linearLayoutRow1.setVisibility(View.VISIBLE);
			linearLayoutRow2.setVisibility(View.VISIBLE);
			linearLayoutRow3.setVisibility(View.VISIBLE);
			landscape.setVisibility(View.GONE);
			// The 10 pixel top padding applies only to portrait and is cleared again in the
			// landscape branch.
			mainLinearLayout.setPadding(0, 10, 0, 0);

			// Each row gets a third of the height and a width of two thirds of the height. For
			// example, a 1500 px tall layout gives rows 500 tall and 1000 wide.
			lp1.height = screenHeight / 3;
			lp2.height = screenHeight / 3;
			lp3.height = screenHeight / 3;
			lp1.width = screenHeight * 2 / 3;
			lp2.width = screenHeight * 2 / 3;
			lp3.width = screenHeight * 2 / 3;
		} else {
			modeScreen = false;
			landscape.setVisibility(View.VISIBLE);
			linearLayoutRow1.setVisibility(View.GONE);
			linearLayoutRow2.setVisibility(View.GONE);
			linearLayoutRow3.setVisibility(View.GONE);
			mainLinearLayout.setPadding(0, 0, 0, 0);

			LinearLayout.LayoutParams lpLandscapeRow1 = (LinearLayout.LayoutParams) landscapeRow1
					.getLayoutParams();
			LinearLayout.LayoutParams lpLandscapeRow2 = (LinearLayout.LayoutParams) landscapeRow2
					.getLayoutParams();

			// Each landscape row is half the height tall and one and a half times the height wide.
			// For example, an 800 px tall layout gives rows 1200 wide and 400 tall.
			lpLandscapeRow1.width = 3 * screenHeight / 2;
			lpLandscapeRow2.width = 3 * screenHeight / 2;
			lpLandscapeRow1.height = screenHeight / 2;
			lpLandscapeRow2.height = screenHeight / 2;

			// A negative bottom margin of 20 pulls the following content up by 20 pixels, so the
			// two landscape rows sit closer together.
			lpLandscapeRow1.bottomMargin = -20;
			lpLandscapeRow2.bottomMargin = -20;

			landscapeRow1.setLayoutParams(lpLandscapeRow1);
			landscapeRow2.setLayoutParams(lpLandscapeRow2);
		}
		// The portrait params are reapplied in both branches; in landscape they are unchanged and
		// apply to rows that are GONE.
		linearLayoutRow1.setLayoutParams(lp1);
		linearLayoutRow2.setLayoutParams(lp2);
		linearLayoutRow3.setLayoutParams(lp3);

		anim(hasFocus);
	}

	/**
	 * The icons animate only when focus is gained, so losing focus to a launched activity starts
	 * nothing. Only the set matching modeScreen is animated, because the other set is hidden. This
	 * must run after modeScreen is set in onWindowFocusChanged.
	 */
	public void anim(boolean hasFocus) {
		if (hasFocus) {
			if (modeScreen) {
				conversationIcon.startAnimation(animation);
				newSynthesisIcon.startAnimation(animation);
				filesIcon.startAnimation(animation);
				favouritesIcon.startAnimation(animation);
				optionsIcon.startAnimation(animation);
				settingsIcon.startAnimation(animation);
			} else {
				conversationIconLand.startAnimation(animation);
				newSynthesisIconLand.startAnimation(animation);
				filesIconLand.startAnimation(animation);
				favouritesIconLand.startAnimation(animation);
				optionsIconLand.startAnimation(animation);
				settingsIconLand.startAnimation(animation);
			}
		}
	}

	/**
	 * The R.menu.main resource supplies the play_gestures item that onOptionsItemSelected handles
	 * below.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {

		// Returning true marks the item as handled; any other item falls through to the default
		// handling.
		case R.id.play_gestures:
			playGestures();
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
