/*
 * Asks for the next page when a grid list is scrolled to its end. On each scroll it reads the
 * child count, item count and first visible position from the layout manager. Subclasses report
 * whether a load is running or the last page is reached, and supply loadMoreItems.
 */
package com.eltefen.codebhak.interfaces;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class PaginationScrollListener extends RecyclerView.OnScrollListener {

    /**
     * Also the smallest item count at which paging is tried.
     */
    public final static int PAGE_SIZE = 10;
    public final static int PAGE_START = 1;

    @NonNull
    private GridLayoutManager layoutManager;

    /** The layout manager of the list this listener is attached to. */
    public PaginationScrollListener(@NonNull GridLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    protected abstract void loadMoreItems();
    public abstract boolean isLoading();
    public abstract boolean isLastPage();

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        int visibleItemCount = layoutManager.getChildCount();
        int totalItemCount = layoutManager.getItemCount();
        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

        if (!isLoading() && !isLastPage()) {
            // Example: 4 visible, first visible 6, total 10 gives 10 >= 10, so it loads. A first
            // position of -1 (nothing visible) or fewer than PAGE_SIZE items blocks loading.
            if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount
                    && firstVisibleItemPosition >= 0 && totalItemCount >= PAGE_SIZE) {
                loadMoreItems();
            }
        }
    }
}
