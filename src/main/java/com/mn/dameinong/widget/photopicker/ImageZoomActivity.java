/*
 * Pages through the images passed in and lets the user delete the visible one. Deletion removes
 * the same index from the local list and from the caller's static list chosen by tag, so the two
 * must stay in the same order. Deleting the last image closes the screen.
 */
package com.mn.dameinong.widget.photopicker;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mn.dameinong.BaseActivity;
import com.mn.dameinong.R;
import com.mn.dameinong.financeservice.FinanceServiceInfoActivity;
import com.mn.dameinong.financeservice.FinanceServiceInfoEditActivity;
import com.mn.dameinong.salespromotion.AddSelesPromotionActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 查看大图，可删除图片。
 * extra "tag"：调用方，"image_list"：图片，"current_img_position"：先显示的图片。
 * 删除时同时从调用方的mDataList中删除，调用方在onResume中刷新。
 */
public class ImageZoomActivity extends BaseActivity implements View.OnClickListener {
	private ViewPager mViewPager;
	private List<ImageItem> mDataList;
	private String mTag;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_zoom);
		mTag = getIntent().getStringExtra("tag");
		// A missing extra leaves an empty list, and the pager shows no pages.
		mDataList = (List<ImageItem>) getIntent().getSerializableExtra("image_list");
		if (mDataList == null) {
			mDataList = new ArrayList<ImageItem>();
		}
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		mViewPager.setAdapter(new ZoomPagerAdapter());
		mViewPager.setCurrentItem(getIntent().getIntExtra("current_img_position", 0));
		findViewById(R.id.photo_bt_exit).setOnClickListener(this);
		findViewById(R.id.photo_bt_del).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.photo_bt_exit:
			finish();
			break;
		case R.id.photo_bt_del:
			removeImage(mViewPager.getCurrentItem());
			break;
		default:
			break;
		}
	}

	/** 删除当前图片，删完后关闭页面 */
	private void removeImage(int position) {
		// Guards against an empty list, where getCurrentItem still returns 0.
		if (position >= mDataList.size()) {
			return;
		}
		List<ImageItem> callerList = getCallerDataList();
		// The size check avoids an index error when the caller's list is shorter than the local
		// one.
		if (callerList != null && position < callerList.size()) {
			callerList.remove(position);
		}
		mDataList.remove(position);
		if (mDataList.isEmpty()) {
			// Nothing is left to show, so control returns to the caller.
			finish();
		} else {
			mViewPager.getAdapter().notifyDataSetChanged();
		}
	}

	/** 调用方保存图片的列表 */
	private List<ImageItem> getCallerDataList() {
		// Unknown or missing tags give null, so only the local list changes.
		if ("FsIdImg".equals(mTag)) {
			return FinanceServiceInfoActivity.mDataList;
		} else if ("FsEditIdImg".equals(mTag)) {
			return FinanceServiceInfoEditActivity.mDataList;
		} else if ("AddSelesPromotionActivity".equals(mTag)) {
			return AddSelesPromotionActivity.mDataList;
		}
		return null;
	}

	private class ZoomPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return mDataList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * Every page is dropped and rebuilt on notify, so the images after a deleted one move down
		 * one index without leaving stale views.
		 */
		@Override
		public int getItemPosition(Object object) {
			// 删除后重建全部页面
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each page is a plain ImageView loaded from the file path, and the view itself is the
			// key that isViewFromObject compares.
			ImageView imageView = new ImageView(ImageZoomActivity.this);
			ImageLoader.getInstance().displayImage("file://" + mDataList.get(position).sourcePath, imageView);
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
