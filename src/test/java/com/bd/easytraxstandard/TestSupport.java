package com.bd.easytraxstandard;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.EditText;

import com.bd.easytraxstandard.activities.LoginActivity;
import com.bd.easytraxstandard.activities.MainActivity;
import com.bd.easytraxstandard.asyncktask.FetchFnObject;
import com.bd.easytraxstandard.asyncktask.FetchFnSettings;
import com.bd.easytraxstandard.callbacks.OnDataLoadedListener;
import com.bd.easytraxstandard.sharedPrefs.SettingsPrefs;

import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import standin.StandIns;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the job tests: the stand-in servers, and waiting for the app's AsyncTasks. */
public final class TestSupport {
    public static final String USER = "user@fleet.example";
    public static final String PASSWORD = "fleet2024";

    private TestSupport() {}

    /**
     * Can be called repeatedly: the servers start only if needed, and the Firebase provider is set
     * up only while no FirebaseApp exists.
     */
    public static void servers() {
        StandIns.startIfNeeded();
        // Robolectric 4.18 installs none of the manifest's content providers, which Android creates
        // at process start; FirebaseInitProvider initialises the default FirebaseApp from the app's
        // google-services values, which MainActivity needs for FirebaseMessaging.
        if (FirebaseApp.getApps(Application.getApp()).isEmpty())
            Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.bd.easytraxstandard.firebaseinitprovider");
    }

    /** Runs the main looper until the condition holds, while background tasks run for real. */
    public static <T> T await(Supplier<T> condition) {
        // Real time, not looper time: the AsyncTasks run on real threads and need real time to
        // finish.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            // idle() runs only messages already due and leaves the looper's clock where it is, so
            // delayed posts stay pending.
            shadowOf(Looper.getMainLooper()).idle();
            T value = condition.get();
            // null and Boolean.FALSE both mean "not yet". Any other value, Boolean.TRUE included,
            // ends the wait and is returned. A condition that throws ends the wait with that
            // exception.
            if (value != null && !Boolean.FALSE.equals(value)) return value;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
        }
        fail("timed out");
        // Never reached, since fail() throws. The compiler still needs a return here.
        return null;
    }

    /** The next activity the app started, once it has started one. */
    public static Intent nextStarted() {
        // Each call consumes one started intent, so two calls wait for two separate starts.
        return await(() -> Shadows.shadowOf(Application.getApp()).getNextStartedActivity());
    }

    /** The activities the running test built; ended() destroys them. */
    static final List<ActivityController<?>> BUILT = new ArrayList<>();

    static <A extends Activity> ActivityController<A> build(Class<A> type, Intent intent) {
        ActivityController<A> built = Robolectric.buildActivity(type, intent);
        BUILT.add(built);
        return built;
    }

    /** Destroys the activities the test built, newest first, and waits until their tasks have ended. */
    static void ended() {
        while (!BUILT.isEmpty()) BUILT.remove(BUILT.size() - 1).close();
        // Waits after the destroys, so tasks the destroyed activities left running cannot deliver
        // into the next test.
        settle();
    }

    /** Signs in through LoginActivity and returns the intent of the screen it opens. */
    public static Intent signIn(String user, String password) {
        servers();
        // Not added to BUILT, so ended() never destroys this login activity.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.email)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        // Sign-in runs in the background. nextStarted waits until login has opened its next
        // screen.
        login.findViewById(R.id.email_sign_in_button).performClick();
        return nextStarted();
    }

    /**
     * Signs in, then starts the MainActivity that login opens and waits until that has fetched and
     * stored the object settings and live objects and the vehicle list has stored the device names,
     * as on a user's first start.
     */
    public static MainActivity loggedIn(String user, String password) {
        // Built from the intent login started, so MainActivity gets the same extras as after a
        // real sign-in.
        MainActivity main = build(MainActivity.class, signIn(user, password)).setup().get();
        // Waits until the stored settings text is something other than "null".
        await(() -> !new SettingsPrefs(main).getDATA().equals("null"));
        return main;
    }

    /**
     * Signs in, then runs the tasks MainActivity starts with (FetchFnSettings, then FetchFnObject),
     * so the object settings and live objects are stored as the app stores them.
     */
    public static void signedInWithObjects(String user, String password) {
        signIn(user, password);
        // An array, so the anonymous listener can set the flag that await polls.
        boolean[] stored = {false};
        OnDataLoadedListener objects = new OnDataLoadedListener() {
            @Override
            public void onSuccess(String result) {
                stored[0] = true;
            }

            @Override
            public void onError(String error) {
                // fail throws AssertionError wherever the listener is called from.
                fail(error);
            }
        };
        new FetchFnSettings(new OnDataLoadedListener() {
            @Override
            public void onSuccess(String result) {
                // FetchFnObject starts only once the settings have arrived. SERIAL_EXECUTOR runs
                // the tasks one at a time.
                new FetchFnObject(objects).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
            }

            @Override
            public void onError(String error) {
                fail(error);
            }
        }).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        // Waits for the objects only. If the settings fail, fail() throws and the objects task
        // never starts.
        await(() -> stored[0]);
    }

    /**
     * Lets the app's AsyncTasks finish and deliver their results, including tasks started from a
     * result (FetchFnSettings, then FetchFnObject): idles the main looper, without moving its clock
     * (so no timed refresh starts), until no task has run for 200 ms. Run it in @Before and @After so
     * that no fetch of one test lands in another.
     */
    public static void settle() {
        // SERIAL_EXECUTOR hands each task on to this pool, so the pool's counts cover both
        // executors.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long[] quiet = {0};
        await(() -> {
            // Idling first delivers finished results, and those may queue follow-up tasks before
            // the pool is read.
            shadowOf(Looper.getMainLooper()).idle();
            long now = System.currentTimeMillis();
            // quiet holds the time the pool was first seen idle, and goes back to 0 whenever a
            // task is active or queued. For example, idle at 1000 ms and checked at 1210 ms gives
            // 210 ≥ 200, so the tasks have settled.
            quiet[0] = pool.getActiveCount() > 0 || !pool.getQueue().isEmpty() ? 0 : quiet[0] == 0 ? now : quiet[0];
            // quiet[0] > 0 needs at least two idle polls, so one idle glimpse between two tasks is
            // not taken as settled.
            return quiet[0] > 0 && now - quiet[0] >= 200;
        });
    }

    /**
     * Moves the main looper's clock forward and runs what falls due. idleFor(0) runs only what is
     * due now.
     */
    public static void idleFor(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(seconds, TimeUnit.SECONDS);
    }
}
