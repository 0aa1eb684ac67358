package com.zaldenex.poweredbydub.assoc.widgets;

import android.text.Editable;

/**
 * threshold listener when the autocompleted text view auto completes itself.
 **/
public interface ThresholdTextChanged {

	/**
	 * Implementers must use this exact method name; the argument is the view's current text.
	 */
	public void onThersholdTextChanged(Editable s);
}
