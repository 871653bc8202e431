/*
 * Builds and sends form-encoded POST requests to one back-end server, one static method per server
 * operation. Nearly every method follows one pattern: it sets the device id, the saved login token
 * and the saved phone-number username as body fields, then a type/function pair that names the
 * operation, then a "json" field made from the caller's string map by mapToJson. Each finished
 * request is handed to the HttpTools singleton together with the caller's OnHttpCallBack, and the
 * reply reaches the caller only through that callback. The class keeps no state of its own: token
 * and username are read from preferences on every call, so a token saved after login applies from
 * the next request on. Most operations go to a downstream URL and some to an upstream URL, while
 * logout and picture upload use their own URLs and leave out the type/function/json fields.
 */
package com.mn.dameinong.net;

import com.lidroid.xutils.http.RequestParams;
import com.mn.dameinong.AppApplication;
import com.mn.dameinong.utils.DeviceInfo;
import com.mn.dameinong.utils.PreferencesUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static request builders with no fields, so calls need no instance and share nothing between them
 * except what the preferences store and the HttpTools singleton hold.
 */
public class TemporaryAllHttpMethod {

	/**
	 * Sends type "tender" with function "add" to the upstream URL. Every entry of param becomes a
	 * string property of the JSON object, so numbers must already be formatted as text by the
	 * caller.
	 */
	public static void bid(HashMap<String, String> param,
			OnHttpCallBack onHttpCallBack) {
		RequestParams requestParams = new RequestParams();
		// The device id is looked up through the application context on each call rather than
		// cached. Token and username come from the preferences keys "token" and "user_phone_num",
		// so whatever was last saved under those keys is what gets sent.
		requestParams.addBodyParameter("imei", DeviceInfo.getDeviceId(AppApplication.getApp()));
		requestParams.addBodyParameter("token", PreferencesUtil.getString(AppApplication.getApp(), "token"));
		requestParams.addBodyParameter("type", "tender");
		requestParams.addBodyParameter("function", "add");
		requestParams.addBodyParameter("username",PreferencesUtil.getString(AppApplication.getApp(), "user_phone_num"));
		// The whole map travels as one JSON string in a single form field, so the server sees
		// fields such as imei and token beside one opaque "json" value. For example a map holding
		// page=1 produces the field value {"page":"1"}.
		requestParams.addBodyParameter("json", mapToJson(param).toString());
		// Hands the built parameters to the shared HttpTools instance. This method returns
		// nothing, and success or failure of the request is reported only to onHttpCallBack.
		HttpTools.getInstance(AppApplication.getApp()).sendPost("http://service.example:8080/axiom-mobile/upstream.html", requestParams, onHttpCallBack);
	}
	
	/**
	 * Same field layout as bid but with type "inviteTender" and function "search", and posted to
	 * the downstream URL instead of the upstream one.
	 */
	public static void getwantbid(HashMap<String, String> param,
			OnHttpCallBack onHttpCallBack) {
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("imei", DeviceInfo.getDeviceId(AppApplication.getApp()));
		requestParams.addBodyParameter("token", PreferencesUtil.getString(AppApplication.getApp(), "token"));
		requestParams.addBodyParameter("type", "inviteTender");
		requestParams.addBodyParameter("function", "search");
		requestParams.addBodyParameter("username",PreferencesUtil.getString(AppApplication.getApp(), "user_phone_num"));
		requestParams.addBodyParameter("json", mapToJson(param).toString());
		HttpTools.getInstance(AppApplication.getApp()).sendPost("http://service.example:8080/axiom-mobile/downstream.html", requestParams, onHttpCallBack);
	}
	
	/**
	 * Uses the "tender" type like bid, but with function "search" on the downstream URL, so both
	 * calls share a type and differ only in the function and the URL.
	 */
	public static void getmybid(HashMap<String, String> param,
			OnHttpCallBack onHttpCallBack) {
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("imei", DeviceInfo.getDeviceId(AppApplication.getApp()));
		requestParams.addBodyParameter("token", PreferencesUtil.getString(AppApplication.getApp(), "token"));
		requestParams.addBodyParameter("type", "tender");
		requestParams.addBodyParameter("function", "search");
		requestParams.addBodyParameter("username",PreferencesUtil.getString(AppApplication.getApp(), "user_phone_num"));
		requestParams.addBodyParameter("json", mapToJson(param).toString());
		HttpTools.getInstance(AppApplication.getApp()).sendPost("http://service.example:8080/axiom-mobile/downstream.html", requestParams, onHttpCallBack);
	}
	
	/**
	 * Sends type "product", function "add" to the downstream URL; the product's attributes are
	 * whatever keys the caller puts in param.
	 */
	public static void addgoods(HashMap<String, String> param,
			OnHttpCallBack onHttpCallBack) {
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("imei", DeviceInfo.getDeviceId(AppApplication.getApp()));
		requestParams.addBodyParameter("token", PreferencesUtil.getString(AppApplication.getApp(), "token"));
		requestParams.addBodyParameter("type", "product");
		requestParams.addBodyParameter("function", "add");
		requestParams.addBodyParameter("username",PreferencesUtil.getString(AppApplication.getApp(), "user_phone_num"));
		requestParams.addBodyParameter("json", mapToJson(param).toString());
		HttpTools.getInstance(AppApplication.getApp()).sendPost("http://service.example:8080/axiom-mobile/downstream.html", requestParams, onHttpCallBack);
	}
	
	/**
	 * Same as addgoods except the function is "update"; the server has to tell which product to
	 * change from keys inside param, since no separate id field is added here.
	 */
	public static void updategoods(HashMap<String, String> param,
			OnHttpCallBack onHttpCallBack) {
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("imei", DeviceInfo.getDeviceId(AppApplication.getApp()));
		requestParams.addBodyParameter("token", PreferencesUtil.getString(AppApplication.getApp(), "token"));
		requestParams.addBodyParameter("type", "product");
		requestParams.addBodyParameter("function", "update");
		requestParams.addBodyParameter("username",PreferencesUtil.getString(AppApplication.getApp(), "user_phone_num"));
		requestParams.addBodyParameter("json", mapToJson(param).toString());
		HttpTools.getInstance(AppApplication.getApp()).sendPost("http://service.example:8080/axiom-mobile/downstream.html", requestParams, onHttpCallBack);
	}
	
