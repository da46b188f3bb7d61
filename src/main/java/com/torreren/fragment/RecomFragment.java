/*
 * Builds the home recommendation page: a top ad strip, a latest-announcement bar and nine
 * horizontally scrolling category rows, each filled from a server list request through a
 * SQLite-backed cache helper. onCreateView inflates the layout once and starts the ad and
 * announcement loads. initRecoUI posts setValues, which loads the live TV, on-demand video and
 * live audio rows; each of those callbacks, plus an ad load with result code 100, appends one
 * character to firstLoad. A 10 ms polling timer waits for four characters or about 1.16 s, then
 * loadNextHandle waits another 300 ms and calls setValuesOthers for the remaining six rows.
 * Pull-to-refresh reruns the ads and both batches with refresh set, and each row's "more" link
 * opens the shared list fragment at a fixed tab index.
 */
package com.torreren.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.torreren.base.activity.BaseActivity;
import com.torreren.netutils.DataLoadAsyncTask;
import com.torreren.netutils.SqliteBufferUtil;
import com.torreren.pojos.Announcement;
import com.torreren.pojos.Audio;
import com.torreren.pojos.Book;
import com.torreren.pojos.LiveVideo;
import com.torreren.pojos.Microblog;
import com.torreren.pojos.ResultSetsUtils;
import com.torreren.pojos.Subject;
import com.torreren.pojos.TopAdItem;
import com.torreren.pojos.Video;
import com.torreren.utils.DebugLog;
import com.torreren.views.AdsView;
import com.torreren.views.AnnunceView;
import com.torreren.views.RecommendVideoItem;
import com.torreren.views.RefreshableView;
import com.sdwlt.torreren.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 首页碎片化界面  首页广告 电视直播、电视点播等 都在这个类里面
 */
public class RecomFragment extends com.torreren.fragment.BaseFragment implements RefreshableView.RefreshListener {
    /**
     * Overwritten with this fragment each time onCreateView runs and returned by getInStance; it
     * stays null until the first onCreateView call.
     */
    private static RecomFragment inStance;
    /**
     * Ad carousel; after an ad load with result code 100 exactly one of adsView and noAdsView is
     * visible, because each branch of that callback sets both.
     */
    private  AdsView adsView;


    /**
     * Announcement bar filled by loadAnnouncement; hidden when the request returns a null or empty
     * list.
     */
    private AnnunceView annview;
    /**
     * Pull-to-refresh container; its listener is this fragment, and handler closes its refresh
     * indicator.
     */
    private RefreshableView scrollView;
    private BaseActivity mActivity;
    private ViewGroup root;
    private SqliteBufferUtil sqliteUtil;

    /**
     * Placeholder image shown instead of adsView when the ad request returns an empty list.
     */
    private ImageView noAdsView;

    /**
     * Tick counter for the first-batch polling timer in initRecoUI; each 10 ms tick adds one, and
     * once it passes 115 the second batch starts even if firstLoad never reaches four characters.
     */
    private int num=0;
    /**
     * Page size sent as the step parameter of every category request, together with beginNum "0",
     * so each row asks for the first 50 items.
     */
    private  String step="50";

    //首批加载(广告及三类推荐)每完成一项追加一个字符, 长度为4时开始第二次加载
    private StringBuffer firstLoad = new StringBuffer();

    /**
     * Passed as the last argument to every loadData call. It is false for the initial loads and
     * set to true by onRefresh; nothing resets it, so every later load in this fragment also
     * passes true.
     */
    private boolean refresh=false;

