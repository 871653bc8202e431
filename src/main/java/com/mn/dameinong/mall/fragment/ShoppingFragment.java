/*
 * Shows the user's shopping cart. It loads the cart from the server into mDatalist and hands that
 * list to a ShoppingCartAdapter, whose callbacks report quantity edits, price totals and
 * all-checked changes back here. Quantity changes are sent to the server first, and the local item
 * is updated only when the reply's code is "200". One bottom button either deletes the selected
 * items or opens checkout with them, depending on the edit mode toggled by the top-right text.
 * mDatalist, mAdapter, mProgressDialog and the two flags are shared by every listener, so item
 * positions in mDatalist must match the adapter's rows.
 */
package com.mn.dameinong.mall.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.mn.dameinong.AppApplication;
import com.mn.dameinong.BaseFragment;
import com.mn.dameinong.R;
import com.mn.dameinong.alertdialog.DialogManager;
import com.mn.dameinong.mall.AlertEditView;
import com.mn.dameinong.mall.ClearMoneyActivity;
import com.mn.dameinong.mall.GoodsDetailActivity;
import com.mn.dameinong.mall.adapter.ShoppingCartAdapter;
import com.mn.dameinong.mall.adapter.ShoppingCartAdapter.OnAllChecked;
import com.mn.dameinong.mall.adapter.ShoppingCartAdapter.OnNumChange;
import com.mn.dameinong.mall.adapter.ShoppingCartAdapter.OnPriceChange;
import com.mn.dameinong.mall.adapter.ShoppingCartAdapter.OnTextViewClick;
import com.mn.dameinong.mall.model.GoodsBean;
import com.mn.dameinong.mall.model.ShoppingGoods;
import com.mn.dameinong.net.AllHttpMethod;
import com.mn.dameinong.net.OnHttpCallBack;
import com.mn.dameinong.utils.GsonUtil;
import com.mn.dameinong.utils.PreferencesUtil;
import com.mn.dameinong.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment holding the cart list, the all-check icon, the total price labels and the edit/checkout
 * controls.
 */
public class ShoppingFragment extends BaseFragment {

	@ViewInject(R.id.listview_goods)
	private ListView mListViewGoods;

	@ViewInject(R.id.imageview_all_check)
	private ImageView mImageViewAllCheck;
	@ViewInject(R.id.imageview_top_left)
	private ImageView mImageViewBack;

	@ViewInject(R.id.textview_top_center)
	private TextView mTextViewTitle;
	@ViewInject(R.id.textview_top_right)
	private TextView mTextViewRight;
	@ViewInject(R.id.textview_price)
	private TextView mTextViewAllPrice;
	@ViewInject(R.id.textview_chose)
	private TextView mTextViewChose;
	@ViewInject(R.id.textview_allprice)
	private TextView mTextViewPrice;

	private ShoppingCartAdapter mAdapter;
	/**
	 * Each successful load replaces this list with a new one. Item clicks, checkout and delete
	 * read it by index or selection flag.
	 */
	private List<ShoppingGoods> mDatalist;
	/**
	 * Each request reassigns this field, so a callback's dismiss closes whichever progress dialog
	 * was created most recently.
	 */
	private Dialog mProgressDialog;
	/**
	 * Mirrors the all-check icon. Icon clicks flip it, and the adapter's onAllChecked callback
	 * sets it.
	 */
	private boolean isAllChecked = false;
	/**
	 * False means checkout mode and true means delete mode. Only the top-right text's click
	 * listener toggles it.
	 */
	private boolean isEditor;

