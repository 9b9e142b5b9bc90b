package com.brarano.avmessage.SwipyRefresh;

/**
 * Edge a refresh was pulled from: TOP (pull down at the start of the list) or BOTTOM (pull up at
 * its end).
 */
public enum SwipyRefreshLayoutDirection {
    TOP,
    BOTTOM
}