	/**
	 * Sends type "product", function "delete". The body fields are added in a different order from
	 * the methods above, but the set of fields is the same.
	 */
	public static void deletegoods(HashMap<String, String> param,
			OnHttpCallBack onHttpCallBack) {
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("username",PreferencesUtil.getString(AppApplication.getApp(), "user_phone_num"));
		requestParams.addBodyParameter("token", PreferencesUtil.getString(AppApplication.getApp(), "token"));
		requestParams.addBodyParameter("imei", DeviceInfo.getDeviceId(AppApplication.getApp()));
		requestParams.addBodyParameter("type", "product");
		requestParams.addBodyParameter("function", "delete");
		// The JSON object is kept in a local so it can be both sent and printed below without
		// building it twice.
		JSONObject ob = mapToJson(param);
		requestParams.addBodyParameter("json", ob.toString());
		// Echoes the outgoing JSON text to standard output before the request is sent.
		System.out.println(ob.toString());
		HttpTools.getInstance(AppApplication.getApp()).sendPost("http://service.example:8080/axiom-mobile/downstream.html", requestParams, onHttpCallBack);
	}
	
	/**
	 * Queries type "shopInfo" with function "search" on the downstream URL, printing the JSON as
	 * deletegoods does.
	 */
	public static void searchshop(HashMap<String, String> param,
			OnHttpCallBack onHttpCallBack) {
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("username",PreferencesUtil.getString(AppApplication.getApp(), "user_phone_num"));
		requestParams.addBodyParameter("token", PreferencesUtil.getString(AppApplication.getApp(), "token"));
		requestParams.addBodyParameter("imei", DeviceInfo.getDeviceId(AppApplication.getApp()));
		requestParams.addBodyParameter("type", "shopInfo");
		requestParams.addBodyParameter("function", "search");
		JSONObject ob = mapToJson(param);
		requestParams.addBodyParameter("json", ob.toString());
		System.out.println(ob.toString());
		HttpTools.getInstance(AppApplication.getApp()).sendPost("http://service.example:8080/axiom-mobile/downstream.html", requestParams, onHttpCallBack);
	}
	
