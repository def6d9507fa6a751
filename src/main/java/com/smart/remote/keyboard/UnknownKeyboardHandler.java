package com.smart.remote.keyboard;

import com.welderia.supertvcommunicator.BaseCommand;
import com.welderia.supertvcommunicator.KeyboardCommand;
import com.welderia.supertvcommunicator.TV;

public class UnknownKeyboardHandler extends KeyboardBaseHandler{

	public UnknownKeyboardHandler() {
		// Same as the inherited default, set explicitly.
		lengthLimit = 1000;
	}
	
	@Override
	public void handleReturnKey() {
	}

	@Override
	public void handleDeleteKey() {
		new KeyboardCommand(mapper.getValueForMessage("KEYBOARD_BACKSPACE")) {
			@Override
			public void onFailure(BaseCommand.StatusCode code) {
			}
		}.sendToTV();
	}

	@Override
	public void sendMessageToTV(CharSequence text) {
		// An empty text throws here, since only its last character is read.
		char newCharacter = text.charAt(text.length()-1);
		// getKeyboardType returns null, so support is checked without a type; texts of 1000 or
		// more characters are dropped, and so is everything while no TV is selected.
		if (tvCommunicator.getTV() != null && tvCommunicator.getTV().supportsUnicode(newCharacter,getKeyboardType()) && text.length() < lengthLimit) {
			new KeyboardCommand( Integer.toString( newCharacter)) {
				@Override
				public void onFailure(BaseCommand.StatusCode code) {
				}
			}.sendToTV();
		}		
	}

	@Override
	public void handleClosed() {
	}

	@Override
	public TV.KeyboardType getKeyboardType() {
		return null;
	}

}
