/*
 * Drives each screen reached from the More tab through Robolectric, with one test per row. Every
 * test starts from the signed-in MainActivity made in setUp. It taps a row with moreRow, checks
 * which activity the started intent names, builds that activity with open, then acts on its views
 * and checks what the screen shows, shares, saves or starts next. The static helpers are reused by
 * MoreScreensRulesTest: find and text walk the view tree, item climbs from a matched text to its
 * list row, and report drives ReportsActivity's spinners and returns the file named by the
 * notification it posts.
 */
package com.bd.easytraxstandard;

import android.Manifest;
import android.app.*;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.*;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bd.easytraxstandard.activities.*;
import com.bd.easytraxstandard.fragments.more_fragment.MoreFragment;
import com.bd.easytraxstandard.helpers.AppConfig;
import com.bd.easytraxstandard.helpers.Helper;
import com.bd.easytraxstandard.model.DatesModel;
import com.bd.easytraxstandard.mvp.add_maintenance_service.AddMServiceActivity;
import com.bd.easytraxstandard.mvp.chat.ChatActivity;
import com.bd.easytraxstandard.mvp.chat_view.ChatViewActivity;
import com.bd.easytraxstandard.mvp.maintenance.MaintenanceActivity;
import com.bd.easytraxstandard.mvp.referal.ReferalActivity;
import com.bd.easytraxstandard.mvp.task.TaskActivity;
import com.bd.easytraxstandard.mvp.task_details.TaskDetailsActivity;
import com.bd.easytraxstandard.mvp.task_images.TaskImagesActivity;
import com.stfalcon.chatkit.messages.MessageInput;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

import java.io.*;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.*;
import java.util.function.Predicate;

