/*
 * Hashes an APK file's bytes with MD5 through FileDigest. Any exception, such as one from a
 * missing or unreadable file, is turned into a null result rather than thrown.
 */
package com.drarivik.kbatterydoctor.antivirus;

import com.drarivik.kbatterydoctor.util.FileDigest;

/**
 * Fingerprints an installed APK.
 */
public class AntiVirusFunc {

    /**
     * The MD5 of the file as 32 hex digits, or null when it cannot be read.
     */
    public String computeMd5(String apkPath) {
        try {
            return FileDigest.fileDigest(apkPath, "MD5");
        } catch (Exception e) {
            return null;
        }
    }
}
