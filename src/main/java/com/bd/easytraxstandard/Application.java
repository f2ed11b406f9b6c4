/*
 * Sets up process-wide state once, when the app process starts. onCreate stores this instance for
 * the static getters, turns on vector resources for compat views, starts Firebase Analytics
 * collection and initialises the Places client with the api_key string. Any caller that runs
 * before onCreate gets null from the static getters.
 */
package com.bd.easytraxstandard;

import android.content.Context;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDexApplication;

import com.google.android.libraries.places.api.Places;
import com.google.firebase.analytics.FirebaseAnalytics;

public class Application extends MultiDexApplication {
    private static final String TAG = "Application";

    private static Application app;

    private static FirebaseAnalytics firebaseAnalytics;

    public static synchronized Application getApp() {
        return app;
    }

    public static FirebaseAnalytics getFirebaseAnalytics(){
        return firebaseAnalytics;
    }

    public static Context getContext() {
        return app;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so that getApp and getContext return this instance to anything the later
        // setup steps trigger.
        app = this;
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        firebaseAnalytics.setAnalyticsCollectionEnabled(true);
        Places.initializeWithNewPlacesApiEnabled(this, getString(R.string.api_key));

    }
}
