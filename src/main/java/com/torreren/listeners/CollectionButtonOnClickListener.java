/*
 * Toggles a program's favourite state from one button and keeps its icon in step.
 * customerCollectionId is the state: -1 means not collected, and a server-issued id means
 * collected. Each constructor picks the starting icon from that id, the program type and, in the
 * second form, a non-empty type string. A click first passes a login check and a 2-second
 * throttle. It then adds or deletes the favourite. A successful reply updates the id, the shared
 * static collectionId, the icon and a per-program record in the "wltDynamic" preferences.
 */
package com.torreren.listeners;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.Toast;

import com.torreren.base.activity.BaseActivity;
import com.torreren.netutils.DataLoadAsyncTask;
import com.torreren.netutils.DataLoadAsyncTask.OnDataLoadedSuccessListener;
import com.torreren.pojos.CustomerCollection;
import com.torreren.pojos.ResultSetsUtils;
import com.torreren.utils.ApplicationHelper;
import com.torreren.utils.ToaskShow;
import com.sdwlt.torreren.R;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * 收藏按钮的点击监听事件
 *
 * 
 */
public class CollectionButtonOnClickListener implements OnClickListener
{
	private Context context;
	/**
	 * Only an exact -1 sends a click down the add path; any other value, including 0, makes the
	 * click delete.
	 */
	private int customerCollectionId = -1;
	/**
	 * Static, so every instance reads and writes the same value; the last successful add or delete
	 * in any listener sets it.
	 */
	public static int collectionId;
	private int programId;
	private String programType;
	private String type;
	private String channelName, prgramName, imgUrl;
	private ImageView selectImgView;
	private long lastClickTime = 0;

	/**
	 * This form leaves type null, so its icons only ever distinguish books from everything else.
	 */
	public CollectionButtonOnClickListener(Context context, int customerCollectionId, int programId, String programType, ImageView selectImgView, String programName, String channelName,
			String ingUrl)
	{
		this.context = context;
		this.customerCollectionId = customerCollectionId;
		this.setCustomerCollectionId(customerCollectionId);
		this.programId = programId;
		this.programType = programType;
		// An empty or null channel becomes "noChannel" so the stored record always has a channel
		// segment.
		if (channelName == null || "".equals(channelName))
		{
			this.channelName = "noChannel";
		}
		else
		{
			this.channelName = channelName;
		}

		this.prgramName = programName;
		this.imgUrl = ingUrl;
		this.selectImgView = selectImgView;
		// The constructor treats any id above 0 as already collected. Book programs use the ydxq
		// icons and all others use the gbxq icons.
		if (customerCollectionId > 0)
		{
			if ("book".equals(programType))
			{
				this.selectImgView.setImageResource(R.drawable.bt_ydxq_yishoucang);
			}
			else
			{
				this.selectImgView.setImageResource(R.drawable.bt_gbxq_yishoucang);
			}
		}
		else if ("book".equals(programType))
		{
			this.selectImgView.setImageResource(R.drawable.bt_ydxq_shoucang);
		}
		else
		{
			this.selectImgView.setImageResource(R.drawable.bt_gbxq_shoucang);
		}
	}
	
	
	/**
	 * Same as the first form, but a non-empty type switches non-book programs to the player-style
	 * icons (ic_players_yishoucang / big_controller_notcollection).
	 */
	public CollectionButtonOnClickListener(Context context, int customerCollectionId, int programId, String programType, ImageView selectImgView, String type, String programName, String channelName,
			String ingUrl)
	{
		this.context = context;
		this.setCustomerCollectionId(customerCollectionId);
		this.programId = programId;
		this.programType = programType;
		this.selectImgView = selectImgView;
		this.type = type;

		if (channelName == null || "".equals(channelName))
		{
			this.channelName = "noChannel";
		}
		else
		{
			this.channelName = channelName;
		}

		this.prgramName = programName;
		this.imgUrl = ingUrl;
		if (customerCollectionId > 0)
		{
			if ("book".equals(programType))
			{
				this.selectImgView.setImageResource(R.drawable.bt_ydxq_yishoucang);
			}
			
			else if(type != null && !"".equals(type))
			{
				this.selectImgView.setImageResource(R.drawable.ic_players_yishoucang);
			}
			else
			{
				this.selectImgView.setImageResource(R.drawable.bt_gbxq_yishoucang);
			}
		}
		else if ("book".equals(programType))
		{
			this.selectImgView.setImageResource(R.drawable.bt_ydxq_shoucang);
		}
		else if(type != null && !"".equals(type))
		{
			this.selectImgView.setImageResource(R.drawable.big_controller_notcollection);
		}
		else
		{
			this.selectImgView.setImageResource(R.drawable.bt_gbxq_shoucang);
		}
	}

