/*
 * Presents the phone-and-password sign-in screen, keeping the login button enabled only while both
 * fields pass the format checks in RegexUtil. A successful login reply has its push tag
 * re-registered, its account fields and the entered credentials saved to preferences, and push
 * work started. The user is then sent to the home screen chosen by userType, and this screen
 * closes. A second request fills profile details into preferences once its reply arrives. The
 * register and forgot-password links open their own screens, and a cached merchant photo path,
 * when present, is loaded into the avatar view.
 */
package com.mn.dameinong.login;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.mn.dameinong.BaseActivity;
import com.mn.dameinong.R;
import com.mn.dameinong.activity.MainActivity;
import com.mn.dameinong.alertdialog.DialogManager;
import com.mn.dameinong.baidu.push.Utils;
import com.mn.dameinong.merchant.MerchantMainActivity;
import com.mn.dameinong.net.AllHttpMethod;
import com.mn.dameinong.net.OnHttpCallBack;
import com.mn.dameinong.utils.PreferencesUtil;
import com.mn.dameinong.utils.RegexUtil;
import com.mn.dameinong.utils.ToastUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener
{

	private EditText et_phone, et_password;
	private Button bt_login;
	private TextView tv_forgot_pass, tv_registration;
	/**
	 * Latest text of each field, refreshed on every keystroke by the text watchers set up in
	 * onCreate.
	 */
	private String str_phone, str_password;
	/**
	 * Validity flags for the two fields; login is enabled only when both are true, and both start
	 * false so the button stays off until each field has been edited into a valid value.
	 */
	private boolean is_phone, is_password;
    private ImageView photo;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * The default photo drawable is shown while loading, for an empty URI and on failure; decoded
     * images use RGB_565 and are cached in memory.
     */
    public DisplayImageOptions userPhoto = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.photo).showImageForEmptyUri(R.drawable.photo)
            .showImageOnFail(R.drawable.photo).cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		
		// initView must run first, because the watchers below use bt_login and the field
		// references it assigns.
		initView();

		et_phone.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				str_phone = s.toString();
				// Re-checked on each change, and the button follows the AND of both flags, so
				// making the phone invalid disables login even while the password is valid.
				is_phone = RegexUtil.checkCellPhone(str_phone);
				bt_login.setEnabled(is_phone&&is_password);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
			}
		});

		et_password.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				str_password = s.toString();
				// Same rule as the phone watcher, applied to the password field.
				is_password = RegexUtil.checkPassword(str_password);
				bt_login.setEnabled(is_phone&&is_password);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
			}
		});
	}

	private void initView()
	{
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_password = (EditText) findViewById(R.id.et_password);
		bt_login = (Button) findViewById(R.id.bt_login);
		tv_forgot_pass = (TextView) findViewById(R.id.tv_forgot_pass);
		tv_registration = (TextView) findViewById(R.id.tv_registration);
        photo = (ImageView) findViewById(R.id.photo);
		bt_login.setOnClickListener(this);
		tv_forgot_pass.setOnClickListener(this);
		tv_registration.setOnClickListener(this);
		
		// Starts disabled; only the watchers turn it on once both fields are valid.
		bt_login.setEnabled(false);

        // The stored merchant photo value is a path appended to the server base address; a null or
        // empty value skips loading and leaves the layout's image in place.
        String photoUrl = PreferencesUtil.getString(this, "merchant_photo");
        if (photoUrl != null&&photoUrl.length()>0) {
            imageLoader.displayImage("http://www.agri-shop.example:8080"+photoUrl, photo, userPhoto);
        }


	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean flag = true;

		// Only the first, non-repeated Back press is handled here, closing this screen and
		// returning true; held-key repeats and all other keys go to the default handling, whose
		// result is returned.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{
			finish();
		}
		else
		{
			flag = super.onKeyDown(keyCode, event);
		}

		return flag;
	}

	@Override
	public void onClick(View v)
	{

		switch (v.getId())
		{
			case R.id.bt_login:
				login();
				break;
			case R.id.tv_registration:// 注册
				startActivity(new Intent(this,RegisterActivity.class));
				break;
			case R.id.tv_forgot_pass:// 忘记密码
				startActivity(new Intent(this,RetrievePasswordActivity.class));
				break;
			default:
				break;
		}

	}

	
	/**
	 * Reads the raw field text rather than the cached str_ values, shows a progress dialog, stores
	 * the phone number before the request, then posts the credentials; both callbacks dismiss the
	 * dialog first.
	 */
	private void login()
	{
		String phone = et_phone.getText().toString();
		String password = et_password.getText().toString();
		mProgressDialog = DialogManager.getInstance(mActivity).createProgressDialog("正在登录");
		PreferencesUtil.putString(mApplication, "user_phone_num", phone);
		AllHttpMethod.login(phone, password, new OnHttpCallBack()
		{
			@Override
			public void onSuccess(String str)
			{
				mProgressDialog.dismiss();
				try
				{
					JSONObject resset = new JSONObject(str);
					// Only code "200" counts as success; any other code shows the reply's data
					// field as the message in a dialog.
					if (resset.getString("code").equals("200"))
					{
						JSONObject obj=resset.getJSONObject("data");
	                    List<String> arrays = new ArrayList<String>();
	                    // The reply's single tag is removed and then set again for this device
	                    // through the push service.
	                    arrays.add(obj.getString("tagName")); 
	                	PushManager.delTags(getApplicationContext(), arrays);				
                        PushManager.setTags(getApplicationContext(), arrays);
                        //userType: 1--->用户  2--->商户
						String userType=obj.getString("userType");
						String userToken=obj.getString("token");
						String userPhone=et_phone.getText().toString();
						String userId=obj.getString("mobileUserId");
						String isMember=obj.getString("isMember");
						// Each reply field is stored under its own preference key together with
						// the entered password; if data lacks any key read above, JSONException
						// skips everything after it and shows the failure toast.
						PreferencesUtil.putString(mApplication, "user_id", userId);
						PreferencesUtil.putString(mApplication, "userType", userType);
						PreferencesUtil.putString(mApplication, "token", userToken);
						PreferencesUtil.putString(mApplication, "user_phone_num", userPhone);
						PreferencesUtil.putString(mApplication, "user_password", password);
						PreferencesUtil.putString(mApplication, "is_member", isMember);
						// Push: 以apikey的方式登录，apikey存放于manifest文件中
						PushManager.startWork(getApplicationContext(), 0, Utils.getMetaValue(mApplication, "api_key"));

						// userType "1" opens MainActivity and "2" opens MerchantMainActivity; any
						// other value starts no screen, yet this screen still finishes below.
						if(userType.equals("1"))
						{
						    startActivity(new Intent(mApplication, MainActivity.class));
						}
						else if(userType.equals("2")) {
                            startActivity(new Intent(mApplication, MerchantMainActivity.class));
                        }

                        // 获取用户信息
                        AllHttpMethod.getUserInfo(new OnHttpCallBack() {
                            @Override
                            public void onSuccess(String result) {
                                System.out.println("获取用户详细信息"+result);
                                JSONObject resset = null;
                                try {
                                    resset = new JSONObject(result);
                                    // Profile fields are copied only on code 200; another code or
                                    // a parse error leaves the stored profile as it was, and
                                    // onFail does nothing.
                                    if (resset.getString("code").equals("200")) {
                                        JSONObject data = resset.getJSONObject("data");
                                        PreferencesUtil.putString(mApplication, "head_url", data.getString("head_url"));
                                        PreferencesUtil.putString(mApplication, "nickname",data.getString("nickname"));
                                        PreferencesUtil.putString(mApplication, "flow_properties",data.getString("flow_properties"));
                                        PreferencesUtil.putString(mApplication, "plants",data.getString("plants"));
                                        PreferencesUtil.putString(mApplication, "area_id",data.getString("area_id"));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFail(String e) {

                            }
                        });
						// Runs right after the profile request is posted, without waiting for its
						// reply.
						finish();
					}
					else
					{
						DialogManager.getInstance(mActivity).createDialog("提示", ""+resset.getString("data"), "确定", null);
					}
				}
				catch (JSONException e)
				{
					// A malformed reply or missing field ends here with a generic failure toast;
					// the progress dialog was already dismissed above.
					e.printStackTrace();
					ToastUtils.showToast("登录失败");
				}
			}

			@Override
			public void onFail(String e)
			{
				mProgressDialog.dismiss();
				ToastUtils.showToast("登录失败");
			}
		});
	}

}
