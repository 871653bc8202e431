/*
 * Builds and sends the app's HTTP POST requests to one hard-coded server, one static method per
 * server operation. Each method fills a new xUtils RequestParams with form fields and passes it to
 * HttpTools.sendPost, along with the caller's OnHttpCallBack. Nothing is returned; any response
 * reaches the caller only through that callback. The account calls (SMS code, password reset,
 * register, login, push update) post plain fields to their own endpoints. Every other call uses a
 * shared envelope: stored username and token, device imei, a "type" and "function" pair naming the
 * operation, and a "json" field. That envelope goes to downstream.html for queries and to
 * upstream.html for add, update, delete, submit and win operations.
 */
package com.mn.dameinong.net;

import com.lidroid.xutils.http.RequestParams;
import com.mn.dameinong.AppApplication;
import com.mn.dameinong.baidu.push.Utils;
import com.mn.dameinong.utils.DeviceInfo;
import com.mn.dameinong.utils.PreferencesUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods and no fields, so calls share no state in this class. Each method
 * creates its own RequestParams, so concurrent calls cannot overwrite each other's fields.
 */
public class AllHttpMethod {
	/**
	 * 获取短信验证码
	 * @param phoneNum 手机号
	 */
	public static void getMsCode(String phoneNum, OnHttpCallBack onHttpCallBack) {
		// Sends the phone number as "username" with a fixed type of "1" and the device id. Unlike
		// the session calls further down, it reads no stored username or token.
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("username", phoneNum);
		// This literal is the only difference between this request and getMsCodeForForget, which
		// posts to the same sendSmsCode.html URL with "2".
		requestParams.addBodyParameter("type", "1");
		// Every method in this class adds the device id under "imei", taken from the application
		// context rather than from any caller-supplied context.
		requestParams.addBodyParameter("imei", DeviceInfo.getDeviceId(AppApplication.getApp()));
		// The full URL is written out as a literal here and in every other method. Changing the
		// host or port means editing each occurrence.
		HttpTools.getInstance(AppApplication.getApp()).sendPost("http://www.farm-mall.example:8080/axiom-mobile/sendSmsCode.html", requestParams, onHttpCallBack);
	}
	/**
	 * 忘记密码页发送短信
	 * @param phoneNum
	 * @param onHttpCallBack
	 */
	public static void getMsCodeForForget(String phoneNum, OnHttpCallBack onHttpCallBack) {
		// Same endpoint and fields as getMsCode; only the "type" value differs ("2" instead of
		// "1").
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("username", phoneNum);
		requestParams.addBodyParameter("type", "2");
		requestParams.addBodyParameter("imei", DeviceInfo.getDeviceId(AppApplication.getApp()));
		HttpTools.getInstance(AppApplication.getApp()).sendPost("http://www.farm-mall.example:8080/axiom-mobile/sendSmsCode.html", requestParams, onHttpCallBack);
	}
	/**
	 * 重置密码
	 * @param phoneNum 手机号
	 * @param password 新密码
	 */
	public static void resetPassword(String phoneNum,String password, OnHttpCallBack onHttpCallBack) {
		// The request carries only username, the new password as passed in, and imei. It includes
		// no SMS code and no token, and this method does not transform the password before
		// sending.
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("username", phoneNum);
		requestParams.addBodyParameter("password", password);
		requestParams.addBodyParameter("imei", DeviceInfo.getDeviceId(AppApplication.getApp()));
		HttpTools.getInstance(AppApplication.getApp()).sendPost("http://www.farm-mall.example:8080/axiom-mobile/resetPassword.html", requestParams, onHttpCallBack);
	}
	/**
	 * 验证短信验证码
	 * @param phoneNum
	 * @param msCode
	 * @param onHttpCallBack
	 */
	public static void checkMsCode(String phoneNum,String msCode, OnHttpCallBack onHttpCallBack) {
		// Sends the entered code under "smsCode", together with the phone number. Its "type" is
		// fixed at "1"; there is no parameter to send any other value.
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("username", phoneNum);
		requestParams.addBodyParameter("smsCode", msCode);
		requestParams.addBodyParameter("type", "1");
		requestParams.addBodyParameter("imei", DeviceInfo.getDeviceId(AppApplication.getApp()));
		HttpTools.getInstance(AppApplication.getApp()).sendPost("http://www.farm-mall.example:8080/axiom-mobile/checkSmsCode.html", requestParams, onHttpCallBack);
	}
	/**
	 * 注册
	 * @param phoneNum
	 * @param password
	 * @param onHttpCallBack
	 */
	public static void register(String phoneNum, String password, String userType, String areaId, String pushUeseId, String pushChannelId, OnHttpCallBack onHttpCallBack) {
		// Each argument is copied unchanged into its own form field. The parameter pushUeseId is
		// sent under the field name "pushUserid". Unlike login, the push ids come from the caller
		// rather than from the Utils static fields.
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("username", phoneNum);
		requestParams.addBodyParameter("password", password);
		requestParams.addBodyParameter("areaId", areaId);
		requestParams.addBodyParameter("userType", userType);
		requestParams.addBodyParameter("pushUserid", pushUeseId);
		requestParams.addBodyParameter("pushChannelid", pushChannelId);
		// Carries the same fixed "type" of "1" that getMsCode and checkMsCode send.
		requestParams.addBodyParameter("type", "1");
		requestParams.addBodyParameter("imei", DeviceInfo.getDeviceId(AppApplication.getApp()));
		HttpTools.getInstance(AppApplication.getApp()).sendPost("http://www.farm-mall.example:8080/axiom-mobile/regist.html", requestParams, onHttpCallBack);
	}
	/**
	 * 初始化同步本地数据库
	 * @param map
	 */
	public static void initSql(HashMap<String, String>map, OnHttpCallBack onHttpCallBack) {
		// Sends an empty "username" and "token" instead of reading the stored ones, so this
		// request does not depend on saved credentials.
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("username", "");
		requestParams.addBodyParameter("token", "");
		requestParams.addBodyParameter("imei", DeviceInfo.getDeviceId(AppApplication.getApp()));
		requestParams.addBodyParameter("type", "initial");
		requestParams.addBodyParameter("function", "search");
		// The JSON is built once and the same object is used both for the body and for the log
		// line below, so the printed text matches exactly what is sent.
		JSONObject jsonObject = mapToJson(map);
		requestParams.addBodyParameter("json", jsonObject.toString());
		// Writes the request JSON to standard output. Many of the methods below do the same after
		// building their "json" field.
		System.out.println("调用同步数据库方法请求基础数据。。。。。。。。。。。。。。。。"+jsonObject.toString());
		HttpTools.getInstance(AppApplication.getApp()).sendPost("http://www.farm-mall.example:8080/axiom-mobile/downstream.html", requestParams, onHttpCallBack);
	}

