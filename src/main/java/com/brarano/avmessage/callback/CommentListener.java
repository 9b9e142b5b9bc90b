/*
 * Callbacks for deleting a comment at a list position and for opening a commenter's profile.
 */
package com.brarano.avmessage.callback;

import com.brarano.avmessage.Model.Comment;

public interface CommentListener {
    void deleteComment(int position, Comment comment);

    void onProfileClicked(String userName, String profilePicUrl, String userId);
}
