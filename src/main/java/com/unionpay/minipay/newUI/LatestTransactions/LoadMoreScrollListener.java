/*
 * Scroll listener that asks the activity for the next page once the list stops scrolling with its
 * final row visible; onScroll does nothing.
 */
package com.unionpay.minipay.newUI.LatestTransactions;

import android.widget.AbsListView;

class LoadMoreScrollListener implements AbsListView.OnScrollListener
{
    final LatestTransactionsActivity activity;
    
    LoadMoreScrollListener(LatestTransactionsActivity activity)
    {
        this.activity = activity;
    }
    
    @SuppressWarnings("unused")
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
    }
    
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
        switch (scrollState) {
        // 0 is SCROLL_STATE_IDLE, so the last-row check runs only when scrolling has stopped, not
        // on every scroll frame.
        case 0:
            // list came to rest on its last item
            if (view.getLastVisiblePosition() == view.getCount() - 1) {
                this.activity.loadNextPage();
            }
            break;
        }
    }
}
