/*
 * Requests the channel list under a given parent code. It builds a request parameter map and
 * passes it to a DataLoadAsyncTask, together with the ProgramType class, two attribute names and
 * the caller's listener. Then it starts the task.
 */
package com.torreren.netutils;

import android.content.Context;

import com.torreren.pojos.ProgramType;

import java.util.HashMap;
import java.util.Map;

/** ----------------------------------------------------
 * 名称：操作ProgramType对象到后台数据服务类
 * -----------------------------------------------------
 */
public class ProgramTypeService {


	/** ----------------------------------------------------
	 * 获取频道列表
	 * @param context 上下文对象
	 * @param parentCode 2级电视台父编码值
	 * @param programTypeLoaded 操作对象
	 * -----------------------------------------------------
	 */
	public void getChannelList(Context context,String parentCode,DataLoadAsyncTask.OnDataLoadedSuccessListener<ProgramType> programTypeLoaded){
		Map<String, Object> map = new HashMap<String, Object>();
    	map.put("cls", "ProgramType_list");
    	map.put("parentCode", parentCode);
    	map.put("is_plus_pv", "false");
    	Class<ProgramType> c = ProgramType.class;
    	// Only these two ProgramType field names are passed as the attribute list, alongside the
    	// ProgramType class.
    	String[] attrStrings = new String[]{ "programTypeId","itemsName"};
    	DataLoadAsyncTask<ProgramType> task = new DataLoadAsyncTask<ProgramType>(context, map, c, attrStrings, programTypeLoaded);
    	task.execute();
	}
	
}