	/**
	 * Same as searchshop except the function is "update", so the new shop values travel inside the
	 * json field.
	 */
	public static void updateshop(HashMap<String, String> param,
			OnHttpCallBack onHttpCallBack) {
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("username",PreferencesUtil.getString(AppApplication.getApp(), "user_phone_num"));
		requestParams.addBodyParameter("token", PreferencesUtil.getString(AppApplication.getApp(), "token"));
		requestParams.addBodyParameter("imei", DeviceInfo.getDeviceId(AppApplication.getApp()));
		requestParams.addBodyParameter("type", "shopInfo");
		requestParams.addBodyParameter("function", "update");
		JSONObject ob = mapToJson(param);
		requestParams.addBodyParameter("json", ob.toString());
		System.out.println(ob.toString());
		HttpTools.getInstance(AppApplication.getApp()).sendPost("http://service.example:8080/axiom-mobile/downstream.html", requestParams, onHttpCallBack);
	}
	/**
	 * Uploads one image file to its own upload URL. Unlike the other methods there is no type,
	 * function or json field, only imei, token, username and the file under the name "picture".
	 */
	public static void uploadpic(String path,OnHttpCallBack onHttpCallBack){
		RequestParams params = new RequestParams();
		params.addBodyParameter("imei", DeviceInfo.getDeviceId(AppApplication.getApp()));
		params.addBodyParameter("token", PreferencesUtil.getString(AppApplication.getApp(), "token"));
		params.addBodyParameter("username",PreferencesUtil.getString(AppApplication.getApp(), "user_phone_num"));
		// The File is built straight from the path string with no check here that it exists or can
		// be read, so a bad path surfaces only when the request body is written.
		params.addBodyParameter("picture", new File(path));
		HttpTools.getInstance(AppApplication.getApp()).sendPost("http://service.example:8080/axiom-mobile/picture/upload.html", params, onHttpCallBack);
	}
	/**
	 * Sends type "product" with function "search" to the downstream URL; which products come back
	 * depends entirely on the keys the caller places in param.
	 */
	public static void bestsellers(HashMap<String, String> param,
			OnHttpCallBack onHttpCallBack) {
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("username",PreferencesUtil.getString(AppApplication.getApp(), "user_phone_num"));
		requestParams.addBodyParameter("token", PreferencesUtil.getString(AppApplication.getApp(), "token"));
		requestParams.addBodyParameter("imei", DeviceInfo.getDeviceId(AppApplication.getApp()));
		requestParams.addBodyParameter("type", "product");
		requestParams.addBodyParameter("function", "search");
		JSONObject ob = mapToJson(param);
		requestParams.addBodyParameter("json", ob.toString());
		System.out.println(ob.toString());
		HttpTools.getInstance(AppApplication.getApp()).sendPost("http://service.example:8080/axiom-mobile/downstream.html", requestParams, onHttpCallBack);
	}
	/**
	 * Sends type "product" with function "categoryData", following the same field layout and
	 * echo-to-stdout step as bestsellers.
	 */
	public static void classification(HashMap<String, String> param,
			OnHttpCallBack onHttpCallBack) {
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("username",PreferencesUtil.getString(AppApplication.getApp(), "user_phone_num"));
		requestParams.addBodyParameter("token", PreferencesUtil.getString(AppApplication.getApp(), "token"));
		requestParams.addBodyParameter("imei", DeviceInfo.getDeviceId(AppApplication.getApp()));
		requestParams.addBodyParameter("type", "product");
		requestParams.addBodyParameter("function", "categoryData");
		JSONObject ob = mapToJson(param);
		requestParams.addBodyParameter("json", ob.toString());
		System.out.println(ob.toString());
		HttpTools.getInstance(AppApplication.getApp()).sendPost("http://service.example:8080/axiom-mobile/downstream.html", requestParams, onHttpCallBack);
	}
	/**
	 * Sends type "product" with function "detail"; the product to look up is identified by keys
	 * inside param.
	 */
	public static void commoditydetails(HashMap<String, String> param,
			OnHttpCallBack onHttpCallBack) {
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("username",PreferencesUtil.getString(AppApplication.getApp(), "user_phone_num"));
		requestParams.addBodyParameter("token", PreferencesUtil.getString(AppApplication.getApp(), "token"));
		requestParams.addBodyParameter("imei", DeviceInfo.getDeviceId(AppApplication.getApp()));
		requestParams.addBodyParameter("type", "product");
		requestParams.addBodyParameter("function", "detail");
		JSONObject ob = mapToJson(param);
		requestParams.addBodyParameter("json", ob.toString());
		System.out.println(ob.toString());
		HttpTools.getInstance(AppApplication.getApp()).sendPost("http://service.example:8080/axiom-mobile/downstream.html", requestParams, onHttpCallBack);
	}
	/**
	 * Queries type "customersRelationship" with function "search" on the downstream URL.
	 */
	public static void customerlist(HashMap<String, String> param,
			OnHttpCallBack onHttpCallBack) {
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("username",PreferencesUtil.getString(AppApplication.getApp(), "user_phone_num"));
		requestParams.addBodyParameter("token", PreferencesUtil.getString(AppApplication.getApp(), "token"));
		requestParams.addBodyParameter("imei", DeviceInfo.getDeviceId(AppApplication.getApp()));
		requestParams.addBodyParameter("type", "customersRelationship");
		requestParams.addBodyParameter("function", "search");
		JSONObject ob = mapToJson(param);
		requestParams.addBodyParameter("json", ob.toString());
		System.out.println(ob.toString());
		HttpTools.getInstance(AppApplication.getApp()).sendPost("http://service.example:8080/axiom-mobile/downstream.html", requestParams, onHttpCallBack);
	}
	/**
	 * Same type as customerlist but function "detail", so one customer is selected by the keys the
	 * caller passes in param.
	 */
	public static void customerdetails(HashMap<String, String> param,
			OnHttpCallBack onHttpCallBack) {
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("username",PreferencesUtil.getString(AppApplication.getApp(), "user_phone_num"));
		requestParams.addBodyParameter("token", PreferencesUtil.getString(AppApplication.getApp(), "token"));
		requestParams.addBodyParameter("imei", DeviceInfo.getDeviceId(AppApplication.getApp()));
		requestParams.addBodyParameter("type", "customersRelationship");
		requestParams.addBodyParameter("function", "detail");
		JSONObject ob = mapToJson(param);
		requestParams.addBodyParameter("json", ob.toString());
		System.out.println(ob.toString());
		HttpTools.getInstance(AppApplication.getApp()).sendPost("http://service.example:8080/axiom-mobile/downstream.html", requestParams, onHttpCallBack);
	}
	/**
	 * Sends type "order" with function "statusData" to the downstream URL; any filter goes in
	 * param.
	 */
	public static void getordernumber(HashMap<String, String> param,
			OnHttpCallBack onHttpCallBack) {
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("username",PreferencesUtil.getString(AppApplication.getApp(), "user_phone_num"));
		requestParams.addBodyParameter("token", PreferencesUtil.getString(AppApplication.getApp(), "token"));
		requestParams.addBodyParameter("imei", DeviceInfo.getDeviceId(AppApplication.getApp()));
		requestParams.addBodyParameter("type", "order");
		requestParams.addBodyParameter("function", "statusData");
		JSONObject ob = mapToJson(param);
		requestParams.addBodyParameter("json", ob.toString());
		System.out.println(ob.toString());
		HttpTools.getInstance(AppApplication.getApp()).sendPost("http://service.example:8080/axiom-mobile/downstream.html", requestParams, onHttpCallBack);
	}
	/**
	 * Sends type "initialView" with function "queryShowNum" to the downstream URL; apart from that
	 * pair it has the same fields as the order methods around it.
	 */
	public static void getnumber(HashMap<String, String> param,
			OnHttpCallBack onHttpCallBack) {
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("username",PreferencesUtil.getString(AppApplication.getApp(), "user_phone_num"));
		requestParams.addBodyParameter("token", PreferencesUtil.getString(AppApplication.getApp(), "token"));
		requestParams.addBodyParameter("imei", DeviceInfo.getDeviceId(AppApplication.getApp()));
		requestParams.addBodyParameter("type", "initialView");
		requestParams.addBodyParameter("function", "queryShowNum");
		JSONObject ob = mapToJson(param);
		requestParams.addBodyParameter("json", ob.toString());
		System.out.println(ob.toString());
		HttpTools.getInstance(AppApplication.getApp()).sendPost("http://service.example:8080/axiom-mobile/downstream.html", requestParams, onHttpCallBack);
	}
	/**
	 * Sends type "order", function "search" to the downstream URL. It builds exactly the same
	 * request as getsearchorder, so only the contents of param decide what is returned.
	 */
	public static void getpendingorder(HashMap<String, String> param,
			OnHttpCallBack onHttpCallBack) {
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("username",PreferencesUtil.getString(AppApplication.getApp(), "user_phone_num"));
		requestParams.addBodyParameter("token", PreferencesUtil.getString(AppApplication.getApp(), "token"));
		requestParams.addBodyParameter("imei", DeviceInfo.getDeviceId(AppApplication.getApp()));
		requestParams.addBodyParameter("type", "order");
		requestParams.addBodyParameter("function", "search");
		JSONObject ob = mapToJson(param);
		requestParams.addBodyParameter("json", ob.toString());
		System.out.println(ob.toString());
		HttpTools.getInstance(AppApplication.getApp()).sendPost("http://service.example:8080/axiom-mobile/downstream.html", requestParams, onHttpCallBack);
	}
	/**
	 * Identical to getpendingorder field for field; callers tell the two cases apart only through
	 * the keys they put into param.
	 */
	public static void getsearchorder(HashMap<String, String> param,
			OnHttpCallBack onHttpCallBack) {
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("username",PreferencesUtil.getString(AppApplication.getApp(), "user_phone_num"));
		requestParams.addBodyParameter("token", PreferencesUtil.getString(AppApplication.getApp(), "token"));
		requestParams.addBodyParameter("imei", DeviceInfo.getDeviceId(AppApplication.getApp()));
		requestParams.addBodyParameter("type", "order");
		requestParams.addBodyParameter("function", "search");
		JSONObject ob = mapToJson(param);
		requestParams.addBodyParameter("json", ob.toString());
		System.out.println(ob.toString());
		HttpTools.getInstance(AppApplication.getApp()).sendPost("http://service.example:8080/axiom-mobile/downstream.html", requestParams, onHttpCallBack);
	}
	/**
	 * Sends type "order", function "detail"; the order is selected by keys inside param.
	 */
	public static void getorderdetails(HashMap<String, String> param,
			OnHttpCallBack onHttpCallBack) {
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("username",PreferencesUtil.getString(AppApplication.getApp(), "user_phone_num"));
		requestParams.addBodyParameter("token", PreferencesUtil.getString(AppApplication.getApp(), "token"));
		requestParams.addBodyParameter("imei", DeviceInfo.getDeviceId(AppApplication.getApp()));
		requestParams.addBodyParameter("type", "order");
		requestParams.addBodyParameter("function", "detail");
		JSONObject ob = mapToJson(param);
		requestParams.addBodyParameter("json", ob.toString());
		System.out.println(ob.toString());
		HttpTools.getInstance(AppApplication.getApp()).sendPost("http://service.example:8080/axiom-mobile/downstream.html", requestParams, onHttpCallBack);
	}
	/**
	 * Sends type "order" with function "accept" to the downstream URL.
	 */
	public static void getorderhandle(HashMap<String, String> param,
			OnHttpCallBack onHttpCallBack) {
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("username",PreferencesUtil.getString(AppApplication.getApp(), "user_phone_num"));
		requestParams.addBodyParameter("token", PreferencesUtil.getString(AppApplication.getApp(), "token"));
		requestParams.addBodyParameter("imei", DeviceInfo.getDeviceId(AppApplication.getApp()));
		requestParams.addBodyParameter("type", "order");
		requestParams.addBodyParameter("function", "accept");
		JSONObject ob = mapToJson(param);
		requestParams.addBodyParameter("json", ob.toString());
		System.out.println(ob.toString());
		HttpTools.getInstance(AppApplication.getApp()).sendPost("http://service.example:8080/axiom-mobile/downstream.html", requestParams, onHttpCallBack);
	}
	/**
	 * Sends type "order" with function "finish" to the downstream URL.
	 */
	public static void getordercomplete(HashMap<String, String> param,
			OnHttpCallBack onHttpCallBack) {
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("username",PreferencesUtil.getString(AppApplication.getApp(), "user_phone_num"));
		requestParams.addBodyParameter("token", PreferencesUtil.getString(AppApplication.getApp(), "token"));
		requestParams.addBodyParameter("imei", DeviceInfo.getDeviceId(AppApplication.getApp()));
		requestParams.addBodyParameter("type", "order");
		requestParams.addBodyParameter("function", "finish");
		JSONObject ob = mapToJson(param);
		requestParams.addBodyParameter("json", ob.toString());
		System.out.println(ob.toString());
		HttpTools.getInstance(AppApplication.getApp()).sendPost("http://service.example:8080/axiom-mobile/downstream.html", requestParams, onHttpCallBack);
	}
	
/**
 * Posts only username, imei and token to a separate logout URL, with no type, function or json
 * field. It does not clear the saved token or username itself, so those stay in preferences after
 * the call.
 */
public static void logoutParam(OnHttpCallBack onHttpCallBack) {
		
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("username",PreferencesUtil.getString(AppApplication.getApp(), "user_phone_num"));
		requestParams.addBodyParameter("imei", DeviceInfo.getDeviceId(AppApplication.getApp()));
		requestParams.addBodyParameter("token", PreferencesUtil.getString(AppApplication.getApp(), "token"));
		HttpTools.getInstance(AppApplication.getApp()).sendPost("http://service.example:8080/axiom-mobile/logout.html", requestParams, onHttpCallBack);
	}
	
	
	/**
	 * Queries type "faqs" with function "queryChatDetail" on the downstream URL. It adds the same
	 * fields as the shop and order methods, only in a different order and without printing the
	 * JSON.
	 */
	public static void getChatList(HashMap<String, String> param, OnHttpCallBack onHttpCallBack){
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("imei", DeviceInfo.getDeviceId(AppApplication.getApp()));
		requestParams.addBodyParameter("token", PreferencesUtil.getString(AppApplication.getApp(), "token"));
		requestParams.addBodyParameter("type", "faqs");
		requestParams.addBodyParameter("function", "queryChatDetail");
		requestParams.addBodyParameter("username",PreferencesUtil.getString(AppApplication.getApp(), "user_phone_num"));
		requestParams.addBodyParameter("json", mapToJson(param).toString());
		HttpTools.getInstance(AppApplication.getApp()).sendPost("http://service.example:8080/axiom-mobile/downstream.html", requestParams, onHttpCallBack);
	}
	
