/*
 * Shows one product's details. onCreate reads the product id from the launching Intent, binds the
 * annotated views and asks the server for the product. On success the JSON "data" object is parsed
 * into mGoodsBean and written into the views by setViewValue. The follow and add-to-cart actions
 * both read mGoodsBean and do nothing until it has loaded. Follow state is kept only in the text
 * of mTextViewPoint, which onClick reads to pick follow or unfollow; the cart badge count is kept
 * in preferences under "shopcartnum".
 */
package com.mn.dameinong.mall;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.mn.dameinong.BaseActivity;
import com.mn.dameinong.R;
import com.mn.dameinong.alertdialog.DialogManager;
import com.mn.dameinong.mall.model.GoodsBean;
import com.mn.dameinong.net.AllHttpMethod;
import com.mn.dameinong.net.OnHttpCallBack;
import com.mn.dameinong.utils.GsonUtil;
import com.mn.dameinong.utils.PreferencesUtil;
import com.mn.dameinong.utils.ToastUtils;
import com.mn.dameinong.widget.view.SlideShowView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品详情
 */
public class GoodsDetailActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Intent extra key under which callers pass the product id as a string; onCreate reads it into
	 * mGoodsId.
	 */
	public static final String GOODS_ID = "goods_id";
	@ViewInject(R.id.textview_top_center)
	private TextView mTextViewTitle;
	@ViewInject(R.id.imageview_top_left)
	private ImageView mImageViewBack;
	@ViewInject(R.id.imageview_point)
	private ImageView mImageViewPoint;
	@ViewInject(R.id.ll_point)
	private LinearLayout mLinearPoint;
	@ViewInject(R.id.tv_point)
	private TextView mTextViewPoint;
	@ViewInject(R.id.slideshowView)
	private SlideShowView mSlideShowView;
	@ViewInject(R.id.tv_enterprise_name_id)
	private TextView enterpriseNameId;
	@ViewInject(R.id.tv_brand_name_id)
	private TextView brandNameId;
	@ViewInject(R.id.tv_product_type_id)
	private TextView productTypeId;
	@ViewInject(R.id.tv_product_name_id)
	private TextView productNameId;
	@ViewInject(R.id.tv_npk_matching_id)
	private TextView npkMatchingId;
	@ViewInject(R.id.tv_total_content_id)
	private TextView totalContentId;
	@ViewInject(R.id.tv_norms_id)
	private TextView normsId;
	@ViewInject(R.id.tv_crop_id)
	private TextView cropId;
	@ViewInject(R.id.tv_price_id)
	private TextView priceId;
	@ViewInject(R.id.tv_real_price_id)
	private TextView realPriceId;
	@ViewInject(R.id.tv_sold_out_id)
	private TextView soldOutId;
	@ViewInject(R.id.tv_stock_id)
	private TextView stockId;
	@ViewInject(R.id.tv_code_id)
	private TextView codeId;
	@ViewInject(R.id.tv_remark_id)
	private TextView remarkId;
	@ViewInject(R.id.tv_merchant_name_id)
	private TextView tvMerchantNameId;
	@ViewInject(R.id.tv_merchant_principal_id)
	private TextView tvMerchantPrincipalId;
	@ViewInject(R.id.tv_cart)
	private TextView mTextViewCart;
	@ViewInject(R.id.textview_cart_num)
	private TextView mTextViewCartNum;
	@ViewInject(R.id.tv_put_cart)
	private TextView mTextViewPutCart;// 加入购物车
	private String mGoodsId;
	/**
	 * Set only by a successful detail response; stays null until then, which disables the follow
	 * and cart actions.
	 */
	private GoodsBean mGoodsBean;
	/**
	 * Shared by the three network actions; each action replaces it and its own callbacks dismiss
	 * it.
	 */
	private Dialog progressDialog;
	/**
	 * Read from preferences in onCreate; only the exact value "0" selects the regular price.
	 */
	private String isMember;// 判断是不是会员
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_detail);
		// Must run before any @ViewInject field is used, since those fields are null until
		// injected.
		ViewUtils.inject(this);
		// Sent unchanged as the "id" request parameter, and later as "products_id" when adding to
		// the cart.
		mGoodsId = getIntent().getStringExtra(GOODS_ID);
		initData();
		mTextViewTitle.setText("商品详情");
		mImageViewBack.setOnClickListener(this);
		mTextViewCart.setOnClickListener(this);
		mTextViewPutCart.setOnClickListener(this);
		mLinearPoint.setOnClickListener(this);
		isMember = PreferencesUtil.getString(mApplication, "is_member");
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Reloaded on every resume so the badge reflects changes made on other screens, such as
		// the cart screen opened from here.
		int num = PreferencesUtil.getInt(mApplication, "shopcartnum", 0);
		// A zero count hides the badge; a non-zero count shows it again with the count.
		if (num == 0) {
			mTextViewCartNum.setVisibility(View.INVISIBLE);
		} else {
			mTextViewCartNum.setVisibility(View.VISIBLE);
			mTextViewCartNum.setText(num + "");
		}
	}
	private void initData() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("id", mGoodsId);
		map.put("user_id", PreferencesUtil.getString(mApplication, "user_id"));
		AllHttpMethod.getGoodsDetailById(map, new OnHttpCallBack() {
			@Override
			public void onSuccess(String response) {
				System.out.println("获取商品详情：" + response);
				try {
					JSONObject obj = new JSONObject(response);
					// Only a code of "200" counts as success; other codes and malformed JSON both
					// end in the same failure toast.
					if (obj.getString("code").equals("200")) {
						mGoodsBean = GsonUtil.json2Bean(obj.getString("data"), GoodsBean.class);
						// A null parse result leaves the views blank and shows no message.
						if (mGoodsBean != null) {
							setViewValue(mGoodsBean);
						}
					} else {
						ToastUtils.showToast("获取商品详情失败");
					}
				} catch (JSONException e) {
					ToastUtils.showToast("获取商品详情失败");
					e.printStackTrace();
				}
			}
			@Override
			public void onFail(String fail) {
				ToastUtils.showToast("获取商品详情失败");
			}
		});
	}
	/**
	 * 设置值
	 */
	private void setViewValue(GoodsBean mGoodsBean) {
		enterpriseNameId.setText(mGoodsBean.getEnterprise_name());
		brandNameId.setText(mGoodsBean.getBrand_name());
		productTypeId.setText(mGoodsBean.getProduct_type());
		productNameId.setText(mGoodsBean.getProduct_name());
		// "0" means not followed; any other value is shown as followed. The label set here is the
		// value onClick later compares against.
		if (mGoodsBean.getAttention().equals("0")) {
			mTextViewPoint.setText("关注");
			mImageViewPoint.setImageResource(R.drawable.btn_attention_selector);// 未关注
		} else {
			mTextViewPoint.setText("已关注");
			mImageViewPoint.setImageResource(R.drawable.a_attention_press);// 已关注
		}
		// Empty or null values make the row collapse instead of showing blank text.
		emptyText(npkMatchingId, mGoodsBean.getNpk_matching());
		emptyText(totalContentId, mGoodsBean.getTotal_content());
		emptyText(normsId, "规格:" + mGoodsBean.getNorms());
		// A null crop becomes an empty string, so the row shows just its label.
		emptyText(cropId, "适用作物:" + (mGoodsBean.getCrop()==null?"":mGoodsBean.getCrop()));
		// Non-members ("0") see the regular price; any other stored value, null included, shows
		// the member price.
		if("0".equals(isMember)){//判断是不是会员
			priceId.setText("￥" + mGoodsBean.getPrice());
		}else{
			priceId.setText("￥" + mGoodsBean.getMember_price());
		}
		realPriceId.setText("￥" + mGoodsBean.getReal_price());
		// setFlags replaces all of the paint's flags with strike-through only.
		realPriceId.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 中间线
		soldOutId.setText("已售" + mGoodsBean.getSold_out());
		stockId.setText("库存" + mGoodsBean.getStock());
		codeId.setText("编号" + mGoodsBean.getCode());
		remarkId.setText(mGoodsBean.getRemark());
		tvMerchantNameId.setText(mGoodsBean.getMerchant_name());
		tvMerchantPrincipalId.setText(mGoodsBean.getMerchant_principal());
		// A null list leaves the slideshow without new data.
		List<String> imageUrls = productImageUrlList(mGoodsBean);
		if (imageUrls != null) {
			mSlideShowView.setSlideShowData(imageUrls);
		}
	}
	/**
	 * 获取图片URL
	 */
	private List<String> productImageUrlList(GoodsBean mGoodsBean) {
		// Each of the five photo fields that is non-null and non-empty is prefixed with the server
		// base address and appended in field order; for example, only photos 1 and 3 set gives a
		// two-item list.
		List<String> imageUrls = new ArrayList<String>();
		if (mGoodsBean.getPhoto_url1() != null && !"".equals(mGoodsBean.getPhoto_url1())) {
			imageUrls.add("http://www.mall.example:8080" + mGoodsBean.getPhoto_url1());
		}
		if (mGoodsBean.getPhoto_url2() != null && !"".equals(mGoodsBean.getPhoto_url2())) {
			imageUrls.add("http://www.mall.example:8080" + mGoodsBean.getPhoto_url2());
		}
		if (mGoodsBean.getPhoto_url3() != null && !"".equals(mGoodsBean.getPhoto_url3())) {
			imageUrls.add("http://www.mall.example:8080" + mGoodsBean.getPhoto_url3());
		}
		if (mGoodsBean.getPhoto_url4() != null && !"".equals(mGoodsBean.getPhoto_url4())) {
			imageUrls.add("http://www.mall.example:8080" + mGoodsBean.getPhoto_url4());
		}
		if (mGoodsBean.getPhoto_url5() != null && !"".equals(mGoodsBean.getPhoto_url5())) {
			imageUrls.add("http://www.mall.example:8080" + mGoodsBean.getPhoto_url5());
		}
		// An empty list is turned into null so the caller can skip the slideshow.
		if (imageUrls.size() <= 0) {
			imageUrls = null;
		}
		return imageUrls;
	}
	/**
	 * 有值则显示，否则把控件缩为零大小
	 */
	private void emptyText(TextView textView, String value) {
		// The view is shrunk to zero width, height and padding rather than hidden, so it stays in
		// the layout.
		if (value != null && !"".equals(value)) {
			textView.setText(value);
		} else {
			textView.setWidth(0);
			textView.setHeight(0);
			textView.setPadding(0, 0, 0, 0);
		}
	}
	/**
	 * 取消关注
	 */
	private void deletePointGoods() {
		// The request parameters come from the loaded bean, so nothing is sent before the detail
		// has loaded.
		if (mGoodsBean != null) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("products_id", mGoodsBean.getId());// 关注商品ID
			map.put("name", mGoodsBean.getProduct_name());// 商品名称
			map.put("mobile_users_id", mGoodsBean.getMoblie_users_id());// 被关注的人的user_id
			map.put("mobile_users_id_purchaser", PreferencesUtil.getString(mApplication, "user_id"));// 当前登陆的人的user_id
			// The progress dialog is created before the request and dismissed in both callbacks.
			progressDialog = DialogManager.getInstance(mActivity).createProgressDialog("取消关注中");
			AllHttpMethod.deletePointGoodsById(map, new OnHttpCallBack() {
				@Override
				public void onSuccess(String response) {
					progressDialog.dismiss();
					ToastUtils.showToast("取消关注成功");
					// The label goes back to the unfollowed text, so the next tap on the follow
					// area sends a follow request.
					mTextViewPoint.setText("关注");
					mImageViewPoint.setImageResource(R.drawable.btn_attention_selector);// 未关注
				}
				@Override
				public void onFail(String fail) {
					progressDialog.dismiss();
					ToastUtils.showToast("取消关注失败");
				}
			});
		}
	}
	/**
	 * 关注
	 */
	private void pointGoods() {
		if (mGoodsBean != null) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("products_id", mGoodsBean.getId());// 关注商品ID
			map.put("name", mGoodsBean.getProduct_name());// 商品名称
			map.put("mobile_users_id", mGoodsBean.getMoblie_users_id());// 被关注的人的user_id
			map.put("mobile_users_id_purchaser", PreferencesUtil.getString(mApplication, "user_id"));// 当前登陆的人的user_id
			progressDialog = DialogManager.getInstance(mActivity).createProgressDialog("关注中");
			AllHttpMethod.pointGoodsById(map, new OnHttpCallBack() {
				@Override
				public void onSuccess(String response) {
					progressDialog.dismiss();
					ToastUtils.showToast("关注成功");
					// Setting the followed label makes the next tap take the unfollow path in
					// onClick.
					mTextViewPoint.setText("已关注");
					mImageViewPoint.setImageResource(R.drawable.a_attention_press);// 已关注
				}
				@Override
				public void onFail(String fail) {
					progressDialog.dismiss();
					ToastUtils.showToast("关注失败");
				}
			});
		}
	}
	/**
	 * 加入购物车
	 */
	private void putInShopCart() {
		if (mGoodsBean != null) {
			HashMap<String, String> map = new HashMap<String, String>();
			// Uses the id from the Intent rather than the bean's id, and always adds a quantity of
			// 1.
			map.put("products_id", mGoodsId);// 商品ID
			map.put("name", mGoodsBean.getProduct_name());// 商品名称
			map.put("products_num", "1");
			map.put("mobile_users_id", mGoodsBean.getMoblie_users_id());// 被关注商品的user_id
			map.put("mobile_users_id_purchaser", PreferencesUtil.getString(mApplication, "user_id"));// 当前登陆的人的user_id
			progressDialog = DialogManager.getInstance(mActivity).createProgressDialog("正在加入购物车");
			AllHttpMethod.putGoodsToShopCart(map, new OnHttpCallBack() {
				@Override
				public void onSuccess(String response) {
					progressDialog.dismiss();
					ToastUtils.showToast("加入购物车成功");
					// The badge count is kept locally: the stored value is increased by one on
					// each success, and the server response is not read.
					int num = PreferencesUtil.getInt(mApplication, "shopcartnum", 0);
					num = num + 1;
					PreferencesUtil.putInt(mApplication, "shopcartnum", num);
					if (num == 0) {
						mTextViewCartNum.setVisibility(View.INVISIBLE);
					} else {
						mTextViewCartNum.setVisibility(View.VISIBLE);
						mTextViewCartNum.setText(num + "");
					}
				}
				@Override
				public void onFail(String fail) {
					progressDialog.dismiss();
					ToastUtils.showToast("加入购物车失败");
				}
			});
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the slideshow and releases its bitmaps when the screen is destroyed.
		mSlideShowView.stopPlay();
		mSlideShowView.destoryBitmaps();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageview_top_left:
			finish();
			break;
		case R.id.ll_point:
			// Exact match on the unfollowed label sends a follow request; any other label text
			// sends an unfollow request.
			if (mTextViewPoint.getText().toString().equals("关注")) {
				pointGoods();
			} else {
				deletePointGoods();
			}
			break;
		case R.id.tv_cart:
			// Opens the cart screen; the badge is refreshed from preferences in onResume when this
			// screen returns.
			Intent intent = new Intent(this, ShoppingActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_put_cart://加入购物车
			putInShopCart();
			break;
		}
	}
}
