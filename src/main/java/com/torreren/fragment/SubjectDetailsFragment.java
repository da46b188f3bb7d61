/*
 * Shows one subject: a header with an image and a description, then a paged list whose item kind
 * (video, audio, book or microblog) depends on the subject type the server returns. onCreateView
 * inflates the layout once and, 200 ms later, requests the header with loadImgAndDescription. When
 * that request succeeds, its callback stores the name and type and then calls findViews,
 * doNormalLoadData and setListener in that order. The order matters because doNormalLoadData reads
 * the paramMap, attrStrings and columns that findViews builds. Each list load ends in setMark,
 * which tags every item with subjectId and closes the loading dialog.
 */
package com.torreren.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.torreren.adapter.SubjectDetailsAudioAdapter;
import com.torreren.adapter.SubjectDetailsBookAdapter;
import com.torreren.adapter.SubjectDetailsMicblogAdapter;
import com.torreren.adapter.SubjectDetailsVideoAdapter;
import com.torreren.base.activity.BaseActivity;
import com.torreren.netutils.DataLoadAsyncTask;
import com.torreren.netutils.SqliteBufferUtil;
import com.torreren.pojos.Audio;
import com.torreren.pojos.Book;
import com.torreren.pojos.Microblog;
import com.torreren.pojos.ResultSetsUtils;
import com.torreren.pojos.Subject;
import com.torreren.pojos.Video;
import com.torreren.utils.ApplicationHelper;
import com.torreren.utils.Constants;
import com.torreren.views.PullToRefreshListView;
import com.sdwlt.torreren.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 专题详情页：按专题类型（视频、音频、图书、微博）生成对应的列表适配器 */
public class SubjectDetailsFragment extends BaseFragment {
    public static final String KEY_PROGRAM_ID = "programTypeId";
    /**
     * The key "subjectId" is used twice: to read the id from the fragment arguments and as the
     * parameter name in both server requests.
     */
    public static final String KEY_MUSIC_TYPE_ID = "subjectId";
    public static final String KEY_ITEM_NAME = "itemName";
    public static final String KEY_COLECTION_NAME = "";

    /**
     * Set in onAttach by a cast, so a host activity that is not a BaseActivity throws
     * ClassCastException there.
     */
    private BaseActivity mActivity;
    /**
     * Kept across onCreateView calls, so a recreated fragment view reuses the inflated layout and
     * the data already loaded into it instead of requesting again.
     */
    private ViewGroup root;
    private PullToRefreshListView pullListView;
    private Map<String, Object> paramMap;
    private String subjectName;
    /**
     * Holds the server's subjectTypeName and chooses the branch in findViews, doNormalLoadData,
     * setMark and setListener. It is null until the header request succeeds, and any unrecognised
     * value matches none of the branches.
     */
    private String subjectType;
    private String subjectId;

    /**
     * attrStrings lists the attributes read from the response, and columns lists the cache table
     * columns. columns always has one extra "mark" entry, which setMark fills with subjectId and
     * which the load call pairs with subjectId.
     */
    private String[] attrStrings, columns;
    private SqliteBufferUtil sqliteUtil;

