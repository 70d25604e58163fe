/*
 * Message handler for the clean white list screen. Message 1 sorts appList by its natural
 * ordering, wraps it in a new CleanWhiteListAdapter, attaches it to the list view and hides the
 * loading layout; other message codes are ignored.
 */
package com.drarivik.kbatterydoctor;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.drarivik.kbatterydoctor_jp.R;

import java.util.Collections;

final class WhiteListHandler extends Handler {
    final CleanWhiteListActivity activity;
    WhiteListHandler(CleanWhiteListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // Messages that arrive after the activity sets destroyed are dropped, so views are not
        // touched after teardown.
        if (activity.destroyed) {
        } else
            switch (msg.what) {
                default:
                    break;

                case 1:
                    Collections.sort(activity.appList);
                    activity.adapter = new CleanWhiteListAdapter(activity, activity.appList);
                    activity.listView.setAdapter(activity.adapter);
                    // The loading layout is hidden once the list has an adapter.
                    if (activity.findViewById(R.id.software_load_waiting_layout).getVisibility() == View.VISIBLE) {
                        activity.findViewById(R.id.software_load_waiting_layout).setVisibility(View.GONE);
                        return;
                    }
                    break;
            }
    }
}