	/**
	 * 登陆
	 * @param phoneNum
	 * @param password
	 * @param onHttpCallBack
	 */
	public static void login(String phoneNum, String password, OnHttpCallBack onHttpCallBack) {
		// The push ids are read from Utils.userId and Utils.channelId at the moment of the call.
		// The request therefore carries whatever those static fields hold then, not values fixed
		// earlier.
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("username", phoneNum);
		requestParams.addBodyParameter("password", password);
		requestParams.addBodyParameter("imei", DeviceInfo.getDeviceId(AppApplication.getApp()));
		requestParams.addBodyParameter("pushUserid", Utils.userId);
		requestParams.addBodyParameter("pushChannelid", Utils.channelId);
		HttpTools.getInstance(AppApplication.getApp()).sendPost("http://www.farm-mall.example:8080/axiom-mobile/login.html", requestParams, onHttpCallBack);
	}
	/**
	 * 更新百度推送参数
	 * @param phoneNum
	 * @param password
	 * @param onHttpCallBack
	 */
	public static void updatePushParam(String phoneNum, String password, OnHttpCallBack onHttpCallBack) {
		// Sends the same five fields as login, including the password, but to
		// updatePushParam.html. The push ids again come from the Utils static fields at call time.
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("username", phoneNum);
		requestParams.addBodyParameter("password", password);
		requestParams.addBodyParameter("imei", DeviceInfo.getDeviceId(AppApplication.getApp()));
		requestParams.addBodyParameter("pushUserid", Utils.userId);
		requestParams.addBodyParameter("pushChannelid", Utils.channelId);
		HttpTools.getInstance(AppApplication.getApp()).sendPost("http://www.farm-mall.example:8080/axiom-mobile/updatePushParam.html", requestParams, onHttpCallBack);
	}
	/**
	 * 添加求购
	 */
	public static void addBid(HashMap<String, String> map,OnHttpCallBack onHttpCallBack ){
		// First of the session calls. "username" and "token" are read from the stored
		// "user_phone_num" and "token" preferences on every call. A change to those stored values
		// takes effect on the next request without any other update.
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("username", PreferencesUtil.getString(AppApplication.getApp(), "user_phone_num"));
		requestParams.addBodyParameter("token",  PreferencesUtil.getString(AppApplication.getApp(), "token"));
		requestParams.addBodyParameter("imei", DeviceInfo.getDeviceId(AppApplication.getApp()));
		// The "type"/"function" pair selects the server operation. "inviteTender" with "add" here
		// is matched by getMyBid, which sends "inviteTender" with "search".
		requestParams.addBodyParameter("type", "inviteTender");
		requestParams.addBodyParameter("function", "add");
		// The caller's map becomes the "json" field through mapToJson, so every value arrives at
		// the server as a JSON string.
		requestParams.addBodyParameter("json", mapToJson(map).toString());
		// Write operations in this class, including this one, post to upstream.html. Queries post
		// to downstream.html.
		HttpTools.getInstance(AppApplication.getApp()).sendPost("http://www.farm-mall.example:8080/axiom-mobile/upstream.html", requestParams, onHttpCallBack);
	}
	
	/**根据产品id获取商品详情
	 * @param map
	 * @param onHttpCallBack
	 */
	public static void getGoodsDetailById(HashMap<String, String> map,OnHttpCallBack onHttpCallBack) {
		// Uses type "product" with function "detail". The lookup keys come entirely from the
		// caller's map; this method adds none of its own.
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("username",PreferencesUtil.getString(AppApplication.getApp(), "user_phone_num"));
		requestParams.addBodyParameter("token",  PreferencesUtil.getString(AppApplication.getApp(), "token"));
		requestParams.addBodyParameter("imei", DeviceInfo.getDeviceId(AppApplication.getApp()));
		requestParams.addBodyParameter("type", "product");
		requestParams.addBodyParameter("function", "detail");
		requestParams.addBodyParameter("json",mapToJson(map).toString());
		HttpTools.getInstance(AppApplication.getApp()).sendPost("http://www.farm-mall.example:8080/axiom-mobile/downstream.html", requestParams, onHttpCallBack);
	}

