/*
 * Shows one forum module's account and forum options as two cardslib cards, and lets the user open
 * the related forum screens or search. onActivityCreated reads the module id, fetches its
 * ForumModule into account, hides both cards and starts a LoadTask. LoadTask loads the forum
 * config and account in the background. Its onPostExecute then builds new cards, and those read
 * account to decide which rows appear. Each row carries a string tag, and its click handler
 * matches on that tag to start an activity with ARG_MODULE_ID. Sign-out clears the stored user and
 * runs a ClearTask, and the options menu sends submitted search queries to ForumSearchActivity.
 */
package com.wellaren.fragment.forum;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.entity.forum.ForumModule;
import com.wellaren.fragment.BaseFragment;
import com.wellaren.helper.ColorHelper;
import com.wellaren.helper.LogHelper;
import com.wellaren.manager.ForumManager;
import com.wellaren.util.BackgroundTask;
import com.facebook.common.util.UriUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.smart.upzkfucoldyywngwq.R;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

public final class ForumAccountFragment extends BaseFragment implements SearchView.OnCloseListener, SearchView.OnQueryTextListener
{
    /**
     * Application-wide context, cast in onCreate; supplies the theme metadata, forumManager and
     * forumStorage that every inner class below reads.
     */
    protected ApplicationContext appContext;
    /**
     * Read from the ARG_MODULE_ID argument; passed to every forumManager call and to every
     * launched activity as ARG_MODULE_ID.
     */
    protected long moduleId;
    /**
     * Latest load task; the refresh menu item reads its status so it only starts a new load once
     * the previous one has finished.
     */
    private LoadTask loadTask;
    /**
     * Assigned in onCreateOptionsMenu; onQueryTextSubmit collapses it after launching a search.
     */
    protected MenuItem searchItem = null;
    private SearchView searchView;
    /**
     * The ForumModule for moduleId, assigned before the first LoadTask starts; both cards read its
     * config and sign-in state when they build their rows, and sign-out nulls its user.
     */
    private ForumModule account;

