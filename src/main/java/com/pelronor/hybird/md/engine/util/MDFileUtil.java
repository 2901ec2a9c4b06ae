/*
 * Resolves and creates the directories where the engine keeps images, photos, videos, apks, logs
 * and plugin widgets, and deletes cached images. The base paths are fixed once, when the class
 * loads. They are the app's internal files directory, a package-named folder on mounted external
 * storage (falling back to the internal directory), and a widget folder under the storage root.
 * Most getters build a subfolder under the external base and create it with mkdirs on first use.
 * MDApplication.getContext() must be usable before this class is first touched.
 */
package com.pelronor.hybird.md.engine.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.pelronor.hybird.md.engine.context.MDApplication;

import java.io.File;

/**
 * 关于文件存放位置的确认，<br/> 1，暂时存在sdcard下，不论客户端是外壳还是（单独打包）<br/> 2，这样做的好处：<br/>
 * a)，存放的位置固定，不用区分不同的打包形式。<br/> b)，和业务相关的信息都放在一个文件夹下。<br/> c)，裂变安装，信息不会丢失。<br/> d)，图片等文件如果有问题，用户自已删除即可。<br/>
 */
public class MDFileUtil {
    public final static String APKNAME = "local.apk";

    public final static String DEFAULT_CACHE_DIR = "volley";

    /**
     * Must stay declared before appSdcardPath. Static fields initialize in textual order, and when
     * storage is not mounted, getBasePath falls back to getAppInstalPath, which builds a File from
     * this field.
     */
    private final static String appDataPath = MDApplication.getContext().getFilesDir().getPath();

    /**
     * Computed only once, so if storage is mounted or unmounted later, every directory built on
     * getAppSdcardPath keeps pointing where it pointed at class load.
     */
    private final static String appSdcardPath = getBasePath(MDApplication.getContext()).getPath();

    private final static String appDataWidgetPath = appDataPath + "/widget/";

    /**
     * Evaluating this field calls getAppLoaderWidgetPath(Context), so loading the class also
     * creates that widget folder; the trailing slash lets callers append file names directly.
     */
    private final static String appLoaderWidgetPath = getAppLoaderWidgetPath(MDApplication.getContext()).getPath() + "/";

    private static final String EXCEPTION_PATH = "exp";


    public static File getDataCachePathBaseFile(Context context) {

        return new File(getAppSdcardPath());
    }

    /**
     * 图片压缩目录
     *
     * @param context
     * @return
     */
    public static File getCompressPicBaseFile(Context context) {
        // mkdirs also creates missing parents, so this still works if the base folder was removed
        // after class load.
        File picFile = new File(getAppSdcardPath(), "imgCom");
        if (!picFile.exists()) {
            picFile.mkdirs();
        }
        return picFile;
    }

    /**
     * 获取相机拍摄的图片的压缩图片存放目录
     *
     * @param context
     * @return
     */
    public static File getPhotoCompressBaseFile(Context context) {

        File baseFile = new File(getAppSdcardPath());
        if (baseFile != null) {
            File photoFile = new File(baseFile, "photoImgCom");

            if (!photoFile.exists()) {
                photoFile.mkdirs();
            }
            return photoFile;
        }
        return null;
    }

    /**
     * 图片保存目录
     *
     * @param context
     * @return
     */
    public static File getPicBaseFile(Context context) {

        File picFile = new File(getAppSdcardPath(), "img");
        if (!picFile.exists()) {
            picFile.mkdirs();
        }
        return picFile;
    }

    /**
     * 获取相机拍摄的图片存放目录
     *
     * @param context
     * @return
     */
    public static File getPhotoBaseFile(Context context) {

        File baseFile = new File(getAppSdcardPath());
        if (baseFile != null) {
            File photoFile = new File(baseFile, "photoImg");

            if (!photoFile.exists()) {
                photoFile.mkdirs();
            }
            return photoFile;
        }
        return null;
    }

    /**
     * 获取视频存放目录
     *
     * @param context
     * @return
     */
    public static File getVideoBaseFile(Context context) {

        File baseFile = new File(getAppSdcardPath());
        if (baseFile != null) {
            File videoFile = new File(baseFile, "video");

            if (!videoFile.exists()) {
                videoFile.mkdirs();
            }
            return videoFile;
        }
        return null;
    }

    /**
     * 下载文件存放目录
     *
     * @param context
     * @return
     */
    public static File getDownBaseFile(Context context) {
        return new File(getAppSdcardPath());
    }

    /**
     * 存放apk的目录
     *
     * @param context
     * @return
     */
    public static File getApkBaseFile(Context context) {
        File baseFile = new File(getAppSdcardPath());
        if (baseFile != null) {
            File apkFile = new File(baseFile, "apk");

            if (!apkFile.exists()) {
                apkFile.mkdirs();
            }
            return apkFile;
        }
        return null;
    }

    /**
     * 数据库文件存放目录
     *
     * @param context
     * @return
     */
    public static File getDBBaseFile(Context context) {
        return new File(getAppSdcardPath());
    }

    /*********************************************************
     * 关于文件存放的几点设定：<br/> 1，存放位置确定为sdcard 下/packageName所示的目录<br/>
     * 2，包括的文件有：<br/> a) 缓存（中间代码？）<br/> b) md引擎和业务代码<br/> c) 图片(下载的，上传之前的，拍摄的)<br/>
     * d) 文件(doc,excel,ppt等)<br/> e) 启动日志<br/> f) save文件保存的位置<br/> 3，业务由客户自已保证，暂不做任何限制。<br/>
     * 4，可以删除的文件有：<br/> a) 所有的存放图片，文件的目录，除md目录。<br/> b) 日志文件。<br/> c) save文件不支持删除。<br/>
     *******************************************************/

