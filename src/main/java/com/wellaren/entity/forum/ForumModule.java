/*
 * Holds one forum's identity, its loaded server config and its signed-in user, and answers feature
 * checks from them.
 */
package com.wellaren.entity.forum;

/**
 * A forum of the app: id, title and url come from the metadata; config and user are loaded from
 * the forum server.
 */
public final class ForumModule
{
    public long id;
    public String title;
    public String url;
    public ForumConfig config;
    public ForumUser user;

    public boolean isSignedIn()
    {
        return user != null;
    }

    public boolean isGuestSearchEnabled()
    {
        // A config not loaded yet counts as every feature off; "0", null or any text but "1" also
        // gives false.
        return config != null && "1".equals(config.guestSearch);
    }

    public boolean isClosed()
    {
        return config != null && "1".equals(config.closed);
    }

    public boolean isMessageEnabled()
    {
        return config != null && "1".equals(config.message);
    }

    public boolean isConversationEnabled()
    {
        return config != null && "1".equals(config.conversation);
    }
}
