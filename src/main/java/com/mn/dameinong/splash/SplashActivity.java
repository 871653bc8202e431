/*
 * Runs the launch screen: onCreate updates the local database, shows a splash image and then
 * chooses where to go. The image is the first stored type-4 banner, loaded from external storage
 * if cached there; otherwise it is loaded from the server and downloaded in the background for
 * later launches. If a phone number is saved, the app logs in again after one second. It then
 * stores the session values, sets the push tags, asks for the profile and opens the screen for the
 * user type. Without a saved phone number it opens either the login or the welcome screen. Each
 * outcome that starts another screen also finishes this activity.
 */
package com.mn.dameinong.splash;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.widget.ImageView;

import com.baidu.android.pushservice.PushManager;
import com.mn.dameinong.BaseActivity;
import com.mn.dameinong.HttpConfig;
import com.mn.dameinong.R;
import com.mn.dameinong.activity.MainActivity;
import com.mn.dameinong.baidu.push.Utils;
import com.mn.dameinong.db.DbOperator;
import com.mn.dameinong.db.UpdateSqlManager;
import com.mn.dameinong.introduction.WelcomeActivity;
import com.mn.dameinong.log.LogUtils;
import com.mn.dameinong.login.LoginActivity;
import com.mn.dameinong.merchant.MerchantMainActivity;
import com.mn.dameinong.net.AllHttpMethod;
import com.mn.dameinong.net.OnHttpCallBack;
import com.mn.dameinong.utils.FileUtil;
import com.mn.dameinong.utils.PreferencesUtil;
import com.mn.dameinong.utils.SaveFileUtil;
import com.mn.dameinong.utils.ToastUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity {
    private Context mContext;
    /**
     * setSplashImage builds the same directory with its own literal rather than reading this
     * constant.
     */
    public static final String BANNERMAINFILEPATH = "/dameinong/splash/";
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        mContext = this;

        //增加更新库
        UpdateSqlManager.getInstence(mApplication).updateSql();
        LogUtils.d("程序启动");
        // The image is set before the handler is started; both run on the main thread during
        // onCreate.
        setSplashImage();
        initHandler();
    }

    public void setSplashImage(){
        ImageView image = (ImageView) findViewById(R.id.imageview);
        List<String> imageUrls = new ArrayList<String>();
        try
        {
           // Rows are read in seq_num order, so only the banner with the lowest seq_num is shown,
           // but every row is checked for a cached copy.
           Cursor cur = DbOperator.getInstance(mContext).query("select * from banner_manger where banner_type=4 order by seq_num ");
            if(cur != null){
                while (cur.moveToNext())
                {
                    String bannerUrl = cur.getString(cur.getColumnIndex("image_url"));
                    String[] urlParts = bannerUrl.split("/");
                    // The file name is the last path segment of image_url: "banner/a.jpg" gives
                    // "a.jpg", cached at <external storage>/dameinong/splash/a.jpg.
                    String imageName  = urlParts[urlParts.length - 1];
                    String imagePath = Environment.getExternalStorageDirectory() + "/dameinong/splash/" + imageName;
                    if (FileUtil.fileIsExists(imagePath)){
                        imageUrls.add("file://" + imagePath);
                    }
                    else
                    {
                        String fileUrl = HttpConfig.PIC_URL + bannerUrl;
                        imageUrls.add(fileUrl);
                        String fileEnvPath = Environment.getExternalStorageDirectory() + "/dameinong/splash/";
                        // The download runs on its own thread, so this launch shows the remote URL
                        // and only later launches use the local file.
                        SaveFileUtil saveFileUtil = new SaveFileUtil(fileUrl, fileEnvPath, imageName, null);
                        new Thread(saveFileUtil).start();
                    }
                }
            }
           cur.close();
        }
        catch (Exception e)
        {
            // Any exception while reading, such as a missing table, leads to creating
            // banner_manger so later queries have a table; URLs collected before the failure are
            // kept.
            String sql = "CREATE TABLE if not exists banner_manger ( id int(11)  primary key, image_url varchar(128) NOT NULL, banner_type int(1) NOT NULL , seq_num int(2) NOT NULL , description varchar(64), status int(1) NOT NULL , " +
                    "create_time datetime DEFAULT NULL, update_time datetime DEFAULT NULL , " +
                    "create_by int(11) NOT NULL, update_by int(11) NOT NULL )";
            DbOperator.getInstance(mContext).executeSQL(sql);
        }

        if( imageUrls.size() <=0 ){
            // With no usable banner, the bundled a_splash drawable is shown.
            image.setImageResource(R.drawable.a_splash);
        }else{
            String path = imageUrls.get(0);
            // Null options make Universal Image Loader use its configured default display options.
            DisplayImageOptions options = null;
            imageLoader.displayImage(path, image, options);
        }
    }

    /**
     * Handler:跳转到不同界面
     */
    private void initHandler() {
        final String phone = PreferencesUtil.getString(mContext, "user_phone_num");
        final String password = PreferencesUtil.getString(mContext, "user_password");
        // Only the phone number decides the path; the password is passed on as read, even if null.
        if (phone != null){

            Handler handler = new Handler();
            // The 1000 ms delay keeps the splash visible before the login request; the redirect
            // branch has no delay.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    login(phone, password);

                }
            }, 1000);
        }else{
            redirect();
        }
    }

    private void login(final String phone,final String password) {
        AllHttpMethod.login(phone, password, new OnHttpCallBack() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    // The code is compared as the string "200"; any other value shows the failure
                    // toast and opens LoginActivity.
                    if(obj.getString("code").equals("200")){
                        JSONObject data = obj.getJSONObject("data");
                        /************设置百度云推的标签*************/
                        List<String> tags = new ArrayList<String>();
                        tags.add(data.getString("tagName"));
                        // The same single-tag list is removed and then added again, so the device
                        // ends up with this tag set on the push service.
                        PushManager.delTags(getApplicationContext(), tags);
                        PushManager.setTags(getApplicationContext(), tags);
                        /************end百度云推的标签*************/

                        final String userType = data.getString("userType");
                        String userToken = data.getString("token");
                        String userId = data.getString("mobileUserId");
                        String isMember = data.getString("isMember");
                        // Session values go into application-level preferences for later requests.
                        PreferencesUtil.putString(mApplication, "user_id", userId);
                        PreferencesUtil.putString(mApplication, "userType", userType);
                        PreferencesUtil.putString(mApplication, "token",userToken);
                        PreferencesUtil.putString(mApplication, "is_member", isMember);
                        // The push service is started only after a successful login, using the
                        // api_key from the app's meta-data.
                        PushManager.startWork(getApplicationContext(),
                                0,
                                Utils.getMetaValue(mApplication, "api_key"));
                        // The profile request is not awaited: navigation below happens at once, so
                        // these preferences may be written after the next screen opens, and a
                        // failure leaves them unchanged.
                        AllHttpMethod.getUserInfo(new OnHttpCallBack() {
                            @Override
                            public void onSuccess(String response) {
                                System.out.println("获取用户详细信息"+response);
                                JSONObject obj = null;
                                try {
                                    obj = new JSONObject(response);
                                    if(obj.getString("code").equals("200")){
                                        JSONObject data = obj.getJSONObject("data");
                                        PreferencesUtil.putString(mApplication, "head_url", data.getString("head_url"));
                                        PreferencesUtil.putString(mApplication, "nickname", data.getString("nickname"));
                                        PreferencesUtil.putString(mApplication, "flow_properties", data.getString("flow_properties"));
                                        PreferencesUtil.putString(mApplication, "plants", data.getString("plants"));
                                        PreferencesUtil.putString(mApplication, "area_id", data.getString("area_id"));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }


                            }

                            @Override
                            public void onFail(String fail) {

                            }
                        });
                        // A userType other than "1" or "2" starts no activity, but the finally
                        // block still finishes the splash.
                        if (userType.equals("1")) {
                            // 经销商用户
                            startActivity(new Intent(mApplication, MainActivity.class));
                        }else if(userType.equals("2")){
                            // 商家用户
                            startActivity(new Intent(mApplication, MerchantMainActivity.class));
                        }
                    }else {
                        ToastUtils.showToast("登录失败");
                        startActivity(new Intent(SplashActivity.this,LoginActivity.class));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.showToast("登录失败");
                    startActivity(new Intent(SplashActivity.this,LoginActivity.class));
                }finally {
                    // The finally block runs after success, a non-200 code or a JSON error, so the
                    // splash always leaves the back stack once a response arrives.
                    finish();
                }
            }

            @Override
            public void onFail(String fail) {
                ToastUtils.showToast("登录失败");
                startActivity(new Intent(SplashActivity.this,LoginActivity.class));
                finish();
            }
        });
    }

    /**
     * 判断用户是否为第一次登陆，跳转到不同的界面
     */
    private void redirect() {
        // Read from the "SPLASH_TAG" preference; only a true value skips WelcomeActivity.
        boolean isNotFristWelcome = PreferencesUtil.getBoolean(mContext, "SPLASH_TAG");
        if (isNotFristWelcome) { // 用户非第一次进入
            startActivity(new Intent(this, LoginActivity.class));
        } else { //用户第一次登陆
            LogUtils.d("第一次进入");
            startActivity(new Intent(this, WelcomeActivity.class));
        }
        // Finishing keeps the Back button from returning to the splash after either screen opens.
        finish();
    }

}
