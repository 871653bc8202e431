/*
 * Shows selectable product rows, each with an editable promotion price field. Toggling a row's
 * checkbox updates the item's isSelect flag and the activity's checked set, and enables or
 * disables the price field. A TextWatcher writes typed prices into the item at the position stored
 * in the field's tag. On every bind, an unselected item's promotion price is reset to its normal
 * price, so only checked items keep a custom price.
 */
package com.mn.dameinong.salespromotion;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.mn.dameinong.AppApplication;
import com.mn.dameinong.R;
import com.mn.dameinong.mall.model.AddSelesPromotionInfo;
import com.mn.dameinong.widget.view.RoundedImageView;

import java.util.List;

public class EditSelesPromotionAdapter extends BaseAdapter{
    private Context mContext;
    private List<AddSelesPromotionInfo> selesPromotion;
    private AppApplication mApplication;
    /**
     * Activity that receives check and uncheck callbacks. It must not be null, or toggling a box
     * fails.
     */
    private EditSelesPromotionActivity selesPromotionActivity;

    public List<AddSelesPromotionInfo> getmAllGoods() {
        return selesPromotion;
    }

    public void setmAllGoods(List<AddSelesPromotionInfo> mAllGoods) {
        this.selesPromotion = mAllGoods;
        this.notifyDataSetChanged();
    }

    public EditSelesPromotionAdapter(EditSelesPromotionActivity editSelesPromotionActivity, Context context, AppApplication application, List<AddSelesPromotionInfo> allGoods) {
        mContext = context;
        mApplication = application;
        selesPromotion = allGoods;
        selesPromotionActivity = editSelesPromotionActivity;
    }
    @Override
    public int getCount() {
        return selesPromotion.size();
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
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.edit_seles_promotion_list_item, null);
            //注入实例化
            ViewUtils.inject(holder, convertView);
            // The price field's tag holds the bound position. The tag is refreshed on every bind,
            // so text watchers always write into the item currently shown.
            holder.selesPrice.setTag(position);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
            holder.selesPrice.setTag(position);
        }
        final AddSelesPromotionInfo item = selesPromotion.get(position);
        setTextVeiwValue(holder.tvBrandName, item.getBrand_name(), "", "");
        if ("种子".equals(item.getProduct_name())) {
            setTextVeiwValue(holder.tvProductType, item.getCrop(), "", "");
        } else {
            setTextVeiwValue(holder.tvProductType, item.getProduct_type(), "", "");
        }
        setTextVeiwValue(holder.tvProductName, item.getProduct_name(), "", "");
        setTextVeiwValue(holder.tvNpkMatching, item.getNpk_matching(), "", "");
        setTextVeiwValue(holder.tvContentTotal, item.getTotal_content(), "", "");
        setTextVeiwValue(holder.tvNorms, item.getNorms(), "规格:", "");
        setTextVeiwValue(holder.tvPrice, item.getPrice(), "￥","元");
        setTextVeiwValue(holder.tvSoldOut, item.getSold_out(), "已售", "");
        // A null promotion price falls back to the normal price. For example, price "20" with no
        // promotion price shows "20" in the edit field.
        setTextVeiwValue(holder.selesPrice, item.getPromotion_price() == null ? item.getPrice() : item.getPromotion_price(), "", "");
        mApplication.displayImage(item.getPhoto_url1(), holder.imageview);
        // The new listener is installed before setChecked below, so a state change on a recycled
        // checkbox runs through OnCheckedChange and keeps the activity's checked set in line with
        // the item.
        holder.checkBoxItem.setOnCheckedChangeListener(new OnCheckedChange(item, holder));
        // Watchers are added, not replaced, on a recycled field. Each one looks up the position
        // from the tag, so all of them write to the item currently bound.
        holder.selesPrice.addTextChangedListener(new addTextChanged(holder, selesPromotion));
        if(item.getIsSelect()){
            holder.checkBoxItem.setChecked(true);
            holder.selesPrice.setEnabled(true);
        }else{
            holder.checkBoxItem.setChecked(false);
            holder.selesPrice.setEnabled(false);
            // Unselected items have their promotion price reset to the normal price, so the
            // activity never returns a price edited on an item that was later unchecked.
            selesPromotion.get(position).setPromotion_price(item.getPrice());
        }
        return convertView;
    }

    public class ViewHolder {
        @ViewInject(R.id.ll_content)
        LinearLayout llContent;
        @ViewInject(R.id.tv_brand_name)
        TextView tvBrandName;//品牌
        @ViewInject(R.id.tv_product_type)
        TextView tvProductType;//品类
        @ViewInject(R.id.tv_product_name)
        TextView tvProductName;//名称
        @ViewInject(R.id.tv_npk_matching)
        TextView tvNpkMatching;//匹配
        @ViewInject(R.id.tv_content_total)
        TextView tvContentTotal;//总含量
        @ViewInject(R.id.tv_norms)
        TextView tvNorms;//规格
        @ViewInject(R.id.tv_price)
        TextView tvPrice;//价格
        @ViewInject(R.id.tv_sold_out)
        TextView tvSoldOut;//已售
        @ViewInject(R.id.seles_price_edit)
        EditText selesPrice;//促销价
        @ViewInject(R.id.seles_icon)
        RoundedImageView imageview; // 商品图片
        @ViewInject(R.id.checkbox_item)
        CheckBox checkBoxItem;//选中
    }

    /**
     * Null or empty values hide the field; any other value is shown wrapped in the prefix and
     * suffix.
     */
    public void setTextVeiwValue(TextView textView, String value, String startParam, String endParam) {
        if (null == value || "".equals(value)) {
            textView.setVisibility(View.GONE);
        } else {
            // recycled rows may have been hidden for an earlier item
            textView.setVisibility(View.VISIBLE);
            textView.setText(startParam + value + endParam);
        }
    }

    /**
     * Bound to one item and its holder for the lifetime of one bind. The next bind installs a
     * fresh instance.
     */
    private class OnCheckedChange implements CompoundButton.OnCheckedChangeListener{
        private AddSelesPromotionInfo item;
        private ViewHolder holder;

        public OnCheckedChange(AddSelesPromotionInfo item, ViewHolder holder){
            this.item = item;
            this.holder = holder;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked){
                // Keeps the activity's checked set, the item flag and the editability of the price
                // field in step.
                selesPromotionActivity.putCheckedStatus(item.getId());
                item.setIsSelect(true);
                holder.selesPrice.setEnabled(true); //修改成可编辑
            }else {
                selesPromotionActivity.removeCheckedStatus(item.getId());
                item.setIsSelect(false);
                holder.selesPrice.setEnabled(false);
            }
        }
    }

    private class addTextChanged implements TextWatcher{
        private List<AddSelesPromotionInfo> salesInfo;
        private ViewHolder holder;
        public addTextChanged(ViewHolder holder, List<AddSelesPromotionInfo> selesPromotion){
            salesInfo = selesPromotion;
            this.holder = holder;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Empty text is ignored, so clearing the field keeps the last non-empty value. For
            // example, deleting "12" one character at a time leaves the item at "1".
            if(s == null || "".equals(s.toString())){
                return;
            }
            // Reads the position set in getView and unboxes the Integer tag.
            int position = (int) holder.selesPrice.getTag();
            selesPromotion.get(position).setPromotion_price(s.toString());
        }
    }
}
