/*
 * Same grid as the promotion adapter with the cap raised to 2, so the add cell stays until two
 * images are chosen.
 */
package com.mn.dameinong.widget.photopicker;

import android.content.Context;

import java.util.List;

/**
 * 贷款申请的身份证照片表格：最多2张
 */
public class ImagePublishFsAdapter extends ImagePublishPromotionAdapter {

	public ImagePublishFsAdapter(Context context, List<ImageItem> dataList) {
		super(context, dataList);
	}

	@Override
	protected int getMaxSize() {
		return 2;
	}
}