	/**获取用户信息
	 * @param onHttpCallBack
	 */
	public static void getUserInfo(OnHttpCallBack onHttpCallBack) {
		// Takes no query input from the caller. The "json" body is built here from the stored user
		// id instead of from a map.
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("username",PreferencesUtil.getString(AppApplication.getApp(), "user_phone_num"));
		requestParams.addBodyParameter("token",  PreferencesUtil.getString(AppApplication.getApp(), "token"));
		requestParams.addBodyParameter("imei", DeviceInfo.getDeviceId(AppApplication.getApp()));
		requestParams.addBodyParameter("type", "user");
		requestParams.addBodyParameter("function", "detail");
		JSONObject jsonObject = new JSONObject();
		try {
			// The id comes from the "user_id" preference. If that lookup yields null, org.json's
			// put removes the key rather than storing null, so the body is sent as {}.
			jsonObject.put("id",PreferencesUtil.getString(AppApplication.getApp(), "user_id"));
		} catch (JSONException e) {
			// A JSONException is only printed. The request still goes out with whatever the object
			// holds at that point.
			e.printStackTrace();
		}
		requestParams.addBodyParameter("json",jsonObject.toString());
		HttpTools.getInstance(AppApplication.getApp()).sendPost("http://www.farm-mall.example:8080/axiom-mobile/downstream.html", requestParams, onHttpCallBack);
	}
	

