/*
 * Logging stubs: both methods ignore their arguments and write nothing.
 */
package com.bralalin.util;

public class LogUtils {
	public static final void d (String tag, String msg) {
    }

    public static final void e (String tag, String msg) {
    }
}
