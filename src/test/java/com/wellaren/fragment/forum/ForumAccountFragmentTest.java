/*
 * Checks, through MainActivity under Robolectric, which rows the account and forum cards show for
 * a guest, which screens and request codes those rows start, the search menu item, the dark theme,
 * and that a refresh never queues a second load while one is pending. Each test first sets up the
 * forum server through ForumTestSupport, either unreachable or serving a flags JSON, and then
 * launches the main screen.
 */
package com.wellaren.fragment.forum;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.TextView;

import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.helper.ColorHelper;
import com.wellaren.util.BackgroundTask;
import com.smart.upzkfucoldyywngwq.R;

import it.gmariotti.cardslib.library.view.CardViewNative;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class ForumAccountFragmentTest extends ForumTestSupport
{
    /**
     * Flags for an open forum: in-app registration, guest who's-online and guest search on, and
     * closed off.
     */
    static final String OPEN_FORUM = "{'flags': {'inAppRegistration': '1', 'guestWhosOnline': '1', 'guestSearch': '1', 'closed': '0'}}";

    /**
     * With no config loaded every ForumModule flag check is false, so only the rows needing no
     * flag appear and the search item stays hidden.
     */
    @Test
    public void guestOfUnreachableForumSeesSignInAndStatisticsOnly() throws Exception
    {
        unreachableForum();
        MainActivity activity = launchMain();

        assertEquals(asList("Sign in"), texts(activity.findViewById(R.id.card_account), R.id.row_label));
        assertEquals(asList("Statistics"), texts(activity.findViewById(R.id.card_forum), R.id.row_label));
        assertFalse(accountFragment(activity).searchItem.isVisible());
    }

    @Test
    public void darkThemePicksDarkLayouts() throws Exception
    {
        unreachableForum();
        // Set before launch, so the fragment picks its layouts from it while being created.
        app().metadata.theme.PrimaryBgColor = "DARK";
        MainActivity activity = launchMain();

        // A contrast colour of white means the background's weighted brightness is below 128,
        // which is how the test tells it is dark.
        int background = ((ColorDrawable) accountFragment(activity).getView().getBackground()).getColor();
        assertEquals(Color.WHITE, ColorHelper.getContrastColor(background));
        TextView row = (TextView) activity.findViewById(R.id.card_account).findViewById(R.id.row_label);
        assertEquals(app().getResources().getColor(R.color.theme_dark_title), row.getCurrentTextColor());
    }

    @Test
    public void refreshWhileLoadingStartsNoSecondLoad() throws Exception
    {
        unreachableForum();
        final CountDownLatch hold = new CountDownLatch(1);
        // This runnable holds EXECUTOR's only thread until the latch opens, so the load the screen
        // queues stays pending for the first half of the test.
        BackgroundTask.EXECUTOR.execute(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    hold.await();
                }
                catch (InterruptedException e)
                {
                }
            }
        });
        // getTaskCount counts tasks ever submitted, queued ones included, so the blocker is
        // already in it and each new load adds one.
        long started = BackgroundTask.EXECUTOR.getTaskCount();
        // Built directly and only the main looper idled, so nothing waits on the held executor.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(started + 1, BackgroundTask.EXECUTOR.getTaskCount());

        // A refresh while that load is still pending must queue nothing; the count stays at
        // started + 1.
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        assertEquals(started + 1, BackgroundTask.EXECUTOR.getTaskCount());

        // Releasing the latch lets the blocker and the load finish; a refresh afterwards queues
        // exactly one new load.
        hold.countDown();
        settle();
        long finished = BackgroundTask.EXECUTOR.getTaskCount();
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        assertEquals(finished + 1, BackgroundTask.EXECUTOR.getTaskCount());
    }

    @Test
    public void statisticsAndSignInStartTheirScreens() throws Exception
    {
        unreachableForum();
        MainActivity activity = launchMain();

        clickRow(activity.findViewById(R.id.card_forum), "Statistics");
        // Looked for on the application's shadow, since this screen is started without a result;
        // module id 1 is the first module's id.
        Intent statistics = shadowOf(app()).getNextStartedActivity();
        assertEquals(ForumStatisticsActivity.class.getName(), statistics.getComponent().getClassName());
        assertEquals(1L, statistics.getLongExtra("ARG_MODULE_ID", 0));

        clickRow(activity.findViewById(R.id.card_account), "Sign in");
        // Sign in is started for a result from the activity, with request code 3, one of the codes
        // MainActivity.onActivityResult reloads on.
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ForumSignInActivity.class.getName(), signIn.intent.getComponent().getClassName());
        assertEquals(3, signIn.requestCode);
    }

    /**
     * With these flags the account card adds Sign up and the forum card adds People before
     * Statistics.
     */
    @Test
    public void openForumOffersSignUpAndPeople() throws Exception
    {
        startForum(OPEN_FORUM);
        MainActivity activity = launchMain();

        assertEquals(asList("Sign in", "Sign up"), texts(activity.findViewById(R.id.card_account), R.id.row_label));
        assertEquals(asList("People", "Statistics"), texts(activity.findViewById(R.id.card_forum), R.id.row_label));
    }

    @Test
    public void signUpAndPeopleStartTheirScreens() throws Exception
    {
        startForum(OPEN_FORUM);
        MainActivity activity = launchMain();

        clickRow(activity.findViewById(R.id.card_account), "Sign up");
        ShadowActivity.IntentForResult signUp = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ForumSignUpActivity.class.getName(), signUp.intent.getComponent().getClassName());
        // Sign up uses request code 7, the other code MainActivity reloads on; People, like
        // Statistics, starts without a result and carries module id 1.
        assertEquals(7, signUp.requestCode);

        clickRow(activity.findViewById(R.id.card_forum), "People");
        Intent people = shadowOf(app()).getNextStartedActivity();
        assertEquals(ForumPeopleActivity.class.getName(), people.getComponent().getClassName());
        assertEquals(1L, people.getLongExtra("ARG_MODULE_ID", 0));
    }

    @Test
    public void guestSearchHandsQueryToSearchScreen() throws Exception
    {
        startForum(OPEN_FORUM);
        MainActivity activity = launchMain();
        // The menu is built again now that the forum's config is loaded.
        activity.invalidateOptionsMenu();
        // Idling the main looper lets the rebuilt menu be created before the item is read.
        shadowOf(Looper.getMainLooper()).idle();

        ForumAccountFragment fragment = accountFragment(activity);
        // Visible here because the open forum's guestSearch flag is "1".
        assertTrue(fragment.searchItem.isVisible());
        ((SearchView) fragment.searchItem.getActionView()).setQuery("house rules", true);
        // Submitting with true fires the search view's submit listener, which starts the search
        // screen with the module id and the typed query.
        Intent search = shadowOf(app()).getNextStartedActivity();
        assertEquals(ForumSearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals(1L, search.getLongExtra("ARG_MODULE_ID", 0));
        assertEquals("house rules", search.getStringExtra("ARG_SEARCH_QUERY"));
    }

    @Test
    public void result111ReloadsTheCards() throws Exception
    {
        startForum(OPEN_FORUM);
        MainActivity activity = launchMain();
        CardViewNative accountCard = (CardViewNative) activity.findViewById(R.id.card_account);
        Object shown = accountCard.getCard();

        // Request code 111 with result 0, RESULT_CANCELED, is enough for the fragment to rebuild
        // its cards.
        accountFragment(activity).onActivityResult(111, 0, null);
        settle();
        // assertNotSame compares identity, so the card must be a new object, and the card view
        // must stay visible.
        assertNotSame(shown, accountCard.getCard());
        assertEquals(View.VISIBLE, accountCard.getVisibility());
    }
}
