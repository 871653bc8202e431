/*
 * Drives the user-center screen: it fills the title, avatar, nickname and account from stored
 * preferences and routes each row tap to another activity, the avatar popup, logout or an update
 * check. Changing the avatar is a chain: the popup calls onTakePhoto or onChoosePhoto, which start
 * the camera or gallery for a result. onActivityResult sends the image to beginCrop, whose crop
 * lands in a fixed external file. handleCrop shows and uploads that file, and the returned url is
 * posted with the stored user fields. The update check posts version data and may offer a download
 * that installs a matching apk already on disk or enqueues a DownloadManager request. Fields
 * photoUri, filePath and progressDialog carry state between a call and its later callback.
 */
package com.mn.dameinong.mall.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.mn.dameinong.AppApplication;
import com.mn.dameinong.BaseFragment;
import com.mn.dameinong.R;
import com.mn.dameinong.alertdialog.DialogManager;
import com.mn.dameinong.alertdialog.DialogManager.OnClick;
import com.mn.dameinong.login.LoginActivity;
import com.mn.dameinong.login.RetrievePasswordActivity;
import com.mn.dameinong.mall.EditorGoodsReceiverActivity;
import com.mn.dameinong.mall.OrderListActivity;
import com.mn.dameinong.merchant.bean.UpdateInfo;
import com.mn.dameinong.net.AllHttpMethod;
import com.mn.dameinong.net.OnHttpCallBack;
import com.mn.dameinong.net.TemporaryAllHttpMethod;
import com.mn.dameinong.personal.activity.AboutUsActivity;
import com.mn.dameinong.personal.activity.FeedbackActivity;
import com.mn.dameinong.personal.activity.MyPointGoodsActivity;
import com.mn.dameinong.personal.activity.UpdateInfoActivity;
import com.mn.dameinong.utils.DeviceInfo;
import com.mn.dameinong.utils.GsonUtil;
import com.mn.dameinong.utils.ModelPopup;
import com.mn.dameinong.utils.ModelPopup.OnDialogListener;
import com.mn.dameinong.utils.PreferencesUtil;
import com.mn.dameinong.utils.ToastUtils;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalFragment extends BaseFragment implements OnClickListener, OnDialogListener {
	/**
	 * Request codes that onActivityResult switches on; the three values must stay distinct or one
	 * flow's result would be handled as another's.
	 */
	private static final int CUT_PHOTO = 3;
	public static final int SELECT_PIC_BY_TACK_PHOTO = 1;
	public static final int SELECT_PIC_BY_PICK_PHOTO = 2;// 这里标识请求参数
	@ViewInject(value = R.id.topTitle)
	private TextView mTextViewTitle;
	@ViewInject(value = R.id.layout_root)
	private LinearLayout mLinearRoot;
	@ViewInject(value = R.id.backBtn)
	private ImageView mImageViewBack;
	@ViewInject(value = R.id.ll_my_feedback)
	private LinearLayout mLinearFeedback;
	@ViewInject(value = R.id.ll_my_version)
	private LinearLayout mLinearVersion;
	@ViewInject(value = R.id.ll_about_us)
	private LinearLayout mLinearAboutUs;
	@ViewInject(value = R.id.ll_update_info)
	private LinearLayout mLinearUpdateInfo;
	@ViewInject(value = R.id.ll_my_point)
	private LinearLayout mLinearMyPoint;
	@ViewInject(value = R.id.ll_my_address)
	private LinearLayout mLinearMyAddress;
	@ViewInject(value = R.id.ll_my_order)
	private LinearLayout mLinearMyOrder;
	@ViewInject(value = R.id.ll_sign_out)
	private LinearLayout mLinearSignOut;
	@ViewInject(value = R.id.ll_reset_password)
	private LinearLayout mLinearRestPassword;
	@ViewInject(value = R.id.roundedImageView1)
	private ImageView mImageViewPhoto;
	@ViewInject(value = R.id.tv_nickname)
	private TextView tvNickname;
	@ViewInject(value = R.id.tv_username)
	private TextView tvUsername;
	/**
	 * Created in onCreateView with this fragment as its listener, so the popup's choices come back
	 * through onTakePhoto, onChoosePhoto and onCancel.
	 */
	private ModelPopup mPopup;
	/**
	 * Set by takePhoto and read again only when the camera result arrives, because the camera
	 * returns no image Uri in its result intent.
	 */
	private Uri photoUri;
	private String photoUrl;
	/**
	 * Written by handleCrop just before UploadPic reads it.
	 */
	private String filePath;
	/**
	 * Created in logout and dismissed in either of its callbacks.
	 */
	private Dialog progressDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_personal, container, false);
		// Must run before any listener is set, since it fills every @ViewInject field that the
		// following lines use.
		ViewUtils.inject(this,view);
		mLinearAboutUs.setOnClickListener(this);
		mLinearFeedback.setOnClickListener(this);
		mLinearMyAddress.setOnClickListener(this);
		mLinearMyOrder.setOnClickListener(this);
		mLinearMyPoint.setOnClickListener(this);
		mLinearRestPassword.setOnClickListener(this);
		mLinearSignOut.setOnClickListener(this);
		mLinearUpdateInfo.setOnClickListener(this);
		mLinearVersion.setOnClickListener(this);
		mTextViewTitle.setText("用户中心");
		mImageViewBack.setOnClickListener(this);
		mImageViewPhoto.setOnClickListener(this);
		// The avatar comes from the "head_url" preference.
		AppApplication.getApp().displayImage(PreferencesUtil.getString(getActivity(), "head_url"), mImageViewPhoto);
		mPopup = new ModelPopup(getActivity(), this);
		tvNickname.setText("昵称:"+PreferencesUtil.getString(getActivity(), "nickname"));
		tvUsername.setText("账号:"+PreferencesUtil.getString(getActivity(), "user_phone_num"));
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * 根据所传类跳转activity
	 */
	private void startTheActiviy(Class cla) {
		// Every plain navigation row goes through this helper, which starts the target with no
		// extras.
		Intent intent = new Intent(getActivity().getApplicationContext(), cla);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_my_feedback:
			startTheActiviy(FeedbackActivity.class);
			break;
		case R.id.ll_about_us:
			startTheActiviy(AboutUsActivity.class);
			break;
		case R.id.backBtn:
			getActivity().finish();
			break;
		case R.id.ll_update_info:
			startTheActiviy(UpdateInfoActivity.class);
			break;
		// The avatar tap slides the photo-source popup up from the bottom of the root layout.
		case R.id.roundedImageView1:
			mPopup.showAtLocation(mLinearRoot, Gravity.BOTTOM, 0, 0);
			break;
		case R.id.ll_my_order:
			startTheActiviy(OrderListActivity.class);
			break;
		case R.id.ll_my_point:
			startTheActiviy(MyPointGoodsActivity.class);
			break;
		case R.id.ll_my_address:
			startTheActiviy(EditorGoodsReceiverActivity.class);
			break;
		case R.id.ll_my_version:
			checkUpdate();
			break;
		case R.id.ll_reset_password:
			// Unlike the other rows, this one puts the caller name under "extra" so the target
			// activity receives it.
			Intent intent = new Intent();
			intent.putExtra("extra", "PersonalActivity");
			intent.setClass(getActivity(), RetrievePasswordActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_sign_out:
			// Only the first button ("退出") runs logout; the second handler is empty, so cancelling
			// just closes the dialog.
			DialogManager.getInstance(getActivity()).createDialog("提示","您确定退出吗？" , "退出", "取消", new OnClick() {
				
				@Override
				public void onClick() {
					logout();
				}
			}, new OnClick() {
				
				@Override
				public void onClick() {
				}
			});
			break;
		default:
			break;
		}
	}

	/**
	 * 退出登陆
	 */
	private void logout() {
		// The progress dialog stays up until one of the two callbacks below dismisses it.
		progressDialog = DialogManager.getInstance(getActivity()).createProgressDialog("正在退出...");
		TemporaryAllHttpMethod.logoutParam(new OnHttpCallBack() {

			@Override
			public void onSuccess(String response) {
				progressDialog.dismiss();
				try {
					JSONObject jsonObject = new JSONObject(response);
					// The session is cleared only when the response code is "200"; other codes
					// just close the dialog, and a missing "code" key throws JSONException, which
					// is caught below.
					if (jsonObject.getString("code").equals("200")) {
						// Each stored credential and role key is overwritten with null, so later
						// reads of these keys get no old login.
						PreferencesUtil.putString(AppApplication.getApp(), "user_phone_num", null);
						PreferencesUtil.putString(AppApplication.getApp(), "user_id", null);
						PreferencesUtil.putString(AppApplication.getApp(), "user_password", null);
						PreferencesUtil.putString(AppApplication.getApp(), "token", null);
						PreferencesUtil.putString(AppApplication.getApp(), "userType", null);
						PreferencesUtil.putString(AppApplication.getApp(), "is_member", null);
						// The activity stack is cleared first, and only then is the login screen
						// started.
						AppApplication.getApp().clearAllActivity();
						Intent intent = new Intent();
						intent.setClass(getActivity(), LoginActivity.class);
						startActivity(intent);
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFail(String fail) {
				progressDialog.dismiss();
				ToastUtils.showToast("数据异常,请稍后再试");
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any non-OK result, such as the user cancelling the camera, gallery or crop, is ignored
		// for all three codes.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case SELECT_PIC_BY_TACK_PHOTO:
				// The camera wrote its image to photoUri, so that stored Uri is cropped rather
				// than anything in data.
				beginCrop(photoUri);
				break;

			case SELECT_PIC_BY_PICK_PHOTO:
				// The gallery returns the picked image's Uri in the result intent.
				beginCrop(data.getData());
				break;

			case CUT_PHOTO:
				// The cropped image is read back from the fixed output file, not from the result
				// intent.
				handleCrop(data);
				break;
			}

		}
	}

	public void beginCrop(Uri uri) {
		// 调用系统的裁减的Action ： "com.android.camera.action.CROP","要裁减的图片Uri",办图片的类型
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// A 1:1 crop box scaled to a 150 by 150 output.
		intent.putExtra("aspectX", 1);// 裁减框比例
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);

		// 设置裁剪结果的输出文件
		File f = new File(Environment.getExternalStorageDirectory(), "/temporary_holder.jpg");
		try {
			f.createNewFile();
		} catch (IOException e) {
		}
		intent.putExtra("output", Uri.fromFile(f));

		// 使用startActivityForResult发起新的Activity，module完成后返回
		startActivityForResult(intent, CUT_PHOTO);
	}

	private void handleCrop(Intent result) {
		filePath = Environment.getExternalStorageDirectory() + "/temporary_holder.jpg";
		// BitmapFactory.decodeFile returns null when the file cannot be decoded, which leaves the
		// avatar view blank while the upload below still runs.
		Bitmap thumbnail = BitmapFactory.decodeFile(filePath);
		mImageViewPhoto.setImageBitmap(thumbnail);
		UploadPic();
	}

	private void UploadPic() {
		TemporaryAllHttpMethod.uploadpic(filePath, new OnHttpCallBack() {

			@Override
			public void onSuccess(String response) {
				System.out.println("图片上传路径：" + response);
				// 账户信息修改上传服务器
				photoUrl = response;
				updateUserPhoto(photoUrl);
				// The url is also kept under "merchant_photo", separate from the "head_url" key
				// read in onCreateView.
				PreferencesUtil.putString(getActivity(), "merchant_photo", photoUrl);
			}

			@Override
			public void onFail(String fail) {
				Toast.makeText(getActivity(), "上传失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 修改个人资料
	 */
	public void updateUserPhoto(String url) {
		// The profile update sends the stored id, phone number and password together with the new
		// head_url; its response is only printed and a failure is ignored.
		HashMap<String, String> map = new HashMap<String, String>();

		// 修改个人信息
		map.put("id", PreferencesUtil.getString(AppApplication.getApp(), "user_id"));
		map.put("username", PreferencesUtil.getString(AppApplication.getApp(), "user_phone_num"));
		map.put("password", PreferencesUtil.getString(AppApplication.getApp(), "user_password"));
		map.put("head_url", url);
		AllHttpMethod.updateUserPhoto(map, new OnHttpCallBack() {

			@Override
			public void onSuccess(String response) {
				System.out.println(response);
			}

			@Override
			public void onFail(String fail) {

			}
		});

	}

	/**
	 * 启动手机相机拍摄照片作为头像
	 */
	private void takePhoto() {
		// The camera path needs mounted external storage; without it only a toast is shown.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			ToastUtils.showToast("内存卡不存在");
		} else {
			try {
				// Inserting an empty row into the external image store yields a Uri that the
				// camera can write into; null means the insert failed.
				photoUri = getActivity().getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, new ContentValues());
				if (photoUri != null) {
					Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					i.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
					startActivityForResult(i, SELECT_PIC_BY_TACK_PHOTO);
				} else {
					ToastUtils.showToast("发生意外，无法写入相册");
				}
			} catch (Exception e) {
				e.printStackTrace();
				ToastUtils.showToast("发生意外，无法写入相册");
			}
		}
	}

	/**
	 * 调用手机相册
	 */
	@Override
	public void onChoosePhoto() {
		// Opens an image picker over the external image store.
		Intent choosePictureIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(choosePictureIntent, SELECT_PIC_BY_PICK_PHOTO);
	}

	@Override
	public void onTakePhoto() {
		takePhoto();
	}

	/**
	 * Nothing to do when the popup is dismissed.
	 */
	@Override
	public void onCancel() {
	}

	/**
	 * 检查新版本信息
	 */
	private void checkUpdate() {
		// The request carries platform "0", a fixed channel code, the package name as title and
		// the current version name.
		JSONObject obj = new JSONObject();
		final String version = DeviceInfo.getVersionName(AppApplication.getApp());
		try {
			obj.put("platform", "0");
			obj.put("channel_code", "dameinong");
			obj.put("title", DeviceInfo.getPackageName(AppApplication.getApp()));
			obj.put("version", version);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		AllHttpMethod.checkUpdate(obj, new OnHttpCallBack() {
			@Override
			public void onSuccess(String response) {
				try {
					JSONObject obj = new JSONObject(response);
					if (obj.getString("code").equals("200")) {
						// A null bean after parsing "data" is read as "already up to date", and a
						// toast shows the current version.
						final UpdateInfo bean = GsonUtil.json2Bean(obj.getString("data"), UpdateInfo.class);
						if (bean == null) {
							String msg = "当前版本:\"" + version + "\",已经是最新版本";
							Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
						} else {
							// 是否强制升级: 1是
							if ("1".equals(bean.getIs_enforce())) {
								DialogManager.getInstance(getActivity()).createDialog("升级提示", bean.getUpdate_info(), "确定", new OnClick() {
									@Override
									public void onClick() {
										// 当前版本不是最新,直接下载新的apk
										download(bean.getLink());
									}
								});
							} else {
								DialogManager.getInstance(getActivity()).createDialog("升级提示", bean.getUpdate_info(), "取消", "确定", null, new OnClick() {
									@Override
									public void onClick() {
										// 当前版本不是最新,直接下载新的apk
										download(bean.getLink());
									}
								});
							}
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}


			@Override
			public void onFail(String fail) {
			}
		});
	}

	/**
	 * 开始下载apk文件
	 */
	@SuppressLint("NewApi")
	private void download(String downloadUrl) {

			// Example: for "a/b/app.apk?v=2", the text after the last '/' is "app.apk?v=2", and
			// splitting on '?' leaves "app.apk".
			String filename = downloadUrl.substring(downloadUrl.lastIndexOf('/') + 1);
			filename = filename.split("[?]")[0]; //去除Get参数
			// This is the public Downloads folder that DownloadManager writes to below, so an
			// earlier finished download is found here.
			String path = Environment.getExternalStorageDirectory()+"/"+Environment.DIRECTORY_DOWNLOADS+"/"+filename;
			File file = new File(path);
			//文件存在且与当前应用包名、签名一致,直接安装
			if (file.exists() && isOwnPackageArchive(file)) {
				//安装应用
				Uri uri = Uri.fromFile(file);
				Intent installIntent = new Intent(Intent.ACTION_VIEW);
				// NEW_TASK lets the package installer start as its own task.
				installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				installIntent.setDataAndType(uri,"application/vnd.android.package-archive");
				startActivity(installIntent);
			} else {
				if (file.exists()) {
					file.delete();
				}
				int sdk = Build.VERSION.SDK_INT;
			/*小于2.3的版本直接使用系统浏览器下载*/
				if (sdk < Build.VERSION_CODES.GINGERBREAD) {
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					Uri content_url = Uri.parse(downloadUrl);
					intent.setData(content_url);
					startActivity(intent);
				}
			/*2.3及以上使用系统下载器下载,并得到下载ID*/
				else {

					try {
						// Any exception here, for example when the system download manager is
						// disabled, ends with a toast asking the user to enable it.
						DownloadManager downloadManager = (DownloadManager)getActivity().getSystemService(getActivity().DOWNLOAD_SERVICE);
						DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
						//指定允许的网络类型
						request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
						//在系统下载列表中显示该下载
						request.setVisibleInDownloadsUi(true);
						//指定下载路径
						Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).mkdir();
						request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);
						//调用系统下载
						long id = downloadManager.enqueue(request);
		                	/*将下载ID使用Preference方式存储*/
						SharedPreferences sp = getActivity().getSharedPreferences("downloadId", Activity.MODE_PRIVATE);
						SharedPreferences.Editor editor = sp.edit();
						editor.putLong("downloadId", id);
						editor.commit();

					} catch (Exception e)  {
						e.printStackTrace();
						Toast.makeText(getActivity(), "请设置手机下载管理器/下载列表为开启状态", Toast.LENGTH_SHORT).show();
					}
				}
			}

	}

	/**
	 * 判断apk文件的包名和签名是否与当前应用一致
	 */
	private boolean isOwnPackageArchive(File file) {
		// Returns false when the archive cannot be parsed, has another package name or carries no
		// signatures; it is true only when the installed app's signature array equals the
		// archive's.
		PackageManager pm = getActivity().getPackageManager();
		String ownName = getActivity().getPackageName();
		PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archive == null || !ownName.equals(archive.packageName) || archive.signatures == null || archive.signatures.length == 0) {
			return false;
		}
		try {
			PackageInfo own = pm.getPackageInfo(ownName, PackageManager.GET_SIGNATURES);
			// Arrays.equals compares the two signature arrays element by element in order, so the
			// counts and every position must match.
			return Arrays.equals(own.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
