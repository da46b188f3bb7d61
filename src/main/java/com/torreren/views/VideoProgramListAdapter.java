/*
 * Lists Video items inside a ProgramListPopupWindow and highlights the row whose video id matches
 * the selected id. Tapping a row dismisses the popup and passes the video to the owning fragment's
 * changeVideo. The fragment type is chosen from programType: "netVideo" casts to
 * NetVideoDetailFragment, "video" to TvDemandDetailsFragment, and any other value only dismisses.
 * Row views are recycled through a VideoViewHolder stored as the view's tag. Item data and the
 * inflater come from IPullToRefreshListAdapter.
 */
package com.torreren.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torreren.adapter.IPullToRefreshListAdapter;
import com.torreren.fragment.BaseFragment;
import com.torreren.fragment.NetVideoDetailFragment;
import com.torreren.fragment.TvDemandDetailsFragment;
import com.torreren.pojos.Video;
import com.sdwlt.torreren.R;

class VideoProgramListAdapter extends IPullToRefreshListAdapter<Video> {

	private ProgramListPopupWindow popWindow;
	private Context mContext;
	/**
	 * Stays -1 until setSelect is called; only a video whose id equals this value gets the
	 * highlight background.
	 */
	private int selectedVideoId = -1;
	private String programType;
	private BaseFragment nowFragment;

	/**
	 * Only stores the id; rows show the change the next time getView binds them.
	 */
	public void setSelect(int videoId) {
		selectedVideoId = videoId;
	}

	/**
	 * nowFragment must be the fragment class that matches type, or the cast in the click handler
	 * throws ClassCastException.
	 */
	public VideoProgramListAdapter(Context context, ProgramListPopupWindow programWindow, String type, BaseFragment nowFragment) {
		super(context);
		mContext = context;
		popWindow = programWindow;
		programType = type;
		this.nowFragment = nowFragment;
	}

	@Override
	public long getItemId(int position) {
		Video videoBase = getItem(position);
		// The row id is the video's own id, not its position.
		return (long) videoBase.getVideoId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		VideoViewHolder videoViewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.program_relative_list_item_in_player, null);
			videoViewHolder = new VideoViewHolder();
			videoViewHolder.videoContainer = (RelativeLayout) convertView.findViewById(R.id.program_relative_item_in_player_container);
			videoViewHolder.videoTime = (TextView) convertView.findViewById(R.id.videoUpdateDate);
			videoViewHolder.videoName = (TextView) convertView.findViewById(R.id.videoName);
			convertView.setTag(videoViewHolder);
		} else {
			// For a recycled row, the saved holder is used instead of looking the views up again.
			videoViewHolder = (VideoViewHolder) convertView.getTag();
		}

		final Video video = getItem(position);
		videoViewHolder.videoName.setText(video.getVideoName());
		videoViewHolder.videoTime.setText(video.getPlayTime());
		// Both branches set a background, so a recycled row never keeps the highlight from the
		// video it showed before.
		if (selectedVideoId == video.getVideoId()) {
			videoViewHolder.videoContainer.setBackgroundResource(R.drawable.highlight);
		} else {
			videoViewHolder.videoContainer.setBackgroundResource(R.drawable.comm);
		}
		// A new listener is attached on every bind so that it captures this position's video
		// rather than the one the recycled row held before.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// The popup is dismissed first, so it closes for every programType, including ones
				// with no matching branch.
				popWindow.dismiss();
				if ("netVideo".equals(programType)) {
					((NetVideoDetailFragment) nowFragment).changeVideo(video);
				} else if ("video".equals(programType)) {
					((TvDemandDetailsFragment) nowFragment).changeVideo(video);
				}
			}
		});
		return convertView;
	}

	public final class VideoViewHolder {
		public TextView videoName;
		public TextView videoTime;
		public RelativeLayout videoContainer;
	}

}
