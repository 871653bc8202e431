/*
 * Shows the subcategories of one top-level category in an XListView, with ClassifyThreeAdapter
 * drawing each row with its own grid of deeper categories. The parent fragment calls initData with
 * a category id, which reloads mData and pushes it into the adapter. Tapping a grid cell opens
 * ClassifyActivity with that ClassifyBean as the "bean" extra.
 */
package com.mn.dameinong.mall.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.mn.dameinong.AppApplication;
import com.mn.dameinong.BaseFragment;
import com.mn.dameinong.R;
import com.mn.dameinong.mall.ClassifyActivity;
import com.mn.dameinong.mall.adapter.ClassifyThreeAdapter;
import com.mn.dameinong.mall.model.ClassifyBean;
import com.mn.dameinong.widget.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

public class ClassifyRightThreeFragment extends BaseFragment {
	
	private XListView mXListView;
	ClassifyThreeAdapter mAdapter;

	/**
	 * Starts as an empty list so the adapter built in onCreateView has data even before any id is
	 * loaded.
	 */
	List<ClassifyBean> mData = new ArrayList<ClassifyBean>();
	//传入第一个分类的ID
	public ClassifyRightThreeFragment(String id) {
		DbUtils db = DbUtils.create(AppApplication.getApp(), "dameinong.db");
		try {
			mData = db.findAll(Selector.from(ClassifyBean.class).where("pid", "=", id));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Used by ClassifyFragment, which fills the data later through initData.
	 */
	public ClassifyRightThreeFragment(){
		
	}
	
	public void initData(String id){
		DbUtils db = DbUtils.create(AppApplication.getApp(), "dameinong.db");
		try {
			// Unlike the id constructor, this query sorts children by the order_by column.
			mData = db.findAll(Selector.from(ClassifyBean.class).where("pid", "=", id).orderBy("order_by"));
			// The adapter is updated only when findAll returns a list; on a DbException the old
			// contents stay on screen.
			if(mData!=null){
				mAdapter.setData(mData);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_classify_three, null);
		mXListView = (XListView) v.findViewById(R.id.xListView1);
		mAdapter = new ClassifyThreeAdapter(inflater ,mData,AppApplication.getApp());
		mXListView.setPullLoadEnable(false);
		mXListView.setPullRefreshEnable(false);
		mXListView.setAdapter(mAdapter);
		mAdapter.setOnGridItemClick(new ClassifyThreeAdapter.OnGridItemClick() {
			
			@Override
			public void onGridItemClick(ClassifyBean bean) {
				Intent intent = new Intent(getActivity(),ClassifyActivity.class);
				intent.putExtra("bean", bean);
				startActivity(intent);
			}
		});
		
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
}
