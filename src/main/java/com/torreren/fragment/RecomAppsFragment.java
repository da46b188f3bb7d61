/*
 * Shows recommended apps loaded from an advertisement slot. onCreateView sets the title, builds an
 * empty adapter, starts the ad request, and shows the empty-state text once data arrives. Tapping
 * a row passes that row's ad item to AdOnClickListener. Both onCreateView and the inner adapter's
 * constructor use mActivity, which is set in onAttach, so they rely on attach happening first.
 */
package com.torreren.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torreren.adapter.IPullToRefreshListAdapter;
import com.torreren.base.activity.BaseActivity;
import com.torreren.listeners.AdOnClickListener;
import com.torreren.netutils.AdverService;
import com.torreren.netutils.DataLoadAsyncTask;
import com.torreren.pojos.ResultSetsUtils;
import com.torreren.pojos.TopAdItem;
import com.torreren.utils.ApplicationHelper;
import com.torreren.utils.Constants;
import com.sdwlt.torreren.R;

/**
 * 应用推荐：广告位 recom_apps 的应用列表，点击按广告处理（计数并打开其地址）
 */
public class RecomAppsFragment extends BaseFragment {

	private BaseActivity mActivity;

	@Override
	public void onAttach(Activity activity) {
		// The cast requires the host to be a BaseActivity. Any other host throws
		// ClassCastException here.
		mActivity = (BaseActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mActivity.setTittle("应用推荐");
		mActivity.getTittleRight().setVisibility(View.GONE);
		View root = inflater.inflate(R.layout.recom_apps, container, false);
		final TextView noContent = (TextView) root.findViewById(R.id.recom_apps_no_content);
		final AppsAdapter adapter = new AppsAdapter();
		ListView listView = (ListView) root.findViewById(R.id.recom_apps_list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A new listener is built on each tap with the tapped item and invoked right away.
				new AdOnClickListener<TopAdItem>(mActivity, adapter.getItem(position)).onClick(view);
			}
		});
		new AdverService<TopAdItem>().getAdvertismentList(mActivity, "recom_apps", TopAdItem.class,
				new DataLoadAsyncTask.OnDataLoadedSuccessListener<TopAdItem>() {
					@Override
					public void onDataLoadedSuccess(ResultSetsUtils<TopAdItem> result) {
						// Only result code 100 updates the list. Any other code leaves both the
						// list and the empty-state text as they were.
						if (result.getResult() == 100) {
							adapter.setResultList(result.getResultSet());
							adapter.notifyDataSetChanged();
							// An empty result set shows the no-content text, and a non-empty one
							// hides it.
							noContent.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
						}
					}
				});
		return root;
	}

	/**
	 * This is a non-static inner class, so its constructor can reach the fragment's mActivity.
	 */
	private class AppsAdapter extends IPullToRefreshListAdapter<TopAdItem> {

		AppsAdapter() {
			super(mActivity);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// convertView is recycled, but the child views are looked up on every call because
				// no holder is kept.
				convertView = inflater.inflate(R.layout.recom_apps_item, parent, false);
			}
			((TextView) convertView.findViewById(R.id.recom_apps_item_name)).setText(getItem(position).getAdvName());
			// The image address is the fixed prefix followed by the item's target url.
			ApplicationHelper.imageLoader.displayImage("http://img.example/" + getItem(position).getTargetUrl(),
					(ImageView) convertView.findViewById(R.id.recom_apps_item_img), Constants.DiOptionsTypeFour,
					Constants.animateFirstListener);
			return convertView;
		}
	}
}
