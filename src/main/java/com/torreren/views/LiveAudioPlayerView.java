/*
 * A live audio player strip with a title, play and pause buttons, elapsed time, and favourite and
 * share buttons, which drives LiveAudioVLCPlayService through start intents. setData must be
 * called before play(), since it stores the current program and resets the service's static state.
 * registListeners registers receivers for the service's elapsed-time and status broadcasts and for
 * connectivity changes, and the returned list is later handed to unRegistListers. Losing
 * connectivity pauses playback and swaps the button listeners until connectivity returns.
 */
package com.torreren.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torreren.base.activity.BaseActivity;
import com.torreren.listeners.CollectionButtonOnClickListener;
import com.torreren.listeners.ShareButtonOnClickListener;
import com.torreren.player.LiveAudioVLCPlayService;
import com.torreren.pojos.LiveVideo;
import com.torreren.utils.ToaskShow;
import com.sdwlt.torreren.R;

import java.util.ArrayList;
import java.util.List;

public class LiveAudioPlayerView extends RelativeLayout{
	
	private BaseActivity parent;
	private LayoutInflater inflater;
	private ProgressBar waitingBar;
	private TextView title;
	private ImageView selectiImageView;
	private ImageView shareImageView;
	private TextView releasedTime;
	private ImageView play;
	private ImageView pause;
	private SeekBar progress;
	
	private LiveVideo currLiveAudio;
	
	private String TAG= this.getClass().getSimpleName();
	private long lastClickTime = 0;

	public LiveAudioPlayerView(Context context) {
		super(context);
		initPlayerView();
	}

