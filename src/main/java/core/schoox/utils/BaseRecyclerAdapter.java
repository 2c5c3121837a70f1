/*
 * Base adapter for paged lists: subclasses create and bind real rows, while a null entry in the
 * list stands for a loading row with an indeterminate spinner. The constructor adds a scroll
 * listener to the owning list. When a LinearLayoutManager nears the end, the listener appends the
 * null row and calls the load-more listener. The loading flag blocks further requests until
 * setLoaded or removeLoadingItem takes the row out. pause and disableLoadMore make the listener
 * ignore scrolling, and resume turns it back on.
 */
package core.schoox.utils;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public abstract class BaseRecyclerAdapter extends RecyclerView.Adapter {

    /**
     * The list reference passed to the constructor; loading rows are nulls added to it, so
     * getItemList shows them too.
     */
    private List items;

    private boolean paused;

    private int totalItemCount;
    private int visibleItemCount;
    private int firstVisibleItem;
    private int lastVisibleItem;
    /**
     * How many rows may still lie between the first visible row and the end before the next page
     * is requested.
     */
    private final int visibleThreshold = 5;
    /**
     * Position of the most recently added loading row; removeLoadingItem tries this position
     * first.
     */
    private int loadingItemIndex;
    private final int TYPE_ITEM = 0;
    private final int TYPE_LOADING = 1;
    private int pendingIndex = 0;
    /**
     * True from a load request until removeLoadingItem runs, so each page is requested once.
     */
    private boolean loading = false;

    public abstract void bindItemViewHolder(RecyclerView.ViewHolder holder, int position);

    public abstract RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType);

    public void pause() {
        this.paused = true;
    }

    public void resume() {
        this.paused = false;
    }

    /** A page arrived: the loading row goes and scrolling may ask for the next page. */
    public void setLoaded() {
        removeLoadingItem();
    }

    /** No more pages: scrolling asks for none. */
    public void disableLoadMore() {
        pause();
    }

    public BaseRecyclerAdapter(final RecyclerView ownerList, final List items, final LoadMoreListView.OnLoadMoreListener loadMoreListener) {
        this.items = items;

        ownerList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (paused)
                    return;
                // With any other layout manager, scrolling never requests a page.
                if (!(recyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
                    return;
                }
                totalItemCount = recyclerView.getLayoutManager().getItemCount();
                visibleItemCount = recyclerView.getLayoutManager().getChildCount();
                firstVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                lastVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                // Example: 20 rows, 6 on screen and first visible at 10 gives 20 - 6 = 14, which
                // is at most 10 + 5 = 15, so a page is requested.
                if (!loading && totalItemCount > 0 && totalItemCount - visibleItemCount <= (firstVisibleItem + visibleThreshold)) {
                    addLoadingItem(recyclerView);
                    if (loadMoreListener != null) {
                        loadMoreListener.onLoadMore();
                    }
                    // Set at once, even though the loading row itself is added later by the posted
                    // task.
                    loading = true;
                }
            }
        });
    }

    private void addLoadingItem(View recyclerView) {
        // Posted to the view's queue, because RecyclerView does not allow adapter change notices
        // from inside a scroll callback.
        recyclerView.post(new Runnable() {
            public void run() {
                // Adds a row only to a non-empty list whose last entry is not already a loading
                // row, so at most one is appended at the end.
                if (items.size() > 0 && items.get(items.size() - 1) != null) {
                    items.add(null);
                    loadingItemIndex = items.size() - 1;
                    BaseRecyclerAdapter.this.notifyItemInserted(loadingItemIndex);
                }
            }
        });
    }

    private void bindLoadingViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((LoadingViewHolder) holder).progressBar.setIndeterminate(true);
    }

    private RecyclerView.ViewHolder createLoadingViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds2.loadingItem, parent, false);
        return new LoadingViewHolder(view);
    }

    public List getItemList() {
        return items;
    }

    public void removeLoadingItem() {
        // Uses the recorded index when it still holds a null; otherwise removes the first null
        // found after position 0.
        if (loadingItemIndex < items.size() && items.get(loadingItemIndex) == null) {
            items.remove(loadingItemIndex);
        } else {
            if (items.indexOf(null) > 0)
                items.remove(items.indexOf(null));
        }
        // Refreshes every row, then clears loading so the next scroll near the end can request
        // another page.
        notifyDataSetChanged();
        loading = false;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Null entries become loading rows, and everything else is left to the subclass.
        return items.get(position) != null ? TYPE_ITEM : TYPE_LOADING;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == TYPE_ITEM) {
            bindItemViewHolder(holder, position);
        } else {
            bindLoadingViewHolder(holder, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            return createItemViewHolder(parent, viewType);
        } else if (viewType == TYPE_LOADING) {
            return createLoadingViewHolder(parent, viewType);
        } else {
            // Thrown for any type other than these two, such as one returned by an overriding
            // getItemViewType.
            throw new IllegalStateException("Invalid type, this type of items " + viewType + " can't be handled");
        }
    }

    private static class LoadingViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        private LoadingViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(ViewIds.loadingProgress);
        }
    }
}
