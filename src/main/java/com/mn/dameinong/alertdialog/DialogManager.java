/*
 * Builds dialogs from layouts in a titleless style and shows each one before returning it: a
 * progress dialog, one- and two-button alerts, a single-choice list, and a three-column province,
 * city and district picker fed by AddressManager. Button and row handlers dismiss the dialog first
 * and only then call the caller's listener. The picker keeps its selection state in three
 * AddressAdapter columns, and each click on a column reloads the columns to its right.
 */
package com.mn.dameinong.alertdialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.mn.dameinong.R;
import com.mn.dameinong.alertdialog.bean.AddressItem;
import com.mn.dameinong.alertdialog.bean.AddressManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 各种对话框，创建后立即显示。每次调用getInstance都使用本次传入的context
 */
public class DialogManager {
	/**
	 * Used both to construct each Dialog and to inflate rows in the list adapters below.
	 */
	private Context mContext;

	private DialogManager(Context context) {
		mContext = context;
	}

	public static DialogManager getInstance(Context context) {
		return new DialogManager(context);
	}

	/**
	 * Every dialog takes its whole content from the layout, so callers look views up by id only
	 * after this returns.
	 */
	private Dialog newDialog(int layoutId) {
		Dialog dialog = new Dialog(mContext, R.style.NoDialogTitle);
		dialog.setContentView(layoutId);
		return dialog;
	}

	/**
	 * 加载中的对话框，由调用者dismiss
	 */
	public Dialog createProgressDialog(String msg) {
		Dialog dialog = newDialog(R.layout.pop_progress);
		((TextView) dialog.findViewById(R.id.textview_message)).setText(msg);
		// Touching outside does not close it, so only the caller's dismiss, or the back key, ends
		// it.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		return dialog;
	}

	/**
	 * 一个按钮的提示框，onClick可以为null
	 */
	public Dialog createDialog(String title, String msg, String btn, OnClick onClick) {
		// Builds the two-button form with no right text or listener, then hides the right button
		// and the divider and gives the left button the single-button background.
		Dialog dialog = createDialog(title, msg, btn, null, onClick, null);
		dialog.findViewById(R.id.vertical_line).setVisibility(View.GONE);
		dialog.findViewById(R.id.button_right).setVisibility(View.GONE);
		dialog.findViewById(R.id.button_left).setBackgroundResource(R.drawable.dialog_sigle_btn_bg);
		return dialog;
	}

	/**
	 * 两个按钮的提示框，按钮和listener按位置对应，listener可以为null；点击任何按钮都关闭对话框
	 */
	public Dialog createDialog(String title, String msg, String btnLeft, String btnRight, OnClick onLeft,
			OnClick onRight) {
		Dialog dialog = newDialog(R.layout.pop_dialog);
		((TextView) dialog.findViewById(R.id.textview_dialog_title)).setText(title);
		((TextView) dialog.findViewById(R.id.textview_dialog_message)).setText(msg);
		setButton(dialog, R.id.button_left, btnLeft, onLeft);
		setButton(dialog, R.id.button_right, btnRight, onRight);
		dialog.show();
		return dialog;
	}

