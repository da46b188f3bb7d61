/*
 * Drives the search screen: a home layer for typing a query, a results layer with video, audio and
 * book tabs, and a layer of recommended videos that appears when all three searches succeed but
 * return nothing. A query from the search button, a hot-word tap, a history row or a scanned code
 * goes through search, which clears the shared result lists, and then through searchAndLoad.
 * searchAndLoad fires concurrent loads whose callbacks fill those lists, update the tab counts and
 * bump a shared finish counter. Each result list has a load-more handler that pages from its
 * adapter's current count. Scan results arrive through a callback installed on the host activity
 * and become a search, a detail-page jump, a link prompt or a plain message.
 */
package com.torreren.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Selection;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torreren.activity.CaptureActivity;
import com.torreren.activity.PushHandleActivity;
import com.torreren.adapter.ScrellistAdapter;
import com.torreren.adapter.SubjectDetailsAudioAdapter;
import com.torreren.adapter.SubjectDetailsBookAdapter;
import com.torreren.adapter.SubjectDetailsVideoAdapter;
import com.torreren.base.activity.BaseActivity;
import com.torreren.base.activity.BaseActivity.IDRCodeMethod;
import com.torreren.netutils.DataLoadAsyncTask;
import com.torreren.netutils.DataLoadAsyncTask.OnDataLoadedSuccessListener;
import com.torreren.player.WeiboActivity;
import com.torreren.pojos.Audio;
import com.torreren.pojos.Book;
import com.torreren.pojos.CustomerSearch;
import com.torreren.pojos.PushBean;
import com.torreren.pojos.ResultSetsUtils;
import com.torreren.pojos.TopAdItem;
import com.torreren.pojos.Video;
import com.torreren.utils.DebugLog;
import com.torreren.utils.ToaskShow;
import com.torreren.views.KeywordsFlow;
import com.torreren.views.PullToRefreshListView;
import com.torreren.views.PullToRefreshListView.OnPullDownListener;
import com.torreren.views.SearchBottomAdsView;
import com.sdwlt.torreren.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Must be attached to a BaseActivity, because onAttach casts the host to it and nearly every
 * method calls back into it for the title, menu, back button and fragment loading.
 */
public class SearchFragment extends BaseFragment implements OnClickListener {

	/**
	 * Search box. Each load-more handler reads its current text again, so editing the box after a
	 * search changes what later pages query.
	 */
	private AutoCompleteTextView mTxtSearch;

	/**
	 * Home layer. cancelSearch shows it and searchAndLoad hides it.
	 */
	private RelativeLayout firstLayer;

	/**
	 * Results layer holding the three tab lists and the waiting panel. searchAndLoad shows it, and
	 * the recommendation path hides it again.
	 */
	private RelativeLayout secondLayer;

	/**
	 * Recommendation layer. It is shown only after the recommendation load finishes for a search
	 * that found nothing in any tab.
	 */
	private RelativeLayout thridLayer;

	private Button mBtnDelete;

	/**
	 * Starts a search from the box's text. The focus listener makes it visible whenever the box
	 * gains focus.
	 */
	private Button mBtnSearch;

	private Button drCodeSearch;

	/*
	 * 每次加载的搜索历史条数
	 */
	private static final int SEARCH_COUNT = 10;

	private PullToRefreshListView videoResultListView;

	private PullToRefreshListView recommedResultListView;

	/**
	 * Adapter for recommended videos. It is built from the same adapter class as the video tab and
	 * pages through searchedRecommendList.
	 */
	private SubjectDetailsVideoAdapter recommendAdpater;

	private PullToRefreshListView bookResultListView;

	private PullToRefreshListView audioResultListView;

	private LinearLayout mTabTittleAudio;

	private LinearLayout mTabTittleVideo;

	private LinearLayout mTabTittleBook;

	/**
	 * The four result lists are handed to their adapters with setResultList. Whenever a callback
	 * swaps a list field for a new list, it calls setResultList again so the adapter sees the new
	 * object.
	 */
	private List<Video> searchedVideoList = new ArrayList<Video>();

	private List<Audio> searchedAudioList = new ArrayList<Audio>();

	private List<Book> searchedBookList = new ArrayList<Book>();

	private List<Video> searchedRecommendList = new ArrayList<Video>();

	private SubjectDetailsVideoAdapter videoAdapter;

	private SubjectDetailsAudioAdapter audioAdapter;

	private SubjectDetailsBookAdapter bookAdapter;

	private TextView videoSearchTittle;

	private TextView audioSearchTittle;

	private TextView bookSearchTittle;

	/**
	 * Waiting panel inside the results layer. searchAndLoad shows it when loading starts, and the
	 * load callbacks hide it.
	 */
	private RelativeLayout secondLayerWaiting;

	/**
	 * Empty-tab notice. showWhichTabContent and the load callbacks show it in place of the
	 * selected tab's list when that list is empty.
	 */
	private RelativeLayout noContentTip;

	private KeywordsFlow hotFlow;

	/**
	 * Contents of the latest search-history load. Null means it was never loaded or the user is
	 * logged out; the history dropdown only opens when this holds at least one entry.
	 */
	private String[] searchHistory;

	/**
	 * Inflated once and kept across onCreateView calls, so the view tree and the state of its
	 * widgets survive the fragment being shown again.
	 */
	private ViewGroup root;

	/**
	 * Container of the history dropdown. It stays null until initCustomerSearch first runs.
	 */
	private LinearLayout srrlListViewCon;

	private ListView srrlListView;

	private ScrellistAdapter scrlAdapter;

	private LinearLayout adsViewLayout;

	private SearchBottomAdsView adsView;

	/**
	 * Set to the last fragment whose view was created. getInStance returns it, or null before any
	 * view has been created.
	 */
	private static SearchFragment inStance;

	private BaseActivity mActivity;

	private enum TittleTab {
		VIDEO, AUDIO, BOOK
	};

	/**
	 * Tab whose list is shown. Load callbacks compare against it to decide whether to change the
	 * visible list and the empty notice.
	 */
	private TittleTab currentSelectedTab = TittleTab.VIDEO;

	/**
	 * True from search until cancelSearch. While it is true, the back key leaves the results and
	 * the history dropdown stays closed.
	 */
	private boolean isInSearchContentPage = false;

	/**
	 * Number of the three content searches that have succeeded for the current query. search
	 * resets it to 0, and the search listener waits for it to reach 3.
	 */
	private int searchFinishCount = 0;

	/*
	 * 二维码扫描结果回调
	 */
	private IDRCodeMethod rIDRCodeMethod;

	/**
	 * Pending jump target built from a scanned code. It is cleared before each new parse and again
	 * after navigating.
	 */
	private PushBean jumpDD = null;

