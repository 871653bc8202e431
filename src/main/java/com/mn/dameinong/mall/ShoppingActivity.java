/*
 * Hosts a single ShoppingFragment, which is placed into the container layout once when the
 * activity is created.
 */
package com.mn.dameinong.mall;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.FrameLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.mn.dameinong.BaseActivity;
import com.mn.dameinong.R;
import com.mn.dameinong.mall.fragment.ShoppingFragment;

public class ShoppingActivity extends BaseActivity {
	
	/** 存放Fragment的容器 */
	@ViewInject(R.id.container)
	private FrameLayout mFrameLayout;
	/**
	 * Holds the fragment created in onCreate.
	 */
	private ShoppingFragment currentFragment ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopping);
		ViewUtils.inject(this);

		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction trasection = fragmentManager.beginTransaction();
		// Fragment1画面显示
		currentFragment = new ShoppingFragment();
		trasection.replace(R.id.container, currentFragment);

		// The commit is allowed even after the activity's state has been saved, so the fragment is
		// still placed if that has already happened.
		trasection.commitAllowingStateLoss();
		
	}
	

	@Override
	protected void onResume() {
		super.onResume();
	}

}
