/*
 * Drives an activity that is created by reflection and forwards its callbacks here. doWhenReflect
 * must run first, because it stores the activity and reads the launching intent. It then either
 * hands the activity to a RealActivityWrapper or builds a portrait layout: a navigation bar plus a
 * video view chosen by the award_type extra. Later lifecycle, result, permission and key callbacks
 * go to that wrapper when one exists. When no wrapper exists, the back key goes to mBackListener
 * or to the fragment back stack and EventBus. onDestroyRef announces the close for the stored
 * request id, and the static showInciteVideo starts a new request through the factory.
 */
package cn.privenex.sdk.delegate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import cn.privenex.bridge.api.ICliBundle;
import cn.privenex.bridge.listener.InciteVideoListener;
import cn.privenex.sdk.bean.config.GlobalConfig;
import cn.privenex.sdk.bean.response.AdsObject;
import cn.privenex.sdk.common.eventbus.EventBus;
import cn.privenex.sdk.common.eventbus.EventMsg;
import cn.privenex.sdk.common.ui.activity.PermissionActivityWrapper;
import cn.privenex.sdk.common.ui.activity.RealActivityWrapper;
import cn.privenex.sdk.incite.NavigationBar;
import cn.privenex.sdk.incite.game.IInciteGameLoadListener;
import cn.privenex.sdk.incite.game.InciteGameActivityWrapper;
import cn.privenex.sdk.incite.video.ActivityBackListener;
import cn.privenex.sdk.incite.video.CommonVideoFeed;
import cn.privenex.sdk.incite.video.IInciteADRequest;
import cn.privenex.sdk.incite.video.InciteADFactory;
import cn.privenex.sdk.incite.video.InciteADRequestParams;
import cn.privenex.sdk.incite.video.InciteVideoLayout;
import cn.privenex.sdk.incite.video.InciteVideoRequest;
import cn.privenex.sdk.incite.video.InciteVideoViewImpl;
import cn.privenex.sdk.report.bugman.BugMan;
import cn.privenex.sdk.utils.JSONPaser;
import cn.privenex.sdk.utils.LogMan;

public class InciteADActivityDelegate {
    /**
     * Intent extra key read as an int, defaulting to 0 when absent.
     */
    public final static String ACTIVITY_TYPE = "activity_type";
    /**
     * Values 88 and 99 each select a wrapper and end doWhenReflect early; any other value falls
     * through to the award-type layout.
     */
    private int mActivityType;
    /**
     * Read from the request_id extra, 0 if absent, and only for activity types other than 88 and
     * 99, so those two never send a close event from onDestroyRef.
     */
    private int mRequestId;
    /**
     * When non-null, takes every forwarded callback ahead of the delegate's own handling. It is
     * set in doWhenReflect, or later by the game-load callback in the incite_video path.
     */
    private RealActivityWrapper mMyRealActivity;

    /**
     * 记录激励广告type,激励广告按键返回时需要特殊处理
     */
    private String mAwardType = "";

    /**
     * Assigned at the start of doWhenReflect, before setFullScreen, which skips all window changes
     * while this is null.
     */
    private Activity mActivity;
    /**
     * Set only for the incite_video and incite_video_page layouts, and used by onKeyEvent for the
     * back key.
     */
    private ActivityBackListener mBackListener;

    /**
     * These award-type values are compared with the award_type extra; doWhenReflect builds a
     * layout only for incite_video_page and incite_video, and onKeyEvent also checks task_dialog
     * and incite_video_dialog.
     */
    public final static String AWARD_TYPE_INCITE_VIDEO_PAGE = "incite_video_page";// 预请求激励视频
    public final static String AWARD_TYPE_INCITE_VIDEO_DIALOG = "incite_video_dialog";// 预请求激励视频dialog
    public final static String AWARD_TYPE_INCITE_VIDEO = "incite_video";// 非预请求激励视频
    public final static String AWARD_TYPE_QU_WORD = "qu_word"; /*去取个新名字*/
    public final static String AWARD_TYPE_CHICKEN_FODDER = "chicken_fodder"; /*喂小鸡*/
    public static final String AWARD_TYPE_TASK_DIALOG = "task_dialog";
    public static final String AWARD_TYPE_OFFLINE_ACTION = "offline_action";
    public static final String AWARD_TYPE_INCITE_OPEN = "incite_open";
    public static final String AWARD_TYPE_INCITE_TODAY_BENEFITS = "incite_today_benefits";// 今日红利

