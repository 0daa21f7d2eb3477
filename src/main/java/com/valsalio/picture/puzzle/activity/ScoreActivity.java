/*
 * Shows the best saved time for each of three puzzle levels and links the player to Google Play
 * Games achievements and leaderboards. onCreate builds the sign-in client, binds the views, sets
 * up the banner and starts a LoadScoresTask, which reads the three best scores off the main thread
 * and then fills or hides the score views. Tapping a level row opens ScoreDetailActivity under
 * request code 302, and a RESULT_OK return reloads the scores. Each onResume tries a silent
 * sign-in whose outcome either creates the games clients or clears them, and the achievements and
 * leaderboard actions check those clients before asking for a screen to launch.
 */
package com.valsalio.picture.puzzle.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.aerserv.sdk.AerServBanner;
import com.valsalio.picture.puzzle.BaseActivity;
import com.valsalio.picture.puzzle.R;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import unnamed.ScoreManager;
import unnamed.ScoreRecord;
import unnamed.AppUtils;
import unnamed.SettingsPrefs;

public class ScoreActivity extends BaseActivity {

    /**
     * Created in bindViews, shown by LoadScoresTask before loading and dismissed when its results
     * arrive; onDestroy dismisses and nulls it.
     */
    private ProgressDialog progressDialog;
    /**
     * At most one score task is kept; loadHighScores cancels the current one before starting the
     * next.
     */
    private LoadScoresTask loadTask;
    /**
     * Set to this in onCreate and nulled in onDestroy; onScoresLoaded checks it so a result
     * arriving after destruction leaves the views alone.
     */
    private Context activityContext;


    private AerServBanner bannerAd;

    private TextView easyScoreView;
    private TextView mediumScoreView;
    private TextView hardScoreView;

    /**
     * Written on the worker thread by loadScores and read on the main thread by updateScoreViews;
     * null means the level has no score and its view is hidden.
     */
    private ScoreRecord easyScore;
    private ScoreRecord mediumScore;
    private ScoreRecord hardScore;

    /**
     * Set once in onCreate and used by every silent sign-in.
     */
    private GoogleSignInClient signInClient;
    /**
     * The three games clients are null while signed out; onSignedIn builds them from the account
     * and onSignedOut clears them.
     */
    private AchievementsClient achievementsClient;
    private LeaderboardsClient leaderboardsClient;
    private PlayersClient playersClient;

    @Override
    public void onResume() {
        super.onResume();
        if (bannerAd != null) {
            bannerAd.play();
        }

        // Runs on every resume, so the games clients follow the current account state after
        // returning from other screens.
        signInOnResume();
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
        setContentView(R.layout.score_layout);
        activityContext = this;
        // Sign-in client for Play Games services
        signInClient = GoogleSignIn.getClient(this,
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).build());

