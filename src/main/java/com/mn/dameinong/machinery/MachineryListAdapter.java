/*
 * Binds a list of machinery requests to rows of machinery_list_item, one row per entry of the list
 * passed to the constructor, which the adapter keeps as its own field. Each row's title shows a
 * type label, acreage, crop and formatted required date, and the row also shows the creation time
 * and a status label. Rows are recycled through a ViewHolder stored in the view's tag.
 */
package com.mn.dameinong.machinery;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mn.dameinong.ImageConfig;
import com.mn.dameinong.R;
import com.mn.dameinong.merchant.bean.MachineryInfo;
import com.mn.dameinong.utils.DateTool;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.util.List;

public class MachineryListAdapter extends BaseAdapter{
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private List<MachineryInfo> infos;
	DisplayImageOptions options;
	private Context mContext;
	public MachineryListAdapter(Context mContext, List<MachineryInfo> mInfos) {

		this.infos = mInfos;
		this.mContext = mContext;
		options = ImageConfig.getListOptions();
	}

	@Override
	public int getCount() {
		return infos.size();
	}

	@Override
	public Object getItem(int position) {
		return infos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup arg2) {
		ViewHolder holder = null;
		// A new row is inflated and its three text views are looked up once; a recycled row reuses
		// the holder from its tag instead of calling findViewById again.
		if (view == null) {
			view = View.inflate(mContext, R.layout.machinery_list_item, null);
			holder = new ViewHolder();
			holder.title = (TextView) view.findViewById(R.id.title);
			holder.time = (TextView) view.findViewById(R.id.time);
			holder.status = (TextView)view.findViewById(R.id.status);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();

		}
		try {
			// The date conversion sits inside the try, so if a ParseException is thrown nothing
			// below runs and the row keeps whatever text its views already had.
			String time = DateTool.dateToString(infos.get(position).getRequire_date());
			String type = infos.get(position).getType();
			// Type codes "1" to "6" each map to a fixed label; any other value, including null,
			// leaves the label empty because the literal is the receiver of equals.
			String typeText="";
			if("1".equals(type)){
				typeText="我要耕地";
			}else if("2".equals(type)){
				typeText="我要播种";
			}else if("3".equals(type)){
				typeText="我要施肥";
			}else if("4".equals(type)){
				typeText="种肥同播";
			}else if("5".equals(type)){
				typeText="我要打药";
			}else if("6".equals(type)){
				typeText="我要收割";
			}
			
			// The title holds four lines: label, acreage, crop and date. For example, a type of
			// "2" puts the second label on the first line.
			holder.title.setText(typeText+"\n"+infos.get(position).getAcreage()+"\n"+infos.get(position).getGrow_crop()+"\n"+time);
			holder.time.setText(infos.get(position).getCreate_time());
			// Only status codes "1" and "2" set the status text.
			if("1".equals(infos.get(position).getMachinery_status())){
				holder.status.setText("待确定");
			}else if("2".equals(infos.get(position).getMachinery_status())){
				holder.status.setText("已确定");
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return view;
	}
	final  class ViewHolder{
		private TextView title,time,status;
	}

}
