/*
 * Static about page that sets the title, makes the back button close the screen, and shows the
 * installed app's version name read through DeviceInfo.
 */
package com.mn.dameinong.personal.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.mn.dameinong.BaseActivity;
import com.mn.dameinong.R;
import com.mn.dameinong.utils.DeviceInfo;

/**
 * 关于我们
 */
public class AboutUsActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(R.id.backBtn)
	private ImageView mImageViewBack;
	@ViewInject(R.id.topTitle)
	private TextView mTextViewTitle;
	@ViewInject(R.id.software_version_id)
	private TextView mTextViewVersion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		ViewUtils.inject(this);
		mTextViewTitle.setText("关于我们");
		mImageViewBack.setOnClickListener(this);
		// 显示当前安装的版本号
		mTextViewVersion.setText("版本号:" + DeviceInfo.getVersionName(mApplication));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.backBtn) {
			// Only the back button is registered with this listener.
			finish();
		}
	}
}
