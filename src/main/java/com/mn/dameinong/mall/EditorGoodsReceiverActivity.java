/*
 * Lists the user's receiving addresses and lets them set a default, edit one or add one. onResume
 * calls getAddress each time the screen comes to the front, so returning from
 * EditorAddressActivity reloads the list from the server. Tapping a row selects it in the adapter
 * and sends a request that makes it the default; on success every local item is set to "0" and the
 * tapped one to "1". The adapter's edit callback opens EditorAddressActivity with the item as an
 * extra, and the add button opens it without one.
 */
package com.mn.dameinong.mall;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.mn.dameinong.BaseActivity;
import com.mn.dameinong.R;
import com.mn.dameinong.alertdialog.DialogManager;
import com.mn.dameinong.mall.adapter.AddressAdapter;
import com.mn.dameinong.mall.model.ReceiverAddress;
import com.mn.dameinong.net.AllHttpMethod;
import com.mn.dameinong.net.OnHttpCallBack;
import com.mn.dameinong.utils.GsonUtil;
import com.mn.dameinong.utils.PreferencesUtil;
import com.mn.dameinong.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 管理收货地址
 */
public class EditorGoodsReceiverActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.imageview_top_left)     //返回图标
    private ImageView mImageViewBack;
    @ViewInject(R.id.textview_top_center)    //抬头标题
    private TextView mTextViewTitle;

    @ViewInject(R.id.listview_address)
    private ListView mListViewAddress;      //地址列表

    @ViewInject(R.id.button_new_address)
    private LinearLayout mButtonNew;            //新增

    private AddressAdapter mAdapter;

    /**
     * getAddress replaces this reference and passes the new list to the adapter through setData.
     * The click handlers read mList when they run, so they index the latest list.
     */
    private List<ReceiverAddress> mList;

    private Dialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_address);
        ViewUtils.inject(this);
        mTextViewTitle.setText("收货地址");
        mImageViewBack.setOnClickListener(this);
        mButtonNew.setOnClickListener(this);
        initData();
    }

    private void initData() {
        // Starts empty so the adapter has a list before the first fetch returns.
        mList = new ArrayList<>();
        mAdapter = new AddressAdapter(getLayoutInflater(), mList);
        mListViewAddress.setAdapter(mAdapter);
        mListViewAddress.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The selection is marked before the request and is not undone if the request
                // fails.
                mAdapter.setSelect(position);
                updateAddress(mList.get(position));
            }
        });
        mAdapter.setOnItemEditor(new AddressAdapter.OnItemEditor() {
            @Override
            public void onItemEditor(int position) {
                Intent intent = new Intent(EditorGoodsReceiverActivity.this, EditorAddressActivity.class);
                // EditorAddressActivity reads it back with getParcelableExtra under the same key.
                intent.putExtra(EditorAddressActivity.UPDATE_ADDRESS, mList.get(position));
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs on first launch after onCreate, so this is the first load as well as
        // every reload.
        getAddress();
    }


    /**
     * 设为默认地址
     */
    private void updateAddress(final ReceiverAddress item) {
        mProgressDialog = DialogManager.getInstance(mActivity).createProgressDialog("获取数据...");
        HashMap<String, String> map = new HashMap<>();
        // Only the id, the default flag and the user id are sent. The address fields themselves
        // are not part of this request.
        map.put("id", item.getId());
        map.put("isdefault_address", "1");
        map.put("mobile_user_id", PreferencesUtil.getString(mApplication, "user_id"));
        AllHttpMethod.updateAddress(map, new OnHttpCallBack() {
            @Override
            public void onSuccess(String response) {
                mProgressDialog.dismiss();
                System.out.println("新增地址返回" + response);
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.getString("code").equals("200")) {
                        ToastUtils.showToast("添加成功");
                        // Every local item is reset before the tapped one is set to "1", so at
                        // most one row shows as default without a reload.
                        for (ReceiverAddress address : mList) {
                            address.setIsdefault_address("0");
                        }
                        item.setIsdefault_address("1");
                        mAdapter.notifyDataSetChanged();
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

    /**
     * 获取用户地址
     */
    private void getAddress() {
        mProgressDialog = DialogManager.getInstance(mActivity).createProgressDialog("获取数据...");
        HashMap<String, String> map = new HashMap<>();
        // Asks for the first page of up to 20 addresses. Addresses beyond that page are not
        // fetched.
        map.put("page", "1");
        map.put("size", "20");
        map.put("user_id", PreferencesUtil.getString(mApplication, "user_id"));
        map.put("user_type", "1");
        map.put("order_by", "0");
        map.put("direction", "1");
        map.put("last_time", "0");
        AllHttpMethod.getMyAddress(map, new OnHttpCallBack() {
            @Override
            public void onSuccess(String response) {
                mProgressDialog.dismiss();
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.getString("code").equals("200")) {
                        // The parsed list replaces mList, and setData gives the adapter the same
                        // object the click handlers index.
                        mList = GsonUtil.json2List(json.getString("data"), new TypeToken<List<ReceiverAddress>>() {
                        });
                        mAdapter.setData(mList);
                    } else {
                        ToastUtils.showToast("获取地址数据解析错误");
                    }
                } catch (JSONException e) {
                    // Raised when "code" or "data" is missing or the response is not JSON.
                    ToastUtils.showToast("获取地址失败");
                    e.printStackTrace();
                }

            }

            @Override
            public void onFail(String fail) {
                mProgressDialog.dismiss();
                ToastUtils.showToast("获取地址失败");
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageview_top_left:
                finish();
                break;
            case R.id.button_new_address:
                // No UPDATE_ADDRESS extra is attached, so EditorAddressActivity opens in add mode.
                Intent intent = new Intent(this, EditorAddressActivity.class);
                startActivity(intent);
                break;
        }
    }
}
