/*
 * Lists classification names in one column and highlights one selected position with red text on
 * white, while every other row gets dark grey text on grey. setSelect stores the position and
 * redraws all visible rows, and getSelect returns it. mSelect starts at 0, so the first row is
 * highlighted until another position is set. The colours are read from the application's resources
 * on each bind.
 */
package com.mn.dameinong.mall.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.mn.dameinong.AppApplication;
import com.mn.dameinong.R;
import com.mn.dameinong.mall.model.ClassifyBean;

import java.util.List;

public class ClassifyListAdapter extends BaseAdapter {
	
	private LayoutInflater mInflater;
	private List<ClassifyBean> mList;
	private int mSelect;
	private AppApplication mApplication;

	public ClassifyListAdapter(List<ClassifyBean> data,LayoutInflater inflater,AppApplication application){
		this.mList = data;
		this.mInflater = inflater;
		this.mApplication = application;
	}
	
	/**
	 * Any int is accepted, and a value outside 0 to count-1 leaves no row highlighted.
	 */
	public void setSelect(int select){
		this.mSelect = select;
		notifyDataSetChanged();
	}

	public int getSelect(){
		return mSelect;
	}
	
	@Override
	public int getCount() {
		
		return mList.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if(convertView == null){
			 vh = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_classify_list, null);
			ViewUtils.inject(vh, convertView);
			convertView.setTag(vh);
		}
		 // The holder is read from the tag on both paths, so for a new row this is the holder that
		 // was just stored.
		 vh = (ViewHolder) convertView.getTag();
		 vh.tvName.setText(mList.get(position).getName());
		 // Both branches set the background and the text colour, so a reused row does not keep an
		 // old highlight.
		 if(mSelect == position){
			 vh.tvName.setBackgroundColor(mApplication.getResources().getColor(R.color.white));
			 vh.tvName.setTextColor(mApplication.getResources().getColor(R.color.red));
		 }else{
			 vh.tvName.setBackgroundColor(mApplication.getResources().getColor(R.color.grey));
			 vh.tvName.setTextColor(mApplication.getResources().getColor(R.color.deep_gray));
		 }
		return convertView;
	}

	class ViewHolder {
		@ViewInject(R.id.textview_classify)
		TextView tvName;
	}
}
