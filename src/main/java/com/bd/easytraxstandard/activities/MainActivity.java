/*
 * Hosts the app's four main tabs in a ViewPager bound to a curved bottom navigation bar, and
 * drives background data loading for them. On create it subscribes to push topics if enabled,
 * checks device expiry, loads settings and then objects when online, requests permissions and may
 * show a weekly referral popup. A handler reruns the object fetch every ten seconds between
 * onStart and onStop. Each fetch result is announced by a local broadcast. The remaining public
 * methods log an analytics event and then open a feature screen.
 */
package com.bd.easytraxstandard.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.bd.easytraxstandard.Application;
import com.bd.easytraxstandard.R;
import com.bd.easytraxstandard.adapters.MainViewPagerAdapter;
import com.bd.easytraxstandard.asyncktask.CheckExpiryTask;
import com.bd.easytraxstandard.asyncktask.FetchFnObject;
import com.bd.easytraxstandard.asyncktask.FetchFnSettings;
import com.bd.easytraxstandard.callbacks.OnDataLoadedListener;
import com.bd.easytraxstandard.callbacks.OnExpiredDevicesCheckedListener;
import com.bd.easytraxstandard.custom_ui.CurvedBottomNavigationView;
import com.bd.easytraxstandard.fragments.HomeMapFragment;
import com.bd.easytraxstandard.fragments.NotificationsFragment;
import com.bd.easytraxstandard.fragments.VehicleListFragment;
import com.bd.easytraxstandard.fragments.more_fragment.MoreFragment;
import com.bd.easytraxstandard.helpers.Helper;
import com.bd.easytraxstandard.mvp.chat.ChatActivity;
import com.bd.easytraxstandard.mvp.maintenance.MaintenanceActivity;
import com.bd.easytraxstandard.mvp.referal.ReferalActivity;
import com.bd.easytraxstandard.mvp.task.TaskActivity;
import com.bd.easytraxstandard.mvp.task_images.TaskImagesActivity;
import com.bd.easytraxstandard.receivers.ConnectivityReceiver;
import com.bd.easytraxstandard.sharedPrefs.LoginSettings;
import com.bd.easytraxstandard.sharedPrefs.MainPrefs;
import com.bd.easytraxstandard.sharedPrefs.SettingsPrefs;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.messaging.FirebaseMessaging;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class MainActivity extends AppCompatActivity {
    private static final String TAG = "MainActivity";
    private Context context;
    ProgressDialog progressDialog;
    private CurvedBottomNavigationView bnv;

    /**
     * Created in onCreate; onStart posts the refresh runnable and onStop removes it, so refreshing
     * only runs while the activity is started.
     */
    Handler autoRefreshHandler;
    /**
     * Each run fetches objects when connected, or shows the connectivity dialog, then reschedules
     * itself 10000 ms later, so one post starts a loop that only removeCallbacks ends. It reads
     * the activity field, which onCreate sets before onStart can run.
     */
    Runnable autoRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (ConnectivityReceiver.isConnected()) {
                fetchFnObjects();
            } else Helper.showConnectivityErrorDialog(activity);
            autoRefreshHandler.postDelayed(autoRefreshRunnable, 10000);
        }
    };

    /**
     * dialog holds the latest expiry dialog and referDialog the latest referral popup; onDestroy
     * cancels whichever is still showing.
     */
    private Dialog dialog, referDialog;
    private LoginSettings loginSettings;
    public Toolbar toolbar, mToolbar;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
    }

    @Override
    public void onAttachFragment(@NonNull Fragment fragment) {
        super.onAttachFragment(fragment);
        // Each fragment attach copies the current toolbar reference into the public mToolbar
        // field.
        mToolbar = toolbar;
    }

    /**
     * Returns false as soon as any listed permission is not granted; a null activity, a null array
     * or an empty array all yield true.
     */
    private static boolean hasPermissions(Activity activity, String... permissions) {
        if (activity != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED
                        || (ActivityCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_DENIED
                        && ActivityCompat.shouldShowRequestPermissionRationale(activity, permission))) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * All five are requested together in one call by checkPermissionsAndLaunch, under request code
     * PERMISSIONS_REQUEST.
     */
    private final String[] mPermissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.ACCESS_WIFI_STATE
    };
    private final int PERMISSIONS_REQUEST = 1337;
    private Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // context and activity both refer to this activity; the refresh runnable, dialogs and
        // click handlers read them, so they are set first.
        context = this;
        activity = this;

        setContentView(R.layout.activity_main);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(false);
        setTitle("");

        ViewPager viewPager = findViewById(R.id.viewpager);
        bnv = findViewById(R.id.bnv);

        progressDialog = new ProgressDialog(context);

        MainPrefs mainPrefs = new MainPrefs(context, "main_pref");
        autoRefreshHandler = new Handler();

        SettingsPrefs settingsPrefs = new SettingsPrefs(context);
        loginSettings = new LoginSettings(context);
        // Subscribes to an FCM topic named by the stored notification email, and only when
        // notifications are enabled in settings.
        if (settingsPrefs.getISNOTIFICATION()) {
            Log.i("Notification", "Turning On " + loginSettings.getEmailForNotification());
            FirebaseMessaging.getInstance().subscribeToTopic(loginSettings.getEmailForNotification());
        }

        // Writes the string "true" under app_first_time in the main_pref store each time the main
        // screen is created.
        mainPrefs.setData("app_first_time", "true");

        // The adapter must be set before the navigation bar is bound to the pager; the later
        // setupWithViewPager call's return value is what takes the item-selected listener.
        setupViewPager(viewPager);
        bnv.setupWithViewPager(viewPager);
        bnv.enableItemShiftingMode(false);
        bnv.enableShiftingMode(false);
        bnv.setupWithViewPager(viewPager)
                .setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                        // The listener only logs the title; returning true marks the tapped item
                        // as selected.
                        Log.d(TAG, "onNavigationItemSelected() called with: item = [" + item.getTitle() + "]");
                        return true;
                    }
                });

        Application.getFirebaseAnalytics().logEvent("app_opened", new Bundle());

        // Runs the expiry check on the thread pool; an empty IMEI means no expiring device, and
        // any other value opens the expiry dialog for it.
        new CheckExpiryTask(new OnExpiredDevicesCheckedListener() {
            @Override
            public void expiredDevicesFound(String imei) {
                if (!imei.equals(""))
                    showExpiryDialog(imei);
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, context);

        // Settings load only when online at startup; the object fetch then chains from the
        // settings success callback.
        if (ConnectivityReceiver.isConnected())
            fetchFnSettings();

        checkPermissionsAndLaunch();
        showReferPopup();
    }

    /**
     * Shows the referral popup on the first launch and afterwards whenever at least seven whole
     * days have passed, cycling through three card images. The stored date has no time part, so it
     * parses to midnight: saved six days ago with the clock now past 10:00 gives 6 days 10 hours,
     * which divides down to 6 and shows nothing; a day later gives 7 and the next card appears.
     */
    void showReferPopup() {
        String lastPopupDate = loginSettings.getPOPUP_DATE();
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
        // "not_set" marks that no popup has been shown yet; the first card is used and image index
        // 1 is saved.
        if (lastPopupDate.equals("not_set")) {
            showWeeklyReferDialog(R.drawable.refer_card_1);
            loginSettings.setPOPUP_DATE(sdf.format(new Date()));
            loginSettings.setPOPUP_IMAGE(1);
        } else {
            try {
                Date lastPopup = sdf.parse(lastPopupDate);
                Date now = new Date();
                // Math.abs makes a stored date in the future count the same as one in the past.
                long difference = Math.abs(lastPopup.getTime() - now.getTime());
                // Integer division by 86,400,000 ms per day drops partial days, so 7.9 days
                // becomes 7.
                long differenceDates = difference / (24 * 60 * 60 * 1000);
                if (differenceDates >= 7) {
                    // Stored index 1 shows card 2 and saves 2, index 2 shows card 3 and saves 3,
                    // index 3 shows card 1 and saves 1; any other value shows card 1 and leaves
                    // the index unchanged.
                    int popUpImage = loginSettings.getPOPUP_IMAGE();
                    int imageDrawable;
                    if (popUpImage == 1) {
                        imageDrawable = R.drawable.refer_card_2;
                        loginSettings.setPOPUP_IMAGE(2);
                    } else if (popUpImage == 2) {
                        imageDrawable = R.drawable.refer_card_3;
                        loginSettings.setPOPUP_IMAGE(3);
                    } else
                        imageDrawable = R.drawable.refer_card_1;

                    if (popUpImage == 3)
                        loginSettings.setPOPUP_IMAGE(1);
                    showWeeklyReferDialog(imageDrawable);
                    loginSettings.setPOPUP_DATE(sdf.format(new Date()));
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * This is a local dialog, not the field dialog; it is also kept in referDialog so onDestroy
     * cancels it. "Know more" opens the referral screen without dismissing the popup.
     */
    private void showWeeklyReferDialog(int image) {
        final Dialog dialog = new Dialog(context);
        referDialog = dialog;
        dialog.setContentView(R.layout.dialog_refer_popup);

        ImageView refer_img = dialog.findViewById(R.id.refer_img);
        TextView knowMore = dialog.findViewById(R.id.know_more_btn),
                remindMe = dialog.findViewById(R.id.remind_me_btn);

        refer_img.setImageResource(image);
        remindMe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        knowMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Application.getFirebaseAnalytics().logEvent("more_refer", new Bundle());
                startActivity(new Intent(context, ReferalActivity.class));
            }
        });
        dialog.show();
    }

    /**
     * On API levels below M nothing is requested, since permissions there are granted at install
     * time.
     */
    protected void checkPermissionsAndLaunch() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!hasPermissions(this, mPermissions)) {
                ActivityCompat.requestPermissions(this, mPermissions, PERMISSIONS_REQUEST);
            } else {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                    Objects.requireNonNull(getSupportActionBar()).hide();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent lets the following onResume read the new intent's "title"
        // extra and switch to the notifications tab.
        setIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Posting with no delay triggers an immediate fetch each time the activity starts,
        // followed by one every 10 seconds.
        autoRefreshHandler.post(autoRefreshRunnable);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Removing the callback ends the loop; without it the runnable would keep fetching after
        // the activity stops.
        autoRefreshHandler.removeCallbacks(autoRefreshRunnable);
    }

    @Override
    protected void onResume() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lets the window draw the system bar backgrounds itself, so the theme's bar colors
            // apply.
            Window window = MainActivity.this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }

        // A "title" extra (a push notification tap) switches to the notifications tab, index 2.
        // The same check is repeated below through getStringExtra, which returns null when there
        // are no extras.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.getString("title") != null) {
                bnv.setCurrentItem(2);
            }
        }

        if (getIntent().getStringExtra("title") != null)
            bnv.setCurrentItem(2);

        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancelling any dialog still showing at destroy keeps it from outliving the activity's
        // window.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }
        if (referDialog != null && referDialog.isShowing()) {
            referDialog.cancel();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Builds a new dialog on each call and stores it in the dialog field, replacing any earlier
     * one; an exception while building is printed and the dialog is not shown.
     */
    private void showExpiryDialog(String imei) {
        try {
            String message = "Your device (" + imei
                    + ") will expire very soon. For Auto Renewal please pay monthly charges to avoid disconnection.";
            dialog = new Dialog(context);
            // A transparent window background leaves only the layout's own shape visible.
            if (dialog.getWindow() != null) dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.setContentView(R.layout.expriy_dialog);

            TextView textView = dialog.findViewById(R.id.message_textView);
            textView.setText(message);

            ImageView payNow = dialog.findViewById(R.id.pay_imageView);
            payNow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Application.getFirebaseAnalytics().logEvent("expiry_pay_now", new Bundle());
                    // Pay now starts the payment flow through Helper and then closes the dialog.
                    Helper.payNow(activity);
                    dialog.dismiss();
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The order sets the tab indices: 0 map, 1 vehicles, 2 notifications, 3 more. onResume relies
     * on 2.
     */
    private void setupViewPager(ViewPager viewPager) {
        List<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(new HomeMapFragment());
        fragmentList.add(new VehicleListFragment());
        fragmentList.add(new NotificationsFragment());
        fragmentList.add(new MoreFragment());
        MainViewPagerAdapter mainViewPagerAdapter = new MainViewPagerAdapter(getSupportFragmentManager(), fragmentList);
        viewPager.setAdapter(mainViewPagerAdapter);
    }

    private void fetchFnSettings() {
        // The progress dialog is shown only when the fn_settings store holds an empty "imei"
        // value; otherwise the fetch runs without it, and the message is set either way.
        MainPrefs mainPrefs = new MainPrefs(context, "fn_settings");
        if (mainPrefs.getData("imei").equals(""))
            progressDialog.show();

        progressDialog.setMessage("Fetching Settings Data");
        // Runs on the serial executor, so this task and the object fetch it starts run one after
        // another. A "stop" result ends the chain without fetching objects.
        new FetchFnSettings(new OnDataLoadedListener() {
            @Override
            public void onSuccess(String result) {
                if (!result.equals("stop"))
                    fetchFnObjects();
            }

            @Override
            public void onError(String error) {
                // On error no object fetch follows to dismiss the progress dialog, so it is
                // dismissed here.
                progressDialog.dismiss();
                Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
            }
        }).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    /**
     * Called after settings load and on every refresh tick. Each call makes a new listener with
     * its own FN_OBJECT_FETCHED intent, whose isSuccess extra is true only for a success result
     * other than "stop"; the intent is broadcast locally in every outcome and the progress dialog
     * is dismissed each time.
     */
    private void fetchFnObjects() {
        progressDialog.setMessage("Fetching Object Data");
        new FetchFnObject(new OnDataLoadedListener() {
            final Intent intent = new Intent("FN_OBJECT_FETCHED");

            @Override
            public void onSuccess(String result) {
                if (!result.equals("stop")) {
                    intent.putExtra("isSuccess", true);
                } else {
                    intent.putExtra("isSuccess", false);
                    Toast.makeText(context, "Something went wrong!", Toast.LENGTH_SHORT).show();
                }
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                progressDialog.dismiss();
            }

            @Override
            public void onError(String error) {
                intent.putExtra("isSuccess", false);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                progressDialog.dismiss();
            }
        }).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    /**
     * Each handler from here on has the public void (View) form that a layout onClick attribute
     * calls, logs one analytics event, then opens its screen.
     */
    public void payNowClicked(View view) {
        Application.getFirebaseAnalytics().logEvent("more_pay_now", new Bundle());
        Helper.payNow(activity);
    }

    public void howToPayClicked(View view) {
        Application.getFirebaseAnalytics().logEvent("more_how_to_pay", new Bundle());
        startActivity(new Intent(context, HowToPayActivity.class));
    }

    public void liveSupportClicked(View view) {
        Application.getFirebaseAnalytics().logEvent("more_live_support", new Bundle());
        startActivity(new Intent(context, LiveSupportActivity.class));
    }

    public void imageGalleryClicked(View view) {
        Application.getFirebaseAnalytics().logEvent("more_image_gallery", new Bundle());
        startActivity(new Intent(context, TaskImagesActivity.class));
    }

    public void reportsClicked(View view) {
        Application.getFirebaseAnalytics().logEvent("more_reports", new Bundle());
        startActivity(new Intent(context, ReportsActivity.class));
    }

    public void maintenanceClicked(View view) {
        Application.getFirebaseAnalytics().logEvent("more_maintenance", new Bundle());
        startActivity(new Intent(context, MaintenanceActivity.class));
    }

    public void chatClicked(View view) {
        Application.getFirebaseAnalytics().logEvent("more_chat", new Bundle());
        startActivity(new Intent(context, ChatActivity.class));
    }

    public void tasksClicked(View view) {
        Application.getFirebaseAnalytics().logEvent("more_tasks", new Bundle());
        startActivity(new Intent(context, TaskActivity.class));
    }

    public void openMyEasytrax(View view) {
        Application.getFirebaseAnalytics().logEvent("more_my_easytrax", new Bundle());
        // Opens the app link in whatever installed app handles ACTION_VIEW for it.
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse("http://applink.example/get-app"));
        startActivity(i);
    }

    public void aboutUsClicked(View view) {
        Application.getFirebaseAnalytics().logEvent("more_about_us", new Bundle());
        startActivity(new Intent(context, AboutUsActivity.class));
    }

    public void referClicked(View view) {
        Application.getFirebaseAnalytics().logEvent("more_refer", new Bundle());
        startActivity(new Intent(context, ReferalActivity.class));
    }
}
