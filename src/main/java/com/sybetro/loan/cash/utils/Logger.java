/*
 * Writes a message to the info log under the tag "Logger".
 */
package com.sybetro.loan.cash.utils;

import android.util.Log;

public class Logger {
    public static void log(String msg) {
        Log.i("Logger", msg);
    }
}
