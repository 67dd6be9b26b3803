package com.Veldeno.tts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

/**
 * EditText with a clear icon on the right, shown only while the field holds text, and with input
 * capped at MAX_LENGTH characters.
 */
public class ClearableEditText extends EditText {

	private static final int MAX_LENGTH = 1000;


	@SuppressLint ("ClickableViewAccessibility")
	public ClearableEditText (Context context, AttributeSet attrs) {
		super (context, attrs);

		// copy the edittext background drawable
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			setBackgroundResource (android.R.drawable.edit_text);
		}
		// An Enter key-down reaching the editor action listener is consumed; any other action
		// falls through.
		setOnEditorActionListener (new OnEditorActionListener () {
			@Override
			public synchronized boolean onEditorAction (TextView v, int actionId, KeyEvent event) {
				if (event != null && event.getAction () == KeyEvent.ACTION_DOWN && event.getKeyCode () == KeyEvent.KEYCODE_ENTER) {
					return true;
				}
				return false;
			}
		});

		// images to display
		String clearDrawableMode = "editing";
		String clearDrawableSide = "right";
		// the field is treated as empty when it is created
		String initialText = "";
		final Drawable x = getResources ().getDrawable (R.drawable.icon_delete_edit_text);
		setHeight (x.getIntrinsicHeight ());

		// Compound drawables are drawn only with explicit bounds, so the icon's intrinsic size is
		// used.
		x.setBounds (0, 0, x.getIntrinsicWidth (), x.getIntrinsicHeight ());

		// initially set the clear drawable to be shown according to 'editing'
		Drawable drawable = null;
		if (clearDrawableMode.equals ("never")) {
			drawable = null;
		} else if (clearDrawableMode.equals ("always")) {
			drawable = x;
		} else if (clearDrawableMode.equals ("editing")) {
			// With mode "editing" and empty initial text, the icon starts hidden.
			drawable = initialText.equals ("") ? null : x;
		} else if (clearDrawableMode.equals ("unlessEditing")) {
			drawable = initialText.equals ("") ? x : null;
		}

		setCompoundDrawables (null, null, clearDrawableSide.equals ("right") ? drawable : null, null);
		setOnTouchListener (new OnTouchListener () {
			@SuppressLint ("ClickableViewAccessibility")
			public boolean onTouch (View v, MotionEvent event) {
				// Index 0 is the left compound drawable and 2 the right one.
				int index = clearDrawableSide.equals ("left") ? 0 : 2;
				if (getCompoundDrawables ()[index] == null)
					return false;
				if (event.getAction () != MotionEvent.ACTION_UP)
					return false;
				// Text is cleared only when the touch is released over the icon. On the right side
				// that means x > width − right padding − icon width, e.g. 400 − 10 − 48 = 342.
				if (clearDrawableSide.equals ("left") && event.getX () < getPaddingLeft () + x.getIntrinsicWidth () || clearDrawableSide.equals ("right") && event.getX () > getWidth () - getPaddingRight () - x.getIntrinsicWidth ()) {
					// determine drawable
					String clearDrawableMode = "editing";
					Drawable drawable = null;
					if (clearDrawableMode.equals ("never")) {
						drawable = null;
					} else if (clearDrawableMode.equals ("always")) {
						drawable = x;
					} else if (clearDrawableMode.equals ("editing")) {
						drawable = null;
					} else if (clearDrawableMode.equals ("unlessEditing")) {
						drawable = x;
					}
					setText ("");
					setCompoundDrawables (null, null, clearDrawableSide.equals ("right") ? drawable : null, null);
				}
				// Returns false so the usual EditText touch handling, such as cursor and focus,
				// still runs.
				return false;
			}

		});

		addTextChangedListener (new TextWatcher () {

			/**
			 * Called to notify you that, within  s , the  count  characters
			 * beginning at  start  have just replaced old text.
			 */
			public void onTextChanged (CharSequence s, int start, int before, int count) {

				// determine drawable
				String clearDrawableMode = "editing";
				Drawable drawable = null;
				if (clearDrawableMode.equals ("never")) {
					drawable = null;
				} else if (clearDrawableMode.equals ("always")) {
					drawable = x;
				} else if (clearDrawableMode.equals ("editing")) {
					// The icon is shown whenever the text is non-empty and hidden once it is
					// cleared.
					drawable = getText ().toString ().equals ("") ? null : x;
				} else if (clearDrawableMode.equals ("unlessEditing")) {
					drawable = getText ().toString ().equals ("") ? x : null;
				}
				setCompoundDrawables (null, null, clearDrawableSide.equals ("right") ? drawable : null, null);
			}

			/**
			 * This method is called to notify you that, within  s ,
			 * the  count  characters beginning at  start  are about to
			 * be replaced by new text with length  after .
			 */
			public void beforeTextChanged (CharSequence s, int start, int count, int after) {
			}


			/**
			 * This method is called to notify you that, somewhere within  s , the
			 * text has been changed.
			 */
			public void afterTextChanged (Editable s) {
				// Longer text, e.g. from a paste, is cut to the first 1000 characters and the
				// cursor moved to its end. The setText call re-enters this listener, which then
				// finds the length within the limit.
				if (s != null && s.length () > ClearableEditText.MAX_LENGTH) {
					setText (s.subSequence (0, ClearableEditText.MAX_LENGTH));
					setSelection (ClearableEditText.MAX_LENGTH);
				}
			}
		});
	}
}
