/*
 * Builds the main screen: on create it tints the action bar from the theme, fills the drawer with
 * one two-line row per forum module and puts a ForumAccountFragment for the first module into the
 * content area. Tapping a drawer row swaps in a fragment for that module and closes the drawer.
 * The shown module's id is kept in moduleId so that, when a sign-in or sign-up screen returns
 * RESULT_OK, the drawer is rebuilt and the same module is shown again with a new fragment.
 */
package com.wellaren.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.wellaren.context.ApplicationContext;
import com.wellaren.entity.forum.ForumModule;
import com.wellaren.fragment.forum.ForumAccountFragment;
import com.smart.upzkfucoldyywngwq.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The main window: the account screen of one forum module, and a navigation drawer listing the
 * forum modules, each with its signed-in user's name under its title.
 */
public final class MainActivity extends AppCompatActivity
{
    /**
     * Cast from getApplicationContext; holds the metadata, forum manager and storage that the
     * screens share.
     */
    private ApplicationContext appContext;
    private DrawerLayout drawerLayout;
    private ListView drawerList;
    /**
     * Id of the module whose fragment was last put in place; 0 until showModule first runs.
     */
    private long moduleId;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        appContext = (ApplicationContext) getApplicationContext();
        // Color.parseColor throws IllegalArgumentException on a colour string it can't read, so a
        // bad ActionBarBgColor stops the screen here.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(appContext.metadata.theme.ActionBarBgColor)));
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerList = (ListView) findViewById(R.id.drawer);
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Drawer rows are built in the order of metadata.modules, so the row position is
                // the module's index in that list.
                showModule(appContext.metadata.modules.get(position).id);
                drawerLayout.closeDrawers();
            }
        });
        refreshNavigationDrawer();
        // An empty modules list makes get(0) throw, so the metadata must name at least one module.
        showModule(appContext.metadata.modules.get(0).id);
    }

    public void refreshNavigationDrawer()
    {
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        for (ForumModule module : appContext.metadata.modules)
        {
            Map<String, String> row = new HashMap<String, String>();
            row.put("title", module.title);
            // A guest's row gets null, which SimpleAdapter shows as an empty second line.
            row.put("user", module.isSignedIn() ? module.user.userName : null);
            rows.add(row);
        }
        drawerList.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                new String[] { "title", "user" }, new int[] { android.R.id.text1, android.R.id.text2 }));
    }

    private void showModule(long id)
    {
        moduleId = id;
        Bundle arguments = new Bundle();
        arguments.putLong("ARG_MODULE_ID", id);
        ForumAccountFragment fragment = new ForumAccountFragment();
        fragment.setArguments(arguments);
        // replace drops the previous fragment, so each call gives a fresh fragment that loads its
        // module from scratch.
        getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // After a sign-in (3) or sign-up (7) the module is shown afresh, so its cards reload.
        if ((requestCode == 3 || requestCode == 7) && resultCode == RESULT_OK)
        {
            refreshNavigationDrawer();
            showModule(moduleId);
        }
    }
}
