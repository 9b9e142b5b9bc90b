/*
 * Extends java.util.Observer with deletedItem, so implementers also receive Observable update
 * calls.
 */
package com.brarano.avmessage.callback;

import java.util.Observer;

public interface DeleteItemListener extends Observer {
    void deletedItem();
}
