/*
 * Requests the advertisement list for one position: builds a request map tagged
 * Advertisement_list, names the seven attributes to read from each returned item, and starts a
 * DataLoadAsyncTask that runs the request and reports to the listener.
 */
package com.torreren.netutils;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class AdverService<TopAdItem> {
	
	public void getAdvertismentList(Context context, String position, Class<TopAdItem> cls, DataLoadAsyncTask.OnDataLoadedSuccessListener<TopAdItem> listener){
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("cls", "Advertisement_list");
		map.put("position", position);
		String[] attrStrings = new String[] {"advertisementId","advName","adveUrl","targetUrl","targetType","showTypeLimit","positions"};
		DataLoadAsyncTask<TopAdItem> task = new DataLoadAsyncTask<TopAdItem>(context, map, cls, attrStrings, listener);
		task.execute();
	}
	
	
}
