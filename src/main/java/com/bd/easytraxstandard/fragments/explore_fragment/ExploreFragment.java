/*
 * Shows a web page inside the fragment's WebView and keeps browsing there: http and https links
 * reload in the same view, telephone, mail and two messenger schemes go to other apps, and a
 * floating button steps back through the view's history. All setup runs in onCreateView. It
 * inflates the layout, configures the settings, starts the first load, then attaches the clients
 * and the button listener. The progress bar is hidden as soon as any page starts loading.
 */
package com.bd.easytraxstandard.fragments.explore_fragment;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.bd.easytraxstandard.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class ExploreFragment extends Fragment {

    private static final String TAG = "ExploreFragment";

    private FloatingActionButton floatingActionButton;

    private WebView webView;
    private ProgressBar prog;

    public ExploreFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * JavaScript is switched on for the loaded pages, which is why the lint warning about it is
     * suppressed here.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_explore, container, false);

        floatingActionButton = view.findViewById(R.id.floatingActionButton);

        webView = view.findViewById(R.id.webView);

        prog = view.findViewById(R.id.prog);

        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);
        // A cached copy is used whenever one exists, even an expired one, and the network is only
        // contacted when nothing is cached.
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        webView.loadUrl("https://www.shop-portal.example");

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The bar is hidden when a page starts, not when it finishes, so it disappears at
                // the first load and is never shown again.
                prog.setVisibility(View.GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView wv, String url) {
                Log.d(TAG, "shouldOverrideUrlLoading() called with: wv = [" + wv + "], url = [" + url + "]");

                // These schemes cannot be shown in a WebView, so they go to whatever app handles
                // them; when no app can, the tap does nothing.
                if (url.startsWith("tel:") || url.startsWith("whatsapp:") || url.startsWith("mailto:") || url.startsWith("tg:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // A missing handler is only logged; the link is still reported as handled.
                        e.printStackTrace();
                    }
                    return true;
                } else if (url.startsWith("http:") || url.startsWith("https:")) {
                    // Web links are loaded into the same view, so they stay inside the fragment
                    // and join its back history.
                    wv.loadUrl(url);
                    return true;
                }

                // Any other scheme is left to the WebView's own handling.
                return false;
            }
        });
        webView.setWebChromeClient(new WebChromeClient());

        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no history, for example on the first page, a tap does nothing.
                if (webView != null && webView.canGoBack())
                    webView.goBack();
            }
        });

        return view;
    }
}
