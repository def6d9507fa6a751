/*
 * Decides which typed characters the MB90 keyboard path accepts, using a fixed set of code points.
 */
package com.welderia.supertvcommunicator;

public class MB90KeyboardSupport implements KeyboardSupport {

    @Override
    public boolean supportsUnicode(int unicode, TV.KeyboardType keyboardType) {
       boolean supports = false;
        // && binds tighter than ||, so 1 to 128 inclusive is one alternative and the twelve listed
        // values the rest; 0, negatives and 129 are refused.
        if (unicode > 0 && unicode <= 128 || 
            unicode == 199 ||
            unicode == 214 ||
            unicode == 220 || 
            unicode == 231 || 
            unicode == 246 || 
            unicode == 252 || 
            unicode == 286 ||
            unicode == 287 || 
            unicode == 304 ||
            unicode == 305 ||
            unicode == 350 ||
            unicode == 351) {            
            supports = true;
        }
        return supports;
    }
}
