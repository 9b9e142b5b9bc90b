/*
 * Carries a chat user's profile as public strings, all null by default, plus a selection flag that
 * starts false, and can go through Java object serialization whole.
 */
package com.brarano.avmessage.Model;

import java.io.Serializable;

public class ChatUser implements Serializable{
	public String user_id=null;
	public String user_status=null;
	public String user_name=null;
	public String user_email=null;
	public String issocial_login=null;
	public String user_gender=null;
	public String user_dob=null;
	public String profile_picture=null;
	public boolean isUserSelected=false;
	
}
