/*
 * Shows a fixed about screen with an up arrow in the toolbar and a text view holding the installed
 * build's version name from BuildConfig.
 */
package com.bd.easytraxstandard.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bd.easytraxstandard.BuildConfig;
import com.bd.easytraxstandard.R;

/**
 * Says what the app is and which version is installed.
 */
public class AboutUsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.about_us_title);
        setSupportActionBar(toolbar);
        // The up arrow comes back as android.R.id.home, and onOptionsItemSelected turns it into
        // finish().
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView versionTextView = findViewById(R.id.about_us_version_text_view);
        // VERSION_NAME is put into the format placeholder of the about_us_version string.
        versionTextView.setText(getString(R.string.about_us_version, BuildConfig.VERSION_NAME));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
