package com.drarivik.kbatterydoctor.util;

/**
 * One hourly sample of the battery info graph: the level (count), whether it was recorded
 * (enabled) and whether its dot is drawn (visible).
 */
public final class Flags {
    public int count;
    public boolean enabled;
    public boolean visible;
}
