/*
 * Loads the device's command history in the background and lists it. Entries whose "cell" array
 * holds "tracking_start" at index 3 are dropped, and the adapter is built only from the rest. The
 * list stays empty until the fetch callback runs.
 */
package com.bd.easytraxstandard.activities;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bd.easytraxstandard.R;
import com.bd.easytraxstandard.adapters.CommandHistoryAdapter;
import com.bd.easytraxstandard.asyncktask.FetchCommandHistoy;
import com.bd.easytraxstandard.callbacks.OnFetch;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommandHistory extends AppCompatActivity {
    private static final String TAG = "CommandHistory";

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_command_history);
        final CommandHistory context = this;
        final RecyclerView recyclerView = findViewById(R.id.show_command_history_RecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        FetchCommandHistoy fetchCommandHistoy = new FetchCommandHistoy(new OnFetch() {
            @Override
            public void data(JSONArray data) {
                JSONObject entry;
                JSONArray filteredData = new JSONArray();
                for (int i = 0; i < data.length(); i++) {
                    entry = data.optJSONObject(i);
                    // optString gives an empty string when index 3 is missing, so such entries are
                    // kept.
                    if (!entry.optJSONArray("cell").optString(3).equals("tracking_start")) {//filter out tracking start commands
                        filteredData.put(entry);
                    }
                }
                // The adapter is attached only once the filtered data is ready.
                recyclerView.setAdapter(new CommandHistoryAdapter(context, filteredData));
            }
        });
        fetchCommandHistoy.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }
}
