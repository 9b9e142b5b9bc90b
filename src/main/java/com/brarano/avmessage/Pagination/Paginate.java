/*
 * Hooks a scroll listener and an adapter observer onto a RecyclerView so that scrolling and every
 * change in the caller's adapter both run one end-of-list check, which may ask the Callbacks for
 * the next page. With the loading row on, WrapperAdapter sits between the list and the caller's
 * adapter: it reports one extra position after the wrapped items and forwards everything else,
 * while the observer relays each change of the wrapped adapter to it. On a GridLayoutManager the
 * span lookup is replaced so the loading row gets its own span and other rows keep their old
 * sizes. The adapter must be set before build, and unbind reverses the listener, observer, adapter
 * and lookup together.
 */
package com.brarano.avmessage.Pagination;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.util.List;

/**
 * Endless paging for a RecyclerView. Whenever the last visible row comes within the trigger
 * threshold of the end of the list (and once right at build time, so an empty list asks for its
 * first page), Callbacks.onLoadMore is called unless a load is running or everything is loaded.
 * With the loading row on, the list's adapter is wrapped so an extra row follows the items while
 * more data can come.
 */
public class Paginate {

    /**
     * Both queries are read again on every end-of-list check, so they must report the state at
     * that moment; onLoadMore is called only when both return false.
     */
    public interface Callbacks {

        void onLoadMore();

        boolean isLoading();

        boolean hasLoadedAllItems();
    }

    /**
     * Nothing is attached to the list until build is called on the returned builder.
     */
    public static Builder with(RecyclerView recyclerView, Callbacks callbacks) {
        return new Builder(recyclerView, callbacks);
    }

    private final RecyclerView recyclerView;
    private final Callbacks callbacks;
    /**
     * Rows left below the visible ones at which a load is asked for; a larger value asks earlier.
     */
    private final int loadingTriggerThreshold;
    /**
     * The caller's adapter as found at build time; the observer stays registered on it until
     * unbind, which also puts it back on the list.
     */
    private final RecyclerView.Adapter wrappedAdapter;
    /**
     * Null when the loading row is off, which is why every use checks it first.
     */
    private WrapperAdapter wrapperAdapter;
    private boolean isUnbound;
    /**
     * The grid's lookup from before build; non-loading rows still use it, and unbind restores it.
     */
    private GridLayoutManager.SpanSizeLookup originalSpanSizeLookup;

