/*
 * Shows status-1 orders in a paged pull-to-refresh list that reloads page 1 each time the fragment
 * resumes. onResume, onRefresh and onLoadMore set page and flag, then call
 * GetAlreadyresolvedOrderList. Its callback replaces Orderlist when flag is true and appends to it
 * when false. The adapter holds the same Orderlist instance, so notifyDataSetChanged shows each
 * change. onActivityCreated builds the list, list view and adapter, and the lifecycle runs it
 * before onResume starts the first load.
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
 * 功能:订单管理界面-已使用的fragment
 */
public class AlreadyresolvedFragment extends BaseFragment implements
        View.OnClickListener, XListView.IXListViewListener {
    private Context mContext;
    //所有的订单集合
    private List<OrderDetailsBean> Orderlist;
    private OrderManageListViewAdapter orderadapter;
    private XListView xlistview;
    /**
     * A new dialog is created by every load and dismissed in both callbacks.
     */
    private Dialog progressDialog;
    //分页页数
    private int page = 1;
    //判断是否刷新的标识
    private boolean flag = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_alreadyresolved, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mContext = getActivity();
        Orderlist = new ArrayList<OrderDetailsBean>();
        initView();
        initHandler();

    }

    private void initView() {
        // Looked up through the activity's view hierarchy rather than the view inflated in
        // onCreateView.
        xlistview = (XListView) getActivity().findViewById(R.id.xlistview);
        // Enabled at start; each successful response then turns it on or off from the size of the
        // page received.
        xlistview.setPullLoadEnable(true);
        xlistview.setPullRefreshEnable(true);
        xlistview.setXListViewListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        //fragment走到onResume方法时刷新订单列表
        page = 1;
        // Setting flag to true makes the response replace the list, so coming back from the
        // details screen shows fresh rows without duplicates. This is also the first load, because
        // onActivityCreated starts none.
        flag = true;
        GetAlreadyresolvedOrderList();
    }

    private void initHandler() {
        // The adapter shares Orderlist itself, so clearing or adding to that list and then
        // notifying is enough to redraw the rows.
        orderadapter = new OrderManageListViewAdapter(mContext,Orderlist);
        xlistview.setAdapter(orderadapter);
        xlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // The position is offset by one for the header row XListView places above the
                // data: tapping position 1 opens Orderlist.get(0).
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
     * 功能:获取状态为1的订单数据
     */
    private void GetAlreadyresolvedOrderList() {
        progressDialog = DialogManager.getInstance(getActivity()).createProgressDialog("数据加载中...");
        HashMap<String, String> map = new HashMap<String, String>();
        // The signed-in user's id is read from preferences each time, not cached in the fragment.
        map.put("user_id", PreferencesUtil.getString(getActivity(), "user_id"));
        map.put("user_type", "2");
        //按什么列排序
        map.put("order_by", "0");
        map.put("direction", "1");
        // Pages are 1-based. The size of 20 must match the threshold in onSuccess that decides
        // whether more pages exist.
        map.put("page", String.valueOf(page));
        map.put("size", "20");
        map.put("status", "1");
        // The same request method is used with "status" set to 1 to select this tab's orders.
        TemporaryAllHttpMethod.getpendingorder(map, new OnHttpCallBack() {
            @Override
            public void onSuccess(String data) {
                // Both the refresh and load-more indicators are stopped whichever one started this
                // request.
                onLoad();
                progressDialog.dismiss();
                System.out.println(data);
                try {
                    JSONObject obj = new JSONObject(data);
                    String code = obj.getString("code");
                    // Any code other than "200" leaves the list unchanged with no message shown;
                    // a failed load-more steps the page back.
                    if (code.equals("200")) {
                        List<OrderDetailsBean> list = GsonUtil.json2List(obj.getString("data"), new TypeToken<List<OrderDetailsBean>>() {
                        });
                        // With flag true (refresh or resume), page 1 replaces the old rows; with
                        // flag false (load more), the new page is appended. Example: rows from
                        // pages 1–2 are shown, onLoadMore asks for page 3, and 12 rows come back.
                        // They are appended, giving 52 rows, and pull-up is switched off.
                        if(flag){
                            Orderlist.clear();
                        }
                        // A short page (under 20, including 0) means no more data, so pull-up
                        // loading is turned off; a full page, e.g. after a refresh, turns it back
                        // on.
                        xlistview.setPullLoadEnable(list.size() >= 20);
                        Orderlist.addAll(list);
                        orderadapter.notifyDataSetChanged();
                    } else if (!flag) {
                        page--;
                    }
                } catch (JSONException e) {
                    // A malformed body leaves both the list and the page number as they were.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String fail) {
                onLoad();
                progressDialog.dismiss();
                // 加载更多失败时页码退回, 下次重新请求这一页
                if (!flag) {
                    // Example: page 2 is shown and onLoadMore raises page to 3. When the request
                    // fails, page returns to 2, so the next pull-up requests 3 again. A refresh
                    // always restarts from 1, so nothing is rolled back there.
                    page--;
                }
                // The same toast is shown for every network failure, whatever the message.
                ToastUtils.showToast("数据异常,请稍后再试");
            }
        });

    }

    /**
     * 下拉刷新更多数据
     */
    @Override
    public void onRefresh() {
        // Restarts from page 1 and, through flag, replaces the current rows rather than adding to
        // them.
        page = 1;
        flag = true;
        GetAlreadyresolvedOrderList();
    }

    /**
     * 上拉加载更多数据
     */
    @Override
    public void onLoadMore() {
        // page is rolled back when a load fails, so the next pull-up asks for the failed page again.
        page++;
        // With flag false the response is appended, and a failure rolls page back.
        flag = false;
        GetAlreadyresolvedOrderList();
    }

    private void onLoad() {
        // Both indicators are stopped because a callback does not know which action started the
        // request.
        xlistview.stopRefresh();
        xlistview.stopLoadMore();
    }

}
