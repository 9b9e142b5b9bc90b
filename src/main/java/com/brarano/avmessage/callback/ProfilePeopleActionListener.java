package com.brarano.avmessage.callback;

import com.brarano.avmessage.Model.FollowObject;

/**
 * Passes a user chosen from a people list, with its follow data.
 */
public interface ProfilePeopleActionListener {
    void userChoosen(String str, String str2, int i, FollowObject followObject);
}
