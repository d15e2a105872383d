/*
 * Holds the string codes of feature experiments as public static final constants, one per flag.
 * Where the Javadoc above a constant gives a value format, such as code:0/1 or type:1/2, that is
 * the documented shape of the flag's value. No two constants share a value, so a new flag must use
 * a string not already listed. These are compile-time String constants, so their values are copied
 * into each class that reads them when that class is compiled, and editing a value here means
 * recompiling those classes. Some constants share a Javadoc but hold different codes, so each must
 * be referenced by its own constant.
 */
package cn.privenex.sdk.constants;

/**
 * 功能实验code
 */
public class FeatureExperimentCode {

    /**
     * 冷启「不再提醒」check box
     */
    public static final String APPSTORE_INSTALL_DISMISS = "422";

    /**
     * 下载悬浮窗降级confirm框
     */
    public static final String SHOW_DOWNLOAD_FLOAT_WINDOW = "327";

    /**
     * 是否使用关闭 prompt 框 样式
     * 0-默认样式
     * 1--B样式
     * 格式：code:0/1
     */
    public static final String INCITE_VIDEO_CLOSEPROMPT_DIALOG_OPT_STYLE = "100116";

    /**
     * Codes here have three, five or six digits and are mixed in no numeric order, so neither a
     * code's length nor its position tells which group a flag belongs to.
     */
    public static final String CHROME_MEDIA_SHOW_ENDVIEW = "330";

    /**
     * 激励视频播放完成，直接拉起deeplink，而不需要二次确认
     */
    public static final String DOWNLOAD_DEEPLINK_AUTO_AWAKEN = "335";

    /**
     * Because codes are strings, a match needs the exact characters: "0100120" or "100120 " would
     * be a different value from this one.
     */
    public static final String DEEPLINK_TO_VIVO_MARKET_SPECIAL = "100120";


    public static final String ENFORCE_NO_MEDIA_ADBROWSER = "207";

    /**
     * interceptor 做 cache 拦截
     */
    public static final String WEBVIEW_CACHE_INTERCEPTOR = "100032";

    /**
     * Declared after the 100032 code but numbered between 300 and 320, which follow it;
     * declaration order carries no meaning in this class.
     */
    public static final String DO_CACHE_WHEN_MATERIAL_ARRIVE = "315";

    /**
     * 弹出下载 confirm 框时，使用加大版带物料的样式
     */
    public static final String DOWNLOAD_DIALOG_SHOW_IMAGE = "300";

    public static final String USES_INTERNAL_DL_TRIGGER = "320";


    /**
     * 结束页面右上角广告标志
     * <p>
     * 1-显示广告标志
     * 2-不显示广告标志
     * <p>
     * 格式:type:1/2
     */
    public static final String HIDE_ADSIGN = "10002";

    /**
     * Part of the five-digit group 10000, 10002, 10005, 10006 and 10007, which is spread over the
     * class; 10001, 10003 and 10004 have no constant here.
     */
    public static final String ENABLE_CONFIG_TEXTSIZE = "10005";

    /**
     * 本次播放完毕前台利用通知弹窗展示广告（默认不开启代表不用展示）
     * <p>
     * 1-开启
     * 其他-关闭
     * <p>
     * 格式:type:0 或1
     */
    public static final String ENABLE_FULLSCREEN_VIDEO_POPUPWINDOW = "10006";

    /**
     * 下次播放视频时如果后台有激励视频结束页面未显示则显示（默认不开启代表不用展示）
     * <p>
     * 1-开启
     * 其他-关闭
     * <p>
     * 格式:type:0 或1
     */
    public static final String ENABLE_FULLSCREEN_VIDEO_ENDVIEW = "10007";


    /**
     * 延迟 9s 展示 popupwindow
     */
    public static final String ENABLE_FULLSCREEN_VIDEO_POPUPWINDOW_DELAY_9 = "20002";

    /**
     * 取消自动上报
     */
    public static final String NO_AUTOMATICAL_SHOW_REPORT = "100013";

    /**
     * 重复上报
     */
    public static final String ENABLE_REPEAT_REPORT = "100020";