    /**
     * Given to the NavigationBar as its view id. Because the field is public, static and not
     * final, any change affects every bar created afterwards.
     */
    public static int navigationBarId = 200001;

    /**
     * 反射生成activity的时候需要走这个逻辑
     *
     * @param activity
     */
    public void doWhenReflect(Activity activity) {
        if (null == activity) {
            return;
        }
        LogMan.wqculog("\u6fc0\u52b1\u5e7f\u544a\u9875\u9762--\u521d\u59cb\u5316");
        mActivity = activity;
        Intent intent = activity.getIntent();

        // Called after mActivity is set, and before setContentView, because Android requires
        // requestWindowFeature to come before content is added.
        setFullScreen(intent);// 处理intent中的fullscreen参数

        if (null != intent) {
            mActivityType = intent.getIntExtra(ACTIVITY_TYPE, 0);
            // Both wrapper cases return before the orientation, layout and setContentView below,
            // so none of that view tree is built for them.
            if (mActivityType == 88) {  /*可能存在业务组件请求权限*/
                mMyRealActivity = new PermissionActivityWrapper(activity);
                mMyRealActivity.init();
                LogMan.wqculog("\u7533\u8bf7\u6743\u9650");
                return;
            } else if (mActivityType == 99) { // 用于试玩游戏
                mMyRealActivity = new InciteGameActivityWrapper(activity);
                String data = intent.getStringExtra("ad_json");
                AdsObject adsObject = JSONPaser.parseObject(data, AdsObject.class);
                mMyRealActivity.init(adsObject);
                LogMan.wqculog("\u8bd5\u73a9\u6e38\u620f");
                return;
            }
            mRequestId = intent.getIntExtra("request_id", 0);
            // String.valueOf turns a missing extra into the text "null" rather than a null
            // reference, so the equals calls on mAwardType below and in onKeyEvent never
            // dereference null.
            mAwardType = String.valueOf(intent.getStringExtra("award_type"));
        }

        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        NavigationBar navigationBar = new NavigationBar(activity);
        navigationBar.setId(navigationBarId);
        navigationBar.setBackgroundColor(Color.WHITE);
        root.addView(navigationBar);

        // Reached only with a non-null intent, since mAwardType stays "" otherwise. Any other
        // award type leaves the root holding only the navigation bar.
        if (mAwardType.equals(AWARD_TYPE_INCITE_VIDEO_PAGE)) {
            try {
                LogMan.wqculog("\u6fc0\u52b1\u5e7f\u544a\u9875\u9762\u7c7b\u578b--\u6fc0\u52b1\u89c6\u9891(\u9884\u8bf7\u6c42)");
                String data = intent.getStringExtra("ad_json");
                navigationBar.setVisibility(View.GONE);
                AdsObject adsObject = JSONPaser.parseObject(data, AdsObject.class);

                LogMan.wqculog("\u6fc0\u52b1\u89c6\u9891\u7269\u6599\u4fe1\u606f\u5982\u4e0b:");
                LogMan.wqculog(false, data);

                String scene = intent.getStringExtra("incite_video_scene");
                InciteVideoLayout inciteVideoLayout;
                // A null or different scene picks InciteVideoLayout; equals is called on the
                // literal so a null scene does not throw.
                if ("common_video".equals(scene)) {
                    inciteVideoLayout = new CommonVideoFeed(activity, adsObject, intent);
                } else {
                    inciteVideoLayout = new InciteVideoLayout(activity, adsObject, intent);
                }
                mBackListener = inciteVideoLayout;

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                root.addView(inciteVideoLayout, params);
            } catch (Exception e) {
                e.printStackTrace();
                BugMan.asyncReportException(this, "exp_imp_inciteadactivity_doWhenReflect2", e.getMessage(), e);
                activity.finish();
            }
        } else if (mAwardType.equals(AWARD_TYPE_INCITE_VIDEO)) {
            navigationBar.setVisibility(View.GONE);
            InciteVideoViewImpl inciteVideoView = new InciteVideoViewImpl(activity);
            mBackListener = inciteVideoView.getBackListener();

            String adslotId = intent.getStringExtra("adslotid");
            // A null or empty adslotid falls back to a fixed slot id before loading.
            if (TextUtils.isEmpty(adslotId)) {
                adslotId = "7914190";
            }
            LogMan.wqculog("\u6fc0\u52b1\u5e7f\u544a\u9875\u9762\u7c7b\u578b--\u6fc0\u52b1\u89c6\u9891(\u672a\u9884\u8bf7\u6c42)--\u680f\u4f4did:" + adslotId);
            // If the load yields a game ad, the callback creates a game wrapper. From then on,
            // onKeyEvent and the lifecycle methods forward to that wrapper instead of using
            // mBackListener.
            inciteVideoView.loadData(adslotId, intent, new IInciteGameLoadListener() {
                @Override
                public void showInciteGameAd(AdsObject adsObject) {
                    mMyRealActivity = new InciteGameActivityWrapper(activity);
                    mMyRealActivity.init(adsObject);
                }
            });

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            root.addView(inciteVideoView, params);
        }
        activity.setContentView(root);
        LogMan.wqculog("\u6fc0\u52b1\u5e7f\u544a\u9875\u9762\u7c7b\u578b--mAwardType:" + mAwardType);
    }

