/*
 * Shows one knowledge entry taken from the launching Intent: its title, body text, creation time
 * and an image loaded through Universal Image Loader. The image URL is a fixed server address
 * followed by the "img_url1" extra. onCreate must run initView first, because initData and
 * initListener both use the view fields it sets.
 */
package com.mn.dameinong.knowledge;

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

public class KnowledgeDetailActivity extends Activity implements
		android.view.View.OnClickListener {

	private TextView topTitle;
	private TextView detail_title, content, reply_time;
    private ImageView backBtn,ivPic;
	
	DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.knowledge_detail_layout);
		
		options = ImageConfig.getListOptions();
		
		initView();
		initData();
		initListener();
		
	}
	
	private void initListener() {
		backBtn.setOnClickListener(this);
	}

	private void initData() {
		topTitle.setText("知识详情");
		
		Intent intent = this.getIntent();
		detail_title.setText(intent.getStringExtra("title"));
		// Two tab characters indent the start of the body; a missing extra is concatenated as the
		// text "null".
		content.setText("\t\t"+intent.getStringExtra("content"));
		reply_time.setText(intent.getStringExtra("create_time"));
		
		// The extra is appended directly after the port, so it has to be a server-relative path;
		// display options come from ImageConfig.getListOptions().
		imageLoader.displayImage("http://www.farm-knowledge.example:8080"+ intent.getStringExtra("img_url1"), ivPic, options);
		
	}
	
	private void initView() {
		detail_title = (TextView) findViewById(R.id.detail_title_text);
		content = (TextView) findViewById(R.id.content);
		reply_time = (TextView) findViewById(R.id.reply_time);
		
		backBtn = (ImageView) findViewById(R.id.backBtn);
		topTitle = (TextView) findViewById(R.id.topTitle);
		
		ivPic = (ImageView) findViewById(R.id.iv_pic);
	}
	
	@Override
	public void onClick(View v) {
		// The back button is the only view wired to this listener.
		if(v==backBtn){
			finish();
		}
	}

}
