/*
 * Chrome client for the VPAID WebView: it grants only protected-media access on permission
 * requests and hands fullscreen custom views to the owner's WebView.
 */
package com.brameno.ad.sdk.view;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.View;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;

final class VpaidWebChromeClient extends WebChromeClient {
    final VpaidTemplateLoader loader;

    VpaidWebChromeClient(final VpaidTemplateLoader loader) {
        this.loader = loader;
    }

	@SuppressLint("NewApi")
	public void onPermissionRequest(PermissionRequest request) {
		// Below API 21 the request is neither granted nor denied.
		if(Build.VERSION.SDK_INT >= 21){
			String[] resources = request.getResources();
			if (null != resources) {
				for (String resource : resources) {
					// A request that includes protected media gets just that resource granted,
					// even if it asked for others; any other request is denied.
					if (PermissionRequest.RESOURCE_PROTECTED_MEDIA_ID.equals(resource)) {
						request.grant(new String[] { PermissionRequest.RESOURCE_PROTECTED_MEDIA_ID });
						return;
					}
				}
			}
			request.deny();
		}
	}

	@SuppressLint("NewApi")
	public void onShowCustomView(final View view, final CustomViewCallback callback) {
		loader.owner.rhythmVpaidAdView.onShowCustomView(view, callback);
	}

	// fullscreen exited
	public void onHideCustomView() {
		if (null != loader.owner.rhythmVpaidAdView) {

			loader.owner.rhythmVpaidAdView.onHideCustomView();
		}
	}
}
