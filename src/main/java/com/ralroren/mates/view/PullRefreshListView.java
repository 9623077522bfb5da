/*
 * Two independent state machines run here: dispatchTouchEvent moves the header through pulling,
 * pulled-enough and refreshing, and a scroll to the end or a footer tap puts the footer into
 * loading. Each state ends only when the owner calls onRefreshComplete or onLoadMoreComplete, so
 * the owner must call them after every request, whether it succeeds or fails. The owner sets the
 * listeners after inflation; without one, the matching gesture leaves no lasting state.
 */
package com.ralroren.mates.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralroren.mates.R;

/**
 * A ListView with a pull-to-refresh header and a load-more footer. The header is hidden above the
 * list; pulled down past its own height and let go, it refreshes until onRefreshComplete. The
 * footer asks for more once the list is scrolled to its end or the footer is tapped, but not while
 * it refreshes, until onLoadMoreComplete(true) says there is no more.
 */
public class PullRefreshListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface IOnLoadMoreListener {
		void OnLoadMore();
	}

	private TextView headerview;
	private TextView footerview;
	private int headerHeight;
	/**
	 * -1 marks that no pull is in progress.
	 */
	private float startY = -1;
	private boolean pulledEnough;
	private boolean refreshing;
	private boolean loadingMore;
	private boolean noMore;
	private OnRefreshListener refreshListener;
	private IOnLoadMoreListener loadMoreListener;

	public PullRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		headerview = (TextView) inflater.inflate(R.layout.refresh_list_header, this, false);
		// measure(0, 0) passes UNSPECIFIED specs and yields the header's natural height before any
		// layout; a top padding of minus that height then keeps it above the list.
		headerview.measure(0, 0);
		headerHeight = headerview.getMeasuredHeight();
		headerview.setPadding(0, -headerHeight, 0, 0);
		// Not selectable, so taps on the header produce no item click.
		addHeaderView(headerview, null, false);
		footerview = (TextView) inflater.inflate(R.layout.refresh_list_footer, this, false);
		footerview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
		addFooterView(footerview, null, false);
		setOnScrollListener(this);
	}

	public void setonRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	public void setOnLoadMoreListener(IOnLoadMoreListener listener) {
		loadMoreListener = listener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// While refreshing, the header stays fully shown and no new pull is tracked.
			if (refreshing)
				break;
			// A pull starts only with the list at its top; the first DOWN or MOVE there becomes
			// the origin.
			if (startY < 0 && getFirstVisiblePosition() == 0)
				startY = ev.getY();
			if (startY >= 0) {
				// Example: headerHeight 60 and the finger 90 px below the origin give pulled 90,
				// pulledEnough true and padding 30, so the header shows whole plus a 30 px gap; at
				// 40 px the padding is -20 and the header stays partly hidden; moving up clamps to
				// 0 and gives -60.
				int pulled = (int) (ev.getY() - startY);
				pulledEnough = pulled > headerHeight;
				headerview.setPadding(0, Math.max(pulled, 0) - headerHeight, 0, 0);
				headerview.setText(pulledEnough ? "松开刷新" : "下拉刷新");
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Cleared on every lift, so the next gesture sets a fresh origin.
			startY = -1;
			// Without a listener, the pull just springs back.
			if (pulledEnough && refreshListener != null) {
				pulledEnough = false;
				refreshing = true;
				headerview.setPadding(0, 0, 0, 0);
				headerview.setText("正在刷新...");
				refreshListener.onRefresh();
			} else if (!refreshing) {
				headerview.setPadding(0, -headerHeight, 0, 0);
			}
			break;
		}
		// Always forwarded, so the list still scrolls and its children still get taps.
		return super.dispatchTouchEvent(ev);
	}

	public void onRefreshComplete() {
		refreshing = false;
		headerview.setPadding(0, -headerHeight, 0, 0);
		headerview.setText("下拉刷新");
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount includes the header and the footer, so this holds once the footer is the last
		// visible row.
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1)
			loadMore();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	private void loadMore() {
		// Each guard turns a repeat trigger into a no-op: one load at a time, none during a
		// refresh, none after the last page, and none without a listener.
		if (refreshing || loadingMore || noMore || loadMoreListener == null)
			return;
		loadingMore = true;
		footerview.setText("正在加载...");
		loadMoreListener.OnLoadMore();
	}

	// noMore is true when the last page held fewer rows than a full page
	public void onLoadMoreComplete(boolean noMore) {
		// Must follow every load, because loadMore returns early for as long as loadingMore stays
		// set.
		this.noMore = noMore;
		loadingMore = false;
		footerview.setText(noMore ? "没有更多了" : "加载更多");
	}
}
