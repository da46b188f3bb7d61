/*
 * Builds one tappable card for each list element and adds all of them as children of this
 * LinearLayout. The type string vod chooses the card layout, the fields shown and the detail
 * fragment opened on a tap. Only the constructor that takes a list fills anything in; setValues
 * relies on the inflater and context that only that constructor sets. findViews and findLiveViews
 * inflate a new card into the shared fields on every loop pass, so each click listener captures
 * its own final element, while the fields always point at the newest card. Each tap casts context
 * to BaseActivity and calls loadFragment with a Bundle that holds the element's id; an
 * unrecognised vod adds no children.
 */
package com.torreren.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torreren.base.activity.BaseActivity;
import com.torreren.fragment.AudioDetailFragment;
import com.torreren.fragment.BookContentFragment;
import com.torreren.fragment.LiveAudioDetailFragment;
import com.torreren.fragment.LiveTVDetailFragment;
import com.torreren.fragment.MicroblogDetailsFragment;
import com.torreren.fragment.MusicDetailFragment;
import com.torreren.fragment.NetVideoDetailFragment;
import com.torreren.fragment.SubjectDetailsFragment;
import com.torreren.fragment.TvDemandDetailsFragment;
import com.torreren.pojos.Audio;
import com.torreren.pojos.Book;
import com.torreren.pojos.LiveVideo;
import com.torreren.pojos.Microblog;
import com.torreren.pojos.Subject;
import com.torreren.pojos.Video;
import com.torreren.utils.ApplicationHelper;
import com.torreren.utils.CommonUtils;
import com.torreren.utils.Constants;
import com.sdwlt.torreren.R;

import java.util.List;

/**
 * E is unchecked: each branch casts elements to the type it expects, so a list whose elements do
 * not match vod fails with ClassCastException.
 */
public class RecommendVideoItem<E> extends LinearLayout {
	private LayoutInflater inflater;
	/**
	 * Set only by the list constructor; it is used for the dip conversion and, cast to
	 * BaseActivity, for opening fragments.
	 */
	private Context context;
	/**
	 * Points at the card most recently inflated by findViews or findLiveViews; each loop pass
	 * overwrites it before the card is added.
	 */
	private RelativeLayout relativeLayout;
	private ImageView mImage;//图片
	private TextView mText;//文字
	private TextView shadowContent;//阴影文字
	private ImageView recommend_liveCon;//直播图片
	public RecommendVideoItem(Context context) {
		super(context);
	}
	
	@SuppressLint("NewApi")
	public RecommendVideoItem(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
	}

	public RecommendVideoItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * context and inflater are assigned before setValues, because it converts dips through context
	 * and inflates every card through inflater.
	 */
	public RecommendVideoItem(Context context,List<E> recommendVideo,String vod) {
		super(context);
		this.context = context;
		inflater = LayoutInflater.from(context);
		setValues(recommendVideo,vod);
	}

