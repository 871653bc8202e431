/*
 * Edits a merchant's shop, prefilling the fields from a ShopDetailsBean passed in the intent under
 * "shoplist". A new photo comes from the camera or the gallery through ModelPopup callbacks.
 * Either source is cropped to a 150x150 square written to a fixed file on external storage, and
 * setting filePath marks that a new image exists. On save, a set filePath makes the image upload
 * first; the returned string, kept in photo_url, is then sent as img_url with the edited fields.
 * The activity finishes when the server answers with code 200.
 */
package com.mn.dameinong.merchant;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mn.dameinong.AppApplication;
import com.mn.dameinong.BaseActivity;
import com.mn.dameinong.ImageConfig;
import com.mn.dameinong.R;
import com.mn.dameinong.alertdialog.DialogManager;
import com.mn.dameinong.merchant.bean.ShopDetailsBean;
import com.mn.dameinong.net.OnHttpCallBack;
import com.mn.dameinong.net.TemporaryAllHttpMethod;
import com.mn.dameinong.utils.ModelPopup;
import com.mn.dameinong.utils.PreferencesUtil;
import com.mn.dameinong.utils.ToastUtils;
import com.mn.dameinong.widget.view.RoundImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopsEditorActivity extends BaseActivity implements View.OnClickListener, ModelPopup.OnDialogListener {
	private ImageView backBtn;
	private TextView topTitle;
	private TextView topRightBtn;
	private RoundImageView iv_photo;
	private EditText et_shop_name;
	private EditText et_shop_principal;
	private EditText et_user_phone;
	private TextView et_area;
	private EditText et_user_address;
	private ShopDetailsBean bean;
	private Context mContext;
	private LinearLayout bottom_panel;
	private LinearLayout layout_root;
	private ModelPopup mPopup;
	/**
	 * Request codes for startActivityForResult; onActivityResult switches on these to decide the
	 * next step of the photo flow.
	 */
	public static final int SELECT_PIC_BY_TACK_PHOTO = 1;
	public static final int SELECT_PIC_BY_PICK_PHOTO = 2;
	private static final int CUT_PHOTO = 3;// 图片裁剪
	/**
	 * Content URI created before launching the camera; onActivityResult crops from this field
	 * rather than from the result intent, so it must outlive the camera round trip.
	 */
	private Uri photoUri;
	private Dialog progressDialog;
	/**
	 * Stays null until a crop finishes; null means no new image and the save skips the upload.
	 */
	private String filePath;
	/**
	 * Filled from the upload response and sent as img_url by UpdateShop.
	 */
	private String photo_url;//图片地址
	private RelativeLayout rl_user_area;


	

	/**
	 * 获取默认的Options
	 */
	DisplayImageOptions options ;

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_shopseditor);
		Intent intent=getIntent();
		bean=(ShopDetailsBean) intent.getExtras().getSerializable("shoplist");
		mContext=this;
		mPopup = new ModelPopup(this, this);
		options = ImageConfig.getListOptions();
		initView();
		initHandler();
		
		// Without a bean every field starts empty and must be filled before validation in
		// UpdateShop lets a save through.
		if (bean!=null) {
    		SetAssignment();
		}
	}

	private void initView() {
		backBtn=(ImageView) findViewById(R.id.backBtn);
		topTitle=(TextView) findViewById(R.id.topTitle);
		topRightBtn=(TextView) findViewById(R.id.topRightBtn);
		iv_photo=(RoundImageView) findViewById(R.id.photo);
		layout_root=(LinearLayout) findViewById(R.id.layout_root);
		bottom_panel=(LinearLayout) findViewById(R.id.bottom_panel);
		et_shop_name=(EditText) findViewById(R.id.et_shop_name);
		et_shop_principal=(EditText) findViewById(R.id.et_shop_principal);
		et_user_phone=(EditText) findViewById(R.id.et_user_phone);
		et_area=(TextView) findViewById(R.id.et_area);
		et_user_address=(EditText) findViewById(R.id.et_user_address);
		rl_user_area=(RelativeLayout) findViewById(R.id.rl_user_area);
		backBtn.setOnClickListener(this);
		iv_photo.setOnClickListener(this);
		bottom_panel.setOnClickListener(this);
		rl_user_area.setOnClickListener(this);
	}
	private void initHandler() {
		backBtn.setVisibility(View.VISIBLE);
		topTitle.setText("编辑商铺");
		topRightBtn.setVisibility(View.GONE);
	}
	private void SetAssignment() {
		// The bean's image path is appended to a fixed server base before loading.
		imageLoader.displayImage("http://www.host.example:8080" + bean.getImg_url(), iv_photo, options);
		et_shop_name.setText(bean.getName());
		et_shop_principal.setText(bean.getPrincipal());
		et_user_phone.setText(bean.getContact_info());
		et_area.setText(bean.getLocation());
		et_user_address.setText(bean.getDetailed_address());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.photo:// 设置头像
			mPopup.showAtLocation(layout_root, Gravity.BOTTOM, 0, 0);
			break;
		case R.id.rl_user_area:
			DialogManager.getInstance(mActivity).createAddressPopup(new DialogManager.OnAddressSelectedListener() {
				@Override
				public void onAddressSelected(String pro, String city, String town, int proId, int cityId, int townId) {
					Toast.makeText(mApplication, pro + "  " + city + "  " + town, Toast.LENGTH_SHORT).show();
					et_area.setText(pro+" "+city+" "+town);
					// The town id is kept only as the view's tag; the save request sends the
					// displayed text.
					et_area.setTag(townId);
				}
			});
			break;
		case R.id.bottom_panel:
			//修改商铺信息
			if (filePath == null) {
				UpdateShop();
			}else {
				UploadPic();
			}
			break;
		case R.id.backBtn:
			finish();
			break;
		}
	}
	/**
	 * 上传图片
	 */
	private void UploadPic() {
		// On failure UpdateShop is not called, so nothing is saved; filePath stays set, so the
		// next save tap retries the upload.
		TemporaryAllHttpMethod.uploadpic(filePath, new OnHttpCallBack() {
			
			@Override
			public void onSuccess(String response) {
				photo_url=response;
				// The new photo URL is also stored in preferences under "merchant_photo".
				PreferencesUtil.putString(ShopsEditorActivity.this, "merchant_photo", photo_url);
				UpdateShop();
			}
			
			@Override
			public void onFail(String fail) {
				Toast.makeText(mContext, "上传失败", Toast.LENGTH_SHORT).show();
			}
		});
	}
	/**
	 * 修改商铺信息
	 */
	private void UpdateShop() {
		// Fields are checked in order and only the first empty one is reported, e.g. with name and
		// phone both empty only the name message appears.
		if (TextUtils.isEmpty(et_shop_name.getText().toString())) {
			ToastUtils.showToast("店铺名称不能为空");
		}else if(TextUtils.isEmpty(et_shop_principal.getText().toString())){
			ToastUtils.showToast("负责人不能为空");
		}else if(TextUtils.isEmpty(et_user_phone.getText().toString())){
			ToastUtils.showToast("联系方式不能为空");
		}else if(TextUtils.isEmpty(et_area.getText().toString())){
			ToastUtils.showToast("所在地区不能为空");
		}else if(TextUtils.isEmpty(et_user_address.getText().toString())){
			ToastUtils.showToast("详细地址不能为空");
		}else {
			progressDialog = DialogManager.getInstance(this).createProgressDialog("正在保存...");
			HashMap<String, String> hm = new HashMap<String, String>();
			hm.put("user_type","2");	
			hm.put("mobile_users_id",PreferencesUtil.getString(AppApplication.getApp(), "user_id"));
			// img_url is sent only when a new image was chosen and uploaded in this session.
			if (filePath != null) {
				hm.put("img_url",photo_url );
			}
			hm.put("name",et_shop_name.getText().toString());
			hm.put("principal",et_shop_principal.getText().toString());
			hm.put("location",et_area.getText().toString());
			hm.put("contact_info",et_user_phone.getText().toString());
			hm.put("detailed_address",et_user_address.getText().toString());
			TemporaryAllHttpMethod.updateshop(hm, new OnHttpCallBack() {

				@Override
				public void onSuccess(String response) {
					progressDialog.dismiss();
					System.out.println(response);
					try {
						JSONObject jsonObj = new JSONObject(response);
						// Any other code dismisses the dialog and leaves the screen open with no
						// message.
						if (jsonObj.getString("code").equals("200")){
							Toast.makeText(mContext, "保存成功", Toast.LENGTH_SHORT).show();
							finish();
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
	}

	// 调用手机摄像头拍照
	private void takePhoto() {
		// The camera output goes to external media, so a missing or unmounted card stops here with
		// a toast.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			ToastUtils.showToast("内存卡不存在");

		} else {
			try {
				// Inserts an empty image row to obtain a content URI that the camera app writes
				// the photo into.
				photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Cancelled or failed results are ignored, so filePath and the shown image stay unchanged.
		if (resultCode == RESULT_OK) {

			switch (requestCode) {
			case SELECT_PIC_BY_TACK_PHOTO:
				// The camera returns the image in photoUri; the gallery returns its URI in the
				// result intent's data.
				beginCrop(photoUri);
				break;
			case SELECT_PIC_BY_PICK_PHOTO:
				beginCrop(intent.getData());
				break;
			case CUT_PHOTO:
				handleCrop(intent);
				break;
			}
		}

	}

	/**
	 * Sends the image to a crop activity with a 1:1 aspect and a 150x150 output, written to
	 * temporary_holder.jpg at the external storage root; each crop reuses and overwrites that
	 * file.
	 */
	public void beginCrop(Uri source) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(source, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		File f = new File(Environment.getExternalStorageDirectory(), "/temporary_holder.jpg");
		try {
			// A failure to pre-create the file is ignored; the crop activity is still given the
			// same output URI.
			f.createNewFile();
    	} catch (IOException ex) {
    	}
    	intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));

		startActivityForResult(intent, CUT_PHOTO);
	}

	private void handleCrop(Intent result) {
		// The result intent is not read; the cropped image is loaded from the fixed file that
		// beginCrop named as output, so both paths must stay the same.
		filePath = Environment.getExternalStorageDirectory()+"/temporary_holder.jpg";
		Bitmap thumbnail = BitmapFactory.decodeFile(filePath);
		iv_photo.setImageBitmap(thumbnail);
	}

	/**
	 * 相册中获取图片
	 * 
	 */
	@Override
	public void onChoosePhoto() {
		Intent choosePictureIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(choosePictureIntent, SELECT_PIC_BY_PICK_PHOTO);
	}

	/**
	 * 开启相机
	 */
	@Override
	public void onTakePhoto() {
		takePhoto();
	}

	/**
	 * Closing the popup needs no further action.
	 */
	@Override
	public void onCancel() {
		
	}
}
