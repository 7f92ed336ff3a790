/*
 * Watches the adapter's row count through a DataSetObserver and the list's scroll position. When
 * the last row newly comes into view, more data is expected and no request is pending, it calls
 * the listener and treats the next data change as that page's reply. A failed request must be
 * reported through loadDataError, or isLoading stays set and no further page is asked for until
 * setAdapter is called again.
 */
package com.software.taobei.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 分页加载的ListView：滑到底部时通过LoadMoreDataListener请求下一页。
 * 页码由列表自己维护：服务器页码从1开始，getNextPage() = getCurrentPage() + 1；
 * 没有适配器或适配器为空时当前页为0，setAdapter(null)即回到第一页。
 */
public class MyLoadMoreListView extends ListView {

	/**
	 * 加载更多监听
	 */
	public interface LoadMoreDataListener {
		void loadMore();
	}

	private LoadMoreDataListener loadMoreDataListener;
	/** 滑到底部时是否自动加载下一页 */
	private boolean autoLoadMore = false;
	/** 当前页由适配器的行数推算：ceil(行数 / 每页条数) */
	private boolean autoCorrectCurrentPage = false;
	private int pageSize = 10;
	/** 未开启自动校正时，已通过加载更多装入的页数 */
	private int currentPage = 0;
	/** 正在等待下一页 */
	private boolean isLoading = false;
	/** 最后一页不足一页时不再加载 */
	private boolean hasMoreData = false;
	/** 发出加载请求时的行数 */
	private int loadStartCount = 0;
	private boolean wasAtEnd = false;

	private ListAdapter dataAdapter;
	/**
	 * A change and an invalidation are handled alike, so the adapter's notify call is what
	 * completes a page request.
	 */
	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			onDataChanged();
		}

		@Override
		public void onInvalidated() {
			onDataChanged();
		}
	};

	public MyLoadMoreListView(Context context) {
		super(context);
	}

	public MyLoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyLoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setAutoLoadMore(boolean autoLoadMore) {
		this.autoLoadMore = autoLoadMore;
	}

	/**
	 * 当前页按适配器的行数自动校正
	 * 
	 * @param pageSize 每页条数
	 */
	public void openAutoCorrectCurrentPage(int pageSize) {
		this.pageSize = pageSize;
		this.autoCorrectCurrentPage = true;
	}

	public void setLoadMoreDataListener(LoadMoreDataListener loadMoreDataListener) {
		this.loadMoreDataListener = loadMoreDataListener;
	}

	public int getPageSize() {
		return pageSize;
	}

	public int getCurrentPage() {
		if (autoCorrectCurrentPage) {
			int count = getDataCount();
			// For example, 23 rows at 10 per page give (23 + 9) / 10 = 3, so getNextPage returns
			// 4; 0 rows give 0.
			return (count + pageSize - 1) / pageSize;
		}
		return currentPage;
	}

	/**
	 * 下一页的页码（从1开始）
	 */
	public int getNextPage() {
		return getCurrentPage() + 1;
	}

	/**
	 * 加载失败：结束加载状态，再次滑到底部时重新加载
	 */
	public void loadDataError() {
		isLoading = false;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (dataAdapter != null) {
			dataAdapter.unregisterDataSetObserver(dataObserver);
		}
		dataAdapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(dataObserver);
		} else {
			// Only a null adapter resets the manual counter; a new non-null adapter keeps it.
			currentPage = 0;
		}
		isLoading = false;
		wasAtEnd = false;
		int count = getDataCount();
		// A row count that is a positive multiple of the page size suggests more may follow: 20
		// rows at 10 per page allow loading, while 15 or 0 rows do not.
		hasMoreData = count > 0 && count % pageSize == 0;
		super.setAdapter(adapter);
	}

	private int getDataCount() {
		return dataAdapter == null ? 0 : dataAdapter.getCount();
	}

	private void onDataChanged() {
		int count = getDataCount();
		// Clearing this lets the next scroll callback request again if the list is still showing
		// its last row.
		wasAtEnd = false;
		// A reply is judged against the count taken when the request went out. Starting from 20
		// rows at 10 per page, a reply that brings the count to 30 keeps loading on, and one that
		// brings it to 27 marks the last page.
		if (isLoading) {
			isLoading = false;
			// Only a reply that added rows advances the manual counter, so an empty reply leaves
			// the next page number unchanged.
			if (count > loadStartCount) {
				currentPage++;
			}
			// 新的一页不满一页，说明已经是最后一页
			hasMoreData = count - loadStartCount >= pageSize;
		} else {
			hasMoreData = count > 0 && count % pageSize == 0;
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// 列表布局或滚动后都会调用，滑到最后一行时加载下一页
		int count = getCount();
		// getCount() is the list's own count, which includes header and footer rows.
		// loadStartCount takes the adapter's count instead, since that is what onDataChanged
		// compares against.
		boolean atEnd = count > 0 && getLastVisiblePosition() >= count - 1;
		// Because of wasAtEnd, this fires when the list arrives at its end, not on every callback
		// while it stays there.
		if (atEnd && !wasAtEnd && autoLoadMore && hasMoreData && !isLoading && loadMoreDataListener != null) {
			isLoading = true;
			loadStartCount = getDataCount();
			loadMoreDataListener.loadMore();
		}
		wasAtEnd = atEnd;
	}
}
