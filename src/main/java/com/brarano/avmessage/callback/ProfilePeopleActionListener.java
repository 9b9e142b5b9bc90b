/*
 * Callback that reports a chosen person with type and action strings, a list position and a
 * FollowObject.
 */
package com.brarano.avmessage.callback;

import com.brarano.avmessage.Model.FollowObject;

public interface ProfilePeopleActionListener {
    void userChoosen(String type, String action, int position, FollowObject followObject);
}
