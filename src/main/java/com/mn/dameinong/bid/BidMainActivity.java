/*
 * Hosts the two bid tabs, want-to-bid and my bids, and swaps a new fragment into R.id.container
 * whenever a tab is chosen. The starting tab depends on the "extra" intent string: when it is
 * absent the want-to-bid tab opens, and any value, even an empty one, opens my bids.
 */
package com.mn.dameinong.bid;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;

import com.mn.dameinong.BaseActivity;
import com.mn.dameinong.BaseFragment;
import com.mn.dameinong.R;

/**
 * 我要投标的首页
 */
public class BidMainActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout menu_wantbid;
	private LinearLayout menu_mybid;

	BaseFragment currentFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bidmain);
		initView();
		initHandler();
		String extra = getIntent().getStringExtra("extra");
		if (extra == null) {
			changeTab(menu_wantbid);
		}else {
			changeTab(menu_mybid);
		}
	}

	private void initView() {
		menu_wantbid = (LinearLayout) findViewById(R.id.menu_wantbid);
		menu_mybid = (LinearLayout) findViewById(R.id.menu_mybid);
		menu_wantbid.setOnClickListener(this);
		menu_mybid.setOnClickListener(this);
	}

	private void initHandler() {

	}

	/**
	 * Each call builds a fresh fragment and replaces the current one, so a tab's state is not kept
	 * between switches; the selected flags let the menu items show which tab is active.
	 */
	private void changeTab(View v) {

		// 碎片化管理者发生实例化
		FragmentManager fragmentManager = getSupportFragmentManager();
		// 切换管理者
		FragmentTransaction trasection = fragmentManager.beginTransaction();

		if (v.getId() == R.id.menu_wantbid) {// 我要投标
			menu_wantbid.setSelected(true);
			menu_mybid.setSelected(false);

			currentFragment = new WantBidFragment();
			trasection.replace(R.id.container, currentFragment);
			trasection.commit();
		} else if (v.getId() == R.id.menu_mybid) {// 我的投标
			menu_wantbid.setSelected(false);
			menu_mybid.setSelected(true);

			currentFragment = new MyBidFragment();
			trasection.replace(R.id.container, currentFragment);
			trasection.commit();
		}
	}

	@Override
	public void onClick(View v) {
		// Only the two menu items register this listener, and changeTab ignores any other id.
		changeTab(v);
	}
}