	/**
	 * Lists entries of type "faqsCollection" with function "search".
	 */
	public static void getProblemList(HashMap<String, String> param, OnHttpCallBack onHttpCallBack){
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("imei", DeviceInfo.getDeviceId(AppApplication.getApp()));
		requestParams.addBodyParameter("token", PreferencesUtil.getString(AppApplication.getApp(), "token"));
		requestParams.addBodyParameter("type", "faqsCollection");
		requestParams.addBodyParameter("function", "search");
		requestParams.addBodyParameter("username",PreferencesUtil.getString(AppApplication.getApp(), "user_phone_num"));
		requestParams.addBodyParameter("json", mapToJson(param).toString());
		HttpTools.getInstance(AppApplication.getApp()).sendPost("http://service.example:8080/axiom-mobile/downstream.html", requestParams, onHttpCallBack);
	}
	
	/**
	 * Same type as getProblemList but function "searchByKeyWord", so the keyword has to be one of
	 * the entries in param.
	 */
	public static void getSearchProblemList(HashMap<String, String> param, OnHttpCallBack onHttpCallBack){
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("imei", DeviceInfo.getDeviceId(AppApplication.getApp()));
		requestParams.addBodyParameter("token", PreferencesUtil.getString(AppApplication.getApp(), "token"));
		requestParams.addBodyParameter("type", "faqsCollection");
		requestParams.addBodyParameter("function", "searchByKeyWord");
		requestParams.addBodyParameter("username",PreferencesUtil.getString(AppApplication.getApp(), "user_phone_num"));
		requestParams.addBodyParameter("json", mapToJson(param).toString());
		HttpTools.getInstance(AppApplication.getApp()).sendPost("http://service.example:8080/axiom-mobile/downstream.html", requestParams, onHttpCallBack);
	}
	
