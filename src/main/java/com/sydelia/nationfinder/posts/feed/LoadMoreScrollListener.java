/*
 * Requests further pages of a RecyclerView list while scrolling. On each scroll it asks the
 * listener for the next page once the last visible item is within 4 of the end. It then sends no
 * more requests until the caller clears the flag with setLoading(false). setStopLoading(true)
 * halts requests until it is set back to false.
 */
package com.sydelia.nationfinder.posts.feed;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class LoadMoreScrollListener extends RecyclerView.OnScrollListener {

    /**
     * Page size passed to onLoadMore, and also the minimum item count before any request, so a
     * list under 10 items never asks for more.
     */
    private static final int LIMIT = 10;
    private static final int VISIBLE_THRESHOLD = 4;

    private boolean loading = false;
    private boolean stopLoading = false;
    private int totalItemCount;
    private int lastVisibleItem;

    private LinearLayoutManager layoutManager;
    private Listener listener;

    public LoadMoreScrollListener(LinearLayoutManager layoutManager, Listener listener) {
        super();
        this.layoutManager = layoutManager;
        this.listener = listener;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        totalItemCount = layoutManager.getItemCount();
        lastVisibleItem = layoutManager.findLastVisibleItemPosition();
        // E.g. 10 items with last visible position 6: 10 <= 6+4, so onLoadMore(10, 10) fires; at
        // position 5, 10 > 9 and nothing happens. The offset is the whole adapter item count.
        if (!stopLoading && !loading
                && totalItemCount >= LIMIT
                && totalItemCount <= (lastVisibleItem + VISIBLE_THRESHOLD)) {
            listener.onLoadMore(totalItemCount, LIMIT);
            // Set after the call; until the caller resets it, no further page is requested.
            loading = true;
        }
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void setStopLoading(boolean stopLoading) {
        this.stopLoading = stopLoading;
    }

    public interface Listener {
        void onLoadMore(int offset, int limit);
    }
}
