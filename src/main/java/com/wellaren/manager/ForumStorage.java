/*
 * Stores each module's user id and name in the private "forum" SharedPreferences file, under keys
 * made from the module's id. ForumSignInActivity writes both after a sign-in; a get gives null for
 * a module with nothing stored.
 */
package com.wellaren.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellaren.entity.forum.ForumModule;

/**
 * Keeps the signed-in user's id and name for each forum module; null removes the value.
 */
public final class ForumStorage
{
    private final SharedPreferences preferences;

    public ForumStorage(Context context)
    {
        preferences = context.getSharedPreferences("forum", Context.MODE_PRIVATE);
    }

    public String getUserId(ForumModule module)
    {
        // Module id 1 reads the key "1.userId", so different module ids never share a key.
        return preferences.getString(module.id + ".userId", null);
    }

    public String getUserName(ForumModule module)
    {
        return preferences.getString(module.id + ".userName", null);
    }

    public void setUserId(ForumModule module, String userId)
    {
        // putString with null removes the key.
        preferences.edit().putString(module.id + ".userId", userId).apply();
    }

    public void setUserName(ForumModule module, String userName)
    {
        // apply updates the in-memory values at once and writes to disk later, so a get right
        // after sees the new name.
        preferences.edit().putString(module.id + ".userName", userName).apply();
    }
}
