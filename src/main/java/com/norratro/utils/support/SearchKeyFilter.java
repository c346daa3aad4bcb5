package com.norratro.utils.support;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class SearchKeyFilter implements DialogInterface.OnKeyListener {

	/**
	 * Every other key returns false and is handled normally.
	 */
	public final boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
		// consume the search key so it does not reach the dialog
		return keyCode == KeyEvent.KEYCODE_SEARCH;
	}
}
