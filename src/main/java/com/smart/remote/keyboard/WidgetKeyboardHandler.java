/*
 * Forwards keyboard input to a TV with a WIDGET keyboard. Each new character goes as its decimal
 * code while text is under 60 characters, Return sends a new line and Delete a backspace. Closing
 * sends the back button unless Return was pressed first. keyboardStatus starts at 1 in the
 * constructor, and Return sets it to 0.
 */
package com.smart.remote.keyboard;

import com.welderia.supertvcommunicator.BaseCommand;
import com.welderia.supertvcommunicator.KeyboardCommand;
import com.welderia.supertvcommunicator.RemoteCommand;
import com.welderia.supertvcommunicator.TV;

public class WidgetKeyboardHandler extends KeyboardBaseHandler{
	
	public WidgetKeyboardHandler() {
		lengthLimit = 60;
		keyboardStatus = 1;
	}
	
	@Override
	public void handleReturnKey() {
		System.out.println("handleReturnKey");
		new KeyboardCommand(mapper.getValueForMessage("KEYBOARD_NEW_LINE")) {
			@Override
			public void onFailure(BaseCommand.StatusCode code) {
			}
		}.sendToTV();
		keyboardStatus = 0;
		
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
	public TV.KeyboardType getKeyboardType() {
		return TV.KeyboardType.WIDGET;
	}

	@Override
	public void sendMessageToTV(CharSequence text) {
		// Text must not be empty, and only its last character is sent, so 'A' goes as "65". Text
		// of 60 or more characters is dropped.
		char newCharacter = text.charAt(text.length()-1);

		if (tvCommunicator.getTV().supportsUnicode(newCharacter,getKeyboardType()) && text.length() < lengthLimit) {
			new KeyboardCommand( Integer.toString( newCharacter)) {
				@Override
				public void onFailure(BaseCommand.StatusCode code) {
				}
			}.sendToTV();
		}		
	}

	@Override
	public void handleClosed() {
		if(keyboardStatus == 1){
			new RemoteCommand("BUTTON_BACK") {
				@Override
				public void onFailure(BaseCommand.StatusCode code) {
				}
			}.sendToTV();
		}
	}

}
