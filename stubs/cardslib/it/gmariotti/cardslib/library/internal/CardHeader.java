package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the cards library's card header: its layout, its title mTitle, and
 * setupInnerViewElements(View), which fills the inflated layout.
 */
public class CardHeader
{
    public final int layoutId;
    public String mTitle;

    public CardHeader(Context context, int layoutId)
    {
        this.layoutId = layoutId;
    }

    public void setTitle(String title)
    {
        mTitle = title;
    }

    public void setupInnerViewElements(View view)
    {
    }
}