	/**
	 * Posts a chat message as type "faqs", function "sendChat"; the message text and any ids
	 * travel inside the json field.
	 */
	public static void sendChatContent(HashMap<String, String> param, OnHttpCallBack onHttpCallBack){
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("imei", DeviceInfo.getDeviceId(AppApplication.getApp()));
		requestParams.addBodyParameter("token", PreferencesUtil.getString(AppApplication.getApp(), "token"));
		requestParams.addBodyParameter("type", "faqs");
		requestParams.addBodyParameter("function", "sendChat");
		requestParams.addBodyParameter("username",PreferencesUtil.getString(AppApplication.getApp(), "user_phone_num"));
		requestParams.addBodyParameter("json", mapToJson(param).toString());
		HttpTools.getInstance(AppApplication.getApp()).sendPost("http://service.example:8080/axiom-mobile/downstream.html", requestParams, onHttpCallBack);
	}
	
	/**
	 * Lists type "agricultureKnowledge" with function "search" from the downstream URL.
	 */
	public static void getKnowledgeList(HashMap<String, String> param, OnHttpCallBack onHttpCallBack){
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("imei", DeviceInfo.getDeviceId(AppApplication.getApp()));
		requestParams.addBodyParameter("token", PreferencesUtil.getString(AppApplication.getApp(), "token"));
		requestParams.addBodyParameter("type", "agricultureKnowledge");
		requestParams.addBodyParameter("function", "search");
		requestParams.addBodyParameter("username",PreferencesUtil.getString(AppApplication.getApp(), "user_phone_num"));
		requestParams.addBodyParameter("json", mapToJson(param).toString());
		HttpTools.getInstance(AppApplication.getApp()).sendPost("http://service.example:8080/axiom-mobile/downstream.html", requestParams, onHttpCallBack);
	}
	
	/**
	 * Same type as getKnowledgeList with function "searchByKeyWord"; the keyword goes in param.
	 */
	public static void getSearchKnowledgeList(HashMap<String, String> param, OnHttpCallBack onHttpCallBack){
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("imei", DeviceInfo.getDeviceId(AppApplication.getApp()));
		requestParams.addBodyParameter("token", PreferencesUtil.getString(AppApplication.getApp(), "token"));
		requestParams.addBodyParameter("type", "agricultureKnowledge");
		requestParams.addBodyParameter("function", "searchByKeyWord");
		requestParams.addBodyParameter("username",PreferencesUtil.getString(AppApplication.getApp(), "user_phone_num"));
		requestParams.addBodyParameter("json", mapToJson(param).toString());
		HttpTools.getInstance(AppApplication.getApp()).sendPost("http://service.example:8080/axiom-mobile/downstream.html", requestParams, onHttpCallBack);
	}
	
	/**
	 * Lists type "agricultureMachinery" with function "search" from the downstream URL.
	 */
	public static void getMachineList(HashMap<String, String> param, OnHttpCallBack onHttpCallBack){
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("imei", DeviceInfo.getDeviceId(AppApplication.getApp()));
		requestParams.addBodyParameter("token", PreferencesUtil.getString(AppApplication.getApp(), "token"));
		requestParams.addBodyParameter("type", "agricultureMachinery");
		requestParams.addBodyParameter("function", "search");
		requestParams.addBodyParameter("username",PreferencesUtil.getString(AppApplication.getApp(), "user_phone_num"));
		requestParams.addBodyParameter("json", mapToJson(param).toString());
		HttpTools.getInstance(AppApplication.getApp()).sendPost("http://service.example:8080/axiom-mobile/downstream.html", requestParams, onHttpCallBack);
	}
	
	/**
	 * Same type as getMachineList with function "add"; the new machine's attributes are the map
	 * entries.
	 */
	public static void machineryAdd(HashMap<String, String> param, OnHttpCallBack onHttpCallBack){
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("imei", DeviceInfo.getDeviceId(AppApplication.getApp()));
		requestParams.addBodyParameter("token", PreferencesUtil.getString(AppApplication.getApp(), "token"));
		requestParams.addBodyParameter("type", "agricultureMachinery");
		requestParams.addBodyParameter("function", "add");
		requestParams.addBodyParameter("username",PreferencesUtil.getString(AppApplication.getApp(), "user_phone_num"));
		requestParams.addBodyParameter("json", mapToJson(param).toString());
		HttpTools.getInstance(AppApplication.getApp()).sendPost("http://service.example:8080/axiom-mobile/downstream.html", requestParams, onHttpCallBack);
	}
	
