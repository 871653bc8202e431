/*
 * Loads one promotion by the code passed in the intent and shows its name, description, start and
 * end dates, picture and item list. It starts read-only: one button deletes the whole promotion,
 * and another switches the form to editing. In edit mode, products picked in
 * EditSelesPromotionActivity are appended to the same item list, and the finished form is
 * submitted as one update request. The state shared by these paths is mInfos, whose item list
 * backs the adapter, and codeList, which records the items that came from the server. Most actions
 * need the detail load to have finished first, because mInfos stays null until then.
 */
package com.mn.dameinong.salespromotion;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mn.dameinong.AppApplication;
import com.mn.dameinong.ImageConfig;
import com.mn.dameinong.R;
import com.mn.dameinong.alertdialog.DialogManager;
import com.mn.dameinong.mall.model.AddSelesPromotionInfo;
import com.mn.dameinong.mall.model.UpdateSelesPromotionInfo;
import com.mn.dameinong.mall.model.UpdateSelesPromotionInfo.HistorySelesPromotionInfo;
import com.mn.dameinong.net.OnHttpCallBack;
import com.mn.dameinong.net.TemporaryAllHttpMethod;
import com.mn.dameinong.utils.DateTool;
import com.mn.dameinong.utils.PreferencesUtil;
import com.mn.dameinong.utils.ToastUtils;
import com.mn.dameinong.widget.view.ListViewForScrollView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @declaration 修改促销
 */
@SuppressLint("ResourceAsColor")
public class UpdateSelesPromotionActivity extends Activity implements View.OnClickListener{

	private ListViewForScrollView mListView;
	private TextView add_info;
	/**
	 * Result code for both a successful delete of the whole promotion and a successful update, so
	 * the calling screen can treat both outcomes alike.
	 */
	public static final int DELETE_SUCCESS = 291;
	private ImageView backBtn;
	/**
	 * Read once from the "promotion_code" extra; the load, the promotion delete and the update all
	 * use this value.
	 */
	private String promotion_code_intent;
	private Button add_sales;
	private Context mContext;
	private Intent mIntent;
	/**
	 * Each request creates a new dialog here, and that request's callbacks dismiss whichever
	 * dialog the field holds at that moment.
	 */
	private Dialog progressDialog;
	/**
	 * Null until getSelesPromotionList gets a 200 response. Its item list is the object handed to
	 * the adapter, so code that adds or removes items here and then notifies the adapter changes
	 * what the list shows.
	 */
	private UpdateSelesPromotionInfo mInfos;
	private UpdateSelesPromotionAdapter selesAdapter;
	private EditText activity_name;
	private EditText activity_detail;
	private TextView start_textview_support_time;
	private TextView end_textview_support_time;
	/**
	 * Both date pickers share this calendar, and each tap resets it to the current time, so a
	 * picker opens on today rather than on the date already shown.
	 */
	private Calendar startCalendar;
	/**
	 * Produces year-month-day text with no time part; updateSelesPromotion appends the time of day
	 * before sending.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Maps item id to item code, filled only from the server load. Items added later in
	 * onActivityResult are never put here, so deleting one of them skips the server call.
	 */
	private Map<String,String> codeList = new HashMap<String, String>();
	private ImageView ivPic;
	DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	
	/**
	 * initView must run before initData, because the load callback writes into those views, and
	 * options must be set before initData shows the picture with it.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.update_seles_promotion_list_layout);
		options = ImageConfig.getListOptions();
		initView();
		initData();
		initListener();
	}
	
	/**
	 * The two date fields are left out on purpose; they get listeners only when editing is enabled
	 * in onClick.
	 */
	private void initListener() {
		backBtn.setOnClickListener(this);
		add_sales.setOnClickListener(this);
		add_info.setOnClickListener(this);
	}

	/**
	 * The "img_url1" extra is a path appended to a fixed server prefix. The progress dialog is
	 * created before the load starts so that either callback can dismiss it.
	 */
	private void initData() {
		mIntent = getIntent();
		promotion_code_intent = mIntent.getStringExtra("promotion_code");
		imageLoader.displayImage("http://www.shop.example:8080"+mIntent.getStringExtra("img_url1"), ivPic, options);
		progressDialog = DialogManager.getInstance(this).createProgressDialog("努力加载中...");
		getSelesPromotionList(promotion_code_intent);
	}

