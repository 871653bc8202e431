/*
 * Shows one loan application without editing it. The FinanceServiceBean that
 * FinanceServiceActivity passes under FINANCESERVICE_DETAIL on item click fills the text fields, a
 * status label and color, and two ID photos. onCreate must inject views before initData reads the
 * bean, and initListener sets up clicks afterwards. Tapping a photo opens ImageActivity with that
 * image's URL and a title. The top-right button, shown only for status 0 or 3, passes the same
 * bean to FinanceServiceInfoEditActivity.
 */
package com.mn.dameinong.financeservice;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.mn.dameinong.BaseActivity;
import com.mn.dameinong.R;
import com.mn.dameinong.alertdialog.DialogManager;
import com.mn.dameinong.utils.FileUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

public class FinanceServiceDetailActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.iv_photo_url1)
	private ImageView ivPhotoUrl1;
	@ViewInject(R.id.iv_photo_url2)
	private ImageView ivPhotoUrl2;
	@ViewInject(R.id.backBtn)
	private ImageView mBackBtn;
	@ViewInject(R.id.fs_name_et_id)
	private TextView fsNameEtId;
	@ViewInject(R.id.fs_user_mobile_et_id)
	private TextView fsUserMobileEtId;
	@ViewInject(R.id.fs_loan_propose_et_id)
	private TextView fsLoanProposeEtId;
	@ViewInject(R.id.fs_loan_amount_et_id)
	private TextView fsLoanAmountEtId;
	@ViewInject(R.id.fs_loan_status_et_id)
	private TextView fsLoanStatusEtId;
	@ViewInject(R.id.fs_notpass_reason_ll_id)
	private LinearLayout fsNotpassReasonLlId;
	@ViewInject(R.id.fs_notpass_reason_et_id)
	private TextView fsNotpassReasonEtId;
	@ViewInject(R.id.topTitle)
	private TextView mTopTitle;
	@ViewInject(R.id.fs_user_address_et_id)
	private TextView fsUserAddressEtId;
	@ViewInject(R.id.fs_use_of_date_et_id)
	private TextView fsUseOfDateEtId;
	@ViewInject(R.id.topRightBtn)
	private TextView mTopRightBtn;
	private FinanceServiceBean financeServiceBean;

	private String LOANSTATUS0 = "待审核";
	private String LOANSTATUS1 = "已通过";
	private String LOANSTATUS2 = "已完成";
	private String LOANSTATUS3 = "未通过";
	/**
	 * Intent extra key shared with FinanceServiceActivity, which puts the tapped bean under it.
	 */
	public static final String FINANCESERVICE_DETAIL = "financeServiceDetail";
	private Context mContext;
	private Dialog progressDialog;

	/**
	 * Universal Image Loader's shared instance, passed to FileUtil.progressImage for both photos.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fs_detail);
		ViewUtils.inject(this);
		mContext = this;

		initView();
		initData();
		initListener();
	}

	private void initData() {
		financeServiceBean = (FinanceServiceBean) getIntent().getParcelableExtra(FINANCESERVICE_DETAIL);
		// Without the extra, no field is set, no image loads and no dialog is created.
		if (financeServiceBean != null) {
			// One dialog is passed to both image loads.
			progressDialog = DialogManager.getInstance(this).createProgressDialog("正在加载数据...");

			fsNameEtId.setText(financeServiceBean.getUsername());
			fsUserMobileEtId.setText(financeServiceBean.getUser_mobile());
			fsLoanProposeEtId.setText(financeServiceBean.getLoan_propose());
			// The amount is an object shown through toString, the same way the list row shows it.
			fsLoanAmountEtId.setText(financeServiceBean.getLoan_amount().toString());
			fsNotpassReasonEtId.setText(financeServiceBean.getNotpass_reason());

			String useOfDate = financeServiceBean.getUse_of_date();
			// Keeps the text before the first space, so a date followed by a time shows only the
			// date; text with no space is kept whole.
			if (useOfDate != null) {
				useOfDate = useOfDate.split(" ")[0];
			}
			fsUseOfDateEtId.setText(useOfDate);

			int loanStatus = financeServiceBean.getLoan_status();
			// Status 0 and 3 also reveal the edit button, and status 3 alone reveals the not-pass
			// reason row, whose text was set above for every status.
			if (loanStatus == 0) {
				fsLoanStatusEtId.setText(LOANSTATUS0);
				fsLoanStatusEtId.setTextColor(mContext.getResources().getColor(R.color.fs_status0));
				mTopRightBtn.setText("编辑");
				mTopRightBtn.setVisibility(View.VISIBLE);
			} else if (loanStatus == 1) {
				fsLoanStatusEtId.setText(LOANSTATUS1);
				fsLoanStatusEtId.setTextColor(mContext.getResources().getColor(R.color.fs_status1));
			} else if (loanStatus == 2) {
				fsLoanStatusEtId.setText(LOANSTATUS2);
				fsLoanStatusEtId.setTextColor(mContext.getResources().getColor(R.color.fs_status2));
			} else if (loanStatus == 3) {
				fsLoanStatusEtId.setText(LOANSTATUS3);
				fsLoanStatusEtId.setTextColor(mContext.getResources().getColor(R.color.fs_status3));
				mTopRightBtn.setText("编辑");
				mTopRightBtn.setVisibility(View.VISIBLE);
				fsNotpassReasonLlId.setVisibility(View.VISIBLE);
			}
			fsUserAddressEtId.setText(financeServiceBean.getUser_address());

			// Each photo loads only if its URL is present, with FSIMAGEPATH as the folder
			// argument.
			if (financeServiceBean.getId_front_img() != null) {
				FileUtil.progressImage(FinanceServiceConstant.FSIMAGEPATH, financeServiceBean.getId_front_img(), ivPhotoUrl1, progressDialog, imageLoader);
			}

			if (financeServiceBean.getId_back_img() != null) {
				FileUtil.progressImage(FinanceServiceConstant.FSIMAGEPATH, financeServiceBean.getId_back_img(), ivPhotoUrl2, progressDialog, imageLoader);
			}
		}
	}

	private void initView() {
		mTopTitle.setText("用户贷款详情");
	}

	private void initListener() {
		mBackBtn.setOnClickListener(this);
		ivPhotoUrl1.setOnClickListener(this);
		ivPhotoUrl2.setOnClickListener(this);
		mTopRightBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_photo_url1:
			// The viewer gets the same URL used for the thumbnail, plus a fixed title.
			Intent intent = new Intent(this, ImageActivity.class);
			intent.putExtra(ImageActivity.IMAGEURL, financeServiceBean.getId_front_img());
			intent.putExtra(ImageActivity.TOPTITLE, "身份证正面照片");
			startActivity(intent);
			break;
		case R.id.iv_photo_url2:
			Intent intent2 = new Intent(this, ImageActivity.class);
			intent2.putExtra(ImageActivity.IMAGEURL, financeServiceBean.getId_back_img());
			intent2.putExtra(ImageActivity.TOPTITLE, "身份证反面照片");
			startActivity(intent2);
			break;
		case R.id.backBtn:
			finish();
			break;
		case R.id.topRightBtn:
			// Passes the whole bean under the edit screen's own extra key.
			Intent intent3 = new Intent(this, FinanceServiceInfoEditActivity.class);
			intent3.putExtra(FinanceServiceInfoEditActivity.FINANCESERVICE_INFOEDIT, financeServiceBean);
			startActivity(intent3);
			break;
		default:
			break;
		}
	}

}
