/*
 * Shared constants: a logging switch and tag, user-type codes, and the string keys under which
 * user, merchant and app-state values are stored and read. Every value is a compile-time constant,
 * so it is inlined where it is used.
 */
package com.mn.dameinong;

public class ConstantsConfig
{
    /**
     * Fixed at true, so code that checks it always takes the logging path.
     */
    public static final boolean ISLOG = true;
    
    public static final String TAG = "Dmn";
    /**
     * 用户类型
     */
    public static final String USER_TYPE_BUY = "1";
    public static final String USER_TYPE_SELL = "2";
    /**
     * 是否第一次进入app
     */
    public static final String IS_NOT_FIRST_LOGIN = "SPLASH_TAG";
    public static final String IS_NOT_FIRST_WELCOME = "WELCOME_TAG";
    /**
     * 用户类型
     */
    public static final String USER_TYPE = "userType";
    /**
     * 用户id
     */
    public static final String USER_ID = "user_id";
    /**
     * 用户密码
     */
    public static final String USER_PASSWORD = "user_password";
    /**
     * 用户手机号
     */
    public static final String USER_PHONE = "user_phone_num";
    /**
     * 用户token
     */
    public static final String USER_TOKEN = "token";
    /**
     * 商家头像
     */
    public static final String MERCHANT_PHOTO = "merchant_photo";
    /**
     * 商家法人
     */
    public static final String MERCHANT_PRINCIPAL = "principal";
    /**
     * 商家名称
     */
    public static final String MERCHANT_NAME = "name";
    /**
     * 用户昵称
     */
    public static final String USER_NICK_NAME = "nickname";
    /**
     * 地区
     */
    public static final String USER_AREA_ID = "area_id";
    /**
     * 头像
     */
    public static final String USER_HEADER_IMAGE = "head_url";
    /**
     * 购物车数量
     */
    public static final String SHOP_CART_NUM = "shopcartnum";
    /**
     * 是否为会员
     */
    public static final String USER_IS_MEMBER = "is_member";

    /**
     * 手机号
     */
    public static final String USER_INFO_MOBILE = "mobile";
    /**
     * 经营植物
     */
    public static final String USER_PLANTS = "plants";
    /**
     * 用户流程
     */
    public static final String USER_FLOW_PROPERTIES = "flow_properties";
}
