/*
 * Shared constants, implicitly public, static and final as interface fields.
 */
package com.brarano.avmessage.Model;

public interface Constants {

	/**
	 * USER_NOT_FOUND and VALUE_ZERO are both "0", so a value alone cannot tell those meanings
	 * apart.
	 */
	String USER_NOT_FOUND = "0";
	String USER_NAME_EXISTS = "1";
	long DEFAULT_LONG_VALUE = 0;
	String STATUS_SUCCESSFUL = "successfull";
	String STATUS_FAILED = "failed";
	String STATUS_COMPLETED = "completed";
	String STATUS_PAUSED = "paused";
	String STATUS_RUNNING = "running";
	String VALUE_ONE = "1";
	String INVALID_STRING_VALUE = "";
	String STATUS_PENDING = "pending";
	String NULL = "null";
	String VALUE_ZERO = "0";
	String TYPE_ADD = "A";
	String TYPE_REMOVE = "R";
	String NA = "NA";
}
