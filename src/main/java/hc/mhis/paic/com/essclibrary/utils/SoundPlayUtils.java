/*
 * Plays the spoken prompts for a face-detection flow from one shared static SoundPool, and holds
 * every piece of its state in static fields. init() must run first: it builds the pool, loads the
 * raw clips and keeps the Context that the duration lookup needs. play() drops a request if the
 * previous clip's measured length has not yet passed, and skips a request for the same id as the
 * last one. hfSound() and noSound() set the volume used by later plays, and releaseSoundPool()
 * frees the pool until init() runs again.
 */
package hc.mhis.paic.com.essclibrary.utils;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;

import com.pingan.ai.request.biap.net.LogUtils;

import hc.mhis.paic.com.essclibrary.R;

import java.util.HashMap;

/**
 * @desc 播放
 */
public class SoundPlayUtils {
    //看摄像头
    public static final int WATCH_CAMERA = 1;
    //眨眼
    public static final int BLINK_EYE = 2;
    //张嘴
    public static final int OPEN_MOUTH = 14;
    //点头
    public static final int NOD_HEAD = 16;
    //超时
    public static final int TIME_OUT = 17;
    //保持姿势
    public static final int KEEP_POSE = 18;
    //摇头
    public static final int SHAKE_HEAD = 15;
    //向左转头
    public static final int LEFT_HEAD = 10;
    //向右转头
    public static final int RIGHT_HEAD = 11;
    //检测活体失败
    public static final int DETECTION_ILLEGAL = 9;
    //图片模糊
    public static final int DETECTION_BLUR = 4;
    //图片过亮
    public static final int DETECTION_BRIGHT = 5;
    //图片过暗
    public static final int DETECTION_DARK = 6;
    //图片太远
    public static final int DETECTION_FAR = 7;
    //图片太近
    public static final int DETECTION_NEAR = 8;
    //多张人脸
    public static final int DETECTION_MUlTI_FACE = 3;
    //低头
    public static final int LOWER_HEAD = 12;
    //抬头
    public static final int UPPER_HEAD = 13;
    /**
     * Id passed to the last accepted play() call, whether or not it sounded; it starts at 0, so
     * the first request for any constant plays, and releaseSoundPool() unloads it.
     */
    public static int lastSoundId;

    //声音播放类
    public static SoundPool mSoundPlayer = null;
    //实例
    public static SoundPlayUtils soundPlayUtils;
    /**
     * Set only by init(); getSoundDuration() needs it to build the resource URI, and with it still
     * null that lookup fails inside its try and falls back to 600 ms.
     */
    static Context mContext;

    //左右声道
    private static float leftSound = 1.0f;
    private static float rightSound = 1.0f;
    //不同的音频文件长度不同
    //播放前的时间
    private static long mCurrentMillis;
    /**
     * Start time of the current suppression window, paired with soundDuration; both start at 0, so
     * the first play() call always passes the time check.
     */
    private static long mLastMills;
    //播放时长
    private static long soundDuration;
    //sound存储
    private static HashMap<Integer, Long> mPlayDurationMap = new HashMap<>();

