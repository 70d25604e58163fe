/*
 * Plain holder pairing a float ratio with an enabled flag.
 */
package com.drarivik.kbatterydoctor;

public final class StatusSample {
    float ratio;
    boolean enabled;
}
