package com.facebook.drawee.c;

import android.net.Uri;

/**
 * Stand-in for Fresco's controller builder base: the image to load, and d_3, whether the view
 * keeps its old image while the new one loads.
 */
public abstract class b_2
{
    public Uri uri;
    public boolean d_3 = true;
}