	@Override
	public void onClick(View v)
	{
		// Login is checked before the throttle, so a logged-out tap only shows the login toast and
		// leaves lastClickTime untouched.
		if(!((BaseActivity) context).isLogined(true)) // 检测登录处理
		{
			ToaskShow.showToast(((BaseActivity) context),"请登录", Toast.LENGTH_SHORT);
			return ;
		}
		
		// 防止频繁点击
		if (System.currentTimeMillis() - lastClickTime < 2000)
		{
			ToaskShow.showToast(context, "点击过于频繁了", Toast.LENGTH_SHORT);
			// A rejected tap also restarts the 2-second window. Taps 1.5 s apart therefore keep
			// being rejected until the user pauses for 2 s.
			lastClickTime = System.currentTimeMillis();
			return;
		}

		if (((BaseActivity) context).isLogined(true))
		{
			// The time is recorded before the request is sent, so a second tap during a slow reply
			// is throttled too.
			lastClickTime = System.currentTimeMillis();
			// 当前的状态为-1，表示未被选中，没有收藏
			if (-1 == this.getCustomerCollectionId())
			{
				addCollection(context, programType, programId, new OnDataLoadedSuccessListener<CustomerCollection>()
				{
					@Override
					public void onDataLoadedSuccess(ResultSetsUtils<CustomerCollection> result)
					{
						// Only result code 100 is handled as success. Any other code shows a
						// failure toast and leaves the id, icon and stored record as they were.
						if (result.getResult() == 100)
						{
							Toast.makeText(context, "收藏成功", Toast.LENGTH_SHORT).show();
							// The new id comes from the first row of the result set. That row
							// exists because addCollection asks for the customerCollectionId
							// attribute; without it the next click could not delete.
							setCustomerCollectionId(result.getResultSet().get(0).getCustomerCollectionId());
							collectionId = result.getResultSet().get(0).getCustomerCollectionId();
							if ("book".equals(programType))
							{
								selectImgView.setImageResource(R.drawable.bt_ydxq_yishoucang);
							}
							else if(type != null && !"".equals(type))
							{
								selectImgView.setImageResource(R.drawable.ic_players_yishoucang);
							}
							else
							{
								selectImgView.setImageResource(R.drawable.bt_gbxq_yishoucang);
							}

							Calendar cal = Calendar.getInstance();
							int year = cal.get(Calendar.YEAR);// 获取年份
							// Calendar.MONTH is zero-based, hence +1. The date is built without
							// padding, so the third month gives "3", not "03".
							int mounth = cal.get(Calendar.MONTH) + 1;// 获取月份
							int day = cal.get(Calendar.DATE);// 获取日
							// Mode 0 is private mode. The same "wltDynamic" file and the
							// "collect_<programId>" key are used by both the add and the delete
							// branch.
							SharedPreferences sP = context.getSharedPreferences("wltDynamic", 0);
							Editor ed = sP.edit();

							/*
							 * 键：collect_节目ID
							 * 值：类型_节目名_频道名_日期_图片_用户ID_节目ID_时间戳
							 */

							String collection = "collect" + "_" + programId;
							// Fields are joined with underscores in the order type, program name,
							// channel, date, image URL, customer id, program id, then the
							// millisecond timestamp. The key holds only the program id, so
							// collecting the same program again overwrites the earlier record.
							String typeStr = programType + "_" + prgramName + "_" + channelName + "_" + year + "-" + mounth + "-" + day + "_" + imgUrl + "_"
									+ ApplicationHelper.getApplicationHelper().getCustomerId()+"_" +programId+"_"+cal.getTime().getTime();
							ed.putString(collection, typeStr);
							ed.commit();
						}
						else
						{
							ToaskShow.showToast(context, "收藏失败，请稍后重试", Toast.LENGTH_SHORT);
						}
					}
				});

			}
			else
			{
				// 取消收藏
				deleteCollection(context, this.getCustomerCollectionId(), new OnDataLoadedSuccessListener<CustomerCollection>()
				{
					@Override
					public void onDataLoadedSuccess(ResultSetsUtils<CustomerCollection> result)
					{
						if (result.getResult() == 100)
						{
							ToaskShow.showToast(context, "取消收藏成功", Toast.LENGTH_SHORT);
							if ("book".equals(programType))
							{
								selectImgView.setImageResource(R.drawable.bt_ydxq_shoucang);
							}
							
							else if(type != null && !"".equals(type))
							{
								selectImgView.setImageResource(R.drawable.big_controller_notcollection);
							}
							else
							{
								selectImgView.setImageResource(R.drawable.bt_gbxq_shoucang);
							}
							// 收藏取消后，更新CustomerCollectionId
							setCustomerCollectionId(-1);
							collectionId = -1;
							SharedPreferences sP = context.getSharedPreferences("wltDynamic", 0);
							Editor ed = sP.edit();
							String collection = "collect" + "_" + programId;
							ed.putString(collection, "");
							// Removing the key drops the record written on add for this program.
							ed.remove(collection);
							ed.commit();
						}
						else
						{
							ToaskShow.showToast(context, "取消收藏失败，请稍后重试", Toast.LENGTH_SHORT);
						}
					}
				});
			}
		}
	}

