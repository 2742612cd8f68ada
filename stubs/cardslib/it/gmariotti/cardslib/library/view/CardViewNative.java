/*
 * Lays a CardWithList out as a vertical LinearLayout: it inflates the header layout and one child
 * layout per row, and sends each row's tap to that row's listener.
 */
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import it.gmariotti.cardslib.library.prototypes.CardWithList;

/**
 * Stand-in for the cards library's card view: shows a card's header and one row per list item;
 * tapping a row calls its listener.
 */
public class CardViewNative extends LinearLayout
{
    private CardWithList card;

    public CardViewNative(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public CardWithList getCard()
    {
        return card;
    }

    public void setCard(CardWithList card)
    {
        this.card = card;
        removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View header = inflater.inflate(card.header.layoutId, this, false);
        card.header.setupInnerViewElements(header);
        addView(header);
        for (final CardWithList.ListObject row : card.rows)
        {
            View rowView = card.setupChildView(row, inflater.inflate(card.getChildLayoutId(), this, false));
            rowView.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    if (row.listener != null)
                        row.listener.onItemClick(row);
                }
            });
            addView(rowView);
        }
    }

    /**
     * Replaces the shown card.
     */
    public void replaceCard(CardWithList card)
    {
        setCard(card);
    }
}
