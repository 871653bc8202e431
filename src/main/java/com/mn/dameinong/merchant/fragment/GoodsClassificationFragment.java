/*
 * Shows the shop's goods categories with their item counts and opens a category's goods list when
 * its row is tapped. The view is built once, with an adapter over classificationlist. Each
 * onResume requests the counts again for the stored user_id, refills that same list and notifies
 * the adapter. The server's data is a map from category id to count; only ids "1" to "6" are kept,
 * and each is named from NAMES. A tapped row passes its id and name as "type_id" and "type_name".
 */
package com.mn.dameinong.merchant.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.mn.dameinong.BaseFragment;
import com.mn.dameinong.R;
import com.mn.dameinong.merchant.CommodityTypeActivity;
import com.mn.dameinong.merchant.adapter.ClassificationAdapter;
import com.mn.dameinong.merchant.bean.ClassificationBean;
import com.mn.dameinong.net.OnHttpCallBack;
import com.mn.dameinong.net.TemporaryAllHttpMethod;
import com.mn.dameinong.utils.GsonUtil;
import com.mn.dameinong.utils.PreferencesUtil;
import com.mn.dameinong.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的商铺（MyShopsActivity1）的商品分类页：每类商品的数量
 */
public class GoodsClassificationFragment extends BaseFragment {
	/**
	 * 分类id 1~6 对应的名称
	 */
	private static final String[] NAMES = { "种子", "复合肥", "磷酸二铵", "钾肥", "氮肥", "农药" };
	@ViewInject(R.id.lv_classification)
	private ListView lv_classification;
	/**
	 * The adapter holds this same list object, so it is cleared and refilled here, never replaced;
	 * otherwise notifyDataSetChanged would show stale rows.
	 */
	private List<ClassificationBean> classificationlist = new ArrayList<ClassificationBean>();
	private ClassificationAdapter classificationAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_goodsclassification, container, false);
		ViewUtils.inject(this, view);
		classificationAdapter = new ClassificationAdapter(getActivity(), classificationlist);
		lv_classification.setAdapter(classificationAdapter);
		lv_classification.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), CommodityTypeActivity.class);
				// The id and name come from the list at tap time, so they always match the row on
				// screen after a refresh.
				intent.putExtra("type_id", classificationlist.get(position).getId());
				intent.putExtra("type_name", classificationlist.get(position).getName());
				startActivity(intent);
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The counts are reloaded every time the page comes back to the front, not only when it is
		// first created.
		GetClassificationList();
	}

	private void GetClassificationList() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("user_id", PreferencesUtil.getString(getActivity(), "user_id"));
		TemporaryAllHttpMethod.classification(map, new OnHttpCallBack() {
			@Override
			public void onSuccess(String response) {
				try {
					JSONObject obj = new JSONObject(response);
					if (obj.getString("code").equals("200")) {
						// The list is cleared only on a "200" response, so a failed or non-200
						// request keeps the previous rows.
						classificationlist.clear();
						// data 是 {分类id: 商品数量}
						Map<String, String> map = GsonUtil.json2Map(obj.getString("data"), new TypeToken<Map<String, String>>() {});
						// Rows appear in whatever order the returned map iterates, not sorted by
						// id.
						for (Map.Entry<String, String> entry : map.entrySet()) {
							// The key's position in "123456" is its NAMES index, so key "3" gives
							// index 2 and the name "磷酸二铵". A multi-character key such as "12" is
							// also found, at index 0, so the length check below rejects it. Key
							// "7" gives -1 and is dropped.
							int index = "123456".indexOf(entry.getKey());
							if (entry.getKey().length() == 1 && index >= 0) {
								ClassificationBean bean = new ClassificationBean();
								bean.setId(entry.getKey());
								bean.setName(NAMES[index]);
								bean.setNumber(entry.getValue());
								classificationlist.add(bean);
							}
						}
						classificationAdapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					// Parse errors are only logged, with no toast, and the list stays as it was.
					e.printStackTrace();
				}
			}

			@Override
			public void onFail(String fail) {
				// A network failure only shows a toast; the rows already shown are left untouched.
				ToastUtils.showToast("数据异常,请稍后再试");
			}
		});
	}
}
