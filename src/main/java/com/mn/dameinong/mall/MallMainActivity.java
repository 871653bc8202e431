/*
 * Mall home screen that keeps three fragments (home, classify, personal) stacked in one container
 * and switches between them by hiding and showing, driven by the bottom radio group. If the
 * "activityPage" extra is "personal", the personal tab opens first; otherwise home is shown. Each
 * resume refreshes the cart badge from the "shopcartnum" preference that GoodsSearchActivity
 * increments, and the shopping button opens ShoppingActivity.
 */
package com.mn.dameinong.mall;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.mn.dameinong.BaseActivity;
import com.mn.dameinong.BaseFragment;
import com.mn.dameinong.R;
import com.mn.dameinong.mall.fragment.ClassifyFragment;
import com.mn.dameinong.mall.fragment.HomeFragmentNew;
import com.mn.dameinong.mall.fragment.PersonalFragment;
import com.mn.dameinong.utils.PreferencesUtil;

public class MallMainActivity extends BaseActivity implements
		RadioGroup.OnCheckedChangeListener, View.OnClickListener {

	private RadioGroup menu_group;
	private RadioButton menu_home, menu_classify,
			menu_personal;
	private Button btn_shopping;

	private HomeFragmentNew mHomeFragment;
	private PersonalFragment mPersonalFragment;
	private ClassifyFragment mClassifyFragment;
	BaseFragment currentFragment;
	/**
	 * Reused field: each tab change begins a fresh transaction into it.
	 */
	private FragmentTransaction trasection;
	private FragmentManager fragmentManager;

	private TextView mTextViewCartNum;

	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The three fragments are made anew below, so none is restored beside them.
		super.onCreate(null);
		setContentView(R.layout.activity_mallmain);
		mContext = this;
		initView();
		String str = getIntent().getStringExtra("activityPage");
		mHomeFragment = new HomeFragmentNew();
		mClassifyFragment = new ClassifyFragment();
		mPersonalFragment = new PersonalFragment();
		fragmentManager = getSupportFragmentManager();
		trasection = fragmentManager.beginTransaction();
		// All three fragments are added up front, so later tab changes only toggle visibility and
		// each fragment keeps its state.
		trasection.add(R.id.container, mHomeFragment);
		trasection.add(R.id.container, mClassifyFragment);
		trasection.add(R.id.container, mPersonalFragment);
		if (null != str && str.equals("personal")) {
			trasection.hide(mClassifyFragment);
			trasection.show(mPersonalFragment);
			trasection.hide(mHomeFragment);
			trasection.commit();
			// Checking the button fires onCheckedChanged, which commits a second transaction
			// showing the same fragment.
			menu_personal.setChecked(true);
		} else {
			trasection.hide(mClassifyFragment);
			trasection.hide(mPersonalFragment);
			trasection.show(mHomeFragment);
			trasection.commit();
			menu_home.setChecked(true);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		int num = PreferencesUtil.getInt(mContext, "shopcartnum", 0);
		// INVISIBLE rather than GONE keeps the badge's space in the layout; a stored 3 shows "3",
		// and a stored 0 hides the badge.
		if (num == 0) {
			mTextViewCartNum.setVisibility(View.INVISIBLE);
		} else {
			mTextViewCartNum.setVisibility(View.VISIBLE);
			mTextViewCartNum.setText("" + num);
		}
	}

	private void initView() {
		mTextViewCartNum = (TextView) findViewById(R.id.textview_cart_num);
		menu_group = (RadioGroup) findViewById(R.id.menu_group);
		menu_home = (RadioButton) findViewById(R.id.menu_home);
		menu_classify = (RadioButton) findViewById(R.id.menu_classify);
		btn_shopping = (Button) findViewById(R.id.btn_shopping);
		menu_personal = (RadioButton) findViewById(R.id.menu_personal);
		// Registered before onCreate checks a tab, so that initial check also goes through
		// onCheckedChanged.
		menu_group.setOnCheckedChangeListener(this);
		btn_shopping.setOnClickListener(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// A committed transaction cannot be reused, so each change starts a new one that shows the
		// selected fragment and hides the other two.
		trasection = fragmentManager.beginTransaction();
		switch (checkedId) {
		case R.id.menu_home:
			trasection.hide(mClassifyFragment);
			trasection.hide(mPersonalFragment);
			if (mHomeFragment == null) {
				mHomeFragment = new HomeFragmentNew();
				trasection.add(R.id.container, mHomeFragment);
			}
			trasection.show(mHomeFragment);
			break;

		case R.id.menu_classify:
			trasection.hide(mHomeFragment);
			trasection.hide(mPersonalFragment);
			if (mClassifyFragment == null) {
				mClassifyFragment = new ClassifyFragment();
				trasection.add(R.id.container, mClassifyFragment);
			}
			trasection.show(mClassifyFragment);
			break;

		case R.id.menu_personal:
			trasection.hide(mClassifyFragment);
			trasection.hide(mHomeFragment);
			if (mPersonalFragment == null) {
				mPersonalFragment = new PersonalFragment();
				trasection.add(R.id.container, mPersonalFragment);
			}
			trasection.show(mPersonalFragment);
			break;

		default:
			break;
		}
		// An unknown id commits an empty transaction.
		trasection.commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_shopping:
			Intent intent = new Intent(mApplication, ShoppingActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

}
