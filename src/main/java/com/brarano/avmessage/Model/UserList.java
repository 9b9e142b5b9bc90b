/*
 * Groups one user's id, status, name, email, social-login marker, gender, birth date and picture
 * as public strings, null until assigned, and is Java-serializable.
 */
package com.brarano.avmessage.Model;

import java.io.Serializable;

public class UserList implements Serializable {
    public String user_id = null;
    public String user_status = null;
    public String user_name = null;
    public String user_email = null;
    public String issocial_login = null;

    public String user_gender = null;
    public String user_dob = null;
    public String profile_picture = null;

}
