/*
 * Adds nothing to ScrollView beyond the layout-inflation constructor.
 */
package com.mn.dameinong.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 订单详情页的ScrollView
 */
public class MtScrollView extends ScrollView {

	public MtScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
