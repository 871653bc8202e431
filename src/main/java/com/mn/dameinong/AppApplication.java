/*
 * Application subclass that sets up process-wide services when the app starts. onCreate stores the
 * instance in a static field that getApp returns, configures the shared image loader and its
 * display options, and calls initFrontiaApplication and the database helper. It then copies the
 * bundled area database once per installed version and creates the list used to finish tracked
 * activities. The weather engine is created lazily on first request. displayImage needs
 * initImageLoader to have run, and onCreate runs it before the other setup steps.
 */
package com.mn.dameinong;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.ImageView;

import com.baidu.frontia.FrontiaApplication;
import com.mn.dameinong.db.DbOperator;
import com.mn.dameinong.log.CrashHandler;
import com.mn.dameinong.mmweather.WeatherEngine;
import com.mn.dameinong.utils.Tools;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class AppApplication extends FrontiaApplication
{
    private final static String TAG = "weather_application";
    
    private static final boolean DBG = true;
    
    /**
     * Set in onCreate and null before then, so getApp and the lazy weather engine both rely on
     * onCreate having run.
     */
    private static AppApplication mAppApplication;
    
    private ImageLoader mImageLoader;
    
    private DisplayImageOptions mOptions;
    
    private WeatherEngine mWeatherEngine;
    
    /**
     * This class never adds to or removes from the list. It only iterates it to finish entries,
     * and it is null until onCreate creates it.
     */
    private List< BaseActivity > mActivityManager;
    
    /**
     * 
     * 获取天气
     */
    public WeatherEngine getWeatherEngine()
    {
        // The engine is built on the first call and cached. Because it is built from the static
        // instance, mAppApplication must already be set.
        if ( mWeatherEngine == null )
        {
            mWeatherEngine = WeatherEngine.getinstance( mAppApplication );
        }
        return mWeatherEngine;
    }
    
    /**
     * 
     * 设置天气
     */
    public void setWeatherEngine( WeatherEngine engine )
    {
        AppApplication.this.mWeatherEngine = engine;
    }
    
    public List< BaseActivity > getActivityManager()
    {
        return mActivityManager;
    }
    
    public void setActivityManager( List< BaseActivity > mActivityManager )
    {
        this.mActivityManager = mActivityManager;
    }
    
    /**
     * Only the first tracked activity whose class is clazz or a subclass of it is finished. The
     * break stops after one match, so other instances of that class stay open.
     */
    public void clearActivity( Class< ? > clazz )
    {
        for ( BaseActivity ba : this.mActivityManager )
        {
            if ( clazz.isAssignableFrom( ba.getClass() ) )
            {
                ba.finish();
                break;
            }
        }
    }
    
    /**
     * Calls finish on every tracked activity but leaves all of them in the list.
     */
    public void clearAllActivity()
    {
        for ( BaseActivity ba : this.mActivityManager )
        {
            ba.finish();
        }
    }
    
    @Override
    public void onCreate()
    {
        super.onCreate();
        // The static instance is assigned before the init calls, so anything they start can
        // already reach the app through getApp.
        mAppApplication = AppApplication.this;
        initImageLoader( mAppApplication );
        initFrontiaApplication( mAppApplication );
        DbOperator.getInstance( mAppApplication );
        initArea();
        mActivityManager = new ArrayList< BaseActivity >();
    }
    
    public static AppApplication getApp()
    {
        return mAppApplication;
    }
    
    private void initErrorHandler()
    {
        final CrashHandler handler = CrashHandler.getInstance();
        handler.init( this );
    }
    
    public void initImageLoader( Context context )
    {
        File cacheDir = StorageUtils.getOwnCacheDirectory( context, PathConfig.IMAGE_CACHE );
        // Three loader threads run at lowered priority. LIFO order loads the most recently
        // requested image first. MD5 naming maps each image URL to one file in the app's own cache
        // directory, and that cache has no size limit.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder( context ).threadPoolSize( 3 )
            .threadPriority( Thread.NORM_PRIORITY - 2 ).denyCacheImageMultipleSizesInMemory()
            .diskCacheFileNameGenerator( new Md5FileNameGenerator() ).tasksProcessingOrder( QueueProcessingType.LIFO )
            .diskCache( new UnlimitedDiscCache( cacheDir ) )
            .writeDebugLogs() // Remove for release app
            .build();
        mImageLoader = ImageLoader.getInstance();
        mImageLoader.init( config );
        // The launcher icon is shown while loading, for an empty URI and on failure. RGB_565 uses
        // 2 bytes per pixel instead of 4, which halves bitmap memory. Images are stretched to the
        // view and fade in over 100 ms after a 100 ms delay.
        mOptions = new DisplayImageOptions.Builder().showImageOnLoading( R.drawable.ic_launcher )
            .showImageForEmptyUri( R.drawable.ic_launcher ).showImageOnFail( R.drawable.ic_launcher )
            .cacheInMemory( true ).cacheOnDisc( true ).considerExifParams( true )
            .imageScaleType( ImageScaleType.EXACTLY_STRETCHED ).bitmapConfig( Bitmap.Config.RGB_565 )
            .considerExifParams( true ).delayBeforeLoading( 100 ).resetViewBeforeLoading( true )
            .displayer( new FadeInBitmapDisplayer( 100 ) ).build();
    }
    
    public void displayImage( String uri, ImageView imageview )
    {
        // uri is appended to the picture base address with no separator added, so the caller must
        // supply any leading slash in the relative path.
        mImageLoader.displayImage( HttpConfig.PIC_URL + uri, imageview, mOptions );
    }
    
    private void initArea()
    {
        Log.d( "messi==>", "creatarea..............." );
        // The stored version name acts as a marker. The copy runs only when it differs from the
        // installed version name, for example on first launch or after an upgrade.
        SharedPreferences versionCodeSp = getSharedPreferences( "versioncode", MODE_PRIVATE );
        String versionName = versionCodeSp.getString( "versionName", "" );
        if ( versionName.equals( Tools.getVersionName( getApplicationContext() ) ) )
        {
            return;
        }
        // The marker is written before the copy. The catch below removes it, so a failed copy is
        // retried on the next launch.
        versionCodeSp.edit().putString( "versionName", Tools.getVersionName( getApplicationContext() ) ).commit();
        
        try
        {
            
            Log.d( "messi==>", "creatareaing..............." );
            InputStream is = this.getAssets().open( "area.db" );
            
            // Writes to the app's database path for area.db and overwrites any file already there.
            OutputStream os = new FileOutputStream( getDatabasePath( "area.db" ) );
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at end of stream. Each pass writes only the bytes actually read, up
            // to 1024 per chunk.
            while ( ( length = is.read( buffer ) ) > 0 )
            {
                os.write( buffer, 0, length );
            }
            os.flush();
            os.close();
            is.close();
        }
        catch ( IOException e )
        {
            e.printStackTrace();
            // 拷贝失败: 下次启动再拷贝
            versionCodeSp.edit().remove( "versionName" ).commit();
        }
    }
}
