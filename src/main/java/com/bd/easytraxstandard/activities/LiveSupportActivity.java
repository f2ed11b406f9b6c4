/*
 * Lists five support rows and sends each tap to its target: the phone dialer for the hotline,
 * SupportActivity for e-mail, and view intents for the chat page and the two messenger groups.
 * onCreate registers the activity itself as the one click listener for every row, so onClick tells
 * the rows apart by view id. Each intent that leaves the app goes through open(), which turns a
 * missing handler app into a toast.
 */
package com.bd.easytraxstandard.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bd.easytraxstandard.R;
import com.bd.easytraxstandard.helpers.AppConfig;

/**
 * The ways to reach support: hotline (dialer), e-mail form (SupportActivity), live chat on the
 * website, and the IMO and Viber groups (browser or their apps).
 */
public class LiveSupportActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_support);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.live_support_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView hotlineTextView = findViewById(R.id.live_support_hotline_text_view);
        // The same constant is shown here and dialed in onClick, so changing
        // AppConfig.HOTLINE_SUPPORT updates both.
        hotlineTextView.setText(AppConfig.HOTLINE_SUPPORT);

        findViewById(R.id.live_support_hotline_row).setOnClickListener(this);
        findViewById(R.id.live_support_email_row).setOnClickListener(this);
        findViewById(R.id.live_support_live_chat_row).setOnClickListener(this);
        findViewById(R.id.live_support_imo_row).setOnClickListener(this);
        findViewById(R.id.live_support_viber_row).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Ids not listed match no case and do nothing.
        switch (view.getId()) {
            case R.id.live_support_hotline_row:
                // ACTION_DIAL only puts the number into the dialer, and the user still places the
                // call.
                open(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + AppConfig.HOTLINE_SUPPORT)));
                break;
            case R.id.live_support_email_row:
                // This row opens an activity of this app, so it skips open() and its toast
                // fallback.
                startActivity(new Intent(this, SupportActivity.class));
                break;
            case R.id.live_support_live_chat_row:
                open(new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.WESITE_LIVE_BOT)));
                break;
            case R.id.live_support_imo_row:
                open(new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.IMO_MESSENGER)));
                break;
            case R.id.live_support_viber_row:
                open(new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.VIBER_MESSENGER)));
                break;
        }
    }

    /**
     * Starts an outside app; a device with none for the intent gets a toast instead of a crash.
     */
    private void open(Intent intent) {
        // Without the catch, a device with no dialer or browser for the intent would crash with
        // ActivityNotFoundException.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.live_support_no_app, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen, and other items keep the default handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
