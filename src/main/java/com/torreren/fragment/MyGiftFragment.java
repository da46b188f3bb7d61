/*
 * Shows the user's gift list in a custom pull-to-refresh list. A title-bar button and a no-content
 * prompt both open a mall page in WeiboActivity. onCreateView inflates once, configures the title
 * bar and list in initUI, and posts a first loadDataList 200 ms later; onResume also calls
 * loadDataList. loadDataList fetches the first 20 gifts into a fresh GiftAdapter, while onMore
 * appends the next page to giftList. The fragment is its own OnPullDownListener; onRefresh is
 * empty, so only pull-up paging triggers loads.
 */
package com.torreren.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.torreren.adapter.GiftAdapter;
import com.torreren.base.activity.BaseActivity;
import com.torreren.netutils.DataLoadAsyncTask;
import com.torreren.player.WeiboActivity;
import com.torreren.pojos.Gift;
import com.torreren.pojos.ResultSetsUtils;
import com.torreren.utils.ApplicationHelper;
import com.torreren.utils.DebugLog;
import com.torreren.utils.ToaskShow;
import com.torreren.views.PullToRefreshListView;
import com.sdwlt.torreren.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyGiftFragment extends BaseFragment implements PullToRefreshListView.OnPullDownListener
{
	private ViewGroup root;
	private PullToRefreshListView mPullView;
	private List<Gift> giftList;
	private GiftAdapter giftAdapter;
	private TextView rightButton;
	private BaseActivity mActivity;
	 /**
	  * Shared by both mall-opening click handlers, so a tap on either within 2 s of the last tap
	  * on either is ignored.
	  */
	 private long lastClickTime=0;
	@Override
    public void onAttach(Activity activity){
		// The cast requires the hosting activity to be a BaseActivity.
		mActivity=(BaseActivity)activity;
		super.onAttach(activity);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// Reuses the cached root on later calls, detaching it from its old parent instead of
		// inflating again.
		if(root==null)
		{
			root=(ViewGroup)inflater.inflate(R.layout.my_gift_list, container, false);
			// The dialog and load run 200 ms later, after initUI below has created mPullView and
			// rightButton, which the callback touches.
			new Handler().postDelayed(new Runnable() 
            {
			    @Override
				public void run() 
				{
			    	mActivity.showLoadingDialog(true);
			        loadDataList();
				}
			}, 200);
			initUI();
		}
		else
			((ViewGroup)root.getParent()).removeAllViews();
		return root;
	}
	@Override
	public void onResume()
    {
		super.onResume();
		// Runs on every resume, so the list is reloaded from the first page each time the fragment
		// returns to the foreground.
		loadDataList();
	}
	
	/*初始化ui控件*/
	private void initUI()
	{
		/*设置标题栏*/
		mActivity.getTitleWidget().setText("我的礼品");
		mActivity.setTittleTextSize(20);
		mActivity.showHeader(true);
		rightButton=mActivity.getHeadRightText();
		// The exchange button starts hidden and is shown only once a load returns at least one
		// gift.
		rightButton.setVisibility(View.GONE);
		rightButton.setText("兑换");
		rightButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// The mall link carries the virtual, customer and platform record IDs from
				// ApplicationHelper as query parameters.
				String url = "http://s.mall.example/wapts/jsp/mallForClient/integralMall_index.jsp?virtualId="+ApplicationHelper.getApplicationHelper().getVirtualID()+"&customerId="+ApplicationHelper.getApplicationHelper().getCustomerId()+"&platformRecordId="+ApplicationHelper.getApplicationHelper().getPlatformRecordId();
                bundle.putString("url", url);
                bundle.putInt("isHideShowInBrowse", View.GONE);
                // Debounce: a tap within 2000 ms of the previous one only moves the timer and
                // opens nothing; taps at 0 s, 1.5 s and 3 s open once, because the third is
                // measured from 1.5 s.
                if(System.currentTimeMillis()-lastClickTime<2000)
                {
                	lastClickTime=System.currentTimeMillis();
                	return;
                }
                else
                	lastClickTime=System.currentTimeMillis();
                intent.putExtras(bundle);
        		intent.setClass(mActivity, WeiboActivity.class);
        		// Started for result with request code 2.
        		startActivityForResult(intent, 2);
			}
		});
		mActivity.getTittleRight().setVisibility(View.GONE);
		mActivity.showMenu(true);
		mActivity.setHideLogo(true);
		giftList=new ArrayList<Gift>();
		mPullView=(PullToRefreshListView)root.findViewById(R.id.myGift_pullListView);
		mPullView.getListView().setDivider(getResources().getDrawable(R.drawable.listfg));
		// The pull-down header is hidden, matching the empty onRefresh.
		mPullView.setHideHeader();
		mPullView.setOnPullDownListener(this);
	}
	
	
	private void loadDataList()
	{
		try
		{
			Map<String,Object> map=new HashMap<String,Object>();
			map.put("cls", "Gift_list");
			// Always the first page: beginNum 0, 20 items, sorted by beginTime descending.
			map.put("beginNum", 0);
			map.put("step", 20);
			map.put("sort", "beginTime");
			map.put("dir", "desc");
			map.put("totalCount", 0);
			final String[] attrString={"isGet","giftName","exchangeTime"};
			DataLoadAsyncTask<Gift> task=new DataLoadAsyncTask<Gift>(mActivity, map, Gift.class, attrString, new DataLoadAsyncTask.OnDataLoadedSuccessListener<Gift>()
			{
				@Override
				public void onDataLoadedSuccess(ResultSetsUtils<Gift> result)
				{
					if(result.getResult()==100)
					{
						if((result.getResultSet()!=null)&&(result.getResultSet().size()>0))
						{
							rightButton.setVisibility(View.VISIBLE);
							// giftList and the new adapter both receive this result set; onMore
							// later adds to giftList and notifies the adapter to show the new
							// rows.
							giftList=result.getResultSet();
							giftAdapter=new GiftAdapter(mActivity);
							giftAdapter.setResultList(result.getResultSet());
							giftAdapter.notifyDataSetChanged();
							mPullView.getListView().setAdapter(giftAdapter);
							// The load-more footer appears only when the total exceeds the 20
							// requested, e.g. total 35 shows it and total 20 hides it.
							if(result.getTotalCount()>20)
								mPullView.setShowFooter();
							else
								mPullView.setHideFooter();
						}
						else
						{
							rightButton.setVisibility(View.GONE);
							doNoContent();
						}
					}
					else
					{
						DebugLog.printError(TAG, "加载数据失败");
					}
				}
			});
			task.execute();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			DebugLog.printError(TAG, "加载数据异常");
		}
		mActivity.showLoadingDialog(false);
	}
	private void doNoContent()
	{
		// Hides the list and shows the no-content panel, whose prompt opens the same mall page
		// under the same shared debounce.
		mPullView.setVisibility(View.GONE);
		root.findViewById(R.id.myGift_noContentPart).setVisibility(View.VISIBLE);
		root.findViewById(R.id.gift_getPrompt).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				String url = "http://s.mall.example/wapts/jsp/mallForClient/integralMall_index.jsp?virtualId="+ApplicationHelper.getApplicationHelper().getVirtualID()+"&customerId="+ApplicationHelper.getApplicationHelper().getCustomerId()+"&platformRecordId="+ApplicationHelper.getApplicationHelper().getPlatformRecordId();
                bundle.putString("url", url);
                bundle.putInt("isHideShowInBrowse", View.GONE);
                if(System.currentTimeMillis()-lastClickTime<2000)
                {
                	lastClickTime=System.currentTimeMillis();
                	return;
                }
                else
                	lastClickTime=System.currentTimeMillis();
                intent.putExtras(bundle);
                intent.setClass(mActivity, WeiboActivity.class);
                startActivityForResult(intent, 2);
			}
		});
	}
	@Override
	public void onRefresh()
	{
	}
	@Override
	public void onMore()
	{
		try
		{
			Map<String,Object> map=new HashMap<String,Object>();
			map.put("cls", "Gift_list");
			// The next page starts after the rows the adapter already holds, e.g. 20 shown gives
			// beginNum 20.
			map.put("beginNum",giftAdapter.getCount());
			map.put("step", 20);
			map.put("sort", "beginTime");
			map.put("dir", "desc");
			map.put("totalCount", 0);
			final String[] attrString={"isGet","giftName","exchangeTime"};
			DataLoadAsyncTask<Gift> task=new DataLoadAsyncTask<Gift>(mActivity, map, Gift.class, attrString, new DataLoadAsyncTask.OnDataLoadedSuccessListener<Gift>()
			{
				@Override
				public void onDataLoadedSuccess(ResultSetsUtils<Gift> result)
				{
					if(result.getResult()==100)
					{
						if((result.getResultSet()!=null)&&(result.getResultSet().size()>0))
						{
							giftList.addAll(result.getResultSet());
							giftAdapter.notifyDataSetChanged();
							mPullView.notifyDidMore();
							// The footer stays while the total exceeds what is held: 20 held plus
							// 15 new against a total of 35 hides it.
							if(result.getTotalCount()>giftList.size())
								mPullView.setShowFooter();
							else
								mPullView.setHideFooter();
						}
					}
					else
					{
						// On a non-100 code the pull state is still reset and a short toast
						// reports the failure.
						mPullView.notifyDidMore();
						ToaskShow.showToast(mActivity, "加载更多数据失败", Toast.LENGTH_SHORT);
						DebugLog.printError(TAG, "加载数据失败");
					}
				}
			});
			task.execute();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			DebugLog.printError(TAG, "加载更多数据异常");
		}
	}
}
