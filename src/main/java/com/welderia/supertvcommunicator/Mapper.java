/*
 * Holds the fixed lookup tables for remote-control buttons: an ordered list of button names, and a
 * map from those names (plus a few bare numeric and keyboard keys) to codes kept as decimal
 * strings. Both tables are filled once in the constructor and afterwards are only read, through
 * getValueForMessage or the public buttonList. getInstance hands out one lazily created shared
 * copy.
 */
package com.welderia.supertvcommunicator;

import java.util.ArrayList;
import java.util.HashMap;

public class Mapper {
	/**
	 * The shared copy returned by getInstance. It stays null until the first call, and the public
	 * constructor can still create further independent instances.
	 */
	private static Mapper mapperInstance;
	/**
	 * Keyed by message name; the values are strings, so callers get text back and must parse it if
	 * they need a number. It is written only in the constructor.
	 */
	private HashMap<String, String> mapOfMessage;
	/**
	 * Button names in insertion order. It is public and mutable, so callers can change it. Names
	 * here are looked up separately in the map, so a name without a map entry, such as
	 * BUTTON_EXIT_2, gets null from getValueForMessage.
	 */
	public ArrayList<String> buttonList = new ArrayList<String>();

    public Mapper() {
    	
		// key and remote control button name
		buttonList.add("BUTTON_HOME");
		buttonList.add("BUTTON_POWER");
		buttonList.add("BUTTON_POWER_NAV");
		buttonList.add("BUTTON_POWER_PLAYER");
		buttonList.add("BUTTON_POWER_PVM");
		buttonList.add("BUTTON_POWER_GES_NAV");
		buttonList.add("BUTTON_POWER_GES_PLAYER");
		buttonList.add("BUTTON_POWER_GES_PVM");
		buttonList.add("BUTTON_RECORD");
		buttonList.add("BUTTON_PLAY");
		buttonList.add("BUTTON_PAUSE");
		buttonList.add("BUTTON_STOP");
		buttonList.add("BUTTON_PREVIOUS");
		buttonList.add("BUTTON_REWIND");
		buttonList.add("BUTTON_FORWARD");
		buttonList.add("BUTTON_NEXT");
		buttonList.add("BUTTON_SCREEN");
		buttonList.add("BUTTON_LANG");
		buttonList.add("BUTTON_SUBTITLE");
		buttonList.add("BUTTON_PRESETS");
		buttonList.add("BUTTON_EPG");
		buttonList.add("BUTTON_TEXT");
		buttonList.add("BUTTON_FAV");
		buttonList.add("BUTTON_SLEEP");
		buttonList.add("BUTTON_0");
		buttonList.add("BUTTON_1");
		buttonList.add("BUTTON_2");
		buttonList.add("BUTTON_3");
		buttonList.add("BUTTON_4");
		buttonList.add("BUTTON_5");
		buttonList.add("BUTTON_6");
		buttonList.add("BUTTON_7");
		buttonList.add("BUTTON_8");
		buttonList.add("BUTTON_9");
		buttonList.add("BUTTON_MENU");
		buttonList.add("BUTTON_MUTE");
		buttonList.add("BUTTON_UP");
		buttonList.add("BUTTON_LEFT");
		buttonList.add("BUTTON_OK");
		buttonList.add("BUTTON_RIGHT");
		buttonList.add("BUTTON_DOWN");
		buttonList.add("BUTTON_VOL_UP");
		buttonList.add("BUTTON_VOL_DOWN");
		buttonList.add("BUTTON_VOL_UP_2");
		buttonList.add("BUTTON_VOL_DOWN_2");
		buttonList.add("BUTTON_PROG_UP");
		buttonList.add("BUTTON_PROG_DOWN");
		buttonList.add("BUTTON_BACK");
		buttonList.add("BUTTON_EXIT");
		buttonList.add("BUTTON_RED");
		buttonList.add("BUTTON_GREEN");
		buttonList.add("BUTTON_YELLOW");
		buttonList.add("BUTTON_BLUE");
		buttonList.add("BUTTON_INFO");
		buttonList.add("BUTTON_MMEDIA");
		buttonList.add("BUTTON_SOURCE");
		buttonList.add("BUTTON_SWAP");
		buttonList.add("BUTTON_QMENU");
		buttonList.add("BUTTON_3D");
		buttonList.add("BUTTON_CHAN");
		buttonList.add("BUTTON_EXIT_2");
		
		// key and keycode 
		mapOfMessage = new HashMap<String, String>();
		mapOfMessage.put("BUTTON_HOME", "1046");
		mapOfMessage.put("BUTTON_POWER", "1012");
		// Several keys share one code. Every BUTTON_POWER variant gives "1012", the _2 volume keys
		// repeat their plain ones, BUTTON_FAV and BUTTON_3D both give "1040", BUTTON_NEXT and
		// BUTTON_TEXT both give "1255", and BUTTON_PREVIOUS and BUTTON_SWAP both give "1034".
		// Because of this, a code cannot be mapped back to a single button.
		mapOfMessage.put("BUTTON_POWER_NAV", "1012");
		mapOfMessage.put("BUTTON_POWER_PLAYER", "1012");
		mapOfMessage.put("BUTTON_POWER_PVM", "1012");
		mapOfMessage.put("BUTTON_POWER_GES_NAV", "1012");
		mapOfMessage.put("BUTTON_POWER_GES_PLAYER", "1012");
		mapOfMessage.put("BUTTON_POWER_GES_PVM", "1012");
		mapOfMessage.put("BUTTON_RECORD", "1051");
		mapOfMessage.put("BUTTON_PLAY", "1025");
		mapOfMessage.put("BUTTON_PAUSE", "1049");
		mapOfMessage.put("BUTTON_STOP", "1024");
		mapOfMessage.put("BUTTON_PREVIOUS", "1034");
		mapOfMessage.put("BUTTON_REWIND", "1027");
		mapOfMessage.put("BUTTON_FORWARD", "1028");
		mapOfMessage.put("BUTTON_NEXT", "1255");
		mapOfMessage.put("BUTTON_SCREEN", "1011");
		mapOfMessage.put("BUTTON_LANG", "1015");
		mapOfMessage.put("BUTTON_SUBTITLE", "1031");
		mapOfMessage.put("BUTTON_PRESETS", "1014");
		mapOfMessage.put("BUTTON_EPG", "1047");
		mapOfMessage.put("BUTTON_TEXT", "1255");
		mapOfMessage.put("BUTTON_FAV", "1040");
		mapOfMessage.put("BUTTON_3D", "1040");
		mapOfMessage.put("BUTTON_SLEEP", "1042");
		mapOfMessage.put("BUTTON_0", "1000");
		mapOfMessage.put("BUTTON_1", "1001");
		mapOfMessage.put("BUTTON_2", "1002");
		mapOfMessage.put("BUTTON_3", "1003");
		mapOfMessage.put("BUTTON_4", "1004");
		mapOfMessage.put("BUTTON_5", "1005");
		mapOfMessage.put("BUTTON_6", "1006");
		mapOfMessage.put("BUTTON_7", "1007");
		mapOfMessage.put("BUTTON_8", "1008");
		mapOfMessage.put("BUTTON_9", "1009");		
		// These keys map to themselves, so looking up "48" returns "48" unchanged.
		mapOfMessage.put("48", "48");
		mapOfMessage.put("49", "49");
		mapOfMessage.put("50", "50");
		mapOfMessage.put("51", "51");
		mapOfMessage.put("52", "52");
		mapOfMessage.put("53", "53");
		mapOfMessage.put("54", "54");
		mapOfMessage.put("55", "55");
		mapOfMessage.put("56", "56");
		mapOfMessage.put("57", "57");
		mapOfMessage.put("BUTTON_MENU", "1048");
		mapOfMessage.put("BUTTON_MUTE", "1013");
		mapOfMessage.put("BUTTON_UP", "1020");
		mapOfMessage.put("BUTTON_LEFT", "1021");
		mapOfMessage.put("BUTTON_OK", "1053");
		mapOfMessage.put("BUTTON_RIGHT", "1022");
		mapOfMessage.put("BUTTON_DOWN", "1019");
		mapOfMessage.put("BUTTON_VOL_UP", "1016");
		mapOfMessage.put("BUTTON_VOL_DOWN", "1017");
		mapOfMessage.put("BUTTON_VOL_UP_2", "1016");
		mapOfMessage.put("BUTTON_VOL_DOWN_2", "1017");
		mapOfMessage.put("BUTTON_PROG_UP", "1032");
		mapOfMessage.put("BUTTON_PROG_DOWN", "1033");
		mapOfMessage.put("BUTTON_BACK", "1010");
		mapOfMessage.put("BUTTON_EXIT", "1037");
		mapOfMessage.put("BUTTON_RED", "1055");
		mapOfMessage.put("BUTTON_GREEN", "1054");
		mapOfMessage.put("BUTTON_YELLOW", "1050");
		mapOfMessage.put("BUTTON_BLUE", "1052");
		mapOfMessage.put("BUTTON_INFO", "1018");
		mapOfMessage.put("BUTTON_MMEDIA", "1057");
		mapOfMessage.put("BUTTON_SOURCE", "1056");
		mapOfMessage.put("BUTTON_SWAP", "1034");
		mapOfMessage.put("BUTTON_CHAN", "1045");
		mapOfMessage.put("BUTTON_QMENU", "1043");
		
		 // keyboard
		mapOfMessage.put("KEYBOARD_BACKSPACE", "8");
		// Keyboard entries live in the same map, so getValueForMessage answers
		// "KEYBOARD_BACKSPACE" with "8" just as it answers button names.
		mapOfMessage.put("KEYBOARD_NEW_LINE", "10");
    }

    /**
     * Builds the shared instance on the first call, which fills both tables, and returns that same
     * object on every later call.
     */
    public static Mapper getInstance(){
        if(mapperInstance == null){
        	mapperInstance = new Mapper();
        }
        return mapperInstance;
    }
    
	/**
	 * Returns the code stored for the exact, case-sensitive key, for example "BUTTON_OK" gives
	 * "1053". An unknown key returns null, since HashMap.get yields null when there is no entry.
	 */
	public String getValueForMessage(String message) {
		return mapOfMessage.get(message);
	}
}
