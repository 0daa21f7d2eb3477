/*
 * Hosts one of three screens, chosen in onCreate from the intent's "activityType"; a missing or
 * empty "ipckey" entry finishes the activity at once. For the ad screen it moves the BrameNoAd
 * view into its own window and registers itself on it. The ad later calls closeActivity, which
 * unhooks the activity, finishes it and hands the ad's stored last event to dispatchEvent. Back,
 * pause and resume are routed to the hosted view according to the type.
 */
package com.brameno.ad.sdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.brameno.ad.sdk.util.ActivityIPCHelper;
import com.brameno.ad.sdk.view.ClickHandler;
import com.brameno.ad.sdk.view.LoadLandingPageUrlRunnable;
import com.brameno.ad.sdk.view.NativeVideoPlayerView;
import com.brameno.ad.sdk.view.RhythmLandingPageView;
import com.brameno.ad.sdk.view.RhythmVideoAdInternal;

/**
 * Full-screen host of the ad (activityType 1), of its landing page (2) and of a native video (3).
 * "ipckey" names the BrameNoAd (type 1) or the RhythmVideoAdInternal (2, 3) in ActivityIPCHelper.
 */
public final class BrameNoAdActivity extends Activity {
	/**
	 * These values travel as the "activityType" extra; TYPE_AD is also the fallback in onCreate
	 * when the extra is absent.
	 */
	public static final int TYPE_AD = 1;
	public static final int TYPE_LANDING_PAGE = 2;
	public static final int TYPE_NATIVE_VIDEO = 3;

	private int activityType = TYPE_AD;
	private BrameNoAd brameNoAd = null;
	private RhythmVideoAdInternal rhythmVideoAdInternal = null;
	private RhythmLandingPageView landingPageView = null;
	private NativeVideoPlayerView nativeVideoPlayerView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		activityType = intent.getIntExtra("activityType", TYPE_AD);
		// ipckey is the key ActivityIPCHelper.putParams returned to the starter; the hosted object
		// comes back as params[0].
		Object[] params = ActivityIPCHelper.getParams(intent.getStringExtra("ipckey"));
		// Without its object there is nothing to host, so the activity closes before any content
		// is set.
		if (params == null || params.length == 0) {
			finish();
			return;
		}
		if (activityType == TYPE_LANDING_PAGE) {
			rhythmVideoAdInternal = (RhythmVideoAdInternal) params[0];
			landingPageView = new RhythmLandingPageView(this, rhythmVideoAdInternal);
			setContentView(landingPageView);
			// onCreate already runs on the UI thread, so runOnUiThread runs the loader at once,
			// with the intent it was started with.
			runOnUiThread(new LoadLandingPageUrlRunnable(landingPageView, intent));
		} else if (activityType == TYPE_NATIVE_VIDEO) {
			rhythmVideoAdInternal = (RhythmVideoAdInternal) params[0];
			// The media address is the "url" query parameter of this bridge URL; see setVideoURI
			// below.
			String bridgeUrl = intent.getStringExtra("url");
			nativeVideoPlayerView = new NativeVideoPlayerView(this, bridgeUrl);
			VideoView videoView = new VideoView(this);
			nativeVideoPlayerView.videoView = videoView;
			nativeVideoPlayerView.mediaControls = new MediaController(this);
			videoView.setMediaController(nativeVideoPlayerView.mediaControls);
			// The player view receives the prepared, completion and error callbacks of the
			// VideoView it contains.
			videoView.setOnPreparedListener(nativeVideoPlayerView);
			videoView.setOnCompletionListener(nativeVideoPlayerView);
			videoView.setOnErrorListener(nativeVideoPlayerView);
			nativeVideoPlayerView.addView(videoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
			setContentView(nativeVideoPlayerView);
			// The progress dialog is shown before the URI is set, so it is up while the video
			// loads.
			nativeVideoPlayerView.progressDialog.show();
			videoView.setVideoURI(Uri.parse(ClickHandler.getQueryParameters(bridgeUrl, "url")));
		} else {
			brameNoAd = (BrameNoAd) params[0];
			if (brameNoAd.rhythmVideoAdInternal == null) {
				// The ad ended before its activity came up
				brameNoAd = null;
				finish();
				return;
			}
			// A view can have only one parent, and setContentView throws IllegalStateException
			// otherwise, so the ad view is first taken out of its old container.
			if (brameNoAd.getParent() != null)
				((ViewGroup) brameNoAd.getParent()).removeView(brameNoAd);
			setContentView(brameNoAd);
			// With these set, BrameNoAd can colour this window (next line) and can finish it from
			// stopAd.
			brameNoAd.fullscreenActvity = this;
			brameNoAd.videoAdActivityListener = this;
			brameNoAd.setVideoActivityBackground(Color.BLACK);
		}
	}

	/**
	 * Called by the ad when it is brought down: closes this activity and delivers the ad's last
	 * event.
	 */
	public final void closeActivity() {
		// Clearing brameNoAd first makes this run once; a second call finds null and does nothing.
		if (brameNoAd != null) {
			BrameNoAd ad = brameNoAd;
			brameNoAd = null;
			// Unhooked before finishing, so stopAd and setVideoActivityBackground no longer reach
			// a closing activity.
			ad.fullscreenActvity = null;
			ad.videoAdActivityListener = null;
			finish();
			// dispatchEvent posts to the main looper, so listeners hear AdStopped or AdError after
			// this method returns; when isNoAd is set it asks the next mediation instead.
			ad.dispatchEvent(ad.event, ad.rhythmEventInfo);
		}
	}

	@Override
	public void onBackPressed() {
		if (activityType == TYPE_LANDING_PAGE) {
			// The web view is torn down before finishing, and the ad is told afterwards that its
			// landing page is gone.
			if (landingPageView != null)
				landingPageView.destroyLandingPageWebView();
			finish();
			if (rhythmVideoAdInternal != null)
				rhythmVideoAdInternal.didDismissLandingPageView(true);
		} else if (activityType == TYPE_NATIVE_VIDEO) {
			// Playback is stopped explicitly, so the video does not keep playing while the
			// activity finishes.
			if (nativeVideoPlayerView != null && nativeVideoPlayerView.videoView != null)
				nativeVideoPlayerView.videoView.stopPlayback();
			finish();
		} else if (brameNoAd != null && brameNoAd.rhythmVideoAdInternal != null) {
			// Back only skips the ad while the skip button shows and the config allows it
			brameNoAd.rhythmVideoAdInternal.handleClick("sdk://onDeviceBackButtonPressed");
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Only the ad screen forwards pause and resume; the landing page and native video screens
		// do not.
		if (activityType == TYPE_AD && brameNoAd != null && brameNoAd.rhythmVideoAdInternal != null)
			brameNoAd.rhythmVideoAdInternal.pauseAd();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (activityType == TYPE_AD && brameNoAd != null && brameNoAd.rhythmVideoAdInternal != null)
			brameNoAd.rhythmVideoAdInternal.resume();
	}
}
