/*
 * Gson fills it, with T set by the parameterized type ForumManager builds.
 */
package com.wellaren.forum.api;

/**
 * A forum server's answer: success, its message and, on success, its data.
 */
public final class ApiResult<T>
{
    public boolean success;
    public String message;
    public T data;
}
