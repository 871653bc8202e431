/*
 * Builds the mall home screen: it shows a slideshow, a horizontal brand gallery and three six-slot
 * goods zones (hf, zz and ny), plus shortcut images that open other screens. onCreateView inflates
 * the layout and injects the annotated view fields. onActivityCreated then reads the membership
 * flag, lets initView gather each zone's slot views into parallel lists and attach click handlers,
 * and finally starts requestData. The request callback sorts the returned goods by product_name_id
 * and writes them into those lists by index, so the lists must be filled before the response
 * arrives. The isMember flag is read once and decides which price every slot shows.
 */
package com.mn.dameinong.mall.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.mn.dameinong.AppApplication;
import com.mn.dameinong.BaseFragment;
import com.mn.dameinong.R;
import com.mn.dameinong.alertdialog.DialogManager;
import com.mn.dameinong.grainprice.GrainPriceActivity;
import com.mn.dameinong.knowledge.KnowledgeListActivity;
import com.mn.dameinong.mall.GoodsDetailActivity;
import com.mn.dameinong.mall.GoodsSearchActivity;
import com.mn.dameinong.mall.model.GoodsBean;
import com.mn.dameinong.mall.model.IndexGalleryItemData;
import com.mn.dameinong.mmweather.Weather;
import com.mn.dameinong.net.AllHttpMethod;
import com.mn.dameinong.net.OnHttpCallBack;
import com.mn.dameinong.technician.ChatDetailListActivity;
import com.mn.dameinong.utils.GsonUtil;
import com.mn.dameinong.utils.PreferencesUtil;
import com.mn.dameinong.utils.ToastUtils;
import com.mn.dameinong.widget.adapter.HorizontalListViewAdapter;
import com.mn.dameinong.widget.view.HorizontalListView;
import com.mn.dameinong.widget.view.MallSlideShowView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新的商城首页
 *
 */
public class HomeFragmentNew extends BaseFragment implements GestureDetector.OnGestureListener {

    @ViewInject(R.id.imageview_top_left)
    private ImageView mImageViewTopLeft;

    @ViewInject(R.id.button_search)
    private Button mButtonSearch;

    /**
     * Container for the whole hf zone; the callback hides it when the response has no goods with
     * product_name_id 2 to 5.
     */
    @ViewInject(R.id.include_mall_home_hf)
    private LinearLayout mallHomeHf;
    @ViewInject(R.id.include_mall_home_zz)
    private LinearLayout mallHomeZz;
    @ViewInject(R.id.include_mall_home_ny)
    private LinearLayout mallHomeNy;

    /**
     * Container for the brand gallery; hidden when no goods with product_name_id 0 come back.
     */
    @ViewInject(R.id.include_mall_home_brand)
    private LinearLayout mallHomeBrand;

