/*
 * Main menu: it routes taps to the photo grid, scores and settings screens, handles Google Play
 * Games sign-in, and loads a gallery of other apps. Sign-in state is read from GoogleSignIn's
 * cached account. Every onResume tries a silent sign-in, and the sign-in control either starts the
 * interactive flow under request code 9001 or signs out. onConnected and onDisconnected create or
 * clear the Games clients, while updateSignInButton switches the controller icon. LoadAppsTask
 * fetches the app list off the main thread and adds one icon per entry; AppClickListener launches
 * a tapped app or opens its store page.
 */
package com.valsalio.picture.puzzle.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.valsalio.picture.puzzle.BaseActivity;
import com.valsalio.picture.puzzle.R;
import com.valsalio.picture.puzzle.dynamicgallery.AppIconUi;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

import unnamed.AppDataLoader;
import unnamed.AppInfo;
import unnamed.DrawableLoader;

public class HomeActivity extends BaseActivity {
    private Context context;
    private RelativeLayout bottomAdsLayout;
    private LinearLayout appsGalleryLayout;
    /**
     * Built once in onCreate with the default games sign-in options and shared by the silent,
     * interactive and sign-out flows.
     */
    private GoogleSignInClient signInClient;
    /**
     * These three are set from the signed-in account in onConnected and set back to null in
     * onDisconnected.
     */
    private AchievementsClient achievementsClient;
    private LeaderboardsClient leaderboardsClient;
    private PlayersClient playersClient;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.home_activity_layout);
        context = this;
        bindViews();
        // The bottom ad container is always hidden on this screen.
        hideBottomAds();
        // The gallery load starts before sign-in is set up; its views are added later, in
        // onPostExecute on the main thread.
        new LoadAppsTask().execute();
        signInClient = GoogleSignIn.getClient(this,
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).build());
        // Shows the icon for whatever account is cached, before any silent sign-in finishes.
        updateSignInButton();
    }

    private void bindViews() {
        bottomAdsLayout = (RelativeLayout) findViewById(R.id.bottom_ads_view);
        appsGalleryLayout = (LinearLayout) findViewById(R.id.appsGallery);
    }

    private void hideBottomAds() {
        bottomAdsLayout.setVisibility(View.GONE);
    }

    /**
     * Dispatches on the clicked view's id; any other id does nothing.
     */
    public void viewClickHandler(View view) {
        switch (view.getId()) {
            case R.id.new_game_layout:
                startActivity(new Intent(context, ChoosePhotosGridActivity.class));
                break;
            case R.id.slidepuzzle_scores_layout:
                startActivity(new Intent(context, ScoreActivity.class));
                break;
            case R.id.setting_layout:
                startActivity(new Intent(context, SettingsActivity.class));
                break;
            case R.id.google_play_signin_out_layout:
                // One control toggles: with no cached account it signs in, otherwise it signs out.
                if (!isSignedIn()) {
                    startSignIn();
                } else {
                    signOut();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        // References are cleared and super.onDestroy runs only while context is still set.
        if (context != null) {
            bottomAdsLayout = null;
            context = null;
            super.onDestroy();
        }
    }

    /**
     * Uses the account cached on the device, so it answers synchronously with no network call.
     */
    private boolean isSignedIn() {
        return GoogleSignIn.getLastSignedInAccount(this) != null;
    }

    private void signInSilently() {
        Log.d("PuzzleGames", "signInSilently()");
        // The listener is scoped to this activity, so Play services drops it if the activity stops
        // first. Success builds the Games clients, and failure clears them.
        signInClient.silentSignIn().addOnCompleteListener(this, new OnCompleteListener<GoogleSignInAccount>() {
            @Override
            public void onComplete(Task<GoogleSignInAccount> task) {
                if (task.isSuccessful()) {
                    Log.d("PuzzleGames", "signInSilently(): success");
                    HomeActivity.this.onConnected(task.getResult());
                    return;
                }
                Log.d("PuzzleGames", "signInSilently(): failure", task.getException());
                HomeActivity.this.onDisconnected();
            }
        });
    }

    private void startSignIn() {
        // onActivityResult matches this same request code, 9001, to read the sign-in result.
        startActivityForResult(signInClient.getSignInIntent(), 9001);
    }

    private void signOut() {
        Log.d("PuzzleGames", "signOut()");
        // With no cached account this only logs a warning, and the clients and icon are left
        // unchanged.
        if (!isSignedIn()) {
            Log.w("PuzzleGames", "signOut() called, but was not signed in!");
        } else {
            signInClient.signOut().addOnCompleteListener(this, new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    Log.d("PuzzleGames", "signOut(): " + (task.isSuccessful() ? "success" : "failed"));
                    // The clients are cleared and the icon refreshed whether or not sign-out
                    // succeeded.
                    HomeActivity.this.onDisconnected();
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("PuzzleGames", "onResume()");
        // Runs on every resume. Success rebuilds the Games clients without touching the icon, and
        // only failure refreshes the icon, through onDisconnected.
        signInSilently();
    }

    private void showErrorDialog(Exception exception, String message) {
        // Status stays 0 unless the exception is an ApiException, whose status code replaces it.
        int status = 0;
        if (exception instanceof ApiException) {
            status = ((ApiException) exception).getStatusCode();
        }
        // The message, the status code and the exception fill the status_exception_error string
        // resource.
        String statusErrorString = getString(R.string.status_exception_error, message, status, exception);
        // Any failure to show the dialog is swallowed, so a late callback on a finished activity
        // does not crash it.
        try {
            new AlertDialog.Builder(this).setMessage(statusErrorString).setNeutralButton(android.R.string.ok, null).show();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("PuzzleGames", "onActivityResult requestCode, resultCode, intent" + requestCode + ", " + resultCode + ",  " + data);
        // Only the sign-in request is handled here; other request codes stop after the parent
        // call.
        if (requestCode == 9001) {
            Task<GoogleSignInAccount> signInTask = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // getResult(ApiException.class) rethrows a failed task's ApiException, so a failed
                // sign-in goes to the catch block.
                onConnected(signInTask.getResult(ApiException.class));
            } catch (ApiException apiException) {
                String message = apiException.getMessage();
                // An exception with no text falls back to the signin_other_error string.
                if (message == null || message.isEmpty()) {
                    message = getString(R.string.signin_other_error);
                }
                onDisconnected();
                try {
                    new AlertDialog.Builder(this).setMessage(message).setNeutralButton(android.R.string.ok, null).show();
                } catch (Exception e) {
                }
            }
            // Runs on both paths, because onConnected itself does not refresh the icon.
            updateSignInButton();
        }
    }

    private void updateSignInButton() {
        ImageView signInImageView = (ImageView) findViewById(R.id.signin_button);
        if (isSignedIn()) {
            // The white controller marks a signed-in account, the grey one signed out.
            signInImageView.setImageDrawable(loadIcon(R.drawable.games_controller_white));
        } else {
            signInImageView.setImageDrawable(loadIcon(R.drawable.games_controller_grey));
        }
    }

    private Drawable loadIcon(int drawableId) {
        return DrawableLoader.getDrawable(this, drawableId);
    }

    private void onConnected(GoogleSignInAccount googleSignInAccount) {
        Log.d("PuzzleGames", "onConnected(): connected to Google APIs");
        // All three clients are bound to the given account, but only the players client is used
        // here, to fetch the current player.
        achievementsClient = Games.getAchievementsClient(this, googleSignInAccount);
        leaderboardsClient = Games.getLeaderboardsClient(this, googleSignInAccount);
        playersClient = Games.getPlayersClient(this, googleSignInAccount);
        playersClient.getCurrentPlayer().addOnCompleteListener(new OnCompleteListener<Player>() {
            @Override
            public void onComplete(Task<Player> task) {
                if (task.isSuccessful()) {
                    task.getResult().getDisplayName();
                    return;
                }
                // A failed player lookup shows an error dialog with the players_exception text,
                // and the clients stay set.
                HomeActivity.this.showErrorDialog(task.getException(), HomeActivity.this.getString(R.string.players_exception));
            }
        });
    }

    private void onDisconnected() {
        Log.d("PuzzleGames", "onDisconnected()");
        // This is the single clearing path for a failed silent sign-in, an explicit sign-out and a
        // failed interactive sign-in.
        achievementsClient = null;
        leaderboardsClient = null;
        playersClient = null;
        updateSignInButton();
    }

    /**
     * Non-static inner task: it reads the activity's package, files directory and views. It keeps
     * the loaded list in appsList between doInBackground and onPostExecute.
     */
    class LoadAppsTask extends AsyncTask<Void, Void, Void> {
        /**
         * Stays null when the API-level check fails or loading throws, and then showApps adds
         * nothing and logs no events.
         */
        ArrayList<AppInfo> appsList;

        LoadAppsTask() {
        }

        @Override
        protected Void doInBackground(Void... voids) {
            String packageId = getPackageName();
            // Below API 13 no request is made and the gallery stays empty.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                // One specific package ID is replaced by another before the request is built;
                // every other ID is sent unchanged.
                if ("katkuti.hp.com.hellowworld".equalsIgnoreCase(packageId)) {
                    packageId = "talking.katkuti.arabic.alphabets";
                }
                String link = "https://www.apps-gallery.example/services/apps-gallery.php?packageId=" + packageId
                        + "&isToGetAllCategories=false&os_name=android";
                try {
                    // The second argument is a path under the app's files directory that ends in
                    // the package name. Any exception is printed and leaves appsList null.
                    appsList = AppDataLoader.loadAppInfos(link, getFilesDir().getAbsolutePath() + "/katkuti/" + getPackageName());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void voids) {
            // Runs on the main thread, so views can be added to the gallery here.
            showApps(voids);
            super.onPostExecute(voids);
        }

        protected void showApps(Void voids) {
            if (appsList != null) {
                Display display = getWindowManager().getDefaultDisplay();
                DisplayMetrics displayMetrics = new DisplayMetrics();
                display.getMetrics(displayMetrics);
                int screenHeight = displayMetrics.heightPixels;
                // Icon size and padding scale with screen height. On a 1920-pixel-high screen each
                // icon is 320 by 320 pixels, with 24 pixels of padding on the top, right and
                // bottom.
                int iconLengthPixels = screenHeight / 6;
                int widthPaddingPixels = screenHeight / 80;
                for (AppInfo appInfo : appsList) {
                    // A non-null launch intent means the listed app is installed on this device.
                    Intent launchIntent = getPackageManager().getLaunchIntentForPackage(appInfo.getPackageId());
                    // This app's own entry is not listed
                    if (!(appInfo.getPackageId() != null && appInfo.getPackageId().equalsIgnoreCase(getPackageName()))) {
                        AppIconUi appIconView = new AppIconUi(HomeActivity.this);
                        appIconView.setLayoutParams(new LinearLayout.LayoutParams(iconLengthPixels, iconLengthPixels));
                        appIconView.setPadding(0, widthPaddingPixels, widthPaddingPixels, widthPaddingPixels);
                        appIconView.iconImageView.setImageBitmap(appInfo.getIcon());
                        appIconView.iconImageView.setClickable(true);
                        // The unit is pixels, so the label is 16 px whatever the screen density.
                        appIconView.labelTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 16.0f);
                        appIconView.nameTextView.setText(appInfo.getDetail("english"));
                        // The package ID stored as the tag is what AppClickListener reads to
                        // launch or look up the app.
                        appIconView.iconImageView.setTag(appInfo.getPackageId());
                        appIconView.iconImageView.setOnClickListener(new AppClickListener());
                        // Installed apps get more_application_content whether new or not, and apps
                        // not installed get new_application.
                        if (launchIntent != null) {
                            if (appInfo.isNewApp()) {
                                appIconView.labelTextView.setText(R.string.more_application_content);
                            } else {
                                appIconView.labelTextView.setText(R.string.more_application_content);
                            }
                        } else {
                            appIconView.labelTextView.setText(R.string.new_application);
                        }
                        appIconView.labelTextView.setVisibility(View.VISIBLE);
                        appIconView.nameTextView.setVisibility(View.VISIBLE);
                        appsGalleryLayout.addView(appIconView);
                    }
                }
                // Both events are sent once per successful load, even when every entry was this
                // app's own and no icon was added.
                analyticsTracker.send(new HitBuilders.EventBuilder().setCategory("Apps Gallery").setAction("Show Apps gallery").setLabel("apps list").setValue(1).build());
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "Apps Gallery");
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Show Apps Gallery");
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "image");
                firebaseAnalytics.logEvent("view_item_list", bundle);
            }
        }
    }

    class AppClickListener implements View.OnClickListener {

        AppClickListener() {
        }

        @Override
        public void onClick(View view) {
            // The tag set in showApps, holding the target app's package ID.
            String packageId = (String) view.getTag();
            Intent launchIntent = getPackageManager().getLaunchIntentForPackage(packageId);
            if (launchIntent != null) {
                // The other app starts in its own task; this menu then finishes.
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(launchIntent);
                finish();
                return;
            }
            // The package ID is followed by campaign parameters naming this app as the source, and
            // the result fills the store's id query in both links below.
            String link = packageId + "&utm_source=APP:" + getPackageName()
                    + "&utm_medium=banner&utm_term=statistics&utm_campaign=AppsGallery";
            analyticsTracker.enableAdvertisingIdCollection(true);
            analyticsTracker.setScreenName("App " + getPackageName());
            try {
                // The market scheme is tried first. If no activity handles it,
                // ActivityNotFoundException switches to the web store page.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + link)));
                // These events are logged only after startActivity returns, so a failed market
                // launch records the fallback's events instead.
                analyticsTracker.send(new HitBuilders.EventBuilder().setCategory("Apps Gallery").setAction("Open App").setLabel(packageId).setValue(1).build());
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "Apps Gallery");
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, packageId);
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Installed App");
                firebaseAnalytics.logEvent("app_open", bundle);
            } catch (ActivityNotFoundException e) {
                analyticsTracker.send(new HitBuilders.EventBuilder().setCategory("Apps Gallery").setAction("Open Market").setLabel(packageId).setValue(1).build());
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + link));
                startActivity(intent);
                Bundle params = new Bundle();
                params.putString(FirebaseAnalytics.Param.ITEM_ID, "Apps Gallery");
                params.putString(FirebaseAnalytics.Param.ITEM_NAME, packageId);
                params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "App Market");
                firebaseAnalytics.logEvent("view_item_list", params);
            }
        }
    }
}
