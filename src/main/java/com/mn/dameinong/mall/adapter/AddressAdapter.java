/*
 * Renders each ReceiverAddress as a row with the consignee, the phone, a location line and a mark
 * that is shown only for the default address. The location line joins the names that
 * AddressManager looks up for the province, city and district ids, followed by the detail address.
 * Rows are reused through a ViewHolder that xUtils fills and that is kept in the view's tag.
 * Tapping a row's edit icon passes the row position to the OnItemEditor set through
 * setOnItemEditor, and setData swaps in a new list and redraws.
 */
package com.mn.dameinong.mall.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.mn.dameinong.R;
import com.mn.dameinong.alertdialog.bean.AddressManager;
import com.mn.dameinong.mall.model.ReceiverAddress;

import java.util.List;

public class AddressAdapter extends BaseAdapter {

    private int select = 0;
    private LayoutInflater mInflater;
    private OnItemEditor onItemEditor;

    private List<ReceiverAddress> mList;

    /**
     * The list is kept by reference, so later changes made through the caller's list show up after
     * notifyDataSetChanged.
     */
    public AddressAdapter(LayoutInflater inflater, List<ReceiverAddress> list) {
        this.mInflater = inflater;
        this.mList = list;
    }

    public void setData(List<ReceiverAddress> list) {
        this.mList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position, not the ReceiverAddress at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder vh;
        // A new row is inflated with a null parent, ViewUtils.inject binds the holder fields from
        // their @ViewInject ids, and the holder is stored as the tag so a reused row skips the
        // lookups.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_address, null);
            vh = new ViewHolder();
            ViewUtils.inject(vh, convertView);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        ReceiverAddress bean = mList.get(position);
        vh.tvName.setText(bean.getConsignee());
        vh.tvPhone.setText(bean.getMobile());
        // Single spaces separate the three looked-up names and two spaces come before the detail
        // address, so ids naming P, C and D with detail "No.5" give "P C D  No.5".
        vh.tvAddress.setText(AddressManager.getNameById(bean.getProvince()) + " "
                + AddressManager.getNameById(bean.getCity()) + " "
                + AddressManager.getNameById(bean.getDistrict()) + "  "
                + bean.getDetail_address());
        // Only the exact string "1" marks the default address, and the flag must be non-null
        // because equals is called on it.
        if (bean.getIsdefault_address().equals("1")) {
            vh.ivMark.setVisibility(View.VISIBLE);
            vh.ivMark.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            vh.ivMark.requestLayout();
        } else {
            // Width is forced to 0 so the hidden mark takes no space; the VISIBLE branch gives a
            // recycled row the mark's own width back.
            vh.ivMark.setVisibility(View.INVISIBLE);
            ViewGroup.LayoutParams para = vh.ivMark.getLayoutParams();
            para.width = 0;
            vh.ivMark.setLayoutParams(para);
        }
        // A new listener is set on every bind so that a reused icon reports the position of its
        // current row.
        vh.ivEditor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (onItemEditor != null) {
                    onItemEditor.onItemEditor(position);
                }
            }
        });
        return convertView;
    }

    public void setSelect(int positon) {
        this.select = positon;
        notifyDataSetChanged();
    }

    class ViewHolder {
        @ViewInject(R.id.textview_name)
        TextView tvName;
        @ViewInject(R.id.textview_phone)
        TextView tvPhone;
        @ViewInject(R.id.textview_address)
        TextView tvAddress;
        @ViewInject(R.id.imageview_checkmark)
        ImageView ivMark;
        @ViewInject(R.id.imageview_editor)
        ImageView ivEditor;
    }

    /**
     * Receives the position of the tapped row, which indexes the list last given to the adapter.
     */
    public interface OnItemEditor {
        public void onItemEditor(int postion);
    }

    /**
     * Can stay null, and edit taps are then ignored.
     */
    public void setOnItemEditor(OnItemEditor onItemEditor) {
        this.onItemEditor = onItemEditor;
    }

}
