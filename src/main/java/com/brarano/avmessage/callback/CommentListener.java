package com.brarano.avmessage.callback;

import com.brarano.avmessage.Model.Comment;

/**
 * Lets a comment row ask for deletion or open a profile.
 */
public interface CommentListener {
    void deleteComment(int i, Comment comment);

    void onProfileClicked(String str, String str2, String str3);
}
