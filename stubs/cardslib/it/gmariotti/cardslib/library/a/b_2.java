package it.gmariotti.cardslib.library.a;

import android.content.Context;

/**
 * Stand-in for the cards library's card, under the names this app calls: a card with a context
 * and a shadow flag.
 */
public class b_2
{
    private final Context context;
    public boolean shadow = true;

    public b_2(Context context)
    {
        this.context = context;
    }

    public Context m()
    {
        return context;
    }

    public void a(boolean shadow)
    {
        this.shadow = shadow;
    }
}