	/**获取首页商品列表
	 * @param map
	 * @param onHttpCallBack
	 */
	public static void getHomeIndex(HashMap<String, String>map,OnHttpCallBack onHttpCallBack) {
		// Type "product" with function "index". getHomeIndexNew sends the same envelope with
		// function "mallMain" instead.
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("username", PreferencesUtil.getString(AppApplication.getApp(), "user_phone_num"));
		requestParams.addBodyParameter("token",  PreferencesUtil.getString(AppApplication.getApp(), "token"));
		requestParams.addBodyParameter("imei", DeviceInfo.getDeviceId(AppApplication.getApp()));
		requestParams.addBodyParameter("type", "product");
		requestParams.addBodyParameter("function", "index");
		requestParams.addBodyParameter("json", mapToJson(map).toString());
		HttpTools.getInstance(AppApplication.getApp()).sendPost("http://www.farm-mall.example:8080/axiom-mobile/downstream.html", requestParams, onHttpCallBack);
	}
	/**获取我的订单
	 * @param map
	 * @param onHttpCallBack
	 */
	public static void getMyOrder(HashMap<String, String>map,OnHttpCallBack onHttpCallBack) {
		// Queries orders with "order"/"search". addNewOrder uses the same type with function
		// "submit" on the upstream endpoint.
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("username",PreferencesUtil.getString(AppApplication.getApp(), "user_phone_num"));
		requestParams.addBodyParameter("token", PreferencesUtil.getString(AppApplication.getApp(), "token"));
		
		requestParams.addBodyParameter("imei", DeviceInfo.getDeviceId(AppApplication.getApp()));
		requestParams.addBodyParameter("type", "order");
		requestParams.addBodyParameter("function", "search");
		requestParams.addBodyParameter("json", mapToJson(map).toString());
		HttpTools.getInstance(AppApplication.getApp()).sendPost("http://www.farm-mall.example:8080/axiom-mobile/downstream.html", requestParams, onHttpCallBack);
	}
	/**关注商品
	 * @param map
	 * @param onHttpCallBack
	 */
	public static void pointGoodsById(HashMap<String, String>map,OnHttpCallBack onHttpCallBack) {
		// "attention"/"add" on upstream.html. deletePointGoodsById sends the identical envelope
		// with function "delete", so the two differ only in that one field.
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("username", PreferencesUtil.getString(AppApplication.getApp(), "user_phone_num"));
		requestParams.addBodyParameter("token", PreferencesUtil.getString(AppApplication.getApp(), "token"));
		requestParams.addBodyParameter("imei", DeviceInfo.getDeviceId(AppApplication.getApp()));
		requestParams.addBodyParameter("type", "attention");
		requestParams.addBodyParameter("function", "add");
		JSONObject json = mapToJson(map);
		requestParams.addBodyParameter("json",json.toString());
		// Both the add and the delete attention calls print the same label, so the log alone does
		// not show which operation was sent.
		System.out.println("关注json："+json.toString());
		HttpTools.getInstance(AppApplication.getApp()).sendPost("http://www.farm-mall.example:8080/axiom-mobile/upstream.html", requestParams, onHttpCallBack);
	}
	/**取消关注
	 * @param map
	 * @param onHttpCallBack
	 */
	public static void deletePointGoodsById(HashMap<String, String>map,OnHttpCallBack onHttpCallBack) {
		// Same fields as pointGoodsById except for "function" set to "delete". The caller's map
		// decides which item is affected.
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("username", PreferencesUtil.getString(AppApplication.getApp(), "user_phone_num"));
		requestParams.addBodyParameter("token", PreferencesUtil.getString(AppApplication.getApp(), "token"));
		requestParams.addBodyParameter("imei", DeviceInfo.getDeviceId(AppApplication.getApp()));
		requestParams.addBodyParameter("type", "attention");
		requestParams.addBodyParameter("function", "delete");
		JSONObject json = mapToJson(map);
		requestParams.addBodyParameter("json",json.toString());
		System.out.println("关注json："+json.toString());
		HttpTools.getInstance(AppApplication.getApp()).sendPost("http://www.farm-mall.example:8080/axiom-mobile/upstream.html", requestParams, onHttpCallBack);
	}
	/**加入购物车
	 * @param map
	 * @param onHttpCallBack
	 */
	public static void putGoodsToShopCart(HashMap<String, String>map,OnHttpCallBack onHttpCallBack) {
		// One of four calls using type "shopCart". This one uses "add"; getMyShopCart uses
		// "search", updateShoppCart uses "update" and deleteShoppCart uses "delete".
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("username", PreferencesUtil.getString(AppApplication.getApp(), "user_phone_num"));
		requestParams.addBodyParameter("token", PreferencesUtil.getString(AppApplication.getApp(), "token"));
		requestParams.addBodyParameter("imei", DeviceInfo.getDeviceId(AppApplication.getApp()));
		requestParams.addBodyParameter("type", "shopCart");
		requestParams.addBodyParameter("function", "add");
		JSONObject json = mapToJson(map);
		requestParams.addBodyParameter("json",json.toString());
		System.out.println("加入购物车json："+json.toString());
		HttpTools.getInstance(AppApplication.getApp()).sendPost("http://www.farm-mall.example:8080/axiom-mobile/upstream.html", requestParams, onHttpCallBack);
	}
	/**
	 * 获取我的找价列表
	 * @param map
	 * @param onHttpCallBack
	 */
	public static void getMyBid(HashMap<String, String>map,OnHttpCallBack onHttpCallBack){
		// Lists the user's own "inviteTender" entries. Paging or filter keys, if any, must be in
		// the caller's map, because none are added here.
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("username", PreferencesUtil.getString(AppApplication.getApp(),"user_phone_num"));
		requestParams.addBodyParameter("token",  PreferencesUtil.getString(AppApplication.getApp(), "token"));
		requestParams.addBodyParameter("imei", DeviceInfo.getDeviceId(AppApplication.getApp()));
		requestParams.addBodyParameter("type", "inviteTender");
		requestParams.addBodyParameter("function", "search");
		JSONObject json = mapToJson(map);
		requestParams.addBodyParameter("json", json.toString());
		System.out.println(json.toString());
		HttpTools.getInstance(AppApplication.getApp()).sendPost("http://www.farm-mall.example:8080/axiom-mobile/downstream.html", requestParams, onHttpCallBack);
	}
	/**
	 * 获取我的收货地址列表
	 * @param map
	 * @param onHttpCallBack
	 */
	public static void getMyAddress(HashMap<String, String>map,OnHttpCallBack onHttpCallBack){
		// "address"/"search" on downstream.html. addNewAddress and updateAddress use the same type
		// with "add" and "update" on upstream.html.
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("username", PreferencesUtil.getString(AppApplication.getApp(), "user_phone_num"));
		requestParams.addBodyParameter("token",  PreferencesUtil.getString(AppApplication.getApp(), "token"));
		requestParams.addBodyParameter("imei", DeviceInfo.getDeviceId(AppApplication.getApp()));
		requestParams.addBodyParameter("type", "address");
		requestParams.addBodyParameter("function", "search");
		JSONObject json = mapToJson(map);
		requestParams.addBodyParameter("json", json.toString());
		System.out.println(json.toString());
		HttpTools.getInstance(AppApplication.getApp()).sendPost("http://www.farm-mall.example:8080/axiom-mobile/downstream.html", requestParams, onHttpCallBack);
	}
	/**
	 * 获取我的购物车列表
	 * @param map
	 * @param onHttpCallBack
	 */
	public static void getMyShopCart(HashMap<String, String>map,OnHttpCallBack onHttpCallBack){
		// Reads the cart with "shopCart"/"search". The other cart calls use the same type with a
		// different function.
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("username",PreferencesUtil.getString(AppApplication.getApp() , "user_phone_num"));
		requestParams.addBodyParameter("token",  PreferencesUtil.getString(AppApplication.getApp(), "token"));
		requestParams.addBodyParameter("imei", DeviceInfo.getDeviceId(AppApplication.getApp()));
		requestParams.addBodyParameter("type", "shopCart");
		requestParams.addBodyParameter("function", "search");
		JSONObject json = mapToJson(map);
		requestParams.addBodyParameter("json", json.toString());
		System.out.println(json.toString());
		HttpTools.getInstance(AppApplication.getApp()).sendPost("http://www.farm-mall.example:8080/axiom-mobile/downstream.html", requestParams, onHttpCallBack);
	}
	/**
	 * 获取我的关注列表
	 * @param map
	 * @param onHttpCallBack
	 */
	public static void getMyPointGoods(HashMap<String, String>map,OnHttpCallBack onHttpCallBack){
		// Reads the attention list with "attention"/"search". This is the query counterpart of
		// pointGoodsById and deletePointGoodsById.
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("username",PreferencesUtil.getString(AppApplication.getApp(),  "user_phone_num"));
		requestParams.addBodyParameter("token",  PreferencesUtil.getString(AppApplication.getApp(), "token"));
		requestParams.addBodyParameter("imei", DeviceInfo.getDeviceId(AppApplication.getApp()));
		requestParams.addBodyParameter("type", "attention");
		requestParams.addBodyParameter("function", "search");
		JSONObject json = mapToJson(map);
		requestParams.addBodyParameter("json", json.toString());
		System.out.println(json.toString());
		HttpTools.getInstance(AppApplication.getApp()).sendPost("http://www.farm-mall.example:8080/axiom-mobile/downstream.html", requestParams, onHttpCallBack);
	}
	/**
	 * 查看某个求购的出价列表
	 * @param map
	 * @param onHttpCallBack
	 */
	public static void getMyBidPrice(HashMap<String, String> map,OnHttpCallBack onHttpCallBack){
		// Queries with type "tender", not "inviteTender". The same "tender" type is used by winBid
		// with function "win".
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("username", PreferencesUtil.getString(AppApplication.getApp(), "user_phone_num"));
		requestParams.addBodyParameter("token",  PreferencesUtil.getString(AppApplication.getApp(), "token"));
		requestParams.addBodyParameter("imei", DeviceInfo.getDeviceId(AppApplication.getApp()));
		requestParams.addBodyParameter("type", "tender");
		requestParams.addBodyParameter("function", "search");
		JSONObject json = mapToJson(map);
		requestParams.addBodyParameter("json", json.toString());
		System.out.println(json.toString());
		HttpTools.getInstance(AppApplication.getApp()).sendPost("http://www.farm-mall.example:8080/axiom-mobile/downstream.html", requestParams, onHttpCallBack);
	}
	/**
	 * 使用/取消使用
	 * @param map
	 * @param onHttpCallBack
	 */
	public static void winBid(HashMap<String, String> map,OnHttpCallBack onHttpCallBack){
		// The only call using function "win". It is posted to upstream.html like the other
		// state-changing calls.
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("username", PreferencesUtil.getString(AppApplication.getApp(), "user_phone_num"));
		requestParams.addBodyParameter("token",  PreferencesUtil.getString(AppApplication.getApp(), "token"));
		requestParams.addBodyParameter("imei", DeviceInfo.getDeviceId(AppApplication.getApp()));
		requestParams.addBodyParameter("type", "tender");
		requestParams.addBodyParameter("function", "win");
		JSONObject json = mapToJson(map);
		requestParams.addBodyParameter("json", json.toString());
		System.out.println(json.toString());
		HttpTools.getInstance(AppApplication.getApp()).sendPost("http://www.farm-mall.example:8080/axiom-mobile/upstream.html", requestParams, onHttpCallBack);
	}

