package com.brarano.avmessage.Pagination;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * Builds and binds the row shown at the end of the list while the next page loads.
 */
public interface LoadingListItemCreator {

    RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType);

    void onBindViewHolder(RecyclerView.ViewHolder holder, int position);
}
