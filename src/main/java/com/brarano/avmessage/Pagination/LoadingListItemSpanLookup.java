package com.brarano.avmessage.Pagination;

/**
 * Number of grid columns the loading row takes when the list uses a GridLayoutManager.
 */
public interface LoadingListItemSpanLookup {

    int getSpanSize();
}
