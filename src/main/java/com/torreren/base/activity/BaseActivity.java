/*
 * Hosts the app's one-window shell: a header bar, a five-item bottom menu and a content frame into
 * which fragments are swapped. onCreate checks the network, and initUI runs only after that check
 * resolves, through netIsNotUseful or netIsUseful; the second path also reports the device to the
 * server, may start an auto-login and may offer an upgrade. Each loadFragment call registers a
 * listener that, once the fragment shows, pushes a snapshot of the header and menu state onto the
 * navigation stack; a back press pops that snapshot and restores the one beneath. A static
 * activity instance and a static loading dialog are shared with other code; the dialog is shown
 * after a 10 ms post and dismissed by a 10 second timeout if nothing hides it first.
 */
package com.torreren.base.activity;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torreren.activity.LoginHelpActivity;
import com.torreren.activity.PushHandleActivity;
import com.torreren.animation.Rotate3dAnimation;
import com.torreren.fragment.BaseFragment;
import com.torreren.fragment.MoreHomeFragment;
import com.torreren.fragment.NotScrollCommonListFragment;
import com.torreren.fragment.RecomFragment;
import com.torreren.fragment.SearchFragment;
import com.torreren.fragment.UserHomeFragment;
import com.torreren.fragment.UserLoginFragment;
import com.torreren.netutils.DataLoadAsyncTask;
import com.torreren.pojos.Customer;
import com.torreren.pojos.InstallRecords;
import com.torreren.pojos.LiveVideo;
import com.torreren.pojos.PushBean;
import com.torreren.pojos.ResultSetsUtils;
import com.torreren.utils.ApplicationHelper;
import com.torreren.utils.AsyncImageLoader;
import com.torreren.utils.Base64CoderUtil;
import com.torreren.utils.Constants;
import com.torreren.utils.DebugLog;
import com.torreren.utils.ImagePutInRoomAsyncTask;
import com.torreren.utils.NavigationStack;
import com.torreren.utils.SharedPreUtils;
import com.torreren.utils.ThreadPoolUtils;
import com.torreren.utils.ToaskShow;
import com.torreren.utils.UpdateService;
import com.torreren.views.TorrerenLoadingDialog;
import com.sdwlt.torreren.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.videolan.vlc.LibVLC;
import org.videolan.vlc.LibVlcException;

/**
 * Lint's handler-leak warning is silenced because baseHandler and showHandler are non-static inner
 * Handlers that keep a reference to this activity.
 */
@SuppressLint("HandlerLeak")
public class BaseActivity extends FragmentActivity {
	/**
	 * Set to this in every onCreate, so it points at the most recently created instance;
	 * getProgressDialog and the delayed push callback use it as their context.
	 */
	public static BaseActivity BaseActivityInstanse;
	/**
	 * Uses the runtime class name, so subclasses log under their own name.
	 */
	public final String TAG = getClass().getSimpleName();
	/**
	 * Found in initUI, so they stay null until the network check has resolved; methods such as
	 * showHeader and setHideBackButton dereference them without a null check.
	 */
	private RelativeLayout headerContainer, menuContainer, relativeLayoutBack, search,
			sort, recommend, management, more , titleRight ;
	private TextView title , titleRightSel , head_right_text;
	private ImageView logo, commonListSelectImage;
	private FrameLayout contentContainer;
	/**
	 * The content frame's bottom margin as laid out, read in initUI; showMenu(true) puts it back
	 * so the content sits above the menu, and showMenu(false) sets it to zero.
	 */
	private int bottomMargin;
	/**
	 * Passed as the page type of the install-records request.
	 */
	public static final String MAINACTIVITY = "MainActivity";

	private RelativeLayout commonListSelectLayout;
	private TextView commonListSelectTittle;
	
	/**
	 * Id of the highlighted bottom-menu item; a click on the item that is already selected only
	 * spins its icon and does not reload the page.
	 */
	private int mCurrentSelectedMenuId = R.id.bottom_menu_radio_recommend;
	/**
	 * MSG_WHAT_PROFORM_BACK and MSG_WHAT_LOADING_DIALOG_TIMER_OUT share the value 1 but go to
	 * different handlers (baseHandler and showHandler), so the two never meet in one switch.
	 */
	public static final int MSG_WHAT_PROFORM_BACK = 1;
	public static final int MSG_WHAT_LOADING_DIALOG_TIMER_OUT = 1;
	public static final int MSG_LOGIN_OUT = 2;
	public static final int MSG_STOP_PLAY = 3;
	public static final int MSG_NET_ERROR = 4;

	/**
	 * False from the start of loadFragment until the new fragment's showed callback has pushed its
	 * snapshot; while false, title edits are not written into the top stack item, so the previous
	 * page's saved title is not overwritten.
	 */
	private boolean isCurrentFragmentShowed = false;
	/**
	 * True between onPause and onResume; read by other code through isAPPPasued().
	 */
	private boolean isAPPPasued;
	
	private FrgmentStackManager stackManager = new FrgmentStackManager();
	
	public FrgmentStackManager getStackManager() {
		return stackManager;
	}

	/**
	 * Static, so one dialog is shared across instances; getProgressDialog creates it lazily, and
	 * onCreate and the hide path of showLoadingDialog reset it to null so the next one is built
	 * fresh.
	 */
	private static TorrerenLoadingDialog progressDialog;
	/**
	 * Inflated in versionCheck and handed to showUpgradDialog as the dialog's custom view; its
	 * checkbox writes the "nonWarn" preference.
	 */
	private View updateEntryView;// 升级弹出对话框

	// 3D旋转
	private int mDuration = 800;
	/**
	 * Pivot for the icon spin, set to half the clicked view's width and height just before each
	 * animation.
	 */
	private float mCenterX = 0.0f;
	private float mCenterY = 0.0f;
	private float mDepthZ = 0.0f;

	/**
	 * Preference key holding the splash image address; written only after a successful download
	 * and removed when the server reports no advertisement.
	 */
	private final String SPLASH_IMG = "splashImage";
	/**
	 * Read once when the activity object is built: 0 means first launch or cleared data.
	 * afterShowSplashImg raises the stored count later, but this field keeps the earlier value, so
	 * the shortcut, alarm, first page load and install report all see the pre-increment count.
	 */
	private final int loginNum = SharedPreUtils.getPreIntInfo(ApplicationHelper.getAppContext(), "loginCount");// 本机安装及登陆次数

	private ImageView splashImageView;

