/*
 * Builds its own view tree: layout holds browserFrameLayout, which stacks a black full-screen
 * container under mainView, and mainView holds this web view. onShowCustomView and
 * onHideCustomView swap between the web view and a custom view placed in that container. They
 * track it in customView and customViewCallback and take the same arguments as WebChromeClient's
 * callbacks. A show must come before its matching hide.
 */
package com.brameno.ad.sdk.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

public final class RhythmWebView extends WebView {
	RelativeLayout layout;
	private RelativeLayout mainView;
	private FrameLayout fullScreenContainer;
	private RelativeLayout browserFrameLayout;
	private View customView;
	private WebChromeClient.CustomViewCallback customViewCallback;

	private static final RelativeLayout.LayoutParams COVER_SCREEN_PARAMS = new RelativeLayout.LayoutParams(
			RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
	private static FrameLayout.LayoutParams FULL_SCREEN_PARAMS = new FrameLayout.LayoutParams(
			FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

    public RhythmWebView(Context context) {
        super(context);
        this.layout = new RelativeLayout(context);
        this.browserFrameLayout = new RelativeLayout(context);
        this.mainView = new RelativeLayout(context);
        this.mainView.setLayoutParams(COVER_SCREEN_PARAMS);
        this.fullScreenContainer = new FrameLayout(context);
        // This mutates a shared static object, affecting every instance.
        FULL_SCREEN_PARAMS.gravity = Gravity.CENTER;
        this.fullScreenContainer.setLayoutParams(FULL_SCREEN_PARAMS);
        this.fullScreenContainer.setBackgroundColor(Color.BLACK);
        // The container stays hidden until a custom view is shown.
        this.fullScreenContainer.setVisibility(View.GONE);
        // The container is added before mainView, so mainView, and the web view inside it, draws
        // on top of it.
        this.browserFrameLayout.addView(this.fullScreenContainer);
        this.browserFrameLayout.addView(this.mainView);
        this.layout.addView(this.browserFrameLayout, COVER_SCREEN_PARAMS);
        this.mainView.addView(this);
    }

    public final void onHideCustomView() {
		if (this.customView != null) {

			this.customView.setVisibility(View.GONE);
			this.fullScreenContainer.removeView(this.customView);
			this.customView = null;

			this.fullScreenContainer.setVisibility(View.GONE);
			// The callback is stored whenever customView is set, so it is non-null once a custom
			// view exists.
			this.customViewCallback.onCustomViewHidden();
			this.setVisibility(View.VISIBLE);
		}
	}

    public final void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        // A second show while one is active is refused by telling the new callback at once that
        // its view is hidden; the first view stays.
        if (this.customView != null) {
            callback.onCustomViewHidden();
        } else {
            // For a null view nothing is added and customView stays null, so the web view is
            // hidden while onHideCustomView will not restore it.
            if (view != null) {
                this.fullScreenContainer.addView(view);
            }
            this.customView = view;
            this.customViewCallback = callback;
            this.fullScreenContainer.setVisibility(View.VISIBLE);
            this.setVisibility(View.GONE);
        }
    }
}
