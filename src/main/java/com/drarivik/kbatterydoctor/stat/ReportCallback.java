/*
 * Error callback for reportClick's request: on failure it posts the same parameter pairs again
 * through the same HttpRequester.
 */
package com.drarivik.kbatterydoctor.stat;

import com.drarivik.kbatterydoctor.util.HttpRequester;
import com.drarivik.kbatterydoctor.util.ResponseCallback;

final class ReportCallback
        implements ResponseCallback {
    final StatReporter owner;
    final HttpRequester poster;
    final String[][] params;

    ReportCallback(StatReporter owner, HttpRequester poster, String[][] params) {
        this.owner = owner;
        this.poster = poster;
        this.params = params;
    }

    @Override
    public final void onError() {
        poster.post(params);
    }
}