    /**
     * The slideshow keeps running until onDestroy stops it and releases its bitmaps.
     */
    @ViewInject(R.id.mallslideshowView)
    private MallSlideShowView slideshowView;
    /**
     * Set in onActivityCreated; requestData reads preferences through it, so it must be assigned
     * before requestData runs.
     */
    private Context mContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_home_new, container, false);
        // Fills every @ViewInject field from this view; every field use in initView and in the
        // request callback depends on this having run.
        ViewUtils.inject(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The hosting activity serves as the context for preference reads and the progress dialog.
        mContext = getActivity();
        // Read once per view creation, so a later change to the stored flag shows up only when
        // onActivityCreated runs again. A missing value is not "0", so it counts as a member when
        // prices are picked.
        isMember = PreferencesUtil.getString(mContext, "is_member");
        // initView must run before initData: the response callback indexes the slot lists and uses
        // hlv, both of which initView prepares. With empty lists, Math.min(size, 0) would give an
        // empty subList and no slot would be filled.
        initView();
        initData();

    }


    private void initData() {
        // The only data load; there is no refresh path in this class.
        requestData();
    }

    private void initView() {
        slideshowView.setSlideShowData();

        // The lookup goes through the activity's view tree rather than the injected view; by
        // onActivityCreated that tree already contains this fragment's layout.
        hlv = (HorizontalListView) getActivity().findViewById(R.id.horizontallistview1);

        //化肥专区
        hfImgList.add(hfImg1);
        // The add order fixes the slot index: position 0 is slot 1, and so on up to position 5 for
        // slot 6.
        hfImgList.add(hfImg2);
        hfImgList.add(hfImg3);
        hfImgList.add(hfImg4);
        hfImgList.add(hfImg5);
        hfImgList.add(hfImg6);
        // The name, price and real-price lists must be filled in the same slot order as the image
        // list, because the callback reads all four with the same index.
        hfNameList.add(hfName1);
        hfNameList.add(hfName2);
        hfNameList.add(hfName3);
        hfNameList.add(hfName4);
        hfNameList.add(hfName5);
        hfNameList.add(hfName6);
        hfPriceList.add(hfPrice1);
        hfPriceList.add(hfPrice2);
        hfPriceList.add(hfPrice3);
        hfPriceList.add(hfPrice4);
        hfPriceList.add(hfPrice5);
        hfPriceList.add(hfPrice6);
        hfRealpriceList.add(hfRealprice1);
        hfRealpriceList.add(hfRealprice2);
        hfRealpriceList.add(hfRealprice3);
        hfRealpriceList.add(hfRealprice4);
        hfRealpriceList.add(hfRealprice5);
        hfRealpriceList.add(hfRealprice6);


        //种子专区
        zzImgList.add(zzImg1);
        // Same slot-order rule as the hf zone: index n of each zz list is slot n+1.
        zzImgList.add(zzImg2);
        zzImgList.add(zzImg3);
        zzImgList.add(zzImg4);
        zzImgList.add(zzImg5);
        zzImgList.add(zzImg6);
        zzNameList.add(zzName1);
        zzNameList.add(zzName2);
        zzNameList.add(zzName3);
        zzNameList.add(zzName4);
        zzNameList.add(zzName5);
        zzNameList.add(zzName6);
        zzPriceList.add(zzPrice1);
        zzPriceList.add(zzPrice2);
        zzPriceList.add(zzPrice3);
        zzPriceList.add(zzPrice4);
        zzPriceList.add(zzPrice5);
        zzPriceList.add(zzPrice6);
        zzRealpriceList.add(zzRealprice1);
        zzRealpriceList.add(zzRealprice2);
        zzRealpriceList.add(zzRealprice3);
        zzRealpriceList.add(zzRealprice4);
        zzRealpriceList.add(zzRealprice5);
        zzRealpriceList.add(zzRealprice6);

        //ny专区（product_name_id 为 6）
        nyImgList.add(nyImg1);
        // Same slot-order rule for the ny zone.
        nyImgList.add(nyImg2);
        nyImgList.add(nyImg3);
        nyImgList.add(nyImg4);
        nyImgList.add(nyImg5);
        nyImgList.add(nyImg6);
        nyNameList.add(nyName1);
        nyNameList.add(nyName2);
        nyNameList.add(nyName3);
        nyNameList.add(nyName4);
        nyNameList.add(nyName5);
        nyNameList.add(nyName6);
        nyPriceList.add(nyPrice1);
        nyPriceList.add(nyPrice2);
        nyPriceList.add(nyPrice3);
        nyPriceList.add(nyPrice4);
        nyPriceList.add(nyPrice5);
        nyPriceList.add(nyPrice6);
        nyRealpriceList.add(nyRealprice1);
        nyRealpriceList.add(nyRealprice2);
        nyRealpriceList.add(nyRealprice3);
        nyRealpriceList.add(nyRealprice4);
        nyRealpriceList.add(nyRealprice5);
        nyRealpriceList.add(nyRealprice6);

        //返回关闭本页
        mImageViewTopLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closes the hosting activity, not just this fragment.
                getActivity().finish();
            }
        });
        //商品搜索
        mButtonSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the search screen with no filter.
                Intent intent = new Intent(getActivity(), GoodsSearchActivity.class);
                startActivity(intent);
            }
        });
        //化肥更多
        hfMore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), GoodsSearchActivity.class);
                // The extra is a comma-separated list of quoted ids that matches the ids the
                // callback routes into the hf zone (2, 3, 4, 5).
                intent.putExtra("product_name_id", "'2','3','4','5'");
                startActivity(intent);
            }
        });
        //种子更多
        zzMore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), GoodsSearchActivity.class);
                // Only id 1 is passed, the same id that fills the zz zone.
                intent.putExtra("product_name_id", "'1'");
                startActivity(intent);
            }
        });
        //ny专区更多
        nyMore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), GoodsSearchActivity.class);
                // Only id 6 is passed, matching the ny zone.
                intent.putExtra("product_name_id", "'6'");
                startActivity(intent);
            }
        });

        // The four shortcut images each open a fixed screen and carry no extras.
        homeNewF1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //粮情速递
                Intent intent = new Intent(getActivity(), GrainPriceActivity.class);
                startActivity(intent);
            }
        });
        homeNewF2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //行家直播
                Intent intent = new Intent(getActivity(), ChatDetailListActivity.class);
                startActivity(intent);
            }
        });
        homeNewF3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //天气预报
                Intent intent = new Intent(getActivity(), Weather.class);
                startActivity(intent);
            }
        });
        homeNewF4.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //科普课堂
                Intent intent = new Intent(getActivity(), KnowledgeListActivity.class);
                startActivity(intent);
            }
        });
        packageLl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only shows a notice; no screen is opened.
                ToastUtils.showToast("绿禾套餐产品近期上线，敬请期待！");
            }
        });
    }

    @Override
    public void onDestroy() {
        // super runs first, then the slideshow is stopped before its bitmaps are released, so
        // playback does not touch freed images.
        super.onDestroy();
        slideshowView.stopPlay();
        slideshowView.destoryBitmaps();
    }

    /**
     * Found in initView and given its adapter in the request callback once brand goods exist.
     */
    private HorizontalListView hlv;
    /**
     * The stored "is_member" value; "0" selects the regular price, and any other value, including
     * null, selects member_price.
     */
    private String isMember;
    int goodsIdInt;

    @Override
    public boolean onDown(MotionEvent e) {
        // Returning false leaves the down event unconsumed; the other gesture callbacks below also
        // consume nothing.
        return false;
    }

    /**
     * Created in requestData and dismissed at the start of both onSuccess and onFail.
     */
    private Dialog progressDialog;

    //化肥
    @ViewInject(R.id.hf_img1) private ImageView hfImg1;ArrayList<ImageView> hfImgList = new ArrayList<>();
    /**
     * Each slot-1 line also declares one of the zone's four slot lists; they start empty and get
     * six entries each in initView.
     */
    @ViewInject(R.id.hf_name1) private TextView hfName1;ArrayList<TextView> hfNameList = new ArrayList<>();
    @ViewInject(R.id.hf_price1) private TextView hfPrice1;ArrayList<TextView> hfPriceList = new ArrayList<>();
    @ViewInject(R.id.hf_realprice1) private TextView hfRealprice1;ArrayList<TextView> hfRealpriceList = new ArrayList<>();

    @ViewInject(R.id.hf_img2) private ImageView hfImg2;
    @ViewInject(R.id.hf_img3) private ImageView hfImg3;
    @ViewInject(R.id.hf_img4) private ImageView hfImg4;
    @ViewInject(R.id.hf_img5) private ImageView hfImg5;
    @ViewInject(R.id.hf_img6) private ImageView hfImg6;

    @ViewInject(R.id.hf_name2) private TextView hfName2;
    @ViewInject(R.id.hf_name3) private TextView hfName3;
    @ViewInject(R.id.hf_name4) private TextView hfName4;
    @ViewInject(R.id.hf_name5) private TextView hfName5;
    @ViewInject(R.id.hf_name6) private TextView hfName6;

    @ViewInject(R.id.hf_price2) private TextView hfPrice2;
    @ViewInject(R.id.hf_price3) private TextView hfPrice3;
    @ViewInject(R.id.hf_price4) private TextView hfPrice4;
    @ViewInject(R.id.hf_price5) private TextView hfPrice5;
    @ViewInject(R.id.hf_price6) private TextView hfPrice6;

    @ViewInject(R.id.hf_realprice2) private TextView hfRealprice2;
    @ViewInject(R.id.hf_realprice3) private TextView hfRealprice3;
    @ViewInject(R.id.hf_realprice4) private TextView hfRealprice4;
    @ViewInject(R.id.hf_realprice5) private TextView hfRealprice5;
    @ViewInject(R.id.hf_realprice6) private TextView hfRealprice6;


    //种子
    @ViewInject(R.id.zz_img1) private ImageView zzImg1;ArrayList<ImageView> zzImgList = new ArrayList<>();
    @ViewInject(R.id.zz_name1) private TextView zzName1;ArrayList<TextView> zzNameList = new ArrayList<>();
    @ViewInject(R.id.zz_price1) private TextView zzPrice1;ArrayList<TextView> zzPriceList = new ArrayList<>();
    @ViewInject(R.id.zz_realprice1) private TextView zzRealprice1;ArrayList<TextView> zzRealpriceList = new ArrayList<>();

    @ViewInject(R.id.zz_img2) private ImageView zzImg2;
    @ViewInject(R.id.zz_img3) private ImageView zzImg3;
    @ViewInject(R.id.zz_img4) private ImageView zzImg4;
    @ViewInject(R.id.zz_img5) private ImageView zzImg5;
    @ViewInject(R.id.zz_img6) private ImageView zzImg6;

    @ViewInject(R.id.zz_name2) private TextView zzName2;
    @ViewInject(R.id.zz_name3) private TextView zzName3;
    @ViewInject(R.id.zz_name4) private TextView zzName4;
    @ViewInject(R.id.zz_name5) private TextView zzName5;
    @ViewInject(R.id.zz_name6) private TextView zzName6;

    @ViewInject(R.id.zz_price2) private TextView zzPrice2;
    @ViewInject(R.id.zz_price3) private TextView zzPrice3;
    @ViewInject(R.id.zz_price4) private TextView zzPrice4;
    @ViewInject(R.id.zz_price5) private TextView zzPrice5;
    @ViewInject(R.id.zz_price6) private TextView zzPrice6;

    @ViewInject(R.id.zz_realprice2) private TextView zzRealprice2;
    @ViewInject(R.id.zz_realprice3) private TextView zzRealprice3;
    @ViewInject(R.id.zz_realprice4) private TextView zzRealprice4;
    @ViewInject(R.id.zz_realprice5) private TextView zzRealprice5;
    @ViewInject(R.id.zz_realprice6) private TextView zzRealprice6;

    /**
     * The "more" views open the search screen filtered to their zone's product_name_id values.
     */
    @ViewInject(R.id.hf_more) private TextView hfMore;
    @ViewInject(R.id.zz_more) private TextView zzMore;
    @ViewInject(R.id.ny_more) private TextView nyMore;

    /**
     * Second-row containers: the callback hides a zone's row when it has three or fewer goods,
     * because three goods fit in slots 1 to 3.
     */
    @ViewInject(R.id.hf_linearLayout2) private LinearLayout  hfLinearLayout2;
    @ViewInject(R.id.zz_linearLayout2) private LinearLayout zzLinearLayout2;
    @ViewInject(R.id.ny_linearLayout2) private LinearLayout nyLinearLayout2;

    //ny专区
    @ViewInject(R.id.ny_img1) private ImageView nyImg1;ArrayList<ImageView> nyImgList = new ArrayList<>();
    @ViewInject(R.id.ny_name1) private TextView nyName1;ArrayList<TextView> nyNameList = new ArrayList<>();
    @ViewInject(R.id.ny_price1) private TextView nyPrice1;ArrayList<TextView> nyPriceList = new ArrayList<>();
    @ViewInject(R.id.ny_realprice1) private TextView nyRealprice1;ArrayList<TextView> nyRealpriceList = new ArrayList<>();

    @ViewInject(R.id.ny_img2) private ImageView nyImg2;
    @ViewInject(R.id.ny_img3) private ImageView nyImg3;
    @ViewInject(R.id.ny_img4) private ImageView nyImg4;
    @ViewInject(R.id.ny_img5) private ImageView nyImg5;
    @ViewInject(R.id.ny_img6) private ImageView nyImg6;

    @ViewInject(R.id.ny_name2) private TextView nyName2;
    @ViewInject(R.id.ny_name3) private TextView nyName3;
    @ViewInject(R.id.ny_name4) private TextView nyName4;
    @ViewInject(R.id.ny_name5) private TextView nyName5;
    @ViewInject(R.id.ny_name6) private TextView nyName6;

    @ViewInject(R.id.ny_price2) private TextView nyPrice2;
    @ViewInject(R.id.ny_price3) private TextView nyPrice3;
    @ViewInject(R.id.ny_price4) private TextView nyPrice4;
    @ViewInject(R.id.ny_price5) private TextView nyPrice5;
    @ViewInject(R.id.ny_price6) private TextView nyPrice6;

    @ViewInject(R.id.ny_realprice2) private TextView nyRealprice2;
    @ViewInject(R.id.ny_realprice3) private TextView nyRealprice3;
    @ViewInject(R.id.ny_realprice4) private TextView nyRealprice4;
    @ViewInject(R.id.ny_realprice5) private TextView nyRealprice5;
    @ViewInject(R.id.ny_realprice6) private TextView nyRealprice6;


    ArrayList<Integer> zzId = new ArrayList<>();
    ArrayList<Integer> nyId = new ArrayList<>();

    /**
     * Package entry; clicking it only shows a toast.
     */
    @ViewInject(R.id.package_ll) private LinearLayout packageLl;

    //新首页
    @ViewInject(R.id.home_new_f1) private ImageView homeNewF1;
    @ViewInject(R.id.home_new_f2) private ImageView homeNewF2;
    @ViewInject(R.id.home_new_f3) private ImageView homeNewF3;
    @ViewInject(R.id.home_new_f4) private ImageView homeNewF4;

    /*
     *根据商品 product_name_id 来区分
     * 2、3、4、5	化肥
     * 1	种子
     * 6	ny专区
     * 0	品牌广告商品
     */
    public void requestData() {
        // 上传入参
        HashMap<String, String> map = new HashMap<String, String>();
        // user_id and area_id come from preferences; if a key is missing, the map holds whatever
        // PreferencesUtil returns for it.
        map.put("user_id", PreferencesUtil.getString(mContext, "user_id"));
        map.put("area_id", PreferencesUtil.getString(mContext, "area_id"));
        // user_type and order_by are sent as the fixed strings "1" and "0".
        map.put("user_type", "1");
        map.put("order_by", "0");
        // The dialog is created before the call so that both callbacks can dismiss it.
        progressDialog = DialogManager.getInstance(getActivity()).createProgressDialog("正在获取数据");
        AllHttpMethod.getHomeIndexNew(map, new OnHttpCallBack() {

            @Override
            public void onSuccess(String response) {
                // Dismissed before the null-activity check, so the dialog closes even when the
                // screen is already gone.
                progressDialog.dismiss();
                System.out.println("商户首页数据：" + response);
                // 界面已关闭: 不再填充
                if (getActivity() == null) {
                    return;
                }
                try {
                    // The code field is compared as the string "200"; any other code shows a toast
                    // and fills nothing.
                    JSONObject obj = new JSONObject(response);
                    String code = obj.getString("code");
                    if (code.equals("200")) {
                        String results = obj.getString("data");
                        // The data field is parsed as a JSON array of GoodsBean.
                        List<GoodsBean> list = GsonUtil.json2List(results, new TypeToken<List<GoodsBean>>() {
                        });
                        ArrayList<GoodsBean> mallBrandList = new ArrayList<>();
                        ArrayList<GoodsBean> mallHfList = new ArrayList<>();
                        ArrayList<GoodsBean> mallZzList = new ArrayList<>();
                        ArrayList<GoodsBean> mallNyList = new ArrayList<>();
                        // Each item goes into at most one list by product_name_id: 2–5 to hf, 1 to
                        // zz, 6 to ny, 0 to brand. Any other id is dropped. For example, ids
                        // [2,1,5,9] give hf = 2 items, zz = 1, and 9 is ignored.
                        for (GoodsBean goodsBean : list) {
                            String product_name_id= goodsBean.getProduct_name_id();
                            if(product_name_id.equals("2")||product_name_id.equals("3")||product_name_id.equals("4")||product_name_id.equals("5")){
                                mallHfList.add(goodsBean);
                            }else if(product_name_id.equals("1")){
                                mallZzList.add(goodsBean);
                            }else if(product_name_id.equals("6")){
                                mallNyList.add(goodsBean);
                            }else if(product_name_id.equals("0")){
                                mallBrandList.add(goodsBean);
                            }
                        }
                        //品牌专区
                        if(mallBrandList.size() > 0){
                            // num counts brand items and becomes each gallery item's id, so three
                            // brand goods get ids 0, 1 and 2 in response order.
                            int num = 0;
                            List<IndexGalleryItemData> mStormListData=new ArrayList<IndexGalleryItemData>();
                            for (GoodsBean goodsBean : mallBrandList) {
                                String url = goodsBean.getPhoto_url1();
                                String brand_name = goodsBean.getBrand_name();//品牌
                                IndexGalleryItemData mItemData = new IndexGalleryItemData();
                                mItemData.setId(num);
                                // The photo path from the bean is appended to a fixed host prefix
                                // to form the full image URL.
                                mItemData.setImageUrl("http://www.shop-host.example:8080" +url);
                                mItemData.setBrandName(brand_name);
                                mStormListData.add(mItemData);
                                num++;
                            }
                            if(num!=0){
                                // A new adapter is built on every response and replaces any
                                // earlier one on hlv.
                                hlva = new HorizontalListViewAdapter(getActivity().getApplicationContext(),getActivity(),mStormListData);
                                hlva.notifyDataSetChanged();
                                hlv.setAdapter(hlva);
                            }
                        }else{
                            mallHomeBrand.setVisibility(View.GONE);
                        }
                        //化肥专区
                        if(mallHfList.size() > 0){
                            // With 2 hf goods, the second row is hidden and slots 1–2 are filled.
                            // With 5, both rows stay and slot 6 keeps its layout defaults.
                            if(mallHfList.size() <= 3){
                                hfLinearLayout2.setVisibility(View.GONE);
                            }
                            int num = 0;
                            // The subList is capped at the slot count, so 9 hf goods give
                            // subList(0, min(9, 6)) = the first 6 in response order.
                            for (GoodsBean goodsBean : mallHfList.subList(0, Math.min(mallHfList.size(), hfImgList.size()))) {
                                String product_name_id = goodsBean.getProduct_name_id();
                                String brand_name = goodsBean.getBrand_name();//品牌
                                String product_type = "";
                                String price = goodsBean.getPrice();
                                String real_price = goodsBean.getReal_price();
                                String url = goodsBean.getPhoto_url1();
                                // The label depends on the id. For 2, the bean's product_type is
                                // used, but it is replaced by the fixed label when it does not
                                // contain the character 肥. Ids 3 and 4 always get their fixed
                                // labels, and 5 uses the bean's product_type unchanged.
                                if(product_name_id != null && product_name_id.equals("2")){//2	复合肥
                                    product_type = goodsBean.getProduct_type();
                                    if(product_type.indexOf("肥")==-1){
                                        product_type = "复合肥";
                                    }
                                }else if(product_name_id.equals("3")){// 3	磷酸二铵
                                    product_type = "磷酸二铵";
                                }else if(product_name_id.equals("4")){// 4	钾肥
                                    product_type = "钾肥";
                                }else if(product_name_id.equals("5")){
                                    product_type = goodsBean.getProduct_type();
                                }

                                // Each zone has exactly six slots; items past the sixth are not
                                // shown.
                                ImageView imageView = hfImgList.get(num);
                                TextView textViewName = hfNameList.get(num);
                                TextView textViewPrice = hfPriceList.get(num);
                                TextView textViewRealPrice = hfRealpriceList.get(num);
                                // The image loads from the bean's photo_url1 as given, without the
                                // host prefix used for the brand gallery.
                                AppApplication.getApp().displayImage(url, imageView);
                                // The name shows the brand and the label joined by one space.
                                textViewName.setText(brand_name+" "+product_type);
                                //isMember = "0" 0是非会员，非0是会员
                                String member_price = goodsBean.getMember_price();
                                // Only an exact "0" shows the regular price; any other flag value
                                // shows member_price. The real price is always shown separately
                                // below.
                                if("0".equals(isMember)){
                                    textViewPrice.setText("优惠价￥" + price);
                                }else{
                                    textViewPrice.setText("优惠价￥" + member_price);
                                }
                                textViewRealPrice.setText("￥" + real_price);
                                // The goods id is stored on the image and read back in onClick
                                // with a String cast, so the id must be a String or the click
                                // throws ClassCastException.
                                imageView.setTag(goodsBean.getId());
                                // Each filled slot gets its own listener, and that listener reads
                                // the id from the clicked view's tag, so it opens the detail for
                                // the goods shown in that slot.
                                imageView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        String tag = (String) v.getTag();
                                        Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
                                        intent.putExtra("goods_id", tag);
                                        startActivity(intent);
                                    }
                                });
                                num++;
                            }
                        }else{
                            mallHomeHf.setVisibility(View.GONE);
                        }
                        //种子专区
                        if(mallZzList.size() > 0){
                            // Same three-item rule as hf: with three or fewer zz goods, the second
                            // row is hidden.
                            if(mallZzList.size() <= 3){
                                zzLinearLayout2.setVisibility(View.GONE);
                            }
                            int num = 0;
                            // Capped at six zz slots in response order, as in the hf zone.
                            for (GoodsBean goodsBean : mallZzList.subList(0, Math.min(mallZzList.size(), zzImgList.size()))) {
                                String brand_name = goodsBean.getBrand_name();//品牌
                                String crop = goodsBean.getCrop();//作物
                                String price = goodsBean.getPrice();
                                String real_price = goodsBean.getReal_price();
                                String url = goodsBean.getPhoto_url1();

                                // Same six-slot limit as the fertilizer zone.
                                ImageView imageView = zzImgList.get(num);
                                TextView textViewName = zzNameList.get(num);
                                TextView textViewPrice = zzPriceList.get(num);
                                TextView textViewRealPrice = zzRealpriceList.get(num);
                                AppApplication.getApp().displayImage(url, imageView);
                                // The zz name is built from brand, crop and a fixed seed suffix,
                                // not from product_type.
                                textViewName.setText(brand_name+" "+crop+"种子");
                                //isMember = "0" 0是非会员，非0是会员
                                String member_price = goodsBean.getMember_price();
                                // Same price rule: "0" shows price, anything else shows
                                // member_price.
                                if("0".equals(isMember)){
                                    textViewPrice.setText("优惠价￥" + price);
                                }else{
                                    textViewPrice.setText("优惠价￥" + member_price);
                                }
                                textViewRealPrice.setText("￥" + real_price);
                                // The id tag must be a String for the cast in onClick, as in the
                                // hf zone.
                                imageView.setTag(goodsBean.getId());
                                imageView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        String tag = (String) v.getTag();
                                        Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
                                        intent.putExtra("goods_id", tag);
                                        startActivity(intent);
                                    }
                                });
                                num++;
                            }
                        }else{
                            mallHomeZz.setVisibility(View.GONE);
                        }
                        //ny专区
                        if(mallNyList.size() > 0){
                            // Second ny row hidden when there are three or fewer ny goods.
                            if(mallNyList.size() <= 3){
                                nyLinearLayout2.setVisibility(View.GONE);
                            }
                            int num = 0;
                            // Capped at six ny slots in response order.
                            for (GoodsBean goodsBean : mallNyList.subList(0, Math.min(mallNyList.size(), nyImgList.size()))) {
                                String brand_name = goodsBean.getBrand_name();//品牌
                                String product_type = goodsBean.getProduct_type();
                                String price = goodsBean.getPrice();
                                String real_price = goodsBean.getReal_price();
                                String url = goodsBean.getPhoto_url1();

                                // Same six-slot limit applies here.
                                ImageView imageView = nyImgList.get(num);
                                TextView textViewName = nyNameList.get(num);
                                TextView textViewPrice = nyPriceList.get(num);
                                TextView textViewRealPrice = nyRealpriceList.get(num);
                                AppApplication.getApp().displayImage(url, imageView);
                                // The ny name uses the bean's product_type directly, with no
                                // substitution as in the hf zone.
                                textViewName.setText(brand_name+" "+product_type);
                                //isMember = "0" 0是非会员，非0是会员
                                String member_price = goodsBean.getMember_price();
                                // Same membership price choice as the other zones.
                                if("0".equals(isMember)){
                                    textViewPrice.setText("优惠价￥" + price);
                                }else{
                                    textViewPrice.setText("优惠价￥" + member_price);
                                }
                                textViewRealPrice.setText("￥" + real_price);
                                // The id is carried on the tag for the detail screen, as in the
                                // other zones.
                                imageView.setTag(goodsBean.getId());
                                imageView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        String tag = (String) v.getTag();
                                        Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
                                        intent.putExtra("goods_id", tag);
                                        startActivity(intent);
                                    }
                                });
                                num++;
                            }
                        }else{
                            mallHomeNy.setVisibility(View.GONE);
                        }
                    } else {
                        // Shows the returned code next to the failure text; the zones keep their
                        // layout defaults.
                        ToastUtils.showToast("获取数据失败" + obj.getString("code"));
                    }
                } catch (JSONException e) {
                    // A parse failure only prints the stack trace; the dialog has already been
                    // dismissed and nothing is filled.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String fail) {
                // On transport failure the dialog closes and a generic message is shown; no retry
                // follows.
                progressDialog.dismiss();
                ToastUtils.showToast("获取数据失败");
            }
        });
    }


    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        // Fling is not consumed.
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        // Scroll is not consumed.
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override

    public boolean onSingleTapUp(MotionEvent e) {
        // Single tap is not consumed, so taps reach the normal click handling.
        return false;
    }

    /**
     * Adapter for hlv, replaced each time brand goods arrive.
     */
    private HorizontalListViewAdapter hlva;

}
