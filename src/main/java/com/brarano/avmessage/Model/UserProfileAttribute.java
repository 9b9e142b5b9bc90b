/*
 * Pairs a title string with an int icon id; no behaviour.
 */
package com.brarano.avmessage.Model;

public class UserProfileAttribute  {

    public String attributeTittle;
    public int iconId;
}
