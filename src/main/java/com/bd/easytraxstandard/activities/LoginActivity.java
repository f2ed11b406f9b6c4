/*
 * Runs the sign-in screen. It checks that the email and password are not empty, runs UserLoginTask
 * on the shared thread pool, and on a LOGIN_TRACKING or LOGIN_CPANEL reply stores the cookie and
 * credentials in LoginSettings before opening MainActivity or ChangePassword. The same layout also
 * holds a password-recovery panel: resetPswdBtnClicked swaps it in, onBackPressed swaps it back,
 * and recoverPswdBtnClicked checks the address with isValid before running RecoverPasswordTask and
 * showing the outcome in one reused dialog. A layout listener hides the extra-options strip while
 * the soft keyboard takes more than 15% of the screen height.
 */
package com.bd.easytraxstandard.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.bd.easytraxstandard.Application;
import com.bd.easytraxstandard.R;
import com.bd.easytraxstandard.asyncktask.RecoverPasswordTask;
import com.bd.easytraxstandard.asyncktask.UserLoginTask;
import com.bd.easytraxstandard.callbacks.OnAsyncTaskFinishedListener;
import com.bd.easytraxstandard.callbacks.OnPasswordRecovered;
import com.bd.easytraxstandard.helpers.AppConfig;
import com.bd.easytraxstandard.sharedPrefs.LoginSettings;
import com.bd.easytraxstandard.sharedPrefs.MainPrefs;

import java.util.regex.Pattern;

import org.json.JSONObject;

@SuppressWarnings("ALL")
public class LoginActivity extends AppCompatActivity {

    private static final String TAG = "LoginActivity";
    /**
     * Set to this activity in onCreate; the prefs helpers, toasts, dialogs and drawable lookups
     * all use it, so nothing may use it before onCreate runs.
     */
    private Context context;

    private EditText mEmailView;
    private EditText mPasswordView;
    private View mProgressView;
    private RelativeLayout recoverPswdRelativeLayout;
    private RelativeLayout loginFormRelativeLayout;
    private LinearLayout moreOptionsLinearLayout;

    private EditText recoverPswdEmailEditText;

    /**
     * Opened on the "main_pref" store; openNewScreen writes "is_logged_in" here only on a normal
     * login.
     */
    private MainPrefs mainPrefs;
    private LoginSettings loginSettings;

