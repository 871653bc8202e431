/*
 * Shows a list of promotion product rows, each with brand, category, name, specs, prices, sold
 * count and an image. Each row also has a delete control that reports the item's code to an
 * optional listener. Rows are recycled through a ViewHolder whose fields xUtils fills from the
 * annotated view ids and which is stored as the row's tag. Every text field goes through
 * setTextVeiwValue, which hides the field when its value is null or empty. Callers can swap in a
 * new list with setmAllGoods, which redraws the list at once.
 */
package com.mn.dameinong.salespromotion;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.mn.dameinong.AppApplication;
import com.mn.dameinong.R;
import com.mn.dameinong.mall.model.AddSelesPromotionInfo;
import com.mn.dameinong.widget.view.RoundedImageView;

import java.util.List;

public class AddSelesPromotionAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * The list backing the rows, kept as passed in with no copy. getCount reads its size directly,
     * so it must not be null.
     */
    private List<AddSelesPromotionInfo> selesPromotion;
    private AppApplication mApplication;
    /**
     * Optional delete callback. While it is null, taps on delete do nothing.
     */
    private OnDeleteClickAdd selesDeleteClickListener;




    public List<AddSelesPromotionInfo> getmAllGoods() {
        return selesPromotion;
    }

    /**
     * Replaces the backing list and asks the list view to rebind all visible rows.
     */
    public void setmAllGoods(List<AddSelesPromotionInfo> mAllGoods) {
        this.selesPromotion = mAllGoods;
        this.notifyDataSetChanged();
    }

    public AddSelesPromotionAdapter(Context context, AppApplication application, List<AddSelesPromotionInfo> allGoods) {
        mContext = context;
        mApplication = application;
        selesPromotion = allGoods;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated and injected only when no recycled view is offered. Otherwise the
        // holder saved in the tag is reused.
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.add_seles_promotion_list_item, null);
            //注入实例化
            ViewUtils.inject(holder, convertView);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final AddSelesPromotionInfo item = selesPromotion.get(position);
        setTextVeiwValue(holder.tvBrandName, item.getBrand_name(), "", "");
        // For seed products (product name "种子") the category slot shows the crop instead of the
        // product type.
        if ("种子".equals(item.getProduct_name())) {
            setTextVeiwValue(holder.tvProductType, item.getCrop(), "", "");
        } else {
            setTextVeiwValue(holder.tvProductType, item.getProduct_type(), "", "");
        }
        setTextVeiwValue(holder.tvProductName, item.getProduct_name(), "", "");
        setTextVeiwValue(holder.tvNpkMatching, item.getNpk_matching(), "", "");
        setTextVeiwValue(holder.tvContentTotal, item.getTotal_content(), "", "");
        // Prefix and suffix wrap only non-empty values. For example, norms "50kg" becomes
        // "规格:50kg", and a null norms value hides the field.
        setTextVeiwValue(holder.tvNorms, item.getNorms(), "规格:", "");
        setTextVeiwValue(holder.user_crop, "不知道是哪个字段了", "适用作物", "");
        // A promotion price of "12.5" is shown as "促销价￥12.5".
        setTextVeiwValue(holder.seles_price, item.getPromotion_price(), "促销价￥", "");
        setTextVeiwValue(holder.tvPrice, item.getPrice(), "￥", "");
        setTextVeiwValue(holder.tvSoldOut, item.getSold_out(), "已售", "");
        // The image is loaded through the application object into the rounded image view of this
        // row.
        mApplication.displayImage(item.getPhoto_url1(), holder.imageview);
        // The click listener is set again on every bind, so a recycled row reports the code of the
        // item it now shows, not the one it was first built for.
        holder.seles_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so one registered after the rows were bound
                // still receives the call.
                if (null != selesDeleteClickListener) {
                    selesDeleteClickListener.onDeleteClick(item.getCode());
                }
            }
        });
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
        @ViewInject(R.id.user_crop)
        TextView user_crop;//适用作物
        @ViewInject(R.id.seles_price)
        TextView seles_price;//促销价
        @ViewInject(R.id.seles_icon)
        RoundedImageView imageview; // 商品图片
        @ViewInject(R.id.seles_delete)
        TextView seles_delete;//删除
    }

    /**
     * Empty or null values hide the view; any other value shows it with its prefix and suffix.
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
     * Registers the delete callback. Passing null turns delete taps into no-ops.
     */
    public void setOnDeleteCickListenter(OnDeleteClickAdd onDeleteClick){
        this.selesDeleteClickListener = onDeleteClick;
    }
    /**
     * Receives the code of the item whose delete control was tapped.
     */
    public interface OnDeleteClickAdd{
        void onDeleteClick(String code);
    }
}
