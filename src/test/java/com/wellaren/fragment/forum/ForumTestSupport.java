/*
 * Shared setup for the forum fragment tests. It points forum module 1 at a local ForumServer that
 * reads a per-test data file, or at a port with no listener. It also drains background tasks and
 * main-looper work so the results of loads are visible, and it finds or taps card rows by their
 * label text. startForum must come before writeForum, because it creates the file that writeForum
 * overwrites, and the @After hook stops whatever server startForum started.
 */
package com.wellaren.fragment.forum;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.wellaren.activity.MainActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.entity.forum.ForumModule;
import com.wellaren.util.BackgroundTask;
import com.smart.upzkfucoldyywngwq.R;

import forum.ForumServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * What the tests share: the app and its forum module, a forum server stand-in over a data file of
 * the test's own, waiting for background loads, and reading and tapping card rows.
 */
public abstract class ForumTestSupport
{
    /**
     * Gives each test its own data file, so one test's writes never reach another test's server.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Path forumData;
    private HttpServer server;

    @After
    public void stopForum()
    {
        // The server stays null in tests that used unreachableForum or never started a forum;
        // stop(0) returns without waiting for open exchanges.
        if (server != null)
            server.stop(0);
    }

    public static ApplicationContext app()
    {
        return (ApplicationContext) RuntimeEnvironment.getApplication();
    }

    public static ForumModule module()
    {
        return app().forumManager.getForumModule(1);
    }

    /**
     * Points the module at a port of this machine where nothing listens.
     */
    public static void unreachableForum() throws Exception
    {
        // Binding port 0 gets a free port from the system; closing the socket right away leaves
        // that port with no listener, so connections to it are refused.
        try (ServerSocket socket = new ServerSocket(0))
        {
            module().url = "http://127.0.0.1:" + socket.getLocalPort();
        }
    }

    /**
     * Points the module at a stand-in serving the data (JSON, ' for ") from a file of the test's own.
     */
    public void startForum(String data) throws Exception
    {
        // The file is written before the server starts, so even the first request finds data; port
        // 0 lets the server pick a free port, and the URL is built from the port it actually
        // bound.
        forumData = folder.newFile().toPath();
        writeForum(data);
        server = ForumServer.start(forumData, 0);
        module().url = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void writeForum(String data) throws Exception
    {
        // Every apostrophe becomes a double quote, so the data cannot hold a literal apostrophe.
        Files.writeString(forumData, data.replace('\'', '"'));
    }

    /**
     * Waits for the background tasks started so far, then runs what they posted to the UI thread.
     */
    public static void settle() throws Exception
    {
        // Each round submits an empty task and waits up to 20 seconds for it, then runs what is
        // queued on the main looper; repeating three times covers UI callbacks that start further
        // background work, to that depth. A timeout throws TimeoutException.
        for (int i = 0; i < 3; i++)
        {
            BackgroundTask.EXECUTOR.submit(new Runnable()
            {
                @Override
                public void run()
                {
                }
            }).get(20, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public static MainActivity launchMain() throws Exception
    {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return activity;
    }

    public static ForumAccountFragment accountFragment(MainActivity activity)
    {
        // This throws ClassCastException if the fragment at R.id.content is of another type.
        return (ForumAccountFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /**
     * The texts of the views with this id inside the view, in order.
     */
    public static List<String> texts(View view, int id)
    {
        // The walk is depth-first, visiting a view before its children, so the list follows layout
        // order; a matching view that is not a TextView throws ClassCastException.
        List<String> texts = new ArrayList<String>();
        if (view.getId() == id)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts.addAll(texts(((ViewGroup) view).getChildAt(i), id));
        }
        return texts;
    }

    public static void clickRow(View card, String label)
    {
        // The card must be a ViewGroup whose direct children are the rows; every child whose
        // row_label texts include the label is clicked, not only the first, and no match clicks
        // nothing.
        ViewGroup rows = (ViewGroup) card;
        for (int i = 0; i < rows.getChildCount(); i++)
        {
            if (texts(rows.getChildAt(i), R.id.row_label).contains(label))
                rows.getChildAt(i).performClick();
        }
    }
}
