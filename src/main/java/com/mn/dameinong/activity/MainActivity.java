/*
 * Home screen: onCreate sets the first-launch flag, wires the feature tiles and the slideshow, and
 * asks the server whether a newer version exists. Each onResume fetches counts and shows or hides
 * three badge views. Tile clicks open the matching activity, and the two mall entries differ only
 * in an extra. An update response opens a dialog whose confirm button either installs a package
 * already in Downloads or queues it with the system download manager, saving the queued id in
 * preferences.
 */
package com.mn.dameinong.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.DownloadManager;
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
import com.mn.dameinong.ConstantsConfig;
import com.mn.dameinong.R;
import com.mn.dameinong.alertdialog.DialogManager;
import com.mn.dameinong.financeservice.FinanceServiceActivity;
import com.mn.dameinong.graintrade.GraintradeListActivity;
import com.mn.dameinong.knowledge.KnowledgeListActivity;
import com.mn.dameinong.machinery.MachineryListActivity;
import com.mn.dameinong.mall.MallMainActivity;
import com.mn.dameinong.merchant.bean.UpdateInfo;
import com.mn.dameinong.mmweather.Weather;
import com.mn.dameinong.net.AllHttpMethod;
import com.mn.dameinong.net.OnHttpCallBack;
import com.mn.dameinong.salespromotion.UserSelesPromotionActivity;
import com.mn.dameinong.technician.ChatDetailListActivity;
import com.mn.dameinong.utils.DeviceInfo;
import com.mn.dameinong.utils.GsonUtil;
import com.mn.dameinong.utils.PreferencesUtil;
import com.mn.dameinong.utils.ToastUtils;
import com.mn.dameinong.widget.view.SlideShowView;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * DownloadManager needs API level 9 (Gingerbread). download still checks the running version and
 * falls back to the browser below that level.
 */
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class MainActivity extends BaseActivity implements View.OnClickListener
{
    private SlideShowView slideshowView;

    /**
     * Badge for pending tender invitations. It is visible only while the server count is non-zero.
     */
    private TextView tvUserTenderNumId;// 招标消息数
    private TextView number_text;// technician聊天重读消息数
    private TextView tvUserPromotionUserNumId;// 邀请用户数

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_main );
        // Written on every creation, not only the first, so once this screen has opened the key
        // always reads true.
        PreferencesUtil.putBoolean( mApplication, ConstantsConfig.IS_NOT_FIRST_LOGIN, true );// 第一次进入APP
        initView();
        initData();
        // Runs only in onCreate, so the update check happens once per activity instance, not on
        // every resume.
        checkUpdate();
    }

    private void initView()
    {
        slideshowView = (SlideShowView) this.findViewById( R.id.slideshowView );
        findViewById( R.id.topLeftBtn ).setOnClickListener( this );
        findViewById( R.id.topRightBtn ).setOnClickListener( this );
        findViewById( R.id.ll_nzsc ).setOnClickListener( this );
        findViewById( R.id.ll_wyzb ).setOnClickListener( this );
        findViewById( R.id.ll_zjzx ).setOnClickListener( this );
        findViewById( R.id.ll_cxhd ).setOnClickListener( this );
        findViewById( R.id.ll_nyzs ).setOnClickListener( this );
        findViewById( R.id.ll_nytq ).setOnClickListener( this );
        findViewById( R.id.ll_nyjr ).setOnClickListener( this );
        findViewById( R.id.ll_nybx ).setOnClickListener( this );
        findViewById( R.id.ll_lxnj ).setOnClickListener( this );
        this.tvUserTenderNumId = (TextView) findViewById( R.id.tv_user_tender_num_id );
        this.number_text = (TextView) findViewById( R.id.number_text );
        this.tvUserPromotionUserNumId = (TextView) findViewById( R.id.tv_user_promotionUser_num_id );
    }

    private void initData()
    {
        slideshowView.setSlideShowData();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Badges are refreshed on every resume, so counts change after the user returns from other
        // screens.
        updateTextNumber();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // 停止轮播
        slideshowView.stopPlay();
        // 释放图片资源
        slideshowView.destoryBitmaps();
    }

    @Override
    public void onClick( View v )
    {
        // A fresh Intent is built for each click. Several branches replace it with a
        // constructor-built one, and branches that start nothing leave it unused.
        Intent intent = new Intent();
        switch ( v.getId() )
        {
        // Both this button and the ll_nzsc tile open MallMainActivity. They differ only in the
        // activityPage extra, "personal" or "mallMain".
        case R.id.topRightBtn:
            intent.setClass( MainActivity.this, MallMainActivity.class );
            intent.putExtra( "activityPage", "personal" );
            startActivity( intent );
            break;
        case R.id.ll_nzsc:
        	intent.setClass( MainActivity.this, MallMainActivity.class );
            intent.putExtra( "activityPage", "mallMain" );
            startActivity( intent );
            break;
        case R.id.ll_wyzb:
            intent = new Intent( MainActivity.this, GraintradeListActivity.class );
            startActivity( intent );
            break;
        case R.id.ll_nyjr:
            intent = new Intent( MainActivity.this, FinanceServiceActivity.class );
            startActivity( intent );
            break;
        case R.id.ll_lxnj:
            intent = new Intent( MainActivity.this, MachineryListActivity.class );
            startActivity( intent );
            break;
        case R.id.ll_nybx:
            // This tile opens no screen and only shows a not-yet-available toast.
            ToastUtils.showToast("此功能还未开放");
            break;
        case R.id.ll_zjzx:
            intent = new Intent( MainActivity.this, ChatDetailListActivity.class );
            startActivity( intent );
            break;
        case R.id.ll_nytq:
            startActivity( new Intent( MainActivity.this, Weather.class ) );
            break;
        case R.id.ll_cxhd:
            startActivity( new Intent( MainActivity.this, UserSelesPromotionActivity.class ) );
            break;
        case R.id.ll_nyzs:
            intent = new Intent( MainActivity.this, KnowledgeListActivity.class );
            startActivity( intent );
            break;
        default:
            break;
        }
    }

    private void updateTextNumber()
    {
        // The request body carries the stored user id under mobile_users_id_purchaser. The catch
        // only logs, so the request is sent with whatever the object holds.
        JSONObject obj = new JSONObject();
        try
        {
            obj.put( "mobile_users_id_purchaser",
                PreferencesUtil.getString( AppApplication.getApp(), ConstantsConfig.USER_ID ) );
        }
        catch ( JSONException e1 )
        {
            e1.printStackTrace();
        }
        AllHttpMethod.updateTextNumber( obj, new OnHttpCallBack()
        {
            @Override
            public void onSuccess( String response )
            {
                try
                {
                    JSONObject obj = new JSONObject( response );
                    String code = obj.getString( "code" );
                    // The code field is compared as the string "200". Any other code leaves all
                    // three badges as they were.
                    if ( code.equals( "200" ) )
                    {
                        JSONObject data = obj.getJSONObject( "data" );
                        // A missing data object, or any missing count field, throws JSONException.
                        // The catch then skips every badge update, so a partial response changes
                        // none of them.
                        if ( data != null )
                        {
                            int number = data.getInt( "unreadReplyNum" );
                            int tendernumber = data.getInt( "inviteTenderNum" );
                            int inviteUserNumber = data.getInt( "promotionUserNum" );

                            // Every badge follows the same rule: a non-zero count shows the number
                            // and zero hides the view. For example, inviteTenderNum 3 shows "3"
                            // and 0 sets GONE.
                            if ( tendernumber != 0 )
                            {
                                tvUserTenderNumId.setVisibility( View.VISIBLE );
                                tvUserTenderNumId.setText( String.valueOf( tendernumber ) );
                            }
                            else
                            {
                                tvUserTenderNumId.setVisibility( View.GONE );
                            }

                            if ( number != 0 )
                            {
                                number_text.setVisibility( View.VISIBLE );
                                number_text.setText( String.valueOf( number ) );
                            }
                            else
                            {
                                number_text.setVisibility( View.GONE );
                            }

                            if ( inviteUserNumber != 0 )
                            {
                                tvUserPromotionUserNumId.setVisibility( View.VISIBLE );
                                tvUserPromotionUserNumId.setText( String.valueOf( inviteUserNumber ) );
                            }
                            else
                            {
                                tvUserPromotionUserNumId.setVisibility( View.GONE );
                            }
                        }
                    }
                }
                catch ( JSONException e )
                {
                    e.printStackTrace();
                }
                // The raw response is printed whether or not parsing succeeded.
                System.out.println( response );
            }

            // Failures are ignored, and the badges keep their previous state.
            @Override
            public void onFail( String fail )
            {
            }
        } );
    }

    private void checkUpdate()
    {
        // Sends platform "0", a fixed channel code, the package name as title and the current
        // version name.
        JSONObject obj = new JSONObject();
        try
        {
            obj.put( "platform", "0" );
            obj.put( "channel_code", "dameinong" );
            obj.put( "title", DeviceInfo.getPackageName( AppApplication.getApp() ) );
            obj.put( "version", DeviceInfo.getVersionName( AppApplication.getApp() ) );
        }
        catch ( JSONException e1 )
        {
            e1.printStackTrace();
        }
        AllHttpMethod.checkUpdate( obj, new OnHttpCallBack()
        {

            @Override
            public void onSuccess( String response )
            {
                try
                {
                    JSONObject object = new JSONObject( response );
                    // A dialog appears only when the code is "200", data parses into an UpdateInfo
                    // and the bean is non-null. Any other outcome, including a JSONException,
                    // shows nothing.
                    if ( object.getString( "code" ).equals( "200" ) )
                    {
                        UpdateInfo bean = GsonUtil.json2Bean( object.getString( "data" ), UpdateInfo.class );
                        if ( bean != null )
                        {
                            // When is_enforce is "1", the dialog has only a confirm button and no
                            // cancel choice. Any other value, including null, gets cancel and
                            // confirm buttons. "1".equals also handles a null value.
                            if ( "1".equals( bean.getIs_enforce() ) )
                            {
                                DialogManager.getInstance( mActivity ).createDialog( "升级提示", bean.getUpdate_info(),
                                    "确定", new DialogManager.OnClick()
                                    {
                                        @Override
                                        public void onClick()
                                        {
                                            /** 调用系统下载器进行更新 */
                                            download( bean.getLink() );
                                        }
                                    } );
                            }
                            else
                            {
                                // The cancel button has a null listener, so choosing it only
                                // closes the dialog and starts no download.
                                DialogManager.getInstance( mActivity ).createDialog( "升级提示", bean.getUpdate_info(), "取消",
                                    "确定", null, new DialogManager.OnClick()
                                    {
                                        @Override
                                        public void onClick()
                                        {
                                            /** 调用系统下载器进行更新 */
                                            download( bean.getLink() );
                                        }
                                    } );
                            }
                        }
                    }
                }
                catch ( JSONException e )
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail( String fail )
            {
            }
        } );
    }

    @SuppressLint ( "NewApi" )
    private void download( String downloadUrl )
    {
        // The file name is the last path segment with any query string removed. For example,
        // "/files/app-2.apk?x=1" gives "app-2.apk".
        String filename = downloadUrl.substring( downloadUrl.lastIndexOf( '/' ) + 1 );
        filename = filename.split( "[?]" )[0];
        // This is the same public Downloads location used by setDestinationInExternalPublicDir
        // below. A file of the same name already there is installed instead of being downloaded
        // again.
        String path = Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DOWNLOADS + "/" + filename;
        File file = new File( path );
        if ( file.exists() )
        {
            // A file Uri with the package-archive MIME type hands the APK to the system installer.
            // FLAG_ACTIVITY_NEW_TASK starts the installer in its own task.
            Uri uri = Uri.fromFile( file );
            Intent installIntent = new Intent( Intent.ACTION_VIEW );
            installIntent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
            installIntent.setDataAndType( uri, "application/vnd.android.package-archive" );
            startActivity( installIntent );
        }
        else
        {

            // Below Gingerbread, DownloadManager does not exist, so the link opens in a browser
            // instead.
            if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD )
            {
                Intent i = new Intent();
                i.setAction( Intent.ACTION_VIEW );
                Uri content_url = Uri.parse( downloadUrl );
                i.setData( content_url );
                startActivity( i );
            }
            else
            {
                try
                {
                    DownloadManager downloadManager = (DownloadManager) getSystemService( DOWNLOAD_SERVICE );
                    DownloadManager.Request request = new DownloadManager.Request( Uri.parse( downloadUrl ) );
                    // The download may use either mobile data or Wi-Fi.
                    request.setAllowedNetworkTypes( DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI );

                    // 在下载列表中显示
                    request.setVisibleInDownloadsUi( true );
                    // sdcard的目录下的download文件夹
                    Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_DOWNLOADS ).mkdir();
                    // Saves into public Downloads under the same file name checked above, so a
                    // later call finds the completed file.
                    request.setDestinationInExternalPublicDir( Environment.DIRECTORY_DOWNLOADS, filename );
                    // enqueue returns the id of the queued download. It is saved under
                    // "downloadId" and replaces any earlier id.
                    long id = downloadManager.enqueue( request );
                    // 保存id
                    SharedPreferences sPreferences = getSharedPreferences( "downloadId", MODE_PRIVATE );
                    sPreferences.edit().putLong( "downloadId", id ).commit();
                }
                catch ( Exception e )
                {
                    // Any exception while building or queuing the request is caught, and the user
                    // is asked to enable the system download manager.
                    e.printStackTrace();
                    Toast.makeText( this, "请设置手机下载管理器/下载列表为开启状态", Toast.LENGTH_SHORT ).show();
                }

            }
        }
    }
}
