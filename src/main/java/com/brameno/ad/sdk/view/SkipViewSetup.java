/*
 * Builds the owner's skip or close button. It records skippability and back-button permission,
 * picks the size and image keys for video or display ads, resolves the size against the screen,
 * then creates the view and sets its image.
 */
package com.brameno.ad.sdk.view;

import android.util.DisplayMetrics;

import com.brameno.ad.sdk.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * method to create the skip/close button view.
 */
final class SkipViewSetup implements Runnable {
    final RhythmVideoAdInternal owner;

    SkipViewSetup(final RhythmVideoAdInternal owner) {
        this.owner = owner;
    }
	
	public void run() {
		
		try {
			// These two flags are stored on the owner before any sizing, so they are set even if
			// the size JSON later fails to parse.
			owner.isSkippable = owner.isSkipButtonVisible();
			owner.allowBackButtonPress = Util.parseBooleanValue(owner.uiHashMap.get("allowDeviceBackButtonPress"));
			new StringBuilder("=============SKIP and Back press============").append(owner.isSkippable).append(",").append(owner.allowBackButtonPress);

			String sizeKey = "skipButtonSize";
			String urlKey = "skipButtonUrl";

			// Display ads read the close-button entries of uiHashMap instead of the skip-button
			// ones.
			if (owner.isDisplayAd) {
				sizeKey = "closeDisplayButtonSize";
				urlKey = "closeDisplayButtonUrl";
			}
			new StringBuilder("=============isDisplayAd ================= ").append(owner.isDisplayAd);

			DisplayMetrics metrics = Util.getDisplayMetrics(owner.context);
			int sW = metrics.widthPixels;
			int sH = metrics.heightPixels;
			// Width and height stay 0 when the size entry is missing, empty or unparsable, which
			// later skips setting the image.
			int width = 0 , height = 0;
			
			if(owner.uiHashMap.containsKey(sizeKey))
			{
				try {
					String json = owner.uiHashMap.get(sizeKey);			
					if(!Util.isNull(json))
					{
						JSONObject sizeObject = new JSONObject(json);

						if (sizeObject.has("width")) 
						{
							String attri = sizeObject.getString("width").trim();
							width = owner.getWidgetSize(attri, sW);
						}
						// The height comes from "height", or from "width" when the size has no
						// height; getWidgetSize resolves it against the screen height.
						String heightKey = sizeObject.has("height") ? "height" : "width";
						if (sizeObject.has(heightKey)) 
						{
							String attri = sizeObject.getString(heightKey).trim();
							height = owner.getWidgetSize(attri, sH);
						}
					}
				
				} catch (JSONException exception) {
					// JSON and other failures are reported the same way; either one keeps whatever
					// was set before it, so a parsed width can survive with height still 0.
					if(null != owner.rhythmVideoAd){
						owner.rhythmVideoAd.reportException(exception);
					}	
				} catch (Exception exception) {
					if(null != owner.rhythmVideoAd){
						owner.rhythmVideoAd.reportException(exception);
					}	
				} 
			}

			// The skip view is created and the button built even when the size is zero.
			owner.rhythmSkipView = new RhythmSkipView(owner.context,owner,width, height);
			owner.createSkipImageButton();
			
			/**
			 * the button image is only set when the button has a size.
			 */
			if(width > 0 && height> 0)
			{
				String imageUrl = owner.uiHashMap.get(urlKey);

				owner.rhythmSkipView.setImage(imageUrl);
			}
		} catch (Exception e) {			
			if(null != owner.rhythmVideoAd){
				owner.rhythmVideoAd.reportException(e);
			}	
		}    
	}
}
