/*
 * Loads the comments for one program into the inherited pull-to-refresh list, with the header
 * hidden. Nothing loads until getDatas is called: it stores the program id, type and callback,
 * builds request parameters for the first 20 published comments newest first, and passes them with
 * field and column names to SqliteBufferUtil with a 10-minute expiry span, keyed by program type
 * and id. When the load returns result code 100, each comment is stamped with the program type and
 * id and the callback fires; any other code closes the loading dialog through the hosting
 * activity.
 */
package com.torreren.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.torreren.adapter.CommentAdapter;
import com.torreren.base.activity.BaseActivity;
import com.torreren.netutils.SqliteBufferUtil;
import com.torreren.pojos.CustomerCommit;
import com.torreren.pojos.ResultSetsUtils;
import com.torreren.utils.DebugLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 网友点评列表
 */
public class CommentView extends PullToRefreshListView {

	/**
	 * Tag used when logging a failed comment load.
	 */
	private String TAG = getClass().getSimpleName();

	private Context context;
	private LayoutInflater inflater;
	private CallBack callListener;

	private String programType;
	private int programId;

	public CommentView(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		this.context = ctx;
		this.inflater = LayoutInflater.from(context);
		setHideHeader();
	}

	public CommentView(Context ctx) {
		super(ctx);
		this.context = ctx;
		this.inflater = LayoutInflater.from(context);
		setHideHeader();
	}

	/**
	 * Replaces the constructor's context; ctx must be a BaseActivity, because the failure branch
	 * casts it to one.
	 */
	public void getDatas(Context ctx, int programId, String programType, CallBack callListener) {

		// 初始化数据
		this.context = ctx;
		this.inflater = LayoutInflater.from(context);
		this.programId = programId;
		this.programType = programType;
		this.callListener = callListener;
		setHideHeader();

		try {
			// 获取评论列表的参数
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("cls", "Commit_list");
			// A begin index of 0 with a step of 20 asks for the first page of 20 comments.
			map.put("beginNum", 0);
			map.put("programId", programId);
			map.put("status", "publish");
			map.put("totalCount", 0);
			map.put("step", 20);
			map.put("programType", programType);
			map.put("sort", "createTime");
			map.put("dir", "desc");

			// Eight response field names; columns below adds programType and programId for ten,
			// and setMark fills those two on each loaded comment.
			String[] attrStrings = new String[] { "customerCommitId", "customerName", "gradeName",
					"createTime", "content", "sex", "customerId", "type" };

			String[] columns = new String[] { "customerCommitId", "customerName", "gradeName",
					"createTime", "content", "sex", "customerId", "programType",
					"programId", "type" };

			// Each call installs a new adapter, replacing any earlier one.
			CommentAdapter adapter = new CommentAdapter(context);
			this.getListView().setAdapter(adapter);

			// 声明sqlite加载工具类
			SqliteBufferUtil<CustomerCommit> sqlite = new SqliteBufferUtil<CustomerCommit>(context);
			// 设置过期时间为10分钟
			sqlite.setmExpireSpan(10 * 60 * 1000);
			sqlite.setPageType("CommentView");
			// The last two string arrays pair by position, matching column programType to the
			// given type and column programId to the id as text.
			sqlite.loadNormalAndShowListView(this, "暂无评论，快来抢沙发吧!",map , CustomerCommit.class,
					attrStrings, "CustomerCommentTable", columns,
					new String[] { "programType", "programId" }, new String[] { programType,
							programId + "" }, new SqliteBufferUtil.ISqliteLoadedListener<CustomerCommit>() {

						@Override
						public void dataLoaded(ResultSetsUtils<CustomerCommit> result) {
							// Only result code 100 counts as success here.
							if (result.getResult() == 100) {
								setMark(result.getResultSet());
								// The callback is optional; null is skipped.
								if (callListener != null) {
									callListener.callBackListener();
								}
							} else {
								((BaseActivity) context).showLoadingDialog(false);
							}
						}
					});
		} catch (Exception e) {
			// Exceptions thrown while building the request are logged and swallowed, and the
			// callback is not called.
			DebugLog.printError(TAG, "加载网友点评失败" + e.getMessage());

		}

	}

	/**
	 * Changes the given comment objects in place; a null or empty list is ignored.
	 */
	private void setMark(List<CustomerCommit> commentList) {
		if (commentList == null || commentList.size() <= 0) {
			return;
		}
		for (CustomerCommit comment : commentList) {
			// 为评论写入节目类型和节目号
			comment.setProgramType(programType);
			comment.setProgramId(programId);
		}
	}

	/**
	 * 评论加载完成后的回调
	 */
	public interface CallBack {
		/**
		 * 评论加载完成后调用
		 */
		public void callBackListener();
	}

}
