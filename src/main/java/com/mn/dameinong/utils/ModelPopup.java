/*
 * Full-width popup with three buttons that closes itself on any button tap and passes the choice
 * to a listener. The listener must be non-null.
 */
package com.mn.dameinong.utils;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.mn.dameinong.R;

/**
 * 选择图片来源的弹出菜单：拍照、从相册选择、取消
 */
public class ModelPopup extends PopupWindow implements View.OnClickListener {
	private OnDialogListener mListener;

	public ModelPopup(Context context, OnDialogListener listener) {
		// The final true makes the popup focusable, so it receives key events such as back.
		super(LayoutInflater.from(context).inflate(R.layout.dialog_get_model, null),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mListener = listener;
		View view = getContentView();
		view.findViewById(R.id.btn_take_photo).setOnClickListener(this);
		view.findViewById(R.id.btn_choose_photo).setOnClickListener(this);
		view.findViewById(R.id.btn_cancel).setOnClickListener(this);
		// 有背景时点击外部可以关闭
		setBackgroundDrawable(new ColorDrawable(0));
		setOutsideTouchable(true);
	}

	@Override
	public void onClick(View v) {
		// Dismisses before the callback, so the listener can open a camera or gallery screen with
		// the popup already gone.
		dismiss();
		switch (v.getId()) {
		case R.id.btn_take_photo:
			mListener.onTakePhoto();
			break;
		case R.id.btn_choose_photo:
			mListener.onChoosePhoto();
			break;
		case R.id.btn_cancel:
			mListener.onCancel();
			break;
		}
	}

	public interface OnDialogListener {
		void onChoosePhoto();

		void onTakePhoto();

		void onCancel();
	}
}
