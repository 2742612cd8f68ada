package com.facebook.imagepipeline.request;

import android.net.Uri;

/**
 * Stand-in for Fresco's ImageRequestBuilder, under the names this app calls: a() builds the
 * request, which here is its source URI.
 */
public final class ImageRequestBuilder
{
    private final Uri source;

    private ImageRequestBuilder(Uri source)
    {
        this.source = source;
    }

    public static ImageRequestBuilder newBuilderWithSource(Uri source)
    {
        return new ImageRequestBuilder(source);
    }

    public Uri a()
    {
        return source;
    }
}
