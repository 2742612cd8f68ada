/*
 * Runs once per process before any screen: it initialises Fresco, reads the metadata JSON from
 * assets with Gson, and then builds the ForumManager over the metadata's module list and the
 * ForumStorage. Screens reach these shared objects by casting getApplicationContext().
 */
package com.wellaren.context;

import android.app.Application;
import android.content.Intent;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.gson.Gson;
import com.wellaren.entity.Metadata;
import com.wellaren.manager.ForumManager;
import com.wellaren.manager.ForumStorage;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * The application: starts Fresco, reads assets/metadata.json and holds the forum manager and
 * storage over its modules.
 */
public class ApplicationContext extends Application
{
    public Metadata metadata;
    public ForumManager forumManager;
    public ForumStorage forumStorage;

    @Override
    public void onCreate()
    {
        super.onCreate();
        Fresco.initialize(this);
        try (Reader reader = new InputStreamReader(getAssets().open("metadata.json"), "UTF-8"))
        {
            metadata = new Gson().fromJson(reader, Metadata.class);
        }
        catch (IOException e)
        {
            // Without metadata no screen can start, so a read failure stops the app at launch with
            // the IOException as cause.
            throw new IllegalStateException("assets/metadata.json can't be read", e);
        }
        // The manager keeps this very list, so config and users it loads into modules are seen
        // through metadata.modules as well.
        forumManager = new ForumManager(metadata.modules);
        forumStorage = new ForumStorage(this);
    }

    @Override
    public void startActivity(Intent intent)
    {
        // Screens are started from this non-activity context, which needs a task of their own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        super.startActivity(intent);
    }
}
