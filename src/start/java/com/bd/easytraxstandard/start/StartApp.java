/*
 * Boots the app under Robolectric from the activity that answers the launcher intent. It then
 * follows each activity that a screen starts until a screen starts none, draws that last screen
 * into a PNG and prints its visible text. It runs as a JUnit test so Robolectric can host it, and
 * it asserts nothing. settle lets background fetches land between screens, and printText walks the
 * view tree depth first.
 */
package com.bd.easytraxstandard.start;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.StandIns;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app (not a test): boots it under Robolectric from the launcher activity that the
 * manifest names, with the stand-in servers of stubs/ running, follows the screens it opens until
 * one waits for the user, saves that screen as target/start/screen.png and prints its visible text.
 * Run with: mvn -Pstart test
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // The servers must be up before any activity is built, because screens start fetching
        // during setup.
        StandIns.startIfNeeded();
        android.app.Application app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launch, PackageManager.MATCH_ALL);
        // The first launcher match is taken; a manifest with no launcher activity makes get(0)
        // throw.
        ActivityInfo info = found.get(0).activityInfo;
        Intent intent = new Intent(launch).setClassName(info.packageName, info.name);
        Activity activity = null;
        // Each pass builds the named activity through create, start and resume, lets it settle,
        // then takes the next intent it started. A null intent ends the loop, and activity then
        // holds the last screen built.
        while (intent != null) {
            // The intent must carry an explicit component, because the class is loaded by the name
            // in that component.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(type, intent).setup().get();
            settle();
            intent = shadowOf(app).getNextStartedActivity();
            System.out.println("screen: " + type.getSimpleName());
        }
        View root = activity.getWindow().getDecorView();
        // The qualifiers give a 360 by 640 dp screen at xhdpi, which is 2 px per dp, so the decor
        // view is drawn at about 720 by 1280 px.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start/screen.png");
        // Creates target/start if it does not exist yet.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + png.getAbsolutePath() + "\nvisible text:");
        printText(root);
    }

    /** Lets delayed posts and background work (AsyncTasks against the stand-ins) finish. */
    private static void settle() throws InterruptedException {
        // Twenty rounds advance the main looper by 10 s in total and sleep about 2 s of real time,
        // so results that background threads post during the sleeps run on the next idle.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
    }

    private static void printText(View view) {
        // A view that is GONE or INVISIBLE is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) return;
        // TextView covers EditText and Button as well. Non-empty text is printed as it is; an
        // empty field with a hint prints the hint in brackets instead.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof TextView && ((TextView) view).getHint() != null) {
            System.out.println("  [" + ((TextView) view).getHint() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printText(((ViewGroup) view).getChildAt(i));
        }
    }
}