    @Override
    public void onAttach(Activity activity) {
        // The activity is stored before super.onAttach; later methods use it without a null check.
        mActivity = (BaseActivity) activity;
        super.onAttach(activity);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Only the first creation inflates, creates the cache helper and starts loading; it also
        // shows the loading dialog that setMark or the failure paths later hide.
        if (root == null) {
            Log.e(TAG, "专题详情页  root为空");
            root = (ViewGroup) inflater.inflate(R.layout.subjectdetails, container, false);
            sqliteUtil = new SqliteBufferUtil(mActivity);
            mActivity.showLoadingDialog(true);
            // The Handler is bound to the thread that calls onCreateView, which is the main
            // thread, so the header request starts there 200 ms later.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadImgAndDescription();
                }
            }, 200);
        } else {
            // On a reused root, the view is removed from its old parent first, because a View can
            // be attached to only one parent. No data is reloaded in this case.
            Log.e(TAG, "专题详情页  root不为空");
            ((ViewGroup) root.getParent()).removeAllViews();
        }
        Log.i(TAG, "初始化布局");
        // Runs on every onCreateView call. On the first call subjectName is still null, so the
        // callback sets the title again once the name arrives.
        initUI();
        return root;
    }
    /** 初始化布局 */
    private void initUI() {
        mActivity.setHideLogo(true);
        mActivity.setTittleTextSize(20);
        mActivity.getTittleRight().setVisibility(View.GONE);
        mActivity.setTittle(subjectName);

        mActivity.showMenu(true);
    }

    /**初始化变量，对不同类型的专题进行分别设置参数*/
    private void findViews() {
    	//专题详情  列表
        pullListView = (PullToRefreshListView) root.findViewById(R.id.subjectDetails_content);
        // Every request starts with totalCount 0, beginNum 0 and step 20, and is limited to
        // publish status for this subject.
        paramMap = new HashMap<String, Object>();
        paramMap.put(KEY_MUSIC_TYPE_ID, subjectId);
        paramMap.put("status", "publish");
        paramMap.put("totalCount", 0);
        paramMap.put("beginNum", 0);
        paramMap.put("step", 20);

        // Every branch sets the server class name "cls" and matching arrays. For example, video
        // has 8 attributes and 9 columns, with "mark" placed before customerCollectionId. An
        // unknown type leaves cls unset and both arrays null.
        if ("video".equals(subjectType) || "netVideo".equals(subjectType)) {
            paramMap.put("cls", "Video_subjectVideoList");
            attrStrings = new String[]{"videoId", "videoName", "videoImg", "programName", "contentType", "program", "channel", "customerCollectionId"};
                        columns = new String[]{"videoId", "videoName", "videoImg", "programName", "contentType", "program", "channel", "mark", "customerCollectionId"};
        } else if ("audio".equals(subjectType) || "music".equals(subjectType)) {
            paramMap.put("cls", "Audio_subjectAudioList");
            attrStrings = new String[]{"audioId", "audioName", "audioImg", "sonTypeString", "belongType", "sonType", "contentType", "customerCollectionId"};
            columns = new String[]{"audioId", "audioName", "audioImg", "sonTypeString", "contentType", "belongType", "sonType", "mark", "customerCollectionId"};
        } else if ("book".equals(subjectType)) {
            paramMap.put("cls", "Book_subjectBookList");
            attrStrings = new String[]{"bookId", "bookName", "bookImg", "author", "subtitle", "belongTypeName", "customerCollectionId"};
            columns = new String[]{"bookId", "bookName", "bookImg", "author", "subtitle", "belongTypeName", "mark", "customerCollectionId"};
        } else if ("microblog".equals(subjectType)) {
            paramMap.put("cls", "Microblogging_subjectMicroblogList02");
            attrStrings = new String[]{"microblogId", "microblogName", "microblogType", "microblogTypeName",
                    "createTime", "flagImgBak"};
            columns = new String[]{"microblogId", "microblogName", "microblogType", "microblogTypeName",
                    "createTime", "flagImgBak", "mark"};
        }
    }

    /**加载上部  图片、描述部分*/
    private void loadImgAndDescription() {
        Log.i(TAG, "专题详情页  。请求专题图片以及 简介内容");
        try {
            // subjectId is read here, inside the delayed task, rather than in onCreateView. If
            // there are no arguments, the NullPointerException is caught below and only logged,
            // and the loading dialog stays up.
            subjectId = getArguments().getString(KEY_MUSIC_TYPE_ID);
            Log.i(TAG, " subjectId:" + subjectId);

            Map<String, Object> map = new HashMap<String, Object>();
            map.put("cls", "Subject_view");
            map.put(KEY_MUSIC_TYPE_ID, subjectId);
            // Only these five attributes are parsed into the Subject.
            String[] attrString = {"subjectId", "subjectTypeName", "subjectName", "flagImg", "description"};
            /**加载专题图片 跟简介*/
            DataLoadAsyncTask<Subject> task = new DataLoadAsyncTask<Subject>(mActivity, map, Subject.class, attrString,
                    new DataLoadAsyncTask.OnDataLoadedSuccessListener<Subject>() {
                        @Override
                        public void onDataLoadedSuccess(ResultSetsUtils<Subject> result) {
                            // A result code of 100 counts as success. Any other code only hides
                            // the dialog, leaving the header and the list empty.
                            if (result.getResult() == 100) {
                                if (result.getResultSet() != null && result.getResultSet().size() > 0) {
                                    Subject subject = result.getResultSet().get(0);
                                    ImageView iv = (ImageView) root.findViewById(R.id.subjectDetails_img);
                                    // A null or empty image path hides the image view instead of
                                    // loading a bad URL.
                                    if (subject.getFlagImg() == null||subject.getFlagImg().length()==0) {
                                        iv.setVisibility(View.GONE);
                                    } else {
                                        iv.setVisibility(View.VISIBLE);
                                        // The flag image value is a relative path appended to a
                                        // fixed host prefix.
                                        String url = "http://img.example/" + subject.getFlagImg();
                                        ApplicationHelper.imageLoader.displayImage(url, iv, Constants.DiOptionsTypeThree, Constants.animateFirstListener);
                                    }
                                    /** 加载简介 */
                                    ImageView img = (ImageView)root.findViewById(R.id.zhuanji_image);
                                    TextView tv = (TextView) root.findViewById(R.id.subjectDetails_description);
                                    String myDescription = subject.getDescription();
                                    // A missing description hides the text, its icon and the
                                    // separator together.
                                    if(myDescription==null||"".equals(myDescription)){
                                        tv.setVisibility(View.GONE);
                                        img.setVisibility(View.GONE);
                                        root.findViewById(R.id.subjectDetails_segmention).setVisibility(View.GONE);
                                    } else {
                                        tv.setVisibility(View.VISIBLE);
                                        img.setVisibility(View.VISIBLE);
                                        root.findViewById(R.id.subjectDetails_segmention).setVisibility(View.VISIBLE);
                                        // Only descriptions longer than 200 characters are cut,
                                        // and then to 85 characters. A 250-character text shows 85
                                        // characters, while a 150-character text shows all 150.
                                        if (myDescription.length() > 200) {
                                            myDescription = myDescription.substring(0, 85);
                                        }
                                        // Two full-width spaces indent the first line of the
                                        // description.
                                        tv.setText("　　" + myDescription);
                                    }

                                    // The name and type must be set before findViews, because
                                    // findViews and all later steps branch on subjectType.
                                    subjectName = subject.getSubjectName();
                                    subjectType = subject.getSubjectTypeName();
                                    mActivity.setTittle(subjectName);
                                    findViews();
                                    doNormalLoadData();
                                    setListener();
                                } else {
                                    // With a success code but no subject, the page falls back to a
                                    // generic title, hides the list and shows the no-content view.
                                    mActivity.setTittle("精彩专题");
                                    root.findViewById(R.id.subjectDetails_content).setVisibility(View.GONE);
                                    TextView tv = (TextView) root.findViewById(R.id.subjectDetails_description);
                                    tv.setText("　　暂时还没有该专题的简介！");
                                    root.findViewById(R.id.subject_details_noContent).setVisibility(View.VISIBLE);
                                    mActivity.showLoadingDialog(false);
                                }
                            } else {
                                mActivity.showLoadingDialog(false);
                            }
                        }
                    });
			// The page type "subject" is passed to the task before execute.
			task.setPageType("subject");
            task.execute();
        } catch (Exception e) {
			e.printStackTrace();
            Log.e(TAG, "专题详情页请求专题图片异常");
        }
    }

    private void doNormalLoadData() {
        Log.i(TAG, "专题详情页首次请求数据");
        // Each branch installs the adapter for its item kind, then hands the request, parser
        // class, cache table name and column list to loadNormalAndShowListView, which fills
        // pullListView. "暂时还没有内容" is the empty-list text.
        if ("video".equals(subjectType) || "netVideo".equals(subjectType)) {
        	/** 视频 */
            pullListView.getListView().setAdapter(new SubjectDetailsVideoAdapter(mActivity));
            // The last two arrays pair the "mark" column with this subject's id. The listener then
            // tags the loaded items.
            sqliteUtil.loadNormalAndShowListView(pullListView, "暂时还没有内容", paramMap, Video.class, attrStrings, "SubjectDetailsVideoTable", columns, new String[]{"mark"}, new String[]{subjectId}, new SqliteBufferUtil.ISqliteLoadedListener<Video>() {
                @Override
                public void dataLoaded(ResultSetsUtils<Video> resultSetsUtils) {
                    setMark(resultSetsUtils.getResultSet());
                }
            });
        } else if ("audio".equals(subjectType) || "music".equals(subjectType)) {
            /** 音乐 */
            pullListView.getListView().setAdapter(new SubjectDetailsAudioAdapter(mActivity));
            sqliteUtil.loadNormalAndShowListView(pullListView, "暂时还没有内容", paramMap, Audio.class, attrStrings, "SubjectDetailsAuidoTable", columns, new String[]{"mark"}, new String[]{subjectId}, new SqliteBufferUtil.ISqliteLoadedListener<Audio>() {
                @Override
                public void dataLoaded(ResultSetsUtils<Audio> resultSetsUtils) {
                    setMark(resultSetsUtils.getResultSet());
                }
            });
        } else if ("book".equals(subjectType)) {
			/** 图书 */
            pullListView.getListView().setAdapter(new SubjectDetailsBookAdapter(mActivity));
            sqliteUtil.loadNormalAndShowListView(pullListView, "暂时还没有内容", paramMap, Book.class, attrStrings, "SubjectDetailsBookTable", columns, new String[]{"mark"}, new String[]{subjectId}, new SqliteBufferUtil.ISqliteLoadedListener<Audio>() {
                @Override
                public void dataLoaded(ResultSetsUtils<Audio> resultSetsUtils) {
                    setMark(resultSetsUtils.getResultSet());
                }
            });
        } else if ("microblog".equals(subjectType)) {
            pullListView.getListView().setAdapter(new SubjectDetailsMicblogAdapter(mActivity));
            // The microblog cache uses the table name MicroblogListNewTable.
            sqliteUtil.loadNormalAndShowListView(pullListView, "暂时还没有内容", paramMap, Microblog.class, attrStrings, "MicroblogListNewTable", columns, new String[]{"mark"}, new String[]{subjectId}, new SqliteBufferUtil.ISqliteLoadedListener<Audio>() {
                @Override
                public void dataLoaded(ResultSetsUtils<Audio> resultSetsUtils) {
                    setMark(resultSetsUtils.getResultSet());
                }
            });
        }
    }


    /**
     * Each item is cast by the current subjectType, so a list of another kind throws
     * ClassCastException. A null or empty list skips the loop.
     */
    public void setMark(List<?> resultList) {
		Log.i(TAG, "专题详情页设置区分字段");
        if (resultList != null && resultList.size() > 0) {
            for (Object o : resultList) {
                if ("video".equals(subjectType) || "netVideo".equals(subjectType)) {
                    Video v = (Video) o;
                    v.setMark(subjectId);
                } else if ("audio".equals(subjectType) || "music".equals(subjectType)) {
                    Audio a = (Audio) o;
                    a.setMark(subjectId);
                } else if ("book".equals(subjectType)) {
                    Book b = (Book) o;
                    b.setMark(subjectId);
				} else if ("microblog".equals(subjectType)) {
					Microblog m = (Microblog) o;
					m.setMark(subjectId);
				}
            }
        }
        // The dialog is hidden on every path, including an empty result, because this is the
        // normal end of a list load.
        mActivity.showLoadingDialog(false);
    }


    /** 列表点击：按专题类型跳入对应的详情页 */
    public void setListener() {
        // Items are read back with getItemAtPosition and cast by subjectType. Each target fragment
        // receives its ids as strings and is loaded onto the back stack.
        pullListView.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if ("book".equals(subjectType)) {
                    Log.i(TAG, "专题详情页跳入 图书详情页");
                    Book book = (Book) parent.getItemAtPosition(position);
                    Bundle args = new Bundle();
                    // Concatenating with "" turns a null id into the text "null" instead of
                    // throwing.
                    args.putString("bookId", book.getBookId()+"");

                    BookContentFragment detailFragment = new BookContentFragment();
                    detailFragment.setArguments(args);
                    mActivity.loadFragment(detailFragment, true);
                } else if("microblog".equals(subjectType)){
                    Log.i(TAG, "专题详情页跳入 微博速递详情页");
                    Microblog microblog = (Microblog) parent.getItemAtPosition(position);
                    Bundle args = new Bundle();
                    args.putString("microblogId", microblog.getMicroblogId()+"");
                    args.putString("channelId", microblog.getMicroblogType()+"");
                    args.putString("createTime", microblog.getCreateTime());

                    MicroblogDetailsFragment microblogDetailFragment = new MicroblogDetailsFragment();
                    microblogDetailFragment.setArguments(args);
                    mActivity.loadFragment(microblogDetailFragment, true);
                } else if ("video".equals(subjectType) || "netVideo".equals(subjectType)) {
                    Video video = (Video) parent.getItemAtPosition(position);
                    // A content type of "video" opens the TV on-demand page. Any other value,
                    // including null, opens the network video page.
                    if ("video".equals(video.getContentType())) {
                        Log.i(TAG, "专题详情页跳入 电视点播详情页");
                        Bundle args = new Bundle();
                        Log.e(TAG,"program :"+video.getProgram()+" channel :"+video.getChannel());
                        args.putString("tvDemand_videoId", video.getVideoId()+"");

                        TvDemandDetailsFragment tvDemandFragment = new TvDemandDetailsFragment();
                        tvDemandFragment.setArguments(args);
                        mActivity.loadFragment(tvDemandFragment, true);
                    } else {
                        Log.i(TAG, "专题详情页跳入网络视频详情页");
                        Bundle args = new Bundle();
                        args.putString("videoId", video.getVideoId()+"");

                        NetVideoDetailFragment netVideoDetailFragment = new NetVideoDetailFragment();
                        netVideoDetailFragment.setArguments(args);
                        mActivity.loadFragment(netVideoDetailFragment, true);
                    }
                } else if ("audio".equals(subjectType) || "music".equals(subjectType)) {
                    Audio audio = (Audio) parent.getItemAtPosition(position);

                    if ("audio".equals(audio.getContentType())) {

                        Log.i(TAG, "专题详情页跳入 广播点播详情页");
                        // Both audio targets open only when isLogined(true) returns true.
                        // Otherwise the click does nothing more here.
                        if (mActivity.isLogined(true)) {
                            Bundle args = new Bundle();
                            // toString() throws NullPointerException if sonType or audioId is
                            // null, unlike the + "" conversions used elsewhere.
                            args.putString("programTypeId", audio.getSonType().toString());
                            args.putString("programId", audio.getAudioId().toString());
                            AudioDetailFragment audioDetailFragment = new AudioDetailFragment();
                            audioDetailFragment.setArguments(args);
                            mActivity.loadFragment(audioDetailFragment, true);
                        }
                    } else {
                        Log.i(TAG, "专题详情页跳入 音乐详情页");
                        if (mActivity.isLogined(true)) {
                            Bundle args = new Bundle();
                            args.putString("audioId", audio.getAudioId()+"");
                            MusicDetailFragment audioDetailFragment = new MusicDetailFragment();
                            audioDetailFragment.setArguments(args);
                            mActivity.loadFragment(audioDetailFragment, true);
                        }
                    }
                }
            }
        });
    }

}
