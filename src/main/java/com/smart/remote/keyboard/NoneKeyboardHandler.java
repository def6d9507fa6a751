/*
 * Handler that ignores all keyboard input and closing, and reports no keyboard type by returning
 * null.
 */
package com.smart.remote.keyboard;

import com.welderia.supertvcommunicator.TV;

public class NoneKeyboardHandler extends KeyboardBaseHandler {

	@Override
	public void handleReturnKey() {
	}

	@Override
	public void handleDeleteKey() {
	}

	@Override
	public void sendMessageToTV(CharSequence text) {
	}

	@Override
	public void handleClosed() {
	}


	@Override
	public TV.KeyboardType getKeyboardType() {
		return null;
	}
}