	/**
	 * Sends type "address" with function "defaultAddress" to the downstream URL; param may be
	 * empty, in which case the json field is {}.
	 */
	public static void getUserAddress(HashMap<String, String> param, OnHttpCallBack onHttpCallBack){
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("imei", DeviceInfo.getDeviceId(AppApplication.getApp()));
		requestParams.addBodyParameter("token", PreferencesUtil.getString(AppApplication.getApp(), "token"));
		requestParams.addBodyParameter("type", "address");
		requestParams.addBodyParameter("function", "defaultAddress");
		requestParams.addBodyParameter("username",PreferencesUtil.getString(AppApplication.getApp(), "user_phone_num"));
		requestParams.addBodyParameter("json", mapToJson(param).toString());
		HttpTools.getInstance(AppApplication.getApp()).sendPost("http://service.example:8080/axiom-mobile/downstream.html", requestParams, onHttpCallBack);
	}
	
	/**
	 * Despite the promotion name, this sends type "product" with function "findByCodes", and to
	 * the upstream URL rather than the downstream one.
	 */
	public static void getEditSelesPromotionList(HashMap<String, String> param, OnHttpCallBack onHttpCallBack){
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("imei", DeviceInfo.getDeviceId(AppApplication.getApp()));
		requestParams.addBodyParameter("token", PreferencesUtil.getString(AppApplication.getApp(), "token"));
		requestParams.addBodyParameter("type", "product");
		requestParams.addBodyParameter("function", "findByCodes");
		requestParams.addBodyParameter("username",PreferencesUtil.getString(AppApplication.getApp(), "user_phone_num"));
		requestParams.addBodyParameter("json", mapToJson(param).toString());
		HttpTools.getInstance(AppApplication.getApp()).sendPost("http://service.example:8080/axiom-mobile/upstream.html", requestParams, onHttpCallBack);
	}
	
	/**
	 * Sends type "promotion", function "add" to the upstream URL. The only method shape besides
	 * updateSelesPromotionList that merges an extra JSON array into the json payload.
	 */
	public static void addSelesPromotionList(HashMap<String, String> param, JSONArray jsonArray, OnHttpCallBack onHttpCallBack){
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("imei", DeviceInfo.getDeviceId(AppApplication.getApp()));
		requestParams.addBodyParameter("token", PreferencesUtil.getString(AppApplication.getApp(), "token"));
		requestParams.addBodyParameter("type", "promotion");
		requestParams.addBodyParameter("function", "add");
		requestParams.addBodyParameter("username",PreferencesUtil.getString(AppApplication.getApp(), "user_phone_num"));
		
		// The map is converted first and the array attached afterwards, so an "items" key in param
		// is replaced by jsonArray rather than kept.
		JSONObject js = mapToJson(param);
		try {
			// The array is nested as a real JSON array, not as a string, so the payload looks like
			// {"name":"x","items":[...]}.
			js.put("items", jsonArray);
		} catch (JSONException e) {
			// If attaching the array fails, the trace is printed and the request still goes out,
			// just without the items array.
			e.printStackTrace();
		}
		// Serialises the merged object, including the nested array, into the single "json" form
		// field.
		requestParams.addBodyParameter("json", js.toString());
		HttpTools.getInstance(AppApplication.getApp()).sendPost("http://service.example:8080/axiom-mobile/upstream.html", requestParams, onHttpCallBack);
	}
	
	/**
	 * Sends type "promotion", function "search" to the downstream URL. It builds the same request
	 * as getUserSelesPromotionList, so param alone separates the two uses.
	 */
	public static void getSelesPromotionList(HashMap<String, String> param, OnHttpCallBack onHttpCallBack){
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("imei", DeviceInfo.getDeviceId(AppApplication.getApp()));
		requestParams.addBodyParameter("token", PreferencesUtil.getString(AppApplication.getApp(), "token"));
		requestParams.addBodyParameter("type", "promotion");
		requestParams.addBodyParameter("function", "search");
		requestParams.addBodyParameter("username",PreferencesUtil.getString(AppApplication.getApp(), "user_phone_num"));
		requestParams.addBodyParameter("json", mapToJson(param).toString());
		HttpTools.getInstance(AppApplication.getApp()).sendPost("http://service.example:8080/axiom-mobile/downstream.html", requestParams, onHttpCallBack);
	}
	
	/**
	 * Sends type "promotion", function "detail" to fetch one promotion chosen by keys in param.
	 */
	public static void selesPromotionDetailList(HashMap<String, String> param, OnHttpCallBack onHttpCallBack){
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("imei", DeviceInfo.getDeviceId(AppApplication.getApp()));
		requestParams.addBodyParameter("token", PreferencesUtil.getString(AppApplication.getApp(), "token"));
		requestParams.addBodyParameter("type", "promotion");
		requestParams.addBodyParameter("function", "detail");
		requestParams.addBodyParameter("username",PreferencesUtil.getString(AppApplication.getApp(), "user_phone_num"));
		requestParams.addBodyParameter("json", mapToJson(param).toString());
		HttpTools.getInstance(AppApplication.getApp()).sendPost("http://service.example:8080/axiom-mobile/downstream.html", requestParams, onHttpCallBack);
	}
	
