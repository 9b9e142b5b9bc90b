/*
 * Callback that reports the adapter position of a clicked list item.
 */
package com.brarano.avmessage.callback;

public interface RecyclerViewClickListener {
    void onRecyclerAdapterClicked(int position);
}
