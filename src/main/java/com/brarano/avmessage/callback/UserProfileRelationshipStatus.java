/*
 * Callback that passes a user's blocked flag and friendship status, both as strings.
 */
package com.brarano.avmessage.callback;

public interface UserProfileRelationshipStatus {
    void userStatus(String blocked, String friendshipStatus);
}
