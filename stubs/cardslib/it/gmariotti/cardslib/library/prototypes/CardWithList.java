package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.View;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;

import java.util.List;

/**
 * Stand-in for the cards library's card with a list. init() builds it: initCard() sets it up,
 * initCardHeader() gives the header and initChildren() the rows; getChildLayoutId() is the row
 * layout and setupChildView(row, view) fills it.
 */
public abstract class CardWithList extends Card
{
    public CardHeader header;
    public List<ListObject> rows;

    public CardWithList(Context context)
    {
        super(context);
    }

    public void init()
    {
        initCard();
        header = initCardHeader();
        rows = initChildren();
    }

    protected abstract void initCard();

    protected abstract CardHeader initCardHeader();

    protected abstract List<ListObject> initChildren();

    public abstract int getChildLayoutId();

    public abstract View setupChildView(ListObject row, View convertView);

    /**
     * A row of the list; a tap hands it to its listener.
     */
    public abstract static class ListObject
    {
        public OnItemClickListener listener;
    }

    public static class DefaultListObject extends ListObject
    {
        public DefaultListObject(Card card)
        {
        }

        public void setOnItemClickListener(OnItemClickListener listener)
        {
            this.listener = listener;
        }
    }

    public interface OnItemClickListener
    {
        void onItemClick(ListObject row);
    }
}
