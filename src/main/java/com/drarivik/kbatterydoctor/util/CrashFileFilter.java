/*
 * Accepts only entries whose name starts with "crash_", the prefix CrashReporter gives every
 * report. The directory argument plays no part.
 */
package com.drarivik.kbatterydoctor.util;

import java.io.File;
import java.io.FilenameFilter;

final class CrashFileFilter
    implements FilenameFilter
{

    final CrashReporter reporter;

    CrashFileFilter(CrashReporter crashreporter)
    {
        reporter = crashreporter;
    }

    public final boolean accept(File file, String s)
    {
        return s.startsWith("crash_");
    }
}