    /**
     * 初始化音频
     *
     * @param context 上下文
     */
    public static SoundPlayUtils init(Context context) {
        // Builds a new pool on every call and overwrites mSoundPlayer without releasing the
        // earlier one; the returned instance carries no state of its own.
        try {
            if (soundPlayUtils == null) {
                soundPlayUtils = new SoundPlayUtils();
            }
            SoundPool mSP = null;
            // On API 21 and later the pool is built with AudioAttributes mapped to the music
            // stream; older devices use the constructor on the system stream with source quality
            // 5. Both allow one stream at a time, so a new clip cuts off the one playing.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                SoundPool.Builder mBuilder = new SoundPool.Builder();
                mBuilder.setMaxStreams(1);// 最多同时播放一个流
                AudioAttributes.Builder mAttributesBuilder = new AudioAttributes.Builder();
                mAttributesBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC);
                mBuilder.setAudioAttributes(mAttributesBuilder.build());
                mSP = mBuilder.build();
            } else {
                mSP = new SoundPool(1, AudioManager.STREAM_SYSTEM, 5);// 原已废弃
            }
            mSoundPlayer = mSP;
            mContext = context;
            // SoundPool.load takes the priority as its third argument, so 19 and 16 below are
            // priorities, not ids. The sound ID each load returns is not stored, and play() hands
            // the class constants straight to SoundPool.play as sound IDs.
            mSoundPlayer.load(context, R.raw.detection_forward, 1);
            mSoundPlayer.load(mContext, R.raw.blink_eye, 2);
            mSoundPlayer.load(mContext, R.raw.detection_multi_face, 3);
            mSoundPlayer.load(mContext, R.raw.detection_blurness, 4);
            mSoundPlayer.load(mContext, R.raw.detection_bright, 5);
            mSoundPlayer.load(mContext, R.raw.detection_dark, 6);
            mSoundPlayer.load(mContext, R.raw.detection_far, 7);
            mSoundPlayer.load(mContext, R.raw.detection_near, 8);
            mSoundPlayer.load(mContext, R.raw.detection_unlive, 9);
            mSoundPlayer.load(mContext, R.raw.left_head, 10);
            mSoundPlayer.load(mContext, R.raw.right_head, 11);
            mSoundPlayer.load(mContext, R.raw.lower_head, 12);
            mSoundPlayer.load(mContext, R.raw.upper_head, 13);
            mSoundPlayer.load(mContext, R.raw.open_mouth, 14);
            mSoundPlayer.load(mContext, R.raw.shake_head, 15);
            mSoundPlayer.load(mContext, R.raw.nod_head, 19);
            mSoundPlayer.load(mContext, R.raw.time_out, 17);
            mSoundPlayer.load(mContext, R.raw.keep_pose, 16);
            return soundPlayUtils;
        } catch (Exception e) {
            LogUtils.e("初始化声音报错", e.toString());
            // Any failure during setup is logged and yields null; mSoundPlayer may already point
            // at the new pool at that point.
            return null;
        }
    }

    /**
     * 左右声道增大
     */
    public static void hfSound() {
        leftSound = 1.0f;
        rightSound = 1.0f;
        LogUtils.e("增大", leftSound + "" + rightSound);
    }

    /**
     * 左右声道减小
     */
    public static void noSound() {
        leftSound = 0.0f;
        rightSound = 0.0f;
        LogUtils.e("减小", leftSound + "" + rightSound);
    }

    /**
     * 根据声音id判断是否播放
     * 播放声音
     *
     * @param id 声音id
     */
    public static void play(int id) {
        try {
            mCurrentMillis = System.currentTimeMillis();
            // Throttle check: a request passes only once the length of the last accepted clip has
            // elapsed. Example: an id whose clip lasts 1500 ms is accepted at t=10000; a call at
            // t=11000 is dropped (1000 ≤ 1500) and one at t=11600 passes.
            if (mCurrentMillis - mLastMills > soundDuration) {
                // The window is reset from the new id's duration even when the repeat check below
                // stops it from sounding, so repeating one id keeps pushing the window forward.
                soundDuration = getSoundDuration(id);
                mLastMills = System.currentTimeMillis();
                //调用SoundPool的play的方法来播放声音文件
                if (lastSoundId != id) {
                    // A repeat of the last accepted id is skipped, so a prompt requested on every
                    // frame sounds once until a different id is accepted.
                    LogUtils.e("播放", leftSound + "" + rightSound);
                    mSoundPlayer.play(id, leftSound, rightSound, 0, 0, 1);
                }
                lastSoundId = id;
            }
        } catch (Exception e) {
            LogUtils.e("播音报错", e.toString() + "");
        }
    }

    /**
     * 释放资源
     */
    public static void releaseSoundPool() {
        try {
            if (mSoundPlayer != null) {
                // Pauses active streams, unloads only lastSoundId, then frees the pool; any
                // failure is logged and swallowed.
                mSoundPlayer.autoPause();
                mSoundPlayer.unload(lastSoundId);
                mSoundPlayer.release();
                // Once this is null, play() throws inside its try and only logs until init() runs
                // again.
                mSoundPlayer = null;
            }
        } catch (Exception e) {
            LogUtils.e("释放报错", e.toString());
        }
    }

    /**
     * 计算播放时长
     */
    private static long getSoundDuration(int id) {
        int resid;
        // Maps each public constant to its raw clip. An id that matches no case falls back to
        // resource 0.
        switch (id) {
            case WATCH_CAMERA:
                resid = R.raw.detection_forward;
                break;
            case DETECTION_MUlTI_FACE:
                resid = R.raw.detection_multi_face;
                break;
            case BLINK_EYE:
                resid = R.raw.blink_eye;
                break;
            case DETECTION_ILLEGAL:
                resid = R.raw.detection_unlive;
                break;
            case DETECTION_BLUR:
                resid = R.raw.detection_blurness;
                break;
            case DETECTION_BRIGHT:
                resid = R.raw.detection_bright;
                break;
            case DETECTION_DARK:
                resid = R.raw.detection_dark;
                break;
            case DETECTION_FAR:
                resid = R.raw.detection_far;
                break;
            case DETECTION_NEAR:
                resid = R.raw.detection_near;
                break;
            case NOD_HEAD:
                resid = R.raw.nod_head;
                break;
            case LOWER_HEAD:
                resid = R.raw.lower_head;
                break;
            case UPPER_HEAD:
                resid = R.raw.upper_head;
                break;
            case SHAKE_HEAD:
                resid = R.raw.shake_head;
                break;
            case OPEN_MOUTH:
                resid = R.raw.open_mouth;
                break;
            case TIME_OUT:
                resid = R.raw.time_out;
                break;
            case LEFT_HEAD:
                resid = R.raw.left_head;
                break;
            case RIGHT_HEAD:
                resid = R.raw.right_head;
                break;
            case KEEP_POSE:
                resid = R.raw.keep_pose;
                break;
            default:
                resid = 0;
                break;
        }
        // Fallback length in ms, returned whenever the metadata lookup fails.
        long duration = 600;
        // The cache is keyed by raw resource id, so the file is read once per clip; failed lookups
        // are not stored and are retried on the next call.
        if (mPlayDurationMap.containsKey(resid)) {
            return mPlayDurationMap.get(resid);
        }
        long start = System.currentTimeMillis();
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // Addresses the clip by its numeric resource id inside this app's package, which
            // MediaMetadataRetriever can open through the Context.
            Uri uri = Uri.parse("android.resource://" + mContext.getPackageName() + "/" + resid);
            retriever.setDataSource(mContext, uri);
            // The duration metadata is a string in milliseconds; if it is missing, Long.valueOf
            // throws and the generic catch keeps the 600 ms fallback.
            duration = Long.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            mPlayDurationMap.put(resid, duration);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return duration;
    }
}
