package com.torreren.views;

import android.view.MotionEvent;

public interface IDispathcTouchRelativeLayout {

	/**
	 * 处理touch事件的方法
	 * 
	 * @param event
	 *            touch事件
	 * @return 处理结果
	 */
	boolean doWorkForDispathcTouchRelativeLayout(MotionEvent event);

}
