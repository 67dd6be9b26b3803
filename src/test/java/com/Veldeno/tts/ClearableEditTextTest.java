/*
 * Checks the text field of the synthesis screen: its clear icon appears only while there is text
 * and clears it when touched, input stops at 1000 characters, and an unsized instance still
 * measures a positive height.
 */
package com.Veldeno.tts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import org.junit.Test;

public class ClearableEditTextTest extends AppTestCase {

	@Test
	public void clearIconShowsWithTextClearsItAndInputIsCapped() {
		NewSynthesization screen = start(NewSynthesization.class, new Intent(app, NewSynthesization.class).putExtra("STATUS_GENERAL_OPTIONS_SWITCH", false));
		ClearableEditText text = (ClearableEditText) screen.findViewById(R.id.textSynthesization);
		// Index 2 of the compound drawables is the right-hand one, where the clear icon sits.
		assertNull(text.getCompoundDrawables()[2]);

		text.setText("Hola");
		assertNotNull(text.getCompoundDrawables()[2]);
		long now = SystemClock.uptimeMillis();
		// A touch at x 10 misses the icon, while width minus 2 lands on it.
		text.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
		assertEquals("Hola", text.getText().toString());
		text.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, text.getWidth() - 2, 10, 0));
		assertEquals("", text.getText().toString());
		assertNull(text.getCompoundDrawables()[2]);

		text.setText(new String(new char[1500]).replace('\0', 'a'));
		assertEquals(1000, text.getText().length());

		ClearableEditText unsized = new ClearableEditText(screen, null);
		unsized.setBackground(null);
		unsized.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		assertTrue(unsized.getMeasuredHeight() > 0);
	}
}
