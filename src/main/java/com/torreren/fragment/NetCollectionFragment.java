/*
 * Shows the user's saved collection as three tabbed, paged lists (videos, audio and books), each
 * with its own adapter and PullToRefreshListView, and shows one list at a time. The video list
 * loads shortly after the view is first built. The audio and book lists load when their tab is
 * chosen while their adapter is empty. Each list's onMore listener fetches the next page of 20,
 * using the adapter count as the offset. The header's right-hand text toggles an edit mode, kept
 * in isAllOpen, that shows a delete icon on each row; confirming a delete clears a local
 * preference key, sends a delete request to the server and drops the row. The root view is kept
 * between onCreateView calls, so a returning fragment restores its tab from the type field instead
 * of reloading.
 */
package com.torreren.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torreren.adapter.IPullToRefreshListAdapter;
import com.torreren.base.activity.BaseActivity;
import com.torreren.netutils.DataLoadAsyncTask;
import com.torreren.netutils.DataLoadAsyncTask.OnDataLoadedSuccessListener;
import com.torreren.pojos.Audio;
import com.torreren.pojos.Book;
import com.torreren.pojos.CustomerCollection;
import com.torreren.pojos.ResultSetsUtils;
import com.torreren.pojos.Video;
import com.torreren.utils.AsyncImageLoader;
import com.torreren.utils.AsyncImageLoader.ImageCallbacks;
import com.torreren.views.PullToRefreshListView;
import com.torreren.views.PullToRefreshListView.OnPullDownListener;
import com.sdwlt.torreren.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fragment that owns the three collection lists, their shared edit-mode flag and the header
 * button. All adapters are inner classes so their rows can read isAllOpen and call doNoOrderWork
 * and deleteToBack directly.
 */
public class NetCollectionFragment extends BaseFragment {
	/**
	 * Host activity, cast in onAttach. It supplies the title bar, the loading dialog, fragment
	 * navigation and the context for every network task.
	 */
	private BaseActivity mActivity;
	/**
	 * Inflated once and reused. A non-null value tells onCreateView that the fragment is being
	 * shown again rather than built for the first time.
	 */
	private ViewGroup root;
	private AudioAdapter audioAdapter;
	private CollectionAdapter videoAdapter;
	private BookAdapter bookAdapter;
	private PullToRefreshListView pullListView;// 视频列表
	private PullToRefreshListView audioListView;// 音频列表
	private PullToRefreshListView bookListView;// 图书列表
	/**
	 * Edit-mode flag read by every adapter's getView to show or hide a row's delete icon.
	 * changeTab resets it and rightButtonListener recomputes it.
	 */
	private boolean isAllOpen;// 顶部按钮状态
	/**
	 * The activity's header text view, shared with the activity. Text and visibility set here
	 * change the activity's header.
	 */
	private TextView rightButton;// 顶部按钮
	/**
	 * One of "video", "audio" or "book", set by changeTab. It decides which list the edit button
	 * acts on and which tab onCreateView restores.
	 */
	private String type = "video";// 当前栏目的类型

	/**
	 * The three backing lists are created empty in loadDataList, replaced by the first page from
	 * the server, and extended by the onMore callbacks. changeTab(0) reads videoList.size(), so
	 * loadDataList must have run before a video-tab switch.
	 */
	private List<Video> videoList;
	private List<Audio> audioList;
	private List<Book> bookList;

	@Override
	public void onAttach(Activity activity) {
		// The cast throws ClassCastException if the host is not a BaseActivity. It is stored
		// before super.onAttach so the field is set for every later callback.
		mActivity = (BaseActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// First creation: inflate the layout, wire the views, and schedule the first load.
		if (root == null) {
			root = (ViewGroup) inflater.inflate(
					R.layout.collection_list, container,
					false);
			
			// The posted runnable runs on the main thread only after this method returns. By then
			// initUI below has created the adapters and fetched rightButton, which the load
			// callback uses. A direct call here would touch those fields while they are still
			// null.
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					mActivity.showLoadingDialog(true);
					loadDataList();
				}
			},200);
			
			// Header setup runs here as well as in onResume, so the title is correct before the
			// first resume.
			refreshUI();

