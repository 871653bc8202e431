/*
 * Edits an existing loan application: the screen is filled from a FinanceServiceBean passed in the
 * intent, and the user changes the text fields, a date and two ID-card photos. Submitting first
 * uploads each photo, collects the returned server paths in picpathlist, then posts all fields in
 * one update request. The photos live in the static mDataList, which the grid adapter shows and
 * which is handed to the zoom screen. The list is also saved as JSON in shared preferences on
 * pause, so the draft survives recreation and new intents. The draft is cleared on a fresh start,
 * on back and after a successful update.
 */
package com.mn.dameinong.financeservice;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.mn.dameinong.AppApplication;
import com.mn.dameinong.BaseActivity;
import com.mn.dameinong.R;
import com.mn.dameinong.alertdialog.DialogManager;
import com.mn.dameinong.net.AllHttpMethod;
import com.mn.dameinong.net.OnHttpCallBack;
import com.mn.dameinong.net.TemporaryAllHttpMethod;
import com.mn.dameinong.utils.BitmapHelp;
import com.mn.dameinong.utils.ModelPopup;
import com.mn.dameinong.utils.PreferencesUtil;
import com.mn.dameinong.utils.ToastUtils;
import com.mn.dameinong.widget.photopicker.ImageBucketChooseActivity;
import com.mn.dameinong.widget.photopicker.ImageItem;
import com.mn.dameinong.widget.photopicker.ImagePublishFsAdapter;
import com.mn.dameinong.widget.photopicker.ImageZoomActivity;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 金融服务：编辑贷款信息
 * 
 * @className FinanceServiceInfoEditActivity
 * @package com.mn.dameinong.financeservice
 */
