/*
 * Forwards info-level messages to android.util.Log under the given tag.
 */
package com.obvizo.v2.core.common.utils;

import android.util.Log;

public final class GBLog {

    private GBLog() {
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