    /**
     * Both cards are looked up on the activity's view tree and stay GONE until a LoadTask's
     * onPostExecute fills them.
     */
    private CardViewNative accountCard;
    private CardViewNative forumCard;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected would not be
        // called.
        setHasOptionsMenu(true);
        // The cast requires the application object to be an ApplicationContext, otherwise it
        // throws ClassCastException.
        appContext = (ApplicationContext) getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Only the exact string "DARK" selects the dark layout; any other value, including "dark",
        // gets the light one, and a null PrimaryBgColor would throw here.
        if (appContext.metadata.theme.PrimaryBgColor.equals("DARK"))
            return inflater.inflate(R.layout.forum_account_dark, null);
        else
            return inflater.inflate(R.layout.forum_account_light, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Bundle.getLong returns 0 when the key is absent, so the fragment must be created with
        // ARG_MODULE_ID set.
        moduleId = getArguments().getLong("ARG_MODULE_ID");
        // Later code dereferences account without checks, so getForumModule has to return a module
        // for this id.
        account = appContext.forumManager.getForumModule(moduleId);
        // Found through getActivity() rather than getView(), so these ids must resolve to the
        // intended views anywhere in the host activity's hierarchy.
        accountCard = (CardViewNative) getActivity().findViewById(R.id.card_account);
        accountCard.setVisibility(View.GONE);
        forumCard = (CardViewNative) getActivity().findViewById(R.id.card_forum);
        forumCard.setVisibility(View.GONE);

        // The first load; its onPostExecute is what creates the cards and makes them visible.
        loadTask = new LoadTask();
        loadTask.execute();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.forum_browse_option_menu, menu);
        try
        {
            // Both items come from forum_browse_option_menu; a missing item or a null account
            // throws inside this try and is only logged, leaving the menu as inflated.
            MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
            searchItem = menu.findItem(R.id.menu_search);
            // Search appears only when guests may search or the user is signed in, and only under
            // MainActivity, whose component name supplies the searchable configuration. Icon
            // theming happens only in this branch.
            if ((account.isGuestSearchEnabled() || account.isSignedIn()) && getActivity() instanceof MainActivity)
            {
                searchItem.setVisible(true);
                searchView = (SearchView) searchItem.getActionView();
                // A separate try so a failure while configuring the SearchView still lets the icon
                // colours below be applied.
                try
                {
                    searchView.setIconifiedByDefault(true);
                    searchView.setQueryHint(getString(R.string.search_hint));

                    SearchManager searchManager = (SearchManager) appContext.getSystemService(Context.SEARCH_SERVICE);
                    if (null != searchManager)
                    {
                        SearchableInfo searchableInfo = searchManager.getSearchableInfo(getActivity().getComponentName());
                        searchView.setSearchableInfo(searchableInfo);
                    }
                    searchView.setOnQueryTextListener(this);
                    searchView.setOnCloseListener(this);
                }
                catch (Exception e)
                {
                    LogHelper.logException(e);
                }
                // Picks icons that contrast with the action bar: if the helper says white text
                // suits the bar colour, white icons are used, otherwise black. Color.parseColor
                // throws on an unparsable string, which the outer catch logs, leaving the default
                // icons.
                if (ColorHelper.getContrastColor(Color.parseColor(appContext.metadata.theme.ActionBarBgColor)) == Color.WHITE)
                {
                    refreshItem.setIcon(R.drawable.ic_refresh_white_24dp);
                    searchItem.setIcon(R.drawable.ic_search_white_24dp);
                }
                else
                {
                    refreshItem.setIcon(R.drawable.ic_refresh_black_24dp);
                    searchItem.setIcon(R.drawable.ic_search_black_24dp);
                }
            }
            else
            {
                // Refresh icons keep whatever the menu resource defines in this case.
                searchItem.setVisible(false);
            }
        }
        catch (Exception e)
        {
            LogHelper.logException(e);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.menu_refresh:
                // A new load starts only when none exists or the last one has FINISHED, so
                // repeated taps while loading are ignored; the call then still falls through to
                // the superclass.
                if (loadTask == null || loadTask.status == BackgroundTask.Status.FINISHED)
                {
                    loadTask = new LoadTask();
                    loadTask.execute();
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 111 reloads the data regardless of resultCode.
        if (requestCode == 111)
        {
            loadTask = new LoadTask();
            loadTask.execute();
        }
    }

    /**
     * Keeps the progress bar visible while its fade-out runs and removes it only once the
     * animation ends, because a view animation does not change the view's visibility by itself.
     */
    final class HideProgressListener implements Animation.AnimationListener
    {
        private ProgressBar progressBar;

        public HideProgressListener(ProgressBar progressBar)
        {
            this.progressBar = progressBar;
        }

        @Override
        public void onAnimationStart(Animation animation)
        {
        }

        @Override
        public void onAnimationRepeat(Animation animation)
        {
        }

        @Override
        public void onAnimationEnd(Animation animation)
        {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Run after sign-out confirmation: clears this module's forum cache and then the user identity
     * held on the shared ForumManager, both off the UI thread.
     */
    private final class ClearTask extends BackgroundTask
    {
        private boolean cleared;

        @Override
        protected Object doInBackground()
        {
            // Clear cache
            cleared = appContext.forumManager.clearCache(moduleId);
            // The user fields are cleared after clearCache in the same background call, so the
            // manager holds no user id or name for later calls such as LoadTask's hasUser check.
            ForumManager forumManager = appContext.forumManager;
            forumManager.userId = null;
            forumManager.userName = null;
            return null;
        }

        @Override
        protected void onPreExecute()
        {
        }

        @Override
        protected void onPostExecute(Object result)
        {
            try
            {
                // Guard so nothing touches the fragment once it is detached; any exception is
                // logged.
                if (!isAdded())
                    return;
            }
            catch (Exception e)
            {
                LogHelper.logException(e);
            }
        }

        @Override
        protected void onCancelled()
        {
        }
    }

    /**
     * Loads forum data in the background, then rebuilds both cards on the UI thread and fades out
     * the progress bar.
     */
    private final class LoadTask extends BackgroundTask
    {

        @Override
        protected Object doInBackground()
        {
            // The Boolean result is not inspected by onPostExecute, so the cards are rebuilt from
            // whatever state account holds even after a failed load.
            return loadAccountData();
        }

        /**
         * Loads the forum config only when account.config is null, and the account only when
         * account.user is null; returns true on both paths and false, after logging, on any
         * exception.
         */
        private Boolean loadAccountData()
        {
            try
            {
                // Get Forum Module
                if (account.config == null)
                    appContext.forumManager.loadForum(moduleId);

                // Get Account
                if (account.user == null)
                {// if client has no user
                    // A user already held by the manager takes precedence; only when it has none
                    // are the id and name restored from forumStorage for this module.
                    if (!appContext.forumManager.hasUser())
                    {
                        String userId = appContext.forumStorage.getUserId(account);
                        String userName = appContext.forumStorage.getUserName(account);
                        appContext.forumManager.setUser(userId, userName);
                    }

                    // Reached whenever account.user is null, including for a guest, so loading
                    // runs with whatever user the manager now holds.
                    appContext.forumManager.loadAccount(moduleId);
                    return true;
                }

                // With a user already present nothing is reloaded here, so a refresh leaves the
                // account data as it was.
                return true;
            }
            catch (Exception ex)
            {
                LogHelper.logException(ex);
                return false;
            }
        }

        @Override
        protected void onPreExecute()
        {
            // getView() can be null here, for example before the view exists; the resulting
            // exception is caught and logged rather than stopping the load.
            try
            {
                ((ProgressBar) getView().findViewById(R.id.progress)).setVisibility(View.VISIBLE);
            }
            catch (Exception e)
            {
                LogHelper.logException(e);
            }
        }

        @Override
        protected void onCancelled()
        {
        }

        @Override
        protected void onPostExecute(Object result)
        {
            // The task can outlive the fragment, so a detached fragment returns before any card or
            // view is touched.
            if (!isAdded())
                return;
            // Set account CARD
            AccountCard newAccountCard = new AccountCard(appContext);
            newAccountCard.init();
            // setCard on the first load, replaceCard on reloads, so the same CardViewNative swaps
            // its contents instead of stacking a second card.
            if (accountCard.getCard() == null)
                accountCard.setCard(newAccountCard);
            else
                accountCard.replaceCard(newAccountCard);
            accountCard.setVisibility(View.VISIBLE);

            // Set Forum CARD
            ForumCard newForumCard = new ForumCard(appContext);
            newForumCard.init();
            // Same first-load versus reload rule as the account card above.
            if (forumCard.getCard() == null)
                forumCard.setCard(newForumCard);
            else
                forumCard.replaceCard(newForumCard);
            forumCard.setVisibility(View.VISIBLE);

            // Progress
            try
            {
                // The view may be gone by now, and the fade's listener is what sets the bar to
                // GONE when the animation ends.
                if (getView() != null)
                {
                    ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
                    Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
                    fadeOut.setAnimationListener(new HideProgressListener(progressBar));
                    progressBar.startAnimation(fadeOut);
                }
            }
            catch (Exception e)
            {
                LogHelper.logException(e);
            }
        }

    }

    /**
     * Card of forum-wide entries: People when allowed, then Statistics, which is always present.
     */
    public final class ForumCard extends CardWithList
    {
        private List<CardWithList.ListObject> items;

        public ForumCard(Context context)
        {
            super(context);

        }

        @Override
        protected void initCard()
        {
            // No empty view is used, so the card shows only its header when there are no rows.
            setUseEmptyView(false);
        }

        @Override
        protected CardHeader initCardHeader()
        {
            ForumCardHeader header = new ForumCardHeader(getContext());
            header.setTitle(getString(R.string.forum));
            return header;
        }

        @Override
        protected List<CardWithList.ListObject> initChildren()
        {

            items = new ArrayList<CardWithList.ListObject>();

            // People appears only when the config is loaded, the forum is not closed, and either
            // guestWhosOnline is "1" or the user is signed in. For example, with the config
            // loaded, the forum open, guestWhosOnline "0" and a guest user, only Statistics is
            // shown; signing in adds People above it.
            if (account.config != null && !account.isClosed()
                    && ((account.config.guestWhosOnline != null && account.config.guestWhosOnline.equals("1"))
                            || account.isSignedIn()))
            {
                ForumItem item = new ForumItem(this);
                item.label = getString(R.string.people);
                item.tag = "PEOPLE";
                item.iconResId = R.drawable.ic_group_grey600_48dp;
                items.add(item);
            }

            ForumItem item = new ForumItem(this);
            item.label = getString(R.string.statistics);
            item.tag = "STATISTICS";
            item.iconResId = R.drawable.ic_view_list_grey600_18dp;
            items.add(item);

            return items;
        }

        @Override
        public int getChildLayoutId()
        {
            // Same "DARK" rule as the fragment layout, so rows match the fragment's theme.
            if (appContext.metadata.theme.PrimaryBgColor.equals("DARK"))
                return R.layout.forum_account_cardwithlist_item_dark;
            else
                return R.layout.forum_account_cardwithlist_item_light;
        }

        @Override
        public View setupChildView(CardWithList.ListObject item, View convertView)
        {

            TextView label = (TextView) convertView.findViewById(R.id.row_label);
            TextView value = (TextView) convertView.findViewById(R.id.row_value);
            // The icon id comes from the support library's resources, so the row layouts must use
            // that id.
            ImageView icon = (ImageView) convertView.findViewById(android.support.v4.R.id.icon);
            // The cast requires the list to hold only ForumItems, which is all initChildren() adds.
            ForumItem forumItem = (ForumItem) item;
            label.setText(forumItem.label);
            value.setText(forumItem.value);
            icon.setImageResource(forumItem.iconResId);
            // Every row icon gets the same tint, with an alpha of 200 out of 255.
            icon.setColorFilter(Color.argb(200, 60, 178, 239));

            return convertView;

        }

        public final class ForumItem extends CardWithList.DefaultListObject
        {

            /**
             * label is the row label, iconResId the icon resource, and tag what the click handler
             * matches on. value fills the value column; initChildren() never sets it, so that column
             * shows no text.
             */
            public String label;
            public String value;
            public int iconResId;
            public String tag;

            /**
             * Each item installs its own click listener, which dispatches on tag to an activity
             * for this module.
             */
            public ForumItem(Card card)
            {
                super(card);
                // Set OnClick Listener
                setOnItemClickListener(new CardWithList.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(CardWithList.ListObject listObject)
                    {
                        ForumItem item = (ForumItem) listObject;
                        // Tags are compared exactly; a tag matching no branch does nothing.
                        if (item.tag.equals("STATISTICS"))
                        {
                            Intent intent = new Intent(appContext, ForumStatisticsActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        }
                        else if (item.tag.equals("PEOPLE"))
                        {
                            Intent intent = new Intent(appContext, ForumPeopleActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        }
                    }

                });
            }
        }

        /**
         * ForumCard never assigns avatarUrl, so this header hides its icon and shows only the
         * tinted title.
         */
        public final class ForumCardHeader extends CardHeader
        {
            public String avatarUrl;

            public ForumCardHeader(Context context)
            {
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }

            @Override
            public void setupInnerViewElements(View view)
            {
                if (view != null)
                {
                    // Custom field attached by an extended header layout
                    SimpleDraweeView iconView = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
                    if (iconView != null)
                    {
                        if (!TextUtils.isEmpty(avatarUrl))
                        {
                            try
                            {
                                // setOldController lets Fresco reuse the view's current
                                // controller, and with retain-on-failure off a failed load does
                                // not keep a previous image; a bad URL is caught and logged.
                                PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder()
                                        .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(avatarUrl)).build());
                                builder.setRetainImageOnFailure(false);
                                iconView.setController(builder
                                        .setOldController(iconView.getController()).build());
                            }
                            catch (Exception e)
                            {
                                LogHelper.logException(e);
                            }
                        }
                        else
                        {
                            iconView.setVisibility(View.GONE);
                        }
                    }

                    TextView textView = (TextView) view.findViewById(R.id.card_header_title);
                    if (textView != null)
                    {
                        // mTitle is the value given to setTitle in initCardHeader.
                        textView.setText(mTitle);
                        if (appContext.metadata.theme.PrimaryBgColor.equals("DARK"))
                            textView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
                        else
                            textView.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
                    }
                }
            }
        }
    }

    /**
     * Card of account actions, whose rows depend on whether the user is signed in and which
     * features the module enables.
     */
    public final class AccountCard extends CardWithList
    {
        private List<CardWithList.ListObject> items;

        public AccountCard(Context context)
        {
            super(context);

        }

        @Override
        protected void initCard()
        {
            setUseEmptyView(false);
        }

        @Override
        protected CardHeader initCardHeader()
        {
            AccountCardHeader header = new AccountCardHeader(getContext());
            // A signed-in user with a non-empty name gets their name and avatar in the header;
            // anyone else gets the generic Account title and no avatar URL.
            if (account.isSignedIn() && !TextUtils.isEmpty(account.user.userName))
            {
                header.setTitle(account.user.userName);
                header.avatarUrl = account.user.avatarUrl;
            }
            else
            {
                header.setTitle(getString(R.string.account));
            }
            return header;
        }

        @Override
        protected List<CardWithList.ListObject> initChildren()
        {
            // Rows are added in a fixed order. For example, a guest with inAppRegistration "1"
            // sees Sign in then Sign up, and a signed-in user with messages and conversations
            // enabled sees Messages, Conversations, Profile, then Sign out.
            items = new ArrayList<CardWithList.ListObject>();

            if (!account.isSignedIn())
            {
                AccountItem item = new AccountItem(this);
                item.label = getString(R.string.sign_in);
                item.tag = "SIGNIN";
                item.iconResId = R.drawable.ic_person_grey600_18dp;
                items.add(item);
            }

            // Sign up needs the config to be loaded and inAppRegistration to equal exactly "1".
            if (!account.isSignedIn() && account.config != null && account.config.inAppRegistration != null
                    && account.config.inAppRegistration.equals("1"))
            {
                AccountItem item = new AccountItem(this);
                item.label = getString(R.string.sign_up);
                item.tag = "SIGNUP";
                item.iconResId = R.drawable.ic_person_grey600_18dp;
                items.add(item);
            }

            if (account.isSignedIn() && account.isMessageEnabled())
            {
                AccountItem item = new AccountItem(this);
                item.label = getString(R.string.messages);
                item.tag = "MESSAGE";
                item.iconResId = R.drawable.ic_message_grey600_18dp;
                items.add(item);
            }

            if (account.isSignedIn() && account.isConversationEnabled())
            {
                AccountItem item = new AccountItem(this);
                item.label = getString(R.string.conversations);
                item.tag = "CONVERSATION";
                item.iconResId = R.drawable.ic_message_grey600_18dp;
                items.add(item);
            }

            if (account.isSignedIn())
            {
                AccountItem item = new AccountItem(this);
                item.label = getString(R.string.profile);
                item.tag = "PROFILE";
                item.iconResId = R.drawable.ic_account_circle_grey600_48dp;
                items.add(item);
            }

            if (account.isSignedIn())
            {
                AccountItem item = new AccountItem(this);
                item.label = getString(R.string.sign_out);
                item.tag = "SIGNOUT";
                item.iconResId = R.drawable.ic_person_grey600_18dp;
                items.add(item);
            }

            return items;
        }

        @Override
        public int getChildLayoutId()
        {
            // Same "DARK" rule as ForumCard, so both cards use matching row layouts.
            if (appContext.metadata.theme.PrimaryBgColor.equals("DARK"))
                return R.layout.forum_account_cardwithlist_item_dark;
            else
                return R.layout.forum_account_cardwithlist_item_light;
        }

        @Override
        public View setupChildView(CardWithList.ListObject item, View convertView)
        {

            TextView label = (TextView) convertView.findViewById(R.id.row_label);
            TextView value = (TextView) convertView.findViewById(R.id.row_value);
            ImageView icon = (ImageView) convertView.findViewById(android.support.v4.R.id.icon);
            // The cast requires the list to hold only AccountItems, which is all initChildren() adds.
            AccountItem accountItem = (AccountItem) item;
            label.setText(accountItem.label);
            value.setText(accountItem.value);
            icon.setImageResource(accountItem.iconResId);
            // Same tint as ForumCard rows, so both cards look alike.
            icon.setColorFilter(Color.argb(200, 60, 178, 239));

            return convertView;

        }

        public final class AccountItem extends CardWithList.DefaultListObject
        {
            public String label;
            public String value;
            public int iconResId;
            public String tag;

            /**
             * Each item registers a listener that routes by tag; it reads account and moduleId
             * from the fragment at click time, not when the row was built.
             */
            public AccountItem(Card card)
            {
                super(card);
                // Set OnClick Listener
                setOnItemClickListener(new CardWithList.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(CardWithList.ListObject listObject)
                    {
                        AccountItem item = (AccountItem) listObject;
                        if (item.tag.equals("MESSAGE"))
                        {
                            Intent intent = new Intent(appContext, ForumMessageActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        }
                        else if (item.tag.equals("CONVERSATION"))
                        {
                            Intent intent = new Intent(appContext, ForumConversationActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        }
                        else if (item.tag.equals("SETTINGS"))
                        {
                            Intent intent = new Intent(appContext, ForumSettingsActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        }
                        else if (item.tag.equals("PEOPLE"))
                        {
                            Intent intent = new Intent(appContext, ForumPeopleActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        }
                        else if (item.tag.equals("PROFILE"))
                        {
                            // Sign-in is checked again at click time because account.user may have
                            // been cleared since the row was built; the user's name and id are
                            // passed along.
                            if (account.isSignedIn())
                            {
                                Intent intent = new Intent(appContext, ForumProfileActivity.class);
                                intent.putExtra("ARG_MODULE_ID", moduleId);
                                intent.putExtra("ARG_USER_NAME", account.user.userName);
                                intent.putExtra("ARG_USER_ID", account.user.userId);
                                appContext.startActivity(intent);
                            }
                        }
                        else if (item.tag.equals("SIGNIN"))
                        {
                            Intent intent = new Intent(appContext, ForumSignInActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            // Sign-in and sign-up start through the host activity with request
                            // codes 3 and 7, so their results arrive at that activity's
                            // onActivityResult.
                            getActivity().startActivityForResult(intent, 3);
                        }
                        else if (item.tag.equals("SIGNUP"))
                        {
                            Intent intent = new Intent(appContext, ForumSignUpActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            getActivity().startActivityForResult(intent, 7);
                        }
                        else if (item.tag.equals("SIGNOUT"))
                        {
                            // Sign-out needs confirmation; the No button has no listener and only
                            // dismisses the dialog.
                            new AlertDialog.Builder(getActivity())
                                    .setIcon(android.R.drawable.ic_dialog_alert).setMessage(getString(R.string.sign_out_prompt))
                                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which)
                                        {
                                            // Clears the in-memory user and the stored id and name
                                            // first, then lets ClearTask clear the cache and the
                                            // manager's user in the background. The cast needs the
                                            // host to be MainActivity, and the cards are not
                                            // rebuilt here.
                                            account.user = null;
                                            appContext.forumStorage.setUserId(account, null);
                                            appContext.forumStorage.setUserName(account, null);
                                            new ClearTask().execute();
                                            ((MainActivity) getActivity()).refreshNavigationDrawer();
                                        }
                                    }).setNegativeButton(getString(R.string.no), null).show();
                        }
                    }

                });
            }
        }

        /**
         * Header for the account card. It shows the user's avatar when a URL is set and otherwise
         * a bundled default avatar that matches the theme.
         */
        public final class AccountCardHeader extends CardHeader
        {
            public String avatarUrl;

            public AccountCardHeader(Context context)
            {
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }

            @Override
            public void setupInnerViewElements(View view)
            {
                if (view != null)
                {
                    // Custom field attached by an extended header layout
                    SimpleDraweeView iconView = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
                    if (iconView != null)
                    {
                        try
                        {
                            // Unlike ForumCardHeader, the icon is never hidden here: an empty URL
                            // falls back to the default avatar.
                            if (!TextUtils.isEmpty(avatarUrl))
                            {
                                PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder()
                                        .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(avatarUrl)).build());
                                builder.setRetainImageOnFailure(false);
                                iconView.setController(builder
                                        .setOldController(iconView.getController()).build());
                            }
                            else
                            {
                                if (appContext.metadata.theme.PrimaryBgColor.equals("DARK"))
                                {
                                    // UriUtil builds a resource URI, so Fresco loads the bundled
                                    // drawable through the same controller path as a remote
                                    // avatar.
                                    Uri uri = UriUtil.getUriForResourceId(
                                            R.drawable.default_avatar_dark);
                                    PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder()
                                            .setImageRequest(ImageRequestBuilder.newBuilderWithSource(uri).build());
                                    builder.setRetainImageOnFailure(false);
                                    iconView.setController(builder
                                            .setOldController(iconView.getController()).build());
                                }
                                else
                                {
                                    Uri uri = UriUtil.getUriForResourceId(
                                            R.drawable.default_avatar_light);
                                    PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder()
                                            .setImageRequest(ImageRequestBuilder.newBuilderWithSource(uri).build());
                                    builder.setRetainImageOnFailure(false);
                                    iconView.setController(builder
                                            .setOldController(iconView.getController()).build());
                                }
                            }
                        }
                        catch (Exception e)
                        {
                            LogHelper.logException(e);
                        }
                    }

                    TextView textView = (TextView) view.findViewById(R.id.card_header_title);
                    if (textView != null)
                    {
                        // The title text and colour follow the same "DARK" rule as the rest of the
                        // fragment.
                        textView.setText(mTitle);
                        if (appContext.metadata.theme.PrimaryBgColor.equals("DARK"))
                            textView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
                        else
                            textView.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
                    }
                }
            }
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query)
    {
        // Opens the search screen for this module with the submitted query, then collapses the
        // search view. Returning true marks the submit as handled, so the SearchView does not run
        // its own searchable intent.
        Intent intent = new Intent(appContext, ForumSearchActivity.class);
        intent.putExtra("ARG_MODULE_ID", moduleId);
        intent.putExtra("ARG_SEARCH_QUERY", query);
        appContext.startActivity(intent);
        searchItem.collapseActionView();
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText)
    {
        // False leaves text changes to the SearchView's default handling; searching happens only
        // on submit.
        return false;
    }

    @Override
    public boolean onClose()
    {
        // False lets the SearchView carry out its normal close behaviour.
        return false;
    }
}
