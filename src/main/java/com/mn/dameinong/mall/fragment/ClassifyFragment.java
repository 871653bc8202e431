/*
 * Shows the mall's category screen: a list of top-level categories read from the local
 * dameinong.db database, beside a container that holds two child fragments. Both children are
 * added once and then swapped by hiding one and showing the other. When the chosen category's
 * children have children of their own, the three-level fragment is shown; otherwise the two-level
 * grid is shown. The current choice is kept in selectLevel and replayed on every resume, so the
 * right pane follows the list after returning from another screen.
 */
package com.mn.dameinong.mall.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.mn.dameinong.AppApplication;
import com.mn.dameinong.BaseFragment;
import com.mn.dameinong.R;
import com.mn.dameinong.db.DbOperator;
import com.mn.dameinong.mall.GoodsSearchActivity;
import com.mn.dameinong.mall.adapter.ClassifyListAdapter;
import com.mn.dameinong.mall.model.ClassifyBean;
import com.mn.dameinong.widget.xlistview.XListView;

import java.util.List;

public class ClassifyFragment extends BaseFragment {
	@ViewInject(R.id.imageview_top_left)
	private ImageView mImageViewTopLeft;
	@ViewInject(R.id.button_search)
	private Button mButtonSearch;
	@ViewInject(R.id.container)
	private FrameLayout mFrameContainer;

	@ViewInject(R.id.xListView1)
	private XListView mXListView;
	private ClassifyListAdapter mAdapter;
	private List<ClassifyBean> mClassifyOne;
	private FragmentTransaction trans;

	private ClassifyRightThreeFragment three;
	private ClassifyRightTwoFragment two;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater
				.inflate(R.layout.fragment_classify, container, false);
		ViewUtils.inject(this,view);
		// Runs before the adapter is built because the adapter is handed mClassifyOne directly.
		initData();
		
		mAdapter = new ClassifyListAdapter(mClassifyOne , inflater , (AppApplication) getActivity().getApplication());
		mXListView.setAdapter(mAdapter);
		initFragment();
		mXListView.setPullLoadEnable(false);
		mXListView.setPullRefreshEnable(false);
		mXListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				selectClassify(position);
			}
		});
		
		mButtonSearch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),GoodsSearchActivity.class);
				startActivity(intent);
			}
		});
		
		mImageViewTopLeft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		
		return view;
	}


	/**
	 * Adds both child fragments to classify_container in one transaction so later switches only
	 * toggle visibility and never re-create them.
	 */
	private void initFragment() {
		trans = getFragmentManager().beginTransaction();
		three = new ClassifyRightThreeFragment();
		two = new ClassifyRightTwoFragment();
		trans.add(R.id.classify_container, two);
		trans.add(R.id.classify_container, three);
		// Picks the starting pane from index 0, the first top-level category, which matches the
		// default selectLevel of 1.
		if(isHaveThree(0)){
			trans.hide(two);
			trans.show(three);
		}else{
			trans.hide(three);
			trans.show(two);
		}
		trans.commit();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		selectClassify(selectLevel);
	}
	
	/**
	 * One-based list position of the chosen category; the initial 1 means the first entry in
	 * mClassifyOne.
	 */
	private int selectLevel = 1;
	/**
	 * Converts the one-based position to a list index, for example position 3 selects
	 * mClassifyOne.get(2). It also marks that row in the adapter and loads the chosen category id
	 * into whichever child is shown. The child's initData uses its adapter, which the child builds
	 * in its own onCreateView.
	 */
	private void selectClassify(int position){
		
		selectLevel =position;
		mAdapter.setSelect(position-1);
		if(isHaveThree(position-1)){
			trans = getFragmentManager().beginTransaction();
			trans.hide(two);
			trans.show(three);
			trans.commit();
			three.initData(mClassifyOne.get(position-1).getId());
		}else{
			trans = getFragmentManager().beginTransaction();
			trans.hide(three);
			trans.show(two);
			two.initData(mClassifyOne.get(position-1).getId());
			trans.commit();
		}
		
	}
	private boolean isHaveThree(int position) {
		
		int count = 0;
		// Counts grandchildren: rows whose pid is the id of any direct child of the chosen
		// top-level category.
		String sql = "select count(*) from category_config where pid in (select id from category_config where pid='"
				+ mClassifyOne.get(position).getId() + "')";
		Cursor cursor = DbOperator.getInstance(getActivity()).query(sql);
		if (cursor != null) {
			cursor.moveToFirst();
			count = cursor.getInt(0);
			cursor.close();
		}
		// Any grandchild at all, even one, selects the three-level pane.
		if (count == 0) {
			return false;
		} else {
			return true;
		}
	}
	
	private void initData() {
		DbUtils db = DbUtils.create(getActivity(), "dameinong.db");
		try {
			// Reads only level 1 rows as the left-hand list; if a DbException is thrown,
			// mClassifyOne is left unassigned.
			mClassifyOne = db.findAll(Selector.from(ClassifyBean.class).where("level", "=", "1"));
		} catch (DbException e) {
			e.printStackTrace();
		}
		
	}
	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
}
