/*
 * Shows the direct children of one top-level category as a grid read from the local dameinong.db
 * database. The parent fragment calls initData with a category id, and the new list replaces both
 * mData and the adapter's data. Taps read from mData, so mData must stay in step with what the
 * adapter shows. A tap opens ClassifyActivity with the chosen ClassifyBean as the "bean" extra.
 */
package com.mn.dameinong.mall.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.mn.dameinong.AppApplication;
import com.mn.dameinong.BaseFragment;
import com.mn.dameinong.R;
import com.mn.dameinong.mall.ClassifyActivity;
import com.mn.dameinong.mall.adapter.ClassifyTwoAdapter;
import com.mn.dameinong.mall.model.ClassifyBean;

import java.util.ArrayList;
import java.util.List;

public class ClassifyRightTwoFragment extends BaseFragment {
	
	private GridView mGridView;

	private ClassifyTwoAdapter mAdapter;

	/**
	 * Begins empty so onCreateView can build the adapter before any category is chosen.
	 */
	private List<ClassifyBean> mData = new ArrayList<ClassifyBean>();
	
	//传入的是第一个的classify的id
	public ClassifyRightTwoFragment(String id) {
		mData = getTwoClassifyBean(id);
	}
	
	public ClassifyRightTwoFragment(){
		
	}
	
	/**
	 * Needs onCreateView to have run first, since it calls into mAdapter.
	 */
	public void initData(String id){
		this.mData = getTwoClassifyBean(id);
		mAdapter.setData(mData);	
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_classify_right_two, null);
		mGridView = (GridView) v.findViewById(R.id.gridview);
		mAdapter = new ClassifyTwoAdapter(inflater ,mData,AppApplication.getApp());
		mGridView.setAdapter(mAdapter);
		
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(),ClassifyActivity.class);
				// The tapped position indexes mData, which is the same list last handed to the
				// adapter.
				intent.putExtra("bean", mData.get(position));
				startActivity(intent);
			}
		});
		return v;
	}

	/**
	 * Fetches children with pid equal to id, unsorted. If a DbException is thrown, the empty list
	 * created on the first line is returned instead.
	 */
	private List<ClassifyBean> getTwoClassifyBean(String id) {
		List<ClassifyBean> two = new ArrayList<ClassifyBean>();
		DbUtils db = DbUtils.create(AppApplication.getApp(), "dameinong.db");
		try {
			two = db.findAll(Selector.from(ClassifyBean.class).where("pid", "=", id));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return two;
	}
	
	/**
	 * Replaces the grid contents with a list the caller supplies, bypassing the database.
	 */
	public void setData(List<ClassifyBean> data){
		this.mData = data;
		mAdapter.setData(mData);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
}
