/*
 * Builds the ad SDK's working configuration by merging SDK-supplied values, app developer values,
 * defaults and variable templates into the shared configKeyValuePairs map, then resolving
 * bracketed macros such as [adWidth] inside its string and JSON values. initValues binds the maps
 * and their key-set views from RhythmAdParameters and must run before anything else.
 * parseConfigSettings then calls the merge steps in a fixed order, rewrites every value, assigns
 * typed and UI settings on the ad parameters, and triggers tracking, mediation and header setup
 * through RhythmConfigObjectHelper. getMacroReplaced is the shared substitution engine, also used
 * on demand for app config URLs and, on a cloned map, for tracking URLs.
 */
package com.brameno.ad.sdk.parser;

import android.text.TextUtils;

import com.brameno.ad.sdk.settings.RhythmAdParameters;
import com.brameno.ad.sdk.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RhythmConfigHelper {
    /**
     * App developer settings; rebound to the ad parameters' map in initValues and read by
     * addAppSettings, getAppConfigUrlMacroReplaced and the adWidth/adHeight placement lookup.
     */
    private HashMap<String, String> appHashMap = new HashMap<String, String>();
    /**
     * Merged config keyed by setting name. Values may be String, JSONObject or JSONArray, and
     * replaceTopLevelValue keeps each entry's type when rewriting it. Every lookup helper and
     * macro step reads and writes this map.
     */
    private HashMap<String, Object> configKeyValuePairs;

    /**
     * Key-set views captured in initValues. They follow later puts into the map they came from,
     * but not a later reassignment of the map field.
     */
    private Set<String> configKeyValuePairsSet;
    private Set<String> appHashMapKeySet;
    private Set<String> sdkHashMapKeySet;
    private HashMap<String, String> sdkHashMap = new HashMap<String, String>();
    /**
     * Macro name to value map for the mediation entry being processed, filled from the
     * deviceType/orientation branch and from valueMapping. getMacroReplaced consults it before
     * configKeyValuePairs, but only while useValueMappedHashMap is true.
     */
    private HashMap<String, String> valueMappedUserAndSdKHashMap = new HashMap<String, String>();
    private boolean useValueMappedHashMap = false; // =========== if the key
                                                   // needs value mapping
    private RhythmConfigObjectHelper rhythmConfigObjectHelper = null;
    /**
     * Event macros that getMacroReplaced leaves in place as literal [name] text and that
     * isMacroReplaced always accepts. It is filled by parseConfigSettings, so it stays empty on an
     * instance that has not run that method.
     */
    private ArrayList<String> vpaidEventMacros = new ArrayList<String>();
    /**
     * Source of the app, SDK and config maps and destination of the merged map; set by both
     * constructors.
     */
    RhythmAdParameters rhythmAdParameters = null;
    /**
     * Null when the one-argument constructor is used.
     */
    private ConfigParser configParser = null;



    /**
     * Stores only the ad parameters. configKeyValuePairs and the key sets stay null until
     * initValues runs, so call it before any method that reads them.
     */
    public RhythmConfigHelper(RhythmAdParameters rhythmAdParameters) {
        this.rhythmAdParameters = rhythmAdParameters;
    }


    public RhythmConfigHelper(RhythmAdParameters rhythmAdParameters, ConfigParser mConfigParser) {
        this.rhythmAdParameters = rhythmAdParameters;
        this.configParser = mConfigParser;
    }



    /*
     * It inits all the required HashMaps and other values.
     */
    protected final void initValues() {
        // Rebinds this helper's maps to the ad parameters' current maps, so repeated calls pick up
        // changes made there. sdkHashMap is passed through RhythmAdParameters.initializeHashMap
        // and written back before being shared here. The key sets are taken only afterwards, so
        // they view the final maps. A new RhythmConfigObjectHelper is created on every call.
        this.configKeyValuePairs = rhythmAdParameters.configKeyValuePairs;
        this.appHashMap = rhythmAdParameters.getAppHashMap();
        rhythmAdParameters.sdkHashMap = RhythmAdParameters.initializeHashMap(rhythmAdParameters.sdkHashMap);
        this.sdkHashMap = rhythmAdParameters.sdkHashMap;
        configKeyValuePairsSet = this.configKeyValuePairs.keySet();
        appHashMapKeySet = this.appHashMap.keySet();
        sdkHashMapKeySet = this.sdkHashMap.keySet();
        rhythmConfigObjectHelper = new RhythmConfigObjectHelper(this, rhythmAdParameters);
    }

    /*
     * Merges SDK, app and default settings into the config, replaces all
     * macros and copies the resulting settings into the ad parameters.
     */
    protected final void parseConfigSettings() throws JSONException {
        // initValues runs first because every later step reads configKeyValuePairs and the key-set
        // views it binds.
        initValues();
        String sdkHashMap = "\nSDK hashmap : " + this.sdkHashMap.toString();
        String appHashMap = "APP hashmap : " + this.appHashMap.toString();
        // =========== initialize vpaidEventMacros with default values
        vpaidEventMacros.add("eventName");
        vpaidEventMacros.add("vpaidEventParameters");
        vpaidEventMacros.add("mediationName");
        vpaidEventMacros.add("duration");
        configKeyValuePairs.put("eventName", "eventName");
        configKeyValuePairs.put("vpaidEventParameters", "vpaidEventParameters");
        configKeyValuePairs.put("mediationName", "mediationName");
        configKeyValuePairs.put("duration", "");

        // Merge order matters. SDK values are written unconditionally. App values may then
        // override them unless locked or empty. Defaults fill only keys that are still empty.
        // Variables are chosen against that result, and only then are macros expanded in every
        // value.
        addSDKSettings();
        addAppSettings();
        addDefaultValues();
        addVariables();
        replaceMacrosInConfigSettings();

        // From here on, settings are read back as strings after macro replacement. Each typed
        // field is assigned only when its key yields a value that Util.isNull does not flag;
        // otherwise the field keeps what the ad parameters already held.
        RhythmConfigObjectHelper objectHelper = this.rhythmConfigObjectHelper;
        String configFormatVersion = objectHelper.getValue("configFormatVersion");
        // The Double.parseDouble and Integer.parseInt calls in this method are not guarded, so a
        // malformed number propagates a NumberFormatException out of it. Only tapExpireTime is
        // caught.
        if (!Util.isNull(configFormatVersion)) {
            objectHelper.rhythmAdParameters.configVersion = Double.parseDouble(configFormatVersion);
        }
        new StringBuilder("\nconfigFormatVersion : ").append(objectHelper.rhythmAdParameters.configVersion);
        String masterConfigUrl = objectHelper.getValue("masterConfigUrl");
        if (!Util.isNull(masterConfigUrl)) {
            objectHelper.rhythmAdParameters.masterConfigUrl = masterConfigUrl;
        }
        String appConfigUrl = objectHelper.getValue("appConfigUrl");
        if (!Util.isNull(appConfigUrl)) {
            objectHelper.rhythmAdParameters.appConfigUrl = appConfigUrl;
        }
        new StringBuilder("masterConfigUrl : ")
                .append(RhythmAdParameters.getValidString(objectHelper.rhythmAdParameters.masterConfigUrl));
        new StringBuilder("appConfigUrl : ")
                .append(RhythmAdParameters.getValidString(objectHelper.rhythmAdParameters.appConfigUrl));
        String vpaidTemplateUrl = objectHelper.getValue("vpaidTemplateUrl");
        if (!Util.isNull(vpaidTemplateUrl)) {
            objectHelper.rhythmAdParameters.vpaidTemplateUrl = vpaidTemplateUrl;
        }
        String vastVpaidJs = objectHelper.getValue("vastVpaidJs");
        if (!Util.isNull(vastVpaidJs)) {
            objectHelper.rhythmAdParameters.vastVpaidJs = vastVpaidJs;
        }
        String trackingUrl = objectHelper.getValue("trackingUrl");
        if (!Util.isNull(trackingUrl)) {
            objectHelper.rhythmAdParameters.trackingUrl = trackingUrl;
        }
        String iframeTrackingDelegateUrl = objectHelper.getValue("iframeTrackingDelegateUrl");
        if (!Util.isNull(iframeTrackingDelegateUrl)) {
            objectHelper.rhythmAdParameters.iframeTrackingDelegateUrl = iframeTrackingDelegateUrl;
        }
        new StringBuilder("vpaidTemplateUrl : ")
                .append(RhythmAdParameters.getValidString(objectHelper.rhythmAdParameters.vpaidTemplateUrl));
        new StringBuilder("vastVpaidJs : ")
                .append(RhythmAdParameters.getValidString(objectHelper.rhythmAdParameters.vastVpaidJs));
        // Seconds become milliseconds: a value of 30 gives 30000.0.
        String nextConfigRequestInterval = objectHelper.getValue("nextConfigRequestTimeIntervalSeconds");
        if (!Util.isNull(nextConfigRequestInterval)) {
            objectHelper.rhythmAdParameters.nextConfigRequestTimeInterval = Double
                    .parseDouble(nextConfigRequestInterval) * 1000.0;
        }
        String adRequestTimeout = objectHelper.getValue("adRequestTimeoutSeconds");
        if (!Util.isNull(adRequestTimeout)) {
            objectHelper.rhythmAdParameters.adRequestTimeOut = Double.parseDouble(adRequestTimeout) * 1000.0;
        }
        new StringBuilder("nextConfigRequestTimeIntervalSeconds : ")
                .append(objectHelper.rhythmAdParameters.nextConfigRequestTimeInterval);
        new StringBuilder("adRequestTimeoutSeconds : ")
                .append(objectHelper.rhythmAdParameters.adRequestTimeOut);
        String wrapperLevels = objectHelper.getValue("wrapperLevels");
        if (!Util.isNull(wrapperLevels)) {
            objectHelper.rhythmAdParameters.wrapperLevels = Integer.parseInt(wrapperLevels);
        }
        new StringBuilder("wrapperLevels : ").append(objectHelper.rhythmAdParameters.wrapperLevels);
        // The value is parsed as a float, scaled and truncated to whole milliseconds, so 2.7 gives
        // 2700. A malformed value is swallowed and leaves the field unchanged.
        String tapExpireTime = objectHelper.getValue("tapExpireTime");
        if (!Util.isNull(tapExpireTime)) {
            try {
                float tapExpireMillis = Float.parseFloat(tapExpireTime) * 1000.0F;
                objectHelper.rhythmAdParameters.tapExpireTime = (int) tapExpireMillis;
            } catch (NumberFormatException e) {
                new StringBuilder("setTapExpireTime NumberFormatException: ").append(e);
            }
        }
        new StringBuilder("tapExpireTime : ").append(objectHelper.rhythmAdParameters.tapExpireTime);
        objectHelper.setAdType();
        objectHelper.setUiHashMap("closeDisplayButtonVisible");
        objectHelper.setUiHashMap("closeDisplayButtonPosition");
        objectHelper.setUiHashMap("closeDisplayButtonSize");
        // Button and timer image URLs are put into the UI map only when the config yields one, so
        // an absent URL adds no key rather than an empty entry.
        String closeDisplayButtonUrl = objectHelper.getValue("closeDisplayButtonUrl");
        if (!Util.isNull(closeDisplayButtonUrl)) {
            objectHelper.uiHashMap.put("closeDisplayButtonUrl", closeDisplayButtonUrl);
        }
        objectHelper.setUiHashMap("skipButtonVisible");
        objectHelper.setUiHashMap("skipButtonPosition");
        objectHelper.setUiHashMap("skipButtonSize");
        String skipButtonUrl = objectHelper.getValue("skipButtonUrl");
        if (!Util.isNull(skipButtonUrl)) {
            objectHelper.uiHashMap.put("skipButtonUrl", skipButtonUrl);
        }
        objectHelper.setUiHashMap("countDownTimerVisible");
        objectHelper.setUiHashMap("countDownTimerPosition");
        objectHelper.setUiHashMap("countDownTimerSize");
        String countDownTimerUrl = objectHelper.getValue("countDownTimerUrl");
        if (!Util.isNull(countDownTimerUrl)) {
            objectHelper.uiHashMap.put("countDownTimerUrl", countDownTimerUrl);
        }
        objectHelper.setUiHashMap("allowDeviceBackButtonPress");
        objectHelper.setUiHashMap("mapUrlRequests");

        // ============ delays and timeouts are converted from seconds to milliseconds
        String skipButtonDelay = objectHelper.getValue("skipButtonDelaySeconds");
        // Each delay or timeout falls back to a fixed millisecond default when missing: 1000 for
        // the skip and close delays and for the VPAID, ad-loaded and start-ad timeouts, 2000 for
        // ad playing, 600000 for ad resume and 3000 for heartbeat. Parsed values are rendered as
        // doubles, so 5 becomes 5000.0, while the defaults carry no fraction.
        String skipButtonDelayMillis = !Util.isNull(skipButtonDelay)
                ? String.valueOf(Double.parseDouble(skipButtonDelay) * 1000.0) : "1000";
        String closeDisplayButtonDelay = objectHelper.getValue("closeDisplayButtonDelaySeconds");
        String closeDisplayButtonDelayMillis = !Util.isNull(closeDisplayButtonDelay)
                ? String.valueOf(Double.parseDouble(closeDisplayButtonDelay) * 1000.0) : "1000";
        String vpaidTimeout = objectHelper.getValue("vpaidTimeoutSeconds");
        String vpaidTimeoutMillis = !Util.isNull(vpaidTimeout)
                ? String.valueOf(Double.parseDouble(vpaidTimeout) * 1000.0) : "1000";
        String adLoadedTimeout = objectHelper.getValue("adLoadedTimeoutSeconds");
        String adLoadedTimeoutMillis = !Util.isNull(adLoadedTimeout)
                ? String.valueOf(Double.parseDouble(adLoadedTimeout) * 1000.0) : "1000";
        String startAdTimeout = objectHelper.getValue("startAdTimeoutSeconds");
        String startAdTimeoutMillis = !Util.isNull(startAdTimeout)
                ? String.valueOf(Double.parseDouble(startAdTimeout) * 1000.0) : "1000";
        String adPlayingTimeout = objectHelper.getValue("adPlayingTimeoutSeconds");
        String adPlayingTimeoutMillis = !Util.isNull(adPlayingTimeout)
                ? String.valueOf(Double.parseDouble(adPlayingTimeout) * 1000.0) : "2000";
        String adResumeTimeout = objectHelper.getValue("adResumeTimeoutSeconds");
        String adResumeTimeoutMillis = !Util.isNull(adResumeTimeout)
                ? String.valueOf(Double.parseDouble(adResumeTimeout) * 1000.0) : "600000";
        String heartbeatTimeout = objectHelper.getValue("heartbeatTimeoutSeconds");
        String heartbeatTimeoutMillis = !Util.isNull(heartbeatTimeout)
                ? String.valueOf(Double.parseDouble(heartbeatTimeout) * 1000.0) : "3000";
        // The UI map keeps the ...Seconds key names, but the stored values are now milliseconds.
        // Anything reading these entries must treat them as milliseconds.
        objectHelper.uiHashMap.put("vpaidTimeoutSeconds", vpaidTimeoutMillis);
        objectHelper.uiHashMap.put("adLoadedTimeoutSeconds", adLoadedTimeoutMillis);
        objectHelper.uiHashMap.put("startAdTimeoutSeconds", startAdTimeoutMillis);
        objectHelper.uiHashMap.put("adPlayingTimeoutSeconds", adPlayingTimeoutMillis);
        objectHelper.uiHashMap.put("adResumeTimeoutSeconds", adResumeTimeoutMillis);
        objectHelper.uiHashMap.put("heartbeatTimeoutSeconds", heartbeatTimeoutMillis);
        objectHelper.uiHashMap.put("skipButtonDelaySeconds", skipButtonDelayMillis);
        objectHelper.uiHashMap.put("closeDisplayButtonDelaySeconds", closeDisplayButtonDelayMillis);
        // The helper's UI map is handed to the ad parameters by reference once all UI entries
        // above are in place.
        objectHelper.rhythmAdParameters.uiHashMap = objectHelper.uiHashMap;
        new StringBuilder("UI Params : ").append(objectHelper.rhythmAdParameters.getUiHashMap());
        // Tracking is set from the masterTracking key first and the appTracking key second.
        objectHelper.setTracking("masterTracking");
        objectHelper.setTracking("appTracking");
        new StringBuilder("TRACKING : ")
                .append(objectHelper.rhythmAdParameters.getTrackingHashMap().toString());
        objectHelper.setAdMediation();
        objectHelper.setVastTrackingHeaders();
        // The configLoaded callback runs last, after every setting above has been applied, and
        // only when the parser carries a serverConfigAPI.
        ConfigParser parser = objectHelper.rhythmConfigHelper.configParser;
        if (parser.serverConfigAPI != null) {
            parser.serverConfigAPI.rhythmServerConfigInterface.configLoaded(objectHelper.rhythmAdParameters);
        }
    }

    /**
     * For each variable whose entry in the variables JSON is an array, the candidates are tried in
     * order. The first one accepted by isMacroReplaced becomes the variable's config value;
     * non-array entries are ignored. For example, with {"size":["[adWidth]x[adHeight]","full"]}
     * and adWidth populated, size becomes [adWidth]x[adHeight], and getMacroReplaced expands that
     * template later. A candidate containing no macro at all is never accepted, so full could not
     * be chosen.
     */
    private void addVariables() throws JSONException {
        String variablesvalues = getValue("variables");
        if (!Util.isNull(variablesvalues)) {
            JSONObject jsonObject = new JSONObject(variablesvalues);
            Iterator<String> variableKeyIterator = jsonObject.keys();
            if (variableKeyIterator != null) {
                while (variableKeyIterator.hasNext()) {
                    String key = variableKeyIterator.next();
                    if (Util.jsonHasArray(jsonObject, key)) {
                        JSONArray array = jsonObject.getJSONArray(key);
                        for (int i = 0; i < array.length(); i++) {
                            if (isMacroReplaced(key, array.getString(i))) {
                                break;
                            }
                        }
                    }
                }
            }
        }
        // The map is handed to the ad parameters and the field is then reread, so later steps
        // operate on whatever map the parameters now hold.
        rhythmAdParameters.setConfigKeyValuePairs(configKeyValuePairs);
        configKeyValuePairs = rhythmAdParameters.configKeyValuePairs;
    }

    /**
     * Accepts a candidate when it mentions [k] for some config key k whose value Util.isNull does
     * not flag, or when it contains any event macro. The variable is set to an empty string before
     * the scan and is rewritten only on success, so a rejected candidate leaves it empty while
     * addVariables tries the next one. Both puts happen outside the loop, so the key set is never
     * modified during iteration.
     */
    private boolean isMacroReplaced(String variablekey, String variablevalue) {
        configKeyValuePairs.put(variablekey, "");
        boolean anyMacroFound = false;

        for (String key : configKeyValuePairsSet) {
            Object object = configKeyValuePairs.get(key);
            boolean macroCheckFlag = false;
            // Null values are skipped, so they can neither satisfy the check nor reach the
            // toString call.
            if (object == null) {
                String error = "configKeyValuePairs with key " + key
                        + " had a null value";
                continue;
            }
            String keyValueString = object.toString();
            String format = convertToMacroFormat(key);
            // Both sides are trimmed and the test is a plain substring search, so [adWidth]
            // anywhere inside longer text counts.
            macroCheckFlag = variablevalue.trim().contains(format.trim())
                    && !Util.isNull(keyValueString);
            // An event macro accepts the candidate whatever config key is currently being
            // inspected.
            if (isPresentInVpaidEventTracking(variablevalue)) {
                macroCheckFlag = true;
            }
            // The scan does not stop at a match. The result is the OR over all keys.
            anyMacroFound = anyMacroFound || macroCheckFlag;
        }

        if (anyMacroFound) {
            configKeyValuePairs.put(variablekey, variablevalue);
        }

        return anyMacroFound;
    }

    /**
     * Plain substring search for the bracketed form of each registered event macro, stopping at
     * the first hit. With an empty list it returns false.
     */
    private boolean isPresentInVpaidEventTracking(String value) {
        boolean isPresent = false;
        for (int i = 0; i < vpaidEventMacros.size(); i++) {
            String key = vpaidEventMacros.get(i);
            String format = convertToMacroFormat(key);
            if (value.contains(format)) {
                isPresent = true;
                break;
            }
        }
        return isPresent;
    }

    /**
     * Walks every config key and rewrites its value in place. variables and lockedKeys hold
     * control JSON and are left as written. Keys named in variables are skipped because they hold
     * templates that getMacroReplaced expands wherever they are used. adMediation takes its own
     * path so each mediation entry can apply value mapping. Rewrites only replace values of keys
     * already present, which is not a structural HashMap change, so iterating the key set stays
     * valid.
     */
    private void replaceMacrosInConfigSettings() throws JSONException {
        for (String key : configKeyValuePairsSet) {
            boolean isVariable = false;
            if (key.equals("variables") || key.equals("lockedKeys")) {
                continue;
            }
            // The variables JSON is fetched and parsed once per key; a parse failure throws
            // JSONException out of the method.
            String variablesvalues = getValue("variables");
            if (!Util.isNull(variablesvalues)) {
                JSONObject jsonObject = new JSONObject(variablesvalues);
                isVariable = jsonObject.has(key);
            }
            if (!isVariable) {
                   if (key.equals("adMediation")) {
                    doValueMappingForAdMediation(key);
                } else {
                    Object object = configKeyValuePairs.get(key);
                    String keyValueString = getTopLevelValue(key);
                    replaceAllMacros(object, keyValueString, key);
                }
            }
        }
        // The rewritten map is handed back to the ad parameters once every key is done.
        rhythmAdParameters.setConfigKeyValuePairs(configKeyValuePairs);
    }

    /*
     * Applies device type / orientation value mapping and macro replacement
     * to every entry of the ad mediation config.
     */
    private void doValueMappingForAdMediation(String key) throws JSONException {
        // Rebuilds the adMediation object from scratch. For each top-level key holding an array,
        // each object element becomes a new object that keeps only deviceType, valueMapping and
        // the macro-replaced name, url and headers. Other fields, non-array keys and elements that
        // are not objects are dropped. Mapping state is reset for each element, so one entry's
        // mappings cannot leak into the next.
        JSONObject mediationObject = new JSONObject();
        String keyVal = getTopLevelValue(key);
        if (!Util.isNull(keyVal)) {
            JSONObject jsonObject = new JSONObject(keyVal);
            Iterator<String> keyIterator = jsonObject.keys();
            while (keyIterator.hasNext()) {
                String keyName = keyIterator.next();
                JSONArray mediations = null;
                if (Util.jsonHasArray(jsonObject, keyName)) {
                    mediations = jsonObject.getJSONArray(keyName);
                }

                if (mediations != null) {
                    JSONArray mediationjsonArray = new JSONArray();
                    for (int i = 0; i < mediations.length(); i++) {
                        JSONObject currentMediation = new JSONObject();
                        JSONObject mediation = null;
                        try {
                            // An element that is not a JSON object is reported and then skipped,
                            // because mediation stays null.
                            mediation = mediations.getJSONObject(i);
                        } catch (JSONException e) {
                            new StringBuilder("JSONException in mediations.getJSONObject: ").append(e);
                            if (rhythmAdParameters != null && rhythmAdParameters.mBrameNoAd != null) {
                                rhythmAdParameters.mBrameNoAd.reportException(e);
                            }
                        }
                        if (mediation != null) {
                            // Mapping state is per element: it is cleared here, filled by the two
                            // blocks below, and read by getMacroReplaced for this element's name,
                            // url and headers.
                            useValueMappedHashMap = false;
                            valueMappedUserAndSdKHashMap.clear();
                            // ====== doing only if deviceType is found
                            if (mediation.has("deviceType")) {
                                // The deviceType and valueMapping lookups sit outside the try
                                // below. A JSONException from them, for example when deviceType is
                                // not an object, leaves the method.
                                JSONObject deviceTypeObject = mediation
                                        .getJSONObject("deviceType");
                                if (deviceTypeObject != null) {
                                    currentMediation.put("deviceType",
                                            deviceTypeObject);
                                    // The lookup goes deviceType, then the SDK's deviceType value,
                                    // then the SDK's orientation value, and copies that object's
                                    // entries only when all three levels exist. For example,
                                    // {"phone":{"portrait":{"w":"320"}}} with SDK deviceType phone
                                    // and orientation portrait maps [w] to 320 for this element.
                                    String deviceTypeStringFromUser = sdkHashMap
                                            .get("deviceType");
                                    if (deviceTypeObject
                                            .has(deviceTypeStringFromUser)) {
                                        JSONObject deviceTypeHasPresent = deviceTypeObject
                                                .getJSONObject(deviceTypeStringFromUser);
                                        if (deviceTypeHasPresent != null) {
                                            String userOrientationString = sdkHashMap
                                                    .get("orientation");
                                            if (deviceTypeHasPresent
                                                    .has(userOrientationString)) {
                                                JSONObject orientationObject = deviceTypeHasPresent
                                                        .getJSONObject(userOrientationString);
                                                // ===== now fill the hashmap
                                                // for furhter mapping reference
                                                Iterator<String> iter = orientationObject
                                                        .keys();
                                                // The flag is raised before filling, so even an
                                                // empty orientation object switches on mapped
                                                // lookups for this element.
                                                useValueMappedHashMap = true;
                                                while (iter.hasNext()) {
                                                    String orientationKey = iter
                                                            .next();
                                                    String orientationValue = orientationObject
                                                            .getString(orientationKey);
                                                    valueMappedUserAndSdKHashMap
                                                            .put(orientationKey,
                                                                    orientationValue);
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                            // valueMapping also switches on mapped lookups. mapHashMapValues adds
                            // its entries only for keys not already filled by the deviceType
                            // branch, so device and orientation mappings take precedence.
                            if (mediation.has("valueMapping")) {
                                String message = " ===========This key " + key
                                        + " needs valueMapping=========="
                                        + keyName;
                                useValueMappedHashMap = true;
                                if (mediation.has("valueMapping")) {
                                    JSONObject valueMapping = mediation
                                            .getJSONObject("valueMapping");
                                    currentMediation.put("valueMapping",
                                            valueMapping);
                                    mapHashMapValues(valueMapping);
                                }
                            }

                            // Only url is URL-encoded during replacement; name and header values
                            // get raw substitution. Any exception here is reported, and the
                            // element is still appended with whatever fields were set before the
                            // failure.
                            try {
                                if (mediation.has("name")) {
                                    String replacedValue = getMacroReplaced(
                                            mediation.getString("name"), false);
                                    currentMediation.put("name", replacedValue);
                                }
                                if (mediation.has("url")) {
                                    String replacedValue = getMacroReplaced(
                                            mediation.getString("url"), true);
                                    currentMediation.put("url", replacedValue);
                                }
                                if (mediation.has("headers")) {
                                    // Headers arrive as a JSON object string. Each header value is
                                    // macro-replaced in place, and the rebuilt object is stored.
                                    String headers = mediation.getString("headers");
                                    if (!Util.isNull(headers)) {
                                        JSONObject headerObject = new JSONObject(
                                                headers);
                                        Iterator<String> headerIter = headerObject
                                                .keys();
                                        while (headerIter.hasNext()) {
                                            String headerKey = headerIter
                                                    .next();
                                            String headerValue = headerObject
                                                    .getString(headerKey);
                                            headerValue = getMacroReplaced(
                                                    headerValue, false);
                                            headerObject.put(headerKey,
                                                    headerValue);
                                        }
                                        currentMediation.put("headers",
                                                headerObject);
                                    }
                                }
                            } catch (JSONException je) {
                                new StringBuilder("JSONException in doValueMappingForAdMediation(): ").append(je);
                                if (rhythmAdParameters != null && rhythmAdParameters.mBrameNoAd != null) {
                                    rhythmAdParameters.mBrameNoAd.reportException(je);
                                }
                            } catch (Exception ex) {
                                if (rhythmAdParameters != null && rhythmAdParameters.mBrameNoAd != null) {
                                    rhythmAdParameters.mBrameNoAd.reportException(ex);
                                }
                            }
                            mediationjsonArray.put(currentMediation);
                        }
                    }
                    mediationObject.put(keyName, mediationjsonArray);
                }
            }
            // Mapping state is cleared after the last element, so later getMacroReplaced calls for
            // other keys see no mapped values.
            useValueMappedHashMap = false;
            valueMappedUserAndSdKHashMap.clear();
            // replaceTopLevelValue keeps the stored type: a JSONObject entry is reparsed from this
            // text, and a String entry receives the text itself.
            replaceTopLevelValue("adMediation", mediationObject.toString());
            new StringBuilder("======== mediation object==================== ")
    			.append(getTopLevelValue("adMediation"));
        }
    }

    /**
     * It fills the HashMap used for key value mapping.
     * @param mappingkeys
     *            JSONObject used for key value mapping
     */
    private void mapHashMapValues(JSONObject mappingkeys)
            throws JSONException {
        // Treats each valueMapping key that is also a config key as a lookup table from that
        // config value to a replacement. With {"orientation":{"portrait":"p"}} and orientation set
        // to portrait in the config, [orientation] maps to p for the current element. Keys absent
        // from the config, values missing from the table and keys already mapped are left alone. A
        // table entry that is not a JSON object raises JSONException to the caller.
        Iterator<String> mappingKeysIterator = mappingkeys.keys();
        if (mappingKeysIterator != null) {
            while (mappingKeysIterator.hasNext()) {
                String KEY = mappingKeysIterator.next();
                // ================ if user has given that key as a parameter
                // then map its value
                if (configKeyValuePairs.containsKey(KEY)) {
                    String extractedKey = configKeyValuePairs.get(KEY)
                            .toString();
                    JSONObject orientationObject = mappingkeys
                            .getJSONObject(KEY);
                    if (orientationObject != null) {
                        if (orientationObject.has(extractedKey)
                                && !valueMappedUserAndSdKHashMap
                                .containsKey(KEY)) {
                            String value = orientationObject
                                    .getString(extractedKey);
                            valueMappedUserAndSdKHashMap.put(KEY, value);
                        }
                    }
                }
            }
        }
    }

    /**
     * Defaults apply only to keys that are absent or whose current value Util.isNull flags, so SDK
     * and app values merged earlier take precedence. For example, defaultValues {"adWidth":"320"}
     * sets adWidth only when no earlier step supplied one.
     */
    private void addDefaultValues() throws JSONException {
        // Adding default keys and values
        String defaultvalues = getValue("defaultValues");
        if (!Util.isNull(defaultvalues)) {
            JSONObject jsonObject = new JSONObject(defaultvalues);
            Iterator<String> keyIterator = jsonObject.keys();
            if (keyIterator != null) {
                while (keyIterator.hasNext()) {
                    String key = keyIterator.next();
                    String defaultvalue = jsonObject.getString(key);
                    String existingvalue = "";
                    if (configKeyValuePairs.containsKey(key)) {
                        existingvalue = configKeyValuePairs.get(key).toString();
                    }
                    if (Util.isNull(existingvalue)) {
                        configKeyValuePairs.put(key, defaultvalue);
                    }
                }

            }
        }
    }

    /*
     * Checks that every key of the JSON string matches keyname and every
     * value matches keyvalue.
     */
    private boolean isValidJson(String json, String keyvalue, String keyname) {
        // Accepts a JSON object string whose every key matches keyname and every value matches
        // keyvalue, each as a whole-string regex. For a position, {"right":"10px","top":"5%"}
        // passes, while {"center":"10px"} or {"top":"5em"} fails. Input flagged by Util.isNull
        // gives false, an object with no keys gives true, and a parse failure is reported and
        // gives false.
        boolean isValid = false;

        if (!Util.isNull(json)) {
            try {
                isValid = true;
                JSONObject jsonObject = new JSONObject(json);
                Iterator<String> keyIterator = jsonObject.keys();
                if (keyIterator != null) {
                    isValid = true;
                    while (keyIterator.hasNext()) {
                        String key = keyIterator.next();
                        String value = jsonObject.getString(key);
                        // Once a value fails, the next iteration takes the else branch and stops,
                        // so a single mismatch anywhere makes the result false.
                        if (isValid && doesMatch(keyname, key)) {
                            isValid = doesMatch(keyvalue, value);
                        } else {
                            isValid = false;
                            break;
                        }
                    }
                }
            } catch (JSONException e) {
                if (rhythmAdParameters != null && rhythmAdParameters.mBrameNoAd != null) {
                    rhythmAdParameters.mBrameNoAd.reportException(e);
                }
                isValid = false;
            }
        }

        return isValid;
    }

    /*
     * This method added the sdk params the hashmap used for key - value
     * replacement.
     */
    private void addSDKSettings() {
        // SDK values overwrite any config entry of the same name unconditionally. This runs first,
        // so app settings and defaults are judged against them.
        for (String key : sdkHashMapKeySet) {
            String value = sdkHashMap.get(key);
            configKeyValuePairs.put(key, value);
        }
    }

    /*
     * Validates the app developer settings and merges them into the config,
     * respecting locked keys.
     */
    private void addAppSettings() throws JSONException {
        // lockedKeys is parsed once before the loop; malformed JSON there throws JSONException out
        // of the method.
        String lockedKeys = getValue("lockedKeys");
        JSONObject lockedKeysObject = null;
        if (!Util.isNull(lockedKeys)) {
            lockedKeysObject = new JSONObject(lockedKeys);
        }

        for (String currKey : appHashMapKeySet) {
            String appvalue = appHashMap.get(currKey);
            String existingvalue = "";
            boolean isValid = true;

            // Visibility-style flags accept a percentage or pixel size, or the words yes, no, true
            // or false. Positions and sizes must be JSON objects checked by isValidJson. Matching
            // is whole-string and case-sensitive, and a null app value makes doesMatch return
            // false. Keys not listed here pass unchecked. An invalid value is dropped without
            // touching the config.
            switch (currKey) {
            case "closeDisplayButtonVisible":
            case "skipButtonVisible":
            case "countDownTimerVisible":
            case "allowDeviceBackButtonPress":
            case "fullscreen":
                isValid = doesMatch("(\\d+(%|px)|true|false|yes|no)", appvalue);
                break;
            case "closeDisplayButtonPosition":
            case "skipButtonPosition":
            case "countDownTimerPosition":
                isValid = isValidJson(appvalue, "(\\d+(%|px))",
                        "(right|top|left|bottom)");
                break;
            case "closeDisplayButtonSize":
            case "skipButtonSize":
            case "countDownTimerSize":
                isValid = isValidJson(appvalue, "(\\d+(px))",
                        "(width|height)");
                break;
            }

            String message = " ===========app developer=====  "
                    + currKey + " is valid " + isValid;
            if (!isValid) {
                continue;
            }

            // An absent key leaves existingvalue empty, so the app value is taken unless
            // validation above rejected it.
            if (configKeyValuePairs.containsKey(currKey)) {
                existingvalue = configKeyValuePairs.get(currKey).toString();
            }
            boolean isLocked = false;
            // Only the exact string yes locks a key. Any other value, or no entry in lockedKeys,
            // leaves the key open to app overrides.
            if (lockedKeysObject != null && lockedKeysObject.has(currKey)) {
                isLocked = lockedKeysObject.getString(currKey).equals(
                        "yes");
            }

            // Reduces to: keep the existing value when it is set and either the app value is empty
            // or the key is locked. An app value therefore replaces a non-empty existing value
            // unless the key is locked, and always fills an empty one, even when locked.
            if (!Util.isNull(existingvalue.trim())
                    && (Util.isNull(existingvalue.trim())
                    || Util.isNull(appvalue) || isLocked)) {
                continue;
            }

            // These four flags collapse to true or false, and false wins if either side says so.
            // Existing yes with app no gives false; existing true with app yes gives true; a size
            // such as 20px on either side also gives false. fullscreen is validated above but
            // stored as given.
            if (currKey.equals("closeDisplayButtonVisible")
                    || currKey.equals("skipButtonVisible")
                    || currKey.equals("countDownTimerVisible")
                    || currKey.equals("allowDeviceBackButtonPress")) {
                // =========== hidden if either the app value or the existing
                // value says false
                String value = "true";
                if (doesMatch("(\\d+(%|px)|false|no)", appvalue)
                        || doesMatch("(\\d+(%|px)|false|no)",
                        existingvalue)) {
                    value = "false";
                }
                message = " =========== value priority================ "
                        + "(\\d+(%|px)|false|no)" + " , "
                        + appvalue;
                appvalue = value;
            }
            configKeyValuePairs.put(currKey, appvalue);
        }// end of for-----
    }

    /**
     * It replace all macros in configSetting
     *
     * @param args
     *            Object that is used to create a JSONObject/JSONArray or
     *            replace the existing value.
     * @param keyValueString
     *            existing value
     * @param topLevelValue
     *            key used to replace the existing value from the
     *            configKeyValuePairs HashMap.
     * @throws JSONException
     */
    private void replaceAllMacros(Object args, String keyValueString,
                                  String topLevelValue) throws JSONException {
        // It recurses through arrays and objects. Each string leaf is macro-replaced and then
        // swapped by textual replace in the whole serialized top-level value; inside an array or
        // object both are replaced in their JSON form, quotes included.
        if (!Util.isNull(keyValueString) && !Util.isNull(topLevelValue)) {
            // keyValueString serves only as the emptiness guard. Each string leaf reads the
            // current top-level value fresh, so earlier replacements are kept. Numbers, booleans
            // and JSON null leaves are left untouched.
            if (args instanceof JSONArray) {
                if (args != null) {
                    String keyValueAsString = args.toString();
                    if (!Util.isNull(keyValueAsString)) {
                        // The array is reparsed from its text, so recursion works on a separate
                        // copy; changes reach the config only through replaceTopLevelValue.
                        JSONArray array = new JSONArray(keyValueAsString);
                        for (int i = 0; i < array.length(); i++) {
                            replaceAllMacros(array.get(i), keyValueString,
                                    topLevelValue);
                        }
                    }
                }
            } else if (args instanceof JSONObject) {
                parseJsonObject(args, keyValueString, topLevelValue);
            } else if (args instanceof String) {
                String value = args.toString();
                // Only leaves beginning with http: or https: get URL-encoded substitutions, so a
                // macro inside a plain label is inserted raw.
                boolean needsToEncode = value.startsWith("http:")
                        || value.startsWith("https:");
                String replaceValue = getMacroReplaced(value, needsToEncode);
                // When the config entry is a JSON structure, the leaf and its replacement are
                // quoted and their escaped slashes undone, to match the serialized text that
                // getTopLevelValue returns. The quoted search matches whole JSON strings, keys
                // included, and every identical occurrence is changed at once.
                if (!(configKeyValuePairs.get(topLevelValue) instanceof String)) {
                    value = JSONObject.quote(value).replace("\\/", "/");
                    replaceValue = JSONObject.quote(replaceValue).replace("\\/", "/");
                }
                String newvalue = getTopLevelValue(topLevelValue)
                        .replace(value, replaceValue);
                replaceTopLevelValue(topLevelValue, newvalue);
            }
        }
    }

    /**
     * Runs the macro replacement on every value of the given JSON object.
     */
    private void parseJsonObject(Object args, String topLevelObject,
                                 String keyValueString) throws JSONException {
        // The parameter names differ from replaceAllMacros, but the arguments pass straight
        // through by position. The second is still the serialized value and the third the config
        // key being rewritten.
        if (args != null) {
            String keyValueAsString = args.toString();
            if (!Util.isNull(keyValueAsString)) {
                JSONObject object = new JSONObject(keyValueAsString);
                Iterator<String> iterator = object.keys();
                while (iterator.hasNext()) {
                    Object keyObject = object.get(iterator.next());
                    replaceAllMacros(keyObject, topLevelObject, keyValueString);
                }
            }
        }
    }

    /**
     * It replaces the value associated with the key for the value parameter
     *
     * @param key
     *            key associated for which the value needs to be replaced
     * @param value
     *            the value that needs to replace the existing value
     * @throws JSONException
     */
    private void replaceTopLevelValue(String key, String value)
            throws JSONException {
        // Only keys already holding a non-null value are updated, and the stored type decides the
        // handling. JSON arrays and objects are reparsed from the text; empty text is ignored and
        // malformed text throws JSONException. Strings are stored as given, and any other type is
        // left unchanged.
        Object object = configKeyValuePairs.get(key);
        if (object != null) {
            if (object instanceof JSONArray) {
                if (!Util.isNull(value)) {
                    JSONArray array = new JSONArray(value);
                    configKeyValuePairs.put(key, array);
                }
            } else if (object instanceof JSONObject) {
                if (!Util.isNull(value)) {
                    JSONObject object2 = new JSONObject(value);
                    configKeyValuePairs.put(key, object2);
                }
            } else if (object instanceof String) {
                configKeyValuePairs.put(key, value);
            }
        }
    }

    /**
     * This method takes out the macro that will be used to replace the HashMap
     * which has String value parameter.
     *
     * @param macro
     *            macro present in the string
     * @return string required by the HashMap as its key.
     */
    private static String convertToMacroFormat(String macro) {
        // Wraps a key in brackets unless it already contains one: adWidth gives [adWidth], " size
        // " gives [size], and [size] is returned as is. Only the wrapped case is trimmed.
        String format = macro;
        if (!macro.contains("[")) {
            format = "[" + macro.trim() + "]";
        }
        return format;
    }

    /**
     * To check whether regex pattern matches the String input parameter
     *
     * @param regex
     *            regex pattern
     * @param input
     *            value that needs to be checked with the regex pattern
     * @return true/false
     */
    private static boolean doesMatch(String regex, String input) {
        // Pattern.matches must match the whole input. Any exception, such as a null input or an
        // invalid regex, yields false, so callers treat those cases as non-matching.
        boolean value = false;
        try {
            value = Pattern.matches(regex, input);
        } catch (Exception ex) {
            String message = "doesMatch ex: " + ex;
        }
        return value;
    }

    /**
     * It returns the String object associated with the topLevel parameter
     *
     * @param topLevel
     *            key used to fetch the value from the configKeyValuePairs
     *            HashMap.
     * @return String object associated with the topLevel key
     */
    private String getTopLevelValue(String topLevel) {
        // Returns the entry's text form with escaped slashes turned back into plain ones, so URLs
        // inside serialized JSON can be searched directly by replaceAllMacros. A missing key or
        // null value yields null, unlike getValue, which yields an empty string.
        if (configKeyValuePairs.containsKey(topLevel)) {
            Object topLevelValueObject = configKeyValuePairs.get(topLevel);
            if (topLevelValueObject != null) {
                String topLevelValue = topLevelValueObject.toString();
                return topLevelValue.replace("\\/\\/", "//").replace("\\/",
                        "/");
            } else {
                String error = "configKeyValuePairs had key " + topLevel
                        + " with a value of null";
            }
        }
        return null;
    }

    /**
     * To replace real value of the macro from configKeyValuePairs HashMap.
     *
     * @param urlString
     *            String value which has macro in it.
     * @param needsToEncode
     *            true if the URL needs to get encoded else false.
     * @return String object with actual value present of macro in URL
     */
    private String getMacroReplaced(String urlString, boolean needsToEncode) {
        // Resolves macros in two passes. First, every variable referenced as [name] is replaced,
        // without encoding, by its chosen template from the config, which may introduce further
        // macros. Then each bracketed key still present is resolved: mapped values first, config
        // values second, and locked keys blanked last. Event macros are left alone. Any exception
        // is reported, and the partly replaced string is returned.
        String urlString2 = urlString;
        try {
            String variablesvalues = getValue("variables");
            if (!Util.isNull(variablesvalues)) {
                JSONObject jsonObject = new JSONObject(variablesvalues);
                Iterator<String> keyIterator = jsonObject.keys();
                if (keyIterator != null) {
                    while (keyIterator.hasNext()) {
                        String variableKey = keyIterator.next();
                        String format = convertToMacroFormat(variableKey);
                        if (configKeyValuePairs.containsKey(variableKey)
                                && urlString2.contains(format)) {
                            Object object = configKeyValuePairs
                                    .get(variableKey);
                            String keyValueString = object.toString();
                            urlString2 = urlString2.replace(format,
                                    keyValueString);
                        }
                    }
                }
            }

            // Splitting on [ and then on ] takes the text up to the next ] as a candidate key. For
            // p=[orientation]&e=[eventName], the segments p=, orientation]&e= and eventName] give
            // the keys p=, orientation and eventName. Only bracketed occurrences of a candidate
            // are ever replaced.
            if (urlString2.contains("[") && urlString2.contains("]")) {
                String array[] = urlString2.split("\\[");
                for (int i = 0; i < array.length; i++) {
                    String[] parts = array[i].split("\\]");
                    // A segment made only of ] characters splits into an empty array and is
                    // skipped.
                    if (parts.length == 0) {
                        continue;
                    }
                    String key = parts[0];
                    String format = convertToMacroFormat(key);

                    if (!vpaidEventMacros.contains(key)) {
                        // The mapped value is applied before the config lookup, so it takes
                        // precedence; once it is replaced, the config pass finds no [key] left to
                        // change.
                        if (!Util.isNull(key) && useValueMappedHashMap
                                && valueMappedUserAndSdKHashMap
                                .containsKey(key)) {
                            String userValue = valueMappedUserAndSdKHashMap
                                    .get(key);
                            if (needsToEncode) {
                                userValue = Util.urlEncode(userValue);
                            }
                            urlString2 = urlString2
                                    .replace(format, userValue);
                        }

                        // An empty default is passed, so a config key with a null value removes
                        // its macro.
                        urlString2 = checkConfigKeyValuePairs(format, key, urlString2, needsToEncode, "");

                        // Locked keys have any still-unresolved macro blanked out. A locked key
                        // with a config value was already replaced just above, so this affects
                        // only macros that found no value.
                        String lockedKeys = getValue("lockedKeys");
                        if (!Util.isNull(lockedKeys)) {
                            JSONObject lockedKeysObject = new JSONObject(
                                    lockedKeys);
                            if (!Util.isNull(key)
                                    && lockedKeysObject.has(key)
                                    && !vpaidEventMacros.contains(key)) {
                                urlString2 = urlString2.replace(format, "");
                            }
                        }
                    }
                }
            }
            return urlString2;
        } catch (Exception ex) {
            if (rhythmAdParameters != null && rhythmAdParameters.mBrameNoAd != null) {
                rhythmAdParameters.mBrameNoAd.reportException(ex);
            }
        }
        return urlString2;
    }

    /**
     * Replaces the macro format in urlString2 with the config value of key,
     * using the placement defaults for adWidth and adHeight when present.
     */
    private String checkConfigKeyValuePairs(String format, String key, String urlString2, boolean needsToEncode, String defaultValue) {
        // Does nothing unless the key exists in the config, and vpaidEventParameters is never
        // encoded. For adWidth and adHeight, a digits-only value found under adMediationTypes,
        // then the app's placement, then defaults overrides the config value. For example,
        // placement p with defaults {"adWidth":"320"} turns [adWidth] into 320. A missing
        // placement, an absent path, a non-numeric default or a reported lookup failure keeps the
        // config value.
        if (!Util.isNull(key) && configKeyValuePairs.containsKey(key)) {
            Object object = configKeyValuePairs.get(key);
            String keyValueString = defaultValue;
            if (object == null) {
                String error = "configKeyValuePairs with key " + key
                        + " had a null value";
            } else {
                keyValueString = object.toString();
            }
            if (key.equals("vpaidEventParameters")) {
                needsToEncode = false;
            }

            if (key.equals("adWidth") || key.equals("adHeight")) {
                try {
                    String userPlacementString = appHashMap.get("placement");
                    if (!Util.isNull(userPlacementString)) {
                        // The cast expects adMediationTypes to hold a JSONObject; any other type
                        // throws ClassCastException, which the catch below reports.
                        JSONObject adMediationObject = (JSONObject) configKeyValuePairs
                                .get("adMediationTypes");
                        if (adMediationObject != null
                                && adMediationObject.has(userPlacementString)) {
                            JSONObject placementkeyObject = adMediationObject
                                    .getJSONObject(userPlacementString);
                            if (placementkeyObject != null
                                    && placementkeyObject.has("defaults")) {
                                JSONObject defaultsObject = placementkeyObject
                                        .getJSONObject("defaults");
                                if (defaultsObject != null
                                        && defaultsObject.has(key)) {
                                    String mapped_value = defaultsObject
                                            .getString(key);
                                    if (!Util.isNull(mapped_value)
                                            && TextUtils.isDigitsOnly(mapped_value)) {
                                        keyValueString = mapped_value;
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception ex) {
                    if (rhythmAdParameters != null && rhythmAdParameters.mBrameNoAd != null) {
                        rhythmAdParameters.mBrameNoAd.reportException(ex);
                    }
                }
            }
            // Util.urlEncode is applied only to the substituted value, never to the surrounding
            // string.
            if (needsToEncode) {
                urlString2 = urlString2.replace(format,
                        Util.urlEncode(keyValueString));
            } else {
                urlString2 = urlString2.replace(format, keyValueString);
            }
        }
        return urlString2;
    }

    /**
     * This method replaces the macro with the value having the key as macro.
     *
     * @param urlString
     *            String value which has macros which will be replaced with the
     *            real value
     * @return String with the macros replaced from the configKeyValuePairs by
     *         HashMap.
     */
    final String getAppConfigUrlMacroReplaced(String urlString) {
        // Resolves a URL in three rounds: app values, then SDK values, then getMacroReplaced
        // without encoding. Because app macros are replaced first, an app value wins over an SDK
        // value of the same name. A null value substitutes as an empty string. A replacement is
        // kept only when the resulting string is not flagged by Util.isNull. Relies on initValues
        // having bound the key sets and the config.
        if (!Util.isNull(urlString)) {
            for (String key : appHashMapKeySet) {
                String format = convertToMacroFormat(key);
                String keyValueString = appHashMap.get(key);
                if (keyValueString == null) {
                    keyValueString = "";
                }
                if (urlString.contains(format)) {
                    String newValue = urlString.replace(format, keyValueString);
                    if (!Util.isNull(newValue)) {
                        urlString = newValue;
                    }
                }
            }
            for (String key : sdkHashMapKeySet) {
                String format = convertToMacroFormat(key);
                String keyValueString = sdkHashMap.get(key);
                if (keyValueString == null) {
                    keyValueString = "";
                }
                if (urlString.contains(format)) {
                    String newValue = urlString.replace(format, keyValueString);
                    if (!Util.isNull(newValue)) {
                        urlString = newValue;
                    }
                }
            }
            urlString = getMacroReplaced(urlString, false);
        }
        return urlString;
    }

    /**
     * This method replaces the macro of the tracking url with the value having
     * the key as macro.
     *
     * @param trackingUrl
     *            String
     * @return String with the macros replaced from the configKeyValuePairs by
     *         HashMap.
     */
    @SuppressWarnings("unchecked")
    public final String getMacroReplacedInTrackingUrl(String trackingUrl,
                                                      boolean shouldEscapedHtmlString,
                                                      HashMap<String, String> eventMacros) {
        // Rebinds from the ad parameters, then works on a shallow copy of the config, so event
        // values added for this call do not reach the shared map. shouldEscapedHtmlString is
        // passed as the encode flag, so true URL-encodes each substituted value.
        initValues();
        configKeyValuePairs = (HashMap<String, Object>) configKeyValuePairs
                .clone();
        // Event values override config entries of the same name in the copy; a null map adds
        // nothing.
        if (eventMacros != null) {
            for (String key : eventMacros.keySet()) {
                configKeyValuePairs.put(key, eventMacros.get(key));
            }
        }
        return getMacroReplaced(trackingUrl, shouldEscapedHtmlString);
    }

    /*
     * It fetches the value associated with the config key.
     */
    final String getValue(String key) {
        // Returns an empty string for a key flagged by Util.isNull, a missing key or a null value,
        // and otherwise the value's text. JSON values come back serialized, which is how callers
        // such as addVariables receive the JSON they reparse. Requires configKeyValuePairs to have
        // been bound by initValues.
        String keyValue = "";
        if (!Util.isNull(key) && configKeyValuePairs.containsKey(key)) {
            Object object = configKeyValuePairs.get(key);
            if (object != null) {
                keyValue = object.toString();
            }
        }
        return keyValue;
    }

}
