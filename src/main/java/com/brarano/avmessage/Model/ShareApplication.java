/*
 * Pairs an application title with an int icon id in two public fields.
 */
package com.brarano.avmessage.Model;

public class ShareApplication {
	public String applicationTittle;
	public int iconId;
}
