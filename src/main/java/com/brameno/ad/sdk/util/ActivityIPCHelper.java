/*
 * Holds argument arrays in a process-wide synchronized map under string keys "1", "2" and so on,
 * handed out by putParams from a counter; getParams returns an array once and removes it, so a
 * second call or an unknown key gives null.
 */
package com.brameno.ad.sdk.util;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

// Needed to pass complex data between activities
public final class ActivityIPCHelper
{
	final private static Map<String, Object[]> registry =
			Collections.synchronizedMap(new HashMap<String, Object[]>());
	private static final AtomicInteger keygen = new AtomicInteger(1);


	public static Object[] getParams(String key) {
		Object[] params = registry.get(key);
		registry.remove(key);
		return params;

	}

	public static String putParams(Object... args) {
		String key = String.valueOf(keygen.getAndIncrement());
		registry.put(key, args);
		return key;
	}
	
}
