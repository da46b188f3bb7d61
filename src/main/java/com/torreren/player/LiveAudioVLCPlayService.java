/*
 * Plays a live audio stream in the background with LibVLC, driven by start intents that carry a
 * play or pause command and the program item. A play command takes audio focus, then either
 * resumes a paused engine or runs playMusic, which registers a visit with the server, takes the
 * returned stream address and has LibVLC read it under a ten-second timeout. VLC events arrive
 * through AudioServiceEventHandler: playing starts a one-second elapsed-time broadcast, a stop
 * triggers up to three reconnects, and end of stream reports failure. The engine and several flags
 * are static and shared with BaseActivity.isDestroyVLCing, so a new start waits while an earlier
 * stop still runs on its background thread.
 */
package com.torreren.player;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.torreren.base.activity.BaseActivity;
import com.torreren.netutils.CustomerVisitService;
import com.torreren.netutils.DataLoadAsyncTask;
import com.torreren.pojos.CustomerVisit;
import com.torreren.pojos.LiveTvVideoItem;
import com.torreren.pojos.LiveVideo;
import com.torreren.pojos.ResultSetsUtils;
import com.torreren.utils.ToaskShow;

import org.videolan.vlc.EventManager;
import org.videolan.vlc.LibVLC;
import org.videolan.vlc.LibVlcException;
import org.videolan.vlc.WeakHandler;

public class LiveAudioVLCPlayService extends Service implements AudioManager.OnAudioFocusChangeListener {
	
	private String TAG=getClass().getSimpleName();
	/**
	 * Broadcast actions: this one carries the elapsed time under the extra playLong, the next one
	 * carries status text under playTip.
	 */
	public static String liveAudioPlayToChangeReleasedTime="com.torreren.liveAudioPlayBroadcast";
	public static String liveAudioPlayTip="com.torreren.liveAudioPlayTip";
	
	/**
	 * Used both as the bundle key for the LiveVideo and as the program type passed to every visit
	 * call.
	 */
	private final String programTyp="liveAudio";
	/**
	 * Static, so it outlives a single service instance; stopVLC nulls it before the engine has
	 * actually stopped.
	 */
	public static LibVLC mLibVLC;
    public static int playingId=0;
	
	/**
	 * True from playMusic until the playing event arrives; while true, a play command connects
	 * anew instead of resuming.
	 */
	public static Boolean isPreparing = true;
	public static boolean canSendBroadcast=false;				//是否发送广播，防止并发	
	public static boolean isCanPlayAfterFocuse=false;			//是否获得焦点后，进行播放,是在按钮点击时，决定的。而不是播放完成
	
	private int removeVLCEventCount=0;							//移除VLC事件监听的次数

	private static final int CONNECTION_TIME_OUT = 10000;		//10秒算超时

	/**
	 * stopVLC sets this to 3 so the stopped event caused by its own stop does not start a
	 * reconnect.
	 */
	private int rePlayTime=0;									//重新播放的次数
	private int waitTime=0;										//等待次数,等待500ms执行播放的线程启动的次数

