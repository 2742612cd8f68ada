/*
 * Runs sign-in, a stored user at start, the member rows and sign-out against a forum server
 * holding one member, alice with id 7, through MainActivity and ForumSignInActivity. It checks
 * what ends up in ForumStorage, ForumModule, ForumManager and the drawer, and which screens the
 * member rows start.
 */
package com.wellaren.fragment.forum;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.smart.upzkfucoldyywngwq.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ForumSignInTest extends ForumTestSupport
{
    /**
     * Closed off and messages and conversations on, so a member sees all four MEMBER_ENTRIES;
     * alice's password here is the one the success tests type.
     */
    static final String FORUM = "{'flags': {'closed': '0', 'message': '1', 'conversation': '1'}, "
            + "'members': [{'id': '7', 'name': 'alice', 'password': 'wonderland', 'avatar': '#E91E63'}]}";
    static final java.util.List<String> MEMBER_ENTRIES = asList("Messages", "Conversations", "Profile", "Sign out");

    @Before
    public void openForum() throws Exception
    {
        // Runs before each test, so every test starts with the same one-member forum.
        startForum(FORUM);
    }

    private ForumSignInActivity signIn(Intent intent, String userName, String password) throws Exception
    {
        // setup creates and resumes the screen before the fields are filled and the button
        // clicked.
        ForumSignInActivity activity = Robolectric.buildActivity(ForumSignInActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.user_name)).setText(userName);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(R.id.sign_in_button).performClick();
        settle();
        return activity;
    }

    private static String drawerUserName(MainActivity activity)
    {
        // The drawer's adapter holds the row maps MainActivity built, so item 0 is the first
        // module's row and "user" its second line's value, null for a guest.
        return (String) ((Map<?, ?>) ((ListView) activity.findViewById(R.id.drawer)).getAdapter().getItem(0)).get("user");
    }

    private MainActivity launchSignedIn() throws Exception
    {
        // Written before launch, so the user is known from storage alone with no sign-in screen
        // involved.
        app().forumStorage.setUserId(module(), "7");
        app().forumStorage.setUserName(module(), "alice");
        return launchMain();
    }

    @Test
    public void signingInShowsTheMemberEntriesAndName() throws Exception
    {
        MainActivity main = launchMain();
        clickRow(main.findViewById(R.id.card_account), "Sign in");
        // The intent the card started for a result is reused, so the sign-in screen gets the same
        // module id.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();

        ForumSignInActivity signIn = signIn(request.intent, "alice", "wonderland");
        assertTrue(signIn.isFinishing());
        // RESULT_OK with the screen finishing and id "7" stored shows the success branch ran to
        // its end.
        assertEquals(Activity.RESULT_OK, shadowOf(signIn).getResultCode());
        assertEquals("7", app().forumStorage.getUserId(module()));

        // Delivers the result as Android would after the sign-in screen closes, so MainActivity
        // rebuilds its drawer and shows the module again.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null);
        settle();
        View card = main.findViewById(R.id.card_account);
        assertEquals(MEMBER_ENTRIES, texts(card, R.id.row_label));
        assertEquals("alice", ((TextView) card.findViewById(R.id.card_header_title)).getText().toString());
        assertEquals("alice", drawerUserName(main));
    }

    @Test
    public void wrongPasswordKeepsTheScreenWithServerMessage() throws Exception
    {
        // A password the server refuses.
        ForumSignInActivity signIn = signIn(new Intent().putExtra("ARG_MODULE_ID", 1L), "alice", "guess");

        // The screen stays, the server's own refusal text is toasted, and nothing is stored.
        assertFalse(signIn.isFinishing());
        assertEquals("Wrong user name or password.", ShadowToast.getTextOfLatestToast());
        assertNull(app().forumStorage.getUserId(module()));
    }

    @Test
    public void storedUserIsSignedInAgainOnStart() throws Exception
    {
        MainActivity main = launchSignedIn();

        assertEquals(MEMBER_ENTRIES, texts(main.findViewById(R.id.card_account), R.id.row_label));
        // After launch the module holds alice as its user, though only storage was written
        // beforehand.
        assertEquals("alice", module().user.userName);
    }

    @Test
    public void memberEntriesStartTheirScreens() throws Exception
    {
        View card = launchSignedIn().findViewById(R.id.card_account);

        clickRow(card, "Profile");
        Intent profile = shadowOf(app()).getNextStartedActivity();
        assertEquals(ForumProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(1L, profile.getLongExtra("ARG_MODULE_ID", 0));
        // Profile carries the member's name and id besides the module id; ForumProfileActivity
        // titles itself with ARG_USER_NAME.
        assertEquals("alice", profile.getStringExtra("ARG_USER_NAME"));
        assertEquals("7", profile.getStringExtra("ARG_USER_ID"));
        clickRow(card, "Messages");
        assertEquals(ForumMessageActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        clickRow(card, "Conversations");
        assertEquals(ForumConversationActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signOutForgetsTheUser() throws Exception
    {
        MainActivity main = launchSignedIn();
        // Sign out asks first; the test confirms with the dialog's positive button.
        clickRow(main.findViewById(R.id.card_account), "Sign out");
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();

        // Sign-out clears every copy of the user, in the module, storage and manager, plus the
        // module's config, as ForumManager.clearCache does, and the drawer's name.
        assertNull(module().user);
        assertNull(app().forumStorage.getUserId(module()));
        assertNull(app().forumStorage.getUserName(module()));
        assertNull(app().forumManager.userId);
        assertNull(module().config);
        assertNull(drawerUserName(main));
    }
}
