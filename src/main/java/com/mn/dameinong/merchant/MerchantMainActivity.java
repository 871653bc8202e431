/*
 * Supplier home screen: a banner slideshow, a grid of entries that open other screens or show a
 * not-yet-available toast, an order-count badge, and an app update check. onCreate marks the
 * splash flag in preferences, wires the views, starts the slideshow and runs one update check.
 * onResume reloads the order count each time the screen comes back to the front, and onDestroy
 * stops the slideshow and releases its bitmaps. When the server offers a new version, the dialog
 * callback hands its link to download, which installs a file already in Downloads or fetches it
 * with the system download manager.
 */
package com.mn.dameinong.merchant;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.mn.dameinong.AppApplication;
import com.mn.dameinong.BaseActivity;
import com.mn.dameinong.R;
import com.mn.dameinong.alertdialog.DialogManager;
import com.mn.dameinong.customer.CustomerManagementActivity;
import com.mn.dameinong.bid.BidMainActivity;
import com.mn.dameinong.mall.MallMainActivity;
import com.mn.dameinong.merchant.bean.UpdateInfo;
import com.mn.dameinong.net.AllHttpMethod;
import com.mn.dameinong.net.OnHttpCallBack;
import com.mn.dameinong.net.TemporaryAllHttpMethod;
import com.mn.dameinong.ordermanage.OrderManageMainActivity;
import com.mn.dameinong.salespromotion.SelesPromotionActivity;
import com.mn.dameinong.utils.DeviceInfo;
import com.mn.dameinong.utils.GsonUtil;
import com.mn.dameinong.utils.PreferencesUtil;
import com.mn.dameinong.utils.ToastUtils;
import com.mn.dameinong.widget.view.SlideShowView;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 供应商首页
 */
public class MerchantMainActivity extends BaseActivity implements View.OnClickListener{

    private SlideShowView slideshowView;

