/*
 * Shows the page whose address is passed in the "URL" intent extra inside an in-app WebView with
 * JavaScript enabled. A spinner and an overlay view are shown until a page finishes loading. Links
 * stay inside the WebView, load errors appear as toasts, and the toolbar offers an up button.
 */
package com.bd.easytraxstandard.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bd.easytraxstandard.Application;
import com.bd.easytraxstandard.R;

public class AppWebView extends AppCompatActivity {
    private static final String TAG = "AppWebView";
    private View views;
    private ProgressBar prog;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_web_view);

        Intent intent = getIntent();
        String URL = intent.getStringExtra("URL");
        Log.i(TAG, "onCreate: " + URL);

        WebView myWebView = findViewById(R.id.webView);
        views = findViewById(R.id.views);
        prog = findViewById(R.id.prog);

        // This client is in place when loadUrl is called. It is swapped for the subclass below
        // before the page can finish.
        myWebView.setWebViewClient(new MyWebViewClient());

        myWebView.getSettings().setLoadsImagesAutomatically(true);
        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        myWebView.loadUrl(URL);
        // This replaces the client set above with a MyWebViewClient that also hides the spinner, so
        // its link handling and error toasts still apply.
        myWebView.setWebViewClient(new MyWebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                prog.setVisibility(View.GONE);
                // Both views stay hidden after the first page finishes, so later link loads show
                // no spinner.
                views.setVisibility(View.GONE);
            }
        });
        myWebView.setWebChromeClient(new WebChromeClient());

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Easytrax GPS Tracking");
        setSupportActionBar(toolbar);
        // Only works after setSupportActionBar, which makes the toolbar the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
        finish();

    }

    /**
     * Keeps navigation inside the app. Each clicked link is loaded into the same WebView, and
     * returning true stops the system from handing it to a browser.
     */
    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Log.d(TAG, "onReceivedError() called with: view = [" + view + "], errorCode = [" + errorCode + "], description = [" + description + "], failingUrl = [" + failingUrl + "]");
            // Uses the application context, so the toast is not tied to this activity's window.
            Toast.makeText(Application.getApp(), "Oh no! " + description, Toast.LENGTH_SHORT).show();
        }

    }

}
