/*
 * Binds each ChatDetailListInfo to a row that holds both a left and a right chat layout and shows
 * only one of them. Rows with role "2" use the left layout with the left avatar, text and age
 * label. Every other role uses the right layout, which shows either text or, for content type "2",
 * an image that opens LargeImageActivity when tapped. Images load through Universal Image Loader
 * with rounded placeholders, and rows are recycled through a ViewHolder kept in the view's tag.
 */
package com.mn.dameinong.technician;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mn.dameinong.R;
import com.mn.dameinong.merchant.bean.ChatDetailListInfo;
import com.mn.dameinong.utils.DateTool;
import com.mn.dameinong.utils.PreferencesUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.ParseException;
import java.util.List;

public class ChatDetailListAdapter extends BaseAdapter {

	private List<ChatDetailListInfo> infos;
	private Context mContext;
	protected ImageLoader imageLoader = ImageLoader.getInstance(); // 缓存图片处理类
	/**
	 * The three option sets differ only in the placeholder drawable shown while loading, for an
	 * empty URI and on failure; each caches in memory, rounds corners with radius 15 and decodes
	 * as RGB_565.
	 */
	public DisplayImageOptions ic_launcher = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ic_launcher)
			.showImageForEmptyUri(R.drawable.ic_launcher)
			.showImageOnFail(R.drawable.ic_launcher).cacheInMemory(true)
			.displayer(new RoundedBitmapDisplayer(15))
			.bitmapConfig(Bitmap.Config.RGB_565).build(); // 默认的图片加载
	public DisplayImageOptions userPhoto = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.a_user_default_head)
			.showImageForEmptyUri(R.drawable.a_user_default_head)
			.showImageOnFail(R.drawable.a_user_default_head).cacheInMemory(true)
			.displayer(new RoundedBitmapDisplayer(15))
			.bitmapConfig(Bitmap.Config.RGB_565).build(); // 默认的图片加载
	public DisplayImageOptions userImgDefault = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.user_img_default)
			.showImageForEmptyUri(R.drawable.user_img_default)
			.showImageOnFail(R.drawable.user_img_default).cacheInMemory(true)
			.displayer(new RoundedBitmapDisplayer(15))
			.bitmapConfig(Bitmap.Config.RGB_565).build(); // 默认的图片加载

	/**
	 * Keeps the caller's list reference, so changes the caller makes appear after
	 * notifyDataSetChanged.
	 */
	public ChatDetailListAdapter(Context mContext, List<ChatDetailListInfo> infos) {
		this.infos = infos;
		this.mContext = mContext;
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
		// The position doubles as the id, so ids change whenever the list is re-sorted.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// New rows inflate the layout once and cache its views in a ViewHolder stored in the tag;
		// recycled rows reuse it.
		if (convertView == null) {
			convertView = View.inflate(mContext,
					R.layout.chat_detail_list_item, null);
			holder = new ViewHolder();
			holder.leftRelativeLayout = (RelativeLayout) convertView
					.findViewById(R.id.left_chat_layout);
			holder.rightRelativeLayout = (RelativeLayout) convertView
					.findViewById(R.id.right_chat_layout);
			holder.leftSendTime = (TextView) convertView
					.findViewById(R.id.left_send_time);
			holder.rightSendTime = (TextView) convertView
					.findViewById(R.id.right_send_time);
			holder.userPhoto = (ImageView) convertView
					.findViewById(R.id.user_photo);
			holder.leftContent = (TextView) convertView
					.findViewById(R.id.left_user_content);
			holder.rightContent = (TextView) convertView
					.findViewById(R.id.right_user_content);
			holder.right_iamge = (ImageView) convertView
					.findViewById(R.id.right_iamge);
			holder.right_user_photo = (ImageView) convertView
					.findViewById(R.id.right_user_photo);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();
		// Role "2" is drawn on the left; any other role, including null, goes to the right.
		if ("2".equals(infos.get(position).getRole_type())) {
			// Both halves get their visibility set on every bind because a recycled row may have
			// shown the other side.
			holder.leftRelativeLayout.setVisibility(View.VISIBLE);
			holder.rightRelativeLayout.setVisibility(View.GONE);
			imageLoader.displayImage("http://img-host.example:8080", holder.userPhoto, userPhoto);
			holder.leftContent.setText(infos.get(position).getContents());
			try {
				// The age label comes from DateTool.timeComments, given the current time in
				// seconds and the parsed create time; if parsing fails, the label keeps its
				// previous text.
				long creatTime = DateTool.stringToLong(infos.get(position).getCreate_time());
				String time = DateTool.timeComments(System.currentTimeMillis() / 1000, creatTime);
				holder.leftSendTime.setText(time);
			} catch (ParseException e) {
				e.printStackTrace();
			}

		} else {

			holder.leftRelativeLayout.setVisibility(View.GONE);
			holder.rightRelativeLayout.setVisibility(View.VISIBLE);

			holder.rightContent.setText(infos.get(position).getContents());
			try {
				long creatTime = DateTool.stringToLong(infos.get(position).getCreate_time());
				String time = DateTool.timeComments(System.currentTimeMillis() / 1000, creatTime);
				holder.rightSendTime.setText(time);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// Content type "2" shows the image in place of the text; any other type does the
			// reverse, which also resets a recycled image row.
			if ("2".equals(infos.get(position).getContent_type())) {
				holder.right_iamge.setVisibility(View.VISIBLE);
				holder.rightContent.setVisibility(View.GONE);
				// The stored img_url is a path appended to the fixed host URL.
				final String imgUrl = "http://img-host.example:8080"
						+ infos.get(position).getImg_url();
				imageLoader.displayImage(imgUrl, holder.right_iamge,userImgDefault);
				// The click listener is set again on each bind so it opens the URL of the row now
				// shown.
				holder.right_iamge.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext,
								LargeImageActivity.class);
						intent.putExtra("url", imgUrl);
						mContext.startActivity(intent);
					}
				});
			} else {
				holder.right_iamge.setVisibility(View.GONE);
				holder.rightContent.setVisibility(View.VISIBLE);
			}

			// The right-side avatar always loads from the stored merchant_photo preference,
			// whatever the row's data.
			imageLoader.displayImage("http://img-host.example:8080"
					+ PreferencesUtil.getString(mContext, "merchant_photo"),
					holder.right_user_photo, userPhoto);
		}
		return convertView;
	}

	/**
	 * Caches the row's views so getView avoids repeated findViewById calls.
	 */
	final class ViewHolder {
		private RelativeLayout leftRelativeLayout;
		private RelativeLayout rightRelativeLayout;
		private TextView leftSendTime;
		private TextView rightSendTime;
		private ImageView userPhoto;
		private TextView leftContent;
		private TextView rightContent;
		private ImageView right_iamge;
		private ImageView right_user_photo;
	}

}
