package core.schoox.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

/**
 * ListView that asks its OnLoadMoreListener for the next page when the user scrolls to its end,
 * showing a progress footer until onLoadMoreComplete (or onLoadComplete) is called. The footer is
 * added before any adapter, so getAdapter returns a HeaderViewListAdapter wrapping the one that
 * was set.
 */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private OnLoadMoreListener onLoadMoreListener;
    private OnScrollListener onScrollListener;
    private FrameLayout footer;
    private ProgressBar footerProgress;
    private boolean loading;
    private int scrollState = SCROLL_STATE_IDLE;

    public LoadMoreListView(Context context) {
        super(context);
        init(context);
    }

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        footer = new FrameLayout(context);
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        footer.setPadding(padding, padding, padding, padding);
        footerProgress = new ProgressBar(context);
        footerProgress.setIndeterminate(true);
        footerProgress.setVisibility(View.GONE);
        footer.addView(footerProgress, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        addFooterView(footer, null, false);
        super.setOnScrollListener(this);
    }

    /**
     * Another scroll listener still gets every scroll event.
     */
    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        onScrollListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        onLoadMoreListener = listener;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (onScrollListener != null) {
            onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        if (onLoadMoreListener == null || loading || visibleItemCount == totalItemCount) {
            return;
        }
        // The footer is the last row: reaching it asks for the next page.
        boolean atEnd = firstVisibleItem + visibleItemCount >= totalItemCount;
        if (atEnd && scrollState != SCROLL_STATE_IDLE) {
            loading = true;
            footerProgress.setVisibility(View.VISIBLE);
            onLoadMoreListener.onLoadMore();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int state) {
        scrollState = state;
        if (onScrollListener != null) {
            onScrollListener.onScrollStateChanged(view, state);
        }
    }

    public boolean isLoading() {
        return loading;
    }

    public void onLoadMoreComplete() {
        loading = false;
        footerProgress.setVisibility(View.GONE);
    }

    public void onLoadComplete() {
        onLoadMoreComplete();
    }
}
