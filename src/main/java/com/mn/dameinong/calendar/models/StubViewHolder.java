/*
 * A view holder whose finish and animation hooks both do nothing.
 */
package com.mn.dameinong.calendar.models;

public class StubViewHolder extends AbstractViewHolder {

	@Override
	public void onFinish(boolean select) {
		
	}
	
	@Override
	protected void onAnimate(float progress) {
		
	}
	
}