    /**
     * 广告标
     * 普通广告去掉，激励只需出现
     */
    public static final String HIDE_AD_SIGN = "100054";

    /**
     * landpage 降级自动下载
     * 1-开启
     * 其他-关闭
     */
    public static final String LANDPAGE_AUTO_DOWNLOAD = "100148";

    /**
     * 展示上报只有出现的时候上报
     * 1-开启
     * 其他-关闭
     */
    public static final String SHOWREPORT_ONAD_JUST_VISIBLE = "100010";


    /**
     * 展示上报只有出现的时候上报
     * 1-开启
     * 其他-关闭
     */
    public static final String TEST_SHOWREPORT_ONAD_JUST_VISIBLE = "100147";


    /**
     * 静音
     */
    public static final String VIDEO_SOUND_MUTE = "100050";


    /**
     * 非静音
     */
    public static final String VIDEO_SOUND_UNMUTE = "100051";


    public static final String SHOW_AD_TITLE_BACKUP = "100031";

    /**
     * Numbered one above VIDEO_OPEN_IN_APPLICATION_LIFE (100067) though declared before it.
     */
    public static final String VIDEO_OPEN_AT_TIME = "100068";

    /**
     * 视频播放下载开关（App启动后，有且只能打开播放自动下载视频一次，退出App需要重新打开开关）
     */
    public static final String VIDEO_OPEN_IN_APPLICATION_LIFE = "100067";

    /**
     * With VIDEO_CLICK_DOWNLOAD and VIDEO_CONTINUE_PLAY below, holds one of the consecutive codes
     * 100076, 100077 and 100078.
     */
    public static final String VIDEO_CLICK_PAUSE = "100076";

    public static final String VIDEO_CLICK_DOWNLOAD = "100077";

    /**
     * 点了暂停后继续播放 开
     */
    public static final String VIDEO_CONTINUE_PLAY = "100078";

    /**
     * One of the 33x codes split across the class: 330 near the top, 335 after it, and 331 and 333
     * here.
     */
    public static final String CHROME_SUPPORT_X5WEBVIEW = "333";

    public static final String VIDEO_DONT_DOWNLOAD_LOGO = "331";

    public static final String HORUS_ACQUIRE_GRAYSCALE = "802";

    /**
     * 新版 movie card 播放
     */
    public static final String INCITE_VIDEO_STYLE_NEW = "100109";

    /**
     * 新版 movie card 播放
     */
    public static final String INCITE_VIDEO_STYLE_DOWNLOAD2 = "100110";

    /**
     * 激励广告结束页B样式
     */
    public static final String INCITE_VIDEO_STYLE_CONSULT0_B = "100112";

    /**
     * 任务中心按钮点击跳转
     */
    public static final String TASK_CENTER_DIALOG_JUMP_1 = "100212";

    /**
     * 任务中心按钮点击跳转
     */
    public static final String TASK_CENTER_DIALOG_JUMP_2 = "100213";

    /**
     * INCITE_OPT_CODE1 to INCITE_OPT_CODE4 hold 100200 to 100203 in name order, so suffix n maps
     * to 100199 plus n; CODE3, for example, is 100202.
     */
    public static final String INCITE_OPT_CODE1 = "100200";

    public static final String INCITE_OPT_CODE2 = "100201";

    public static final String INCITE_OPT_CODE3 = "100202";

    public static final String INCITE_OPT_CODE4 = "100203";

    /**
     * 播放开始后，自动近前台
     */
    public static final String INCITE_OPT_COMINGHOME = "100208";

    public static final String DISABLE_VIDEO_LOCAL_CACHE = "100154";

    public static final String DISABLE_DOWNLOAD_STATUS_CALLBACK = "100019";

    public static final String CPC_WEBVIEW_AUTO_PLAY = "100188";

    public static final String APK_DOWNLOAD_OPT = "100144";

    public static final String ENABLE_CUSTOM_RADIUS = "100197";

    public static final String DOWNLOAD_KEY_WITH_URL = "100196";

    public static final String DOWNLOAD_MANAGER_PAGE = "100049";

