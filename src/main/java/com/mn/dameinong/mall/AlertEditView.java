/*
 * Shows a titled dialog with a numeric text field, plus and minus buttons that step its value by
 * one, and OK and cancel buttons. When the dialog opens, the input method is asked to show the
 * keyboard for the field. Pressing OK or cancel first dismisses the dialog and then calls the
 * matching listener, if one was set. The caller reads the entered value through getContentText.
 */
package com.mn.dameinong.mall;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mn.dameinong.R;

public class AlertEditView extends Dialog implements View.OnClickListener,DialogInterface.OnShowListener {
	
	private TextView mOk, mCancel;
	private TextView mTitle;
	private EditText mContent;
	private DialogInterface.OnClickListener okListener,cancelListener;
	private ImageView imageview_add,imageview_delete;
	public AlertEditView(Context context) {
		this(context, true);
	}

	public AlertEditView(Context context, boolean canceble) {
		super(context, R.style.NoDialogTitle);
		init(context);
		// Runs after init, so the caller's flag replaces the cancelable state that
		// setCanceledOnTouchOutside(true) switches on.
		setCancelable(canceble);
	}

	private void init(Context context) {
		setContentView(R.layout.view_alert_edit_layout);
		mTitle = (TextView) findViewById(R.id.title);
		mContent = (EditText) findViewById(R.id.textview_num);
		mOk = (TextView) findViewById(R.id.tv_ok);
		mCancel = (TextView) findViewById(R.id.tv_cancle);
		imageview_add = (ImageView) findViewById(R.id.imageview_add);
		imageview_delete = (ImageView) findViewById(R.id.imageview_delete);
		mOk.setOnClickListener(this);
		mCancel.setOnClickListener(this);
		setCanceledOnTouchOutside(true);
		setOnShowListener(this);
		imageview_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The field takes up to six digits (inputType number); an empty field counts as 0.
				int addNumber = Integer.parseInt("0" + mContent.getText().toString().trim());
				// For a field showing "7", the parsed text is "07", so the field becomes "8".
				mContent.setText(String.valueOf(addNumber+1));
			}
		});
		imageview_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Uses the same parsing as the plus button, then subtracts one: "0" + "5" parses
				// to 5 and the field shows "4".
				int addNumber = Integer.parseInt("0" + mContent.getText().toString().trim());
				mContent.setText(String.valueOf(addNumber-1));
			}
		});
	}

	public void setTitleVisivility(int visibility) {
		mTitle.setVisibility(visibility);
	}

	public void setContent(int resid) {
		mContent.setText(resid);
		// Moves the cursor to the end of the new text so further typing appends to it.
		mContent.setSelection(mContent.getText().toString().length());
	}

	public void setContent(String content) {
		mContent.setText(content);
		mContent.setSelection(mContent.getText().toString().length());
	}

	public String getContentText() {
		return mContent.getText().toString().trim();
	}

	@Override
	public void setTitle(int resid) {
		mTitle.setText(resid);
	}

	public void setTitle(String title) {
		mTitle.setText(title);
	}

	public void setOnConfirmListener(DialogInterface.OnClickListener listener) {
		okListener = listener;
	}
	/**
	 * Both listeners are DialogInterface click listeners, separate from Dialog's own cancel
	 * listener, so a back press or an outside touch does not reach them.
	 */
	public void setOnCancelListener(DialogInterface.OnClickListener listener) {
		cancelListener = listener;
	}


	@Override
	public void onClick(View v) {
		// Dismisses before invoking the listener. OK passes which = 0 and cancel passes which = 1.
		this.dismiss();
		if (v == mOk) {
			if(okListener!=null)
				okListener.onClick(this, 0);
		}else if(v==mCancel){
			if(cancelListener!=null){
				cancelListener.onClick(this, 1);
			}
		}
		
	}

	@Override
	public void onShow(DialogInterface dialog) {
		((InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
		  .showSoftInput(mContent, 0);		
	}

}
