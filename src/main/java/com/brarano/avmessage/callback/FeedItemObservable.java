/*
 * Observable that announces either a deleted item position or a video pause. Each call sets the
 * changed flag first, since notifyObservers sends nothing without it, and neither call passes an
 * argument.
 */
package com.brarano.avmessage.callback;

import java.util.Observable;

public class FeedItemObservable extends Observable {
    int itemPosition;

    public int getDeletedItemPosition() {
        return this.itemPosition;
    }

    public void setDeletedItemPosition(int position) {
        this.itemPosition = position;
        setChanged();
        notifyObservers();
    }

    public void setVideoPause() {
        setChanged();
        notifyObservers();
    }
}