public class FinanceServiceInfoEditActivity extends BaseActivity implements
		View.OnClickListener, ModelPopup.OnDialogListener {
	@ViewInject(R.id.topTitle)
	private TextView mTopTitle;
	@ViewInject(R.id.backBtn)
	private ImageView mBackBtn;
	/**
	 * Formats the picked date as year-month-day text; addInfo appends a time part before sending.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private Calendar startCalendar;
	@ViewInject(R.id.fs_submit_loan_id)
	private Button fsSubmitLoanId;
	@ViewInject(R.id.fs_name_et_id)
	private EditText fsNameEtId;
	@ViewInject(R.id.fs_user_mobile_et_id)
	private EditText fsUserMobileEtId;
	@ViewInject(R.id.fs_loan_propose_et_id)
	private EditText fsLoanProposeEtId;
	@ViewInject(R.id.fs_loan_amount_et_id)
	private EditText fsLoanAmountEtId;
	@ViewInject(R.id.fs_use_of_date_et_id)
	private TextView fsUseOfDateEtId;
	@ViewInject(R.id.fs_user_address_et_id)
	private EditText fsUserAddressEtId;
	@ViewInject(R.id.id_img_gv_id)
	private GridView idImgGvId;
	private ImagePublishFsAdapter idImgAdapter;
	private ModelPopup mPopup;
	private Context context;
	private final static int TAKE_PICTURE = 0;
	public static final String FINANCESERVICE_INFOEDIT = "financeService_info_edit";
	private Dialog progressDialog;
	private List<String> picpathlist = new ArrayList<String>();
	private FinanceServiceBean financeServiceBean = null;
	private String PicPath = null;
	private Dialog Dialog;
	/**
	 * Static so the id and reject reason loaded in initData are still there when addInfo builds
	 * the request; each bean load overwrites them.
	 */
	public static int fsId = 0;
	public static String fsNotpassReason = null;
	/* 返回结果code */
	public static final int ADD_RESULT = 290;

	/**
	 * Static and public, so the image list outlives this instance; getTempFromPref replaces the
	 * list object rather than its contents.
	 */
	public static List<ImageItem> mDataList = new ArrayList<ImageItem>();
	/**
	 * Path of the file the camera is asked to write; set in takePhoto and read back in
	 * onActivityResult.
	 */
	private String path = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fs_info_edit);
		ViewUtils.inject(this);
		context = this;
		mPopup = new ModelPopup(this, this);
		// Clears the list and the saved draft before initData, so a fresh edit never inherits
		// images from an earlier session; a recreated screen restores its saved draft.
		if (savedInstanceState == null) {
			removeTempFromPref();
		}
		initView();
		initData();
		initHandler();
		initListener();
	}

	private void initView() {// 初始化界面
		mTopTitle.setText("编辑贷款信息");
	}

	private void initData() {// 初始化数据
		// Order matters: the bean's images are added first, then a saved draft, if any, replaces
		// the whole list, then images passed in the "image_list" extra are appended.
		financeServiceBean = (FinanceServiceBean) getIntent()
				.getParcelableExtra(FINANCESERVICE_INFOEDIT);
		if (financeServiceBean != null) {
			fsId = financeServiceBean.getId();
			fsNotpassReason = financeServiceBean.getNotpass_reason();
			fsNameEtId.setText(financeServiceBean.getUsername());
			fsUserMobileEtId.setText(financeServiceBean.getUser_mobile());
			fsLoanProposeEtId.setText(financeServiceBean.getLoan_propose());
			fsLoanAmountEtId.setText(financeServiceBean.getLoan_amount()
					.toString());
			String useOfDate = financeServiceBean.getUse_of_date();
			if (useOfDate != null) {
				// Keeps only the text before the first space, dropping a time part so the field
				// matches the picker's format.
				useOfDate = useOfDate.split(" ")[0];
			}
			fsUseOfDateEtId.setText(useOfDate);
			fsUserAddressEtId.setText(financeServiceBean.getUser_address());
			// The bean's image names become local items, front first, so that index 0 is the front
			// and index 1 the back for the upload.
			ImageItem imageItem1 = createImageItem(
					financeServiceBean.getId_front_img(), "id_front_image_");
			mDataList.add(imageItem1);
			ImageItem imageItem2 = createImageItem(
					financeServiceBean.getId_back_img(), "id_back_image_");
			mDataList.add(imageItem2);
		}
		getTempFromPref();
		List<ImageItem> incomingDataList = (List<ImageItem>) getIntent()
				.getSerializableExtra("image_list");
		if (incomingDataList != null) {
			mDataList.addAll(incomingDataList);
		}
		idImgAdapter = new ImagePublishFsAdapter(this, mDataList);
		idImgGvId.setAdapter(idImgAdapter);
	}

	private void initHandler() {// 初始化事件
		idImgGvId.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// Replaces the adapter set in initData with a new one over the same list.
		idImgAdapter = new ImagePublishFsAdapter(this, mDataList);
		idImgGvId.setAdapter(idImgAdapter);
		idImgGvId.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// A position equal to the list size is one past the last image, the slot that
				// opens the photo-source popup; any other position opens the zoom screen at that
				// image.
				if (position == getIdDataSize()) {

					mPopup.showAtLocation(idImgGvId, Gravity.BOTTOM, 0, 0);

				} else {
					Intent intent = new Intent(context, ImageZoomActivity.class);
					intent.putExtra("tag", "FsEditIdImg");
					intent.putExtra("image_list",
							(Serializable) FinanceServiceInfoEditActivity.mDataList);
					intent.putExtra("current_img_position", position);
					startActivity(intent);
				}
			}
		});
	}

	private int getIdDataSize() {
		return mDataList == null ? 0 : mDataList.size();
	}

	private void initListener() {// 初始化点击事件
		mBackBtn.setOnClickListener(this);
		fsUseOfDateEtId.setOnClickListener(this);
		fsSubmitLoanId.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fs_submit_loan_id:
			// Paths for both images mean they were uploaded, so a retry submits without uploading
			// again.
			if (picpathlist.size() > 1) {// 正反面都有路径说明图片已上传,直接提交
				if (checkAddInfo()) {
					addInfo();// 发送提交
				}
			} else {
				if (checkAddInfo()) {
					uploadPic();// 上传图片
				}
			}
			break;
		case R.id.fs_use_of_date_et_id:
			// The picker opens on today's date; the chosen date is written back to the field in
			// yyyy-MM-dd form.
			startCalendar = Calendar.getInstance();
			DatePickerDialog dialog = new DatePickerDialog(this,
					new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							startCalendar.set(year, monthOfYear, dayOfMonth);
							fsUseOfDateEtId.setText(dateFormat
									.format(startCalendar.getTime()));
						}
					}, startCalendar.get(Calendar.YEAR),
					startCalendar.get(Calendar.MONTH),
					startCalendar.get(Calendar.DAY_OF_MONTH));
			dialog.show();
			break;
		case R.id.backBtn:
			// Clearing the draft first means the next fresh open does not show these images.
			removeTempFromPref();
			finish();
			break;
		default:
			break;
		}
	}

	private void addInfo() {// 提交发送数据
		String name = fsNameEtId.getText().toString().trim();
		String userMobile = fsUserMobileEtId.getText().toString().trim();
		String loanPropose = fsLoanProposeEtId.getText().toString().trim();
		String loanAmount = fsLoanAmountEtId.getText().toString().trim();
		// A fixed time suffix is added, so a picked day is sent as the day followed by "
		// 00:00:00:00".
		String useOfDate = fsUseOfDateEtId.getText().toString().trim()
				+ " 00:00:00:00";
		String userAddress = fsUserAddressEtId.getText().toString().trim();
		HashMap<String, String> map = new HashMap<String, String>();
		// User and area ids come from preferences, not from the bean, and loan_status is reset to
		// "0" on every edit.
		map.put("id", String.valueOf(fsId));
		map.put("mobile_users_id", PreferencesUtil.getString(
				AppApplication.getApp(), "user_id"));
		map.put("area_id", PreferencesUtil.getString(AppApplication.getApp(),
				"area_id"));
		map.put("username", name);
		map.put("user_mobile", userMobile);
		map.put("user_address", userAddress);
		map.put("loan_amount", loanAmount);
		map.put("loan_propose", loanPropose);
		map.put("use_of_date", useOfDate);
		map.put("loan_status", "0");
		map.put("notpass_reason", fsNotpassReason);
		// Index 0 is the front and index 1 the back, in the order of the images;
		// fewer than two entries throws.
		String idFrontImg = picpathlist.get(0);
		map.put("id_front_img", idFrontImg);
		String idBackImg = picpathlist.get(1);
		map.put("id_back_img", idBackImg);
		progressDialog = DialogManager.getInstance(this).createProgressDialog(
				"正在提交数据...");
		// The progress dialog is dismissed on both success and failure; a JSON parse error after
		// success only prints the stack trace.
		AllHttpMethod.updateFinanceService(map, new OnHttpCallBack() {
			@Override
			public void onSuccess(String response) {
				progressDialog.dismiss();
				JSONObject obj;
				try {
					obj = new JSONObject(response);
					// Only a "code" of "200" counts as success; any other code shows the
					// response's "data" text as the message.
					if (obj.getString("code").equals("200")) {
						ToastUtils.showToast("修改成功");
						Intent intent = new Intent(
								FinanceServiceInfoEditActivity.this,
								FinanceServiceActivity.class);
						// The result code is set, and the list screen is started anew in place of
						// the old one, closing this screen and the ones above the list.
						setResult(ADD_RESULT, intent);
						removeTempFromPref();
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					} else {
						ToastUtils.showToast(obj.getString("data"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFail(String fail) {
				progressDialog.dismiss();
				Toast.makeText(context, "提交数据失败,请重新提交!", Toast.LENGTH_SHORT)
						.show();
			}
		});
	}

	public void uploadPic() {// 发送图片
		// At least two photos are needed; checkAddInfo does not look at images, so this is the
		// only image check on the upload path.
		if (mDataList.size() < 2) {// 需要身份证正反面两张照片
			ToastUtils.showToast("请选择身份证正反面照片");
		} else {
			Dialog = DialogManager.getInstance(this).createProgressDialog(
					"正在上传图片...");
			// One upload per image runs in parallel; submission fires only when the response count
			// equals the list size. Paths left from a failed round are dropped first.
			picpathlist.clear();
			for (int i = 0; i < mDataList.size(); i++) {
				final int index = i;
				// PicPath is a field that is overwritten on each pass; each image file is
				// compressed by BitmapHelp before its upload starts.
				PicPath = mDataList.get(i).sourcePath;
				BitmapHelp.zipImage(PicPath);// 进行图片的压缩
				TemporaryAllHttpMethod.uploadpic(PicPath,
						new OnHttpCallBack() {
							@Override
							public void onSuccess(String response) {
								// Math.min keeps the insert in range whatever order the responses
								// arrive in. If image 1 answers first into an empty list, it goes
								// to 0; image 0 then inserts at 0 and pushes it to 1. If image 0
								// answers first, image 1 lands at min(1,1)=1. Either way the front
								// ends at index 0.
								picpathlist.add(Math.min(index, picpathlist.size()), response);// 按图片顺序：第0张正面，第1张反面
								// Only the response that brings the count up to the list size
								// triggers submission; with three images, three paths are needed,
								// though addInfo reads only the first two.
								if (picpathlist.size() == mDataList.size()) {
									addInfo();// 发送提交
									Dialog.dismiss();
								}
							}

							@Override
							public void onFail(String fail) {
								Toast.makeText(context, "图片上传失败请重新提交",
										Toast.LENGTH_SHORT).show();
								// Paths from images that already succeeded are dropped as well, so
								// the next submit uploads every image again.
								picpathlist.clear();
								Dialog.dismiss();
							}
						});
			}
		}
	}

	public boolean checkAddInfo() {// 验证
		// Fields are checked in screen order and only the first empty one is reported; the result
		// is true only when all six have text after trimming.
		boolean flag = false;
		String name = fsNameEtId.getText().toString().trim();
		String userMobile = fsUserMobileEtId.getText().toString().trim();
		String loanPropose = fsLoanProposeEtId.getText().toString().trim();
		String loanAmount = fsLoanAmountEtId.getText().toString().trim();
		String useOfDate = fsUseOfDateEtId.getText().toString().trim();
		String userAddress = fsUserAddressEtId.getText().toString().trim();
		if (TextUtils.isEmpty(name)) {
			Toast.makeText(context, "请填写名称!", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(userMobile)) {
			Toast.makeText(context, "请填写手机号!", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(loanPropose)) {
			Toast.makeText(context, "请填写用途!", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(loanAmount)) {
			Toast.makeText(context, "请填写金额!", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(useOfDate)) {
			Toast.makeText(context, "请选择使用时间!", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(userAddress)) {
			Toast.makeText(context, "请填写地址!", Toast.LENGTH_SHORT).show();
		} else {
			flag = true;
		}
		return flag;
	}

	/**
	 * GridView中的可用图片的空余位置
	 * 
	 * @return
	 */
	private int getAvailableSize() {
		// Free photo slots out of two: one image leaves 1, two leave 0, and a list of three gives
		// -1, which is raised to 0.
		int availSize = 2 - mDataList.size();
		if (availSize < 0) { // 防止出现负数
			availSize = 0;
		}
		return availSize;
	}

	@Override
	public void onChoosePhoto() {
		Intent intent = new Intent(this, ImageBucketChooseActivity.class);
		intent.putExtra("tag", "FsEditIdImg");
		// Passes the free slot count so the chooser can limit how many images are picked.
		intent.putExtra("can_add_image_size", getAvailableSize());
		startActivity(intent);
	}

	@Override
	public void onTakePhoto() {
		takePhoto();
	}

	@Override
	public void onCancel() {
	}

	public void takePhoto() {

		// 调用 摄像机捕获 Action
		Intent openCameraIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);

		// The file is named after the current time in milliseconds and placed in the app's image
		// folder on external storage.
		File vFile = new File(Environment.getExternalStorageDirectory()
				+ FinanceServiceConstant.FSIMAGEPATH, String.valueOf(System.currentTimeMillis())
				+ ".jpg");

		// For a new file the parent folder is created; an existing file with the same name is
		// deleted so the camera writes a fresh one.
		if (!vFile.exists()) {
			File vDirPath = vFile.getParentFile();
			vDirPath.mkdirs();
		} else {
			if (vFile.exists()) {
				vFile.delete();
			}
		}

		// 把文件地址转换成Uri格式
		path = vFile.getPath();
		Uri cameraUri = Uri.fromFile(vFile);
		// 设置系统相机拍摄照片完成后图片文件的存放地址
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
		// The request code TAKE_PICTURE routes the result to onActivityResult, which adds the
		// saved path to the list.
		startActivityForResult(openCameraIntent, TAKE_PICTURE);

	}

	private void removeTempFromPref() {
		// Empties the shared list as well as the stored draft; both are needed, since initData
		// would otherwise bring back one or the other.
		mDataList.clear();
		SharedPreferences sp = getSharedPreferences("myAppId",
				Context.MODE_PRIVATE);
		sp.edit().remove("id_pref_temp_images").commit();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Saving on every pause stores the draft before another screen, such as the camera or the
		// chooser, takes over.
		saveTempToPref();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		saveTempToPref();
	}

	private void saveTempToPref() {
		SharedPreferences sp = getSharedPreferences("myAppId",
				Context.MODE_PRIVATE);
		// The whole list is stored as one JSON array under a single key; commit writes
		// synchronously.
		String prefStr = JSON.toJSONString(mDataList);
		sp.edit().putString("id_pref_temp_images", prefStr).commit();
	}

	private void getTempFromPref() {
		SharedPreferences sp = getSharedPreferences("myAppId",
				Context.MODE_PRIVATE);
		String prefStr = sp.getString("id_pref_temp_images", null);
		// An absent or empty draft leaves the list as it is; otherwise the list object is
		// replaced, discarding any items added before this call.
		if (!TextUtils.isEmpty(prefStr)) {
			List<ImageItem> tempImages = JSON.parseArray(prefStr,
					ImageItem.class);
			mDataList = tempImages;
		}
	}

	private void notifyDataChanged() {
		idImgAdapter.notifyDataSetChanged();
	}

	/**
	 * 新Intent启动时，要对Intnet初始化
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes initData read the new extras, such as a newly passed "image_list".
		setIntent(intent);
		initData();
	}

	/**
	 * 图片的数量是动态变化的，每次恢复界面时通知GridView数据变化
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Redraws the grid so that images added while this screen was hidden, such as a camera
		// shot added in onActivityResult, show up.
		notifyDataChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case TAKE_PICTURE:
			// The shot is kept only if the camera returned OK, a path was set and fewer than two
			// images exist.
			if (mDataList.size() < 2
					&& resultCode == RESULT_OK && !TextUtils.isEmpty(path)) {
				ImageItem item = new ImageItem();
				item.sourcePath = path;
				mDataList.add(item);
			}
			break;
		}
	}

	/**
	 * 根据图片名，创建一个ImageItem
	 * 
	 * @param fileName
	 * @param imageId
	 * @return
	 */
	private ImageItem createImageItem(String fileName, String imageId) {
		ImageItem imageItem_ = new ImageItem();
		// Only the last path segment is used: "a/b/x.jpg" gives "x.jpg", an imageId of the prefix
		// plus "x.jpg", and source and thumbnail paths in the local image folder. A null name
		// throws here.
		String[] images_ = fileName.split("/");
		String image_ = images_[images_.length - 1];
		imageItem_.imageId = imageId + image_;
		imageItem_.thumbnailPath = Environment
				.getExternalStorageDirectory()
				+ FinanceServiceConstant.FSIMAGEPATH
				+ image_;
		imageItem_.sourcePath = Environment.getExternalStorageDirectory()
				+ FinanceServiceConstant.FSIMAGEPATH + image_;
		return imageItem_;
	}

}
