package com.brameno.ad.sdk.util;

/**
 * Why no ad was shown; the name is the code sent as "errorCode".
 */
public enum NoAdReason {
	/**
	 * Renaming a constant changes the code that is sent.
	 */
	AD_ALREADY_EXISTS,
	AD_ERROR,
	AD_LOADED_TIMEOUT_ERROR,
	AD_SERVER_ERROR,
	ERROR_HEARTBEAT,
	ERROR_TIMEOUT,
	NETWORK_ERROR,
	NO_AD,
	VPAID_TEMPLATE_LOAD_ERROR,
	VPAID_TEMPLATE_TIMEOUT_ERROR
}
