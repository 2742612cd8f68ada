/*
 * Keeps the app's module list, shared with the metadata, and one signed-in user id and name for
 * all modules. Each public call finds its module by id, then request sends one HTTP call to the
 * module's url plus a path and reads a JSON ApiResult with Gson. loadForum and loadAccount write
 * successful answers into the module itself, while getStatistics and signIn hand the ApiResult
 * back. setUser must run before loadAccount, which does nothing without a user id.
 */
package com.wellaren.manager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.wellaren.entity.forum.ForumConfig;
import com.wellaren.entity.forum.ForumModule;
import com.wellaren.entity.forum.ForumStatistics;
import com.wellaren.entity.forum.ForumUser;
import com.wellaren.forum.api.ApiResult;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Holds the forum modules and the signed-in user, and talks to each module's forum server at its
 * url. Every call throws on a network failure.
 */
public final class ForumManager
{
    /**
     * Public and shared by every module; ForumSignInActivity sets them through setUser after a
     * successful sign-in.
     */
    public String userId;
    public String userName;
    private final List<ForumModule> modules;
    private final Gson gson = new Gson();

    public ForumManager(List<ForumModule> modules)
    {
        this.modules = modules;
    }

    /**
     * Linear search; with duplicate ids the first module wins, and an unknown id gives null.
     */
    public ForumModule getForumModule(long id)
    {
        for (ForumModule module : modules)
        {
            if (module.id == id)
                return module;
        }
        return null;
    }

    public boolean hasUser()
    {
        return userId != null;
    }

    public void setUser(String userId, String userName)
    {
        this.userId = userId;
        this.userName = userName;
    }

    /**
     * A refused answer leaves any config already loaded in place; only success replaces it.
     */
    public void loadForum(long id) throws IOException
    {
        ForumModule module = getForumModule(id);
        ApiResult<ForumConfig> result = request(module.url + "/config", null, ForumConfig.class);
        if (result.success)
            module.config = result.data;
    }

    /**
     * Loads the manager's user into the module; without a user id nothing is loaded.
     */
    public void loadAccount(long id) throws IOException
    {
        if (userId == null)
            return;
        ForumModule module = getForumModule(id);
        // The id is form-encoded, so a user id "a b" gives the path /account?userId=a+b.
        ApiResult<ForumUser> result = request(module.url + "/account?userId=" + URLEncoder.encode(userId, "UTF-8"), null, ForumUser.class);
        if (result.success)
            module.user = result.data;
    }

    /**
     * Refusals come back to the caller as an ApiResult with success false rather than as an
     * exception.
     */
    public ApiResult<ForumStatistics> getStatistics(long id) throws IOException
    {
        return request(getForumModule(id).url + "/statistics", null, ForumStatistics.class);
    }

    public ApiResult<ForumUser> signIn(long id, String userName, String password) throws IOException
    {
        // Both values are form-encoded, so user alice with password a&b gives
        // "userName=alice&password=a%26b".
        String form = "userName=" + URLEncoder.encode(userName, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8");
        return request(getForumModule(id).url + "/signin", form, ForumUser.class);
    }

    /**
     * Forgets the module's loaded config and user; false when there is no such module.
     */
    public boolean clearCache(long id)
    {
        ForumModule module = getForumModule(id);
        if (module == null)
            return false;
        module.config = null;
        module.user = null;
        return true;
    }

    /**
     * GETs the url, or POSTs the form when there is one, and reads the answer's data as dataType.
     */
    private <T> ApiResult<T> request(String url, String form, Type dataType) throws IOException
    {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Each timeout is 10000 ms, ten seconds; a server that doesn't connect or answer in time
        // surfaces as an IOException.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try
        {
            if (form != null)
            {
                // Turning on output makes HttpURLConnection send a POST instead of a GET; the body
                // is written before the answer is read.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream())
                {
                    out.write(form.getBytes("UTF-8"));
                }
            }
            // For an HTTP error status getInputStream throws, so such answers reach the caller as
            // an IOException rather than as an ApiResult.
            try (InputStream in = connection.getInputStream())
            {
                return gson.fromJson(new InputStreamReader(in, "UTF-8"), TypeToken.getParameterized(ApiResult.class, dataType).getType());
            }
        }
        finally
        {
            // Runs on success and on every throw, releasing the connection either way.
            connection.disconnect();
        }
    }
}
