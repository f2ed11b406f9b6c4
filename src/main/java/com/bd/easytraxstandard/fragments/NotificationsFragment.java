/*
 * Shows stored notifications and refreshes them from the server. onCreate loads the session
 * cookies once, and onStart draws whatever is stored and then starts a FetchNotification. The
 * refresh button and the swipe gesture start further fetches with the same cookies. updateUI
 * chooses between the list and the no-data text from the "event_id" entry in the
 * "notification_pref" store, and runs again after each successful fetch.
 */
package com.bd.easytraxstandard.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bd.easytraxstandard.R;
import com.bd.easytraxstandard.activities.MainActivity;
import com.bd.easytraxstandard.adapters.NotificationAdapter;
import com.bd.easytraxstandard.asyncktask.FetchNotification;
import com.bd.easytraxstandard.callbacks.OnAsyncTaskFinishedListener;
import com.bd.easytraxstandard.sharedPrefs.LoginSettings;
import com.bd.easytraxstandard.sharedPrefs.MainPrefs;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

public class NotificationsFragment extends Fragment {
    private Context context;
    RecyclerView notificationRecyclerView;
    TextView noDataTextView;
    /**
     * Read once in onCreate and reused for every fetch, so a changed session is seen only after
     * the fragment is recreated.
     */
    Map<String,String> cookies;
    FloatingActionButton refreshButton;
    SwipeRefreshLayout refreshLayout;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
        cookies = new LoginSettings(context).getCookie_var();
        // Needed so that onPrepareOptionsMenu runs and can hide the search action.
        setHasOptionsMenu(true);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_notifications, container, false);
        noDataTextView = root.findViewById(R.id.no_data_text_view);
        notificationRecyclerView = root.findViewById(R.id.notification_recycler_view);
        notificationRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        notificationRecyclerView.setItemAnimator(new DefaultItemAnimator());
        noDataTextView = root.findViewById(R.id.no_data_text_view);
        refreshLayout = root.findViewById(R.id.notification_swipe_refresh);
        refreshButton = root.findViewById(R.id.notification_refresh);
        // The button turns the spinner on by hand; the swipe gesture shows the spinner itself, so
        // onRefresh only fetches.
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fetchNotification();
                refreshLayout.setRefreshing(true);
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchNotification();
            }
        });

        return root;
    }

    @Override
    public void onStart() {
        // Drawing the stored data first gives a filled list while the fetch runs on the thread
        // pool.
        super.onStart();
        updateUI();
        fetchNotification();

    }

    void fetchNotification(){
        // Only the JSONObject success callback and the String error callback act; the others are
        // left empty.
        new FetchNotification(cookies, new OnAsyncTaskFinishedListener() {
            @Override
            public void onSuccess(JSONObject data) {
                // A successful fetch redraws the list, which stops the spinner; an error only
                // stops the spinner.
                updateUI();
            }

            @Override
            public void onSuccess(String latlng, String name) {

            }

            @Override
            public void onSuccess() {

            }

            @Override
            public void onError(int responseCode) {

            }

            @Override
            public void onError(String errorMessage) {
                refreshLayout.setRefreshing(false);
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Hides the toolbar's search action on this screen. The host activity must be MainActivity, or
     * the cast throws ClassCastException.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        Toolbar toolbar =  ((MainActivity) Objects.requireNonNull(getActivity())).toolbar;
        MenuItem searchMenuItem = menu.findItem(R.id.app_bar_search);
        searchMenuItem.setVisible(false);
    }

    /**
     * Stops any running spinner first, so both the start-up call and each fetch result end it.
     */
    void updateUI(){
        if (refreshLayout.isRefreshing())
            refreshLayout.setRefreshing(false);
        String eventIdString = new MainPrefs(context, "notification_pref").getData("event_id");
        // Both an empty value and an empty JSON array "[]" count as no notifications and show the
        // no-data text instead of the list.
        if (!eventIdString.equals("") && !eventIdString.equals("[]")) {
            // keep the scroll position while the adapter is replaced
            Parcelable recyclerViewState;
            recyclerViewState = notificationRecyclerView.getLayoutManager().onSaveInstanceState();

            noDataTextView.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);
            // A fresh NotificationAdapter is set on every call rather than the old one being
            // refreshed; the state saved above is restored right after.
            notificationRecyclerView.setAdapter(new NotificationAdapter());
            notificationRecyclerView.getLayoutManager().onRestoreInstanceState(recyclerViewState);
        } else {
            noDataTextView.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);

        }

    }
}
