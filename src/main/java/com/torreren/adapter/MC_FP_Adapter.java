/*
 * Shows music albums as grid cells with an image and the album name. It reuses the shared grid
 * cell layout with its overlay text and live icon hidden, and its data comes as a LinkedList
 * handed straight to the base class.
 */
package com.torreren.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torreren.base.activity.BaseActivity;
import com.torreren.pojos.ProgramType;
import com.torreren.utils.ApplicationHelper;
import com.torreren.utils.Constants;
import com.sdwlt.torreren.R;

import java.util.LinkedList;

/**
 * 音乐首页的专辑表格：图片、专辑名
 */
public class MC_FP_Adapter extends IPullToRefreshListAdapter<ProgramType> {

	public MC_FP_Adapter(BaseActivity context, LinkedList<ProgramType> dataList) {
		super(context);
		setResultList(dataList);
	}

	public void setLaDataList(LinkedList<ProgramType> dataList) {
		setResultList(dataList);
	}

	@Override
	public long getItemId(int position) {
		return getItem(position).getProgramTypeId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new cell is inflated per call, so shadowContent and recommend_liveCon must be hidden
		// every time rather than once per recycled view.
		View view = inflater.inflate(R.layout.gridview_item, null);
		ImageView mImage = (ImageView) view.findViewById(R.id.mImage);
		TextView mText = (TextView) view.findViewById(R.id.mText);
		view.findViewById(R.id.shadowContent).setVisibility(View.GONE);
		view.findViewById(R.id.recommend_liveCon).setVisibility(View.GONE);
		ProgramType music = getItem(position);
		String url = "http://s.media.example/" + music.getFlagImg();
		ApplicationHelper.loadImage(url, mImage, Constants.DiOptionsTypeOne, Constants.animateFirstListener, 6);
		mText.setText(music.getItemsName());
		return view;
	}
}
