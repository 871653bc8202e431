package com.mn.dameinong.calendar.models;

/**
 * 日历中一行（周或月）的视图状态：展开/收起动画的进度和结束回调
 */
public abstract class AbstractViewHolder {

	/**
	 * 动画结束
	 * @param select 是否选中
	 */
	public abstract void onFinish(boolean select);

	/**
	 * 动画进行中
	 * @param progress 进度 0~1
	 */
	protected abstract void onAnimate(float progress);
}