			// 初始化
			initUI();

		} else {
			((ViewGroup) root.getParent()).removeAllViews();

			// The detach above lets the kept root join the new container. This chain then
			// re-applies the tab held in type, which also resets edit mode and the no-content
			// view.
			if (type.equals("video")) {
				changeTab(0);
			} else if (type.equals("audio")) {
				changeTab(1);
			} else if (type.equals("book")) {
				changeTab(2);
			}
		}
		// Either way, the same root instance is returned, so list state and adapters survive the
		// view being recreated.
		return root;
	}
	
	@Override
	public void onResume() {
		// Re-applied on every resume because the same activity header is changed by other
		// fragments loaded into it.
		refreshUI();
		super.onResume();
	}

	/**
	 * Puts the activity header into this screen's state: the "我的收藏" title at text size 20, the
	 * title's right-hand view hidden, the logo hidden and the menu shown.
	 */
	private void refreshUI() {
		mActivity.getTitleWidget().setText("我的收藏");
		mActivity.setTittleTextSize(20);
		mActivity.getTittleRight().setVisibility(View.GONE);
		mActivity.setHideLogo(true);
		mActivity.showMenu(true);
	}

	/**
	 * Wires the lists, adapters and click handlers. It runs once per root, from the first
	 * onCreateView only.
	 */
	private void initUI() {
		// Takes the header text from the activity and clears edit mode before any row is bound.
		rightButton = mActivity.getHeadRightText();
		isAllOpen = false;
		rightButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				rightButtonListener();
			}
		});
		pullListView = (PullToRefreshListView) root
				.findViewById(R.id.collection_pullListView);
		audioListView = (PullToRefreshListView) root
				.findViewById(R.id.collection_audioListView);
		bookListView = (PullToRefreshListView) root
				.findViewById(R.id.collection_bookListView);
		
		// Pull-down headers are hidden because only footer paging is used; each onRefresh
		// registered in loadMore is empty.
		pullListView.setHideHeader();
		audioListView.setHideHeader();
		bookListView.setHideHeader();
		// Registers the onMore paging listeners. It must follow the findViewById calls above,
		// which set the three list fields it uses.
		loadMore();
		
		pullListView.getListView().setDivider(
				getResources().getDrawable(R.drawable.listfg));
		audioListView.getListView().setDivider(
				getResources().getDrawable(R.drawable.listfg));
		bookListView.getListView().setDivider(
				getResources().getDrawable(R.drawable.listfg));

		// Adapters are created here but attached to their lists only when their first page
		// arrives.
		videoAdapter = new CollectionAdapter(mActivity);
		audioAdapter = new AudioAdapter(mActivity);
		bookAdapter = new BookAdapter(mActivity);

		// Video rows open a screen chosen by programType: "video" opens TvDemandDetailsFragment,
		// "liveVideo" opens LiveTVDetailFragment, and any other value, including null, opens
		// NetVideoDetailFragment. Each screen gets the video id under its own bundle key.
		pullListView.getListView().setOnItemClickListener(
				new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						Video videoBean = (Video) arg0.getItemAtPosition(arg2);

						if ("video".equals(videoBean.getProgramType())) {
							Log.i(TAG, "电视点播节目");
							TvDemandDetailsFragment detailsFragment = new TvDemandDetailsFragment();
							Bundle bundle = new Bundle();
							// String concatenation turns the id into text; a null id becomes the
							// string "null".
							bundle.putString("tvDemand_videoId", ""+videoBean.getVideoId());
							detailsFragment.setArguments(bundle);
							mActivity.loadFragment(detailsFragment, true);
						} else if ("liveVideo".equals(videoBean.getProgramType())) {
							Log.i(TAG, "电视直播节目");
							LiveTVDetailFragment detailsFragment = new LiveTVDetailFragment();//直播详情
							Bundle bundle = new Bundle();
							bundle.putString(LiveTVDetailFragment.KEY_LIVE_VIDEO_ID,""+videoBean.getVideoId());
							detailsFragment.setArguments(bundle);
							mActivity.loadFragment(detailsFragment, true);
						} else {
							// 跳转到网络视频详情页
							Log.i(TAG, "跳转到网络视频详情页");
							Bundle bundle = new Bundle();
							bundle.putString("videoId", ""+videoBean.getVideoId());
							NetVideoDetailFragment netVideoDetailFragment = new NetVideoDetailFragment(); 
							netVideoDetailFragment.setArguments(bundle);
							mActivity.loadFragment(netVideoDetailFragment, true);
						}
					}
				});
		// Audio rows dispatch on programType: "liveAudio" goes to LiveAudioDetailFragment under
		// key "liveAudio", "audio" goes to AudioDetailFragment under key "programId", and any
		// other value goes to MusicDetailFragment under key "audioId". All three pass the same
		// audio id.
		audioListView.getListView().setOnItemClickListener(
				new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						Audio audioBean = (Audio) arg0
								.getItemAtPosition(arg2);

						if ("liveAudio".equals(audioBean.getProgramType())) {
							Bundle bundle = new Bundle();
							bundle.putString("liveAudio", ""+audioBean.getAudioId());
							LiveAudioDetailFragment audioDetailFragment = new LiveAudioDetailFragment();
							audioDetailFragment.setArguments(bundle);
							mActivity.loadFragment(audioDetailFragment, true);
						} else if ("audio".equals(audioBean.getProgramType())) {
							// programId
							Bundle bundle = new Bundle();
							bundle.putString("programId", ""+audioBean.getAudioId());
							AudioDetailFragment audioDetailFragment = new AudioDetailFragment();
							audioDetailFragment.setArguments(bundle);
							mActivity.loadFragment(audioDetailFragment, true);
						} else {
							// audioId
							Bundle bundle = new Bundle();
							bundle.putString("audioId", ""+audioBean.getAudioId());
							MusicDetailFragment audioDetailFragment = new MusicDetailFragment();
							audioDetailFragment.setArguments(bundle);
							mActivity.loadFragment(audioDetailFragment, true);
						}
					}
				});
		// Book rows always open BookReaderFragment, which gets both the id as a string and the
		// book name.
		bookListView.getListView().setOnItemClickListener(
				new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						Book bookBean = (Book) arg0
								.getItemAtPosition(arg2);
						// bookId
						Bundle bundle = new Bundle();
						bundle.putString("bookId", ""+bookBean.getBookId());
						bundle.putString("bookName", bookBean.getBookName());
						BookReaderFragment readerFragment = new BookReaderFragment();
						readerFragment.setArguments(bundle);
						mActivity.loadFragment(readerFragment, true);

					}
				});

		// All three tabs share one listener, which picks the tab from the clicked view's id.
		root.findViewById(R.id.collection_page_left_relative).setOnClickListener(tabClickedListener);//视频
		root.findViewById(R.id.collection_page_middle_comment).setOnClickListener(tabClickedListener);//音频
		root.findViewById(R.id.collection_page_right_comment).setOnClickListener(tabClickedListener);//图书
	}

	/**
	 * 加载数据
	 */
	private void loadDataList() {
		// Loads the first video page. It first resets all three lists to empty, so the later size
		// checks in changeTab have a list to read even before any response.
		Log.i(TAG, "加载视频数据列表");
		try {

			videoList = new ArrayList<Video>();
			audioList = new ArrayList<Audio>();
			bookList = new ArrayList<Book>();

			Map<String, Object> map = new HashMap<String, Object>();

			// cls names the server action. step is the page size of 20 and beginNum the offset.
			// Rows are sorted descending by customerCollectionId. The same key set is rebuilt in
			// the video onMore with only beginNum changed.
			map.put("cls", "Video_collectionVideoList");
			map.put("step", 20);
			map.put("programType", "liveVideo");
			map.put("sort", "customerCollectionId");// 排序字段
			map.put("dir", "desc");// 排序枚举值
			map.put("totalCount", 0);
			map.put("beginNum", 0);// 起始位置
			// Field names the task maps from the response into Video objects. The paging request
			// in loadMore repeats this list.
			String[] attString = {"videoId", "videoName", "programType",
					"videoImg", "playTime", "videoUrl","videoUrlBak", "program","programName", "channel",
					"customerCollectionId" };

			DataLoadAsyncTask<Video> task = new DataLoadAsyncTask<Video>(
					mActivity, map, Video.class, attString,
					new OnDataLoadedSuccessListener<Video>() {

						@Override
						public void onDataLoadedSuccess(
								ResultSetsUtils<Video> result) {

							// Rows are shown only when the result code is 100 and the set is
							// non-empty. Any other outcome, including an empty collection, shows
							// the no-content state.
							if (result.getResult() == 100
									&& result.getResultSet() != null
									&& result.getResultSet().size() > 0) {

								// videoList takes the server's list so that onMore can append to
								// it and changeTab(0) can read its size.
								videoList = result.getResultSet();
								// 显示数据
								videoAdapter.setResultList(result
										.getResultSet());// 当前页的数据结果集
								rightButton.setText("编辑");
								rightButton.setVisibility(View.VISIBLE);
								// The footer is shown only when the total is more than one page.
								// For example, a total of 35 shows it and a total of 20 hides it.
								if (result.getTotalCount() > 20) {
									pullListView.setShowFooter();
								} else {
									pullListView.setHideFooter();
								}
								// The adapter is attached here, on first data, and then refreshed.
								pullListView.getListView().setAdapter(
										videoAdapter);
								videoAdapter.notifyDataSetChanged();
							} else {
								doNoOrderWork();
							}
						}
					});
			// The request runs asynchronously, and the callback above fires later on completion.
			task.execute();
		} catch (Exception e) {
			// Only exceptions raised while building or starting the task reach here; they show the
			// no-content state.
			doNoOrderWork();
			e.printStackTrace();
		}
		
		// This runs right after execute() returns, before the video callback has fired.
		mActivity.showLoadingDialog(false);

	}

	/**
	 * 加载数据
	 */
	private void loadAudioList() {
		// Called from changeTab(1) while the audio adapter is empty. Unlike the video request, no
		// programType key is sent.
		Log.i(TAG, "加载音频数据列表");
		try {

			Map<String, Object> map = new HashMap<String, Object>();
			map.put("cls", "Audio_collectionAudioList");
			map.put("step", 20);
			map.put("sort", "customerCollectionId");// 排序字段
			map.put("dir", "desc");// 排序枚举值
			map.put("totalCount", 0);
			map.put("beginNum", 0);// 起始位置
			String[] attString = {"audioId", "audioName", "programType",
					"audioImg", "audioUrl", "audioUrlBak", "audioLong",
					"belongType", "sonTypeString", "sonType",
					"customerCollectionId" };

			DataLoadAsyncTask<Audio> task = new DataLoadAsyncTask<Audio>(
					mActivity, map, Audio.class, attString,
					new OnDataLoadedSuccessListener<Audio>() {

						@Override
						public void onDataLoadedSuccess(
								ResultSetsUtils<Audio> result) {

							// Same gate as the video load: result code 100 and a non-empty set.
							if (result.getResult() == 100 && result.getResultSet() != null && result.getResultSet().size() > 0) {
								// On success, this callback makes the audio list the visible one
								// itself, since the tab switch that triggered the load left it
								// hidden behind the no-content state.
								pullListView.setVisibility(View.GONE);
								audioListView.setVisibility(View.VISIBLE);
								bookListView.setVisibility(View.GONE);
								rightButton.setText("编辑");
								rightButton.setVisibility(View.VISIBLE);
								// Kept so the audio onMore can append to it and delete handling
								// can remove from it.
								audioList = result.getResultSet();
								// 显示数据
								audioAdapter.setResultList(result
										.getResultSet());// 当前页的数据结果集

								// Same one-page footer rule: the footer shows only when the total
								// is over 20.
								if (result.getTotalCount() > 20) {
									audioListView.setShowFooter();
								} else {
									audioListView.setHideFooter();
								}
								audioListView.getListView().setAdapter(
										audioAdapter);
								audioAdapter.notifyDataSetChanged();
							} else {
								// An empty or failed response shows the no-content view and hides
								// the edit button.
								doNoOrderWork();
							}
						}
					});
			task.execute();
		} catch (Exception e) {
			doNoOrderWork();
			e.printStackTrace();
		}
	}

	/**
	 * 加载数据
	 */
	private void loadBookList() {
		// Called from changeTab(2) while the book adapter is empty. It mirrors loadAudioList with
		// the book action, fields and list.
		Log.i(TAG, "加载图书数据列表");
		try {

			Map<String, Object> map = new HashMap<String, Object>();
			map.put("cls", "Book_collectionList");
			map.put("step", 20);
			map.put("sort", "customerCollectionId");// 排序字段
			map.put("dir", "desc");// 排序枚举值
			map.put("totalCount", 0);
			map.put("beginNum", 0);// 起始位置
			String[] attString = {"bookId", "bookName", "author", "subtitle",
					"bookImg", "belongType", "customerCollectionId" };

			DataLoadAsyncTask<Book> task = new DataLoadAsyncTask<Book>(
					mActivity, map, Book.class, attString,
					new OnDataLoadedSuccessListener<Book>() {

						@Override
						public void onDataLoadedSuccess(
								ResultSetsUtils<Book> result) {

							// Gate: result code 100 and at least one book.
							if (result.getResult() == 100 && result.getResultSet() != null && result.getResultSet().size() > 0) {
								pullListView.setVisibility(View.GONE);
								audioListView.setVisibility(View.GONE);
								bookListView.setVisibility(View.VISIBLE);
								rightButton.setText("编辑");
								rightButton.setVisibility(View.VISIBLE);
								// Kept for the book onMore to append to and for delete handling.
								bookList = result.getResultSet();
								// 显示数据
								bookAdapter.setResultList(result.getResultSet());// 当前页的数据结果集

								// The footer shows only if more than the first 20 books exist.
								if (result.getTotalCount() > 20) {
									bookListView.setShowFooter();
								} else {
									bookListView.setHideFooter();
								}
								bookListView.getListView().setAdapter(
										bookAdapter);
								bookAdapter.notifyDataSetChanged();
							} else {
								// No books, or a non-100 code, leads to the empty state.
								doNoOrderWork();
							}
						}
					});
			task.execute();
		} catch (Exception e) {
			doNoOrderWork();
			e.printStackTrace();
		}
	}

	/**
	 * 没有收藏
	 */
	private void doNoOrderWork() {
		// Shared empty state: hides all three lists, shows the no-content view, and hides the
		// header edit button. It is used after an empty or failed load, on an empty video tab, and
		// when the last row is deleted. The next changeTab hides the no-content view again.
		pullListView.setVisibility(View.GONE);
		audioListView.setVisibility(View.GONE);
		bookListView.setVisibility(View.GONE);
		root.findViewById(R.id.collection_no_content).setVisibility(
				View.VISIBLE);
		mActivity.getHeadRightText().setVisibility(View.GONE);
	}

	/**
	 * 视频收藏列表
	 */
	class CollectionAdapter extends IPullToRefreshListAdapter<Video> {

		public CollectionAdapter(Context context) {
			super(context);
		}

		@Override
		public long getItemId(int position) {
			// Returns the video id narrowed to int; a null id would throw while unboxing.
			return viewList.get(position).getVideoId().intValue();
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Standard holder pattern: a fresh row is inflated and its views cached in a
			// CollectionHolder tag, and a recycled row reuses that tag.
			Video collBean = viewList.get(position);
			CollectionHolder holder;

			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.subjectvideo_item, null);
				holder = new CollectionHolder();

				holder.imgview = (ImageView) convertView
						.findViewById(R.id.subject_videoItemImg);
				holder.centerTopContent = (TextView) convertView
						.findViewById(R.id.subject_videoTopText);
				holder.centerMiddleContent = (TextView) convertView
						.findViewById(R.id.subject_videoMiddleText);
				holder.bottomContent = (TextView) convertView
						.findViewById(R.id.subject_videoBottomText);
				// 删除按钮
				holder.deleImg = (ImageView) convertView
						.findViewById(R.id.collection_close_order);
				// Stores the holder so a recycled convertView skips the findViewById lookups.
				convertView.setTag(holder);

			} else {
				holder = (CollectionHolder) convertView.getTag();
			}

			// Delete-icon visibility follows isAllOpen on every bind, so recycled rows and rows
			// scrolled into view match the current edit mode.
			if (isAllOpen) {
				holder.deleImg.setVisibility(View.VISIBLE);
			} else {
				holder.deleImg.setVisibility(View.GONE);
			}
			// 设置图片显示
			String  url = "http://s.media.example/"+collBean.getVideoImg();
			holder.imgview.setVisibility(View.VISIBLE);
			// The loader's return value, when non-null, is set right away below. The callback sets
			// a drawable only when a non-null one arrives, so a failed load keeps the row's
			// current image.
			Drawable cacheDw = AsyncImageLoader.getInstance().loadDrawable(
					context, url, holder.imgview, new ImageCallbacks() {
						@Override
						public void imageLoaded(Drawable imageDrawable,
								ImageView imageView, String imageUrl) {
							if (imageDrawable != null) {
								imageView.setImageDrawable(imageDrawable);
							}
						}
					});
			if (cacheDw != null) {
				holder.imgview.setImageDrawable(cacheDw);
			}

			// The name is always shown. The detail lines depend on programType, and types other
			// than the three checked keep whatever visibility the recycled row had.
			holder.centerTopContent.setText(collBean.getVideoName());
			// Live videos show only the name. "video" and "netVideo" fill both detail lines, then
			// show the middle line and hide the bottom one.
			if ("liveVideo".equals(collBean.getProgramType())) {
				holder.centerMiddleContent.setVisibility(View.GONE);
				holder.bottomContent.setVisibility(View.GONE);
			} else if ("video".equals(collBean.getProgramType())||"netVideo".equals(collBean.getProgramType())) {
				holder.centerMiddleContent.setText("所属栏目："
						+ collBean.getProgramName());
				holder.centerMiddleContent.setVisibility(View.VISIBLE);
				holder.bottomContent.setText("更新时间 ："
						+ collBean.getPlayTime());
				holder.centerMiddleContent.setVisibility(View.VISIBLE);
				holder.bottomContent.setVisibility(View.GONE);
			}
			// Debug log of the icon state and the row count for each bind.
			Log.e(TAG, (holder.deleImg.getVisibility() == View.VISIBLE)+" ..."+" ...count : "+getCount());
			// A new listener is set on every bind, so the captured position always matches the
			// row's current data.
			holder.deleImg.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Log.e(TAG, "点击删除按钮。。。。。。。。。。");
					// The confirm dialog's "是" button removes the collection and "否" only
					// dismisses.
					new AlertDialog.Builder(mActivity)
							.setTitle("取消收藏")
							.setMessage("是否取消收藏")
							.setPositiveButton("是",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											

											// 取消收藏
											SharedPreferences sP = context
													.getSharedPreferences(
															"wltDynamic",
															Activity.MODE_PRIVATE);
											// Clears the local "collect_" + id marker in the app's
											// private preferences. Under the Editor contract,
											// removals are applied before puts at commit, so the
											// key ends up holding the empty string.
											Editor ed = sP.edit();
											ed.putString(
													"collect_"
															+ viewList
																	.get(position)
																	.getVideoId(),
													"");// 如果为取消收藏则收藏状态变为空
											ed.remove("collect_"
													+ viewList.get(position)
															.getVideoId());
											ed.commit();

											// Tells the server about the removal using the
											// customerCollectionId. This must run before the
											// remove below, while position still points at this
											// row.
											deleteToBack(viewList
													.get(position)
													.getCustomerCollectionId()
													+ "");
											dialog.dismiss();

											// Drops the row locally without waiting for the server
											// result, then refreshes the list.
											viewList.remove(position);
											videoAdapter.notifyDataSetChanged();
											// 如果填充数据为空
											if (viewList.size() == 0) {
												doNoOrderWork();
											}

										}

									})
							.setNegativeButton("否",
									new DialogInterface.OnClickListener() {
										// Cancel leaves the collection and the list untouched.
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();

										}
									}).show();
				}
			});
			return convertView;
		}
	}

	/**
	 * Binds audio rows into the same row layout as the video adapter. Its detail lines and delete
	 * flow are handled by the code below.
	 */
	class AudioAdapter extends IPullToRefreshListAdapter<Audio> {

		public AudioAdapter(Context context) {
			super(context);
		}

		@Override
		public long getItemId(int position) {
			// Returns the audio id narrowed to int; a null id throws while unboxing.
			return viewList.get(position).getAudioId().intValue();
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Same holder reuse as the video adapter, with the same view ids.
			Audio collBean = viewList.get(position);
			CollectionHolder holder;

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.subjectvideo_item,
						null);
				holder = new CollectionHolder();

				holder.imgview = (ImageView) convertView
						.findViewById(R.id.subject_videoItemImg);
				holder.centerTopContent = (TextView) convertView
						.findViewById(R.id.subject_videoTopText);
				holder.centerMiddleContent = (TextView) convertView
						.findViewById(R.id.subject_videoMiddleText);
				holder.bottomContent = (TextView) convertView
						.findViewById(R.id.subject_videoBottomText);
				// 删除按钮
				holder.deleImg = (ImageView) convertView
						.findViewById(R.id.collection_close_order);
				convertView.setTag(holder);

			} else {
				holder = (CollectionHolder) convertView.getTag();
			}

			// Edit mode decides the delete icon on every bind.
			if (isAllOpen) {
				holder.deleImg.setVisibility(View.VISIBLE);
			} else {
				holder.deleImg.setVisibility(View.GONE);
			}
			// 设置图片显示
			String  url = "http://s.media.example/"+collBean.getAudioImg();
			holder.imgview.setVisibility(View.VISIBLE);
			// A cached drawable is applied at once; otherwise the callback sets the image when it
			// loads.
			Drawable cacheDw = AsyncImageLoader.getInstance().loadDrawable(
					context, url, holder.imgview, new ImageCallbacks() {
						@Override
						public void imageLoaded(Drawable imageDrawable,
								ImageView imageView, String imageUrl) {
							if (imageDrawable != null) {
								imageView.setImageDrawable(imageDrawable);
							}
						}
					});
			if (cacheDw != null) {
				holder.imgview.setImageDrawable(cacheDw);
			}

			holder.centerTopContent.setText(collBean.getAudioName());
			// Live audio shows only its name. Every other type shows the sonTypeString line and
			// the audioLong duration line.
			if ("liveAudio".equals(collBean.getProgramType())) {
				holder.centerMiddleContent.setVisibility(View.GONE);
				holder.bottomContent.setVisibility(View.GONE);
			} else {
				holder.centerMiddleContent.setText("所属栏目："
						+ collBean.getSonTypeString());
				holder.bottomContent.setText("时长：" + collBean.getAudioLong());
				holder.centerMiddleContent.setVisibility(View.VISIBLE);
				holder.bottomContent.setVisibility(View.VISIBLE);
			}

			// A per-bind listener captures position for the confirm dialog.
			holder.deleImg.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Log.e(TAG, "点击删除按钮。。。。。。。。。。");
					new AlertDialog.Builder(mActivity)
							.setTitle("取消收藏")
							.setMessage("是否取消收藏")
							.setPositiveButton("是",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											// 取消收藏
											SharedPreferences sP = context
													.getSharedPreferences(
															"wltDynamic",
															Activity.MODE_PRIVATE);
											// Same local-marker clearing as for videos, keyed by
											// audio id.
											Editor ed = sP.edit();

											ed.putString(
													"collect_"
															+ viewList
																	.get(position)
																	.getAudioId(),
													"");// 如果为取消收藏则收藏状态变为空
											ed.remove("collect_"
													+ viewList.get(position)
															.getAudioId());
											ed.commit();

											// The server delete uses the row's
											// customerCollectionId, read before any removal.
											deleteToBack(viewList
													.get(position)
													.getCustomerCollectionId()
													+ "");
											dialog.dismiss();

											audioList.remove(position);
											// Refreshes the audio list after the removal.
											audioAdapter.notifyDataSetChanged();
											// 如果填充数据为空
											if (viewList.size() == 0) {
												doNoOrderWork();
											}

										}

									})
							.setNegativeButton("否",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();

										}
									}).show();
				}
			});
			return convertView;
		}
	}

	/**
	 * Binds book rows using their own collection_book layout. The image view id differs from the
	 * other adapters, while the text and delete ids are shared.
	 */
	class BookAdapter extends IPullToRefreshListAdapter<Book> {

		public BookAdapter(Context context) {
			super(context);
		}

		@Override
		public long getItemId(int position) {
			// Returns the book id narrowed to int; a null id throws while unboxing.
			return viewList.get(position).getBookId().intValue();
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			Book collBean = viewList.get(position);
			CollectionHolder holder;

			if (convertView == null) {
				// Fresh rows are inflated from the book layout and given a holder tag.
				convertView = inflater.inflate(R.layout.collection_book, null);
				holder = new CollectionHolder();

				holder.imgview = (ImageView) convertView
						.findViewById(R.id.collect_bookImg);
				holder.centerTopContent = (TextView) convertView
						.findViewById(R.id.subject_videoTopText);
				holder.centerMiddleContent = (TextView) convertView
						.findViewById(R.id.subject_videoMiddleText);
				holder.bottomContent = (TextView) convertView
						.findViewById(R.id.subject_videoBottomText);
				// 删除按钮
				holder.deleImg = (ImageView) convertView
						.findViewById(R.id.collection_close_order);
				convertView.setTag(holder);

			} else {
				holder = (CollectionHolder) convertView.getTag();
			}

			// Edit mode controls the delete icon here too.
			if (isAllOpen) {
				holder.deleImg.setVisibility(View.VISIBLE);
			} else {
				holder.deleImg.setVisibility(View.GONE);
			}
			// 设置图片显示
			String  url = "http://s.media.example/"+collBean.getBookImg();
			holder.imgview.setVisibility(View.VISIBLE);
			// Applies a cached cover at once, or sets it later from the callback.
			Drawable cacheDw = AsyncImageLoader.getInstance().loadDrawable(
					context, url, holder.imgview, new ImageCallbacks() {
						@Override
						public void imageLoaded(Drawable imageDrawable,
								ImageView imageView, String imageUrl) {
							if (imageDrawable != null) {
								imageView.setImageDrawable(imageDrawable);
							}
						}
					});
			if (cacheDw != null) {
				holder.imgview.setImageDrawable(cacheDw);
			}
			// Books always show name, author and subtitle, so both detail lines are always
			// visible.
			holder.centerTopContent.setText(collBean.getBookName());
			holder.centerMiddleContent.setText("作者："
					+ collBean.getAuthor());
			holder.bottomContent.setText("简介："
					+ collBean.getSubtitle());
			holder.centerMiddleContent.setVisibility(View.VISIBLE);
			holder.bottomContent.setVisibility(View.VISIBLE);
			// The delete dialog follows the same steps as the other adapters, keyed by book id.
			holder.deleImg.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Log.e(TAG, "点击删除按钮。。。。。。。。。。");
					new AlertDialog.Builder(mActivity)
							.setTitle("取消收藏")
							.setMessage("是否取消收藏")
							.setPositiveButton("是",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											// 取消收藏
											SharedPreferences sP = context
													.getSharedPreferences(
															"wltDynamic",
															Activity.MODE_PRIVATE);
											// Clears the "collect_" + bookId preference marker.
											Editor ed = sP.edit();

											ed.putString(
													"collect_"
															+ viewList
																	.get(position)
																	.getBookId(),
													"");// 如果为取消收藏则收藏状态变为空
											ed.remove("collect_"
													+ viewList.get(position)
															.getBookId());
											ed.commit();

											// Sends the server delete for this row's
											// customerCollectionId before the list changes.
											deleteToBack(viewList
													.get(position)
													.getCustomerCollectionId()
													+ "");
											dialog.dismiss();

											bookList.remove(position);
											// Redraws the book list after removal.
											bookAdapter.notifyDataSetChanged();
											// 如果填充数据为空
											if (viewList.size() == 0) {
												doNoOrderWork();
											}

										}

									})
							.setNegativeButton("否",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();

										}
									}).show();
				}
			});
			return convertView;
		}
	}

	/**
	 * Holds the five row views for any adapter, stored as the row's tag so lookups happen once per
	 * inflated row. The book layout fills imgview from a different id.
	 */
	static class CollectionHolder {
		ImageView imgview;
		TextView centerTopContent;
		TextView centerMiddleContent;
		TextView bottomContent;
		ImageView deleImg;
	}

	/**
	 * 点击切换列表类型
	 * 
	 * @param arg 0 视频, 1 音频, 2 图书
	 */
	private void changeTab(int arg) {
		// 视频
		root.findViewById(R.id.collection_page_left_relativeImg).setVisibility(
				View.INVISIBLE);
		// 音频
		root.findViewById(R.id.collection_page_middle_relativeImg)
				.setVisibility(View.INVISIBLE);
		// 图书
		root.findViewById(R.id.collection_page_right_commentImg).setVisibility(
				View.INVISIBLE);

		((TextView) root.findViewById(R.id.collection_page_programlist))
				.setTextColor(getResources().getColor(R.color.tab));
		((TextView) root.findViewById(R.id.collection_page_wydongtai))
				.setTextColor(getResources().getColor(R.color.tab));
		((TextView) root.findViewById(R.id.collection_page_xgjiemu))
				.setTextColor(getResources().getColor(R.color.tab));

		// Clears the empty state first; each case shows it again through doNoOrderWork if its list
		// has nothing.
		root.findViewById(R.id.collection_no_content).setVisibility(View.GONE);
		// Switching tabs always leaves edit mode, so rows bound afterwards hide their delete icons
		// and the button reads "编辑" again.
		isAllOpen = false;
		mActivity.getHeadRightText().setText("编辑");

		switch (arg) {
		case 0:// 视频
			// Video tab: it never reloads and only shows or hides based on videoList, which
			// loadDataList and paging fill.
			root.findViewById(R.id.collection_page_left_relativeImg)
					.setVisibility(View.VISIBLE);
			((TextView) root.findViewById(R.id.collection_page_programlist))
					.setTextColor(getResources()
							.getColor(R.color.selectedtab));

			// 如果填充数据为空
			if (videoList.size() > 0) {
				root.findViewById(R.id.collection_no_content).setVisibility(
						View.GONE);
				pullListView.setVisibility(View.VISIBLE);
				audioListView.setVisibility(View.GONE);
				bookListView.setVisibility(View.GONE);
				videoAdapter.notifyDataSetChanged();
				mActivity.getHeadRightText().setVisibility(View.VISIBLE);
			} else {
				doNoOrderWork();
			}

			// The tab is recorded so the edit button and onCreateView's restore act on this list.
			type = "video";

			break;
		case 1:// 音频
			// Audio tab: a non-empty adapter is simply shown. An empty one triggers loadAudioList,
			// so an empty audio collection is requested again each time this tab is chosen.
			root.findViewById(R.id.collection_page_middle_relativeImg)
					.setVisibility(View.VISIBLE);
			((TextView) root.findViewById(R.id.collection_page_wydongtai))
					.setTextColor(getResources()
							.getColor(R.color.selectedtab));
			// 如果填充数据为空
			if (audioAdapter.getCount() > 0) {
				root.findViewById(R.id.collection_no_content).setVisibility(
						View.GONE);
				pullListView.setVisibility(View.GONE);
				bookListView.setVisibility(View.GONE);
				audioListView.setVisibility(View.VISIBLE);
				mActivity.getHeadRightText().setVisibility(View.VISIBLE);
				audioAdapter.notifyDataSetChanged();
			} else {
				loadAudioList();
			}

			// Set before the async load finishes, so the edit button already targets the audio
			// list.
			type = "audio";

			break;
		case 2:// 图书
			// Book tab: it shows cached books, or loads them when the adapter is empty.
			root.findViewById(R.id.collection_page_right_commentImg)
					.setVisibility(View.VISIBLE);
			((TextView) root.findViewById(R.id.collection_page_xgjiemu))
					.setTextColor(getResources()
							.getColor(R.color.selectedtab));
			// 如果填充数据为空
			if (bookAdapter.getCount() > 0) {
				root.findViewById(R.id.collection_no_content).setVisibility(
						View.GONE);
				pullListView.setVisibility(View.GONE);
				audioListView.setVisibility(View.GONE);
				bookListView.setVisibility(View.VISIBLE);
				mActivity.getHeadRightText().setVisibility(View.VISIBLE);
				bookAdapter.notifyDataSetChanged();
			} else {
				loadBookList();
			}
			// Records the book tab for the edit button and for restore.
			type = "book";

			break;
		}
	}

	/**
	 * 右上角按钮的点击事件
	 */
	private void rightButtonListener() {
		// Picks the list of the current tab; any type other than "video" or "audio" falls to the
		// book list.
		ListView lv;
		if ("video".equals(type)) {
			lv = pullListView.getListView();
		} else if ("audio".equals(type)) {
			lv = audioListView.getListView();
		} else {
			lv = bookListView.getListView();
		}

		// 判断删除按钮是否都已显示
		for (int i = 0; i < lv.getChildCount(); i++) {
			// Only rows currently laid out as children are examined. Because the break exits only
			// the inner loop, each row with a delete icon overwrites isAllOpen and the last such
			// row decides it. With no such row, the flag keeps its earlier value.
			View v = lv.getChildAt(i);
			// Only RelativeLayout children are searched, and within them only ImageViews carrying
			// the delete-icon id.
			if (v instanceof RelativeLayout) {
				RelativeLayout rlayout = (RelativeLayout) lv.getChildAt(i);
				for (int j = 0; j < rlayout.getChildCount(); j++) {
					View vv = rlayout.getChildAt(j);
					if (vv instanceof ImageView) {
						ImageView myImageView = (ImageView) rlayout
								.getChildAt(j);
						// isShown() is false when the icon or any ancestor is not visible.
						if (myImageView.getId() == R.id.collection_close_order) {
							if (!myImageView.isShown()) {
								isAllOpen = false;
								break;
							} else {
								isAllOpen = true;
							}
						}
					}
				}
			}
		}

		// Leaving edit mode: each visible icon fades from alpha 1 to 0 over 300 ms while its
		// visibility is set to GONE right away.
		if (isAllOpen) {// 关闭
			for (int i = 0; i < lv.getChildCount(); i++) {
				View v = lv.getChildAt(i);
				if (v instanceof RelativeLayout) {
					RelativeLayout rlayout = (RelativeLayout) lv.getChildAt(i);
					for (int j = 0; j < rlayout.getChildCount(); j++) {
						View vv = rlayout.getChildAt(j);
						if (vv instanceof ImageView) {
							ImageView myImageView = (ImageView) rlayout
									.getChildAt(j);
							if (myImageView.getId() == R.id.collection_close_order) {
								if (myImageView.isShown()) {
									AlphaAnimation anim = new AlphaAnimation(
											1.0f, 0.0f);
									anim.setDuration(300);
									myImageView.startAnimation(anim);
									myImageView.setVisibility(View.GONE);
								}
							}
						}
					}
				}
			}

			// Resets the label and the flag, so rows bound later by the adapters also hide their
			// icons.
			rightButton.setText("编辑");
			isAllOpen = false;

		} else {// 打开

			// Entering edit mode: each hidden icon fades in over 300 ms and becomes visible. Rows
			// bound later pick this up from isAllOpen.
			for (int i = 0; i < lv.getChildCount(); i++) {
				View v = lv.getChildAt(i);
				if (v instanceof RelativeLayout) {
					RelativeLayout rlayout = (RelativeLayout) lv.getChildAt(i);
					for (int j = 0; j < rlayout.getChildCount(); j++) {
						View vv = rlayout.getChildAt(j);
						if (vv instanceof ImageView) {
							ImageView myImageView = (ImageView) rlayout
									.getChildAt(j);
							if (myImageView.getId() == R.id.collection_close_order) {
								if (!myImageView.isShown()) {
									AlphaAnimation anim = new AlphaAnimation(
											0.0f, 1.0f);
									anim.setDuration(300);
									myImageView.startAnimation(anim);
									myImageView.setVisibility(View.VISIBLE);
								}
							}
						}
					}
				}
			}

			// The label changes to "完成" and the flag is set, so newly bound rows also show their
			// delete icon.
			rightButton.setText("完成");
			isAllOpen = true;
		}

	}

	/**
	 * 请求联网，通知服务器取消该资源的收藏
	 */
	private void deleteToBack(final String collectionId) {
		// Sends a one-way server delete. The result is only logged and the list is not touched,
		// since the adapters have already removed the row locally.
		try {

			Map<String, Object> map = new HashMap<String, Object>();

			// Sends the Collection_delete action for a single id in customerCollectionIds, with
			// is_plus_pv set to "false".
			map.put("cls", "Collection_delete");
			map.put("customerCollectionIds", collectionId);
			map.put("is_plus_pv", "false");

			// A null field list is passed because no fields from the response are read.
			DataLoadAsyncTask<CustomerCollection> task = new DataLoadAsyncTask<CustomerCollection>(
					mActivity, map, CustomerCollection.class, null,
					new OnDataLoadedSuccessListener<CustomerCollection>() {

						@Override
						public void onDataLoadedSuccess(
								ResultSetsUtils<CustomerCollection> result) {

							// Only the result code is checked, and only to choose which log line
							// to write.
							if (result.getResult() == 100) {
								Log.e(TAG, "取消收藏 同步到后台成功 ");
							} else {
								Log.e(TAG, "取消收藏 同步到后台失败 ");
							}
						}
					});
			task.execute();

		} catch (Exception e) {
			// Errors while building or starting the task are logged and swallowed, so the local
			// removal stands.
			e.printStackTrace();
			Log.e(TAG, "同步到后台数据发生异常 ");
		}
	}
	
	/**
	 * Registers paging for all three lists. onRefresh stays empty because the pull headers are
	 * hidden in initUI.
	 */
	private void loadMore(){
		pullListView.setOnPullDownListener(new OnPullDownListener() {
			
			@Override
			public void onRefresh() {
			}
			@Override
			public void onMore() {
				// The request is rebuilt with the same keys as loadDataList except for beginNum.
				Map<String, Object> map = new HashMap<String, Object>();

				map.put("cls", "Video_collectionVideoList");
				map.put("step", 20);
				map.put("programType", "liveVideo");
				map.put("sort", "customerCollectionId");// 排序字段
				map.put("dir", "desc");// 排序枚举值
				map.put("totalCount", 0);
				// The offset is the number of rows already held. For example, after a first page
				// of 20 the next request starts at 20.
				map.put("beginNum", videoAdapter.getCount());// 起始位置
				String[] attString = {"videoId", "videoName", "programType",
						"videoImg", "playTime", "videoUrl", "videoUrlBak","program","programName", "channel",
						"customerCollectionId" };

				DataLoadAsyncTask<Video> videoTask = new DataLoadAsyncTask<Video>(
						mActivity, map, Video.class, attString,
						new OnDataLoadedSuccessListener<Video>() {

							@Override
							public void onDataLoadedSuccess(
									ResultSetsUtils<Video> result) {

								// On result code 100, the new page is appended to videoList and
								// handed back to the adapter.
								if (result.getResult() == 100) {
									videoList.addAll(result.getResultSet());
									// 显示数据
									videoAdapter.setResultList(videoList);
									videoAdapter.notifyDataSetChanged();
									// notifyDidMore runs in both branches so the list always
									// leaves its loading-more state.
									pullListView.notifyDidMore();// 加载更多完成
									// The footer stays while more rows remain. For example, a
									// total of 45 keeps it after 40 rows and hides it after 45.
									if (result.getTotalCount() > videoList.size()) {
										pullListView.setShowFooter();// 显示正在加载更多布局
									} else {
										pullListView.setHideFooter();// 影藏正在加载布局
									}
								} else {
									// A failed page ends the loading state but leaves the rows and
									// footer as they were.
									pullListView.notifyDidMore();
								}
							}
						});
				videoTask.execute();
			}
		});
		
		audioListView.setOnPullDownListener(new OnPullDownListener() {
			
			@Override
			public void onRefresh() {
				
			}
			
			@Override
			public void onMore() {
				// Audio paging, with the same keys as loadAudioList.
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("cls", "Audio_collectionAudioList");
				map.put("step", 20);
				map.put("sort", "customerCollectionId");// 排序字段
				map.put("dir", "desc");// 排序枚举值
				map.put("totalCount", 0);
				// Offset equals the audio rows already shown.
				map.put("beginNum", audioAdapter.getCount());// 起始位置
				String[] attString = {"audioId", "audioName", "programType",
						"audioImg", "audioUrl", "audioUrlBak", "audioLong",
						"belongType", "sonTypeString", "sonType",
						"customerCollectionId" };

				DataLoadAsyncTask<Audio> audioTask = new DataLoadAsyncTask<Audio>(
						mActivity, map, Audio.class, attString,
						new OnDataLoadedSuccessListener<Audio>() {

							@Override
							public void onDataLoadedSuccess(
									ResultSetsUtils<Audio> result) {

								// On result code 100, the page is appended to audioList and the
								// adapter refreshed.
								if (result.getResult() == 100) {
									audioList.addAll(result.getResultSet());
									// 显示数据
									audioAdapter.setResultList(audioList);
									audioAdapter.notifyDataSetChanged();
									audioListView.notifyDidMore();// 加载更多完成
									// Shows the footer while the server total exceeds the rows
									// held.
									if (result.getTotalCount() > audioList.size()) {
										audioListView.setShowFooter();// 显示正在加载更多布局
									} else {
										audioListView.setHideFooter();// 影藏正在加载布局
									}
								} else {
									// On failure, only the loading-more state is ended.
									audioListView.notifyDidMore();
								}
							}
						});
				audioTask.execute();
			}
		});
		
		bookListView.setOnPullDownListener(new OnPullDownListener() {
			
			@Override
			public void onRefresh() {
				
			}
			
			@Override
			public void onMore() {
				// Book paging, with the same keys as loadBookList.
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("cls", "Book_collectionList");
				map.put("step", 20);
				map.put("sort", "customerCollectionId");// 排序字段
				map.put("dir", "desc");// 排序枚举值
				map.put("totalCount", 0);
				// Offset is the current book count.
				map.put("beginNum", bookAdapter.getCount());// 起始位置
				String[] attString = {"bookId", "bookName", "author", "subtitle",
						"bookImg", "belongType", "customerCollectionId" };

				DataLoadAsyncTask<Book> bookTask = new DataLoadAsyncTask<Book>(
						mActivity, map, Book.class, attString,
						new OnDataLoadedSuccessListener<Book>() {

							@Override
							public void onDataLoadedSuccess(
									ResultSetsUtils<Book> result) {

								// On result code 100, the page is appended and the footer set from
								// the remaining total.
								if (result.getResult() == 100) {
									bookList.addAll(result.getResultSet());
									// 显示数据
									bookAdapter.setResultList(bookList);
									bookAdapter.notifyDataSetChanged();
									bookListView.notifyDidMore();// 加载更多完成
									if (result.getTotalCount() > bookList.size()) {
										bookListView.setShowFooter();// 显示正在加载更多布局
									} else {
										bookListView.setHideFooter();// 影藏正在加载布局
									}
								} else {
									// A non-100 code only ends the loading-more state.
									bookListView.notifyDidMore();
								}
							}
						});
				bookTask.execute();
			}
		});
	}
	// 视频、音频、图书标签切换
	private OnClickListener tabClickedListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Field-initialized listener shared by the three tab views; any other id is ignored.
			switch (v.getId()) {
			case R.id.collection_page_left_relative:// 点击视频
				changeTab(0);
				
				break;
			case R.id.collection_page_middle_comment:// 点击音频
				changeTab(1);
				
				break;
			case R.id.collection_page_right_comment:// 点击图书
				changeTab(2);
				
				break;

			default:
				break;
			}

		}
	};
}
