/*
 * Shows one loan image enlarged. The URL and title come from intent extras, and a progress dialog
 * is created. FileUtil.progressImage is then given the app's image folder, the URL, the view, the
 * dialog and the shared ImageLoader to display it. The back button closes the screen.
 */
package com.mn.dameinong.financeservice;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.mn.dameinong.R;
import com.mn.dameinong.alertdialog.DialogManager;
import com.mn.dameinong.utils.FileUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 金融服务：放大图片
 * 
 * @className ImageActivity
 * @package com.mn.dameinong.financeservice
 */
public class ImageActivity extends Activity implements View.OnClickListener {
	@ViewInject(R.id.topTitle)
	private TextView mTopTitle;
	@ViewInject(R.id.backBtn)
	private ImageView mBackBtn;
	@ViewInject(R.id.iv_photo_url)
	private ImageView ivPhotoUrl;
	private Context context;
	private Dialog progressDialog;
	DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	public static final String IMAGEURL = "imageUrl";
	public static final String TOPTITLE = "topTitle";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image);
		ViewUtils.inject(this);
		context = this;
		initView();
		initListener();
	}

	private void initListener() {
		mBackBtn.setOnClickListener(this);
	}

	private void initView() {
		String imageUrl = getIntent().getStringExtra(IMAGEURL);
		String topTitle = getIntent().getStringExtra(TOPTITLE);
		// Callers supply the title and URL under the TOPTITLE and IMAGEURL keys; getStringExtra
		// gives null for a missing key.
		mTopTitle.setText(topTitle);
		progressDialog = DialogManager.getInstance(this).createProgressDialog(
				"正在加载数据...");
		// The dialog is handed to progressImage rather than dismissed here.
		FileUtil.progressImage(FinanceServiceConstant.FSIMAGEPATH,imageUrl, ivPhotoUrl, progressDialog,
				imageLoader);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			finish();
			break;
		default:
			break;
		}
	}
}
