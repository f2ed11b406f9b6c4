/*
 * Settings screen with a notification switch, shortcuts to vehicle icon choice, command history
 * and password change, two informational pages opened in a browser, and logout. onCreate captures
 * the host activity and builds the two preference wrappers. onCreateView then reads them to set up
 * the views, and its listeners keep using them. The notification switch subscribes or unsubscribes
 * from a Firebase Cloud Messaging topic and stores the new state in SettingsPrefs.
 */
package com.bd.easytraxstandard.fragments.more_fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bd.easytraxstandard.Application;
import com.bd.easytraxstandard.R;
import com.bd.easytraxstandard.activities.CommandHistory;
import com.bd.easytraxstandard.helpers.Helper;
import com.bd.easytraxstandard.sharedPrefs.LoginSettings;
import com.bd.easytraxstandard.sharedPrefs.SettingsPrefs;
import com.google.firebase.messaging.FirebaseMessaging;

public class MoreFragment extends Fragment {

    /**
     * Set in onCreate and used by the click listeners, so it holds the activity the fragment was
     * attached to when it was created.
     */
    private Activity activity;
    private SettingsPrefs settingsPrefs;
    private LoginSettings loginSettings;

    public MoreFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.activity = getActivity();
        settingsPrefs = new SettingsPrefs(activity);
        loginSettings = new LoginSettings(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_more, container, false);

        Switch notificationSwitch = view.findViewById(R.id.notification_switch);
        // Only the true case is applied; otherwise the switch keeps the state from the layout.
        // This runs before the listener is attached, so restoring the stored state does not
        // trigger a subscribe call.
        if (settingsPrefs.getISNOTIFICATION()) {
            notificationSwitch.setChecked(true);
        }

        notificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // The topic name is whatever getEmailForNotification returns, and the same
                    // value is used for unsubscribing, so both branches act on one topic.
                    FirebaseMessaging.getInstance().subscribeToTopic(loginSettings.getEmailForNotification());
                } else {
                    FirebaseMessaging.getInstance().unsubscribeFromTopic(loginSettings.getEmailForNotification());
                }
                // The preference is written as soon as the subscribe or unsubscribe call is
                // issued; the result of that call is not awaited.
                settingsPrefs.setISNOTIFICATION(isChecked);
            }
        });

        view.findViewById(R.id.chooseVehicleIconTextView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Helper.chooseVehicleIcon(activity, settingsPrefs);
            }
        });
        view.findViewById(R.id.commandHisitoryTextView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(activity, CommandHistory.class));
            }
        });
        view.findViewById(R.id.changePasswordTextView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Helper.showChangePasswordDialog(activity);
            }
        });

        view.findViewById(R.id.terms_and_conditions).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openBrowser("https://www.fleet-tracker.example/terms-conditions/");
            }
        });
        view.findViewById(R.id.privacy_policy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openBrowser("https://www.fleet-tracker.example/privacy-policy/");
            }
        });

        TextView logoutTextView = view.findViewById(R.id.logoutTextView);
        // This local variable shadows the field and is built from the application object rather
        // than from the activity.
        LoginSettings loginSettings = new LoginSettings(Application.getApp());
        // The label reads as the stored email followed by " - Logout", for example "name@host -
        // Logout".
        logoutTextView.setText(loginSettings.getEMAIL() + " - Logout");
        logoutTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Helper.logout(activity);
            }
        });

        return view;
    }

    /**
     * Sends an ACTION_VIEW intent for the URL, so the system picks the app that opens it, normally
     * a browser.
     */
    private void openBrowser(final String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

}
