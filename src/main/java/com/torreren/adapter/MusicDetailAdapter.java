/*
 * Reuses the related-audio list rows but fills their time slot with the singer instead.
 */
package com.torreren.adapter;

import android.content.Context;

import com.torreren.pojos.Audio;

/**
 * 音乐详情页的歌曲列表，第二行显示歌手
 */
public class MusicDetailAdapter extends AudioDetailRelAdapter {

	public MusicDetailAdapter(Context context) {
		super(context);
	}

	@Override
	protected String getTime(Audio item) {
		return item.getSinger();
	}
}
