/*
 * Writes error and info messages to the Android log under one fixed tag, running String.format
 * only when arguments are given.
 */
package com.brameno.ad.sdk.util;

import android.util.Log;

public final class RLog
{
	static final String CLASS_NAME = "BrameNoAd"; 

	public static void e(final String format, Object... args)
	{
		Log.e(CLASS_NAME, getFormattedString(format, args));
	}

	public static void i(final String format, Object... args)
	{
		Log.i(CLASS_NAME, getFormattedString(format, args));
	}

	public static void e(final Throwable throwable, final String format, Object... args)
	{
		Log.e(CLASS_NAME, getFormattedString(format, args), throwable);
	}

	/**
	 * With no arguments the format is logged verbatim, so a stray "%" does no harm; if formatting
	 * throws, the stack trace is printed and the raw format is returned instead.
	 */
	static String getFormattedString(final String format, Object... args)
	{
		String result = format;

		try  {
			if (null != args && 0 != args.length)
			{
				result = String.format(format, args);
			}
		} catch (Throwable t)  {
			t.printStackTrace();
		}
		return result;
	}
}
