/*
 * Sends lock, unlock or typed commands for one device after user confirmation and a password
 * check. onCreate reads the imei, SIM number and the lock and unlock commands from the intent. The
 * lock and unlock buttons are made visible and wired only when both commands are non-empty. Lock
 * and unlock pass through a yes/no dialog and then the password dialog, while a typed command goes
 * straight to the password dialog. A matching password starts SendCommand with the imei and
 * command on the thread pool. Its callbacks open a result dialog whose color, icon and text show
 * success or failure.
 */
package com.bd.easytraxstandard.activities;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.bd.easytraxstandard.R;
import com.bd.easytraxstandard.asyncktask.SendCommand;
import com.bd.easytraxstandard.callbacks.OnCommandSentListener;
import com.bd.easytraxstandard.sharedPrefs.LoginSettings;
import com.bd.easytraxstandard.sharedPrefs.SettingsPrefs;

/**
 * This Activity Class is responsible for locking and unlocking device
 */
public class LockActivity extends AppCompatActivity {

    private static final String TAG = "LockActivity";
    private final Context context = this;
    private Toolbar toolbar;
    /**
     * lock_cmd and unlock_cmd may be trimmed in onCreate after the listeners are set. The
     * listeners read these fields at click time, so they send the trimmed values.
     */
    private String lock_cmd = "", unlock_cmd = "", imei;
    private SettingsPrefs settingsPrefs;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        settingsPrefs = new SettingsPrefs(context);

        final LinearLayout lockBtn = findViewById(R.id.engine_lock_btn);
        final LinearLayout unlockBtn = findViewById(R.id.engine_unlock_btn);
        final TextView statusTextView = findViewById(R.id.statusText);
        final TextView deviceNameTextView = findViewById(R.id.device_name_text);
        TextView deviceImeiTextView = findViewById(R.id.deviceImei_text);

        final String sim_number = getIntent().getStringExtra("sim_number");
        lock_cmd = getIntent().getStringExtra("lock_cmd");
        unlock_cmd = getIntent().getStringExtra("unlock_cmd");
        imei = getIntent().getStringExtra("imei");
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        deviceImeiTextView.setText(imei);
        deviceNameTextView.setText(getIntent().getStringExtra("name"));

