/*
 * Walks the app's first start: the Application has initialised, the package's launcher entry
 * resolves to SplashActivity, and the splash opens LoginActivity only after more than two and at
 * most three seconds of main-looper time, then finishes. Last, the login screen shows its sign-in
 * fields.
 */
package com.bd.easytraxstandard;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.bd.easytraxstandard.activities.LoginActivity;
import com.bd.easytraxstandard.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start job: the launcher opens the splash, which opens login on a first start. */
@RunWith(RobolectricTestRunner.class)
public class StartJobTest {

    @Test
    public void firstStartShowsSplashThenLoginScreen() {
        Application app = Application.getApp();
        // A non-null analytics instance is taken as proof that the Application's onCreate has
        // already run.
        assertNotNull("Application.onCreate ran", Application.getFirebaseAnalytics());

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(launch, PackageManager.MATCH_ALL);
        assertEquals(SplashActivity.class.getName(), launchers.get(0).activityInfo.name);

        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // Robolectric's main looper moves only when told to, so idleFor advances the clock in
        // steps. The empty check in between pins the splash delay above two seconds.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertNull("the first start waits on the splash", shadowOf(app).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);

        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());

        // LoginActivity is built from the splash's own intent, so whatever extras it carries reach
        // the login screen.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertTrue(login.findViewById(R.id.email).isShown());
        assertTrue(login.findViewById(R.id.password).isShown());
        assertTrue(login.findViewById(R.id.email_sign_in_button).isShown());
    }
}
