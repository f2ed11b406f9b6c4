/*
 * Lets a user send a support message. The four form fields are checked in order, and once all are
 * filled they are sent with the signed-in email through SendEmailTask while a progress dialog is
 * shown. On success a confirmation dialog appears, and its OK button closes the screen. On failure
 * the progress dialog is closed and a toast is shown.
 */
package com.bd.easytraxstandard.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bd.easytraxstandard.R;
import com.bd.easytraxstandard.asyncktask.SendEmailTask;
import com.bd.easytraxstandard.callbacks.OnEmailSent;
import com.bd.easytraxstandard.sharedPrefs.LoginSettings;

public class SupportActivity extends AppCompatActivity {

    private Context context;
    private EditText nameEditText;
    private EditText phoneEditText;
    private EditText emailEditText;
    private EditText problemEditText;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);

        Button submitBtn = findViewById(R.id.submit_support_btn);
        nameEditText = findViewById(R.id.name_support_edit_text);
        phoneEditText = findViewById(R.id.phone_support_edit_text);
        emailEditText = findViewById(R.id.email_support_edit_text);
        problemEditText = findViewById(R.id.problem_support_edit_text);

        context = this;
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = nameEditText.getText().toString();
                String phone = phoneEditText.getText().toString();
                String email = emailEditText.getText().toString();
                // The sender address comes from the saved login settings, separate from the
                // contact email typed into the form.
                String fromEmail = new LoginSettings(context).getEMAIL();
                String msg = problemEditText.getText().toString();

                // Only the first empty field gets an error, and nothing is sent. Fields are
                // checked only for emptiness, not for format.
                if (name.isEmpty()) {
                    nameEditText.setError(getResources().getString(R.string.error_field_required));
                } else if (phone.isEmpty()) {
                    phoneEditText.setError(getResources().getString(R.string.error_field_required));
                } else if (email.isEmpty()) {
                    emailEditText.setError(getResources().getString(R.string.error_field_required));
                } else if (msg.isEmpty()) {
                    problemEditText.setError(getResources().getString(R.string.error_field_required));
                } else {
                    // Both task callbacks cancel this dialog before showing their result.
                    final ProgressDialog progressDialog = new ProgressDialog(context);
                    progressDialog.show();
                    progressDialog.setMessage("Sending Mail");

                    SendEmailTask emailTask = new SendEmailTask(new OnEmailSent() {
                        @Override
                        public void emailSentSuccessfully() {
                            progressDialog.cancel();
                            showDialog();
                        }

                        @Override
                        public void error() {
                            progressDialog.cancel();
                            Toast.makeText(context, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                        }
                    });
                    // The arguments are positional: name, phone, contact email, sender email,
                    // message. Keep this order in step with SendEmailTask. Plain execute uses
                    // AsyncTask's default executor.
                    String[] args = new String[]{name, phone, email, fromEmail, msg};
                    emailTask.execute(args);
                }
            }
        });
    }

    /**
     * Confirmation shown after a successful send. The cast to Activity on OK works because context
     * is set to this activity in onCreate, so OK also finishes this screen.
     */
    private void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.mail_sent);
        builder.setMessage(R.string.mail_sent_msg);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                ((Activity) context).finish();
            }
        });
        builder.show();
    }

}
