package com.facebook.drawee.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.facebook.drawee.a.a.d;

import java.io.InputStream;
import java.net.URL;

/**
 * Stand-in for Fresco's image view: shows its controller's image, a res:/// drawable at once or an
 * http image downloaded off the UI thread.
 */
public class SimpleDraweeView extends ImageView
{
    private d controller;

    public SimpleDraweeView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public d getController()
    {
        return controller;
    }

    public void setController(final d controller)
    {
        this.controller = controller;
        if (!controller.d_3)
            setImageDrawable(null);
        if ("res".equals(controller.uri.getScheme()))
        {
            setImageResource(Integer.parseInt(controller.uri.getLastPathSegment()));
            return;
        }
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try (InputStream in = new URL(controller.uri.toString()).openStream())
                {
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (SimpleDraweeView.this.controller == controller)
                                setImageBitmap(bitmap);
                        }
                    });
                }
                catch (Exception e)
                {
                    // The view keeps what it showed.
                }
            }
        }).start();
    }
}
