/*
 * Shows one row per parent classification, with its name and a grid of its child classifications
 * read from the local database. getThreeClassifyBean selects the rows of dameinong.db whose pid
 * equals the parent id, ordered by order_by. Those rows feed a ClassifyTwoAdapter inside the row's
 * NoScrollGridView. A tap on the grid runs the same query again and hands the tapped child
 * ClassifyBean to the OnGridItemClick listener.
 */
package com.mn.dameinong.mall.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.mn.dameinong.AppApplication;
import com.mn.dameinong.R;
import com.mn.dameinong.mall.model.ClassifyBean;
import com.mn.dameinong.widget.view.NoScrollGridView;

import java.util.ArrayList;
import java.util.List;

public class ClassifyThreeAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<ClassifyBean> mData;
	private AppApplication mApplication;
	private OnGridItemClick onGridItemClick;

	public ClassifyThreeAdapter(LayoutInflater inflater,
			List<ClassifyBean> data, AppApplication application) {
		this.mInflater = inflater;
		this.mData = data;
		this.mApplication = application;
	}

	public void setData(List<ClassifyBean> data) {
		this.mData = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {

		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_classify_three, null);
			vh = new ViewHolder();
			ViewUtils.inject(vh, convertView);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		ClassifyBean cb = mData.get(position);
		vh.tvName.setText(cb.getName());
		// Every bind creates a new ClassifyTwoAdapter and runs a new query, so each time a row
		// scrolls back into view the database is read again.
		vh.grid.setAdapter(new ClassifyTwoAdapter(mInflater,
				getThreeClassifyBean(cb.getId()), mApplication));
		vh.grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if(onGridItemClick !=null){
					// The children are queried again at tap time and indexed by the grid position
					// arg2, so this matches what the grid shows only while the table is unchanged
					// since the bind.
					onGridItemClick.onGridItemClick(getThreeClassifyBean(mData.get(position).getId()).get(arg2));
				}
			}
		});
		return convertView;
	}

	public void setOnGridItemClick(OnGridItemClick onGridItemClick) {
		this.onGridItemClick = onGridItemClick;
	}

	public interface OnGridItemClick {
		public void onGridItemClick(ClassifyBean bean);
	}

	class ViewHolder {
		@ViewInject(R.id.textview_name)
		TextView tvName;
		@ViewInject(R.id.gridview)
		NoScrollGridView grid;
	}
	
	/**
	 * 获取三级分类
	 */
	public List<ClassifyBean> getThreeClassifyBean(String id){
		// This empty list is what the method returns when findAll throws.
		List<ClassifyBean> three = new ArrayList<ClassifyBean>();
		// A DbUtils handle is created on each call for the application context and the named
		// database file.
		DbUtils db = DbUtils.create(AppApplication.getApp(), "dameinong.db");
		try {
			// For an id "7", this selects every ClassifyBean with pid = "7", sorted ascending by
			// order_by.
			three = db.findAll(Selector.from(ClassifyBean.class)
					.where("pid", "=", id)
					.orderBy("order_by"));	
		} catch (DbException e) {
			// The error is only printed, and the caller gets the empty list instead of an
			// exception.
			e.printStackTrace();
		}
		return three;
	}
}
