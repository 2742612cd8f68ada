/*
 * Tints the action bar from the theme and, on a first creation only, puts a
 * ForumStatisticsFragment into the window's content area with the starting intent's whole extras
 * bundle as its arguments, so ARG_MODULE_ID reaches it unchanged.
 */
package com.wellaren.activity.forum;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.wellaren.context.ApplicationContext;
import com.wellaren.fragment.forum.ForumStatisticsFragment;

/**
 * Shows the statistics of the forum module in ARG_MODULE_ID.
 */
public final class ForumStatisticsActivity extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ApplicationContext appContext = (ApplicationContext) getApplicationContext();
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(appContext.metadata.theme.ActionBarBgColor)));
        // After a recreation the fragment manager restores the earlier fragment, so a new one is
        // made only on first creation.
        if (savedInstanceState == null)
        {
            ForumStatisticsFragment fragment = new ForumStatisticsFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        }
    }
}