	private AlertEditView editDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_shopping, container,
				false);
		ViewUtils.inject(this, view);

		// Resets the stored "shopcartnum" preference to 0 each time the view is built.
		PreferencesUtil.putInt(getActivity(), "shopcartnum", 0);

		mDatalist = new ArrayList<>();

		// Starts the cart request before the adapter is created. The success callback later
		// replaces mDatalist and passes it to mAdapter through setmAllGoods.
		initData();

		mTextViewTitle.setText("购物车");

		initAdapter(inflater);

		mImageViewBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});

		mImageViewAllCheck.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Flips the flag and pushes it to every row. When unchecking, the total is set to
				// zero here because no item stays selected.
				isAllChecked = !isAllChecked;
				mAdapter.setAllChecked(isAllChecked);
				if (isAllChecked) {
					mImageViewAllCheck.setImageResource(R.drawable.a_radbtn_select);
				} else {
					isAllChecked = false;
					mImageViewAllCheck.setImageResource(R.drawable.a_radbtn);
					mTextViewAllPrice.setText("￥0元");
				}
			}
		});

		mListViewGoods.setAdapter(mAdapter);
		mListViewGoods.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent = new Intent(getActivity().getApplicationContext(),
								GoodsDetailActivity.class);
						// The position indexes mDatalist, which holds the same list the adapter
						// last received, so the row and the item agree.
						intent.putExtra("goods_id",mDatalist.get(position).getGoods().getProducts_id());
						startActivity(intent);
					}
				});

		mTextViewRight.setText("编辑");
		mTextViewRight.setVisibility(View.VISIBLE);

		initEditor();
		mTextViewChose.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The same bottom button deletes in edit mode and checks out otherwise.
						if (isEditor) {
							deleteGoodsFromCart();
						} else {
							clearMoney();
						}
					}
				});

		return view;
	}

	/**
	 * 结算
	 */
	private void clearMoney() {
		// Collects the items whose isSelect is 1. For example, with three items and only the
		// second selected, a one-element list is sent as the "all_goods" extra. With none
		// selected, nothing opens.
		ArrayList<ShoppingGoods> allSelected = new ArrayList<ShoppingGoods>();
		for (int j = 0; j < mDatalist.size(); j++) {
			if (mDatalist.get(j).isSelect() == 1) {
				allSelected.add(mDatalist.get(j));
			}
		}
		if (allSelected.size() > 0) {
			Intent intent = new Intent(getActivity(),
					ClearMoneyActivity.class);
			intent.putParcelableArrayListExtra("all_goods", allSelected);
			startActivity(intent);
		}
	}

	private void initEditor() {
		mTextViewRight.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				isEditor = !isEditor;
				if (isEditor) {
					mTextViewRight.setText("完成");
					mTextViewChose.setText("删除");
					// INVISIBLE rather than GONE keeps the price labels' space, so the bottom bar
					// does not shift between modes.
					mTextViewAllPrice.setVisibility(View.INVISIBLE);
					mTextViewPrice.setVisibility(View.INVISIBLE);
				} else {
					mTextViewRight.setText("编辑");
					mTextViewChose.setText("去结算");
					mTextViewAllPrice.setVisibility(View.VISIBLE);
					mTextViewPrice.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * 从购物车删除商品
	 */
	private void deleteGoodsFromCart() {
		List<ShoppingGoods> list = new ArrayList<ShoppingGoods>();
		for (int i = 0; i < mDatalist.size(); i++) {
			if (mDatalist.get(i).isSelect() == 1) {
				list.add(mDatalist.get(i));
			}
		}
		
		// No request is sent when nothing is selected.
		if (list.size() == 0) {
			return;
		}
		
		// Builds {"ids":[{"id":...}, ...]} from each item's GoodsBean id. If putting an id fails,
		// the exception is printed and the object is still added.
		JSONArray array = new JSONArray();
		for (ShoppingGoods goods : list) {
			JSONObject obj = new JSONObject();
			try {
				obj.put("id", goods.getGoods().getId());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			array.put(obj);
		}
		JSONObject obj = new JSONObject();
		try {
			obj.put("ids", array);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		AllHttpMethod.deleteShoppCart(obj, new OnHttpCallBack() {
			
			@Override
			public void onSuccess(String response) {
				try {
					JSONObject obj = new JSONObject(response);
					if (obj.getString("code").equals("200")) {
						// On success the whole cart is reloaded rather than edited locally, so
						// every remaining item comes back unselected.
						initData();
					} else {
						ToastUtils.showToast("删除失败");
					}
				} catch (JSONException e) {
					ToastUtils.showToast("删除失败");
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFail(String fail) {
				ToastUtils.showToast("删除失败");
			}
		});
		
	}

	private void initAdapter(LayoutInflater inflater) {
		mAdapter = new ShoppingCartAdapter(inflater,
				(AppApplication) getActivity().getApplication(), mDatalist);
		mAdapter.setOnNumChangeListener(new OnNumChange() {

			@Override
			public void onNumChange(final ShoppingGoods goods, final boolean isAdd) {
				// Sends the target quantity, not a delta. For example, num 3 with minus sends "2",
				// while num 1 with minus only shows a toast and sends nothing. The local num is
				// left unchanged until the server accepts.
				int num = goods.getNum();
				HashMap<String, String> map = new HashMap<>();
				map.put("id", goods.getGoods().getId());
				if (isAdd) {
					num = num + 1;
					map.put("products_num", num + "");
				} else {
					if (num < 2) {
						ToastUtils.showToast("删除商品的话请选择编辑选项");
						return;
					}
					num = num - 1;
					map.put("products_num", num + "");
				}
				mProgressDialog = DialogManager.getInstance(getActivity())
						.createProgressDialog("正在处理中...");
				AllHttpMethod.updateShoppCart(map, new OnHttpCallBack() {
					
					@Override
					public void onSuccess(String response) {
						mProgressDialog.dismiss();
						try {
							JSONObject obj = new JSONObject(response);
							if (obj.getString("code").equals("200")) {
								if (isAdd) {
									// Applies ±1 to the item's current num rather than reusing the
									// value sent, then refreshes the rows and recomputes the total
									// from the adapter.
									goods.setNum(goods.getNum() + 1);
								} else {
									goods.setNum(goods.getNum() - 1);
								}
								mAdapter.notifyDataSetChanged();
								mTextViewAllPrice.setText("￥" + mAdapter.getAllPrice() + "元");
							} else {
								ToastUtils.showToast("更改商品数量失败");
							}
						} catch (JSONException e) {
							ToastUtils.showToast("更改商品数量失败");
							e.printStackTrace();
						}
					}
					
					@Override
					public void onFail(String fail) {
						mProgressDialog.dismiss();
						ToastUtils.showToast("更改商品数量失败");
					}
				});
				
			}
		});
		mAdapter.setOnAllCheckedListener(new OnAllChecked() {

			@Override
			public void onAllChecked(boolean isChecked) {
				// Keeps the flag in step with the rows, so the next icon click flips from the
				// state the user actually sees.
				if (isChecked == true) {
					isAllChecked = true;
					mImageViewAllCheck
							.setImageResource(R.drawable.a_radbtn_select);
				} else {
					isAllChecked = false;
					mImageViewAllCheck.setImageResource(R.drawable.a_radbtn);
					mTextViewAllPrice.setText("￥0元");
				}
			}
		});
		mAdapter.setOnPriceChangeListener(new OnPriceChange() {

			@Override
			public void onPriceChange(String price) {
				mTextViewAllPrice.setText("￥" + price + "元");
			}
		});
		mAdapter.setOnTextViewCickListenter(new OnTextViewClick() {
			
			@Override
			public void onNumClick(final ShoppingGoods goods, String textNumber) {
				// The dialog is kept in a field so the confirm and success callbacks can read the
				// text the user typed.
				editDialog = new AlertEditView(getActivity(), false);
				editDialog.setContent(textNumber);
				editDialog.setOnConfirmListener(new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						HashMap<String, String> map = new HashMap<>();
						map.put("id", goods.getGoods().getId());
						// The typed text is sent unchecked as the new quantity.
						map.put("products_num", editDialog.getContentText() + "");
						mProgressDialog = DialogManager.getInstance(getActivity())
								.createProgressDialog("正在处理中...");
						AllHttpMethod.updateShoppCart(map, new OnHttpCallBack() {
							
							@Override
							public void onSuccess(String response) {
								mProgressDialog.dismiss();
								try {
									JSONObject obj = new JSONObject(response);
									if (obj.getString("code").equals("200")) {
										// The dialog text is read again after the response and
										// parsed as the new num.
										goods.setNum(Integer.parseInt(editDialog.getContentText()));
										mAdapter.notifyDataSetChanged();
										mTextViewAllPrice.setText("￥" + mAdapter.getAllPrice() + "元");
									} else {
										ToastUtils.showToast("更改商品数量失败");
									}
								} catch (JSONException e) {
									ToastUtils.showToast("更改商品数量失败");
									e.printStackTrace();
								}
							}
							
							@Override
							public void onFail(String fail) {
								mProgressDialog.dismiss();
								ToastUtils.showToast("更改商品数量失败");
							}
						});
					}
				});
				editDialog.show();
			}
		});
	}

	public void initData() {
		// Asks for page 1 with up to 200 items for the user_id stored in preferences. The
		// remaining parameters are fixed values.
		mProgressDialog = DialogManager.getInstance(getActivity()).createProgressDialog("努力加載中...");
		
		HashMap<String, String> map = new HashMap<>();
		map.put("page", "1");
		map.put("size", "200");
		map.put("user_id", PreferencesUtil.getString(AppApplication.getApp(), "user_id"));
		map.put("user_type", "1");
		map.put("order_by", "0");
		map.put("direction", "1");
		map.put("last_time", "0");
		
		AllHttpMethod.getMyShopCart(map, new OnHttpCallBack() {
			
			@Override
			public void onSuccess(String response) {
				mProgressDialog.dismiss();
				System.out.println("购物车获取成功： " + response);
				try {
					JSONObject obj = new JSONObject(response);
					// The reply's code is compared as the string "200". A missing field throws
					// JSONException, which lands in the failure toast below.
					if (obj.getString("code").equals("200")) {
						JSONArray array = obj.getJSONArray("data");
						// A new list is built for every successful load. Each item starts
						// unselected and takes its num and id from the item's own fields, and the
						// whole item JSON is also mapped to a GoodsBean through Gson.
						mDatalist = new ArrayList<>();
						for (int i = 0; i < array.length(); i++) {
							JSONObject item = array.getJSONObject(i);
							ShoppingGoods shop = new ShoppingGoods();
							shop.setSelect(0);
							shop.setNum(item.getInt("products_num"));
							shop.setId(item.getString("id"));
							
							GoodsBean bean = GsonUtil.json2Bean(item.toString(), GoodsBean.class);
							shop.setGoods(bean);
							
							mDatalist.add(shop);
						}
						// Hands the new list to the adapter so the rows and mDatalist point to the
						// same items.
						mAdapter.setmAllGoods(mDatalist);
					} else {
						ToastUtils.showToast("购物车获取失败");
					}
				} catch (JSONException e) {
					ToastUtils.showToast("购物车获取失败");
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFail(String fail) {
				mProgressDialog.dismiss();
				ToastUtils.showToast("购物车获取失败");
			}
		});
		
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	public void hideTopLeft() {
		// INVISIBLE keeps the title bar layout unchanged while the back arrow is hidden.
		mImageViewBack.setVisibility(View.INVISIBLE);
	}

}
