/*
 * Shows a splash screen, then opens the login screen or the main screen depending on a saved login
 * flag. On the first launch it records that launch, waits three seconds and applies the saved
 * locale to the app resources before moving on. Later launches move on at once without touching
 * the locale.
 */
package com.bd.easytraxstandard.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;

import androidx.appcompat.app.AppCompatActivity;

import com.bd.easytraxstandard.Application;
import com.bd.easytraxstandard.R;
import com.bd.easytraxstandard.sharedPrefs.MainPrefs;
import com.bd.easytraxstandard.sharedPrefs.SettingsPrefs;

import java.util.Locale;

public class SplashActivity extends AppCompatActivity {

    MainPrefs mainPrefs = new MainPrefs(Application.getApp(),"main_pref");
    /**
     * Bound to the looper of the thread that builds the activity, and kept in a field so onDestroy
     * can cancel the delayed step.
     */
    private final Handler handler = new Handler();

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // An empty value marks the first launch. It is set to "no" right away, so the delayed
        // locale step runs only once.
        if (mainPrefs.getData("IS_FIRST_TIME").equals("")) {
            mainPrefs.setData("IS_FIRST_TIME", "no");
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    SettingsPrefs settingsPrefs = new SettingsPrefs(Application.getApp());

                    Resources res = getResources();
                    DisplayMetrics dm = res.getDisplayMetrics();
                    Configuration conf = res.getConfiguration();

                    // setLocale is used from API 17; older versions assign the locale field
                    // directly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        conf.setLocale(new Locale(settingsPrefs.getLOCALE()));
                    } else {
                        conf.locale = new Locale(settingsPrefs.getLOCALE());
                    }
                    res.updateConfiguration(conf, dm);
                    proceedForward();
                }
            }, 3000);
        }else {
            proceedForward();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The splash is left during the delay: the next screen is not opened.
        handler.removeCallbacksAndMessages(null);
    }

    private void proceedForward() {
        // Boolean.valueOf treats only "true", in any letter case, as true, so an empty or unknown
        // flag leads to login. Both branches call finish() to keep the splash out of the back
        // stack.
        if (!Boolean.valueOf(mainPrefs.getData("is_logged_in"))) {
            Intent intent = new Intent(Application.getApp(), LoginActivity.class);
            startActivity(intent);
            finish();
        } else {
            Intent intent = new Intent(Application.getApp(), MainActivity.class);
            startActivity(intent);
            finish();
        }
    }
}
