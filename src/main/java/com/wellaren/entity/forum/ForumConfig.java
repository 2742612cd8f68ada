/*
 * Gson fills these strings from the server's config answer; ForumModule turns them into booleans
 * by comparing with "1".
 */
package com.wellaren.entity.forum;

/**
 * The forum's flags, each "1" or "0".
 */
public final class ForumConfig
{
    public String inAppRegistration;
    public String guestWhosOnline;
    public String guestSearch;
    public String closed;
    public String message;
    public String conversation;
}
