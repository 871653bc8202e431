/*
 * Shows one machinery request using only the Intent extras set by MachineryListActivity, with no
 * server call. initData maps the type code to the same labels the add screen offers and formats
 * require_date through DateTool. The operator's name and phone appear only when machinery_status
 * is "2".
 */
package com.mn.dameinong.machinery;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mn.dameinong.R;
import com.mn.dameinong.utils.DateTool;

import java.text.ParseException;

public class MachineryDetailActivity extends Activity implements View.OnClickListener {

	private ImageView backBtn;
	private TextView topTitle;
	private TextView requirement;
	private TextView acreage;
	private TextView grow_plants;
	private TextView require_date;
	private TextView user_phone;
	private TextView user_address;
	private TextView machinery_name;
	private TextView machinery_phone;
	/** 是否有操作人 **/
	private RelativeLayout machinery_layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.machinery_detail_layout);
		initView();
		initData();
		initListener();
	}

	/**
	 * 事件监听器
	 */
	private void initListener() {
		backBtn.setOnClickListener(this);
	}

	/**
	 * 获取上一页面传过来的值
	 */
	private void initData() {
		// The title is fixed here in code, not in the layout.
		topTitle.setText("联系农机详情");
		Intent intent = getIntent();
		String type = intent.getStringExtra("type");
		String acreageStr = intent.getStringExtra("acreage");
		String grow_cropStr = intent.getStringExtra("grow_crop");
		String require_dateStr = intent.getStringExtra("require_date");
		String user_mobileStr = intent.getStringExtra("user_mobile");
		String user_cityStr = intent.getStringExtra("user_city");
		String user_districtStr= intent.getStringExtra("user_district");
		String user_addressStr = intent.getStringExtra("user_address");
		String machinery_nameStr = intent.getStringExtra("machinery_name");
		String machinery_mobileStr = intent.getStringExtra("machinery_mobile");
		String status = intent.getStringExtra("machinery_status");
		
		String typeText = "";
		// A code outside "1" to "6", or a missing type extra, leaves the requirement text empty.
		if ("1".equals(type)) {
			typeText = "我要耕地";
		} else if("2".equals(type)) {
			typeText = "我要播种";
		}else if ("3".equals(type)) {
			typeText = "我要施肥";
		}else if ("4".equals(type)) {
			typeText = "种肥同播";
		}else if ("5".equals(type)) {
			typeText = "我要打药";
		}else if ("6".equals(type)) {
			typeText = "我要收割";
		}
		requirement.setText(typeText);
		acreage.setText(acreageStr);
		grow_plants.setText(grow_cropStr);
		// If DateTool throws a ParseException, only the date view stays blank and the rest of the
		// screen still fills.
		try {
			long time = DateTool.stringToLong(require_dateStr);
			String format = DateTool.dateToString(require_dateStr);
			require_date.setText(format);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		user_phone.setText(user_mobileStr);
		// City and district are joined with no separator, and the detail address goes on a second
		// line.
		user_address.setText(user_cityStr+user_districtStr+"\n"+user_addressStr);
		// Any status other than "2", including a missing extra, hides the whole operator block.
		if ("2".equals(status)) {
			machinery_layout.setVisibility(View.VISIBLE);
			machinery_name.setText(machinery_nameStr);
			machinery_phone.setText(machinery_mobileStr);
		}else {
			machinery_layout.setVisibility(View.GONE);
		}
	}

	private void initView() {
		backBtn = (ImageView) findViewById(R.id.backBtn);
		topTitle = (TextView) findViewById(R.id.topTitle);
		requirement = (TextView) findViewById(R.id.requirement);
		acreage = (TextView) findViewById(R.id.acreage);
		grow_plants = (TextView) findViewById(R.id.grow_plants);
		require_date = (TextView) findViewById(R.id.require_date);
		user_phone = (TextView) findViewById(R.id.user_phone);
		user_address = (TextView) findViewById(R.id.user_address);
		machinery_name = (TextView) findViewById(R.id.machinery_name);
		machinery_phone = (TextView) findViewById(R.id.machinery_phone);
		machinery_layout = (RelativeLayout) findViewById(R.id.machinery_layout);
	}

	// 点击事件
	@Override
	public void onClick(View v) {
		// 返回
		if (v == backBtn) {
			finish();
		}

	}

}
