/*
 * Shows a four-page swipeable introduction and records in preferences that it has been opened. On
 * the last page a button opens the login screen and closes this screen. onCreate builds a
 * four-entry list and hands it to GuidePageAdapter, which inflates one item layout per page. The
 * adapter takes only the page count from that list and picks each picture from the image array by
 * position, so the two must stay the same length.
 */
package com.mn.dameinong.introduction;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.mn.dameinong.BaseActivity;
import com.mn.dameinong.R;
import com.mn.dameinong.login.LoginActivity;
import com.mn.dameinong.utils.PreferencesUtil;

import java.util.ArrayList;
import java.util.List;

public class WelcomeActivity extends BaseActivity {
	/**
	 * 引导页面切换
	 */
	private ViewPager viewPager;// viewPager对象
	private int currIndex;// 标记当前页面的位置
	private LayoutInflater mInflater;
	private int startX;
	private ArrayList<String> imgs;
	private ArrayList<View> pageViews;

	/**
	 * Picture for each page index; instantiateItem indexes this array by position, so it needs at
	 * least getCount() entries.
	 */
	int[] image = new int[] { R.drawable.a_startpage1, R.drawable.a_startpage2,
			R.drawable.a_startpage3, R.drawable.a_startpage4 };

	private boolean canStartLogin = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);

		// The flag is set to true as soon as the introduction opens, not when the user reaches the
		// last page.
		PreferencesUtil.putBoolean(mApplication, "SPLASH_TAG", true);

		mInflater = getLayoutInflater();

		imgs = new ArrayList<String>();

		// These strings only decide the page count, four here; the adapter never reads their
		// content.
		imgs.add("drawable://" + R.drawable.a_startpage1);
		imgs.add("drawable://" + R.drawable.a_startpage2);
		imgs.add("drawable://" + R.drawable.a_startpage3);
		imgs.add("drawable://" + R.drawable.a_startpage4);

		viewPager = (ViewPager) findViewById(R.id.guidePages);

		viewPager.setAdapter(new GuidePageAdapter(imgs));
	}

	class GuidePageAdapter extends PagerAdapter {
		private List<String> mImgs;

		public GuidePageAdapter(List<String> all) {
			this.mImgs = all;
		}

		@Override
		public int getCount() {
			return mImgs.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// The key object returned by instantiateItem is the inflated View itself, so identity
			// comparison is enough.
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup view, int position, Object object) {
			// Undoes the addView from instantiateItem when the pager drops a page outside the
			// range it keeps.
			view.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup view, final int position) {

			View mview = mInflater.inflate(R.layout.display_item, null);

			final ImageView iv = (ImageView) mview.findViewById(R.id.ivItem);
			final ImageButton btn = (ImageButton) mview
					.findViewById(R.id.button_into);
			// Index 3 is the fourth and last page, and only it shows the enter button; this
			// literal must change if pages are added or removed.
			if (position == 3) {
				btn.setVisibility(View.VISIBLE);
				btn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(getApplicationContext(),
								LoginActivity.class);
						startActivity(intent);
						// Finishing removes the introduction from the back stack, so Back from
						// login does not return here.
						finish();
					}
				});
			} else {
				// INVISIBLE keeps the button's space in the layout, so every page lays out the
				// same.
				btn.setVisibility(View.INVISIBLE);
			}
			iv.setImageResource(image[position]);
			view.addView(mview);

			return mview;
		}
	}

	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			currIndex = arg0;
		}

	}

}
