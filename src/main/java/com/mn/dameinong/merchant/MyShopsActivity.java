/*
 * Shows the merchant's own shop: a header with the shop name and photo, plus two tabs, one a paged
 * and sortable product list and the other a category list. onResume reloads all three sources.
 * Products come through GetBestSellersList, categories through GetClassificationList and shop info
 * through SearchShop, and each callback fills its list and notifies the adapter. The shared fields
 * page, flag, order_by and direction hold the product query. A refresh, tab click or sort click
 * goes back to page 1 with flag true, so results replace the list; onLoadMore raises page with
 * flag false, so results are appended. headView is moved between the two lists when the tab
 * changes.
 */
package com.mn.dameinong.merchant;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.mn.dameinong.BaseActivity;
import com.mn.dameinong.HttpConfig;
import com.mn.dameinong.ImageConfig;
import com.mn.dameinong.R;
import com.mn.dameinong.alertdialog.DialogManager;
import com.mn.dameinong.merchant.adapter.ClassificationAdapter;
import com.mn.dameinong.merchant.adapter.MyShopsListViewAdapter;
import com.mn.dameinong.merchant.bean.ClassificationBean;
import com.mn.dameinong.merchant.bean.ProductDetailsBean;
import com.mn.dameinong.merchant.bean.ShopDetailsBean;
import com.mn.dameinong.net.OnHttpCallBack;
import com.mn.dameinong.net.TemporaryAllHttpMethod;
import com.mn.dameinong.utils.GsonUtil;
import com.mn.dameinong.utils.PreferencesUtil;
import com.mn.dameinong.utils.ToastUtils;
import com.mn.dameinong.widget.view.RoundImageView;
import com.mn.dameinong.widget.xlistview.XListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener and as the XListView listener, so pull-to-refresh and
 * pull-to-load arrive in onRefresh and onLoadMore below.
 */
public class MyShopsActivity extends BaseActivity implements View.OnClickListener,XListView.IXListViewListener{
	private ImageView backBtn,iv_price_sort,iv_sales_volume_sort;
	private TextView topTitle,topRightBtn,tv_hot_products,tv_goods_classification,tv_shop_name;
	private LinearLayout ll_storeeditor,ll_search,ll_sort,ll_price_sort,ll_sales_volume_sort,ll_nodata;
	private RoundImageView photo;
	private XListView lv_myshops;
	private ListView lv_classification;
	private List<ProductDetailsBean> detailslist;
	private MyShopsListViewAdapter myshopsadapter;
	private ClassificationAdapter classificationAdapter;
	private Context mContext;

