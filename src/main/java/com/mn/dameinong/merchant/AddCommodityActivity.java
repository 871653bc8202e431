/*
 * Merchant screen that builds one product from a category-specific form and sends it to the
 * server. Picking a category through showKind sets kind and shows one of six layouts. fields and
 * allFields then map JSON keys to the views of the common part and of that category, and check,
 * setValues and getGoodsParams all go through those maps. Tapping an image slot records photoIndex
 * and opens ModelPopup; the camera or gallery result lands in onActivityResult as a cached file in
 * photoPaths. Saving runs check, then uploadPic sends the four slots one upload at a time and
 * calls submit after the last.
 */
package com.mn.dameinong.merchant;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mn.dameinong.BaseActivity;
import com.mn.dameinong.R;
import com.mn.dameinong.alertdialog.DialogManager;
import com.mn.dameinong.net.OnHttpCallBack;
import com.mn.dameinong.net.TemporaryAllHttpMethod;
import com.mn.dameinong.utils.ModelPopup;
import com.mn.dameinong.utils.PreferencesUtil;
import com.mn.dameinong.utils.ToastUtils;
import com.mn.dameinong.utils.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加商品：先选产品类别（product_name_id 1~6），再填写该类别的表单和图片，保存时先上传图片再提交商品
 */
