/*
 * Lets a user compose a sales promotion from a name, a description, start and end dates, a product
 * list returned by EditSelesPromotionActivity, and a picture kept in the static mDataList. On
 * submit, each picture is uploaded and the server's answer is collected in picpathlist. Once every
 * upload has answered, AddGoods validates the form and addSelesPromotion posts a field map plus a
 * JSON array with one object per product. The picture list is written to SharedPreferences on
 * pause and on state save, read back in initData, and erased on create, on back and on a
 * successful submit.
 */
package com.mn.dameinong.salespromotion;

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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.mn.dameinong.AppApplication;
import com.mn.dameinong.BaseActivity;
import com.mn.dameinong.R;
import com.mn.dameinong.alertdialog.DialogManager;
import com.mn.dameinong.mall.model.AddSelesPromotionInfo;
import com.mn.dameinong.net.OnHttpCallBack;
import com.mn.dameinong.net.TemporaryAllHttpMethod;
import com.mn.dameinong.utils.BitmapHelp;
import com.mn.dameinong.utils.ModelPopup;
import com.mn.dameinong.utils.PreferencesUtil;
import com.mn.dameinong.utils.ToastUtils;
import com.mn.dameinong.widget.photopicker.ImageBucketChooseActivity;
import com.mn.dameinong.widget.photopicker.ImageItem;
import com.mn.dameinong.widget.photopicker.ImagePublishPromotionAdapter;
import com.mn.dameinong.widget.photopicker.ImageZoomActivity;
import com.mn.dameinong.widget.view.ListViewForScrollView;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddSelesPromotionActivity extends BaseActivity implements  View.OnClickListener,ModelPopup.OnDialogListener{
	private ListViewForScrollView mListView;
	/**
	 * Products chosen in EditSelesPromotionActivity; null until that screen first returns a
	 * result, and shared by reference with selesAdapter so deletions show in the list.
	 */
	private List<AddSelesPromotionInfo> selesInfo;
	private AddSelesPromotionAdapter selesAdapter;
	private Context mContext;
	private TextView start_textview_support_time;
	private TextView add_info;
	private TextView end_textview_support_time;
	private ImageView backBtn;
	private Button add_sales;
	private RelativeLayout add_sales_textview;
	private EditText activity_name;
	private EditText activity_detail;
	private Calendar startCalendar;
	/**
	 * Result code handed back to the caller after a successful submit.
	 */
	public static final int ADD_RESULT = 290;
	private SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd");
	private Dialog uploadDialog;
	private Dialog progressDialog;
	private String PicPath = null;
	/**
	 * Server responses from the picture uploads, in the order the callbacks arrive; its first
	 * entry becomes img_url1.
	 */
	private List<String> picpathlist = new ArrayList<>();
	private static final int TAKE_PICTURE = 0;
	private GridView mGridView;
	private ModelPopup mPopup;
	private ImagePublishPromotionAdapter mAdapter;
	/**
	 * Static, so it outlives this activity and is shared with any other instance;
	 * removeTempFromPref clears it so a new promotion starts without old pictures.
	 */
	public static List<ImageItem> mDataList = new ArrayList<>();
	public static final int PIC_RESULT_SUCCESS = 291;
	/**
	 * Target file of the last camera launch, read when TAKE_PICTURE returns.
	 */
	private String path = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_seles_promotion_list_layout);
		mContext =this;
		mPopup = new ModelPopup(this,this);
		// The stored list is erased before initData reads it, so a fresh create starts empty; only
		// onNewIntent can restore it.
		removeTempFromPref();
		initView();
		initData();
		initHandler();
		initListener();
	}
	private void initListener() {
		backBtn.setOnClickListener(this);
		add_sales.setOnClickListener(this);
		add_sales_textview.setOnClickListener(this);
		start_textview_support_time.setOnClickListener(this);
		end_textview_support_time.setOnClickListener(this);
		add_info.setOnClickListener(this);
	}
	
	private void initHandler() {
		mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// The adapter built here replaces the one from initData, which ran first.
		mAdapter = new ImagePublishPromotionAdapter(this, mDataList);
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// A position equal to the picture count is the cell after the last picture, so it
				// opens the choose/take popup; any lower position opens the zoom view on that
				// picture.
				if(i == getDataSize()){
					mPopup.showAtLocation(mGridView, Gravity.BOTTOM, 0, 0);
				}else{
					Intent intent = new Intent(mContext, ImageZoomActivity.class);
					intent.putExtra("tag","AddSelesPromotionActivity");
					intent.putExtra("image_list", (Serializable) mDataList);
					intent.putExtra("current_img_position", i);
					startActivity(intent);
				}
			}
		});
	}
	@SuppressWarnings("unchecked")
	private void initData() {
		getTempFromPref();
		List<ImageItem> incomingDataList = (List<ImageItem>) getIntent().getSerializableExtra("image_list");
		if(incomingDataList != null){
			mDataList.addAll(incomingDataList);
		}
		// getTempFromPref may have swapped mDataList for a new list, so the adapter is rebuilt to
		// point at the current reference.
		mAdapter = new ImagePublishPromotionAdapter(this, mDataList);
		mGridView.setAdapter(mAdapter);
	}
	private void initView() {
		mListView = (ListViewForScrollView) findViewById(R.id.seles_promotion_list_view);
		add_info = (TextView) findViewById(R.id.add_info);
		backBtn = (ImageView) findViewById(R.id.backBtn);
		add_sales = (Button) findViewById(R.id.add_sales);
		activity_name = (EditText) findViewById(R.id.activity_name);
		activity_detail = (EditText) findViewById(R.id.activity_detail);
		start_textview_support_time = (TextView) findViewById(R.id.start_textview_support_time);
		end_textview_support_time = (TextView) findViewById(R.id.end_textview_support_time);
		add_sales_textview = (RelativeLayout) findViewById(R.id.add_sales_textview);
		mGridView = (GridView) findViewById(R.id.promotion_gridview);
	}
	@Override
	public void onClick(View v) {
		if(v == backBtn){
			removeTempFromPref();
			finish();
		}else if(v == add_sales){
			// Passes the current products so they can be edited; the empty-state button starts the
			// editor without them.
			Intent intent = new Intent(mContext,EditSelesPromotionActivity.class);
			intent.putExtra("selesInfo", (Serializable)selesInfo);
			startActivityForResult(intent, 289);
		}else if(v == add_sales_textview){
			Intent intent = new Intent(mContext,EditSelesPromotionActivity.class);
			startActivityForResult(intent, 289);
		}else if(v == start_textview_support_time){
			// A fresh Calendar each time, so the picker always opens on today and the chosen day
			// is formatted as yyyy-MM-dd.
			startCalendar = Calendar.getInstance();
			DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear,
						int dayOfMonth) {
					// DatePicker months are zero-based, the same as Calendar.set, so no adjustment
					// is needed.
					startCalendar.set(year,monthOfYear,dayOfMonth);
					start_textview_support_time.setText(dateFormat.format(startCalendar.getTime()));
				}
			}, startCalendar.get(Calendar.YEAR), startCalendar.get(Calendar.MONTH), startCalendar.get(Calendar.DATE));
			dialog.show();
		}else if(v == end_textview_support_time){
			startCalendar = Calendar.getInstance();
			DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear,
						int dayOfMonth) {
					startCalendar.set(year,monthOfYear,dayOfMonth);
					end_textview_support_time.setText(dateFormat.format(startCalendar.getTime()));
				}
			}, startCalendar.get(Calendar.YEAR), startCalendar.get(Calendar.MONTH), startCalendar.get(Calendar.DATE));
			dialog.show();
		}else if(v == add_info){
			// A non-empty picpathlist means every picture already has a server URL, so the
			// promotion is submitted directly. Otherwise, once the form is complete, the pictures
			// are uploaded first, and AddGoods runs from the upload callback once all of them are
			// done.
			if(picpathlist.size() > 0){
				AddGoods();
			}else if(checkAddInfo()){
				UploadPic();
			}
		}
	}
	/**
	 * Checks fields in a fixed order and shows a toast for the first one missing, returning false;
	 * it ends with the product list, which must hold at least one entry.
	 */
	public boolean checkAddInfo() {
		String activityName = activity_name.getText().toString().trim();
		String activityDetail = activity_detail.getText().toString().trim();
		String startTime = start_textview_support_time.getText().toString().trim();
		String endTime = end_textview_support_time.getText().toString().trim();
		
		if(TextUtils.isEmpty(activityName)){
			Toast.makeText(mContext, "请填写活动名称", Toast.LENGTH_SHORT).show();
			return false;
		}else if(TextUtils.isEmpty(activityDetail)){
			Toast.makeText(mContext, "请填写活动详情", Toast.LENGTH_SHORT).show();
			return false;
		}else if(TextUtils.isEmpty(startTime)){
			Toast.makeText(mContext, "请选择活动开始时间", Toast.LENGTH_SHORT).show();
			return false;
		}else if(TextUtils.isEmpty(endTime)){
			Toast.makeText(mContext, "请选择活动结束时间", Toast.LENGTH_SHORT).show();
			return false;
		}
		else if(selesInfo == null || selesInfo.size() <= 0){
			Toast.makeText(mContext, "请添加促销商品", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}
	/**
	 * Repeats the checks of checkAddInfo because it is also reached directly when picpathlist is
	 * already filled, a path that skips checkAddInfo.
	 */
	private void AddGoods() {
		String activityName = activity_name.getText().toString().trim();
		String activityDetail = activity_detail.getText().toString().trim();
		String startTime = start_textview_support_time.getText().toString().trim();
		String endTime = end_textview_support_time.getText().toString().trim();
		
		if(TextUtils.isEmpty(activityName)){
			Toast.makeText(mContext, "请填写活动名称", Toast.LENGTH_SHORT).show();
			return;
		}else if(TextUtils.isEmpty(activityDetail)){
			Toast.makeText(mContext, "请填写活动详情", Toast.LENGTH_SHORT).show();
			return;
		}else if(TextUtils.isEmpty(startTime)){
			Toast.makeText(mContext, "请选择活动开始时间", Toast.LENGTH_SHORT).show();
			return;
		}else if(TextUtils.isEmpty(endTime)){
			Toast.makeText(mContext, "请选择活动结束时间", Toast.LENGTH_SHORT).show();
			return;
		}
		else if(selesInfo == null || selesInfo.size() <= 0){
			Toast.makeText(mContext, "请添加促销商品", Toast.LENGTH_SHORT).show();
			return;
		}
		
		try {
			// The suffixes stretch the chosen days to cover them in full, from the start day's
			// first moment to the end day's last.
			addSelesPromotion(activityName,activityDetail,startTime+" 00:00:00:00",endTime+" 23:59:59:59",selesInfo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	private void addSelesPromotion(String activityName,
			String activityDetail, String startTime, String endTime,
			List<AddSelesPromotionInfo> selesInfo) throws JSONException {
		// This first dialog covers only the building of the request and is dismissed before the
		// network call.
		progressDialog = DialogManager.getInstance(this).createProgressDialog("努力加载中...");
		HashMap<String, String> map =new HashMap<String, String>();
		// Top-level fields go in the map; the per-product details go in the JSON array sent
		// alongside it.
		map.put("mobile_users_id", PreferencesUtil.getString(AppApplication.getApp(), "user_id"));
		map.put("area_id", PreferencesUtil.getString(AppApplication.getApp(), "area_id"));
		map.put("promotion_name",activityName);
		map.put("promotion_desc",activityDetail);
		map.put("promotion_start_time",startTime);
		map.put("promotion_end_time",endTime);
		// the first uploaded picture is the promotion's title image
		String img_url1 = picpathlist.get(0);
		map.put("img_url1", img_url1);
		
		JSONArray array = new JSONArray();
		for(int i =0;i<selesInfo.size();i++){
			JSONObject obj = new JSONObject ();
			// Later puts of the same key replace earlier ones, so mobile_users_id and area_id end
			// up holding the product's own values.
			obj.put("mobile_users_id", PreferencesUtil.getString(AppApplication.getApp(), "user_id"));
			obj.put("area_id", PreferencesUtil.getString(AppApplication.getApp(), "area_id"));
			obj.put("promotion_name",activityName);
			obj.put("promotion_desc",activityDetail);
			obj.put("promotion_start_time",startTime);
			obj.put("promotion_end_time",endTime);
			
			obj.put("code",selesInfo.get(i).getCode());
			obj.put("name",selesInfo.get(i).getName());
			obj.put("remark",selesInfo.get(i).getRemark());
			obj.put("mobile_users_id",selesInfo.get(i).getMoblie_users_id());
			obj.put("stock",selesInfo.get(i).getStock());
			obj.put("sold_out",selesInfo.get(i).getSold_out());
			obj.put("price",selesInfo.get(i).getPrice());
			obj.put("real_price",selesInfo.get(i).getReal_price());
			obj.put("discount",selesInfo.get(i).getDiscount());
			obj.put("photo_url1",selesInfo.get(i).getPhoto_url1());
			obj.put("photo_url2",selesInfo.get(i).getPhoto_url2());
			obj.put("photo_url3",selesInfo.get(i).getPhoto_url3());
			obj.put("photo_url4",selesInfo.get(i).getPhoto_url4());
			obj.put("photo_url5",selesInfo.get(i).getPhoto_url5());
			obj.put("level_one",selesInfo.get(i).getLevel_one());
			obj.put("level_one_name",selesInfo.get(i).getLevel_one_name());
			obj.put("level_two",selesInfo.get(i).getLevel_two());
			obj.put("level_two_name",selesInfo.get(i).getLevel_two_name());
			obj.put("level_three",selesInfo.get(i).getLevel_three());
			obj.put("level_three_name",selesInfo.get(i).getLevel_three_name());
			obj.put("level_four",selesInfo.get(i).getLevel_four());
			obj.put("level_four_name",selesInfo.get(i).getLevel_four_name());
			obj.put("product_name",selesInfo.get(i).getProduct_name());
			obj.put("product_name_id",selesInfo.get(i).getProduct_name_id());
			obj.put("enterprise_name",selesInfo.get(i).getEnterprise_name());
			obj.put("brand_name",selesInfo.get(i).getBrand_name());
			obj.put("product_type",selesInfo.get(i).getProduct_type());
			obj.put("product_type_id",selesInfo.get(i).getProduct_type_id());
			obj.put("crop",selesInfo.get(i).getCrop());
			obj.put("crop_id",selesInfo.get(i).getCrop_id());
			obj.put("crop_category",selesInfo.get(i).getCrop_category());
			obj.put("crop_category_id",selesInfo.get(i).getCrop_category_id());
			obj.put("norms",selesInfo.get(i).getNorms());
			obj.put("chemical_name",selesInfo.get(i).getChemical_name());
			obj.put("dosage_form",selesInfo.get(i).getDosage_form());
			obj.put("effective_content",selesInfo.get(i).getEffective_content());
			obj.put("npk_matching",selesInfo.get(i).getNpk_matching());
			obj.put("npk_matching_id",selesInfo.get(i).getNpk_matching_id());
			obj.put("total_content",selesInfo.get(i).getTotal_content());
			obj.put("total_content_id",selesInfo.get(i).getTotal_content_id());
			obj.put("physical_behavior",selesInfo.get(i).getPhysical_behavior());
			obj.put("physical_behavior_id",selesInfo.get(i).getPhysical_behavior_id());
			obj.put("content_physical",selesInfo.get(i).getContent_physical());
			obj.put("content_physical_id",selesInfo.get(i).getContent_physical_id());
			obj.put("review_status",selesInfo.get(i).getReview_status());
			obj.put("crops_category_id",selesInfo.get(i).getCrops_category_id());
			obj.put("crops_category",selesInfo.get(i).getCrops_category());
			obj.put("area_id",selesInfo.get(i).getArea_id());
			obj.put("merchant_name",selesInfo.get(i).getMerchant_name());
			obj.put("merchant_principal",selesInfo.get(i).getMerchant_principal());
			// The product's id is sent under products_id.
			obj.put("products_id",selesInfo.get(i).getId());
			
			obj.put("promotion_name",activityName);
			obj.put("promotion_desc",activityDetail);
			obj.put("promotion_start_time",startTime);
			obj.put("promotion_end_time",endTime);
			obj.put("promotion_price",selesInfo.get(i).getPromotion_price());
			
			array.put(obj);
		}
		progressDialog.dismiss();
		// This second dialog stays up until one of the request callbacks dismisses it.
		progressDialog = DialogManager.getInstance(this).createProgressDialog("正在添加数据...");
		
		TemporaryAllHttpMethod.addSelesPromotionList(map,array,new OnHttpCallBack() {
			@Override
			public void onSuccess(String response) {
				progressDialog.dismiss();
				try {
					JSONObject obj = new JSONObject(response);
					// The code is compared as a string; any other value shows the response's data
					// field as the message and keeps the screen open.
					if(obj.getString("code").equals("200")){
						ToastUtils.showToast("促销商品添加成功");
						Intent intent = new Intent(mContext, SelesPromotionActivity.class);
						setResult(ADD_RESULT,intent);
						// Erases the saved pictures so the next promotion does not restore them.
						removeTempFromPref();
						finish();
					}else{
						ToastUtils.showToast(obj.getString("data"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFail(String fail) {
				progressDialog.dismiss();
				Toast.makeText(mContext, "添加失败", Toast.LENGTH_SHORT).show();
			}
		});
	}
	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Chosen only by the result code, not the request code, so any launched screen returning
		// that code with data replaces selesInfo.
		if(resultCode == EditSelesPromotionActivity.RESULT_SUCCESS && data != null){
			selesInfo =  (List<AddSelesPromotionInfo>) data.getSerializableExtra("selesInfo");
			// With products, the list and the edit button show; with none, only the empty-state
			// button that opens the editor shows.
			if(selesInfo != null && selesInfo.size() >0){
				mListView.setVisibility(View.VISIBLE);
				add_sales.setVisibility(View.VISIBLE);
				add_sales_textview.setVisibility(View.GONE);
			}else{
				mListView.setVisibility(View.GONE);
				add_sales.setVisibility(View.GONE);
				add_sales_textview.setVisibility(View.VISIBLE);
			}
			if(selesInfo != null){
				for(int i =0;i<selesInfo.size();i++){
					selesAdapter = new AddSelesPromotionAdapter(mContext,AppApplication.getApp(),selesInfo);
					mListView.setAdapter(selesAdapter);
					selesAdapter.notifyDataSetInvalidated();
				}
			}
			if(selesAdapter != null){
				// Deleting removes every product whose code matches and redraws the list; the
				// adapter shares selesInfo, so it sees the removal.
				selesAdapter.setOnDeleteCickListenter(new AddSelesPromotionAdapter.OnDeleteClickAdd() {
					@Override
					public void onDeleteClick(String code) {
						for(int i =0;i<selesInfo.size();i++){
							if(code.equals(selesInfo.get(i).getCode())){
								selesInfo.remove(i);
							}
						}
						selesAdapter.notifyDataSetInvalidated();
					}
				});
			}
		}
		switch (requestCode){
			case TAKE_PICTURE:
				// Only one picture is kept: the captured file is added just when the list is
				// empty, the camera reported success and takePhoto has set path.
				if(mDataList.size() < 1 && resultCode == RESULT_OK && !TextUtils.isEmpty(path)){
					ImageItem item = new ImageItem();
					item.sourcePath = path;
					mDataList.add(item);
				}
				break;
		}
	}
	private void notifyDataChanged(){
		// Called from onResume so a picture added in onActivityResult, which runs before onResume,
		// shows in the grid.
		mAdapter.notifyDataSetChanged();
	}
	@Override
	protected void onResume() {
		super.onResume();
		notifyDataChanged();
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so initData reads the new image_list extra and appends it to
		// mDataList.
		setIntent(intent);
		initData();
	}
	private int getDataSize() {
		return mDataList == null ? 0 : mDataList.size();
	}
	private int getAvailableSize() {
		// Allows at most one picture: with 0 pictures it gives 1, with 1 it gives 0, and with 2
		// the result of -1 is clamped to 0.
		int availSize = 1 - mDataList.size();
		if(availSize < 0){
			availSize = 0;
		}
		return availSize;
	}
	@Override
	public void onChoosePhoto() {
		Intent intent = new Intent(this, ImageBucketChooseActivity.class);
		intent.putExtra("tag","AddSelesPromotionActivity");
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
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Names the file after the current time in milliseconds, inside a myimage folder on
		// external storage.
		File vFile = new File(Environment.getExternalStorageDirectory()
				+ "/myimage/", String.valueOf(System.currentTimeMillis())
				+ ".jpg");
		// Creates the folder when the file is new; an existing file of the same name is deleted so
		// the camera writes a fresh one.
		if (!vFile.exists()) {
			File vDirPath = vFile.getParentFile();
			vDirPath.mkdirs();
		} else {
			if (vFile.exists()) {
				vFile.delete();
			}
		}
		path = vFile.getPath();
		Uri cameraUri = Uri.fromFile(vFile);
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
		// The result returns to onActivityResult under TAKE_PICTURE, which reads path.
		startActivityForResult(openCameraIntent, TAKE_PICTURE);
	}
	private void UploadPic() {
		// With no pictures nothing is uploaded and only a toast is shown.
		if(mDataList.size() == 0){
			ToastUtils.showToast("促销商品图片不能为空");
		}else{
			uploadDialog = DialogManager.getInstance(this).createProgressDialog("正在上传图片...");
			for (int i = 0; i < mDataList.size(); i++) {
				// The shared field is overwritten on each pass, but the callbacks never read it.
				PicPath = mDataList.get(i).sourcePath;
				// Each picture is passed to BitmapHelp.zipImage before it is uploaded.
				BitmapHelp.zipImage(PicPath);
				TemporaryAllHttpMethod.uploadpic(PicPath, new OnHttpCallBack() {
					@Override
					public void onSuccess(String response) {
						picpathlist.add(response);
						// Fires when the response count reaches the picture count; with one
						// picture, the first success gives 1 == 1 and submits.
						if (picpathlist.size() == mDataList.size()) {
							AddGoods();
							uploadDialog.dismiss();
						}
					}
					@Override
					public void onFail(String fail) {
						Toast.makeText(mContext, "图片上传失败请重新提交", Toast.LENGTH_SHORT).show();

						// Emptied so the next submit click runs checkAddInfo and uploads again
						// instead of going straight to AddGoods.
						picpathlist.clear();
						uploadDialog.dismiss();
					}
				});
			}
		}
	}
	private void removeTempFromPref() {
		mDataList.clear();//将图片清空
		SharedPreferences sp = getSharedPreferences("myAppPromotion", MODE_PRIVATE);
		// commit writes synchronously, so a getTempFromPref call right after sees no stored list.
		sp.edit().remove("promotion_pref_temp_images").commit();
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Saved on every pause, so pictures survive a trip to the gallery or camera screens.
		saveTempToPref();
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		saveTempToPref();
	}
	private void saveTempToPref() {
		SharedPreferences sp = getSharedPreferences("myAppPromotion", MODE_PRIVATE);
		// fastjson serializes the whole ImageItem list, sourcePath included.
		String prefStr = JSON.toJSONString(mDataList);
		sp.edit().putString("promotion_pref_temp_images", prefStr).commit();
	}
	private void getTempFromPref() {
		SharedPreferences sp = getSharedPreferences("myAppPromotion", MODE_PRIVATE);
		String prefStr = sp.getString("promotion_pref_temp_images", null);
		// A missing or empty entry leaves mDataList as it is; otherwise the list is replaced by a
		// new one and no longer merged.
		if(!TextUtils.isEmpty(prefStr)){
			List<ImageItem> tempImages = JSON.parseArray(prefStr, ImageItem.class);
			mDataList = tempImages;
		}
	}
}
