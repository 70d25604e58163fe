/*
 * Sorts crash file names in plain String order. With the yyyyMMdd_HHmmss names CrashReporter
 * writes, this puts the oldest report first.
 */
package com.drarivik.kbatterydoctor.util;

import java.util.Comparator;

final class CrashFileComparator
    implements Comparator
{

    final CrashReporter reporter;

    CrashFileComparator(CrashReporter crashreporter)
    {
        reporter = crashreporter;
    }

    public final int compare(Object obj, Object obj1)
    {
        String s1 = (String)obj;
        String s = (String)obj1;
        return s1.compareTo(s);
    }
}