    /**
     * Runs the check on every scroll event, whatever the direction.
     */
    private final RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            checkEndOffset();
        }
    };

    /**
     * Once the list shows the wrapper it observes only the wrapper, so changes in the caller's
     * adapter must be relayed here to reach it. Positions pass through unchanged because the
     * loading row sits after all wrapped items.
     */
    private final RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            if (wrapperAdapter != null) {
                wrapperAdapter.notifyDataSetChanged();
            }
            onAdapterDataChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            if (wrapperAdapter != null) {
                wrapperAdapter.notifyItemRangeChanged(positionStart, itemCount);
            }
            onAdapterDataChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            if (wrapperAdapter != null) {
                wrapperAdapter.notifyItemRangeChanged(positionStart, itemCount, payload);
            }
            onAdapterDataChanged();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            if (wrapperAdapter != null) {
                wrapperAdapter.notifyItemRangeInserted(positionStart, itemCount);
            }
            onAdapterDataChanged();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            if (wrapperAdapter != null) {
                wrapperAdapter.notifyItemRangeRemoved(positionStart, itemCount);
            }
            onAdapterDataChanged();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            // Each move notification covers one item, so a range is relayed position by position;
            // moving 2 items from 3 to 7 sends 3 to 7, then 4 to 8.
            if (wrapperAdapter != null) {
                for (int i = 0; i < itemCount; i++) {
                    wrapperAdapter.notifyItemMoved(fromPosition + i, toPosition + i);
                }
            }
            onAdapterDataChanged();
        }
    };

    private Paginate(RecyclerView recyclerView, Callbacks callbacks, int loadingTriggerThreshold,
                     boolean addLoadingListItem, LoadingListItemCreator loadingListItemCreator,
                     final LoadingListItemSpanLookup loadingListItemSpanLookup) {
        this.recyclerView = recyclerView;
        this.callbacks = callbacks;
        this.loadingTriggerThreshold = loadingTriggerThreshold;
        // Read before setAdapter below, so it is the caller's adapter; with none set it is null
        // and the registration below throws.
        this.wrappedAdapter = recyclerView.getAdapter();

        recyclerView.addOnScrollListener(onScrollListener);
        wrappedAdapter.registerAdapterDataObserver(dataObserver);

        if (addLoadingListItem) {
            // The row starts visible only if the callbacks report more to load.
            wrapperAdapter = new WrapperAdapter(wrappedAdapter,
                    loadingListItemCreator != null ? loadingListItemCreator : new DefaultLoadingListItemCreator(),
                    !callbacks.hasLoadedAllItems());
            recyclerView.setAdapter(wrapperAdapter);

            if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                final GridLayoutManager gridLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                originalSpanSizeLookup = gridLayoutManager.getSpanSizeLookup();
                gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // Loading row spans the given size or the full span count; any other
                        // position goes straight to the original lookup, since wrapped items keep
                        // their positions.
                        if (wrapperAdapter.isLoadingRow(position)) {
                            return loadingListItemSpanLookup != null
                                    ? loadingListItemSpanLookup.getSpanSize()
                                    : gridLayoutManager.getSpanCount();
                        }
                        return originalSpanSizeLookup.getSpanSize(position);
                    }
                });
            }
        }

        // A list too short to fill the screen never scrolls, so this first check is what lets it
        // ask for more.
        checkEndOffset();
    }

    /**
     * Shows or hides the loading row at the end of the list.
     */
    public void setHasMoreDataToLoad(boolean hasMoreDataToLoad) {
        // Ignored when the loading row is off.
        if (wrapperAdapter != null) {
            wrapperAdapter.displayLoadingRow(hasMoreDataToLoad);
        }
    }

    /**
     * Stops paging: no more load triggers, and the list gets back its own adapter and span sizes.
     * A second call does nothing.
     */
    public void unbind() {
        if (isUnbound) {
            return;
        }
        isUnbound = true;
        recyclerView.removeOnScrollListener(onScrollListener);
        wrappedAdapter.unregisterAdapterDataObserver(dataObserver);
        // Swaps back only if the list still shows the wrapper, so an adapter the caller set after
        // build is left alone.
        if (wrapperAdapter != null && recyclerView.getAdapter() == wrapperAdapter) {
            recyclerView.setAdapter(wrappedAdapter);
        }
        if (originalSpanSizeLookup != null && recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            ((GridLayoutManager) recyclerView.getLayoutManager()).setSpanSizeLookup(originalSpanSizeLookup);
        }
    }

    /**
     * Runs after each relayed change: the row's visibility follows hasLoadedAllItems, then the end
     * check may ask for the next page.
     */
    private void onAdapterDataChanged() {
        setHasMoreDataToLoad(!callbacks.hasLoadedAllItems());
        checkEndOffset();
    }

    /**
     * Triggers when total minus visible is at most first visible plus threshold. Example: 40
     * items, 10 children, first visible 26, threshold 5 gives 30 <= 31, so a load is asked for; at
     * first visible 24 it is 30 <= 29 and nothing happens. The total comes from the layout
     * manager, so it includes the loading row while shown.
     */
    private void checkEndOffset() {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager == null) {
            return;
        }
        // The count of attached child views stands in for the number of visible rows.
        int visibleItemCount = recyclerView.getChildCount();
        int totalItemCount = layoutManager.getItemCount();

        // Stays 0 for other layout managers, so for them only the two counts decide.
        int firstVisibleItemPosition = 0;
        if (layoutManager instanceof LinearLayoutManager) {
            firstVisibleItemPosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            // For a staggered grid only the first span's first visible position is used.
            int[] firstPositions = ((StaggeredGridLayoutManager) layoutManager).findFirstVisibleItemPositions(null);
            firstVisibleItemPosition = firstPositions.length > 0 ? firstPositions[0] : 0;
        }

        if (totalItemCount == 0 || totalItemCount - visibleItemCount <= firstVisibleItemPosition + loadingTriggerThreshold) {
            if (!callbacks.isLoading() && !callbacks.hasLoadedAllItems()) {
                callbacks.onLoadMore();
            }
        }
    }

    public static class Builder {

        private final RecyclerView recyclerView;
        private final Callbacks callbacks;
        private int loadingTriggerThreshold = 5;
        private boolean addLoadingListItem = true;
        private LoadingListItemCreator loadingListItemCreator;
        private LoadingListItemSpanLookup loadingListItemSpanLookup;

        Builder(RecyclerView recyclerView, Callbacks callbacks) {
            this.recyclerView = recyclerView;
            this.callbacks = callbacks;
        }

        /**
         * How many rows before the end of the list the next page is asked for.
         */
        public Builder setLoadingTriggerThreshold(int threshold) {
            // Not checked: 0 asks only once the last row is in view.
            this.loadingTriggerThreshold = threshold;
            return this;
        }

        /**
         * With false the caller's adapter stays on the list and the grid lookup is untouched.
         */
        public Builder addLoadingListItem(boolean addLoadingListItem) {
            this.addLoadingListItem = addLoadingListItem;
            return this;
        }

        /**
         * A null creator gives the default row, a centred spinner.
         */
        public Builder setLoadingListItemCreator(LoadingListItemCreator creator) {
            this.loadingListItemCreator = creator;
            return this;
        }

        /**
         * Used only with a GridLayoutManager; without it the loading row spans the whole width.
         */
        public Builder setLoadingListItemSpanSizeLookup(LoadingListItemSpanLookup spanLookup) {
            this.loadingListItemSpanLookup = spanLookup;
            return this;
        }

        /**
         * The RecyclerView must already have its adapter.
         */
        public Paginate build() {
            // The constructor does all the attaching, so each build call adds another listener and
            // observer to the same list.
            return new Paginate(recyclerView, callbacks, loadingTriggerThreshold, addLoadingListItem,
                    loadingListItemCreator, loadingListItemSpanLookup);
        }
    }

    /**
     * Nothing in the row depends on its position, so binding is empty.
     */
    private static class DefaultLoadingListItemCreator implements LoadingListItemCreator {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            FrameLayout row = new FrameLayout(parent.getContext());
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // 8dp turned into pixels by screen density, e.g. 16px at density 2.
            int padding = (int) (8 * parent.getResources().getDisplayMetrics().density);
            row.setPadding(padding, padding, padding, padding);
            row.addView(new ProgressBar(parent.getContext()), new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            // ViewHolder is abstract, hence the empty anonymous subclass.
            return new RecyclerView.ViewHolder(row) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        }
    }

    @SuppressWarnings("unchecked")
    private static class WrapperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * A wrapped adapter returning this same view type would have its rows built by the loading
         * creator, so its types must differ from this value.
         */
        private static final int ITEM_VIEW_TYPE_LOADING = Integer.MAX_VALUE - 50;

        private final RecyclerView.Adapter wrapped;
        private final LoadingListItemCreator loadingListItemCreator;
        private boolean displayLoadingRow;

        WrapperAdapter(RecyclerView.Adapter wrapped, LoadingListItemCreator loadingListItemCreator,
                       boolean displayLoadingRow) {
            this.wrapped = wrapped;
            this.loadingListItemCreator = loadingListItemCreator;
            this.displayLoadingRow = displayLoadingRow;
            // Mirrors the caller's stable-id setting; it is set here because the flag cannot
            // change once the list has registered its observer. The loading row reports NO_ID.
            setHasStableIds(wrapped.hasStableIds());
        }

        /**
         * The loading row is the position just after the last wrapped item, e.g. 20 when there are
         * 20 items, and exists only while shown.
         */
        boolean isLoadingRow(int position) {
            return displayLoadingRow && position == wrapped.getItemCount();
        }

        /**
         * Notifies only on a real change, inserting or removing at the wrapped item count, so
         * repeating the same value leaves the list undisturbed.
         */
        void displayLoadingRow(boolean display) {
            if (displayLoadingRow != display) {
                displayLoadingRow = display;
                if (display) {
                    notifyItemInserted(wrapped.getItemCount());
                } else {
                    notifyItemRemoved(wrapped.getItemCount());
                }
            }
        }

        @Override
        public int getItemCount() {
            return wrapped.getItemCount() + (displayLoadingRow ? 1 : 0);
        }

        @Override
        public int getItemViewType(int position) {
            return isLoadingRow(position) ? ITEM_VIEW_TYPE_LOADING : wrapped.getItemViewType(position);
        }

        @Override
        public long getItemId(int position) {
            return isLoadingRow(position) ? RecyclerView.NO_ID : wrapped.getItemId(position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == ITEM_VIEW_TYPE_LOADING) {
                return loadingListItemCreator.onCreateViewHolder(parent, viewType);
            }
            return wrapped.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (isLoadingRow(position)) {
                loadingListItemCreator.onBindViewHolder(holder, position);
            } else {
                wrapped.onBindViewHolder(holder, position);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
            // Payloads are dropped for the loading row, since the creator has only the
            // two-argument bind.
            if (isLoadingRow(position)) {
                loadingListItemCreator.onBindViewHolder(holder, position);
            } else {
                wrapped.onBindViewHolder(holder, position, payloads);
            }
        }

        /**
         * The loading row's holder was not made by the wrapped adapter, so this and the attach and
         * detach callbacks are not passed on for it.
         */
        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            if (holder.getItemViewType() != ITEM_VIEW_TYPE_LOADING) {
                wrapped.onViewRecycled(holder);
            }
        }

        @Override
        public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
            if (holder.getItemViewType() != ITEM_VIEW_TYPE_LOADING) {
                wrapped.onViewAttachedToWindow(holder);
            }
        }

        @Override
        public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
            if (holder.getItemViewType() != ITEM_VIEW_TYPE_LOADING) {
                wrapped.onViewDetachedFromWindow(holder);
            }
        }
    }
}
