/*
 * Runs work off the UI thread and hands its result back to it. Because EXECUTOR has one thread and
 * an unbounded queue, a task waits behind every earlier one and is never rejected; the tests count
 * its tasks with getTaskCount.
 */
package com.wellaren.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Like AsyncTask without parameters: execute() runs onPreExecute on the UI thread, doInBackground
 * off it, then onPostExecute with its result on the UI thread.
 */
public abstract class BackgroundTask
{
    public enum Status
    {
        PENDING, RUNNING, FINISHED
    }

    /**
     * Runs the tasks' doInBackground one at a time, in the order they were started.
     */
    public static final ThreadPoolExecutor EXECUTOR = new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

    /**
     * Set on the UI thread: RUNNING as execute starts, FINISHED only after onPostExecute returns,
     * so it still reads RUNNING inside onPostExecute.
     */
    public Status status = Status.PENDING;

    public final void execute()
    {
        status = Status.RUNNING;
        onPreExecute();
        // Bound to the main looper, so onPostExecute runs on the UI thread whichever thread called
        // execute.
        final Handler handler = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(new Runnable()
        {
            @Override
            public void run()
            {
                // Runs on the executor's one thread; the result is held final for the posted
                // runnable.
                final Object result = doInBackground();
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        onPostExecute(result);
                        status = Status.FINISHED;
                    }
                });
            }
        });
    }

    protected void onPreExecute()
    {
    }

    protected abstract Object doInBackground();

    protected void onPostExecute(Object result)
    {
    }

    protected void onCancelled()
    {
    }
}
