/*
 * Builds a video-ad landing page: a 16:9 player frame stacked above a web view container, both
 * inside a NestedScrollView. A navigation bar sits over it and fades in as the page scrolls, and
 * for ads whose material has interaction type 2 a download bar is pinned to the bottom. The player
 * is either a third-party proxy view taken from VideoManager's pool or, when none is free or there
 * is no ad object, the built-in MPlayerView, and most playback calls go to whichever one was
 * created. load reads activity_ref, so _PassSelf has to come first for the entry seek and the
 * media controller to be set up. Attach, detach, visibility and screen events start or stop
 * playback, and the isFinishReported flag keeps the playback-finish report to one per page across
 * both player types.
 */
package cn.privenex.sdk.browser.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.NestedScrollView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.privenex.bridge.view.AbsTrdPlayerProxyView;
import cn.privenex.sdk.bean.response.AdsObject;
import cn.privenex.sdk.browser.listener.WebViewEventListener;
import cn.privenex.sdk.common.CoreConstant;
import cn.privenex.sdk.common.eventbus.EventBus;
import cn.privenex.sdk.common.imageloader.ImageLoaderHelper;
import cn.privenex.sdk.common.ui.ExImageView;
import cn.privenex.sdk.constants.FeatureExperimentCode;
import cn.privenex.sdk.download.DownloadFileUtils;
import cn.privenex.sdk.download.DownloadMan;
import cn.privenex.sdk.download.ExDownloadProgressListener;
import cn.privenex.sdk.exception.NoSuchMaterialException;
import cn.privenex.sdk.player.MPlayerView;
import cn.privenex.sdk.player.TrdPlayerViewClient;
import cn.privenex.sdk.player.endview.VideoEndView;
import cn.privenex.sdk.proxy.ComponentsProxy;
import cn.privenex.sdk.report.bugman.BugMan;
import cn.privenex.sdk.ui.download.dialog.DownloadDialog;
import cn.privenex.sdk.ui.json2view.eventlistener.ScreenListener;
import cn.privenex.sdk.ui.json2view.view.utils.VideoManager;
import cn.privenex.sdk.ui.json2view.view.utils.VideoTraceReportHelper;
import cn.privenex.sdk.ui.json2view.view.view.overrideview.DownloadBar2;
import cn.privenex.sdk.utils.Diagnostic;
import cn.privenex.sdk.utils.FactoryUtils;
import cn.privenex.sdk.utils.LogMan;
import cn.privenex.sdk.utils.NetUtils;
import cn.privenex.sdk.utils.PhoneBrandCheckerUtils;
import cn.privenex.sdk.utils.PixelUtils;
import cn.privenex.sdk.utils.RunnableFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class MediaCh4omeLite extends LinearLayout implements Ch4omeFwBase, Observer {
	public static final String BLANK_PAGE_URL = "about:blank";
	protected WebViewContainer mWebviewContainer;
	private Activity activity_ref;
	protected IWebviewProxy sink_webview;
	/**
	 * Entry position taken from the launching intent's "cur_pos" extra in load; -1 means none was
	 * passed, so internalInit skips the initial seek.
	 */
	private int mBannerPlayedTime = -1;
    protected AbsTrdPlayerProxyView mTrdPlayerView = null;
    protected TrdPlayerViewClient mTrdPlayerViewClient = null;
	protected final AdsObject mAdsObject;
	private boolean downloadFlag = false;
	protected NaviBar mNavigationBar;
	/**
	 * Shared by the built-in player's duration callback and the third-party completion callback,
	 * so only the first finish event on this page sends a report.
	 */
	private boolean isFinishReported = false;
	//	Trd flags
	private boolean renderStart = false;
	/**
	 * Seek target held back until the third-party player reports rendering start; -1 means nothing
	 * is pending. For example, seekTo(12000) before rendering stores 12000 here, and
	 * onMediaRenderingStart later applies it and resets this to -1.
	 */
	private int renderStartSeekTo = -1;
	/**
	 * Tracks whether the third-party player was last told to request or release audio focus; the
	 * once-a-second ticker started in onMediaRenderingStart re-requests focus while this is false
	 * and the video plays.
	 */
	private boolean hasFocus = true;
	ExImageView previewImage = null;
    private VideoEndView mEndView;
    protected MPlayerView videoplayer;
    protected MediaController vcontroller;
	private static String default_webview_uri = "about:blank";
	/**
	 * Static, so every construction overwrites the screen size for all instances; zero until the
	 * first MPCLInit runs.
	 */
	private static int SCR_WIDTH = 0, SCR_HEIGHT = 0;
	ScreenListener screenListener;
	/**
	 * Web view callbacks: only the title, finish-request and download-progress events act; the
	 * rest are left empty.
	 */
	private WebViewEventListener mListener = new WebViewEventListener() {
		@Override
		public void onLoadBegin(String orig_url) {
		}

		@Override
		public void onLoadFinish(String current_url, String orig_url) {
		}

		@Override
		public void onLoadFail() {
		}

		@Override
		public void onProgressChanged(int newProgress) {
		}

		@Override
		public void onTitleAvailable(String title) {
			if (mNavigationBar != null) {
				mNavigationBar.setNaviBarTitle(title);
			}
		}

		@Override
		public void onCh4omeRequestFinish() {
			// Stops the video first so onVideoEnd can read and report the position before the
			// activity goes away; failures are reported rather than thrown.
			try {
				onVideoEnd();
				if (activity_ref != null) {
					activity_ref.finish();
				}
			} catch (Exception e) {
				BugMan.asyncReportException(MediaCh4omeLite.this, "exp_MediaCh4omeLite_onCh4omeRequestFinish",
						String.valueOf(e.getMessage()), e);
				e.printStackTrace();
			}
		}

		@Override
		public void onDownloadFileProgress(Bundle bundle) {
			//	Show the download hint only once
			if (!downloadFlag) {
				// The flag is never reset, so the toast appears for the first progress event only,
				// however many downloads follow.
				downloadFlag = true;
				// Posting to the main looper lets the toast be shown even when the progress
				// callback runs on another thread.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(MediaCh4omeLite.this.getContext(), "\u5f00\u59cb\u4e0b\u8f7d", Toast.LENGTH_SHORT).show();
					}
				});
			}
		}

		@Override
		public void onDownloadFileFinish(Bundle bundle) {
		}

		@Override
		public void onDownloadFileFailed(Bundle bundle) {
		}

		@Override
		public void onDownloadFileStart(Bundle bundle) {
		}
	};

	public MediaCh4omeLite(Context context, AdsObject obj) {
		super(context);
		mAdsObject = obj;
		MPCLInit();
	}

	/**
	 * Builds the web view container sized to the screen height left under a 16:9 video; any
	 * exception is reported and swallowed, so construction always completes but later fields may
	 * stay null.
	 */
	private void MPCLInit() {
		try {
            screenListener = new ScreenListener(getContext());
			SCR_HEIGHT = getResources().getDisplayMetrics().heightPixels;
			SCR_WIDTH = getResources().getDisplayMetrics().widthPixels;
			this.setOrientation(LinearLayout.VERTICAL);
			this.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			// Height is width times 9/16, truncated: a 1080 px wide screen gives 9720 / 16f =
			// 607.5, cast to 607.
			final int vwidth = SCR_WIDTH, vheight = (int) (vwidth * 9 / (16f));

			mWebviewContainer = new WebViewContainer(getContext(), mAdsObject);
			mWebviewContainer.setInciteDialogLocY(PixelUtils.dp2px(getContext(), 120));
			// The web view gets the rest of the screen height, e.g. 1920 - 607 = 1313 px on a
			// 1080x1920 display.
			mWebviewContainer.addWebView(SCR_HEIGHT - vheight, mListener);
			mWebviewContainer.addBaseUIWidget();

			mWebviewContainer.addDownloadWidget(1);
			sink_webview = mWebviewContainer.getWebView();
		} catch (Exception e) {
			e.printStackTrace();
            BugMan.asyncReportException(this, "exp_MediaCh4omeLite_MPCLInit", e.getMessage(), e);
		}
	}

	@Override
	public void _PassSelf(Activity ref) {
		// Stores the host activity; load, internalInit and the back handlers all read it, so it
		// must be set before load for the entry seek and media controller to exist.
		this.activity_ref = ref;
	}

	@Override
	public void load(Bundle bundle) {
		// A null bundle leaves the page without a player or a loaded URL.
		if (bundle == null) {
			LogMan.e("MediaCh4omeLite", "MediaCh4omeLite did not apply null at load()!");
			return;
		}

		String video_url = bundle.getString("video_url");
		// play_time is in seconds; it is multiplied by 1000 before seeking at the end of this
		// method.
		long playTime = bundle.getLong("play_time", 0);
		String weburl = bundle.getString("weburl");

        // Must run before init below, because internalInit reads mBannerPlayedTime to perform the
        // entry seek on the built-in player.
        if (activity_ref != null) {
            Intent prevIntent = activity_ref.getIntent();
            if (prevIntent != null) {
                mBannerPlayedTime = prevIntent.getIntExtra("cur_pos", -1);
                sink_webview.Ch4omeLiteAsyncReport("REPORT_VLP_ENTER_SEEK", String.valueOf(mBannerPlayedTime));
            }
        }

        // Same 16:9 height as in MPCLInit, used for the video frame so the web view container fits
        // underneath.
        int vwidth = SCR_WIDTH, vheight = (int) (vwidth * 9 / (16f));
        FrameLayout vpframe = null;
        // Without a video URL no frame, player or end view is created and only the web view is
        // shown.
        if (video_url != null) {
            vpframe = new FrameLayout(getContext());
            init(mAdsObject, video_url, vpframe, false);
            ViewGroup.LayoutParams vppar = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, vheight);
            vpframe.setLayoutParams(vppar);
            // Added after init, so the end view sits on top of the player and preview image inside
            // the FrameLayout.
            addEndView(vpframe);
            // 播放时间
            mAdsObject.setTime(System.currentTimeMillis());
            mAdsObject.setInLandPage(true);
            mAdsObject.setPlayType(CoreConstant.PLOAD_PLAY_TYPE);
        } else {
            LogMan.e("MediaCh4omeLite", "error: You didn't pass me a valid video URI! Ignore it");
        }

		// A null URL and an explicit blank-page URL both load the default URI.
		if (weburl == null) {
			sink_webview.loadWebUrl(default_webview_uri);
		} else {
			if (BLANK_PAGE_URL.equals(weburl))
				sink_webview.loadWebUrl(default_webview_uri);
			else
				sink_webview.loadWebUrl(weburl);
		}

        //	Add the video frame above the web view
        if (vpframe != null) this.addView(vpframe);
		// Order of addView sets vertical order: the video frame first, then the web view container
		// below it. After startVideo, a play_time earlier than the material's duration is applied
		// as a seek only when the VIDEO_CONTINUE_PLAY experiment is on, e.g. 12 s becomes
		// seekTo(12000).
		this.addView(mWebviewContainer);
        this.startVideo();

        //	Seek to position @playTime
        if (mAdsObject != null && playTime < mAdsObject.native_material.duration && mAdsObject.hasExpFeature(FeatureExperimentCode.VIDEO_CONTINUE_PLAY))
            this.seekTo((int) (playTime * 1000));
	}

	/**
	 * Creates the preview image once and reuses it on later calls; it covers the whole frame and
	 * is added after the player, so it hides the video until playback starts.
	 */
	private void initPreview(ViewGroup container) {
        if (previewImage == null) {
            previewImage = new ExImageView(getContext());
            ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            previewImage.setLayoutParams(params);
            container.addView(previewImage);
        }
        //显示预览图
        ImageLoaderHelper.with().
				url(mAdsObject.getLogoUrl()).
				into(previewImage);

        // The splash callbacks hide the preview when playback starts and show it again when
        // playback finishes.
        videoplayer.setSplashImage(new MPlayerView.SplashImageCallback() {
            @Override
            public void onStart() {
                if (previewImage != null) {
                    previewImage.setVisibility(GONE);
                }
            }

            @Override
            public void onPause() {
            }

            @Override
            public void onResume() {
            }

            @Override
            public void onStop() {
            }

            @Override
            public void onFinish() {
                if (previewImage != null) {
                    previewImage.setVisibility(VISIBLE);
                }
            }
            
        });

    }

    //记录视频播放暂停时间
    private void addPauseTime(long currentPosition) {
        // Pause time is keyed by the native material's URL; a missing material is only printed,
        // not rethrown.
        if (mAdsObject != null) {
            try {
                VideoManager.getInstance().addPauseTime(mAdsObject.getNativeMaterial().url, currentPosition);
            } catch (NoSuchMaterialException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Built-in player seeks immediately; the third-party player only accepts a seek after
     * rendering has started, so earlier targets are parked in renderStartSeekTo.
     */
    private void seekTo(int msec) {
        if (videoplayer != null)
            videoplayer.seekTo(msec);
        else if (mTrdPlayerView != null) {
            if (renderStart)
                mTrdPlayerView.seekTo(msec);
            else
                renderStartSeekTo = msec;

        }
    }

	/**
	 * Starts whichever player exists, built-in first, and always stamps the call start time, so
	 * mAdsObject must not be null here.
	 */
	private void startVideo() {
        if (videoplayer != null)
        	videoplayer.start();
        else if (mTrdPlayerView != null) {
            startTrdPlayerViewPlayback(mTrdPlayerView);
        }
		mAdsObject.setCallStartTime(System.currentTimeMillis());
	}

    /**
     * Pauses every other pooled player before starting this one, then asks for audio focus through
     * requestAudioFocus.
     */
    private void startTrdPlayerViewPlayback(AbsTrdPlayerProxyView trdPlayerView) {
        if (trdPlayerView != null) {
            VideoManager.getInstance().pauseOthersPlayers(trdPlayerView);
            trdPlayerView.startPlayback();
            requestAudioFocus();
        }
    }

    /**
     * 打包title与webview
     **/
    @Override
    public ViewGroup getViewGroup() {
        // Wraps this view in a scroll view under a navigation bar and, for interaction type 2,
        // adds a bottom download bar; mNavigationBar must be created here before initScrollView,
        // whose listeners use it.
        RelativeLayout layout = new RelativeLayout(this.getContext());
        // Fixed view ids let the scroll view be laid out above the download bar container through
        // RelativeLayout rules.
        int bottomBarId = 8201, bottomBarContainerId = 8202;
        mNavigationBar = NaviBar.create(getContext(), 0);
        mNavigationBar.setOnBackPressListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //退出当前activity界面
                if (activity_ref != null) {
                    if (sink_webview == null) {
                        activity_ref.finish();
                    } else {
                        // The web view gets the back press first; only when it did not go back
                        // does the activity handle it.
                        boolean walked = keyDownEventCallBack();
                        if (!walked) {
                            activity_ref.onBackPressed();//如果浏览器没有执行回退操作就交给activity处理返回
                        }
                    }
                }
            }
        });
        mNavigationBar.setOnForceClosePressListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops and reports the video before finishing the hosting activity, if the
                // context is one.
                onVideoEnd();
                Context context = getContext();
                if (context instanceof Activity)
                    ((Activity) context).finish();
            }
        });
        mNavigationBar.setBackgroundColor(0xFFFFFFFF);
        // Starts fully transparent; the scroll listener and the touch listener raise the alpha
        // later.
        mNavigationBar.setAlpha(0.0f);
        mNavigationBar.setOnNaviGoToListener(new NaviBar.OnNaviGoToListener() {
            @Override
            public void onNaviGoto(NaviBar which, String url) {
            }

            @Override
            public Map<String, String> onEasterEggTriggered(NaviBar which) {
                // Returns an empty map when there is no ad object, otherwise the diagnostic data
                // built from it.
                if (mAdsObject == null) {
                    return new HashMap<>();
                }
                return Diagnostic.getInstance(getContext()).createDebugData(mAdsObject);
            }

        });

        // Must come before the download bar is built so the scroll view is the first child and the
        // bar container is added later.
        initScrollView(layout, bottomBarContainerId);

        final Context context = getContext();
        final AdsObject adsObject = mAdsObject;
        try {
            // Only interaction type 2 gets a download bar; getNativeMaterial can throw, which is
            // caught at the end and leaves the layout without a bar.
            if (adsObject.getNativeMaterial().getInteractionType() == 2) {

                //	新样式下载条
                final DownloadBar2 downloadBar = new DownloadBar2(context);
                downloadBar.setControlAndTextColor("#FFFFFF", false);
                downloadBar.setId(bottomBarId);
                downloadBar.setAdsObject(adsObject);
                downloadBar.setPageType("detail_bottom");
                downloadBar.setStyle("video_end");

                downloadBar.setTextSize(16);
                int bHeight = PixelUtils.dp2px(context, 40);
                RelativeLayout.LayoutParams dbParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, bHeight);
                downloadBar.setLayoutParams(dbParams);
                // downLoadInit runs after the ad object, page type and style are set on the bar.
                downloadBar.downLoadInit();

                RelativeLayout downloadbarContainer = new RelativeLayout(context);

                downloadbarContainer.addView(downloadBar, dbParams);
                int paddingSize = PixelUtils.dp2px(context, 12);
                downloadbarContainer.setBackgroundColor(0xFFFFFFFF);
                downloadbarContainer.setId(bottomBarContainerId);
                downloadbarContainer.setPadding(paddingSize, paddingSize, paddingSize, paddingSize);

                //	Params for the download bar container
                RelativeLayout.LayoutParams dbContainerParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                dbContainerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layout.addView(downloadbarContainer, dbContainerParams);

                if (mAdsObject != null) {
                	// An existing progress listener for this download manager is kept; only when
                	// none exists is a new one bound to this bar.
                	DownloadMan dman = adsObject.initDman(getContext(), adsObject.getNativeMaterial().c_url);
					ExDownloadProgressListener existListener = mAdsObject.findExistListener(context, dman);
					if (existListener == null) {
						ExDownloadProgressListener listener = new ExDownloadProgressListener(adsObject, downloadBar, new DownloadDialog.MLastDownloadByteChangeListener(downloadBar));
						dman.setDownloadProgressListener(listener);
					}
				}
				Map<String, String> h = new HashMap<>();
                h.put("op1", "REPORT_VIDEO_DETAIL_BOTTOM_SHOW");
                VideoTraceReportHelper.reportEvent(context, adsObject, h);
                if (downloadBar.getDownloadTrigger() != null) {
                    // The idle handler waits until the main queue is idle, then starts the
                    // download unless one is already running for this ad.
                    Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
                        @Override
                        public boolean queueIdle() {
                            if (!DownloadFileUtils.isDownloadRunning(mAdsObject)) {
                                mAdsObject.doStartDownload(getContext().getApplicationContext(), downloadBar);
                            }
                            // Returning false removes the idle handler after its first run, so the
                            // auto-start happens at most once.
                            return false;
                        }
                    });
                }
            }
        } catch (Exception e) {
            // Any failure while building the bar is only printed, and the layout is still
            // returned.
            e.printStackTrace();
        }
        return layout;
    }

    /**
     * Puts this view inside a NestedScrollView placed above the container with the given id and
     * adds the navigation bar over it; this view must not already have a parent, or addView will
     * throw.
     */
    public void initScrollView(ViewGroup content, int containerId) {
        int nsvId = 8200;
        RelativeLayout.LayoutParams barParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        NestedScrollView scrollView = new NestedScrollView(getContext());
        FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        // On Oppo devices running API 22 to 24 the web view container's hardware layer is turned
        // off after this.
        scrollView.addView(this, params1);
        if (PhoneBrandCheckerUtils.isOppo()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1
                    && Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
                // 在这些系统版本的Oppo手机上关闭webview容器的硬件层
                mWebviewContainer.setLayerType(View.LAYER_TYPE_NONE, null);
            }
        }
        scrollView.setId(nsvId);
        // fillViewport stretches this view to at least the scroll view's height when its content
        // is shorter.
        scrollView.setFillViewport(true);
        scrollView.setBackgroundColor(0xFFFFFFFF);
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // The bar's alpha grows linearly with scroll offset: 135 px gives 0.5 and it
                // reaches 1 at 270 px.
                mNavigationBar.setAlpha(scrollY / 270f);
                if (vcontroller != null) {
                    // The media controller is hidden as soon as the page scrolls away from the top
                    // and shown again when it returns to 0.
                    if (vcontroller.isShowing() && scrollY > 0) {
                        vcontroller.hide();
                    } else if (scrollY == 0 && !vcontroller.isShowing()){
                        vcontroller.show();
                    }
                }

            }
        });
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        // Keeps the scroll view above the bottom bar container instead of underneath it.
        params2.addRule(RelativeLayout.ABOVE, containerId);
        content.addView(scrollView, params2);
        // Added after the scroll view, so the navigation bar is drawn on top of the content.
        content.addView(mNavigationBar, barParams);
        // When the web view container fits within the scroll view, the scroll view has nothing to
        // scroll, so this listener shows or hides the navigation bar from the drag direction
        // instead.
        mWebviewContainer.setOnTouchListener(new View.OnTouchListener() {
            private int mDownY, mDis, mScrollY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mWebviewContainer.getHeight() <= scrollView.getHeight()) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        // On release the last drag distance is added to mScrollY, clamped at 0.
                        mScrollY += mDis;
                        if (mScrollY < 0) {
                            mScrollY = 0;
                        }
                    } else {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            mDis = 0;
                            mDownY = (int) event.getY();
                        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                            int curY = (int) event.getY();
                            // Positive means the finger moved up: down at y 500 and moved to 480
                            // gives 20.
                            mDis = mDownY - curY;
                            // Moves of 10 px or less in either direction leave the bar unchanged.
                            if (Math.abs(mDis) > 10) {
                                //判断方向
                                if (mDis > 0) {
                                    //向上滑动
                                    if (mNavigationBar.getAlpha() == 0f) {
                                        //显示动画
                                        mNavigationBar.setAlpha(1f);
                                        // The bar is made opaque but moved up by its own height,
                                        // then slides down to 0 over 500 ms; this only fires when
                                        // alpha is exactly 0, not at a fractional value set by
                                        // scrolling.
                                        mNavigationBar.setTranslationY(-mNavigationBar.getHeight());
                                        ObjectAnimator oa = ObjectAnimator.ofFloat(mNavigationBar, "translationY", mNavigationBar.getTranslationY(), 0f);
                                        oa.setDuration(500);
                                        oa.start();
                                    }
                                } else {
                                    //向下滑动
                                    if (mNavigationBar.getAlpha() == 1f) {
                                        // Slides the bar up out of view over 500 ms and sets alpha
                                        // to 0 only when the animation ends, so an upward drag can
                                        // show it again afterwards.
                                        ObjectAnimator oa = ObjectAnimator.ofFloat(mNavigationBar, "translationY", mNavigationBar.getTranslationY(), -mNavigationBar.getHeight());
                                        oa.setDuration(500);
                                        oa.addListener(new AnimatorListenerAdapter() {
                                            @Override
                                            public void onAnimationEnd(Animator animation) {
                                                mNavigationBar.setAlpha(0f);
                                            }
                                        });
                                        oa.start();
                                    }
                                }
                            }
                        }
                        // Stops the scroll view and its ancestors from intercepting the rest of
                        // this gesture.
                        scrollView.requestDisallowInterceptTouchEvent(true);
                    }
                }
                // Returning false lets the web view container still handle the touch itself.
                return false;
            }
        });
    }

	@Override
	public boolean keyDownEventCallBack() {
		// Returns true only when the web view consumed the back press; otherwise any player is
		// stopped and reported before the caller handles the back.
		boolean ret = false;
		try {
			if (sink_webview != null) ret = sink_webview.keyDownEventCallBack(); //WebView优先消费
			// A failure resets the result to false, so the caller still handles the back press.
			if ((mTrdPlayerView != null || videoplayer != null) && !ret) onVideoEnd();
		} catch (Exception e) {
			e.printStackTrace();
            BugMan.asyncReportException(this, "exp_MediaCh4omeLite_keyDownEventCallBack", e.getMessage(), e);
			ret = false;
		}
		return ret; //如果WebView消费了这次backPress事件，你需要用一些手段通知外界（例如返回一个状态），下游已处理
	}

    @Override
    public boolean keyDownEventCallBack(KeyEvent kv) {
        // Any key other than back is ignored and reported as not consumed.
        if (kv.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return keyDownEventCallBack();
        } else return false;
    }

	/**
	 * 停止播放并上报当前播放进度
	 */
	private void onVideoEnd() {
		// Nothing is stopped or reported when there is no web view proxy. The position is read
		// before stopping, since stopping would lose it; the third-party player is also recycled
		// and returned to VideoManager.
		if (sink_webview != null) {
            long current_duration = -1;
            if (mTrdPlayerView != null) {
                current_duration = mTrdPlayerView.getCurrentPosition();
                mTrdPlayerView.stopPlayback();
                abandonAudioFocus();
                mTrdPlayerView.recycle();
                VideoManager.getInstance().removeTrdPlayerView(mTrdPlayerView, true);
            } else if (videoplayer != null) {
                current_duration = videoplayer.getCurrentPosition();
                videoplayer.stopPlayback();
            }
            //	Report the current duration
            if (current_duration > 0) {
                // Positions of 0 or below, such as a video that never started, are not reported.
                sink_webview.Ch4omeLiteAsyncReport("REPORT_VLP_EXIT_SEEK", String.valueOf(current_duration));
                // With VIDEO_CONTINUE_PLAY on, the exit position is also stored as a pause time
                // for this material's URL.
                if (mAdsObject != null && mAdsObject.hasExpFeature(FeatureExperimentCode.VIDEO_CONTINUE_PLAY)) {
                    //	记录暂停时间
                    addPauseTime(current_duration);
                }
            }
		}
	}


	@Override
	protected void onDetachedFromWindow() { //	在Activity销毁时候，自动清竞
		// Undoes onAttachedToWindow: the screen listener and EventBus registration are released,
		// then the built-in player is detached from its controller, listener and background.
		super.onDetachedFromWindow();
        if (screenListener != null)
            screenListener.unregisterListener();
		try {
            EventBus.get().unRegister(this);
            if (videoplayer != null) {
				ViewCompat.setBackground(videoplayer, null);
				videoplayer.setMediaController(null);
                videoplayer.removeMPlayerViewEventListener();
                ViewGroup parent = (ViewGroup) videoplayer.getParent();
                // removeAllViews clears the whole video frame, including the end view and preview
                // image, not only the player.
                if (parent != null) parent.removeAllViews();
			}
		} catch (Exception e) { //此过程不能抛出异常来终止应用执行
			e.printStackTrace();
            BugMan.asyncReportException(this, "exp_MediaCh4omeLite_onDetachedFromWindow", e.getMessage(), e);
        }
	}

	@Override
	public IWebviewProxy getWebViewObject() {
		return sink_webview;
	}

	/**
	 * Routes the path to the built-in player if present, otherwise to the third-party one; with
	 * neither it does nothing.
	 */
	public void setVideoPath(String path) {
        if (videoplayer != null)
            videoplayer.setVideoPath(path);
        else if (mTrdPlayerView != null)
            mTrdPlayerView.setVideoPath(path);
	}

    //region Set others

    private void init(AdsObject adsObject, String url, FrameLayout parent, boolean showDownLoad) {
        // The third-party player is tried first when there is an ad object; the built-in player is
        // used if that returns false.
        if(adsObject==null || !thirdPartyInit(parent, url, showDownLoad)) {
            internalInit(parent, url, showDownLoad);
        }
    }

    //mediaplayer init
    private void internalInit(FrameLayout parent, String playUrl, boolean showDownLoad) {
        Context applicationContext = getContext().getApplicationContext();
        // Built on the application context, while the MediaController needs the activity and is
        // created only when activity_ref is set.
        videoplayer = new MPlayerView(applicationContext, mAdsObject);
        if (activity_ref != null) {
            vcontroller = new MediaController(activity_ref);
            vcontroller.setAnchorView(videoplayer);

            videoplayer.setMediaController(vcontroller);
        }
        videoplayer.setVideoPath(Uri.parse(playUrl).toString());
        // The entry seek from the launching intent is applied before the player is added to the
        // frame.
        if (mBannerPlayedTime != -1) {
            LogMan.i("MediaCh4omeLite", "Performing seekTo -> " + mBannerPlayedTime);
            videoplayer.seekTo(mBannerPlayedTime);
        }
        addPlayerView(parent, videoplayer);
        setMPlayerViewEventListener(videoplayer, showDownLoad);
        // The preview image is set up only on this built-in path, so third-party playback has no
        // preview.
        if (videoplayer != null) {
            initPreview(parent);
        }
    }

    private void setMPlayerViewEventListener(MPlayerView videoplayer, boolean showDownLoad) {
        videoplayer.setMPlayerViewEventListener(new MPlayerView.MPlayerViewEventListener() {
            @Override
            public void onDurationElapsed(MPlayerView which) {
                // Reports BROWSER_PLAYBACK_FINISH once per page and shows the end view, but only
                // while a web view proxy exists.
                if (sink_webview != null) {
                	AdsObject adsObject = mAdsObject;
                    if (adsObject != null && !isFinishReported) {
						NetUtils.AsyncRcvReport(getContext(), adsObject,
								new FactoryUtils.MapFactory().
										append("t", "lpload").
										append("op1", "BROWSER_PLAYBACK_FINISH").getMap());
                        isFinishReported = true;
                    }
                    mEndView.show();
                }
            }
            @Override
            public void onVideoStalled(MPlayerView mPlayerView) {

            }
            @Override
            public void onVideoBeginPlaying(MPlayerView mPlayerView) {
                // Hides the end view again when playback begins, for example after a replay.
                if (mEndView != null && mEndView.getVisibility() == VISIBLE) {
                    mEndView.setVisibility(INVISIBLE);
                }
            }
        });
    }

    private void addEndView(FrameLayout parent) {
        // The end view starts invisible and covers the whole video frame when shown.
        mEndView = new VideoEndView(getContext(), mAdsObject, "LandPage");
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mEndView.setLayoutParams(params);
        mEndView.setVisibility(INVISIBLE);
        mEndView.setReplayListener(new VideoEndView.ReplayClickListener() {
            @Override
            public void replay() {
                if (videoplayer != null) {

                    // Replay restarts the built-in player through reanimate or the third-party
                    // player through startTrdPlayerViewPlayback, then hides the end view.
                    videoplayer.reanimate(1);
                } else if (mTrdPlayerView != null) {
                    startTrdPlayerViewPlayback(mTrdPlayerView);
                }
                mEndView.setVisibility(INVISIBLE);
            }
        });
        parent.addView(mEndView);
    }

    //Third party player init
    private boolean thirdPartyInit(FrameLayout parent, String url, boolean showDownLoad) {
        // Returns false when the pool has no available player, so init falls back to the built-in
        // player.
        mTrdPlayerView = VideoManager.getInstance().getAvailablePlayerFromList(getContext(), true);
        if (mTrdPlayerView == null) {
            return false;
        }
        try {
            // Failures while passing the ad slot and search ids to the player are printed and
            // ignored, and setup continues.
            TrdPlayerViewClient.TrdPlayerViewApiAdapter apiAdapter = new TrdPlayerViewClient.TrdPlayerViewApiAdapter(mTrdPlayerView);
            apiAdapter.qkmSetExtraInfoSearchId(mAdsObject.getAdslotId(), mAdsObject.getSearchID());
        } catch (Throwable e) {
            e.printStackTrace();
        }
        mTrdPlayerView.setVideoPath(Uri.parse(url).toString());
        // The player is wrapped in an InterceptView with click override on before being added to
        // the frame.
        InterceptView interceptView = new InterceptView(getContext());
        interceptView.setIsOverrideClick(true);
        interceptView.addView(mTrdPlayerView);
        addPlayerView(parent, interceptView);

        // Hides the third-party player's own progress controls.
        mTrdPlayerView.toggleProgressController(false);

        initTrdPlayerViewClient(mTrdPlayerView, mAdsObject, showDownLoad);

        return true;
    }

    private void addPlayerView(FrameLayout parent, View player) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        player.setLayoutParams(params);
        // The frame is black so any area not covered by the centered player shows as black.
        parent.setBackgroundColor(Color.BLACK);
        parent.setForegroundGravity(Gravity.CENTER);
        parent.addView(player);
    }

    private AbsTrdPlayerProxyView initTrdPlayerView() {
        ComponentsProxy componentsProxy = ComponentsProxy.getInstance();
        if (componentsProxy == null) {
            return null;
        }
        // Creates the player component by name through ComponentsProxy; returns null when the
        // proxy or the component is missing.
        AbsTrdPlayerProxyView trdPlayerView = (AbsTrdPlayerProxyView) componentsProxy.newComponentsInstance("LotAdVideoView", getContext());
        if (trdPlayerView == null) LogMan.e("MediaCh4omeLite.class", "Got component but cannot make trdplayerview constructed!");
        if (trdPlayerView != null) {
            // Sends the QkmSetVerion command with the value shown once the component exists.
            trdPlayerView.evaluateCommand("QkmSetVerion", new Object[]{15});
        }
        return trdPlayerView;
    }

    private void initTrdPlayerViewClient(AbsTrdPlayerProxyView trdPlayerView, AdsObject adsObject, final boolean showDownLoad) {
        // Callbacks from the third-party player: completion, rendering start and visibility
        // changes drive the end view, the pending seek, progress reports and audio focus.
        mTrdPlayerViewClient = new TrdPlayerViewClient(trdPlayerView, adsObject) {

            @Override
            public void onStartsPlayback(AbsTrdPlayerProxyView trdPlayerView, Bundle o) {
                LogMan.i("MediaCh4omeLite", "trdPlayerView onStartsPlayback");
            }

            @Override
            public void onPausePlayback(AbsTrdPlayerProxyView trdPlayerView, Bundle o) {
            }

            @Override
            public void onStopPlayback(AbsTrdPlayerProxyView trdPlayerView, Bundle o) {
                LogMan.i("MediaCh4omeLite", "trdPlayerView onStopPlayback");
                // A stop hides the end view if it is showing.
                if (mEndView != null && mEndView.getVisibility() == VISIBLE) {
                    mEndView.setVisibility(INVISIBLE);
                }
            }

            @Override
            public void onCompletePlayback(final AbsTrdPlayerProxyView trdPlayerView, Bundle o) {
                // Replay with VIDEO_REPLAY_WHEN_FINISH on, or release focus and show the end view
                // otherwise, is posted to this view's queue, while the finish report below is sent
                // right away.
                super.onCompletePlayback(trdPlayerView, o);
                // The completion work is posted to this view's queue. With the
                // VIDEO_REPLAY_WHEN_FINISH experiment on, playback restarts instead of showing the
                // end view.
                Runnable r = new RunnableFactory.SafeRunnable() {
                    @Override
                    public void Run() {
                        if (adsObject != null && adsObject.hasExpFeature(FeatureExperimentCode.VIDEO_REPLAY_WHEN_FINISH)) {
                            startTrdPlayerViewPlayback(trdPlayerView);
                        } else {
                            MediaCh4omeLite.this.abandonAudioFocus();
                            mEndView.show();
                        }
                    }
                };
                MediaCh4omeLite.this.post(r);
                // Sends BANNER_PLAYBACK_FINISH only if no finish report has been sent on this page
                // yet.
                if (adsObject != null && !isFinishReported) {
                    NetUtils.AsyncRcvReport(MediaCh4omeLite.this.getContext(), adsObject, new FactoryUtils.MapFactory().
                            append("t", "lpload").
                            append("op1", "BANNER_PLAYBACK_FINISH").getMap());
                    isFinishReported = true;
                }
            }

            @Override
            public void onErrorPlayback(AbsTrdPlayerProxyView trdPlayerView, String error_msg, Bundle o) {
                super.onErrorPlayback(trdPlayerView, error_msg, o);
                LogMan.i("MediaCh4omeLite", "trdPlayerView onErrorPlayback, errorMsg=" + error_msg + "bundle=" + o);
            }

            @Override
            public void onMediaRenderingStart(final AbsTrdPlayerProxyView trdPlayerView, Bundle o) {
                LogMan.i("MediaCh4omeLite", "trdPlayerView onMediaRenderingStart, bundle=" + o);
                // Once rendering starts, seeks are applied directly, and any seek parked before
                // this point is applied now.
                renderStart = true;
                if (renderStartSeekTo >= 0) {
                    MediaCh4omeLite.this.seekTo(renderStartSeekTo);
                    renderStartSeekTo = -1;
                }
                // The prepare-time report uses the player's header data and is sent on each
                // rendering start.
                Map<String, String> videoPlayerHeader = VideoTraceReportHelper.getTrdVideoPlayerHeader(trdPlayerView);
                VideoTraceReportHelper.reportVideoPrepareTime(MediaCh4omeLite.this.getContext(), adsObject, false, videoPlayerHeader);
                // The posted ticker reports the playback position in whole seconds, e.g. 3500 ms
                // gives 3, and reposts itself every 1000 ms only while the player is playing, so
                // it stops after a pause or stop.
                MediaCh4omeLite.this.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (trdPlayerView == null || adsObject == null)
                                return;
                            int duration = (int) trdPlayerView.getCurrentPosition(); //ms
                            adsObject.onScaleShowedReportURL(duration / 1000);
                            if (trdPlayerView.isPlaying()) {
                                if (!hasFocus)
                                    MediaCh4omeLite.this.requestAudioFocus();
                                MediaCh4omeLite.this.postDelayed(this, 1000);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            BugMan.asyncReportException(this, "exp_MediaCh4omeLite_onMediaRenderingStart", e);
                        }
                    }
                });
            }

            @Override
            public void onMediaRenderingStop(AbsTrdPlayerProxyView trdPlayerView, Bundle o) {
                LogMan.i("MediaCh4omeLite", "trdPlayerView onMediaRenderingStop, bundle=" + o);
            }

            @Override
            public void onPlaybackStepping(AbsTrdPlayerProxyView trdPlayerView, long msec, long total, Bundle o) {
                super.onPlaybackStepping(trdPlayerView, msec, total, o);
                LogMan.i("MediaCh4omeLite", "trdPlayerView onPlaybackStepping, steppingTime=" + msec + ", totalTime=" + total + ", bundle=" + o);
            }

            public void onPlayerVisibilitySwitching(final AbsTrdPlayerProxyView trdPlayerView, final int targetVisibility) {
                LogMan.i("MediaCh4omeLite", "visibility changed to " + targetVisibility + " (via listener)");
                switch (targetVisibility) {
                    case View.INVISIBLE:
                    case View.GONE:
                        // GONE is mapped to INVISIBLE, so the player keeps its space in the
                        // layout; other values are ignored.
                        trdPlayerView.setVisibility(View.INVISIBLE);
                        break;
                    case View.VISIBLE:
                        trdPlayerView.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Acts only on the third-party player: automatic focus handling is turned off first so the
     * explicit request decides focus. Errors are reported, not thrown.
     */
    public void requestAudioFocus() {
        try {
            if (mTrdPlayerView != null) {

                mTrdPlayerView.evaluateCommand("QKM_SET_AUTO_AUDIO_FOCUS", new Object[]{false});
                mTrdPlayerView.evaluateCommand("QKM_REQUEST_AUDIO_FOCUS", new Object[0]);
                hasFocus = true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            BugMan.asyncReportException(this, "exp_MediaCh4omeLite_requestAudioFocus", e);
        }
    }

    /**
     * Releases focus on the third-party player and clears hasFocus, or asks the built-in player to
     * abandon focus when only that exists.
     */
    public void abandonAudioFocus() {
        try {
            if (mTrdPlayerView != null) {
                mTrdPlayerView.evaluateCommand("QKM_SET_AUTO_AUDIO_FOCUS", new Object[]{false});
                mTrdPlayerView.evaluateCommand("QKM_RELEASE_AUDIO_FOCUS", new Object[0]);
                hasFocus = false;
            } else if (videoplayer != null) {
                videoplayer.abandonAudioFocus();
            }
        } catch (Throwable e) {
            e.printStackTrace();
            BugMan.asyncReportException(this, "exp_MediaCh4omeLite_abandonAudioFocus", e);
        }
    }

    //endregion

    //	region CallbacksManagement
    @Override
    public void update(Observable o, Object arg) {
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registers with the EventBus here and unregisters in onDetachedFromWindow, so the
        // registration lasts while attached.
        EventBus.get().register(this);
        if (screenListener != null) {
            screenListener.begin(new ScreenListener.ScreenStateListener() {
                @Override
                public void onScreenOn() {
                }

                @Override
                public void onScreenOff() {
                    // Screen-off and the home key stop playback; onUserPresent restarts it only if
                    // one of the players is visible.
                    killPlayback();
                    LogMan.i("screenListener", "stopPlayback");
                }

                @Override
                public void onUserPresent() {
                    // Operator precedence groups this as (third-party present and visible) or
                    // (built-in present and visible).
                    if (mTrdPlayerView != null && mTrdPlayerView.getVisibility() == VISIBLE
                            || videoplayer != null && videoplayer.getVisibility() == VISIBLE) {
                        startVideo();
                    }
                }

                @Override
                public void onHomePressed() {
                    killPlayback();
                }
            });

        }

    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Any state other than VISIBLE, including INVISIBLE and GONE, stops playback and releases
        // focus.
        if (visibility == VISIBLE) {
            startVideo();
        } else {
            killPlayback();
        }
    }

    private void killPlayback() {
        // Synchronized on this view; each player is stopped only if it is playing, but audio focus
        // is always released.
        synchronized (this) {
            try {
                if (videoplayer != null && videoplayer.isPlaying()) { //	Stop playback if playback is started
                    videoplayer.stopPlayback();
                }
                if (mTrdPlayerView != null && mTrdPlayerView.isPlaying()) {
                    mTrdPlayerView.stopPlayback();
                }
                abandonAudioFocus();
            } catch (Exception e) {
                e.printStackTrace();
                BugMan.asyncReportException(this, "exp_MediaCh4omeLite_killPlayback", e);
            }
        }
	}

	//	endregion
}
