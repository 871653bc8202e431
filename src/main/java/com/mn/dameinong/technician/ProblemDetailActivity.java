/*
 * Shows one question that ProblemListActivity passes in through intent extras: title, content,
 * creation time and a relative image path. initView must run before initData and initListener,
 * since both read the view fields it fills. The image path is joined to a fixed server prefix and
 * loaded asynchronously by ImageLoader with the shared list display options.
 */
package com.mn.dameinong.technician;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mn.dameinong.ImageConfig;
import com.mn.dameinong.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 问题详情
 *
 */
public class ProblemDetailActivity extends Activity implements View.OnClickListener{
	
	private TextView detail_title, content, reply_time;//标题，问题，时间
	private ImageView backBtn;//返回
	private TextView topTitle;//标题
	
	private ImageView ivPic;
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions options;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.problem_detail_layout);
		
		// Fetched before initData, which passes it to displayImage.
		options = ImageConfig.getListOptions();
		
		initView();
		initData();
		initListener();
		
	}
	
	private void initListener() {
		backBtn.setOnClickListener(this);
	}
	
	private void initData() {
		topTitle.setText("问题详情");
		Intent intent = getIntent();
		
		detail_title.setText(intent.getStringExtra("title"));
	    // Two leading tabs indent the first line of the question text.
	    content.setText("\t\t" + intent.getStringExtra("content"));
	    reply_time.setText(intent.getStringExtra("create_time"));
	    
	    // img_url1 is a path only, so the fixed host prefix is prepended before ImageLoader loads
	    // it into ivPic.
	    imageLoader.displayImage("http://www.farmhelper.example:8080" + intent.getStringExtra("img_url1"), ivPic, options);
	}
	
	private void initView() {
		detail_title = (TextView)findViewById(R.id.detail_title_text);
	    content = (TextView)findViewById(R.id.content);
	    reply_time = (TextView)findViewById(R.id.reply_time);
	    backBtn = (ImageView)findViewById(R.id.backBtn);
	    topTitle = (TextView)findViewById(R.id.topTitle);
	    
	    ivPic = (ImageView)findViewById(R.id.iv_pic);
	}

	@Override
	public void onClick(View v) {
		if (v == backBtn) {
			finish();
		}
	}

}
