/*
 * Gathers the engine's shared constants and its process-wide mutable settings in one static
 * holder. The constants cover title bar sizes, animation interpolator names, broadcast actions and
 * extra keys, window bar button types, HTTP method names, orientation names, download state codes
 * and built-in event names. Alongside them sit public non-final statics such as dbMap,
 * orientationMap, the loader and path flags and the refresh thresholds, which any code in the
 * process can read and overwrite. The static block collects the eighteen built-in event names into
 * SYSTEMEVENTES so a name can be checked against that list.
 */
package com.pelronor.hybird.md.engine.util;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MDConstants {

    //这个版本号是引擎的，共同有2个版本号，1个md.json中的需要报给用户，2是mdengine引擎的版本号，用户只会看到md.json中的
    public final static String ENGINE_VERSION = "2.0.9_20170120_01";

    //app的数据库
    public static Map<String, SQLiteDatabase> dbMap = new HashMap<>();

    // 标题栏按钮的最大宽度
    public final static int MAX_TITLE_BAR_BTN_WIDTH = 60;

    /**
     * Together with MAX_TITLE_BAR_BTN_WIDTH this gives a width range of 50 to 60, in whatever unit
     * the layout code applies.
     */
    public final static int MIN_TITLE_BAR_BTN_WIDTH = 50;


    public final static int CONTAINERVIEWID = 0x10001;                                                  //frameLayout 的id

    public final static int TITLE_BAR_HEIGHT = 50;
    public final static int STATUS_BAR_HEIGHT = 20;

    public final static String SYSTEM_INFO = "android";

    //动画插值器类型
    public final static String INTER_EASEOUT = "easeout";
    public final static String INTER_EASEIN = "easein";
    public final static String INTER_EASEINOUT = "easeinout";
    public final static String INTER_LINEAR = "linear";

    //是否为外壳
    public static boolean ISAPPLOADER = false;

    //main.html 的存在形式（资源文件、文件目录、apk包中的assets）
    public static boolean PATH_MODULE = false;
    /**
     * Of the three main.html location flags, only PATH_REALSE starts true, so the release location
     * is the default until other code assigns these public flags.
     */
    public static boolean PATH_REALSE = true;
    public static boolean PATH_LOADER = false;

    //各个window的方向信息保存
    public static HashMap<String, Integer> orientationMap = new HashMap<>();

    //app启动方向是否允许横屏
    public static boolean ORIENTATION = false;

    //html的背景色
    public static String FRAME_BACKGROUNDCOLOR = "transparent";

    //统计上报地址
    //BuildConfig 中保存权限配置(Base64 的 PermissonParams json)的字段名
    public final static String PERMISSCONTENT = "PERMISSCONTENT";

    public final static String UMS_URL = "http://203.0.113.10:9089/md_count/index.php?/ums";

    //默认标题栏颜色
    public static String DEFALUTTITLEBG = "#03a9f4";

    //默认的滑动阀值，当移动到多低时，即将触发刷新或者加载更多的状态
    public static int THRESHOLDTOP = -1;
    /**
     * Both thresholds start at -1; being public and non-final, they hold whatever value other code
     * last assigned.
     */
    public static int THRESHOLDBOTTOM = -1;

    //jpushEvent
    public final static String ACTON_JPUSH = "jpush";
    /**
     * Same string as SYS_EVENT_NOTIFYCLICKED below, so the two compare equal.
     */
    public final static String ACTON_JPUSH_EVENT = "notifyclicked";
    public final static String ACTON_JPUSH_DATA = "jpushData";

    //页面加载完成及手动关闭的广播
    public final static String ACTION_HTML_LOAD_FINISH = "com.pelronor.html.loadingfinish";
    public final static String ACTION_MANUAL_CLOSE = "com.pelronor.manualclose";

    //splash结束后发送的广播
    public final static String ACTION_SPLASH_FINISH = "com.pelronor.splashfinish";

    //程序自定义的全局事件
    public final static String ACTION_CUS_GLOABLE_EVENT = "com.pelronor.gloable.event";
    public final static String FLAG_CUS_GLOABLE_EVENT = "event";
    public final static String FLAG_CUS_GLOABLE_EVENT_DATA = "eventData";

    //关于windowbar上的按钮类型
    public static final String BTN_TYPE_IMG = "img";
    public static final String BTN_TYPE_TXT = "txt";

    public static final String BTN_IMG_BACK = "back";
    public static final String BTN_IMG_MORE = "more";
    public static final String BTN_IMG_ADD = "add";

    //关于http方法的名字
    public static final String METHOD_POST = "post";
    /**
     * MDHttpUtil.excuteRequest matches these lowercase names with case-sensitive equals, so a
     * method given as "GET" or "Post" matches none of them; only an empty method falls back to get
     * there.
     */
    public static final String METHOD_GET = "get";
    public static final String METHOD_DELETE = "delete";
    public static final String METHOD_PUT = "put";
    public static final String METHOD_HEAD = "head";

    //旋转  系统名字
    public static final String SCREEN_PORTRAIT = "portrait";
    public static final String SCREEN_PORTRAITUPSIDEDOWN = "portraitUpsideDown";
    public static final String SCREEN_LANDSCAPELEFT = "landscapeLeft";
    public static final String SCREEN_LANDSCAPERIGHT = "landscapeRight";
    public static final String SCREEN_UNKNOWN = "unknown";

    //进度条类型
    public static final String PROGRESS_TYP_CIRCLE = "circle";
    public static final String PROGRESS_TYP_BAR = "progressbar";

    //发送通知
    public final static String ACTON_SENDLOACALNOTIFICATION = "com.pelronor.sendLocalNotification";

    //window的fragment的bundle表
    public static final String KEY_FRAGMENT_BUNDLE = "WindowParam";
    public static final String KEY_FRAGMENT_ISROOT = "isroot";

    public static final String ROOTWINDOWNAME = "root";

    //下载状态
    public static final int DOWNLOAD_ING = 0x00;
    /**
     * Download states are the plain codes 0, 1 and 2 for in progress, success and failure.
     */
    public static final int DOWNLOAD_SUCCESS = 0x01;
    public static final int DOWNLOAD_FAILED = 0x02;

    /**
     * A mutable list, filled once by the static block below with the eighteen built-in event names
     * in the order they are added.
     */
    public static ArrayList<String> SYSTEMEVENTES = new ArrayList<>();

    static {
        // The SYS_EVENT_* fields are declared further down, but each is a final static String set
        // from a literal, so Java treats it as a compile-time constant and these adds see the real
        // names, not null. If one became a non-constant, such as a computed value, this block
        // would add null for it, because static initializers run in textual order.
        SYSTEMEVENTES.add(MDConstants.SYS_EVENT_KEYBACK);
        SYSTEMEVENTES.add(MDConstants.SYS_EVENT_KEYBMENU);
        SYSTEMEVENTES.add(MDConstants.SYS_EVENT_OFFLINE);
        SYSTEMEVENTES.add(MDConstants.SYS_EVENT_ONLINE);
        SYSTEMEVENTES.add(MDConstants.SYS_EVENT_PAUSE);
        SYSTEMEVENTES.add(MDConstants.SYS_EVENT_RESUME);
        SYSTEMEVENTES.add(MDConstants.SYS_EVENT_SCROLLTOTOP);
        SYSTEMEVENTES.add(MDConstants.SYS_EVENT_SCROLLTOBOTTOM);
        SYSTEMEVENTES.add(MDConstants.SYS_EVENT_ONREFRESH);
        SYSTEMEVENTES.add(MDConstants.SYS_EVENT_LOADMORE);
        SYSTEMEVENTES.add(MDConstants.SYS_EVENT_NOTIFYCLICKED);
        SYSTEMEVENTES.add(MDConstants.SYS_EVENT_RIGHTBTNCLICKED);
        SYSTEMEVENTES.add(MDConstants.SYS_EVENT_LEFTBTNCLICKED);
        SYSTEMEVENTES.add(MDConstants.SYS_EVENT_SWIPEUP);
        SYSTEMEVENTES.add(MDConstants.SYS_EVENT_SWIPEDOWN);
        SYSTEMEVENTES.add(MDConstants.SYS_EVENT_SWIPELEFT);
        SYSTEMEVENTES.add(MDConstants.SYS_EVENT_SWIPERIGHT);
        // Shake is the last entry; a new built-in event needs both a constant below and an add in
        // this block.
        SYSTEMEVENTES.add(MDConstants.SYS_EVENT_SHAKE);
    }

    //系统内置事件名称

    //app返回事件名称
    public final static String SYS_EVENT_KEYBACK = "keyback";

    //菜单键
    public final static String SYS_EVENT_KEYBMENU = "keymenu";

    //网络断开
    public final static String SYS_EVENT_OFFLINE = "offline";

    //网络恢复
    public final static String SYS_EVENT_ONLINE = "online";

    //应用进入后台
    public final static String SYS_EVENT_PAUSE = "pause";

    //进入应用
    public final static String SYS_EVENT_RESUME = "resume";

    //列表滚动到顶部
    public final static String SYS_EVENT_SCROLLTOTOP = "scrolltotop";

    //列表滚动到底部
    public final static String SYS_EVENT_SCROLLTOBOTTOM = "scrolltobottom";

    //列表刷新
    public final static String SYS_EVENT_ONREFRESH = "onRefresh";

    //列表加载更多
    public final static String SYS_EVENT_LOADMORE = "onLoadMore";

    //通知被点击
    public final static String SYS_EVENT_NOTIFYCLICKED = "notifyclicked";

    //右边按钮点击事件
    public final static String SYS_EVENT_RIGHTBTNCLICKED = "navrightclicked";

    //点击左边按钮事件
    public final static String SYS_EVENT_LEFTBTNCLICKED = "navleftclicked";

    //向上轻扫
    public final static String SYS_EVENT_SWIPEUP = "swipeup";

    //向下轻扫
    public final static String SYS_EVENT_SWIPEDOWN = "swipedown";

    //向左轻扫
    public final static String SYS_EVENT_SWIPELEFT = "swipeleft";

    //向右轻扫
    public final static String SYS_EVENT_SWIPERIGHT = "swiperight";

    //摇一摇
    public final static String SYS_EVENT_SHAKE = "shake";

}
