/*
 * Holds one shared request-code constant, LI_SDK_AUTH_REQUEST_CODE, set to 3672.
 */
package com.brarano.avmessage.SocialManager;

public class SocialUtils {
	public static final int LI_SDK_AUTH_REQUEST_CODE=3672;   
}