	/**
	 * onBind(Intent intent)方法是实现Service的虚方法,因此必须覆写,即使用不到
	 * 
	 * @param intent
	 * @return
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		Log.i(TAG, "onStart");
		// A null intent is ignored; otherwise the bundle, its play string and the item are used
		// without null checks.
		if(intent!=null){
			Bundle bundle=intent.getBundleExtra("liveAudioView");		
			String play=bundle.getString("play");						
			currentVideo=(LiveVideo)bundle.getSerializable(programTyp);	
			Log.e(TAG, "currentAudio :"+currentVideo);
			Log.e(TAG, "currentAudio :"+currentVideo.getLiveVideoId());

			Log.i(TAG, "play："+play);
    		AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    		// Focus is requested for every command, but the result is only checked on the playing
    		// branch.
    		int result = am.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
			if(play.equals("pause") || play.equals("neterror")){			//如果是手动暂停。
				isCanPlayAfterFocuse=false;
				if(mLibVLC!=null){
					if(mLibVLC.isPlaying()){
						playServicePause();
					}
				}else{
					Log.e(TAG, "mLibVLC in null 无法暂停");
				}
			}else if(play.equals("playing")){									//播放
            	if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
        			Log.e(TAG, "不能获得音频焦点");
        			sendPlayTip("还原按钮");
        		}else{
        			isCanPlayAfterFocuse=true;
        			// While a stop is still running, the engine is treated as gone so playMusic is
        			// taken, which then waits for the stop to finish.
        			if(BaseActivity.isDestroyVLCing){
        				mLibVLC=null;
        			}
        			// Resume path: the event handler was removed on pause, so it is added again so
        			// the playing event can restart the elapsed-time ticks.
        			if(mLibVLC!=null&&!isPreparing){															//如果暂停后播放，那么不初始化
    					Log.i(TAG, "添加VLC事件监听");
        				if(mEventManager==null){
        					mEventManager = EventManager.getInstance();
        				}
        				mEventManager.addHandler(mEventHandler);
        				
    					mLibVLC.play();
    					Log.i(TAG, "暂停后播放"); 	
    					new CustomerVisitService<LiveTvVideoItem>().addVisit(this,LiveAudioVLCPlayService.this.programTyp, currentVideo,LiveTvVideoItem.class, new DataLoadAsyncTask.OnDataLoadedSuccessListener<LiveTvVideoItem>() {

    		    			@Override
    		    			public void onDataLoadedSuccess(ResultSetsUtils<LiveTvVideoItem> resultSet) {;

    		    			}
    		    		});
        			}else{
        				Log.i(TAG, "首次播放，需要准备连接");
        				playMusic();
        			}
        		}
			}
		}
	}

	private void playServicePause(){
		mLibVLC.pause();
		// Ticks stop but playLong is kept, so after a resume the broadcast time continues from
		// where it paused.
		handler.removeCallbacks(runnable);
		Log.i(TAG, "暂停更新播放时长");
		new CustomerVisitService<CustomerVisit>().updateVisit(this, LiveAudioVLCPlayService.this.programTyp, playingId, CustomerVisit.class, new DataLoadAsyncTask.OnDataLoadedSuccessListener<CustomerVisit>() {
			@Override
			public void onDataLoadedSuccess(ResultSetsUtils<CustomerVisit> resultSet) {;
			}
		});
		// Resets the retry budget before each new removal attempt.
		removeVLCEventCount=0;
		removeVLcEvent();
	}



	/**
	 * 解决多次移除vlc事件的不确定。有时候第一次取消后，vlc还是能发出事件。
	 */
	private void removeVLcEvent(){
		// The handler is only removed once the engine reports it is not playing; a still-playing
		// engine is checked again after one second.
		if(mLibVLC!=null&&removeVLCEventCount<=5){
			if(!mLibVLC.isPlaying()){
				if(mEventManager!=null){
					//暂停时移除vlc监听
					mEventManager.removeHandler(mEventHandler);
					Log.i(TAG, "移除vlc监听");
				}
			}else{
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						Log.i(TAG, "准备移除vlc监听");
						removeVLcEvent();
						// Incremented after the nested call, so that call sees the old count; with
						// count 0 at the start, the engine is checked seven times before the
						// counter reaches 6 and checks stop.
						removeVLCEventCount++;
					}
				}, 1000);
				
			}
		}
	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "LiveAudioPlayService destroy.");
		// Without an engine, focus is kept and no visit update is sent.
		if(mLibVLC!=null){
			stopVLC();
			AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			am.abandonAudioFocus(this);
			new CustomerVisitService<CustomerVisit>().updateVisit(this, LiveAudioVLCPlayService.this.programTyp, playingId, CustomerVisit.class, new DataLoadAsyncTask.OnDataLoadedSuccessListener<CustomerVisit>() {

				@Override
				public void onDataLoadedSuccess(ResultSetsUtils<CustomerVisit> resultSet) {;

				}
			});
		}else{
			Log.e(TAG, "LiveAudioPlayService destroy,but mLibVLC is null.");
		}
		
		super.onDestroy();
	}
	
	
	private LiveVideo currentVideo;
	
	
	private void playMusic(){
    	//如果正在销毁引擎。那么等待500ms后，再进行播放。
		
		if(BaseActivity.isDestroyVLCing){
			Log.i(TAG, "正在销毁资源，等待500ms后执行播放。当前是："+waitTime);
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					// Each wait is 500 ms and waitTime is not reset here: runs with 0 through 20
					// retry, the 22nd run sees 21, about 11 seconds in, clears the flag itself and
					// runs the timeout handling.
					if(waitTime>20){
						Log.i(TAG, "等待500ms后执行播放,已经超过20次了。不等了");
						BaseActivity.isDestroyVLCing=false;
						playErrorHandler.post(playErrorRunnable);
					}else{
						waitTime++;
						playMusic();
					}
				}
			}, 500);
			
		}else{
			isPreparing=true;																	//播放前的连接，改为true
			Log.i(TAG, "playMusic");													
			
			// If getInstance throws, the fields may stay null and prepareAsyncAndSetListeners then
			// does nothing, leaving no timeout scheduled.
			if(mLibVLC==null||mEventManager==null){
				try {
					mLibVLC=LibVLC.getInstance();
					mEventManager=EventManager.getInstance();
				} catch (LibVlcException e) {
					Log.e(TAG, e.getMessage());
				}
			}
			
			// With playingId 0 only a toast is shown; isPreparing stays true and the button tip is
			// not sent.
			if(playingId==0){
				Log.e(TAG, "播放对象未初始化。");
				ToaskShow.showToast(LiveAudioVLCPlayService.this, "获取播放地址异常，请重试。", Toast.LENGTH_SHORT);
			}else{
				new CustomerVisitService<LiveTvVideoItem>().addVisit(this,LiveAudioVLCPlayService.this.programTyp, currentVideo,LiveTvVideoItem.class, new DataLoadAsyncTask.OnDataLoadedSuccessListener<LiveTvVideoItem>() {

					@Override
					public void onDataLoadedSuccess(ResultSetsUtils<LiveTvVideoItem> resultSet) {

						try{
							//如果返回是100，且播放明细只有1条，那么说明用户有权限播放该文件，且该条楼播放明细就是该播放的明细，播放其中的播放地址。否则记录播放记录的语句可能出错。
					    	if(resultSet.getResult()==100&&resultSet.getResultSet().size()==1){
					    		String playUrl=resultSet.getResultSet().get(0).getRtsp();
					    		Log.i(TAG," 插入播放记录，获取地址播放节目:"+playUrl);
					    		prepareAsyncAndSetListeners(playUrl);
					    	}else{
					    		errorPlay();
					    	}
						}catch(Exception e){
							// Any exception in the callback, for example from a missing result
							// set, shows a toast and resets the button instead of playing.
							Log.e(TAG, "播放错误"+e.getMessage());
							ToaskShow.showToast(LiveAudioVLCPlayService.this, "获取播放地址异常，请重试。", Toast.LENGTH_SHORT);
							sendPlayTip("还原按钮");
						}
							
					}
				});
				
			}
		}
	}
	
	
	private EventManager   			mEventManager;
	private final Handler  			mEventHandler = new AudioServiceEventHandler(this);
	
	
	private void prepareAsyncAndSetListeners(String path) {
		Log.i(TAG,"添加vlc监听");
		// Listener is added before readMedia so the first playing event is not missed.
		if(mEventManager!=null&&mLibVLC!=null){
			//播放前添加vlc监听
			mEventManager.addHandler(mEventHandler);
			
			mLibVLC.readMedia(path, true);
			// Cancelled by okToPlay on success or by rePlayMusic before reconnecting; otherwise
			// playErrorRunnable tears down after 10 seconds.
			playErrorHandler.postDelayed(playErrorRunnable, CONNECTION_TIME_OUT);
			
			sendPlayTip("加载节目...");
			
			// A new stream starts its elapsed time from zero.
			playLong=0;
		}
    }
	
	/**
	 * 用以监听后台播放是否已真正开始，改变界面按钮状态
	 * 
	 */
	private class AudioServiceEventHandler extends WeakHandler<LiveAudioVLCPlayService> {
        public AudioServiceEventHandler(LiveAudioVLCPlayService service) {
            super(service);
        }

        @Override
        public void handleMessage(Message msg) {
           LiveAudioVLCPlayService service = getOwner();
            // The WeakHandler owner may already be collected; then the event is dropped.
            if (service == null) return;
            Log.i(TAG, "event:"+msg.getData().getInt("event"));
            // The event code travels in the message's data bundle under the key event.
            switch (msg.getData().getInt("event")) {
                case EventManager.MediaListItemAdded:	
                    Log.i(TAG, "MediaListItemAdded");
                    break;
                case EventManager.MediaPlayerPlaying:
                    Log.i(TAG, "MediaPlayerPlaying");
                LiveAudioVLCPlayService.this.okToPlay();
                    break;
                case EventManager.MediaPlayerPaused:
                    Log.i(TAG, "MediaPlayerPaused");
                    break;
                case EventManager.MediaPlayerStopped:
                    Log.i(TAG, "MediaPlayerStopped");
                 // Stop events lead to a reconnect, limited by rePlayTime.
                 LiveAudioVLCPlayService.this.rePlayMusic();
                    break;
                case EventManager.MediaPlayerEndReached:
                      Log.i(TAG, "MediaPlayerEndReached");
                      // End of stream counts as a failure and is not retried.
                      errorPlay();
                    break;
            }
            
        }	
    }
	
	private Handler handler = new Handler() {
	};
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Ticking continues only while both hold; otherwise the runnable unschedules itself.
			if(mLibVLC!=null&&canSendBroadcast){
				// Each tick adds one second, so after five ticks the broadcast carries 5000.
				playLong=playLong+1000;
				Intent intent = new Intent(liveAudioPlayToChangeReleasedTime);
				intent.putExtra("playLong", playLong);					
				sendBroadcast(intent);
				handler.postDelayed(this, 1000);
			}else{
				handler.removeCallbacks(this);
			}
		}
	};

	int playLong=0;

	
    private void sendPlayTip(String playTip){
    	Intent intent = new Intent(liveAudioPlayTip);
		intent.putExtra("playTip", playTip);					
		sendBroadcast(intent);
    }
	
	@Override
	public void onAudioFocusChange(int focusChange) {
		switch (focusChange) {   
        // Permanent loss while playing runs the same teardown as onDestroy: stop the engine,
        // abandon focus and update the visit.
        case AudioManager.AUDIOFOCUS_LOSS:   
        	   Log.i(TAG, "监听音频焦点变化：必须停止所有的音频播放");
        	   if(mLibVLC!=null){
        		   if(mLibVLC.isPlaying()){
        			   sendPlayTip("还原按钮");
        			   onDestroy();
        		   }
        	   }
               break;   
        // Transient loss and ducking only log here, so playback is not paused or lowered.
        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:   
        	Log.i(TAG, "监听音频焦点变化：可以保留你的资源");
        	if(mLibVLC!=null){
	    		if(mLibVLC.isPlaying()){

        		}
        	}
               break;   
        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:   
        	Log.i(TAG, "临时性的丢掉了音频焦点，但是你被允许继续以低音量播放");
        	if(mLibVLC!=null){
	        	if(mLibVLC.isPlaying()){
				}
        	}
        	break;
        case AudioManager.AUDIOFOCUS_GAIN:   
        	Log.i(TAG, "监听音频焦点变化：已获得了音频焦点");
        	  if(isCanPlayAfterFocuse){
        		  if(mLibVLC!=null&&!isPreparing){
		        	   if(mLibVLC.isPlaying()){
		        	   }
        		  }
        	  }
               break;   
		default:
			break;
		}   
	}                             


	/**
	 *播放准备好了，自动播放成功，则进行回调 
	 * 
	 */
	private void okToPlay(){
		Log.i(TAG, "okToPlay==========");
		// Clearing this lets the next play command resume instead of reconnecting.
		isPreparing=false;
		sendPlayTip("正在播放");
		// First elapsed-time tick comes one second after playback starts.
		handler.postDelayed(runnable, 1000);
		playErrorHandler.removeCallbacks(playErrorRunnable);
	}

	/**
	 *播放失败 
	 * 
	 */
	private void errorPlay(){
		// Forces the next play command to connect anew.
		isPreparing=true;
		sendPlayTip("还原按钮");
		handler.removeCallbacks(runnable);
		ToaskShow.showToast(this, "播放失败，请重试。", Toast.LENGTH_SHORT);
	}
	private void rePlayMusic(){
		// Reconnects are allowed while rePlayTime is 0, 1 or 2; the fourth stop event is ignored.
		if(rePlayTime<3){
			Log.i(TAG, "重新连接");
			playErrorHandler.removeCallbacks(playErrorRunnable);				//连接超时的再取消，发送Message的，不用重新计时
			playMusic();
			rePlayTime++;
		}else{
			Log.i(TAG, "不重新连接");
		}
		
		
	}

	private void stopVLC() {
		rePlayTime=3;
		// The engine is captured and the static field nulled at once, so other paths stop using it
		// while it shuts down.
		final LibVLC stoppingVLC=mLibVLC;
		if(stoppingVLC!=null){
			BaseActivity.isDestroyVLCing=true;
			mLibVLC=null;
		}
		// stop runs on a separate thread so it does not block the caller.
		new Thread(new Runnable() {
			
			@Override
			public void run() {   
				if(stoppingVLC!=null){
					handler.removeCallbacks(runnable);
					if(mEventManager!=null){
						mEventManager.removeHandler(mEventHandler);
						Log.i(TAG, "移除vlc监听");
					}
					long begin=System.currentTimeMillis();
					stoppingVLC.stop();
					// The shared flag is cleared on handler's thread only after stop returns,
					// which is what ends the waiting in playMusic.
					handler.post(new Runnable() {
						@Override
						public void run() {
							BaseActivity.isDestroyVLCing=false;
						}
					});
					long end=System.currentTimeMillis();
					Log.i(TAG, "stop:"+(end-begin));
					Log.i(TAG, "销毁mLibVLC资源成功");
				}else{
					Log.e(TAG, "stopVLC but mLibVLC is null.");
				}
			}
		}).start();
	}
	
	/**
	 * Connection timeout: stops the engine, resets the UI, gives up focus and closes the visit
	 * record.
	 */
	private Runnable playErrorRunnable=new Runnable(){

		@Override
		public void run() {
			stopVLC();
			errorPlay();
			AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			am.abandonAudioFocus(LiveAudioVLCPlayService.this);
			new CustomerVisitService<CustomerVisit>().updateVisit(LiveAudioVLCPlayService.this, programTyp, playingId, CustomerVisit.class, new DataLoadAsyncTask.OnDataLoadedSuccessListener<CustomerVisit>() {
				
				@Override
				public void onDataLoadedSuccess(ResultSetsUtils<CustomerVisit> resultSet) {
				
				}
			});
		}
		
	};

	private Handler playErrorHandler=new Handler(){
		
	};

}
