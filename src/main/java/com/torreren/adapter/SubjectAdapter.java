/*
 * Fills picture rows for subjects. Each row loads the subject's flag image, shows its name, shows
 * a type label derived from the subject type name, and shows the recommendation text. Row ids are
 * the subject ids.
 */
package com.torreren.adapter;

import android.content.Context;

import com.torreren.pojos.Subject;
import com.torreren.utils.ApplicationHelper;
import com.torreren.utils.Constants;

/**
 * 专题列表：专题图片、名称、专题类型、推荐语
 */
public class SubjectAdapter extends PictureListAdapter<Subject> {

	public SubjectAdapter(Context context) {
		super(context);
	}

	@Override
	public long getItemId(int position) {
		return getItem(position).getSubjectId().intValue();
	}

	@Override
	protected void setValues(PictureHolder holder, Subject subject) {
		String url = "http://s.media.example/" + subject.getFlagImg();
		ApplicationHelper.loadImage(url, holder.imgview, Constants.DiOptionsTypeOne, Constants.animateFirstListener, 8);
		String subjectTypeName = subject.getSubjectTypeName();
		// video and netVideo share one label, and audio and music share another. Any other type,
		// or a null type, leaves the label empty, so the middle line shows only the subject
		// suffix.
		String typeName = "";
		if ("video".equals(subjectTypeName) || "netVideo".equals(subjectTypeName)) {
			typeName = "视频";
		} else if ("audio".equals(subjectTypeName) || "music".equals(subjectTypeName)) {
			typeName = "音频";
		} else if ("book".equals(subjectTypeName)) {
			typeName = "图书";
		} else if ("microblog".equals(subjectTypeName)) {
			typeName = "微博";
		}
		holder.centerTopContent.setText(subject.getSubjectName());
		holder.centerMiddleContent.setText(typeName + "专题");
		holder.bottomContent.setText(subject.getRecommendName());
	}
}