    /**
     * movie card  下载prompt 提示（默认新款，如果需要回退老款，则添加该配置）
     */
    public static final String DOWNLOAD_INSTALL_PROMPT_5 = "100128";


    public static final String REFACTOR_OPENSCREEN_VIDEO_PLAY = "100092";

    public static final String DOWNLOAD_LANDPAGE_FLOAT_PROGRESS = "100056";

    public static final String SUPPORT_DEEPLINK_TO_MARKET = "100091";

    /**
     * 隐藏下载弹窗
     */
    public static final String HIDE_DOWNLOAD_DIALOG = "100095";

    public static final String HIDE_INCITEVIDEO_FLOATWINDOW = "100093";

    public static final String INCITE_VIDEO_DOUBLE_BTN = "100134";

    public static final String INCITE_VIDEO_STYLE_PLAYDECK3 = "100133";

    public static final String INCITE_VIDEO_KEEP_SCREEN_AWAKEN = "100105";


    /**
     * 激励视频倒计时前N秒动态效果
     * 1-N秒自适应屏幕动态改变（默认是3s）
     * 其他-不改变，默认效果
     */
    public static final String INCITE_VIDEO_COUNTDOWN_DYNAMIC = "100100";

    /**
     * 新激励结束页样式控制
     * 1-开启
     * 其他-关闭
     */
    public static final String INCITE_VIDEO_END_STYLE_1 = "100191";

    /**
     * Continues the run begun by INCITE_VIDEO_END_STYLE_1 (100191): styles 2 to 5 hold 100192 to
     * 100195, and only style 1 documents the 1-on, other-off rule.
     */
    public static final String INCITE_VIDEO_END_STYLE_2 = "100192";

    public static final String INCITE_VIDEO_END_STYLE_3 = "100193";

    public static final String INCITE_VIDEO_END_STYLE_4 = "100194";

    public static final String INCITE_VIDEO_END_STYLE_5 = "100195";

    public static final String DISABLE_JSON2VIEW = "100175";

    public static final String BANNER_INCITE_ONLY_ONCE = "305";

    public static final String DEEPLINK_DISABLE = "307";

    public static final String INCITE_VIDEO_AUTO_JUMP = "100215";


    /**
     * INCITEVIDEO_JUMP_LANDPAGE and its _OPT variant below are separate codes, 100169 and 100186,
     * not one code with two values.
     */
    public static final String INCITEVIDEO_JUMP_LANDPAGE = "100169";

    public static final String INCITEVIDEO_JUMP_LANDPAGE_OPT = "100186";

    /**
     * 激励视频播放完成，播放时间0~N秒时打开deeplink
     * 1-开启
     * 其他-关闭
     */
    public static final String INCITE_VIDEO_OPEN_DP_URL_TIME_0 = "100183";

    /**
     * 激励视频播放完成，播放时间N~M秒时打开deeplink
     * 1-开启
     * 其他-关闭
     */
    public static final String INCITE_VIDEO_OPEN_DP_URL_TIME_3 = "100184";

    /**
     * 激励视频播放完成，播放时间N~M秒以上时打开deeplink
     * 1-开启
     * 其他-关闭
     */
    public static final String INCITE_VIDEO_OPEN_DP_URL_TIME_5 = "100185";


    /**
     * 激励视频播放完成,attach一个full area panel 一段时间并自动消失
     * 1-开启
     * 其他-关闭
     */
    public static final String VIDEO_ATTACH_PANEL_TIME_3 = "100101";

    /**
     * 激励视频播放完成,attach一个full area panel 一段时间并自动消失
     * 1-开启
     * 其他-关闭
     */
    public static final String VIDEO_ATTACH_PANEL_TIME_5 = "100102";

    /**
     * 激励视频播放完成,attach一个full area panel 一段时间并自动消失
     * 1-开启
     * 其他-关闭
     */
    public static final String VIDEO_ATTACH_PANEL_TIME_10 = "100103";

    /**
     * 激励视频延迟下载: 兜底下载并播放 or 直接静默下载
     *
     * 1-开启
     * 其他-关闭
     */
    public static final String VIDEO_AD_DELAY_DOWNLOAD = "100162";

