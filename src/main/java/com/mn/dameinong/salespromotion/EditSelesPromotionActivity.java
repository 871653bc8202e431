/*
 * Lets the user pick products for a promotion and set a promotion price for each. The product list
 * comes from the server, filtered by the "codes" extra. Items that appear in the incoming
 * "selesInfo" selection come back pre-checked and keep their earlier promotion price.
 * EditSelesPromotionAdapter renders the rows and calls putCheckedStatus and removeCheckedStatus,
 * so checkedIds always mirrors the checked boxes. Confirming collects the checked items by id and
 * returns them with RESULT_SUCCESS.
 */
package com.mn.dameinong.salespromotion;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mn.dameinong.AppApplication;
import com.mn.dameinong.R;
import com.mn.dameinong.alertdialog.DialogManager;
import com.mn.dameinong.mall.model.AddSelesPromotionInfo;
import com.mn.dameinong.net.OnHttpCallBack;
import com.mn.dameinong.net.TemporaryAllHttpMethod;
import com.mn.dameinong.utils.PreferencesUtil;
import com.mn.dameinong.utils.ToastUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EditSelesPromotionActivity extends Activity implements View.OnClickListener{
    private Intent mIntent;
    private ListView mListView;
    /**
     * Result code sent back to the caller along with the chosen items.
     */
    public static final int RESULT_SUCCESS = 0x121;
    private Context mContext;
    /**
     * Rows shown in the list. It starts empty and is replaced by the server list on the first
     * successful load.
     */
    private List<AddSelesPromotionInfo> selesInfo;
    /**
     * Earlier selection handed in by the caller. It is null when no "selesInfo" extra was sent.
     */
    private List<AddSelesPromotionInfo> selesInfoSelect;
    private List<AddSelesPromotionInfo> selesInfoResult;
    private EditSelesPromotionAdapter editAdapter;
    /**
     * Ids of checked items, created lazily. Only the keys matter, because every value stored is
     * true.
     */
    private Map<String, Boolean> checkedIds;
    private TextView add_info;
    private ImageView backBtn;

    private Dialog progressDialog;
    /**
     * Code filter sent with the request. It becomes "" when the extra is missing or empty.
     */
    private String codes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = EditSelesPromotionActivity.this;
        mIntent = getIntent();
        setContentView(R.layout.edit_seles_promotion_list_layout);
        // initView must run before initData, because the request callback sets the adapter on
        // mListView.
        initView();
        initData();
        initListener();
    }

    private void initListener(){
        backBtn.setOnClickListener(this);
        add_info.setOnClickListener(this);
    }

    private void initData() {
        selesInfoSelect = (List<AddSelesPromotionInfo>) mIntent.getSerializableExtra("selesInfo");
        codes = mIntent.getStringExtra("codes");
        if(TextUtils.isEmpty(codes)){
            codes = "";
        }
        // This dialog is dismissed in both the success and the failure callback.
        progressDialog = DialogManager.getInstance(this).createProgressDialog("努力加载中...");
        selesInfo = new ArrayList<>();
        getSelesPromotionList();
    }

    private void getSelesPromotionList(){

        HashMap<String,String> map = new HashMap<>();
        // A single request for page 1 with size 1000, so every item is expected in one response.
        map.put("page","1");
        map.put("size","1000");
        map.put("order_by","0");
        map.put("direction","1");
        map.put("last_time","0");
        map.put("codes",codes);
        map.put("user_id", PreferencesUtil.getString(AppApplication.getApp(),"user_id"));
        map.put("user_type", PreferencesUtil.getString(AppApplication.getApp(),"userType"));
        TemporaryAllHttpMethod.getEditSelesPromotionList(map, new OnHttpCallBack() {
            @Override
            public void onSuccess(String response) {
            progressDialog.dismiss();
                try {
                    Gson gson = new Gson();
                    JSONObject obj = new JSONObject(response);
                    // Only code "200" counts as success. For any other code, the "data" text is
                    // shown as a toast.
                    if (obj.getString("code").equals("200")){
                        String str_list = obj.getString("data");
                        List<AddSelesPromotionInfo> mInfos = gson.fromJson(str_list, new TypeToken<List<AddSelesPromotionInfo>>(){}.getType());
                        // Restores the earlier selection by id. For example, a previous item with
                        // id "7" and promotion price "9.9" marks server item "7" as selected, adds
                        // "7" to checkedIds and copies "9.9" onto it.
                        if(selesInfoSelect != null) {
                            for (int i = 0; i < mInfos.size(); i++) {
                                for (int j = 0; j < selesInfoSelect.size(); j++) {
                                    if (selesInfoSelect.get(j).getId().equals(mInfos.get(i).getId())) {
                                        mInfos.get(i).setIsSelect(true);
                                        putCheckedStatus(mInfos.get(i).getId());
                                        mInfos.get(i).setPromotion_price(selesInfoSelect.get(j).getPromotion_price());
                                    }
                                }
                            }
                        }
                        // The adapter is built only on the first success. Any later response
                        // leaves the first list in place and only triggers the notify.
                        if(editAdapter == null){
                            setInfoList(mInfos);
                            editAdapter = new EditSelesPromotionAdapter(EditSelesPromotionActivity.this,mContext, AppApplication.getApp(), getInfoList());
                            mListView.setAdapter(editAdapter);
                        }
                        editAdapter.notifyDataSetChanged();
                    } else {
                        ToastUtils.showToast(obj.getString("data"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String fail) {
            progressDialog.dismiss();
            }
        });
    }

    private void initView() {
        mListView = (ListView) findViewById(R.id.seles_promotion_list_view);
        add_info = (TextView) findViewById(R.id.add_info);
        backBtn = (ImageView) findViewById(R.id.backBtn);
    }

    public List<AddSelesPromotionInfo> getInfoList() {
        return selesInfo;
    }

    private void setInfoList(List<AddSelesPromotionInfo> infos) {
        selesInfo = infos;
    }

    /**
     * Called by the adapter when a box is checked and by the load step when it restores a
     * selection. Adding an id twice leaves one entry.
     */
    public void putCheckedStatus(String id){
        if(checkedIds == null){
            checkedIds = new HashMap<>();
        }
        checkedIds.put(id, true);
    }

    /**
     * Does nothing if no box has been checked yet.
     */
    public void removeCheckedStatus(String id){
        if(checkedIds != null){
            checkedIds.remove(id);
        }
    }

    @Override
    public void onClick(View v) {
        if(v == backBtn){
            finish();
        }else if(v == add_info){
            // At least one item must be checked. Otherwise the user sees a "请选择商品" toast and the
            // screen stays open.
            if(checkedIds != null && checkedIds.size() > 0){
                selesInfoResult = new ArrayList<>();
                // The result follows the iteration order of the HashMap keys, not the order of the
                // list. The items carry any promotion price typed in the adapter.
                for(String s:checkedIds.keySet()) {
                    for(int i = 0; i <selesInfo.size();i++){
                        if(selesInfo.get(i).getId().equals(s)){
                            selesInfoResult.add(selesInfo.get(i));
                        }
                    }
                }
                Intent intent = new Intent();
                intent.putExtra("selesInfo",  (Serializable)selesInfoResult);
                setResult(RESULT_SUCCESS, intent);
                finish();
            }else{
                Toast.makeText(mContext,"请选择商品",Toast.LENGTH_SHORT).show();
            }
        }
    }
}
