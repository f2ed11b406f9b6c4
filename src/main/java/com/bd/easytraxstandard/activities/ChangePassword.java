/*
 * Lets the user change the account password. A click on save checks the form against the password
 * stored in LoginSettings, then sends the change to the server with ChangeSettingsTask. The
 * callback keeps the stored password in step with the server: it is replaced only when the server
 * answers "OK", after which MainActivity opens and this screen closes.
 */
package com.bd.easytraxstandard.activities;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bd.easytraxstandard.R;
import com.bd.easytraxstandard.asyncktask.ChangeSettingsTask;
import com.bd.easytraxstandard.callbacks.OnSettingsChanged;
import com.bd.easytraxstandard.sharedPrefs.LoginSettings;

public class ChangePassword extends AppCompatActivity {
    private static final String TAG = "ChangePassword";
    EditText oldpassEditText, newpassEditText, retypePassEditText;
    Button savePasswordButton;
    private Context context;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        context = this;
        oldpassEditText = findViewById(R.id.old_password_edittext);
        newpassEditText = findViewById(R.id.new_passowrd_edittext);
        retypePassEditText = findViewById(R.id.retype_password_edittext);
        savePasswordButton = findViewById(R.id.save_button);

        // Created once, but getPSWD is read on each click, so the check uses whatever password is
        // stored at that moment.
        final LoginSettings loginSettings = new LoginSettings(this);

        savePasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String old_pswd = oldpassEditText.getText().toString();
                String new_pswd = newpassEditText.getText().toString();
                String reType_pswd = retypePassEditText.getText().toString();

                // The checks run in order and stop at the first failure, with the error shown on
                // the matching field. A wrong old password is reported before anything else. The
                // new password "123" fails the length check even if the retyped value matches, and
                // "123456" passes the length check but is rejected as too common.
                if (!old_pswd.equals(loginSettings.getPSWD())) {
                    oldpassEditText.setError("Check Old Password");
                    return;
                } else if (new_pswd.length() < 4) {
                    newpassEditText.setError("Password too short");
                    return;
                } else if (new_pswd.equals("123456") || new_pswd.equals("888888") || new_pswd.equals("1234567890")) {
                    newpassEditText.setError("Choose another password");
                    return;
                } else if (!new_pswd.equals(reType_pswd)) {
                    retypePassEditText.setError("Password Doesn't Match");
                    return;
                }
                changePassword(old_pswd, new_pswd);
            }
        });
    }

    private void changePassword(final String old_password, final String new_pass) {
        // The callback's result string decides the outcome. "OK" means the change went through.
        // "ERROR_INCORRECT_PASSWORD" means the server rejected the old password. Any other value
        // asks the user to log in again. settingsChangedFailed shows the error text it receives.
        ChangeSettingsTask changeSettingsTask = new ChangeSettingsTask(context, new OnSettingsChanged() {
            @Override
            public void settingsChangedSuccessfully(String result) {
                if (result.equals("OK")) {
                    Toast.makeText(context, getString(R.string.pswd_changed), Toast.LENGTH_SHORT).show();
                    LoginSettings loginSettings = new LoginSettings(context);
                    // The local copy changes only after the server confirms, so the next
                    // old-password check compares against the password the server now holds.
                    loginSettings.setPSWD(new_pass);
                    Intent intent = new Intent(context, MainActivity.class);
                    startActivity(intent);
                    finish();
                } else if (result.equals("ERROR_INCORRECT_PASSWORD")) {
                    Toast.makeText(context, getString(R.string.incorrect_pswd), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, getString(R.string.relogin_toast), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void settingsChangedFailed(String error) {
                Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
            }
        }, old_password, new_pass, "");

        changeSettingsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);// to RUN  multiple async tasks in parallel.
    }
}