	/**
	 * 根据关键字搜索商品
	 * @param map
	 * @param onHttpCallBack
	 */
	public static void searchGoods(HashMap<String, String> map,OnHttpCallBack onHttpCallBack){
		// "product"/"search". The "product" type is shared by seven functions in this class:
		// detail, index, search, category, mallMain, findByProductNameId and findByBrandName.
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("username", PreferencesUtil.getString(AppApplication.getApp(), "user_phone_num"));
		requestParams.addBodyParameter("token",  PreferencesUtil.getString(AppApplication.getApp(), "token"));
		requestParams.addBodyParameter("imei", DeviceInfo.getDeviceId(AppApplication.getApp()));
		requestParams.addBodyParameter("type", "product");
		requestParams.addBodyParameter("function", "search");
		JSONObject json = mapToJson(map);
		requestParams.addBodyParameter("json", json.toString());
		System.out.println(json.toString());
		HttpTools.getInstance(AppApplication.getApp()).sendPost("http://www.farm-mall.example:8080/axiom-mobile/downstream.html", requestParams, onHttpCallBack);
	}
	/**
	 * 根据种类搜索商品
	 * @param map
	 * @param onHttpCallBack
	 */
	public static void searchGoodsByCategory(HashMap<String, String> map,OnHttpCallBack onHttpCallBack){
		// Same envelope as searchGoods except for function "category". The category key has to be
		// supplied in the map.
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("username",PreferencesUtil.getString(AppApplication.getApp(), "user_phone_num"));
		requestParams.addBodyParameter("token",  PreferencesUtil.getString(AppApplication.getApp(), "token"));
		requestParams.addBodyParameter("imei", DeviceInfo.getDeviceId(AppApplication.getApp()));
		requestParams.addBodyParameter("type", "product");
		requestParams.addBodyParameter("function", "category");
		JSONObject json = mapToJson(map);
		requestParams.addBodyParameter("json", json.toString());
		System.out.println(json.toString());
		HttpTools.getInstance(AppApplication.getApp()).sendPost("http://www.farm-mall.example:8080/axiom-mobile/downstream.html", requestParams, onHttpCallBack);
	}
	/**
	 * 添加收货地址
	 * @param map
	 * @param onHttpCallBack
	 */
	public static void addNewAddress(HashMap<String, String> map,OnHttpCallBack onHttpCallBack){
		// Adds an address from the caller's flat map. Nested data cannot be sent here because
		// mapToJson only stores strings.
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("username", PreferencesUtil.getString(AppApplication.getApp(),  "user_phone_num"));
		requestParams.addBodyParameter("token",  PreferencesUtil.getString(AppApplication.getApp(),  "token"));
		requestParams.addBodyParameter("imei", DeviceInfo.getDeviceId(AppApplication.getApp()));
		requestParams.addBodyParameter("type", "address");
		requestParams.addBodyParameter("function", "add");
		JSONObject json = mapToJson(map);
		requestParams.addBodyParameter("json", json.toString());
		System.out.println(json.toString());
		HttpTools.getInstance(AppApplication.getApp()).sendPost("http://www.farm-mall.example:8080/axiom-mobile/upstream.html", requestParams, onHttpCallBack);
	}
	
