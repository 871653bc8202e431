/*
 * Lets the user pick a payment type for the cart goods, then passes the type and the goods to
 * ClearMoneyActivity. The goods arrive as a parcelable array list under "all_goods" and are
 * forwarded unchanged. payType follows the radio group through its checked-change listener.
 * handleIntent runs on onStart and onNewIntent, reads a "payType" extra (default "1"), and checks
 * the matching button, which sets payType again through that listener.
 */
package com.mn.dameinong.mall;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.mn.dameinong.BaseActivity;
import com.mn.dameinong.R;
import com.mn.dameinong.mall.model.ShoppingGoods;

import java.util.ArrayList;

/**
 * 选择支付配送方式
 */

public class EditorPayDeliverActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.imageview_top_left)
    private ImageView mImageViewBack;
    @ViewInject(R.id.textview_top_center)
    private TextView mTextViewTitle;
    @ViewInject(R.id.rg_pay_type)
    private RadioGroup rgPayType;

    @ViewInject(R.id.button_commit)
    private TextView mButtonCommit;

    //购物车商品列表
    private ArrayList<ShoppingGoods> mDataShopGoods;

    //支付类型："1" 货到付款，"0" 在线支付
    private String payType = "1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deliver_way);
        ViewUtils.inject(this);
        mImageViewBack.setOnClickListener(this);
        mTextViewTitle.setText("选择支付配送方式");
        mButtonCommit.setOnClickListener(this);
        // Read once in onCreate. The same list object is put into the outgoing intent on commit.
        mDataShopGoods = getIntent().getParcelableArrayListExtra("all_goods");
        // Only these two button ids change payType; any other checked id leaves the previous
        // value.
        rgPayType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (R.id.pay_on_delivery == checkedId) {
                    payType = "1";
                } else if (R.id.online_pay == checkedId) {
                    payType = "0";
                }
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs each time the screen becomes visible, so the radio group is checked again
        // from the payType in getIntent().
        handleIntent(getIntent());
    }

    private void handleIntent(Intent intent) {
        // An absent extra gives null and falls back to "1", which is pay on delivery.
        payType = intent.getStringExtra("payType") == null ? "1" : intent.getStringExtra("payType");
        // Any value other than "1", not only "0", selects online payment.
        if ("1".equals(payType)) {
            rgPayType.check(R.id.pay_on_delivery);
        } else {
            rgPayType.check(R.id.online_pay);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageview_top_left:
                finish();
                break;
            case R.id.button_commit:
                // ClearMoneyActivity receives the current payType and the goods under the same
                // keys this screen read them from.
                Intent intent = new Intent(this, ClearMoneyActivity.class);
                intent.putExtra("payType", payType);
                intent.putParcelableArrayListExtra("all_goods", mDataShopGoods);
                startActivity(intent);
                break;
        }
    }
}
