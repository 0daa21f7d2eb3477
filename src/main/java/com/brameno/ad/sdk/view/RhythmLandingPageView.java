/*
 * Builds an in-app browser for ad landing pages: a white FrameLayout holding a RelativeLayout with
 * a WebView above a bottom toolbar of back and forward arrows, a load spinner and a Close button.
 * Construction is posted to the UI thread through the hosting Activity, so rhythmWebView and the
 * toolbar controls stay null until that work runs, and are never built if the context is not an
 * Activity. AppWebViewClient keeps the arrows and spinner in step with navigation and asks the ad
 * object whether each URL may load. destroyLandingPageWebView removes the views, cleans the
 * WebView and nulls it.
 */
package com.brameno.ad.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.brameno.ad.sdk.BrameNoAdActivity;
import com.brameno.ad.sdk.util.Util;

/** 
 * View that shows an ad's landing page in a WebView, with a toolbar offering
 * back, forward and close controls.
 */
public final class RhythmLandingPageView extends FrameLayout {

	/**
	 * Null until the UI-thread runnable posted by the constructor has run, and null again after
	 * destroyLandingPageWebView, so callers must check it before use.
	 */
	public RhythmWebView rhythmWebView = null;

	private Context context = null;
	private RelativeLayout toolbar = null;
	protected Button leftArrow;
	protected Button rightArrow;
	protected ProgressBar activityIndicator;
	private RhythmVideoAdInternal mRhythmVideoAdInternal = null;

	/**
	 * Builds the landing page WebView and its toolbar on the UI thread.
	 *
	 * @param context Activity
	 * @param rhythmVideoAdInternal ad that decides which URLs may be loaded
	 */

	public RhythmLandingPageView(Context context, RhythmVideoAdInternal rhythmVideoAdInternal) {
		super(context);
		this.context = context;
		this.mRhythmVideoAdInternal = rhythmVideoAdInternal;
		this.setBackgroundColor(Color.WHITE);
		// Everything below is built inside this runnable; if getContext() is not an Activity,
		// performOnUiThread drops it and this view stays empty.
		this.performOnUiThread(new Runnable() {

			public final void run() {

				rhythmWebView = new RhythmWebView(context);

				rhythmWebView.setWebViewClient(new AppWebViewClient());

				// Full-screen custom views requested by page content are handed to RhythmWebView;
				// the hide path checks for null because the WebView may already have been
				// destroyed.
				rhythmWebView.setWebChromeClient(new WebChromeClient() {

					@Override
					public void onShowCustomView(View view, CustomViewCallback callback) {
						rhythmWebView.onShowCustomView(view, callback);
					}

					@Override
					public void onHideCustomView() {
						if (rhythmWebView != null)
							rhythmWebView.onHideCustomView();
					}

				});

				rhythmWebView.setHorizontalScrollBarEnabled(false);
				rhythmWebView.setVerticalScrollBarEnabled(true);
				rhythmWebView.getSettings().setNeedInitialFocus(false);
				rhythmWebView.getSettings().setUserAgentString(
						rhythmWebView.getSettings().getUserAgentString());
				rhythmWebView.getSettings().setJavaScriptEnabled(true);
				rhythmWebView.getSettings().setLoadWithOverviewMode(true);
				rhythmWebView.getSettings().setSupportMultipleWindows(true);
				// setMediaPlaybackRequiresUserGesture only exists from API 17, so this guard keeps
				// older devices from calling a missing method.
				if (Build.VERSION.SDK_INT >= 17) {
					rhythmWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);
				}
				// Toolbar height and arrow size in dp. At density 2.0, for example, 50 becomes 100
				// px, the close button is 90 px tall and the spinner is 66 px square (100 / 1.5
				// truncated).
				int size = 50;
				if (RhythmLandingPageView.this.getResources() != null) {
					DisplayMetrics metrics = RhythmLandingPageView.this.getResources().getDisplayMetrics();
					// Convert the dps to pixels, based on density scale
					size = (int) (size * metrics.density);

				}
				toolbar = new RelativeLayout(context);
				RelativeLayout.LayoutParams toolbarParams = new RelativeLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				toolbarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				toolbar.setLayoutParams(toolbarParams);
				toolbar.setMinimumHeight(size);
				toolbar.setBackgroundColor(0xff585757);

				leftArrow = new ArrowView(context, true);
				// The right arrow is placed with RIGHT_OF 100, so this id and that rule must
				// change together.
				leftArrow.setId(100);
				RelativeLayout.LayoutParams relativeLayout = new RelativeLayout.LayoutParams(size, size);
				relativeLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				relativeLayout.addRule(RelativeLayout.CENTER_VERTICAL);
				relativeLayout.leftMargin = 20;
				relativeLayout.rightMargin = 20;
				leftArrow.setLayoutParams(relativeLayout);
				toolbar.addView(leftArrow);

				leftArrow.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						rhythmWebView.goBack();
					}
				});

