/*
 * Shows the payment instructions screen and titles it "How To Pay". A tap on its top layout
 * reaches onClick, which hands this activity to Helper.payNow to start the payment.
 */
package com.bd.easytraxstandard.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.bd.easytraxstandard.R;
import com.bd.easytraxstandard.helpers.Helper;

public class HowToPayActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "HowToPayActivity";
    /**
     * Kept from onCreate so onClick can pass this activity to Helper.
     */
    private Activity activity;

    @Override
    protected void attachBaseContext(final Context newBase) {
        super.attachBaseContext(newBase);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = this;
        this.setContentView(R.layout.activity_how_to_pay);
        // Only the top layout is wired to this listener, so onClick needs no view check.
        findViewById(R.id.top_layout).setOnClickListener(this);
        this.setTitle("How To Pay");
    }

    @Override
    public void onClick(View view) {
        Helper.payNow(activity);
    }
}