	/**
	 * Each click dismisses the dialog first and then calls onClick if it is present, so a null
	 * listener still closes the dialog.
	 */
	private void setButton(final Dialog dialog, int id, String text, final OnClick onClick) {
		Button button = (Button) dialog.findViewById(id);
		button.setText(text);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (onClick != null) {
					onClick.onClick();
				}
			}
		});
	}

	/**
	 * 单选列表，checked为当前选中项；选择后关闭
	 */
	public Dialog createSingleAlert(String title, final int checked, final List<String> items,
			final OnSelectListener listener) {
		// The items list is captured by reference and read on every bind, so changes the caller
		// makes while the dialog is open show up on the next redraw.
		final Dialog dialog = newDialog(R.layout.alert_sigle);
		((TextView) dialog.findViewById(R.id.textview_dialog_title)).setText(title);
		ListView listView = (ListView) dialog.findViewById(R.id.lvData);
		listView.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return items.size();
			}

			@Override
			public Object getItem(int position) {
				return items.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Rows are recycled, so the text and the tick visibility are set on every call,
				// not only on inflate.
				if (convertView == null) {
					convertView = LayoutInflater.from(mContext).inflate(R.layout.alert_sigle_item, parent, false);
				}
				((TextView) convertView.findViewById(R.id.tvData)).setText(items.get(position));
				// The tick shows only on the row whose position equals checked. Passing -1, or any
				// out-of-range value, ticks no row.
				convertView.findViewById(R.id.imageView1).setVisibility(
						position == checked ? View.VISIBLE : View.INVISIBLE);
				return convertView;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dialog.dismiss();
				// The listener must not be null. It receives the tapped position after the dialog
				// is closed.
				listener.onSelect(position);
			}
		});
		dialog.show();
		return dialog;
	}

	/**
	 * 选择省、市、区县：依次点击三列，点击区县后回调并关闭
	 */
	public Dialog createAddressPopup(final OnAddressSelectedListener listener) {
		final Dialog dialog = newDialog(R.layout.popup_address);
		((TextView) dialog.findViewById(R.id.textview_dialog_title)).setText("选择地区");
		// Each AddressAdapter attaches itself to its ListView in its constructor, so the three
		// columns are already wired to their lists here.
		final AddressAdapter provinces = new AddressAdapter((ListView) dialog.findViewById(R.id.wvProvince));
		final AddressAdapter cities = new AddressAdapter((ListView) dialog.findViewById(R.id.wvCity));
		final AddressAdapter towns = new AddressAdapter((ListView) dialog.findViewById(R.id.wvTown));
		// Starts with the provinces, whose parent_code is "0". Cities and towns stay empty until a
		// row to their left is tapped.
		provinces.setItems(AddressManager.getChildren(AddressManager.PROVINCE_PARENT));
		provinces.mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Picking a province reloads cities from its id and empties towns. Because
				// setItems resets the selection to -1, any earlier city and town choice is cleared
				// as well.
				provinces.select(position);
				cities.setItems(AddressManager.getChildren(provinces.getSelected().getId()));
				towns.setItems(new ArrayList<AddressItem>());
			}
		});
		cities.mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				cities.select(position);
				// Picking a city reloads only the towns. The province selection stays as it was.
				towns.setItems(AddressManager.getChildren(cities.getSelected().getId()));
			}
		});
		towns.mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A province and a city are selected by this point, because towns only get rows
				// after a city is tapped. Ids are stored as strings and parsed here, so a
				// non-numeric id throws NumberFormatException.
				AddressItem pro = provinces.getSelected();
				AddressItem city = cities.getSelected();
				AddressItem town = towns.getItem(position);
				dialog.dismiss();
				listener.onAddressSelected(pro.getName(), city.getName(), town.getName(),
						Integer.parseInt(pro.getId()), Integer.parseInt(city.getId()), Integer.parseInt(town.getId()));
			}
		});
		dialog.show();
		return dialog;
	}

	/**
	 * 地区选择中的一列，选中项高亮
	 */
	private class AddressAdapter extends BaseAdapter {
		/**
		 * Kept so that createAddressPopup can attach a click listener to each column.
		 */
		private ListView mListView;
		private List<AddressItem> mItems = new ArrayList<AddressItem>();
		/**
		 * -1 means no selection. getSelected may only be called after select, otherwise
		 * mItems.get(-1) throws.
		 */
		private int mSelected = -1;

		AddressAdapter(ListView listView) {
			mListView = listView;
			listView.setAdapter(this);
		}

		void setItems(List<AddressItem> items) {
			// Takes the caller's list itself rather than a copy and clears the selection before
			// redrawing.
			mItems = items;
			mSelected = -1;
			notifyDataSetChanged();
		}

		void select(int position) {
			mSelected = position;
			notifyDataSetChanged();
		}

		AddressItem getSelected() {
			return mItems.get(mSelected);
		}

		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public AddressItem getItem(int position) {
			return mItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.pop_address_item, parent, false);
			}
			TextView textView = (TextView) convertView.findViewById(R.id.address_item_textview);
			textView.setText(mItems.get(position).getName());
			// The selected row gets an opaque light-red background and other rows are transparent.
			// It is set on every bind because row views are recycled.
			textView.setBackgroundColor(position == mSelected ? 0xffffe0dc : 0x00000000);
			return convertView;
		}
	}

	public interface OnClick {
		void onClick();
	}

	public interface OnSelectListener {
		void onSelect(int position);
	}

	/**
	 * Names and numeric ids of the chosen province, city and district, in that order.
	 */
	public interface OnAddressSelectedListener {
		void onAddressSelected(String province, String city, String district, int provinceId, int cityId,
				int districtId);
	}
}
