/*
 * Slides a view between pixel offsets relative to its layout position over duration milliseconds;
 * fill-after keeps it drawn at the end offsets.
 */
package com.torreren.utils;

import android.view.View;
import android.view.animation.TranslateAnimation;

public class MoveBg {
	/**
	 * 滑动剧照
	 * @param toX
	 * @param toY
	 * @param duration
	 */
	public static void moveFrontBg(View v,int fronx,int toX, int fromy,int toY, int duration){
		TranslateAnimation anima = new TranslateAnimation(fronx, toX, fromy,  
                toY);
		anima.setDuration(duration);  
		anima.setFillAfter(true);  
		v.startAnimation(anima);
	}
}