    /**
     * Falls between VIDEO_AD_DELAY_DOWNLOAD (100162) and the delay codes 100166 to 100168; 100164
     * and 100165 in that gap belong to the DOWNLOAD_PAGE_WITH_COUNTDOWN pair declared further
     * down.
     */
    public static final String VIDEO_AD_PLAY_VOICE_CHANGE = "100163";

    /**
     * poster view 延迟播放N秒
     *
     * 1-1000ms(默认延迟0ms)
     * 其他-不延迟
     */
    public static final String VIDEO_AD_DELAY_TIME01 = "100166";

    /**
     * 弹窗「继续赚」延迟播放N秒
     *
     * 1-3000ms(默认延迟0ms)
     * 其他-不延迟
     */
    public static final String VIDEO_AD_DELAY_TIME02 = "100167";

    /**
     * 结束页面「继续浏览」延迟播放N秒
     *
     * 1-3000ms(默认延迟0ms)
     * 其他-不延迟
     */
    public static final String VIDEO_AD_DELAY_TIME03 = "100168";

    public static final String ENAVLE_SMALLVIDEO_STYLT_1 = "100043";

    /**
     * 下载页面adlog 数据换v2 表，下载页隐藏一键下载按钮（有弹窗）
     *
     * 1-adlog 数据换v2 表，下载页隐藏一键下载按钮（有弹窗）
     * 其他-原来的下载页
     */
    public static final String DOWNLOAD_PAGE_V2 = "100143";

    public static final String ENABLE_REPORT_ALL_STEP = "100156";


    /**
     * LANDING_DOWNLOAD_STYLE02 (100178) and LANDING_DOWNLOAD_STYLE03 (100187) are not adjacent
     * codes, although their names are numbered in sequence.
     */
    public static final String LANDING_DOWNLOAD_STYLE02 = "100178";

    /**
     * movie card下载进度页面增加倒计时场景 - 竖版
     *
     * 1-开启
     * 其他-关闭
     */
    public static final String DOWNLOAD_PAGE_WITH_COUNTDOWN_V = "100165";

    /**
     * movie card下载进度页面增加倒计时场景 - 横版
     *
     * 1-开启
     * 其他-关闭
     */
    public static final String DOWNLOAD_PAGE_WITH_COUNTDOWN_H = "100164";

    public static final String LANDING_DOWNLOAD_STYLE03 = "100187";

    public static final String INCITE_VIDEO_ADD_WX_STYLE = "100214";

    /**
     * 结束页样式
     *
     * 1-样式1
     * 2-样式2
     * 其他-关闭
     */
    public static final String MEDIA_SHOW_ENDVIEW_STYLE_DOWN = "100209";

    /**
     * 微信结束页点击上报
     *
     * 1-开启
     * 其他-关闭
     */
    public static final String MEDIA_SHOW_ENDVIEW_STYLE_WX = "100210";

    /**
     * Lowest of the five-digit codes, one below the 10002 held by HIDE_ADSIGN; HIDE_AD_SIGN is a
     * different flag with 100054.
     */
    public static final String ENABLE_APP_CONTROL_VIDEO = "10000";

    /**
     * 点击上报只上报一次
     *
     * 1-开启
     * 其他-关闭
     */
    public static final String CLICK_REPORT_ONLY_ONCE = "501";

    public static final String QKM_PRELOAD = "100014";

    /**
     * 控制是否预先请求激励落地页
     */
    public static final String INCITEVIDEO_LANDPAGE_PREDP = "100152";

    public static final String SOURCE_IS_INMOBI = "466";

    public static final String DOWNLOAD_PAGE = "100132";

    /**
     * From here to the end the constants are three-digit codes listed out of numeric order: 209,
     * 309, 325, 316 and 319.
     */
    public static final String TOAST_AFTER_DOWNLOAD_BEGIN = "209";

    public static final String VIDEO_ENFORCE_PLAYING = "309";

    public static final String VIDEO_ENFORCE_STANDBY = "325";

    public static final String VIDEO_PLAY_WITH_SOUND = "316";

    public static final String VIDEO_REPLAY_WHEN_FINISH = "319";
}
