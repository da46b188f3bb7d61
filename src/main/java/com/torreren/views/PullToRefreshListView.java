/*
 * Wraps an UpAndDownRefreshListView in a vertical LinearLayout and adds a tappable footer row for
 * loading more items. The list reports edge and touch events back through the OnScrollOverListener
 * callbacks below. On finger-up, a set static canRefleash flag starts
 * OnPullDownListener.onRefresh. Reaching the bottom with auto fetch enabled, or tapping the
 * footer, starts onMore. mIsFetchMoreing blocks a second load until the caller reports completion
 * through notifyDidMore, which, like RefreshComplete, is routed through mUIHandler so the views
 * are updated on the Looper of the thread that built this view. mFooterViewIsExit records whether
 * the footer is attached, so setShowFooter and setHideFooter can be called repeatedly.
 */
package com.torreren.views;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sdwlt.torreren.R;

public class PullToRefreshListView extends LinearLayout implements UpAndDownRefreshListView.OnScrollOverListener{
 
    private UpAndDownRefreshListView mListView;  // 下拉刷新的ListView 
    
    //创建脚部内容
   	private RelativeLayout  mFooterView;
   	//TextView
   	private TextView mFooterTextView;
   	//浏览更多
	private ProgressBar mFooterLoadingView;
	
	
	/**
	 * Raw screen Y of the last press, used by onMotionMove to measure how far the finger has
	 * travelled since then.
	 */
	private float mMotionDownLastY;
	/**
	 * Threshold in raw pixels: moves that stay closer than this to the press point are reported as
	 * consumed. For example, a press at 500 and a move to 560 give 60, which is under 80, so
	 * onMotionMove returns true.
	 */
	private final static int START_PULL_DEVIATION = 80;
	private boolean mIsPullUpDone; // 每次按下时重置为false

	/**
	 * True while mFooterView is attached to the list as a footer; it keeps addFooterView and
	 * removeFooterView from running twice.
	 */
	private boolean mFooterViewIsExit=false;
	
	/**
	 * Set when a load-more starts from a tap or from the bottom edge, and cleared only when
	 * WHAT_DID_MORE is handled.
	 */
	private boolean mIsFetchMoreing; // 正在加载更多 flag  

