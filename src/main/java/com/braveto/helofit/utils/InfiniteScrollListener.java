package com.braveto.helofit.utils;

import android.widget.AbsListView;

/**
 * Pages count from 1. isLoading starts true, so the first data that arrives becomes page 1 and no
 * loadMore fires before it.
 */
public abstract class InfiniteScrollListener implements AbsListView.OnScrollListener {
    private int bufferItemCount = 10;               // amount of unread items during which we have to pre-load next page
    private int currentPage = 0;                     // current page
    private int itemCount = 0;                       // total item count
    private boolean isLoading = true;           // is data still loading
/*
**
* Constructor
**
*  @param bufferItemCount The threshold when the {@code loadMore(int, int)} callback fired to request more items.
*/

    public InfiniteScrollListener(int bufferItemCount) {
        this.bufferItemCount = bufferItemCount;
    }

    /**
     * Loading more items
     * @param page
     * @param totalItemsCount
     */
    public abstract void loadMore(int page, int totalItemsCount);

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {   //This happens many times a second during a scroll, so be wary of the code you place here.
        // should put code in here related to upward/downward scrolls
    }

    @Override //called many times a second during a scroll
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemsCount) {
        // On a shrink the pages start again: the items left are page 1, or none has arrived yet.
        if (totalItemsCount < itemCount) { // means this is a refresh of all data, pull-to-refresh for example
            itemCount = totalItemsCount;
            currentPage = totalItemsCount == 0 ? 0 : 1;
            if (totalItemsCount == 0)
                isLoading = true;
        }
        if (isLoading && (totalItemsCount > itemCount)) { // still loading but more data has now arrived
            isLoading = false;
            itemCount = totalItemsCount;    // number of total items is updated right here
            currentPage++;
        }
        // Example: 50 items, 10 visible, buffer 10. This fires once the first visible index
        // reaches 30.
        if (!isLoading && (totalItemsCount - visibleItemCount) <= (firstVisibleItem + bufferItemCount)) {
            //if data is not currently being loaded && if end of list is within x number of items away, lets load more.
            loadMore(currentPage + 1, totalItemsCount);
            // This blocks repeat calls until totalItemsCount grows past itemCount.
            isLoading = true;
        }
    }
}