	/**
	 * 添加收藏
	 * 
	 * @param programType
	 *            节目类型
	 * @param programId
	 *            节目Id
	 * @param context
	 */
	public void addCollection(Context context, String programType, int programId,
			OnDataLoadedSuccessListener<CustomerCollection> LoadedListener)
	{
		// The program type and id identify what to collect. is_plus_pv is sent as "false", as in
		// the delete request.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("cls", "Collection_add");
		map.put("programType", programType);
		map.put("programId", programId);
		map.put("is_plus_pv", "false");
		// Requesting the customerCollectionId attribute lets the success callback read the new id
		// from the result set.
		DataLoadAsyncTask<CustomerCollection> task = new DataLoadAsyncTask<CustomerCollection>(context, map, CustomerCollection.class, new String[]
		{ "customerCollectionId" }, LoadedListener);
		task.execute();
	}

	/**
	 * 取消收藏
	 */

	public void deleteCollection(Context context, int customerCollectionIds, OnDataLoadedSuccessListener<CustomerCollection> LoadedListener)
	{
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("cls", "Collection_delete");
		// The server id stored after add is sent here, not the program id.
		map.put("customerCollectionIds", customerCollectionIds);
		map.put("is_plus_pv", "false");

		// No attributes are requested, because the delete callback only reads the result code.
		DataLoadAsyncTask<CustomerCollection> task = new DataLoadAsyncTask<CustomerCollection>(context, map, CustomerCollection.class, null, LoadedListener);
		task.execute();
	}

	public int getCustomerCollectionId()
	{
		return customerCollectionId;
	}

	public void setCustomerCollectionId(int customerCollectionId)
	{
		this.customerCollectionId = customerCollectionId;
	}
}
