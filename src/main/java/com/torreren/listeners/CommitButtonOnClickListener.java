/*
 * Opens the comment screen for one program from the player page. A tap first requires a logged-in
 * user, otherwise it only shows a toast. It then passes programId and programType in a Bundle to a
 * new CustomerCommentFragment and loads that fragment through the activity.
 */
package com.torreren.listeners;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.torreren.base.activity.BaseActivity;
import com.torreren.fragment.CustomerCommentFragment;
import com.torreren.utils.ToaskShow;

/**
 * 播放页面评论项点击事件
 * 
 */
public class CommitButtonOnClickListener implements OnClickListener
{
	private int programId;
	private String programType;
	private BaseActivity mActivity;

	public CommitButtonOnClickListener(BaseActivity mActivity, String programType, int programId)
	{
		this.mActivity = mActivity;
		this.programId = programId;
		this.programType = programType;
	}

	@Override
	public void onClick(View v)
	{
		if(!mActivity.isLogined(true)) // 检测登录，若未登录，则提示用户
		{
			ToaskShow.showToast(mActivity,"未登录用户无法播放，跳到播放页面。", Toast.LENGTH_SHORT);
			return ;
		}
			Bundle bundle = new Bundle();
			// The fragment receives its program only through these two argument keys.
			bundle.putInt("programId", programId);
			bundle.putString("programType", programType);
			CustomerCommentFragment customerCommentFragment = new CustomerCommentFragment();
			customerCommentFragment.setArguments(bundle);
			mActivity.loadFragment(customerCommentFragment, true);
	}
}