    public static boolean isValid(String s) {
        Pattern p = Pattern.compile("^[a-zA-Z0-9_+&*-]+(?:\\." +
                "[a-zA-Z0-9_+&*-]+)*@(?:[a-zA-Z0-9-]+\\.)+[a-z" +
                "A-Z]{2,7}$");

        // A null address counts as invalid instead of throwing from the matcher.
        if (s == null) {
            return false;
        } else {
            return p.matcher(s).matches();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = LoginActivity.this;
        mainPrefs = new MainPrefs(context, "main_pref");
        loginSettings = new LoginSettings(context);

        setContentView(R.layout.activity_login);
        mEmailView = findViewById(R.id.email);
        mPasswordView = findViewById(R.id.password);

        TextView mSignInButton = findViewById(R.id.email_sign_in_button);
        TextView termsAndConditionTextView = findViewById(R.id.terms_and_condition_textView);
        String termsAndCondition = "By Successful login you are Agreeing with our <font color='#0672b2'>Terms & Conditions</font> and <font color='#0672b2'>Privacy Policy</font>";
        termsAndConditionTextView.setText(Html.fromHtml(termsAndCondition));
        // Both fields are checked before returning, so an empty email and an empty password each
        // get their own error in the same click.
        mSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = mEmailView.getText().toString();
                String password = mPasswordView.getText().toString();

                boolean cancel = false;

                if (email.isEmpty()) {
                    mEmailView.setError(getString(R.string.error_field_required));
                    cancel = true;
                }

                if (password.isEmpty()) {
                    mPasswordView.setError(getString(R.string.error_invalid_password));
                    cancel = true;
                }

                // No format check is made on the email here; any non-empty pair is sent to the
                // server.
                if (!cancel) {
                    showProgress(true);
                    doLogin(email, password);
                }
            }
        });

        mProgressView = findViewById(R.id.login_progress);

        recoverPswdRelativeLayout = findViewById(R.id.recover_pswd_relative_layout);
        loginFormRelativeLayout = findViewById(R.id.login_form_relative_layout);
        moreOptionsLinearLayout = findViewById(R.id.login_more_options);
        recoverPswdEmailEditText = findViewById(R.id.email_recover_pswd);

        final RelativeLayout contentView = findViewById(R.id.rootLoginContentView);
        // Runs after every layout pass. The keyboard state is worked out from how much of the root
        // view the visible window frame leaves uncovered.
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Rect r = new Rect();
                        contentView.getWindowVisibleDisplayFrame(r);
                        int screenHeight = contentView.getRootView().getHeight();

                        // r.bottom is the position above soft keypad or device button.
                        // if keypad is shown, the r.bottom is smaller than that before.
                        int keypadHeight = screenHeight - r.bottom;

                        Log.d(TAG, "keypadHeight = " + keypadHeight);

                        // The 15% margin keeps system bars from counting as a keyboard. For
                        // example, with screenHeight 2000 and r.bottom 1200, keypadHeight is 800,
                        // which is more than 300, so the options strip is hidden.
                        if (keypadHeight > screenHeight * 0.15) {
                            // keyboard is opened
                            moreOptionsLinearLayout.setVisibility(View.GONE);
                        } else {
                            // keyboard is closed
                            moreOptionsLinearLayout.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    /**
     * Shows the spinner again because demoClicked reaches this method without passing through the
     * sign-in button. Calling showProgress(true) twice has the same effect as calling it once.
     */
    private void doLogin(final String email, final String password) {
        showProgress(true);

        // The listener's callbacks run when the task finishes. Only the String pair and int error
        // variants change the screen here.
        UserLoginTask loginTask = new UserLoginTask(email, password, new OnAsyncTaskFinishedListener() {
            @Override
            public void onSuccess(String server_response_code, String cookie) {
                // Only the two login codes carry a usable cookie. A wrong-credential reply goes
                // through openNewScreen with an empty cookie so that the stored login state is
                // overwritten.
                if (server_response_code.equals("LOGIN_TRACKING") || server_response_code.equals("LOGIN_CPANEL")) {
                    openNewScreen(email, password, server_response_code, cookie);
                } else if (server_response_code.equals("ERROR_USERNAME_PASSWORD_INCORRECT")) {
                    openNewScreen(email, password, server_response_code, "");
                } else {
                    Log.i(TAG, "onSuccess: " + server_response_code);
                }

                // Every code, including unknown ones that were only logged, is also shown raw in a
                // toast before the spinner is hidden.
                Toast.makeText(context, server_response_code, Toast.LENGTH_SHORT).show();
                showProgress(false);
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {

            }

            @Override
            public void onSuccess() {

            }

            // messageId is a string resource id. The error is placed on the password field and
            // focus is moved there.
            @Override
            public void onError(int messageId) {
                mPasswordView.setError(context.getString(messageId));
                mPasswordView.requestFocus();
                showProgress(false);
            }

            @Override
            public void onError(String errorMessage) {
                Log.i(TAG, "onError: " + errorMessage);
            }
        });

        // Runs on the shared pool instead of AsyncTask's default serial executor, so it does not
        // queue behind other tasks.
        loginTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The cookie, email and password are saved before any screen change. A later screen that reads
     * LoginSettings therefore sees the new session.
     */
    private void openNewScreen(String email, String password, String status, String cookie) {
        if (status.equals("LOGIN_TRACKING") || status.equals("LOGIN_CPANEL")) {
            loginSettings.putCookie_var(cookie);
            loginSettings.setEMAIL(email);
            loginSettings.setPSWD(password);

            //set user data, this data helps analitycs to understand further
            Application.getFirebaseAnalytics().setUserId(email);
            // The analytics user id and "email" property are both set to the sign-in address.
            Application.getFirebaseAnalytics().setUserProperty("email", email);

            // When the password is one of these three fixed values, the user goes to
            // ChangePassword and "is_logged_in" is not set. Only the else branch marks the session
            // as logged in.
            if (password.equals("123456") || password.equals("888888") || password.equals("1234567890")) {
                startActivity(new Intent(this, ChangePassword.class));
                LoginActivity.this.finish();
            } else {
                mainPrefs.setData("is_logged_in", "true");
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        } else if (status.equals("ERROR_USERNAME_PASSWORD_INCORRECT")) {
            // Replaces any earlier cookie, email and password with "not_set" placeholders, so a
            // failed attempt leaves no earlier account's session behind.
            loginSettings.putCookie_var(", not_set=not_set");
            loginSettings.setEMAIL("not_set");
            loginSettings.setPSWD("not_set");
            mPasswordView.setError(getString(R.string.check_details));

        }
    }

    /**
     * The visibility is set before the fade and again when it ends. When hiding, this makes the
     * view GONE right away instead of fading out visibly, and the end listener reapplies the final
     * state.
     */
    private void showProgress(final boolean show) {


        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

        mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
        // The alpha fades over the platform's short animation time, to 1 when showing and 0 when
        // hiding.
        mProgressView.animate().setDuration(shortAnimTime).alpha(
                show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Logs an analytics event, then builds a fresh dialog with three actions. Each action
     * dismisses the dialog after it runs.
     */
    public void knowMoreBtnClicked(View view) {
        Application.getFirebaseAnalytics().logEvent("login_know_more", new Bundle());
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.know_more_dialog);

        LinearLayout moreAboutProductLinearLayout = dialog.findViewById(R.id.more_about_product_linear_layout);
        moreAboutProductLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBrowser("https://www.tracking-vendor.example/pricing/");
                dialog.dismiss();
            }
        });

        LinearLayout callForChatLinearLayout = dialog.findViewById(R.id.call_for_chat_linear_layout);
        callForChatLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only opens the dialer with the number filled in; the user still has
                // to place the call.
                Uri call = Uri.parse("tel:" + "+10000000000");
                Intent surf = new Intent(Intent.ACTION_DIAL, call);
                startActivity(surf);
                dialog.dismiss();
            }
        });

        TextView cancelBtn = dialog.findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }


    /**
     * Swaps the login form for the recovery panel. onBackPressed reverses this swap.
     */
    public void resetPswdBtnClicked(View view) {
        Application.getFirebaseAnalytics().logEvent("login_reset_password", new Bundle());
        loginFormRelativeLayout.setVisibility(View.GONE);
        recoverPswdRelativeLayout.setVisibility(View.VISIBLE);
        moreOptionsLinearLayout.setVisibility(View.GONE);
    }

    /**
     * A new dialog is built on every tap. The same instance is then shown for the waiting state
     * and reused for the result.
     */
    public void recoverPswdBtnClicked(View view) {
        final String email = recoverPswdEmailEditText.getText().toString();
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_recover_pswd);
        if (isValid(email)) {
            // An id of 0 shows the dialog without changing its views, so it appears as the layout
            // defines it while the task runs.
            showPasswordRecoveryDialog(dialog, "", 0);
            RecoverPasswordTask recoverPasswordTask = new RecoverPasswordTask(new OnPasswordRecovered() {

                @Override
                public void onDocumentNull() {
                    // The dialog is dismissed and then shown again with the result, reusing its
                    // views; the progress bar is hidden and the image, text and OK button are
                    // revealed.
                    dialog.dismiss();
                    showPasswordRecoveryDialog(dialog, "Oops! Something went wrong.", R.drawable.ic_wrong_email);
                }

                @Override
                public void onRecoverySuccessful() {
                    dialog.dismiss();
                    showPasswordRecoveryDialog(dialog, "Recovery link Sent. Please check your email.", R.drawable.ic_correct_email);
                }

                @Override
                public void onEmailNotRegistered() {
                    dialog.dismiss();
                    showPasswordRecoveryDialog(dialog, "This email is not registered.", R.drawable.ic_wrong_email);
                }
            });

            // The email is passed to the task as its single parameter; the callbacks above handle
            // each outcome.
            recoverPasswordTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{email});
        } else {
            // Invalid addresses never reach the task. The same dialog shows the error state
            // straight away.
            showPasswordRecoveryDialog(dialog, "This email is not valid.", R.drawable.ic_wrong_email);
        }
    }

    /**
     * id is a drawable resource. When it is non-zero, the result image, text and OK button are
     * filled in and the progress bar is hidden; when it is 0, only show() is called.
     */
    private void showPasswordRecoveryDialog(final Dialog dialog, String decription, int id) {
        if (id != 0) {
            ProgressBar progressBar = dialog.findViewById(R.id.recover_progress_bar);
            ImageView imageView = dialog.findViewById(R.id.recover_pswd_dialog_img);
            TextView description = dialog.findViewById(R.id.recover_pswd_dialog_text);
            TextView ok = dialog.findViewById(R.id.recover_pswd_dialog_ok_btn);

            imageView.setImageDrawable(ContextCompat.getDrawable(context, id));
            description.setText(decription);
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            progressBar.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
            description.setVisibility(View.VISIBLE);
            ok.setVisibility(View.VISIBLE);
        }

        dialog.show();
    }

    /**
     * While the recovery panel is visible, Back returns to the login form and options strip
     * instead of leaving the activity.
     */
    @Override
    public void onBackPressed() {
        if (recoverPswdRelativeLayout.getVisibility() == View.VISIBLE) {
            loginFormRelativeLayout.setVisibility(View.VISIBLE);
            moreOptionsLinearLayout.setVisibility(View.VISIBLE);
            recoverPswdRelativeLayout.setVisibility(View.GONE);
        } else super.onBackPressed();
    }

    /**
     * No listener in this class calls this or the other public methods that take a View; they only
     * log analytics and open pages or dialogs.
     */
    public void onCreateAccountBtnClicked(View view) {
        Application.getFirebaseAnalytics().logEvent("login_create_account", new Bundle());
        openBrowser("https://www.tracking-vendor.example/customer-registration/");
    }

    /**
     * Starts a generic ACTION_VIEW intent for the URL, so the system picks which app opens it.
     */
    private void openBrowser(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    /**
     * Skips the empty-field checks and signs in with the fixed demo credentials from AppConfig,
     * taking the same success and error paths as a manual login.
     */
    public void demoClicked(View view) {
        String email = AppConfig.DEMO_USERNAME;
        String password = AppConfig.DEMO_PASSWORD;
        doLogin(email, password);
    }

    public void onTermsAndConditionsClicked(View view) {
        openBrowser("https://www.tracking-vendor.example/privacy-policy/");
    }
}