        // Reaching the else branch guarantees both commands are non-empty, so the charAt(length -
        // 1) checks below always have a character to read.
        if (lock_cmd.equals("") || unlock_cmd.equals("")) {
            statusTextView.setText(R.string.device_not_supported);
            statusTextView.setTextColor(ContextCompat.getColor(context, R.color.colorUnsuccessful));
        }else {
            Log.i("Sim Number", unlock_cmd+lock_cmd+sim_number);
            // The supported text is followed directly by the SIM number, with no separator added
            // here.
            statusTextView.setText(String.format("%s%s", getString(R.string.device_supported), sim_number));
            statusTextView.setTextColor(ContextCompat.getColor(context, R.color.colorSuccessful));
            lockBtn.setVisibility(View.VISIBLE);

            // Lock goes to the confirmation dialog rather than straight to sending.
            lockBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    showDialog(R.string.lock_lock_by_gprs,"lock",lock_cmd);

                }
            });
            unlockBtn.setVisibility(View.VISIBLE);

            unlockBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    showDialog(R.string.lock_unlock_by_gprs,"unlock",unlock_cmd);


                }
            });

           //getting rid of trailing + that is attached with few commands for locking and unlocking
            if (lock_cmd.charAt(lock_cmd.length() - 1) == '+' && unlock_cmd.charAt(unlock_cmd.length() - 1) == '+') {
                // Both commands are trimmed together, each losing one trailing '+'. If only one of
                // them ends with '+', neither is changed.
                lock_cmd = lock_cmd.substring(0, lock_cmd.length() - 1);
                unlock_cmd = unlock_cmd.substring(0, unlock_cmd.length() - 1);
            }


        }

        EditText custom_commandEditText = findViewById(R.id.custom_command_EditText);
        final Button send_btn = findViewById(R.id.send_Button);
        send_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                String commandStr = custom_commandEditText.getText().toString();
                // Only an exactly empty string is rejected. Text made only of spaces is passed on.
                if (commandStr.equals("")) {
                    Toast.makeText(context, "Command Cannot be empty", Toast.LENGTH_SHORT).show();
                } else {
                    // The field is cleared before the password dialog opens, so cancelling that
                    // dialog means the command must be typed again.
                    custom_commandEditText.setText("");

                    verifyPassword(commandStr);
                }
            }
        });


    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Lets the window draw the system bar backgrounds. The flag exists only from Lollipop on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
    }


    //dialog to get confirmation from user before sending the command
    private void verifyPassword(final String msg) {
        // Builds a new dialog on each call. The typed password is compared with the one
        // LoginSettings returns.
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.verify_password_dialog);
        final EditText pswdEditText = dialog.findViewById(R.id.pswd_editText);
        TextView ok_btn = dialog.findViewById(R.id.ok_btn);
        TextView cancel_btn = dialog.findViewById(R.id.cancel_btn);


        ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                LoginSettings loginSettings = new LoginSettings(context);
                String pswd = loginSettings.getPSWD();
                String pswdET = pswdEditText.getText().toString();
                // On a mismatch the dialog stays open with an error on the field, so the user can
                // retry without reopening it.
                if (!pswd.equals(pswdET)) {
                    pswdEditText.setError(getResources().getString(R.string.pswd_not_matched));
                } else {

                    // SendCommand receives the imei and then the command. Success shows a
                    // green-style "Successfully Executed" dialog with no description, and failure
                    // shows "Unsuccessful" with "Try Again Later".
                    new SendCommand(new OnCommandSentListener() {
                        @Override
                        public void onCommandSent() {

                            showCmdSentDialog(ContextCompat.getColor(context, R.color.colorSuccessful), ContextCompat.getDrawable(context, R.drawable.ic_done), "Successfully Executed", "");

                        }

                        @Override
                        public void onCommandFailed() {
                            showCmdSentDialog(ContextCompat.getColor(context, R.color.colorUnsuccessful), ContextCompat.getDrawable(context, R.drawable.ic_close), "Unsuccessful", "Try Again Later");
                        }
                    }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, imei, msg);

                    // The dialog is dismissed right after the send starts, without waiting for the
                    // result; the outcome is shown later in a separate dialog through the
                    // callbacks, unless the screen has been left by then.
                    dialog.dismiss();
                }


            }
        });

        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.dismiss();

            }
        });

        dialog.show();

    }

    //Dialog that asks user to confirm locking and unlocking
    private void showDialog(int msg, final String type, final String command) {
        // msg is a string resource id resolved below. The command is passed on unchanged to
        // verifyPassword.
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_alert_for_lock);

        TextView msgTextView = dialog.findViewById(R.id.msg_text);
        TextView yesButton = dialog.findViewById(R.id.yes_btn);
        TextView noButton = dialog.findViewById(R.id.no_btn);

        msgTextView.setText(getResources().getString(msg));

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Opens the password dialog before closing this confirmation. A lock or unlock
                // command reaches SendCommand only through verifyPassword.
                verifyPassword(command);

                dialog.dismiss();
            }
        });

        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();

    }

    //Shows if the command sent was successful or not.
    private void showCmdSentDialog(int color, Drawable drawable, String status, String desc) {
        // A result that arrives after the user left the screen has no window to show in.
        if (isFinishing() || isDestroyed()) return;
        // Each result opens its own new dialog, so two quick sends can stack two dialogs.
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_cmd_snt);

        RelativeLayout topLayout = dialog.findViewById(R.id.top_layout);
        topLayout.setBackgroundColor(color);

        ImageView imageView = dialog.findViewById(R.id.img);
        imageView.setImageDrawable(drawable);

        TextView statusTextView = dialog.findViewById(R.id.status_text_view);
        statusTextView.setText(status);
        statusTextView.setTextColor(color);


        TextView descTextView = dialog.findViewById(R.id.desc_text_view);
        // An empty description hides its line. Only the failure path passes a non-empty one.
        if (desc.isEmpty()){
            descTextView.setVisibility(View.GONE);
        }
        descTextView.setText(desc);


        ImageButton closebtn = dialog.findViewById(R.id.close_btn);
        closebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();

    }


}
