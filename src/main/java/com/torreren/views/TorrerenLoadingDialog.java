/*
 * Wraps a PopupWindow that shows a loading view over an anchor view. The popup is either centred
 * on the anchor at the content's own measured size, or sized from the anchor's parent and placed
 * at the anchor's top-left corner. show records the anchor and sizing mode so update can dismiss
 * and show again with them, always passing false for the full-size option. The content view can be
 * replaced at any time, and setLoadingText writes into a text view looked up in whichever content
 * is current.
 */
package com.torreren.views;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sdwlt.torreren.R;

public class TorrerenLoadingDialog {
	
	private PopupWindow mWindow;
	private View mRoot;
	private Context mContext;
	/**
	 * Recorded by show and reused by update.
	 */
	private boolean isScaleToAnchor = false;
	private View anchorView;
	
	public TorrerenLoadingDialog(Context ctx) {
		mContext = ctx;
		initWindow();
	}
	
	private void initWindow() {
		mWindow = new PopupWindow(mContext);
		mWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		mWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		mRoot = LayoutInflater.from(mContext).inflate(R.layout.torreren_loading_dialog, null);
		mWindow.setContentView(mRoot);
	}
	
	public void setContentView(int viewResId) {
		mRoot = LayoutInflater.from(mContext).inflate(viewResId, null);
		mWindow.setContentView(mRoot);
	}
	
	public void setContentView(View view) {
		mRoot = view;
		mWindow.setContentView(mRoot);
	}
	
	public void setOutsideTouchable(boolean touchable) {
		mWindow.setOutsideTouchable(touchable);
	}
	
	public void update() {
		// Only redisplays a visible window, using the last anchor and scale mode and the anchor's
		// current screen location.
		if (isShowing()) {
			dismiss();
			show(anchorView, isScaleToAnchor,false);
		}
		
	}
	
	/**
	 * 
	 * @param anchor
	 * @param scaleToAnchor
	 * @param isFull 是否是整个视频控制栏
	 */
	public void show(View anchor, boolean scaleToAnchor ,boolean isFull) {
		// A call while the popup is visible does nothing, so the stored anchor and mode stay
		// unchanged.
		if (!isShowing()) {
			anchorView = anchor;
			isScaleToAnchor = scaleToAnchor;
			if (!scaleToAnchor) {
				// Unspecified measure specs give the content's natural size, which is used to
				// centre it: for a 200x100 anchor at (50,300) and 80x40 content, the popup goes to
				// (110,330).
				int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
				int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
				mRoot.measure(w, h);
				int rootW = mRoot.getMeasuredWidth();
				int rootH = mRoot.getMeasuredHeight();
				int[] location = new int[2];
				anchor.getLocationOnScreen(location);
				int x = (anchor.getWidth() - rootW) / 2 + location[0];
				int y = (anchor.getHeight() - rootH) / 2 + location[1];
				mWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
			} else {
				if (isFull) {
					// In full mode the popup is 20 px wider and 60 px taller than the anchor's
					// parent; otherwise it matches the parent's width and is 8 px taller.
					mWindow.setWidth(((View) anchorView.getParent()).getWidth() + 20);
					mWindow.setHeight(((View) anchorView.getParent()).getHeight() + 60);
				} else {
					mWindow.setWidth(((View) anchorView.getParent()).getWidth());
					mWindow.setHeight(((View) anchorView.getParent()).getHeight() + 8);
				}
				
				int[] location = new int[2];
				anchor.getLocationOnScreen(location);
				int x = location[0];
				int y = location[1] ;
				mWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, x, y);
			}
		}
	}
	
	public boolean isShowing() {
		return mWindow.isShowing();
	}
	
	public void dismiss() {
		mWindow.dismiss();
	}
	
	public void setLoadingText(String vName) {
		try {
			// Any exception, such as content without this text view, is caught and ignored, so the
			// call then has no effect.
			TextView loading_text = (TextView) mRoot.findViewById(R.id.mediacontroller_loading_text);
			loading_text.setText(vName);
		} catch (Exception e) {}
	}

}
