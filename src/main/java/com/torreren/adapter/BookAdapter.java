/*
 * Renders book rows with cover, title, author and subtitle, reusing the collection_book layout
 * with its delete button hidden. Views are recycled through a BookHolder stored as the row's tag,
 * so inflation and view lookup happen only when the list passes no convertView.
 */
package com.torreren.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torreren.pojos.Book;
import com.torreren.utils.ApplicationHelper;
import com.torreren.utils.Constants;
import com.sdwlt.torreren.R;

/**
 * 图书列表：封面、书名、作者、简介
 */
public class BookAdapter extends IPullToRefreshListAdapter<Book> {

	public BookAdapter(Context context) {
		super(context);
	}

	@Override
	public long getItemId(int position) {
		return getItem(position).getBookId().intValue();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BookHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.collection_book, null);
			holder = new BookHolder();
			holder.imgview = (ImageView) convertView.findViewById(R.id.collect_bookImg);
			holder.centerTopContent = (TextView) convertView.findViewById(R.id.subject_videoTopText);
			holder.centerMiddleContent = (TextView) convertView.findViewById(R.id.subject_videoMiddleText);
			holder.bottomContent = (TextView) convertView.findViewById(R.id.subject_videoBottomText);
			// 列表中没有删除按钮
			convertView.findViewById(R.id.collection_close_order).setVisibility(View.GONE);
			// The tag must be set here, because the else branch casts it back to BookHolder when
			// the row is reused.
			convertView.setTag(holder);
		} else {
			holder = (BookHolder) convertView.getTag();
		}
		// Every field is rewritten on each call, so a recycled row never keeps the previous book's
		// text or image.
		Book book = getItem(position);
		String url = "http://s.media.example/" + book.getBookImg();
		ApplicationHelper.loadImage(url, holder.imgview, Constants.DiOptionsTypeTwo, Constants.animateFirstListener, 9);
		holder.centerTopContent.setText(book.getBookName());
		holder.centerMiddleContent.setText("作者：" + book.getAuthor());
		holder.bottomContent.setText("简介：" + book.getSubtitle());
		return convertView;
	}

	/**
	 * Caches the four child views of one row.
	 */
	static class BookHolder {
		ImageView imgview;
		TextView centerTopContent;
		TextView centerMiddleContent;
		TextView bottomContent;
	}
}
