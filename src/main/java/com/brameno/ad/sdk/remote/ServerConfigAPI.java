/*
 * Fetches a config JSON over HTTP in a background job and hands the body to a ConfigParser,
 * storing the raw text in the shared parameters object as either the app or the master config
 * depending on isAppLevel. requestServerConfig submits a Runnable that connects, reads the body
 * and calls parseConfig on success. When the request fails, an app-level request falls back to
 * parsing the stored master config. A failing master request is retried once with the proxy
 * bypassed, and then reports NETWORK_ERROR through the interface that was passed in. isAppLevel is
 * read inside the job, so its value when the job runs decides which path is taken.
 */
package com.brameno.ad.sdk.remote;

import com.brameno.ad.sdk.ProxySettings;
import com.brameno.ad.sdk.BrameNoAd;
import com.brameno.ad.sdk.config.RhythmServerConfigInterface;
import com.brameno.ad.sdk.parser.ConfigParser;
import com.brameno.ad.sdk.settings.RhythmAdParameters;
import com.brameno.ad.sdk.util.JobRunner;
import com.brameno.ad.sdk.util.NoAdReason;
import com.brameno.ad.sdk.util.RLog;
import com.brameno.ad.sdk.util.Util;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public final class ServerConfigAPI {

    /**
     * Shared with the parser: parseConfig writes the raw JSON into it, and the failure paths read
     * the stored master config back from it.
     */
    public RhythmAdParameters rhythmAdParameters = null;
    public RhythmServerConfigInterface rhythmServerConfigInterface;
    private ConfigParser configParser;

    /**
     * True if this is application level configuration is needed otherwise its master config.
     */
    public boolean isAppLevel = false;

    public ServerConfigAPI(RhythmServerConfigInterface serverConfigInterface, RhythmAdParameters rhythmAdParameters) {
        this.rhythmServerConfigInterface = serverConfigInterface;
        this.rhythmAdParameters = rhythmAdParameters;
        // The parser gets both this instance and the same parameters object, so it works on the
        // state this class writes.
        configParser = new ConfigParser(this, rhythmAdParameters);
    }

    /**
     * Stores the received config JSON and passes it to the config parser.
     *
     * @param str The required string JSON body
     */
    public final void parseConfig(String str) {

        // The raw string is stored first and then passed through getValidString, so a value that
        // Util.isNull rejects reaches the parser as an empty string rather than null.
        if (isAppLevel) {
            rhythmAdParameters.appConfigJsonString = str;
            str = RhythmAdParameters.getValidString(rhythmAdParameters.appConfigJsonString);
        } else {
            rhythmAdParameters.masterConfigJsonstring = str;
            str = RhythmAdParameters.getValidString(rhythmAdParameters.masterConfigJsonstring);
        }

        configParser.parseConfig(str);
    }

    /**
     * Requests the configuration from the server in the background.
     *
     * @param url         The config URL
     * @param bypassProxy is true for bypassing proxy if its set
     */
    public final void requestServerConfig(
            final RhythmServerConfigInterface rhythmServerConfigInterface,
            final String url, final boolean bypassProxy) {

        final Runnable job = new Runnable() {
            public final void run() {
                HttpURLConnection urlConnection = null;

                try {
                    // The same null checks guard restoreProxy in finally, so the proxy is only
                    // restored when a bypass was actually attempted.
                    if (bypassProxy && rhythmAdParameters != null) {
                        final BrameNoAd mBrameNoAd = rhythmAdParameters.mBrameNoAd;
                        if (mBrameNoAd != null) {
                            ProxySettings.bypassProxy(mBrameNoAd.getContext(), mBrameNoAd);
                        }
                    }

                    URL reqUrl = new URL(url);

                    urlConnection = (HttpURLConnection) reqUrl.openConnection();

                    urlConnection.setRequestProperty("User-Agent", Util.userAgent);
                    urlConnection.setRequestProperty("Cache-Control", "no-transform");

                    final int responseCode = urlConnection.getResponseCode();
                    urlConnection.connect();

                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        // A successful master fetch empties the stored app config string, so only
                        // a later app-level fetch fills it again.
                        if (!isAppLevel) {
                            rhythmAdParameters.appConfigJsonString = "";
                        }

                        BufferedInputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());

                        parseConfig(Util.convertStreamToString(inputStream));

                    } else {
                        // Four cases follow. With bypass on, an app request parses the master
                        // config and a master request reports NETWORK_ERROR. With bypass off, an
                        // app request parses the master config and a master request is retried
                        // with bypass on.
                        if (bypassProxy) {
                            if (isAppLevel) {
                                parseConfig(RhythmAdParameters.getValidString(rhythmAdParameters.masterConfigJsonstring));
                            } else {
                                rhythmServerConfigInterface.configError(NoAdReason.NETWORK_ERROR);
                            }
                        } else {
                            if (isAppLevel) {
                                parseConfig(RhythmAdParameters.getValidString(rhythmAdParameters.masterConfigJsonstring));
                            } else {
                                final StringBuilder builder = new StringBuilder();
                                builder.append("-----------Failed to retrieve config, try bypass proxy now, isAppLevel: ");
                                builder.append(isAppLevel);
                                // The retry runs as a new job with bypassProxy true, so its own
                                // failure lands in the configError branch above; a master request
                                // is therefore tried at most twice.
                                requestServerConfig(rhythmServerConfigInterface, url, true);
                            }
                        }
                    }
                } catch (IOException iEx) {
                    RLog.e("AdServer error ", iEx);

                    StringBuilder builder = new StringBuilder();
                    builder.append("AdServer error ");
                    builder.append(url);
                    builder.append(" , ");
                    builder.append(isAppLevel);

                    // I/O failures use the same app-to-master fallback as a non-200 response, but
                    // a master request is never retried here.
                    if (isAppLevel) {
                        parseConfig(RhythmAdParameters.getValidString(rhythmAdParameters.masterConfigJsonstring));
                    } else {
                        rhythmServerConfigInterface.configError(NoAdReason.NETWORK_ERROR);
                    }
                } catch (Exception ex) {

                    RLog.e(ex, "AdServer error");
                    // Other exceptions go to the ad's reportException when both objects exist; the
                    // config interface is not called on this path.
                    if (rhythmAdParameters != null && rhythmAdParameters.mBrameNoAd != null) {
                        final BrameNoAd mBrameNoAd = rhythmAdParameters.mBrameNoAd;
                        mBrameNoAd.reportException(ex);
                    }
                } finally {
                    // The bypass ends with this request, whether or not it failed.
                    if (bypassProxy && rhythmAdParameters != null) {
                        final BrameNoAd mBrameNoAd = rhythmAdParameters.mBrameNoAd;
                        if (mBrameNoAd != null) {
                            ProxySettings.restoreProxy(mBrameNoAd.getContext(), mBrameNoAd);
                        }
                    }
                    // Disconnect errors are caught and reported, so cleanup cannot throw out of
                    // the job.
                    if (urlConnection != null) {
                        try {
                            urlConnection.disconnect();
                        } catch (Exception ex) {
                            RLog.e(ex, "AdServer error");
                            if (rhythmAdParameters != null && rhythmAdParameters.mBrameNoAd != null) {
                                final BrameNoAd mBrameNoAd = rhythmAdParameters.mBrameNoAd;
                                mBrameNoAd.reportException(ex);
                            }
                        }
                    }
                }
            }
        };
        // The whole request, and any parseConfig or configError call it makes, runs on JobRunner's
        // thread rather than on the caller's.
        JobRunner.instance.submit(job);
    }

}
