/*
 * Forwards on-screen keyboard input to a TV whose keyboard type is HTML. Each new character goes
 * as its numeric code, Return and Delete become mapped keyboard commands, and closing sends the
 * red button unless Return was pressed first. The constructor sets a 140-character limit and, for
 * an ACCESS browser, sends a fixed four-key sequence. keyboardStatus is set to 1 there, cleared by
 * Return and checked by handleClosed.
 */
package com.smart.remote.keyboard;

import com.welderia.supertvcommunicator.BaseCommand;
import com.welderia.supertvcommunicator.KeyboardCommand;
import com.welderia.supertvcommunicator.RemoteCommand;
import com.welderia.supertvcommunicator.TV;

public class HTMLKeyboardHandler extends KeyboardBaseHandler{

	public HTMLKeyboardHandler() {
		lengthLimit = 140;
		
		if (tvCommunicator.getTV().getBrowserType() == TV.BrowserType.ACCESS){
			new KeyboardCommand(mapper.getValueForMessage("BUTTON_1")) {
				@Override
				public void onFailure(BaseCommand.StatusCode code) {
				}
			}.sendToTV();
			new KeyboardCommand(mapper.getValueForMessage("BUTTON_RED")) {
				@Override
				public void onFailure(BaseCommand.StatusCode code) {
				}
			}.sendToTV();
			new KeyboardCommand(mapper.getValueForMessage("BUTTON_2")) {
				@Override
				public void onFailure(BaseCommand.StatusCode code) {
				}
			}.sendToTV();
			new KeyboardCommand(mapper.getValueForMessage("BUTTON_GREEN")) {
				@Override
				public void onFailure(BaseCommand.StatusCode code) {
				}
			}.sendToTV();
		}
		keyboardStatus = 1;
	}
	
	@Override
	public void handleReturnKey() {
		keyboardStatus = 0;
		new KeyboardCommand(mapper.getValueForMessage("KEYBOARD_NEW_LINE")) {
			@Override
			public void onFailure(BaseCommand.StatusCode code) {
			}
		}.sendToTV();
		
	}

	@Override
	public void handleDeleteKey() {

		// Delete is sent as the mapped BUTTON_GREEN value, not as a backspace message.
		new KeyboardCommand(mapper.getValueForMessage("BUTTON_GREEN")) {
			@Override
			public void onFailure(BaseCommand.StatusCode code) {
			}
		}.sendToTV();
	
	}

	@Override
	public TV.KeyboardType getKeyboardType() {
		return TV.KeyboardType.HTML;
	}

	@Override
	public void sendMessageToTV(CharSequence text) {
		// Only the last character of text is sent, so text must not be empty: for "ab" the command
		// carries "98", the decimal code of 'b'. Text of 140 or more characters is dropped.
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
		if(keyboardStatus == 1) {
			
			// Unlike the other commands in this handler, this one passes the raw message name
			// rather than a mapped value.
			new RemoteCommand("BUTTON_RED") {
				@Override
				public void onFailure(BaseCommand.StatusCode code) {
				}
			}.sendToTV();
		
		}
	}

}
