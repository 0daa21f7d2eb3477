/*
 * Shows the photo IDs held by PhotoManager in a grid; tapping a cell stores its position in
 * SettingsPrefs and opens the slide puzzle screen. onCreate binds the views, which also sets up
 * the banner, then fills the grid. The bottom container and error text change only when the list
 * has entries, so a null or empty list leaves the layout's own visibility in place. The banner is
 * resumed and paused along with the activity.
 */
package com.valsalio.picture.puzzle.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.aerserv.sdk.AerServBanner;
import com.valsalio.picture.puzzle.BaseActivity;
import com.valsalio.picture.puzzle.R;

import java.util.ArrayList;

import unnamed.AppUtils;
import unnamed.PhotoGridAdapter;
import unnamed.PhotoManager;
import unnamed.SettingsPrefs;

public class ChoosePhotosGridActivity extends BaseActivity {
    private AerServBanner bannerAd;
    private View bottomContainerView;
    private Context context;
    private TextView errorTextView;
    private GridView gridView;
    /**
     * Read once in onCreate; later changes in PhotoManager reach the grid only if populateGrid
     * runs again.
     */
    private ArrayList<Integer> photoIds;
    private PhotoGridAdapter photoAdapter;

    @Override
    public void onResume() {
        super.onResume();
        if (bannerAd != null) {
            bannerAd.play();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (bannerAd != null) {
            bannerAd.pause();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.choose_favorite_photos_layout);
        // A caller sees cancel unless something later changes it.
        setResult(RESULT_CANCELED);
        context = this;
        bindViews();
        photoIds = PhotoManager.getInstance().getPhotoIds();
        populateGrid();
    }

    private void populateGrid() {
        if (photoIds != null && photoIds.size() > 0) {
            // The adapter is created on the first fill and reused, so later calls only replace its
            // data.
            if (photoAdapter == null) {
                photoAdapter = new PhotoGridAdapter(context);
                gridView.setAdapter(photoAdapter);
            }
            photoAdapter.setPhotos(photoIds);
            bottomContainerView.setVisibility(View.VISIBLE);
            errorTextView.setVisibility(View.GONE);
        }
    }

    private void updateBannerVisibility() {
        // With ads removed the banner stays hidden and is never loaded; otherwise it is made
        // visible and AppUtils loads it.
        if (SettingsPrefs.isAdsRemoved(context)) {
            bannerAd.setVisibility(View.GONE);
            return;
        }
        bannerAd.setVisibility(View.VISIBLE);
        AppUtils.showBanner(this, bannerAd);
    }

    private void bindViews() {
        bannerAd = (AerServBanner) findViewById(R.id.bottom_ads_view);
        bottomContainerView = findViewById(R.id.bottom_container_view);
        errorTextView = (TextView) findViewById(R.id.error_textview);
        gridView = (GridView) findViewById(R.id.grid_view);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Only the position travels on, through preferences rather than the intent;
                // tapping the third cell stores 2.
                SettingsPrefs.setPhotoPosition(context, position);
                Intent intent = new Intent(context, SlidePuzzleActivity.class);
                startActivity(intent);
            }
        });
        // Must run after bannerAd is bound, since updateBannerVisibility uses it without a null
        // check.
        updateBannerVisibility();
    }

    @Override
    public void onDestroy() {
        if (context != null) {
            context = null;
            super.onDestroy();
        }
    }
}
