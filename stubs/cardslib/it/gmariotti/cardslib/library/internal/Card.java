package it.gmariotti.cardslib.library.internal;

import android.content.Context;

/**
 * Stand-in for the cards library's card: a card with a context.
 */
public class Card
{
    private final Context context;

    public Card(Context context)
    {
        this.context = context;
    }

    public Context getContext()
    {
        return context;
    }

    /**
     * Whether a card with no rows shows an empty view; this stand-in shows none either way.
     */
    public void setUseEmptyView(boolean useEmptyView)
    {
    }
}
