package it.gmariotti.cardslib.library.a;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the cards library's card header: its layout, its title A, and a(View), which fills
 * the inflated layout.
 */
public class i
{
    public final int layoutId;
    public String A;

    public i(Context context, int layoutId)
    {
        this.layoutId = layoutId;
    }

    public void a(String title)
    {
        A = title;
    }

    public void a(View view)
    {
    }
}
