/*
 * Static helpers gather device, screen, locale and network facts as strings, and handle WebView
 * teardown, activity orientation, JSON checks, URL encoding and a private preferences file. Most
 * methods catch their own exceptions and return a fallback such as "", null, -1, "3G" or false, so
 * callers get defaults rather than errors. isNull is the shared blank test behind capitalize,
 * getJsonObjectFromString and urlEncode. readFromSharedPref and writeToSharedPref work on the same
 * "SdkLitePref" file.
 */
package com.brameno.ad.sdk.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.NoSuchElementException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public final class Util
{
	/**
	 * Public mutable strings that start as null; no method in this class reads or assigns these
	 * three fields.
	 */
	public static String userAgent = null;
	public static String screenWidth = null;
	public static String screenHeight = null;

	/**
	 * Returns the lowercase hex MD5 of the text's bytes in the platform default charset, always 32
	 * characters, or null for null or blank input or when the digest fails.
	 */
	private static String createMD5Digest(final String text)
	{
		String result = null;
		
		if (null != text && 0 < text.trim().length()) {
	    	try {
	    		MessageDigest md = MessageDigest.getInstance("MD5");
	    		md.update(text.getBytes());
	    		byte[] hash = md.digest();
	    		StringBuilder sb = new StringBuilder();
	    		for (byte b : hash) {
	    			// %02x prints a byte as its unsigned value padded to two digits, so 0x0A gives
	    			// "0a" and -1 gives "ff".
	    			sb.append(String.format("%02x", b)); 
	    		}
	    		result = sb.toString();
	        } catch (Throwable t) {
	        	Log.w(RLog.CLASS_NAME, RLog.getFormattedString("Error while using MD5 algorithm"), t);
	        }
		}
		return result;
	}
	

    /**
     * True as soon as any network reports CONNECTED. Below Lollipop it walks getAllNetworkInfo;
     * from Lollipop on it walks getAllNetworks and asks for each one's info. A missing service, a
     * null array or null entries all leave the result false.
     */
    @SuppressWarnings("unused")
	@SuppressLint("NewApi")
	public static boolean isNetworkConnected(Context context) 
    {
        boolean result = false;
    	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) 
        {
    		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            
            if (connectivityManager != null) 
            {
            	NetworkInfo[] tempNetInfo = connectivityManager.getAllNetworkInfo();
            	if (tempNetInfo != null) 
            	{
            		for (int i = 0; i < tempNetInfo.length; i++) 
            		{
                        NetworkInfo netInfo = tempNetInfo[i];
                        
                        if (netInfo == null) continue;
                        if(netInfo.getState() == NetworkInfo.State.CONNECTED) {
                        	result = true;
                        	break;
                        }
            		}
            	}
            }
        } else {
        	ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        	if (connectivityManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Network[] networks = connectivityManager.getAllNetworks();

                if (networks != null) {
                    for (int i = 0; i < networks.length; i++) {
                        Network network = networks[i];
                        // Network can be null
                        if (network == null) continue;

                        // Network info might be null
                        NetworkInfo netInfo = connectivityManager.getNetworkInfo(network);
                        if (netInfo != null && netInfo.getState().equals(NetworkInfo.State.CONNECTED)) {
                            result = true;
                            break;
                        }
                    }
                }
            }
        }
        
        return result;
    }  	

	
	/**
	 * Upper-cases only the first character, so "acme" becomes "Acme" and an already capitalized
	 * string comes back unchanged; anything isNull accepts, including the text "null", yields "".
	 */
	private static String capitalize(String s) 
	{
		if (isNull(s)) 
		{
			return "";
		} 
		char first = s.charAt(0);
		if (Character.isUpperCase(first)) 
		{
			return s;
		} 
		else 
		{
			return Character.toUpperCase(first) + s.substring(1);
		}
	}
	
	/**
	 * History and cache are cleared and about:blank is loaded while the view is still alive, then
	 * the children are removed. destroy runs last because the WebView must not be used after it,
	 * and callers must drop their reference afterwards.
	 */
	public static void cleanWebView(final WebView webView) 
	{
		if(webView != null)
		{
			webView.clearHistory();
			webView.clearCache(true);
			webView.loadUrl("about:blank");
			webView.removeAllViews();
			if (Build.VERSION.SDK_INT <  Build.VERSION_CODES.KITKAT)	{
				webView.freeMemory();
			}	
			webView.destroy();
		}
	}	
	
    /**
     * Scales by densityDpi over the 160 dpi baseline and truncates toward zero, so 10 dp at 480
     * dpi gives 30 px, and 1 dp at 240 dpi gives 1.5, which is returned as 1.
     */
    public static int convertDpToPixels(float dp, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = dp * ((float)metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
        return (int)px;
    }
	
    /**
     * Lines are concatenated without their line breaks, so a stream holding "a\nb" yields "ab";
     * the reader decodes with the platform default charset.
     */
    public static String convertStreamToString(InputStream is) 
	{
    	String line ="";
	    StringBuilder total = new StringBuilder();  
	    try {
			InputStreamReader in = new InputStreamReader(is); 
	        BufferedReader rd = new BufferedReader(in); 
	        try {
	        	line = rd.readLine();
				while (line != null) { 
				    total.append(line); 
				    line = rd.readLine();
				} 
			} catch (IOException e) {
				// Return what has been read so far
			} 
	    } catch (NoSuchElementException e) {
			RLog.e(" ==================convertStreamToString ======= " + is);
			return "";
		} 
	    return total.toString();
	}
    
    /**
     * Passes false, so WebView contents debugging is switched off for the whole process on KitKat
     * and later; on older versions nothing happens.
     */
    @SuppressLint("NewApi")
	public static void enableChromeDebugging()
    {
    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			android.webkit.WebView.setWebContentsDebuggingEnabled(false);
		} 	
    }
    
    /**
     * Looks up the manifest entry for the activity's own class, or returns null when the package
     * manager has no such component.
     */
    public static ActivityInfo getActivityInfo(Activity activity) {

    	try
    	{
    		return activity.getPackageManager().getActivityInfo(new ComponentName(activity, activity.getClass()), 0);
    	}
    	catch(PackageManager.NameNotFoundException e)
    	{
    		return null;
    	}
    }
    
    /**
     * Returns the manifest screenOrientation value, or -1 when getActivityInfo gives null.
     */
    public static int getActivityOrientation(Activity activity) 
    {
    	int result = -1;
    	ActivityInfo info = getActivityInfo(activity);
    	if (info != null) 
    	{
    		result = info.screenOrientation;
    	}
    	return result;
    }
    
	/**
	 * Returns the network operator name, or "" when the telephony service is absent or the lookup
	 * throws.
	 */
	public static String getCarrierName(Context context) 
	{
		String result = "";
				
		try 
		{
			TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			
	    	if(telManager != null)
	    	{  
	    		return telManager.getNetworkOperatorName();
	    	}	
	    	
		} catch(Exception ex) {
			RLog.e("getCarrierName ex:", ex);
		}

		return result;
	}	
	
	/**
	 * Uses the Locale.toString form, for example "en_US" for English in the United States.
	 */
	public static String getDeviceLanguage() {
		String deviceLanguage = "";
		
		try
		{
			Locale locale = Locale.getDefault();
	    	deviceLanguage = locale.toString();
		}
		catch(Exception e) {
			RLog.e("getDeviceLanguage ex:", e);
		}
		
    	return deviceLanguage;
	}

    public static String getDeviceName() 
    {
    	String deviceName = "";
    	
    	try
    	{
		    String manufacturer = Build.MANUFACTURER;
		    String model = Build.MODEL;
		    // The manufacturer is not repeated when the model already starts with it: "acme" with
		    // "acme X1" gives "Acme X1", while "acme" with "Z2" gives "Acme Z2". The prefix test
		    // is case-sensitive.
		    if (model.startsWith(manufacturer)) 
		    {
		        deviceName = capitalize(model);
		    } 
		    else 
		    {
		    	deviceName = capitalize(manufacturer) + " " + model;
		    }
		    
    	}
    	catch(Exception e)
    	{
			RLog.e("getDeviceName ex:", e);
    	}
    	
    	return deviceName;		    
    }  
    
    public static String getDeviceType(Context context) 
    {
    	String result = "";
    	
    	try
    	{
	    	int screenLayout = context.getResources().getConfiguration().screenLayout;
	    	int mask = Configuration.SCREENLAYOUT_SIZE_MASK;
	    	
	    	// Only the size bits are kept. LARGE and the larger XLARGE count as "tablet"; SMALL,
	    	// NORMAL and UNDEFINED count as "phone".
	    	result = ((screenLayout & mask) >= Configuration.SCREENLAYOUT_SIZE_LARGE) ? "tablet" : "phone";
    	}
    	catch(Exception e)
    	{
			RLog.e("getDeviceType ex:", e);
    	}
    	
    	return result;
    }	
    
	/**
	 * Returns null only when the context has no Resources.
	 */
	public static DisplayMetrics getDisplayMetrics(Context context)
    {
		Resources resources = context.getResources();
		DisplayMetrics metrics = null;
		
		if (resources != null) {
			metrics = resources.getDisplayMetrics();
		}
		
		return metrics;
    }
	
	@SuppressLint("NewApi")
	public static Point getDisplaySize(Context context)
    {
        // The context must be an Activity or this cast throws ClassCastException; the size is read
        // from the default display.
        Display display = ((Activity)context).getWindowManager().getDefaultDisplay();
        Point size = new Point();
        
		display.getSize(size);
		
		return size;
    }	
	
	/**
	 * Returns null for null, blank or "null" input and for text that does not parse as a JSON
	 * object.
	 */
	public static JSONObject getJsonObjectFromString(String jsonString)
    {
    	JSONObject result = null;
    	try
    	{
    		if(!isNull(jsonString))
    		{
    		    result = new JSONObject(jsonString);
    		}
    	}
    	catch(JSONException e)
    	{
    		// Invalid JSON yields null
    	}
    	
    	return result;
    }

	/**
	 * Starts from "3G". A connected Wi-Fi network wins and ends the walk. A connected WiMAX
	 * network sets "4G" but the walk goes on, so Wi-Fi later in the list still overrides it: WiMAX
	 * then Wi-Fi gives "wifi", and WiMAX then mobile gives "4G".
	 */
	public static String getNetworkType(Context context) 
    {
        ConnectivityManager connMgr = null;

        try {
        	connMgr = (ConnectivityManager) (context.getSystemService(Context.CONNECTIVITY_SERVICE));
        } catch(Exception e) {
		RLog.e("NetworkConnectivity 1: %s", e.getMessage());
        }

	String type = "3G";

	// Without the connectivity service the default "3G" is returned.
	if(null == connMgr){
                return type;
        }

        try { 
        	if(Build.VERSION.SDK_INT >= 21){
            	Network[] networks = connMgr.getAllNetworks();

                for( Network network : networks ){
                	NetworkInfo networkInfo = connMgr.getNetworkInfo(network);
                    if( networkInfo.getType() == ConnectivityManager.TYPE_WIFI  &&  networkInfo.isConnected() ){
                    	type = "wifi";
                        break;
                    } else if( networkInfo.getType() == ConnectivityManager.TYPE_WIMAX &&  networkInfo.isConnected() ){
                    	type =  "4G";
                    }
                }
        	} else {
                NetworkInfo[] networks = connMgr.getAllNetworkInfo();

                for( NetworkInfo networkInfo : networks ){
                    if( networkInfo.getType() == ConnectivityManager.TYPE_WIFI  &&  networkInfo.isConnected() ){
                    	type = "wifi";
                        break;
                    } else if( networkInfo.getType() == ConnectivityManager.TYPE_WIMAX &&  networkInfo.isConnected() ){
                    	type =  "4G";
                    }
                }
        	}

        } catch (Exception e) {
        	// Any failure in the walk, such as a null NetworkInfo for a network, falls back to the
        	// active network alone. There, anything that is neither Wi-Fi nor WiMAX is reported as
        	// "3G". If that lookup also throws, whatever value the walk had already set is kept.
        	RLog.e("NetworkConnectivity 2: %s", e.getMessage());

        	try{
                NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

                if( networkInfo.getType() == ConnectivityManager.TYPE_WIFI  ){
                	type = "wifi";
                } else if( networkInfo.getType() == ConnectivityManager.TYPE_WIMAX ){
                	type =  "4G";
                } else {
                	type = "3G";
                }

        	} catch (Exception e1){
        		RLog.e("NetworkConnectivity 3: %s", e1.getMessage());
        	}
        }

        return type;
    }	

	public static String getOrientation(Context context)
	{
		String result = "";
		
		try
		{
			int orientation = context.getResources().getConfiguration().orientation;
			// Any value other than portrait, including undefined or square, is reported as
			// "landscape".
			result = ((orientation == Configuration.ORIENTATION_PORTRAIT) ? "portrait" : "landscape");
		}
		catch(Exception e) {
			RLog.e("getOrientation ex:", e);
		}
		
		return result;
	}

	
	public static String getUdid(Context context)
	{
		String udid = null;
		try
		{
			// If ANDROID_ID is null, blank or unreadable, the check below replaces it with
			// "emulator".
			udid = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
		}
		catch (Exception e)
		{
			// Falls back to "emulator" below
		}
		
		if(udid == null || udid.trim().length() == 0) {
			udid = "emulator";
		} else if (udid.equalsIgnoreCase("9774d56d682e549c")) {
			WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			if (wifiMan != null) {	
				try {
					String macHash = createMD5Digest(wifiMan.getConnectionInfo().getMacAddress());
					if (macHash != null && macHash.trim().length() != 0) {
						udid =  String.format("%s_%s", udid, macHash);
					}
				} catch (Exception e) {
					// Keep the plain id
				}
			}
		}

		return String.format("%s", udid);
	}		
	
	/**
	 * Null, whitespace-only and the literal text "null" all count as null, so "  " and "null"
	 * return true. "NULL" returns false because equals is case-sensitive.
	 */
	public static boolean isNull(String evalString)
	{
		if(evalString == null || evalString.trim().length() == 0 || evalString.equals("null")){
			return true;
		}
		
		return false;
	}
	
	/**
	 * True only when the key exists and its value is a JSONArray; a null object, a missing key,
	 * any other value type or any exception gives false.
	 */
	public static boolean jsonHasArray(JSONObject jsonObject, String key)
	{
		boolean result = false;
		
		try
		{
			if(jsonObject != null && jsonObject.has(key))			
			{
				Object value = jsonObject.get(key);
				if(value instanceof JSONArray)
				{
					result = true;
				}
			}
		}
		catch(JSONException e)
		{
			// Treated as no array
		}
		catch(Exception e)
		{
			// Treated as no array
		}
		
		return result;
	}

	public static void lockActivityOrientation(Context context, int orientation)
	{
		// The cast throws for a context that is not an Activity; a null context passes the cast
		// and is skipped.
		Activity activity = (Activity)context;
		if(activity != null)
		{
			activity.setRequestedOrientation(orientation);
		}
	}
	
	
	/**
	 * "yes" and "1" in any case are true. Otherwise Boolean.parseBoolean decides, so "TRUE" is
	 * true while "0", "no" and null are false.
	 */
	public static boolean parseBooleanValue(String value)
	{
		if(value == null)
			return false;
		else if(value.compareToIgnoreCase("yes") == 0 || value.compareToIgnoreCase("1") == 0)
			return true;
		else
			return Boolean.parseBoolean(value);
	}
	
	/**
	 * Matching is exact and case-sensitive, so "Landscape" or null yields NONE.
	 */
	public static MraidOrientation parseOrientation(String orientation)
	{
		MraidOrientation result = MraidOrientation.NONE;
		
		if("landscape".equals(orientation))
		{
			result = MraidOrientation.LANDSCAPE;
		}
		else if("portrait".equals(orientation))
		{
			result = MraidOrientation.PORTRAIT;
		}
		
		return result;
	}	
	
	public static String readFromSharedPref(Context context, String key)
	{
		// Reads the same private file that writeToSharedPref writes; a missing key gives "".
		SharedPreferences globalPreferences = context.getSharedPreferences("SdkLitePref", Context.MODE_PRIVATE);
		String result = globalPreferences.getString(key, "");
		
		return result;
	}
	
	public static String urlEncode(String evalString)
	{
		String result = "";
		
		if(!Util.isNull(evalString))
		{
			try
			{
				// After UTF-8 form encoding, the "+" that stands for a space becomes %20. A
				// literal plus is already %2B at this point, so "a b+c" becomes "a%20b%2Bc". Blank
				// or "null" input returns "".
				result = URLEncoder.encode(evalString, "UTF-8");
				result = result.replace("+", "%20");
			}
			catch(UnsupportedEncodingException e)
			{
				RLog.e(e, "Failed to encode %s", evalString);
			}
		}
		
		return result;
	}

    public static void writeToSharedPref(Context context, String key, String value)
    {
            SharedPreferences globalPreferences = context.getSharedPreferences("SdkLitePref", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = globalPreferences.edit();
            editor.putString(key, value);
            // commit writes synchronously on the calling thread, and its boolean result is
            // ignored.
            editor.commit();
    }	
}
