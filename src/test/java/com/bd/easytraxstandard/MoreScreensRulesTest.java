/*
 * Checks the validation rules and failure paths of the More tab's screens with Robolectric,
 * reusing the view and report helpers of MoreScreensJobsTest. Each test signs in on its own. The
 * demo account is used for the no-record and single-service cases, and the test user for the
 * others. Each screen is built directly with build or open rather than reached by a More row. The
 * tests check field errors, dialogs and toasts, and that nothing is sent or closed after a refused
 * action.
 */
package com.bd.easytraxstandard;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bd.easytraxstandard.activities.MainActivity;
import com.bd.easytraxstandard.activities.ReportsActivity;
import com.bd.easytraxstandard.activities.SupportActivity;
import com.bd.easytraxstandard.helpers.AppConfig;
import com.bd.easytraxstandard.mvp.add_maintenance_service.AddMServiceActivity;
import com.bd.easytraxstandard.mvp.maintenance.MaintenanceActivity;
import com.bd.easytraxstandard.mvp.referal.ReferalActivity;
import com.bd.easytraxstandard.mvp.task.TaskActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.bd.easytraxstandard.TestSupport.build;
import static com.bd.easytraxstandard.TestSupport.ended;
import static com.bd.easytraxstandard.MoreScreensJobsTest.item;
import static com.bd.easytraxstandard.MoreScreensJobsTest.open;
import static com.bd.easytraxstandard.MoreScreensJobsTest.read;
import static com.bd.easytraxstandard.MoreScreensJobsTest.showTab;
import static com.bd.easytraxstandard.MoreScreensJobsTest.report;
import static com.bd.easytraxstandard.TestSupport.await;
import static com.bd.easytraxstandard.TestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules and error paths the More tab's screens rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class MoreScreensRulesTest {

    @After
    public void end() {
        ended();
    }

    /**
     * Returns the field's error text, or null when none is set, so assertNull can check that a
     * field was not flagged.
     */
    private static String error(EditText field) {
        return field.getError() == null ? null : field.getError().toString();
    }

    @Test
    public void referralIsAlsoReachedFromTheWeeklyPopupAndTheListBanner() {
        MainActivity main = TestSupport.loggedIn(TestSupport.USER, TestSupport.PASSWORD);
        // The popup is found among the shown dialogs by having a know_more_btn.
        Dialog popup = await(() -> ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.findViewById(R.id.know_more_btn) != null).findFirst().orElse(null));
        popup.findViewById(R.id.know_more_btn).performClick();
        assertEquals(ReferalActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Remind me is tapped after Know more, with no check on its result.
        popup.findViewById(R.id.remind_me_btn).performClick();

        // Page 1 holds the devices list, and the referral banner is one of its rows.
        showTab(main, 1);
        RecyclerView list = await(() -> main.findViewById(R.id.devices_recycler_view));
        item(list, "Refer a friend and earn reward points").performClick();
        assertEquals(ReferalActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void referralWithoutACrmRecordSaysSoAndRedeemKeepsToTheAvailablePoints() {
        // Signed in as the demo account, which has no CRM record (the main screen is not needed).
        TestSupport.signIn(AppConfig.DEMO_USERNAME, AppConfig.DEMO_PASSWORD);
        // A null intent builds the screen directly rather than through the More row.
        ReferalActivity none = build(ReferalActivity.class, null).setup().get();
        TextView error = none.findViewById(R.id.referal_error_text_view);
        await(error::isShown);
        assertEquals("Information not available, please try again later.", error.getText().toString());
        assertFalse(none.findViewById(R.id.referal_content_layout).isShown());

        // Signs in again as the test user, who has a referral record, and builds a fresh screen.
        TestSupport.loggedIn(TestSupport.USER, TestSupport.PASSWORD);
        ReferalActivity refer = build(ReferalActivity.class, null).setup().get();
        await(() -> refer.findViewById(R.id.referal_content_layout).isShown());
        TextView available = refer.findViewById(R.id.referal_available_points_text_view);
        int points = Integer.parseInt(available.getText().toString());
        EditText amount = refer.findViewById(R.id.referal_redeem_edit_text);
        // One point over the balance must be refused with the not-enough-points error.
        amount.setText(String.valueOf(points + 1));
        refer.findViewById(R.id.referal_redeem_button).performClick();
        assertEquals(refer.getString(R.string.referal_not_enough_points), error(amount));
        // Zero is refused as if the field were empty.
        amount.setText("0");
        refer.findViewById(R.id.referal_redeem_button).performClick();
        assertEquals(refer.getString(R.string.error_field_required), error(amount));
        // After both refusals the button stays enabled and no result is shown, so no request went
        // out.
        assertTrue(refer.findViewById(R.id.referal_redeem_button).isEnabled());
        assertFalse(refer.findViewById(R.id.referal_redeem_result_text_view).isShown());
    }

    @Test
    public void reportStopDurationsInHoursAreSentInMinutes() throws Exception {
        TestSupport.loggedIn(TestSupport.USER, TestSupport.PASSWORD);
        shadowOf(Application.getApp()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Stop position 7 must reach the report as 120 minutes, that is 2 × 60.
        ReportsActivity reports = build(ReportsActivity.class, null).setup().get();
        // "> 2 hr" is the 8th entry of the stop spinner
        assertTrue(read(report(reports, "Drives and stops", 2, 7)).contains("Stops longer than 120 min"));
    }

    @Test
    public void deletingTheLastServiceLeavesNoRowAboveTheEmptyText() {
        // The demo account has a single service.
        TestSupport.signIn(AppConfig.DEMO_USERNAME, AppConfig.DEMO_PASSWORD);
        MaintenanceActivity maintenance = build(MaintenanceActivity.class, null).setup().get();
        RecyclerView list = maintenance.findViewById(R.id.recycler_view);
        item(list, "Demo Car").findViewById(R.id.delete_imageView).performClick();
        // The negative button confirms the delete.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        await(() -> maintenance.findViewById(R.id.textView).isShown());
        // The empty text must be shown, and the adapter must hold no items, not even a leftover
        // row.
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void supportFormRefusesTheFirstEmptyFieldAndSendsNothing() {
        TestSupport.loggedIn(TestSupport.USER, TestSupport.PASSWORD);
        SupportActivity form = build(SupportActivity.class, null).setup().get();
        EditText[] fields = {form.findViewById(R.id.name_support_edit_text), form.findViewById(R.id.phone_support_edit_text),
                form.findViewById(R.id.email_support_edit_text), form.findViewById(R.id.problem_support_edit_text)};
        String[] values = {"Rahim", "01700000000", "rahim@fleet.example", "No position."};
        // Each pass clicks submit with fields i through 3 empty. Only field i may get the required
        // error and the later fields none, so validation stops at the first empty field. Field i
        // is then filled before the next pass.
        for (int i = 0; i < fields.length; i++) {
            form.findViewById(R.id.submit_support_btn).performClick();
            assertEquals(form.getString(R.string.error_field_required), error(fields[i]));
            for (int j = i + 1; j < fields.length; j++) assertNull(error(fields[j]));
            fields[i].setText(values[i]);
        }
        TestSupport.idleFor(1);
        // After idling, no dialog may belong to the form, so none of the four refused submits
        // started sending.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.getOwnerActivity() == form));
    }

    @Test
    public void serviceFormNeedsANameAndAnIntervalWithItsValue() {
        TestSupport.loggedIn(TestSupport.USER, TestSupport.PASSWORD);
        AddMServiceActivity add = build(AddMServiceActivity.class, null).setup().get();
        EditText name = add.findViewById(R.id.add_mservice_name_edit_text);
        View save = add.findViewById(R.id.add_mservice_save_button);
        // With nothing filled, the name is flagged first.
        save.performClick();
        assertEquals(add.getString(R.string.error_field_required), error(name));
        name.setText("Brake check");
        save.performClick();
        // With a name but no interval box checked, a toast asks for an interval instead of a field
        // error.
        assertEquals(add.getString(R.string.add_mservice_choose_interval), ShadowToast.getTextOfLatestToast());
        add.findViewById(R.id.add_mservice_days_check_box).performClick();
        save.performClick();
        // Checking the days box makes its interval field required.
        assertEquals(add.getString(R.string.error_field_required), error(add.findViewById(R.id.add_mservice_days_interval_edit_text)));
        TestSupport.idleFor(1);
        assertTrue(save.isEnabled());
        // The save button stays enabled and the screen stays open after the refused saves.
        assertFalse(add.isFinishing());
    }

    @Test
    public void newTaskDialogNeedsANameAndBothAddressesAndStaysOpen() {
        TestSupport.loggedIn(TestSupport.USER, TestSupport.PASSWORD);
        // An explicit intent for TaskActivity satisfies open's class check.
        TaskActivity tasks = open(TaskActivity.class, new android.content.Intent(Application.getApp(), TaskActivity.class));
        tasks.findViewById(R.id.task_list_add_button).performClick();
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        EditText name = form.findViewById(R.id.task_new_name_edit_text);
        EditText end = form.findViewById(R.id.task_new_end_address_edit_text);
        form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(tasks.getString(R.string.error_field_required), error(name));
        name.setText("Deliver tyres");
        ((EditText) form.findViewById(R.id.task_new_start_address_edit_text)).setText("Gulshan depot");
        form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // With the name and start address filled, the empty end address is flagged next.
        assertEquals(tasks.getString(R.string.error_field_required), error(end));
        TestSupport.idleFor(1);
        assertTrue(form.isShowing());
        // The dialog must stay open, with its positive button enabled, after a refused save.
        assertTrue(form.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
    }
}
