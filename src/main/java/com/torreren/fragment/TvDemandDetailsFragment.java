/*
 * Shows one on-demand TV video with a small embedded player, a list of related videos and a
 * comments tab, and handles switching to and from landscape full screen. onCreateView reads a
 * video id or program id from the arguments, then loads the video's details asynchronously. The
 * details decide whether the related list is fetched per month (a month strip feeds
 * setProgramListValue) or for the whole program. Each list load merges into playList, which
 * vlc_before, vlc_next, getNext and changeVideo walk to pick the next video. Every switch sets
 * videoId, reloads details through afterLoginViewLoadedSuccessListener (which replaces video), and
 * re-installs the collection button listener.
 */
package com.torreren.fragment;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.torreren.adapter.TvDemandMounthAdapter;
import com.torreren.adapter.TvDemandRelAdapter;
import com.torreren.base.activity.BaseActivity;
import com.torreren.listeners.CollectionButtonOnClickListener;
import com.torreren.listeners.ShareButtonOnClickListener;
import com.torreren.netutils.CustomerVisitService;
import com.torreren.netutils.DataLoadAsyncTask;
import com.torreren.netutils.DataLoadAsyncTask.OnDataLoadedSuccessListener;
import com.torreren.netutils.SqliteBufferUtil;
import com.torreren.netutils.SqliteBufferUtil.ISqliteLoadedListener;
import com.torreren.player.VLCVideoView;
import com.torreren.player.VLCVideoView.AfterVideoCompleteListener;
import com.torreren.player.VideoBigMediaController;
import com.torreren.player.VideoSmallMediaController;
import com.torreren.pojos.CustomerVisit;
import com.torreren.pojos.ResultSetsUtils;
import com.torreren.pojos.Video;
import com.torreren.utils.DebugLog;
import com.torreren.utils.ToaskShow;
import com.torreren.views.CommentView;
import com.torreren.views.CommentView.CallBack;
import com.torreren.views.CustomerCommentPopupWindow;
import com.torreren.views.GrapeGridView;
import com.torreren.views.PullToRefreshListView;
import com.sdwlt.torreren.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TvDemandDetailsFragment extends BaseFragment {
    /**
     * Argument keys; onCreateView reads the same two literal strings, so a change here must also
     * be made there.
     */
    public static final String KEY_PROGRAMTYPE_ID = "programTypeId";
    public static final String KEY_VIDEO_ID = "tvDemand_videoId";
    /**
     * Rebuilt each time video details or list data arrive; onConfigurationChanged reads its
     * collection id on entering landscape and writes it back on returning to portrait.
     */
    CollectionButtonOnClickListener collection;

    private ImageView collectionView;

    private CommentView commentView;

    /**
     * 0 while the related-video list is shown, 1 while the comment view is shown; the tab click
     * handlers skip work when the tab is already current.
     */
    private int currentTab;

    /**
     * Holds -1 when the video has no collection record; any other value is shown with the
     * "collected" icon.
     */
    private int customerCollectionId;

    private BaseActivity mActivity;

    /**
     * Captured just before the container is stretched to full screen and used to restore its
     * portrait size.
     */
    private int mHeightBeforeFullScreen;

    private HorizontalScrollView mScrollView;

    private int mWidthBeforeFullScreen;

    private TvDemandMounthAdapter mounthAdapter;

    private GrapeGridView mounthGridView;

    private ImageView playButton;

    /**
     * Ordered queue used for previous/next and auto-play; setPlayList adds newly loaded videos at
     * the front and getNext rotates a finished video to the back.
     */
    private List<Video> playList;

    /**
     * The month currently selected in the month strip; sent as the demandPeriod filter, used as
     * the cache "mark" key and stamped on each loaded video by setVideoMark.
     */
    private String playTime;

    private VLCVideoView player;

    private RelativeLayout playerContainer;

    private String programId;

    private PullToRefreshListView relPullListView;

    private ViewGroup root;

    private SqliteBufferUtil<Video> sqliteUtil;

    private TextView title;

    private Video video;

    private String videoId;

    /**
     * Kept as a string because every check compares it with "1"; "1" selects the month-based list
     * query and shows the month strip.
     */
    private String isMounth = "0";

    /**
     * Set only in onConfigurationChanged; decides which media controller a video switch installs
     * and how the back key behaves.
     */
    private boolean isFullScreen = false;

    /**
     * Id of the video last handed to the player; prePlay compares it with videoId so pressing play
     * or full screen on the video already playing does not restart it.
     */
    private String currentPlayedVideoId = "-1";

    // 登录前第一次打开页面加载视频时的监听器
    OnDataLoadedSuccessListener<Video> firstViewLoadedSuccessListener = new OnDataLoadedSuccessListener<Video>() {
        public void onDataLoadedSuccess(
                ResultSetsUtils<Video> result) {
            if (100 == result.getResult()) {
                if (result.getResultSet() != null && result.getResultSet().size() > 0) {
                    if (isAlive) {
                        video = result.getResultSet().get(0);
                        isMounth = String.valueOf(video.getIsMounth());
                        programId = video.getProgram() + "";
                        if(video.getCustomerCollectionId() == null){
                            customerCollectionId = -1;
                        }
                        else{
                            customerCollectionId = video.getCustomerCollectionId();
                        }
                        mActivity.setTittle(video.getVideoName());
                        if ("1".equals(isMounth)) {
                            setMounthListValue();
                        } else {
                            setProgramListValue();
                        }
                    }
                } else {
                    DebugLog.printDebug(TAG, "根据id获得电视点播信息为空。");
                }
            }
        }
    };
    // 登录后加载视频时的监听器
    OnDataLoadedSuccessListener<Video> afterLoginViewLoadedSuccessListener = new OnDataLoadedSuccessListener<Video>() {
        // Used after every video switch: refreshes the current video and collection state from the
        // server, sets the collected or not-collected icon, and rebuilds the collection click
        // listener and the other listeners for the new video.
        public void onDataLoadedSuccess(
                ResultSetsUtils<Video> result) {
            if (100 == result.getResult()) {
                if (result.getResultSet() != null && result.getResultSet().size() > 0) {
                    video = result.getResultSet().get(0);
                    isMounth = String.valueOf(video.getIsMounth());
                    programId = video.getProgram() + "";
                    if(video.getCustomerCollectionId() == null){
                        customerCollectionId = -1;
                    }
                    else{
                        customerCollectionId = video.getCustomerCollectionId();
                    }
                    mActivity.setTittle(video.getVideoName());
                    if (-1 != customerCollectionId) {
                        collectionView
                                .setImageResource(R.drawable.bt_gbxq_yishoucang);
                    } else {
                        collectionView
                                .setImageResource(R.drawable.bt_gbxq_shoucang);
                    }
                    // The listener is built with the videoId string parsed as an int, so videoId
                    // must hold a numeric id here.
                    collection = new CollectionButtonOnClickListener(mActivity,
                            customerCollectionId, Integer.parseInt(videoId),
                            "video", collectionView, video.getVideoName(),
                            video.getProgramName(), video.getVideoImg());
                    collectionView.setOnClickListener(collection);
                    setListener();
                } else {
                    DebugLog.printDebug(TAG, "根据id获得电视点播信息为空。");
                }
            }
        }
    };

    public void onAttach(final Activity activity) {
        // The host activity is cast to BaseActivity; the rest of the fragment relies on its title,
        // menu, loading dialog and login helpers.
        mActivity = (BaseActivity) activity;

        super.onAttach(activity);
    }

    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, final Bundle savedInstanceState) {
        // The root view is kept across onCreateView calls. On the first call it is inflated and
        // the data is loaded; on later calls it is detached from its old parent, because a view
        // can have only one parent, and the video details are reloaded with the after-login
        // listener.
        if (root == null) {
            root = (ViewGroup) inflater.inflate(R.layout.tvdemanddetails,
                    container, false);
            sqliteUtil = new SqliteBufferUtil<Video>(mActivity);
            // getArguments() must be set; a fragment created without arguments fails here.
            programId = getArguments().getString("programTypeId");
            videoId = getArguments().getString("tvDemand_videoId");
            // refreshUI finds collectionView in the activity, and the load listeners later set its
            // icon and click listener, so it runs before any load starts.
            refreshUI();
            findViews();
            // With a video id the details decide which list to load; without one the month list is
            // requested first and it in turn loads the program list.
            if (videoId != null) {// 第一次打开页面
                loadVideoView(firstViewLoadedSuccessListener);
            } else {// 加载多个列表页面返回后
                setMounthListValue();
            }
        } else {
            ((ViewGroup) root.getParent()).removeAllViews();
            refreshUI();
            loadVideoView(afterLoginViewLoadedSuccessListener);

        }
        return root;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Playback is paused while the fragment is not visible, and the collection button, which
        // lives in the activity's title bar, is hidden so other screens do not show it.
        if (player.isPlaying()) {
            player.pause();
        }
        collectionView.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Playback resumes only when no comment popup instance exists, so a video paused for
        // commenting stays paused.
        if (player != null && CustomerCommentPopupWindow.getCcpInstatnce() == null) {
            player.start();
        }
        collectionView.setVisibility(View.VISIBLE);
        // If the activity is still in landscape on resume, the full-screen flag is cleared and the
        // title bar is shown again.
        if (mActivity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            mActivity.getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            mActivity.setHideTitleBar(false);
            mActivity.showMenu(false);
        }

    }

    @Override
    public void onDestroy() {
        // Undoes the shared title-bar changes: the collection button is hidden and the title text
        // goes back from 16 to 20.
        collectionView.setVisibility(View.GONE);
        title.setTextSize(20);
        player.release();
        super.onDestroy();
    }

    private void findViews() {
        relPullListView = (PullToRefreshListView) root
                .findViewById(R.id.tvDemadnPullList);

        // No divider, a transparent cache colour hint and no scrolling cache for the related-video
        // list.
        relPullListView.getListView().setDivider(null);
        relPullListView.getListView().setCacheColorHint(0);
        relPullListView.getListView().setScrollingCacheEnabled(false);

        // 月份列表
        mScrollView = (HorizontalScrollView) root
                .findViewById(R.id.tvDemand_mScrollView);
        mounthGridView = (GrapeGridView) root
                .findViewById(R.id.tvDemand_mGridView);
        // A transparent selector stops the month grid from drawing its own highlight.
        mounthGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mScrollView.setHorizontalScrollBarEnabled(false);
        playerContainer = (RelativeLayout) root
                .findViewById(R.id.tvdemand_container);
        player = (VLCVideoView) root.findViewById(R.id.tvDemand_smallplayer);
        // The player starts with the small (portrait) controller; full-screen switches replace it
        // with a big controller.
        VideoSmallMediaController mouthController = new VideoSmallMediaController(
                mActivity, this, "video");
        player.setIMediaController(mouthController);

        // The title view belongs to the activity layout, not to root, so its shrunken size
        // persists until onDestroy resets it.
        title = (TextView) mActivity.findViewById(R.id.title_text);
        title.setTextSize(16);

    }


    // 滚动播放
    private void prePlay() {
        // Restarts the player only when videoId differs from the video already playing. When the
        // video ends, getNext is called with the video that was current when playback began.
        if (!currentPlayedVideoId.equals(videoId)) {
            currentPlayedVideoId = videoId;
            player.pause();
            player.setDataAndPlay("video", Video.class, video,
                    new AfterVideoCompleteListener() {
                        public void afterVideoComplete(int museumId) {
                            getNext(video);
                        }
                    });
        }
    }

    /**
     * Adjusts the activity's shared chrome for this screen: hides the menu and logo, hides the
     * right-hand title control, sets the title size and shows the collection button.
     */
    public void refreshUI() {
        mActivity.showMenu(false);
        mActivity.setHideLogo(true);
        mActivity.getTittleRight().setVisibility(View.GONE);
        mActivity.setTittleTextSize(20);
        collectionView = (ImageView) mActivity
                .findViewById(R.id.video_collection);
        collectionView.setVisibility(View.VISIBLE);
    }

    /**
     * Requests one video record by videoId with the listed attributes on a background task. The
     * given listener decides what happens with the result; an exception while building or starting
     * the task is only logged.
     */
    private void loadVideoView(
            OnDataLoadedSuccessListener<Video> videoViewLoaded) {
        try {
            Map<String, Object> filters = new HashMap<String, Object>();
            filters.put("cls", "Video_view");
            filters.put("videoId", videoId);
            String[] attrStrings = { "videoId", "videoName", "playTime",
                    "videoImg", "videoUrl", "videoLong", "customerCollectionId",
                    "program", "programName", "channel", "channelName",
                    "isMounth", "businessType" };

            // 组装加载数据的线程
            DataLoadAsyncTask<Video> loadViewTask = new DataLoadAsyncTask<Video>(
                    mActivity, filters, Video.class, attrStrings,
                    "TvDemandDetailsActivity", videoViewLoaded);
            // 执行加载线程
            loadViewTask.execute();
        } catch (Exception e) {
            DebugLog.printDebug(TAG, "加载电视点播详情页异常。" + e.getMessage());
        }
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // In full screen the back key returns true and only requests portrait; the portrait branch
        // of onConfigurationChanged restores the small layout. Outside full screen, and for every
        // other key, the base class decides.
        boolean bool = true;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!isFullScreen) {
                bool = super.onKeyDown(keyCode, event);
            } else {
                mActivity.setRequestedOrientation(
                        ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } else {
            bool = super.onKeyDown(keyCode, event);
        }

        return bool;
    }

    private void setProgramListValue() {
        // The loading dialog shown here is hidden in both dataLoaded callbacks below.
        mActivity.showLoadingDialog(true,
                root.findViewById(R.id.tvDemand_content));
        try {
            // attrStrings are the fields requested from the server, while columns are the fields
            // of the local cache table; "mark" has no server attribute and holds the month a row
            // was loaded for.
            String[] attrStrings = { "videoId", "videoName", "videoImg",
                    "channel", "programName", "customerCollectionId",
                    "playTime", "program" };
            String[] columns = { "videoId", "videoName", "videoImg", "channel",
                    "programName", "playTime", "program", "mark" };

            final TvDemandRelAdapter adapter = new TvDemandRelAdapter(
                    mActivity);

            // Looked up on each list load; its click listener is set only after data arrives, so
            // the play button does nothing until the list has loaded.
            playButton = (ImageView) root
                    .findViewById(R.id.td_top_control_play);

            // 是否按月份加载列表
            if ("1".equals(isMounth)) {
                Map<String, Object> filters = new HashMap<String, Object>();
                filters.put("cls", "Video_queryDetailListByTime");
                filters.put("programId", programId);
                filters.put("status", "publish");
                // First page only: 20 rows starting at 0, newest playTime first.
                filters.put("totalCount", 0);
                filters.put("beginNum", 0);
                filters.put("step", 20);
                filters.put("sort", "playTime");
                filters.put("dir", "desc");
                filters.put("demandPeriod", playTime);

                // Attached before loading because the callback takes its fallback video from
                // adapter.viewList.
                relPullListView.getListView().setAdapter(adapter);
                sqliteUtil
                        .loadNormalAndShowListView(
                                relPullListView,
                                "暂时还没有内容",
                                filters,
                                Video.class,
                                attrStrings,
                                "TvDemandTable",
                                columns,
                                new String[] { "program", "mark" },
                                new String[] { programId + "", playTime },
                                new ISqliteLoadedListener<Video>() {
                                    @Override
                                    public void dataLoaded(
                                            final ResultSetsUtils<Video> resultSetsUtils) {
                                        // 加载完数据之后隐藏掉加载中的进度条
                                        mActivity
                                                .showLoadingDialog(
                                                        false,
                                                        root.findViewById(R.id.tvDemand_content));
                                        if (resultSetsUtils.getResult() == 100
                                                && resultSetsUtils
                                                .getResultSet() != null
                                                && resultSetsUtils
                                                .getResultSet()
                                                .size() > 0) {
                                            // New rows are merged into the play queue before the
                                            // current video is chosen.
                                            setPlayList(resultSetsUtils
                                                    .getResultSet());
                                            // A video picked earlier stays current; only when none
                                            // is set does the first row of the list become
                                            // current, and only if the adapter holds rows.
                                            if (video == null) {
                                                if (adapter.viewList
                                                        .size() > 0) {
                                                    video = adapter.viewList
                                                            .get(0);
                                                }
                                            }

                                            if (video != null) {
                                                videoId = video
                                                        .getVideoId()
                                                        + "";
                                                if(video.getCustomerCollectionId() == null){
                                                    customerCollectionId = -1;
                                                }
                                                else{
                                                    customerCollectionId = video.getCustomerCollectionId();
                                                }
                                                mActivity
                                                        .setTittle(video
                                                                .getVideoName());
                                                // Only the collected icon is set here; a video with
                                                // no collection record keeps whatever icon was
                                                // showing.
                                                if (-1 != customerCollectionId) {
                                                    collectionView
                                                            .setImageResource(R.drawable.bt_gbxq_yishoucang);
                                                }
                                                // 设置点击事件
                                                setListener();
                                                // Stamps the selected month on the loaded rows so
                                                // they match the cache's mark key.
                                                setVideoMark(resultSetsUtils
                                                        .getResultSet());
                                                // Highlights the row whose id equals videoId in the
                                                // related list.
                                                onFocuse();
                                                // Play starts only for a logged-in user;
                                                // isLogined(true) is called on every click.
                                                playButton
                                                        .setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(
                                                                    final View v) {
                                                                if (mActivity
                                                                        .isLogined(true)) {
                                                                    prePlay();
                                                                }
                                                            }
                                                        });
                                                // Hides the pull-to-refresh header once the data has
                                                // been shown.
                                                relPullListView
                                                        .setHideHeader();
                                            }
                                        }
                                    }
                                });
            } else {
                // Program mode lists all published videos of the program, cached under the program
                // key alone.
                Map<String, Object> filters = new HashMap<String, Object>();
                filters.put("cls", "Video_list");
                filters.put("program", programId);
                filters.put("status", "publish");
                filters.put("totalCount", 0);
                filters.put("beginNum", 0);
                filters.put("step", 20);
                filters.put("sort", "playTime");
                filters.put("dir", "desc");


                relPullListView.getListView().setAdapter(adapter); // 加载列表之前就提前把adapter设置好
                sqliteUtil
                        .loadNormalAndShowListView(
                                relPullListView,
                                "暂时还没有内容",
                                filters,
                                Video.class,
                                attrStrings,
                                "TvDemandTable",
                                columns,
                                new String[] { "program" },
                                new String[] { programId + "" },
                                new ISqliteLoadedListener<Video>() {
                                    @Override
                                    public void dataLoaded(
                                            final ResultSetsUtils<Video> resultSetsUtils) {
                                        // 加载完数据之后隐藏掉加载中的进度条
                                        mActivity
                                                .showLoadingDialog(
                                                        false,
                                                        root.findViewById(R.id.tvDemand_content));
                                        if (resultSetsUtils.getResult() == 100
                                                && resultSetsUtils
                                                .getResultSet() != null
                                                && resultSetsUtils
                                                .getResultSet()
                                                .size() > 0) {
                                            setPlayList(resultSetsUtils
                                                    .getResultSet());
                                            // With no current video, the first row of the adapter
                                            // becomes current.
                                            if (video == null) {
                                                video = adapter.viewList
                                                        .get(0);
                                            }
                                            videoId = video.getVideoId()
                                                    + "";
                                            if(video.getCustomerCollectionId() == null){
                                                customerCollectionId = -1;
                                            }
                                            else{
                                                customerCollectionId = video.getCustomerCollectionId();
                                            }
                                            if (-1 != customerCollectionId) {
                                                collectionView
                                                        .setImageResource(R.drawable.bt_gbxq_yishoucang);
                                            }
                                            mActivity.setTittle(video
                                                    .getVideoName());
                                            // 设置点击事件
                                            setListener();
                                            onFocuse();
                                            setVideoMark(resultSetsUtils
                                                    .getResultSet());
                                            playButton
                                                    .setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(
                                                                final View v) {
                                                            if (mActivity
                                                                    .isLogined(true)) {
                                                                prePlay();
                                                            }
                                                        }
                                                    });
                                            relPullListView.setHideHeader();
                                        }
                                    }
                                });
            }
        } catch (Exception ex) {
            DebugLog.printDebug(TAG, "加载节目列表数据失败" + ex.getMessage());
        }
    }

    /**
     * Every video in the list gets playTime as its mark, but only when a non-empty month is
     * selected; otherwise the list is left unchanged.
     */
    private void setVideoMark(final List<Video> videoList) {
        if(videoList != null && videoList.size() > 0) {
            for (Video video : videoList) {
                if (playTime != null && !"".equals(playTime)) {
                    video.setMark(playTime);
                }
            }
        }
    }

    /**
     * Fetches the program's available months. With a result code of 100 the program list is always
     * loaded afterwards; when months exist, the first becomes playTime, month mode is switched on
     * and a single-row month strip is built before that load.
     */
    private void setMounthListValue() {
        try {
            Map<String, Object> filters = new HashMap<String, Object>();
            filters.put("cls", "Video_timeList");
            filters.put("programId", programId);
            String[] attrStrings = { "playTime" };

            // 组装加载数据的线程
            DataLoadAsyncTask<Video> loadViewTask = new DataLoadAsyncTask<Video>(
                    mActivity, filters, Video.class, attrStrings,
                    "TvDemandDetailsActivity",
                    new OnDataLoadedSuccessListener<Video>() {
                        public void onDataLoadedSuccess(
                                ResultSetsUtils<Video> result) {
                            if (100 == result.getResult()) {
                                if (result.getResultSet() != null
                                        && result.getResultSet().size() > 0) {
                                    List<Video> tempList = result.getResultSet();
                                    isMounth = "1";
                                    playTime = tempList.get(0).getPlayTime();
                                    mounthAdapter = new TvDemandMounthAdapter(
                                            mActivity);
                                    mounthAdapter.setResultList(tempList);
                                    mounthGridView.setAdapter(mounthAdapter);

                                    // One column per month keeps every month on a single row
                                    // inside the horizontal scroll view.
                                    mounthGridView.setNumColumns(tempList
                                            .size());
                                    float density = mActivity.getResources()
                                            .getDisplayMetrics().density;

                                    // The item width scales with screen density but the spacing is
                                    // raw pixels. For example, at density 2.0 each item is 224 px;
                                    // with 5 months the grid is 5 × (224 + 10) = 1170 px wide.
                                    int itemWidth = (int) (112 * density);
                                    int itemSpace = 10;
                                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                            tempList.size()
                                                    * (itemWidth + itemSpace),
                                            LinearLayout.LayoutParams.WRAP_CONTENT);
                                    mounthGridView.setLayoutParams(params);
                                    mounthGridView.setColumnWidth(itemWidth);
                                    mounthGridView.setHorizontalSpacing(itemSpace);

                                    mounthGridView
                                            .setOnItemClickListener(new OnItemClickListener() {

                                                @Override
                                                public void onItemClick(
                                                        AdapterView<?> parent,
                                                        View view, int position,
                                                        long id) {
                                                    // Selecting a month makes it playTime, moves the
                                                    // highlight to it, hides the list footer and reloads
                                                    // the list for that month.
                                                    Video video = (Video) parent
                                                            .getItemAtPosition(position);
                                                    playTime = video
                                                            .getPlayTime();
                                                    mounthAdapter.setForcused(position);
                                                    mounthAdapter
                                                            .notifyDataSetChanged();
                                                    relPullListView.setHideFooter();
                                                    setProgramListValue();
                                                }
                                            });
                                    // The month strip is shown only when at least one month was
                                    // returned.
                                    mScrollView.setVisibility(View.VISIBLE);

                                }
                                setProgramListValue();
                            }
                        }
                    });
            // 执行加载线程
            loadViewTask.execute();
        } catch (Exception e) {
            DebugLog.printDebug(TAG, "加载电视点播详情页异常。" + e.getMessage());
        }
    }

    /**
     * The first list is adopted as is. Later lists add only ids not yet queued, walking from the
     * end and inserting at the front so their own order is kept. For example, queue [C, D] plus
     * list [A, B, C] becomes [A, B, C, D].
     */
    private void setPlayList(List<Video> list) {
        if (playList == null) {
            playList = list;
        } else {
            for (int i = list.size() - 1; i >= 0; i--) {
                Video v = list.get(i);
                boolean bool = true;
                for (Video video : playList) {
                    if (video.getVideoId().intValue() == v.getVideoId().intValue()) {
                        bool = false;
                        break;
                    }
                }
                if (bool) {
                    playList.add(0, v);
                }
            }
        }
    }

    /**
     * Replaces the queue outright, with no merging.
     */
    public void reSetPlayList(List<Video> list) {
        playList = list;
    }

    /**
     * Finds the current video in the queue and plays the entry before it. If the current video is
     * first, or not found (index stays 0), nothing happens. The video field itself is replaced
     * later, when loadVideoView's listener receives the new details.
     */
    public void vlc_before() {
        if (playList == null) {
            playList = new ArrayList<Video>();
            playList.add(video);
        }

        int index = 0;
        for (int j = 0; j < playList.size(); j++) {
            Video indexVideo = playList.get(j);
            if (video.getVideoId().intValue() == indexVideo.getVideoId().intValue()) {
                index = j;
                break;
            }
        }
        if (index > 0) {
            Video tempVideo = playList.get(index - 1);
            videoId = tempVideo.getVideoId() + "";
            // Marking the new id as playing keeps a later prePlay from restarting it.
            currentPlayedVideoId = videoId;
            onFocuse();
            loadVideoView(afterLoginViewLoadedSuccessListener);
            player.pause();
            player.setDataAndPlay("video", Video.class, tempVideo,
                    new AfterVideoCompleteListener() {
                        @Override
                        public void afterVideoComplete(int museumId) {
                            getNext(tempVideo);

                        }
                    });
            mActivity.setTittle(tempVideo.getVideoName());
            // Records a visit for the new video; the result is ignored.
            CustomerVisitService<CustomerVisit> customerVisitService = new CustomerVisitService<CustomerVisit>();
            customerVisitService.updateVisit(mActivity, "video",
                    tempVideo.getVideoId(), CustomerVisit.class,
                    new OnDataLoadedSuccessListener<CustomerVisit>() {
                        public void onDataLoadedSuccess(
                                ResultSetsUtils<CustomerVisit> result) {
                        }
                    });
            // The controller must match the current layout, so full screen gets a big controller
            // bound to the new video and portrait gets the small one.
            if (isFullScreen) {
                VideoBigMediaController bigMediaController = new VideoBigMediaController(
                        mActivity, commentView, "video", tempVideo, this,
                        player);
                player.setIMediaController(bigMediaController);
                player.fullScreen(true);
                player.setBigController(bigMediaController);
            } else {
                VideoSmallMediaController smallMediaController = new VideoSmallMediaController(
                        mActivity, this, "video");
                player.setIMediaController(smallMediaController);
                player.fullScreen(false);
                player.setBigController(null);
            }
        }
    }

    /**
     * Plays the entry after the current video, wrapping to the first at the end. For example, in a
     * queue of 3 with the current video at index 2, index 0 plays. If the current video is not
     * found, index 0 is assumed and index 1 plays.
     */
    public void vlc_next() {
        if (playList == null) {
            playList = new ArrayList<Video>();
            playList.add(video);
        }
        Video tempVideo;
        int index = 0;
        for (int j = 0; j < playList.size(); j++) {
            Video indexVideo = playList.get(j);
            if (video.getVideoId().intValue() == indexVideo.getVideoId().intValue()) {
                index = j;
                break;
            }
        }
        if (index < playList.size() - 1) {
            tempVideo = playList.get(index + 1);
        } else {
            tempVideo = playList.get(0);
        }
        videoId = tempVideo.getVideoId() + "";
        currentPlayedVideoId = videoId;
        onFocuse();
        loadVideoView(afterLoginViewLoadedSuccessListener);
        player.pause();
        // A final copy is needed because the completion callback captures it and tempVideo is not
        // final.
        final Video video1 = tempVideo;
        player.setDataAndPlay("video", Video.class, tempVideo,
                new AfterVideoCompleteListener() {
                    @Override
                    public void afterVideoComplete(int museumId) {
                        getNext(video1);

                    }
                });
        mActivity.setTittle(tempVideo.getVideoName());
        CustomerVisitService<CustomerVisit> customerVisitService = new CustomerVisitService<CustomerVisit>();
        customerVisitService.updateVisit(mActivity, "video",
                tempVideo.getVideoId(), CustomerVisit.class,
                new OnDataLoadedSuccessListener<CustomerVisit>() {
                    public void onDataLoadedSuccess(
                            ResultSetsUtils<CustomerVisit> result) {
                    }
                });
        if (isFullScreen) {
            VideoBigMediaController bigMediaController = new VideoBigMediaController(
                    mActivity, commentView, "video", tempVideo, this, player);
            player.setIMediaController(bigMediaController);
            player.fullScreen(true);
            player.setBigController(bigMediaController);
        } else {
            VideoSmallMediaController smallMediaController = new VideoSmallMediaController(
                    mActivity, this, "video");
            player.setIMediaController(smallMediaController);
            player.fullScreen(false);
            player.setBigController(null);
        }
    }

    /**
     * Called when a video finishes. The finished video is moved to the back of the queue and the
     * new head is played, so a queue [A, B, C] where A finishes becomes [B, C, A] and B plays. If
     * the finished video is not in the queue, the queue is unchanged and its head plays.
     */
    private void getNext(Video videoComplete) {
        try {
            if (playList == null) {
                playList = new ArrayList<Video>();
                playList.add(videoComplete);
            }
            for (int j = 0; j < playList.size(); j++) {
                Video video = playList.get(j);
                if (video.getVideoId().intValue() == videoComplete.getVideoId().intValue()) {
                    // The copy is appended before removing index j; since j lies before the
                    // appended copy, remove(j) drops the original. In [A, B, C], j = 0 gives [A,
                    // B, C, A], then [B, C, A].
                    playList.add(video);
                    playList.remove(j);
                    break;
                }
            }
            final Video tempVideo = playList.get(0);
            videoId = tempVideo.getVideoId() + "";
            currentPlayedVideoId = videoId;
            onFocuse();
            loadVideoView(afterLoginViewLoadedSuccessListener);
            player.pause();

            player.setDataAndPlay("video", Video.class, tempVideo,
                    new AfterVideoCompleteListener() {
                        @Override
                        public void afterVideoComplete(int museumId) {
                            getNext(tempVideo);

                        }
                    });
            // Tells the user which video was chosen automatically.
            ToaskShow.showToast(mActivity,
                    "自动播放下一视频：" + tempVideo.getVideoName(), 1);
            mActivity.setTittle(tempVideo.getVideoName());
            CustomerVisitService<CustomerVisit> customerVisitService = new CustomerVisitService<CustomerVisit>();
            customerVisitService.updateVisit(mActivity, "video",
                    tempVideo.getVideoId(), CustomerVisit.class,
                    new OnDataLoadedSuccessListener<CustomerVisit>() {
                        public void onDataLoadedSuccess(
                                ResultSetsUtils<CustomerVisit> result) {
                        }
                    });
            if (isFullScreen == true) {
                VideoBigMediaController bigMediaController = new VideoBigMediaController(
                        mActivity, commentView, "video", tempVideo, this,
                        player);
                player.setIMediaController(bigMediaController);
                player.fullScreen(true);
                player.setBigController(bigMediaController);

            } else {
                VideoSmallMediaController smallMediaController = new VideoSmallMediaController(
                        mActivity, this, "video");
                player.setIMediaController(smallMediaController);
                player.fullScreen(false);
                player.setBigController(null);
            }
        } catch (Exception e) {
            DebugLog.printDebug(TAG, "记载下一条时异常...." + e.getMessage());
        }
    }

    /**
     * Plays the given video directly without looking it up in the queue, which is only created
     * when absent. It always installs the big controller and full-screen mode, whatever
     * isFullScreen says.
     */
    public void changeVideo(Video tempVideo) {
        try {
            if (playList == null) {
                playList = new ArrayList<Video>();
                playList.add(tempVideo);
            }

            videoId = tempVideo.getVideoId() + "";
            currentPlayedVideoId = videoId;
            onFocuse();
            loadVideoView(afterLoginViewLoadedSuccessListener);
            player.pause();

            player.setDataAndPlay("video", Video.class, tempVideo,
                    new AfterVideoCompleteListener() {
                        @Override
                        public void afterVideoComplete(int museumId) {
                            getNext(tempVideo);

                        }
                    });
            mActivity.setTittle(tempVideo.getVideoName());
            CustomerVisitService<CustomerVisit> customerVisitService = new CustomerVisitService<CustomerVisit>();
            customerVisitService.updateVisit(mActivity, "video",
                    tempVideo.getVideoId(), CustomerVisit.class,
                    new OnDataLoadedSuccessListener<CustomerVisit>() {
                        public void onDataLoadedSuccess(
                                ResultSetsUtils<CustomerVisit> result) {
                        }
                    });

            VideoBigMediaController controller = new VideoBigMediaController(
                    mActivity, commentView, "video", tempVideo, this, player);
            player.setIMediaController(controller);
            player.fullScreen(true);
            player.setBigController(controller);

        } catch (Exception e) {
            DebugLog.printDebug(TAG, "记载下一条时异常...." + e.getMessage());
        }
    }

    /**
     * Runs after each successful load, so every handler is replaced and the collection listener is
     * rebuilt from the current video and collection id. video must be non-null and videoId numeric
     * when it runs.
     */
    @SuppressWarnings("unchecked")
    private void setListener() {
        // 点击节目加载并播放点播视频
        relPullListView.getListView().setOnItemClickListener(
                new OnItemClickListener() {
                    public void onItemClick(final AdapterView<?> parent,
                                            final View view, final int position, final long id) {
                        // Work is posted to the current thread's looper so it runs after the click
                        // has been handled.
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                // 变为点击的视频
                                video = (Video) parent.getItemAtPosition(position);
                                videoId = video.getVideoId() + "";

                                // 登录以后执行
                                if (mActivity.isLogined(true)) {
                                    loadVideoView(afterLoginViewLoadedSuccessListener);
                                    prePlay();
                                }
                                onFocuse();
                            }

                        });

                    }
                });

        root.findViewById(R.id.left_relative).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(final View v) {
                        // Going back to the related tab removes the view at index 1 of the details
                        // container (where the comment view is inserted) and shows the list again,
                        // with the month strip only in month mode.
                        if (currentTab != 0) {
                            currentTab = 0;
                            RelativeLayout relativeLayout = (RelativeLayout) root
                                    .findViewById(R.id.tv_demand_details);
                            if (relativeLayout.getChildCount() > 1) {
                                relativeLayout.removeViewAt(1);
                            }
                            relPullListView.setVisibility(View.VISIBLE);
                            if ("1".equals(isMounth)) {
                                mScrollView.setVisibility(View.VISIBLE);
                            }
                            root.findViewById(R.id.common_tag_left_relativeImg)
                                    .setVisibility(View.VISIBLE);
                            ((TextView) root.findViewById(R.id.left_relativeTag))
                                    .setTextColor(getResources().getColor(
                                            R.color.selectedtab));
                            root.findViewById(R.id.common_tag_right_relativeImg)
                                    .setVisibility(View.INVISIBLE);
                            ((TextView) root.findViewById(R.id.right_commentTag))
                                    .setTextColor(getResources().getColor(
                                            R.color.tab));
                        }
                    }
                });

        root.findViewById(R.id.right_comment).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(final View v) {
                        // Switching to comments shows the loading dialog and starts loading;
                        // CallBackListener hides the dialog and inserts the view when the data
                        // arrives.
                        if (currentTab != 1) {
                            // 加载数据时显示加载中的进度条
                            mActivity.showLoadingDialog(true,
                                    root.findViewById(R.id.tvDemand_content));
                            currentTab = 1;
                            root.findViewById(R.id.common_tag_left_relativeImg)
                                    .setVisibility(View.INVISIBLE);
                            ((TextView) root.findViewById(R.id.left_relativeTag))
                                    .setTextColor(getResources().getColor(
                                            R.color.tab));
                            root.findViewById(R.id.common_tag_right_relativeImg)
                                    .setVisibility(View.VISIBLE);
                            ((TextView) root.findViewById(R.id.right_commentTag))
                                    .setTextColor(getResources().getColor(
                                            R.color.selectedtab));
                            commentView = new CommentView(mActivity);
                            commentView.getDatas(mActivity,
                                    Integer.parseInt(videoId), "video",
                                    new CallBackListener());
                        }
                    }
                });

        ((ImageView) root.findViewById(R.id.td_top_control_shareButton))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        shareInterface(v);
                    }
                });
        ((ImageView) root.findViewById(R.id.td_top_control_commentButton))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        commentInterface(v);
                    }
                });

        ((ImageView) root.findViewById(R.id.td_top_control_fullscreen))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // Full screen requires login. It hides the play overlay, starts playback
                        // if needed and requests landscape; the layout change itself happens in
                        // onConfigurationChanged.
                        if (mActivity.isLogined(true)) {
                            playButton.setVisibility(View.GONE);
                            RelativeLayout broadCastBGC = (RelativeLayout) root
                                    .findViewById(R.id.broadCastBackgroundContainer);
                            broadCastBGC.setVisibility(View.GONE);
                            prePlay();
                            mActivity
                                    .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        }
                    }
                });

        collection = new CollectionButtonOnClickListener(mActivity,
                customerCollectionId, Integer.parseInt(videoId), "video",
                collectionView, video.getVideoName(), video.getProgramName(),
                video.getVideoImg());
        collectionView.setOnClickListener(collection);

    }

    /**
     * The popup gets a callback to pause and resume the player; onResume also checks for a popup
     * instance before restarting playback.
     */
    public void commentInterface(View view) {
        if (mActivity.isLogined(true)) {
            CustomerCommentPopupWindow commentWindow = new CustomerCommentPopupWindow(
                    mActivity, commentView, Integer.parseInt(videoId), "video",
                    currentTab);
            commentWindow
                    .setiVideoPlayControl(new CustomerCommentPopupWindow.iVideoPlayControl() {
                        @Override
                        public void videoStartPlay() {
                            player.start();
                        }

                        @Override
                        public void videoPausePlay() {
                            player.pause();
                        }
                    });
            commentWindow.show(root);
        }
    }

    /**
     * Shares the current video through the shared share listener.
     */
    public void shareInterface(View v) {
        ShareButtonOnClickListener share = new ShareButtonOnClickListener(
                mActivity, "video", video);
        share.onClick(v);

    }

    /**
     * Makes the comment tab current. With no comment view yet, one is created and loaded;
     * otherwise the one at index 1 is removed and the comment view's own refresh runs. The tab
     * indicators are then set to show comments as selected.
     */
    public void onCommentFinish() {
        currentTab = 1;
        if (commentView == null) {
            commentView = new CommentView(mActivity);
            commentView.getDatas(mActivity, Integer.parseInt(videoId), "video",
                    new CallBackListener());
            commentView.getDatas(mActivity, Integer.parseInt(videoId), "video",
                    new CallBackListener());
        } else {
            RelativeLayout relativeLayout = (RelativeLayout) root
                    .findViewById(R.id.tv_demand_details);
            if (relativeLayout.getChildCount() > 1) {
                relativeLayout.removeViewAt(1);
            }
            commentView.getOnPullDownListener().onRefresh();
        }
        root.findViewById(R.id.common_tag_left_relativeImg).setVisibility(View.INVISIBLE);
        ((TextView) root.findViewById(R.id.left_relativeTag)).setTextColor(getResources().getColor(R.color.tab));
        root.findViewById(R.id.common_tag_right_relativeImg).setVisibility(View.VISIBLE);
        ((TextView) root.findViewById(R.id.right_commentTag)).setTextColor(getResources().getColor(R.color.selectedtab));
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        // Landscape: the title bar stays visible, the menu is hidden, the player is started if
        // needed, the content below the player is hidden and the player container is stretched to
        // fill the screen.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mActivity.setHideTitleBar(false);
            mActivity.showMenu(false);
            mActivity.getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (!player.isPlaying()) {
                player.start();
            }
            isFullScreen = true;
            // The portrait size must be read before the new layout params are applied, otherwise
            // the full-screen size would be stored.
            mHeightBeforeFullScreen = playerContainer.getHeight();

            mWidthBeforeFullScreen = playerContainer.getWidth();
            root.findViewById(R.id.tvDemand_content).setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            playerContainer.setLayoutParams(params);
            // The collection id is copied into the video and the static collectionId, so
            // collecting from the full-screen controller can be read back when returning to
            // portrait.
            video.setCustomerCollectionId(collection.getCustomerCollectionId());
            CollectionButtonOnClickListener.collectionId = collection.getCustomerCollectionId();
            VideoBigMediaController bigMediaController = new VideoBigMediaController(
                    mActivity, commentView, "video", video, this, player);
            player.setIMediaController(bigMediaController);
            player.fullScreen(true);
            player.setBigController(bigMediaController);

            // The title-bar state is applied again after 100 ms so it holds after the
            // configuration change settles.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mActivity.setHideTitleBar(false);

                }
            }, 100);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            mActivity.getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            mActivity.setHideTitleBar(true);
            mActivity.showMenu(false);
            isFullScreen = false;
            // A static collectionId above 0 means collected; anything else resets the listener to
            // -1 and shows the not-collected icon.
            if (CollectionButtonOnClickListener.collectionId > 0) {
                collection.setCustomerCollectionId(CollectionButtonOnClickListener.collectionId);
                collectionView.setImageResource(R.drawable.bt_gbxq_yishoucang);
            } else {
                collection.setCustomerCollectionId(-1);
                collectionView.setImageResource(R.drawable.bt_gbxq_shoucang);
            }
            root.findViewById(R.id.tvDemand_content).setVisibility(View.VISIBLE);
            // On the comment tab the comment view is reattached and refreshed so it shows again
            // below the player.
            if (currentTab == 1) {
                onCommentFinish();
            }
            // Restores the container to the width and height saved when full screen began.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    mWidthBeforeFullScreen,
                    mHeightBeforeFullScreen);
            playerContainer.setLayoutParams(params);
            VideoSmallMediaController smallMediaController = new VideoSmallMediaController(
                    mActivity, this, "video");
            player.setIMediaController(smallMediaController);
            player.fullScreen(false);
            player.setBigController(null);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mActivity.setHideTitleBar(true);

                }
            }, 100);
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * The list view wraps its adapter (for the pull-to-refresh header and footer), so the
     * TvDemandRelAdapter is reached through the wrapper before the row matching videoId is
     * selected. videoId must be numeric.
     */
    @SuppressWarnings("unchecked")
    private void onFocuse() {
        ListView listView = relPullListView.getListView();
        WrapperListAdapter wraperAdp = (WrapperListAdapter) listView
                .getAdapter();
        TvDemandRelAdapter adapter = (TvDemandRelAdapter) wraperAdp
                .getWrappedAdapter();
        adapter.setSelection(Integer.parseInt(videoId));
    }

    /**
     * Runs when comment data has loaded: hides the loading dialog, the related list and the month
     * strip, then puts commentView at child index 1 of the details container, removing whatever
     * was there first so only one comment view is attached.
     */
    class CallBackListener implements CallBack {
        public void callBackListener() {
            // 加载完数据之后隐藏掉加载中的进度条
            mActivity.showLoadingDialog(false,
                    root.findViewById(R.id.tvDemand_content));
            RelativeLayout relativeLayout = (RelativeLayout) root
                    .findViewById(R.id.tv_demand_details);
            relPullListView.setVisibility(View.GONE);
            mScrollView.setVisibility(View.GONE);
            if (commentView == null) {
                commentView = new CommentView(mActivity);
                commentView.getDatas(mActivity, Integer.parseInt(videoId),
                        "video", null);
            }
            if (relativeLayout.getChildCount() > 1) {
                relativeLayout.removeViewAt(1);
            }
            relativeLayout.addView(commentView, 1);
        }
    }
}