	public LiveAudioPlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPlayerView();
	}
	
	public LiveAudioPlayerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPlayerView();
	}

	private void initPlayerView() {
		// The view assumes it is inflated inside a BaseActivity; the cast fails for any other
		// context.
		parent = (BaseActivity) getContext();
		this.inflater = LayoutInflater.from(getContext());

		this.removeAllViews();
		LinearLayout child = (LinearLayout) inflater.inflate(R.layout.liveaudio_player, null);
		this.addView(child);
		waitingBar = (ProgressBar) findViewById(R.id.audio_player_waitbar);
		title = (TextView) findViewById(R.id.audio_player_music_name);
		selectiImageView = (ImageView) findViewById(R.id.liveaudio_shoucang);
		shareImageView = (ImageView) findViewById(R.id.liveaudio_fenxiang);
		
		this.releasedTime = (TextView) findViewById(R.id.audio_player_time_released);
		progress = (SeekBar) findViewById(R.id.audio_player_progress);
		Drawable dm = new BitmapDrawable(BitmapFactory.decodeResource(parent.getResources(),
				R.drawable.music_player_seekbar_thumb_icon));
		progress.setThumb(dm);
		progress.setThumbOffset(0);
		
		// With a max of 0 the seek bar shows no progress.
		progress.setMax(0);
		
		play = (ImageView) findViewById(R.id.audio_player_play);
		pause = (ImageView) findViewById(R.id.audio_player_pause);
		// Only one of play and pause is visible at a time; play() and pause() swap them.
		pause.setVisibility(View.INVISIBLE);
		
		play.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				play();
			}
		});
		pause.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pause();
			}
		});
	}
	
	public List<BroadcastReceiver> registListeners(Context context){
		
		Log.i(TAG, "注册监听");
		List<BroadcastReceiver> list=new ArrayList<BroadcastReceiver>();
		
		LiveAudioPlayBroadcastReceiver lapbr=new LiveAudioPlayBroadcastReceiver();
		IntentFilter lapfilter=new IntentFilter(LiveAudioVLCPlayService.liveAudioPlayToChangeReleasedTime);
		context.registerReceiver(lapbr, lapfilter);
		list.add(lapbr);
		
		LiveAudioPlayTip lapt=new LiveAudioPlayTip();
		IntentFilter laptfilter=new IntentFilter(LiveAudioVLCPlayService.liveAudioPlayTip);
		context.registerReceiver(lapt, laptfilter);
		list.add(lapt);
		
		//网络监听
		IntentFilter  ntfilter=new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		BroadcastReceiver ntbr=new NetworkRecever(this);
		parent.registerReceiver(ntbr, ntfilter);
		list.add(ntbr);
		
		// Set after all three receivers are registered; unRegistListers clears it again.
		LiveAudioVLCPlayService.canSendBroadcast=true;
		
		return list;
	}
	
	public void unRegistListers(Context context,List<BroadcastReceiver> list){
		Log.i(TAG, "移除监听");
		// Expects the list returned by registListeners, and unregisters each receiver once.
		for(BroadcastReceiver brr:list){
			context.unregisterReceiver(brr);
		}
		LiveAudioVLCPlayService.canSendBroadcast=false;
	}
	
	public class LiveAudioPlayBroadcastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			int playLong=intent.getIntExtra("playLong", 0);
			// Non-positive values are ignored, leaving the previous time on screen.
			if(playLong>0){
				releasedTime.setText(toTime(playLong));
			}
			
		}
	}
	
	public class LiveAudioPlayTip extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String playTip=intent.getStringExtra("playTip");
			// Only two tips change the UI: the playing tip hides the spinner, and the reset-button
			// tip also shows play again and hides pause. Any other text is ignored.
			if(playTip.length()>0){
				if(playTip.equals("正在播放")){
					waitingBar.setVisibility(View.GONE);
				} else if("还原按钮".equals(playTip)){
					waitingBar.setVisibility(View.GONE);
					play.setVisibility(View.VISIBLE);
					pause.setVisibility(View.INVISIBLE);
				}
			}
		}
	}
	
	/**
	 * Converts milliseconds to a clock string, dropping partial seconds: 125000 gives "02:05", and
	 * 3725000 gives 3725 s, which is 1 h 2 min 5 s, so "01:02:05".
	 */
	private String toTime(int time) {
		time = time / 1000;
		int minutes = time / 60;
		int hours = minutes / 60;
		int seconds = time % 60;
		minutes = minutes % 60;
		if (hours > 0) {
			return String.format("%02d:%02d:%02d", hours, minutes, seconds);
		} else {
			return String.format("%02d:%02d", minutes, seconds);
		}
	}
	
	public void setData(int programId, String programName,int isCollention,Object object) {
		

		title.setText(programName);
		// Resets shared service state for the new program, so the next play() shows the waiting
		// spinner.
		LiveAudioVLCPlayService.playingId=programId;
		LiveAudioVLCPlayService.isPreparing=false;
		LiveAudioVLCPlayService.mLibVLC=null;
		lastClickTime=0;
		// object must be a LiveVideo; it also feeds the favourite and share listeners below, which
		// are replaced on every call.
		currLiveAudio=(LiveVideo) object;
		//为收藏按钮设置监听器
		selectiImageView.setOnClickListener(new CollectionButtonOnClickListener(this.parent,
				isCollention, programId,"liveAudio",selectiImageView,((LiveVideo) object).getProgramName(),null,
				((LiveVideo) object).getFlagImg()));
		//为分享按钮设置监听器
		shareImageView.setOnClickListener(new ShareButtonOnClickListener(this.parent,"liveAudio",(LiveVideo) object));
		
	}
	
	public void play(){
		//检测用户是否登录，用户未登录不能进行播放
		if(parent.isLogined(true) && currLiveAudio!=null && currLiveAudio.getLiveVideoId()!=null){
			lastClickTime=System.currentTimeMillis();
			Intent intent=new Intent(parent, LiveAudioVLCPlayService.class);
			// The command travels both as a top-level extra and inside the bundle with the
			// program, under the key liveAudioView.
			intent.putExtra("play", "playing");
			Bundle bd=new Bundle();
			bd.putSerializable("liveAudio", currLiveAudio);
			bd.putString("play", "playing");
			intent.putExtra("liveAudioView", bd);
			parent.startService(intent);
			play.setVisibility(View.INVISIBLE);
			pause.setVisibility(View.VISIBLE);
			// The spinner is shown only while the service player is missing or still preparing;
			// the playing tip hides it again.
			if(LiveAudioVLCPlayService.mLibVLC==null||LiveAudioVLCPlayService.isPreparing){
				waitingBar.setVisibility(View.VISIBLE);
			}
 		}
		
	}
	
	public void pause(){
		// 正在加载时不允许暂停
		if (LiveAudioVLCPlayService.isPreparing) {
			Log.i(TAG, "正在加载，不允许暂停");
			Toast.makeText(parent, "正在加载，请稍等片刻。", Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent(parent, LiveAudioVLCPlayService.class);
			intent.putExtra("play", "pause");
			Bundle bd = new Bundle();
			bd.putString("play", "pause");
			bd.putSerializable("liveAudio", currLiveAudio);
			intent.putExtra("liveAudioView", bd);
			parent.startService(intent);
			play.setVisibility(View.VISIBLE);
			pause.setVisibility(View.INVISIBLE);
		}
	}
	
	public class NetworkRecever extends BroadcastReceiver{
		
		LiveAudioPlayerView lapv;
		
		public NetworkRecever(LiveAudioPlayerView lapv){
			this.lapv=lapv;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if (TextUtils.equals(intent.getAction(), ConnectivityManager.CONNECTIVITY_ACTION)) {
				// A null or unavailable active network counts as offline.
				if (getActiveNetwork(parent)!=null&&getActiveNetwork(parent).isAvailable()) {
					Log.e(TAG, "111网络可用");
					lapv.netResume();
				} else {
					Log.e(TAG, "网络不可用");
					lapv.netPause();
				}
			}
		}
		
		/**
		 * 获取当前活动的网络信息
		 */
		public NetworkInfo getActiveNetwork(Context ctx) {
			// Returns null when the context or the connectivity service is missing, or when no
			// network is active.
			NetworkInfo aActiveInfo = null;
			if (ctx != null) {
				ConnectivityManager mConnMgr = (ConnectivityManager) ctx
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				if (mConnMgr != null) {
					aActiveInfo = mConnMgr.getActiveNetworkInfo();
				}
			}
			return aActiveInfo;
		}
	}
	
	public void netPause(){
		// 提示用户网络不通。
		ToaskShow.showToast(parent, "网络暂时不可用，请联网后继续观看", Toast.LENGTH_LONG);
		// pause() may be refused while preparing, but the listeners are swapped anyway: play then
		// only repeats the toast, and pause does nothing.
		pause();
		play.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ToaskShow.showToast(parent, "网络暂时不可用，请联网后继续观看", Toast.LENGTH_LONG);
			}
		});
		pause.setOnClickListener(null);
	}
	
	public void netResume(){
		// Restores the same play and pause handlers that initPlayerView installs; playback itself
		// is not restarted.
		play.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				play();
			}
		});
		pause.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pause();
			}
		});
	}

}
