/*
 * Handles a tap on a top banner ad. It first starts a click-count request, then opens the ad's
 * target. Target type 1 is routed inside the app through a PushBean built from the ad URL. Any
 * other type opens the URL in WeiboActivity. Both branches cast the context to BaseActivity, so
 * the listener must be created with a BaseActivity.
 */
package com.torreren.listeners;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.torreren.activity.PushHandleActivity;
import com.torreren.base.activity.BaseActivity;
import com.torreren.netutils.DataLoadAsyncTask;
import com.torreren.netutils.DataLoadAsyncTask.OnDataLoadedSuccessListener;
import com.torreren.player.WeiboActivity;
import com.torreren.pojos.PushBean;
import com.torreren.pojos.ResultSetsUtils;
import com.torreren.pojos.TopAdItem;
import com.torreren.utils.DebugLog;

import java.util.HashMap;
import java.util.Map;

/**
 * Top部分广告栏点击处理监听
 * 
 */
public class AdOnClickListener<T> implements OnClickListener {
	
	
	private String TAG = this.getClass().getSimpleName();

	private Context context;
	private TopAdItem topAdItem;

	@SuppressWarnings("unchecked")
	public AdOnClickListener(Context context,TopAdItem tempItem) {
		this.context = context;
		this.topAdItem = tempItem;
	}

	@Override
	public void onClick(View v) {
		// The count request is started before the target opens, whichever branch follows.
		addCount();
		if(1 == topAdItem.getTargetType()){ // 内部链接，跳转到对应的本地页面
			testAdrUrl();
			PushBean pub = new PushBean(topAdItem.getAdveUrl());
			PushHandleActivity.gotoFragmentByPushBean((BaseActivity)context,pub);
		}else{
			// 外部链接
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			// The ad address is the only data handed to WeiboActivity, under the "url" key.
			bundle.putString("url",topAdItem.getAdveUrl());
			intent.putExtras(bundle);
			intent.setClass((BaseActivity)context, WeiboActivity.class);
			context.startActivity(intent);
		}
	}
	
	/**
	 * 广告点击计数
	 */
	@SuppressWarnings("unchecked")
	private void addCount(){
		Map<String,Object> map=new HashMap<String,Object>();
		map.put("cls", "Advertisement_addsClick");
		map.put("position", topAdItem.getPositions());
		map.put("advertisementId",topAdItem.getAdvertisementId()+""); 
		// Each tap reports exactly one click for the ad, identified by its id and position.
		map.put("count","1");
		map.put("is_plus_pv", "false");
		String [] attrStrings = new String [0];
		
		DataLoadAsyncTask<TopAdItem> task = new DataLoadAsyncTask<TopAdItem>(context,
				map, TopAdItem.class,attrStrings,
				"addVisit",
				new OnDataLoadedSuccessListener<TopAdItem>() {

					@Override
					public void onDataLoadedSuccess(ResultSetsUtils<TopAdItem> result) {
						// The reply is only logged; no view or field changes depending on it.
						DebugLog.printInfor(TAG,"广告统计"+result.getResult());
					} 
				});
		task.execute();
	}
	
	private void testAdrUrl(){
	}

}
