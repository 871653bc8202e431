/*
 * Lists the user's existing promotions, loaded from the server in one page. Tapping a row opens
 * UpdateSelesPromotionActivity with that promotion's code and first image URL. The add button
 * opens AddSelesPromotionActivity. When either screen returns with ADD_RESULT or DELETE_SUCCESS,
 * the list is fetched again and a new adapter replaces the old rows.
 */
package com.mn.dameinong.salespromotion;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mn.dameinong.AppApplication;
import com.mn.dameinong.R;
import com.mn.dameinong.alertdialog.DialogManager;
import com.mn.dameinong.mall.model.SelesPromotionInfo;
import com.mn.dameinong.net.OnHttpCallBack;
import com.mn.dameinong.net.TemporaryAllHttpMethod;
import com.mn.dameinong.utils.PreferencesUtil;
import com.mn.dameinong.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SelesPromotionActivity extends Activity implements View.OnClickListener{
    private ListView mListView;
    public static final int RESULT_SUCCESS = 0x121;
    private Context mContext;
    /**
     * Rows currently shown. Each successful load replaces this list as a whole.
     */
    private List<SelesPromotionInfo> selesInfo;
    private SelesPromotionAdapter editAdapter;
    private TextView add_info;
    private ImageView backBtn;
    private Dialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = SelesPromotionActivity.this;
        setContentView(R.layout.seles_promotion_list_layout);
        initView();
        initData();
        initListener();
    }

    private void initListener(){
        backBtn.setOnClickListener(this);
        add_info.setOnClickListener(this);
        // The click position indexes selesInfo, which is the same list the adapter was built on.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(SelesPromotionActivity.this, UpdateSelesPromotionActivity.class);
                intent.putExtra("promotion_code", selesInfo.get(position).getPromotion_code());
                intent.putExtra("img_url1",selesInfo.get(position).getImg_url1());
                // Request code 291. onActivityResult switches only on the result code, so this
                // value is not checked.
                startActivityForResult(intent, 291);
            }
        });
    }

    private void initData() {
        // This dialog is dismissed in both the success and the failure callback.
        progressDialog = DialogManager.getInstance(this).createProgressDialog("努力加载中...");
        selesInfo = new ArrayList<>();
        getSelesPromotionList();
    }

    private void getSelesPromotionList(){
        HashMap<String,String> map = new HashMap<>();
        // A single request for page 1 with size 1000, so all promotions are expected in one
        // response.
        map.put("page","1");
        map.put("size","1000");
        map.put("order_by","0");
        map.put("direction","1");
        map.put("user_id", PreferencesUtil.getString(AppApplication.getApp(),"user_id"));
        map.put("user_type", PreferencesUtil.getString(AppApplication.getApp(),"userType"));
        TemporaryAllHttpMethod.getSelesPromotionList(map, new OnHttpCallBack() {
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
                        List<SelesPromotionInfo> mInfos = gson.fromJson(str_list, new TypeToken<List<SelesPromotionInfo>>(){}.getType());
                        // Every success builds a fresh adapter over the new list, so a reload
                        // after an add or delete replaces all rows.
                        setInfoList(mInfos);
                        editAdapter = new SelesPromotionAdapter(mContext, getInfoList());
                        mListView.setAdapter(editAdapter);
                        editAdapter.notifyDataSetChanged();
                    } else {
                        ToastUtils.showToast(obj.getString("data"));
                    }

                } catch (JSONException e) {
                    // A parse error is only printed, and the previous rows stay on screen.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String fail) {
                // On failure only the dialog closes, and the list is left unchanged.
                progressDialog.dismiss();
            }
        });
    }

    private void initView() {
        mListView = (ListView) findViewById(R.id.seles_promotion_list_view);
        add_info = (TextView) findViewById(R.id.add_info);
        backBtn = (ImageView) findViewById(R.id.backBtn);
    }

    public List<SelesPromotionInfo> getInfoList() {
        return selesInfo;
    }

    private void setInfoList(List<SelesPromotionInfo> infos) {
        selesInfo = infos;
    }

    @Override
    public void onClick(View v) {
        if(v == backBtn){
            finish();
        }else if(v == add_info){
            Intent intent = new Intent(mContext, AddSelesPromotionActivity.class);
            // Request code 290, which is likewise not checked when the result comes back.
            startActivityForResult(intent, 290);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Dispatch is by result code alone. Either child screen returning one of these codes
        // reloads the list, and any other code leaves it as it is.
        switch (resultCode){
            case AddSelesPromotionActivity.ADD_RESULT:
                getSelesPromotionList();
                break;
            case UpdateSelesPromotionActivity.DELETE_SUCCESS:
                getSelesPromotionList();
                break;
            default:
                break;
        }
    }
}
