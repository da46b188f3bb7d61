/*
 * Base for the app's fragments. It gives a key hook that returns false unless overridden, and
 * keeps isAlive true from onStart until onDestroy. It also notifies an optional listener on each
 * start, and haveTitle shortens long titles.
 */
package com.torreren.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

public class BaseFragment extends Fragment {
	public interface OnFragmentVisibleListener {
		public void showed();
	}

	public String TAG =getClass().getSimpleName();
	public boolean isAlive = false;
	private OnFragmentVisibleListener onFragmentVisibleListener;

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public void onAttach(Activity activity) {
		
		super.onAttach(activity);
	}

	@Override
	public void onStart() {
		// Fires on every onStart, before the superclass call, so it runs each time the fragment
		// becomes visible again.
		if (onFragmentVisibleListener != null) {
			onFragmentVisibleListener.showed();
		}
		isAlive = true;
		super.onStart();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// isAlive stays true through onStop and is cleared only after onDestroy.
		isAlive = false;
	}

	public void setOnFragmentVisibleListener(OnFragmentVisibleListener onFragmentVisibleListener) {
		this.onFragmentVisibleListener = onFragmentVisibleListener;
	}

	protected Dialog onCreateDialog(int id) {
		return null;
	}

	protected String haveTitle(String title) {
		String newTitle=title;
		// Titles over seven characters keep their first seven plus "..."; for example a
		// ten-character title becomes 7 characters + "...". A null title throws.
		if(title.length()>7){
			String s=title.substring(0,7);
			newTitle=s+"...";
		}
		return newTitle;
	}
}
