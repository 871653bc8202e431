/*
 * Extends ListView with a pull-down refresh header and a load-more footer. The header's height
 * follows the drag; letting go at or beyond mTriggerHeight sets refreshing, holds the header at
 * that height and calls onRefresh until stopRefresh collapses it. Loading starts from a tap on the
 * footer or from an upward drag of mTriggerHeight at the last row, and stopLoadMore ends it. Both
 * are guarded by flags, so a second trigger while busy does nothing.
 */
package com.mn.dameinong.widget.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mn.dameinong.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下拉刷新、上拉（或点击底部）加载更多的ListView。
 * 刷新头部总是作为第一个header加入，所以条目的position要减1。
 */
public class XListView extends ListView {
	// 下拉距离的阻尼
	private static final float OFFSET_RADIO = 1.8f;
	// 松开时触发刷新/加载的距离(dp)
	private static final int TRIGGER_DISTANCE = 60;

	private View mHeaderContent;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	private ImageView mHeaderArrow;
	private ProgressBar mHeaderProgress;
	private View mFooterContent;
	private TextView mFooterHint;
	private ProgressBar mFooterProgress;

	private IXListViewListener mListener;
	private boolean mEnablePullRefresh = true;
	private boolean mEnablePullLoad = false;
	/**
	 * Remembers that loading was ever enabled, so the footer stays visible to show the no-more
	 * hint after loading is turned off.
	 */
	private boolean mEverPullLoad = false;
	private boolean mPullRefreshing = false;
	private boolean mPullLoading = false;
	private float mLastY = -1;
	// 上拉的累计距离
	private float mPullUpDistance = 0;
	private int mTriggerHeight;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Converts 60 dp to pixels, for example 180px at density 3; it is the threshold for both
		// refresh and load.
		mTriggerHeight = (int) (TRIGGER_DISTANCE * context.getResources().getDisplayMetrics().density);
		LayoutInflater inflater = LayoutInflater.from(context);
		View header = inflater.inflate(R.layout.xlistview_header, this, false);
		mHeaderContent = header.findViewById(R.id.xlistview_header_content);
		mHeaderHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		mHeaderArrow = (ImageView) header.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgress = (ProgressBar) header.findViewById(R.id.xlistview_header_progressbar);
		// The header starts collapsed; only mHeaderContent's height changes, and the header row is
		// added as unselectable.
		setHeaderHeight(0);
		addHeaderView(header, null, false);

		View footer = inflater.inflate(R.layout.xlistview_footer, this, false);
		mFooterContent = footer.findViewById(R.id.xlistview_footer_content);
		mFooterHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterProgress = (ProgressBar) footer.findViewById(R.id.xlistview_footer_progressbar);
		// The footer stays hidden until setPullLoadEnable is called.
		mFooterContent.setVisibility(View.GONE);
		mFooterContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footer, null, false);
	}

	/** 是否允许下拉刷新 */
	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		if (!enable) {
			setHeaderHeight(0);
		}
	}

	/** 是否允许加载更多；关闭后若曾经开启过，底部显示“没有更多了” */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		mEverPullLoad |= enable;
		// Clears any load in progress and resets the footer to show its hint.
		mPullLoading = false;
		mFooterProgress.setVisibility(View.GONE);
		mFooterHint.setVisibility(View.VISIBLE);
		mFooterHint.setText(enable ? R.string.xlistview_footer_hint_normal : R.string.xlistview_footer_hint_nomore);
		mFooterContent.setVisibility(mEverPullLoad ? View.VISIBLE : View.GONE);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	/** 刷新结束，收起头部 */
	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			// The last-refresh time is updated only when a refresh has actually finished.
			mHeaderTime.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		}
		setHeaderHeight(0);
	}

	/** 加载更多结束 */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterProgress.setVisibility(View.GONE);
			mFooterHint.setVisibility(View.VISIBLE);
		}
	}

	private void startLoadMore() {
		// Ignored when loading is off or already running, so repeated taps or drags call
		// onLoadMore only once.
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		mFooterProgress.setVisibility(View.VISIBLE);
		mFooterHint.setVisibility(View.GONE);
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	private void setHeaderHeight(int height) {
		// The cast needs mHeaderContent to sit in a LinearLayout; negative heights from upward
		// drags are clamped to 0.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContent.getLayoutParams();
		lp.height = Math.max(height, 0);
		mHeaderContent.setLayoutParams(lp);
		boolean ready = lp.height >= mTriggerHeight;
		mHeaderArrow.setVisibility(mPullRefreshing ? View.GONE : View.VISIBLE);
		mHeaderProgress.setVisibility(mPullRefreshing ? View.VISIBLE : View.GONE);
		// While refreshing, the hint shows loading; otherwise it switches to ready once the height
		// reaches the trigger.
		mHeaderHint.setText(mPullRefreshing ? R.string.xlistview_header_hint_loading
				: ready ? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mPullUpDistance = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			int headerHeight = mHeaderContent.getLayoutParams().height;
			// Drags at the top grow the header; once it is partly open, upward drags shrink it
			// instead of scrolling the list.
			if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0 && (headerHeight > 0 || deltaY > 0)) {
				// 在顶部下拉：拉出刷新头部
				setHeaderHeight(headerHeight + (int) (deltaY / OFFSET_RADIO));
				// Keeps the first row, which is the header, pinned at the top while it grows.
				setSelection(0);
			} else if (getLastVisiblePosition() == getCount() - 1 && deltaY < 0) {
				// 在底部上拉
				mPullUpDistance -= deltaY;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Only a real release starts a refresh; a cancel just collapses the header unless a
			// refresh is running.
			if (ev.getAction() == MotionEvent.ACTION_UP && !mPullRefreshing && mHeaderContent.getLayoutParams().height >= mTriggerHeight) {
				mPullRefreshing = true;
				// The header stays open at trigger height while refreshing.
				setHeaderHeight(mTriggerHeight);
				if (mListener != null) {
					mListener.onRefresh();
				}
			} else if (!mPullRefreshing) {
				setHeaderHeight(0);
			}
			// An upward drag of at least mTriggerHeight at the end of the list loads more.
			if (ev.getAction() == MotionEvent.ACTION_UP && mPullUpDistance >= mTriggerHeight) {
				startLoadMore();
			}
			mPullUpDistance = 0;
			break;
		}
		// super still handles normal scrolling and item clicks.
		return super.onTouchEvent(ev);
	}

	/**
	 * 下拉刷新和加载更多的回调
	 */
	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}
}
