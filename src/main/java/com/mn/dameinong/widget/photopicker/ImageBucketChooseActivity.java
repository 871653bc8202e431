/*
 * Lists every image in the external MediaStore, newest first, in a grid. Tapping a cell toggles
 * the selected flag on that ImageItem, up to the number passed in. The selection is rebuilt from
 * the whole list whenever it is needed, and the finish button shows selected over maximum after
 * each toggle. On finish the chosen items go back as a result or by relaunching the calling
 * screen, then the picker closes.
 */
package com.mn.dameinong.widget.photopicker;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import com.mn.dameinong.BaseActivity;
import com.mn.dameinong.R;
import com.mn.dameinong.financeservice.FinanceServiceInfoActivity;
import com.mn.dameinong.financeservice.FinanceServiceInfoEditActivity;
import com.mn.dameinong.salespromotion.AddSelesPromotionActivity;
import com.mn.dameinong.utils.ToastUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 从手机图库选择图片。
 * extra "tag"：调用方，"can_add_image_size"：最多可选的张数。
 * 选好的图片放在extra "image_list"中：ChatDetailListActivity用setResult返回，其他调用方重新启动该页面。
 */
public class ImageBucketChooseActivity extends BaseActivity implements View.OnClickListener {
	private GridView mGridView;
	private Button mFinishBtn;
	private ImageGridAdapter mAdapter;
	private List<ImageItem> mDataList = new ArrayList<ImageItem>();
	private String mTag;
	// 最多可选的张数
	private int mAvailableSize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_image_choose);
		mTag = getIntent().getStringExtra("tag");
		// Defaults to 0 when absent, and then any tap on an unselected image shows the limit
		// toast.
		mAvailableSize = getIntent().getIntExtra("can_add_image_size", 0);
		mGridView = (GridView) findViewById(R.id.gridview);
		mFinishBtn = (Button) findViewById(R.id.finish_btn);
		mFinishBtn.setOnClickListener(this);
		// The query runs synchronously before the adapter exists, so the grid's first layout
		// already has all items.
		initData();
		mAdapter = new ImageGridAdapter();
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ImageItem item = mDataList.get(position);
				// Deselecting is always allowed, and selecting only while below the cap; with a
				// cap of 2 and 2 chosen, a third tap shows the toast and changes nothing.
				if (!item.isSelected && getSelectedList().size() >= mAvailableSize) {
					ToastUtils.showToast("最多选择" + mAvailableSize + "张图片");
					return;
				}
				item.isSelected = !item.isSelected;
				// Redraws every visible cell so each selected tag matches its item's flag.
				mAdapter.notifyDataSetChanged();
				updateFinishBtn();
			}
		});
		updateFinishBtn();
	}

	/**
	 * 读取图库中的全部图片，最新的在前
	 */
	private void initData() {
		// Column 0 is _ID and column 1 is DATA, which the loop below reads by index.
		Cursor cur = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_ADDED + " desc");
		// A null cursor leaves the grid empty.
		if (cur == null) {
			return;
		}
		while (cur.moveToNext()) {
			ImageItem item = new ImageItem();
			item.imageId = cur.getString(0);
			item.sourcePath = cur.getString(1);
			mDataList.add(item);
		}
		cur.close();
	}

	/**
	 * Walks the whole list on each call, which happens on every tap and every button update.
	 */
	private ArrayList<ImageItem> getSelectedList() {
		ArrayList<ImageItem> selected = new ArrayList<ImageItem>();
		for (ImageItem item : mDataList) {
			if (item.isSelected) {
				selected.add(item);
			}
		}
		return selected;
	}

	private void updateFinishBtn() {
		mFinishBtn.setText("完成(" + getSelectedList().size() + "/" + mAvailableSize + ")");
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		// The ArrayList and its ImageItems are Serializable, which lets the list go into the
		// intent as one extra.
		intent.putExtra("image_list", getSelectedList());
		if ("ChatDetailListActivity".equals(mTag)) {
			setResult(RESULT_OK, intent);
		} else {
			// Any other tag, null included, returns to AddSelesPromotionActivity.
			if ("FsIdImg".equals(mTag)) {
				intent.setClass(this, FinanceServiceInfoActivity.class);
			} else if ("FsEditIdImg".equals(mTag)) {
				intent.setClass(this, FinanceServiceInfoEditActivity.class);
			} else {
				intent.setClass(this, AddSelesPromotionActivity.class);
			}
			// 回到原来的页面，由它的onNewIntent读取图片
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		}
		// Runs in both branches, so the picker never stays on the back stack.
		finish();
	}

	/**
	 * Reads mDataList directly, so it must be notified after flags change.
	 */
	private class ImageGridAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mDataList.size();
		}

		@Override
		public Object getItem(int position) {
			return mDataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_image_list, parent, false);
			}
			ImageItem item = mDataList.get(position);
			ImageLoader.getInstance().displayImage("file://" + item.sourcePath, (ImageView) convertView.findViewById(R.id.image));
			// INVISIBLE keeps the tag's space in the layout, so cells keep their size.
			convertView.findViewById(R.id.selected_tag).setVisibility(item.isSelected ? View.VISIBLE : View.INVISIBLE);
			return convertView;
		}
	}
}
