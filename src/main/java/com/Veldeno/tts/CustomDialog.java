/*
 * Recolours the title text and title divider of a platform alert dialog with the colour held in
 * color, each time the dialog is shown.
 */
package com.Veldeno.tts;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

/**
 * AlertDialog of the application. Each screen sets color to its own colour, and the dialog shows
 * its title (and the title divider where the theme has one) in that colour.
 */
public class CustomDialog extends AlertDialog {

	/**
	 * Read only in show, so it must be set before show is called; a later change appears only on
	 * the next show.
	 */
	public int color;

	public CustomDialog(Context context) {
		super(context);
	}

	@Override
	public void show() {
		super.show();

		// The title views are part of the platform's alert layout, so they are found by name.
		TextView title = (TextView) findViewById(getContext().getResources().getIdentifier("alertTitle", "id", "android"));
		View divider = findViewById(getContext().getResources().getIdentifier("titleDivider", "id", "android"));

		if (title != null) {
			title.setTextColor(color);
		}
		if (divider != null) {
			divider.setBackgroundColor(color);
		}
	}
}
