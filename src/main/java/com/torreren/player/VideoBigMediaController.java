/*
 * Full-screen playback control overlay with a pause/resume button, a seek bar scaled 0–1000 and a
 * volume slider tied to the music stream, plus buttons for collection, sharing, program list,
 * comments, previous/next and picture size. The overlay is built in one of two ways. When inflated
 * from XML it shows and hides by changing its own visibility. When built in code it is shown in a
 * PopupWindow placed over an anchor view, so setAnchorView and setMediaPlayer must run before
 * show. While it is visible, a chain of SHOW_PROGRESS messages refreshes position, times and
 * volume about once a second, and a delayed FADE_OUT hides it. The type strings "liveVideo",
 * "video" and "netVideo" decide which data object and which fragment the buttons act on, and
 * netError/netNormal swap the network-dependent listeners for a toast-only one and back.
 */
package com.torreren.player;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torreren.fragment.BaseFragment;
import com.torreren.fragment.NetVideoDetailFragment;
import com.torreren.fragment.TvDemandDetailsFragment;
import com.torreren.listeners.CollectionButtonOnClickListener;
import com.torreren.listeners.ShareButtonOnClickListener;
import com.torreren.pojos.LiveVideo;
import com.torreren.pojos.Video;
import com.torreren.utils.StringUtils;
import com.torreren.utils.ToaskShow;
import com.torreren.views.CommentView;
import com.torreren.views.CustomerCommentPopupWindow;
import com.torreren.views.ProgramListPopupWindow;
import com.torreren.views.VerticalSeekBar;
import com.sdwlt.torreren.R;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("ClickableViewAccessibility")
public class VideoBigMediaController extends FrameLayout implements
        IMediaController {
    private String TAG = VideoBigMediaController.class.getSimpleName();

    /**
     * Set by setMediaPlayer. Most handlers below call it without a null check, so it must be set
     * before the overlay is shown or clicked.
     */
    private MediaPlayerControl mPlayer;
    private Context mContext;
    /**
     * Created only by the code-built constructors through initFloatingWindow. The XML path never
     * touches it because mFromXml is true there.
     */
    private PopupWindow mWindow;
    private int mAnimStyle;
    private View mRoot;
    private ProgressBar mProgress;
    private TextView mEndTime, mCurrentTime, mInfo;
    private TextView mFileName;
    private VerticalSeekBar mVolumn;
    /**
     * When true, every seek-bar callback snaps the bar back to 0 and no seek is issued.
     */
    private boolean mDisabeTouchProgress = false;
    private String mTitle;
    /**
     * Last duration read in setProgress, in the player's time unit. The seek listener uses it to
     * turn the 0–1000 bar value into a position.
     */
    private long mDuration;
    private boolean mShowing;
    private boolean mDragging;
    /**
     * Auto-hide delay in milliseconds, used after user interaction. show() hard-codes the same
     * 5000.
     */
    private static final int sDefaultTimeout = 5000;
    /**
     * The values of FADE_OUT, SHOW_PROGRESS and FADE_OUT_INFO are the message codes handled by
     * mHandler.
     */
    private static final int FADE_OUT = 1;
    private static final int SHOW_PROGRESS = 2;
    private static final int FADE_OUT_INFO = 4;
    /**
     * True only in the AttributeSet constructor. It selects visibility toggling instead of the
     * popup window in setAnchorView, show and hide.
     */
    private boolean mFromXml = false;
    /**
     * Read only in initControllerView, so setLivePlay must be called before the controls are wired
     * for the seek bar to be hidden.
     */
    private boolean isLive = false;
    /**
     * When true, starting a drag unmutes the music stream.
     */
    private boolean mInstantSeeking = true;
    /**
     * Records whether the last toggle through doPauseResume was a pause. OnSeekComplete resumes
     * playback only when this is false.
     */
    private boolean isUserClickedPause = false;
    private View mAnchor;
    private AudioManager mAM;
    private ImageButton mPauseButton;
    private OnShownListener mShownListener;
    private OnFullScreenClickListener mOnFullScreenClickListener;
    private OnHiddenListener mHiddenListener;
    private ImageButton back, collection, before, next, remark,
            share, shipei, volumn, porgramList;
    private ViewGroup seekBarContainer, extra;
    private ProgramListPopupWindow programListWindow = null;
    private RelativeLayout volumnSeekBarLayout;
    private String mProgramType;
    private BaseFragment nowFragment;
    private LiveVideo currentLiveVideo;
    private Video currentVideo;
    private int mCustomerCollectionId; // 收藏id
    private int mProgramId;// 节目id
    private String mProgramName;// 节目名称
    private ProgressBar waitngBar;

    private CommentView commentView;

    /**
     * Starts as a no-op so the field is non-null until setOnCommentFinishListener replaces it.
     */
    private OnCommentFinishListener onCommentFinishListener = new OnCommentFinishListener() {

        @Override
        public void OnCommentFinished(View button) {
        }
    };

    public interface OnCommentFinishListener {
        void OnCommentFinished(View button);
    }

    /**
     * Set only by the object-based constructor. mSizeListener calls it when the size button is
     * pressed.
     */
    private VLCVideoView vlcPlayer;

    /**
     * XML constructor: the root is this view itself, and its children are wired later in
     * onFinishInflate. Program fields keep their defaults here.
     */
    public VideoBigMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRoot = (View) this;
        mFromXml = true;
        initController(context);
    }

    /**
     * Code-built constructor that takes ids and names directly. No LiveVideo or Video object is
     * stored here.
     */
    public VideoBigMediaController(Context context, CommentView commentView,
                                   int customerCollectionId, int programId, String programType, String programName, BaseFragment nowFragment) {
        super(context);
        this.commentView = commentView;
        this.mCustomerCollectionId = customerCollectionId;
        this.mProgramId = programId;
        this.mProgramType = programType;
        this.mProgramName = programName;
        this.nowFragment = nowFragment;
        // mFromXml is still false in a freshly built instance, and initController always returns
        // true, so the popup window is always created here.
        if (!mFromXml && initController(context))
            initFloatingWindow();
    }

    /**
     * Code-built constructor that reads ids from obj according to programType. For example,
     * "liveVideo" casts obj to LiveVideo and takes its id, collection id and program name, while
     * "video" or "netVideo" casts it to Video. Any other type leaves the ids at 0 and both data
     * objects null.
     */
    public VideoBigMediaController(Context context, CommentView commentView,
                                   String programType, Object obj, BaseFragment nowFragment,
                                   VLCVideoView vlcPlayer) {
        super(context);
        this.commentView = commentView;
        if ("liveVideo".equals(programType)) {
            currentLiveVideo = (LiveVideo) obj;
            mProgramId = currentLiveVideo.getLiveVideoId();
            // A null collection id becomes -1, so the collection button starts with the
            // not-collected icon.
            mCustomerCollectionId = currentLiveVideo.getCustomerCollectionId() == null ? -1
                    : currentLiveVideo.getCustomerCollectionId();
            mProgramName = currentLiveVideo.getProgramName();
        } else if ("video".equals(programType) || "netVideo".equals(programType)) {
            currentVideo = (Video) obj;
            mCustomerCollectionId = currentVideo.getCustomerCollectionId() == null ? -1
                    : currentVideo.getCustomerCollectionId();
            mProgramId = currentVideo.getVideoId();
            mProgramName = currentVideo.getVideoName();
        }
        this.mProgramType = programType;
        this.nowFragment = nowFragment;
        this.vlcPlayer = vlcPlayer;
        if (!mFromXml && initController(context))
            initFloatingWindow();
    }

    @SuppressLint("ClickableViewAccessibility")
    private boolean initController(Context context) {
        mContext = context;
        mAM = (AudioManager) mContext
                .getSystemService(Context.AUDIO_SERVICE);
        return true;
    }

    @Override
    public void onFinishInflate() {
        if (mRoot != null)
            initControllerView(mRoot);
    }

    private void initFloatingWindow() {
        // The popup is not focusable, has no background and accepts outside touches. Its size and
        // animation are set later in setAnchorView and show.
        mWindow = new PopupWindow(mContext);
        mWindow.setFocusable(false);
        mWindow.setBackgroundDrawable(null);
        mWindow.setOutsideTouchable(true);
        mAnimStyle = android.R.style.Animation;
    }

    @Override
    public void setAnchorView(View view) {
        mAnchor = view;
        if (!mFromXml) {
            removeAllViews();
            mRoot = makeControllerView();
            mWindow.setContentView(mRoot);
            mWindow.setWidth(LayoutParams.MATCH_PARENT);
            mWindow.setHeight(LayoutParams.MATCH_PARENT);
        }
        initControllerView(mRoot);

    }

    protected View makeControllerView() {
        // Inflating with this as the root attaches the layout here and returns this view, so mRoot
        // ends up being the controller itself.
        return
                ((LayoutInflater) mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.video_big_media_controller, this);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initControllerView(View v) {
        mPauseButton = (ImageButton) v.findViewById(R.id.big_controller_pause);
        if (mPauseButton != null) {
            mPauseButton.requestFocus();
            mPauseButton.setOnClickListener(mPauseListener);
        }

        seekBarContainer = (ViewGroup) v
                .findViewById(R.id.big_media_seekbar_container);
        if (seekBarContainer != null) {
            // Live streams have no meaningful position, so the seek area is made invisible but
            // still keeps its space.
            if (isLive) {
                seekBarContainer.setVisibility(View.INVISIBLE);
            } else {
                seekBarContainer.setVisibility(View.VISIBLE);
            }
        }

        mProgress = (ProgressBar) v.findViewById(R.id.mediacontroller_seekbar_big);
        if (mProgress != null) {
            if (mProgress instanceof SeekBar) {
                SeekBar seeker = (SeekBar) mProgress;
                seeker.setOnSeekBarChangeListener(mSeekListener);
            }
            // The bar counts in per-mille of the duration. For example, 250 of 1000 on a 120000
            // duration stands for position 30000.
            mProgress.setMax(1000);
        }
        collection = (ImageButton) v.findViewById(R.id.big_media_collection);
        Log.e(TAG, "mCustomerCollectionId  :" + mCustomerCollectionId);
        // A positive collection id marks the program as already collected. Both -1 and 0 show the
        // not-collected icon.
        if (mCustomerCollectionId > 0) {
            collection.setImageResource(R.drawable.ic_players_yishoucang);
        } else {
            collection
                    .setImageResource(R.drawable.big_controller_notcollection);
        }

        // Live programs pass the LiveVideo name and flag image with "noChannel". Every other type
        // reads currentVideo, which therefore must be set.
        if ("liveVideo".equals(mProgramType)) {
            collection.setOnClickListener(new CollectionButtonOnClickListener(
                    (Activity) mContext, mCustomerCollectionId, mProgramId,
                    mProgramType, collection, "broadcast",
                    currentLiveVideo.getProgramName(), "noChannel",
                    currentLiveVideo.getFlagImg()));
        } else {
            collection.setOnClickListener(new CollectionButtonOnClickListener(
                    (Activity) mContext, mCustomerCollectionId, mProgramId,
                    mProgramType, collection, "broadcast",
                    currentVideo.getVideoName(), currentVideo.getProgramName(),
                    currentVideo.getVideoImg()));
        }

        back = (ImageButton) v.findViewById(R.id.big_controller_back);
        if (back != null)
            back.setOnClickListener(new View.OnClickListener() {
                // Does not close anything itself. It only requests portrait orientation, and only
                // when the context is an Activity.
                @Override
                public void onClick(View v) {
                    if (mContext instanceof Activity)
                        ((Activity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            });
        mVolumn = (VerticalSeekBar) v.findViewById(R.id.big_controller_volumn_seekbar);
        if (mVolumn != null) {
            // The slider's range equals the stream's maximum index, so its progress maps one to
            // one onto the volume index. The flag value 0 changes the volume without showing
            // system UI.
            mVolumn.setMax(mAM.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            mVolumn.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress,
                                              boolean fromUser) {
                    mAM.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                }
            });
        }

        extra = (ViewGroup) v.findViewById(R.id.big_controller_extra);
        if (extra != null)
            extra.setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Tapping the empty area hides a visible overlay. Returning false lets the
                    // touch continue to other handlers.
                    if (isShowing()) {
                        hide();
                    }
                    return false;
                }
            });

        porgramList = (ImageButton) v.findViewById(R.id.big_media_programlist);
        if (porgramList != null)
            porgramList.setOnClickListener(mProgramListListener);

        share = (ImageButton) v.findViewById(R.id.big_controller_fx);
        if (share != null) {
            // Both branches hand over the whole data object. netNormal later rebuilds this
            // listener from the id and name instead.
            if ("liveVideo".equals(mProgramType)) {
                share.setOnClickListener(new ShareButtonOnClickListener(
                        (Activity) mContext, mProgramType, currentLiveVideo));
            } else {
                share.setOnClickListener(new ShareButtonOnClickListener(
                        (Activity) mContext, mProgramType, currentVideo));
            }

        }
        shipei = (ImageButton) v.findViewById(R.id.big_controller_shipei);
        shipei.setOnClickListener(mSizeListener);

        before = (ImageButton) v.findViewById(R.id.big_controller_before);
        next = (ImageButton) v.findViewById(R.id.big_controller_next);
        // Live streams get no previous/next handling. For the other two types, nowFragment must be
        // the matching fragment class or the cast fails on click.
        if ("liveVideo".equals(mProgramType)) {
            before.setOnClickListener(null);
            next.setOnClickListener(null);
        } else if ("netVideo".equals(mProgramType)) {
            before.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((NetVideoDetailFragment) nowFragment).vlc_before();
                }
            });
            next.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((NetVideoDetailFragment) nowFragment).vlc_next();
                }
            });
        } else if ("video".equals(mProgramType)) {
            before.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((TvDemandDetailsFragment) nowFragment).vlc_before();
                }
            });
            next.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((TvDemandDetailsFragment) nowFragment).vlc_next();
                }
            });
        }

        remark = (ImageButton) v.findViewById(R.id.big_media_remark);
        if (remark != null)
            remark.setOnClickListener(netRemarkListener);
        volumnSeekBarLayout = (RelativeLayout) v.findViewById(R.id.big_controller_volumn_seekbar_area);
        volumnSeekBarLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Tapping the slider area toggles it between VISIBLE and GONE, the same as the
                // volume button below.
                if (volumnSeekBarLayout.getVisibility() == View.GONE) {

                    volumnSeekBarLayout.setVisibility(View.VISIBLE);
                } else {
                    volumnSeekBarLayout.setVisibility(View.GONE);
                }
            }
        });

        volumn = (ImageButton) v.findViewById(R.id.big_controller_volumn);
        volumn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (volumnSeekBarLayout.getVisibility() == View.GONE) {
                    volumnSeekBarLayout.setVisibility(View.VISIBLE);
                } else {
                    volumnSeekBarLayout.setVisibility(View.GONE);
                }
            }
        });
        mEndTime = (TextView) v.findViewById(R.id.big_mediacontroller_time_total);
        mCurrentTime = (TextView) v.findViewById(R.id.big_mediacontroller_time_current);
        mFileName = (TextView) v.findViewById(R.id.big_controller_name);
        if (mFileName != null)
            mFileName.setText(mTitle);
        waitngBar = (ProgressBar) v.findViewById(R.id.waitingBar);
        // Looked up on this view rather than on v. In both construction paths v is this view, so
        // the result is the same.
        mInfo = (TextView) findViewById(R.id.player_overlay_info);
    }


    public void setOnCommentFinishListener(OnCommentFinishListener onCommentFinishListener) {
        this.onCommentFinishListener = onCommentFinishListener;
    }


    @Override
    public void setMediaPlayer(MediaPlayerControl player) {
        mPlayer = player;
        // Refreshes the pause icon at once, so the icon matches the player's state before the
        // first show.
        updatePausePlay();
    }

    public void setInstantSeeking(boolean seekWhenDragging) {
        // Only affects whether a drag start unmutes the stream. Seeking itself always happens when
        // the drag ends.
        mInstantSeeking = seekWhenDragging;
    }

    @Override
    public void setFileName(String name) {
        mTitle = name;
        if (mFileName != null)
            mFileName.setText(mTitle);
    }

    /**
     * Disables the pause button when the player reports that it cannot pause. An
     * IncompatibleClassChangeError from a player class that does not match the interface at
     * runtime is swallowed, and the button stays enabled.
     */
    private void disableUnsupportedButtons() {
        try {
            if (mPauseButton != null && !mPlayer.canPause()) {
                mPauseButton.setEnabled(false);
            }
        } catch (IncompatibleClassChangeError ex) {
        }
    }

    public void setAnimationStyle(int animationStyle) {
        mAnimStyle = animationStyle;
    }

    @Override
    public void setLoadingTip(String tips) {
    }

    @Override
    public void show() {
        show(5000);
    }

    @SuppressLint("NewApi")
    @Override
    public void show(int timeout) {
        // Builds and displays the overlay only on the first call while it is hidden, and only if
        // the anchor is attached to a window. Later calls just refresh the display and restart the
        // timeout.
        if (!mShowing && mAnchor != null
                && mAnchor.getWindowToken() != null) {
            if (mPauseButton != null)
                mPauseButton.requestFocus();
            disableUnsupportedButtons();
            if (mFromXml) {
                setVisibility(View.VISIBLE);
            } else {
                // Measures with unspecified sizes to get the layout's natural height. The local
                // named height actually holds the display width.
                int w = MeasureSpec.makeMeasureSpec(0,
                        MeasureSpec.UNSPECIFIED);
                int h = MeasureSpec.makeMeasureSpec(0,
                        MeasureSpec.UNSPECIFIED);
                WindowManager wm = (WindowManager) mContext
                        .getSystemService(Context.WINDOW_SERVICE);
                int height = wm.getDefaultDisplay().getWidth();
                mRoot.measure(w, h);
                int rootHeight = mRoot.getMeasuredHeight();
                int[] location = new int[2];
                mAnchor.getLocationOnScreen(location);
                Rect anchorRect = new Rect(location[0], location[1],
                        location[0] + mAnchor.getWidth(), location[1]
                        + mAnchor.getHeight() - rootHeight);

                // The popup is as tall as the anchor, as wide as the display, and placed at the
                // anchor's top-left on screen.
                mWindow.setHeight(mAnchor.getHeight());
                mWindow.setWidth(height);
                mWindow.setAnimationStyle(mAnimStyle);
                mWindow.showAtLocation(mAnchor, Gravity.NO_GRAVITY,
                        location[0], location[1]);
            }
            // mShowing must be true before SHOW_PROGRESS is handled, or the progress loop stops
            // after its first tick.
            mShowing = true;
            if (mShownListener != null)
                mShownListener.onShown();
        }
        updatePausePlay();

        // Starts the progress loop at once instead of waiting a second.
        mHandler.sendEmptyMessage(SHOW_PROGRESS);

        // A timeout of 0 keeps the overlay up until hide is called. Otherwise any pending FADE_OUT
        // is replaced, so each interaction restarts the countdown.
        if (timeout != 0) {
            mHandler.removeMessages(FADE_OUT);
            mHandler.sendMessageDelayed(mHandler.obtainMessage(FADE_OUT),
                    timeout);
        }
    }

    @Override
    public boolean isShowing() {
        return mShowing;
    }

    @Override
    public void hide() {
        // Without an anchor nothing is hidden, even if mShowing is true.
        if (mAnchor == null)
            return;
        if (mShowing) {
            try {
                // Stops the progress loop before the view disappears.
                mHandler.removeMessages(SHOW_PROGRESS);
                if (mFromXml) {
                    setVisibility(View.GONE);
                } else {
                    mWindow.dismiss();
                }
            } catch (IllegalArgumentException ex) {
                Log.i("MediaController already removed", "");
            }
            mShowing = false;
            if (mHiddenListener != null)
                mHiddenListener.onHidden();

        }
    }

    public static interface OnHiddenListener {
        public void onHidden();
    }

    public static interface OnShownListener {
        public void onShown();
    }

    public void setOnShownListener(OnShownListener l) {
        mShownListener = l;
    }

    public void setOnFullScreenClickListener(OnFullScreenClickListener l) {
        mOnFullScreenClickListener = l;
    }

    public void setOnHiddenListener(OnHiddenListener l) {
        mHiddenListener = l;
    }

    @Override
    public void setLivePlay(boolean isLive) {
        this.isLive = isLive;
    }

    @Override
    public void disableProgress(boolean disableTouchProgress) {
        mDisabeTouchProgress = disableTouchProgress;
    }

    /**
     * Receives message 0 from the Timer thread that runs after a seek. It hides the waiting
     * spinner on the thread that created this handler, because the Timer callback runs on a
     * background thread.
     */
    private Handler startHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                stopShowWaitingView();
            }
        }

    };

    /**
     * Drives the overlay's timing. FADE_OUT hides it, SHOW_PROGRESS refreshes and reschedules
     * itself, and FADE_OUT_INFO fades the info text.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            long pos;
            switch (msg.what) {
                case FADE_OUT:
                    hide();
                    break;
                case SHOW_PROGRESS:
                    pos = setProgress();
                    // The loop continues only while the overlay is visible and the user is not
                    // dragging. After a drag, OnSeekComplete or a later show restarts it.
                    if (!mDragging && mShowing) {
                        msg = obtainMessage(SHOW_PROGRESS);
                        // Aligns the next tick to a whole second of position. For example, at
                        // position 12345 the delay is 1000 − 345 = 655, so the next refresh lands
                        // near 13000.
                        sendMessageDelayed(msg, 1000 - (pos % 1000));
                        updatePausePlay();
                    }
                    break;
                case FADE_OUT_INFO:
                    fadeOutInfo();
                    break;
            }
        }
    };

    private OnClickListener mPauseListener = new OnClickListener() {
        // Toggles playback and then restarts the 5-second auto-hide.
        public void onClick(View v) {
            doPauseResume();
            show(sDefaultTimeout);
        }
    };

    private OnClickListener mProgramListListener = new OnClickListener() {
        public void onClick(View v) {
            // A new popup is created on each click. Only the latest one is kept, for
            // clearProgramList.
            programListWindow = new ProgramListPopupWindow(mContext,
                    nowFragment);
            if ("liveVideo".equals(mProgramType)) {
                programListWindow.requestLiveProgramList(mProgramId, mProgramType, mProgramName);
            } else if ("netVideo".equals(mProgramType) || "video".equals(mProgramType)) {
                // Any other type fetches no list, but the window is still shown.
                programListWindow.requestVideoProgramList(mProgramId, mProgramName, mProgramType);
            }
            programListWindow.show(((Activity) mContext).getWindow()
                    .getDecorView(), true);
        }
    };

    /**
     * 跳出评论页面
     */
    private OnClickListener netRemarkListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Gives the comment window play/pause callbacks on mPlayer, so the player must be set
            // before the comment button is used.
            CustomerCommentPopupWindow commentWindow = new CustomerCommentPopupWindow(
                    mContext, commentView, mProgramId, mProgramType);
            commentWindow
                    .setiVideoPlayControl(new CustomerCommentPopupWindow.iVideoPlayControl() {

                        @Override
                        public void videoStartPlay() {
                            mPlayer.start();
                        }

                        @Override
                        public void videoPausePlay() {
                            mPlayer.pause();
                        }
                    });
            commentWindow.show(mAnchor);
        }
    };

    private OnClickListener netErrorListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Installed by netError in place of the network-dependent listeners. It only shows a
            // toast.
            ToaskShow.showToast(mContext, "网络暂时不可用，请先检查网络", 1);
        }
    };

    public static interface OnFullScreenClickListener {
        public void OnFullScreenClicked(View view);
    }

    private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
        public void onStartTrackingTouch(SeekBar bar) {
            // With touch disabled the bar is reset. Otherwise the drag is marked so setProgress
            // stops moving the bar, and the show(1000) tick is cancelled so it cannot overwrite
            // the dragged value.
            if (mDisabeTouchProgress) {
                bar.setProgress(0);
            } else {
                mDragging = true;
                show(1000);
                mHandler.removeMessages(SHOW_PROGRESS);
                if (mInstantSeeking)
                    mAM.setStreamMute(AudioManager.STREAM_MUSIC, false);
                // The spinner stays up until the Timer started in onStopTrackingTouch fires.
                showWaitingView();
            }
        }

        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
            if (mDisabeTouchProgress) {
                bar.setProgress(0);
            } else if (fromuser) {
                // Shows the target time while dragging. For example, duration 600000 and progress
                // 500 give 300000. Programmatic changes are ignored because fromuser is false.
                long newposition = (mDuration * progress) / 1000;
                String time = StringUtils.generateTime(newposition);
                if (mCurrentTime != null)
                    mCurrentTime.setText(time);
            }
        }

        public void onStopTrackingTouch(SeekBar bar) {
            if (mDisabeTouchProgress) {
                bar.setProgress(0);
            } else {
                // Seeks to the per-mille of the last known duration. The spinner is hidden two
                // seconds later whether or not the seek has finished.
                mPlayer.seekTo((mDuration * bar.getProgress()) / 1000);
                mDragging = false;
                TimerTask startTask = new TimerTask() {

                    @Override
                    public void run() {
                        startHandler.sendEmptyMessage(0);
                    }
                };
                new Timer().schedule(startTask, 2000);
            }
        }
    };

    public void showWaitingView() {
        Log.i(TAG, "开始拖动");
        // waitngBar must exist in the layout, since it is used without a null check.
        waitngBar.setVisibility(View.VISIBLE);
    }

    public void stopShowWaitingView() {
        Log.i(TAG, "拖动结束");
        waitngBar.setVisibility(View.GONE);
    }

    /**
     * Each tick first copies the current stream volume into the slider, so volume changes made
     * elsewhere appear there. With no player, or while dragging, it returns 0 and leaves the bars
     * and times untouched.
     */
    private long setProgress() {
        if (mVolumn != null) {
            mVolumn.setProgress(mAM
                    .getStreamVolume(AudioManager.STREAM_MUSIC));
        }
        long position = 0;
        if (mPlayer == null || mDragging) {
            return position;
        }
        position = mPlayer.getCurrentPosition();
        long duration = mPlayer.getDuration();
        if (mProgress != null) {
            // A duration of 0 or less leaves the bar where it was. Otherwise, for example,
            // position 30000 of 120000 gives 250.
            if (duration > 0) {
                // use long to avoid overflow
                long pos = 1000 * position / duration;
                mProgress.setProgress((int) pos);
            }
            int percent = mPlayer.getBufferPercentage();
            // Buffer percent is scaled to the 0–1000 range. For example, 45% becomes 450.
            mProgress.setSecondaryProgress(percent * 10);
        }

        mDuration = duration;

        if (mEndTime != null)
            mEndTime.setText(StringUtils.generateTime(mDuration));
        if (mCurrentTime != null)
            mCurrentTime.setText(StringUtils.generateTime(position));

        return position;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    @Override
    public boolean onTrackballEvent(MotionEvent ev) {
        // Any trackball motion shows the overlay, and the event is left unconsumed.
        show(sDefaultTimeout);
        return false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handled = true;
        int keyCode = event.getKeyCode();
        // Play/pause keys toggle playback only on an unrepeated ACTION_DOWN, but both down and up
        // re-show the overlay. Back and Menu hide it and are reported as handled.
        if (event.getRepeatCount() == 0
                && (keyCode == KeyEvent.KEYCODE_HEADSETHOOK
                || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
                || keyCode == KeyEvent.KEYCODE_SPACE)) {
            if (event.getAction() == KeyEvent.ACTION_DOWN)
                doPauseResume();
            show(sDefaultTimeout);
            if (mPauseButton != null)
                mPauseButton.requestFocus();
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP) {
            // Stop only pauses and never resumes, so pressing it again does nothing while paused.
            if (mPlayer.isPlaying()) {
                mPlayer.pause();
                updatePausePlay();
            }
        } else if (keyCode != KeyEvent.KEYCODE_BACK
                && keyCode != KeyEvent.KEYCODE_MENU) {
            show(sDefaultTimeout);
            // Any other key keeps the overlay visible and goes to the normal view dispatch, whose
            // result is returned.
            handled = super.dispatchKeyEvent(event);
        } else {
            hide();
        }
        return handled;
    }

    private void updatePausePlay() {
        if (mRoot == null || mPauseButton == null)
            return;

        // While playing it shows the big_controller_paused drawable, otherwise
        // big_controller_play. mPlayer must be set here.
        if (mPlayer.isPlaying())
            mPauseButton
                    .setImageResource(R.drawable.big_controller_paused);
        else
            mPauseButton.setImageResource(R.drawable.big_controller_play);
    }

    @Override
    public boolean getUserPauseFlag() {
        return isUserClickedPause;
    }

    private void doPauseResume() {
        // Records the user's choice, so OnSeekComplete will not restart a video the user paused.
        if (mPlayer.isPlaying()) {
            mPlayer.pause();
            isUserClickedPause = true;
        } else {
            mPlayer.start();
            isUserClickedPause = false;
        }
        updatePausePlay();
    }

    @Override
    public void OnSeekComplete() {
        if (!isUserClickedPause) {
            // Removes any pending tick first so only one progress loop runs. Playback resumes only
            // if the user had not paused it.
            mHandler.removeMessages(SHOW_PROGRESS);
            mAM.setStreamMute(AudioManager.STREAM_MUSIC, false);
            mPlayer.start();
            mHandler.sendEmptyMessageDelayed(SHOW_PROGRESS, 1000);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Enables or disables the pause button and seek bar, then re-checks canPause so the pause
        // button cannot be enabled for a player that cannot pause.
        if (mPauseButton != null) {
            mPauseButton.setEnabled(enabled);
        }
        if (mProgress != null) {
            mProgress.setEnabled(enabled);
        }
        disableUnsupportedButtons();
        super.setEnabled(enabled);
    }

    @Override
    public void netError() {
        // Points the pause, program-list, share, comment and collection buttons at the toast-only
        // listener and locks the seek bar. The size, previous, next and volume controls keep
        // working.
        mPauseButton.setOnClickListener(netErrorListener);
        porgramList.setOnClickListener(netErrorListener);
        share.setOnClickListener(netErrorListener);
        remark.setOnClickListener(netErrorListener);
        collection.setOnClickListener(netErrorListener);
        mProgress.setEnabled(false);
    }

    @Override
    public void netNormal() {
        // Restores the listeners removed by netError. Share is rebuilt from the id and name
        // instead of the data object used in initControllerView.
        mPauseButton.setOnClickListener(mPauseListener);
        porgramList.setOnClickListener(mProgramListListener);
        remark.setOnClickListener(netRemarkListener);
        share.setOnClickListener(new ShareButtonOnClickListener((Activity) mContext, mProgramType, mProgramId, mProgramName));

        // Uses the same branch as initControllerView, so the matching data object must be set for
        // the type.
        if ("liveVideo".equals(mProgramType)) {
            collection.setOnClickListener(new CollectionButtonOnClickListener(
                    (Activity) mContext, mCustomerCollectionId, mProgramId,
                    mProgramType, collection, "broadcast",
                    currentLiveVideo.getProgramName(), "noChannel",
                    currentLiveVideo.getFlagImg()));
        } else {
            collection.setOnClickListener(new CollectionButtonOnClickListener(
                    (Activity) mContext, mCustomerCollectionId, mProgramId,
                    mProgramType, collection, "broadcast",
                    currentVideo.getVideoName(), currentVideo.getProgramName(),
                    currentVideo.getVideoImg()));
        }
        mProgress.setEnabled(true);
    }

    private void showInfo(String text, int duration) {
        // Shows the text and replaces any pending fade. For example, two calls 500 ms apart with
        // 1000 ms each hide the text 1000 ms after the second call.
        mInfo.setVisibility(View.VISIBLE);
        mInfo.setText(text);
        mHandler.removeMessages(FADE_OUT_INFO);
        mHandler.sendEmptyMessageDelayed(FADE_OUT_INFO, duration);
    }

    private void showInfo(int textid, int duration) {
        mInfo.setVisibility(View.VISIBLE);
        mInfo.setText(textid);
        mHandler.removeMessages(FADE_OUT_INFO);
        mHandler.sendEmptyMessageDelayed(FADE_OUT_INFO, duration);
    }

    private void fadeOutInfo() {
        // The fade animation starts only if the text is visible, and the view is set to GONE right
        // away in either case.
        if (mInfo.getVisibility() == View.VISIBLE) {
            mInfo.startAnimation(AnimationUtils.loadAnimation(mContext,
                    android.R.anim.fade_out));
        }
        mInfo.setVisibility(View.GONE);
    }

    public void clearProgramList() {
        // Dismisses only the most recently opened program-list popup, if any.
        if (programListWindow != null) {
            programListWindow.dismiss();
        }
    }

    private final OnClickListener mSizeListener = new OnClickListener() {

        @Override
        public void onClick(View view) {
            // The player cycles to its next size mode first, and the mode it then reports picks
            // the label shown for one second.
            vlcPlayer.changeSize();

            // size modes as reported by the player
            switch (vlcPlayer.getmCurrentSize()) {
                case 0:
                    showInfo(R.string.surface_best_fit, 1000);
                    break;
                case 1:
                    showInfo("16:9", 1000);
                    break;
                case 2:
                    showInfo(R.string.surface_fit_horizontal, 1000);
                    break;
                case 3:
                    showInfo(R.string.surface_fit_vertical, 1000);
                    break;
                case 4:
                    showInfo(R.string.surface_fill, 1000);
                    break;
                // Any other mode shows no label.
                default:
                    break;
            }

        }
    };
}