    private TextView tv_bid_number, tv_order_number;// 抢单（客户报价）数量

    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchantmain);
        mContext = this;

        PreferencesUtil.putBoolean(mContext, "SPLASH_TAG", true);
        initView();
        initData();
        checkUpdate();
    }

    private void initView() {
        slideshowView = (SlideShowView) findViewById(R.id.slideshowView);

        findViewById(R.id.topLeftBtn).setOnClickListener(this);
        findViewById(R.id.topRightBtn).setOnClickListener(this);

        findViewById(R.id.ll_wdsp).setOnClickListener(this);
        findViewById(R.id.ll_wytb).setOnClickListener(this);
        findViewById(R.id.ll_ddgl).setOnClickListener(this);
        findViewById(R.id.ll_yhgl).setOnClickListener(this);
        findViewById(R.id.ll_xsgl).setOnClickListener(this);
        findViewById(R.id.ll_zzsk).setOnClickListener(this);
        findViewById(R.id.ll_nyjr).setOnClickListener(this);
        findViewById(R.id.ll_cxhd).setOnClickListener(this);
        findViewById(R.id.ll_dmnsc).setOnClickListener(this);

        //抢单数量
        tv_bid_number = (TextView) findViewById(R.id.tv_bid_number);
        //订单数量
        tv_order_number = (TextView) findViewById(R.id.tv_order_number);
    }

    private void initData() {
        slideshowView.setSlideShowData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        slideshowView.stopPlay();
        slideshowView.destoryBitmaps();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.topRightBtn://个人信息
                startActivity(new Intent(this, PersonalActivity.class));
                break;

            case R.id.ll_wdsp://我的商品
                startActivity(new Intent(this, MyShopsActivity.class));
                break;
            case R.id.ll_wytb:
                startActivity(new Intent(this, BidMainActivity.class));
                break;
            case R.id.ll_ddgl://订单管理
                startActivity(new Intent(this, OrderManageMainActivity.class));
                break;
            case R.id.ll_yhgl://用户管理
                startActivity(new Intent(this, CustomerManagementActivity.class));
                break;
            case R.id.ll_xsgl://销售管理
                ToastUtils.showToast("此功能还未开放");
                break;
            case R.id.ll_zzsk:
                ToastUtils.showToast("此功能还未开放");
                break;
            case R.id.ll_nyjr://农业金融
                ToastUtils.showToast("此功能还未开放");
                break;
            case R.id.ll_cxhd://促销活动
                startActivity(new Intent(this, SelesPromotionActivity.class));
                break;
            case R.id.ll_dmnsc://商城
                startActivity(new Intent(this, MallMainActivity.class));
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not only at creation, so the badge reflects orders changed in
        // screens opened from here.
        GetNumber();
    }

    /**
     * 获取订单数量
     */
    private void GetNumber() {
        HashMap<String, String> map = new HashMap<String, String>();
        // The server identifies the user by mobile_user_id, filled from the user_id saved in
        // preferences.
        map.put("mobile_user_id",PreferencesUtil.getString(this, "user_id"));
        TemporaryAllHttpMethod.getnumber(map, new OnHttpCallBack() {

            @Override
            public void onSuccess(String str) {
                try {
                    JSONObject obj = new JSONObject(str);
                    if (obj.getString("code").equals("200")) {
                        String str_json = obj.getString("data");
                        // data is itself a JSON object string; only its statusData0 field feeds
                        // the order badge.
                        String statusData0 = new JSONObject(str_json).getString("statusData0");
                        // A count of "0" hides the badge rather than showing zero; any other
                        // value, e.g. "3", is shown as its text.
                        if (statusData0.equals("0")) {
                            tv_order_number.setVisibility(View.GONE);
                        } else {
                            tv_order_number.setText(statusData0);
                            tv_order_number.setVisibility(View.VISIBLE);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String str) {
                ToastUtils.showToast("数据异常,请稍后再试");
            }
        });
    }

    /**
     * 版本升级
     */
    private void checkUpdate() {
        //初始化传入的参数
        JSONObject obj = new JSONObject();
        try {
            // These fields tell the server which platform, channel, package and installed version
            // name to compare against; a JSONException here is only logged and the request is
            // still sent with whatever was put.
            obj.put("platform", "0");
            obj.put("channel_code", "dameinong");
            obj.put("title", DeviceInfo.getPackageName(AppApplication.getApp()));
            obj.put("version", DeviceInfo.getVersionName(AppApplication.getApp()));
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        AllHttpMethod.checkUpdate(obj, new OnHttpCallBack() {
            @Override
            public void onSuccess(String str) {
                try {
                    JSONObject obj = new JSONObject(str);
                    if (obj.getString("code").equals("200")) {
                        String str_json = obj.getString("data");
                        final UpdateInfo bean = GsonUtil.json2Bean(str_json, UpdateInfo.class);
                        // A null bean means data did not map to UpdateInfo, so no dialog is shown.
                        if (bean  == null) {//返回格式异常
                            return;
                        }
                        // An is_enforce of "1" gets a single-button dialog with no cancel choice;
                        // any other value gets cancel and confirm buttons, where cancel has no
                        // handler.
                        if ("1".equals(bean.getIs_enforce())) {//强制升级
                            DialogManager.getInstance(mActivity).createDialog("升级提示", bean.getUpdate_info(), "确定", new DialogManager.OnClick() {
                                @Override
                                public void onClick() {
                                    download(bean.getLink());
                                }
                            });
                        } else {//下载 可取消
                            DialogManager.getInstance(mActivity).createDialog("升级提示", bean.getUpdate_info(), "取消", "确定", null, new DialogManager.OnClick() {
                                @Override
                                public void onClick() {
                                    download(bean.getLink());
                                }
                            });
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // A failed update check shows nothing to the user.
            @Override
            public void onFail(String str) {
            }
        });
    }


    /**
     * The NewApi lint warning is suppressed because the DownloadManager calls below run only after
     * a runtime check for Gingerbread or later.
     */
    @SuppressLint("NewApi")
    private void download(String downloadUrl) {

        // The file name is the link's last path segment with any query removed; e.g. a link ending
        // in /files/app.apk?v=3 gives app.apk.
        String filename = downloadUrl.substring(downloadUrl.lastIndexOf('/') + 1);
        filename = filename.split("[?]")[0];
        // This is the same public Downloads directory the download manager writes into below, so
        // an earlier finished download is found here and installed instead of being fetched again.
        String path = Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DOWNLOADS + "/" + filename;
        File file = new File(path);

        if (file.exists()) {
            // A file URI with the package-archive MIME type hands the APK to the system installer;
            // NEW_TASK lets it start as its own task.
            Uri uri = Uri.fromFile(file);
            Intent installIntent = new Intent(Intent.ACTION_VIEW);
            installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
            startActivity(installIntent);
        } else {// 没有安装包, 手机系统低于2.3, 迁移到浏览器下载安装;否则直接下载

            int sdk = Build.VERSION.SDK_INT;

            // DownloadManager exists only from API 9, so older devices open the link in whatever
            // app views URLs, such as a browser.
            if (sdk < Build.VERSION_CODES.GINGERBREAD) {
                Intent intent = new Intent();// 创建Intent对象
                intent.setAction(Intent.ACTION_VIEW);// 设置Intent的action属性
                Uri content_url = Uri.parse(downloadUrl);
                intent.setData(content_url);// 设置Intent的data属性
                startActivity(intent);// 启动Intent

            } else {
                try {
                    DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
                    request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);// 设置哪些网络下可以下载文件

                    request.setVisibleInDownloadsUi(true);
                    // Makes sure the public Downloads directory exists, since the destination set
                    // next points into it.
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).mkdir();
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);
                    // enqueue returns at once with an id while the system service carries out the
                    // download, independent of this activity.
                    long downloadId = downloadManager.enqueue(request);

                    // The id is saved to the private downloadId preferences file so it can be
                    // looked up after this activity is gone.
                    SharedPreferences sp = getSharedPreferences("downloadId", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putLong("downloadId", downloadId);
                    editor.commit();

                } catch (Exception e) {
                    // Any exception while setting up the download is logged and answered with a
                    // toast asking the user to enable the system download manager.
                    e.printStackTrace();
                    Toast.makeText(MerchantMainActivity.this, "请设置手机下载管理器/下载列表为开启状态", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
