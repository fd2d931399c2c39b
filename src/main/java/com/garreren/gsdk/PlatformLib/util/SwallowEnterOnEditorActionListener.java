/*
 * Returns true for both the down and the up Enter key events, so the TextView treats each as
 * handled; a null event or any other key returns false.
 */
package com.garreren.gsdk.PlatformLib.util;

import android.view.KeyEvent;
import android.widget.TextView;

/**
 * Consumes a hardware Enter key event, so it neither submits nor moves focus. Other actions
 * keep their default handling.
 */
public class SwallowEnterOnEditorActionListener implements
		TextView.OnEditorActionListener {

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		return event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
	}
}
