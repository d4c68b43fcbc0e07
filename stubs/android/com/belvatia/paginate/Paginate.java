// Stand-in for Paginate (com.belvatia.paginate): watches a RecyclerView and asks its callbacks for
// the next page when the last visible row comes within the threshold of the list's end, unless a
// page is loading or all are loaded. It checks after every scroll, and after a layout that changes which rows show.
// Building a new Paginate for a RecyclerView replaces the one built for it before.
package com.belvatia.paginate;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Map;
import java.util.WeakHashMap;

public final class Paginate {
    public interface PaginateCallbacks {
        void onLoadMore();

        boolean isLoading();

        boolean hasLoadedAllItems();
    }

    private static final Map<RecyclerView, Paginate> BOUND = new WeakHashMap<>();

    private final RecyclerView recyclerView;
    private final PaginateCallbacks callbacks;
    private final int threshold;
    private final RecyclerView.OnScrollListener onScroll = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView view, int dx, int dy) {
            check();
        }
    };

    public static Builder with(RecyclerView recyclerView, PaginateCallbacks callbacks) {
        return new Builder(recyclerView, callbacks);
    }

    private Paginate(RecyclerView recyclerView, PaginateCallbacks callbacks, int threshold) {
        this.recyclerView = recyclerView;
        this.callbacks = callbacks;
        this.threshold = threshold;
        Paginate previous = BOUND.put(recyclerView, this);
        if (previous != null) recyclerView.removeOnScrollListener(previous.onScroll);
        recyclerView.addOnScrollListener(onScroll);
    }

    private void check() {
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        if (lm == null || lm.getChildCount() == 0 || callbacks.isLoading() || callbacks.hasLoadedAllItems()) return;
        int lastVisible = -1;
        for (int i = 0; i < lm.getChildCount(); i++) {
            lastVisible = Math.max(lastVisible, lm.getPosition(lm.getChildAt(i)));
        }
        if (lm.getItemCount() - 1 - lastVisible <= threshold) callbacks.onLoadMore();
    }

    public static final class Builder {
        private final RecyclerView recyclerView;
        private final PaginateCallbacks callbacks;
        private int threshold = 5;

        Builder(RecyclerView recyclerView, PaginateCallbacks callbacks) {
            this.recyclerView = recyclerView;
            this.callbacks = callbacks;
        }

        /** How many rows before the end the next page is asked for. */
        public Builder setThreshold(int threshold) {
            this.threshold = threshold;
            return this;
        }

        public Paginate build() {
            return new Paginate(recyclerView, callbacks, threshold);
        }
    }
}
