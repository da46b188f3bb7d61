/*
 * Stand-in for the Handmark pull-to-refresh library's PullToRefreshGridView, in the form this app calls: the
 * PullToRefreshBase container around a GridView that takes the layout's grid attributes.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs) {
		// In this stub a plain GridView takes the layout's attributes, unlike the library, which
		// builds its own internal GridView subclass and gives it a fixed id.
		return new GridView(context, attrs);
	}

	@Override
	protected boolean isReadyForPullStart() {
		GridView grid = getRefreshableView();
		if (isEmpty(grid)) {
			return true;
		}
		View first = grid.getChildAt(0);
		return grid.getFirstVisiblePosition() == 0 && first != null && first.getTop() >= grid.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullEnd() {
		GridView grid = getRefreshableView();
		if (isEmpty(grid)) {
			return true;
		}
		View last = grid.getChildAt(grid.getChildCount() - 1);
		return grid.getLastVisiblePosition() == grid.getCount() - 1 && last != null
				&& last.getBottom() <= grid.getHeight() - grid.getPaddingBottom();
	}

	private static boolean isEmpty(GridView grid) {
		ListAdapter adapter = grid.getAdapter();
		return adapter == null || adapter.isEmpty();
	}
}