	@Override
	public void onAttach(Activity activity) {
		// The host is cast before super runs. A host that is not a BaseActivity raises
		// ClassCastException here.
		mActivity = (BaseActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The first call inflates and wires the view. Later calls detach the kept root from its
		// old parent so the same tree can be returned again.
		if (root == null) {
			root = (ViewGroup) inflater.inflate(R.layout.search, container,
					false);
			initUI();
		} else {
			((ViewGroup) root.getParent()).removeAllViews();
		}
		refreshUI();
		// Resize mode lets the layout shrink above the soft keyboard while this screen is up.
		// onPause and onDestroy switch back to adjust-nothing.
		mActivity.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		// Installed on the host so that a scan result delivered to the activity reaches
		// dealWorkGetRes. Only result code 20 is handled; other codes are dropped silently.
		rIDRCodeMethod = new IDRCodeMethod() {

			@Override
			public void drCodeMethod(int requestCode, int resultCode,
					Intent data) {
				if (20 == resultCode) {
					String format = data.getExtras().getString("format");
					String result = data.getExtras().getString("result");
					dealWorkGetRes(format, result);
				}
			}
		};

		mActivity.setiDRCodeMethod(rIDRCodeMethod);
		inStance = this;
		return root;
	}

	@Override
	public void onPause() {
		// Returns the window to adjust-nothing with the keyboard hidden when leaving, undoing the
		// resize mode set in onCreateView.
		mActivity
				.getWindow()
				.setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING
								| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

		setHotSearchList();
		refreshUI();
		// refreshUI hides the back button, so the button is shown again when results are on
		// screen.
		if (isInSearchContentPage) {
			mActivity.setHideBackButton(false);
		}

		// Repeats the title setup 400 ms later, after refreshUI has already set it once.
		Handler temp = new Handler();
		temp.postDelayed(new Runnable() {

			@Override
			public void run() {
				mActivity.setTittleTextSize(20);
				mActivity.setTittle("搜索");
			}
		}, 400);
		// History is fetched once per login. A logged-out user gets null, so the dropdown stays
		// closed.
		if (mActivity.isLogined()) {
			if (searchHistory == null) {
				setSearchHistoryList();
			}
		} else {
			searchHistory = null;
		}
	}

	@Override
	public void onDestroy() {
		mActivity
				.getWindow()
				.setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING
								| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled in three steps. An open history dropdown is closed first; otherwise a
		// results page returns to home; otherwise an exit dialog appears. The method returns true
		// for every key code, so no key passes on to the caller.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (srrlListViewCon != null
					&& srrlListViewCon.getVisibility() == View.VISIBLE) {
				mActivity.showMenu(true);
				srrlListViewCon.setVisibility(View.GONE);
			} else if (isInSearchContentPage) {
				cancelSearch();
			} else {
				// The positive choice ends the process; the negative choice only closes the
				// dialog.
				new AlertDialog.Builder(mActivity)
						.setTitle("提示")
						.setMessage((String) getResources().getText(
								R.string.exit_tip))
						.setPositiveButton("确认退出",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										System.exit(0);
										android.os.Process
												.killProcess(android.os.Process
														.myPid());
										mActivity.finish();
									}
								})
						.setNegativeButton("继续观看",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).show();
			}
		}

		return true;
	}

	/**
	 * 刷新控件数据
	 */
	private void refreshUI() {
		// Resets the host's title bar for this screen: title text and size, logo hidden, right
		// title view gone, menu and header shown, and back button hidden.
		mActivity.setTittleTextSize(20);
		mActivity.setTittle("搜索");
		mActivity.setHideLogo(true);
		mActivity.getTittleRight().setVisibility(View.GONE);
		mActivity.showMenu(true);
		mActivity.showHeader(true);
		mActivity.setHideBackButton(true);
	}

	/**
	 * 初始化控件的方法
	 */
	private void initUI() {
		firstLayer = (RelativeLayout) root.findViewById(R.id.search_content);
		secondLayer = (RelativeLayout) root.findViewById(R.id.second_layer);
		thridLayer = (RelativeLayout) root.findViewById(R.id.thrid_layer);

		mTabTittleVideo = (LinearLayout) root.findViewById(R.id.left_video);
		mTabTittleAudio = (LinearLayout) root.findViewById(R.id.middle_audio);
		videoSearchTittle = ((TextView) root.findViewById(R.id.video_search_tittle));
		audioSearchTittle = ((TextView) root.findViewById(R.id.audio_search_tittle));
		bookSearchTittle = ((TextView) root.findViewById(R.id.book_search_tittle));
		mTabTittleBook = (LinearLayout) root.findViewById(R.id.right_book);
		secondLayerWaiting = (RelativeLayout) root.findViewById(R.id.second_layer_search_waiting);
		noContentTip = (RelativeLayout) root.findViewById(R.id.search_nocontent_container);
		drCodeSearch = (Button) root.findViewById(R.id.drCode_button);

		mBtnDelete = (Button) root.findViewById(R.id.delete);
		mBtnSearch = (Button) root.findViewById(R.id.btnCancel);

		// Lists and adapters must exist before showWhichTabContent runs, because it reads the list
		// views and the result lists.
		initListView();

		currentSelectedTab = TittleTab.VIDEO;

		showWhichTabContent(currentSelectedTab);
		mTxtSearch = (AutoCompleteTextView) root.findViewById(R.id.search);
		InputMethodManager imm = (InputMethodManager) mActivity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Keeps the keyboard down on first show. The window mode set in onCreateView also asks for
		// a hidden keyboard.
		imm.hideSoftInputFromWindow(mTxtSearch.getWindowToken(), 0);

		drCodeSearch.setOnClickListener(this);
		mBtnSearch.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The empty check uses the untrimmed text. A box holding only spaces passes the
				// check, and the search then runs with an empty string after trim.
				if ("".equals(mTxtSearch.getText().toString())) {
					ToaskShow.showToast(mActivity, "请输入搜索内容", Toast.LENGTH_SHORT);
				} else {
					InputMethodManager imm = (InputMethodManager) mActivity
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(mBtnSearch.getWindowToken(), 0);

					mTxtSearch.clearFocus();
					search(mTxtSearch.getText().toString().trim());
				}
			}
		});

		hotFlow = (KeywordsFlow) root.findViewById(R.id.gv_hot_search);
		setHotSearchList();

		// Same login rule as onResume: history is fetched only for a logged-in user.
		if (mActivity.isLogined()) {
			setSearchHistoryList();
		} else {
			searchHistory = null;
		}

		adsViewLayout = (LinearLayout) root
				.findViewById(R.id.search_bottom_ads_area);
		adsView = (SearchBottomAdsView) root
				.findViewById(R.id.search_bottom_topads);

		// Ads are requested 500 ms after the view is wired.
		Handler temp = new Handler();

		temp.postDelayed(new Runnable() {

			@Override
			public void run() {
				loadAds();
			}
		}, 500);

		mBtnDelete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mTxtSearch.getEditableText().clear();
			}
		});

		// On focus gain with history present, the keyboard is hidden and showCustomerSearch
		// toggles the dropdown. The search button is shown on every focus gain.
		mTxtSearch.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if (searchHistory != null && searchHistory.length > 0) {
						InputMethodManager imm = (InputMethodManager) mActivity
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(
								mBtnSearch.getWindowToken(), 0);
						showCustomerSearch();
					}
					mBtnSearch.setVisibility(View.VISIBLE);
				}
			}
		});

		// A click only opens the dropdown; unlike showCustomerSearch, it never closes it. Nothing
		// happens on the results page or when there is no history.
		mTxtSearch.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (searchHistory != null && searchHistory.length > 0) {
					if (!isInSearchContentPage) {
						if (srrlListViewCon == null) {
							initCustomerSearch();
						}
						if (srrlListViewCon.getVisibility() != View.VISIBLE) {
							// Any exception from refreshing the adapter is dropped, and the
							// dropdown is still shown.
							try {
								if (scrlAdapter != null) {
									scrlAdapter.setHistoryArr(searchHistory);
									scrlAdapter.notifyDataSetChanged();
								}
							} catch (Exception e) {
							}
							mActivity.showMenu(false);
							srrlListViewCon.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		});

		// Each tab click records the tab, so later load callbacks know which list is visible, and
		// then redraws the tab strip.
		mTabTittleVideo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				currentSelectedTab = TittleTab.VIDEO;
				showWhichTabContent(TittleTab.VIDEO);
			}

		});

		mTabTittleAudio.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				currentSelectedTab = TittleTab.AUDIO;
				showWhichTabContent(TittleTab.AUDIO);
			}
		});

		mTabTittleBook.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				currentSelectedTab = TittleTab.BOOK;
				showWhichTabContent(TittleTab.BOOK);
			}
		});
	}

	/**
	 * 取消查询
	 */
	private void cancelSearch() {
		// Returns to home. It hides the results and recommendation layers, empties the box and
		// closes the keyboard. For a logged-in user it reloads history so the query just made
		// appears in the dropdown.
		isInSearchContentPage = false;
		mActivity.setHideBackButton(true);
		firstLayer.setVisibility(View.VISIBLE);
		secondLayer.setVisibility(View.GONE);
		thridLayer.setVisibility(View.GONE);
		mTxtSearch.getEditableText().clear();
		InputMethodManager iManager = (InputMethodManager) mActivity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		iManager.hideSoftInputFromWindow(mBtnSearch.getWindowToken(), 0);

		if (mActivity.isLogined()) {
			setSearchHistoryList();
		}
	}

	/**
	 * 初始化列表控件的方法
	 */
	private void initListView() {
		// 初始化视频列表
		videoResultListView = (PullToRefreshListView) root
				.findViewById(R.id.video_pull_list);
		// All four lists get the same divider drawable.
		videoResultListView
				.getListView()
				.setDivider(
						mActivity.getResources().getDrawable(R.drawable.listfg));

		// 初始化书籍列表
		bookResultListView = (PullToRefreshListView) root
				.findViewById(R.id.book_pull_list);
		bookResultListView
				.getListView()
				.setDivider(
						mActivity.getResources().getDrawable(R.drawable.listfg));

		// 初始化音频列表
		audioResultListView = (PullToRefreshListView) root
				.findViewById(R.id.audio_pull_list);
		audioResultListView
				.getListView()
				.setDivider(
						mActivity.getResources().getDrawable(R.drawable.listfg));

		recommedResultListView = (PullToRefreshListView) root
				.findViewById(R.id.recommend_pull_list);
		recommedResultListView
				.getListView()
				.setDivider(
						mActivity.getResources().getDrawable(R.drawable.listfg));

		audioAdapter = new SubjectDetailsAudioAdapter(mActivity);
		videoAdapter = new SubjectDetailsVideoAdapter(mActivity);
		bookAdapter = new SubjectDetailsBookAdapter(mActivity);
		recommendAdpater = new SubjectDetailsVideoAdapter(mActivity);

		videoAdapter.setResultList(searchedVideoList);
		audioAdapter.setResultList(searchedAudioList);
		bookAdapter.setResultList(searchedBookList);
		recommendAdpater.setResultList(searchedRecommendList);
		videoResultListView.getListView().setAdapter(videoAdapter);
		audioResultListView.getListView().setAdapter(audioAdapter);
		bookResultListView.getListView().setAdapter(bookAdapter);
		recommedResultListView.getListView().setAdapter(recommendAdpater);

		recommedResultListView.getListView().setOnItemClickListener(
				new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Rows are shifted down by one before reading the adapter, so list
						// position 1 maps to adapter item 0. A contentType of "video" opens
						// TvDemandDetailsFragment with tvDemand_videoId, and "netVideo" opens
						// NetVideoDetailFragment with videoId. Any other type does nothing.
						int videoPosition = (int) (position - 1);
						if ("video".equals(((Video) recommendAdpater
								.getItem(videoPosition)).getContentType())) {
							TvDemandDetailsFragment videoDetails = new TvDemandDetailsFragment();
							Bundle videoBundle = new Bundle();
							videoBundle.putString(
									"tvDemand_videoId",
									""
											+ ((Video) recommendAdpater
													.getItem(videoPosition))
													.getVideoId());
							videoDetails.setArguments(videoBundle);
							mActivity.loadFragment(videoDetails, true);
						} else if ("netVideo".equals(((Video) recommendAdpater
								.getItem(videoPosition)).getContentType())) {
							Bundle bundle = new Bundle();
							bundle.putString(
									"videoId",
									""
											+ ((Video) recommendAdpater
													.getItem(videoPosition))
													.getVideoId());
							NetVideoDetailFragment detailFragment = new NetVideoDetailFragment();
							detailFragment.setArguments(bundle);
							mActivity.loadFragment(detailFragment, true);
						}
					}
				});

		videoResultListView.getListView().setOnItemClickListener(
				new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Same one-row shift and the same two content types as the recommendation
						// list, read from the video tab's adapter.
						int videoPosition = (int) (position - 1);
						if ("video".equals(((Video) videoAdapter
								.getItem(videoPosition)).getContentType())) {
							TvDemandDetailsFragment videoDetails = new TvDemandDetailsFragment();
							Bundle videoBundle = new Bundle();
							videoBundle.putString(
									"tvDemand_videoId",
									""
											+ ((Video) videoAdapter
													.getItem(videoPosition))
													.getVideoId());
							videoDetails.setArguments(videoBundle);

							mActivity.loadFragment(videoDetails, true);
						} else if ("netVideo".equals(((Video) videoAdapter
								.getItem(videoPosition)).getContentType())) {
							Bundle bundle = new Bundle();
							bundle.putString(
									"videoId",
									""
											+ ((Video) videoAdapter
													.getItem(videoPosition))
													.getVideoId());
							NetVideoDetailFragment detailFragment = new NetVideoDetailFragment();
							detailFragment.setArguments(bundle);
							mActivity.loadFragment(detailFragment, true);
						}
					}
				});
		audioResultListView.getListView().setOnItemClickListener(
				new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Same one-row shift. "music" opens MusicDetailFragment with audioId, and
						// "audio" opens AudioDetailFragment with programId taken from
						// getAudioId().toString(). Other types do nothing.
						int audioPosition = (int) (position - 1);
						if ("music".equals(((Audio) audioAdapter
								.getItem(audioPosition)).getContentType())) {
							Bundle bundle = new Bundle();
							bundle.putString(
									"audioId",
									""
											+ ((Audio) audioAdapter
													.getItem(audioPosition))
													.getAudioId());
							MusicDetailFragment musicDetailFragment = new MusicDetailFragment();
							musicDetailFragment.setArguments(bundle);
							mActivity.loadFragment(musicDetailFragment, true);
						} else if ("audio".equals(((Audio) audioAdapter
								.getItem(audioPosition)).getContentType())) {
							Bundle bundle = new Bundle();
							bundle.putString(
									"programId",
									((Audio) audioAdapter
											.getItem(audioPosition))
											.getAudioId().toString());
							AudioDetailFragment detailFragment = new AudioDetailFragment();
							detailFragment.setArguments(bundle);
							mActivity.loadFragment(detailFragment, true);
						}
					}
				});

		bookResultListView.getListView().setOnItemClickListener(
				new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Books have no type branch: every row opens BookContentFragment with the
						// bookId of adapter item position - 1.
						BookContentFragment detailFragment = new BookContentFragment();
						Bundle bundle = new Bundle();
						bundle.putString(
								"bookId",
								""
										+ ((Book) bookAdapter
												.getItem(position - 1))
												.getBookId());
						detailFragment.setArguments(bundle);
						mActivity.loadFragment(detailFragment, true);
					}
				});

		// Pull-down refresh handlers are empty on all four lists; only load-more at the bottom
		// fetches data.
		recommedResultListView.setHideHeader();
		recommedResultListView
				.setOnPullDownListener(new OnPullDownListener() {

					@Override
					public void onRefresh() {

					}

					@Override
					public void onMore() {
						// The next page of recommendations starts at the adapter's count. After
						// the first load of 13, beginNum is "13" and step is "10". Here the values
						// are strings, while the search handlers put integers.
						Map<String, Object> params = new HashMap<String, Object>();
						params.put("cls", "Video_list");
						params.put("status", "publish");
						params.put("recommendType", "searchReco");
						params.put("beginNum", recommendAdpater.getCount()
								+ "");
						params.put("step", "10");
						params.put("sort", "orders");
						params.put("dir", "asc");
						String[] attrStrings = { "videoId", "videoName",
								"videoImg", "programName", "contentType",
								"program", "channel", "customerCollectionId" };
						final DataLoadAsyncTask<Video> recomTask = new DataLoadAsyncTask<Video>(
								mActivity, params, Video.class, attrStrings,
								new OnDataLoadedSuccessListener<Video>() {

									@Override
									public void onDataLoadedSuccess(
											ResultSetsUtils<Video> result) {
										// New rows are appended to the current list. The footer
										// stays while the server total exceeds the rows held; for
										// example, a total of 30 with 23 held keeps it.
										// notifyDidMore runs on success and failure alike.
										if (result.getResult() == 100) {
											searchedRecommendList.addAll(result
													.getResultSet());
											recommendAdpater
													.setResultList(searchedRecommendList);
											recommendAdpater
													.notifyDataSetChanged();
											recommedResultListView
													.notifyDidMore();
											if (result.getTotalCount() > searchedRecommendList
													.size()) {
												recommedResultListView
														.setShowFooter();
											} else {
												recommedResultListView
														.setHideFooter();
											}
										} else {
											recommedResultListView.notifyDidMore();
										}
									}
								});
						recomTask.execute();

					}
				});

		videoResultListView.setHideHeader();
		videoResultListView.setOnPullDownListener(new OnPullDownListener() {

			@Override
			public void onRefresh() {
			}

			@Override
			public void onMore() {
				// Queries with the box's current text, starting at the adapter's count. After a
				// first page of 10, the next request asks for 20 rows from offset 10.
				Map<String, Object> videoParam = new HashMap<String, Object>();
				videoParam.put("cls", "Video_searchList");
				videoParam.put("content", mTxtSearch.getEditableText()
						.toString());
				videoParam.put("totalCount", 0);
				videoParam.put("beginNum", videoAdapter.getCount());
				videoParam.put("step", 20);
				videoParam.put("sort", "videoId");
				videoParam.put("dir", "desc");
				String[] attrStrings = { "videoId", "videoName", "videoImg",
						"programName", "contentType", "program", "channel",
						"customerCollectionId" };
				DataLoadAsyncTask<Video> videoTask = new DataLoadAsyncTask<Video>(
						mActivity, videoParam, Video.class, attrStrings,
						new OnDataLoadedSuccessListener<Video>() {

							@Override
							public void onDataLoadedSuccess(
									ResultSetsUtils<Video> result) {
								// Same append-and-footer rule as the recommendation list, applied
								// to the video tab.
								if (result.getResult() == 100) {
									searchedVideoList.addAll(result
											.getResultSet());
									videoAdapter
											.setResultList(searchedVideoList);
									videoAdapter.notifyDataSetChanged();
									videoResultListView.notifyDidMore();
									if (result.getTotalCount() > searchedVideoList
											.size()) {
										videoResultListView.setShowFooter();
									} else {
										videoResultListView.setHideFooter();
									}
								} else {
									videoResultListView.notifyDidMore();
								}
							}
						});
				videoTask.execute();
			}
		});

		audioResultListView.setHideHeader();
		audioResultListView.setOnPullDownListener(new OnPullDownListener() {

			@Override
			public void onRefresh() {

			}

			@Override
			public void onMore() {
				// Same paging for audio: a first page of 10, then 20 at a time from the adapter
				// count, with is_plus_pv sent as "false".
				Map<String, Object> audioParam = new HashMap<String, Object>();
				audioParam.put("cls", "Audio_searchList");
				audioParam.put("content", mTxtSearch.getEditableText()
						.toString());
				audioParam.put("totalCount", 0);
				audioParam.put("beginNum", audioAdapter.getCount());
				audioParam.put("step", 20);
				audioParam.put("is_plus_pv", "false");
				String[] attrStrings = { "audioId", "audioName", "audioImg",
						"sonTypeString", "belongType", "sonType",
						"contentType", "customerCollectionId" };
				DataLoadAsyncTask<Audio> bookTask = new DataLoadAsyncTask<Audio>(
						mActivity, audioParam, Audio.class, attrStrings,
						new OnDataLoadedSuccessListener<Audio>() {

							@Override
							public void onDataLoadedSuccess(
									ResultSetsUtils<Audio> result) {
								if (result.getResult() == 100) {
									searchedAudioList.addAll(result
											.getResultSet());
									audioAdapter
											.setResultList(searchedAudioList);
									audioAdapter.notifyDataSetChanged();
									audioResultListView.notifyDidMore();
									if (result.getTotalCount() > searchedAudioList
											.size()) {
										audioResultListView.setShowFooter();
									} else {
										audioResultListView.setHideFooter();
									}
								} else {
									audioResultListView.notifyDidMore();
								}
							}
						});
				bookTask.execute();
			}
		});

		bookResultListView.setHideHeader();
		bookResultListView.setOnPullDownListener(new OnPullDownListener() {

			@Override
			public void onRefresh() {

			}

			@Override
			public void onMore() {
				// Book paging follows the same beginNum and step scheme, sorted by createTime
				// descending.
				Map<String, Object> bookParam = new HashMap<String, Object>();
				bookParam.put("cls", "Book_searchList");
				bookParam.put("content", mTxtSearch.getEditableText()
						.toString());
				bookParam.put("totalCount", 0);
				bookParam.put("beginNum", bookAdapter.getCount());
				bookParam.put("step", 20);
				bookParam.put("sort", "createTime");
				bookParam.put("dir", "desc");
				bookParam.put("is_plus_pv", "false");
				String[] attrStrings = { "bookId", "bookName", "bookImg",
						"author", "subtitle", "belongTypeName",
						"customerCollectionId" };
				DataLoadAsyncTask<Book> audioTask = new DataLoadAsyncTask<Book>(
						mActivity, bookParam, Book.class, attrStrings,
						new OnDataLoadedSuccessListener<Book>() {

							@Override
							public void onDataLoadedSuccess(
									ResultSetsUtils<Book> result) {
								if (result.getResult() == 100) {
									searchedBookList.addAll(result
											.getResultSet());
									bookAdapter
											.setResultList(searchedBookList);
									bookAdapter.notifyDataSetChanged();
									bookResultListView.notifyDidMore();
									if (result.getTotalCount() > searchedBookList
											.size()) {
										bookResultListView.setShowFooter();
									} else {
										bookResultListView.setHideFooter();
									}
								} else {
									bookResultListView.notifyDidMore();
								}
							}
						});
				audioTask.execute();

			}
		});
	}

	/**
	 * 根据传入的类型，显示不同的内容
	 * 
	 * @param which
	 *            传入的类型
	 */
	private void showWhichTabContent(TittleTab which) {
		// Every tab is reset to the unselected colour with its arrow hidden, and every list and
		// the empty notice are hidden. Then only the chosen tab is re-enabled; if that tab has no
		// results, the empty notice appears instead of its list.
		LinearLayout videoArrow = (LinearLayout) root
				.findViewById(R.id.video_search_img);
		LinearLayout audioArrow = (LinearLayout) root
				.findViewById(R.id.audio_search_img);
		LinearLayout bookArrow = (LinearLayout) root
				.findViewById(R.id.book_search_img);
		videoResultListView.setVisibility(View.GONE);
		bookResultListView.setVisibility(View.GONE);
		audioResultListView.setVisibility(View.GONE);
		noContentTip.setVisibility(View.GONE);
		videoSearchTittle.setTextColor(getResources().getColor(R.color.tab));
		audioSearchTittle.setTextColor(getResources().getColor(R.color.tab));
		bookSearchTittle.setTextColor(getResources().getColor(R.color.tab));
		videoArrow.setVisibility(View.GONE);
		audioArrow.setVisibility(View.GONE);
		bookArrow.setVisibility(View.GONE);

		switch (which) {
		case VIDEO:
			if (searchedVideoList.size() > 0) {
				videoResultListView.setVisibility(View.VISIBLE);
			} else {
				noContentTip.setVisibility(View.VISIBLE);
			}
			videoSearchTittle.setTextColor(getResources().getColor(
					R.color.selectedtab));
			videoArrow.setVisibility(View.VISIBLE);
			break;
		case AUDIO:
			if (searchedAudioList.size() > 0) {
				audioResultListView.setVisibility(View.VISIBLE);
			} else {
				noContentTip.setVisibility(View.VISIBLE);
			}
			audioSearchTittle.setTextColor(getResources().getColor(
					R.color.selectedtab));
			audioArrow.setVisibility(View.VISIBLE);
			break;
		case BOOK:
			if (searchedBookList.size() > 0) {
				bookResultListView.setVisibility(View.VISIBLE);
			} else {
				noContentTip.setVisibility(View.VISIBLE);
			}
			bookSearchTittle.setTextColor(getResources().getColor(
					R.color.selectedtab));
			bookArrow.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * 主要是点击搜索按钮的时候执行的搜索方法
	 */
	private void search(String keyWord) {
		// A null keyword does nothing. An empty string still runs a full search.
		if (keyWord != null) {
			isInSearchContentPage = true;

			if (srrlListViewCon != null
					&& srrlListViewCon.getVisibility() == View.VISIBLE) {
				mActivity.showMenu(true);
				srrlListViewCon.setVisibility(View.GONE);
			}
			mActivity.setHideBackButton(false);
			mBtnSearch.setVisibility(View.VISIBLE);

			noContentTip.setVisibility(View.GONE);

			// The counter and lists are reset before the new loads start, so this search's
			// callbacks count from zero and append to empty lists.
			searchFinishCount = 0;
			searchedVideoList.clear();
			searchedAudioList.clear();
			searchedBookList.clear();
			videoAdapter.setResultList(searchedVideoList);
			audioAdapter.setResultList(searchedAudioList);
			bookAdapter.setResultList(searchedBookList);
			videoAdapter.notifyDataSetChanged();
			audioAdapter.notifyDataSetChanged();
			bookAdapter.notifyDataSetChanged();
			videoResultListView.setVisibility(View.GONE);
			audioResultListView.setVisibility(View.GONE);
			bookResultListView.setVisibility(View.GONE);

			// Only the selected tab's list is made visible. The callbacks later swap it for the
			// empty notice if that tab returns nothing.
			switch (currentSelectedTab) {
			case VIDEO:
				videoResultListView.setVisibility(View.VISIBLE);
				break;
			case AUDIO:
				audioResultListView.setVisibility(View.VISIBLE);
				break;
			case BOOK:
				bookResultListView.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
			searchAndLoad(keyWord, new SearchFinishListener() {

				@Override
				public void onSearchFinished(int finishedCount) {
					// Runs once all three content searches have succeeded. If any one fails, the
					// counter stops short of 3 and no recommendation load happens. When every list
					// is empty, recommended videos load and the recommendation layer replaces the
					// results layer.
					if (finishedCount == 3) {
						secondLayerWaiting.setVisibility(View.GONE);
						if (searchedAudioList.size() == 0
								&& searchedVideoList.size() == 0
								&& searchedBookList.size() == 0) {
							searchRecommend(new OnRecommedSearchFinishedListener() {

								@Override
								public void recommedSearchFinished() {
									secondLayerWaiting.setVisibility(View.GONE);
									secondLayer.setVisibility(View.GONE);
									thridLayer.setVisibility(View.VISIBLE);
								}
							});
						}
					}
				}
			});
		}
	}

	/**
	 * 搜索结束监听
	 */
	private interface OnRecommedSearchFinishedListener {
		void recommedSearchFinished();
	}

	/**
	 * 搜索的结果监听
	 */
	public interface SearchFinishListener {
		void onSearchFinished(int finishedCount);
	}

	/**
	 * 这个方法是主要执行真正的搜索的方法
	 * 
	 * @param keyWord
	 *            搜索关键字
	 */
	private void searchAndLoad(String keyWord,
			final SearchFinishListener finishListener) {
		// Switches to the results layer and its waiting panel before any load completes.
		firstLayer.setVisibility(View.GONE);
		thridLayer.setVisibility(View.GONE);
		secondLayer.setVisibility(View.VISIBLE);
		secondLayerWaiting.setVisibility(View.VISIBLE);

		// Records the keyword through Search_add and ignores the result. The history reload in
		// cancelSearch is what later shows the keyword.
		Map<String, Object> historyParam = new HashMap<String, Object>();
		historyParam.put("cls", "Search_add");
		historyParam.put("content", keyWord);
		DataLoadAsyncTask<CustomerSearch> task = new DataLoadAsyncTask<CustomerSearch>(
				mActivity, historyParam, CustomerSearch.class, new String[] {},
				new OnDataLoadedSuccessListener<com.torreren.pojos.CustomerSearch>() {

					@Override
					public void onDataLoadedSuccess(
							ResultSetsUtils<CustomerSearch> result) {
					}
				});
		task.execute();

		// First video page: 10 items from offset 0, sorted by videoId descending.
		Map<String, Object> videoParam = new HashMap<String, Object>();
		videoParam.put("cls", "Video_searchList");
		videoParam.put("content", keyWord);
		videoParam.put("totalCount", 0);
		videoParam.put("beginNum", 0);
		videoParam.put("step", 10);
		videoParam.put("sort", "videoId");
		videoParam.put("dir", "desc");
		String[] videoStrings = { "videoId", "videoName", "videoImg",
				"programName", "contentType", "program", "channel",
				"customerCollectionId" };
		DataLoadAsyncTask<Video> videoTask = new DataLoadAsyncTask<Video>(
				mActivity, videoParam, Video.class, videoStrings,
				new OnDataLoadedSuccessListener<Video>() {

					@Override
					public void onDataLoadedSuccess(ResultSetsUtils<Video> result) {
						// Video rows are appended to the list that search cleared. The counter is
						// bumped and the listener called before the adapter update, but the
						// listener only reads list sizes, which are already set by then. Example:
						// a total of 25 with 10 held shows the footer.
						if (result.getResult() == 100) {
							searchedVideoList.addAll(result.getResultSet());
							videoSearchTittle.setText("视频("
									+ result.getTotalCount() + ")");
							searchFinishCount++;
							finishListener.onSearchFinished(searchFinishCount);
							videoAdapter.setResultList(searchedVideoList);
							videoAdapter.notifyDataSetChanged();
							if (result.getTotalCount() > searchedVideoList
									.size()) {
								videoResultListView.setShowFooter();
							} else {
								videoResultListView.setHideFooter();
							}
							if (currentSelectedTab == TittleTab.VIDEO) {
								if (searchedVideoList.size() == 0) {
									videoResultListView
											.setVisibility(View.GONE);
									noContentTip.setVisibility(View.VISIBLE);
								} else {
									videoResultListView
											.setVisibility(View.VISIBLE);
									noContentTip.setVisibility(View.GONE);
								}
							}
						}
						// The video callback hides the waiting panel whatever the result code; the
						// audio and book callbacks hide it only on success.
						secondLayerWaiting.setVisibility(View.GONE);
					}
				});
		// setPageType("search") is set only on the video task.
		videoTask.setPageType("search");
		videoTask.execute();

		Map<String, Object> audioParam = new HashMap<String, Object>();
		audioParam.put("cls", "Audio_searchList");
		audioParam.put("content", keyWord);
		audioParam.put("totalCount", 0);
		audioParam.put("beginNum", 0);
		audioParam.put("step", 10);
		audioParam.put("is_plus_pv", "false");
		String[] audioStrings = { "audioId", "audioName", "audioImg",
				"sonTypeString", "belongType", "sonType", "contentType",
				"customerCollectionId" };
		DataLoadAsyncTask<Audio> audioTask = new DataLoadAsyncTask<Audio>(
				mActivity, audioParam, Audio.class, audioStrings,
				new OnDataLoadedSuccessListener<Audio>() {

					@Override
					public void onDataLoadedSuccess(ResultSetsUtils<Audio> result) {
						if (result.getResult() == 100) {
							// Audio, and book below, replace the list field with the returned list
							// instead of appending to it, then pass the new list to the adapter.
							// Later load-more calls append to this new list.
							searchedAudioList = result.getResultSet();
							audioSearchTittle.setText("音频("
									+ result.getTotalCount() + ")");
							searchFinishCount++;
							finishListener.onSearchFinished(searchFinishCount);
							audioAdapter.setResultList(searchedAudioList);
							audioAdapter.notifyDataSetChanged();
							if (result.getTotalCount() > searchedAudioList
									.size()) {
								audioResultListView.setShowFooter();
							} else {
								audioResultListView.setHideFooter();
							}
							if (currentSelectedTab == TittleTab.AUDIO) {
								if (searchedAudioList.size() == 0) {
									audioResultListView
											.setVisibility(View.GONE);
									noContentTip.setVisibility(View.VISIBLE);
								} else {
									audioResultListView
											.setVisibility(View.VISIBLE);
									noContentTip.setVisibility(View.GONE);
								}
							}
							secondLayerWaiting.setVisibility(View.GONE);
						}
					}
				});

		audioTask.execute();

		// First book page: 10 items from offset 0, sorted by createTime descending.
		Map<String, Object> bookParam = new HashMap<String, Object>();
		bookParam.put("cls", "Book_searchList");
		bookParam.put("content", keyWord);
		bookParam.put("totalCount", 0);
		bookParam.put("beginNum", 0);
		bookParam.put("step", 10);
		bookParam.put("sort", "createTime");
		bookParam.put("dir", "desc");
		bookParam.put("is_plus_pv", "false");
		String[] bookStrings = { "bookId", "bookName", "bookImg", "author",
				"subtitle", "belongTypeName", "customerCollectionId" };
		DataLoadAsyncTask<Book> bookTask = new DataLoadAsyncTask<Book>(
				mActivity, bookParam, Book.class, bookStrings,
				new OnDataLoadedSuccessListener<Book>() {

					@Override
					public void onDataLoadedSuccess(ResultSetsUtils<Book> result) {
						if (result.getResult() == 100) {
							searchedBookList = result.getResultSet();
							bookSearchTittle.setText("阅读("
									+ result.getTotalCount() + ")");
							searchFinishCount++;
							finishListener.onSearchFinished(searchFinishCount);
							bookAdapter.setResultList(searchedBookList);
							bookAdapter.notifyDataSetChanged();
							if (result.getTotalCount() > searchedBookList
									.size()) {
								bookResultListView.setShowFooter();
							} else {
								bookResultListView.setHideFooter();
							}
							if (currentSelectedTab == TittleTab.BOOK) {
								if (searchedBookList.size() == 0) {
									bookResultListView.setVisibility(View.GONE);
									noContentTip.setVisibility(View.VISIBLE);
								} else {
									bookResultListView
											.setVisibility(View.VISIBLE);
									noContentTip.setVisibility(View.GONE);
								}
							}

							secondLayerWaiting.setVisibility(View.GONE);
						}
					}
				});

		bookTask.execute();
	}

	/**
	 * 搜索推荐内容
	 * 
	 * @param listener
	 *            回调函数
	 */
	private void searchRecommend(final OnRecommedSearchFinishedListener listener) {
		// The first recommendation page asks for 13 items from offset 0, ordered by "orders"
		// ascending.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("cls", "Video_list");
		params.put("status", "publish");
		params.put("recommendType", "searchReco");
		params.put("beginNum", "0");
		params.put("step", "13");
		params.put("sort", "orders");
		params.put("dir", "asc");
		String[] attrStrings = { "videoId", "videoName", "videoImg",
				"programName", "program", "channel", "playTime",
				"customerCollectionId", "contentType" };
		DataLoadAsyncTask<Video> recomTask = new DataLoadAsyncTask<Video>(
				mActivity, params, Video.class, attrStrings,
				new OnDataLoadedSuccessListener<Video>() {

					@Override
					public void onDataLoadedSuccess(ResultSetsUtils<Video> result) {
						// A non-empty result replaces the list and shows it; an empty result shows
						// the search_recom_noContent view instead. The listener runs in both
						// cases, but only for result code 100, so any other code leaves the
						// recommendation layer hidden.
						if (result.getResult() == 100) {
							if (result.getResultSet().size() > 0) {
								searchedRecommendList = result.getResultSet();
								recommendAdpater
										.setResultList(searchedRecommendList);
								recommendAdpater.notifyDataSetChanged();
								root.findViewById(R.id.search_recom_noContent)
										.setVisibility(View.GONE);
								recommedResultListView
										.setVisibility(View.VISIBLE);
								if (result.getTotalCount() > searchedRecommendList
										.size()) {
									recommedResultListView.setShowFooter();
								} else {
									recommedResultListView.setHideFooter();
								}
							} else {
								root.findViewById(R.id.search_recom_noContent)
										.setVisibility(View.VISIBLE);
								recommedResultListView.setVisibility(View.GONE);
							}

							if (listener != null) {
								listener.recommedSearchFinished();
							}
						}
					}
				});
		recomTask.execute();
	}

	/**
	 * 加载热点搜索词
	 */
	private void setHotSearchList() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("cls", "Hot_list");
		map.put("beginNum", 0);
		// Requests twice SEARCH_COUNT, which is 20 hot words, ordered by "orders" ascending.
		map.put("step", SEARCH_COUNT * 2);
		map.put("sort", "orders");
		map.put("dir", "asc");
		String[] attrStrings = { "customerSearchId", "content", "createTime",
				"type", "hotGrade" };
		DataLoadAsyncTask<CustomerSearch> task = new DataLoadAsyncTask<CustomerSearch>(
				mActivity, map, CustomerSearch.class, attrStrings,
				new OnDataLoadedSuccessListener<CustomerSearch>() {

					@Override
					public void onDataLoadedSuccess(
							ResultSetsUtils<CustomerSearch> result) {
						// On success, the flow gets an 800 ms duration, the hot-word click handler
						// and the graded keywords, and then go2Show(0) is called.
						if (result.getResult() == 100) {

							List<CustomerSearch> hotSearchList = result
									.getResultSet();
							String[] hotWords = new String[hotSearchList.size()];
							int i = 0;
							for (CustomerSearch temp : hotSearchList) {
								hotWords[i] = temp.getContent();
								i++;
							}

							hotFlow.setDuration(800l);
							hotFlow.setOnItemClickListener(new HotTextItemClickListener());
							feedKeywordsFlow(hotFlow, hotSearchList);
							hotFlow.go2Show(0);
						}
					}
				});
		task.execute();
	}

	/**
	 * 加载热点搜索词数据，并计算热度等级，以设置字体颜色
	 * 
	 * @param keywordsFlow
	 *            列表控件
	 * @param tmp
	 *            搜索关键字集合
	 */
	private void feedKeywordsFlow(KeywordsFlow keywordsFlow,
			List<CustomerSearch> tmp) {
		// The items are copied so that sorting does not reorder the caller's list. The copies are
		// the same objects, so grades set through tempList are also seen through tmp.
		List<CustomerSearch> tempList = new ArrayList<CustomerSearch>();
		for (CustomerSearch tempCustomer : tmp) {
			tempList.add(tempCustomer);
		}
		Collections.sort(tempList);

		// 给搜索关键字集合的热度赋值
		if (tempList.size() > 0) {
			// Splits the sorted items into three bands using f_step = (n - (n + 2) % 3) / 2. For n
			// = 20, f_step is (20 - 1) / 2 = 9, so items 0–8 get "3", items 9–17 get "10" and
			// items 18–19 get "15". For n = 1, f_step is 0 and the single item gets "15".
			int f_step = (tempList.size() - (tempList.size() + 2) % 3) / 2;
			for (int i = 0; i < tempList.size(); i++) {
				if (i < f_step) {
					tempList.get(i).setHotGrade("3");
				} else if (i < f_step * 2) {
					tempList.get(i).setHotGrade("10");
				} else {
					tempList.get(i).setHotGrade("15");
				}
			}
		}

		// 获取所有关键词为对应热度的赋值，方便设置颜色
		for (int i = 0; i < tmp.size(); i++) {
			// Copies a grade onto every entry with equal content. When contents repeat, the grade
			// of the last matching entry in tmp wins, so duplicates end up graded alike.
			for (CustomerSearch tempC : tmp) {
				if (tempC.getContent().equals(tmp.get(i).getContent())) {
					tmp.get(i).setHotGrade(tempC.getHotGrade());
				}
			}
		}

		// The count is set to the number of keywords before each one is fed, in the server's
		// original order rather than the sorted order.
		keywordsFlow.setSCMAX(tmp.size());
		for (int i = 0; i < tmp.size(); i++) {
			CustomerSearch temp = tmp.get(i);
			keywordsFlow.feedSCKeyword(temp);
		}
	}

	/**
	 * 加载搜索历史记录
	 */
	private void setSearchHistoryList() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("cls", "Search_list");
		map.put("beginNum", 0);
		// Up to SEARCH_COUNT entries, which is 10, newest first.
		map.put("step", SEARCH_COUNT);
		map.put("sort", "createTime");
		map.put("dir", "desc");
		String[] attrStrings = { "customerSearchId", "content", "createTime",
				"type" };
		DataLoadAsyncTask<CustomerSearch> task = new DataLoadAsyncTask<CustomerSearch>(
				mActivity, map, CustomerSearch.class, attrStrings,
				new OnDataLoadedSuccessListener<CustomerSearch>() {

					@Override
					public void onDataLoadedSuccess(
							ResultSetsUtils<CustomerSearch> result) {
						// Only result code 100 replaces searchHistory. Any other code leaves the
						// previous array in place, including null.
						if (result.getResult() == 100) {
							List<CustomerSearch> searchHistoryList = result
									.getResultSet();
							searchHistory = new String[searchHistoryList.size()];
							int i = 0;
							for (CustomerSearch temp : searchHistoryList) {
								searchHistory[i] = temp.getContent();
								i++;
							}
						}
					}
				});
		task.execute();
	}

	/**
	 * Handles a hot-word tap. Sources that are not TextViews and blank text are ignored. The word
	 * is written into the box before searching, so the load-more handlers read the same text, and
	 * the cursor is then moved to the end.
	 */
	class HotTextItemClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			if (v instanceof TextView) {

				String keyword = ((TextView) v).getText().toString();

				if (keyword != null && !"".equals(keyword.trim())) {
					mTxtSearch.setText(keyword);
					search(keyword);
					Editable editor = mTxtSearch.getEditableText();
					Selection.setSelection(editor, editor.length());
				}
			}
		}
	}

	/**
	 * 自定义列表的删除键执行的方法
	 */
	public void delRenameArray() {
		// Asks for confirmation only when history exists; confirming runs deleteHistory.
		if (searchHistory != null && searchHistory.length > 0) {
			AlertDialog.Builder dBuilder = new AlertDialog.Builder(mActivity);
			dBuilder.setTitle("提示:");
			dBuilder.setMessage("确实要清空数据吗?");
			dBuilder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							deleteHistory();
						}
					});
			dBuilder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});

			dBuilder.show();
		}
	}

	/**
	 * 自定义列表的项点击事件监听方法
	 */
	public void searchRenameArray(String keyword) {
		// Entry point for a history row; initCustomerSearch hands this fragment to the dropdown
		// adapter. Null or blank keywords are ignored.
		if (keyword != null && !"".equals(keyword.trim())) {
			mTxtSearch.setText(keyword);
			search(keyword);
			Editable editor = mTxtSearch.getEditableText();
			Selection.setSelection(editor, editor.length());
		}
	}

	/**
	 * 删除搜索历史
	 */
	private void deleteHistory() {
		// Search_delete clears the stored history. The reload runs whatever the result code, so
		// searchHistory reflects what the server returns afterwards.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("cls", "Search_delete");
		map.put("is_plus_pv", "false");
		DataLoadAsyncTask<CustomerSearch> task = new DataLoadAsyncTask<CustomerSearch>(
				mActivity, map, CustomerSearch.class, new String[] {},
				new OnDataLoadedSuccessListener<CustomerSearch>() {

					@Override
					public void onDataLoadedSuccess(
							ResultSetsUtils<CustomerSearch> result) {
						setSearchHistoryList();
					}
				});
		task.execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.drCode_button:
			// Starts CaptureActivity with request code 100. The outcome comes back through the
			// host activity and rIDRCodeMethod, which checks the result code but not this request
			// code.
			Intent drI = new Intent(mActivity, CaptureActivity.class);
			startActivityForResult(drI, 100);
			break;
		}
	}

	/**
	 * Wires the dropdown lazily with the current history. Later openings refresh the adapter
	 * through setHistoryArr instead of rebuilding it.
	 */
	private void initCustomerSearch() {
		srrlListViewCon = (LinearLayout) root
				.findViewById(R.id.sc_rl_list_container);
		srrlListView = (ListView) root.findViewById(R.id.sc_rl_list);
		scrlAdapter = new ScrellistAdapter(mActivity, searchHistory, this);
		srrlListView.setAdapter(scrlAdapter);
	}

	/**
	 * 加载搜索底部广告
	 */
	private void loadAds() {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("cls", "Advertisement_list");
		param.put("position", "search_bottom");
		param.put("sort", "orders");
		param.put("dir", "asc");
		String[] attrStrings = { "advertisementId", "advName", "adveUrl",
				"targetUrl", "targetType", "showTypeLimit", "positions" };
		DataLoadAsyncTask<TopAdItem> dataLoadAsyncTask = new DataLoadAsyncTask<TopAdItem>(
				mActivity, param, TopAdItem.class, attrStrings,
				new OnDataLoadedSuccessListener<TopAdItem>() {

					@Override
					public void onDataLoadedSuccess(
							ResultSetsUtils<TopAdItem> result) {
						// An empty ad list hides the bottom area and logs an error. A code other
						// than 100 leaves the area as it is.
						if (result.getResult() == 100) {

							if (result.getResultSet().size() == 0) {
								adsViewLayout.setVisibility(View.GONE);
								DebugLog.printError(TAG, "没有取到搜索底部广告");
							} else {
								adsViewLayout.setVisibility(View.VISIBLE);
								adsView.setAdsList(result.getResultSet());
							}
						}
					}
				});

		dataLoadAsyncTask.execute();
	}

	/**
	 * Toggles the dropdown while on the home layer. An open dropdown closes and the menu is
	 * restored; a closed one gets fresh history and the menu is hidden. Does nothing on the
	 * results page.
	 */
	public void showCustomerSearch() {
		if (!isInSearchContentPage) {
			if (srrlListViewCon == null) {
				initCustomerSearch();
			}
			if (srrlListViewCon.getVisibility() == View.VISIBLE) {
				mActivity.showMenu(true);
				srrlListViewCon.setVisibility(View.GONE);
			} else {
				try {
					if (scrlAdapter != null) {
						scrlAdapter.setHistoryArr(searchHistory);
						scrlAdapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
				}
				mActivity.showMenu(false);
				srrlListViewCon.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 二维码结果分析
	 */
	private void dealWorkGetRes(String format, final String result) {
		// For the search-result page prefix, the query is the text between "?searchCont=" and
		// "&type=twoDimension"; for example, "…?searchCont=news&type=twoDimension" yields "news".
		// The keyboard is hidden, and a dialog asks before searching.
		if (result.startsWith("http://scan.tvportal.example/wapts/jsp/search/searchResult.jsp?")) {
			final String searchDD = result.split("\\?searchCont=")[1]
					.split("&type=twoDimension")[0];
			InputMethodManager imm = (InputMethodManager) mActivity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mBtnSearch.getWindowToken(), 0);
			new AlertDialog.Builder(mActivity)
					.setTitle("提示")
					.setMessage("确认搜索" + searchDD + "?")
					.setIcon(android.R.drawable.ic_dialog_info)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int whichButton) {
									// The search runs with searchDD itself, and the box text is
									// set only afterwards.
									search(searchDD);
									mTxtSearch.setText(searchDD);
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
								}
							}).show();

		} else {
			// 清除上次扫描未跳转的结果
			jumpDD = null;
			// Each known detail-page prefix maps to a PushBean type, with everything after the
			// page name and its '?' as the value. For example, a tvDemand details link ending in
			// "?videoId=5" gives the type "videoView" and the value "videoId=5".
			if (result.startsWith("http://scan.tvportal.example/wapts/jsp/tvDemand/tvDemand_Details.jsp?")) {
				String valueContent = result.split("tvDemand_Details.jsp\\?")[1];

				jumpDD = new PushBean("videoView", valueContent);
			} else if (result.startsWith("http://scan.tvportal.example/wapts/jsp/tvLive/tvLive_Details.jsp?")) {
				String valueContent = result.split("tvLive_Details.jsp\\?")[1];

				jumpDD = new PushBean("liveVideoView", valueContent);
			} else if (result.startsWith("http://scan.tvportal.example/wapts/jsp/microVideo/microVideo_Details.jsp?")) {
				String valueContent = result.split("microVideo_Details.jsp\\?")[1];

				jumpDD = new PushBean("netVideoView", valueContent);
			} else if (result.startsWith("http://scan.tvportal.example/wapts/jsp/microblog/microblog_Details.jsp?")) {
				String valueContent = result.split("microblog_Details.jsp\\?")[1];

				jumpDD = new PushBean("microblogView", valueContent);
			} else if (result.startsWith("http://scan.tvportal.example/wapts/jsp/music/music_Details.jsp?")) {
				String valueContent = result.split("music_Details.jsp\\?")[1];

				jumpDD = new PushBean("musicView", valueContent);
			} else if (result.startsWith("http://scan.tvportal.example/wapts/jsp/bdLive/bdLive_Details.jsp?")) {
				String valueContent = result.split("bdLive_Details.jsp\\?")[1];

				jumpDD = new PushBean("liveAudioVideo", valueContent);
			} else if (result.startsWith("http://scan.tvportal.example/wapts/jsp/bdDemand/bdDemand_Details.jsp?")) {
				String valueContent = result.split("bdDemand_Details.jsp\\?")[1];

				jumpDD = new PushBean("audioView", valueContent);
			} else if (result.startsWith("http://scan.tvportal.example/wapts/jsp/book/bookContent.jsp?")) {
				String valueContent = result.split("bookContent.jsp\\?")[1];

				jumpDD = new PushBean("bookView", valueContent);
			} else if (result.startsWith("http://scan.tvportal.example/wapts/jsp/subject/subjectDetail.jsp?")) {
				String valueContent = result.split("subjectDetail.jsp\\?")[1];

				jumpDD = new PushBean("subjectView", valueContent);
			}

			// For a recognised page, a dialog asks before
			// PushHandleActivity.gotoFragmentByTwoDimension opens it, and the field is cleared
			// after navigating.
			if (jumpDD != null) {
				new AlertDialog.Builder(mActivity)
						.setTitle("提示")
						.setMessage("确认跳转到详情页?")
						.setIcon(android.R.drawable.ic_dialog_info)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,
											int whichButton) {
										dialog.dismiss();
										PushHandleActivity
												.gotoFragmentByTwoDimension(
														mActivity, jumpDD);
										jumpDD = null;
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										dialog.dismiss();
									}
								}).show();

			} else if (result.contains("http")) {
				// Any other text that contains "http" anywhere, not only at the start, is offered
				// as a link and passed under the "url" extra to the activity set on the intent.
				new AlertDialog.Builder(mActivity)
						.setTitle("提示")
						.setMessage("确认打开网址?" + result)
						.setIcon(android.R.drawable.ic_dialog_info)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,
											int whichButton) {
										dialog.dismiss();
										Intent intent = new Intent();
										Bundle bundle = new Bundle();
										bundle.putString("url", result);
										intent.putExtras(bundle);
										intent.setClass(mActivity,
												WeiboActivity.class);
										mActivity.startActivity(intent);
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										dialog.dismiss();
									}
								}).show();
			} else {
				// Everything else is shown as plain text with a single dismiss button.
				new AlertDialog.Builder(mActivity)
						.setTitle("提示")
						.setMessage("扫描结果为:" + result)
						.setIcon(android.R.drawable.ic_dialog_info)
						.setNegativeButton("知道了",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										dialog.dismiss();
									}
								}).show();
			}
		}
	}

	/**
	 * Returns the fragment last set in onCreateView, or null until then.
	 */
	public static SearchFragment getInStance() {
		return inStance;
	}
}
