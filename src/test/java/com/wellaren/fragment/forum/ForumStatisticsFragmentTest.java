/*
 * Robolectric tests of the forum statistics screen. Each test points forum module 1 either at a
 * ForumServer over a data file or at a closed port, then launches ForumStatisticsActivity for that
 * module. It waits for the background load with settle() and checks the empty view, the stats
 * card's rows or the latest toast. A test may rewrite the data file between loads, because the
 * server reads the file again for every request.
 */
package com.wellaren.fragment.forum;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.smart.upzkfucoldyywngwq.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ForumStatisticsFragmentTest extends ForumTestSupport
{
    // No threads: the thread, post and active member counts are left out.
    static final String FORUM = "{'flags': {'closed': '0'}, 'members': [{'id': '1', 'name': 'alice', 'password': 'a'}, "
            + "{'id': '2', 'name': 'bob', 'password': 'b'}], 'online': {'members': ['1'], 'guests': GUESTS}}";

    private ForumStatisticsActivity launchStatistics() throws Exception
    {
        // The module id 1 matches the module that module() configures, so the screen loads from
        // the URL the test set.
        Intent intent = new Intent(app(), ForumStatisticsActivity.class).putExtra("ARG_MODULE_ID", 1L);
        ForumStatisticsActivity activity = Robolectric.buildActivity(ForumStatisticsActivity.class, intent).setup().get();
        // Without settle() the load started by setup() would still be running, and the views would
        // show their initial state.
        settle();
        return activity;
    }

    @Test
    public void unreachableForumShowsEmptyView() throws Exception
    {
        // Nothing listens on that port, so the load fails and the screen must fall back to the
        // empty view.
        unreachableForum();
        ForumStatisticsActivity activity = launchStatistics();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.card_statistics_stats).getVisibility());
    }

    @Test
    public void countsAreListedInOrderWithGroupedDigits() throws Exception
    {
        startForum(FORUM.replace("GUESTS", "1499"));
        View card = launchStatistics().findViewById(R.id.card_statistics_stats);

        assertEquals(View.VISIBLE, card.getVisibility());
        assertEquals(asList("Members", "Online", "Guests online"), texts(card, R.id.row_label));
        // Online counts online members plus guests: one member ('1') plus 1499 guests gives 1500,
        // shown with a grouping comma as "1,500".
        assertEquals(asList("2", "1,500", "1,499"), texts(card, R.id.row_value));
    }

    @Test
    public void closedForumShowsEmptyViewAndServerMessage() throws Exception
    {
        // With 'closed' set to '1' the server answers success false with this message, which the
        // screen is expected to show as a toast.
        startForum(FORUM.replace("GUESTS", "1").replace("'closed': '0'", "'closed': '1'"));
        ForumStatisticsActivity activity = launchStatistics();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.card_statistics_stats).getVisibility());
        assertEquals("This forum is closed.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void result111ReloadsTheCounts() throws Exception
    {
        startForum(FORUM.replace("GUESTS", "1"));
        ForumStatisticsActivity activity = launchStatistics();
        writeForum(FORUM.replace("GUESTS", "2"));

        // The fragment at android.R.id.content receives request code 111 as if a started activity
        // had returned, and should load again.
        activity.getSupportFragmentManager().findFragmentById(android.R.id.content).onActivityResult(111, 0, null);
        settle();
        // After the rewrite there are still 2 members, 1 member plus 2 guests gives 3 online, and
        // 2 guests.
        assertEquals(asList("2", "3", "2"), texts(activity.findViewById(R.id.card_statistics_stats), R.id.row_value));
    }
}
