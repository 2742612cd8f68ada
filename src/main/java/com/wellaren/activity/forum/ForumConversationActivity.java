package com.wellaren.activity.forum;

import android.support.v7.app.AppCompatActivity;

/**
 * A screen whose content is not part of this program yet; its title is its label.
 */
public final class ForumConversationActivity extends AppCompatActivity
{
}
