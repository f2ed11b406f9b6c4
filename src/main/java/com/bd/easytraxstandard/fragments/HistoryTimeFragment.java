/*
 * Shows a list of history entries that arrive as strings in the fragment's arguments. onCreate
 * keeps the context, and onCreateView inflates the layout, gives the RecyclerView a vertical
 * linear layout, turns each string into a History and hands the list to HistoryAdapter.
 */
package com.bd.easytraxstandard.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bd.easytraxstandard.R;
import com.bd.easytraxstandard.adapters.HistoryAdapter;
import com.bd.easytraxstandard.model.History;

import java.util.ArrayList;

public class HistoryTimeFragment extends Fragment {
    RecyclerView recyclerView;
    RecyclerView.LayoutManager mLayoutManager;
    ArrayList<String> historyStrings;
    ArrayList<History> historyItems;
    Context context;
    HistoryAdapter historyAdapter;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept here because onCreateView needs it for the layout manager.
        context = getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        final View viewRoot = inflater.inflate(R.layout.fragment_history_time, container, false);
          recyclerView = viewRoot.findViewById(R.id.history_rv);
        mLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());


        historyItems = new ArrayList<>();
        // The fragment must be created with an arguments bundle holding a "historyList" string
        // list; without one, this line or the loop below throws.
        historyStrings = getArguments().getStringArrayList("historyList");

        // first character is the entry type, the rest is the entry text
        for (int i = 0; i < historyStrings.size(); i++) {
            // For "Xabc" the type is "X" and the text is "abc"; an empty string makes substring(0,
            // 1) throw.
            History history = new History(historyStrings.get(i).substring(0, 1),
                    historyStrings.get(i).substring(1));
            historyItems.add(history);
        }



        historyAdapter = new HistoryAdapter(historyItems);
        recyclerView.setAdapter(historyAdapter);


        return viewRoot;
        
    }
}
