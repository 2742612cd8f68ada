/*
 * Reads the user name and password when the button is tapped and sends them to the module's forum
 * server on BackgroundTask's single worker thread. The answer comes back on the UI thread, where a
 * failure shows a toast and a success writes the user to ForumStorage, the ForumModule and the
 * ForumManager before finishing. Its RESULT_OK is what makes MainActivity, which handles request
 * code 3, rebuild its drawer and module.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.wellaren.context.ApplicationContext;
import com.wellaren.entity.forum.ForumModule;
import com.wellaren.entity.forum.ForumUser;
import com.wellaren.forum.api.ApiResult;
import com.wellaren.helper.LogHelper;
import com.wellaren.util.BackgroundTask;
import com.smart.upzkfucoldyywngwq.R;

/**
 * Signs in to the forum module in ARG_MODULE_ID. On success the user is stored and held by the
 * module and the manager, and the screen finishes with RESULT_OK; a refusal shows the server's
 * message and the screen stays.
 */
public final class ForumSignInActivity extends AppCompatActivity
{
    private ApplicationContext appContext;
    private ForumModule module;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forum_sign_in);
        appContext = (ApplicationContext) getApplicationContext();
        // A missing ARG_MODULE_ID extra reads as 0, and getForumModule gives null when no module
        // has that id.
        module = appContext.forumManager.getForumModule(getIntent().getLongExtra("ARG_MODULE_ID", 0));
        findViewById(R.id.sign_in_button).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The fields are read at tap time; each tap queues another SignInTask behind any
                // earlier one on the single worker.
                new SignInTask(((EditText) findViewById(R.id.user_name)).getText().toString(),
                        ((EditText) findViewById(R.id.password)).getText().toString()).execute();
            }
        });
    }

    private final class SignInTask extends BackgroundTask
    {
        private final String userName;
        private final String password;

        public SignInTask(String userName, String password)
        {
            this.userName = userName;
            this.password = password;
        }

        @Override
        protected Object doInBackground()
        {
            try
            {
                // Runs off the UI thread; any exception, network failures included, is logged and
                // turned into null.
                return appContext.forumManager.signIn(module.id, userName, password);
            }
            catch (Exception e)
            {
                LogHelper.logException(e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(Object result)
        {
            ApiResult<ForumUser> signIn = (ApiResult<ForumUser>) result;
            if (signIn == null || !signIn.success)
            {
                // null means the server couldn't be reached; a refusal shows the server's own
                // message, such as for a wrong password.
                Toast.makeText(ForumSignInActivity.this, signIn == null ? getString(R.string.forum_unreachable) : signIn.message,
                        Toast.LENGTH_LONG).show();
                return;
            }
            // Stored first so the user is kept beyond this process, then held in memory by the
            // module and the manager.
            appContext.forumStorage.setUserId(module, signIn.data.userId);
            appContext.forumStorage.setUserName(module, signIn.data.userName);
            module.user = signIn.data;
            appContext.forumManager.setUser(signIn.data.userId, signIn.data.userName);
            // RESULT_OK is set before finish so the caller's onActivityResult receives it.
            setResult(RESULT_OK);
            finish();
        }
    }
}
