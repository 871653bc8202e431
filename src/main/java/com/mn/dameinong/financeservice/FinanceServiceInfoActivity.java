/*
 * Collects a loan application form and two identity-card photos, uploads the photos, then posts
 * the form together with the server paths the uploads return. The photos live in the static
 * mDataList, which the grid adapter shows. It is written to shared preferences on pause and on
 * state save, and read back in initData, so a recreated screen or a new intent keeps the chosen
 * photos. Submitting runs checkAddInfo, then uploadPic, whose uploads fill picpathlist and call
 * addInfo once every photo has returned. addInfo reads two entries from that list and, on a 200
 * reply, clears the stored photos and starts FinanceServiceActivity.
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
 * Listens for clicks on back, the date field and submit, and for the popup's gallery, camera and
 * cancel choices.
 */
public class FinanceServiceInfoActivity extends BaseActivity implements
		View.OnClickListener, ModelPopup.OnDialogListener {

	private Context context;

	/**
	 * Progress dialog shown while photos upload. It is dismissed when the last upload succeeds or
	 * on any upload failure. The field's name is the same as the type it holds.
	 */
	private Dialog Dialog;
	private EditText fsNameEtId;
	private EditText fsUserMobileEtId;
	private EditText fsLoanProposeEtId;
	private EditText fsLoanAmountEtId;
	private TextView fsUseOfDateEtId;
	private EditText fsUserAddressEtId;
	private ImageView mBackBtn;
	private Button fsSubmitLoanId;
	private GridView idImgGvId;
	private Calendar startCalendar;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Progress dialog for the form post in addInfo, dismissed in both callbacks.
	 */
	private Dialog progressDialog;
	/**
	 * Server paths returned by the uploads, kept in photo order. It is emptied at the start of
	 * each upload round and on any upload failure.
	 */
	private List<String> picpathlist = new ArrayList<String>();
	// 添加成功时返回的结果码
	public static final int ADD_RESULT = 290;
	// 当前上传图片的路径
	private String PicPath = null;
	// 调用相机
	private static final int TAKE_PICTURE = 0;
	// 调用相机的时候用于存储拍出来的照片的地址
	private String path = "";
	// 得到弹窗定义的对象
	private ModelPopup mPopup;

	/**
	 * Built in initData and again in initHandler, each time over the current mDataList.
	 * notifyDataChanged refreshes it on resume.
	 */
	private ImagePublishFsAdapter idImgAdapter;

	/**
	 * Static, so every instance and the picker screens share one list. removeTempFromPref clears
	 * it on a fresh create and on back, so photos from an earlier session do not carry over.
	 */
	public static List<ImageItem> mDataList = new ArrayList<ImageItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fs_info);
		context = this;
		// 弹窗的Listener
		mPopup = new ModelPopup(this, this);

		// Clears both the static list and the stored copy before initData runs. A fresh screen
		// therefore starts with no photos unless some arrive in the intent extra; a recreated one
		// restores the photos it saved.
		if (savedInstanceState == null) {
			removeTempFromPref();
		}
		initView();
		initData();
		initHandler(); // must after initData()
		initListener();
	}

	private void initView() {
		fsNameEtId = (EditText) findViewById(R.id.fs_name_et_id);
		fsUserMobileEtId = (EditText) findViewById(R.id.fs_user_mobile_et_id);
		fsLoanProposeEtId = (EditText) findViewById(R.id.fs_loan_propose_et_id);
		fsLoanAmountEtId = (EditText) findViewById(R.id.fs_loan_amount_et_id);
		fsUseOfDateEtId = (TextView) findViewById(R.id.fs_use_of_date_et_id);
		fsUserAddressEtId = (EditText) findViewById(R.id.fs_user_address_et_id);
		mBackBtn = (ImageView) findViewById(R.id.backBtn);
		fsSubmitLoanId = (Button) findViewById(R.id.fs_submit_loan_id);
		idImgGvId = (GridView) findViewById(R.id.id_img_gv_id);
	}

	private void initData() {
		// Restores the saved photos first, which may replace the mDataList reference, so the
		// adapter below must be built after this. Photos in the image_list extra are then
		// appended; for example, one saved photo plus one incoming photo gives two.
		getTempFromPref();
		@SuppressWarnings("unchecked")
		List<ImageItem> incomingDataList = (List<ImageItem>) getIntent()
				.getSerializableExtra("image_list");
		if (incomingDataList != null) {
			mDataList.addAll(incomingDataList);
		}
		idImgAdapter = new ImagePublishFsAdapter(this, mDataList);
		idImgGvId.setAdapter(idImgAdapter);
		}

	private void initHandler() {
		// The transparent selector hides the pressed highlight. The adapter built here replaces
		// the one set in initData, over the same list.
		idImgGvId.setSelector(new ColorDrawable(Color.TRANSPARENT));
		idImgAdapter = new ImagePublishFsAdapter(this, mDataList);
		idImgGvId.setAdapter(idImgAdapter);
		idImgGvId.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A cell whose index equals the photo count, one past the last photo, opens the
				// gallery/camera popup. Any lower index opens the zoom screen at that photo, with
				// the whole list passed as an extra.
				if (position == getIdDataSize()) {// 添加动态图片

					mPopup.showAtLocation(idImgGvId, Gravity.BOTTOM, 0, 0);

				} else {
					Intent intent = new Intent(context,
							ImageZoomActivity.class);
					intent.putExtra("tag", "FsIdImg");
					intent.putExtra("image_list",
							(Serializable) mDataList);
					intent.putExtra("current_img_position", position);
					startActivity(intent);
				}
			}
		});
		
	}

	/**
	 * Photo count that treats a null list as 0. It is used to tell the add cell apart from a photo
	 * cell.
	 */
	private int getIdDataSize() {
		return mDataList == null ? 0 : mDataList.size();
	}

	private void initListener() {
		this.mBackBtn.setOnClickListener(this);
		this.fsUseOfDateEtId.setOnClickListener(this);
		this.fsSubmitLoanId.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 提交贷款申请
		case R.id.fs_submit_loan_id:
			// Once both photos are uploaded, picpathlist holds their server paths, so a resubmit
			// skips the upload and sends the form directly. Otherwise it validates, then uploads,
			// and the upload calls addInfo itself.
			if(picpathlist.size()>1){
			if (checkAddInfo() == true) {
				addInfo();
			}
			}else{
			if (checkAddInfo() == true) {
				uploadPic();
			}
			}
			break;
		// 使用获取日期
		case R.id.fs_use_of_date_et_id:
			// A new Calendar on each click, so the picker opens on the current day rather than on
			// the last chosen one.
			startCalendar = Calendar.getInstance();
			DatePickerDialog dialog = new DatePickerDialog(this,
					new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							// monthOfYear is zero-based, as Calendar.set expects, so it is passed
							// through unchanged. The field then shows the date in yyyy-MM-dd form.
							startCalendar.set(year, monthOfYear, dayOfMonth);
							fsUseOfDateEtId.setText(dateFormat
									.format(startCalendar.getTime()));
						}
					}, startCalendar.get(Calendar.YEAR),
					startCalendar.get(Calendar.MONTH),
					startCalendar.get(Calendar.DAY_OF_MONTH));
			dialog.show();
			break;

		// 返回
		case R.id.backBtn:
			// Clears the photos in memory and in preferences before finishing. The onPause that
			// follows then stores an empty list.
			removeTempFromPref();
			finish();
			break;
		}
	}

	// 添加金融服务
	private void addInfo() {
		// Reads the same fields checkAddInfo validated, trimming them again.
		String name = fsNameEtId.getText().toString().trim();
		String userMobile = fsUserMobileEtId.getText().toString().trim();
		String loanPropose = fsLoanProposeEtId.getText().toString().trim();
		String loanAmount = fsLoanAmountEtId.getText().toString().trim();
	

		// A fixed time suffix is appended to the picked date, so the field's yyyy-MM-dd text is
		// sent followed by 00:00:00:00.
		String useOfDate = fsUseOfDateEtId.getText().toString().trim()
				+ " 00:00:00:00";
		String userAddress = fsUserAddressEtId.getText().toString().trim();
		

		HashMap<String, String> map = new HashMap<String, String>();
		// The user and area ids come from stored preferences, not from the form.
		map.put("mobile_users_id",
				PreferencesUtil.getString(AppApplication.getApp(), "user_id"));
		map.put("area_id", PreferencesUtil.getString(AppApplication.getApp(),
				"area_id"));
		map.put("username", name);
		map.put("user_mobile", userMobile);
		map.put("user_address", userAddress);
		map.put("loan_amount", loanAmount);
		map.put("loan_propose", loanPropose);
		map.put("use_of_date", useOfDate);
		// Index 0 is sent as the front image and index 1 as the back image. Both come from
		// picpathlist, which holds entries in the order of the photos. Fewer than
		// two entries would throw here.
		String idFrontImg = picpathlist.get(0);
		map.put("id_front_img", idFrontImg);//身份证正面
		String idBackImg = picpathlist.get(1);
		map.put("id_back_img", idBackImg);//身份证背面
		progressDialog = DialogManager.getInstance(this).createProgressDialog(
				"正在添加数据...");
		AllHttpMethod.addFinanceService(map, new OnHttpCallBack() {
			@Override
			public void onSuccess(String response) {
				// Dismissed before parsing, so the dialog closes even when the reply is not valid
				// JSON.
				progressDialog.dismiss();
				JSONObject obj;
				try {
					obj = new JSONObject(response);
					// Success means a code field equal to the string 200. Any other code shows the
					// data field as the message. A JSON error is only printed, and the form stays
					// as it is.
					if (obj.getString("code").equals("200")) {
						ToastUtils.showToast("贷款申请添加成功");
						Intent intent = new Intent(context,
								FinanceServiceActivity.class);
						setResult(ADD_RESULT, intent);
						// The stored photos are cleared so that the next time this screen opens it
						// starts empty.
						removeTempFromPref();
						// FLAG_ACTIVITY_CLEAR_TOP brings back an existing FinanceServiceActivity
						// and closes the activities above it in the task. This screen is not
						// finished directly here.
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
				Toast.makeText(context, "提交数据失败,请重新提交!",
						Toast.LENGTH_SHORT).show();
			}
		});

	}

	/**
	 * 正反面上传
	 */
	public void uploadPic() {
		// The two-photo minimum matches the two entries addInfo reads from picpathlist.
		if (mDataList.size() < 2) {//如果正反面照片不全则提示
			ToastUtils.showToast("请选择身份证正反面照片");
		} else {
			Dialog = DialogManager.getInstance(this).createProgressDialog(
					"正在上传图片...");
			// One upload per photo, all started without waiting. Each success appends a server
			// path. When the count matches the number of photos, the form is submitted exactly
			// once. Any failure empties picpathlist, and the next submit starts it over and uploads
			// all photos again.
			picpathlist.clear();
			for (int i = 0; i < mDataList.size(); i++) {
				final int index = i;
				// PicPath is overwritten on each pass. Each callback relies on its captured index,
				// not on this field.
				PicPath = mDataList.get(i).sourcePath;

				// Applied to the file at the source path before that path is uploaded.
				BitmapHelp.zipImage(PicPath);
				// 上传图片
				TemporaryAllHttpMethod.uploadpic(PicPath, new OnHttpCallBack() {
					@Override
					public void onSuccess(String response) {

						// Math.min keeps the insert index in range when replies arrive out of
						// order. If photo 1 returns first, it goes in at min(1,0)=0; photo 0 then
						// goes in at 0 and pushes it to 1, giving front then back. In order, photo
						// 0 goes in at 0 and photo 1 at min(1,1)=1.
						picpathlist.add(Math.min(index, picpathlist.size()), response);// 按图片顺序：第0张正面，第1张反面
						if (picpathlist.size() == mDataList.size()) {
							// addInfo creates its own progress dialog before this upload dialog is
							// dismissed.
							addInfo();
							Dialog.dismiss();
						}

					}

					@Override
					public void onFail(String fail) {
						Toast.makeText(context, "图片上传失败请重新提交",
								Toast.LENGTH_SHORT).show();
						picpathlist.clear();
						Dialog.dismiss();
					}
				});
			}
		}

	}

	/**
	 * 传值检查
	 */
	public boolean checkAddInfo() {
		// 读取贷款申请提交内容
		String name = fsNameEtId.getText().toString().trim();
		String userMobile = fsUserMobileEtId.getText().toString().trim();
		String loanPropose = fsLoanProposeEtId.getText().toString().trim();  
		String loanAmount = fsLoanAmountEtId.getText().toString().trim();
		String useOfDate = fsUseOfDateEtId.getText().toString().trim();
		String userAddress = fsUserAddressEtId.getText().toString().trim();


		// Checks the fields in screen order and shows a toast only for the first empty one. It
		// returns true only when all six are non-empty after trimming. The photos are not checked
		// here.
		if (TextUtils.isEmpty(name)) {// 判断名称是否填写
			Toast.makeText(context, "请填写名称!", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(userMobile)) {// 判断手机号是否填写
			Toast.makeText(context, "请填写手机号!", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(loanPropose)) {// 判断用途是否填写
			Toast.makeText(context, "请填写用途!", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(loanAmount)) {// 判断金额是否填写
			Toast.makeText(context, "请填写金额!", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(useOfDate)) {// 是否选择使用时间
			Toast.makeText(context, "请选择使用时间!", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(userAddress)) {// 判断地址是否填写
			Toast.makeText(context, "请填写地址!", Toast.LENGTH_SHORT).show();
		} else {
			return true;
		}
		return false;

	}

	// 定义一个得到剩余可选图片数量的方法
	private int getAvailableSize() {
		// There are two photo slots in all. For example, one chosen photo leaves 1 free, and the
		// clamp keeps the result at 0 if more than two are held.
		int availSize = 2 - (mDataList.size());
		if (availSize < 0) {
			availSize = 0;
		}
		return availSize;
	}

	/**
	 * 弹窗从相册选择操作
	 */
	@Override
	public void onChoosePhoto() {
		// Passes the free slot count as can_add_image_size, together with the FsIdImg tag.
		Intent intent = new Intent(this, ImageBucketChooseActivity.class);
		intent.putExtra("tag", "FsIdImg");
		intent.putExtra("can_add_image_size", getAvailableSize());
		startActivity(intent);

	}

	/**
	 * 弹窗打开摄像头操作
	 */
	@Override
	public void onTakePhoto() {
		takePhoto();
	}

	/**
	 * 弹窗取消操作
	 */
	@Override
	public void onCancel() {

	}

	// 拍照
	public void takePhoto() {
		Intent openCameraIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		// The photo goes to a .jpg named by the current time, in a folder under external storage.
		// Parent folders are created when the file is new, and an existing file with that name is
		// deleted first.
		String filePath = Environment.getExternalStorageDirectory()
				+ FinanceServiceConstant.FSIMAGEPATH;
		String fileName = String.valueOf(System.currentTimeMillis())
				+ ".jpg";
		File vFile = new File(filePath, fileName);

		if (!vFile.exists()) {
			File vDirPath = vFile.getParentFile();
			vDirPath.mkdirs();
		} else {
			if (vFile.exists()) {
				vFile.delete();
			}
		}
		// Kept so that onActivityResult can add this file once the camera returns.
		path = vFile.getPath();

		Uri cameraUri = Uri.fromFile(vFile);
		// EXTRA_OUTPUT makes the camera write the image to this file, so the result intent's data
		// is not read.
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
		startActivityForResult(openCameraIntent, TAKE_PICTURE);
	}

	private void removeTempFromPref() {
		mDataList.clear();
		SharedPreferences sp = getSharedPreferences("myAppId",
				Context.MODE_PRIVATE);

		// commit writes synchronously, so the key is already gone when onCreate goes on to
		// initData.
		sp.edit().remove("id_pref_temp_images")
				.commit();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Saving on every pause keeps the list across the picker and camera screens and across
		// recreation.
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
		// The whole list is stored as a JSON array. An empty list is stored as an empty array, not
		// removed.
		String prefStr = JSON.toJSONString(mDataList);
		sp.edit().putString("id_pref_temp_images", prefStr).commit();
	}

	private void getTempFromPref() {
		String prefStr = getSharedPreferences("myAppId",
				Context.MODE_PRIVATE).getString(
				"id_pref_temp_images", null);
		// When nothing is stored, mDataList keeps its current contents. Otherwise it is replaced
		// by a newly parsed list, which is why initData builds its adapter afterwards.
		if (!TextUtils.isEmpty(prefStr)) {
			List<ImageItem> tempImages = JSON.parseArray(prefStr,
					ImageItem.class);
			mDataList = tempImages;
		}
	}

	private void notifyDataChanged() {
		idImgAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes getIntent in initData read this intent's image_list. The list saved in
		// onPause is restored first, and the incoming photos are appended to it.
		setIntent(intent);
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the grid for photos added in onActivityResult, which Android calls before
		// onResume.
		notifyDataChanged();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case TAKE_PICTURE:
			// The size check keeps the two-photo limit when a capture returns.
			if (mDataList.size() < 2 && resultCode == RESULT_OK
					&& !TextUtils.isEmpty(path)) {
				// Only the file path is stored. A cancelled capture or an empty path adds nothing,
				// and the new photo appears when onResume refreshes the grid.
				ImageItem item = new ImageItem();
				item.sourcePath = path;
				mDataList.add(item);
			}
			break;

		default:
			break;
		}
	}
}
