/*
 * Expands or resizes an ad view by lifting it out of its layout and placing it, inside a black
 * frame that swallows touches, over the activity's content root. The size and position come from
 * query parameters of a URL. expand reads width, height, x and y, fits them to the display with
 * withinBounds, and can load a second URL into a new web view that replaces the ad's VPAID layout.
 * resize measures screen, root and ad rectangles in pixels and dips, then pins the requested
 * rectangle inside the root view. Both paths end in addToExpandView, which leaves a transparent
 * placeholder in the ad's old slot. Any exception is handed to the ad's reportException when that
 * reporter exists.
 */
package com.brameno.ad.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.brameno.ad.sdk.util.Util;

public final class RhythmExpandView {
	/**
	 * View IDs given to the transparent placeholder and to the black background frame that
	 * addToExpandView creates.
	 */
	static final int ID_EXPAND_PLACEHOLDER = 5000;
	static final int ID_EXPAND_BACKGROUND = 5010;
	/**
	 * Source of every parameter that expand reads through ClickHandler.getQueryParameters.
	 */
	private String url;
	
	/**
	 * Rebuilt on each resize call; the rest of resize reads its default-ad and root-view
	 * rectangles.
	 */
	private MraidScreenMetrics mScreenMetrics;
	/**
	 * Holds rectangles for the screen, the root view, the default ad and the current ad, each in
	 * pixels and in dips.
	 */
	final class MraidScreenMetrics {
		final Rect mScreenRect;
		final Rect mScreenRectDips;
		final Rect mRootViewRect;
		final Rect mRootViewRectDips;
		final Rect mCurrentAdRect;
		final Rect mCurrentAdRectDips;
		final Rect mDefaultAdRect;
		final Rect mDefaultAdRectDips;
		private final float mDensity;
		private final Context mContext;

		MraidScreenMetrics(final Context context, final float density) {
			mContext = context.getApplicationContext();
			mDensity = density;
			mScreenRect = new Rect();
			mScreenRectDips = new Rect();
			mRootViewRect = new Rect();
			mRootViewRectDips = new Rect();
			mCurrentAdRect = new Rect();
			mCurrentAdRectDips = new Rect();
			mDefaultAdRect = new Rect();
			mDefaultAdRectDips = new Rect();
		}

		/**
		 * Divides each edge by the density from the application context's display metrics and adds
		 * 0.5 before truncating, so positive values round to nearest: 1080 px at density 2.625
		 * gives 411.43, then 411 dips.
		 */
		final void convertToDips(final Rect rect, final Rect dipsRect) {
			dipsRect.set((int) (rect.left / mContext.getResources().getDisplayMetrics().density + .5f),
							(int) (rect.top / mContext.getResources().getDisplayMetrics().density + .5f),
							(int) (rect.right / mContext.getResources().getDisplayMetrics().density + .5f),
							(int) (rect.bottom / mContext.getResources().getDisplayMetrics().density + .5f));
		}
	}
	
	/**
	 * Rounds to the nearest pixel for positive input: 100 dips at density 2.625 is 262.5, plus 0.5
	 * truncates to 263.
	 */
	private static int dipsToIntPixels(final float dips, final Context context) {
		return (int) (dips * context.getResources().getDisplayMetrics().density + .5f);
	}
	
	/**
	 * When max is below min, min wins; resize relies on this to pin a rectangle larger than the
	 * root view to the root's left or top edge.
	 */
	private static int clampInt(final int min, final int value, final int max) {
		return Math.max(min, Math.min(value, max));
	}
		
	/**
	 * The web view for the second URL; expand replaces it on each call and cleanUp releases it.
	 */
	RhythmWebView twoPartWebView = null;
	boolean isTwoPart = false;
	RhythmVideoAdInternal rhythmVideoAdInternal;

	public RhythmExpandView(String url, RhythmVideoAdInternal rhythmVideoAdInternal) {
		this.url = url;
		this.rhythmVideoAdInternal = rhythmVideoAdInternal;
	}

