package com.facebook.common.util;

import android.net.Uri;

/**
 * Stand-in for Fresco's UriUtil: a drawable resource as a res:/// URI.
 */
public final class UriUtil
{
    public static Uri getUriForResourceId(int resourceId)
    {
        return Uri.parse("res:///" + resourceId);
    }
}
