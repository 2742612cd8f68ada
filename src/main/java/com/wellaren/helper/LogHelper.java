/*
 * Writes a caught exception and its stack trace to the Android log at error level.
 */
package com.wellaren.helper;

import android.util.Log;

public final class LogHelper
{
    public static void logException(Exception e)
    {
        Log.e("wellaren", "Caught exception", e);
    }
}
