/*
 * Feeds a ListView with question rows from the caller's list of ProblemInfo. Each row layout is
 * inflated once, and later binds reuse the views found then, kept on the row through a tag-held
 * holder, so they only set three TextViews.
 */
package com.mn.dameinong.technician;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mn.dameinong.R;
import com.mn.dameinong.merchant.bean.ProblemInfo;

import java.util.List;

/**
 * 常见问题列表：每行显示问题、解答和时间；列表由调用方持有，改动后需通知适配器
 */
public class ProblemListAdapter extends BaseAdapter{
	private List<ProblemInfo> infos;
	private Context mContext;
	public ProblemListAdapter(Context mContext, List<ProblemInfo> mInfos) {
		this.infos = mInfos;
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		// The list must be non-null, and the count follows its current size on every call.
		return infos.size();
	}

	@Override
	public Object getItem(int position) {
		return infos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are row positions, so they shift when questions are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup arg2) {
		ViewHolder holder = null;
		// A recycled row already carries its ViewHolder as its tag, so findViewById runs only when
		// a row is first inflated.
		if (view == null) {
			view = View.inflate(mContext, R.layout.problem_list_item, null);
			holder = new ViewHolder();
			holder.title = (TextView) view.findViewById(R.id.title);
			holder.reply = (TextView) view.findViewById(R.id.reply);
			holder.time = (TextView) view.findViewById(R.id.time);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// Every bind overwrites all three fields, so no text from the row's previous item survives
		// recycling.
		holder.title.setText(infos.get(position).getTitle());
		holder.reply.setText(infos.get(position).getContent());
		holder.time.setText(infos.get(position).getCreate_time());
		return view;
	}
	final  class ViewHolder{
		private TextView title,reply,time;
	}

}