	/**
	 * 修修改收货地址
	 * @param map
	 * @param onHttpCallBack
	 */
	public static void updateAddress(HashMap<String, String> map,OnHttpCallBack onHttpCallBack){
		// Same fields as addNewAddress except for "function" set to "update". The map must
		// identify the address to change, since nothing here adds an id.
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("username", PreferencesUtil.getString(AppApplication.getApp(),  "user_phone_num"));
		requestParams.addBodyParameter("token",  PreferencesUtil.getString(AppApplication.getApp(),  "token"));
		requestParams.addBodyParameter("imei", DeviceInfo.getDeviceId(AppApplication.getApp()));
		requestParams.addBodyParameter("type", "address");
		requestParams.addBodyParameter("function", "update");
		JSONObject json = mapToJson(map);
		requestParams.addBodyParameter("json", json.toString());
		System.out.println(json.toString());
		HttpTools.getInstance(AppApplication.getApp()).sendPost("http://www.farm-mall.example:8080/axiom-mobile/upstream.html", requestParams, onHttpCallBack);
	}
	/**
	 * 修改购物车商品信息
	 * @param map
	 * @param onHttpCallBack
	 */
	public static void updateShoppCart(HashMap<String, String> map,OnHttpCallBack onHttpCallBack){
		// Updates cart items from a flat map using "shopCart"/"update".
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("username", PreferencesUtil.getString(AppApplication.getApp(),  "user_phone_num"));
		requestParams.addBodyParameter("token",  PreferencesUtil.getString(AppApplication.getApp(), "token"));
		requestParams.addBodyParameter("imei", DeviceInfo.getDeviceId(AppApplication.getApp()));
		requestParams.addBodyParameter("type", "shopCart");
		requestParams.addBodyParameter("function", "update");
		JSONObject json = mapToJson(map);
		requestParams.addBodyParameter("json", json.toString());
		System.out.println(json.toString());
		HttpTools.getInstance(AppApplication.getApp()).sendPost("http://www.farm-mall.example:8080/axiom-mobile/upstream.html", requestParams, onHttpCallBack);
	}
	/**
	 * 修改用户头像
	 * @param map
	 * @param onHttpCallBack
	 */
	public static void updateUserPhoto(HashMap<String, String> map,OnHttpCallBack onHttpCallBack){
		// Sends "user"/"update", the same pair updateUserInfo uses. The two requests differ only
		// in their JSON body, and this one has no "plants" array.
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("username",PreferencesUtil.getString(AppApplication.getApp(), "user_phone_num"));
		requestParams.addBodyParameter("token",  PreferencesUtil.getString(AppApplication.getApp(),  "token"));
		requestParams.addBodyParameter("imei", DeviceInfo.getDeviceId(AppApplication.getApp()));
		requestParams.addBodyParameter("type", "user");
		requestParams.addBodyParameter("function", "update");
		JSONObject json = mapToJson(map);
		requestParams.addBodyParameter("json", json.toString());
		System.out.println(json.toString());
		HttpTools.getInstance(AppApplication.getApp()).sendPost("http://www.farm-mall.example:8080/axiom-mobile/upstream.html", requestParams, onHttpCallBack);
	}
	/**
	 * 修改用户信息
	 * @param map
	 * @param jsonArray
	 * @param onHttpCallBack
	 */
	public static void updateUserInfo(HashMap<String, String> map,JSONArray jsonArray,OnHttpCallBack onHttpCallBack){
		// Combines the flat map with a JSON array. The array is put after the map is converted, so
		// it is placed on top of the map's keys.
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("username", PreferencesUtil.getString(AppApplication.getApp(), "user_phone_num"));
		requestParams.addBodyParameter("token",  PreferencesUtil.getString(AppApplication.getApp(),  "token"));
		requestParams.addBodyParameter("imei", DeviceInfo.getDeviceId(AppApplication.getApp()));
		requestParams.addBodyParameter("type", "user");
		requestParams.addBodyParameter("function", "update");
		JSONObject json = mapToJson(map);
		try {
			// Overrides any "plants" entry from the map. For example, map
			// {"name":"a","plants":"x"} with array [1,2] gives {"name":"a","plants":[1,2]}. If
			// jsonArray is null, put removes the key, and the map's "plants" value is dropped as
			// well.
			json.put("plants", jsonArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		requestParams.addBodyParameter("json", json.toString());
		System.out.println(json.toString());
		HttpTools.getInstance(AppApplication.getApp()).sendPost("http://www.farm-mall.example:8080/axiom-mobile/upstream.html", requestParams, onHttpCallBack);
	}
	/**
	 * 删除购物车
	 * @param json
	 * @param onHttpCallBack
	 */
	public static void deleteShoppCart(JSONObject json,OnHttpCallBack onHttpCallBack){
		// Takes a ready JSONObject instead of a map, so the caller can send nested values such as
		// arrays. A null argument throws NullPointerException at toString before any request is
		// sent.
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("username", PreferencesUtil.getString(AppApplication.getApp(),  "user_phone_num"));
		requestParams.addBodyParameter("token",  PreferencesUtil.getString(AppApplication.getApp(), "token"));
		requestParams.addBodyParameter("imei", DeviceInfo.getDeviceId(AppApplication.getApp()));
		requestParams.addBodyParameter("type", "shopCart");
		requestParams.addBodyParameter("function", "delete");
		// The caller's object is serialised as it is; this method adds no keys to it.
		requestParams.addBodyParameter("json", json.toString());
		System.out.println(json.toString());
		HttpTools.getInstance(AppApplication.getApp()).sendPost("http://www.farm-mall.example:8080/axiom-mobile/upstream.html", requestParams, onHttpCallBack);
	}
	/**
	 * 下订单
	 * @param map
	 * @param onHttpCallBack
	 */
	public static void addNewOrder(HashMap<String, String> map, JSONArray jsonArray, OnHttpCallBack onHttpCallBack){
		// Order submission sends "order"/"submit". The flat map carries the order fields and the
		// array carries the line items.
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("username", PreferencesUtil.getString(AppApplication.getApp(), "user_phone_num"));
		requestParams.addBodyParameter("token",  PreferencesUtil.getString(AppApplication.getApp(), "token"));
		requestParams.addBodyParameter("imei", DeviceInfo.getDeviceId(AppApplication.getApp()));
		requestParams.addBodyParameter("type", "order");
		requestParams.addBodyParameter("function", "submit");
		JSONObject json = mapToJson(map);
		try {
			// Sets "items" after the map is converted, so a map key "items" is replaced. For
			// example, {"addr":"5","items":"x"} with [{...}] is sent as
			// {"addr":"5","items":[{...}]}.
			json.put("items", jsonArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		requestParams.addBodyParameter("json", json.toString());
		System.out.println(json.toString());
		HttpTools.getInstance(AppApplication.getApp()).sendPost("http://www.farm-mall.example:8080/axiom-mobile/upstream.html", requestParams, onHttpCallBack);
	}
	/**更新首页数字
	 * @param jsonObject
	 * @param onHttpCallBack 
	 */
	public static void updateTextNumber(JSONObject jsonObject,OnHttpCallBack onHttpCallBack) {
		// Sends the caller's JSONObject as it is under "initialView"/"queryShowNum" to the
		// downstream endpoint.
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("username", PreferencesUtil.getString(AppApplication.getApp(), "user_phone_num"));
		requestParams.addBodyParameter("token",  PreferencesUtil.getString(AppApplication.getApp(), "token"));
		requestParams.addBodyParameter("imei", DeviceInfo.getDeviceId(AppApplication.getApp()));
		requestParams.addBodyParameter("type", "initialView");
		requestParams.addBodyParameter("function", "queryShowNum");
		requestParams.addBodyParameter("json", jsonObject.toString());
		System.out.println(jsonObject.toString());
		HttpTools.getInstance(AppApplication.getApp()).sendPost("http://www.farm-mall.example:8080/axiom-mobile/downstream.html", requestParams, onHttpCallBack);
	}	
	/**检查版本更新
	 * @param jsonObject
	 * @param onHttpCallBack
	 */
	public static void checkUpdate(JSONObject jsonObject,OnHttpCallBack onHttpCallBack) {
		// "appVersion"/"versionUpgrade" with a caller-built JSONObject. Unlike most calls here, it
		// prints nothing before sending.
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("username", PreferencesUtil.getString(AppApplication.getApp(), "user_phone_num"));
		requestParams.addBodyParameter("token",  PreferencesUtil.getString(AppApplication.getApp(), "token"));
		requestParams.addBodyParameter("imei", DeviceInfo.getDeviceId(AppApplication.getApp()));
		requestParams.addBodyParameter("type", "appVersion");
		requestParams.addBodyParameter("function", "versionUpgrade");
		requestParams.addBodyParameter("json", jsonObject.toString());
		HttpTools.getInstance(AppApplication.getApp()).sendPost("http://www.farm-mall.example:8080/axiom-mobile/downstream.html", requestParams, onHttpCallBack);
	}
	/**新
	 * 获取首页商品列表
	 * @param map
	 * @param onHttpCallBack
	 */
	public static void getHomeIndexNew(HashMap<String, String>map,OnHttpCallBack onHttpCallBack) {
		// Same as getHomeIndex except that "function" is "mallMain". Both methods coexist, and
		// which one is used depends on the caller.
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("username", PreferencesUtil.getString(AppApplication.getApp(), "user_phone_num"));
		requestParams.addBodyParameter("token",  PreferencesUtil.getString(AppApplication.getApp(), "token"));
		requestParams.addBodyParameter("imei", DeviceInfo.getDeviceId(AppApplication.getApp()));
		requestParams.addBodyParameter("type", "product");
		requestParams.addBodyParameter("function", "mallMain");
		requestParams.addBodyParameter("json", mapToJson(map).toString());
		HttpTools.getInstance(AppApplication.getApp()).sendPost("http://www.farm-mall.example:8080/axiom-mobile/downstream.html", requestParams, onHttpCallBack);
	}	
	/**
	 * 根据产品名称id搜索商品列表
	 * @param map
	 * @param onHttpCallBack
	 */
	public static void findByProductNameId(HashMap<String, String>map,OnHttpCallBack onHttpCallBack){
		// "product"/"findByProductNameId". The name id must be a key in the caller's map.
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("username", PreferencesUtil.getString(AppApplication.getApp(), "user_phone_num"));
		requestParams.addBodyParameter("token",  PreferencesUtil.getString(AppApplication.getApp(), "token"));
		requestParams.addBodyParameter("imei", DeviceInfo.getDeviceId(AppApplication.getApp()));
		requestParams.addBodyParameter("type", "product");
		requestParams.addBodyParameter("function", "findByProductNameId");
		requestParams.addBodyParameter("json", mapToJson(map).toString());
		HttpTools.getInstance(AppApplication.getApp()).sendPost("http://www.farm-mall.example:8080/axiom-mobile/downstream.html", requestParams, onHttpCallBack);
	}	
	/**
	 * 根据品牌搜索商品列表
	 * @param map
	 * @param onHttpCallBack
	 */
	public static void findByBrandName(HashMap<String, String>map,OnHttpCallBack onHttpCallBack){
		// "product"/"findByBrandName". The brand must be a key in the caller's map.
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("username",PreferencesUtil.getString(AppApplication.getApp(), "user_phone_num"));
		requestParams.addBodyParameter("token",  PreferencesUtil.getString(AppApplication.getApp(), "token"));
		requestParams.addBodyParameter("imei", DeviceInfo.getDeviceId(AppApplication.getApp()));
		requestParams.addBodyParameter("type", "product");
		requestParams.addBodyParameter("function", "findByBrandName");
		requestParams.addBodyParameter("json",mapToJson(map).toString());
		HttpTools.getInstance(AppApplication.getApp()).sendPost("http://www.farm-mall.example:8080/axiom-mobile/downstream.html", requestParams, onHttpCallBack);
	}	
	/**
	 * 获取粮价
	 * @param map
	 * @param onHttpCallBack
	 */
	public static void getGrainPrice(HashMap<String, String>map,OnHttpCallBack onHttpCallBack){
		// Uses type "grainPrice", which appears only in this method, with function "search".
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("username", PreferencesUtil.getString(AppApplication.getApp(),  "user_phone_num"));
		requestParams.addBodyParameter("token", PreferencesUtil.getString(AppApplication.getApp(),  "token"));
		requestParams.addBodyParameter("imei", DeviceInfo.getDeviceId(AppApplication.getApp()));
		requestParams.addBodyParameter("type", "grainPrice");
		requestParams.addBodyParameter("function", "search");
		JSONObject json = mapToJson(map);
		requestParams.addBodyParameter("json", json.toString());
		System.out.println(json.toString());
		HttpTools.getInstance(AppApplication.getApp()).sendPost("http://www.farm-mall.example:8080/axiom-mobile/downstream.html", requestParams, onHttpCallBack);
	}
	/**
	 * 提交融资服务申请
	 * @param map
	 * @param onHttpCallBack
	 */
	public static void addFinanceService(HashMap<String, String>map,OnHttpCallBack onHttpCallBack){
		// "financeService"/"add". updateFinanceService sends the same type with "update".
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("username", PreferencesUtil.getString(AppApplication.getApp(),  "user_phone_num"));
		requestParams.addBodyParameter("token",  PreferencesUtil.getString(AppApplication.getApp(), "token"));
		requestParams.addBodyParameter("imei", DeviceInfo.getDeviceId(AppApplication.getApp()));
		requestParams.addBodyParameter("type", "financeService");
		requestParams.addBodyParameter("function", "add");
		JSONObject json = mapToJson(map);
		requestParams.addBodyParameter("json", json.toString());
		System.out.println(json.toString());
		HttpTools.getInstance(AppApplication.getApp()).sendPost("http://www.farm-mall.example:8080/axiom-mobile/upstream.html", requestParams, onHttpCallBack);
	}
	/**
	 * 编辑融资服务申请
	 * @param map
	 * @param onHttpCallBack
	 */
	public static void updateFinanceService(HashMap<String, String>map,OnHttpCallBack onHttpCallBack){
		// Same envelope as addFinanceService apart from the function. The map must carry whatever
		// identifies the application to update.
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("username", PreferencesUtil.getString(AppApplication.getApp(),"user_phone_num"));
		requestParams.addBodyParameter("token",  PreferencesUtil.getString(AppApplication.getApp(), "token"));
		requestParams.addBodyParameter("imei", DeviceInfo.getDeviceId(AppApplication.getApp()));
		requestParams.addBodyParameter("type", "financeService");
		requestParams.addBodyParameter("function", "update");
		JSONObject json = mapToJson(map);
		requestParams.addBodyParameter("json", json.toString());
		System.out.println(json.toString());
		HttpTools.getInstance(AppApplication.getApp()).sendPost("http://www.farm-mall.example:8080/axiom-mobile/upstream.html", requestParams, onHttpCallBack);
	}
	/**
	 * 提交意见反馈
	 * @param map
	 * @param onHttpCallBack
	 */
	public static void addFeedback(HashMap<String, String>map,OnHttpCallBack onHttpCallBack){
		// "feedback"/"add" posted to upstream.html with the caller's map as the body.
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("username", PreferencesUtil.getString(AppApplication.getApp(),  "user_phone_num"));
		requestParams.addBodyParameter("token",  PreferencesUtil.getString(AppApplication.getApp(), "token"));
		requestParams.addBodyParameter("imei", DeviceInfo.getDeviceId(AppApplication.getApp()));
		requestParams.addBodyParameter("type", "feedback");
		requestParams.addBodyParameter("function", "add");
		JSONObject json = mapToJson(map);
		requestParams.addBodyParameter("json", json.toString());
		System.out.println(json.toString());
		HttpTools.getInstance(AppApplication.getApp()).sendPost("http://www.farm-mall.example:8080/axiom-mobile/upstream.html", requestParams, onHttpCallBack);
	}
	/**
	 * Copies a flat String-to-String map into a new JSONObject, so every value is sent as a JSON
	 * string. For example, {"page"→"1"} becomes {"page":"1"}, not {"page":1}. A null map throws
	 * NullPointerException at keySet. HashMap iteration order is unspecified, so key order in the
	 * output string may vary.
	 */
	private static JSONObject mapToJson(HashMap<String, String> map) {
		JSONObject json = new JSONObject();
		Set<String> keys = map.keySet();
		Iterator<String> iter = keys.iterator();
		while (iter.hasNext()) {
			String key = iter.next();
			try {
				// A null value makes org.json remove the key instead of storing null, so that
				// entry is simply absent. A null key makes put throw JSONException, which is
				// printed, and that entry is skipped.
				json.put(key, map.get(key));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// A new object is returned on each call, so callers that add keys afterwards, such as
		// "plants" or "items", do not change the source map.
		return json;
	}


}
