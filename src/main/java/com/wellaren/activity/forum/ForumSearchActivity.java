/*
 * Sets the screen's title from the starting intent's ARG_SEARCH_QUERY string extra once the base
 * creation has run, and shows nothing else.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * A screen whose content is not part of this program yet; its title is the search query.
 */
public final class ForumSearchActivity extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("ARG_SEARCH_QUERY"));
    }
}