    @Override
    public void onAttach(Activity activity) {
        // The cast requires the host activity to be a BaseActivity, and any other host throws
        // ClassCastException here. The other methods use mActivity for the title, the menu and
        // fragment switching.
        mActivity = (BaseActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // root is kept across view re-creation, so the inflate, the cache helper and all initial
        // loads run only on the first call. Later calls hand back the already populated view tree.
        if (root == null) {
            root = (ViewGroup) inflater.inflate(R.layout.recommend, container, false);
            // Shared cache helper for every row load in setValues and setValuesOthers; its expiry
            // span is set once at the start of setValues and is then reused by all later loads.
            sqliteUtil = new SqliteBufferUtil<Object>(mActivity);
            refreshUI();
            // Runs before loadAds and loadAnnouncement, so adsView, noAdsView and annview are
            // assigned before those asynchronous callbacks use them.
            initRecoUI();

            // 加载图片
            loadAds();
            // Called only here, so the announcement bar is not reloaded on pull-to-refresh.
            loadAnnouncement();

            //2秒后隐藏启动页
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    splashHandler.sendEmptyMessage(0);
                }
            };
            // The TimerTask runs on the Timer's own thread, so it only sends message 0 to
            // splashHandler, which makes the view change. With the 2000 ms delay, the splash
            // overlay disappears about two seconds after the first view creation.
            Timer timer = new Timer();
            timer.schedule(task, 2000);
        } else {
            // The cached root may still be attached to the container it was inflated into, and a
            // view can have only one parent, so it is detached before being returned.
            // removeAllViews clears every child of that old parent, not only root.
            ViewGroup parent = (ViewGroup) root.getParent();
            if (parent != null) {
                parent.removeAllViews();
            }
        }
        // Updated on every call, including calls that reuse root, so getInStance returns the
        // latest fragment whose view was created.
        inStance = this;
        return root;
    }

    @Override
    public void onResume() {
        // Reapplies this page's title-bar state each time the page comes back, because onPause
        // makes the title widget visible again for other pages.
        super.onResume();
        refreshUI();
    }

    @Override
    public void onPause() {
        // Undoes the INVISIBLE title that refreshUI sets, so the next page shown by the activity
        // starts with a visible title widget.
        super.onPause();
        mActivity.getTitleWidget().setVisibility(View.VISIBLE);
    }

    /**
     * Binds the refreshable scroll view, ad views and announcement view from root, then starts the
     * first batch and the watcher that triggers the second batch. root must already be inflated
     * when this runs.
     */
    private void initRecoUI() {
        mActivity.showMenu(true);
        mActivity.setTittle("");
        scrollView = (RefreshableView) root.findViewById(R.id.refresh_root);
        // Registers this fragment, so a pull gesture calls onRefresh.
        scrollView.setRefreshListener(this);

        adsView = (AdsView) root.findViewById(R.id.recommend_topads);
        noAdsView=(ImageView) root.findViewById(R.id.recommend_topads_noads);

        annview = (AnnunceView) root.findViewById(R.id.ann_layout);

        // setValues is posted 10 ms later on the main-thread handler instead of being called
        // directly. It therefore runs after onCreateView has returned root, and the three
        // first-batch loads start from the message loop.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                setValues();
            }
        }, 10);
        //首批加载完成或等待超时后 开始第二次加载
        TimerTask task = new TimerTask(){
            public void run() {
                // Four characters means the ad load returned code 100 and all three first-batch
                // callbacks have run, in any order. If the ads return any other code, only three
                // characters ever arrive, and the timeout below starts the second batch instead.
                if(null != firstLoad && firstLoad.length() == 4){
                    cancel();
                    loadNextHandle.sendEmptyMessage(0);
                }
                // With a 10 ms period, the count passes 115 on the 116th run, about 1160 ms after
                // scheduling. The second batch therefore starts after roughly 1.2 s at most, even
                // when the first batch is slow or an ad load fails.
                num ++;
                if(num > 115){
                    cancel();
                    loadNextHandle.sendEmptyMessage(0);
                }
            }
        };

        Timer timer = new Timer();
        // First run after 10 ms, then every 10 ms until one of the cancel calls stops the task.
        // firstLoad is a StringBuffer, whose methods are synchronized, so appends from the load
        // callbacks and length reads on this Timer thread do not interleave.
        timer.schedule(task, 10, 10);
    }

    /**
     * Hides the splash frame, which is looked up through mActivity rather than root. Clearing
     * FLAG_FULLSCREEN brings the status bar back at the same moment the normal page is revealed.
     */
    Handler splashHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                FrameLayout splashLayout = (FrameLayout) mActivity.findViewById(R.id.recomment_splash);
                splashLayout.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Two-step hand-off for the second batch. Message 0 comes from the polling timer and schedules
     * a one-shot 300 ms Timer; that Timer's thread sends message 1 back here. Message 1 calls
     * setValuesOthers on this handler's thread, where views may be changed, so the second batch
     * begins about 300 ms after the first batch finished or timed out.
     */
    Handler loadNextHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        loadNextHandle.sendEmptyMessage(1);
                    }
                };

                Timer timer = new Timer();
                timer.schedule(task, 300);
            } else if (msg.what == 1) {
                setValuesOthers();
            }
        }
    };


    /**
     * Any message ends the pull-to-refresh animation. onRefresh sends one after a fixed 2000 ms,
     * whether or not the reloads have finished by then.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            scrollView.finishRefresh();
        };
    };

    /**
     * Applies this page's chrome to the activity: the menu and logo are shown, the title is made
     * INVISIBLE so it still takes its space, and the back button and right title action are
     * removed. Called on first creation and on every onResume.
     */
    public void refreshUI() {
        mActivity.showMenu(true);
        mActivity.setHideLogo(false);
        mActivity.getTitleWidget().setVisibility(View.INVISIBLE);

        mActivity.setHideBackButton(true);
        mActivity.getTittleRight().setVisibility(View.GONE);
    }

    /**
     * Requests the ad list for the top-of-page position, sorted by orders ascending, through its
     * own helper and TopAdsTable with a longer expiry than the category rows. Only result code 100
     * reaches the UI and counts toward firstLoad; any other code leaves both ad views as they
     * were.
     */
    private void loadAds() {
        //加载首页顶部广告
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("cls", "Advertisement_list");
        param.put("position", "ad_main_tp");

        param.put("sort", "orders");
        param.put("dir", "asc");
        String[] attrStrings = new String[] { "advertisementId", "advName","adveUrl","targetUrl", "targetType", "showTypeLimit", "positions" };

        // The same seven names serve as the response attributes and as the cache table columns.
        String[] columns = attrStrings;

        SqliteBufferUtil<TopAdItem> sqlite = new SqliteBufferUtil<TopAdItem>(mActivity);
        //跟首页其它的不一样  其它的是5分钟缓存
        sqlite.setmExpireSpan(18000000);
        // No mark column or value is passed here, unlike the category loads, which pass a mark
        // column with a per-category value.
        sqlite.loadData(param, TopAdItem.class, attrStrings, "TopAdsTable", columns, null, null, new DataLoadAsyncTask.OnDataLoadedSuccessListener<TopAdItem>() {

            @Override
            public void onDataLoadedSuccess(ResultSetsUtils<TopAdItem> result) {

                if (result.getResult() == 100) {

                    // Appended on code 100 before the empty-list check, so an empty ad list still
                    // counts toward the four characters the polling timer waits for.
                    firstLoad.append("0");
                    if(result.getResultSet().size() == 0){
                        noAdsView.setVisibility(View.VISIBLE);
                        adsView.setVisibility(View.GONE);
                        DebugLog.printError(TAG, "没有取到广告");
                    }else{
                        noAdsView.setVisibility(View.GONE);
                        adsView.setVisibility(View.VISIBLE);
                        adsView.setAdsList(result.getResultSet());
                    }
                }
            }
        }, refresh);
    }

    /**
     * Fetches the five newest announcements, sorted by beginTime descending, with a plain
     * DataLoadAsyncTask rather than the cache helper. Unlike the other callbacks, this one does
     * not check the result code: a null or empty list hides the bar, and any other list is shown.
     */
    private void loadAnnouncement(){
        //加载最新公告
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("cls", "Announcement_queryNewAnnouncementList");
        param.put("totalCount", 0);
        param.put("beginNum",0);
        param.put("step",5);
        param.put("sort", "beginTime");
        param.put("dir", "desc");
        param.put("is_plus_pv", "false");
        //公告不做本地缓存
        String[] xmlAttrs = { "announcementId", "title", "createTime"};

        DataLoadAsyncTask<Announcement> task = new DataLoadAsyncTask<Announcement>(mActivity, param, Announcement.class, xmlAttrs, new DataLoadAsyncTask.OnDataLoadedSuccessListener<Announcement>() {
            @Override public void onDataLoadedSuccess(ResultSetsUtils<Announcement> result) {
                List<Announcement> list = result.getResultSet();
                // The null check comes first, so a missing result set hides the bar instead of
                // throwing on size().
                if (list != null && list.size() != 0) {
                    annview.setVisibility(View.VISIBLE);
                    annview.setAnnList(list);
                } else {
                    annview.setVisibility(View.GONE);
                    DebugLog.printError(TAG, "没有取到公告");
                }
            }
        });
        task.execute();

    }

    /**
     * First batch: the live TV, on-demand TV video and live audio rows, all loaded through
     * sqliteUtil with a 5-minute expiry. Each callback appends its digit to firstLoad before it
     * checks the result code, so a response with any other code still counts toward the four
     * characters. Called from the posted runnable in initRecoUI and again on every
     * pull-to-refresh.
     */
    public void setValues() {
        DebugLog.printInfor(TAG,"首次加载");


        Map<String, Object> map = new HashMap<String, Object>();
        map.put("cls", "LiveVideo_list");
        map.put("programType", "recommend");
        map.put("beginNum", "0");
        map.put("step", step);
        map.put("sort", "orders");
        map.put("dir", "asc");
        map.put("recommendType", "liveVideo");
        map.put("is_plus_pv", "false");
        //加载电视直播列表
        String[] xmlAttrs = new String[] { "liveVideoId", "programName", "flagImg", "nowBroadcast", "nextBroadcast", "showBroadcast", "realName", "popularNum", "interactiveNum", "popularNum", "interactiveNum" };
        //缓存表的列名
        String[] columns = new String[] { "liveVideoId", "programName", "flagImg", "nowBroadcast", "nextBroadcast", "showBroadcast", "realName", "mark", "popularNum", "interactiveNum" };
        // Set once here on the shared sqliteUtil. In both the initial and the refresh paths,
        // setValues runs before setValuesOthers, so all six second-batch loads also use this
        // 300000 ms span.
        sqliteUtil.setmExpireSpan(5*60*1000);
        // Live TV and live audio pass the same OnlineTVTable and columns but different mark
        // values: recommend here and audioRecommend for live audio. Each value matches what
        // setMark writes for that category.
        sqliteUtil.loadData(map, LiveVideo.class, xmlAttrs, "OnlineTVTable", columns, new String[] { "mark" }, new String[] { "recommend" }, new DataLoadAsyncTask.OnDataLoadedSuccessListener<LiveVideo>() {

            @Override
            public void onDataLoadedSuccess(ResultSetsUtils<LiveVideo> result) {

                firstLoad.append("1");
                // Any code other than 100 leaves this row as it was, hidden or still showing data
                // from an earlier load.
                if (result.getResult() == 100) {
                    if(result.getResultSet() != null && result.getResultSet().size() > 0){
                        // In the non-empty case, the scroll row and title are shown and the below
                        // view is kept hidden.
                        root.findViewById(R.id.mScrollView).setVisibility(View.VISIBLE);
                        root.findViewById(R.id.recommend_liveVideoTitle).setVisibility(View.VISIBLE);
                        root.findViewById(R.id.mScrollView_below).setVisibility(View.GONE);
                        // Runs before listTotal is split, so every item in both rows carries the
                        // mark.
                        setMark(result.getResultSet(), "liveVideo");
                        List<LiveVideo> listTotal=result.getResultSet();
                        //8条及以上时去掉多余的一条 分两行显示
                        if(listTotal.size()>=8){
                            if(listTotal.size()%2!=0){
                                int lastIndex=listTotal.size()-1;
                                listTotal.remove(lastIndex);
                            }
                            int half=listTotal.size()/2;
                            // subList returns views backed by listTotal, so the two halves stay
                            // valid only while listTotal is not structurally changed; nothing here
                            // changes it after this point.
                            List<LiveVideo> list1=listTotal.subList(0,half);
                            List<LiveVideo> list2=listTotal.subList(half,listTotal.size());
                            RecommendVideoItem<LiveVideo> liveVideoItem1 = new RecommendVideoItem<LiveVideo>(mActivity, list1, "liveVideo");
                            RecommendVideoItem<LiveVideo> liveVideoItem2 = new RecommendVideoItem<LiveVideo>(mActivity, list2, "liveVideo");
                            ((HorizontalScrollView)root.findViewById(R.id.mScrollView)).removeAllViews();
                            //两行内容放入表格
                            TableLayout talbeLayout=new TableLayout(mActivity.getBaseContext());
                            // The table becomes the scroll view's only child once removeAllViews
                            // has cleared the previous content. A HorizontalScrollView accepts one
                            // direct child, so a refresh replaces the row rather than appending to
                            // it.
                            TableRow tableRow1=new TableRow(mActivity.getBaseContext());
                            tableRow1.addView(liveVideoItem1);
                            talbeLayout.addView(tableRow1);
                            TableRow tableRow2=new TableRow(mActivity.getBaseContext());
                            tableRow2.addView(liveVideoItem2);
                            talbeLayout.addView(tableRow2);
                            ( (ViewGroup)root.findViewById(R.id.mScrollView)).addView(talbeLayout);

                        }else{
                            // With fewer than 8 items, a single RecommendVideoItem holds the whole
                            // list as the scroll view's only child.
                            RecommendVideoItem<LiveVideo> liveVideoItem = new RecommendVideoItem<LiveVideo>(mActivity, result.getResultSet(), "liveVideo");
                            ((HorizontalScrollView)root.findViewById(R.id.mScrollView)).removeAllViews();
                            ((HorizontalScrollView)root.findViewById(R.id.mScrollView)).addView(liveVideoItem);
                        }

                        //直播跳转
                        root.findViewById(R.id.recommend_liveVideoMore).setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Reuses the existing list fragment and switches it to tab 0 when
                                // one exists; otherwise a new one is created with index 0 in its
                                // arguments. The tab indexes used by the rows are: live TV 0,
                                // video 1, network video 2, microblog 3, music 4, live audio 5,
                                // audio 6, book 7, subject 8.
                                if (NotScrollCommonListFragment.getInStance() != null) {
                                    setFragment(NotScrollCommonListFragment.getInStance());
                                    NotScrollCommonListFragment.getInStance().changeViewIndex(0);
                                } else {
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("index", 0);
                                    NotScrollCommonListFragment videoListFragment = new NotScrollCommonListFragment();
                                    videoListFragment.setArguments(bundle);
                                    setFragment(videoListFragment);
                                }
                            }
                        });
                    }else{
                        //没有直播数据 隐藏这块
                        root.findViewById(R.id.mScrollView).setVisibility(View.GONE);
                        // With code 100 but no items, the title, the row and its below view are
                        // all hidden, so the section takes no space.
                        root.findViewById(R.id.recommend_liveVideoTitle).setVisibility(View.GONE);
                        root.findViewById(R.id.mScrollView_below).setVisibility(View.GONE);
                        DebugLog.printError(TAG,"推荐页中 没有电视直播数据  隐藏该分类");
                    }

                }
            }
        }, refresh);


        // Loaded through the same sqliteUtil, so it uses the 5-minute span. It is cached in
        // TvDemandTable under mark recommend; the network-video load in setValuesOthers uses the
        // same table with mark netVideoRecommend.
        Map<String, Object> map1 = new HashMap<String, Object>();
        map1.put("cls", "Video_list");
        map1.put("beginNum", "0");
        map1.put("step", step);
        map1.put("sort", "orders");
        map1.put("dir", "asc");
        map1.put("recommendType", "video");
        map1.put("status","publish");
        String[] xmlAttrs1 = new String[] { "videoId", "videoName", "videoImg", "realName", "channel","programName", "customerCollectionId", "playTime", "program" };
        String[] columns1 = new String[] { "videoId", "videoName", "videoImg", "channel","programName", "realName", "mark", "playTime", "realName", "program" };
        sqliteUtil.loadData(map1, Video.class, xmlAttrs1, "TvDemandTable", columns1, new String[] { "mark" }, new String[] { "recommend" }, new DataLoadAsyncTask.OnDataLoadedSuccessListener<Video>() {

            @Override
            public void onDataLoadedSuccess(ResultSetsUtils<Video> result) {

                // Appended before the code check, as in the live TV callback.
                firstLoad.append("2");
                if (result.getResult() == 100) {
                    if(result.getResultSet() != null && result.getResultSet().size() > 0){
                        root.findViewById(R.id.videoScrollView).setVisibility(View.VISIBLE);
                        root.findViewById(R.id.recommend_videoTitle).setVisibility(View.VISIBLE);
                        root.findViewById(R.id.videoScrollView_below).setVisibility(View.GONE);
                        // "video" makes setMark write recommend, the same value this call passes
                        // as the mark filter.
                        setMark(result.getResultSet(), "video");
                        List<Video> listTotal=result.getResultSet();
                        //8条及以上时去掉多余的一条 分两行显示
                        if(listTotal.size()>=8){
                            if(listTotal.size()%2!=0){
                                int lastIndex=listTotal.size()-1;
                                listTotal.remove(lastIndex);
                            }
                            int half=listTotal.size()/2;
                            List<Video> list1=listTotal.subList(0,half);
                            List<Video> list2=listTotal.subList(half,listTotal.size());
                            RecommendVideoItem<Video> liveVideoItem1 = new RecommendVideoItem<Video>(mActivity, list1, "video");
                            RecommendVideoItem<Video> liveVideoItem2 = new RecommendVideoItem<Video>(mActivity, list2, "video");
                            ((HorizontalScrollView)root.findViewById(R.id.videoScrollView)).removeAllViews();
                            //两行内容放入表格
                            TableLayout talbeLayout=new TableLayout(mActivity.getBaseContext());
                            TableRow tableRow1=new TableRow(mActivity.getBaseContext());
                            tableRow1.addView(liveVideoItem1);
                            talbeLayout.addView(tableRow1);
                            TableRow tableRow2=new TableRow(mActivity.getBaseContext());
                            tableRow2.addView(liveVideoItem2);
                            talbeLayout.addView(tableRow2);

                            ((ViewGroup)(root.findViewById(R.id.videoScrollView))).addView(talbeLayout);
                        }else{
                            RecommendVideoItem<Video> liveVideoItem = new RecommendVideoItem<Video>(mActivity, result.getResultSet(), "video");
                            ((HorizontalScrollView)(root.findViewById(R.id.videoScrollView))).removeAllViews();
                            ((HorizontalScrollView)root.findViewById(R.id.videoScrollView)).addView(liveVideoItem);
                        }
                        //设置点播分类更多点击事件 跳转至NotScrollCommonListFragment
                        root.findViewById(R.id.recommend_videoMore).setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Opens the list fragment at tab 1, reusing the existing instance
                                // when getInStance returns one.
                                if (NotScrollCommonListFragment.getInStance() != null) {
                                    setFragment(NotScrollCommonListFragment.getInStance());
                                    NotScrollCommonListFragment.getInStance().changeViewIndex(1);
                                } else {
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("index", 1);
                                    NotScrollCommonListFragment videoListFragment = new NotScrollCommonListFragment();
                                    videoListFragment.setArguments(bundle);
                                    setFragment(videoListFragment);
                                }
                            }
                        });

                    }else{
                        DebugLog.printError(TAG,"推荐页中 没有电视点播数据  隐藏该分类");
                        root.findViewById(R.id.videoScrollView).setVisibility(View.GONE);
                        root.findViewById(R.id.recommend_videoTitle).setVisibility(View.GONE);
                        root.findViewById(R.id.videoScrollView_below).setVisibility(View.GONE);
                    }
                }
            }
        }, refresh);

        // Reuses xmlAttrs and columns from the live TV load; only cls, recommendType and the mark
        // value differ.
        Map<String, Object> map3 = new HashMap<String, Object>();
        map3.put("cls", "LiveVideo_liveAudioList");
        map3.put("programType", "recommend");
        map3.put("beginNum", "0");
        map3.put("step", step);
        map3.put("sort", "orders");
        map3.put("dir", "asc");
        map3.put("recommendType", "liveAudio");
        map3.put("is_plus_pv", "false");
        sqliteUtil.loadData(map3, LiveVideo.class, xmlAttrs, "OnlineTVTable", columns, new String[] { "mark" }, new String[] { "audioRecommend" }, new DataLoadAsyncTask.OnDataLoadedSuccessListener<LiveVideo>() {
            @Override
            public void onDataLoadedSuccess(ResultSetsUtils<LiveVideo> result) {

                // Third and last digit of the first batch; once ads have also appended, firstLoad
                // has length 4 and the polling timer starts the second batch.
                firstLoad.append("3");
                if (result.getResult() == 100) {
                    if(result.getResultSet() != null && result.getResultSet().size() > 0){
                        root.findViewById(R.id.liveAudioScrollView).setVisibility(View.VISIBLE);
                        root.findViewById(R.id.recommend_liveAudioTitle).setVisibility(View.VISIBLE);
                        root.findViewById(R.id.liveAudioScrollView_below).setVisibility(View.GONE);
                        // "liveAudio" makes setMark write audioRecommend, the value passed as the
                        // mark filter in this loadData call, which keeps these items apart from
                        // the live TV items stored with recommend.
                        setMark(result.getResultSet(), "liveAudio");
                        List<LiveVideo> listTotal=result.getResultSet();
                        //8条及以上时去掉多余的一条 分两行显示
                        if(listTotal.size()>=8){
                            if(listTotal.size()%2!=0){
                                int lastIndex=listTotal.size()-1;
                                listTotal.remove(lastIndex);
                            }
                            int half=listTotal.size()/2;
                            List<LiveVideo> list1=listTotal.subList(0,half);
                            List<LiveVideo> list2=listTotal.subList(half,listTotal.size());
                            RecommendVideoItem<LiveVideo> liveVideoItem1 = new RecommendVideoItem<LiveVideo>(mActivity, list1, "liveAudio");
                            RecommendVideoItem<LiveVideo> liveVideoItem2 = new RecommendVideoItem<LiveVideo>(mActivity, list2, "liveAudio");
                            ((HorizontalScrollView)root.findViewById(R.id.liveAudioScrollView)).removeAllViews();
                            //两行内容放入表格
                            TableLayout talbeLayout=new TableLayout(mActivity.getBaseContext());
                            TableRow tableRow1=new TableRow(mActivity.getBaseContext());
                            tableRow1.addView(liveVideoItem1);
                            talbeLayout.addView(tableRow1);
                            TableRow tableRow2=new TableRow(mActivity.getBaseContext());
                            tableRow2.addView(liveVideoItem2);
                            talbeLayout.addView(tableRow2);
                            ((ViewGroup)root.findViewById(R.id.liveAudioScrollView)).addView(talbeLayout);
                        }else{
                            RecommendVideoItem<LiveVideo> videoItem = new RecommendVideoItem<LiveVideo>(mActivity,result.getResultSet(), "liveAudio");
                            ((HorizontalScrollView)root.findViewById(R.id.liveAudioScrollView)).removeAllViews();
                            ((HorizontalScrollView)root.findViewById(R.id.liveAudioScrollView)).addView(videoItem);
                        }
                        root.findViewById(R.id.recommend_liveAudioMore).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (NotScrollCommonListFragment.getInStance() != null) {
                                    setFragment(NotScrollCommonListFragment.getInStance());
                                    // Opens the list fragment at tab 5.
                                    NotScrollCommonListFragment.getInStance().changeViewIndex(5);
                                } else {
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("index", 5);
                                    NotScrollCommonListFragment videoListFragment = new NotScrollCommonListFragment();
                                    videoListFragment.setArguments(bundle);
                                    setFragment(videoListFragment);
                                }
                            }
                        });
                    }else{
                        //没有数据  隐藏这块
                        DebugLog.printError(TAG,"推荐页中 没有广播直播数据   隐藏该分类");
                        root.findViewById(R.id.liveAudioScrollView).setVisibility(View.GONE);
                        root.findViewById(R.id.recommend_liveAudioTitle).setVisibility(View.GONE);
                        root.findViewById(R.id.liveAudioScrollView_below).setVisibility(View.GONE);
                    }
                }
            }
        }, refresh);

    }


    /**
     * 第二次加载其余推荐分类
     */
    public void setValuesOthers() {
        // Second batch: the audio, network video, music, microblog, subject and book rows, each
        // loaded through sqliteUtil with the span set in setValues. These callbacks do not touch
        // firstLoad. Called from loadNextHandle after the first batch finishes or times out, and
        // directly by onRefresh.
        DebugLog.printInfor("加载", "第二次加载");
        // 广播点播
        Map<String, Object> map6 = new HashMap<String, Object>();
        map6.put("cls", "Audio_list");
        map6.put("status", "publish");
        map6.put("beginNum", "0");
        map6.put("step", step);
        map6.put("sort", "orders");
        map6.put("dir", "asc");
        map6.put("recommendType", "audio");
        map6.put("is_plus_pv", "false");
        // Shared by the audio and music loads below, which cache into MusicDetailTable with the
        // same columns6.
        String[] xmlAttrs6 = new String[] { "audioId", "audioName", "audioImg", "audioUrl", "audioLong", "sonTypeString", "belongType", "sonType", "realName", "customerCollectionId","programType" };
        String[] columns6 = new String[] { "audioId", "audioName", "audioImg", "audioLong", "sonTypeString","sonType", "realName", "mark", "programType"};
        // Audio and music use the same table and columns and differ only in the mark value:
        // recommend here, musicRecommend for music.
        sqliteUtil.loadData(map6, Audio.class, xmlAttrs6, "MusicDetailTable", columns6, new String[] { "mark" }, new String[] { "recommend" }, new DataLoadAsyncTask.OnDataLoadedSuccessListener<Audio>() {

            @Override
            public void onDataLoadedSuccess(ResultSetsUtils<Audio> result) {

                if (result.getResult() == 100) {
                    if(result.getResultSet() != null && result.getResultSet().size() > 0){
                        root.findViewById(R.id.audioScrollView).setVisibility(View.VISIBLE);
                        root.findViewById(R.id.recommend_audioTitle).setVisibility(View.VISIBLE);
                        root.findViewById(R.id.audioScrollView_below).setVisibility(View.GONE);
                        // "audio" makes setMark write recommend, the value passed as the mark
                        // filter above.
                        setMark(result.getResultSet(), "audio");

                        List<Audio> listTotal=result.getResultSet();
                        //8条及以上时去掉多余的一条 分两行显示
                        if(listTotal.size()>=8){
                            if(listTotal.size()%2!=0){
                                int lastIndex=listTotal.size()-1;
                                listTotal.remove(lastIndex);
                            }
                            int half=listTotal.size()/2;
                            List<Audio> list1=listTotal.subList(0,half);
                            List<Audio> list2=listTotal.subList(half,listTotal.size());
                            RecommendVideoItem<Audio> liveVideoItem1 = new RecommendVideoItem<Audio>(mActivity, list1, "audio");
                            RecommendVideoItem<Audio> liveVideoItem2 = new RecommendVideoItem<Audio>(mActivity, list2, "audio");
                            ((HorizontalScrollView)root.findViewById(R.id.audioScrollView)).removeAllViews();
                            //两行内容放入表格
                            TableLayout talbeLayout=new TableLayout(mActivity.getBaseContext());
                            TableRow tableRow1=new TableRow(mActivity.getBaseContext());
                            tableRow1.addView(liveVideoItem1);
                            talbeLayout.addView(tableRow1);
                            TableRow tableRow2=new TableRow(mActivity.getBaseContext());
                            tableRow2.addView(liveVideoItem2);
                            talbeLayout.addView(tableRow2);
                            ((ViewGroup)root.findViewById(R.id.audioScrollView)).addView(talbeLayout);

                        }else{
                            RecommendVideoItem<Audio> videoItem = new RecommendVideoItem<Audio>(mActivity, result.getResultSet(), "audio");
                            ((HorizontalScrollView)root.findViewById(R.id.audioScrollView)).removeAllViews();
                            ((HorizontalScrollView)root.findViewById(R.id.audioScrollView)).addView(videoItem);
                        }
                        root.findViewById(R.id.recommend_audioMore).setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if (NotScrollCommonListFragment.getInStance() != null) {
                                    setFragment(NotScrollCommonListFragment.getInStance());
                                    // Opens the list fragment at tab 6.
                                    NotScrollCommonListFragment.getInStance().changeViewIndex(6);
                                } else {
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("index", 6);
                                    NotScrollCommonListFragment videoListFragment = new NotScrollCommonListFragment();
                                    videoListFragment.setArguments(bundle);
                                    setFragment(videoListFragment);
                                }
                            }
                        });
                    }else{
                        //广播点播如果没有数据 就隐藏该模块
                        DebugLog.printError(TAG,"推荐页中 没有广播点播数据  隐藏该分类");
                        root.findViewById(R.id.audioScrollView).setVisibility(View.GONE);
                        root.findViewById(R.id.recommend_audioTitle).setVisibility(View.GONE);
                        root.findViewById(R.id.audioScrollView_below).setVisibility(View.GONE);
                    }
                }
            }
        },refresh);
        //网络视频
        String[] xmlAttrs1 = new String[] { "videoId", "videoName", "videoImg", "realName", "channel", "programName", "customerCollectionId", "playTime", "program" };
        String[] columns1 = new String[] { "videoId", "videoName", "videoImg", "channel","programName", "realName", "mark", "playTime", "realName", "program" };

        Map<String, Object> map7 = new HashMap<String, Object>();
        map7.put("cls", "Video_netWorkList");
        map7.put("status", "publish");
        map7.put("beginNum", "0");
        map7.put("step", step);
        map7.put("sort", "orders");
        map7.put("recommendType", "netVideo");
        map7.put("dir", "asc");
        map7.put("is_plus_pv", "false");
        // Mark value netVideoRecommend keeps these cached items apart from the on-demand items
        // that use recommend in the same table.
        sqliteUtil.loadData(map7, Video.class, xmlAttrs1, "TvDemandTable", columns1, new String[] { "mark" }, new String[] { "netVideoRecommend" }, new DataLoadAsyncTask.OnDataLoadedSuccessListener<Video>() {

            @Override
            public void onDataLoadedSuccess(ResultSetsUtils<Video> result) {

                if (result.getResult() == 100) {
                    if(result.getResultSet() != null && result.getResultSet().size() > 0){
                        root.findViewById(R.id.netVideoScrollView).setVisibility(View.VISIBLE);
                        root.findViewById(R.id.recommend_netVideoTitle).setVisibility(View.VISIBLE);
                        root.findViewById(R.id.netVideoScrollView_below).setVisibility(View.GONE);
                        // "netVideo" makes setMark write netVideoRecommend, the value passed as
                        // the mark filter above.
                        setMark(result.getResultSet(), "netVideo");
                        List<Video> listTotal=result.getResultSet();
                        //8条及以上时去掉多余的一条 分两行显示
                        if(listTotal.size()>=8){
                            if(listTotal.size()%2!=0){
                                int lastIndex=listTotal.size()-1;
                                listTotal.remove(lastIndex);
                            }
                            int half=listTotal.size()/2;
                            List<Video> list1=listTotal.subList(0,half);
                            List<Video> list2=listTotal.subList(half,listTotal.size());
                            RecommendVideoItem<Video> liveVideoItem1 = new RecommendVideoItem<Video>(mActivity, list1, "netVideo");
                            RecommendVideoItem<Video> liveVideoItem2 = new RecommendVideoItem<Video>(mActivity, list2, "netVideo");
                            ((HorizontalScrollView)root.findViewById(R.id.netVideoScrollView)).removeAllViews();
                            //两行内容放入表格
                            TableLayout talbeLayout=new TableLayout(mActivity.getBaseContext());
                            TableRow tableRow1=new TableRow(mActivity.getBaseContext());
                            tableRow1.addView(liveVideoItem1);
                            talbeLayout.addView(tableRow1);
                            TableRow tableRow2=new TableRow(mActivity.getBaseContext());
                            tableRow2.addView(liveVideoItem2);
                            talbeLayout.addView(tableRow2);
                            ((ViewGroup)root.findViewById(R.id.netVideoScrollView)).addView(talbeLayout);

                        }else{
                            RecommendVideoItem<Video> videoItem = new RecommendVideoItem<Video>(mActivity, result.getResultSet(), "netVideo");
                            ((HorizontalScrollView)root.findViewById(R.id.netVideoScrollView)).removeAllViews();
                            ((HorizontalScrollView)root.findViewById(R.id.netVideoScrollView)).addView(videoItem);
                        }

                        root.findViewById(R.id.recommend_netVideoMore).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (NotScrollCommonListFragment.getInStance() != null) {
                                    setFragment(NotScrollCommonListFragment.getInStance());
                                    // Opens the list fragment at tab 2.
                                    NotScrollCommonListFragment.getInStance().changeViewIndex(2);
                                } else {
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("index", 2);
                                    NotScrollCommonListFragment videoListFragment = new NotScrollCommonListFragment();
                                    videoListFragment.setArguments(bundle);
                                    setFragment(videoListFragment);
                                }
                            }
                        });

                    }else{
                        DebugLog.printError(TAG,"推荐页中 没有网络视频数据  隐藏该分类");
                        root.findViewById(R.id.netVideoScrollView).setVisibility(View.GONE);
                        root.findViewById(R.id.recommend_netVideoTitle).setVisibility(View.GONE);
                        root.findViewById(R.id.netVideoScrollView_below).setVisibility(View.GONE);
                    }
                }
            }
        },refresh);
        //音乐推荐
        Map<String, Object> map8 = new HashMap<String, Object>();
        map8.put("cls", "Audio_musicRecomList02");
        map8.put("status", "publish");
        map8.put("beginNum", "0");
        map8.put("step", step);
        map8.put("sort", "orders");
        map8.put("dir", "asc");
        map8.put("recommendType", "music");
        map8.put("is_plus_pv", "false");
        // Reuses the audio request's attributes, table and columns; only cls, recommendType and
        // the musicRecommend mark differ.
        sqliteUtil.loadData(map8, Audio.class, xmlAttrs6, "MusicDetailTable", columns6, new String[] { "mark" }, new String[] { "musicRecommend" }, new DataLoadAsyncTask.OnDataLoadedSuccessListener<Audio>() {

            @Override
            public void onDataLoadedSuccess(ResultSetsUtils<Audio> result) {

                if (result.getResult() == 100) {
                    if(result.getResultSet() != null && result.getResultSet().size() > 0){
                        root.findViewById(R.id.recommend_musicTitle).setVisibility(View.VISIBLE);
                        root.findViewById(R.id.musicScrollView).setVisibility(View.VISIBLE);
                        root.findViewById(R.id.musicScrollView_below).setVisibility(View.GONE);
                        // "music" makes setMark write musicRecommend, matching the mark filter of
                        // this call.
                        setMark(result.getResultSet(), "music");
                        List<Audio> listTotal=result.getResultSet();
                        //8条及以上时去掉多余的一条 分两行显示
                        if(listTotal.size()>=8){
                            if(listTotal.size()%2!=0){
                                int lastIndex=listTotal.size()-1;
                                listTotal.remove(lastIndex);
                            }
                            int half=listTotal.size()/2;
                            List<Audio> list1=listTotal.subList(0,half);
                            List<Audio> list2=listTotal.subList(half,listTotal.size());
                            RecommendVideoItem<Audio> liveVideoItem1 = new RecommendVideoItem<Audio>(mActivity, list1, "music");
                            RecommendVideoItem<Audio> liveVideoItem2 = new RecommendVideoItem<Audio>(mActivity, list2, "music");
                            ((HorizontalScrollView)root.findViewById(R.id.musicScrollView)).removeAllViews();
                            //两行内容放入表格
                            TableLayout talbeLayout=new TableLayout(mActivity.getBaseContext());
                            TableRow tableRow1=new TableRow(mActivity.getBaseContext());
                            tableRow1.addView(liveVideoItem1);
                            talbeLayout.addView(tableRow1);
                            TableRow tableRow2=new TableRow(mActivity.getBaseContext());
                            tableRow2.addView(liveVideoItem2);
                            talbeLayout.addView(tableRow2);
                            ((ViewGroup)root.findViewById(R.id.musicScrollView)).addView(talbeLayout);
                        }else{
                            RecommendVideoItem<Audio> videoItem = new RecommendVideoItem<Audio>(mActivity, result.getResultSet(), "music");
                            ((HorizontalScrollView)root.findViewById(R.id.musicScrollView)).removeAllViews();
                            ((HorizontalScrollView)root.findViewById(R.id.musicScrollView)).addView(videoItem);
                        }
                        root.findViewById(R.id.recommend_musicMore).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (NotScrollCommonListFragment.getInStance() != null) {
                                    setFragment(NotScrollCommonListFragment.getInStance());
                                    // Opens the list fragment at tab 4.
                                    NotScrollCommonListFragment.getInStance().changeViewIndex(4);
                                } else {
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("index", 4);
                                    NotScrollCommonListFragment videoListFragment = new NotScrollCommonListFragment();
                                    videoListFragment.setArguments(bundle);
                                    setFragment(videoListFragment);
                                }
                            }
                        });
                    }else{
                        DebugLog.printError(TAG,"推荐页中 没有音乐数据 隐藏该分类");
                        root.findViewById(R.id.recommend_musicTitle).setVisibility(View.GONE);
                        root.findViewById(R.id.musicScrollView).setVisibility(View.GONE);
                        root.findViewById(R.id.musicScrollView_below).setVisibility(View.GONE);
                    }
                }
            }
        },refresh);

        //微博推荐
        String[] xmlAttrs7 = new String[] { "microblogId", "microblogName", "microblogType", "microblogTypeName", "createTime", "flagImgBak", "realName"};
        // Same as the attribute list plus a trailing mark column, which setMark fills before
        // display.
        String[] columns7 = new String[] { "microblogId", "microblogName", "microblogType", "microblogTypeName", "createTime", "flagImgBak", "realName", "mark" };

        Map<String, Object> map11 = new HashMap<String, Object>();
        map11.put("cls", "Microblogging_recommendList");
        map11.put("status", "publish");
        map11.put("beginNum", "0");
        map11.put("step", step);
        map11.put("sort", "orders");
        map11.put("recommendType", "microblog");
        map11.put("is_plus_pv", "false");
        map11.put("dir", "asc");//asc升序排序 desc降序排序

        // Microblogs cache into their own MicroblogListNewTable under mark recommend.
        sqliteUtil.loadData(map11, Microblog.class, xmlAttrs7, "MicroblogListNewTable", columns7, new String[] { "mark" }, new String[] { "recommend" }, new DataLoadAsyncTask.OnDataLoadedSuccessListener<Microblog>() {

            @Override
            public void onDataLoadedSuccess(ResultSetsUtils<Microblog> result) {

                if (result.getResult() == 100) {
                    if(result.getResultSet() != null && result.getResultSet().size() > 0){
                        root.findViewById(R.id.recommend_microblogTitle).setVisibility(View.VISIBLE);
                        root.findViewById(R.id.microblogScrollView).setVisibility(View.VISIBLE);
                        root.findViewById(R.id.microblogScrollView_below).setVisibility(View.GONE);
                        // "microblog" makes setMark write recommend.
                        setMark(result.getResultSet(), "microblog");
                        List<Microblog> listTotal=result.getResultSet();
                        //8条及以上时去掉多余的一条 分两行显示
                        if(listTotal.size()>=8){
                            if(listTotal.size()%2!=0){
                                int lastIndex=listTotal.size()-1;
                                listTotal.remove(lastIndex);
                            }
                            int half=listTotal.size()/2;
                            List<Microblog> list1=listTotal.subList(0,half);
                            List<Microblog> list2=listTotal.subList(half,listTotal.size());
                            RecommendVideoItem<Microblog> liveVideoItem1 = new RecommendVideoItem<Microblog>(mActivity, list1, "microblog");
                            RecommendVideoItem<Microblog> liveVideoItem2 = new RecommendVideoItem<Microblog>(mActivity, list2, "microblog");
                            ((HorizontalScrollView)root.findViewById(R.id.microblogScrollView)).removeAllViews();
                            //两行内容放入表格
                            TableLayout talbeLayout=new TableLayout(mActivity.getBaseContext());
                            TableRow tableRow1=new TableRow(mActivity.getBaseContext());
                            tableRow1.addView(liveVideoItem1);
                            talbeLayout.addView(tableRow1);
                            TableRow tableRow2=new TableRow(mActivity.getBaseContext());
                            tableRow2.addView(liveVideoItem2);
                            talbeLayout.addView(tableRow2);
                            ((ViewGroup)root.findViewById(R.id.microblogScrollView)).addView(talbeLayout);

                        }else{
                            RecommendVideoItem<Microblog> videoItem = new RecommendVideoItem<Microblog>(mActivity, result.getResultSet(), "microblog");
                            ((HorizontalScrollView)root.findViewById(R.id.microblogScrollView)).removeAllViews();
                            ((HorizontalScrollView)root.findViewById(R.id.microblogScrollView)).addView(videoItem);
                        }
                        root.findViewById(R.id.recommend_microblogMore).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (NotScrollCommonListFragment.getInStance() != null) {
                                    setFragment(NotScrollCommonListFragment.getInStance());
                                    // Opens the list fragment at tab 3.
                                    NotScrollCommonListFragment.getInStance().changeViewIndex(3);
                                } else {
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("index", 3);
                                    NotScrollCommonListFragment videoListFragment = new NotScrollCommonListFragment();
                                    videoListFragment.setArguments(bundle);
                                    setFragment(videoListFragment);
                                }
                            }
                        });
                    }else{
                        DebugLog.printError(TAG,"推荐页中 没有微博速递数据 ,隐藏该列表 隐藏该分类");
                        root.findViewById(R.id.recommend_microblogTitle).setVisibility(View.GONE);
                        root.findViewById(R.id.microblogScrollView).setVisibility(View.GONE);
                        root.findViewById(R.id.microblogScrollView_below).setVisibility(View.GONE);
                    }
                }
            }
        },refresh);

        // 专题
        String[] xmlAttrs11 = new String[] { "subjectId", "subjectTypeName", "recommendName", "subjectName", "flagImg" };
        // Subjects cache into SubjectListTable; the columns are the response attributes reordered,
        // plus mark.
        String[] columns11 = new String[] { "subjectId", "subjectTypeName", "subjectName", "flagImg", "recommendName", "mark"};

        Map<String, Object> map15 = new HashMap<String, Object>();
        map15.put("cls", "Subject_list");
        map15.put("status", "publish");
        map15.put("totalCount", "0");
        map15.put("beginNum", "0");
        map15.put("step", step);
        map15.put("sort", "orders");
        map15.put("dir", "asc");
        map15.put("recommendType", "subject");
        map15.put("is_plus_pv", "false");

        // This request also sends totalCount "0", which the other category requests do not.
        sqliteUtil.loadData(map15, Subject.class, xmlAttrs11, "SubjectListTable", columns11, new String[] { "mark" }, new String[] { "recommend" }, new DataLoadAsyncTask.OnDataLoadedSuccessListener<Subject>() {
            @Override
            public void onDataLoadedSuccess(ResultSetsUtils<Subject> result) {
                if (result.getResult() == 100) {
                    if(result.getResultSet() != null && result.getResultSet().size() > 0){
                        root.findViewById(R.id.recommend_subjectTitle).setVisibility(View.VISIBLE);
                        // The subject row has no below view, so only the title and the scroll view
                        // are toggled here and in the empty branch.
                        root.findViewById(R.id.subjectScrollView).setVisibility(View.VISIBLE);
                        setMark(result.getResultSet(), "subject");
                        List<Subject> listTotal=result.getResultSet();
                        // Same two-row split as the other rows.
                        if(listTotal.size()>=8){
                            //8条及以上时去掉多余的一条 分两行显示
                            if(listTotal.size()%2!=0){
                                int lastIndex=listTotal.size()-1;
                                listTotal.remove(lastIndex);
                            }
                            int half=listTotal.size()/2;
                            List<Subject> list1=listTotal.subList(0,half);
                            List<Subject> list2=listTotal.subList(half,listTotal.size());
                            RecommendVideoItem<Subject> liveVideoItem1 = new RecommendVideoItem<Subject>(mActivity, list1, "subject");
                            RecommendVideoItem<Subject> liveVideoItem2 = new RecommendVideoItem<Subject>(mActivity, list2, "subject");
                            ((HorizontalScrollView)root.findViewById(R.id.subjectScrollView)).removeAllViews();
                            //两行内容放入表格
                            TableLayout talbeLayout=new TableLayout(mActivity.getBaseContext());
                            TableRow tableRow1=new TableRow(mActivity.getBaseContext());
                            tableRow1.addView(liveVideoItem1);
                            talbeLayout.addView(tableRow1);
                            TableRow tableRow2=new TableRow(mActivity.getBaseContext());
                            tableRow2.addView(liveVideoItem2);
                            talbeLayout.addView(tableRow2);
                            ((ViewGroup)root.findViewById(R.id.subjectScrollView)).addView(talbeLayout);
                        }else{
                            RecommendVideoItem<Subject> videoItem = new RecommendVideoItem<Subject>(mActivity, result.getResultSet(), "subject");
                            ((HorizontalScrollView)root.findViewById(R.id.subjectScrollView)).removeAllViews();
                            ((HorizontalScrollView)root.findViewById(R.id.subjectScrollView)).addView(videoItem);
                        }
                        root.findViewById(R.id.recommend_subjectMore).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (NotScrollCommonListFragment.getInStance() != null) {
                                    setFragment(NotScrollCommonListFragment.getInStance());
                                    // Opens the list fragment at tab 8.
                                    NotScrollCommonListFragment.getInStance().changeViewIndex(8);
                                } else {
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("index", 8);
                                    NotScrollCommonListFragment videoListFragment = new NotScrollCommonListFragment();
                                    videoListFragment.setArguments(bundle);
                                    setFragment(videoListFragment);
                                }

                            }
                        });
                    }else{
                        DebugLog.printError(TAG,"推荐页中 没有专题数据 ,隐藏该列表  ");
                        root.findViewById(R.id.recommend_subjectTitle).setVisibility(View.GONE);
                        root.findViewById(R.id.subjectScrollView).setVisibility(View.GONE);
                    }
                }
            }
        },refresh);

        //图书推荐
        String[] xmlAttrs9 = new String[] { "bookId", "bookName", "subtitle", "bookImg", "author", "belongType", "belongTypeName", "realName" };
        // Book cache columns are the response attributes reordered, plus mark.
        String[] columns9 = new String[] { "bookId", "bookName", "bookImg", "subtitle", "belongType", "belongTypeName", "realName", "mark", "author" };

        Map<String, Object> map13 = new HashMap<String, Object>();
        map13.put("cls", "Book_list");
        // The status parameter is recommend here, while the other second-batch requests send
        // publish.
        map13.put("status", "recommend");
        map13.put("beginNum", "0");
        map13.put("step", step);
        map13.put("sort", "orders");
        map13.put("recommendType", "book");
        map13.put("is_plus_pv", "false");
        map13.put("dir", "asc");//asc升序排序 desc降序排序

        sqliteUtil.loadData(map13, Book.class, xmlAttrs9, "BookListTable", columns9, new String[] { "mark" }, new String[] { "recommend" }, new DataLoadAsyncTask.OnDataLoadedSuccessListener<Book>() {

            @Override
            public void onDataLoadedSuccess(ResultSetsUtils<Book> result) {

                if (result.getResult() == 100) {
                    if(result.getResultSet() != null && result.getResultSet().size() > 0){
                        root.findViewById(R.id.recommend_bookTitle).setVisibility(View.VISIBLE);
                        root.findViewById(R.id.bookScrollView).setVisibility(View.VISIBLE);
                        root.findViewById(R.id.bookScrollView_below).setVisibility(View.GONE);
                        setMark(result.getResultSet(), "book");
                        // Books always go into a single row, with no two-row split, however many
                        // items arrive.
                        RecommendVideoItem<Book> videoItem = new RecommendVideoItem<Book>(mActivity, result.getResultSet(), "book");
                        ((HorizontalScrollView)root.findViewById(R.id.bookScrollView)).removeAllViews();
                        ((HorizontalScrollView)root.findViewById(R.id.bookScrollView)).addView(videoItem);

                        root.findViewById(R.id.recommend_bookMore).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (NotScrollCommonListFragment.getInStance() != null) {
                                    setFragment(NotScrollCommonListFragment.getInStance());
                                    // Opens the list fragment at tab 7.
                                    NotScrollCommonListFragment.getInStance().changeViewIndex(7);
                                } else {
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("index", 7);
                                    NotScrollCommonListFragment videoListFragment = new NotScrollCommonListFragment();
                                    videoListFragment.setArguments(bundle);
                                    setFragment(videoListFragment);
                                }
                            }
                        });
                    }else{
                        DebugLog.printError(TAG,"推荐页中 没有图书数据 ,隐藏该列表 隐藏该分类");
                        root.findViewById(R.id.recommend_bookTitle).setVisibility(View.GONE);
                        root.findViewById(R.id.bookScrollView).setVisibility(View.GONE);
                        root.findViewById(R.id.bookScrollView_below).setVisibility(View.GONE);
                    }
                }
            }
        },refresh);
    }

    /**
     * Stamps each item with the mark value for its category: recommend for most types,
     * audioRecommend for live audio, netVideoRecommend for network video and musicRecommend for
     * music. The type must match the element class (for example "audio" with Audio items) or the
     * cast throws ClassCastException. An unknown type, a null list or an empty list leaves the
     * items unchanged.
     */
    public void setMark(List<?> list, String type) {
        DebugLog.printInfor(TAG, "推荐页设置区分字段");
        if (list != null && list.size() > 0) {
            for (Iterator iterator = list.iterator(); iterator.hasNext();) {
                Object object = (Object) iterator.next();
                if ("liveVideo".equals(type)) {
                    ((LiveVideo) object).setMark("recommend");
                } else if ("video".equals(type)) {
                    ((Video) object).setMark("recommend");
                } else if ("liveAudio".equals(type)) {
                    ((LiveVideo) object).setMark("audioRecommend");
                } else if ("audio".equals(type)) {
                    ((Audio) object).setMark("recommend");
                } else if ("netVideo".equals(type)) {
                    ((Video) object).setMark("netVideoRecommend");
                } else if ("music".equals(type)) {
                    ((Audio) object).setMark("musicRecommend");
                } else if ("microblog".equals(type)) {
                    ((Microblog) object).setMark("recommend");
                } else if ("book".equals(type)) {
                    ((Book) object).setMark("recommend");
                } else if ("subject".equals(type)) {
                    ((Subject) object).setMark("recommend");
                }
            }
        }
    }


    /**
     * Selects and animates the bottom menu's sort entry before loading the fragment, so the menu
     * highlight matches the list page that opens. Every row's "more" handler goes through here.
     */
    private void setFragment(BaseFragment fragment) {
        mActivity.setmCurrentSelectedMenuId(R.id.bottom_menu_radio_sort);
        mActivity.changeMenuAnimation(R.id.bottom_menu_radio_sort);
        mActivity.loadFragment(fragment, true);
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Defaults to false, so every key except back is reported as not handled and the caller
        // can process it.
        boolean ret = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key is consumed and replaced by a confirmation dialog; the dialog's message
            // text comes from the exit_tip string resource.
            new AlertDialog.Builder(mActivity).setTitle("提示").setMessage((String) this.getResources().getText(R.string.exit_tip)).setPositiveButton("确认退出", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The dialog is dismissed before the process is ended.
                    dialog.dismiss();
                    System.exit(0);
                    android.os.Process.killProcess(android.os.Process.myPid());
                    mActivity.finish();
                }
            }).setNegativeButton("继续观看", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Dismissing the dialog leaves the page as it was; onKeyDown has already
                    // returned true, so the back press has no further effect.
                    dialog.dismiss();
                }
            }).show();

            // Returned whatever button the user later chooses, because show() does not block.
            ret = true;
        }
        return ret;
    }


    @Override
    public void onRefresh(RefreshableView refreshableView) {

        // Set before the loads, so every loadData call below and after this point passes true.
        refresh=true;
        // Reloads the ads and both batches straight away, without the firstLoad gate or the 300 ms
        // delay, and does not reload the announcement. The ad and first-batch callbacks still
        // append to firstLoad, but the polling task has already been cancelled, so nothing reads
        // those appends.
        loadAds();
        setValues();
        setValuesOthers();
        // handler ignores the message code, so what=1 simply finishes the refresh 2000 ms from
        // now.
        handler.sendEmptyMessageDelayed(1, 2000);
    }

    /**
     * Returns the fragment stored by the latest onCreateView, or null if no view has been created
     * yet.
     */
    public static RecomFragment getInStance() {
        return inStance;
    }
}
