/*
 * Listens to its own scroll events and calls onLoadMore when the last row comes into view during a
 * user scroll. The owner must call onLoadMoreComplete once its rows arrive, or no further load is
 * requested.
 */
package ph.brarivik.epinoyload.libs.loadmore;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;

/**
 * A ListView that asks its listener for more rows when the user scrolls to the end of the list,
 * once each time the end comes into view.
 */
public class LoadMoreListView extends ListView implements OnScrollListener {

	private OnLoadMoreListener mOnLoadMoreListener;
	/**
	 * True from a request until onLoadMoreComplete, and it blocks repeat requests in the meantime.
	 */
	private boolean mIsLoadingMore = false;
	private boolean mAtEnd = false;
	private int mScrollState = SCROLL_STATE_IDLE;

	public LoadMoreListView(Context context) {
		super(context);
		setOnScrollListener(this);
	}

	public LoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnScrollListener(this);
	}

	public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
		mOnLoadMoreListener = onLoadMoreListener;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mOnLoadMoreListener == null || totalItemCount == 0) {
			return;
		}
		// Example: with 20 rows, the first visible at 15 and 5 visible, 15 + 5 >= 20 counts as the
		// end.
		boolean atEnd = firstVisibleItem + visibleItemCount >= totalItemCount;
		// Fires only on the scroll that first reaches the end, when mAtEnd was still false, and
		// never while idle, so a short list that fills the screen at layout time requests nothing.
		if (atEnd && !mAtEnd && !mIsLoadingMore && mScrollState != SCROLL_STATE_IDLE) {
			mIsLoadingMore = true;
			mOnLoadMoreListener.onLoadMore();
		}
		mAtEnd = atEnd;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		mScrollState = scrollState;
	}

	public void onLoadMoreComplete() {
		mIsLoadingMore = false;
	}

	public interface OnLoadMoreListener {
		void onLoadMore();
	}
}
