package com.facebook.drawee.a.a;

/**
 * Stand-in for Fresco's entry point: a() gives a new controller builder.
 */
public final class b_2
{
    public static d a()
    {
        return new d();
    }
}
