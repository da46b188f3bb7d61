/*
 * Shows a full-screen comment entry popup over a program page and posts the typed comment to the
 * server. A constructor stores the program id, program type and comment list view, builds the
 * popup and its input UI, and then records itself as the current instance. show() pauses playback,
 * forces portrait and sizes the popup to sit below the status bar. The close button, a finished
 * submission or hide() dismiss it, and the dismiss listener restores landscape, resumes playback
 * and clears the current instance. hide() also refreshes the comment list, depending on program
 * type and tab.
 */
package com.torreren.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.torreren.base.activity.BaseActivity;
import com.torreren.listeners.CommitTextChangeListener;
import com.torreren.netutils.DataLoadAsyncTask;
import com.torreren.pojos.CustomerCommit;
import com.torreren.pojos.ResultSetsUtils;
import com.torreren.utils.CommonUtils;
import com.sdwlt.torreren.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class CustomerCommentPopupWindow {

	private Context mContext;
	private PopupWindow mPopupWindow;
	private int mWidth;
	private int mHeight;
	private View mContentView;
	private TextView length;
	private EditText content;
	private TextView comment;
	private String commitcontent;
	private int programId = -1;
	private String programType = null;
	final int MAX_LENGTH = 100;
	private boolean isFullScreen = false;
	private CommentView commentView;
	/**
	 * Points at the most recently constructed popup until its dismiss listener sets it back to
	 * null, so getCcpInstatnce() lets other code reach an open popup.
	 */
	private static CustomerCommentPopupWindow ccpInstatnce = null;
	private iVideoPlayControl iVideoPlayControl;
	// 当前tab，用于判断是否刷新评论列表
	private int currentTab = 0;

	/**
	 * Callback pair implemented by a video player: show() calls videoPausePlay and dismissal calls
	 * videoStartPlay 200 ms later; both calls are skipped while no control has been set.
	 */
	public interface iVideoPlayControl {
		void videoStartPlay();
		void videoPausePlay();
	}

	/**
	 * 类的构造方法
	 * 
	 * @param context
	 *            上下文
	 * @param commentView
	 *            要刷新的view
	 * @param programId
	 *            程序id
	 * @param programType
	 *            程序类型
	 */
	public CustomerCommentPopupWindow(Context context, CommentView commentView, int programId, String programType) {
		this.mContext = context;
		this.commentView = commentView;
		this.programId = programId;
		this.programType = programType;
		this.iVideoPlayControl = null;
		// initPopup reads programId and programType, so the fields are assigned first; the
		// instance is published only after the popup is built.
		initPopup();
		ccpInstatnce = this;
	}

	/**
	 * 类的构造方法
	 * 
	 * @param context
	 *            上下文
	 * @param commentView
	 *            要刷新的view
	 * @param programId
	 *            程序id
	 * @param programType
	 *            程序类型
	 * @param currentTab
	 *            当前tab，通过该参数判断是否刷新评论列表
	 */
	public CustomerCommentPopupWindow(Context context, CommentView commentView, int programId, String programType,
			int currentTab) {
		this.mContext = context;
		this.commentView = commentView;
		this.programId = programId;
		this.programType = programType;
		this.currentTab = currentTab;
		this.iVideoPlayControl = null;
		initPopup();
		ccpInstatnce = this;
	}

	@SuppressLint("InlinedApi")
	private void initPopup() {
		// Pixel sizes are captured in the orientation current at construction time and are swapped
		// below when that orientation is landscape.
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		mHeight = dm.heightPixels;
		mWidth = dm.widthPixels;
		mContentView = LayoutInflater.from(mContext).inflate(R.layout.customercomment, null);
		mPopupWindow = new PopupWindow(mContext);
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// 如果之前是全屏显示，恢复为横屏
				if (isFullScreen) {
					((Activity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
				// 延迟200毫秒后恢复视频播放
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						if (iVideoPlayControl != null) {
							iVideoPlayControl.videoStartPlay();
						}
					}
				}, 200);
				// Cleared only on dismissal, so getCcpInstatnce() returns null once the popup is
				// gone.
				ccpInstatnce = null;
			}
		});
		// Focusable so the EditText inside the popup can receive keyboard input.
		mPopupWindow.setFocusable(true);
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));
		mPopupWindow.setContentView(mContentView);

		initPopUI();

		// show() always switches to portrait, so landscape metrics are swapped into portrait
		// sizes: a 1920x1080 landscape screen gives mWidth 1080 and mHeight 1920. isFullScreen
		// then tells the dismiss listener to return to landscape.
		if (((BaseActivity) mContext).getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			// 进行屏幕高宽互换
			isFullScreen = true;
			mWidth = dm.heightPixels;
			mHeight = dm.widthPixels;
		}
	}

	private void initPopUI() {
		// With an invalid program the input UI is never wired up and the popup is dismissed at
		// once; programType must be non-null at this point.
		if (programId == -1 || programType.length() == 0) {
			// 程序参数错误隐藏评论对话框
			hide();
			return;
		}
		// 关闭按钮
		ImageButton iButton = (ImageButton) mContentView.findViewById(R.id.close);
		comment = (TextView) mContentView.findViewById(R.id.comment);
		// 为关闭按钮设置监听器
		iButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 隐藏软键盘隐藏输入模式
				InputMethodManager imm = (InputMethodManager) mContext
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(iButton.getWindowToken(), 0);

				mPopupWindow.dismiss();
			}
		});

		length = (TextView) mContentView.findViewById(R.id.length);
		content = (EditText) mContentView.findViewById(R.id.editText);
		// 设置输入框成为焦点
		content.setFocusable(true);
		// 触摸时可获得焦点
		content.setFocusableInTouchMode(true);
		// 请求获得焦点
		content.requestFocus();
		// 延时弹出软键盘
		Timer timer = new Timer();
		// Requests the keyboard again after one second, once the popup has had time to appear, in
		// addition to the immediate toggle below.
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) content.getContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(content, 0);
			}

		}, 1000);
		commitcontent = content.getEditableText().toString();
		// 设置光标位置
		content.setSelection(commitcontent.length());
		// 显示软键盘
		((InputMethodManager) content.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0,
				InputMethodManager.HIDE_NOT_ALWAYS);
		// Initial character count, padded to two columns, so 5 shows as " 5"; the listener added
		// next is given the same count view.
		length.setText(String.format("%2d", content.getEditableText().length()));
		content.addTextChangedListener(new CommitTextChangeListener(mContext, content, length));
		// 评论按钮点击事件
		comment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Whitespace-only input is rejected with a toast and nothing is sent; otherwise
				// the untrimmed text is what gets posted.
				if (content.getEditableText().toString().trim().length() == 0) {
					Toast.makeText(mContext, "请输入点评内容！", Toast.LENGTH_LONG).show();
				} else {
					commitcontent = content.getEditableText().toString();
					comment();
				}
			}

			/**
			 * 提交评论
			 */
			private void comment() {
				try {

					Map<String, Object> params = new HashMap<String, Object>();
					params.put("cls", "Commit_add");
					params.put("programType", programType);
					params.put("programId", programId);
					params.put("content", commitcontent);
					params.put("is_plus_pv", false);

					String[] attrs = { "customerCommitId", "customerName", "gradeName", "createTime", "content", "sex",
							"customerId" };
					DataLoadAsyncTask<CustomerCommit> dataLoadAsyncTask = new DataLoadAsyncTask<CustomerCommit>(
							mContext, params, CustomerCommit.class, attrs,
							new DataLoadAsyncTask.OnDataLoadedSuccessListener<CustomerCommit>() {
								@Override
								public void onDataLoadedSuccess(ResultSetsUtils<CustomerCommit> resultSetsUtils) {
									// A result code of 100 shows the server's own message, and any
									// other code shows a generic busy message; in both cases the
									// popup closes and the list may refresh.
									if (100 == resultSetsUtils.getResult()) {
										Toast.makeText(mContext, resultSetsUtils.getMessage(), Toast.LENGTH_LONG)
												.show();
									} else {
										Toast.makeText(mContext, "服务器忙，请稍后重试", Toast.LENGTH_LONG).show();
									}
									// 隐藏评论对话框并按需刷新评论列表
									hide();
								}
							});
					dataLoadAsyncTask.execute();
					// 隐藏软键盘隐藏输入模式
					InputMethodManager imm = (InputMethodManager) mContext
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					// The keyboard is hidden right after the request starts, without waiting for
					// the response.
					imm.hideSoftInputFromWindow(comment.getWindowToken(), 0);
				} catch (Exception e) {
					// Any exception while building or starting the request is only logged, and the
					// popup stays open.
					Log.e("s", "评论出现异常。" + e.toString() + "," + e.getMessage());
				}
			}
		});

	}

	/**
	 * 显示评论对话框
	 * 
	 * @param anchor
	 *            主窗口
	 */
	public void show(View anchor) {

		// Playback pauses while the popup is open and resumes from the dismiss listener.
		if (iVideoPlayControl != null) {
			iVideoPlayControl.videoPausePlay();
		}
		// 切换为竖屏显示
		((Activity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		int offSet = 0;

		// 魅族手机上获取状态栏高度获取不正确
		if (Build.BRAND.equals("Meizu") && Build.DISPLAY.contains("Flyme 2.2.4")) {
			int[] location = new int[2];
			anchor.getLocationOnScreen(location);
			int y = location[1];
			// 状态栏高度
			offSet = CommonUtils.dip2px(mContext, 66);
		} else {
			Rect rect = new Rect();
			// 不包括状态栏的窗口显示范围
			anchor.getWindowVisibleDisplayFrame(rect);
			// 状态栏的高度
			offSet = rect.top;
		}

		// 设置弹出窗口的宽和高
		mPopupWindow.setWidth(mWidth);

		// Height excludes the status bar so the popup ends at the screen bottom: with mHeight 1920
		// and offSet 75 it is 1845 pixels tall and placed at y 75.
		mPopupWindow.setHeight(mHeight - offSet);

		// 显示在状态栏下方
		mPopupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, 0, offSet);

	}

	/**
	 * 隐藏评论对话框
	 */
	public void hide() {
		mPopupWindow.dismiss();
		// For these four program types the list is refreshed only when currentTab is non-zero; for
		// any other type it is refreshed whenever a comment view was given.
		if ("liveVideo".equals(programType) || "video".equals(programType) || "book".equals(programType)
				|| "netVideo".equals(programType)) {
			if (currentTab != 0 && commentView != null) {
				commentView.getOnPullDownListener().onRefresh();
			}
		} else {
			if (commentView != null) {
				commentView.getOnPullDownListener().onRefresh();
			}
		}
	}

	public void setiVideoPlayControl(iVideoPlayControl iVideoPlayControl) {
		this.iVideoPlayControl = iVideoPlayControl;
	}

	public static CustomerCommentPopupWindow getCcpInstatnce() {
		return ccpInstatnce;
	}

}
