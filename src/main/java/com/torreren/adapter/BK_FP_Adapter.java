/*
 * Shows books as grid cells with cover, title and author. Data arrives as a LinkedList that both
 * the constructor and setLaDataList hand straight to the base class without copying.
 */
package com.torreren.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torreren.base.activity.BaseActivity;
import com.torreren.pojos.Book;
import com.torreren.utils.ApplicationHelper;
import com.torreren.utils.Constants;
import com.sdwlt.torreren.R;

import java.util.LinkedList;

/**
 * 阅读首页的图书表格：封面、书名、作者
 */
public class BK_FP_Adapter extends IPullToRefreshListAdapter<Book> {

	public BK_FP_Adapter(BaseActivity context, LinkedList<Book> dataList) {
		super(context);
		// The caller's list is kept by reference, so the caller's later changes to it appear after
		// notifyDataSetChanged.
		setResultList(dataList);
	}

	public void setLaDataList(LinkedList<Book> dataList) {
		setResultList(dataList);
	}

	@Override
	public long getItemId(int position) {
		return getItem(position).getBookId().intValue();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh cell is inflated on every call and convertView is ignored, so no holder is
		// needed; with a null root the layout's own root layout parameters are not applied.
		View view = inflater.inflate(R.layout.bookgridview_item, null);
		ImageView mImage = (ImageView) view.findViewById(R.id.recommend_bookImage);
		TextView author = (TextView) view.findViewById(R.id.recommend_bookAthor);
		TextView mText = (TextView) view.findViewById(R.id.recommend_bookName);
		Book book = getItem(position);
		String url = "http://s.media.example/" + book.getBookImg();
		ApplicationHelper.loadImage(url, mImage, Constants.DiOptionsTypeTwo, Constants.animateFirstListener, 9);
		mText.setText(book.getBookName());
		author.setText(book.getAuthor());
		author.setVisibility(View.VISIBLE);
		return view;
	}
}
