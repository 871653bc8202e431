/*
 * Reuses the add-goods form to edit or delete one goods item, whose id comes from the launching
 * Intent's "id" extra. onCreate lets the parent build the form, then reads the id, changes the
 * page title, wires the bottom button to a delete confirmation and starts loading the details. A
 * successful details response is passed to the parent's setValues to fill the form. Saving goes
 * through the overridden submit, which adds the id and sends an update. Delete sends only the id.
 * Both pass their own messages to the parent's getCallBack, and both depend on the id read in
 * onCreate.
 */
package com.mn.dameinong.merchant;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.mn.dameinong.R;
import com.mn.dameinong.alertdialog.DialogManager;
import com.mn.dameinong.net.OnHttpCallBack;
import com.mn.dameinong.net.TemporaryAllHttpMethod;
import com.mn.dameinong.utils.ToastUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改或删除商品（extra "id"）：表单与添加商品相同，先按id取商品详情填表
 */
public class UpdateCommodityActivity extends AddCommodityActivity {
	private String id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read after super.onCreate and before getDetails. The details request, update and delete
		// all send this value, so a missing extra puts null into each request map.
		id = getIntent().getStringExtra("id");
		topTitle.setText("修改商品");
		Button bottom_panel = (Button) findViewById(R.id.bottom_panel);
		bottom_panel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deletion runs only after the user confirms. No handler is passed for the cancel
				// button.
				DialogManager.getInstance(mActivity).createDialog("提示", "确定删除该商品吗？", "确定", "取消", new DialogManager.OnClick() {
					@Override
					public void onClick() {
						deleteGoods();
					}
				}, null);
			}
		});
		getDetails();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_updatecommodity;
	}

	/**
	 * 获取商品详情
	 */
	private void getDetails() {
		// Kept in the shared progressDialog field so that both callbacks below can dismiss it
		// before doing anything else.
		progressDialog = DialogManager.getInstance(this).createProgressDialog("数据加载中...");
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("id", id);
		TemporaryAllHttpMethod.commoditydetails(map, new OnHttpCallBack() {
			@Override
			public void onSuccess(String response) {
				progressDialog.dismiss();
				try {
					JSONObject obj = new JSONObject(response);
					// Only code "200" fills the form. Any other code shows the failure toast, and
					// so does JSON that lacks "code" or "data".
					if (obj.getString("code").equals("200")) {
						setValues(obj.getJSONObject("data"));
					} else {
						ToastUtils.showToast("获取商品详情失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtils.showToast("获取商品详情失败");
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
	protected void submit(HashMap<String, String> map) {
		map.put("id", id);
		// The parent's form map gets the id added here, which turns the add request into an update
		// of this item.
		TemporaryAllHttpMethod.updategoods(map, getCallBack("修改成功", "修改失败"));
	}

	private void deleteGoods() {
		// Replaces the shared progressDialog field so the callback from getCallBack works on this
		// dialog.
		progressDialog = DialogManager.getInstance(this).createProgressDialog("正在删除...");
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("id", id);
		TemporaryAllHttpMethod.deletegoods(map, getCallBack("删除成功", "删除失败"));
	}
}
