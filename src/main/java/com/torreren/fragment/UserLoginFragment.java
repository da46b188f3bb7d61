/*
 * Presents a login form, checks the typed account and password locally, and sends them through a
 * DataLoadAsyncTask whose result reaches the inner LoginSuccessListener. onCreateView builds the
 * view, and initView sets up the host's title bar and fills the fields from SharedPreUtils.
 * onClick either calls loginIn or opens a CommonWebFragment page. On success the listener saves or
 * clears the stored login keys according to the checkbox and updates ApplicationHelper. It then
 * signals the host handler or opens UserHomeFragment, as the backToPage argument decides. onAttach
 * must run before the view is built, since every later step uses mActivity.
 */
package com.torreren.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Process;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torreren.base.activity.BaseActivity;
import com.torreren.netutils.DataLoadAsyncTask;
import com.torreren.pojos.Customer;
import com.torreren.pojos.ResultSetsUtils;
import com.torreren.utils.ApplicationHelper;
import com.torreren.utils.Base64CoderUtil;
import com.torreren.utils.SharedPreUtils;
import com.torreren.utils.ToaskShow;
import com.sdwlt.torreren.R;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UserLoginFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Host activity set in onAttach; the cast means this fragment can only live inside a
	 * BaseActivity.
	 */
	private BaseActivity mActivity;
	/**
	 * Inflated view kept across onCreateView calls, so the same view tree is reused when the
	 * fragment is shown again.
	 */
	private ViewGroup root;
	private TextView titleText, headRightText;
	private RelativeLayout titleImg;
	private TextView resetPassText;
	private ImageView loginImage,registerImage,qiluImage;
	private EditText userNameText, userPassText;
	private CheckBox checkLogin;
	/**
	 * Read from the "backToPage" argument. It decides whether a login success signals the host
	 * handler or opens the user home page, and whether the back key goes to the host or shows the
	 * exit dialog.
	 */
	private boolean backToPage = false;

	@Override
	public void onAttach(Activity activity) {
		// Throws ClassCastException if the host is not a BaseActivity.
		mActivity = (BaseActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// On reuse the cached root still has its old parent, so that parent's children are removed
		// before the view is returned again.
		if (root == null) {
			root = (ViewGroup) inflater.inflate(R.layout.user_login_page,
					container, false);
			// getArguments() must not be null, so callers have to set a Bundle; a missing key
			// yields false.
			backToPage = getArguments().getBoolean("backToPage");
		} else {
			((ViewGroup) root.getParent()).removeAllViews();
		}
		// Runs on every creation, not only the first, so the title bar settings and click
		// listeners are applied again each time the view is returned.
		initView();
		return root;
	}

	private void initView() {
		mActivity.setHideBackButton(true);
		titleText = mActivity.getTitleWidget();
		titleImg = mActivity.getTittleRight();
		headRightText = mActivity.getHeadRightText();
		mActivity.setHideLogo(true);
		mActivity.setTittleTextSize(20);
		mActivity.showMenu(true);
		titleText.setText("登录");
		titleImg.setVisibility(View.GONE);
		headRightText.setVisibility(View.GONE);
		resetPassText = (TextView) root.findViewById(R.id.login_resetpass_text);
		loginImage = (ImageView) root.findViewById(R.id.login_button);
		registerImage = (ImageView)root.findViewById(R.id.register_button);
		qiluImage = (ImageView) root.findViewById(R.id.user_login_qiluwang);
		userNameText = (EditText) root.findViewById(R.id.login_username_edit_text);
		userPassText = (EditText) root.findViewById(R.id.login_pass_edit_text);
		checkLogin = (CheckBox) root.findViewById(R.id.login_autosave_checkbox);

		resetPassText.setOnClickListener(this);
		loginImage.setOnClickListener(this);
		registerImage.setOnClickListener(this);
		qiluImage.setOnClickListener(this);

		// "autoLogin" holds Base64 text; after decoding, the part before the first colon becomes
		// the user name, e.g. a decoded "alice:xyz" fills in "alice". A null or empty value leaves
		// both fields untouched.
		String encrypPass = SharedPreUtils.getPreStringInfo(mActivity, "autoLogin");
		if (encrypPass != null && !"".equals(encrypPass)) {
			String[] attr =  new String(Base64CoderUtil.decode(encrypPass.getBytes()))
					.split(":");
			userNameText.setText(attr[0]);
			// The listener only ever writes an empty string to "loginPassMingwen", so after a
			// login through this form the password field stays blank.
			userPassText.setText(SharedPreUtils.getPreStringInfo(mActivity, "loginPassMingwen"));
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The reset and register pages always get backToPage true, while the link below passes
		// this fragment's own flag so that page ends the same way this one would.
		case R.id.login_resetpass_text:
			Bundle resetArg = new Bundle();
			resetArg.putString("urlString", "login/reset.html");
			resetArg.putBoolean("backToPage", true);
			CommonWebFragment resetFragment = new CommonWebFragment();
			resetFragment.setArguments(resetArg);
			mActivity.loadFragment(resetFragment, true);
			break;
		case R.id.login_button:
			loginIn();
			break;
		case R.id.register_button:
			Bundle registerArg = new Bundle();
			registerArg.putString("urlString", "login/register.html");
			registerArg.putBoolean("backToPage", true);
			CommonWebFragment registerFragment = new CommonWebFragment();
			registerFragment.setArguments(registerArg);
			mActivity.loadFragment(registerFragment, true);
			break;
		case R.id.user_login_qiluwang:
			Bundle qiluLoginArg = new Bundle();
			qiluLoginArg.putString("urlString", "login/qiluLogin.html");
			qiluLoginArg.putBoolean("backToPage", backToPage);
			CommonWebFragment qiluLoginFragment = new CommonWebFragment();
			qiluLoginFragment.setArguments(qiluLoginArg);
			mActivity.loadFragment(qiluLoginFragment, true);
			break;
		default:
			break;
		}
	}
	
	private void loginIn() {
		String userName = userNameText.getText().toString();
		String userPass = userPassText.getText().toString();
		// checkUserLogin returns 100 when input passes; 1 to 4 map to messages for a missing name,
		// a missing password, a wrong length and disallowed characters.
		switch (checkUserLogin(userName, userPass)) {
		case 1:
			ToaskShow.showToast(mActivity, "请输入帐号", Toast.LENGTH_LONG);
			break;
		case 2:
			ToaskShow.showToast(mActivity, "请输入密码", Toast.LENGTH_LONG);
			break;
		case 3:
			ToaskShow.showToast(mActivity, "密码为6-16个数字、字母或符号", Toast.LENGTH_LONG);
			break;
		case 4:
			ToaskShow.showToast(mActivity, "密码仅支持6-16个数字、字母或符号", Toast.LENGTH_LONG);
			break;
		case 100:
			Map<String, Object> map = new HashMap<String, Object>();

			// "cls" names the server call. attrStrings lists the fields read into Customer, and
			// the listener receives the parsed result.
			map.put("cls", "Customer_login");
			map.put("username", userName);
			map.put("password", userPass);
			String[] attrStrings = {"customerId","customerName","score",
					"encrypPassword"};
			DataLoadAsyncTask<Customer> task = new DataLoadAsyncTask<Customer>(mActivity, map, Customer.class, attrStrings, TAG, new  LoginSuccessListener());
			task.execute();
			break;

		default:
			break;
		}
		
	}
	
	
	
	/**
	 * Acts only when the result code is 100; any other code shows nothing. An empty result set
	 * gives a retry message, and a customerId that is null or not above zero counts as a wrong
	 * name or password.
	 */
	class LoginSuccessListener implements	
			DataLoadAsyncTask.OnDataLoadedSuccessListener<Customer> {

		@Override
		public void onDataLoadedSuccess(ResultSetsUtils<Customer> result) {
			if (100 == result.getResult()) {
				if (result.getResultSet() != null &&
						result.getResultSet().size() > 0) {
					Customer customer =  result.getResultSet().get(0);
					if (customer.getCustomerId() != null &&
							customer.getCustomerId().intValue() > 0) {
						// When checked, the id and the encrypted password are stored so the next
						// initView can fill in the name. When unchecked, those keys are cleared,
						// but the id is still put into ApplicationHelper for the current session.
						if (checkLogin.isChecked()) {
							if(customer.getCustomerId() != null){
							ApplicationHelper.getApplicationHelper().
							setCustomerId(customer.getCustomerId()+"");
							SharedPreUtils.setStringToPre(mActivity, "customerId", customer.getCustomerId()+"");
							}
							if(customer.getEncrypPassword() != null){
							SharedPreUtils.setStringToPre(mActivity, "encrypPass", customer.getEncrypPassword());
							SharedPreUtils.setStringToPre(mActivity, "autoLogin", customer.getEncrypPassword());
							}
							SharedPreUtils.setStringToPre(mActivity, "loginPassMingwen", "");
							// loginType "0" together with setQilulogin(false) marks the session as
							// a login through this form.
							SharedPreUtils.setStringToPre(mActivity, "loginType", "0");
							ApplicationHelper.getApplicationHelper().setQilulogin(false);
						}else {
							SharedPreUtils.setStringToPre(mActivity, "customerId", "");
							SharedPreUtils.setStringToPre(mActivity, "encrypPass","");
							SharedPreUtils.setStringToPre(mActivity, "autoLogin", "");
							SharedPreUtils.setStringToPre(mActivity, "loginPassMingwen", "");
							if(customer.getCustomerId() != null){
							ApplicationHelper.getApplicationHelper().setCustomerId(customer.getCustomerId()+"");
							}
							ApplicationHelper.getApplicationHelper().setQilulogin(false);
						}
						ApplicationHelper.getApplicationHelper().setFirstLogin(false);
						//隐藏虚拟键盘
						InputMethodManager imm = (InputMethodManager)mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
						// The keyboard is hidden before leaving this page, so it does not stay
						// open over the next one.
						imm.hideSoftInputFromWindow(userPassText.getWindowToken(), 0);
						if (backToPage) {
							// Sends message 1 to the host's handler; what follows is up to
							// BaseActivity.
							mActivity.baseHandler.obtainMessage(1).sendToTarget();
						}else {
							mActivity.loadFragment(new UserHomeFragment(), true);
						}

					}else {
						ToaskShow.showToast(mActivity, "用户名或密码错误", Toast.LENGTH_LONG);
					}
				}else {
					ToaskShow.showToast(mActivity, "登陆异常，请重试", Toast.LENGTH_LONG);
				}
			}
		}

	}
	
	
	private int checkUserLogin(String userName, String userPass) {
		int result = 100;
		// Accepts 6 to 16 printable ASCII characters (0x20 to 0x7e, space included). For example,
		// "ab 12!x" passes, while an 8-character password holding non-ASCII letters passes the
		// length check and fails here with 4.
		Pattern pattern = Pattern.compile("^[\\x20-\\x7e]{6,16}");
		Matcher isPass = pattern.matcher(userPass);
		if (userName == null || userName.length() == 0) {
			result = 1;
		} else if (userPass == null || userPass.length() == 0) {
			result = 2;
		} else if (userPass.length() < 6 || userPass.length() >16) {
			result = 3;
		}else if (!isPass.matches()) {
			result = 4;
		}
		return result;
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With backToPage set, returning false leaves the back key to the host; otherwise a
		// confirm dialog is shown. Every key, except back with backToPage set, returns true.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (backToPage) {
				return false;
			}else {
				new AlertDialog.Builder(mActivity)
				.setTitle("提示")
				.setMessage((String)getResources().getText(R.string.exit_tip))
				.setPositiveButton("确认退出",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						// The confirm button ends the whole app process, not just this page.
						System.exit(0);
						Process.killProcess(Process.myPid());
						mActivity.finish();
					}
				}
						)
						.setNegativeButton("继续观看",	new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.dismiss();
							}
						}).show();
				}
		}
		return true;
	}

}
