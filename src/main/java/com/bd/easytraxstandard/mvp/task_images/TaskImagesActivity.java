/*
 * Shows task images in a two-column grid. Each onResume asks the presenter for the image list and
 * shows the progress bar. showData later installs a fresh adapter, shows or hides the empty-list
 * text, and hides the bar.
 */
package com.bd.easytraxstandard.mvp.task_images;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bd.easytraxstandard.R;

import org.json.JSONArray;

public class TaskImagesActivity extends AppCompatActivity implements TaskImagesMvpView {
    private TaskImagesActivity activity;
    private ProgressBar progressBar;
    TaskImagesMvpPresenter taskImagesMvpPresenter;
    RecyclerView recyclerView;

    @Override
    protected void attachBaseContext(Context newBase) {


        super.attachBaseContext(newBase);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        // The presenter is created before the layout is set, because it touches no views until
        // showData is called back.
        taskImagesMvpPresenter = new TaskImagesPresenter(this,new TaskImagesInteractor());

        setContentView(R.layout.activity_task_images);

        progressBar = findViewById(R.id.progress_bar);

        recyclerView = findViewById(R.id.task_images_recyclerView);

        // A span count of 2 places two image cells side by side in each row.
        recyclerView.setLayoutManager(new GridLayoutManager(this,2));

        setTitle("Image Gallery");

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading in onResume rather than onCreate refetches the list every time the screen comes
        // back to the foreground.
        taskImagesMvpPresenter.loadTaskImages();
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void showData( JSONArray jsonArray) {
        // An empty result replaces the old adapter too, and the placeholder text is made visible.
        recyclerView.setAdapter(new TaskImagesRecyclerViewAdapter(activity,jsonArray));
        if(jsonArray.length() == 0) {
            findViewById(R.id.textView).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.textView).setVisibility(View.GONE);
        }


        // The bar is hidden whatever the result, including an empty array.
        progressBar.setVisibility(View.GONE);
    }
}