	private OnPullDownListener mOnPullDownListener; // 下拉刷新事件的监听器 

	
    private static final int WHAT_DID_REFRESH = 3; // 通知ListView刷新数据完毕的handler message
    private static final int WHAT_DID_MORE = 5; // loading more完毕的handler message    
    /**
     * Both completion messages end here, so the list and footer views are changed on this
     * handler's thread even when notifyDidMore or RefreshComplete is called from another thread.
     */
    private Handler mUIHandler= new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            	case WHAT_DID_REFRESH:
                	mListView.onRefreshComplete();
                    break;
                case WHAT_DID_MORE: 
                	// Clearing the flag re-arms both the footer click and the bottom-edge auto
                	// fetch.
                	mIsFetchMoreing = false;
                    mFooterTextView.setText("加载更多");
                    mFooterLoadingView.setVisibility(GONE);
                default:
                    break;
            }
        }
    };
    
    // 通知loading more完毕
    public void notifyDidMore() {
    	mUIHandler.sendEmptyMessage(WHAT_DID_MORE);
    }
    
    /**
     * Posts WHAT_DID_REFRESH so that onRefreshComplete runs through mUIHandler rather than on the
     * caller's thread.
     */
    public void RefreshComplete() {
        mUIHandler.sendEmptyMessage(WHAT_DID_REFRESH);
    }
    
    /** 自动加载更多的标志 **/
    private boolean mEnableAutoFetchMore;
    
    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHeaderViewAndFooterViewAndListView(context);
    }
    
    public PullToRefreshListView(Context context) {
        super(context);
        initHeaderViewAndFooterViewAndListView(context);
    }
    
    /**
     * 设置下拉刷新的listener.
     * 
     * @param onPullDownListener
     */
    public void setOnPullDownListener(OnPullDownListener onPullDownListener) {
        mOnPullDownListener = onPullDownListener;
    }
    
    public OnPullDownListener getOnPullDownListener() {
    	return mOnPullDownListener;
    }
    
    /**
     * 获取concise listview instance
     * 
     * @return ListView
     */
    public ListView getListView() {
        return mListView;
    }
     
    /**
     * 显示正在更新动画
     */
    public void showListViewRefreshing(){
    	mListView.showRefreshing();
    }
    
	/**
	 * 显示加载更多
	 */
    public void enableAutoFetchMore(boolean enable, int currentPage) {
    	// Enabling passes currentPage to the list's setBottomPosition and shows the spinner;
    	// disabling swaps the footer text for the end-of-list label and hides the spinner. The
    	// flag is stored last and read by onListViewBottomAndPullUp.
    	if (enable) {
    		mListView.setBottomPosition(currentPage);
			mFooterLoadingView.setVisibility(VISIBLE);

		} else {
			mFooterTextView.setText("列表已到最后");
			mFooterLoadingView.setVisibility(GONE);

		}
		mEnableAutoFetchMore = enable;
    }
    
    
    /**
     * 初始化HeaderView, FooterView和ListView. 
     * 
     * @param context
     */
    private void initHeaderViewAndFooterViewAndListView(Context context) {
    	setOrientation(LinearLayout.VERTICAL);
    	// 初始化FooterView   
    	mFooterView = (RelativeLayout)LayoutInflater.from(context).inflate(R.layout.pulldown_footer, null);
    	mFooterTextView=(TextView)mFooterView.findViewById(R.id.pulldown_footer_text);
    	mFooterLoadingView=(ProgressBar)mFooterView.findViewById(R.id.pulldown_footer_loading);
    	   
    	mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps are ignored while a load runs, so repeated taps make one onMore call until
				// notifyDidMore clears the flag. mOnPullDownListener must be set before the footer
				// is tapped.
				if(!mIsFetchMoreing) {
					mIsFetchMoreing =true;  
	                mFooterTextView.setText("加载更多中...");
	                mFooterLoadingView.setVisibility(VISIBLE);
	                // 开始执行loading more
	                mOnPullDownListener.onMore();   
				}
				
			}
		});
    	// 初始化listview   
    	mListView = new UpAndDownRefreshListView(context);
    	// Registers this view for the list's edge and touch callbacks implemented below.
    	mListView.setOnScrollOverListener(this);
    	// A zero cache color hint is fully transparent, so the background shows through while the
    	// list scrolls.
    	mListView.setCacheColorHint(0);
    	addView(mListView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
    }
     
    /**
     * Tells whether the data rows overflow the screen, so auto fetch only happens on a list that
     * can scroll. Footer rows are subtracted from both counts: with positions 0 to 6 visible, one
     * footer and 20 rows in all, visible items are 6 and total items are 19, giving true.
     */
    private boolean isFillScreenItem() {
        int fistVisiblePosition = mListView.getFirstVisiblePosition();
        int lastVisiblePostion = mListView.getLastVisiblePosition()
                - mListView.getFooterViewsCount();
        int visbleItemCount = lastVisiblePostion - fistVisiblePosition + 1;
        int totalItemCount = mListView.getCount() - mListView.getFooterViewsCount();

        return  visbleItemCount < totalItemCount;
    }
    
	@Override
	public boolean onListViewTopAndPullDown(int delta) {
		// Returns true for every top-edge pull; the refresh itself is started in onMotionUp.
		return true;
	}
	
	@Override
	public boolean onListViewBottomAndPullUp(int delta) {
		// 允许自动加载且没有正在加载更多时才加载  
		if (!mIsFetchMoreing && mEnableAutoFetchMore) {
			// Skipped when every item already fits on screen, so a short list does not fetch more
			// just by touching the bottom.
			if (isFillScreenItem()) {
				mIsFetchMoreing = true;
				mFooterTextView.setText("加载更多中...");
				mFooterLoadingView.setVisibility(VISIBLE);
				// 开始执行loading more  
				mOnPullDownListener.onMore();
				return true;
			}
		}

		return false;
	}

	@Override
	public boolean onMotionDown(MotionEvent ev) {
		// Each press starts a fresh gesture: the pull-up flag is cleared and the origin for the
		// deviation check is recorded.
		mIsPullUpDone = false;
		mMotionDownLastY = ev.getRawY(); 
		return false;
	}

	@Override
	public boolean onMotionMove(MotionEvent ev, int delta) {
		if (mIsPullUpDone) {  return true; }  
		// 位移小于START_PULL_DEVIATION时拦截滑动
		int absPullDeviation = (int) Math.abs(ev.getRawY()-mMotionDownLastY);
		if (absPullDeviation < START_PULL_DEVIATION) {
			return true;
		}
		return false;
	}

	@Override
	public boolean onMotionUp(MotionEvent ev) {
		try {
			// canRefleash is a static field, so it is shared by every UpAndDownRefreshListView. It
			// is cleared before onRefresh runs, so one release fires at most one refresh. Any
			// exception, including one from an unset listener, is caught and ignored.
			if (UpAndDownRefreshListView.canRefleash) {
				UpAndDownRefreshListView.canRefleash = false;
				mOnPullDownListener.onRefresh();
			}
		} catch (Exception e) {
		}
		return false;
	}
	
	// 隐藏顶部down文字
    public void setHideHeader(){
    	// Writes the list's public showRefresh field directly; how that field is used is decided
    	// inside UpAndDownRefreshListView.
    	mListView.showRefresh=false;	
    }
    
    // 显示顶部down文字
    public void setShowHeader(){
    	mListView.showRefresh=true;	
    }
    
    // 隐藏并移除页脚控件
    public void setHideFooter(){
    	mFooterView.setVisibility(GONE);
    	mFooterTextView.setVisibility(GONE);
    	mFooterLoadingView.setVisibility(GONE);
    	// The footer is removed only while attached, and the flag is reset so that a later
    	// setShowFooter adds it again.
    	if (mFooterViewIsExit) {
			mListView.removeFooterView(mFooterView);
			mFooterViewIsExit=false;
		}
    }
    public void setShowFooter(){
    	if (!mFooterViewIsExit) {
			mListView.addFooterView(mFooterView);
			mFooterViewIsExit=true;
		}
    	mFooterView.setVisibility(VISIBLE);
    	mFooterTextView.setVisibility(VISIBLE);
    	// The spinner stays hidden until a load starts from a tap or from auto fetch.
    	mFooterLoadingView.setVisibility(GONE);
    }
    /**
     * 下拉刷新的listener，使用setOnPullDownListener(OnPullDownListener)进行设置. 
     */
    public interface OnPullDownListener {

        /**
         * 下拉刷新. 
         */
        public void onRefresh();

        /**
         * 加载更多. 
         */
        public void onMore();

    }

}
