/*
 * Opens the share popup for a program once the user is logged in. The first constructor takes the
 * program fields directly. The second reads them from a model object, choosing the cast and the
 * getters by programType. The collected id, name, channel name, channel id and image URL are
 * handed to SharePopupWindow on click. The context is also cast to BaseActivity, so it must be
 * one.
 */
package com.torreren.listeners;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;

import com.torreren.base.activity.BaseActivity;
import com.torreren.pojos.Audio;
import com.torreren.pojos.Book;
import com.torreren.pojos.LiveVideo;
import com.torreren.pojos.Microblog;
import com.torreren.pojos.Video;
import com.torreren.views.SharePopupWindow;

/**
 * 分享按钮的点击监听事件
 * 
 */
public class ShareButtonOnClickListener implements OnClickListener
{
	private Activity context;
	private String programType;
	private String imgUrl;
	private int programId;
	private String programName;
	/**
	 * These defaults remain when a constructor does not set them. The first constructor never
	 * does, and neither does any programType the second constructor does not list.
	 */
	private String channelName = "noChannel";
	private String channelId = "-1";

	/**
	 * @param context
	 *            上下文
	 * @param programType
	 *            节目类型 直播、点播、回看
	 * @param programId
	 *            节目ID
	 * @param programName
	 *            节目名
	 */
	public ShareButtonOnClickListener(Activity context, String programType, int programId, String programName)
	{
		this.context = context;
		this.programType = programType;
		this.programId = programId;
		this.programName = programName;
	}

	/**
	 * The object must be the model class matching programType, otherwise the cast in that branch
	 * throws ClassCastException. For an unlisted type, programId stays 0 and programName and
	 * imgUrl stay null.
	 */
	public ShareButtonOnClickListener(Activity context, String programType, Object object)
	{
		this.context = context;
		this.programType = programType;

		if ("liveVideo".equals(programType) || "liveAudio".equals(programType))
		{
			LiveVideo liveVideo = (LiveVideo) object;
			programId = liveVideo.getLiveVideoId();
			programName = liveVideo.getProgramName();
			imgUrl = liveVideo.getFlagImg();
			// Live programs use their own id as the channel id: a live video with id 12 gives
			// "12". Their channel name stays "noChannel".
			channelId = programId + "";
		}
		else if ("video".equals(programType) || "netVideo".equals(programType))
		{
			Video video = (Video) object;
			programId = video.getVideoId();
			programName = video.getVideoName();
			channelName = video.getChannelName();
			imgUrl = video.getVideoImg();
			channelId = video.getSonType() + "";
		}
		else if ("audio".equals(programType) || "music".equals(programType))
		{
			Audio audio = (Audio) object;
			programId = audio.getAudioId();
			programName = audio.getAudioName();
			channelName = audio.getSonTypeString();
			imgUrl = audio.getAudioImg();
			channelId = audio.getSonType() + "";

		}
		else if ("book".equals(programType))
		{
			Book book = (Book) object;
			programId = book.getBookId();
			programName = book.getBookName();
			// For books, the author takes the channel-name slot and the belong type takes the
			// channel-id slot.
			channelName = book.getAuthor();
			imgUrl = book.getBookImg();
			channelId = book.getBelongType() + "";
		}
		else if ("microblog".equals(programType))
		{
			Microblog mic = (Microblog) object;
			programId = mic.getMicroblogId();
			programName = mic.getMicroblogName();
			// For microblogs, the items name fills the channel-name slot, and the microblog type
			// becomes the channel id.
			channelName = mic.getItemsName();
			imgUrl = mic.getFlagImgBak();
			channelId = mic.getMicroblogType() + "";

		}
	}

	@Override
	public void onClick(View v)
	{
		// 检测登录
		if (((BaseActivity) context).isLogined(true))
		{
			// The popup is centered on the activity's decor view. When the login check fails, the
			// click does nothing further here.
			SharePopupWindow pop = new SharePopupWindow(context, programType, programId, programName, channelName, channelId, imgUrl);
			pop.showAtLocation(context.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
		}

	}

}
