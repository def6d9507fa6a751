package com.welderia.supertvcommunicator;

/**
 * Decides which characters an MB100 TV keyboard can accept.
 */
public class MB100KeyboardSupport implements KeyboardSupport{
    @Override
    public boolean supportsUnicode(int unicode, TV.KeyboardType keyboardType) {

        boolean result = false;

        System.out.println("Unicode = "+unicode);

        // Zero and negatives are never accepted; 1 to 128 plus the listed Latin letters are
        // accepted for every keyboard type.
        if( (unicode > 0 && unicode <= 128) /*ASCII characters*/ ||
                unicode == 199  || /*C with cedilla*/
                unicode == 214  || /*O with diaeresis*/
                unicode == 220  || /*U with diaeresis*/
                unicode == 231  || /*c with cedilla*/
                unicode == 246  || /*o with diaeresis*/
                unicode == 252  || /*u with diaeresis*/
                unicode == 286  || /*G with breve*/
                unicode == 287  || /*g with breve*/
                unicode == 304  || /*I with dot above*/
                unicode == 305  || /*dotless i*/
                unicode == 350  || /*S with cedilla*/
                unicode == 351     /*s with cedilla*/
                ){
            result = true;
        }

        if(keyboardType == TV.KeyboardType.WIDGET){
            // Upper bound is exclusive, so 0x045F itself is rejected.
            if(unicode >= 0x0400 && unicode < 0x045f){//Cyrillic
                result = true;
            }

            if(isPartOfArabic(unicode)){
                result = true;
            }
        }

        return result;
    }

    /**
     * True for the Arabic semicolon and the three ranges below, all bounds inclusive; other Arabic
     * block characters are rejected.
     */
    public static boolean isPartOfArabic(int unicode) {

        if(unicode == 0x61b//Arabic semicolon
                || (unicode >= 0x621 && unicode <= 0x63A) //main Arabic letters
                || (unicode >= 0x640 && unicode <= 0x655) //Tatweel, further letters and diacritics
                || (unicode >= 0x660 && unicode <= 0x669) //Eastern Arabic numerals
                ){

            return true;
        } else {
            return false;
        }
    }
}
