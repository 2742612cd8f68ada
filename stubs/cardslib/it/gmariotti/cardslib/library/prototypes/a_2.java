package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.View;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.a.i;

import java.util.List;

/**
 * Stand-in for the cards library's card with a list, under the names this app calls. A() builds
 * it: b() sets it up, a() gives the header and c() the rows; d() is the row layout and
 * a(row, view) fills it.
 */
public abstract class a_2 extends b_2
{
    public i header;
    public List<c> rows;

    public a_2(Context context)
    {
        super(context);
    }

    public void A()
    {
        b();
        header = a();
        rows = c();
    }

    protected abstract void b();

    protected abstract i a();

    protected abstract List<c> c();

    public abstract int d();

    public abstract View a(c row, View convertView);

    /**
     * A row of the list; a tap hands it to its listener.
     */
    public abstract static class c
    {
        public d listener;
    }

    public static class a_3 extends c
    {
        public a_3(b_2 card)
        {
        }

        public void a(d listener)
        {
            this.listener = listener;
        }
    }

    public interface d
    {
        void a(c row);
    }
}
