package com.brarano.avmessage.Model;

/**
 * Event to communicate that a page was changed.
 */
public class PageChangedEvent {

    /**
     * The constructor argument always replaces this true default.
     */
    private boolean mHasVerticalNeighbors = true;

    public PageChangedEvent(boolean hasNeighbors) {
        mHasVerticalNeighbors = hasNeighbors;
    }

    public boolean hasVerticalNeighbors() {
        return mHasVerticalNeighbors;
    }
}
