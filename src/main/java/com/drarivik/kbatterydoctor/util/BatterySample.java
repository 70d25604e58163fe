/*
 * A plain mutable holder with public fields and no checks; nothing enforces a range on level.
 */
package com.drarivik.kbatterydoctor.util;

/**
 * One hourly sample of the battery info graph: the level, whether it was recorded
 * (enabled) and whether its dot is drawn (visible).
 */
public final class BatterySample {
    public int level;
    public boolean enabled;
    public boolean visible;
}
