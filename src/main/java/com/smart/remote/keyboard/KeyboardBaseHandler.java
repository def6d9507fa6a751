/*
 * Common base for the keyboard handlers: subclasses handle keys, text and closing and name their
 * keyboard type, and share the communicator and mapper singletons, a status flag and a length
 * limit.
 */
package com.smart.remote.keyboard;

import com.welderia.supertvcommunicator.Mapper;
import com.welderia.supertvcommunicator.TV;
import com.welderia.supertvcommunicator.VSSuperTVCommunicator;

public abstract class KeyboardBaseHandler {
	
	public abstract void handleReturnKey();
	public abstract void handleDeleteKey();
	public abstract void sendMessageToTV(CharSequence text);
	public abstract void handleClosed();
	public abstract TV.KeyboardType getKeyboardType();
	protected VSSuperTVCommunicator tvCommunicator = VSSuperTVCommunicator.getInstance();
	protected Mapper mapper = Mapper.getInstance();
	protected int keyboardStatus;
	
	public int lengthLimit=1000;
}
