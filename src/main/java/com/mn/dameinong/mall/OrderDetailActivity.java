/*
 * Shows one order, read from the OrderBean parcelable passed under ORDER_CONTENT, so a caller must
 * put that extra before starting this screen. initViewByBean fills the header fields, turns the
 * status code into a label, builds the address from region names and the detail line, and appends
 * one inflated row per goods item to the goods container. The back arrow and the top-right text
 * both just close the screen.
 */
package com.mn.dameinong.mall;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.mn.dameinong.BaseActivity;
import com.mn.dameinong.R;
import com.mn.dameinong.alertdialog.bean.AddressManager;
import com.mn.dameinong.mall.model.OrderBean;
import com.mn.dameinong.mall.model.ShoppingGoods;

public class OrderDetailActivity extends BaseActivity implements
		View.OnClickListener {

	@ViewInject(R.id.textview_order_id)
	private TextView mTextViewOrderId;

	@ViewInject(R.id.textview_order_time)
	private TextView mTextViewOrderTime;

	@ViewInject(R.id.textview_order_status)
	private TextView mTextViewOrderStatus;

	@ViewInject(R.id.textview_order_receiver_name)
	private TextView mTextViewOrderReceverName;

	@ViewInject(R.id.textview_order_phone)
	private TextView mTextViewOrderPhone;

	@ViewInject(R.id.textview_order_address)
	private TextView mTextViewOrderAddress;

	@ViewInject(R.id.textview_order_money)
	private TextView mTextViewOrderMoney;

	@ViewInject(R.id.textview_order_user_id)
	private TextView mTextviewOrderUserId;
	

	@ViewInject(R.id.textview_order_mark)
	private TextView mTextViewOrderMark;

	@ViewInject(R.id.textview_top_right)
	private TextView mTextViewRight;

	@ViewInject(R.id.imageview_top_left)
	private ImageView mImageViewBack;

	@ViewInject(R.id.textview_top_center)
	private TextView mTextViewTitle;

	@ViewInject(R.id.linearlayout_goods)
	private LinearLayout mLinearContent;

	private OrderBean bean;
	private ImageView backBtn;
	public static final String ORDER_CONTENT = "getorderfromorderlist";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		ViewUtils.inject(this);

		mImageViewBack.setOnClickListener(this);
		mTextViewTitle.setText("订单详情");
		bean = getIntent().getParcelableExtra(ORDER_CONTENT);

		mTextViewRight.setOnClickListener(this);
		// Looks up the same view id that mImageViewBack is injected from, so the same listener is
		// set on it again.
		backBtn = (ImageView) findViewById(R.id.imageview_top_left);
		backBtn.setOnClickListener(this);
		initViewByBean();

	}

	private void initViewByBean() {
		mTextViewOrderId.setText(bean.getOrder_code());
		mTextViewOrderTime.setText(bean.getCreate_time());
		// Status codes 0, 1 and 2 map to pending, processed and completed; any other code leaves
		// the label as the layout defines it.
		if (bean.getOrder_status().equals("0")) {
			mTextViewOrderStatus.setText("待处理");
		} else if (bean.getOrder_status().equals("1")) {
			mTextViewOrderStatus.setText("已处理");
		} else if (bean.getOrder_status().equals("2")) {
			mTextViewOrderStatus.setText("已完成");
		}
		mTextViewOrderReceverName.setText(bean.getConsignee());
		mTextViewOrderPhone.setText(bean.getMobile());
		// AddressManager turns the region ids into names, which are joined with no separator, e.g.
		// names A, B, C and detail D give "ABCD".
		String province = AddressManager.getNameById(bean.getProvince());
		String city = AddressManager.getNameById(bean.getCity());
		String district = AddressManager.getNameById(bean.getDistrict());
		mTextViewOrderAddress.setText(province + city + district
				+ bean.getDetail_address());
		// The remark field is always blank.
		mTextViewOrderMark.setText("");
		mTextViewOrderMoney.setText(bean.getPayable_amount());
		mTextviewOrderUserId.setText(bean.getMobile_users_name());

		// Rows are appended and never cleared, so this must run once per created view.
		for (ShoppingGoods goods : bean.getGoods()) {
			View v = getLayoutInflater()
					.inflate(R.layout.item_order_goods, null);

			ImageView iv = (ImageView) v.findViewById(R.id.roundedImageView1);
			TextView tvName = (TextView) v.findViewById(R.id.textview_name);
			TextView tvNum = (TextView) v.findViewById(R.id.textview_num);
			TextView tvPrice = (TextView) v.findViewById(R.id.textview_price);

			mApplication.displayImage(goods.getGoods().getPhoto_url1(), iv);
			tvName.setText(goods.getGoods().getProduct_name());
			// Quantity shows as " x 2" for two units, and the price is prefixed with the yen sign.
			tvNum.setText(" x " + goods.getNum());
			tvPrice.setText("￥" + goods.getGoods().getPrice());

			mLinearContent.addView(v);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageview_top_left:
			finish();
			break;
		case R.id.textview_top_right:
			finish();
			break;
		default:
			break;
		}

	}
}
