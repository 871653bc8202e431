/*
 * Shows status-2 orders in a paged pull-to-refresh list. The first page loads once in
 * onActivityCreated; after that only the user's pull gestures reload. onRefresh and onLoadMore set
 * page and flag before calling GetCompleteOrderList. Its callback clears Orderlist on a refresh,
 * appends on a load-more, and rolls page back when a load-more fails. The adapter wraps the same
 * Orderlist object, so changes to that list become visible after notifyDataSetChanged.
 */
package com.mn.dameinong.ordermanage;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.google.gson.reflect.TypeToken;
import com.mn.dameinong.BaseFragment;
import com.mn.dameinong.R;
import com.mn.dameinong.alertdialog.DialogManager;
import com.mn.dameinong.merchant.bean.OrderDetailsBean;
import com.mn.dameinong.net.OnHttpCallBack;
import com.mn.dameinong.net.TemporaryAllHttpMethod;
import com.mn.dameinong.ordermanage.adapter.OrderManageListViewAdapter;
import com.mn.dameinong.utils.GsonUtil;
import com.mn.dameinong.utils.PreferencesUtil;
import com.mn.dameinong.utils.ToastUtils;
import com.mn.dameinong.widget.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能:订单管理界面-已完成的fragment
 */
public class CompleteFragment extends BaseFragment implements
        View.OnClickListener, XListView.IXListViewListener {
    private Context mContext;
    //所有的订单集合
    private List<OrderDetailsBean> Orderlist;
    private OrderManageListViewAdapter orderadapter;
    private XListView xlistview;
    /**
     * Replaced by a fresh dialog on each load and dismissed by whichever callback runs.
     */
    private Dialog progressDialog;
    //分页页数
    private int page = 1;
    //判断是否刷新的标识
    private boolean flag = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_complete, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mContext = getActivity();
        Orderlist = new ArrayList<OrderDetailsBean>();
        initView();
        initHandler();
        // The only automatic load: no onResume reload exists here, so returning from the details
        // screen keeps the rows already shown.
        GetCompleteOrderList();
    }

    private void initView() {
        xlistview = (XListView) getActivity().findViewById(R.id.xlistview);
        // Turned back on or off by each successful response, depending on whether a full page of
        // 20 arrived.
        xlistview.setPullLoadEnable(true);
        xlistview.setPullRefreshEnable(true);
        xlistview.setXListViewListener(this);
    }


    private void initHandler() {
        // The adapter reads the very list that the callbacks clear and fill.
        orderadapter = new OrderManageListViewAdapter(mContext,Orderlist);
        xlistview.setAdapter(orderadapter);
        xlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // Position 0 is the list's header row, so position n maps to Orderlist index n -
                // 1.
                intent.putExtra("id", Orderlist.get(position - 1).getId());
                intent.setClass(mContext, OrderDetailsActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    /**
     * 功能:获取状态为2的订单数据
     */
    private void GetCompleteOrderList() {
        progressDialog = DialogManager.getInstance(getActivity()).createProgressDialog("数据加载中...");
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("user_id", PreferencesUtil.getString(getActivity(), "user_id"));
        map.put("user_type", "2");
        //按什么列排序
        map.put("order_by", "0");
        map.put("direction", "1");
        // The 1-based page is sent as a string, together with a fixed page size of 20.
        map.put("page", String.valueOf(page));
        map.put("size", "20");
        // Status "2" picks this tab's orders from the shared request.
        map.put("status", "2");
        TemporaryAllHttpMethod.getpendingorder(map, new OnHttpCallBack() {
            @Override
            public void onSuccess(String data) {
                // Stops whichever of the refresh or load-more animations triggered this request.
                onLoad();
                progressDialog.dismiss();
                System.out.println(data);
                try {
                    JSONObject obj = new JSONObject(data);
                    String code = obj.getString("code");
                    if (code.equals("200")) {
                        List<OrderDetailsBean> list = GsonUtil.json2List(obj.getString("data"), new TypeToken<List<OrderDetailsBean>>() {
                        });
                        // flag is true only after onRefresh. The first load in onActivityCreated
                        // runs with flag false, but the list is still empty then, so appending
                        // gives the same result.
                        if(flag){
                            Orderlist.clear();
                        }
                        // Fewer than 20 rows, or none, ends paging; a full page, e.g. after a
                        // pull refresh, turns load-more back on.
                        xlistview.setPullLoadEnable(list.size() >= 20);
                        Orderlist.addAll(list);
                        orderadapter.notifyDataSetChanged();
                    } else if (!flag) {
                        // A non-200 code on load-more undoes the page increment, just as a network
                        // failure does.
                        page--;
                    }
                } catch (JSONException e) {
                    // A body that fails to parse changes neither the rows nor page.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String fail) {
                onLoad();
                progressDialog.dismiss();
                // 加载更多失败时页码退回, 下次重新请求这一页
                if (!flag) {
                    // For example, a failed request for page 4 sets page back to 3, so the next
                    // pull-up retries page 4.
                    page--;
                }
                ToastUtils.showToast("数据异常,请稍后再试");
            }
        });

    }

    /**
     * 下拉刷新更多数据
     */
    @Override
    public void onRefresh() {
        // Resets to page 1 so the response replaces everything loaded so far.
        page = 1;
        flag = true;
        GetCompleteOrderList();
    }

    /**
     * 上拉加载更多数据
     */
    @Override
    public void onLoadMore() {
        // Rolled back on failure, so the next pull-up asks for the failed page again.
        page++;
        // With flag false the callback appends the new page and, if the load fails, rolls page
        // back.
        flag = false;
        GetCompleteOrderList();
    }

    private void onLoad() {
        // Both indicators are stopped because the callbacks cannot tell which gesture started the
        // load.
        xlistview.stopRefresh();
        xlistview.stopLoadMore();
    }


}
