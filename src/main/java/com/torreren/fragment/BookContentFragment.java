/*
 * Shows one book's details loaded from the server and lets the user switch between the book
 * description and a comment list, collect, share, comment on and start reading the book.
 * onCreateView inflates the layout once, then setValues starts an asynchronous request. Its
 * success callback fills the views and only then calls setListener, so every button handler can
 * rely on book being set. The tab handlers, CallBackListener and onCommentFinish share currentTab,
 * commentView and child index 1 of the book_content_details layout, which serves as the slot for
 * the comment list.
 */
package com.torreren.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torreren.base.activity.BaseActivity;
import com.torreren.listeners.CollectionButtonOnClickListener;
import com.torreren.listeners.ShareButtonOnClickListener;
import com.torreren.netutils.DataLoadAsyncTask;
import com.torreren.pojos.Book;
import com.torreren.pojos.ResultSetsUtils;
import com.torreren.utils.ApplicationHelper;
import com.torreren.utils.Constants;
import com.torreren.utils.DebugLog;
import com.torreren.utils.ToaskShow;
import com.torreren.views.CommentView;
import com.torreren.views.CustomerCommentPopupWindow;
import com.torreren.views.RequestErrorPopWindow;
import com.sdwlt.torreren.R;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * 描述：显示图书信息 包括收藏,转发，评论
 */
public class BookContentFragment extends BaseFragment {

    /**
     * Argument key for the book id; onCreateView reads the same literal directly.
     */
    public static final String KEY_BOOK_ID = "bookId";

    /**
     * Must hold a decimal integer string, because several handlers pass it through
     * Integer.parseInt, which throws NumberFormatException otherwise.
     */
    private String bookId;

    private TextView bookName, bookAuthor, publisher, desContent, readButton;

    private ImageView bookImage, collectButton, shareButton, commentButton;

    private ViewGroup root;

    /**
     * Stays null until the first successful load; the listeners that read it are attached only
     * after it is assigned.
     */
    private Book book;

    private BaseActivity mActivity;

    /**
     * Created lazily when comments are first shown and replaced each time the comment tab is
     * entered again.
     */
    private CommentView commentView;

    private int currentTab=0;//0,图书简介；1，评论


    /**
     * Copied from the loaded book; the code treats -1 as not collected, and that value picks the
     * collect icon and is passed to the collect listener.
     */
    private int customerCollectionId;//用户收藏id




