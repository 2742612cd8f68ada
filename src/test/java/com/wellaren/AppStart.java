/*
 * Reads the port from the first module's url and starts the forum server there with the JSON file,
 * so the app's network calls reach it. The launcher intent names the main activity's class, which
 * is built through setup and then settled; the decor view's shown texts are printed depth-first
 * and the view is drawn into a bitmap saved as PNG. NATIVE graphics mode is what makes drawing
 * give real pixels.
 */
package com.wellaren;

import static com.wellaren.fragment.forum.ForumTestSupport.app;
import static com.wellaren.fragment.forum.ForumTestSupport.settle;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import forum.ForumServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Paths;

/**
 * The start, not a test: runs the app as Android would, with Robolectric as its host. The forum
 * server stand-in serves stubs/forum-server/forum.json on the port that assets/metadata.json
 * names; MainActivity is launched through the launcher intent, the texts it shows are printed and
 * the screen is written to target/screenshots/main.png. Run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
public class AppStart
{
    @Test
    public void start() throws Exception
    {
        // Uri.getPort gives -1 when the url names no port, so the metadata url must carry one.
        int port = Uri.parse(app().metadata.modules.get(0).url).getPort();
        ForumServer.start(Paths.get("stubs/forum-server/forum.json"), port);
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        // The class comes from the manifest's launcher entry rather than being named here, so the
        // run starts whatever Android would start.
        Class<? extends Activity> main = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        // setup drives the activity through create, start and resume, and the launcher intent is
        // what its getIntent returns.
        Activity activity = Robolectric.buildActivity(main, launcher).setup().get();
        settle();

        View screen = activity.getWindow().getDecorView();
        print(screen);
        // The qualifiers ask for 411 by 731 dp at xxhdpi, three pixels per dp, so the screen is
        // 1233 by 2193 pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        new File("target/screenshots").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screenshots/main.png"))
        {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/screenshots/main.png");
    }

    private static void print(View view)
    {
        // Only shown, non-empty text views print, so hidden rows and empty labels stay out;
        // children are visited in index order, so texts print in the order the view tree holds
        // them.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0)
            System.out.println(((TextView) view).getText());
        if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
        }
    }
}