	/**
	 * Mirrors addSelesPromotionList with function "update": map first, then "items" set from
	 * jsonArray, then sent to the upstream URL.
	 */
	public static void updateSelesPromotionList(HashMap<String, String> param, JSONArray jsonArray, OnHttpCallBack onHttpCallBack){
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("imei", DeviceInfo.getDeviceId(AppApplication.getApp()));
		requestParams.addBodyParameter("token", PreferencesUtil.getString(AppApplication.getApp(), "token"));
		requestParams.addBodyParameter("type", "promotion");
		requestParams.addBodyParameter("function", "update");
		requestParams.addBodyParameter("username",PreferencesUtil.getString(AppApplication.getApp(), "user_phone_num"));
		
		JSONObject js = mapToJson(param);
		try {
			// As in addSelesPromotionList, this replaces any "items" entry the map produced with
			// the given array.
			js.put("items", jsonArray);
		} catch (JSONException e) {
			// On failure only the trace is printed; the update is still sent with whatever
			// mapToJson produced.
			e.printStackTrace();
		}
		requestParams.addBodyParameter("json", js.toString());
		HttpTools.getInstance(AppApplication.getApp()).sendPost("http://service.example:8080/axiom-mobile/upstream.html", requestParams, onHttpCallBack);
	}
	
	/**
	 * Sends type "promotion" with function "deleteProduct" to the downstream URL; which product
	 * and promotion are meant comes only from param.
	 */
	public static void deleteProduct(HashMap<String, String> param, OnHttpCallBack onHttpCallBack){
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("imei", DeviceInfo.getDeviceId(AppApplication.getApp()));
		requestParams.addBodyParameter("token", PreferencesUtil.getString(AppApplication.getApp(), "token"));
		requestParams.addBodyParameter("type", "promotion");
		requestParams.addBodyParameter("function", "deleteProduct");
		requestParams.addBodyParameter("username",PreferencesUtil.getString(AppApplication.getApp(), "user_phone_num"));
		requestParams.addBodyParameter("json", mapToJson(param).toString());
		HttpTools.getInstance(AppApplication.getApp()).sendPost("http://service.example:8080/axiom-mobile/downstream.html", requestParams, onHttpCallBack);
	}
	
	/**
	 * Sends type "promotion" with function "delete" to the downstream URL.
	 */
	public static void deleteSelesPromotionDetail(HashMap<String, String> param, OnHttpCallBack onHttpCallBack){
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("imei", DeviceInfo.getDeviceId(AppApplication.getApp()));
		requestParams.addBodyParameter("token", PreferencesUtil.getString(AppApplication.getApp(), "token"));
		requestParams.addBodyParameter("type", "promotion");
		requestParams.addBodyParameter("function", "delete");
		requestParams.addBodyParameter("username",PreferencesUtil.getString(AppApplication.getApp(), "user_phone_num"));
		requestParams.addBodyParameter("json", mapToJson(param).toString());
		HttpTools.getInstance(AppApplication.getApp()).sendPost("http://service.example:8080/axiom-mobile/downstream.html", requestParams, onHttpCallBack);
	}
	
	/**
	 * Field for field the same request as getSelesPromotionList.
	 */
	public static void getUserSelesPromotionList(HashMap<String, String> param, OnHttpCallBack onHttpCallBack){
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("imei", DeviceInfo.getDeviceId(AppApplication.getApp()));
		requestParams.addBodyParameter("token", PreferencesUtil.getString(AppApplication.getApp(), "token"));
		requestParams.addBodyParameter("type", "promotion");
		requestParams.addBodyParameter("function", "search");
		requestParams.addBodyParameter("username",PreferencesUtil.getString(AppApplication.getApp(), "user_phone_num"));
		requestParams.addBodyParameter("json", mapToJson(param).toString());
		HttpTools.getInstance(AppApplication.getApp()).sendPost("http://service.example:8080/axiom-mobile/downstream.html", requestParams, onHttpCallBack);
	}
	
	/**
	 * Sends type "promotionUser" with function "updateToRead" to the upstream URL.
	 */
	public static void updateToRead(HashMap<String, String> param, OnHttpCallBack onHttpCallBack){
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("imei", DeviceInfo.getDeviceId(AppApplication.getApp()));
		requestParams.addBodyParameter("token", PreferencesUtil.getString(AppApplication.getApp(), "token"));
		requestParams.addBodyParameter("type", "promotionUser");
		requestParams.addBodyParameter("function", "updateToRead");
		requestParams.addBodyParameter("username",PreferencesUtil.getString(AppApplication.getApp(), "user_phone_num"));
		requestParams.addBodyParameter("json", mapToJson(param).toString());
		HttpTools.getInstance(AppApplication.getApp()).sendPost("http://service.example:8080/axiom-mobile/upstream.html", requestParams, onHttpCallBack);
	}
	/**
	 * Sends type "order", function "updateOrderStatus" to the upstream URL, unlike the earlier
	 * order calls, which all use the downstream URL. The JSON is echoed to standard output before
	 * sending.
	 */
	public static void updateOrderStatus(HashMap<String, String> param,OnHttpCallBack onHttpCallBack) {
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("username",PreferencesUtil.getString(AppApplication.getApp(), "user_phone_num"));
		requestParams.addBodyParameter("token", PreferencesUtil.getString(AppApplication.getApp(), "token"));
		requestParams.addBodyParameter("imei", DeviceInfo.getDeviceId(AppApplication.getApp()));
		requestParams.addBodyParameter("type", "order");
		requestParams.addBodyParameter("function", "updateOrderStatus");
		JSONObject ob = mapToJson(param);
		requestParams.addBodyParameter("json", ob.toString());
		System.out.println(ob.toString());
		HttpTools.getInstance(AppApplication.getApp()).sendPost("http://service.example:8080/axiom-mobile/upstream.html", requestParams, onHttpCallBack);
	}
	/**
	 * Sends type "order", function "verify" to the upstream URL, with the same field order and
	 * echo step as updateOrderStatus.
	 */
	public static void verify(HashMap<String, String> param,OnHttpCallBack onHttpCallBack) {
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("username",PreferencesUtil.getString(AppApplication.getApp(), "user_phone_num"));
		requestParams.addBodyParameter("token", PreferencesUtil.getString(AppApplication.getApp(), "token"));
		requestParams.addBodyParameter("imei", DeviceInfo.getDeviceId(AppApplication.getApp()));
		requestParams.addBodyParameter("type", "order");
		requestParams.addBodyParameter("function", "verify");
		JSONObject ob = mapToJson(param);
		requestParams.addBodyParameter("json", ob.toString());
		System.out.println(ob.toString());
		HttpTools.getInstance(AppApplication.getApp()).sendPost("http://service.example:8080/axiom-mobile/upstream.html", requestParams, onHttpCallBack);
	}
	/**
	 * Sends type "order", function "findOrderById" to the upstream URL; the id is expected inside
	 * param.
	 */
	public static void findOrderById(HashMap<String, String> param,OnHttpCallBack onHttpCallBack) {
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("username",PreferencesUtil.getString(AppApplication.getApp(), "user_phone_num"));
		requestParams.addBodyParameter("token", PreferencesUtil.getString(AppApplication.getApp(), "token"));
		requestParams.addBodyParameter("imei", DeviceInfo.getDeviceId(AppApplication.getApp()));
		requestParams.addBodyParameter("type", "order");
		requestParams.addBodyParameter("function", "findOrderById");
		JSONObject ob = mapToJson(param);
		requestParams.addBodyParameter("json", ob.toString());
		System.out.println(ob.toString());
		HttpTools.getInstance(AppApplication.getApp()).sendPost("http://service.example:8080/axiom-mobile/upstream.html", requestParams, onHttpCallBack);
	}
	