    @Override
    public void onAttach(Activity activity) {
        // The cast throws ClassCastException if the host is not a BaseActivity; the reference is
        // stored before super so it is set before any later lifecycle callback.
        mActivity = (BaseActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is cached, so the layout is built and the book is requested only on
        // the first call; later calls, such as returning from the back stack, reuse it.
        if (root == null) {
            root = (ViewGroup) inflater.inflate(R.layout.bookcontent, container, false);
            this.mActivity.showLoadingDialog(true, root);// 显示系统加载等待页面
            // Throws NullPointerException if the fragment was created without arguments.
            bookId = getArguments().getString("bookId");
            ((TextView) root.findViewById(R.id.left_relativeTag)).setText("内容简介");
            findViews();
            setValues();
        } else {
            ((ViewGroup) root.getParent()).removeAllViews();
        }
        // Runs on every creation, not just the first, so the shared header is reset each time this
        // page becomes visible again.
        refreshUI();
        return root;
    }

    /**
     * 描述：相关ui组件初始化操作<br>
     */
    private void refreshUI() {
        // Shows the header, hides the logo and the right title view and sets the title size to 20;
        // the later showMenu(false) call sets the menu's final state, hidden.
        mActivity.showMenu(true);
        mActivity.setHideLogo(true);
        mActivity.showHeader(true);
        mActivity.setTittleTextSize(20);
        mActivity.getTittleRight().setVisibility(View.GONE);
        mActivity.showMenu(false);
    }


    /**
     * 描述：初始化控件<br>
     */
    private void findViews() {
        bookImage = (ImageView) root.findViewById(R.id.bookContent_bookImg);
        bookName = (TextView) root.findViewById(R.id.bookContent_bookTitle);
        bookAuthor = (TextView) root.findViewById(R.id.bookContent_author);
        publisher = (TextView) root.findViewById(R.id.bookContent_press);
        readButton = (TextView) root.findViewById(R.id.bookContent_read);
        collectButton = (ImageView) root.findViewById(R.id.bookContent_selectButton);
        shareButton = (ImageView) root.findViewById(R.id.bookContent_shareButton);
        commentButton = (ImageView) root.findViewById(R.id.bookContent_commentButton);
        desContent = (TextView) root.findViewById(R.id.book_description);
    }

    /**
     * 描述：从服务器获取图书信息<br>
     */
    private void setValues() {
        try {
            Map<String, Object> parameters = new HashMap<String, Object>();
            // The cls value selects the server operation, and attrs names the response fields that
            // are mapped onto Book.
            parameters.put("cls", "Book_view");
            parameters.put("bookId", bookId);
            String[] attrs = {"bookId", "bookName", "subtitle", "bookImg", "author", "belongType", "belongTypeName",
                    "publisher", "description", "customerCollectionId"};
            DataLoadAsyncTask<Book> asyncTask = new DataLoadAsyncTask<Book>(
                    mActivity, parameters, Book.class, attrs, "bookActivity",
                    new DataLoadAsyncTask.OnDataLoadedSuccessListener<Book>() {

                        @Override
                        public void onDataLoadedSuccess(ResultSetsUtils<Book> resultSetsUtils) {
                            // A result of 100 counts as success; both branches dismiss the loading
                            // overlay.
                            if (100 == resultSetsUtils.getResult()) {// 请求成功
                                mActivity.showLoadingDialog(false, root);// 不显示系统加载等待页面
                                if (resultSetsUtils.getResultSet() != null && resultSetsUtils.getResultSet().size() > 0) {// 存在图书信息
                                    // isAlive guards against touching views after the fragment is
                                    // gone, so a late response is dropped without updating
                                    // anything.
                                    if(isAlive){
                                        book = resultSetsUtils.getResultSet().get(0);// 获取第一数据；
                                        mActivity.setTittle(book.getBelongTypeName());
                                        bookName.setText(book.getBookName());
                                        bookAuthor.setText("作者：" + book.getAuthor());
                                        publisher.setText("出版社：" + book.getPublisher());
                                        String url = "http://s.allook.cn/" + book.getBookImg();
                                        ApplicationHelper.imageLoader.displayImage(url, bookImage,
                                                Constants.DiOptionsTypeTwo, Constants.animateFirstListener);

                                        String description = book.getDescription();
                                        if (description == null || "".equals(description)) {
                                            description = "暂时还没有该图书的介绍！";
                                        }
                                        // The two full-width spaces indent the first line; an
                                        // empty or null description is replaced by a placeholder
                                        // first.
                                        desContent.setText("　　" + description);
                                        desContent.setVisibility(View.VISIBLE);

                                        customerCollectionId = book.getCustomerCollectionId();

                                        if (mActivity.isLogined()&&customerCollectionId!=-1){//用户已登陆并且已经收藏
                                            collectButton.setImageResource(R.drawable.bt_gbxq_yishoucang);
                                        }

                                        // Listeners are bound only here, so a failed or empty load
                                        // leaves every button and tab without a click handler.
                                        setListener();



                                    }
                                } else {
                                    ToaskShow.showToast(mActivity, "数据列表为空", 0);
                                }
                            } else {// 请求失败
                               mActivity.showLoadingDialog(false, root);// 隐藏系统加载等待页面
                            }
                        }
                    });
            asyncTask.execute();
        } catch (Exception e) {
            // Only exceptions thrown while building or starting the task land here, and the
            // loading overlay stays visible in that case.
            DebugLog.printError(TAG, "加载图书详情页异常" + e.getMessage());
        }
    }

    /**
     * 描述：收藏，分享，评论，阅读及标签页绑定监听<br>
     */

    private void setListener() {

        commentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mActivity.isLogined(true)) {
                    // commentView may still be null if the comment tab has never been opened;
                    // currentTab tells the popup which tab is active.
                    CustomerCommentPopupWindow customerCommentPopupWindow = new CustomerCommentPopupWindow(mActivity, commentView, Integer.parseInt(bookId),
                            "book",currentTab);
                    customerCommentPopupWindow.show(v);
                }
            }
        });

        shareButton.setOnClickListener(new ShareButtonOnClickListener(mActivity, "book", book));
        // The collection id is captured at this moment, so later changes to the field are not seen
        // by this listener.
        collectButton.setOnClickListener(new CollectionButtonOnClickListener(mActivity, customerCollectionId, Integer.parseInt(bookId),
                "book", collectButton, book.getBookName(), book.getBelongTypeName(),book.getBookImg()));
        readButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mActivity.isLogined(true)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("bookId", bookId);
                    bundle.putString("bookName", book.getBookName());
                    BookReaderFragment bookReaderfragment = new BookReaderFragment();
                    // The reader is opened only with a working network; otherwise the shared error
                    // popup is shown.
                    if (mActivity.isNetOk()) {
                        bookReaderfragment.setArguments(bundle);
                        mActivity.loadFragment(bookReaderfragment, true);

                        //动态缓存阅读数据
                        Calendar cal = Calendar.getInstance();
                        int year = cal.get(Calendar.YEAR);
                        // Calendar.MONTH is zero-based, so March gives 2 and is stored as 3; day
                        // and month are not zero-padded.
                        int mounth = cal.get(Calendar.MONTH) + 1;
                        int day = cal.get(Calendar.DAY_OF_MONTH);
                        SharedPreferences sP = mActivity.getSharedPreferences("wltDynamic", Context.MODE_PRIVATE);
                        SharedPreferences.Editor e = sP.edit();
                        // One entry per book under key read_ plus id, so opening the same book
                        // again overwrites the earlier record; fields are joined with underscores
                        // and end with the current time in milliseconds.
                        e.putString("read_" + bookId, "book_" + book.getBookName() + "_noChannel_" + year + "-" + mounth + "-"
                                + day + "_" + book.getBookImg() + "_" + ApplicationHelper.getApplicationHelper().getCustomerId() + "_" + book.getBelongType() + "_" + cal.getTime().getTime());
                        // commit writes synchronously on the click thread.
                        e.commit();
                    } else {
                        // The error popup is a single shared instance, reused if it already
                        // exists; its refresh callback does nothing.
                        if (RequestErrorPopWindow.getInstancErrorPopWindow() == null) {
                            RequestErrorPopWindow mPopWindow = new RequestErrorPopWindow(mActivity, new RequestErrorPopWindow.RefreshListener() {
                                @Override
                                public void refresh() {
                                }
                            });
                            mPopWindow.show();
                        } else {
                            RequestErrorPopWindow.getInstancErrorPopWindow().show();
                        }
                    }
                }
            }
        });






        root.findViewById(R.id.left_relative).setOnClickListener(new View.OnClickListener() {//监听内容简介


            @Override
            public void onClick(View v) {
                // Clicking the tab that is already selected does nothing.
                if (currentTab!=0){
                    currentTab=0;

                    RelativeLayout relativeLayout = (RelativeLayout) root.findViewById(R.id.book_content_details);
                    // Index 1 holds the comment list when one was added; removing it and restoring
                    // the description brings back the description view.
                    if(relativeLayout.getChildCount()>1){
                        relativeLayout.removeViewAt(1);
                    }

                    String description = book.getDescription();
                    if (description == null || "".equals(description)) {
                        description = "暂时还没有该图书的介绍！";
                    }
                    desContent.setText("　　" + description);
                    desContent.setVisibility(View.VISIBLE);

                    root.findViewById(R.id.common_tag_left_relativeImg).setVisibility(View.VISIBLE);
                    ((TextView)root.findViewById(R.id.left_relativeTag)).setTextColor(getResources().getColor(R.color.selectedtab));
                    root.findViewById(R.id.common_tag_right_relativeImg).setVisibility(View.INVISIBLE);
                    ((TextView)root.findViewById(R.id.right_commentTag)).setTextColor(getResources().getColor(R.color.tab));
                }
            }
        });

        root.findViewById(R.id.right_comment).setOnClickListener(new View.OnClickListener() {// 监听评论

            @Override
            public void onClick(View v) {

                // Each entry into the comment tab builds a fresh CommentView and fetches its data;
                // the view is placed in the layout only when CallBackListener runs after loading.
                if (currentTab!=1){
                    currentTab=1;

                    root.findViewById(R.id.common_tag_left_relativeImg).setVisibility(View.INVISIBLE);
                    ((TextView)root.findViewById(R.id.left_relativeTag)).setTextColor(getResources().getColor(R.color.tab));
                    root.findViewById(R.id.common_tag_right_relativeImg).setVisibility(View.VISIBLE);
                    ((TextView)root.findViewById(R.id.right_commentTag)).setTextColor(getResources().getColor(R.color.selectedtab));

                    commentView = new CommentView(mActivity);
                    commentView.getDatas(mActivity, Integer.parseInt(bookId), "book",new CallBackListener());
                }


            }
        });
    }


    /**
     * 评论数据加载完成后，用评论列表替换图书简介
     */
    class CallBackListener implements  CommentView.CallBack{

        @Override
        public void callBackListener() {

            RelativeLayout relativeLayout = (RelativeLayout) root.findViewById(R.id.book_content_details);
            desContent.setVisibility(View.GONE);

            // If no view exists yet, one is created and its data is requested without a callback,
            // so it is attached immediately and fills in when that data arrives.
            if (commentView==null){
                commentView = new CommentView(mActivity);
                commentView.getDatas(mActivity, Integer.parseInt(bookId), "book", null);
            }

            if(relativeLayout.getChildCount()>1){
                relativeLayout.removeViewAt(1);
            }
            // The layout must already have at least one child for index 1 to be valid.
            relativeLayout.addView(commentView,1);

        }
    }



    /**
     * 切换到评论标签并加载或刷新评论列表
     */
    public void onCommentFinish(){

        // Unlike the tab click handler, there is no check for already being on tab 1, so it always
        // refreshes.
        currentTab=1;

        root.findViewById(R.id.common_tag_left_relativeImg).setVisibility(View.INVISIBLE);
        ((TextView)root.findViewById(R.id.left_relativeTag)).setTextColor(getResources().getColor(R.color.tab));
        root.findViewById(R.id.common_tag_right_relativeImg).setVisibility(View.VISIBLE);
        ((TextView)root.findViewById(R.id.right_commentTag)).setTextColor(getResources().getColor(R.color.selectedtab));

        if (commentView==null){
            commentView = new CommentView(mActivity);
            commentView.getDatas(mActivity, Integer.parseInt(bookId), "book", new CallBackListener());
        }   else{
            RelativeLayout relativeLayout = (RelativeLayout) root.findViewById(R.id.book_content_details);
            // The existing list is detached and its pull-down refresh listener is called directly;
            // the code here does not add it back to the layout.
            if(relativeLayout.getChildCount()>=2){
                relativeLayout.removeViewAt(1);
            }
            commentView.getOnPullDownListener().onRefresh();
        }
    }











}