public class AddCommodityActivity extends BaseActivity implements View.OnClickListener, ModelPopup.OnDialogListener {
	/**
	 * Request codes for startActivityForResult. In onActivityResult the camera code makes the
	 * result read photoUri, and any other code reads the Uri from the returned Intent.
	 */
	public static final int SELECT_PIC_BY_TACK_PHOTO = 1;
	public static final int SELECT_PIC_BY_PICK_PHOTO = 2;
	/**
	 * 产品类别，下标+1 即 product_name_id
	 */
	private static final List<String> KINDS = Arrays.asList("种子", "复合肥", "磷酸二铵", "钾肥", "氮肥", "农药");
	private ImageView backBtn;
	protected TextView topTitle;
	private TextView topRightBtn;
	private TextView tv_product_name;
	private EditText et_brand_name;
	private EditText et_enterprise_name;
	private EditText et_price;
	private EditText et_member_price;
	private EditText et_real_price;
	private EditText et_stock;
	private EditText et_sold;
	private EditText et_evaluation;
	private View seed_layout;
	private View fertilizer_layout;
	private View diammoniumphosphate_layout;
	private View potassiumfertilizer_layout;
	private View nitrogenousfertilizer_layout;
	private View pesticides_layout;
	// 种子
	private EditText product_type;
	private EditText et_crop;
	// 复合肥
	private TextView tv_fertilizer_product_type;
	private EditText et_fertilizer_npk1;
	private EditText et_fertilizer_npk2;
	private EditText et_fertilizer_npk3;
	private EditText et_fertilizer_content;
	private EditText et_fertilizer_specifications;
	private EditText et_fertilizer_spplicable;
	// 磷酸二铵
	private TextView tv_diammoniumphosphate_content;
	private EditText et_diammoniumphosphate_specifications;
	// 钾肥
	private TextView tv_potassiumtype;
	private TextView tv_potassium_shape;
	private TextView tv_potassium_content;
	private EditText et_potassium_specifications;
	// 氮肥
	private TextView tv_nitrogenoustype;
	private TextView tv_nitrogenous_shape;
	private TextView tv_nitrogenous_content;
	private EditText et_nitrogenous_specifications;
	// 农药
	private TextView tv_pesticides_type;
	private EditText et_pesticides_name;
	private EditText et_pesticides_Agent_type;
	private EditText et_pesticides_content;
	private EditText et_pesticides_gauge;
	private EditText et_pesticides_applicable;
	// 商品图片
	private ImageView iv_photo_url1;
	private ImageView iv_photo_url2;
	private ImageView iv_photo_url3;
	private ImageView iv_photo_url4;
	/**
	 * The four image views in slot order. Index i here matches photoUrls[i], photoPaths[i] and the
	 * cache file commodity_photo(i+1).jpg.
	 */
	private ImageView[] photos;
	/**
	 * 已上传图片的服务器路径（photo_url1~4）
	 */
	private String[] photoUrls = new String[4];
	/**
	 * 新选的本地图片，保存时上传
	 */
	private String[] photoPaths = new String[4];
	/**
	 * Slot last tapped. It is set in onClick and read when the picker result arrives in
	 * onActivityResult, to know which slot to fill.
	 */
	private int photoIndex;
	/**
	 * Content Uri created in onTakePhoto for the camera to write into. onActivityResult reads the
	 * captured picture from it rather than from the returned Intent.
	 */
	private Uri photoUri;
	private ModelPopup mPopup;
	/**
	 * 当前类别 1~6，0 为未选
	 */
	private int kind = 0;
	/**
	 * Created by the save click. Every ending of the upload and submit chain dismisses it.
	 */
	protected Dialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutId());
		initView();
		mPopup = new ModelPopup(this, this);
		// Built after initView, because these fields are null until findViewById has run.
		photos = new ImageView[] { iv_photo_url1, iv_photo_url2, iv_photo_url3, iv_photo_url4 };
		backBtn.setVisibility(View.VISIBLE);
		topTitle.setText("添加商品");
		topRightBtn.setText("保存");
		topRightBtn.setVisibility(View.VISIBLE);
		// One listener serves the back and save buttons, the category label and every option
		// label. The EditTexts get none, since they are typed into.
		for (View v : new View[] { backBtn, topRightBtn, tv_product_name, tv_fertilizer_product_type, tv_diammoniumphosphate_content,
				tv_potassiumtype, tv_potassium_shape, tv_potassium_content, tv_nitrogenoustype, tv_nitrogenous_shape,
				tv_nitrogenous_content, tv_pesticides_type }) {
			v.setOnClickListener(this);
		}
		for (ImageView iv : photos) {
			iv.setOnClickListener(this);
		}
		// Starts with no category: kind 0 hides all six category layouts and leaves the category
		// label's text unchanged.
		showKind(0);
	}

	private void initView() {
		backBtn = (ImageView) findViewById(R.id.backBtn);
		topTitle = (TextView) findViewById(R.id.topTitle);
		topRightBtn = (TextView) findViewById(R.id.topRightBtn);
		tv_product_name = (TextView) findViewById(R.id.tv_product_name);
		et_brand_name = (EditText) findViewById(R.id.et_brand_name);
		et_enterprise_name = (EditText) findViewById(R.id.et_enterprise_name);
		et_price = (EditText) findViewById(R.id.et_price);
		et_member_price = (EditText) findViewById(R.id.et_member_price);
		et_real_price = (EditText) findViewById(R.id.et_real_price);
		et_stock = (EditText) findViewById(R.id.et_stock);
		et_sold = (EditText) findViewById(R.id.et_sold);
		et_evaluation = (EditText) findViewById(R.id.et_evaluation);
		seed_layout = findViewById(R.id.seed_layout);
		fertilizer_layout = findViewById(R.id.fertilizer_layout);
		diammoniumphosphate_layout = findViewById(R.id.diammoniumphosphate_layout);
		potassiumfertilizer_layout = findViewById(R.id.potassiumfertilizer_layout);
		nitrogenousfertilizer_layout = findViewById(R.id.nitrogenousfertilizer_layout);
		pesticides_layout = findViewById(R.id.pesticides_layout);
		product_type = (EditText) findViewById(R.id.product_type);
		et_crop = (EditText) findViewById(R.id.et_crop);
		tv_fertilizer_product_type = (TextView) findViewById(R.id.tv_fertilizer_product_type);
		et_fertilizer_npk1 = (EditText) findViewById(R.id.et_fertilizer_npk1);
		et_fertilizer_npk2 = (EditText) findViewById(R.id.et_fertilizer_npk2);
		et_fertilizer_npk3 = (EditText) findViewById(R.id.et_fertilizer_npk3);
		et_fertilizer_content = (EditText) findViewById(R.id.et_fertilizer_content);
		et_fertilizer_specifications = (EditText) findViewById(R.id.et_fertilizer_specifications);
		et_fertilizer_spplicable = (EditText) findViewById(R.id.et_fertilizer_spplicable);
		tv_diammoniumphosphate_content = (TextView) findViewById(R.id.tv_diammoniumphosphate_content);
		et_diammoniumphosphate_specifications = (EditText) findViewById(R.id.et_diammoniumphosphate_specifications);
		tv_potassiumtype = (TextView) findViewById(R.id.tv_potassiumtype);
		tv_potassium_shape = (TextView) findViewById(R.id.tv_potassium_shape);
		tv_potassium_content = (TextView) findViewById(R.id.tv_potassium_content);
		et_potassium_specifications = (EditText) findViewById(R.id.et_potassium_specifications);
		tv_nitrogenoustype = (TextView) findViewById(R.id.tv_nitrogenoustype);
		tv_nitrogenous_shape = (TextView) findViewById(R.id.tv_nitrogenous_shape);
		tv_nitrogenous_content = (TextView) findViewById(R.id.tv_nitrogenous_content);
		et_nitrogenous_specifications = (EditText) findViewById(R.id.et_nitrogenous_specifications);
		tv_pesticides_type = (TextView) findViewById(R.id.tv_pesticides_type);
		et_pesticides_name = (EditText) findViewById(R.id.et_pesticides_name);
		et_pesticides_Agent_type = (EditText) findViewById(R.id.et_pesticides_Agent_type);
		et_pesticides_content = (EditText) findViewById(R.id.et_pesticides_content);
		et_pesticides_gauge = (EditText) findViewById(R.id.et_pesticides_gauge);
		et_pesticides_applicable = (EditText) findViewById(R.id.et_pesticides_applicable);
		iv_photo_url1 = (ImageView) findViewById(R.id.iv_photo_url1);
		iv_photo_url2 = (ImageView) findViewById(R.id.iv_photo_url2);
		iv_photo_url3 = (ImageView) findViewById(R.id.iv_photo_url3);
		iv_photo_url4 = (ImageView) findViewById(R.id.iv_photo_url4);
	}

	/**
	 * Protected, so a subclass can show the same form from another layout that uses the same view
	 * ids.
	 */
	protected int getLayoutId() {
		return R.layout.activity_addcommodity;
	}

	/**
	 * 只显示所选类别的表单
	 */
	private void showKind(int kind) {
		// kind is shared state read by fields, check and getGoodsParams, so it is set before the
		// layouts change.
		this.kind = kind;
		// kind 0 has no entry in KINDS, so the label is set only for 1 to 6.
		if (kind > 0) {
			tv_product_name.setText(KINDS.get(kind - 1));
		}
		View[] layouts = { seed_layout, fertilizer_layout, diammoniumphosphate_layout, potassiumfertilizer_layout,
				nitrogenousfertilizer_layout, pesticides_layout };
		for (int i = 0; i < layouts.length; i++) {
			// Layout i belongs to kind i + 1, so this array's order must match KINDS. For kind 3
			// only diammoniumphosphate_layout stays visible, and the label shows the third KINDS
			// entry.
			layouts[i].setVisibility(kind == i + 1 ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * 各字段与商品json键的对应；通用字段在前，再是所选类别的字段（复合肥的氮磷钾另外处理）
	 */
	private Map<String, TextView> fields(boolean common) {
		// LinkedHashMap keeps insertion order. That is the order check walks, and so the order in
		// which empty fields are reported.
		Map<String, TextView> map = new LinkedHashMap<String, TextView>();
		// With common set to true, only the five shared fields are returned. The category fields
		// come from a second call with false.
		if (common) {
			map.put("brand_name", et_brand_name);
			map.put("enterprise_name", et_enterprise_name);
			map.put("price", et_price);
			map.put("member_price", et_member_price);
			map.put("stock", et_stock);
			return map;
		}
		// With kind 0 no case matches and the map stays empty. For example, kind 3 yields
		// total_content then norms, and kind 6 yields six entries.
		switch (kind) {
		case 1:
			map.put("product_type", product_type);
			map.put("crop", et_crop);
			break;
		case 2:
			map.put("product_type", tv_fertilizer_product_type);
			map.put("total_content", et_fertilizer_content);
			map.put("norms", et_fertilizer_specifications);
			map.put("crop", et_fertilizer_spplicable);
			break;
		case 3:
			map.put("total_content", tv_diammoniumphosphate_content);
			map.put("norms", et_diammoniumphosphate_specifications);
			break;
		case 4:
			map.put("product_type", tv_potassiumtype);
			// Potassium and nitrogen fertilizer also send a shape key, which the other categories
			// do not have.
			map.put("shape", tv_potassium_shape);
			map.put("total_content", tv_potassium_content);
			map.put("norms", et_potassium_specifications);
			break;
		case 5:
			map.put("product_type", tv_nitrogenoustype);
			map.put("shape", tv_nitrogenous_shape);
			map.put("total_content", tv_nitrogenous_content);
			map.put("norms", et_nitrogenous_specifications);
			break;
		case 6:
			map.put("product_type", tv_pesticides_type);
			map.put("pesticides_name", et_pesticides_name);
			map.put("agent_type", et_pesticides_Agent_type);
			map.put("total_content", et_pesticides_content);
			map.put("norms", et_pesticides_gauge);
			map.put("crop", et_pesticides_applicable);
			break;
		}
		return map;
	}

	/**
	 * 表单的全部字段：通用的、所选类别的，再加实价、已售和评价
	 */
	private Map<String, TextView> allFields() {
		// Starts from the common fields and appends the category ones. Their keys differ, so
		// nothing is overwritten.
		Map<String, TextView> map = fields(true);
		map.putAll(fields(false));
		// These three are added here but not in check. They are sent and refilled but may be left
		// empty. For kind 1 the map holds 5 + 2 + 3 = 10 entries.
		map.put("real_price", et_real_price);
		map.put("sold_out", et_sold);
		map.put("remark", et_evaluation);
		return map;
	}

	/**
	 * 按表单顺序检查必填项，提示第一个空的
	 */
	private boolean check() {
		// Rejected first because fields(false) would be empty, and getGoodsParams needs kind - 1
		// to be a valid KINDS index.
		if (kind == 0) {
			ToastUtils.showToast("请选择产品类别");
			return false;
		}
		Map<String, TextView> map = fields(true);
		map.putAll(fields(false));
		// The N, P and K boxes are required only for compound fertilizer, the one category whose
		// npk_matching is built from them.
		if (kind == 2) {
			map.put("npk1", et_fertilizer_npk1);
			map.put("npk2", et_fertilizer_npk2);
			map.put("npk3", et_fertilizer_npk3);
		}
		for (TextView view : map.values()) {
			// Text is trimmed first, so spaces alone count as empty. The view's hint doubles as
			// the field name in the message, so every required view needs a hint.
			if (TextUtils.isEmpty(view.getText().toString().trim())) {
				ToastUtils.showToast(view.getHint() + "不能为空");
				return false;
			}
		}
		return true;
	}

	/**
	 * 用商品详情填表（修改商品时）
	 */
	protected void setValues(JSONObject data) {
		// optInt gives 0 for a missing or non-numeric value. Any id outside 1 to 6 falls back to
		// 0, which hides every category layout.
		int id = data.optInt("product_name_id");
		showKind(id >= 1 && id <= KINDS.size() ? id : 0);
		for (Map.Entry<String, TextView> entry : allFields().entrySet()) {
			// isNull is true for both a missing key and JSON null. Both become an empty box
			// instead of the word null that optString would give.
			entry.getValue().setText(data.isNull(entry.getKey()) ? "" : data.optString(entry.getKey()));
		}
		// Reverse of the join in getGoodsParams: "15-15-15" splits into three parts that fill the
		// three boxes. Any other number of parts leaves the boxes unchanged.
		String[] npk = data.optString("npk_matching").split("-");
		if (kind == 2 && npk.length == 3) {
			et_fertilizer_npk1.setText(npk[0]);
			et_fertilizer_npk2.setText(npk[1]);
			et_fertilizer_npk3.setText(npk[2]);
		}
		for (int i = 0; i < 4; i++) {
			// Existing server paths go into photoUrls, so an unchanged slot is sent again on save
			// without a new upload. photoPaths is left as it was.
			photoUrls[i] = data.isNull("photo_url" + (i + 1)) ? null : data.optString("photo_url" + (i + 1));
			if (!TextUtils.isEmpty(photoUrls[i])) {
				mApplication.displayImage(photoUrls[i], photos[i]);
			}
		}
	}

	/**
	 * 商品参数
	 */
	private HashMap<String, String> getGoodsParams() {
		HashMap<String, String> map = new HashMap<String, String>();
		// The user and area ids come from stored preferences, not from the form.
		map.put("user_id", PreferencesUtil.getString(mApplication, "user_id"));
		map.put("user_type", "2");
		map.put("area_id", PreferencesUtil.getString(mApplication, "area_id"));
		map.put("product_name_id", String.valueOf(kind));
		// kind - 1 is a valid index only because check has already rejected kind 0.
		map.put("product_name", KINDS.get(kind - 1));
		for (Map.Entry<String, TextView> entry : allFields().entrySet()) {
			// Every form field is sent trimmed. Empty optional ones go as empty strings.
			map.put(entry.getKey(), entry.getValue().getText().toString().trim());
		}
		if (kind == 2) {
			// Compound fertilizer sends its three boxes joined with hyphens; for example 15, 15
			// and 15 become "15-15-15", which setValues splits again.
			map.put("npk_matching", et_fertilizer_npk1.getText().toString().trim() + "-"
					+ et_fertilizer_npk2.getText().toString().trim() + "-" + et_fertilizer_npk3.getText().toString().trim());
		}
		// 有图片的依次作为photo_url1、photo_url2……，列表显示的是photo_url1
		int n = 1;
		// Empty slots are skipped and the numbers close up: with urls only in slots 2 and 4, they
		// are sent as photo_url1 and photo_url2. photoUrls itself keeps its gaps.
		for (String url : photoUrls) {
			if (!TextUtils.isEmpty(url)) {
				map.put("photo_url" + n++, url);
			}
		}
		return map;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			finish();
			break;
		case R.id.topRightBtn:
			// 保存
			if (check()) {
				// The dialog must exist before uploadPic(0) starts, since each callback in the
				// chain dismisses it. When check fails, no dialog is created.
				progressDialog = DialogManager.getInstance(this).createProgressDialog("正在保存...");
				uploadPic(0);
			}
			break;
		case R.id.tv_product_name:
			// Preselects the current kind. With none chosen yet, Math.max keeps the index at 0.
			DialogManager.getInstance(this).createSingleAlert("选择产品类别", Math.max(0, kind - 1), KINDS,
					new DialogManager.OnSelectListener() {
						@Override
						public void onSelect(int which) {
							// The dialog position is zero-based, so which 0 becomes kind 1.
							showKind(which + 1);
						}
					});
			break;
		case R.id.tv_fertilizer_product_type:
			choose((TextView) v, "硫基复合肥", "氯基复合肥", "硝硫基复合肥", "有机肥", "水溶肥");
			break;
		case R.id.tv_diammoniumphosphate_content:
			choose((TextView) v, "64%", "60%", "57%", "55%");
			break;
		case R.id.tv_potassiumtype:
			choose((TextView) v, "氯化钾", "硫酸钾", "硝酸钾");
			break;
		case R.id.tv_potassium_shape:
		// Both shape labels share one list, and choose writes into whichever view was tapped.
		case R.id.tv_nitrogenous_shape:
			choose((TextView) v, "粉状", "小颗粒", "大颗粒", "结晶");
			break;
		case R.id.tv_potassium_content:
			choose((TextView) v, "60%", "57%", "52%", "50%");
			break;
		case R.id.tv_nitrogenoustype:
			choose((TextView) v, "尿素", "硫酸铵", "氯化铵", "碳酸氢铵");
			break;
		case R.id.tv_nitrogenous_content:
			choose((TextView) v, "46%", "25%", "21%", "17%");
			break;
		case R.id.tv_pesticides_type:
			choose((TextView) v, "杀虫剂", "杀菌剂", "除草剂", "植物生长调节剂");
			break;
		default:
			// 商品图片
			photoIndex = Arrays.asList(photos).indexOf(v);
			// indexOf returns -1 for any view outside photos, and that view is ignored. A found
			// index stays in photoIndex for the later onActivityResult.
			if (photoIndex >= 0) {
				mPopup.showAtLocation(v, Gravity.BOTTOM, 0, 0);
			}
			break;
		}
	}

	/**
	 * 单选一个值填到view
	 */
	private void choose(final TextView view, String... items) {
		final List<String> list = Arrays.asList(items);
		// The title is built from the view's hint. The dialog preselects the view's current text,
		// or the first item when that text is empty or not in the list, because indexOf gives -1
		// and Math.max raises it to 0.
		DialogManager.getInstance(this).createSingleAlert("请选择" + view.getHint(), Math.max(0, list.indexOf(view.getText().toString())), list,
				new DialogManager.OnSelectListener() {
					@Override
					public void onSelect(int which) {
						// Sets only the text. The value is read again by check and getGoodsParams
						// at save time.
						view.setText(list.get(which));
					}
				});
	}

	/**
	 * 依次上传新选的图片，保持photo_url1~4的顺序，全部完成后提交商品
	 */
	private void uploadPic(final int index) {
		// Past the last slot, every new image has been uploaded. The params are built only now,
		// when photoUrls holds all server paths.
		if (index == photos.length) {
			submit(getGoodsParams());
			return;
		}
		// A slot with no new local image keeps its existing url, if any, and is skipped without a
		// request.
		if (photoPaths[index] == null) {
			uploadPic(index + 1);
			return;
		}
		// Each upload starts only from the previous one's success callback, so uploads run one at
		// a time in slot order. For paths {p1, null, p3, null} this uploads p1, skips slot 2,
		// uploads p3, skips slot 4, then submits.
		TemporaryAllHttpMethod.uploadpic(photoPaths[index], new OnHttpCallBack() {
			@Override
			public void onSuccess(String response) {
				// The response body is stored as the slot's server path. Clearing photoPaths means
				// a retry after a later failure does not upload this image again.
				photoUrls[index] = response;
				photoPaths[index] = null;
				uploadPic(index + 1);
			}

			@Override
			public void onFail(String fail) {
				// The chain stops here without submitting. Images uploaded before the failure keep
				// their urls for the next save.
				progressDialog.dismiss();
				ToastUtils.showToast("图片上传失败请重新提交");
			}
		});
	}

	/**
	 * 提交商品
	 */
	protected void submit(HashMap<String, String> map) {
		// Protected, so a subclass can send the same params to another request with its own
		// messages.
		TemporaryAllHttpMethod.addgoods(map, getCallBack("添加成功", "添加失败"));
	}

	/**
	 * 提交结果：成功提示后关闭页面
	 */
	protected OnHttpCallBack getCallBack(final String success, final String failure) {
		// success and failure are the toast texts. The dialog is dismissed first on every path.
		return new OnHttpCallBack() {
			@Override
			public void onSuccess(String response) {
				progressDialog.dismiss();
				try {
					JSONObject obj = new JSONObject(response);
					// Only code "200" closes the screen. Any other code, a missing code or an
					// unparsable response shows the failure text and keeps the form filled so
					// saving can be tried again.
					if (obj.getString("code").equals("200")) {
						ToastUtils.showToast(success);
						finish();
					} else {
						ToastUtils.showToast(failure);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtils.showToast(failure);
				}
			}

			@Override
			public void onFail(String fail) {
				progressDialog.dismiss();
				ToastUtils.showToast("数据异常,请稍后再试");
			}
		};
	}

	@Override
	public void onTakePhoto() {
		try {
			// Inserting an empty row into the shared image store yields a Uri the camera app can
			// write its full picture to. The same Uri is read back in onActivityResult.
			photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
			if (photoUri != null) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
				startActivityForResult(intent, SELECT_PIC_BY_TACK_PHOTO);
			} else {
				ToastUtils.showToast("发生意外，无法写入相册");
			}
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtils.showToast("发生意外，无法写入相册");
		}
	}

	@Override
	public void onChoosePhoto() {
		// The gallery returns the chosen picture's Uri as the result Intent's data.
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, SELECT_PIC_BY_PICK_PHOTO);
	}

	/**
	 * Closing the popup changes no state. photoIndex keeps the tapped slot until the next tap.
	 */
	@Override
	public void onCancel() {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled camera or gallery leaves the slot's image, url and path as they were.
		if (resultCode != RESULT_OK) {
			return;
		}
		// The camera has written to photoUri from onTakePhoto, while the gallery hands back its
		// own Uri in data.
		Uri uri = requestCode == SELECT_PIC_BY_TACK_PHOTO ? photoUri : data.getData();
		// 把图片复制到本应用的缓存目录，保存时上传
		File file = new File(getCacheDir(), "commodity_photo" + (photoIndex + 1) + ".jpg");
		// The file name is fixed per slot, so choosing again for the same slot overwrites the
		// previous copy instead of adding files.
		try {
			FileUtil.copy(getContentResolver().openInputStream(uri), new FileOutputStream(file));
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtils.showToast("读取图片失败");
			return;
		}
		// The path is recorded only after the copy succeeds, so a failed read leaves the slot's
		// earlier choice in place. Any stored server url stays until uploadPic replaces it.
		photoPaths[photoIndex] = file.getPath();
		// The preview is decoded from the copied file, which is the same file that will be
		// uploaded.
		photos[photoIndex].setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
	}
}
