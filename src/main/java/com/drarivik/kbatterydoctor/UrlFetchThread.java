/*
 * A background thread that requests the given URL over HTTP and reads the whole response body into
 * memory in 512-byte chunks. Any failure, such as a malformed URL or an I/O error, is logged and
 * ends the thread.
 */
package com.drarivik.kbatterydoctor;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

final class UrlFetchThread extends Thread {
    final String url;

    UrlFetchThread(final String url) {
        this.url = url;
    }

    @Override
    public final void run() {
        try {
            final URL url1 = new URL(url);
            final HttpURLConnection conn = (HttpURLConnection) url1.openConnection();
            final InputStream inStream = conn.getInputStream();
            final ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            final byte[] buffer = new byte[512];
            int count;
            // read returns -1 at the end of the stream and may fill less than the whole buffer, so
            // only count bytes are written each time.
            while ((count = inStream.read(buffer)) != -1) {
                outStream.write(buffer, 0, count);
            }
            outStream.flush();
            outStream.toByteArray();
            outStream.close();
            inStream.close();
        } catch (final Exception e) {
            Log.e("Exception result:", e.getMessage(), e);
        }
    }
}