	/**
	 * Does nothing without an ad. The final addToExpandView call always uses fill-parent params,
	 * so the root-sized or bounded params reach the ad only through setExpandLayoutParams.
	 */
	protected final void expand() {
		if (rhythmVideoAdInternal != null) {
			try {
				FrameLayout.LayoutParams lp = null;
				// The expand is "two-part" when the URL carries a URL parameter naming a second
				// page to load.
				isTwoPart = !Util.isNull(ClickHandler.getQueryParameters(url,"URL")) ? true : false ;
				ViewGroup rootView = getRootView();
    	        float dmDensity = rhythmVideoAdInternal.getContext().getResources().getDisplayMetrics().density;
				// Dimensions are only present when both width and height are given; x and y default to 0
				RhythmExpandViewDimensions dimensions = new RhythmExpandViewDimensions();
				if (ClickHandler.getQueryParameters(url, "width") != null
						&& ClickHandler.getQueryParameters(url, "height") != null) {
					// A non-numeric width, height, x or y throws NumberFormatException, which the
					// catch below reports and which stops the expand.
					dimensions.width = Integer.parseInt(ClickHandler.getQueryParameters(url, "width"));
					dimensions.height = Integer.parseInt(ClickHandler.getQueryParameters(url, "height"));
					if (ClickHandler.getQueryParameters(url, "x") != null
							&& ClickHandler.getQueryParameters(url, "y") != null) {
						dimensions.x = Integer.parseInt(ClickHandler.getQueryParameters(url, "x"));
						dimensions.y = Integer.parseInt(ClickHandler.getQueryParameters(url, "y"));
					} else {
						dimensions.x = 0;
						dimensions.y = 0;
					}
				} else {
					dimensions = null;
				}
				// Without both width and height, the ad gets the content root's current pixel
				// size, and withinBounds later receives null dimensions, so it uses no offsets.
				if(dimensions == null) {
					if(rootView != null)
						lp = new FrameLayout.LayoutParams(rootView.getWidth(), rootView.getHeight());
				}
				else {
					// The ad's context must be an Activity; any other context throws
					// ClassCastException, which the catch reports.
					Window window = ((Activity)rhythmVideoAdInternal.getContext()).getWindow();
					int windowContentTop = window.findViewById(android.R.id.content).getTop();

					int windowTopOffset = windowContentTop;

					// Shifts y by the content view's top and floors it at 0: y=50 with a content
					// top of 63 gives -13, stored as 0.
					dimensions.y -= windowTopOffset;
					
					if(dimensions.y < 0) {
						dimensions.y = 0;
					}
					// Converts dips to pixels by truncating, not rounding: 320x480 at density 2
					// with x=10 gives 640x960 and a left margin of 20.
					lp = new FrameLayout.LayoutParams((int)(dimensions.width * dmDensity), (int)(dimensions.height * dmDensity));
					lp.leftMargin = (int)(dimensions.x * dmDensity);
					lp.topMargin = (int)(dimensions.y * dmDensity);
				}
				if(lp != null) {
					// Scales the params down to the display and recomputes the margins from the
					// dimensions, so the margins set above are replaced.
					lp = withinBounds(dimensions, lp);
					rhythmVideoAdInternal.setExpandLayoutParams(lp);
					final int width = lp.width;
					final int height = lp.height;
					if ((isTwoPart) && (rhythmVideoAdInternal != null )) {
						twoPartUrl = ClickHandler.getQueryParameters(url,"URL");
						// Releases any web view left from an earlier expand before a new one is
						// built.
						if(twoPartWebView != null) {
							com.brameno.ad.sdk.util.Util.cleanWebView(twoPartWebView);
							twoPartWebView = null;
						}
						twoPartWebView = new RhythmWebView(rhythmVideoAdInternal
								.getContext());
						twoPartWebView
								.setWebViewClient(new AppWebViewClient());
						twoPartWebView.setWebChromeClient(new WebChromeClient());
						RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
						twoPartWebView.setLayoutParams(layoutParams);
						twoPartWebView.layout.setLayoutParams(layoutParams);
						// Swap the VPAID ad layout for the two-part web view layout
						RelativeLayout twoPartLayout = twoPartWebView.layout;
						if (rhythmVideoAdInternal.rhythmVpaidAdView != null) {
							RelativeLayout vpaidLayout = rhythmVideoAdInternal.rhythmVpaidAdView.layout;
							if (vpaidLayout != null) {
								// The VPAID layout leaves webViewLayout before the two-part layout
								// is added, so only the new page shows in that container.
								rhythmVideoAdInternal.webViewLayout.removeView(vpaidLayout);
							}
						}
						if (twoPartLayout != null) {
							rhythmVideoAdInternal.webViewLayout.addView(twoPartLayout);
						}
						twoPartWebView.loadUrl(twoPartUrl);
					}
				}
				if (rootView != null) {
					addToExpandView(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
							                     FrameLayout.LayoutParams.FILL_PARENT), rootView);
				}
			} catch (Exception e) {
				// Reporting depends on rhythmVideoAd being set; otherwise the exception is
				// dropped.
				if (rhythmVideoAdInternal.rhythmVideoAd != null)
					rhythmVideoAdInternal.rhythmVideoAd.reportException(e);
			}
		}
	}

	/**
	 * Every step sits inside one try, so any failure, such as a missing parameter, goes to
	 * reportException.
	 */
	public final void resize(Context context, String url) {
		try {
			ViewGroup rootView = getRootView();
			// All four parameters are needed; a missing one makes parseInt throw before any view
			// changes.
			final int width = Integer.parseInt(ClickHandler.getQueryParameters(url, "width"));
			final int height = Integer.parseInt(ClickHandler.getQueryParameters(url, "height"));
			final int offsetX = Integer.parseInt(ClickHandler.getQueryParameters(url, "offsetX"));
			final int offsetY = Integer.parseInt(ClickHandler.getQueryParameters(url, "offsetY"));
			if (rhythmVideoAdInternal != null) {
				try {
					DisplayMetrics dm = context.getResources().getDisplayMetrics();
					// The screen rectangle comes from display metrics, and the root view rectangle
					// from its position on screen.
					mScreenMetrics = new MraidScreenMetrics(context, dm.density);
					final MraidScreenMetrics metrics = mScreenMetrics;
                    // Screen & Root View Size
					metrics.mScreenRect.set(0, 0, dm.widthPixels, dm.heightPixels);
					metrics.convertToDips(metrics.mScreenRect, metrics.mScreenRectDips);
					new StringBuilder("displayMetrics (").append(dm.widthPixels).append(", ").append(dm.heightPixels).append(") ");
					final int[] location = new int[2];
					if (rootView != null) {
						rootView.getLocationOnScreen(location);
						metrics.mRootViewRect.set(location[0],
												location[1],
												location[0] + rootView.getWidth(),
												location[1] + rootView.getHeight());
						metrics.convertToDips(metrics.mRootViewRect, metrics.mRootViewRectDips);
					}
                                       
                    // Default Ad Size
					rhythmVideoAdInternal.getLocationOnScreen(location);
					metrics.mDefaultAdRect.set(location[0],
												location[1],
												location[0] + rhythmVideoAdInternal.getWidth(),
												location[1] + rhythmVideoAdInternal.getHeight());
					metrics.convertToDips(metrics.mDefaultAdRect, metrics.mDefaultAdRectDips);
					// Current Ad Size
					rhythmVideoAdInternal.getLocationOnScreen(location);
					metrics.mCurrentAdRect.set(location[0],
												location[1],
												location[0] + rhythmVideoAdInternal.getWidth(),
												location[1] + rhythmVideoAdInternal.getHeight());
					metrics.convertToDips(metrics.mCurrentAdRect, metrics.mCurrentAdRectDips);
				} catch (Exception e) {
					if (rhythmVideoAdInternal.rhythmVideoAd != null)
						rhythmVideoAdInternal.rhythmVideoAd.reportException(e);
				}
			}

			final int widthInPixels = dipsToIntPixels(width, context);
			final int heightInPixels = dipsToIntPixels(height, context);
			final int offsetXInPixels = dipsToIntPixels(offsetX, context);
			final int offsetYInPixels = dipsToIntPixels(offsetY, context);
			new StringBuilder("resize width,height,offsetX,offsetY (").append(widthInPixels).append(", ")
			.append(heightInPixels).append(", ")
			.append(offsetXInPixels).append(", ")
			.append(offsetYInPixels).append(") ");
				// Ad side edges are at these "real" offsets to the app window.
			int left = offsetXInPixels + mScreenMetrics.mDefaultAdRect.left;
			// Offsets are added to the ad's on-screen position, so the requested rectangle starts
			// where the ad sits now.
			int top = offsetYInPixels + mScreenMetrics.mDefaultAdRect.top;
			new StringBuilder("mScreenMetrics left,top (").append(mScreenMetrics.mDefaultAdRect.left).append(", ")
			.append(mScreenMetrics.mDefaultAdRect.top).append(") ");
					// resize rect needs to be within the root view rect.
			final Rect originalRect = new Rect(left, top, left + widthInPixels, top + heightInPixels);
			new StringBuilder("margin rect left,top,right,bottom (").append(left).append(", ")
			.append(top).append(", ")
			.append(left).append(widthInPixels).append(", ")
			.append(top).append(heightInPixels).append(") ");

					final Rect rootViewRect = mScreenMetrics.mRootViewRect;
					if ((originalRect.width() > rootViewRect.width()) ||
						    (originalRect.height() > rootViewRect.height())) {
							new StringBuilder("resizeProperties specified a size (").append(width).append(", ")
									.append(height).append(") and offset (").append(offsetX).append(", ")
									.append(offsetY).append(") that doesn't allow the ad to appear within ")
									.append("the max allowed size (").append(mScreenMetrics.mRootViewRectDips.width())
									.append(", ").append(mScreenMetrics.mRootViewRectDips.height()).append(")");
					}

					// Keeps the size and moves the rectangle inside the root view: with root left
					// 0, right 1080 and a 400 px wide rect at left 900, clampInt(0, 900, 680)
					// moves it to 680.
					final Rect resizeRect = new Rect(originalRect);
					resizeRect.offsetTo(
						    clampInt(rootViewRect.left, originalRect.left,
							            rootViewRect.right - originalRect.width()),
						    clampInt(rootViewRect.top, originalRect.top,
							            rootViewRect.bottom - originalRect.height()));

					// Margins are measured from the root view's corner, because the ad is added
					// inside the content root.
					FrameLayout.LayoutParams resizeProp = new FrameLayout.LayoutParams(resizeRect.width(), resizeRect.height());
					resizeProp.leftMargin = resizeRect.left - mScreenMetrics.mRootViewRect.left;
					resizeProp.topMargin = resizeRect.top - mScreenMetrics.mRootViewRect.top;
					if (rhythmVideoAdInternal != null) {
						rhythmVideoAdInternal.setDisplayStateProperties(resizeProp);
					}
					// Without a content root the ad stays where it is.
					if (rootView != null)
						addToExpandView(resizeProp, rootView);
			
		} catch (Exception e) {
			if (rhythmVideoAdInternal.rhythmVideoAd != null)
				rhythmVideoAdInternal.rhythmVideoAd.reportException(e);
		}
	}

	/**
	 * The ad must already have a parent: a null parent fails at getChildCount, and that failure
	 * reaches the caller's catch.
	 */
	private void addToExpandView(final FrameLayout.LayoutParams lp, final ViewGroup expandView) {
		if (rhythmVideoAdInternal != null) {
			FrameLayout placeHolder = new FrameLayout(rhythmVideoAdInternal.getContext());
			placeHolder.setId(ID_EXPAND_PLACEHOLDER);
			placeHolder.setBackgroundColor(Color.TRANSPARENT);
			ViewGroup.LayoutParams oldLp = rhythmVideoAdInternal.getLayoutParams();
			ViewGroup parent = (ViewGroup)rhythmVideoAdInternal.getParent();
			int index = 0;
			// Finds the ad's index in its parent; if the ad is not found, index equals count and
			// the placeholder goes last.
			int count = parent.getChildCount();
			while (index < count && parent.getChildAt(index) != rhythmVideoAdInternal) index++;
			// The placeholder's tag records the ad's index, followed by its four margins when the
			// old params carry margins.
			if (oldLp instanceof ViewGroup.MarginLayoutParams) {
				ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) rhythmVideoAdInternal
						.getLayoutParams();
				placeHolder.setTag(new int[] { index,
						marginLayoutParams.leftMargin,
						marginLayoutParams.topMargin,
						marginLayoutParams.rightMargin,
						marginLayoutParams.bottomMargin });
			} else {
				placeHolder.setTag(new int[] { index });
			}
			// The placeholder takes the ad's index and old params before the ad is removed, so the
			// siblings keep their positions.
			parent.addView(placeHolder, index, oldLp);
			parent.removeView(rhythmVideoAdInternal);

			FrameLayout backgroundLayout = new FrameLayout(rhythmVideoAdInternal.getContext());
            backgroundLayout.setId(ID_EXPAND_BACKGROUND);
            backgroundLayout.setBackgroundColor(Color.BLACK);
            // Returning true consumes every touch that reaches the background, so it never passes
            // through to the views beneath.
            backgroundLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return true;
                }
            });

            // Inside the frame the ad fills it; the caller's params size and place only the frame
            // within the content root.
            backgroundLayout.addView(rhythmVideoAdInternal,
            		new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, 
            				FrameLayout.LayoutParams.FILL_PARENT));
            new StringBuilder("layoutParams (").append(lp.width).append(", ")
			.append(lp.height).append(") ");
            expandView.addView(backgroundLayout, lp);

			
		}
	}
	
	/**
	 * Fits the params inside the default display by scaling them in proportion, and turns the
	 * dimension offsets into margins. The pixel offsets come from dimensions after expand has
	 * shifted y.
	 */
	private FrameLayout.LayoutParams withinBounds(final RhythmExpandViewDimensions dimensions, final FrameLayout.LayoutParams lp) {
		if(rhythmVideoAdInternal != null) {
			final float screenDensity = rhythmVideoAdInternal.getContext().getResources().getDisplayMetrics().density;
			Display display = ((WindowManager) rhythmVideoAdInternal.getContext().getApplicationContext()
					.getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay();
			int displayWidth = 0;
			int displayHeight = 0;
			Point displaySize = new Point();
			// Display size in pixels.
			display.getSize(displaySize);
			displayWidth = displaySize.x;
			displayHeight = displaySize.y;
			final Rect screenRect = new Rect();
			final Window window = ((Activity)rhythmVideoAdInternal.getContext()).getWindow();
			window.getDecorView().getWindowVisibleDisplayFrame(screenRect);
			final int windowContentTop = window.findViewById(android.R.id.content).getTop();
			final int windowTopOffset = windowContentTop;
			// The content view's top is taken from the height only at density exactly 1.0.
			if(screenDensity == 1.0f)
				displayHeight -= windowTopOffset;
			int currentWidth = lp.width;
			int currentHeight = lp.height;
			int xOffset = 0;
			int yOffset = 0;
				if(dimensions != null) {
					xOffset = (int) (dimensions.x * screenDensity);
					yOffset = (int) (dimensions.y * screenDensity);
				}
			new StringBuilder("Max ").append(displayWidth).append(":")
			.append(displayHeight).append(" Curr ").append(currentWidth)
			.append(":").append(currentHeight);
			  /* Scale down the width, height to fit within the display, at most two passes */ 
				int sampleSize = 0;
				float ratio = 0;
				// Runs at most two passes. With 2000x1000 on a 1080x1920 display, the ratio is
				// 0.5; the width overflow wins, so the result is 1080x540 and the loop ends.
				while((currentWidth > displayWidth) || (currentHeight > displayHeight)) {
					ratio = (float)currentHeight/currentWidth;
					// Both overflows are multiplied by the same ratio, so this compares the
					// overflows after truncation; the larger one sets that side to the display
					// size and the other side follows the ratio.
					if((int)((currentWidth - displayWidth) * ratio) > (int)((currentHeight - displayHeight) * ratio)) {
						currentWidth = (int) (currentWidth - (currentWidth - displayWidth));
						currentHeight = (int) (ratio * currentWidth);
					}
					else {
						currentHeight = (int) (currentHeight - (currentHeight - displayHeight));
						currentWidth = (int) (currentHeight / ratio);
					}
					if(++sampleSize >= 2)
						break;
				}
				// An offset becomes a margin only when the ad still fits on that axis after it;
				// otherwise that margin is 0.
				int padRight = currentWidth + xOffset > displayWidth ? 0 : xOffset;
				int padBottom = currentHeight + yOffset > displayHeight ? 0 : yOffset;
				new StringBuilder("Width:").append(currentWidth).append(" Height:")
				.append(currentHeight).append(" Xpad:").append(padRight)
				.append(" Ypad:").append(padBottom);
				// The pads become the margins, or 0 where the offset would push the ad off the display.
				FrameLayout.LayoutParams bounded = new FrameLayout.LayoutParams(currentWidth, currentHeight);
				bounded.leftMargin = padRight;
				bounded.topMargin = padBottom;
				return bounded;

		}
		// Returned only when there is no ad.
		return new FrameLayout.LayoutParams(0, 0);
		
	}

	/**
	 * Releases the two-part web view and drops the reference so a later expand starts fresh.
	 */
	public final void cleanUp() {
		Util.cleanWebView(twoPartWebView);
		twoPartWebView = null;
 	}

	/**
	 * Web view client for the two-part page.
	 */
	final class AppWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning false lets the web view load every navigation itself.
			return false;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
		}

	}
	/**
	 * The second page's address, taken from the URL parameter in expand; it stays empty until a
	 * two-part expand runs.
	 */
	private String twoPartUrl = "";
	/**
	 * Parsed from the query in dips; expand shifts y by the content view's top before use.
	 */
	static final class RhythmExpandViewDimensions {
		public int width;
		public int height;
		public int x;
		public int y;
	}

	/**
	 * Returns the android.R.id.content view of the ad's hierarchy, or null when there is no ad or
	 * no such view.
	 */
	final ViewGroup getRootView() {
    	ViewGroup viewGroup = null;
		if (rhythmVideoAdInternal != null) {
        	View rootView = rhythmVideoAdInternal.getRootView();
        	if(rootView != null)
                viewGroup = (ViewGroup) rootView.findViewById(android.R.id.content);
		}
    	return viewGroup;
    }
						 
}
