/*
 * Shows the wallpaper thumbnails as a three-column grid with a banner ad underneath, and opens the
 * full-screen pager when a thumbnail is tapped. onCreate builds a list of 39 names, and
 * ImageAdapter uses only the size of that list as its item count. The adapter's thumbnail listener
 * calls back into openMainAtPosition with the tapped position. That method hands the position to
 * MainActivity, which starts its ViewPager on that page.
 */
package com.ralviria.transformer_wallpaper.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.ralviria.transformer_wallpaper.R;
import com.ralviria.transformer_wallpaper.adapter.ImageAdapter;

import java.util.ArrayList;
import java.util.List;

public class ImageGridActivity extends AppCompatActivity {

    ImageAdapter adapter;
    List<String> patternNames = new ArrayList<>();
    RecyclerView recyclerView;
    Context context;
     private final String firstAdUnitId = "YOUR_AD_UNIT_ID_1";
    private final String secondAdUnitId = "YOUR_AD_UNIT_ID_2";
    private final String thirdAdUnitId = "YOUR_AD_UNIT_ID_3";
    private AdView adView;
    private Boolean isBusy = false;


    /**
     * The position is zero-based and arrives in MainActivity as the "position" extra; tapping the
     * third thumbnail sends 2, and the pager opens the page showing image_name followed by 3.
     */
    public void openMainAtPosition(int position) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("position", position);

        startActivity(intent);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_grid);
        context = this;
        // Builds 39 entries, the same count WallpaperPagerAdapter.getCount returns, so each grid
        // position has a matching pager page.
        for (int i = 1; i <= 39; i++) {
            this.patternNames.add("pattern" + i);
        }

        String TAG = "MainActivity";
        Log.d(TAG, "onCreate:" + this.patternNames.toString());
        recyclerView = findViewById(R.id.rvImage);
        AdRequest adRequest = new AdRequest.Builder().build();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.context);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        // Three columns, so the 39 thumbnails fill 13 rows.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        this.adapter = new ImageAdapter(this.context, this.patternNames);
        recyclerView.setAdapter(this.adapter);
        this.adView = findViewById(R.id.adView);
        // The banner load is asynchronous; the grid is usable before the ad arrives.
        this.adView.loadAd(adRequest);
        recyclerView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int position = ImageGridActivity.this.recyclerView.getChildAdapterPosition(v);
                ImageGridActivity.this.openMainAtPosition(position);
            }
        });

    }

    protected void onResume() {
        super.onResume();
    }
}
