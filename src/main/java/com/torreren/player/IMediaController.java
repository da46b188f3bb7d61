/*
 * Declares the contract for an on-screen playback controller: callers attach a player through
 * setMediaPlayer and a view through setAnchorView, then toggle visibility and status hints, while
 * the nested MediaPlayerControl lists the playback calls a controller can make on that player.
 * Separate listener interfaces let other code react to full-screen clicks and to the controller
 * being shown or hidden.
 */
package com.torreren.player;

import android.view.View;

public interface IMediaController {
		
	    boolean isShowing();
	    void show(int timeout);
	    void show();
	    void hide();
	    void setEnabled(boolean enabled);
	    void setAnchorView(View view);
	    void OnSeekComplete();
	    void setFileName(String name);
	    boolean getUserPauseFlag();
	    
	    void setLoadingTip(String loadingTip);
	    void disableProgress(boolean disable);
	    void netError();
	    void netNormal();
	    void setLivePlay(boolean isLivePlay);
	    void setMediaPlayer(MediaPlayerControl player);
	    
	    /**
	     * An interface which defines the functionality required for playback control of a media file
	     */
	    public interface MediaPlayerControl {
	        void start();

	        void pause();

	        long getDuration();

	        long getCurrentPosition();

	        /**
	         * Takes a long, the same type getDuration and getCurrentPosition return, so their
	         * values can be passed back without narrowing.
	         */
	        void seekTo(long pos);

	        boolean isPlaying();

	        int getBufferPercentage();

	        boolean canPause();

	        boolean canSeekBackward();

	        boolean canSeekForward();
	    }

	    /*
	     * To handle full screen button click
	     */
	    public interface OnFullScreenClickListener {
	        public void OnFullScreenClicked(View view);
	    }
	    
		    
	    
	    public interface OnShownListener{
	    	public void onShown();
	    }
	    public interface OnHiddenListener{
	    	public void onHidden();
	    }
		 
}