    /**
     * 获取sd卡根目录
     *
     * @return
     */
    public static File getStorageFile() {
        // Picks the storage root in this order: the standard external storage directory when
        // mounted, then a fixed secondary sdcard path if it exists, and otherwise null.
        File baseFile = null;
        if (isSdcardEnable() == true) {
            baseFile = Environment.getExternalStorageDirectory();
        } else {
            File sdcardFile = new File("/mnt/sdcard2");
            if (sdcardFile.exists() == true) {
                baseFile = new File("/mnt/sdcard2");
            }
        }
        return baseFile;
    }

    /**
     * 获取文件的真是目录
     *
     * @return
     */
    private static File getBasePath(Context context) {
        // With storage mounted this yields <storage root>/<package name>, created if absent;
        // otherwise it yields the internal files directory.
        File baseFile = null;
        if (isSdcardEnable() == true) {
            File sdcardFile = getStorageFile();
            baseFile = new File(sdcardFile, context.getPackageName());

            if (baseFile.exists() == false) {
                baseFile.mkdirs();
            }
        } else {
            //数据放在data目录下
            baseFile = getAppInstalPath(context);
        }

        return baseFile;
    }

    /**
     * sd卡根据包名得到的路径，如果直接调用，路径外壳和底层不一一致，所以通过排查直接通过常量返回
     *
     * @return
     */
    public static String getAppSdcardPath() {
        return appSdcardPath;
    }

    /**
     * 得到外壳存放插件的路径
     *
     * @param context
     * @return
     */
    public static File getAppLoaderWidgetPath(Context context) {
        File tempFile = getStorageFile();
        String tempPath = context.getPackageName() + "/widget";
        File widgetFile = new File(tempFile, tempPath);

        //生成插件的相关前置目录
        if (widgetFile.exists() == false) {//不存在就直接创建
            widgetFile.mkdirs();
        }
        return widgetFile;
    }

    /**
     * 得到外壳存放插件的路径
     *
     * @return
     */
    public static String getAppLoaderWidgetPath() {

        return appLoaderWidgetPath;
    }

    /**
     * 得到应用data目录下存放插件的路径
     *
     * @param context
     * @return
     */
    public static File getRealseWidgetPath(Context context) {
        // File(String, String) resolves the child "/widget" against appDataPath, so this is the
        // same folder as appDataWidgetPath without the trailing slash; it does not create the
        // folder.
        return new File(appDataPath, "/widget");
    }

    /**
     * 得到应用data目录下存放插件的路径
     *
     * @return
     */
    public static String getRealseWidgetPath() {
        return appDataWidgetPath;
    }

    public static boolean isSdcardEnable() {
        // Only the exact MEDIA_MOUNTED state counts, so storage mounted read-only is treated as
        // unavailable.
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    //获取apk安装的路径
    public static File getAppInstalPath(Context context) {
        return new File(appDataPath);
    }

    /**
     * @return MB单位
     */
    public static float getAvailableSpace() {
        // The byte count is divided using long arithmetic before it is widened to float, so
        // fractions of a megabyte are dropped. For example, 300000 free blocks of 4096 bytes give
        // 1228800000 bytes, which becomes 1200000 KB and then 1171 MB instead of 1171.875.
        StatFs mStatFs = new StatFs(getStorageFile().getPath());
        // 获取单个数据块的大小(Byte)
        long blockSize = mStatFs.getBlockSize();
        // 获取空闲数据块的数量
        long freeBlocks = mStatFs.getAvailableBlocks();
        return freeBlocks * blockSize / 1024 / 1024;
    }

    // 删除应用缓存的图片
    public static void deleteImages(Context cxt) {
        File file = getPicBaseFile(cxt);
        // File.delete removes only files and empty folders, so a non-empty subfolder of img stays.
        for (String fileName : file.list()) {
            File subFile = new File(file, fileName);
            if (subFile.exists()) {
                subFile.delete();
            }
        }
    }

    // 删除应用缓存的图片
    public static void deleteImage(String imgURL, Context cxt) {
        File file = getPicBaseFile(cxt);
        // imgURL is resolved as a name under the img folder, not used as a full path or URL.
        File subFile = new File(file, imgURL);
        if (subFile.exists()) {
            subFile.delete();
        }
    }

    /**
     * 删除应用缓存目录的图片
     *
     * @param context
     */
    public static void deleteCompressImages(Context context) {

        File file = getCompressPicBaseFile(context);
        for (String fileName : file.list()) {
            File subFile = new File(file, fileName);
            if (subFile.exists()) {
                subFile.delete();
            }
        }

    }


    /**
     * 获取应用日志及异常目录
     *
     * @return
     */
    public static File getExceptionFile(Context context) {

        File baseFile = new File(getAppSdcardPath());
        if (baseFile != null) {
            // Log and exception files go into the exp subfolder of the external base, which is
            // created on the first call.
            File exceptionFile = new File(baseFile, EXCEPTION_PATH);

            if (!exceptionFile.exists()) {
                exceptionFile.mkdirs();
            }
            return exceptionFile;
        }
        return null;
    }

}
