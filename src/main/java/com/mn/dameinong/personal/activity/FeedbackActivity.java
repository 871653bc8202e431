/*
 * Sends the user's feedback text to the server. submit trims and checks the input, shows a
 * progress dialog, and posts user_id together with the content. The callback closes the dialog. On
 * code 200 it thanks the user and finishes; otherwise the screen stays open with the text kept, so
 * the user can submit again.
 */
package com.mn.dameinong.personal.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.mn.dameinong.BaseActivity;
import com.mn.dameinong.R;
import com.mn.dameinong.alertdialog.DialogManager;
import com.mn.dameinong.net.AllHttpMethod;
import com.mn.dameinong.net.OnHttpCallBack;
import com.mn.dameinong.utils.PreferencesUtil;
import com.mn.dameinong.utils.ToastUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈（用户中心和商家个人页都从这里提交）
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(R.id.backBtn)
	private ImageView mImageViewBack;
	@ViewInject(R.id.topTitle)
	private TextView mTextViewTitle;
	@ViewInject(R.id.edittext_feed_back)
	private EditText mEditTextFeedback;
	@ViewInject(R.id.button_submit)
	private Button mButtonSubmit;
	private Dialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feed_back);
		ViewUtils.inject(this);
		mTextViewTitle.setText("意见反馈");
		mImageViewBack.setOnClickListener(this);
		mButtonSubmit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			finish();
			break;
		case R.id.button_submit:
			submit();
			break;
		default:
			break;
		}
	}

	/**
	 * 提交反馈内容
	 */
	private void submit() {
		// Trimming first means text made only of spaces counts as empty and is not sent.
		String content = mEditTextFeedback.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			ToastUtils.showToast("请输入反馈内容");
			return;
		}
		HashMap<String, String> map = new HashMap<String, String>();
		// user_id comes from the login stored in preferences.
		map.put("user_id", PreferencesUtil.getString(mApplication, "user_id"));
		map.put("content", content);
		// The dialog is created right before the call so that both callbacks can dismiss it.
		progressDialog = DialogManager.getInstance(mActivity).createProgressDialog("正在提交...");
		AllHttpMethod.addFeedback(map, new OnHttpCallBack() {
			@Override
			public void onSuccess(String response) {
				progressDialog.dismiss();
				try {
					JSONObject obj = new JSONObject(response);
					if (obj.getString("code").equals("200")) {
						ToastUtils.showToast("提交成功,感谢您的反馈");
						// The screen closes only after a confirmed 200 code.
						finish();
					} else {
						ToastUtils.showToast("提交失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A reply that cannot be parsed is reported the same way as a rejected
					// submission.
					ToastUtils.showToast("提交失败");
				}
			}

			@Override
			public void onFail(String fail) {
				progressDialog.dismiss();
				ToastUtils.showToast("数据异常,请稍后再试");
			}
		});
	}
}
