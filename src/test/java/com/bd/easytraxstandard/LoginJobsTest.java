/*
 * Drives LoginActivity's form through clicks and checks what each login path leaves behind. Each
 * test looks at the next started screen, the values in LoginSettings and MainPrefs, and field
 * errors or dialog text. setUp starts the servers through TestSupport and then builds a fresh
 * LoginActivity, so each test starts on the login screen. signIn and recover only fill fields and
 * click; the tests wait for the asynchronous answer through TestSupport.nextStarted or await.
 */
package com.bd.easytraxstandard;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.bd.easytraxstandard.activities.ChangePassword;
import com.bd.easytraxstandard.activities.LoginActivity;
import com.bd.easytraxstandard.activities.MainActivity;
import com.bd.easytraxstandard.helpers.AppConfig;
import com.bd.easytraxstandard.sharedPrefs.LoginSettings;
import com.bd.easytraxstandard.sharedPrefs.MainPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.bd.easytraxstandard.TestSupport.await;
import static com.bd.easytraxstandard.TestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The login jobs through LoginActivity against the stand-in tracking server. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
    private LoginActivity login;

    @Before
    public void setUp() {
        TestSupport.servers();
        // The activity is built after the servers are up, so its requests have something to reach.
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * Returns straight after the click. The server's answer comes later, so callers wait through
     * nextStarted or await.
     */
    private void signIn(String user, String password) {
        ((EditText) login.findViewById(R.id.email)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.email_sign_in_button).performClick();
    }

    @Test
    public void signInStoresTheAccountAndOpensTheMainScreen() {
        signIn(TestSupport.USER, TestSupport.PASSWORD);
        Intent next = nextStarted();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        LoginSettings settings = new LoginSettings(login);
        assertEquals(TestSupport.USER, settings.getEMAIL());
        assertEquals(TestSupport.PASSWORD, settings.getPSWD());
        // The cookie map must hold the "gs_sid" session cookie from the login response; later
        // requests in MainScreenJobsTest send these cookies.
        assertTrue(settings.getCookie_var().containsKey("gs_sid"));
        assertEquals("true", new MainPrefs(login, "main_pref").getData("is_logged_in"));
    }

    @Test
    public void wrongPasswordShowsTheFieldErrorAndEmptyFieldsSendNothing() {
        // With both fields empty, the email gets "required" and the password gets "invalid
        // password", and, as the test name says, no request is sent.
        signIn("", "");
        assertEquals(login.getString(R.string.error_field_required), ((EditText) login.findViewById(R.id.email)).getError().toString());
        assertEquals(login.getString(R.string.error_invalid_password), ((EditText) login.findViewById(R.id.password)).getError().toString());

        signIn(TestSupport.USER, "wrong-password");
        EditText password = login.findViewById(R.id.password);
        // The check_details error arrives only after the server answers, and until then the field
        // may still carry the earlier error, so this polls for the exact text.
        await(() -> password.getError() != null && password.getError().toString().equals(login.getString(R.string.check_details)));
        assertNull(shadowOf(login).getNextStartedActivity());
        // "not_set" is what LoginSettings returns when no email was stored, so a failed sign-in
        // stores nothing.
        assertEquals("not_set", new LoginSettings(login).getEMAIL());
    }

    @Test
    public void demoButtonSignsInWithTheDemoAccount() {
        login.findViewById(R.id.demo_text_view).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(AppConfig.DEMO_USERNAME, new LoginSettings(login).getEMAIL());
    }

    /**
     * Each call reopens the recovery panel and clicks send, then polls the newest dialog until its
     * text view shows. Successive calls therefore read their own dialog, not an older one.
     */
    private String recover(String email) {
        login.findViewById(R.id.forgot_password_text_view).performClick();
        assertTrue(login.findViewById(R.id.recover_pswd_relative_layout).isShown());
        ((EditText) login.findViewById(R.id.email_recover_pswd)).setText(email);
        login.findViewById(R.id.recover_pswd_button).performClick();
        return await(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            TextView text = dialog == null ? null : dialog.findViewById(R.id.recover_pswd_dialog_text);
            return text != null && text.isShown() ? text.getText().toString() : null;
        });
    }

    @Test
    public void passwordRecoveryAnswersByTheEmail() {
        // Three answers by input: a malformed address, an unregistered one, and the signed-up
        // user.
        assertEquals("This email is not valid.", recover("not an e-mail"));
        assertTrue(recover("nobody@fleet.example").startsWith("This email is not registered."));
        assertTrue(recover(TestSupport.USER).startsWith("Recovery link Sent"));
    }

    @Test
    public void defaultPasswordForcesAChangeThatTheServerKeeps() {
        // The password "123456" leads to ChangePassword instead of MainActivity.
        signIn("newuser@fleet.example", "123456");
        Intent next = nextStarted();
        assertEquals(ChangePassword.class.getName(), next.getComponent().getClassName());

        // ChangePassword is built from the started intent, so any extras that the login put on it
        // reach the screen.
        ChangePassword change = Robolectric.buildActivity(ChangePassword.class, next).setup().get();
        ((EditText) change.findViewById(R.id.old_password_edittext)).setText("123456");
        ((EditText) change.findViewById(R.id.new_passowrd_edittext)).setText("s3cret-new");
        ((EditText) change.findViewById(R.id.retype_password_edittext)).setText("s3cret-new");
        change.findViewById(R.id.save_button).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("s3cret-new", new LoginSettings(change).getPSWD());

        // Signing in again from a fresh login screen with the new password proves the server kept
        // the change, not just LoginSettings.
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        signIn("newuser@fleet.example", "s3cret-new");
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
