/*
 * A banner carousel built on SlideShowView that only chooses which banners it shows, namely type
 * 3, through getBannerType.
 */
package com.mn.dameinong.financeservice;

import android.content.Context;
import android.util.AttributeSet;

import com.mn.dameinong.widget.view.SlideShowView;

/**
 * 农业金融页轮播图：banner_manger中banner_type=3的图片
 */
public class SlideView extends SlideShowView {

	public SlideView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected int getBannerType() {
		return 3;
	}
}
