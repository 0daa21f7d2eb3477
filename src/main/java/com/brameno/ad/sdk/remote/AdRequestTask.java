/*
 * Runs one ad request on whatever thread executes it. It asks RhythmAdServerAPI for a connection
 * to the given URL, applies the configured read timeout and hands a 200 response body to the API's
 * parser. A non-200 status or an I/O failure becomes an AD_SERVER_ERROR callback on the supplied
 * interface. Any other exception is only logged and passed to the parameters' exception reporter.
 * Once a connection was obtained, it is disconnected on every path.
 */
package com.brameno.ad.sdk.remote;

import com.brameno.ad.sdk.util.NoAdReason;
import com.brameno.ad.sdk.util.RLog;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public final class AdRequestTask implements java.lang.Runnable {
	final RhythmAdServerAPI api;
	final RhythmAdServerInterface adServerInterface;
	final String validUrl;

	public AdRequestTask(RhythmAdServerAPI api, String validUrl,
						 RhythmAdServerInterface adServerInterface) {
		this.api = api;
		this.validUrl = validUrl;
		this.adServerInterface = adServerInterface;
	}

	@Override
	public final void run() {
		HttpURLConnection urlConnection = null;
		try {
			new StringBuilder("buildRequestUrl================ ").append(validUrl);

			urlConnection = (HttpURLConnection) api.getUrlConnection(validUrl,adServerInterface);
			// adRequestTimeOut is truncated to int.
			final int timeout = (int) api.rhythmAdParameters.adRequestTimeOut;
			urlConnection.setReadTimeout(timeout);
			urlConnection.connect();
			int responseStatusCode = urlConnection.getResponseCode();
			// Any status other than 200, including other 2xx codes, takes the error branch.
			if (responseStatusCode == HttpURLConnection.HTTP_OK) {
				InputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
				api.processResponse(inputStream);
			} else {
				RLog.e("AdServer error: unexpected server status of %d",
						responseStatusCode);
				adServerInterface.dataNotLoaded(NoAdReason.AD_SERVER_ERROR);
			}
		} catch (IOException e) {
			RLog.e(e, "AdServer error");
			adServerInterface.dataNotLoaded(NoAdReason.AD_SERVER_ERROR);
		} catch (Exception e) {
			RLog.e(e, "AdServer error");
			if (api.rhythmAdParameters != null && api.rhythmAdParameters.mBrameNoAd != null) {
				api.rhythmAdParameters.mBrameNoAd.reportException(e);
			}
		} finally {
			// Stays null when the connection lookup failed before assignment.
			if (urlConnection != null) {
				try {
					urlConnection.disconnect();
				} catch (Exception e) {
					RLog.e(e, "AdServer error");
					if (api.rhythmAdParameters != null && api.rhythmAdParameters.mBrameNoAd != null) {
						api.rhythmAdParameters.mBrameNoAd.reportException(e);
					}
				}
			}
		}
	}
}
