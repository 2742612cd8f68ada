package com.facebook.drawee.a.a;

import android.net.Uri;

/**
 * Stand-in for Fresco's controller builder: a(request) sets the image, a(oldController) takes the
 * view's old controller, which this stand-in lets go, and c() builds the controller, here the
 * builder itself.
 */
public final class d extends com.facebook.drawee.c.b_2
{
    public d a(Uri request)
    {
        uri = request;
        return this;
    }

    public d a(d oldController)
    {
        return this;
    }

    public d c()
    {
        return this;
    }
}
