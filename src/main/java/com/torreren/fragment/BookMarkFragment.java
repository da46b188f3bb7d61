/*
 * Shows a paged list of bookmarks fetched through DataLoadAsyncTask, and lets the user open one in
 * BookReaderFragment or delete it. onAttach keeps the host activity. onCreateView builds the
 * header and list in initUI and then requests the first page in loadDataList. Its success callback
 * fills markList and attaches a MarkListAdapter, and onMore appends later pages to the same list.
 * The header's right text button toggles an edit mode held in isAllOpen, which both the
 * row-walking methods and the adapter's getView read. Deleting a row sends a request and removes
 * the entry locally at once.
 */
package com.torreren.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torreren.base.activity.BaseActivity;
import com.torreren.netutils.CustomerVisitService;
import com.torreren.netutils.DataLoadAsyncTask;
import com.torreren.pojos.Book;
import com.torreren.pojos.CustomerBookMark;
import com.torreren.pojos.ResultSetsUtils;
import com.torreren.utils.ToaskShow;
import com.torreren.views.PullToRefreshListView;
import com.sdwlt.torreren.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookMarkFragment extends BaseFragment implements
		PullToRefreshListView.OnPullDownListener {
	/**
	 * Host activity, cast in onAttach. It supplies the header widgets, the loading dialog and
	 * fragment loading, and it is the context for every request and dialog.
	 */
	private BaseActivity mActivity;
	private ViewGroup root;
	private MarkListAdapter markAdapter;
	/**
	 * Set by the first successful load, appended by onMore and shrunk by deletion. The adapter
	 * reads it directly rather than holding a copy.
	 */
	private List<CustomerBookMark> markList;
	private ImageView noListImg;
	private PullToRefreshListView mPullView;
	/**
	 * True while the delete icons are shown. getView reads it so that rows bound later match the
	 * current mode.
	 */
	private boolean isAllOpen = false;

	/**
	 * Offset of the first page. initUI resets it to 0, so the initial request always starts at row
	 * 0.
	 */
	private int beginNum = 0;
	private TextView rightButton;

	@Override
	public void onAttach(Activity activity) {
		// The cast throws ClassCastException if the fragment is attached to an activity that is
		// not a BaseActivity.
		mActivity = (BaseActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mActivity.showLoadingDialog(true);
		root = (ViewGroup) inflater.inflate(R.layout.book_mark_list, container,
				false);
		// initUI must run before loadDataList because the load callback uses mPullView,
		// rightButton and noListImg.
		initUI();
		loadDataList();
		return root;
	}

	private void initUI() {
		// 部分重要UI设置
		mActivity.getTitleWidget().setText("我的书签");
		mActivity.setTittleTextSize(20);
		mActivity.setHideLogo(true);
		mActivity.showMenu(true);
		// The header's right icon stays hidden; the text button is only made visible once a
		// non-empty first page arrives.
		mActivity.getTittleRight().setVisibility(View.GONE);

		rightButton = mActivity.getHeadRightText();

		mPullView = (PullToRefreshListView) root
				.findViewById(R.id.bookMark_pullListView);
		mPullView.getListView().setDivider(
				getResources().getDrawable(R.drawable.listfg));
		mPullView.getListView().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							final int position, long id) {
						// Leaves edit mode first, so the icons are hidden and the label is reset
						// before the list is replaced by the reader.
						resumeRight();
						final CustomerBookMark mark = (CustomerBookMark) parent
								.getItemAtPosition(position);
						Bundle bundle = new Bundle();
						// Every value is passed as a string; for example, a chapter index of 3
						// becomes "3" through concatenation with "".
						bundle.putString("bookId",mark.getBookId()+"");
						bundle.putString("bookName",mark.getBookName());
						bundle.putString("curBookOrders",mark.getChapterIndex()+"");
						bundle.putString("curBookIndex",mark.getPosition()+"");
						bundle.putString("curOffset",mark.getOffSet()+"");
						BookReaderFragment readerFragment=new BookReaderFragment();
						// 记录观看记录(用户、书籍等信息)
						try {
							CustomerVisitService<Book> visit = new CustomerVisitService<Book>();
							// Records a "book" visit for this bookmark. The outcome is only
							// logged, with result code 100 counted as success as in the other
							// callbacks.
							visit.addVisit(mActivity, "book",
									mark.getBookId(), mark.getBelongType(),
									mark.getBelongType(), Book.class,
									new DataLoadAsyncTask.OnDataLoadedSuccessListener<Book>() {
										@Override
										public void onDataLoadedSuccess(
												ResultSetsUtils<Book> result) {
											if (result.getResult() == 100) {
												Log.e(TAG, "插入观看记录成功");
											} else {
												Log.e(TAG, "插入观看记录失败");
											}
										}
									});
						} catch (Exception e) {
							e.printStackTrace();
							Log.e(TAG, "插入观看记录异常");
						}
						readerFragment.setArguments(bundle);
						mActivity.loadFragment(readerFragment, true);
					}
				});

		mPullView.setOnPullDownListener(this);
		// The header is hidden and onRefresh is empty, so only the load-more footer drives paging.
		mPullView.setHideHeader();
		noListImg = (ImageView) root.findViewById(R.id.bookMark_no_list);

		beginNum = 0;
	}

	/**
	 * Walks only the rows currently attached to the ListView. In each RelativeLayout row it fades
	 * out any visible close_order icon over 300 ms and then sets it GONE. Rows bound later pick up
	 * the hidden state from isAllOpen being false.
	 */
	private void resumeRight() {
		ListView lv = mPullView.getListView();
		for (int i = 0; i < lv.getChildCount(); i++) {
			View v = lv.getChildAt(i);
			if (v instanceof RelativeLayout) {
				RelativeLayout rlayout = (RelativeLayout) lv.getChildAt(i);
				for (int j = 0; j < rlayout.getChildCount(); j++) {
					View vv = rlayout.getChildAt(j);
					if (vv instanceof ImageView) {
						ImageView myImageView = (ImageView) rlayout
								.getChildAt(j);
						if (myImageView.getId() == R.id.close_order
								&& myImageView.isShown()) {
							AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
							anim.setDuration(300);
							myImageView.startAnimation(anim);
							myImageView.setVisibility(View.GONE);
						}
					}
				}
			}
		}
		rightButton.setText("编辑");
		isAllOpen = false;
	}

	/**
	 * Requests 20 rows starting at beginNum, sorted by customerBookMarkId in descending order, so
	 * higher ids come first. attrString names the fields that are filled into each
	 * CustomerBookMark.
	 */
	private void loadDataList() {
		try {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("cls", "BookMark_list");
			map.put("step", 20);
			map.put("totalCount", 0);
			map.put("beginNum", beginNum);
			map.put("dir", "desc");
			map.put("sort", "customerBookMarkId");
			String[] attrString = new String[] { "customerBookMarkId",
					"bookId", "bookName", "belongType", "chapterIndex",
					"position", "offSet", "chapterName", "contentName",
					"createTime" };
			DataLoadAsyncTask<CustomerBookMark> task = new DataLoadAsyncTask<CustomerBookMark>(
					mActivity, map, CustomerBookMark.class, attrString,
					new DataLoadAsyncTask.OnDataLoadedSuccessListener<CustomerBookMark>() {

						@Override
						public void onDataLoadedSuccess(
								ResultSetsUtils<CustomerBookMark> result) {
							// A result code other than 100 shows a toast; a successful but empty
							// result switches to the empty-state image.
							if (result.getResult() == 100) {
								if (result.getResultSet() != null
										&& result.getResultSet().size() > 0) {
									rightButton.setText("编辑");
									rightButton.setVisibility(View.VISIBLE);
									rightButton
											.setOnClickListener(new View.OnClickListener() {

												@Override
												public void onClick(View v) {
													rightButtonListener();
												}
											});
									markList = result.getResultSet();
									// A new adapter is created on each successful first load and
									// is bound to the current markList.
									markAdapter = new MarkListAdapter(mActivity);
									// The footer is shown only when the server total exceeds one
									// page. For example, a total of 35 shows it and a total of 20
									// hides it.
									if (result.getTotalCount() > 20) {
										mPullView.setShowFooter();
									} else {
										mPullView.setHideFooter();
									}
									mPullView.getListView().setAdapter(
											markAdapter);
									markAdapter.notifyDataSetChanged();
								} else {
									doNoOrderWork();
								}
							} else {
								ToaskShow
										.showToast(mActivity, "请求数据异常", Toast.LENGTH_SHORT);
							}
						}
					});
			task.execute();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "加载数据列表失败");
		}
		// Runs whether or not building the task threw, so the dialog opened in onCreateView is
		// always hidden here.
		mActivity.showLoadingDialog(false);
	}

	/**
	 * 编辑键响应：切换所有删除按钮的显示状态
	 */
	private void rightButtonListener() {
		// The first pass sets isAllOpen from the visibility of the close_order icons in the
		// attached rows. The branch below then hides or shows all of them.
		ListView lv = mPullView.getListView();

		for (int i = 0; i < lv.getChildCount(); i++) {
			View v = lv.getChildAt(i);
			if (v instanceof RelativeLayout) {
				RelativeLayout rlayout = (RelativeLayout) lv.getChildAt(i);
				for (int j = 0; j < rlayout.getChildCount(); j++) {
					View vv = rlayout.getChildAt(j);
					if (vv instanceof ImageView) {
						ImageView myImageView = (ImageView) rlayout
								.getChildAt(j);
						if (myImageView.getId() == R.id.close_order) {
							if (myImageView.isShown()) {
								isAllOpen = true;
							} else {
								isAllOpen = false;
								break;
							}
						}
					}
				}
			}
		}
		// Open: fade every visible icon out and restore the "编辑" label. Otherwise fade every
		// hidden icon in over 300 ms and switch the label to "完成". The flag is updated last so
		// that getView follows the new mode.
		if (isAllOpen) {
			for (int i = 0; i < lv.getChildCount(); i++) {
				View v = lv.getChildAt(i);
				if (v instanceof RelativeLayout) {
					RelativeLayout rlayout = (RelativeLayout) lv.getChildAt(i);
					for (int j = 0; j < rlayout.getChildCount(); j++) {
						View vv = rlayout.getChildAt(j);
						if (vv instanceof ImageView) {
							ImageView myImageView = (ImageView) rlayout
									.getChildAt(j);
							if (myImageView.getId() == R.id.close_order
									&& myImageView.isShown()) {
								AlphaAnimation anim = new AlphaAnimation(1.0f,
										0.0f);
								anim.setDuration(300);
								myImageView.startAnimation(anim);
								myImageView.setVisibility(View.GONE);
							}
						}
					}
				}
			}
			rightButton.setText("编辑");
			isAllOpen = false;
		} else {
			for (int i = 0; i < lv.getChildCount(); i++) {
				View v = lv.getChildAt(i);
				if (v instanceof RelativeLayout) {
					RelativeLayout rlayout = (RelativeLayout) lv.getChildAt(i);
					for (int j = 0; j < rlayout.getChildCount(); j++) {
						View vv = rlayout.getChildAt(j);
						if (vv instanceof ImageView) {
							ImageView myImageView = (ImageView) rlayout
									.getChildAt(j);
							if (myImageView.getId() == R.id.close_order
									&& !myImageView.isShown()) {
								AlphaAnimation anim = new AlphaAnimation(0.0f,
										1.0f);
								anim.setDuration(300);
								myImageView.startAnimation(anim);
								myImageView.setVisibility(View.VISIBLE);
							}
						}
					}
				}
			}
			rightButton.setText("完成");
			isAllOpen = true;
		}
	}

	/**
	 * Swaps the list for the empty image and hides the header's right text. Used after an empty
	 * first load and after the last bookmark is deleted.
	 */
	private void doNoOrderWork() {
		mPullView.setVisibility(View.GONE);
		noListImg.setVisibility(View.VISIBLE);
		mActivity.getHeadRightText().setVisibility(View.GONE);
	}

	/**
	 * Sends a single id under the customerBookMarkIds key. No attribute list is passed because no
	 * rows are read back. Success and failure are only logged, and the caller has already removed
	 * the row locally.
	 */
	private void deleteMark(final int customerBookMarkId) {
		Log.i(TAG, "删除书签，同步到后台");
		try {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("cls", "BookMark_delete");
			map.put("customerBookMarkIds", customerBookMarkId);
			final DataLoadAsyncTask<CustomerBookMark> task = new DataLoadAsyncTask<CustomerBookMark>(
					mActivity, map, CustomerBookMark.class, null,
					new DataLoadAsyncTask.OnDataLoadedSuccessListener<CustomerBookMark>() {

						@Override
						public void onDataLoadedSuccess(
								ResultSetsUtils<CustomerBookMark> result) {
							if (result.getResult() == 100) {
								Log.e(TAG, "删除书签成功.................");
							}
						}
					});
			task.execute();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "删除书签异常 ");
		}
	}

	/**
	 * Serves rows straight from markList. getItemId returns the position itself.
	 */
	class MarkListAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		private MarkListAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return markList.size();
		}

		@Override
		public Object getItem(int position) {
			return markList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int i, View view, ViewGroup parent) {
			final CustomerBookMark mark = markList.get(i);

			final OrderHolder holder;
			if (view == null) {
				view = mInflater.inflate(R.layout.myorder_list_item, null);
				holder = new OrderHolder();
				holder.channelTitle = (TextView) view
						.findViewById(R.id.myorder_channel_title);
				holder.orderTitle = (TextView) view
						.findViewById(R.id.myorder_list_title);
				holder.orderTime = (TextView) view
						.findViewById(R.id.myorder_list_time);
				holder.orderDel = (ImageView) view
						.findViewById(R.id.close_order);
				view.setTag(holder);
			} else {
				holder = (OrderHolder) view.getTag();
			}

			// Visibility is set on every bind so that a recycled row does not keep the icon state
			// of the item it showed before.
			if (isAllOpen) {
				holder.orderDel.setVisibility(View.VISIBLE);
			} else {
				holder.orderDel.setVisibility(View.GONE);
			}

			holder.channelTitle.setText(mark.getBookName());
			// Chapter name and content name are joined with three spaces.
			holder.orderTitle.setText(mark.getChapterName() + "   "
					+ mark.getContentName());
			holder.orderTime.setText("创建时间：" + mark.getCreateTime());
			// The listener is replaced on each bind so that it captures this row's mark and
			// position i.
			holder.orderDel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					new AlertDialog.Builder(mActivity)
							.setTitle("删除书签")
							.setMessage("是否删除该书签")
							.setPositiveButton("是",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// The delete request is sent, and the entry is then
											// removed from markList at index i without waiting for
											// the server's reply. When the list becomes empty, the
											// empty state is shown.
											deleteMark(mark
													.getCustomerBookMarkId());
											dialog.dismiss();
											markList.remove(i);
											markAdapter.notifyDataSetChanged();
											if (markList.size() == 0) {
												doNoOrderWork();
											}
										}
									})
							.setNegativeButton("否",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									}).show();
				}
			});

			return view;
		}

	}

	/**
	 * Cached child views of one row, kept in the row's tag by getView.
	 */
	class OrderHolder {
		TextView channelTitle;
		TextView orderTitle;
		TextView orderTime;
		ImageView orderDel;
	}

	@Override
	public void onRefresh() {
	}

	/**
	 * Repeats the first-page request, but with beginNum equal to the adapter's count. For example,
	 * after 20 rows are loaded, the next request starts at 20.
	 */
	@Override
	public void onMore() {
		Log.e(TAG, "加载更多数据");
		try {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("cls", "BookMark_list");
			map.put("step", 20);
			map.put("totalCount", 0);
			map.put("beginNum", markAdapter.getCount());
			map.put("dir", "desc");
			map.put("sort", "customerBookMarkId");
			String[] attrString = new String[] { "customerBookMarkId",
					"bookId", "bookName", "belongType", "chapterIndex",
					"position", "offSet", "chapterName", "contentName",
					"createTime" };
			DataLoadAsyncTask<CustomerBookMark> task = new DataLoadAsyncTask<CustomerBookMark>(
					mActivity, map, CustomerBookMark.class, attrString,
					new DataLoadAsyncTask.OnDataLoadedSuccessListener<CustomerBookMark>() {

						@Override
						public void onDataLoadedSuccess(
								ResultSetsUtils<CustomerBookMark> result) {
							if (result.getResult() == 100) {
								if (result.getResultSet() != null
										&& result.getResultSet().size() > 0) {
									// New rows are appended to the list the adapter already reads.
									// notifyDidMore then ends the footer's loading state.
									markList.addAll(result.getResultSet());
									markAdapter.notifyDataSetChanged();
									mPullView.notifyDidMore();

									// The footer stays while the server total exceeds the rows
									// held. For example, with a total of 35, loading 20 and then
									// 15 more gives 35, which hides it.
									if (result.getTotalCount() > markList
											.size()) {
										mPullView.setShowFooter();
									} else {
										mPullView.setHideFooter();
									}

								}
							} else {
								// A non-100 result code also ends the loading state before the
								// toast is shown.
								mPullView.notifyDidMore();
								ToaskShow
										.showToast(mActivity, "请求数据异常", Toast.LENGTH_SHORT);
							}
						}
					});
			task.execute();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "加载更多异常。。。。。。。。");
		}
	}

}
