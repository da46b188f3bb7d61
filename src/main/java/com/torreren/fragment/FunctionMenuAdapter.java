/*
 * Shows menu entries, each with an icon and a label. Callers build MenuItem objects and pass the
 * list in with setMenuList, and getView reads each entry's icon and label fields directly. The
 * intent and fragment are stored only for callers to read back.
 */
package com.torreren.fragment;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sdwlt.torreren.R;

import java.util.ArrayList;

/**
 * 分类页的功能菜单：图标加名称
 */
public class FunctionMenuAdapter extends BaseAdapter {

	/**
	 * One menu entry. The icon id has only a setter, and getView reads it through the outer
	 * class's direct field access.
	 */
	public static class MenuItem {
		private int iconId;
		private String label;
		private Intent intent;
		private BaseFragment fragment;

		public void setIconId(int iconId) {
			this.iconId = iconId;
		}

		public String getLabel() {
			return label;
		}

		public void setLabel(String label) {
			this.label = label;
		}

		public Intent getIntent() {
			return intent;
		}

		public BaseFragment getFragment() {
			return fragment;
		}

		public void setFragment(BaseFragment fragment) {
			this.fragment = fragment;
		}
	}

	/**
	 * The list starts empty, so getCount works before setMenuList is called. Replacing the list
	 * does not notify the view, so callers must call notifyDataSetChanged themselves.
	 */
	private ArrayList<MenuItem> menuList = new ArrayList<MenuItem>();
	private LayoutInflater inflater;

	public FunctionMenuAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public void setMenuList(ArrayList<MenuItem> menuList) {
		this.menuList = menuList;
	}

	@Override
	public int getCount() {
		return menuList.size();
	}

	@Override
	public Object getItem(int position) {
		return menuList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is not reused.
		ViewGroup contentView = (ViewGroup) inflater.inflate(R.layout.share_popupwindow_item, null);
		ImageView iconView = (ImageView) contentView.findViewById(R.id.share_icon);
		// The icon is applied as the view's background, not as its image source.
		iconView.setBackgroundResource(menuList.get(position).iconId);
		TextView labelView = (TextView) contentView.findViewById(R.id.share_icon_title);
		labelView.setText(menuList.get(position).label);
		return contentView;
	}
}
