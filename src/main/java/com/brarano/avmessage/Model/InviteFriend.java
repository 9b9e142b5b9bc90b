/*
 * Pairs a social network name with its icon drawable in public fields.
 */
package com.brarano.avmessage.Model;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

public class InviteFriend implements Serializable{
	public String socialNetName=null;
	public Drawable socialNetIcon;
}
