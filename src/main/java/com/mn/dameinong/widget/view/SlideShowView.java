/*
 * Shows banner images in a ViewPager with one dot per page and moves to the next page every five
 * seconds. setSlideShowData() reads the image paths of getBannerType() from the local banner
 * table, adds the picture host in front and passes the URLs to setSlideShowData(List). That method
 * rebuilds the image views, dots and adapter and starts the timer. Subclasses change only the
 * banner type and the fallback images, and playing stops on stopPlay(), on new data or on
 * detaching from the window.
 */
package com.mn.dameinong.widget.view;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mn.dameinong.HttpConfig;
import com.mn.dameinong.R;
import com.mn.dameinong.db.DbOperator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页轮播图：图片来自本地表banner_manger(banner_type=1)，没有时显示默认图片，自动轮播
 */
public class SlideShowView extends FrameLayout {
	// 自动轮播的间隔
	private static final int PLAY_INTERVAL = 5000;

	private ViewPager mViewPager;
	private LinearLayout mDotLayout;
	private List<ImageView> mImageViews = new ArrayList<ImageView>();
	private Handler mHandler = new Handler();
	/**
	 * Posted on the main-thread Handler; each run posts itself again, so it keeps going until it
	 * is removed.
	 */
	private Runnable mPlayTask = new Runnable() {
		@Override
		public void run() {
			// Wraps back to the first page: with four images, page 3 goes to (3+1)%4 = 0.
			mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % mImageViews.size());
			mHandler.postDelayed(this, PLAY_INTERVAL);
		}
	};

	public SlideShowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.layout_slideshow, this, true);
		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		mDotLayout = (LinearLayout) findViewById(R.id.dotLayout);
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Only the dot at the selected position shows the focus image.
				for (int i = 0; i < mDotLayout.getChildCount(); i++) {
					((ImageView) mDotLayout.getChildAt(i)).setImageResource(i == position ? R.drawable.dot_focus : R.drawable.dot_blur);
				}
			}
		});
	}

	/** banner_manger中的banner类型：1 首页 */
	protected int getBannerType() {
		return 1;
	}

	/** 没有banner时显示的默认图片 */
	protected int[] getDefaultImages() {
		return new int[] { R.drawable.banner1, R.drawable.banner2, R.drawable.banner3, R.drawable.banner4 };
	}

	/**
	 * 从本地banner表读取图片（按seq_num排序）并开始轮播
	 */
	public void setSlideShowData() {
		List<String> urls = new ArrayList<String>();
		// Cursor rows come in seq_num order, which becomes the page order.
		Cursor cur = DbOperator.getInstance(getContext()).querySql(
				"select image_url from banner_manger where banner_type=? order by seq_num",
				new String[] { String.valueOf(getBannerType()) });
		while (cur.moveToNext()) {
			urls.add(HttpConfig.PIC_URL + cur.getString(0));
		}
		cur.close();
		setSlideShowData(urls);
	}

	/**
	 * 显示给定的图片（完整的URL）并开始轮播，列表为空时显示默认图片
	 */
	public void setSlideShowData(List<String> imageUrls) {
		// Removing any pending task first keeps repeated calls from queuing two play tasks that
		// would each move the page.
		stopPlay();
		mImageViews.clear();
		mDotLayout.removeAllViews();
		int[] defaults = getDefaultImages();
		// The first fallback image is shown while a URL loads, and also when the URL is empty or
		// fails.
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(defaults[0])
				.showImageForEmptyUri(defaults[0]).showImageOnFail(defaults[0])
				.cacheInMemory(true).cacheOnDisk(true).build();
		// An empty list shows every fallback drawable instead, each with its own dot.
		int count = imageUrls.isEmpty() ? defaults.length : imageUrls.size();
		for (int i = 0; i < count; i++) {
			ImageView imageView = new ImageView(getContext());
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			if (imageUrls.isEmpty()) {
				imageView.setImageResource(defaults[i]);
			} else {
				ImageLoader.getInstance().displayImage(imageUrls.get(i), imageView, options);
			}
			mImageViews.add(imageView);
			ImageView dot = new ImageView(getContext());
			dot.setImageResource(i == 0 ? R.drawable.dot_focus : R.drawable.dot_blur);
			dot.setPadding(4, 0, 4, 0);
			mDotLayout.addView(dot);
		}
		// A new adapter is set each time so the pager reads the rebuilt mImageViews again.
		mViewPager.setAdapter(new SlidePagerAdapter());
		// A single page gets no timer.
		if (mImageViews.size() > 1) {
			mHandler.postDelayed(mPlayTask, PLAY_INTERVAL);
		}
	}

	/** 停止轮播 */
	public void stopPlay() {
		mHandler.removeCallbacks(mPlayTask);
	}

	/** 释放图片资源 */
	public void destoryBitmaps() {
		for (ImageView imageView : mImageViews) {
			imageView.setImageDrawable(null);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		stopPlay();
	}

	private class SlidePagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return mImageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Pages are the prebuilt views in mImageViews; the view itself is the key object,
			// which matches isViewFromObject.
			container.addView(mImageViews.get(position));
			return mImageViews.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
