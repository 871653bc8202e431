/*
 * Callback for a click on a widget inside a list row.
 */
package com.mn.dameinong.mall;

import android.view.View;

/** 
 * @Description ListItemView中控件的单击事件的接口
 *
 */  

public interface ListItemClickHelp {
	void onClick(View item,View widget,int position,int which);
		
}