	/*
	 * 共用控件
	 */
	private void findViews() {
		// Inflated with a null parent; the loop adds it to this layout with its own LayoutParams.
		relativeLayout = (RelativeLayout) inflater.inflate(R.layout.gridview_item, null);
		mImage = (ImageView)relativeLayout.findViewById(R.id.mImage);
		shadowContent = (TextView)relativeLayout.findViewById(R.id.shadowContent);
		recommend_liveCon = (ImageView)relativeLayout.findViewById(R.id.recommend_liveCon);
		mText = (TextView)relativeLayout.findViewById(R.id.mText);
	}
	/**
	 * Filled only by findLiveViews; it holds the block that is hidden when a live video has
	 * nothing on air.
	 */
	private RelativeLayout liveRelativeLayout;
	
	
	/*
	 * 直播控件
	 */
	private void findLiveViews() {
		relativeLayout = (RelativeLayout) inflater.inflate(R.layout.gridview_live_item, null);
		mImage = (ImageView)relativeLayout.findViewById(R.id.mImage);
		shadowContent = (TextView)relativeLayout.findViewById(R.id.shadowContent);
		recommend_liveCon = (ImageView)relativeLayout.findViewById(R.id.recommend_liveCon);
		mText = (TextView)relativeLayout.findViewById(R.id.mText);
		liveRelativeLayout = (RelativeLayout)relativeLayout.findViewById(R.id.gridview_two_layout);
	}
	//video 点播视频
	//audio 点播音频
	//liveVideo 直播视频
	//liveAudio  直播音频
	@SuppressLint("NewApi")
	public void setValues(List<E> values,String vod) {
		final List<E> listData = values;
		// Right-hand gap in pixels placed after every card except the last, converted from 5 dp by
		// CommonUtils.dip2px.
		int dip2px = CommonUtils.dip2px(context, 5.0F);
		if ("liveVideo".equals(vod)) {
			for (int i = 0; i < listData.size(); i++) {
				final LiveVideo liveVideo = (LiveVideo) listData.get(i);
				findLiveViews();
				if ("1".equals(liveVideo.getShowBroadcast()) && liveVideo.getNowBroadcast()!=null && liveVideo.getNowBroadcast().length()>0) {	//为1且有正在播出的节目时才显示
					this.shadowContent.setVisibility(View.VISIBLE);
					this.shadowContent.setText(liveVideo.getProgramName());
					this.mText.setText(liveVideo.getNowBroadcast());
					// The live badge is shown only in this branch, and only when something is on
					// air.
					recommend_liveCon.setVisibility(View.VISIBLE);
				}else {
					// With nothing on air, the whole live block is hidden and the real name is
					// shown in shadowContent instead of the program name.
					liveRelativeLayout.setVisibility(View.GONE);
					this.shadowContent.setText(liveVideo.getRealName());
				}
				//设置图片
				String url = "http://s.media.example/" + liveVideo.getFlagImg();
				ApplicationHelper.loadImage(url, mImage,Constants.DiOptionsTypeOne, Constants.animateFirstListener,1);
				
				// liveVideo is final and local to this pass, so the listener keeps this element's
				// id rather than the last one in the list; the id is stored under
				// LiveTVDetailFragment.KEY_LIVE_VIDEO_ID.
				relativeLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						LiveTVDetailFragment liveTVDetailFragment = new LiveTVDetailFragment();
						Bundle bundle = new Bundle();
						bundle.putString(LiveTVDetailFragment.KEY_LIVE_VIDEO_ID, ""+liveVideo.getLiveVideoId());
						liveTVDetailFragment.setArguments(bundle);
						((BaseActivity)context).loadFragment(liveTVDetailFragment,true);
					}
				});
				// Live cards fill the strip's height. Every card keeps a 4 px bottom margin, and
				// the last card drops its right gap so no space trails the strip.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.MATCH_PARENT);
				// With three items, indices 0 and 1 get the dip2px gap on their right and index 2
				// gets none.
				if (i == listData.size() - 1) {
					params.setMargins(0, 0, 0, 4);
				}else {
					params.setMargins(0, 0, dip2px, 4);
				}
				addView(relativeLayout,params);
			}
		}else if ("video".equals(vod)){
			// video and netVideo both read Video elements; they differ in the fragment opened and
			// in the Bundle key used for the id.
			for (int i = 0; i < listData.size(); i++) {
				findViews();
				final Video video = (Video) listData.get(i);
				//设置封面
				String url = "http://s.media.example/" + video.getVideoImg();
				ApplicationHelper.loadImage(url, mImage,Constants.DiOptionsTypeOne, Constants.animateFirstListener,2);
				this.shadowContent.setVisibility(View.GONE);
				//隐藏直播标识图片
				recommend_liveCon.setVisibility(View.GONE);
				this.shadowContent.setText(video.getProgramName());
				this.mText.setText(video.getRealName());
				relativeLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						TvDemandDetailsFragment tvDemandDetailsFragment = new TvDemandDetailsFragment();
						Bundle bundle = new Bundle();
						// Ids are turned into strings by concatenating them with an empty string,
						// so a null id becomes the text null instead of throwing.
						bundle.putString("tvDemand_videoId", ""+video.getVideoId());
						tvDemandDetailsFragment.setArguments(bundle);
						((BaseActivity)context).loadFragment(tvDemandDetailsFragment,true);
					}
				});
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
				if (i == listData.size() - 1) {
					params.setMargins(0, 0, 0, 4);
				}else {
					params.setMargins(0, 0, dip2px, 4);
				}
				addView(relativeLayout,params);
			}
		}else if ("liveAudio".equals(vod)) {
			for (int i = 0; i < listData.size(); i++) {
				findViews();
				// liveAudio reuses the LiveVideo type but with the plain card. Only mText and the
				// live badge are set, so shadowContent keeps whatever the layout defines.
				final LiveVideo liveVideo = (LiveVideo) listData.get(i);
				//设置封面
				String url = "http://s.media.example/" + liveVideo.getFlagImg();
				ApplicationHelper.loadImage(url, mImage,Constants.DiOptionsTypeOne, Constants.animateFirstListener,3);
				//隐藏直播标识图片
				recommend_liveCon.setVisibility(View.GONE);
				this.mText.setText(liveVideo.getRealName());
				relativeLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						bundle.putString("liveAudio", ""+liveVideo.getLiveVideoId());
						LiveAudioDetailFragment liveAudioDetailFragment = new LiveAudioDetailFragment();
						liveAudioDetailFragment.setArguments(bundle);
						((BaseActivity)context).loadFragment(liveAudioDetailFragment,true);
					}
				});
				// Like live video, audio-stream cards take MATCH_PARENT height, while the
				// remaining types wrap their content.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.MATCH_PARENT);
				if (i == listData.size() - 1) {
					params.setMargins(0, 0, 0, 4);
				}else {
					params.setMargins(0, 0, dip2px, 4);
				}
				addView(relativeLayout,params);
			}
		}else if("audio".equals(vod)) {
			for (int i = 0; i < listData.size(); i++) {
				findViews();
				final Audio audio = (Audio) listData.get(i);
				//设置封面
				String url = "http://s.media.example/" + audio.getAudioImg();
				ApplicationHelper.loadImage(url, mImage,Constants.DiOptionsTypeOne, Constants.animateFirstListener,4);
				this.shadowContent.setVisibility(View.GONE);
				this.shadowContent.setText(audio.getAudioLong());
				this.mText.setText(audio.getRealName());
				recommend_liveCon.setVisibility(View.GONE);
				relativeLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						// Unlike the other branches, this id is converted with toString, so a null
						// audio id throws when the card is tapped.
						bundle.putString("programId", audio.getAudioId().toString());
						AudioDetailFragment audioDetailFragment = new AudioDetailFragment();
						audioDetailFragment.setArguments(bundle);
						((BaseActivity)context).loadFragment(audioDetailFragment,true);
					}
				});
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
				if (i == listData.size() - 1) {
					params.setMargins(0, 0, 0, 4);
				}else {
					params.setMargins(0, 0, dip2px, 4);
				}
				addView(relativeLayout,params);
			}
		}else if("netVideo".equals(vod)) {
			for (int i = 0; i < listData.size(); i++) {
				findViews();
				final Video netVideo = (Video) listData.get(i);
				//设置封面
				String url = "http://s.media.example/" + netVideo.getVideoImg();
				ApplicationHelper.loadImage(url, mImage,Constants.DiOptionsTypeOne, Constants.animateFirstListener,5);
				this.shadowContent.setVisibility(View.GONE);
				this.shadowContent.setText(netVideo.getProgramName());
				this.mText.setText(netVideo.getRealName());
				recommend_liveCon.setVisibility(View.GONE);
				relativeLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						bundle.putString("videoId", ""+netVideo.getVideoId());
						NetVideoDetailFragment netVideoDetailFragment = new NetVideoDetailFragment();
						netVideoDetailFragment.setArguments(bundle);
						((BaseActivity)context).loadFragment(netVideoDetailFragment,true);
					}
				});
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
				if (i == listData.size() - 1) {
					params.setMargins(0, 0, 0, 4);
				}else {
					params.setMargins(0, 0, dip2px, 4);
				}
				addView(relativeLayout,params);
			}
		}else if("music".equals(vod)) {
			for (int i = 0; i < listData.size(); i++) {
				findViews();
				// music reads the same Audio type as the audio branch but shows programType and
				// audioName, and it opens MusicDetailFragment with the id under the key audioId.
				final Audio audio = (Audio) listData.get(i);
				//设置封面
				String url = "http://s.media.example/" + audio.getAudioImg();
				ApplicationHelper.loadImage(url, mImage,Constants.DiOptionsTypeOne, Constants.animateFirstListener,6);
				this.shadowContent.setVisibility(View.GONE);
				recommend_liveCon.setVisibility(View.GONE);
				this.shadowContent.setText(audio.getProgramType());
				this.mText.setText(audio.getAudioName());
				relativeLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						bundle.putString("audioId", ""+audio.getAudioId());
						MusicDetailFragment audioDetailFragment = new MusicDetailFragment();
						audioDetailFragment.setArguments(bundle);
						audioDetailFragment.setArguments(bundle);
						((BaseActivity)context).loadFragment(audioDetailFragment,true);
					}
				});
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
				if (i == listData.size() - 1) {
					params.setMargins(0, 0, 0, 4);
				}else {
					params.setMargins(0, 0, dip2px, 4);
				}
				addView(relativeLayout,params);
			}
		}else if("microblog".equals(vod)) {
			for (int i = 0; i < listData.size(); i++) {
				findViews();
				final	Microblog microblog = (Microblog) listData.get(i);
				//设置封面
				String url = "http://s.media.example/" + microblog.getFlagImgBak();
				ApplicationHelper.loadImage(url, mImage,Constants.DiOptionsTypeOne, Constants.animateFirstListener,7);
				this.shadowContent.setVisibility(View.GONE);
				recommend_liveCon.setVisibility(View.GONE);
				this.shadowContent.setText(microblog.getMicroblogTypeName());
				this.mText.setText(microblog.getMicroblogName());
				relativeLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						bundle.putString("microblogId", ""+microblog.getMicroblogId());
						MicroblogDetailsFragment microblogDetailsFragment = new MicroblogDetailsFragment();
						microblogDetailsFragment.setArguments(bundle);
						((BaseActivity)context).loadFragment(microblogDetailsFragment,true);
					}
				});
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
				if (i == listData.size() - 1) {
					params.setMargins(0, 0, 0, 4);
				}else {
					params.setMargins(0, 0, dip2px, 4);
				}
				addView(relativeLayout,params);
			}
		}else if("subject".equals(vod)) {
			for (int i = 0; i < listData.size(); i++) {
				findViews();
				final Subject subject = (Subject) listData.get(i);
				//设置封面
				String url = "http://s.media.example/" + subject.getFlagImg();
				ApplicationHelper.loadImage(url, mImage,Constants.DiOptionsTypeOne, Constants.animateFirstListener,8);
				// Maps the subject's content type to a label prefix: video and netVideo share one
				// label, and audio and music share another. An unmatched or null type leaves the
				// prefix empty, so only the suffix is shown.
				String subjectTypeName = subject.getSubjectTypeName(); 
				String videoName = "";
				if ("video".equals(subjectTypeName)||"netVideo".equals(subjectTypeName)) {
					videoName = "视频";
				}else if ("audio".equals(subjectTypeName)||"music".equals(subjectTypeName)) {
					videoName = "音频";
				}else if ("book".equals(subjectTypeName)) {
					videoName = "图书";
				}else if ("microblog".equals(subjectTypeName)) {
					videoName = "微博";
				}
				this.shadowContent.setVisibility(View.GONE);
				recommend_liveCon.setVisibility(View.GONE);
				this.mText.setText(subject.getRecommendName());
				this.shadowContent.setText(videoName+"专题");
				relativeLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						// Along with the id, the subject's name and raw type name are passed, so
						// the detail screen receives the same type string that chose the label
						// above.
						bundle.putString("subjectId", ""+subject.getSubjectId());
						bundle.putString("subjectName", subject.getSubjectName());
						bundle.putString("subjectType", subject.getSubjectTypeName());
						SubjectDetailsFragment subjectDetailsFragment = new SubjectDetailsFragment();
						subjectDetailsFragment.setArguments(bundle);
						((BaseActivity)context).loadFragment(subjectDetailsFragment,true);
					}
				});
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
				if (i == listData.size() - 1) {
					params.setMargins(0, 0, 0, 4);
				}else {
					params.setMargins(0, 0, dip2px, 4);
				}
				addView(relativeLayout,params);
			}
		}else if("book".equals(vod)) {
			for (int i = 0; i < listData.size(); i++) {
				// Books use their own layout and local views that shadow the fields, so findViews
				// is not called and the shared fields keep pointing at earlier cards.
				RelativeLayout relativeLayout = (RelativeLayout) inflater.inflate(R.layout.bookgridview_item, null);
				ImageView mImage = (ImageView)relativeLayout.findViewById(R.id.recommend_bookImage);
				TextView shadowContent = (TextView) relativeLayout.findViewById(R.id.recommend_bookAthor);
				TextView mText = (TextView) relativeLayout.findViewById(R.id.recommend_bookName);
				final Book book = (Book) listData.get(i);
				//设置封面
				String url = "http://s.media.example/" + book.getBookImg();
				// DiOptionsTypeTwo is used only for book covers; every other branch loads with
				// DiOptionsTypeOne.
				ApplicationHelper.loadImage(url, mImage,Constants.DiOptionsTypeTwo, Constants.animateFirstListener,9);
				mText.setText(book.getRealName());
				shadowContent.setText(book.getAuthor());
				shadowContent.setVisibility(View.VISIBLE);
				relativeLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						bundle.putString("bookId", ""+book.getBookId());
						BookContentFragment bookContentFragment = new BookContentFragment();
						bookContentFragment.setArguments(bundle);
						((BaseActivity)context).loadFragment(bookContentFragment,true);
					}
				});
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
				if (i == listData.size() - 1) {
					params.setMargins(0, 0, 0, 4);
				}else {
					params.setMargins(0, 0, dip2px, 4);
				}
				addView(relativeLayout,params);
			}
		}
	}

}
