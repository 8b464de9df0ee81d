/*
 * Static logging front end: each call formats its message with java.util.Formatter, then writes it
 * to the Android log under tag CRLog, prefixed by the level name, while CAN_LOG is false, or
 * passes it to native javaLog with the level's ordinal when CAN_LOG is true.
 */
package com.qualerex.tool;

import android.util.Log;

import java.util.Formatter;

public class CRLog {
    public enum LOG_LEVEL {
        DEBUG,
        INFO,
        WARN,
        ERR,
        CRIT
    };

    public static boolean CAN_LOG = false;

    public static void i(String format, Object... args) {
        writeLog(LOG_LEVEL.INFO, format, args);
    }

    public static void d(String format, Object... args) {
        writeLog(LOG_LEVEL.DEBUG, format, args);
    }

    public static void w(String format, Object... args) {
        writeLog(LOG_LEVEL.WARN, format, args);
    }

    public static void e(String format, Object... args) {
        writeLog(LOG_LEVEL.ERR, format, args);
    }

    private static void writeLog(LOG_LEVEL level, String format, Object... args) {
        Formatter formatter = new Formatter();
        String msg = formatter.format(format, args).toString();

        if (!CAN_LOG) {
            Log.i("CRLog", level.toString() + ":" + msg);
        }
        else {
            // Ordinals follow declaration order, DEBUG = 0 through CRIT = 4.
            javaLog(level.ordinal(), msg);
        }
    }

    private native static void javaLog(int level, String msg);
}
