/*
 * Callback contract for contact selection changes and for an add-friend tap that carries a user id
 * and a list position.
 */
package com.brarano.avmessage.callback;

import com.brarano.avmessage.Model.ContactInfo;

public interface AddFriendContactListener {
    void onContactDeSelected(ContactInfo contactInfo);

    void onContactSelected(ContactInfo contactInfo);

    void onAddFriendClicked(String userId, int position);
}
