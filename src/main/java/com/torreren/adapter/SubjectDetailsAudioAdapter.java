/*
 * Fills picture rows for audio items with the cover, the name and the column, and hides the third
 * line. Row ids are the audio ids.
 */
package com.torreren.adapter;

import android.content.Context;
import android.view.View;

import com.torreren.pojos.Audio;
import com.torreren.utils.ApplicationHelper;
import com.torreren.utils.Constants;

/**
 * 音频列表（专题详情、搜索结果）：封面、名称、所属栏目
 */
public class SubjectDetailsAudioAdapter extends PictureListAdapter<Audio> {

	public SubjectDetailsAudioAdapter(Context context) {
		super(context);
	}

	@Override
	public long getItemId(int position) {
		return getItem(position).getAudioId().intValue();
	}

	@Override
	protected void setValues(PictureHolder holder, Audio audio) {
		String url = "http://s.media.example/" + audio.getAudioImg();
		ApplicationHelper.loadImage(url, holder.imgview, Constants.DiOptionsTypeOne, Constants.animateFirstListener, 4);
		holder.centerTopContent.setText(audio.getAudioName());
		holder.centerMiddleContent.setText("所属栏目：" + audio.getSonTypeString());
		// PictureListAdapter makes this line visible again before the next setValues, so a
		// recycled row gets it back.
		holder.bottomContent.setVisibility(View.GONE);
	}
}
