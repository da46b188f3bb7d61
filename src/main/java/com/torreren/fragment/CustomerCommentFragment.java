/*
 * Lets the user write and submit a comment on a program identified by the programId and
 * programType arguments. onAttach keeps the host activity, and onCreateView inflates the layout
 * before commitInit reads the arguments, focuses the text field, opens the keyboard, starts the
 * length counter and wires the submit button. Submitting copies the text into commitcontent and
 * calls comment(), which sends a request map through DataLoadAsyncTask and toasts the server's
 * answer.
 */
package com.torreren.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.torreren.base.activity.BaseActivity;
import com.torreren.listeners.CommitTextChangeListener;
import com.torreren.netutils.DataLoadAsyncTask;
import com.torreren.pojos.CustomerCommit;
import com.torreren.pojos.ResultSetsUtils;
import com.sdwlt.torreren.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 添加评论
 */
public class CustomerCommentFragment extends BaseFragment {

	private static final String	TAG			= "customerCommentActivity";

	public static final int		RESULT_CODE	= 2;
	private ViewGroup			root;
	private BaseActivity		mActivity;
	private EditText			content;

	private TextView			length;

	private String				commitcontent;

	private int					programId	= -1;

	private String				programType	= null;

	final int					MAX_LENGTH	= 100;						// 最多输入100个字

	@Override
	public void onAttach(Activity activity) {
		// The host must be a BaseActivity; mActivity is the context for toasts, the text listener
		// and the task.
		mActivity = (BaseActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// root must be set before commitInit, which finds every view through it.
		root = (ViewGroup) inflater.inflate(R.layout.customercomment, container, false);
		commitInit();
		return root;
	}

	private void commitInit() {
		// 获取上个页面传递参数
		this.programId = getArguments().getInt("programId");
		this.programType = getArguments().getString("programType");
		Log.i(TAG, "programId:" + programId + " ,programType" + programType);
		// Returning here leaves the submit button without a listener, so nothing can be sent.
		if (programId == -1 || programType.length() == 0) {
			return;
		}
		ImageButton iButton = (ImageButton) root.findViewById(R.id.close);
		ImageButton comment = (ImageButton) root.findViewById(R.id.comment);
		iButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
			}
		});

		length = (TextView) root.findViewById(R.id.length);
		content = (EditText) root.findViewById(R.id.editText);
		content.setFocusable(true);
		content.setFocusableInTouchMode(true);
		content.requestFocus();
		// The keyboard is requested on the Timer's thread 1000 ms later, after focus has been
		// taken above.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) content.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(content, 0);
			}

		}, 1000);

		commitcontent = content.getEditableText().toString();
		// Puts the cursor after any text the layout preloads.
		content.setSelection(commitcontent.length());
		InputMethodManager imm = (InputMethodManager) content.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		// "%2d" pads the count to two characters, e.g. 5 shows as " 5" and 100 as "100".
		length.setText(String.format("%2d", content.getEditableText().length()));

		content.addTextChangedListener(new CommitTextChangeListener(mActivity, content, length));

		comment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Empty input is rejected with a toast, but whitespace-only text passes.
				if (0 == content.getEditableText().length()) {
					Toast.makeText(mActivity, "请输入点评内容！", Toast.LENGTH_LONG).show();
				} else {
					// comment() reads commitcontent, not the EditText, so it is refreshed just
					// before the call.
					commitcontent = content.getEditableText().toString();
					comment();
				}
			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false reports every key as not handled by this fragment.
		return false;
	}

	/**
	 * 添加评论信息
	 */
	private void comment() {
		Log.e(TAG, "添加评论信息");

		try {
			Map<String, Object> map = new HashMap<String, Object>();

			// programId is stored as an Integer and is_plus_pv as a Boolean in the request
			// parameters.
			map.put("cls", "Commit_add");
			map.put("programType", programType);
			map.put("programId", programId);
			map.put("content", commitcontent);
			map.put("is_plus_pv", false);

			String[] attrStrings = new String[] { "customerCommitId", "customerName", "gradeName", "createTime", "content", "sex", "customerId" };

			DataLoadAsyncTask<CustomerCommit> task = new DataLoadAsyncTask<CustomerCommit>(mActivity, map, CustomerCommit.class, attrStrings,
					new DataLoadAsyncTask.OnDataLoadedSuccessListener<CustomerCommit>() {
						@Override
						public void onDataLoadedSuccess(ResultSetsUtils<CustomerCommit> result) {
							// Code 100 shows the server's own message; any other code shows a
							// generic busy notice.
							if (100 == result.getResult()) {
								Toast.makeText(mActivity, result.getMessage(), Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(mActivity, "服务器忙，请稍后重试", Toast.LENGTH_LONG).show();
							}
						}
					});
			task.execute();
		} catch (Exception e) {
			// Only exceptions thrown while building or starting the task are caught; failures in
			// the background work are not seen here.
			Log.e(TAG, "评论出现异常。" + e.toString() + "," + e.getMessage());
		}
	}
}
