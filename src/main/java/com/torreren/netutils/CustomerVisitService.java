/*
 * Reports content visits to the server through DataLoadAsyncTask. Both addVisit forms send
 * CustomerVisit_add with the visit type, the content id and, when positive, channel and column
 * ids, and pick the response attributes from the content type. The object form first reads these
 * values from a LiveVideo, Video or Audio and also saves a summary string in the wltDynamic
 * preferences. updateVisit sends CustomerVisit_updateLastVisit with no attributes. Each method
 * logs and returns without a request when the type is null or the id is not positive.
 */
package com.torreren.netutils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.torreren.pojos.Audio;
import com.torreren.pojos.LiveVideo;
import com.torreren.pojos.Video;
import com.torreren.utils.ApplicationHelper;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class CustomerVisitService<T> {

	/**
	 * 添加访问记录
	 * @param context
	 * @param contentType  内容类型
	 * @param ContentTypeValue 内容对象ID
	 * @param channelId  频道ID
	 * @param cls
	 * @param listener  
	 */
	public void addVisit(Context context, String contentType, int ContentTypeValue, int channelId , int tvColumnId, Class<T> cls, DataLoadAsyncTask.OnDataLoadedSuccessListener<T> listener) {
		if(contentType == null){
			Log.e("CustomerVisitService", "visitType参数为null");
			return;
		}else if(ContentTypeValue <= 0){
			Log.e("CustomerVisitService", "programId参数为" + ContentTypeValue + "异常");
			return;
		}
		
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("cls", "CustomerVisit_add");
		
		map.put("visitType", contentType);
		map.put("visitValue", ContentTypeValue);
		if(channelId > 0)
			map.put("channelId", channelId);
		if (tvColumnId > 0) {
			map.put("tvColumnId", tvColumnId);
		}
		// Sent as the string false, not a Boolean.
		map.put("is_plus_pv", "false");
		
		String[] attrStrings = new String[]{};
		// Live types ask for m3u8 and rtsp, video types for videoUrl, audio types for audioUrl;
		// any other type asks for no attributes.
		if(contentType.equals("liveVideo") || contentType.equals("liveAudio"))
			attrStrings = new String[] {"m3u8", "rtsp"};
		else if (contentType.equals("video") || contentType.equals("netVideo"))
			attrStrings = new String[] {"videoUrl"};
		else if (contentType.equals("audio") || contentType.equals("music"))
			attrStrings = new String[] {"audioUrl"};
		DataLoadAsyncTask<T> task = new DataLoadAsyncTask<T>(context, map, cls, attrStrings, null, listener);
		task.execute();
	}
	/**
	 * 添加访问记录
	 * @param context
	 * @param contentType
	 * @param content
	 * @param cls
	 * @param listener
	 */
	public void addVisit(Context context, String contentType, Object content,
			Class<T> cls, DataLoadAsyncTask.OnDataLoadedSuccessListener<T> listener) {
		if(contentType == null){
			Log.e("CustomerVisitService", "visitType参数为null");
			return;
		}
		// channelId starts at -1, so it is left out unless a video or live item sets it; an
		// unrecognised type keeps contentId 0 and is rejected below.
		int contentId = 0, channelId = -1, tvColumnId = 0;
		String contentName = "", contentScope = "noChannel", contentImg = "";
		// content must be of the class that matches the type, or the cast throws
		// ClassCastException.
		if("liveVideo".equals(contentType) || "liveAudio".equals(contentType)){
			contentId = ((LiveVideo)content).getLiveVideoId();
			contentName = ((LiveVideo)content).getProgramName();
			// A live item's own id doubles as its channel id.
			channelId = contentId;
			contentImg  = ((LiveVideo)content).getFlagImg();
		}else if("video".equals(contentType) || "netVideo".equals(contentType)){
			Video v = (Video) content;
			Log.e("CustomerVisit ", "video :" + v);
			contentId = v.getVideoId();
			contentName = v.getVideoName();
			contentScope = v.getProgramName();
			contentImg = v.getVideoImg();
			channelId = v.getChannel();
			tvColumnId = v.getProgram();
		}else if("audio".equals(contentType) || "music".equals(contentType)){
			contentId = ((Audio)content).getAudioId();
			contentName = ((Audio)content).getAudioName();
			contentScope = ((Audio)content).getSonTypeString();
			contentImg = ((Audio)content).getAudioImg();
		}
		if(contentId <= 0){
			Log.e("CustomerVisitService", "programId参数为" + contentId + "异常");
			return;
		}
		
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("cls", "CustomerVisit_add");
		map.put("visitType", contentType);
		map.put("visitValue", contentId);
		if(channelId > 0)
			map.put("channelId", channelId);
		if (tvColumnId > 0) {
			map.put("tvColumnId", tvColumnId);
		}
		map.put("is_plus_pv", "false");
		String[] attrStrings = new String[]{};
		if(contentType.equals("liveVideo") || contentType.equals("liveAudio"))
			attrStrings = new String[] {"m3u8", "rtsp"};
		else if (contentType.equals("video") || contentType.equals("netVideo"))
			attrStrings = new String[] {"videoUrl"};
		else if (contentType.equals("audio") || contentType.equals("music"))
			attrStrings = new String[] {"audioUrl"};
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR); //获取年份
		// Calendar.MONTH counts from 0, hence the +1; the stored date is not zero-padded, so the
		// third day of the first month reads year-1-3.
		int month=c.get(Calendar.MONTH)+1;//获取月份
		int day=c.get(Calendar.DATE);//获取日
		
		//保存在本地的
		SharedPreferences sP = context.getSharedPreferences("wltDynamic", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sP.edit();
		// Fields joined by underscores: type, name, scope, date, image, customer id, channel id
		// and the epoch milliseconds of this call.
		String str = contentType+"_"+contentName+"_"+contentScope+"_"+year+"-"+month+"-"+day+"_"
				+contentImg+"_"+ApplicationHelper.getApplicationHelper().getCustomerId()+"_"+channelId+"_"+c.getTime().getTime(); 
		// Keyed by content id, so a later visit to the same id replaces the earlier entry.
		editor.putString("visit_"+contentId, str);
		// commit writes synchronously, so the record is stored before the request starts.
		editor.commit();
		
		DataLoadAsyncTask<T> task = new DataLoadAsyncTask<T>(context, map, cls, attrStrings, null, listener);
		task.execute();
	}
	
	/**
	 * 更新访问记录
	 * @param context
	 * @param contentType
	 * @param ContentTypeValue
	 * @param cls
	 * @param listener
	 */
	public void updateVisit(Context context, String contentType, int ContentTypeValue,
			Class<T> cls, DataLoadAsyncTask.OnDataLoadedSuccessListener<T> listener) {
		if(contentType == null){
			Log.e("CustomerVisitService", "visitType参数为null");
			return;
		}else if(ContentTypeValue <= 0 ){
			Log.e("CustomerVisitService", "programId参数为" + ContentTypeValue + "异常");
			return;
		}
		
		Map<String, Object> map = new HashMap<String, Object>();
		// Uses contentType and programId where the add requests use visitType and visitValue, and
		// passes null attributes so none are requested.
		map.put("cls", "CustomerVisit_updateLastVisit");
		map.put("contentType", contentType);
		map.put("programId", ContentTypeValue);
		map.put("is_plus_pv", "false");
		DataLoadAsyncTask<T> task = new DataLoadAsyncTask<T>(context, map, cls, null, null, listener);
		task.execute();
	}
}
