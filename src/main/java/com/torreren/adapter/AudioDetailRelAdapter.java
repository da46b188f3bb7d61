/*
 * Supplies Audio items to the ProgramRelativeAdapter row template: this subclass only picks which
 * fields fill the name and time slots, and reports each row's id from the audio id.
 */
package com.torreren.adapter;

import android.content.Context;

import com.torreren.pojos.Audio;

/**
 * 广播点播详情页的节目列表
 */
public class AudioDetailRelAdapter extends ProgramRelativeAdapter<Audio> {

	public AudioDetailRelAdapter(Context context) {
		super(context);
	}

	@Override
	public long getItemId(int position) {
		return getItem(position).getAudioId().intValue();
	}

	@Override
	protected String getName(Audio item) {
		return item.getAudioName();
	}

	@Override
	protected String getTime(Audio item) {
		return item.getPlayTime();
	}
}
