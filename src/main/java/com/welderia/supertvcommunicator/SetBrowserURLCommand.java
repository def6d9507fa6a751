/*
 * Asks the TV to load a URL and waits for its answer. The URL is turned into a command body by the
 * shared commandBuilder and sent with this command's timeout. The reply is parsed by
 * responseParser and delivered as a String to onResponseReady.
 */
package com.welderia.supertvcommunicator;

public abstract class SetBrowserURLCommand extends ResponsiveCommand {
	
	public static final String TV_RETURN_SETURL_OK = "9876549";     //OK
	public static final String TV_RETURN_SETURL_LOAD_ERROR = "9876540";      //Load Page Error
	public static final String TV_RETURN_SETURL_NOT_IN_PORTAL_MODE = "9876542";     //Not In Portal Mode
	public static final String LOAD_STATUS_FLASH_APP_RUNNING = "9876543";      // Flash  Application Running
	public static final String LOAD_STATUS_SKYPE_RUNNING = "9876544";     //Skype   Application   Running
	public static final String LOAD_STATUS_NETFLIX_RUNNING = "9876545";     //Netflix   Application   Running
	public static final String TV_RETURN_PLAYMEDIA_FAIL = "1876540";//Fail
	public static final String TV_RETURN_PLAYMEDIA_STARTED = "1876542";     //Started
	public static final String TV_RETURN_PLAYMEDIA_SUCCESS = "1876549";     //Success
	

	
	private String setBrowserURLCommand;
	private String url;
	
	public SetBrowserURLCommand(String url) {
		this.url = url;
		// Sets a limit of 60000 ms (60 s). The inherited countdown uses it to fail the command
		// with VS_STATUS_TIMEOUT, and sendCommand also passes it to the sender. It is set in the
		// constructor, before sendToTV starts that countdown.
		this.defaultTimeout = 60000;
	}

	@Override
	String getCommand() {
		return setBrowserURLCommand;
	}

	@Override
	void buildCommandBody() {
		setBrowserURLCommand = VSSuperTVCommunicator.commandBuilder.buildSetBrowserURLBody(this.url);
	}

	@Override
	void sendCommand() {
		VSSuperTVCommunicator.commandSender.sendSetBrowserURLCommand(this, getCommand(), defaultTimeout);
	}

	@Override
	Object processResponseFromTV(String response) {
		return VSSuperTVCommunicator.responseParser.parseSetBrowserURLResponse(response); 
	}
	@Override
	void onGenericResponseReady(Object object) {
		onResponseReady((String) object);
	}
	
	public abstract void onResponseReady(String result);
}
