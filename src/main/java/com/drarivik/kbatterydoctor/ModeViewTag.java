/*
 * Carries a row position on the edit and delete buttons, set by ModeListAdapter.getView.
 */
package com.drarivik.kbatterydoctor;

final class ModeViewTag {
	
	final ModeListAdapter adapter;

    int position;
    
	ModeViewTag(ModeListAdapter target) {
		adapter = target;
	}

}
