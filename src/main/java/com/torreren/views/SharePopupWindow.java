/*
 * Popup panel with a title, a three-column grid of share targets and a cancel label, all built in
 * code by initView. Each target is a ShareButtonItem whose click listener carries its flag, and
 * the grid's item click looks the item up in the adapter and runs that listener. startShouQuan
 * then packs the customer id and program fields into an Intent. It opens the authorization
 * Activity matching the flag for result and dismisses the popup.
 */
package com.torreren.views;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torreren.utils.ApplicationHelper;
import com.torreren.weibo.RenrenShouQuanActivity;
import com.torreren.weibo.ShouQuanActivity;
import com.torreren.weibo.SinaShouQuanActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享窗口：选择腾讯微博、新浪微博或人人网后，打开对应的授权页面
 */
public class SharePopupWindow extends PopupWindow {

	/**
	 * Kept as an Activity because startActivityForResult needs one; the simple name of its class
	 * also travels as pageType.
	 */
	private Activity context;
	private String programType;
	private int programId;
	private String programName;

	/**
	 * @param context
	 *            上下文
	 * @param programType
	 *            节目类型
	 * @param programId
	 *            节目ID
	 * @param programName
	 *            节目名
	 */
	public SharePopupWindow(Activity context, String programType, int programId, String programName) {
		super(context);
		this.context = context;
		this.programType = programType;
		this.programId = programId;
		this.programName = programName;
		initView();
	}

	/**
	 * 频道名、频道ID、图片地址目前没有授权页面读取
	 */
	public SharePopupWindow(Activity context, String programType, int programId, String programName,
			String channelName, String channelId, String imgUrl) {
		// Forwards to the four-argument constructor; channelName, channelId and imgUrl are not
		// stored.
		this(context, programType, programId, programName);
	}

	private void initView() {
		float density = context.getResources().getDisplayMetrics().density;
		// 15dp in pixels, used for the panel and grid padding and, halved, for the cancel label.
		int padding = (int) (15 * density);

		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setBackgroundColor(0xEE222222);
		content.setPadding(padding, padding, padding, padding);

		TextView title = new TextView(context);
		title.setText("分享到");
		title.setTextColor(Color.WHITE);
		title.setTextSize(18);
		content.addView(title);

		// Final so the anonymous grid listener can reach it.
		final ShareButtonAdapter adapter = new ShareButtonAdapter(context);
		List<ShareButtonAdapter.ShareButtonItem> items = new ArrayList<ShareButtonAdapter.ShareButtonItem>();
		// Insertion order fixes grid positions 0 to 2, which onItemClick maps back through
		// adapter.getItem.
		items.add(createItem("腾讯微博", "tencent"));
		items.add(createItem("新浪微博", "sina"));
		items.add(createItem("人人网", "renren"));
		adapter.setShareButtonList(items);

		GridView grid = new GridView(context);
		grid.setNumColumns(3);
		grid.setGravity(Gravity.CENTER);
		grid.setPadding(0, padding, 0, padding);
		grid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		grid.setAdapter(adapter);
		// The result of adapter.getItem is cast to ShareButtonItem, so the adapter has to hand
		// back the items given to setShareButtonList. The action itself lives in each item's
		// listener from createItem.
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				((ShareButtonAdapter.ShareButtonItem) adapter.getItem(position)).clickListener.onClick(view);
			}
		});
		content.addView(grid);

		TextView cancel = new TextView(context);
		cancel.setText("取消");
		cancel.setTextColor(Color.WHITE);
		cancel.setTextSize(16);
		cancel.setGravity(Gravity.CENTER);
		cancel.setPadding(0, padding / 2, 0, padding / 2);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		content.addView(cancel);

		setContentView(content);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 点击窗口外部时关闭
		setFocusable(true);
		setOutsideTouchable(true);
		// On older Android releases a PopupWindow dismisses on outside touch only when it has a
		// background drawable, so a transparent one is set.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	private ShareButtonAdapter.ShareButtonItem createItem(String label, final String flag) {
		ShareButtonAdapter.ShareButtonItem item = new ShareButtonAdapter.ShareButtonItem();
		// All three targets use the same platform share icon; only the label and flag differ.
		item.iconResID = android.R.drawable.ic_menu_share;
		item.label = label;
		item.flag = flag;
		// The listener captures flag, so each item opens its own authorization page whatever its
		// grid position.
		item.clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startShouQuan(flag);
			}
		};
		return item;
	}

	/**
	 * 打开对应微博的授权页面，授权后由其进入分享编辑页面
	 * 
	 * @param method
	 *            tencent、sina或renren
	 */
	private void startShouQuan(String method) {
		Intent intent = new Intent();
		// programId goes as a String because the authorization Activity reads it with
		// getStringExtra; an int extra would read back as null there.
		intent.putExtra("customerId", ApplicationHelper.getApplicationHelper().getCustomerId());
		intent.putExtra("method", method);
		intent.putExtra("programId", String.valueOf(programId));
		intent.putExtra("programType", programType);
		intent.putExtra("name", programName);
		// pageType is the simple class name of the opening Activity. The authorization page passes
		// it on to the share page.
		intent.putExtra("pageType", context.getClass().getSimpleName());
		// Any value other than tencent or sina, null included, opens the Renren page.
		if ("tencent".equals(method)) {
			intent.setClass(context, ShouQuanActivity.class);
		} else if ("sina".equals(method)) {
			intent.setClass(context, SinaShouQuanActivity.class);
		} else {
			intent.setClass(context, RenrenShouQuanActivity.class);
		}
		// Uses request code 2; the Weibo authorization pages set result code 2 after binding. The
		// popup is dismissed after the launch.
		context.startActivityForResult(intent, 2);
		dismiss();
	}
}
