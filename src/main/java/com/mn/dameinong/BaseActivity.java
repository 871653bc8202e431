/*
 * Base screen that registers itself with the application's activity manager in onCreate and
 * removes itself in onDestroy, so the manager's list holds the screens still alive. Subclasses get
 * the application object and themselves as protected fields.
 */
package com.mn.dameinong;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * 所有界面的基类：加入AppApplication的界面列表，退出时移除，
 * 以便clearActivity/clearAllActivity可以关闭它们
 */
public class BaseActivity extends FragmentActivity
{
    protected AppApplication mApplication;
    
    protected Activity mActivity;
    
    protected Dialog mProgressDialog;
    
    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        mApplication = AppApplication.getApp();
        // Inner listeners in subclasses can use mActivity as a Context without needing the
        // OuterClass.this form.
        mActivity = this;
        mApplication.getActivityManager().add( this );
    }
    
    @Override
    protected void onDestroy()
    {
        // 在onDestroy而不是finish中移除，clearAllActivity遍历列表调用finish时列表不变
        mApplication.getActivityManager().remove( this );
        super.onDestroy();
    }
}