				rightArrow = new ArrowView(context, false);
				relativeLayout = new RelativeLayout.LayoutParams(size, size);
				relativeLayout.addRule(RelativeLayout.RIGHT_OF, 100);
				relativeLayout.addRule(RelativeLayout.CENTER_VERTICAL);
				relativeLayout.leftMargin = 20;
				relativeLayout.rightMargin = 20;
				rightArrow.setLayoutParams(relativeLayout);
				toolbar.addView(rightArrow);

				rightArrow.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						rhythmWebView.goForward();
					}
				});

				// Both arrows start disabled; only onPageFinished enables them, from the WebView's
				// history.
				leftArrow.setEnabled(false);
				rightArrow.setEnabled(false);

				Button closeButton = new Button(context);
				// The spinner's LEFT_OF rule refers to id 101.
				closeButton.setId(101);
				relativeLayout = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, size - 10);
				relativeLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				relativeLayout.addRule(RelativeLayout.CENTER_VERTICAL);
				closeButton.setLayoutParams(relativeLayout);
				closeButton.setText("Close");
				toolbar.addView(closeButton);

				closeButton.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						// Casts unconditionally, so this view must be hosted by a
						// BrameNoAdActivity or the click throws ClassCastException.
						BrameNoAdActivity activity = (BrameNoAdActivity) getContext();
						if (activity != null) {
							// The WebView is cleaned up before the activity handles back.
							destroyLandingPageWebView();
							activity.onBackPressed();
						}
					}
				});

				activityIndicator = new ProgressBar(context);
				activityIndicator.setIndeterminate(true);
				relativeLayout = new RelativeLayout.LayoutParams((int) (size / 1.5), (int) (size / 1.5));
				relativeLayout.addRule(RelativeLayout.LEFT_OF, 101);
				relativeLayout.addRule(RelativeLayout.CENTER_VERTICAL);
				relativeLayout.leftMargin = 20;
				relativeLayout.rightMargin = 20;
				activityIndicator.setLayoutParams(relativeLayout);
				toolbar.addView(activityIndicator);
				// Hidden until onPageStarted shows it. INVISIBLE rather than GONE keeps its layout
				// space, so the toolbar does not shift.
				activityIndicator.setVisibility(View.INVISIBLE);

				// The WebView container below is laid out ABOVE this id.
				toolbar.setId(5030);

				RelativeLayout mRelativeLayout = new RelativeLayout(context);
				mRelativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT));
				addView(mRelativeLayout);
				if (toolbar != null) {
					mRelativeLayout.addView(toolbar);
				}
				// The toolbar has not been laid out yet, so getHeight() returns 0 and the height
				// stays MATCH_PARENT (-1). The ABOVE rule is what keeps the WebView clear of the
				// toolbar.
				RelativeLayout.LayoutParams rootContainerLayoutParams = new RelativeLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT - (toolbar != null ? toolbar.getHeight() : 0));
				rootContainerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				if (toolbar != null) {
					rootContainerLayoutParams.addRule(RelativeLayout.ABOVE, toolbar.getId());
				}
				rhythmWebView.setLayoutParams(rootContainerLayoutParams);
				// The WebView's own container is what gets added to the tree. The WebView and the
				// container share one LayoutParams object.
				RelativeLayout webviewLayout = rhythmWebView.layout;
				webviewLayout.setLayoutParams(rootContainerLayoutParams);

				if (webviewLayout != null) {
					mRelativeLayout.addView(webviewLayout);
				}

				mRelativeLayout.setBackgroundColor(Color.WHITE);
			}
		});
	}

	/**
	 * Removes every child view, cleans the WebView through Util and nulls the field; a second call
	 * does nothing because of the null check.
	 */
	public final void destroyLandingPageWebView() {
		if (rhythmWebView != null) {
			removeAllViews();
			Util.cleanWebView(rhythmWebView);
			rhythmWebView = null;
		}
	}

	/**
	 * Posts to the hosting Activity's UI thread, where runOnUiThread runs the task at once if
	 * already on that thread; for any other context the runnable is silently dropped.
	 */
	public final void performOnUiThread(Runnable runnable) {

		if (getContext() instanceof Activity) {
			Activity mActivity = (Activity) getContext();
			mActivity.runOnUiThread(runnable);
		}
	}

	/**
	 * Refreshes the toolbar on each page load and filters every navigation through the ad object.
	 */
	final class AppWebViewClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Arrow state is refreshed only when a page finishes, from the WebView's own back and
			// forward history.
			leftArrow.setEnabled(view.canGoBack());
			rightArrow.setEnabled(view.canGoForward());
			activityIndicator.setVisibility(View.INVISIBLE);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			activityIndicator.setVisibility(View.VISIBLE);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true cancels the navigation; with no ad object, every URL loads.
			if (mRhythmVideoAdInternal != null && !mRhythmVideoAdInternal.shouldStartLoadForRequestWithURL(url)) {
				return true;
			}
			return false;
		}
	}

	/*
	 * Arrow holder inner class 
	 */
	static final class ArrowView extends Button {
		private final ShapeDrawable arrow;

		public ArrowView(Context context, boolean left) {
			super(context);

			// Draws a right-pointing triangle in a 10x10 box, (0,0) to (10,5) to (0,10). For the
			// left arrow, x is mirrored to -x and then shifted by 10, so the tip (10,5) moves to
			// (0,5).
			Path arrowPath = new Path();
			arrowPath.moveTo(0, 0);
			arrowPath.lineTo(10, 5);
			arrowPath.lineTo(0, 10);
			arrowPath.lineTo(0, 0);
			if (left) {
				Matrix flip = new Matrix();
				flip.setScale(-1, 1);
				flip.postTranslate(10, 0);
				arrowPath.transform(flip);
			}

			// A PathShape with a standard size of 10x10 scales the path to whatever bounds
			// onLayout sets.
			arrow = new ShapeDrawable(new PathShape(arrowPath, 10, 10));
			arrow.getPaint().setColor(0xffffffff);

			// onDraw does not call super, so only the triangle is painted, over this transparent
			// background.
			setBackgroundColor(0x00000000);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// White when enabled and grey when disabled, so the arrow shows whether history allows
			// that direction.
			if (isEnabled()) {
				arrow.getPaint().setColor(0xffffffff);
			}
			else {
				arrow.getPaint().setColor(0xff888888);
			}
			arrow.draw(canvas);
		}

		@Override
		protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
			super.onLayout(changed, left, top, right, bottom);
			// Places the arrow in the middle third of the button; a 100 px button, for example,
			// gets bounds from 33 to 66 on each axis.
			arrow.setBounds(getWidth() / 3, getHeight() / 3, getWidth() * 2 / 3, getHeight() * 2 / 3);
		}
	}
}