	/**
	 * Keeps the top navigation snapshot's title in step with the header title while the current
	 * page is showing, so a back press restores the latest title text.
	 */
	private TextWatcher titleChangeWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if(isCurrentFragmentShowed){
				// Writes into the snapshot of the page now showing, which loadFragment's listener
				// pushed.
				stackManager.getStack().peek().title = s.toString();
			}

		}
	};

	/**
	 * Every menu click spins the icon a full turn; the pivot uses integer division, so a
	 * 121-pixel-wide view gives centerX 60.
	 */
	private View.OnClickListener iconClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mCenterX = v.getWidth() / 2;
			mCenterY = v.getHeight() / 2;
			applyRotation(v, 0, 360);
			// Skipping changePage for the selected item avoids pushing a second snapshot for the
			// same tab.
			if (v.getId() != mCurrentSelectedMenuId) {
				changePage(v, v.getId());
			}

		}
	};

	/**
	 * Receivers of video size changes, called in the order added by setSurfaceSize.
	 */
	private ArrayList<OnVLCVideoSizeChangedHandler> videoHandlerList = new ArrayList<OnVLCVideoSizeChangedHandler>();

	/**
	 * Messages posted by other code: a programmatic back press, a switch to the person tab after
	 * logout, a player stop, or a network-error toast.
	 */
	public Handler baseHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_WHAT_PROFORM_BACK:
				onMyBackPress();
				// After the programmatic back, the screen is locked to portrait again.
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				break;
			case MSG_LOGIN_OUT:
				changePage(management, R.id.bottom_menu_radio_person);
				break;
			case MSG_STOP_PLAY:
				// The player stop runs on a pool thread so the UI thread does not wait on it.
				ThreadPoolUtils.execute(new Runnable() {
					@Override
					public void run() {
						try {
							LibVLC.getInstance().stop();
						} catch (LibVlcException e) {
							e.printStackTrace();
						}
					}
				});
				break;
			case MSG_NET_ERROR:
				ToaskShow.showToast(BaseActivity.this, "网络连接失败", Toast.LENGTH_SHORT);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Static flag, not read or written in this class.
	 */
	public static boolean isDestroyVLCing = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Applied only on SDK levels above 10.
		if ((Constants.SDK_VERSION > 10)) {
			Constants.solveNetWorkForHighSDK();
		}
		// requestWindowFeature must come before setContentView; the framework rejects feature
		// requests once content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.base_layout);
		splashImageView = (ImageView) findViewById(R.id.recomment_splash_img);

		FrameLayout splashLayout = (FrameLayout) findViewById(R.id.recomment_splash);
		// Returning true consumes every touch on the splash overlay, so the views beneath it
		// receive none.
		splashLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		// Screen size is published through the application helper for other code to read.
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		ApplicationHelper.getApplicationHelper().setScreenWidth(
				wm.getDefaultDisplay().getWidth());
		ApplicationHelper.getApplicationHelper().setScreenHeight(
				wm.getDefaultDisplay().getHeight());
		
		// Both the shortcut and the push alarm are set up only when the count read at construction
		// is zero.
		if (loginNum == 0) {// 当登陆的次数为零时为首次安装或用户数据曾经被手动清除,此种状态快捷方式已经没有了
			createDestIcon();
			addPushInfo();	// 注册上报推送信息
			
		}

		// 系统回收直播图片
		ImagePutInRoomAsyncTask dTask = new ImagePutInRoomAsyncTask(this);
		dTask.execute();
		// Shows a dialog or goes straight on; either way initUI is reached from here, never
		// directly from onCreate.
		checkNetWork();

		// Clears any result callback left by earlier code, so results arriving before a new
		// registration are not forwarded.
		iDRCodeMethod = null;

		// The instance and the dialog reset come before any dialog is built, so getProgressDialog
		// binds a new dialog to this activity.
		BaseActivityInstanse = this;
		progressDialog = null;
		isAPPPasued = false;

		// super.onCreate runs after the layout is set and the network dialog has been started.
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result code of 1011 loads the recommended page 100 ms later; the result is then still
		// forwarded to any registered callback.
		if (1011 == resultCode) {
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					loadFragment(new RecomFragment(), true);

				}
			}, 100);

		}
		// Only one callback receives results; setiDRCodeMethod replaces the previous one.
		if (iDRCodeMethod != null) {
			iDRCodeMethod.drCodeMethod(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Runs on every focus gain, so afterShowSplashImg raises the stored login count each time
		// the window regains focus, not just once per launch.
		if (hasFocus) {
			toShowSplash();
		}
	}

	@Override
	protected void onPause() {
		isAPPPasued = true;
		super.onPause();
	}

	@Override
	protected void onResume() {
		isAPPPasued = false;
		super.onResume();
	}

	/**
	 * Binds every header, menu and content view and picks the first page; it is called only once
	 * the network check has resolved.
	 */
	private void initUI() {
		headerContainer = (RelativeLayout) findViewById(R.id.base_title);
		menuContainer = (RelativeLayout) findViewById(R.id.base_botoom);
		contentContainer = (FrameLayout) findViewById(R.id.base_container);
		logo = (ImageView) findViewById(R.id.title_logo);
		relativeLayoutBack = (RelativeLayout) findViewById(R.id.relativLayout_back);
		title = (TextView) findViewById(R.id.title_text);
		title.addTextChangedListener(titleChangeWatcher);
		titleRight = (RelativeLayout) findViewById(R.id.title_right);
		titleRightSel = (TextView) findViewById(R.id.title_right_textsel);
		head_right_text = (TextView) findViewById(R.id.title_right_text);
		commonListSelectLayout = (RelativeLayout) findViewById(R.id.select_channel_layout);
		commonListSelectTittle = (TextView) findViewById(R.id.select_channel_text);
		commonListSelectImage = (ImageView) findViewById(R.id.select_channel_right_img);
		// The margin is captured before any showMenu call changes it.
		RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) contentContainer.getLayoutParams();
		bottomMargin = param.bottomMargin;

		// The root page starts with the back button hidden; loadFragment shows it again for each
		// later page.
		setHideBackButton(true);
		relativeLayoutBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// onKeyDown is called directly with KEYCODE_BACK, so the on-screen back button
				// goes through the same path as the hardware key, current fragment first; the
				// event object is only passed along.
				onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.KEYCODE_BACK, -9999999));

			}
		});

		// 底部菜单
		recommend = (RelativeLayout) findViewById(R.id.bottom_menu_radio_recommend);
		sort = (RelativeLayout) findViewById(R.id.bottom_menu_radio_sort);
		search = (RelativeLayout) findViewById(R.id.bottom_menu_radio_search);
		management = (RelativeLayout) findViewById(R.id.bottom_menu_radio_person);
		more = (RelativeLayout) findViewById(R.id.bottom_menu_radio_more);

		// All five items share one listener, which tells them apart by view id.
		recommend.setOnClickListener(iconClickListener);
		search.setOnClickListener(iconClickListener);
		sort.setOnClickListener(iconClickListener);
		management.setOnClickListener(iconClickListener);
		more.setOnClickListener(iconClickListener);

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// The recommended tab is highlighted at start to match mCurrentSelectedMenuId.
		changeMenuAnimation(R.id.bottom_menu_radio_recommend);

		// On a first launch the home page is not loaded here; onActivityResult loads it when
		// result code 1011 arrives.
		if (loginNum != 0) {

			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					loadFragment(new RecomFragment(), true);

				}
			}, 100);
		}

		// A push payload in the launch intent is handled 600 ms later, after the home page load
		// posted at 100 ms, so the pushed page is placed on top of it.
		final PushBean pushBean = (PushBean) getIntent().getSerializableExtra("com.torreren.pushBean");
		if (pushBean != null) {
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					PushHandleActivity.gotoFragmentByPushBean(BaseActivityInstanse, pushBean);
					// For a reservation push the program is also reserved with the push's key id.
					if (pushBean.isYuyue()) {
						yuyue(pushBean.getKeyId());
					}

				}
			}, 600);
		}

	}

	/** 预约直播台 */
	@SuppressWarnings("serial")
	private void yuyue(int programId) {
		// Request body: the server class/method name plus the program id.
		Map<String, Object> param = new HashMap<String, Object>() {
			{
				put("cls", "Integral_order");
				put("programId", programId);
			}
		};
		DataLoadAsyncTask<LiveVideo> task = new DataLoadAsyncTask<LiveVideo>(this, param, LiveVideo.class, new String[] { "liveVideoId" }, new DataLoadAsyncTask.OnDataLoadedSuccessListener<LiveVideo>() {

			@Override
			public void onDataLoadedSuccess(ResultSetsUtils<LiveVideo> result) {
				// A toast appears only when the server reports code 100 and sends a non-empty
				// message; any other result is silent.
				if (result.getResult() == 100 && result.getMessage().length() > 0) {
					ToaskShow.showToast(BaseActivityInstanse, result.getMessage(), Toast.LENGTH_LONG);
				}
			}
		});
		task.execute();
	}
	
	/**
	 * Restores a saved login. The virtual id and platform record id are copied into the helper
	 * unconditionally; the stored credential is Base64 text decoding to "name:hash". It must split
	 * into exactly two non-empty parts: "u:h" gives a request, while "u:" splits to one part
	 * because split drops trailing empties, and nothing is sent.
	 */
	@SuppressWarnings("serial")
	private void autoLogin() {
		try {
			final String encrypPass = SharedPreUtils.getPreStringInfo(this,
					"autoLogin");
			final String loginType = SharedPreUtils.getPreStringInfo(this,
					"loginType");
			String virtualCode = SharedPreUtils.getPreStringInfo(this,
					"virtualId");
			String platformCode = SharedPreUtils.getPreStringInfo(this,
					"platformRecordId");
			ApplicationHelper.getApplicationHelper().setVirtualID(virtualCode);
			ApplicationHelper.getApplicationHelper().setPlatformRecordId(
					platformCode);
			if (encrypPass != null && !"".equals(encrypPass)) {
				String temp = new String(Base64CoderUtil.decode(encrypPass
						.getBytes()));// 解码
				String[] attr = temp.split(":");
				DebugLog.printDebug(TAG, "解码后的长度：" + attr.length);
				if (attr.length == 2 && attr[0] != null && !"".equals(attr[0])
						&& attr[1] != null && !"".equals(attr[1])) {
					Map<String, Object> map = new HashMap<String, Object>() {
						{
							put("cls", "Customer_verifiLand");
							put("username", attr[0]);
							put("md5KeyPassword", attr[1]);
						}
					};
					Class customerClass = Customer.class;
					String[] attrStrings = new String[] { "customerId",
							"customerName", "score" };
					DataLoadAsyncTask<Customer> task = new DataLoadAsyncTask<Customer>(
							this, map, customerClass, attrStrings,
							new DataLoadAsyncTask.OnDataLoadedSuccessListener<Customer>() {
								@Override
								public void onDataLoadedSuccess(
										ResultSetsUtils<Customer> result) {
									// Any reply ends first-login mode, so netIsUseful will not
									// start a second auto-login.
									ApplicationHelper.getApplicationHelper()
											.setFirstLogin(false);
									// Code 100 with an empty customer id clears the id and deletes
									// only the stored credential; a non-100 code clears the id and
									// deletes both "encrypPass" and "autoLogin".
									if (result.getResult() == 100) {
										Customer customer = result
												.getResultSet().get(0);
										if (customer.getCustomerId() == null
												|| "".equals(customer
														.getCustomerId())) {
											ApplicationHelper
													.getApplicationHelper()
													.setCustomerId("");
											SharedPreUtils.removePre(
													BaseActivity.this,
													"autoLogin");
										} else {
											// The id is stored as a string; the score toast
											// appears only when the server returns a score, and
											// loginType "1" sets the helper's separate login flag.
											ApplicationHelper
													.getApplicationHelper()
													.setCustomerId(
															""
																	+ customer
																			.getCustomerId());
											if (customer.getScore() != null) {
												ToaskShow
														.showToast(
																BaseActivity.this,
																"自动登陆成功+"
																		+ result.getResultSet().get(0).getScore()
																		+ "分",
																0);
											}
											if (loginType != null
													&& loginType.equals("1")) {
												ApplicationHelper
														.getApplicationHelper()
														.setQilulogin(true);
											}
										}

									} else {
										ApplicationHelper
												.getApplicationHelper()
												.setCustomerId("");
										SharedPreUtils.removePre(
												BaseActivity.this, "encrypPass");
										SharedPreUtils.removePre(
												BaseActivity.this, "autoLogin");
									}
								}
							});
					task.execute();
				}

			}
		} catch (Exception e) {
			// A bad encoding or a failure while building the request is logged and the method
			// returns without logging in.
			DebugLog.printError(TAG, "自动登陆异常");
			e.printStackTrace();
		}
	}

	/**
	 * Swaps the content frame to the given fragment and resets the header: back button shown,
	 * header shown, right-hand text hidden. The navigation snapshot is pushed later, from the
	 * fragment's showed callback, not here.
	 */
	public void loadFragment(final BaseFragment fragment, boolean addToHistory) {
		isCurrentFragmentShowed = false;
		setHideBackButton(false);
		showHeader(true);
		getHeadRightText().setVisibility(View.GONE);
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction trans = manager.beginTransaction();
		trans.replace(R.id.base_container, fragment);
		if (addToHistory) {
			// Without history, the transaction cannot be undone by the framework's back stack.
			trans.addToBackStack(null);
		}
		fragment.setOnFragmentVisibleListener(new BaseFragment.OnFragmentVisibleListener() {

			@Override
			public void showed() {
				// A snapshot is pushed only when the shown fragment's class differs from the
				// current one, so reshowing a page of the same class adds no stack entry.
				if(stackManager==null||stackManager.getmCurrentFragment()==null||stackManager.getmCurrentFragment().getClass()==null||
						(!stackManager.getmCurrentFragment().getClass().equals(fragment.getClass()))){
					
				isCurrentFragmentShowed = true;
				
				stackManager.setCurrentFragment(fragment);
				
				NavigationStack.NavigationStackItem item = new NavigationStack.NavigationStackItem();
				item.mFragment = fragment;
				// The snapshot records the header and menu state the page set up, including the
				// right-hand area's measured size, so doFragmentStackNavigateBack can restore it
				// exactly.
				item.logoVisibileStatus = logo.getVisibility();
				item.backButtonVisibleStatus = relativeLayoutBack.getVisibility();
				item.titleRightVisibileStatus = getTittleRight().getVisibility();
				item.headRightTextVisibileStatus = getHeadRightText().getVisibility();
				item.footMenuVisibileStatus = menuContainer.getVisibility();
				item.headerVisibleStatus = headerContainer.getVisibility();
				item.title = title.getText();
				item.headRightText = getHeadRightText().getText();
				item.titleRightWidth = getTittleRight().getWidth();
				item.titleRightHeight= getTittleRight().getHeight();
				stackManager.getStack().push(item);
				
				}
			}
		});
		// commitAllowingStateLoss lets the swap happen even after the activity has saved its
		// state; that change is then not kept across a restore.
		trans.commitAllowingStateLoss();
		// Runs the replace at once, so the fragment is attached before this method returns.
		manager.executePendingTransactions();

	}

	public int getmCurrentSelectedMenuId() {
		return mCurrentSelectedMenuId;
	}

	public void setmCurrentSelectedMenuId(int mCurrentSelectedMenuId) {
		this.mCurrentSelectedMenuId = mCurrentSelectedMenuId;
	}

	/**
	 * The current fragment gets the key first; if it returns true the key is treated as handled.
	 * An unhandled back key dismisses the loading dialog and goes through onMyBackPress, returning
	 * true so the framework never runs its own back handling; other keys go to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = true;
		if (stackManager.mCurrentFragment == null || !stackManager.mCurrentFragment.onKeyDown(keyCode, event)) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				onMyBackPress();
			} else {
				b = super.onKeyDown(keyCode, event);
			}
		}
		return b;
	}

	/**
	 * With exactly one snapshot left, back does nothing, so the root page is never left this way.
	 * Otherwise one snapshot is popped and then the framework pops one back-stack transaction.
	 */
	public void onMyBackPress() {
		if (stackManager.stack.size() != 1) {
			doFragmentStackNavigateBack();// 场景切换时
			super.onBackPressed();
		}
	}

	/**
	 * Pops the leaving page's snapshot, makes the page beneath current and reapplies its saved
	 * header, right-hand area, title and menu state. If anything throws, for example with no
	 * snapshot left to read, the activity finishes.
	 */
	private void doFragmentStackNavigateBack() {
		try {
			stackManager.getStack().pop();
			stackManager.mCurrentFragment = stackManager.stack.peek().mFragment;

			// The header is forced visible first and its saved visibility is applied last, so the
			// final state is the snapshot's.
			showHeader(true);
			logo.setVisibility(stackManager.getStack().peek().logoVisibileStatus);
			relativeLayoutBack.setVisibility(stackManager.getStack().peek().backButtonVisibleStatus);
			// Size is restored before visibility, so the area reappears at its recorded width and
			// height.
			ViewGroup.LayoutParams lp = getTittleRight().getLayoutParams();
			lp.height = stackManager.getStack().peek().titleRightHeight;
			lp.width = stackManager.getStack().peek().titleRightWidth;
			
			getTittleRight().setLayoutParams(lp);
			getTittleRight().setVisibility(stackManager.getStack().peek().titleRightVisibileStatus);
			title.setText(stackManager.getStack().peek().title);
			
			
			getHeadRightText().setVisibility(stackManager.getStack().peek().headRightTextVisibileStatus);
			getHeadRightText().setText(stackManager.getStack().peek().headRightText);
			menuContainer.setVisibility(stackManager.getStack().peek().footMenuVisibileStatus);
			headerContainer.setVisibility(stackManager.getStack().peek().headerVisibleStatus);
		} catch (Exception e) {
			finish();
		}
	}

	public RelativeLayout getTittleRight() {
		return titleRight;
	}

	public TextView getTitleRightSel() {
		return titleRightSel;
	}

	public TextView getHeadRightText() {
		return head_right_text;
	}

	public void setHideBackButton(boolean isHide) {
		if (isHide) {
			relativeLayoutBack.setVisibility(View.GONE);
		} else {
			relativeLayoutBack.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * True hides the logo and false shows it; it does nothing before initUI has found the logo.
	 */
	public void setHideLogo(boolean isShow) {
		if (logo != null) {
			if (!isShow) {
				logo.setVisibility(View.VISIBLE);
			} else {
				logo.setVisibility(View.GONE);
			}
		}
	}

	public TextView getTitleWidget() {
		return title;
	}
	
	public void setTittleTextSize(int textSize){
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
	}
	public void setTittle(String text) {
		title.setText(text);
	}

	/**
	 * True shows the title bar and false hides it; before initUI has run it does nothing.
	 */
	public void setHideTitleBar(boolean isShow) {
		if (headerContainer != null) {
			if (isShow) {
				headerContainer.setVisibility(View.VISIBLE);
			} else {
				headerContainer.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Unlike setHideTitleBar there is no null check, so initUI must have run first.
	 */
	public void showHeader(boolean isShow) {
		if (isShow) {
			headerContainer.setVisibility(View.VISIBLE);
		} else {
			headerContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * 设置底部菜单栏和选台列表的显示隐藏
	 * 
	 * @param isShow
	 */
	public void showMenu(boolean isShow) {
		if (isShow) {
			menuContainer.setVisibility(View.VISIBLE);
		} else {
			menuContainer.setVisibility(View.GONE);
		}

		// The content margin follows the menu, so hidden menus give the page the full height.
		RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) contentContainer.getLayoutParams();
		if (isShow) {
			menuContainer.setVisibility(View.VISIBLE);
			param.setMargins(0, 0, 0, bottomMargin);
			contentContainer.setLayoutParams(param);
		} else {
			menuContainer.setVisibility(View.GONE);
			param.setMargins(0, 0, 0, 0);
			contentContainer.setLayoutParams(param);
		}
	}

	/**
	 * Replaces the title with the channel selector and hides the back button;
	 * OutCommonListFragPage restores the title but leaves the back button as it is.
	 */
	public void ToCommonListFragPage() {
		title.setVisibility(View.GONE);
		relativeLayoutBack.setVisibility(View.GONE);
		commonListSelectLayout.setVisibility(View.VISIBLE);
	}

	public void OutCommonListFragPage() {
		title.setVisibility(View.VISIBLE);
		commonListSelectLayout.setVisibility(View.GONE);
	}

	public RelativeLayout getCommonListTitle() {
		return commonListSelectLayout;
	}

	public void setCommonListTitle(String text) {
		commonListSelectTittle.setText(text);
	}

	/**
	 * Chooses the open or normal arrow for the channel selector.
	 */
	public void isSelectCommonListTitle(boolean isSelect) {
		if (isSelect) {
			commonListSelectImage.setImageDrawable(getResources().getDrawable(R.drawable.bt_top_fenlei_open));
		} else {
			commonListSelectImage.setImageDrawable(getResources().getDrawable(R.drawable.bt_top_fenlei_normal));
		}
	}

	/**
	 * 是否登陆，如果没有登陆加载登陆页
	 */

	public boolean isLogined(final boolean isDetails) {
		// A null, empty or "-1" customer id counts as logged out; the login page is then pushed
		// with "backToPage" set to isDetails, and false is returned.
		String entraPass = ApplicationHelper.getApplicationHelper().getCustomerId();
		if (entraPass == null || "".equals(entraPass) || "-1".equals(entraPass)) {
			UserLoginFragment loginFragment = new UserLoginFragment();
			Bundle arg = new Bundle();
			arg.putBoolean("backToPage", isDetails);
			loginFragment.setArguments(arg);
			loadFragment(loginFragment, true);
			return false;
		}
		return true;
	}

	public boolean isLogined() {
		// Same logged-out test with no navigation.
		String entraPass = ApplicationHelper.getApplicationHelper().getCustomerId();
		if (entraPass == null || "".equals(entraPass) || "-1".equals(entraPass)) {
			return false;
		}
		return true;
	}

	public static interface OnVLCVideoSizeChangedHandler {
		void videoSizeUpdated(int width, int height, int sar_num, int sar_den);
	}

	/**
	 * Null handlers are ignored; adding the same handler twice makes it get every update twice.
	 */
	public void addOnVLCVideoSizeChangedHandler(OnVLCVideoSizeChangedHandler handler) {
		if (handler != null) {
			videoHandlerList.add(handler);
		}
	}

	/**
	 * Fans the new video size out to every registered handler.
	 */
	public synchronized void setSurfaceSize(int width, int height, int sar_num, int sar_den) {
		for (OnVLCVideoSizeChangedHandler handler : videoHandlerList) {
			handler.videoSizeUpdated(width, height, sar_num, sar_den);
		}
	}

	public boolean isNetOk() {
		// Reports only whether some active network exists, regardless of its type or state.
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		if (activeNetInfo == null) {
			return false;
		}
		return true;
	}

	/**
	 * 判断节目是否在收藏夹
	 * 
	 * @param programId
	 * @return
	 */
	public int getCollectionId(String programId) {
		// Looks through the "wltCollectionInfos" preferences for an entry whose key equals the
		// trimmed program id and whose value's seventh "_"-separated field equals the current
		// customer id. For example programId " 42 " matches key "42" and returns 42; with no match
		// the result is -1. Entries with an empty key or value are skipped.
		int collctionId = -1;
		SharedPreferences orderPreferences = getSharedPreferences("wltCollectionInfos", Context.MODE_PRIVATE);

		HashMap<String, String> orderMap = (HashMap<String, String>) orderPreferences.getAll();

		Iterator<Map.Entry<String, String>> it = orderMap.entrySet().iterator();

		Log.e(TAG, "缓存列表长度 ：" + orderMap.size());

		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			String key = entry.getKey().toString();
			Log.e(TAG, key + "  ...." + " ,, programId  :-->>" + programId);
			String value = entry.getValue().toString();
			if (key == null || key.length() <= 0 || value == null || value.length() <= 0) {
				continue;
			}
			String customerId = entry.getValue().toString().split("_")[6].toString();
			if (ApplicationHelper.getApplicationHelper().getCustomerId().equals(customerId)) {
				if (programId.trim().equals(key)) {
					collctionId = Integer.parseInt(key);
					break;
				}
			} else {
				continue;
			}

		}
		return collctionId;
	}

	/**
	 * Single receiver for onActivityResult; onCreate clears it.
	 */
	private IDRCodeMethod iDRCodeMethod;

	public void setiDRCodeMethod(IDRCodeMethod iDRCodeMethod) {
		this.iDRCodeMethod = iDRCodeMethod;
	}

	public interface IDRCodeMethod {
		public void drCodeMethod(int requestCode, int resultCode, Intent data);
	}

	/**
	 * Spins the view about the pivot set by the click listener for 800 ms with acceleration;
	 * fillAfter keeps the final frame, which matches the start because it turns a full 360
	 * degrees.
	 */
	private void applyRotation(View animView, float start, float end) {
		// Find the center of image
		final float centerX = mCenterX;
		final float centerY = mCenterY;
		final Rotate3dAnimation rotation = new Rotate3dAnimation(start, end,
				centerX, centerY, mDepthZ, true);
		rotation.setDuration(mDuration);
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());

		animView.startAnimation(rotation);
	}

	/**
	 * Visits all five menu items, giving the one whose id equals buttonID its pressed icon and
	 * colour and resetting the others; an unknown id leaves all five in the normal state.
	 */
	public void changeMenuAnimation(int buttonID) {
		for (int i = 0; i < 5; i++) {
			switch (i) {
			case 0:
				ImageView selectorImg = (ImageView) findViewById(R.id.bottom_menu_radio_recommend_img);
				TextView selectorText = (TextView) findViewById(R.id.bottom_menu_radio_recommend_text);
				if (buttonID == R.id.bottom_menu_radio_recommend) {
					selectorImg.setImageResource(R.drawable.footer_home_pressed);
					selectorText.setTextColor(getResources().getColor(R.color.footer_text_pressed));
				} else {
					selectorImg.setImageResource(R.drawable.footer_home_normal);
					selectorText.setTextColor(getResources().getColor(R.color.footer_text_normal));
				}
				break;
			case 1:
				ImageView sortImg = (ImageView) findViewById(R.id.bottom_menu_radio_sort_img);
				TextView sortText = (TextView) findViewById(R.id.bottom_menu_radio_sort_text);
				if (buttonID == R.id.bottom_menu_radio_sort) {
					sortImg.setImageResource(R.drawable.footer_sort_pressed);
					sortText.setTextColor(getResources().getColor(R.color.footer_text_pressed));
				} else {
					sortImg.setImageResource(R.drawable.footer_sort_normal);
					sortText.setTextColor(getResources().getColor(R.color.footer_text_normal));

				}
				break;
			case 2:
				ImageView searchImg = (ImageView) findViewById(R.id.bottom_menu_radio_search_img);
				TextView searchText = (TextView) findViewById(R.id.bottom_menu_radio_search_text);
				if (buttonID == R.id.bottom_menu_radio_search) {
					searchImg.setImageResource(R.drawable.footer_search_pressed);
					searchText.setTextColor(getResources().getColor(R.color.footer_text_pressed));
				} else {
					searchImg.setImageResource(R.drawable.footer_search_normal);
					searchText.setTextColor(getResources().getColor(R.color.footer_text_normal));
				}
				break;
			case 3:
				ImageView psImg = (ImageView) findViewById(R.id.bottom_menu_radio_person_img);
				TextView psText = (TextView) findViewById(R.id.bottom_menu_radio_person_text);
				if (buttonID == R.id.bottom_menu_radio_person) {
					psImg.setImageResource(R.drawable.footer_person_pressed);
					psText.setTextColor(getResources().getColor(R.color.footer_text_pressed));
				} else {
					psImg.setImageResource(R.drawable.footer_person_normal);
					psText.setTextColor(getResources().getColor(R.color.footer_text_normal));

				}
				break;
			case 4:
				ImageView moreImg = (ImageView) findViewById(R.id.bottom_menu_radio_more_img);
				TextView moreText = (TextView) findViewById(R.id.bottom_menu_radio_more_text);
				if (buttonID == R.id.bottom_menu_radio_more) {
					moreImg.setImageResource(R.drawable.footer_more_pressed);
					moreText.setTextColor(getResources().getColor(R.color.footer_text_pressed));
				} else {
					moreImg.setImageResource(R.drawable.footer_more_normal);
					moreText.setTextColor(getResources().getColor(R.color.footer_text_normal));

				}
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Highlights the tapped item and loads its page. An existing instance from getInStance is
	 * reused and the back button hidden; a newly built page keeps the back button that
	 * loadFragment showed. The selected id is updated even when the person tab leads to the login
	 * page.
	 */
	private void changePage(View button, int checkedId) {
		changeMenuAnimation(button.getId());
		switch (checkedId) {
		case R.id.bottom_menu_radio_recommend:
			if (RecomFragment.getInStance() != null) {
				loadFragment(RecomFragment.getInStance(), true);
				setHideBackButton(true);
			} else {
				loadFragment(new RecomFragment(), true);
			}

			setmCurrentSelectedMenuId(R.id.bottom_menu_radio_recommend);
			break;
		case R.id.bottom_menu_radio_sort:
			if (NotScrollCommonListFragment.getInStance() != null) {
				loadFragment(NotScrollCommonListFragment.getInStance(), true);
				setHideBackButton(true);
			} else {
				// A new list page starts at index 0.
				Bundle liveVideoArg = new Bundle();
				liveVideoArg.putInt("index", 0);
				NotScrollCommonListFragment liveVideoFragment = new NotScrollCommonListFragment();
				liveVideoFragment.setArguments(liveVideoArg);
				loadFragment(liveVideoFragment, true);
			}

			setmCurrentSelectedMenuId(R.id.bottom_menu_radio_sort);
			break;
		case R.id.bottom_menu_radio_search:
			if (SearchFragment.getInStance() != null) {
				loadFragment(SearchFragment.getInStance(), true);
				setHideBackButton(true);
			} else {
				loadFragment(new SearchFragment(), true);
			}

			setmCurrentSelectedMenuId(R.id.bottom_menu_radio_search);
			break;
		case R.id.bottom_menu_radio_person:
			// For a logged-out user the login page gets an empty bundle, so "backToPage" is
			// absent.
			Bundle arg = new Bundle();
			String customerId = ApplicationHelper.getApplicationHelper().getCustomerId();
			if (customerId == null || "".equals(customerId) || "-1".equals(customerId)) {
				UserLoginFragment loginFragment = new UserLoginFragment();
				loginFragment.setArguments(arg);
				loadFragment(loginFragment, true);
			} else {
				if (UserHomeFragment.getInStance() != null) {
					loadFragment(UserHomeFragment.getInStance(), true);
					setHideBackButton(true);
				} else {
					UserHomeFragment homeFragment = new UserHomeFragment();
					loadFragment(homeFragment, true);
				}

			}
			setmCurrentSelectedMenuId(R.id.bottom_menu_radio_person);
			break;
		case R.id.bottom_menu_radio_more:
			if (MoreHomeFragment.getInStance() != null) {
				loadFragment(MoreHomeFragment.getInStance(), true);
				setHideBackButton(true);
			} else {
				loadFragment(new MoreHomeFragment(), true);
			}

			setmCurrentSelectedMenuId(R.id.bottom_menu_radio_more);
			break;
		default:
			break;
		}

	}

	/** 创建桌面图标 */
	private void createDestIcon() {
		// 创建快捷方式的Intent
		Intent intentCreatShortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		// 快捷方式的名称
		intentCreatShortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
		// The shortcut shows the app name and launcher icon.
		intentCreatShortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(this, R.drawable.torreren));
		// 指定当前的Activity为快捷方式启动的对象
		// 注意: ComponentName的第二个参数必须是完整的类名（包名+类名），否则无法创建快捷方式
		ComponentName comp = new ComponentName("com.sdwlt.torreren", getClass().getName());
		// The shortcut launches this class's runtime name inside the fixed package given above.
		intentCreatShortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(Intent.ACTION_MAIN).setComponent(comp));
		// 不允许重复创建
		intentCreatShortcut.putExtra("duplicate", false);
		// 发送广播
		sendBroadcast(intentCreatShortcut);
	}

	/**
	 * A wake-up alarm broadcasts the "com.torreren.pushInfo" action first 20,000 ms from now, then
	 * every 12 × 60 × 60 × 1000 = 43,200,000 ms; FLAG_CANCEL_CURRENT replaces any earlier pending
	 * intent with the same request code and action.
	 */
	private void addPushInfo() {
		long randomTime = new Date().getTime() + 20000;
		AlarmManager am1 = (AlarmManager) getSystemService(ALARM_SERVICE);
		Intent intent = new Intent("com.torreren.pushInfo");
		PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		am1.setRepeating(AlarmManager.RTC_WAKEUP, randomTime, 12 * 60 * 60 * 1000, sender);
	}

	/**
	 * Pending dialog timeout; shared by ShowLoadingDialogRunnable and showLoadingDialog, which
	 * cancel it before replacing it so only one timeout is scheduled.
	 */
	private TimerTask timerTask;

	/** 检测闪屏是否存在 ，并在界面焦点改变时显示启动过程 */
	private void toShowSplash() {
		// Both paths wait 10 ms; getSplashImg is still called because it also fills the splash
		// view.
		int delayTime = 10;
		boolean hasSplashImg = getSplashImg();
		if (hasSplashImg) {
			delayTime = 10;
		}

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				afterShowSplashImg();
			}
		}, delayTime);
	}

	/**
	 * Reads the stored count fresh rather than loginNum. At zero the guide activity starts with
	 * request code 1010; the count is then raised by one.
	 */
	private void afterShowSplashImg() {
		// 展示启动界面完成
		int loginCount = SharedPreUtils.getPreIntInfo(this, "loginCount");
		Intent intent = getIntent();
		if (loginCount == 0) {// 首次启动时显示引导页
			Intent intent1 = new Intent(this, LoginHelpActivity.class);
			startActivityForResult(intent1, 1010);
		}
		SharedPreUtils.setIntToPre(this, "loginCount", (loginCount + 1));
	}

	/**
	 * 获取启动页，无则false
	 */
	private boolean getSplashImg() {
		// Needs mounted external storage and a non-empty saved address. A cached drawable is shown
		// at once; otherwise the loader's callback fills the view later, and a null drawable
		// leaves it unchanged.
		boolean hasSplashImg = false;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			String imgurl = SharedPreUtils.getPreStringInfo(this, SPLASH_IMG);
			if (imgurl.length() > 0) {
				hasSplashImg = true;

				Drawable cacheDw = AsyncImageLoader.getInstance().loadDrawable(this, imgurl, splashImageView, new AsyncImageLoader.ImageCallbacks() {

					@Override
					public void imageLoaded(Drawable imageDrawable, ImageView imageView, String imageUrl) {
						if (imageDrawable != null) {
							imageView.setImageDrawable(imageDrawable);
						}

					}
				});
				if (cacheDw != null) {
					splashImageView.setImageDrawable(cacheDw);
				}
			}
		} else {
			DebugLog.printError(TAG, "未发现存储卡");
		}
		return hasSplashImg;
	}

	/** 开一个线程下载启动页 进行更新，失败时不做处理 */
	private void downLoadSplashImg(String imgUrl) {
		// The address is saved only after an image loads, so the next launch's getSplashImg finds
		// it; a failed load keeps the earlier saved address.
		AsyncImageLoader.getInstance().loadDrawable(this, imgUrl, splashImageView, new AsyncImageLoader.ImageCallbacks() {

			@Override
			public void imageLoaded(Drawable imageDrawable, ImageView imageView, String imageUrl) {
				if (imageDrawable != null) {
					SharedPreUtils.setStringToPre(BaseActivity.this, SPLASH_IMG, imageUrl);
				} else {
					DebugLog.printError(TAG, "异步下载未能获取闪屏图片");
				}
			}
		});
	}

	/** 网络检查预处理 ，如果没网络提示设置网络。 */
	private void checkNetWork() {
		// Three outcomes: no network shows a dialog to open settings, continue offline or quit; a
		// mobile network shows a dialog to open settings or go on; any other network type goes
		// straight on to netIsUseful.
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		if (activeNetInfo == null) {
			AlertDialog ad = new AlertDialog.Builder(this)
					.setCancelable(false)
					.setTitle("提示")
					.setMessage(R.string.noNetMessage)
					.setPositiveButton("设置网络", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// A click within 3000 ms of the last accepted one is ignored: with
							// setNetLimit 0 the first click passes, and a click 1000 ms after it
							// is dropped.
							if (System.currentTimeMillis() - setNetLimit > 3000) {
								dialog.dismiss();
								startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
								// The confirmation dialog is shown while settings opens; its
								// confirm button runs checkNetWork again.
								afterSetNetOk();
								setNetLimit = System.currentTimeMillis();
							}
						}
					})
					.setNeutralButton("离线观看", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Offline mode builds the UI without the install report or auto-login.
							netIsNotUseful();
						}
					}).setNegativeButton("稍后再来", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								finish();
							} catch (Exception e) {
							}
						}
					}).show();

		} else if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this)
					.setCancelable(false).setTitle("提示")
					.setMessage((String) getResources().getText(R.string.setNetMessage))
					.setPositiveButton("设置网络", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (System.currentTimeMillis() - setNetLimit > 3000) {
								dialog.dismiss();
								startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
								afterSetNetOk();
								setNetLimit = System.currentTimeMillis();
							}
						}
					}).setNegativeButton("知道了", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// 用流量操作
							netIsUseful();
						}
					});
			builder.show();
		} else {
			// 网络状态正常
			netIsUseful();
		}
	}

	// 设置网络按钮的防重复点击时间
	private long setNetLimit = 0;

	/**
	 * 询问用户是否已设置好网络
	 */
	private void afterSetNetOk() {
		// Asks whether the network is ready; confirming re-runs the full check and declining
		// finishes the activity.
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setCancelable(false)
				.setTitle("提示")
				.setMessage("设置好网络了吗？")
				.setPositiveButton("好了", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						checkNetWork();
					}
				}).setNegativeButton("稍后再来", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							finish();
						} catch (Exception e) {

						}
					}
				});
		builder.show();

	}

	/** 网络异常时调用 */
	private void netIsNotUseful() {
		// Offline start: the login count is raised here, since no splash step runs first.
		afterShowSplashImg();
		initUI();
	}

	/** 网络有效时调用 */
	private void netIsUseful() {
		// The install report starts before the UI is built; auto-login runs only while the helper
		// is still in first-login mode.
		addInstallRecords();
		initUI();
		if (ApplicationHelper.getApplicationHelper().isFirstLogin()) {
			autoLogin();
		}

	}

	/**
	 * Handles the 10 second timeout on the UI thread: if the dialog is still showing it is
	 * dismissed and a slow-network toast is shown.
	 */
	private Handler showHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_WHAT_LOADING_DIALOG_TIMER_OUT:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
					Toast.makeText(BaseActivity.this, "网速不给力,请重试", Toast.LENGTH_LONG).show();
				}
				break;
			default:
				break;
			}
		};
	};
	/**
	 * Last show request, kept so a later call can remove it before it runs.
	 */
	private ShowLoadingDialogRunnable showDialogRunnable;
	/**
	 * Timer tasks run on the timer's own thread, so the timeout posts to showHandler instead of
	 * touching the dialog directly.
	 */
	private Timer timer = new Timer();

	/**
	 * Shows the loading dialog at its anchor, or at the window's decor view when none is set, then
	 * replaces any pending timeout with a new one 10,000 ms out.
	 */
	private class ShowLoadingDialogRunnable implements Runnable {
		private View mAnchorView;

		public void setAnchorView(View mAnchorView) {
			this.mAnchorView = mAnchorView;
		}

		@Override
		public void run() {
			if (mAnchorView != null) {
				progressDialog.show(mAnchorView, false, false);
			} else {
				progressDialog.show(getWindow().getDecorView(), false, false);
			}
			synchronized (this) {
				if (timerTask != null) {
					timerTask.cancel();
				}
				timerTask = new TimerTask() {
					public void run() {
						showHandler.obtainMessage(MSG_WHAT_LOADING_DIALOG_TIMER_OUT).sendToTarget();
					}
				};
				timer.schedule(timerTask, 10000);
			}
		}

	}

	/**
	 * True while the activity is paused; see onPause and onResume.
	 */
	public boolean isAPPPasued() {
		return isAPPPasued;
	}

	/** 上报本机安装及登陆信息 */
	@SuppressWarnings("serial")
	private void addInstallRecords() {
		// Device report: a fixed platform tag, the count read at construction and a description
		// "release,brand,model,WxH,display,abi", for example "...,1080x1920,..." for a 1080 by
		// 1920 screen.
		Map<String, Object> map = new HashMap<String, Object>() {
			{
				put("cls", "InstallRecords_addAndroid");
				put("paltformVersion", "android-v3.0");
				put("model", "allook");
				put("loginCount", loginNum);
				put("position", "start-start");
				// =============终端类型、平台版本、CPU类型、分辨率、系统版本、显示版本等----
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				int width = dm.widthPixels;
				int height = dm.heightPixels;
				put("description", (android.os.Build.VERSION.RELEASE + ","
						+ android.os.Build.BRAND + "," + android.os.Build.MODEL
						+ "," + width + "x" + height + ","
						+ android.os.Build.DISPLAY + "," + android.os.Build.CPU_ABI)
						.trim());
			}
		};
		Class installClass = InstallRecords.class;
		String[] attrStrings = new String[] { "appname", "apkname",
				"apkdescribe", "apkUrl", "verCode", "verName",
				"advertisementId", "advertisementUrl" };
		DataLoadAsyncTask<InstallRecords> task = new DataLoadAsyncTask<InstallRecords>(this, map, installClass, attrStrings, new DataLoadAsyncTask.OnDataLoadedSuccessListener<InstallRecords>() {

			@Override
			public void onDataLoadedSuccess(ResultSetsUtils<InstallRecords> result) {
				// Acted on only for code 100 with exactly one record. A positive advertisement id
				// downloads that splash; otherwise the saved splash is removed. The version check
				// follows. Any other code shows the offline toast.
				if (result.getResult() == 100) {
					if (result.getResultSet().size() == 1) {
						InstallRecords installRecords = result.getResultSet().get(0);
						if (installRecords.getAdvertisementId() > 0) {
							// The advertisement path is appended to a fixed base address.
							downLoadSplashImg("http://s.media-portal.example/" + installRecords.getAdvertisementUrl());
						} else {
							SharedPreUtils.removePre(BaseActivity.this, SPLASH_IMG);
						}
						versionCheck(installRecords);
					}
				} else {
					ToaskShow.showToast(BaseActivity.this, "无法连接到服务器，离线观看。", Toast.LENGTH_LONG);
				}

			}
		});
		task.setPageType(MAINACTIVITY);
		task.execute();
	}

	/** 版本检测 */
	private void versionCheck(InstallRecords installRecords) {
		// Compares version names as strings, character by character: local "1.2" against server
		// "1.3" is negative and leads to a prompt. If the package lookup fails the local name
		// stays "1.0".
		if (installRecords.getVerCode() != null && installRecords.getVerCode().length() > 0) {
			String serviceVersionName = installRecords.getVerCode();
			String packageVersionName = "1.0";
			PackageManager packageManager = this.getPackageManager();
			try {
				PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
				packageVersionName = packInfo.versionName;
			} catch (Exception e) {
				DebugLog.printError(TAG, "版本升级 异常 NameNotFoundException:" + e.getMessage());
			}
			if (packageVersionName.compareTo(serviceVersionName) < 0) {
				Boolean notWarn = SharedPreUtils.getPreBooleanInfo(this, "nonWarn");
				// Checking the dialog's box stores "nonWarn", which stops later prompts.
				if (!notWarn) {
					updateEntryView = LayoutInflater.from(this).inflate(R.layout.update_extra, null);
					CheckBox box1 = (CheckBox) updateEntryView.findViewById(R.id.box1);
					box1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							SharedPreUtils.setBooleanToPre(BaseActivity.this, "nonWarn", isChecked);
						}
					});
					// The prompt appears only with external storage mounted; otherwise a toast
					// says there is no SD card.
					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						showUpgradDialog(installRecords.getApkdescribe(), installRecords.getApkUrl());
					} else {
						ToaskShow.showToast(this, "您的手机暂未安装SD卡", Toast.LENGTH_SHORT);
					}
				}
			}
		}
	}

	/**
	 * 升级对话框
	 * 
	 * @param apkUpgradDescription
	 *            升级描述
	 * @param apkUrl
	 *            安装包地址
	 */
	private void showUpgradDialog(final String apkUpgradDescription, final String apkUrl) {
		// A non-cancelable dialog. "Update now" starts UpdateService with the package address;
		// both buttons then run toShowSplash.
		new AlertDialog.Builder(this)
				.setTitle("系统更新")
				.setCancelable(false)
				.setMessage(apkUpgradDescription)
				.setView(updateEntryView)
				.setPositiveButton("立刻更新", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("apkUrl", apkUrl);
						intent.putExtras(bundle);
						intent.setClass(BaseActivity.this, UpdateService.class);
						startService(intent);
						ToaskShow.showToast(BaseActivity.this,"已经开始下载，请查看消息提示栏。", Toast.LENGTH_SHORT);
						toShowSplash();
					}
				}).setNegativeButton("暂不更新", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int whichButton) {
						toShowSplash();
					}
				}).show();

	}

	/** 显示加载提示框 */
	public void showLoadingDialog(boolean isShow) {
		// Anchors the dialog at the whole window.
		showLoadingDialog(isShow, getWindow().getDecorView());
	}

	/**
	 * Showing dismisses any visible dialog, drops a pending show and its timeout, and posts a new
	 * show 10 ms later, so rapid calls produce one dialog. Hiding cancels the pending show and
	 * timeout, dismisses the dialog and nulls it so the next show builds a fresh one.
	 */
	public void showLoadingDialog(boolean isShow, View anchorView) {
		if (progressDialog == null) {
			progressDialog = getProgressDialog();
		}
		if (isShow) {
			progressDialog.dismiss();
			if (showDialogRunnable != null) {
				showHandler.removeCallbacks(showDialogRunnable);
				if (timerTask != null) {
					timerTask.cancel();
					timerTask = null;
				}
			}
			showDialogRunnable = new ShowLoadingDialogRunnable();
			showDialogRunnable.setAnchorView(anchorView);
			showHandler.postDelayed(showDialogRunnable, 10);

		} else {

			if (showDialogRunnable != null) {
				showHandler.removeCallbacks(showDialogRunnable);
			}
			if (timerTask != null) {
				timerTask.cancel();
				timerTask = null;
			}
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Created lazily with the latest activity instance as its context and reused until
	 * showLoadingDialog(false) or onCreate clears it.
	 */
	public static TorrerenLoadingDialog getProgressDialog() {
		if (progressDialog == null) {
			progressDialog = new TorrerenLoadingDialog(BaseActivityInstanse);
		}
		return progressDialog;
	}
	
	/**
	 * Holds the current fragment and the stack returned by NavigationStack.getInstance(); the
	 * outer class also reads both fields directly.
	 */
	public static class FrgmentStackManager{
		

		private BaseFragment	mCurrentFragment;
		
		private NavigationStack			stack;
		
		public FrgmentStackManager(){
			stack = NavigationStack.getInstance();
		}

		public BaseFragment getmCurrentFragment() {
			return mCurrentFragment;
		}

		public void setCurrentFragment(BaseFragment mCurrentFragment) {
			this.mCurrentFragment = mCurrentFragment;
		}

		public NavigationStack getStack() {
			return stack;
		}
		
		
	}

}
