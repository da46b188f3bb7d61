package com.torreren.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torreren.base.activity.BaseActivity;
import com.sdwlt.torreren.R;

/**
 * 应用推荐
 */
public class RecomAppsFragment extends BaseFragment {

	private BaseActivity mActivity;

	@Override
	public void onAttach(Activity activity) {
		mActivity = (BaseActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mActivity.setTittle("应用推荐");
		mActivity.getTittleRight().setVisibility(View.GONE);
		return inflater.inflate(R.layout.recom_apps, container, false);
	}
}
