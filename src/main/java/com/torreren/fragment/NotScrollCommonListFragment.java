/*
 * Shows one of nine content fragments inside a single container, picked by an index from 0 to 8
 * that comes from the fragment arguments, from a drop-down grid of channels, or from other code
 * through changeViewIndex. changeSelectLayout sets up the host activity's title bar and filter
 * button for an index. changeSelFragment then swaps that index's fragment in with a back-stack
 * transaction and either resets the filter label or tells the fragment to reinitialise.
 * curSelectIndex is the shared state that ties the title, the grid highlight and filter-button
 * clicks to the fragment on screen. The inflated view is cached in root, so setup runs once for
 * each instance.
 */
package com.torreren.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torreren.adapter.IPullToRefreshListAdapter;
import com.torreren.base.activity.BaseActivity;
import com.torreren.views.GrapeGridView;
import com.sdwlt.torreren.R;

import java.util.ArrayList;

/**
 * Host screen that switches between the nine list fragments, with a popup channel grid and a
 * title-bar filter button. A static reference to the newest instance lets other code drive it.
 */
@SuppressLint("NewApi")
public class NotScrollCommonListFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Set in onAttach by a cast, so the host activity must be a BaseActivity or attaching throws
	 * ClassCastException.
	 */
	private BaseActivity mActivity;
	private ViewGroup root;
	private PopupWindow selectChannelWindow;
 	/**
 	 * These three title-bar views belong to the activity; changeSelectLayout fetches them again on
 	 * every index change.
 	 */
 	public RelativeLayout titleSelectButton;
 	public TextView titleSelectText;
 	public RelativeLayout title;
 	/**
 	 * Stays null until the channel popup is first built, which is why every use of it checks for
 	 * null.
 	 */
 	private SelectChannelAdapter channelAdapter;
 	/**
 	 * Set on every onCreateView and never cleared here, so it points at the most recent instance
 	 * that built its view.
 	 */
 	private static NotScrollCommonListFragment inStance;
 	private FragmentManager fm;
	private FragmentTransaction ft;
 	private LiveTVFragment    ltFrag;//电视直播
	private TvDemandListFragment tvFrag;//单列表的电视点播
	private NetVideoFragment nvFrag;//网络视频
	private MicroblogFragment mbFrag;//微博速递
	private MusicListFragment    mlFrag;//音乐
	private LiveAudioFragment    laFrag;//广播直播
	private AudioListFragment    alFrag;//广播点播
	private BookListFragment	blFrag;//阅读
	private SubjectFragment		slFrag;//精彩专题
	/**
	 * -1 means nothing is selected yet; 0 to 8 follow the same order as the fragment fields, the
	 * switch cases and the grid entries.
	 */
	private int curSelectIndex;
	
	@Override
	public void onAttach(Activity activity) {
		mActivity = (BaseActivity)activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is inflated and the content set up only the first time; later calls reuse the
		// cached root.
		if (root == null) {
			// Reset to -1 so that changeSelectLayout treats the starting index as a change and
			// fills in the title bar.
			curSelectIndex = -1;
			root = (ViewGroup) inflater.inflate(R.layout.not_scroll_common_list, container, false);
			// Arguments must be present, or this throws NullPointerException; a missing "index"
			// key reads as 0, which is live TV.
			int index = getArguments().getInt("index");
			// Must run before changeSelFragment, which places these fields into the container.
			initData();
			changeSelectLayout(index);
			changeSelFragment(index);
		} else {
			((ViewGroup) root.getParent()).removeAllViews();
		}
		inStance = this;
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Paired with ToCommonListFragPage in onResume and initData, which tells the activity
		// whether this page is showing.
		mActivity.OutCommonListFragPage();
	}
			
	@Override
	public void onDestroy() {
		super.onDestroy();
		mActivity.OutCommonListFragPage();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		try {
			mActivity.ToCommonListFragPage();
			// Trace: with curSelectIndex 3, it saves 3, sets -1, and changeSelectLayout(3) sees a
			// change, so it redraws the title bar and sets curSelectIndex back to 3. A saved -1
			// gives no switch case, and curSelectIndex stays -1.
			int resumeIndex = curSelectIndex;
			curSelectIndex = -1;
			changeSelectLayout(resumeIndex);
			// By now curSelectIndex holds the restored index, so the grid highlights the current
			// channel.
			if (channelAdapter != null)
				channelAdapter.setSelection(curSelectIndex);
			// The reading fragment is resumed by hand here, and any exception in this block is
			// caught and ignored.
			if(curSelectIndex == 7)
				blFrag.onResume();
		} catch (Exception e) {}
	}
	
	/**
	 * Creates all nine fragments up front; the music and live-audio fragments are the only ones
	 * built without a reference to this host.
	 */
	public void initData(){
		mActivity.ToCommonListFragPage();
		ltFrag = new LiveTVFragment(NotScrollCommonListFragment.this);
		tvFrag = new TvDemandListFragment(NotScrollCommonListFragment.this);
		nvFrag = new NetVideoFragment(NotScrollCommonListFragment.this);
		mbFrag = new MicroblogFragment(NotScrollCommonListFragment.this);
		mlFrag = new MusicListFragment();
		laFrag = new LiveAudioFragment();
		alFrag = new AudioListFragment(NotScrollCommonListFragment.this);
		blFrag = new BookListFragment(NotScrollCommonListFragment.this);
		slFrag = new SubjectFragment(NotScrollCommonListFragment.this);
	}

	/**
	 * Every call reapplies the logo, menu, text size and title click listener; the title text and
	 * filter button change only when the index differs from curSelectIndex.
	 */
	private void changeSelectLayout(int index) {
		 mActivity.setHideLogo(true);
		 mActivity.showMenu(true);
	     mActivity.setTittleTextSize(20);
		 title = mActivity.getCommonListTitle();
		 title.setOnClickListener(this);
		 // An index outside 0 to 8 still becomes curSelectIndex, but no case matches, so the title
		 // text stays as it was.
		 if (index != curSelectIndex) {
			 curSelectIndex = index;
			 titleSelectButton = mActivity.getTittleRight();
			 titleSelectText = mActivity.getTitleRightSel();
			 titleSelectButton.setOnClickListener(this);
			 switch (index) {
				case 0:
					 mActivity.setCommonListTitle("电视直播");
					 titleSelectButton.setVisibility(View.VISIBLE);
					 break;
				case 1:
					 mActivity.setCommonListTitle("电视点播");
					 // getLP resizes the button to 70 by 36 dp. Cases 0, 4 and 5 do not call it,
					 // so they keep whatever size the button already has.
					 titleSelectButton.setLayoutParams(getLP(titleSelectButton));	
					 titleSelectButton.setVisibility(View.VISIBLE);
					 break;
				case 2:
					 mActivity.setCommonListTitle("网络视频");	
					 titleSelectButton.setLayoutParams(getLP(titleSelectButton));
					 titleSelectButton.setVisibility(View.VISIBLE);
					 break;
				case 3:
					 mActivity.setCommonListTitle("微博速递");
					 titleSelectButton.setLayoutParams(getLP(titleSelectButton));
					 titleSelectButton.setVisibility(View.VISIBLE);
					 break;
				case 4:
					 mActivity.setCommonListTitle("音乐");
					 titleSelectButton.setVisibility(View.GONE);	 
					 break;
				case 5:
					 mActivity.setCommonListTitle("广播直播");
					 titleSelectButton.setVisibility(View.GONE);
					 break;
				case 6:
					 mActivity.setCommonListTitle("广播点播");
					 titleSelectButton.setLayoutParams(getLP(titleSelectButton));
					 titleSelectButton.setVisibility(View.VISIBLE);
					 break;
				case 7:
					 // Only the reading case calls showHeader; no other case hides the header
					 // here.
					 mActivity.showHeader(true);
					 mActivity.setCommonListTitle("阅读");
					 titleSelectButton.setLayoutParams(getLP(titleSelectButton));
					 titleSelectButton.setVisibility(View.VISIBLE);
					 break;
				case 8:
					 mActivity.setCommonListTitle("精彩专题");
					 titleSelectButton.setLayoutParams(getLP(titleSelectButton));
					 titleSelectButton.setVisibility(View.VISIBLE);
					 break;
			}
		 }		
	}
	
	/**
	 * Each case follows the same pattern: replace the container's content, add to the back stack,
	 * commit, and then update the filter state. An index outside 0 to 8 does nothing.
	 */
	private void changeSelFragment(int index){
		switch(index){
			case 0: 
					fm = mActivity.getSupportFragmentManager();
					ft = fm.beginTransaction();
					ft.replace(R.id.not_scroll_common_layout, ltFrag);
					ft.setCustomAnimations(android.R.animator.fade_in, 
							android.R.animator.fade_out, android.R.animator.fade_in,
							android.R.animator.fade_out);
					ft.addToBackStack(null);
					ft.commit();
					// A null type, or the all-items type, resets the button label to unfiltered;
					// any other type means a filter is in effect, so the fragment is
					// reinitialised.
					if(ltFrag != null && ltFrag.getType() != null){
						if(ltFrag.getType().equals("全部"))
							isNowPageSel(false);
						else
							ltFrag.reInit();
					}
					else
						isNowPageSel(false);
					break;
			case 1:
					fm = mActivity.getSupportFragmentManager();
					ft = fm.beginTransaction();
					ft.replace(R.id.not_scroll_common_layout, tvFrag);
					ft.setCustomAnimations(android.R.animator.fade_in, 
							android.R.animator.fade_out, android.R.animator.fade_in,
							android.R.animator.fade_out);
					ft.addToBackStack(null);
					ft.commit();
					if(tvFrag != null && tvFrag.getType() != null){
						if(tvFrag.getType().equals("全部"))
							isNowPageSel(false);
						else
							tvFrag.reInit();
					}
					else
						isNowPageSel(false);
					break;
			case 2: 
					fm = mActivity.getSupportFragmentManager();
					ft = fm.beginTransaction();
					ft.replace(R.id.not_scroll_common_layout, nvFrag);
					ft.setCustomAnimations(android.R.animator.fade_in, 
							android.R.animator.fade_out, android.R.animator.fade_in,
							android.R.animator.fade_out);
					ft.addToBackStack(null);
					ft.commit();
					if(nvFrag != null && nvFrag.getType() != null){
						if(nvFrag.getType().equals("全部"))
							isNowPageSel(false);
						else
							nvFrag.reInit();
					}
					else
						isNowPageSel(false);
					break;
			case 3:
					fm = mActivity.getSupportFragmentManager();
					ft = fm.beginTransaction();
					ft.replace(R.id.not_scroll_common_layout, mbFrag);
					ft.setCustomAnimations(android.R.animator.fade_in, 
							android.R.animator.fade_out, android.R.animator.fade_in,
							android.R.animator.fade_out);
					ft.addToBackStack(null);
					ft.commit();
					if(mbFrag != null && mbFrag.getType() != null){
						if(mbFrag.getType().equals("全部"))
							isNowPageSel(false);
						else
							mbFrag.reInit();
					}
					else
						isNowPageSel(false);
					break;
			case 4:
					fm = mActivity.getSupportFragmentManager();
					ft = fm.beginTransaction();
					ft.replace(R.id.not_scroll_common_layout, mlFrag);
					ft.setCustomAnimations(android.R.animator.fade_in, 
							android.R.animator.fade_out, android.R.animator.fade_in,
							android.R.animator.fade_out);
					ft.addToBackStack(null);
					ft.commit();
					// Music and live audio have no filter, so they always reinitialise and leave
					// the filter label as it was.
					if(mlFrag != null)
						mlFrag.reInit();
					break;
			case 5:
					fm = mActivity.getSupportFragmentManager();
					ft = fm.beginTransaction();
					ft.replace(R.id.not_scroll_common_layout, laFrag);
					ft.setCustomAnimations(android.R.animator.fade_in, 
							android.R.animator.fade_out, android.R.animator.fade_in,
							android.R.animator.fade_out);
					ft.addToBackStack(null);
					ft.commit();
					if(laFrag != null)
						laFrag.reInit();
					break;
			case 6:
					fm = mActivity.getSupportFragmentManager();
					ft = fm.beginTransaction();
					ft.replace(R.id.not_scroll_common_layout, alFrag);
					ft.setCustomAnimations(android.R.animator.fade_in, 
							android.R.animator.fade_out, android.R.animator.fade_in,
							android.R.animator.fade_out);
					ft.addToBackStack(null);
					ft.commit();
					if(alFrag != null && alFrag.getType() != null){
						// The audio list compares against its type prefix joined to the all-items
						// value, not the bare value the video cases use.
						if(alFrag.getType().equals(AudioListFragment.preType + "全部"))
							isNowPageSel(false);
						else
							alFrag.reInit();
					}
					else
						isNowPageSel(false);
					break;
			case 7:
					fm = mActivity.getSupportFragmentManager();
					ft = fm.beginTransaction();
					ft.replace(R.id.not_scroll_common_layout, blFrag);
					ft.setCustomAnimations(android.R.animator.fade_in, 
							android.R.animator.fade_out, android.R.animator.fade_in,
							android.R.animator.fade_out);
					ft.addToBackStack(null);
					ft.commit();
					// Reading keys off the current ID instead of a type: null or empty resets the
					// label, anything else calls resumeInit, and reInit then runs in both cases.
					if(blFrag != null && blFrag.getCurProID() != null){
						if(blFrag.getCurProID().length() == 0)
							isNowPageSel(false);
						else
							blFrag.resumeInit();
					}
					else
						isNowPageSel(false);
					if(blFrag != null)
						blFrag.reInit();
					break;
			case 8:
					fm = mActivity.getSupportFragmentManager();
					ft = fm.beginTransaction();
					ft.replace(R.id.not_scroll_common_layout, slFrag);
					ft.setCustomAnimations(android.R.animator.fade_in, 
							android.R.animator.fade_out, android.R.animator.fade_in,
							android.R.animator.fade_out);
					ft.addToBackStack(null);
					ft.commit();
					if(slFrag != null && slFrag.getType() != null){
						// The topic fragment uses the literal "all" as its unfiltered type.
						if(slFrag.getType().equals("all"))
							isNowPageSel(false);
						else
							slFrag.reInit();
					}
					else
						isNowPageSel(false);
					break;
		}
	}

	/**
	 * Converts 70 by 36 dp into pixels with the screen density. For example, a density of 2.0
	 * gives 140 by 72 px. It changes the button's own LayoutParams object in place and returns
	 * that object.
	 */
	private ViewGroup.LayoutParams getLP(RelativeLayout temp){
		float scale = mActivity.getResources().getDisplayMetrics().density;
		android.view.ViewGroup.LayoutParams lp = temp.getLayoutParams(); 
		lp.height = (int)(36 * scale);
		lp.width = (int)(70 * scale); 
		return lp;
	}
	/**
	 * Clicks on the view with id select_channel_layout open the channel popup; the title_right
	 * button runs the filter action of the current fragment.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.select_channel_layout: {
				showSelectChannel();
				break;
			}
			case R.id.title_right:{
				switch(curSelectIndex){
					case 0: ltFrag.liveVideoSelectMethod();
							break;
					case 1: tvFrag.videoSelectMethod();
							break;
					case 2: nvFrag.netVideoSelectMethod();
							break;
					case 3: mbFrag.microSelectMethod();
							break;
					// Indexes 4 and 5 have no filter action, and changeSelectLayout hides their
					// button.
					case 4: break;
					case 5: break;
					case 6: alFrag.audioSelectMethod();
							break;
					case 7: blFrag.bookSelectMethod();
							break;
					case 8: slFrag.subjectSelectMethod();
							break;
				}
				break;
			}
		}
	}

	/**
	 * The popup is built lazily on the first open and then reused. The activity is told the title
	 * is in its selected state until the dismiss listener clears it.
	 */
	private void showSelectChannel() {
		if (selectChannelWindow == null)
			initSelectChannelWindow();
		if (!selectChannelWindow.isShowing()) {
			selectChannelWindow.showAsDropDown(title);
			mActivity.isSelectCommonListTitle(true);
		}
	}
	/**
	 * List order must match the index order used by changeSelectLayout, changeSelFragment and
	 * onClick, because the grid position is passed straight through as the index.
	 */
	private ArrayList<CommonListTitleVT> getListTitleVTList(){
		ArrayList<CommonListTitleVT> list = new ArrayList<CommonListTitleVT>();
		//电视直播
		CommonListTitleVT tvLive = new CommonListTitleVT();
		tvLive.setNormalID(R.drawable.bt_top_fenlei_dszb_normal);
		tvLive.setSelectID(R.drawable.bt_top_fenlei_dszb_now);
		tvLive.setLabel("电视直播");
		list.add(tvLive);
		//电视点播
		CommonListTitleVT tvDemand = new CommonListTitleVT();
		tvDemand.setNormalID(R.drawable.bt_top_fenlei_dsdb_normal);
		tvDemand.setSelectID(R.drawable.bt_top_fenlei_dsdb_now);
		tvDemand.setLabel("电视点播");
		list.add(tvDemand);

		//网络视频
		CommonListTitleVT netVideo = new CommonListTitleVT();
		netVideo.setNormalID(R.drawable.bt_top_fenlei_wlsp_normal);
		netVideo.setSelectID(R.drawable.bt_top_fenlei_wlsp_now);
		netVideo.setLabel("网络视频");
		list.add(netVideo);

		//微博速递
		CommonListTitleVT mircBolg = new CommonListTitleVT();
		mircBolg.setNormalID(R.drawable.bt_top_fenlei_wbsd_normal);
		mircBolg.setSelectID(R.drawable.bt_top_fenlei_wbsd_now);
		mircBolg.setLabel("微博速递");
		list.add(mircBolg);
		// 音乐
		CommonListTitleVT music = new CommonListTitleVT();
		music.setNormalID(R.drawable.bt_top_fenlei_yinyue_normal);
		music.setSelectID(R.drawable.bt_top_fenlei_yinyue_now);
		music.setLabel("音乐");
		list.add(music);
		//广播直播
		CommonListTitleVT audioLive = new CommonListTitleVT();
		audioLive.setNormalID(R.drawable.bt_top_fenlei_gbzb_normal);
		audioLive.setSelectID(R.drawable.bt_top_fenlei_gbzb_now);
		audioLive.setLabel("广播直播");
		list.add(audioLive);
		//广播点播
		CommonListTitleVT audioDemand = new CommonListTitleVT();
		audioDemand.setNormalID(R.drawable.bt_top_fenlei_gbdb_normal);
		audioDemand.setSelectID(R.drawable.bt_top_fenlei_gbdb_now);
		audioDemand.setLabel("广播点播");
		list.add(audioDemand);
		//阅读
		CommonListTitleVT read = new CommonListTitleVT();
		read.setNormalID(R.drawable.bt_top_fenlei_yuedu_normal);
		read.setSelectID(R.drawable.bt_top_fenlei_yuedu_now);
		read.setLabel("阅读");
		list.add(read);
		//精彩专题
		CommonListTitleVT topic = new CommonListTitleVT();
		topic.setNormalID(R.drawable.bt_top_fenlei_jczt_normal);
		topic.setSelectID(R.drawable.bt_top_fenlei_jczt_now);
		topic.setLabel("精彩专题");
		list.add(topic);

		// Pads the list with blank entries up to a multiple of four to fill the last grid row: 9
		// entries become 12, with 3 blanks whose IDs are 0 and label is null.
		while (list.size() % 4 != 0) {
			list.add(new CommonListTitleVT());
		}
		return list;
	}

	private void initSelectChannelWindow() {
		LinearLayout lineView = (LinearLayout) LayoutInflater.from(mActivity)
				.inflate(R.layout.selectchannel, null);
		GrapeGridView gridView = (GrapeGridView) lineView.findViewById(R.id.channelList);
		channelAdapter = new SelectChannelAdapter(mActivity);
		channelAdapter.setResultList(getListTitleVTList());
		gridView.setAdapter(channelAdapter);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterview, View view, int i, long l) {
				// Tapping the channel already shown does nothing except close the popup.
				if (curSelectIndex != i) {
					if (channelAdapter != null)
						channelAdapter.setSelection(i);
					changeSelectLayout(i);
					changeSelFragment(i);
				}
				if (selectChannelWindow.isShowing()){
					selectChannelWindow.dismiss();
				}
			}
		});		
		channelAdapter.notifyDataSetChanged();
		// Highlights the current channel before the window is first shown.
		channelAdapter.setSelection(curSelectIndex);
		
		selectChannelWindow = new PopupWindow(lineView);
		selectChannelWindow.setFocusable(true);
		selectChannelWindow.setWidth(WindowManager.LayoutParams.FILL_PARENT);
		selectChannelWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		// PopupWindow needs a background drawable for outside touches and the back key to dismiss
		// it; the window is made focusable and outside-touchable alongside this.
		selectChannelWindow.setBackgroundDrawable(new BitmapDrawable());
		selectChannelWindow.setOutsideTouchable(true);		
		selectChannelWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Clears the selected-title state that showSelectChannel set, whichever way the
				// popup is closed.
				mActivity.isSelectCommonListTitle(false);
			}
		});
	}

	/**
	 * This is not a Fragment callback, so the host must forward key events to it. A back press is
	 * always consumed by showing an exit dialog, and any other key returns false.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(mActivity)
					.setTitle("提示")
					.setMessage(
							(String) getResources().getText(R.string.exit_tip))
					.setPositiveButton("确认退出",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									// Confirming ends the whole process, not just this screen.
									System.exit(0);
									android.os.Process.killProcess(android.os.Process.myPid());
									mActivity.finish();
								}
							})
					.setNegativeButton("继续观看",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).show();
			result = true;
		}
		return result;
	}
	
 /**
  * Channel grid adapter with square cells a quarter of the screen wide, so four cells fit in a
  * row, matching the padding to multiples of four.
  */
 class SelectChannelAdapter extends IPullToRefreshListAdapter<CommonListTitleVT> {
		private int windowWidth;
		public SelectChannelAdapter(Context context) {
			super(context);
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			windowWidth = wm.getDefaultDisplay().getWidth();
		}

		@Override
		public CommonListTitleVT getItem(int position) {
			return (CommonListTitleVT) super.getItem(position);
		}

		@Override
		public long getItemId(int i) {
			// Every position reports ID 0.
			return 0;
		}

		@Override
		public View getView(int arg0, View contentView, ViewGroup arg2) {
			// A new cell view is inflated for every call; the recycled contentView is not reused.
			ViewGroup view = (ViewGroup) inflater.inflate(R.layout.index_menu_item, null);
			view.setLayoutParams(new AbsListView.LayoutParams(
					windowWidth / 4,
					windowWidth / 4));
			ImageView icon = (ImageView) view.findViewById(R.id.index_menu_item);	
			CommonListTitleVT item = getItem(arg0);
			((TextView) view.findViewById(R.id.index_menu_item_label)).setText(item.getLabel());
			// currentSelectedId comes from the base adapter through setSelection; the selected
			// cell gets the highlighted drawable, and the tag records which drawable ID was
			// applied.
			if (arg0 != currentSelectedId) {
				icon.setTag(item.getNormalID());
				icon.setBackgroundResource(item.getNormalID());
			} else {
				icon.setTag(item.getSelectID());
				icon.setBackgroundResource(item.getSelectID());
			}
			return view;
		}
	}

 /**
  * Holder for one grid entry: two drawable resource IDs and a label. Padding entries keep the
  * defaults of 0 and null.
  */
 public static class CommonListTitleVT {
	private int normalID;
	private int selectID;
	private String label;
	public int getNormalID() {
		return normalID;
	}
	public void setNormalID(int normalID) {
		this.normalID = normalID;
	}
	public int getSelectID() {
		return selectID;
	}
	public void setSelectID(int selectID) {
		this.selectID = selectID;
	}
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}	
  }
	/**
	 * Entry point for other code to switch channels, run 100 ms later on a Handler tied to the
	 * calling thread's Looper. It skips the switch if the index is already shown, and it swallows
	 * any exception.
	 */
	public void changeViewIndex(final int i) {
		  new Handler().postDelayed(new Runnable(){
		   public void run() {
			   try {
			    if(i != curSelectIndex){
					changeSelectLayout(i);
					changeSelFragment(i);
					if (channelAdapter != null)
						channelAdapter.setSelection(i);
				}
			   } catch (Exception e) {}
		  	}
		 	}, 100);
	}
	
	/**
	 * Sets the filter button label to its filtered or unfiltered text and colour. titleSelectText
	 * is assigned in changeSelectLayout, so that method must have run first.
	 */
	public void isNowPageSel(boolean isSel){
		if(isSel){
			titleSelectText.setText("已筛选");
			titleSelectText.setTextColor(Color.parseColor("#A87927"));
		}
		else{
			titleSelectText.setText("筛选");
			titleSelectText.setTextColor(Color.parseColor("#CECECE"));
		}
	}
 	/**
 	 * Returns the instance that most recently built its view, or null if none has.
 	 */
 	public static NotScrollCommonListFragment getInStance() {
		return inStance;
	}
}