	private View headView;
	/**
	 * Toggle state for each sort button. true means the next click sends direction "1", false
	 * means "0". The two flags are independent of each other and are not reset by tab switches.
	 */
	private boolean SortPrice=true,SortSales_volume=true;
	/**
	 * Page number sent with each product request, starting at 1.
	 */
	private int page = 1;
	/**
	 * order_by and direction are sent as-is with every product request; "0" and "1" are the values
	 * restored whenever a tab is chosen.
	 */
	private String order_by = "0";
	private String direction = "1";
	/**
	 * true while the pending product request is a refresh, so results replace detailslist; false
	 * for load-more, so results are appended and page is rolled back on failure.
	 */
	private boolean flag=false;
	/**
	 * First shop from SearchShop. It stays null until that request succeeds with a non-empty list,
	 * and it is what the store editor click passes on.
	 */
	private ShopDetailsBean bean;
	private Dialog progressDialog;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	/**
	 * classificationAdapter is built on this same list instance, so it must be cleared and
	 * refilled in place, not reassigned.
	 */
	private List<ClassificationBean> classificationlist=new ArrayList<ClassificationBean>();
	private List<ShopDetailsBean> shoplist=new ArrayList<ShopDetailsBean>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myshops); 
		mContext=this;
		// Created before initHandler because the product adapter is built on this instance; later
		// code only clears and refills it.
		detailslist = new ArrayList<ProductDetailsBean>();
		options = ImageConfig.getListOptions();
		initView();
		initHandler();
		lv_classification.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3) {
				Intent intent=new Intent();
				// position-1 skips headView, which is a header of this list only while the
				// categories tab is shown. It is added as not selectable, so it does not reach
				// this handler as an item.
				intent.putExtra("type_id", classificationlist.get(position-1).getId());
				intent.putExtra("type_name", classificationlist.get(position-1).getName());
				intent.setClass(mContext, CommodityTypeActivity.class);
			    startActivity(intent);		
			}
		});
		lv_myshops.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3) {
				Intent intent=new Intent();
			    // position-2 turns the row position into a detailslist index, counting on two rows
			    // before the first product. Changing the headers of lv_myshops changes this
			    // offset.
			    intent.putExtra("id", detailslist.get(position-2).getId());
				intent.setClass(mContext, UpdateCommodityActivity.class);
			    startActivity(intent);
			}
		});
	}

	/**
	 * Header widgets are looked up on the inflated headView, not on the activity layout, because
	 * they live in the list header.
	 */
	private void initView() {
		headView = getLayoutInflater().inflate(R.layout.header_myshops,null);
		backBtn = (ImageView) findViewById(R.id.backBtn);
		topTitle = (TextView) findViewById(R.id.topTitle);
		topRightBtn = (TextView) findViewById(R.id.topRightBtn);
		lv_myshops = (XListView) findViewById(R.id.lv_myshops);
		lv_classification = (ListView) findViewById(R.id.lv_classification);
		tv_hot_products = (TextView) headView.findViewById(R.id.tv_hot_products);
		tv_shop_name = (TextView) headView.findViewById(R.id.tv_shop_name);
		photo = (RoundImageView) headView.findViewById(R.id.photo);
		tv_goods_classification = (TextView) headView.findViewById(R.id.tv_goods_classification);
		ll_storeeditor = (LinearLayout) headView.findViewById(R.id.ll_storeeditor);
		ll_sort = (LinearLayout) headView.findViewById(R.id.ll_sort);
		ll_search = (LinearLayout) headView.findViewById(R.id.ll_search);
		iv_sales_volume_sort = (ImageView) headView.findViewById(R.id.iv_sales_volume_sort);
		iv_price_sort = (ImageView) headView.findViewById(R.id.iv_price_sort);
		ll_price_sort = (LinearLayout) headView.findViewById(R.id.ll_price_sort);
		ll_sales_volume_sort = (LinearLayout) headView.findViewById(R.id.ll_sales_volume_sort);
		ll_nodata = (LinearLayout) headView.findViewById(R.id.ll_nodata);
		lv_myshops.setXListViewListener(this);
		backBtn.setOnClickListener(this);
		topTitle.setOnClickListener(this);
		topRightBtn.setOnClickListener(this);
		ll_storeeditor.setOnClickListener(this);
		tv_hot_products.setOnClickListener(this);
		tv_goods_classification.setOnClickListener(this);
		ll_search.setOnClickListener(this);
		ll_price_sort.setOnClickListener(this);
		ll_sales_volume_sort.setOnClickListener(this);

		// The products tab starts selected, which matches initHandler placing the header on
		// lv_myshops.
		tv_hot_products.setSelected(true);
		tv_goods_classification.setSelected(false);
	}

	/**
	 * Wires the title bar and both adapters. The header is added to lv_myshops before setAdapter,
	 * which ListView requires on older Android versions.
	 */
	private void initHandler() {
		backBtn.setVisibility(View.VISIBLE);
		topTitle.setText("我的商铺");
		topRightBtn.setText("添加");
		topRightBtn.setVisibility(View.VISIBLE);
		lv_myshops.setPullLoadEnable(true);
		lv_myshops.setPullRefreshEnable(true);
		myshopsadapter=new MyShopsListViewAdapter(mContext,detailslist);
		classificationAdapter=new ClassificationAdapter(mContext,classificationlist);
		lv_myshops.addHeaderView(headView, null, false);
		lv_myshops.setAdapter(myshopsadapter);	
		// headView is the header of the list shown; the tabs move it (a view has one parent).
		lv_classification.setAdapter(classificationAdapter);
	}
	
	@Override
	public void onResume(){
		super.onResume();
		page=1;
		flag=true;
		GetBestSellersList();
		GetClassificationList();
		SearchShop();
	}

	/**
	 * Requests one page of 20 products for the stored user with the current sort. The same call
	 * serves both refresh and load-more, and flag decides how the reply is merged. A progress
	 * dialog is created per call and dismissed in both callbacks.
	 */
	private void GetBestSellersList() {
		progressDialog=DialogManager.getInstance(this).createProgressDialog("数据加载中...");
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("user_id", PreferencesUtil.getString(mApplication, "user_id"));
		map.put("user_type", "2");
		map.put("order_by", order_by);
		map.put("direction", direction);
		map.put("page", String.valueOf(page));
		map.put("size", "20");
		map.put("keyword", "");
		TemporaryAllHttpMethod.bestsellers(map, new OnHttpCallBack() {
			@Override
			public void onSuccess(String response) {
				// onLoad stops both list animations, whichever kind of load this was.
				onLoad();
				progressDialog.dismiss();
				try {
					JSONObject obj = new JSONObject(response);
					if (obj.getString("code").equals("200")) {
						List<ProductDetailsBean> list = GsonUtil.json2List(obj.getString("data"),new TypeToken<List<ProductDetailsBean>>() {});
						// Clearing only after a successful parse keeps the old rows on screen when
						// a refresh fails.
						if(flag){
							detailslist.clear();
						}
						// A full page of 20 turns pull-to-load on; a shorter (or empty) page is
						// taken as the last page and turns it off.
						lv_myshops.setPullLoadEnable(list.size()>=20);
						detailslist.addAll(list);
						myshopsadapter.notifyDataSetChanged();
					}else if(!flag){
						page--;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFail(String fail) {
				progressDialog.dismiss();
				onLoad();
				// 加载更多失败时页码退回, 下次重新请求这一页
				if(!flag){
					page--;
				}
				ToastUtils.showToast("数据异常,请稍后再试");
			}
		});
	}

	/**
	 * Loads the per-category counts. data is a JSON object with category ids as keys and counts as
	 * values, and it is rebuilt into classificationlist.
	 */
	private void GetClassificationList() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("user_id", PreferencesUtil.getString(mApplication, "user_id"));
		TemporaryAllHttpMethod.classification(map, new OnHttpCallBack() {
			@Override
			public void onSuccess(String response) {
				// 解析json
				try {
					JSONObject obj = new JSONObject(response);
					if (obj.getString("code").equals("200")) {
						classificationlist.clear();
						Map<String, String> map = GsonUtil.json2Map(obj.getString("data"), new TypeToken<Map<String, String>>() {});
						// Keys "1" to "6" get a fixed id and display name, with the value as
						// number; for example {"3":"7"} yields id "3" and number "7". Any other
						// key except "null" is still added, as a bean with none of these set.
						for (Map.Entry<String, String> entry : map.entrySet()) {
							ClassificationBean bean=new ClassificationBean();
							String value=entry.getValue();
							if(entry.getKey().equals("1")){
								bean.setId("1");
								bean.setName("种子");
								bean.setNumber(value);
							}else if(entry.getKey().equals("2")){
								bean.setId("2");
								bean.setName("复合肥");
								bean.setNumber(value);
							}else if(entry.getKey().equals("3")){
								bean.setId("3");
								bean.setName("磷酸二铵");
								bean.setNumber(value);
							}else if(entry.getKey().equals("4")){
								bean.setId("4");
								bean.setName("钾肥");
								bean.setNumber(value);
							}else if(entry.getKey().equals("5")){
								bean.setId("5");
								bean.setName("氮肥");
								bean.setNumber(value);
							}else if(entry.getKey().equals("6")){
								bean.setId("6");
								bean.setName("农药");
								bean.setNumber(value);
							}
							if(!entry.getKey().equals("null")){
							   classificationlist.add(bean);
							}
						}
						classificationAdapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFail(String fail) {
				ToastUtils.showToast("数据异常,请稍后再试");
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// bean is still null here if SearchShop has not succeeded yet, and then the extra holds
		// null.
		case R.id.ll_storeeditor:
			//商铺编辑
			Intent intent=new Intent();
			Bundle bundle=new Bundle();
			bundle.putSerializable("shoplist", bean);
			intent.putExtras(bundle);
			intent.setClass(mContext, ShopsEditorActivity.class);
		    startActivity(intent);
			break;
		case R.id.tv_hot_products:
			//热销商品
			tv_hot_products.setSelected(true);
			tv_goods_classification.setSelected(false);
			ll_sort.setVisibility(View.VISIBLE);
			lv_myshops.setVisibility(View.VISIBLE);
			lv_classification.setVisibility(View.GONE);
			// 换adapter让分类列表放开表头, 再加回商品列表
			lv_classification.setAdapter(classificationAdapter);
			// removeHeaderView returns true only when headView is currently a header of that list.
			// Tapping the tab that is already selected therefore leaves the header where it is
			// instead of adding it twice.
			if(lv_classification.removeHeaderView(headView)){
				lv_myshops.addHeaderView(headView, null, false);
			}
			iv_sales_volume_sort.setImageResource(R.drawable.sort);
			iv_price_sort.setImageResource(R.drawable.sort);
			// Choosing a tab resets the query sort and both icons, but not SortPrice or
			// SortSales_volume, so the next sort click continues the earlier alternation.
			order_by = "0";
			direction = "1";
			onRefresh();
			break;
		case R.id.tv_goods_classification:
			//商品分类
			tv_hot_products.setSelected(false);
			tv_goods_classification.setSelected(true);
			ll_sort.setVisibility(View.GONE);
			lv_myshops.setVisibility(View.GONE);
			lv_classification.setVisibility(View.VISIBLE);
			lv_myshops.setAdapter(myshopsadapter);
			if(lv_myshops.removeHeaderView(headView)){
				lv_classification.addHeaderView(headView, null, false);
			}
			iv_sales_volume_sort.setImageResource(R.drawable.sort);
			iv_price_sort.setImageResource(R.drawable.sort);
			order_by = "0";
			direction ="1";
			// The product list is refreshed here too, even though it is hidden while categories
			// are shown.
			onRefresh();
			break;

		case R.id.backBtn:
			// 返回
			finish();
			break;
			
		case R.id.topRightBtn:
			// 添加
			startActivity(new Intent(this, AddCommodityActivity.class));
			break;
			
		case R.id.ll_search:
			//搜索
			startActivity(new Intent(this, ProductSearchActivity.class));
			break;
			
		case R.id.ll_sales_volume_sort:
			//销量排序
			iv_price_sort.setImageResource(R.drawable.sort);
			// Example: with SortSales_volume true, the first click sends order_by "2" and
			// direction "1" and shows sort_l. The next click sends direction "0" with sort_drop,
			// and so on alternately.
			order_by = "2";
			if(SortSales_volume){
				 iv_sales_volume_sort.setImageResource(R.drawable.sort_l);
				 SortSales_volume=false;
				 direction = "1";
			}else{
				 iv_sales_volume_sort.setImageResource(R.drawable.sort_drop);
				 SortSales_volume=true;
				 direction = "0";
			}
			onRefresh();
			break;
			
		case R.id.ll_price_sort:
			//价格排序
			iv_sales_volume_sort.setImageResource(R.drawable.sort);
			// Same toggle as the sales button, with order_by "3" and its own SortPrice flag. The
			// sales icon is reset here, but its flag is kept.
			order_by = "3";
			if(SortPrice){
				 iv_price_sort.setImageResource(R.drawable.sort_l);
				 SortPrice=false;
				 direction = "1"; 
			}else{
				 iv_price_sort.setImageResource(R.drawable.sort_drop);
				 SortPrice=true;
				 direction = "0";
			}
			onRefresh();
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * Fetches the merchant's shops with last_time "0" and uses only the first. It fills the header
	 * name and photo, keeps the shop in bean for the editor, and saves its image, name and
	 * principal to preferences. An empty list changes nothing on screen.
	 */
	private void SearchShop() {
		HashMap<String, String> map=new HashMap<String, String>();
		map.put("last_time", "0");
		map.put("user_id", PreferencesUtil.getString(this, "user_id"));
		map.put("user_type", "2");
		TemporaryAllHttpMethod.searchshop(map, new OnHttpCallBack() {
			
			@Override
			public void onSuccess(String response) {
				try {
					JSONObject obj = new JSONObject(response);
					if (obj.getString("code").equals("200")) {
						shoplist=GsonUtil.json2List(obj.getString("data"), new TypeToken<List<ShopDetailsBean>>() {});
						if(shoplist.size()!=0){
							bean=shoplist.get(0);
							tv_shop_name.setText(bean.getName());
							imageLoader.displayImage(HttpConfig.PIC_URL+bean.getImg_url(), photo, options);
							PreferencesUtil.putString(MyShopsActivity.this, "merchant_photo", bean.getImg_url());
							PreferencesUtil.putString(MyShopsActivity.this, "name", bean.getName());
							PreferencesUtil.putString(MyShopsActivity.this, "principal", bean.getPrincipal());
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFail(String fail) {
				ToastUtils.showToast("数据异常,请稍后再试");
			}
		});
	}
		  
	@Override
	public void onRefresh() {
		page=1;
		flag=true;
		GetBestSellersList();
	}

	@Override
	public void onLoadMore() {
		// page is raised before the request and lowered again if it fails, so the next load-more
		// asks for the same page.
		page++;
		flag=false;
		GetBestSellersList();
	}

	/**
	 * Ends both the refresh and the load-more states, since the callbacks do not track which one
	 * started the request.
	 */
	private void onLoad() {
		lv_myshops.stopRefresh();
		lv_myshops.stopLoadMore();
	}
}
