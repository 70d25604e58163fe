/*
 * Handler for ScreenSaverActivity. Message 0, sent every second by TimeTicker, calls
 * refreshDisplay; any other code is ignored.
 */
package com.drarivik.kbatterydoctor;

import android.os.Handler;
import android.os.Message;

final class RefreshHandler extends Handler {
	
	final ScreenSaverActivity activity;

	RefreshHandler(ScreenSaverActivity target) {
		activity = target;
	}

	@Override  
    public final void handleMessage(Message msg) { 
    	switch (msg.what) {
    	case 0:
    		activity.refreshDisplay();
    		break;
    	}
    	
	}
}
