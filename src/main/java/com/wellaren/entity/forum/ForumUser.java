/*
 * Holds a forum user's id, name and avatar url, all as strings.
 */
package com.wellaren.entity.forum;

public final class ForumUser
{
    public String userId;
    public String userName;
    public String avatarUrl;
}
