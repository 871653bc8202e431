/*
 * Gates a new loan application behind an agreement checkbox. The submit button opens
 * FinanceServiceInfoActivity only when the box is checked; otherwise it shows a toast asking the
 * user to check it. The back button closes the screen.
 */
package com.mn.dameinong.financeservice;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.mn.dameinong.BaseActivity;
import com.mn.dameinong.R;

/**
 * 用户同意合同申请界面
 */
public class FinanceServiceAgreeActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.backBtn)
	private ImageView mBackBtn;
	@ViewInject(R.id.topTitle)
	private TextView topTitle;
	@ViewInject(R.id.fs_agree_cb_id)
	private CheckBox mFsAgreeCbId;
	@ViewInject(R.id.fs_submit_loan_id)
	private Button mFsSubmitLoanId;

	/**
	 * Used for the toast and its string lookup.
	 */
	private Context context;

	private Dialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_fs_agreement);
		ViewUtils.inject(this);

		initListener();
		topTitle.setText("知情书");
	}

	private void initListener() {
		mBackBtn.setOnClickListener(this);
		mFsSubmitLoanId.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fs_submit_loan_id:
			// The checkbox is read at tap time, so it needs no listener of its own.
			boolean isChecked = mFsAgreeCbId.isChecked();
			if (isChecked) {
				startActivity(new Intent(mApplication, FinanceServiceInfoActivity.class));
			}else{
				Toast.makeText(context, context.getString(R.string.fs_agree_check_text), Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.backBtn:
			finish();
			break;
		default:
			break;
		}
	}

}
