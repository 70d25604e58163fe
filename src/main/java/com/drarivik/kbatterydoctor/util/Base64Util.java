/*
 * Thin wrappers over android.util.Base64 with NO_WRAP, so decode reverses encode and the encoded
 * text contains no newline.
 */
package com.drarivik.kbatterydoctor.util;

import android.util.Base64;

/**
 * Standard Base64 on one line, with no line breaks (the output is compared with server strings).
 */
public final class Base64Util {
    public static byte[] decode(String str) {
        return Base64.decode(str, Base64.NO_WRAP);
    }

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
