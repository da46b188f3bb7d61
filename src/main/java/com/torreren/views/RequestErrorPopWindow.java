/*
 * Shows a full-screen popup over a BaseActivity after a failed request and lets the user retry
 * once a network is available. Tapping the error image swaps it for a progress bar. After 200 ms
 * the code checks the active network. With none, it posts message 4 to the activity's baseHandler
 * and restores the image. With any connection, it shows a toast naming the connection type, sets
 * flag to 2, dismisses the popup and calls the RefreshListener. The dismiss listener posts message
 * 1 and clears the static instance only while flag is 1. The Back key inside the popup opens an
 * exit-confirmation dialog.
 */
package com.torreren.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.torreren.base.activity.BaseActivity;
import com.torreren.utils.ToaskShow;
import com.sdwlt.torreren.R;

public class RequestErrorPopWindow {
	
    private PopupWindow mPopupWindow;
    public ProgressBar netErrorBar;
	private View requetErrorView;
	private BaseActivity mContext;
	public ImageView netErrorImg;
	/**
	 * Called only after a retry finds an active network, once the popup has already been
	 * dismissed.
	 */
	public RefreshListener callBackListener ;
	public interface RefreshListener{
		public void refresh();
	}
	
	/**
	 * While this is 1, a dismissal posts message 1 and clears the static instance. The retry path
	 * sets it to 2 before dismissing, and nothing in this class sets it back to 1.
	 */
	public int flag = 1;
	
    /**
     * Holds the most recently constructed popup. It stays set until a dismissal with flag 1, so a
     * popup closed after a successful retry is still returned by getInstancErrorPopWindow.
     */
    private static RequestErrorPopWindow instancErrorPopWindow = null ;
    
    /**
     * Builds the popup right away but does not display it; call show() for that. Registering as
     * the static instance replaces any earlier popup.
     */
    public RequestErrorPopWindow(BaseActivity context,RefreshListener callbListener) {
        mContext = context;
        callBackListener = callbListener;
        initPopup();
        instancErrorPopWindow = this;
    }
    
    private void initPopup() {
    	requetErrorView = LayoutInflater.from(mContext).inflate(R.layout.request_error, null);
    	// The content view needs focus so that its key listener below receives the Back key.
    	requetErrorView.setFocusable(true);
    	requetErrorView.setFocusableInTouchMode(true);
      	
        mPopupWindow = new PopupWindow(mContext);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#262729")));
        mPopupWindow.setContentView(requetErrorView);
        
        requetErrorView.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean ret = false;
				// Back is consumed (true) after the dialog is shown; every other key returns false
				// and is handled normally.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					new AlertDialog.Builder(mContext)
							.setTitle("提示")
							.setMessage(
									(String) mContext
											.getResources().getText(
													R.string.exit_tip))
							.setPositiveButton("确认退出",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
											System.exit(0);
											
											//关闭当前Activity的进程
											android.os.Process.killProcess(android.os.Process.myPid());
											
											//关闭当前的Activity
											mContext.finish();
										}
									})
							.setNegativeButton(
									"继续观看",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// Closing the dialog leaves the error popup in place.
											dialog.dismiss();
										}
									}).show();
					ret = true;
				}
				return ret;
			}
		});
        
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				if( flag == 1 ) {
					mContext.baseHandler.obtainMessage(1).sendToTarget();
					instancErrorPopWindow = null ;
				}
			}
		});
        
        netErrorBar = (ProgressBar) requetErrorView.findViewById(R.id.netError_bar);
        netErrorImg = (ImageView)requetErrorView.findViewById(R.id.netError_img);
        
        netErrorImg.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				// The progress bar takes the image's place while the delayed network check is
				// pending.
				netErrorImg.setVisibility(View.GONE);
				netErrorBar.setVisibility(View.VISIBLE);
				// The Handler is created in the click callback, on the UI thread, so the check
				// runs there 200 ms later and can touch the views.
				new Handler().postDelayed(new Runnable(){

					@Override
					public void run() {
						ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
						NetworkInfo netInfo = cm.getActiveNetworkInfo();
						// With no active network, the image is restored so the user can tap again.
						if (netInfo == null) {
							mContext.baseHandler.obtainMessage(4).sendToTarget();
							netErrorImg.setVisibility(View.VISIBLE);
							netErrorBar.setVisibility(View.GONE);
				           } else {
				        	   if(netInfo.getType() == ConnectivityManager.TYPE_MOBILE){
				        		   ToaskShow.showToast(mContext, "您当前为3g/2g网络", 0);
				        		   // Setting flag to 2 before dismiss stops the dismiss listener
				        		   // from posting message 1 and from clearing the static instance.
				        		   flag = 2;
				        		   mPopupWindow.dismiss();
				        	   }else{
				        		   ToaskShow.showToast(mContext, "您当前为wifi网络", 0);
				        		   flag = 2;
				        		   mPopupWindow.dismiss();
				        	   }
				        	   // Reached for both mobile and non-mobile connections, after the
				        	   // popup has closed.
				        	   callBackListener.refresh();
				           }
					}
					
				}, 200);
			}
		});
    }
    
    public void show() {
        // The size is read from the display at each show, so the popup covers the whole screen as
        // it is at that moment.
        mPopupWindow.setWidth(mContext.getWindowManager().getDefaultDisplay().getWidth());
        mPopupWindow.setHeight(mContext.getWindowManager().getDefaultDisplay().getHeight());
        mPopupWindow.showAtLocation( requetErrorView, Gravity.NO_GRAVITY, 0, 0);
    }
    
    /**
     * Returns null before any popup has been built, or after one was dismissed while flag was 1.
     */
    public static RequestErrorPopWindow getInstancErrorPopWindow() {
        return instancErrorPopWindow;
    }


}