	/**
	 * Only items whose id maps to a non-empty code in codeList trigger the server delete. The item
	 * is removed from the local list at once without waiting for the reply, so a failed server
	 * delete shows a toast but the row stays gone.
	 */
	private void deleteItem(String promotion_code, String code, String id) {
		if(!TextUtils.isEmpty(codeList.get(id))){
			selesAdapter.notifyDataSetInvalidated();
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("promotion_code", promotion_code);
			map.put("code", code);
			TemporaryAllHttpMethod.deleteProduct(map, new OnHttpCallBack() {
				@Override
				public void onSuccess(String response) {
					try {
						JSONObject obj = new JSONObject(response);
						// A 200 reply needs no action because the row was already removed; any
						// other code shows the server's "data" text as the message.
						if(obj.getString("code").equals("200")){
						}else{
							ToastUtils.showToast(obj.getString("data"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onFail(String fail) {}
			});
		}
		// Matches by code, not by id, and the code comes from the adapter's delete callback.
		for (int i = 0; i < mInfos.getItems().size(); i++) {
			if(code.equals(mInfos.getItems().get(i).getCode())){
				mInfos.getItems().remove(i);
			}
		}
		selesAdapter.notifyDataSetInvalidated();
	}

	/**
	 * On a 200 reply this returns DELETE_SUCCESS and closes the screen. Any other code shows the
	 * server message and keeps the screen open, and a network failure only dismisses the dialog.
	 */
	private void deleteSelesPromotionDetail(String promotion_code) {
		progressDialog = DialogManager.getInstance(this).createProgressDialog("努力加载中...");
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("promotion_code", promotion_code);
		TemporaryAllHttpMethod.deleteSelesPromotionDetail(map, new OnHttpCallBack() {
			@Override
			public void onSuccess(String response) {
				progressDialog.dismiss();
				try {
					JSONObject obj = new JSONObject(response);
					if(obj.getString("code").equals("200")){
						Intent intent = new Intent(mContext,SelesPromotionActivity.class);
						setResult(DELETE_SUCCESS,intent);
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
			}
		});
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
		ivPic = (ImageView) findViewById(R.id.iv_pic);
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public void onClick(View v) {
		// Dispatches on view identity. The date fields reach this method only after edit mode has
		// set their listeners.
		if(v==backBtn){
			finish();
		}else if(v==add_sales){
			// The button's label decides what it does. Before edit mode it deletes the whole
			// promotion; the edit switch relabels it, after which it opens the product picker.
			if("删除".equals(add_sales.getText().toString())){
				deleteSelesPromotionDetail(promotion_code_intent);
			}else{
				Intent intent = new Intent(mContext,EditSelesPromotionActivity.class);
				// Builds quoted, comma-separated codes. For example, items coded A1 and B2 give
				// 'A1','B2' once the trailing comma is removed. With no items the "codes" extra is
				// not added.
				if(mInfos.getItems().size()>0){
					StringBuilder sb = new StringBuilder();
					for (int i = 0; i < mInfos.getItems().size(); i++) {
						sb.append("'").append(mInfos.getItems().get(i).getCode()).append("'").append(",");
					}
					intent.putExtra("codes", sb.deleteCharAt(sb.length()-1).toString());
				}
				// onActivityResult checks only the result code and the data, not this request
				// code.
				startActivityForResult(intent, 289);
			}
		}else if(v==start_textview_support_time){
			startCalendar = Calendar.getInstance();
			DatePickerDialog dialog = new DatePickerDialog(this, new OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
					startCalendar.set(year, monthOfYear, dayOfMonth);
					start_textview_support_time.setText(dateFormat.format(startCalendar.getTime()));
				}
			},startCalendar.get(Calendar.YEAR),
			startCalendar.get(Calendar.MONTH),
			startCalendar.get(Calendar.DAY_OF_MONTH));
			dialog.show();
		}else if(v==end_textview_support_time){
			startCalendar = Calendar.getInstance();
			DatePickerDialog dialog = new DatePickerDialog(this, new OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
					startCalendar.set(year, monthOfYear, dayOfMonth);
					end_textview_support_time.setText(dateFormat.format(startCalendar.getTime()));
				}
			},startCalendar.get(Calendar.YEAR),
			startCalendar.get(Calendar.MONTH),
			startCalendar.get(Calendar.DAY_OF_MONTH));
			dialog.show();
		}else if(v==add_info && mInfos!=null){
			
			// Editing waits until the promotion has loaded. The first tap switches from viewing to
			// editing. The date fields get click listeners only here, so dates cannot be picked
			// before editing is enabled. The next tap, labeled "完成", validates the form and submits.
			if("修改".equals(add_info.getText().toString())){
				activity_name.setEnabled(true);
				activity_detail.setEnabled(true);
				add_info.setText("完成");
				add_sales.setText("添加促销商品");
				start_textview_support_time.setOnClickListener(this);
				end_textview_support_time.setOnClickListener(this);
				start_textview_support_time.setTextColor(getResources().getColor(R.color.personal_text_color));
				end_textview_support_time.setTextColor(getResources().getColor(R.color.personal_text_color));
			}else{
				// Checks run in a fixed order: name, description, start date, end date, items.
				// Only the first missing value is reported, and nothing is sent.
				String activityName = activity_name.getText().toString().trim();
				String activityDetail = activity_detail.getText().toString().trim();
				String startTime = start_textview_support_time.getText().toString().trim();
				String endTime = end_textview_support_time.getText().toString().trim();
				if(TextUtils.isEmpty(activityName)){
					Toast.makeText(mContext, "请填写活动名称", Toast.LENGTH_SHORT).show();
				}else if(TextUtils.isEmpty(activityDetail)){
					Toast.makeText(mContext, "请填写活动详情", Toast.LENGTH_SHORT).show();
				}else if(TextUtils.isEmpty(startTime)){
					Toast.makeText(mContext, "请选择活动开始时间", Toast.LENGTH_SHORT).show();
				}else if(TextUtils.isEmpty(endTime)){
					Toast.makeText(mContext, "请选择活动结束时间", Toast.LENGTH_SHORT).show();
				}else if(mInfos.getItems()==null||mInfos.getItems().size()<=0){
					Toast.makeText(mContext, "请添加促销商品", Toast.LENGTH_SHORT).show();
				}else{
					try {
						// The start date gets the earliest time of day and the end date the
						// latest, so the range covers both whole days.
						updateSelesPromotion(activityName,activityDetail,startTime+" 00:00:00:00",endTime+" 23:59:59:59",mInfos.getItems());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Sends two things: the promotion-level map, and an array with one JSON object per item, each
	 * repeating the promotion fields next to the item's own. JSONException from building the array
	 * goes to the caller, which only logs it.
	 */
	private void updateSelesPromotion(String activityName, String activityDetail, String startTime, String endTime, List<HistorySelesPromotionInfo> selesInfo) throws JSONException {
		progressDialog = DialogManager.getInstance(this).createProgressDialog("努力加载中...");
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("mobile_users_id", PreferencesUtil.getString(AppApplication.getApp(), "user_id"));
		map.put("area_id", PreferencesUtil.getString(AppApplication.getApp(), "area_id"));
		map.put("promotion_name", activityName);
		map.put("promotion_desc", activityDetail);
		map.put("promotion_start_time", startTime);
		map.put("promotion_end_time", endTime);
		map.put("promotion_end_time", endTime);
		map.put("promotion_code", promotion_code_intent);
		
		JSONArray array = new JSONArray();
		JSONObject obj;
		// Each item gets a fresh JSONObject, so keys from one item never leak into the next.
		for (int i = 0; i < selesInfo.size(); i++) {
			obj = new JSONObject();
			obj.put("mobile_users_id", PreferencesUtil.getString(AppApplication.getApp(), "user_id"));
			obj.put("area_id", PreferencesUtil.getString(AppApplication.getApp(), "area_id"));
			obj.put("promotion_name", activityName);
			obj.put("promotion_desc", activityDetail);
			obj.put("promotion_start_time", startTime);
			obj.put("promotion_end_time", endTime);
			obj.put("code", selesInfo.get(i).getCode());
			obj.put("name", selesInfo.get(i).getName());
			obj.put("remark", selesInfo.get(i).getRemark());
			// JSONObject.put replaces an existing key. The per-item mobile_users_id and area_id
			// written here and further down override the logged-in user's values at the top of the loop.
			obj.put("mobile_users_id", selesInfo.get(i).getMoblie_users_id());
			obj.put("stock", selesInfo.get(i).getStock());
			obj.put("sold_out", selesInfo.get(i).getSold_out());
			obj.put("price", selesInfo.get(i).getPrice());
			obj.put("real_price", selesInfo.get(i).getReal_price());
			obj.put("discount", selesInfo.get(i).getDiscount());
			obj.put("photo_url1", selesInfo.get(i).getPhoto_url1());
			obj.put("photo_url2", selesInfo.get(i).getPhoto_url2());
			obj.put("photo_url3", selesInfo.get(i).getPhoto_url3());
			obj.put("photo_url4", selesInfo.get(i).getPhoto_url4());
			obj.put("photo_url5", selesInfo.get(i).getPhoto_url5());
			obj.put("level_one", selesInfo.get(i).getLevel_one());
			obj.put("level_one_name", selesInfo.get(i).getLevel_one_name());
			obj.put("level_two", selesInfo.get(i).getLevel_two());
			obj.put("level_two_name", selesInfo.get(i).getLevel_two_name());
			obj.put("level_three", selesInfo.get(i).getLevel_three());
			obj.put("level_three_name", selesInfo.get(i).getLevel_three_name());
			obj.put("level_four", selesInfo.get(i).getLevel_four());
			obj.put("level_four_name", selesInfo.get(i).getLevel_four_name());
			obj.put("product_name", selesInfo.get(i).getProduct_name());
			obj.put("product_name_id", selesInfo.get(i).getProduct_name_id());
			obj.put("enterprise_name", selesInfo.get(i).getEnterprise_name());
			obj.put("brand_name", selesInfo.get(i).getBrand_name());
			obj.put("product_type", selesInfo.get(i).getProduct_type());
			obj.put("product_type_id", selesInfo.get(i).getProduct_type_id());
			obj.put("crop", selesInfo.get(i).getCrop());
			obj.put("crop_id", selesInfo.get(i).getCrop_id());
			obj.put("crop_category", selesInfo.get(i).getCrop_category());
			obj.put("crop_category_id", selesInfo.get(i).getCrop_category_id());
			obj.put("norms", selesInfo.get(i).getNorms());
			obj.put("chemical_name", selesInfo.get(i).getChemical_name());
			obj.put("dosage_form", selesInfo.get(i).getDosage_form());
			obj.put("effective_content", selesInfo.get(i).getEffective_content());
			obj.put("npk_matching", selesInfo.get(i).getNpk_matching());
			obj.put("npk_matching_id", selesInfo.get(i).getNpk_matching_id());
			obj.put("total_content", selesInfo.get(i).getTotal_content());
			obj.put("total_content_id", selesInfo.get(i).getTotal_content_id());
			obj.put("physical_behavior", selesInfo.get(i).getPhysical_behavior());
			obj.put("physical_behavior_id", selesInfo.get(i).getPhysical_behavior_id());
			obj.put("content_physical", selesInfo.get(i).getContent_physical());
			obj.put("content_physical_id", selesInfo.get(i).getContent_physical_id());
			obj.put("review_status", selesInfo.get(i).getReview_status());
			obj.put("crops_category_id", selesInfo.get(i).getCrops_category_id());
			obj.put("crops_category", selesInfo.get(i).getCrops_category());
			obj.put("area_id", selesInfo.get(i).getArea_id());
			obj.put("merchant_name", selesInfo.get(i).getMerchant_name());
			obj.put("merchant_principal", selesInfo.get(i).getMerchant_principal());
			// The item's id is sent under "products_id" because "code" and "name" already carry
			// the other identifiers.
			obj.put("products_id", selesInfo.get(i).getId());
			obj.put("promotion_name", activityName);
			obj.put("promotion_desc", activityDetail);
			obj.put("promotion_start_time", startTime);
			obj.put("promotion_end_time", endTime);
			obj.put("promotion_price", selesInfo.get(i).getPromotion_price());
			
			array.put(obj);
		}
		// A network failure only dismisses the dialog and leaves the form as it is, so the user
		// can tap "完成" again.
		TemporaryAllHttpMethod.updateSelesPromotionList(map, array, new OnHttpCallBack() {
			@Override
			public void onSuccess(String response) {
				progressDialog.dismiss();
				try {
					JSONObject obj = new JSONObject(response);
					// Success closes the screen with 291, on which the list reloads.
					if(obj.getString("code").equals("200")){
						setResult(DELETE_SUCCESS);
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
			}
		});
	}
	
	/**
	 * On a 200 reply, Gson parses the "data" string into mInfos. The adapter-is-null check means
	 * the adapter, form text, delete listener and codeList are set up only on the first successful
	 * load. Non-200 replies show the server message, and failures only dismiss the dialog.
	 */
	private void getSelesPromotionList(String promotion_code) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("promotion_code", promotion_code);
		TemporaryAllHttpMethod.selesPromotionDetailList(map, new OnHttpCallBack() {
			@Override
			public void onSuccess(String response) {
				progressDialog.dismiss();
				try {
					Gson gson = new Gson();
					JSONObject obj = new JSONObject(response);
					if(obj.getString("code").equals("200")){
						String str_list = obj.getString("data");
						mInfos = gson.fromJson(str_list, UpdateSelesPromotionInfo.class);
						if(selesAdapter==null){
							// The adapter gets mInfos' own item list rather than a copy, which is
							// why the later add and delete paths only need to notify it.
							selesAdapter = new UpdateSelesPromotionAdapter(UpdateSelesPromotionActivity.this,mContext, AppApplication.getApp(),mInfos.getItems());
							mListView.setAdapter(selesAdapter);
							activity_name.setText(mInfos.getPromotion_name());
							activity_detail.setText(mInfos.getPromotion_desc());
							try {
								// If converting the end time throws, the start time is not set
								// either, and validation will later ask the user to choose it.
								end_textview_support_time.setText(DateTool.dateToString(mInfos.getPromotion_end_time()));
								start_textview_support_time.setText(DateTool.dateToString(mInfos.getPromotion_start_time()));
							} catch (ParseException e) {
								e.printStackTrace();
							}
							selesAdapter.setOnDeleteCickListenter(new UpdateSelesPromotionAdapter.OnDeleteClick() {
								@Override
								public void onDeleteClick(String code, String id) {
									// promotion_code here is this method's parameter, which
									// initData supplies from promotion_code_intent.
									deleteItem(promotion_code,code,id);
								}
							});
							selesAdapter.notifyDataSetChanged();
							// Records the server's items so deleteItem can tell them apart from
							// items added during this edit.
							for (int i = 0; i < mInfos.getItems().size(); i++) {
								codeList.put(mInfos.getItems().get(i).getId(), mInfos.getItems().get(i).getCode());
							}
						}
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
			}
		});
		
	}

	/**
	 * Accepts the picker's result only with EditSelesPromotionActivity.RESULT_SUCCESS and non-null
	 * data. Each returned AddSelesPromotionInfo is copied field by field into a
	 * HistorySelesPromotionInfo. Fields not copied here, such as photo_url2 to photo_url5 and the
	 * level fields, keep the new object's defaults and are sent that way by updateSelesPromotion.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==EditSelesPromotionActivity.RESULT_SUCCESS&&data!=null){
			@SuppressWarnings("unchecked")
			List<AddSelesPromotionInfo> selesInfoResult = (List<AddSelesPromotionInfo>) data.getSerializableExtra("selesInfo");
			for (int i = 0; i < selesInfoResult.size(); i++) {
				HistorySelesPromotionInfo history = new HistorySelesPromotionInfo();
				history.setIsSelect(selesInfoResult.get(i).getIsSelect());
				history.setId(selesInfoResult.get(i).getId());
				history.setStatus(selesInfoResult.get(i).getStatus());
				history.setAction_type(selesInfoResult.get(i).getAction_type());
				history.setName(selesInfoResult.get(i).getName());
				history.setCode(selesInfoResult.get(i).getCode());
				history.setRemark(selesInfoResult.get(i).getRemark());
				history.setMoblie_users_id(selesInfoResult.get(i).getMoblie_users_id());
				history.setStock(selesInfoResult.get(i).getStock());
				history.setSold_out(selesInfoResult.get(i).getSold_out());
				history.setPrice(selesInfoResult.get(i).getPrice());
				history.setReal_price(selesInfoResult.get(i).getReal_price());
				history.setDiscount(selesInfoResult.get(i).getDiscount());
				history.setPhoto_url1(selesInfoResult.get(i).getPhoto_url1());
				history.setProduct_name(selesInfoResult.get(i).getProduct_name());
				history.setProduct_name_id(selesInfoResult.get(i).getProduct_name_id());
				history.setProduct_type(selesInfoResult.get(i).getProduct_type());
				history.setProduct_type_id(selesInfoResult.get(i).getProduct_type_id());
				history.setCrop(selesInfoResult.get(i).getCrop());
				history.setCrop_id(selesInfoResult.get(i).getCrop_id());
				history.setBrand_name(selesInfoResult.get(i).getBrand_name());
				history.setNorms(selesInfoResult.get(i).getNorms());
				history.setChemical_name(selesInfoResult.get(i).getChemical_name());
				history.setDosage_form(selesInfoResult.get(i).getDosage_form());
				history.setEffective_content(selesInfoResult.get(i).getEffective_content());
				history.setNpk_matching(selesInfoResult.get(i).getNpk_matching());
				history.setNpk_matching_id(selesInfoResult.get(i).getNpk_matching_id());
				history.setTotal_content(selesInfoResult.get(i).getTotal_content());
				history.setTotal_content_id(selesInfoResult.get(i).getTotal_content_id());
				history.setArea_id(selesInfoResult.get(i).getArea_id());
				history.setPromotion_price(selesInfoResult.get(i).getPromotion_price());
				
				// New items go only into the adapter's list, not into codeList, so deleting one
				// later removes it locally without a server call.
				mInfos.getItems().add(history);
			}
			selesAdapter.notifyDataSetInvalidated();
		}
	}
}
