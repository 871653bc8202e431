/*
 * Works the same as the base slideshow, but reads banner rows of type 2 and falls back to the four
 * mall drawables when none are stored.
 */
package com.mn.dameinong.widget.view;

import android.content.Context;
import android.util.AttributeSet;

import com.mn.dameinong.R;

/**
 * 商城首页轮播图：banner_manger中banner_type=2的图片
 */
public class MallSlideShowView extends SlideShowView {

	public MallSlideShowView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected int getBannerType() {
		return 2;
	}

	@Override
	protected int[] getDefaultImages() {
		return new int[] { R.drawable.banner_mall1, R.drawable.banner_mall2, R.drawable.banner_mall3, R.drawable.banner_mall4 };
	}
}
