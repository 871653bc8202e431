/*
 * Another form of the shop screen that shows the products and categories tabs as fragments swapped
 * into R.id.container, with no network calls of its own. onCreate only binds the title bar and tab
 * views, and no fragment is committed until a tab is clicked.
 */
package com.mn.dameinong.merchant;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mn.dameinong.BaseActivity;
import com.mn.dameinong.BaseFragment;
import com.mn.dameinong.R;
import com.mn.dameinong.mall.model.MallList;
import com.mn.dameinong.merchant.fragment.GoodsClassificationFragment;
import com.mn.dameinong.merchant.fragment.HotProductsFragment;

import java.util.ArrayList;
import java.util.List;

public class MyShopsActivity1 extends BaseActivity implements View.OnClickListener{
	private ImageView backBtn;
	/**
	 * The most recently committed tab fragment. Each tab click creates a new instance, so fragment
	 * state is not kept across switches.
	 */
	BaseFragment currentFragment;
	private TextView topTitle,topRightBtn,tv_hot_products,tv_goods_classification;
	private LinearLayout ll_storeeditor;
	
	private Context mContext;

	private List<MallList> list;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myshops1); 
		mContext=this;
		
		list=new ArrayList<MallList>();
		
		initView();
		initHandler();

	}

	private void initView() {
		backBtn = (ImageView) findViewById(R.id.backBtn);
		topTitle = (TextView) findViewById(R.id.topTitle);
		topRightBtn = (TextView) findViewById(R.id.topRightBtn);
		tv_hot_products = (TextView) findViewById(R.id.tv_hot_products);
		tv_goods_classification = (TextView) findViewById(R.id.tv_goods_classification);
		ll_storeeditor = (LinearLayout) findViewById(R.id.ll_storeeditor);

		backBtn.setOnClickListener(this);
		topTitle.setOnClickListener(this);
		topRightBtn.setOnClickListener(this);
		tv_hot_products.setOnClickListener(this);
		tv_goods_classification.setOnClickListener(this);
		ll_storeeditor.setOnClickListener(this);
	}

	private void initHandler() {
		backBtn.setVisibility(View.VISIBLE);
		topTitle.setText("我的商铺");
		topRightBtn.setText("添加");
		topRightBtn.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onClick(View v) {
		// A transaction is begun on every click but committed only in the two tab cases.
		FragmentManager fragmentManager=getSupportFragmentManager();
		FragmentTransaction fragmentTransaction=fragmentManager.beginTransaction();
		switch (v.getId()) {
		case R.id.ll_storeeditor:
			//商铺编辑
			startActivity(new Intent(this, ShopsEditorActivity.class));
			break;
		case R.id.tv_hot_products:
			//热销商品
			currentFragment = new HotProductsFragment();
			// replace removes whatever fragment is in the container, so only one tab fragment is
			// attached at a time.
			fragmentTransaction.replace(R.id.container,currentFragment);
			fragmentTransaction.commit();
			break;
		case R.id.tv_goods_classification:
			//商品分类
			currentFragment=new GoodsClassificationFragment();
			fragmentTransaction.replace(R.id.container,currentFragment);
			fragmentTransaction.commit();
			break;

		case R.id.backBtn:
			// 返回
			finish();
			break;
			
		case R.id.topRightBtn:
			// 添加
			startActivity(new Intent(this, AddCommodityActivity.class));
			break;
			
		default:
			break;
		}
	}
}
