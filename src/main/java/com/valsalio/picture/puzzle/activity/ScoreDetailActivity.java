/*
 * Lists the saved scores of one puzzle level, picked by the extra_level value, and lets the user
 * clear them. onCreate presets RESULT_CANCELED, maps level 3, 4 or 5 to a title and score key, and
 * starts a LoadScoreListTask that reads the scores and the index of the best one in the
 * background, then feeds both to a ScoreListAdapter. The reset button deletes the level's scores
 * and returns RESULT_OK so the caller reloads its best times, while the OK button just finishes.
 */
package com.valsalio.picture.puzzle.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.aerserv.sdk.AerServBanner;
import com.valsalio.picture.puzzle.BaseActivity;
import com.valsalio.picture.puzzle.R;

import java.util.ArrayList;

import unnamed.ScoreListAdapter;
import unnamed.ScoreManager;
import unnamed.ScoreRecord;
import unnamed.AppUtils;
import unnamed.SettingsPrefs;

/**
 * High score list activity
 */
public class ScoreDetailActivity extends BaseActivity {

    private ProgressDialog progressDialog;
    private LoadScoreListTask loadTask;

    private TextView titleView;
    private AerServBanner bannerAd;
    private ListView listView;
    private TextView noScoreView;

    private Button okButton;
    private Button resetButton;

    private ScoreListAdapter adapter;
    private Context activityContext;
    /**
     * Comes from extra_level, 3 when the extra is missing.
     */
    private int level;
    /**
     * Set only by applyLevelTitle, so it stays null for a level other than 3, 4 or 5.
     */
    private String levelKey;
    private ArrayList<ScoreRecord> scores;
    private int topIndex;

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
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        setContentView(R.layout.score_detail_layout);

        activityContext = this;
        // Back or the OK button thus tells the caller nothing changed; only reset overrides it.
        setResult(RESULT_CANCELED);
        Intent intent = getIntent();
        if (intent != null) {
            // get level parameter
            level = intent.getIntExtra("extra_level", 3);
        }

        bindViews();
        setupBannerAd();
        // Must run before startLoading, since it sets the levelKey passed there.
        applyLevelTitle();

        startLoading(levelKey);
    }

    private void applyLevelTitle() {
        // For example, level 4 shows medium_level_score and loads key "medium_levelD", the same
        // key ScoreActivity reads for its medium row.
        if (3 == level) {
            titleView.setText(R.string.easy_level_score);
            levelKey = "easy_level";
        } else if (4 == level) {
            titleView.setText(R.string.medium_level_score);
            levelKey = "medium_levelD";
        } else if (5 == level) {
            titleView.setText(R.string.hard_level_score);
            levelKey = "hard_level";
        }
    }

    private void setupBannerAd() {
        boolean isRemoved = SettingsPrefs.isAdsRemoved(activityContext);
        if (isRemoved == true) {
            bannerAd.setVisibility(View.GONE);
        } else {
            bannerAd.setVisibility(View.VISIBLE);
            AppUtils.showBanner(ScoreDetailActivity.this,bannerAd);
        }
    }

    private void bindViews() {

        bannerAd = findViewById(R.id.bottom_ads_view);
        resetButton = findViewById(R.id.reset_button);
        okButton = findViewById(R.id.ok_button);
        noScoreView = findViewById(R.id.no_scorefound_textview);
        titleView = findViewById(R.id.title);
        listView = findViewById(R.id.list_view);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(
                R.string.loading_scorelist));
    }

    public void viewClickHandler(View view) {
        switch (view.getId()) {
            case R.id.ok_button:
                finish();
                break;
            // Deletion happens on the main thread before RESULT_OK is set, so the caller's reload
            // already sees the cleared level.
            case R.id.reset_button:
                ScoreManager.deleteLevelScores(activityContext, levelKey);
                setResult(RESULT_OK);
                finish();
                break;
        }
    }

    private void startLoading(String levelKey) {
        // Any earlier task is cancelled so that only one task writes scores and topIndex at a
        // time.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        loadTask = new LoadScoreListTask(levelKey);
        loadTask.execute();
    }

    /**
     * Hides the reset and OK buttons along with the list, leaving only the no-score message.
     */
    public void showEmptyState() {
        resetButton.setVisibility(View.GONE);
        okButton.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        noScoreView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        // Cleanup runs only while activityContext is set; nulling it makes a late onScoresLoaded
        // do nothing.
        if (activityContext != null) {
            if (loadTask != null) {
                loadTask.cancel(true);
                loadTask = null;
            }

            if (adapter != null){
                adapter.clear();
                adapter = null;
            }

            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            resetButton = null;
            okButton = null;
            bannerAd = null;
            titleView = null;
            noScoreView = null;
            activityContext = null;
            super.onDestroy();
        }
    }

    public class LoadScoreListTask extends AsyncTask<Void, Integer, Boolean> {
        /**
         * The key is copied into the task when it is created.
         */
        private String levelKey;

        public LoadScoreListTask(String levelKey) {
            this.levelKey = levelKey;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return loadScores();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onScoresLoaded(result);
        }

        protected Boolean loadScores() {
            // Load the saved scores of the level in the background
            try {
                // scores and topIndex are activity fields written here on the worker thread and
                // read by updateList on the main thread after onPostExecute.
                scores = ScoreManager.getScores(activityContext,levelKey);
                // topIndex is the list index of the best score, which the adapter highlights.
                topIndex = ScoreManager.getTopIndex(scores);
            } catch (Exception e) {
                // If loading throws, scores and topIndex keep their earlier values.
                return false;
            }
            return true;
        }

        /**
         * The Boolean is not inspected; the list is refreshed from the fields either way.
         */
        protected void onScoresLoaded(Boolean result) {
            if (activityContext != null) {

                super.onPostExecute(result);
                progressDialog.dismiss();

                updateList();
            }
        }

        private void updateList() {
            // The adapter is created on the first result and reused for later ones.
            if (adapter == null) {
                adapter = new ScoreListAdapter(activityContext);
                listView.setAdapter(adapter);
            }

            adapter.setSelectedPosition(topIndex);
            adapter.setScores(scores);


            // A null list is still handed to the adapter, and the screen then switches to the
            // empty state.
            if (scores == null){
                showEmptyState();
            }

        }
    }
}