    /**
     * Copies eight intent extras into a new Bundle under the same keys, with coin_type read as an
     * int defaulting to 0. A null intent gives an empty bundle, and a context that is not an
     * Activity throws ClassCastException at the cast.
     */
    private Bundle getBundle(Context context) {
        Activity activity = (Activity) context;
        Intent intent = activity.getIntent();

        Bundle bundle = new Bundle();
        if (null != intent) {
            String qkUserId = intent.getStringExtra("qk_user_id");
            String source = intent.getStringExtra("source");
            String adslotId = intent.getStringExtra("adslotid");
            String awardCount = intent.getStringExtra("award_count");
            String taskType = intent.getStringExtra("task_type");
            String award_type = intent.getStringExtra("award_type");
            String configJson = intent.getStringExtra("config");
            int coinType = intent.getIntExtra("coin_type", 0);
            bundle.putString("qk_user_id", qkUserId);
            bundle.putString("source", source);
            bundle.putString("adslotid", adslotId);
            bundle.putString("award_count", awardCount);
            bundle.putInt("coin_type", coinType);
            bundle.putString("task_type", taskType);
            bundle.putString("award_type", award_type);
            bundle.putString("config", configJson);
        }
        return bundle;
    }

    public void onActivityResultRef(int requestCode, int resultCode, Intent data) {
        if (mMyRealActivity != null) {
            mMyRealActivity.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Example: award_type qu_word with an empty fragment back stack posts EventMsg(24) on back and
     * returns true. For task_dialog or incite_video_dialog, back returns false, and any non-back
     * key returns false when no wrapper exists.
     */
    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        if (mMyRealActivity != null) {
            return mMyRealActivity.onKeyDown(keyCode, event);
        }
        /**{@link InciteVideoLayout}*/
        if (keyCode == KeyEvent.KEYCODE_BACK && (mAwardType.equals(AWARD_TYPE_INCITE_VIDEO) || mAwardType.equals(AWARD_TYPE_INCITE_VIDEO_PAGE))) {
            // The back key is consumed even when no listener was set, so the activity is not
            // closed by the default back handling.
            if (mBackListener != null) {
                mBackListener.onActivityBack(mActivity);
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK && !mAwardType.equals(AWARD_TYPE_TASK_DIALOG)
                && !mAwardType.equals(AWARD_TYPE_INCITE_VIDEO_PAGE) && !mAwardType.equals(AWARD_TYPE_INCITE_VIDEO_DIALOG)) {
            if (mActivity instanceof FragmentActivity) {
                // A non-empty back stack is popped and the key consumed; a failed pop is reported
                // but still returns true.
                if (((FragmentActivity) mActivity).getSupportFragmentManager().getBackStackEntryCount() != 0) {
                    try {
                        ((FragmentActivity) mActivity).getSupportFragmentManager().popBackStackImmediate();
                    } catch (Exception e) {
                        e.printStackTrace();
                        BugMan.asyncReportException(this, "exp_imp_inciteadactivity_onKeyEvent", e.getMessage(), e);
                    }
                    return true;
                } else {
                    //按退出键退出当前fragment
                    EventBus.get().postEvent(new EventMsg(24));
                    return true;
                }
            } else {
                EventBus.get().postEvent(new EventMsg(24));
                return true;
            }
        }
        return false;
    }

    /**
     * 权限对话框返回时候需要走这个逻辑
     */
    public void whenPermDialogReturns(int requestCode, String[] permissions, int[] grantResults) {
        if (mMyRealActivity != null) {
            mMyRealActivity.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void ReportBootstrapFeature(int[] feature_list) {

    }

    /**
     * 反射生成activity的时候需要走这个逻辑
     */
    public void onStartRef(Activity activity) {
        // The activity argument is unused; these lifecycle forwards do nothing for the plain video
        // layouts, where no wrapper exists.
        if (mMyRealActivity != null) {
            mMyRealActivity.onStart();
        }
    }

    /**
     * 反射生成activity的时候需要走这个逻辑
     */
    public void onStopRef(Activity activity) {
        if (mMyRealActivity != null) {
            mMyRealActivity.onStop();
        }
    }

    /**
     * 反射activity信息的时候需要调用这个函数
     */
    public void onDestroyRef(Activity activity) {
        if (mMyRealActivity != null) {
            mMyRealActivity.onDestroy();
        }
        // Request id 0 means none was passed, so no close event is sent. Otherwise EVENT_CLOSE is
        // sent both in-process and by broadcast.
        if (mRequestId != 0) {
            EventBus.get().postEvent(new EventMsg(InciteVideoRequest.EVENT_CLOSE, mRequestId));
            InciteVideoRequest.sendBroadcast(InciteVideoRequest.EVENT_CLOSE, mRequestId);
        }
    }

    /**
     * 反射activity的时候需要调用这个函数
     */
    public void onPauseRef(Activity activity) {
        if (mMyRealActivity != null) {
            mMyRealActivity.onPause();
        }
    }

    /**
     * 反射activity的时候需要调用这个函数
     */
    public void onResumeRef(Activity activity) {
        if (mMyRealActivity != null) {
            mMyRealActivity.onResume();
        }
    }

    /**
     * 激励视频
     *
     * @param adContent
     * @param params
     * @param listener
     */
    public static void showInciteVideo(Context context, ICliBundle adContent, Bundle params, InciteVideoListener listener) {
        // inciteType is fixed at 1 for this entry point. If the factory returns null, no request
        // is made, and nothing here calls the listener.
        InciteADRequestParams inciteADRequestParams = new InciteADRequestParams.Builder()
                .adContent(adContent)
                .params(params)
                .inciteType(1)
                .inciteVideoListener(listener)
                .build();
        IInciteADRequest inciteADRequest = InciteADFactory.getInstance().generateInciteRequest(inciteADRequestParams);
        if (inciteADRequest != null) {
            inciteADRequest.request(context);
        }
    }

    /**
     * 优先处理intent中的激励fullscreen参数
     * <p>
     * 优先级：
     * 媒体端设置 > 平台侧设置 > 无
     *
     * @param intent
     */
    private void setFullScreen(Intent intent) {
        if (intent != null) {
            // Example: fullscreen=1 forces full screen and 0 forbids it. A missing extra (-1) or
            // any other value, such as 2, falls back to the global enableInciteVideoFullScreen
            // setting.
            int fullscreen = intent.getIntExtra("fullscreen", -1);
            boolean isFullScreen = false;
            if (fullscreen == 1) {
                isFullScreen = true;
            } else if (fullscreen == 0) {
                isFullScreen = false;
            } else {
                if (GlobalConfig.getInstance().isEnableConfig(GlobalConfig.getInstance().enableInciteVideoFullScreen)) {
                    isFullScreen = true;
                }
            }
            if (isFullScreen && mActivity != null) {
                // Throwable is caught so that a failed window-feature request leaves the activity
                // windowed instead of ending doWhenReflect.
                try {
                    mActivity.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
