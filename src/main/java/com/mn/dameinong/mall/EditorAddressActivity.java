/*
 * Adds a new receiving address or edits an existing one, depending on whether a ReceiverAddress
 * parcelable arrived under UPDATE_ADDRESS. onCreate reads that extra, sets isUpdate, injects the
 * views and calls initData, which in edit mode fills the fields and the three region ids. The
 * region popup replaces both the ids and the button label. The commit button then runs
 * commitNewAddress, which checks the fields first, or updateAddress, which sends the fields as
 * they are. Both show a progress dialog that their callback dismisses, and they close the screen
 * only when the response JSON's code is "200".
 */
package com.mn.dameinong.mall;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.mn.dameinong.BaseActivity;
import com.mn.dameinong.R;
import com.mn.dameinong.alertdialog.DialogManager;
import com.mn.dameinong.alertdialog.bean.AddressManager;
import com.mn.dameinong.mall.model.ReceiverAddress;
import com.mn.dameinong.net.AllHttpMethod;
import com.mn.dameinong.net.OnHttpCallBack;
import com.mn.dameinong.utils.PreferencesUtil;
import com.mn.dameinong.utils.ToastUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新增收货地址
 */
public class EditorAddressActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.imageview_top_left)     //返回图标
    private ImageView mImageViewBack;
    @ViewInject(R.id.textview_top_center)    //抬头标题
    private TextView mTextViewTitle;

    @ViewInject(R.id.edittext_name)
    private EditText mEditTextName;         //姓名

    @ViewInject(R.id.edittext_phone)
    private EditText mEditTextPhone;        //电话号码

    @ViewInject(R.id.edittext_full_address)
    private EditText mEditTextFullAddress;   //详细地址

    @ViewInject(R.id.button_address)
    private Button mButtonAddress;          //省市区选择

    @ViewInject(R.id.button_commit)
    private RelativeLayout mButtonCommit;            //确定修改

    private Dialog mProgressDialog;

    /**
     * Province, city and district ids that are sent to the server as strings. initData sets them
     * in edit mode and the region popup replaces them; otherwise they keep the int default 0.
     */
    private int mProId;

    private int mCityId;

    private int mTownId;

    /**
     * Set once in onCreate from the presence of the extra. It decides which request the commit
     * button sends.
     */
    private boolean isUpdate = false;

    /**
     * Intent extra key that EditorGoodsReceiverActivity uses when it opens this screen to edit an
     * address.
     */
    public static final String UPDATE_ADDRESS = "receiver_address";

    private ReceiverAddress mAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor_address);
        // getParcelableExtra returns null when no extra was passed, and that null is what puts the
        // screen in add mode.
        mAddress = getIntent().getParcelableExtra(UPDATE_ADDRESS);
        isUpdate = (mAddress != null);
        // Injection has to run before any view field is used, because the listener and text calls
        // below would dereference null fields otherwise.
        ViewUtils.inject(this);
        mTextViewTitle.setText("编辑收货地址");
        mImageViewBack.setOnClickListener(this);
        mButtonCommit.setOnClickListener(this);
        mButtonAddress.setOnClickListener(this);
        initData();
    }


    /**
     * 传入的 ReceiverAddress 不为空，进入编辑数据模式
     */
    private void initData() {
        if (isUpdate) {
            mEditTextName.setText(mAddress.getConsignee());
            mEditTextPhone.setText(mAddress.getMobile());
            mEditTextFullAddress.setText(mAddress.getDetail_address());
            // The label joins the three region names with single spaces, which is the same format
            // the popup callback writes.
            mButtonAddress.setText(AddressManager.getNameById
                    (mAddress.getProvince())
                    + " " + AddressManager.getNameById
                    (mAddress.getCity()) + " "
                    + AddressManager.getNameById(mAddress.getDistrict()));
            // Integer.parseInt throws NumberFormatException if a stored region value is not a
            // decimal integer string, for example "12" parses to 12.
            mProId = Integer.parseInt(mAddress.getProvince());
            mCityId = Integer.parseInt(mAddress.getCity());
            mTownId = Integer.parseInt(mAddress.getDistrict());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageview_top_left:
                finish();
                break;
            case R.id.button_commit:
                if (isUpdate) {
                    updateAddress();
                } else {
                    commitNewAddress();
                }

                break;
            case R.id.button_address:
                // The popup hands back both names and ids. Storing both keeps the visible label
                // and the ids that get sent in step.
                DialogManager.getInstance(mActivity).createAddressPopup(new DialogManager.OnAddressSelectedListener() {
                    @Override
                    public void onAddressSelected(String pro, String city, String town,
                                                  int proId, int cityId, int townId) {
                        mButtonAddress.setText(pro + " " + city + " " + town);
                        mProId = proId;
                        mCityId = cityId;
                        mTownId = townId;
                    }
                });
                break;
        }
    }

    /**
     * 提交新增地址
     */
    private void commitNewAddress() {

        // The checks run in order and only the first empty field gets a dialog. The request is
        // sent only when all four checks pass.
        if (mEditTextName.getText().toString().equals("")) {
            DialogManager.getInstance(mActivity).createDialog("提示", "请输入收货人姓名", "确定", null);
        } else if (mEditTextPhone.getText().toString().equals("")) {
            DialogManager.getInstance(mActivity).createDialog("提示", "请输入联系方式", "确定", null);
        } else if (mButtonAddress.getText().toString().equals("")) {
            DialogManager.getInstance(mActivity).createDialog("提示", "请输入所在地区", "确定", null);
        } else if (mEditTextFullAddress.getText().toString().equals("")) {
            DialogManager.getInstance(mActivity).createDialog("提示", "请输入详细地址", "确定", null);
        } else {
            // Kept in a field so the asynchronous callbacks can dismiss it.
            mProgressDialog = DialogManager.getInstance(mActivity).createProgressDialog("正在修改...");
            HashMap<String, String> map = new HashMap<>();
            map.put("consignee", mEditTextName.getText().toString());
            map.put("mobile", mEditTextPhone.getText().toString());
            // Appending "" turns the int id into a string, so an id that was never chosen is sent
            // as "0".
            map.put("province", mProId + "");
            map.put("city", mCityId + "");
            map.put("district", mTownId + "");
            map.put("detail_address", mEditTextFullAddress.getText().toString());
            // A newly added address is always submitted as the default ("1").
            map.put("isdefault_address", "1");
            // The user id saved in preferences ties the address to the current user.
            map.put("mobile_user_id", PreferencesUtil.getString(mApplication, "user_id"));

            AllHttpMethod.addNewAddress(map, new OnHttpCallBack() {
                @Override
                public void onSuccess(String response) {
                    mProgressDialog.dismiss();
                    System.out.println("新增地址返回" + response);
                    try {
                        JSONObject json = new JSONObject(response);
                        // getString throws JSONException when "code" is missing. The catch only
                        // prints it, so the dialog is already closed and the screen stays open.
                        if (json.getString("code").equals("200")) {
                            ToastUtils.showToast("添加成功");
                            finish();
                        } else {
                            ToastUtils.showToast("新增地址错误");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFail(String fail) {
                    // Network-level failure: the dialog is closed and the screen stays open so the
                    // user can retry.
                    mProgressDialog.dismiss();
                    ToastUtils.showToast("新增地址错误");
                }
            });
        }

    }

    /**
     * 修改地址
     */
    private void updateAddress() {

        mProgressDialog = DialogManager.getInstance(mActivity).createProgressDialog("正在修改...");
        HashMap<String, String> map = new HashMap<>();
        // The id picks which stored address the server updates; it comes from the parcelable and
        // cannot be edited here.
        map.put("id", mAddress.getId());
        map.put("consignee", mEditTextName.getText().toString());
        map.put("mobile", mEditTextPhone.getText().toString());
        // The region ids are the address's own (initData) unless the region popup replaced them.
        map.put("province", mProId + "");
        map.put("city", mCityId + "");
        map.put("district", mTownId + "");
        map.put("detail_address", mEditTextFullAddress.getText().toString());
        // Edit mode keeps the address's own default flag ("1" or "0").
        map.put("isdefault_address", mAddress.getIsdefault_address());
        map.put("mobile_user_id", PreferencesUtil.getString(mApplication, "user_id"));
        AllHttpMethod.updateAddress(map, new OnHttpCallBack() {
            @Override
            public void onSuccess(String response) {
                mProgressDialog.dismiss();
                System.out.println("新增地址返回" + response);
                try {
                    JSONObject json = new JSONObject(response);
                    // Same result handling as commitNewAddress: the screen closes only on "200".
                    if (json.getString("code").equals("200")) {
                        ToastUtils.showToast("添加成功");
                        finish();
                    } else {
                        ToastUtils.showToast("新增地址错误");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String fail) {
                mProgressDialog.dismiss();
                ToastUtils.showToast("新增地址错误");
            }
        });

    }
}