        // Order matters: bindViews finds bannerAd, which setupBannerAd uses, and creates
        // progressDialog, which the task's onPreExecute shows.
        bindViews();
        setupBannerAd();
        loadHighScores();
    }

    private void setupBannerAd() {
        boolean isRemoved = SettingsPrefs.isAdsRemoved(activityContext);
        // With ads removed the banner is hidden and never loaded; otherwise it is made visible and
        // handed to AppUtils.showBanner.
        if (isRemoved == true) {
            bannerAd.setVisibility(View.GONE);
        } else {
            bannerAd.setVisibility(View.VISIBLE);
            AppUtils.showBanner(ScoreActivity.this,bannerAd);
        }
    }

    private void bindViews() {

        bannerAd = findViewById(R.id.bottom_ads_view);
        easyScoreView = findViewById(R.id.easy_highscore_textview);
        mediumScoreView = findViewById(R.id.medium_highscore_textview);
        hardScoreView = findViewById(R.id.hard_highscore_textview);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(
                R.string.loading_high_score));

        // Checked once, against the cached account at creation; a later silent sign-in does not
        // change this view's visibility.
        if (isSignedIn() == false){
            findViewById(R.id.google_show_leaderboard).setVisibility(View.GONE);
        }
    }

    public void viewClickHandler(View view) {
        Intent intent;
        // Each level row passes its extra_level (easy 3, medium 4, hard 5), the values
        // ScoreDetailActivity maps to its level keys, and all use request code 302 so
        // onActivityResult can reload afterwards.
        switch (view.getId()) {
            case R.id.easy_level_layout:
                intent = new Intent(activityContext,ScoreDetailActivity.class);
                intent.putExtra("extra_level", 3);
                startActivityForResult(intent, 302);
                break;

            case R.id.medium_level_layout:
                intent = new Intent(activityContext,ScoreDetailActivity.class);
                intent.putExtra("extra_level", 4);
                startActivityForResult(intent, 302);

                break;

            case R.id.hard_level_layout:
                intent = new Intent(activityContext,ScoreDetailActivity.class);
                intent.putExtra("extra_level", 5);
                startActivityForResult(intent, 302);
                break;
            case R.id.showLeaderBoard:
                showLeaderboards();

                break;
            case R.id.showAchievment:
                showAchievements();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // ScoreDetailActivity returns RESULT_OK only after its reset button deleted that level's
        // scores; closing with OK or back leaves RESULT_CANCELED, so nothing reloads.
        if (RESULT_OK == resultCode) {
            if (302 == requestCode) {
                loadHighScores();
            }
        }

        // google account sign in result
        if (requestCode == 9001) {
            // Called whatever the resultCode, because a failed or cancelled sign-in is read from
            // the intent's task and reported there.
            handleSignInResult(requestCode, resultCode, data);
        }

    }

    private void loadHighScores() {
        // cancel(true) interrupts the old task, and a cancelled AsyncTask gets onCancelled instead
        // of onPostExecute, so its stale result never reaches the views.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        loadTask = new LoadScoresTask();
        loadTask.execute();
    }

    @Override
    public void onDestroy() {
        // Cancels the task, dismisses the dialog so it does not outlive the window, drops the
        // score records, and nulls activityContext, which makes any late onScoresLoaded skip its
        // work.
        if (activityContext != null) {
            if (loadTask != null) {
                loadTask.cancel(true);
                loadTask = null;
            }

            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            easyScore = null;
            mediumScore = null;
            hardScore = null;
            activityContext = null;
            super.onDestroy();
        }
    }

    /**
     * Takes no input and returns whether all three reads finished without an exception.
     */
    public class LoadScoresTask extends AsyncTask<Void, Integer, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Runs on a worker thread.
            return loadScores();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onScoresLoaded(result);
        }

        /**
         * Each level is read by its key; "medium_levelD" is the same key ScoreDetailActivity uses
         * for level 4, so both screens see the same records. If a read throws, fields assigned
         * before it keep their new values: a throw on the medium read leaves easyScore fresh and
         * mediumScore and hardScore unchanged.
         */
        protected Boolean loadScores() {
            // Load the best score of each level in the background
            try {
                easyScore = ScoreManager.getBestScore(activityContext, "easy_level");
                mediumScore = ScoreManager.getBestScore(activityContext, "medium_levelD");
                hardScore = ScoreManager.getBestScore(activityContext, "hard_level");
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        /**
         * The Boolean is not inspected; views are refreshed from whatever the fields hold, even
         * after a failed load.
         */
        protected void onScoresLoaded(Boolean result) {
            if (activityContext != null) {
                super.onPostExecute(result);
                progressDialog.dismiss();

                updateScoreViews();
            }
        }

        /**
         * Each visible view shows the high_score string, a space and that record's getTime().
         */
        private void updateScoreViews() {

            if (easyScore != null) {
                easyScoreView.setVisibility(View.VISIBLE);
                easyScoreView.setText(getString(R.string.high_score) + " " + easyScore.getTime());
            } else {
                easyScoreView.setVisibility(View.GONE);
            }

            if (mediumScore != null) {
                mediumScoreView.setVisibility(View.VISIBLE);
                mediumScoreView.setText(getString(R.string.high_score) + " " + mediumScore.getTime());
            } else {
                mediumScoreView.setVisibility(View.GONE);
            }

            if (hardScore != null) {
                hardScoreView.setVisibility(View.VISIBLE);
                hardScoreView.setText(getString(R.string.high_score) + " " + hardScore.getTime());
            } else {
                hardScoreView.setVisibility(View.GONE);
            }

        }
    }


    private boolean isSignedIn() {
        // Reads only the cached account, with no network call.
        return (GoogleSignIn.getLastSignedInAccount(this) != null);
    }

    private void signInSilently() {
        Log.d("PlayGames", "signInSilently()");
        // The listener is registered with this activity, so the Tasks API drops it once the
        // activity stops.
        signInClient.silentSignIn().addOnCompleteListener(this,
                new OnCompleteListener<GoogleSignInAccount>() {
                    @Override
                    public void onComplete(Task<GoogleSignInAccount> task) {
                        if (task.isSuccessful()) {
                            Log.d("PlayGames", "signInSilently(): success");
                            // Success builds the games clients; failure clears them, which later
                            // makes the achievement and leaderboard taps show the sign-in-required
                            // dialog.
                            onSignedIn(task.getResult());

                        } else {
                            Log.d("PlayGames", "signInSilently(): failure", task.getException());
                            onSignedOut();

                        }
                    }
                });
    }

    protected void signInOnResume() {
        Log.d("PlayGames", "onResume()");

        this.signInSilently();
    }


    public void showAchievements() {
        // achievementsClient is null until a sign-in succeeds; a tap then shows the sign-in-required error.
        if (achievementsClient == null) {
            showErrorDialog(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)),
                    getString(R.string.achievements_exception));
            return;
        }
        // The raw OnSuccessListener receives the launch Intent as an Object and casts it; request
        // code 5001 is not acted on in onActivityResult.
        achievementsClient.getAchievementsIntent()
                .addOnSuccessListener(new OnSuccessListener() {
                    @Override
                    public void onSuccess(Object o) {

                        Intent intent = (Intent) o;
                        startAchievementsScreen(intent);
                    }

                    public void startAchievementsScreen(Intent intent) {
                        startActivityForResult(intent, 5001);
                    }

                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        showErrorDialog(e,getString(R.string.achievements_exception));
                    }
                });
    }


    public void showLeaderboards() {
        Log.d("PlayGames", "onShowLeaderboardsRequested()");

        // leaderboardsClient is null until a sign-in succeeds; a tap then shows the sign-in-required error.
        if (leaderboardsClient == null) {
            showErrorDialog(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)),
                    getString(R.string.leaderboards_exception));
            return;
        }
        // Same flow as showAchievements, opening the screen listing all leaderboards.
        leaderboardsClient.getAllLeaderboardsIntent()
                .addOnSuccessListener(new OnSuccessListener() {
                    @Override
                    public void onSuccess(Object o) {

                        Intent intent = (Intent) o;
                        startLeaderboardsScreen(intent);
                    }

                    public void startLeaderboardsScreen(Intent intent) {
                        startActivityForResult(intent, 5001);
                    }

                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        showErrorDialog(e, getString(R.string.leaderboards_exception));
                    }
                });

    }


    private void showErrorDialog(Exception e, String message) {
        Log.d("PlayGames", "handleException");
        // Stays 0 unless the exception is an ApiException, whose status code is used instead; for
        // example, a tap while signed out reports the SIGN_IN_REQUIRED code alongside the
        // achievements or leaderboards message.
        int status = 0;

        if (e instanceof ApiException) {
            ApiException apiException = (ApiException) e;
            status = apiException.getStatusCode();
        }

        // The status_exception_error format receives the caller's message, the status and the
        // exception text.
        String errorString = getString(R.string.status_exception_error, message, status, e);
        new AlertDialog.Builder(ScoreActivity.this)
                .setMessage(errorString)
                .setNeutralButton(android.R.string.ok, null)
                .show();
    }

    protected void handleSignInResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 9001) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // getResult(ApiException.class) throws an ApiException when sign-in failed or the
                // user cancelled it.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                onSignedIn(account); // google sign in

            } catch (ApiException e) {
                String message = e.getMessage();
                // A null or empty exception message falls back to signin_other_error so the dialog
                // never shows blank text.
                if (message == null || message.isEmpty()) {
                    message = getString(R.string.signin_other_error);
                }
                onSignedOut(); // google sign out

                new AlertDialog.Builder(ScoreActivity.this)
                        .setMessage(message)
                        .setNeutralButton(android.R.string.ok, null)
                        .show();
            }
        }
    }



    private void onSignedIn(GoogleSignInAccount account) {
        Log.d("PlayGames", "onConnected(): connected to Google APIs");

        // All three clients are built from the same account.
        achievementsClient = Games.getAchievementsClient(this, account);
        leaderboardsClient = Games.getLeaderboardsClient(this, account);
        playersClient = Games.getPlayersClient(this, account);

        // Fetch the current player
        playersClient.getCurrentPlayer()
                .addOnCompleteListener(new OnCompleteListener<Player>() {
                    @Override
                    public void onComplete(Task<Player> task) {
                        if (task.isSuccessful()) {
                            Player player = task.getResult();
                            String displayName = player.getDisplayName();
                        } else {
                            Exception e = task.getException();
                            showErrorDialog(e,getString(R.string.players_exception));
                        }
                    }
                });
    }
    
    private void onSignedOut() {
        Log.d("PlayGames", "onDisconnected()");

        // With these null, showAchievements and showLeaderboards stop early with the
        // sign-in-required dialog.
        achievementsClient = null;
        leaderboardsClient = null;
        playersClient = null;
    }


}
