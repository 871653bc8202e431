/*
 * Lazily builds one set of image-loader display options for list images and caches it in a static
 * field, so every caller shares the same instance.
 */
package com.mn.dameinong;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class ImageConfig
{
    private static DisplayImageOptions mListOptions;
    
    /**
     * 列表中图片的显示参数
     */
    public static DisplayImageOptions getListOptions()
    {
        if ( mListOptions == null )
        {
            // The launcher icon is shown while loading, for an empty URI and on failure. RGB_565
            // and power-of-two downsampling keep decoded bitmaps small, and memory and disk
            // caching avoid reloading on scroll.
            mListOptions = new DisplayImageOptions.Builder().showImageOnLoading( R.drawable.ic_launcher )
                .showImageForEmptyUri( R.drawable.ic_launcher ).showImageOnFail( R.drawable.ic_launcher )
                .cacheInMemory( true ).cacheOnDisk( true ).considerExifParams( true )
                .imageScaleType( ImageScaleType.IN_SAMPLE_POWER_OF_2 ).bitmapConfig( Bitmap.Config.RGB_565 ).build();
        }
        return mListOptions;
    }
}
