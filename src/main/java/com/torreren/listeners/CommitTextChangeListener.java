/*
 * Caps an EditText at 100 characters and shows the current length in a separate TextView. Text
 * over the limit is cut back to the first 100 characters, with a warning toast shown at most once
 * every 2 seconds. Otherwise the counter is recolored and refreshed.
 */
package com.torreren.listeners;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.torreren.utils.ToaskShow;
import com.sdwlt.torreren.R;

/**
 * 输入内容的长度检测
 * 
 */
public class CommitTextChangeListener implements TextWatcher
{
	private final int MAX_LENGTH = 100;

	private Context context;
	private EditText content;
	private TextView lengthTextView;
	private long lastClickTime = 0;

	public CommitTextChangeListener(Context context,EditText content,TextView lengthTextView)
	{
		this.context = context;
		this.content = content;
		this.lengthTextView = lengthTextView;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
		// The check reads the EditText itself rather than the callback's arguments, so pasted text
		// longer than the limit is handled the same way as typing.
		if (content.getEditableText().length() > MAX_LENGTH)
		{
			String weibocontent = content.getEditableText().toString();
			weibocontent = weibocontent.substring(0, MAX_LENGTH);
			content.setSelection(weibocontent.length());

			// 提示间隔至少2秒
			if (System.currentTimeMillis() - lastClickTime >= 2000)
			{
				// Unlike the button throttles, a suppressed warning does not restart the 2-second
				// window.
				ToaskShow.showToast(context, "分享内容最多输入" + MAX_LENGTH + "个字", Toast.LENGTH_SHORT);
				lastClickTime = System.currentTimeMillis();
			}
			// setText notifies the watchers again. That second pass sees 100 characters and takes
			// the else branch, so the counter then reads 100.
			content.setText(weibocontent);

		}
		else
		{
			// 设置字数提醒
			ColorStateList csl = (ColorStateList) context.getResources().getColorStateList(R.color.my_color);
			lengthTextView.setTextColor(csl);
			// "%2d" pads to width two: 5 shows as " 5" and 100 shows as "100".
			lengthTextView.setText(String.format("%2d", (content.getEditableText().length())));
		}
	}

	@Override
	public void afterTextChanged(Editable s)
	{

	}
}
