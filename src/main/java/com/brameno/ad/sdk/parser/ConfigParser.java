package com.brameno.ad.sdk.parser;

import com.brameno.ad.sdk.remote.ServerConfigAPI;
import com.brameno.ad.sdk.settings.RhythmAdParameters;
import com.brameno.ad.sdk.util.NoAdReason;
import com.brameno.ad.sdk.util.Util;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Two-stage parser, where the master config is parsed first and the app-level config second, both
 * into the same parameter object.
 */
public final class ConfigParser {
    ServerConfigAPI serverConfigAPI;
    private RhythmConfigHelper rhythmConfigMacroHelper;
    // isApplevel will indicated wether its an master config or applevel config
    private boolean isApplevel = false;
    private RhythmAdParameters rhythmAdParameters = null;

    public ConfigParser(ServerConfigAPI serverConfigAPI, RhythmAdParameters rhythmAdParameters) {
        this.serverConfigAPI = serverConfigAPI;
        this.rhythmAdParameters = rhythmAdParameters;
    }

    // do not call neither of the parse methods directly. Call, parseConfig() which will call the appropriate methods or do neccessary steps.
    public final void parseConfig(final String json) {
        try {
            rhythmConfigMacroHelper = new RhythmConfigHelper(rhythmAdParameters, this);

            // Check if its a valid config json. ConfigFormatVersion should always be present in config json
            JSONObject jsonObject = null;
            // A null or empty input leaves the version blank and fails unless the parser is
            // already at app level.
            if (!Util.isNull(json))
                jsonObject = new JSONObject(json);

            String configFormatVersion = "";
            if (jsonObject != null && jsonObject.has("configFormatVersion"))
                configFormatVersion = jsonObject.getString("configFormatVersion");
            // if it is not valid/expected result, check for appLevel flag
            if (Util.isNull(configFormatVersion) || !configFormatVersion.equalsIgnoreCase("1.0")) {
                // if its an applevel config, then configformat version will be null/blank
                if (isApplevel)
                    parseConfigKeyValuePair();
                else
                    configNotLoaded();
            } else {
                // All top-level keys are merged into configKeyValuePairs, and an app config
                // overrides master keys with the same name.
                parseConfigJson(json);

                //if its a masterconfig, then go on with second parsing
                if (!isApplevel) {
                    // check for the values stored in the configKeyValuePairs
                    if (rhythmAdParameters != null) new StringBuilder("Master Config Key Value Pair : ").append(rhythmAdParameters.configKeyValuePairs);
                    // set the flag
                    isApplevel = true;
                    // initialize the values based on private device key value pair key list
                    // need to initialize everything before proceeding forward.
                    if (rhythmConfigMacroHelper != null) {
                        // These values must be initialised before reading appConfigUrl, because
                        // the macro replacement depends on them.
                        rhythmConfigMacroHelper.initValues();
                        String appConfigUrl = rhythmConfigMacroHelper.getValue("appConfigUrl");
                        if (!Util.isNull(appConfigUrl))
                            rhythmConfigMacroHelper.rhythmAdParameters.appConfigUrl = rhythmConfigMacroHelper.getAppConfigUrlMacroReplaced(appConfigUrl);
                    }

                    // With no cached app config JSON, the app config is fetched from the server,
                    // and otherwise the cached string is parsed again through the same method.
                    if (rhythmAdParameters != null && Util.isNull(RhythmAdParameters.getValidString(rhythmAdParameters.appConfigJsonString))) {
                        if (serverConfigAPI != null) {
                            // The flag marks the following server response as app-level.
                            serverConfigAPI.isAppLevel = true;
                            serverConfigAPI.requestServerConfig(serverConfigAPI.rhythmServerConfigInterface,
                                    RhythmAdParameters.getValidString(serverConfigAPI.rhythmAdParameters.appConfigUrl), false);
                        }
                    } else if (rhythmAdParameters != null) {
                        // Recursion goes only one level, because isApplevel is already true here.
                        parseConfig(RhythmAdParameters.getValidString(rhythmAdParameters.appConfigJsonString));
                    }
                } else
                    parseConfigKeyValuePair();
            }

        } catch (Exception e) {
            if (rhythmAdParameters != null && rhythmAdParameters.mBrameNoAd != null) rhythmAdParameters.mBrameNoAd.reportException(e);
            configNotLoaded();
        }
    }

    private void parseConfigJson(final String json) throws JSONException {
        if (Util.isNull(json))
            return;

        JSONObject jsonObject = new JSONObject(json);
        Iterator<String> iterator = jsonObject.keys();

        while(iterator.hasNext()) {
            String key = iterator.next();
            if (jsonObject.has(key)) {
                Object value = jsonObject.get(key);
                if (rhythmAdParameters != null)
                rhythmAdParameters.setConfigKeyValuePairs(key, value);
            }
        }
    }

    private void parseConfigKeyValuePair() {
        try {
            if (rhythmAdParameters != null)
            new StringBuilder("App Config Key Value Pair : ").append(rhythmAdParameters.configKeyValuePairs);
            // parse the settings from the collected key value pairs
            if (rhythmConfigMacroHelper != null) rhythmConfigMacroHelper.parseConfigSettings();
        } catch (JSONException e) {
            if (rhythmAdParameters != null && rhythmAdParameters.mBrameNoAd != null) rhythmAdParameters.mBrameNoAd.reportException(e);
            configNotLoaded();
        } catch (Exception e) {
            if (rhythmAdParameters != null && rhythmAdParameters.mBrameNoAd != null) rhythmAdParameters.mBrameNoAd.reportException(e);
            configNotLoaded();
        }
    }

    private void configNotLoaded() {
        // Every failure is reported as NETWORK_ERROR, whatever the real cause was.
        if(serverConfigAPI != null) serverConfigAPI.rhythmServerConfigInterface.configError(NoAdReason.NETWORK_ERROR);
    }
}