	/**
	 * Lists type "graintrade" with function "searchByMobileUsersId" from the downstream URL.
	 */
	public static void getGraintradeList(HashMap<String, String> param, OnHttpCallBack onHttpCallBack){
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("imei", DeviceInfo.getDeviceId(AppApplication.getApp()));
		requestParams.addBodyParameter("token", PreferencesUtil.getString(AppApplication.getApp(), "token"));
		requestParams.addBodyParameter("type", "graintrade");
		requestParams.addBodyParameter("function", "searchByMobileUsersId");
		requestParams.addBodyParameter("username",PreferencesUtil.getString(AppApplication.getApp(), "user_phone_num"));
		requestParams.addBodyParameter("json", mapToJson(param).toString());
		HttpTools.getInstance(AppApplication.getApp()).sendPost("http://service.example:8080/axiom-mobile/downstream.html", requestParams, onHttpCallBack);
	}
	
	/**
	 * Same type as getGraintradeList with function "add".
	 */
	public static void graintradeAdd(HashMap<String, String> param, OnHttpCallBack onHttpCallBack){
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("imei", DeviceInfo.getDeviceId(AppApplication.getApp()));
		requestParams.addBodyParameter("token", PreferencesUtil.getString(AppApplication.getApp(), "token"));
		requestParams.addBodyParameter("type", "graintrade");
		requestParams.addBodyParameter("function", "add");
		requestParams.addBodyParameter("username",PreferencesUtil.getString(AppApplication.getApp(), "user_phone_num"));
		requestParams.addBodyParameter("json", mapToJson(param).toString());
		HttpTools.getInstance(AppApplication.getApp()).sendPost("http://service.example:8080/axiom-mobile/downstream.html", requestParams, onHttpCallBack);
	}
	
	/**
	 * The one method that builds its fields through generateParams instead of inline: type
	 * "financeService", function "searchByMobileUsersId", sent to the downstream URL.
	 */
	public static void getFsList(HashMap<String, String> param, OnHttpCallBack onHttpCallBack){
		HttpTools.getInstance(AppApplication.getApp()).sendPost("http://service.example:8080/axiom-mobile/downstream.html", generateParams(param, "financeService", "searchByMobileUsersId"), onHttpCallBack);
	}
	
	/**
	 * Produces the standard six body fields without sending anything, so the caller chooses the
	 * URL and callback. The result carries the same imei, token, type, function, username and json
	 * fields the inline methods add by hand.
	 */
	public static RequestParams generateParams(HashMap<String, String> param, String type, String function){
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("imei", DeviceInfo.getDeviceId(AppApplication.getApp()));
		requestParams.addBodyParameter("token", PreferencesUtil.getString(AppApplication.getApp(), "token"));
		requestParams.addBodyParameter("type", type);
		requestParams.addBodyParameter("function", function);
		requestParams.addBodyParameter("username",PreferencesUtil.getString(AppApplication.getApp(), "user_phone_num"));
		requestParams.addBodyParameter("json", mapToJson(param).toString());
		// Returns a fresh RequestParams on every call, so each request gets its own parameter set.
		return requestParams;
	}
	
	/**
	 * 把map封装成json
	 */
	private static JSONObject mapToJson(HashMap<String, String> map){
	        // A new, empty object is made on every call, so an empty map yields the text {} rather
	        // than an error. A null map fails with a NullPointerException at the keySet call
	        // below.
	        JSONObject obj = new JSONObject();
	        // HashMap iteration order is unspecified, so keys in the resulting JSON may not appear
	        // in the order the caller inserted them.
	        Set<String> keys = map.keySet();
	       Iterator<String> iter = keys.iterator();
	        // Walks each key once. Values are copied as Java Strings, so {"count":"3"} is sent
	        // with a string 3, never a JSON number.
	        while(iter.hasNext()){
	            String key = iter.next();
	            try {
					// Each value is read back with map.get inside the loop, adding one lookup per
					// key instead of iterating entries directly.
					obj.put(key,map.get(key));
				} catch (JSONException e) {
					// A failing entry is printed and skipped while the loop continues, so the
					// returned object may hold fewer keys than the map.
					e.printStackTrace();
				}
	        }
	        // The caller gets a live JSONObject and may still add to it, as the promotion methods
	        // do with "items".
	        return obj;
	    }

	
}