import static com.bd.easytraxstandard.TestSupport.await;
import static com.bd.easytraxstandard.TestSupport.build;
import static com.bd.easytraxstandard.TestSupport.ended;
import static com.bd.easytraxstandard.TestSupport.nextStarted;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The screens reached from the More tab's rows, each against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class MoreScreensJobsTest {
    private MainActivity main;

    /**
     * Runs before every test, so each test gets a main screen of its own and none reuses another
     * test's activity.
     */
    @Before
    public void setUp() {
        main = TestSupport.loggedIn(TestSupport.USER, TestSupport.PASSWORD);
    }

    @After
    public void end() {
        ended();
    }

    // ---- steps a user takes ----

    /** Shows the More tab, taps the row with this text and returns what it started. */
    static Intent moreRow(MainActivity main, String text) {
        while (shadowOf(main).getNextStartedActivity() != null) ;
        // The empty loop above drains intents left by earlier taps, so the nextStarted call at the
        // end sees the one this tap started. Showing pager page 3 is what lets a MoreFragment with
        // a view be found below.
        showTab(main, 3);
        // The supplier returns null while no MoreFragment has created its view. Once one has, that
        // view is the root searched for the row text.
        View more = await(() -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments())
                if (f instanceof MoreFragment && f.getView() != null) return f.getView();
            return null;
        });
        // text returns null when no shown TextView matches, so a missing row ends the test with a
        // NullPointerException rather than a failed assertion. performClick returns true only when
        // a click listener ran.
        assertTrue(text(more, text).performClick());
        return nextStarted();
    }

    static void showTab(MainActivity main, int tab) {
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(tab, false);
    }

    /**
     * Checks that the intent names exactly this class before building it, so a row that opens
     * another screen fails here. setup then takes the activity through its start-up lifecycle.
     */
    static <A extends Activity> A open(Class<A> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return build(type, intent).setup().get();
    }

    /**
     * Depth-first, pre-order search that tests the root first and then each child in index order,
     * so the first match in layout order wins. It returns null when nothing matches.
     */
    static View find(View root, Predicate<View> test) {
        if (test.test(root)) return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), test);
                if (found != null) return found;
            }
        return null;
    }

    static TextView text(View root, String text) {
        // Matches only shown views whose whole text is equal, so hidden views and partial matches
        // are ignored. For example, text(list, "Bus 03") is null when no visible row reads exactly
        // that.
        return (TextView) find(root, v -> v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().equals(text));
    }

    /** The list item that shows this text, once the list shows it. */
    static View item(RecyclerView list, String text) {
        // Climbs parents from the matched TextView until the parent is the RecyclerView itself,
        // which gives that row's item view. If text finds nothing, v starts as null and the
        // supplier yields null.
        return await(() -> {
            TextView t = text(list, text);
            View v = t;
            while (v != null && v.getParent() != list) v = (View) v.getParent();
            return v;
        });
    }

    /**
     * Fails unless the intent is an ACTION_VIEW, then returns its data URI as a string so callers
     * can compare it whole or by pattern.
     */
    static String viewed(Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    /**
     * Shifts today by offset days in the default time zone. For example, -1 gives yesterday as
     * yyyy-MM-dd. Locale.US keeps the digits ASCII so they match the report text.
     */
    static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
    }

    /**
     * Picks the report type, period (filter position) and stop duration (stop spinner position),
     * generates the report and returns the file its notification names.
     */
    static File report(ReportsActivity reports, String label, int filter, int stops) throws ReflectiveOperationException {
        // FileProvider caches its roots (the files dir) per authority for the process; each
        // Robolectric test has a files dir of its own, so forget the roots of an earlier test.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static field, so reflection is needed. The map is cleared before the
        // report builds any FileProvider URI.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        Spinner type = reports.findViewById(R.id.report_type_spinner);
        // The label search below needs the type spinner's adapter to exist first.
        await(() -> type.getAdapter() != null);
        // Selects by label rather than position. If no label matches, the spinner keeps its
        // current selection; if two match, the later one wins.
        for (int i = 0; i < type.getCount(); i++)
            if (type.getItemAtPosition(i).equals(label)) type.setSelection(i);
        ((Spinner) reports.findViewById(R.id.filter_spinner)).setSelection(filter);
        ((Spinner) reports.findViewById(R.id.stop_spinner)).setSelection(stops);
        // The expected range comes from the same Helper.getFilteredDates call for this filter
        // position. Waiting for the screen to show it confirms the period choice took effect
        // before generating.
        DatesModel range = Helper.getFilteredDates(filter);
        TextView dates = reports.findViewById(R.id.date_range_text_view);
        await(() -> dates.getText().toString().equals(range.getStartDate() + " to " + range.getEndDate()));
        NotificationManager nm = (NotificationManager) reports.getSystemService(Context.NOTIFICATION_SERVICE);
        // Counting notifications before the click means the one at index before is the one this
        // generation posted.
        int before = shadowOf(nm).size();
        reports.findViewById(R.id.gen_fab).performClick();
        Notification n = await(() -> shadowOf(nm).size() > before ? shadowOf(nm).getAllNotifications().get(before) : null);
        assertEquals("Report Generated", n.extras.getString(Notification.EXTRA_TITLE));
        // The notification text holds the report's path, which becomes the returned File.
        return new File(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    /**
     * Reads the whole file and decodes it as UTF-8.
     */
    static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    // ---- the jobs ----

    @Test
    public void reportsRowSavesTheReportAsHtmlSharesAndNotifiesIt() throws Exception {
        // The permission is granted before the screen is built.
        shadowOf(Application.getApp()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ReportsActivity reports = open(ReportsActivity.class, moreRow(main, "Reports"));
        // the default period, Today, fills the time range before any is picked
        DatesModel today = Helper.getFilteredDates(1);
        TextView times = reports.findViewById(R.id.time_range_text_view);
        await(() -> times.getText().toString().equals(today.getStartTime() + " to " + today.getEndTime()));
        // Turns addresses on, which the final HTML assertion relies on.
        reports.findViewById(R.id.show_address_switch).performClick();
        // Filter position 2 and stop position 3 are the choices the asserted header values below
        // come from: yesterday to today, and stops longer than 10 min.
        File file = report(reports, "Drives and stops", 2, 3);
        // The name must be the report prefix followed only by digits and underscores, and the file
        // must lie inside the app's files dir.
        assertTrue(file.getName(), file.getName().matches("gps_report_drives_stops_[0-9_]+\\.html"));
        assertTrue(file.getPath().startsWith(reports.getFilesDir().getPath()));

        // Sharing goes through a chooser. Its wrapped intent must carry the HTML type and a URI
        // under the app's FileProvider authority whose last segment is the file name.
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/html", view.getType());
        assertEquals(reports.getString(R.string.fileprovider), view.getData().getAuthority());
        assertEquals(file.getName(), view.getData().getLastPathSegment());

        String html = read(file);
        assertTrue(html.contains("<h3>Drives and stops</h3>"));
        assertTrue(html.contains("<td>Truck 01</td>"));
        // With filter 2 the period runs from midnight yesterday to midnight today. For example,
        // day(-1) and day(0) give the two dates between the td tags.
        assertTrue(html.contains("<td>" + day(-1) + " 00:00:00 - " + day(0) + " 00:00:00</td>"));
        assertTrue(html.contains("Stops longer than 10 min"));
        // addresses on: a stop's position is a place, not coordinates
        assertTrue(html.matches("(?s).*<td>Stopped</td>(<td>[^<]*</td>){3}<td>[A-Z][^<]*</td>.*"));
    }

    @Test
    public void maintenanceRowListsServicesAndAddsAndDeletesOne() {
        // The controller is kept so the screen can be paused and resumed after the add.
        ActivityController<MaintenanceActivity> controller = build(MaintenanceActivity.class, moreRow(main, "Maintenance")).setup();
        MaintenanceActivity maintenance = controller.get();
        RecyclerView list = maintenance.findViewById(R.id.recycler_view);
        View insurance = item(list, "Insurance"), tax = item(list, "Tax Token");
        assertEquals("Truck 01", ((TextView) insurance.findViewById(R.id.object_name_textView)).getText().toString());
        // Insurance must show a day count with no sign and the green icon. Tax Token must show a
        // negative count with the red icon.
        assertTrue(((TextView) insurance.findViewById(R.id.days_left_textView)).getText().toString().matches("\\d+ d"));
        assertTrue(((TextView) tax.findViewById(R.id.days_left_textView)).getText().toString().matches("-\\d+ d"));
        assertEquals(R.drawable.maintenance_positive_green_icon,
                shadowOf(((ImageView) insurance.findViewById(R.id.ticker_imageView)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.maintenance_negative_red_icon,
                shadowOf(((ImageView) tax.findViewById(R.id.ticker_imageView)).getDrawable()).getCreatedFromResId());
        // Engine Oil must show its remaining distance in km rather than days.
        assertTrue(((TextView) item(list, "Engine Oil").findViewById(R.id.odometer_left_textView)).getText().toString().matches("\\d+ km"));

        // nanoTime makes the name unique, so item finds only the row this test adds.
        String name = "Brake check " + System.nanoTime();
        maintenance.findViewById(R.id.addServiceFloatingButton).performClick();
        AddMServiceActivity add = open(AddMServiceActivity.class, nextStarted());
        ((EditText) add.findViewById(R.id.add_mservice_name_edit_text)).setText(name);
        // Checking the odometer box goes before the odometer interval is filled and the form is
        // saved.
        add.findViewById(R.id.add_mservice_odo_check_box).performClick();
        ((EditText) add.findViewById(R.id.add_mservice_odo_interval_edit_text)).setText("10000");
        add.findViewById(R.id.add_mservice_save_button).performClick();
        await(add::isFinishing);
        // The new service is looked for only after the screen has been paused and resumed.
        controller.pause().resume();
        View added = item(list, name);
        assertEquals("Truck 01", ((TextView) added.findViewById(R.id.object_name_textView)).getText().toString());

        added.findViewById(R.id.delete_imageView).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button is labelled No, so clicking it must keep the row. The delete is then
        // confirmed through the negative button.
        assertEquals("No", confirm.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        added.findViewById(R.id.delete_imageView).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Passes once the added row is gone while Insurance still shows, so only the one service
        // was removed.
        await(() -> text(list, name) == null && text(list, "Insurance") != null);
    }

    @Test
    public void imageGalleryRowShowsTheDeviceImagesAndHandsThemOn() {
        // The platform starts the providers a manifest declares; Robolectric does so on first use.
        Application.getApp().getContentResolver().acquireContentProviderClient(
                Application.getApp().getPackageName() + ".com.squareup.picasso").close();
        // The gallery row must open TaskImagesActivity, whose list is filled from the device
        // images.
        TaskImagesActivity gallery = open(TaskImagesActivity.class, moreRow(main, "Image gallery"));
        RecyclerView list = gallery.findViewById(R.id.task_images_recyclerView);
        await(() -> list.getAdapter() != null && list.getChildCount() > 0);
        // Only the first row is checked.
        View first = list.getChildAt(0);
        assertEquals("Truck 01", ((TextView) first.findViewById(R.id.deviceNameTextView)).getText().toString());
        ImageView image = first.findViewById(R.id.imageTaskImageView);
        // Picasso's dispatcher hands decoded images on in batches after 200 ms of (shadow) clock.
        Bitmap picture = await(() -> {
            // Each poll advances the main looper by 250 ms, past the 200 ms batching delay. Only a
            // 64x48 bitmap is accepted, so any other drawable shown first is not taken as the
            // loaded image.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Bitmap b = image.getDrawable() == null ? null : ((BitmapDrawable) image.getDrawable()).getBitmap();
            return b != null && b.getWidth() == 64 && b.getHeight() == 48 ? b : null;
        });
        assertNotNull(picture);

        TextView address = first.findViewById(R.id.showAddressTextView);
        address.performClick();
        // The text stays "Show address" until the lookup answers. The result must start with a
        // capital letter and contain a comma.
        await(() -> !address.getText().toString().equals("Show address"));
        assertTrue(address.getText().toString(), address.getText().toString().matches("[A-Z][^,]*, .+"));

        first.findViewById(R.id.showOnMapButton).performClick();
        String map = viewed(nextStarted());
        // The map link must carry the latitude and longitude and a label with the device name.
        assertTrue(map, map.matches("http://maps\\.google\\.com/maps\\?q=loc:[0-9.]+,[0-9.]+ \\(Truck 01 -- Image \\)"));
        image.performClick();
        assertEquals("http://track.fleet.example/data/img/358000000000011_cam1_a.png", viewed(nextStarted()));
        // the holder bound to another row, as on scrolling, shows that row's link, not this address
        ((RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter()).bindViewHolder(list.getChildViewHolder(first), 1);
        // Rebinding to position 1 must reset this holder's text to the link label.
        assertEquals("Show address", address.getText().toString());
    }

    @Test
    public void referRowShowsTheReferralAccountAndRedeemsPoints() {
        ReferalActivity refer = open(ReferalActivity.class, moreRow(main, "Refer a friend"));
        // The content layout is shown only after the referral account has loaded, so the checks
        // below wait for it.
        await(() -> refer.findViewById(R.id.referal_content_layout).isShown());
        assertEquals("https://crm.fleet-portal.example/register?ref=FLEET101",
                ((TextView) refer.findViewById(R.id.referal_link_text_view)).getText().toString());
        assertEquals("500", ((TextView) refer.findViewById(R.id.referal_total_earned_text_view)).getText().toString());
        assertEquals("3", ((TextView) refer.findViewById(R.id.referal_total_referred_text_view)).getText().toString());
        RecyclerView history = refer.findViewById(R.id.referal_history_recycler_view);
        View karim = item(history, "Referral: Karim Motors");
        assertEquals("200", ((TextView) karim.findViewById(R.id.reward_point_text_view)).getText().toString());
        assertTrue(((TextView) karim.findViewById(R.id.reward_date_text_view)).getText().toString().matches("\\d\\d [A-Z][a-z]+, \\d{4}"));

        TextView available = refer.findViewById(R.id.referal_available_points_text_view);
        // Available points are read before redeeming. Redeeming 5 must lower them by 5, e.g. 300
        // becomes 295.
        int before = Integer.parseInt(available.getText().toString());
        ((EditText) refer.findViewById(R.id.referal_redeem_edit_text)).setText("5");
        refer.findViewById(R.id.referal_redeem_button).performClick();
        TextView result = refer.findViewById(R.id.referal_redeem_result_text_view);
        await(() -> result.isShown() && available.getText().toString().equals(String.valueOf(before - 5)));
        assertEquals("Redeem request sent.", result.getText().toString());
    }

    @Test
    public void payNowAndHowToPayOpenThePaymentPageOfTheAccount() {
        // Both rows must lead to the same payment page, keyed by the signed-in user name.
        String page = "https://crm.tracker.example/payment?platformUsername=" + TestSupport.USER;
        AppWebView web = open(AppWebView.class, moreRow(main, "Pay now"));
        // Pay now loads the page straight into the WebView. How to pay instead starts another
        // AppWebView that carries the page in its URL extra.
        assertEquals(page, shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());

        HowToPayActivity howTo = open(HowToPayActivity.class, moreRow(main, "How to pay"));
        assertNotNull(text(howTo.findViewById(R.id.top_layout), "How to pay"));
        howTo.findViewById(R.id.top_layout).performClick();
        assertEquals(page, open(AppWebView.class, nextStarted()).getIntent().getStringExtra("URL"));
    }

    @Test
    public void liveSupportRowReachesHotlineMailFormLiveChatImoAndViber() {
        LiveSupportActivity support = open(LiveSupportActivity.class, moreRow(main, "Live support"));
        // The hotline row must show the configured number, and tapping it must dial that number
        // with a tel: URI.
        assertNotNull(text(support.findViewById(R.id.live_support_hotline_row), AppConfig.HOTLINE_SUPPORT));
        support.findViewById(R.id.live_support_hotline_row).performClick();
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + AppConfig.HOTLINE_SUPPORT, dial.getDataString());
        support.findViewById(R.id.live_support_live_chat_row).performClick();
        assertEquals(AppConfig.WESITE_LIVE_BOT, viewed(nextStarted()));
        support.findViewById(R.id.live_support_imo_row).performClick();
        assertEquals(AppConfig.IMO_MESSENGER, viewed(nextStarted()));
        support.findViewById(R.id.live_support_viber_row).performClick();
        assertEquals(AppConfig.VIBER_MESSENGER, viewed(nextStarted()));

        // The email row opens the support form rather than a mail app. All four fields are filled
        // so the submit goes through.
        support.findViewById(R.id.live_support_email_row).performClick();
        SupportActivity form = open(SupportActivity.class, nextStarted());
        ((EditText) form.findViewById(R.id.name_support_edit_text)).setText("Rahim");
        ((EditText) form.findViewById(R.id.phone_support_edit_text)).setText("01700000000");
        ((EditText) form.findViewById(R.id.email_support_edit_text)).setText("rahim@fleet.example");
        ((EditText) form.findViewById(R.id.problem_support_edit_text)).setText("Truck 01 shows no position.");
        form.findViewById(R.id.submit_support_btn).performClick();
        // A ProgressDialog is also an AlertDialog, so it is skipped. The supplier yields only the
        // shown result dialog.
        AlertDialog sent = await(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && !(d instanceof ProgressDialog) ? d : null;
        });
        assertEquals(form.getString(R.string.mail_sent), shadowOf(sent).getTitle().toString());
        sent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the sent dialog must finish the form.
        await(form::isFinishing);
    }

    @Test
    public void aboutUsRowShowsTheAppAndVersionAndAppLinkOpensTheBrowser() {
        AboutUsActivity about = open(AboutUsActivity.class, moreRow(main, "About us"));
        View root = about.findViewById(android.R.id.content);
        // Each expected text must be present and shown on the About screen.
        assertNotNull(text(root, about.getString(R.string.app_name)));
        assertNotNull(text(root, about.getString(R.string.about_us_text)));
        assertNotNull(text(root, "Version " + BuildConfig.VERSION_NAME));

        // Get the app is another More row. It opens the link with a view intent rather than a
        // screen of the app.
        assertEquals("http://applink.example/get-app", viewed(moreRow(main, "Get the app")));
    }

    @Test
    public void chatRowListsDevicesOpensAConversationAndSendsAMessage() {
        ChatActivity chat = open(ChatActivity.class, moreRow(main, "Chat"));
        RecyclerView users = chat.findViewById(R.id.userListRecyclerView);
        View truck = item(users, "Truck 01");
        item(users, "Pickup 02");
        // Truck 01 and Pickup 02 must be listed, and Bus 03 must not.
        assertNull(text(users, "Bus 03"));
        assertTrue(((TextView) truck.findViewById(R.id.lastMsgTimeTextView)).getText().toString()
                .matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        truck.performClick();

        Intent started = nextStarted();
        // The conversation is keyed by the device's IMEI extra.
        assertEquals("358000000000011", started.getStringExtra("IMEI"));
        ChatViewActivity view = open(ChatViewActivity.class, started);
        RecyclerView messages = view.findViewById(R.id.messagesList);
        // the stand-in's "S" message (to the device) shows as outgoing, the device's reply as incoming
        int incoming = messages.getChildViewHolder(item(messages, "OK, on the way.")).getItemViewType();
        int outgoing = messages.getChildViewHolder(item(messages, "What is your ETA?")).getItemViewType();
        // Outgoing and incoming messages must use different view types. The outgoing type is
        // reused below to check the sent message.
        assertNotEquals(incoming, outgoing);
        // The count before sending lets the check below prove that exactly one item was added.
        int before = messages.getAdapter().getItemCount();

        String text = "Test message " + System.nanoTime();
        MessageInput input = view.findViewById(R.id.input);
        input.getInputEditText().setText(text);
        input.getButton().performClick();
        View mine = item(messages, text);
        assertNotNull(mine.findViewById(R.id.messageText));
        assertEquals(before + 1, messages.getAdapter().getItemCount());
        // The sent message must show as outgoing.
        assertEquals(outgoing, messages.getChildViewHolder(mine).getItemViewType());
    }

    @Test
    public void tasksRowListsTasksOpensDetailsAndSavesANewTask() {
        TaskActivity tasks = open(TaskActivity.class, moreRow(main, "Tasks"));
        RecyclerView list = tasks.findViewById(R.id.task_list_recycler_view);
        View cement = item(list, "Deliver cement");
        TextView status = cement.findViewById(R.id.task_list_item_status_text_view);
        assertEquals("Processing", status.getText().toString());
        // Processing must be drawn in 0xffecad3f, and Pick up parcels' status in 0xff16d494. Demo
        // delivery must not be listed for this account.
        assertEquals(0xffecad3f, status.getCurrentTextColor());
        assertEquals(0xff16d494, ((TextView) item(list, "Pick up parcels").findViewById(R.id.task_list_item_status_text_view)).getCurrentTextColor());
        assertNull(text(list, "Demo delivery"));

        cement.performClick();
        TaskDetailsActivity details = open(TaskDetailsActivity.class, nextStarted());
        TextView desc = details.findViewById(R.id.descriptionTextView);
        // The details load after the screen opens, so the test waits for the description before
        // checking the other fields.
        await(() -> desc.getText().toString().equals("40 bags to Motijheel site"));
        assertEquals("#PROCESSING", ((TextView) details.findViewById(R.id.task_status_text_view)).getText().toString());
        assertEquals("Object : Truck 01", ((TextView) details.findViewById(R.id.task_object_text_view)).getText().toString());
        assertTrue(((TextView) details.findViewById(R.id.task_start_from_date)).getText().toString().matches("\\d{4}-.+"));
        details.findViewById(R.id.goToDirectionButton).performClick();
        Intent chooser = nextStarted();
        // Directions are wrapped in a chooser and go from the task's start coordinates to its end
        // coordinates.
        assertEquals("http://maps.google.com/maps?f=d&hl=en&saddr=23.793700,90.404300&daddr=23.733000,90.417600",
                viewed(chooser.getParcelableExtra(Intent.EXTRA_INTENT)));

        String name = "Deliver tyres " + System.nanoTime();
        tasks.findViewById(R.id.task_list_add_button).performClick();
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) form.findViewById(R.id.task_new_name_edit_text)).setText(name);
        ((EditText) form.findViewById(R.id.task_new_start_address_edit_text)).setText("Gulshan depot");
        ((EditText) form.findViewById(R.id.task_new_end_address_edit_text)).setText("Uttara sector 7");
        // Saving must close the dialog, add the task with status New and show the saved toast.
        form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        View added = item(list, name);
        assertEquals("New", ((TextView) added.findViewById(R.id.task_list_item_status_text_view)).getText().toString());
        assertTrue(!form.isShowing());
        assertEquals(tasks.getString(R.string.task_list_saved), ShadowToast.getTextOfLatestToast());
    }
}
