/*
 * Callback that reports the chosen Group and its list position.
 */
package com.brarano.avmessage.callback;

import com.brarano.avmessage.Model.Group;

public interface UserGroupActionListener {
    void groupChosen(int position, Group group);
}
