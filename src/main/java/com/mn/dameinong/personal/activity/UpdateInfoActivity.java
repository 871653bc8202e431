/*
 * Loads the user's profile and crops, lets the user edit them, and saves everything back. onCreate
 * wires the clickable fields and calls getUserInfo, which fills the text fields and builds one
 * editable row per crop in mLinearCrops. Sex, marriage, birthday and location change only through
 * pickers, and the add button appends an empty crop row. updateUserInfo reads the fields back and
 * turns every crop row that has a name into a JSON array. On a 200 reply it stores the nickname,
 * plants and area id in preferences and then closes.
 */
package com.mn.dameinong.personal.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.mn.dameinong.BaseActivity;
import com.mn.dameinong.R;
import com.mn.dameinong.alertdialog.DialogManager;
import com.mn.dameinong.alertdialog.bean.AddressManager;
import com.mn.dameinong.net.AllHttpMethod;
import com.mn.dameinong.net.OnHttpCallBack;
import com.mn.dameinong.utils.PreferencesUtil;
import com.mn.dameinong.utils.ToastUtils;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改个人资料：昵称、性别、生日、婚姻状况、所在地区和种植的作物
 */
public class UpdateInfoActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(R.id.backBtn)
	private ImageView mImageViewBack;
	@ViewInject(R.id.topTitle)
	private TextView mTextViewTitle;
	@ViewInject(R.id.topRightBtn)
	private TextView mTextViewSave;
	@ViewInject(R.id.tv_user_name)
	private EditText mEditTextNickname;
	@ViewInject(R.id.rl_user_sex)
	private RelativeLayout mRelativeSex;
	@ViewInject(R.id.tv_user_sex)
	private TextView mTextViewSex;
	@ViewInject(R.id.tv_user_birthday)
	private TextView mTextViewBirthday;
	@ViewInject(R.id.rl_user_marriage)
	private RelativeLayout mRelativeMarriage;
	@ViewInject(R.id.tv_user_marriage)
	private TextView mTextViewMarriage;
	@ViewInject(R.id.rl_user_location)
	private RelativeLayout mRelativeLocation;
	@ViewInject(R.id.tv_user_location)
	private TextView mTextViewLocation;
	@ViewInject(R.id.linearlayout_content)
	private LinearLayout mLinearCrops;
	@ViewInject(R.id.button_add_new_crop)
	private Button mButtonAddCrop;
	/**
	 * The fixed choices offered by the two pickers; the dialog's selected index is an index into
	 * these lists.
	 */
	private static final List<String> SEX = Arrays.asList("男", "女");
	private static final List<String> MARRIAGE = Arrays.asList("未婚", "已婚");
	/**
	 * Area id sent on save. It stays null until the loaded profile supplies one or the user picks
	 * a location.
	 */
	private String mAreaId;
	private Dialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_info);
		ViewUtils.inject(this);
		mTextViewTitle.setText("修改资料");
		mTextViewSave.setText("保存");
		mImageViewBack.setOnClickListener(this);
		mTextViewSave.setOnClickListener(this);
		mRelativeSex.setOnClickListener(this);
		mTextViewBirthday.setOnClickListener(this);
		mRelativeMarriage.setOnClickListener(this);
		mRelativeLocation.setOnClickListener(this);
		mButtonAddCrop.setOnClickListener(this);
		getUserInfo();
	}

	/**
	 * 获取用户资料并显示
	 */
	private void getUserInfo() {
		progressDialog = DialogManager.getInstance(mActivity).createProgressDialog("努力加载中...");
		AllHttpMethod.getUserInfo(new OnHttpCallBack() {
			@Override
			public void onSuccess(String response) {
				progressDialog.dismiss();
				try {
					JSONObject obj = new JSONObject(response);
					if (obj.getString("code").equals("200")) {
						JSONObject data = obj.getJSONObject("data");
						mEditTextNickname.setText(getValue(data, "nickname"));
						mTextViewSex.setText(getValue(data, "sex"));
						mTextViewBirthday.setText(getValue(data, "birthday"));
						mTextViewMarriage.setText(getValue(data, "marriage"));
						// Only a non-empty area id replaces the current one and shows its name, so
						// a profile with no area leaves the location text unchanged.
						if (!TextUtils.isEmpty(getValue(data, "area_id"))) {
							mAreaId = getValue(data, "area_id");
							mTextViewLocation.setText(AddressManager.getNameById(mAreaId));
						}
						// plants 是作物数组 [{"name":..,"area":..}]，也可能以字符串形式返回
						String plants = getValue(data, "plants");
						// Existing crop rows are removed first so reloading does not duplicate
						// them.
						mLinearCrops.removeAllViews();
						// Only a value starting with [ is parsed as an array; an empty or other
						// string leaves no crop rows. For example, [{"name":"玉米","area":"10"}]
						// gives one row showing 玉米 and 10.
						if (plants.startsWith("[")) {
							JSONArray array = new JSONArray(plants);
							for (int i = 0; i < array.length(); i++) {
								JSONObject plant = array.getJSONObject(i);
								addCropView(getValue(plant, "name"), getValue(plant, "area"));
							}
						}
					} else {
						ToastUtils.showToast("获取个人资料失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtils.showToast("获取个人资料失败");
				}
			}

			@Override
			public void onFail(String fail) {
				progressDialog.dismiss();
				ToastUtils.showToast("获取个人资料失败");
			}
		});
	}

	/**
	 * 取字段值，没有或为null时返回空串
	 */
	private String getValue(JSONObject obj, String key) {
		// isNull is true both for a missing key and for a JSON null, so neither case shows the
		// text "null".
		return obj.isNull(key) ? "" : obj.optString(key);
	}

	/**
	 * 添加一行作物（名称、种植面积）
	 */
	private void addCropView(String name, String area) {
		// The container is passed for layout parameters only, without attaching the row; the row
		// is then added explicitly.
		View view = getLayoutInflater().inflate(R.layout.item_farm, mLinearCrops, false);
		((EditText) view.findViewById(R.id.edittext_crop_name)).setText(name);
		((EditText) view.findViewById(R.id.edittext_crop_area)).setText(area);
		mLinearCrops.addView(view);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			finish();
			break;
		case R.id.topRightBtn:
			updateUserInfo();
			break;
		case R.id.rl_user_sex:
			// Preselects the index of the current text. Text not in the list, such as an empty
			// value, gives -1, which is clamped to 0 so the first choice is checked.
			DialogManager.getInstance(mActivity).createSingleAlert("选择性别", Math.max(0, SEX.indexOf(mTextViewSex.getText().toString())), SEX,
					new DialogManager.OnSelectListener() {
						@Override
						public void onSelect(int which) {
							mTextViewSex.setText(SEX.get(which));
						}
					});
			break;
		case R.id.rl_user_marriage:
			DialogManager.getInstance(mActivity).createSingleAlert("婚姻状况", Math.max(0, MARRIAGE.indexOf(mTextViewMarriage.getText().toString())), MARRIAGE,
					new DialogManager.OnSelectListener() {
						@Override
						public void onSelect(int which) {
							mTextViewMarriage.setText(MARRIAGE.get(which));
						}
					});
			break;
		case R.id.tv_user_birthday:
			// The picker opens on today's date, not on the stored birthday.
			Calendar calendar = Calendar.getInstance();
			new DatePickerDialog(mActivity, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					// Calendar months start at 0, so +1 turns monthOfYear 2 into 03. Month and day
					// are zero-padded to two digits.
					mTextViewBirthday.setText(String.format("%d-%02d-%02d", year, monthOfYear + 1, dayOfMonth));
				}
			}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE)).show();
			break;
		case R.id.rl_user_location:
			DialogManager.getInstance(mActivity).createAddressPopup(new DialogManager.OnAddressSelectedListener() {
				@Override
				public void onAddressSelected(String pro, String city, String town, int proId, int cityId, int townId) {
					// 与注册时一样保存区县id
					mAreaId = String.valueOf(townId);
					// Shows the three names separated by spaces; only the district-level id is
					// kept for saving.
					mTextViewLocation.setText(pro + " " + city + " " + town);
				}
			});
			break;
		case R.id.button_add_new_crop:
			// Adds a blank row for the user to fill in. Rows whose name is left blank are dropped
			// when saving.
			addCropView("", "");
			break;
		default:
			break;
		}
	}

	/**
	 * 保存个人资料和作物
	 */
	private void updateUserInfo() {
		final String nickname = mEditTextNickname.getText().toString().trim();
		// The nickname is the only required field. The other fields are sent as shown, even when
		// empty.
		if (TextUtils.isEmpty(nickname)) {
			ToastUtils.showToast("昵称不能为空");
			return;
		}
		final JSONArray plants = new JSONArray();
		try {
			// Rows are read in display order, so the saved array keeps that order.
			for (int i = 0; i < mLinearCrops.getChildCount(); i++) {
				View view = mLinearCrops.getChildAt(i);
				String name = ((EditText) view.findViewById(R.id.edittext_crop_name)).getText().toString().trim();
				String area = ((EditText) view.findViewById(R.id.edittext_crop_area)).getText().toString().trim();
				// 没填作物名称的行不保存
				if (!TextUtils.isEmpty(name)) {
					JSONObject plant = new JSONObject();
					plant.put("name", name);
					plant.put("area", area);
					plants.put(plant);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HashMap<String, String> map = new HashMap<String, String>();
		// Along with the edited fields, the request carries the id, the phone-number username and
		// the password stored in preferences.
		map.put("id", PreferencesUtil.getString(mApplication, "user_id"));
		map.put("username", PreferencesUtil.getString(mApplication, "user_phone_num"));
		map.put("password", PreferencesUtil.getString(mApplication, "user_password"));
		map.put("nickname", nickname);
		map.put("sex", mTextViewSex.getText().toString());
		map.put("birthday", mTextViewBirthday.getText().toString());
		map.put("marriage", mTextViewMarriage.getText().toString());
		// Can be null when no area was ever loaded or picked.
		map.put("area_id", mAreaId);
		progressDialog = DialogManager.getInstance(mActivity).createProgressDialog("正在保存...");
		// plants is passed separately from the string map, as a JSON array.
		AllHttpMethod.updateUserInfo(map, plants, new OnHttpCallBack() {
			@Override
			public void onSuccess(String response) {
				progressDialog.dismiss();
				try {
					JSONObject obj = new JSONObject(response);
					if (obj.getString("code").equals("200")) {
						PreferencesUtil.putString(mApplication, "nickname", nickname);
						// Preferences change only after the server accepts the update, so local
						// data matches what was saved. plants is stored as its JSON text.
						PreferencesUtil.putString(mApplication, "plants", plants.toString());
						// The area id is written only when it is known, and a previously stored
						// one is kept otherwise. The weather screen reads this key to choose its
						// city.
						if (mAreaId != null) {
							PreferencesUtil.putString(mApplication, "area_id", mAreaId);
						}
						ToastUtils.showToast("保存成功");
						finish();
					} else {
						ToastUtils.showToast("保存失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtils.showToast("保存失败");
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
