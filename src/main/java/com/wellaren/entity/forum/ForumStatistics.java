/*
 * Gson reads this as the data of the statistics answer, one field per count.
 */
package com.wellaren.entity.forum;

/**
 * The forum's counts; a count the server leaves out stays null.
 */
public final class ForumStatistics
{
    public Integer totalThreads;
    public Integer totalPosts;
    public Integer totalMembers;
    public Integer activeMembers;
    public Integer totalOnline;
    public Integer guestOnline;
}
