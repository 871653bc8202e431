/*
 * Lays out every item of a ListAdapter side by side in one row and scrolls them horizontally by
 * shifting their left edges. A new adapter or a data change sets mDataChanged and requests layout.
 * The next onMeasure then inflates all items as children, and onLayout clamps mScrollX and
 * positions them. Every touch is kept from the children and fed to a GestureDetector: drags add to
 * mScrollX and lay out again, and a tap is matched by x to a child in onTap.
 */
package com.mn.dameinong.widget.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * 横向列表：把adapter的全部条目从左到右排开，可左右滑动，点击条目回调OnItemClickListener
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter mAdapter;
	// 内容向左滚动的距离
	private int mScrollX = 0;
	/**
	 * Starts true so the first measure pass builds the children even before any observer callback.
	 */
	private boolean mDataChanged = true;
	private GestureDetector mGesture;
	private DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// onDown must return true, otherwise the detector gets no later events of the
				// gesture and neither scroll nor tap fires.
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// Keeps ancestors such as a vertical list from taking over the drag; distanceX is
				// positive when the finger moves left, which moves the content left.
				getParent().requestDisallowInterceptTouchEvent(true);
				mScrollX += (int) distanceX;
				requestLayout();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				onTap((int) e.getX());
				return true;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Detaching the observer from the old adapter stops that adapter's changes from rebuilding
		// this view.
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		mScrollX = 0;
		mDataChanged = true;
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mDataChanged) {
			// Every item is built fresh with no convertView, so a child's index equals its adapter
			// position, which onTap relies on.
			removeAllViewsInLayout();
			for (int i = 0; mAdapter != null && i < mAdapter.getCount(); i++) {
				View child = mAdapter.getView(i, null, this);
				LayoutParams lp = child.getLayoutParams();
				addViewInLayout(child, -1, lp != null ? lp : generateDefaultLayoutParams(), true);
			}
			mDataChanged = false;
		}
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int maxHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams lp = child.getLayoutParams();
			// An item with a fixed positive width or height gets exactly that. Otherwise its width
			// is unconstrained, and its height follows the parent's exact height if there is one,
			// else is unconstrained.
			int childWidthSpec = lp.width > 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			int childHeightSpec = lp.height > 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
					: heightMode == MeasureSpec.EXACTLY ? heightMeasureSpec : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			child.measure(childWidthSpec, childHeightSpec);
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		// A wrap-content height is the height of the tallest child.
		int height = heightMode == MeasureSpec.EXACTLY ? MeasureSpec.getSize(heightMeasureSpec) : maxHeight;
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The total width bounds the scroll: with 1000px of items in a 720px view, mScrollX is
		// clamped to 0..280; narrower content makes the limit negative, so it clamps to 0.
		int totalWidth = 0;
		for (int i = 0; i < getChildCount(); i++) {
			totalWidth += getChildAt(i).getMeasuredWidth();
		}
		// 滚动范围：0到内容超出控件的宽度
		mScrollX = Math.max(0, Math.min(mScrollX, totalWidth - getWidth()));
		int left = -mScrollX;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(left, 0, left + child.getMeasuredWidth(), child.getMeasuredHeight());
			left += child.getMeasuredWidth();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// 触摸事件都由本控件处理（滑动和点击）
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mGesture.onTouchEvent(event);
	}

	/**
	 * 点击：有OnItemClickListener时回调它；否则交给条目自己的点击事件；都没有时当作点击外层列表的这一行
	 */
	private void onTap(int x) {
		// x is in this view's coordinates and the children's bounds already include the scroll
		// offset, so no adjustment is needed.
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (x < child.getLeft() || x >= child.getRight()) {
				continue;
			}
			if (getOnItemClickListener() != null) {
				performItemClick(child, i, mAdapter.getItemId(i));
			} else if (child.hasOnClickListeners()) {
				child.performClick();
			} else {
				ViewParent parent = getParent();
				// Walks up to the nearest AdapterView ancestor, then clicks the outer row holding
				// this view, turning its position into a child index with getFirstVisiblePosition.
				while (parent instanceof View && !(parent instanceof AdapterView)) {
					parent = parent.getParent();
				}
				if (parent instanceof AdapterView) {
					AdapterView<?> list = (AdapterView<?>) parent;
					int position = list.getPositionForView(this);
					if (position != INVALID_POSITION) {
						list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
					}
				}
			}
			return;
		}
	}
}
