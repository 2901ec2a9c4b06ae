/*
 * Runs a face liveness check on camera preview frames with a native detector. It first needs a
 * still, frontal, sharp face that passes a liveness score, then a caller-chosen sequence of
 * actions: blink, mouth open and close, head shake, turn right and turn left. Callers push frames
 * with pushPreviewFrame, and a single worker thread takes them from a blocking queue and hands
 * each to processFrame, which routes it to the check for the current stage. Each check writes box,
 * pose and quality into the shared currentFrame, keeps partial progress in boolean flags, and
 * reports through sendMessage, which posts codes to a Handler so listener callbacks run on that
 * Handler's thread. The expected order is initFaceDetector, setListener and setMotions,
 * startDetect, repeated pushPreviewFrame, then stopDetect.
 */
package com.pingan.ai.face.liveness;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.pingan.ai.face.config.LiveFaceConfig;
import com.pingan.ai.face.entity.PaFaceDetectFrame;
import com.pingan.ai.face.entity.PreviewFrame;
import com.pingan.ai.face.manager.impl.OnPaFaceDetectorListener;
import com.pingan.ai.face.utils.FaceUtils;
import com.pingan.ai.face.utils.PaFaceLogger;
import com.pingan.ai.log.collector.LogCollector;
import com.pingan.ai.log.util.TimeUtils;
import com.pingan.ai.net.core.HttpManager;
import com.pingan.ai.net.http.HttpClient;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

import pingan.ai.paverify.vertify.PFaceDetector;

/**
 * getInstance returns one shared instance made by the holder class, but the public constructor
 * still allows separate instances, each with its own state.
 */
public class LiveFaceDetector {
    private Context mContext;
    private final int idleState = 0;
    private final int activeState = 1;
    public int status = idleState;
    /**
     * Sharpest frame seen in the normal-face stage, carrying its liveScore; it is what the
     * completion callback delivers.
     */
    private PaFaceDetectFrame bestFrame;
    /**
     * Created with capacity 5 in startDetect and set to null in stopDetect; the frameQueued gate
     * keeps at most one frame in it at a time.
     */
    private BlockingDeque<PreviewFrame> frameQueue = null;
    private OnPaFaceDetectorListener listener;
    private DetectThread detectTask = null;
    private Thread workerThread = null;
    /**
     * Read by the worker loop on each pass; cleared by stopDetect and by the completion branch of
     * MotionHandler, which runs on the Handler's thread, hence volatile.
     */
    private volatile boolean running = true;
    private MotionHandler motionHandler = null;
    /**
     * One object reused for every frame: detectFace and checkImageQuality overwrite its fields,
     * and the action checks clone it when they capture a frame. It is created only in
     * initFaceDetector, so detection needs init to have run first.
     */
    private PaFaceDetectFrame currentFrame;
    /**
     * Last frame type given to pushPreviewFrame; it is only read when MotionHandler handles code
     * 6.
     */
    private int frameType;
    /**
     * Feature of the best normal-stage frame; each action's captured feature must match it in
     * checkFeatureAttack, or the action is rejected.
     */
    private float[] baseFeature;
    private float[] eyeFeature;
    private float[] headFeature;
    private float[] mouthFeature;
    private float[] rightHeadFeature;
    private float[] leftHeadFeature;
    private PaFaceDetectFrame headFrame;
    private PaFaceDetectFrame eyeFrame;
    private PaFaceDetectFrame mouthFrame;
    private PaFaceDetectFrame rightHeadFrame;
    private PaFaceDetectFrame leftHeadFrame;
    /**
     * Box, pose and quality recorded at the last position jump in detectNormalFace; a lastRectX of
     * 0 means nothing is recorded yet.
     */
    private int lastRectX = 0;
    private int lastRectY = 0;
    private int lastRectW = 0;
    private int lastRectH = 0;
    private float lastYaw = 0;
    private float lastRoll = 0;
    private float lastPitch = 0;
    private float lastBlurness = 0;
    private float lastBrightness = 0;
    private float lastEyeDistance = 0;
    /**
     * Yaw at which a head shake started; 0 means no start yaw is recorded, and detectHead treats
     * it that way.
     */
    private float headStartYaw;
    private final String normalFaceTag = "detect normal face";
    private final String eyeTag = "detect eye";
    private final String mouthTag = "detect mouth";
    private final String headTag = "detect head";
    private final String rightHeadTag = "detect right head";
    private final String leftHeadTag = "detect left head";
    /**
     * Last three candidate tip codes, shared by every check, so a tip is only raised when the same
     * code repeats three times in a row.
     */
    private List<Integer> recentTips = new ArrayList<Integer>();
    //log
    private LogCollector logCollector;
    /**
     * Gathers log text only while a log collector is attached; flushLog uploads it and stopDetect
     * empties it.
     */
    private StringBuilder logBuffer;
    private String logPrefix;
    /**
     * Time in milliseconds of the last tip actually posted, used by sendTip to space tips at least
     * 750 ms apart.
     */
    private long lastTipTime = 0;

    /**
     * Counts non-action messages sent; prevMsg only starts following lastMsg from the second such
     * message.
     */
    private int tipCount = 0;
    //process the frame
    private boolean firstFrameDone;
    private boolean normalDetected;
    //check the head action
    private boolean headStable;
    /**
     * Set once the yaw has crossed to the other sign, more than 30 away from headStartYaw.
     */
    private boolean headTurning;
    private boolean rightHeadSeen;
    private boolean leftHeadTurned;
    //check the processing frames
    private boolean frameQueued = false;
    /**
     * Sticky flag used by isHeadForward; cleared when a head action completes or by
     * resetLastPosition.
     */
    private boolean headForward = false;
    //check mouth action
    private boolean mouthOpened;
    private boolean mouthClosed;
    //check eye action
    private boolean eyeReopened;
    private boolean eyeClosed;
    /**
     * Action codes consumed from the front by processFrame; the list given to setMotions is
     * shortened in place.
     */
    private List<Integer> motions;
    private int currentMotion;
    /**
     * True when the next action should be taken from motions; each action check's result is stored
     * here.
     */
    private boolean motionPending;
    private float lastPitch2;
    private float prevScore;
    private int normalFrameCount;
    /**
     * Counts frames whose face box did not jump; once it reaches 3 the position gate in
     * detectNormalFace is skipped.
     */
    private int tooFuzzyCount;
    /**
     * lastMsg and prevMsg hold the last two non-action codes passed to sendMessage, used to
     * replace 1001 with an earlier code.
     */
    private int lastMsg = 0;
    private int prevMsg = 0;
    private float liveScore;
    /**
     * Code of the last completed action; MotionHandler reads it on 1021 to pick which captured
     * frame to report.
     */
    private int motionType;
    private boolean isInitSuccess;
    /**
     * When false, a good normal frame passes the first stage without calling nativeLive.
     */
    private boolean livenessEnabled = true;
    private int liveModelType = 0;

    /**
     * The JVM initializes this holder class, and so creates the instance, once, on the first
     * getInstance call.
     */
    private static class InstanceHolder {
        private static final LiveFaceDetector instance = new LiveFaceDetector();
    }

    public static LiveFaceDetector getInstance() {
        return InstanceHolder.instance;
    }

    public LiveFaceDetector() {
    }

    /**
     * Native setup runs only while isInitSuccess is false; after a success, later calls only
     * replace the context and log prefix. An empty model path returns false before
     * nativeInitialize, so a later call tries again.
     */
    public boolean initFaceDetector(Context context) {
        mContext = context;
        logPrefix = TimeUtils.getCurrentTime();
        Log.e("PaFaceDetector", "sdk version 4.4");
        PaFaceLogger.error("init");
        if (!isInitSuccess) {
            String modelPath = FaceUtils.getModelPath(context);
            PFaceDetector.setValue(255);
            PFaceDetector.nativeClassInit();
            if (TextUtils.isEmpty(modelPath)) {
                return false;
            }
            isInitSuccess = PFaceDetector.nativeInitialize(modelPath);

            PFaceDetector.FaceConfig para = new PFaceDetector.FaceConfig();
            // Threshold set chosen by liveModelType, so setLiveModelType must come before the
            // first successful init to take effect.
            if (liveModelType == LiveFaceConfig.LIVE_MODEL_2M) {
                para.liveThreshold100 = 0.481242;
                para.liveThreshold1000 = 0.998310;
                para.liveThreshold10000 = 0.99999;
            } else {
                para.liveThreshold100 = 0.9;
                para.liveThreshold1000 = 0.99865;
                para.liveThreshold10000 = 0.999997;
            }
            // Applied once here; changing the model type after a successful init does not re-run
            // this block.
            PFaceDetector.setConfig(para);
            // The only place currentFrame is created; every detect path dereferences it.
            if (currentFrame == null) {
                currentFrame = new PaFaceDetectFrame();
            }
            Log.e("PaFaceDetector", "initFaceDetector: isInitSuccess    " + isInitSuccess);

        }
        return isInitSuccess;
    }

    /**
     * Read only by initFaceDetector's one-time setup, so it must be set before that setup
     * succeeds.
     */
    public void setLiveModelType(int type) {
        liveModelType = type;
    }

    /**
     * Only the first call configures the shared HTTP client with 10 s read, write and connect
     * timeouts and initializes the collector; later calls do nothing until removeLogCollector.
     */
    public void addLogCollector(Application application, String brandNo, String siteNo, String secretKey) {
        if (logCollector == null) {
            //初始化OKhttp
            HttpManager.getInstance().init(application);
            //设置自定义超时时间
            HttpClient.Builder builder = new HttpClient.Builder();
            builder.readTimeout(10000, TimeUnit.MILLISECONDS);
            builder.writeTimeout(10000, TimeUnit.MILLISECONDS);
            builder.connectTimeout(10000, TimeUnit.MILLISECONDS);
            HttpManager.getInstance().setHttpClient(builder.build());
            logCollector = LogCollector.getInstance();
            logCollector.init(application, brandNo, siteNo, secretKey);
        }
    }

    public void removeLogCollector() {
        if (logCollector != null) {
            logCollector.release();
            logCollector = null;
        }
    }

    public void setIsDetectAlive(boolean isDetectAlive) {
        this.livenessEnabled = isDetectAlive;
    }

    /**
     * Clears tip history and drops the listener; it does not stop the worker thread, which
     * stopDetect does.
     */
    public void release() {
        if (recentTips != null) {
            recentTips.clear();
        }
        if (listener != null) {
            listener = null;
        }
        PaFaceLogger.error("deInit");
    }

    /**
     * Uploads everything logged since startDetect with the current frame; it must run before
     * stopDetect, which empties the buffer.
     */
    public void flushLog() {
        if (logCollector != null) {
            logCollector.upload(logBuffer.toString(), currentFrame);
        }
    }

    /**
     * motions = getMotions() reads this object's own field, so the action list must be supplied
     * through setMotions first. The Handler built here uses the calling thread's Looper, so this
     * must be called on a thread that has one, such as the main thread, and listener callbacks
     * arrive there. A Thread starts only once, and Thread.start throws IllegalThreadStateException
     * on a second call, so stopDetect, which sets workerThread to null, must run between two
     * startDetect calls.
     */
    public void startDetect() {
        if (logBuffer == null) {
            logBuffer = new StringBuilder();
        }
        motions = getMotions();
        resetMotionState();
        if (null == detectTask) {
            detectTask = new DetectThread();
        }
        if (null == workerThread) {
            // DetectThread is used only as the Runnable of this separate Thread, which is the one
            // actually started.
            workerThread = new Thread(detectTask);
        }
        if (null == frameQueue) {
            frameQueue = new LinkedBlockingDeque<PreviewFrame>(5);
        }
        if (null == motionHandler)
            motionHandler = new MotionHandler();
        // Set before start so the new worker does not see a false flag left by an earlier
        // stopDetect or completion.
        running = true;
        workerThread.start();
        // These lines are only recorded when a log collector is attached.
        appendLog(logPrefix + " initState:" + isInitSuccess + "\r\n");
        appendLog(TimeUtils.getCurrentTime() + " startFaceDetect" + "\r\n");
    }

    public List<Integer> getMotions() {
        return motions;
    }

    public void setMotions(List<Integer> motions) {
        this.motions = motions;
    }

    /**
     * Clears the progress flags, captured features, head start yaw, counters and the last-position
     * baseline. bestFrame, motions and recentTips are kept. motionPending is not cleared, but
     * processFrame sets it true anyway while firstFrameDone is false.
     */
    public void resetMotionState() {
        firstFrameDone = false;
        normalDetected = false;
        headStable = false;
        headTurning = false;
        mouthOpened = false;
        mouthClosed = false;
        eyeClosed = false;
        eyeReopened = false;
        leftHeadTurned = false;
        rightHeadSeen = false;
        headForward = false;
        baseFeature = null;
        eyeFeature = null;
        headFeature = null;
        mouthFeature = null;
        rightHeadFeature = null;
        leftHeadFeature = null;
        currentMotion = 0;

        lastPitch2 = 0;
        prevScore = 0;
        headStartYaw = 0;
        normalFrameCount = 0;
        tooFuzzyCount = 0;
        lastMsg = 0;
        prevMsg = 0;
        resetLastPosition();
    }

    /**
     * Text is dropped unless a collector is attached, so logging costs nothing without one.
     */
    public void appendLog(String msg) {
        if (logCollector != null) {
            logBuffer.append(msg);
        }
    }

    /**
     * Zero is the "no baseline" marker that detectNormalFace checks, and clearing frameQueued lets
     * pushPreviewFrame accept a frame again.
     */
    private void resetLastPosition() {
        lastRectX = 0;
        lastRectY = 0;
        lastRectW = 0;
        lastRectH = 0;
        lastYaw = 0;
        lastRoll = 0;
        lastPitch = 0;
        lastBlurness = 0;
        lastBrightness = 0;
        lastEyeDistance = 0;
        frameQueued = false;
    }


    /**
     * running = false ends the loop after the current frame. interrupt wakes a worker blocked in
     * frameQueue.take() with InterruptedException, which run catches, ending the thread. Removing
     * pending Handler messages stops queued tips and results from reaching the listener after the
     * stop.
     */
    public void stopDetect() {
        if (logBuffer != null) {
            logBuffer.delete(0, logBuffer.length());
        }
        PaFaceLogger.error("stopDetect");
        try {
            resetMotionState();
            running = false;
            if (workerThread != null && workerThread.isAlive()) {
                workerThread.interrupt();
            }
            if (motionHandler != null) {
                motionHandler.removeCallbacksAndMessages(null);
                motionHandler = null;
            }
            if (frameQueue != null) {
                frameQueue.clear();
                frameQueue = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Done in finally so the next startDetect always builds a fresh worker and Thread,
            // even if a step above threw.
            workerThread = null;
            detectTask = null;
        }
    }

    /**
     * Accepts a frame only when none is waiting or being processed; others are dropped, not
     * queued. At 30 fps with 100 ms of processing, a frame taken at 0 ms blocks those at 33, 66
     * and 99 ms, and the one at 133 ms is the next taken. So about three of every four frames are
     * dropped.
     */
    public void pushPreviewFrame(int frameType, byte[] data, int width, int height, int cameraMode, int cameraOri) {
        if (!frameQueued) {
            frameQueued = true;
            this.frameType = frameType;
            if (null != this.frameQueue) {
                PreviewFrame frame = new PreviewFrame(data, width, height, cameraMode,
                        cameraOri);
                // offer does not block; if the queue were full the frame would be dropped.
                this.frameQueue.offer(frame);
            }
        }
    }

    private final class DetectThread extends Thread {
        @Override
        public synchronized void run() {
            try {
                while (running) {
                    // Blocks until pushPreviewFrame offers a frame; an interrupt from stopDetect
                    // ends the wait with an exception.
                    PreviewFrame frame = frameQueue.take();
                    processFrame(frame);
                    // Reopens the gate in pushPreviewFrame only after the frame is fully
                    // processed.
                    frameQueued = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Called only from the worker loop. Stage one repeats detectNormalFace until it returns true.
     * Each later frame goes to the check for currentMotion, and a true result marks that action
     * done so the next frame pops the next code.
     */
    private synchronized void processFrame(PreviewFrame frame) {
        if (!firstFrameDone) {
            firstFrameDone = detectNormalFace(frame);
            // Set on every stage-one frame, so the first action is popped on the frame right after
            // the baseline passes.
            motionPending = true;
        } else {
            // Only pops when the previous action finished; an empty list leaves currentMotion at
            // its last value.
            if (motionPending && motions.size() != 0) {
                currentMotion = motions.get(0);
                motions.remove(0);
                motionPending = false;

            }
            // 2020 head, 2000 eyes, 2010 mouth, 2040 left head, 2030 right head
            if (currentMotion == 2020) {
                motionPending = detectHead(frame);
            } else if (currentMotion == 2000) {
                motionPending = detectEyes(frame);
            } else if (currentMotion == 2010) {
                motionPending = detectMouth(frame);
            } else if (currentMotion == 2040) {
                motionPending = detectLeftHead(frame);
            } else if (currentMotion == 2030) {
                motionPending = detectRightHead(frame);
            }
            // Sent when the last action completes. With an empty motion list it is sent on the
            // first frame after the baseline, because motionPending is already true: currentMotion
            // is 0, no check runs, and size is 0.
            if (motionPending && motions.size() == 0) {
                sendMessage(1022);
            }

        }
    }

    /**
     * Runs native detection into fresh buffers and copies frame size, orientation and the first
     * face's box, eye distance and data into currentFrame. Pose, blur and brightness are read from
     * the native side only when asked for; otherwise the values from an earlier frame stay in
     * currentFrame.
     */
    private PFaceDetector.AceFaceInfo[] detectFace(PreviewFrame frame, boolean needPose, boolean needBlurness, boolean needBrightness) {
        // Twenty result slots, each with a 216-float landmark array, are allocated on every call
        // for the native call to fill; only slot 0 is read here.
        PFaceDetector.AceFaceInfo[] faceInfos = new PFaceDetector.AceFaceInfo[20];
        for (int i = 0; i < 20; i++) {
            faceInfos[i] = new PFaceDetector.AceFaceInfo();
            faceInfos[i].landmarkposition = new float[216];
        }
        // Orientation is derived from camera mode and orientation and passed to the native
        // detector along with the raw data.
        int driection = FaceUtils.getDirection(frame.getCameraMode(), frame.getCameraOri());
        PFaceDetector.nativeDetectFaces(frame.getData(), driection, frame.getWidth(), frame.getHeight(), faceInfos);
        currentFrame.frmaeWidth = frame.getWidth();
        currentFrame.frameHeight = frame.getHeight();
        currentFrame.frmaeOri = driection;
        // The face count is read from slot 0, and the box is converted from left/top/right/bottom
        // to x, y, width and height.
        currentFrame.faceNum = faceInfos[0].faceNum;
        currentFrame.rectX = faceInfos[0].left;
        currentFrame.rectY = faceInfos[0].top;
        currentFrame.rectW = faceInfos[0].right - faceInfos[0].left;
        currentFrame.rectH = faceInfos[0].bottom - faceInfos[0].top;
        currentFrame.eyeDistance = Math.round(faceInfos[0].eye_dist);
        currentFrame.frame = frame.getData();

        if (needPose) {
            // Pose values come back in the order yaw, roll, pitch.
            float[] poseInfo = PFaceDetector.nativeGetPose();
            currentFrame.yaw = poseInfo[0];
            currentFrame.roll = poseInfo[1];
            currentFrame.pitch = poseInfo[2];
        }
        if (needBlurness) {
            currentFrame.blurness = PFaceDetector.nativeGetBlur();
        }
        if (needBrightness) {
            currentFrame.brightness = PFaceDetector.nativeGetIllumination();
        }
        return faceInfos;
    }

    /**
     * Returns true only for a frame that passes the position gate, face placement, image quality
     * and all three pose limits, and then either passes nativeLive or liveness is disabled.
     * Failures send a tip or log and return false, so the next frame retries.
     */
    private boolean detectNormalFace(PreviewFrame frame) {
        boolean state = false;
        PaFaceLogger.error("detectNormalFace");
        appendLog(TimeUtils.getCurrentTime() + "detectNormalFace start" + "\r\n");
        PFaceDetector.AceFaceInfo[] faceInfos = detectFace(frame, true, true, true);
        //人脸位置与上一帧相差过大时记录当前位置并丢弃该帧，连续稳定3帧后不再判断
        if (tooFuzzyCount != 3) {
            if (currentFrame.rectX == 0 || lastRectX == 0
                    || Math.abs(currentFrame.rectX - lastRectX) > 30 || Math.abs(currentFrame.rectY - lastRectY) > 30) {
                lastRectX = currentFrame.rectX;
                lastRectY = currentFrame.rectY;
                lastRectW = currentFrame.rectW;
                lastRectH = currentFrame.rectH;
                lastYaw = currentFrame.yaw;
                lastRoll = currentFrame.roll;
                lastPitch = currentFrame.pitch;
                lastBlurness = currentFrame.blurness;
                lastBrightness = currentFrame.brightness;
                lastEyeDistance = currentFrame.eyeDistance;
                appendLog(TimeUtils.getCurrentTime() + " errorFace:TOO_FUZZY, judged by last position");
                PaFaceLogger.error("TOO_FUZZY detect normal face judged by last position");
                tooFuzzyCount = 0;
                return false;
            }
            tooFuzzyCount++;
        }
        if (checkFacePosition(faceInfos, normalFaceTag)) {
            if (checkImageQuality(normalFaceTag)) {
                // The first axis outside ±ACE_YRP decides the tip, in the order yaw, roll, pitch,
                // and stableTip only lets it through after three identical results.
                if (currentFrame.yaw < -LiveFaceConfig.ACE_YRP) {
                    sendTip(stableTip(1005));
                    appendLog(TimeUtils.getCurrentTime() + " errorFace:yawRight,yaw=" + currentFrame.yaw + "\r\n");
                    PaFaceLogger.error("FACE_YAW_RIGHT detect normal face yaw=" + currentFrame.yaw);
                } else if (currentFrame.yaw > LiveFaceConfig.ACE_YRP) {
                    sendTip(stableTip(1004));
                    appendLog(TimeUtils.getCurrentTime() + " errorFace:yawLeft,yaw=" + currentFrame.yaw + "\r\n");
                    PaFaceLogger.error("FACE_YAW_LEFT detect normal face yaw=" + currentFrame.yaw);
                } else if (currentFrame.roll < -LiveFaceConfig.ACE_YRP) {
                    sendTip(stableTip(1007));
                    appendLog(TimeUtils.getCurrentTime() + " errorFace:rollLeft,roll=" + currentFrame.roll + "\r\n");
                    PaFaceLogger.error("FACE_ROLL_RIGHT detect normal face roll=" + currentFrame.roll);
                } else if (currentFrame.roll > LiveFaceConfig.ACE_YRP) {
                    sendTip(stableTip(1006));
                    appendLog(TimeUtils.getCurrentTime() + " errorFace:rollRight,roll=" + currentFrame.roll + "\r\n");
                    PaFaceLogger.error("FACE_ROLL_LEFT detect normal face roll=" + currentFrame.roll);
                } else if (currentFrame.pitch < -LiveFaceConfig.ACE_YRP) {
                    sendTip(stableTip(1008));
                    appendLog(TimeUtils.getCurrentTime() + " errorFace:pitchUp,pitch=" + currentFrame.pitch + "\r\n");
                    PaFaceLogger.error("FACE_PITCH_UP detect normal face pitch=" + currentFrame.pitch);
                } else if (currentFrame.pitch > LiveFaceConfig.ACE_YRP) {
                    sendTip(stableTip(1009));
                    appendLog(TimeUtils.getCurrentTime() + " errorFace:pitchDown,pitch=" + currentFrame.pitch + "\r\n");
                    PaFaceLogger.error("FACE_PITCH_DOWN detect normal face pitch=" + currentFrame.pitch);
                } else {
                    // Reported on each good frame, though sendMessage may replace 1001 with an
                    // earlier code.
                    sendMessage(1001);
                    // A zero count means a fresh attempt, either at the start or after a failed
                    // liveness score, so bestFrame restarts with the largest blurness and the next
                    // frame always replaces it.
                    if (normalFrameCount == 0) {
                        bestFrame = new PaFaceDetectFrame();
                        bestFrame.blurness = Float.MAX_VALUE;
                    }
                    // Keeps the sharpest frame, meaning the lowest blurness, and reads its feature
                    // in the same step so the two belong to the same detection.
                    if (currentFrame.blurness < bestFrame.blurness) {
                        try {
                            bestFrame = (PaFaceDetectFrame) currentFrame.clone();
                            baseFeature = PFaceDetector.nativeGetFeature();
                        } catch (CloneNotSupportedException e) {
                            e.printStackTrace();
                        }

                    }
                    normalFrameCount++;
                    // Always true after the increment, so liveness is scored on every good frame.
                    if (normalFrameCount >= 1) {
                        if (livenessEnabled) {
                            long startTime = System.currentTimeMillis();
                            liveScore = PFaceDetector.nativeLive();
                            long endTime = System.currentTimeMillis();
                            if (bestFrame != null) {
                                bestFrame.liveScore = liveScore;
                            }
                            appendLog(TimeUtils.getCurrentTime() + " nativeDetectLiveTime:" + (endTime - startTime) + "\r\n");
                            appendLog(TimeUtils.getCurrentTime() + " liveScore:" + liveScore + "\r\n");
                            // A score above ACE_ALIVE ends stage one and reports 1020.
                            if (liveScore > LiveFaceConfig.ACE_ALIVE) {
                                state = true;
                                sendMessage(1020);
                            } else {
                                // A failed score resets the count, so the next good frame starts a
                                // new bestFrame.
                                normalFrameCount = 0;
                                logMessage("非活体分数 : " + liveScore);
                            }
                        } else {
                            state = true;
                        }

                    }
                }
            }
        }

        return state;

    }

    /**
     * Keeps the last three codes and returns the newest only when all three are equal, otherwise
     * -1. Example: 1008, 1008, 1008 returns 1008; 1008, 1006, 1008 returns -1; a fourth 1008 then
     * gives 1006, 1008, 1008 and still -1.
     */
    private int stableTip(int action) {
        if (recentTips.size() == 3) {
            recentTips.remove(0);
        }
        recentTips.add(action);
        if (recentTips.size() == 3 && recentTips.get(0).equals(recentTips.get(1)) && recentTips.get(1).equals(recentTips.get(2))) {
            return recentTips.get(2);
        }
        return -1;
    }

    /**
     * A true result means reject. It is true unless both features exist and their native
     * similarity is at least THRESHOLD_RECOGNIZE, so a missing baseFeature makes every action fail
     * this check.
     */
    private boolean checkFeatureAttack(float[] baseFeature, float[] currentFeature) {
        boolean featureAttack = true;
        if (baseFeature != null && currentFeature != null) {
            float score = PFaceDetector.nativeCompareFeature(baseFeature, currentFeature);
            if (score < LiveFaceConfig.THRESHOLD_RECOGNIZE) {
                logMessage("非连续性攻击分数" + score);
            } else {
                featureAttack = false;
            }
        }
        return featureAttack;
    }

    /**
     * Needs a frame turned past THRESHOLD_HEAD_RIGHT, then a return to a frontal yaw, then a
     * sharp, well-lit frontal frame whose feature matches the baseline. Pitch and roll must stay
     * within ±ACE_YRP on every frame; yaw is free so the turn can happen.
     */
    private boolean detectRightHead(PreviewFrame frame) {
        boolean state = false;
        appendLog(TimeUtils.getCurrentTime() + "detectRightHead start" + "\r\n");
        PaFaceLogger.error("detectRightHead");
        PFaceDetector.AceFaceInfo[] faceInfos = detectFace(frame, true, false, false);
        if (checkFacePosition(faceInfos, rightHeadTag)) {
            if (currentFrame.pitch < -LiveFaceConfig.ACE_YRP) {
                sendTip(stableTip(1008));
                appendLog(TimeUtils.getCurrentTime() + " errorFace:pitchUp,pitch=" + currentFrame.pitch + "\r\n");
                PaFaceLogger.error("FACE_PITCH_UP detect right head pitch=" + currentFrame.pitch);
            } else if (currentFrame.pitch > LiveFaceConfig.ACE_YRP) {
                sendTip(stableTip(1009));
                appendLog(TimeUtils.getCurrentTime() + " errorFace:pitchDown,pitch=" + currentFrame.pitch + "\r\n");
                PaFaceLogger.error("FACE_PITCH_DOWN detect right head pitch=" + currentFrame.pitch);
            } else if (currentFrame.roll < -LiveFaceConfig.ACE_YRP) {
                sendTip(stableTip(1007));
                appendLog(TimeUtils.getCurrentTime() + " errorFace:rollLeft,roll=" + currentFrame.roll + "\r\n");
                PaFaceLogger.error("FACE_ROLL_RIGHT detect right head roll=" + currentFrame.roll);
            } else if (currentFrame.roll > LiveFaceConfig.ACE_YRP) {
                sendTip(stableTip(1006));
                appendLog(TimeUtils.getCurrentTime() + " errorFace:rollRight,roll=" + currentFrame.roll + "\r\n");
                PaFaceLogger.error("FACE_ROLL_LEFT detect right head roll=" + currentFrame.roll);
            } else {
                // Tells the listener, through onDetectMotionType, which action is in progress on
                // every frame with acceptable pitch and roll.
                sendMessage(2030);
                // The turn is latched, so the frontal check can succeed on any later frame.
                if (currentFrame.yaw > LiveFaceConfig.THRESHOLD_HEAD_RIGHT) {
                    rightHeadSeen = true;
                }
                if (rightHeadSeen) {
                    // isHeadForward needs two calls: the first frontal frame only sets the flag
                    // and returns false.
                    if (isHeadForward()) {
                        // A frame is only captured when the yaw is under 8 in magnitude; a latched
                        // forward flag with a drifted yaw leaves the feature null and returns
                        // false below.
                        if (Math.abs(currentFrame.yaw) < 8.0F) {
                            if (!checkImageQuality(rightHeadTag)) {
                                return false;
                            }
                            rightHeadFeature = PFaceDetector.nativeGetFeature();
                            rightHeadFrame = new PaFaceDetectFrame();
                            try {
                                rightHeadFrame = (PaFaceDetectFrame) currentFrame.clone();
                            } catch (CloneNotSupportedException e) {
                                e.printStackTrace();
                            }
                        }
                        if (rightHeadFeature == null) {
                            return false;
                        }
                        // On a mismatch the turn latch is cleared, so the user must turn again,
                        // but headForward stays set.
                        if (checkFeatureAttack(baseFeature, rightHeadFeature)) {
                            appendLog(TimeUtils.getCurrentTime() + "rightHead featureAttack " + "\r\n");
                            rightHeadSeen = false;
                            rightHeadFeature = null;
                            return false;
                        }
                        // The captured frame stays in rightHeadFrame for MotionHandler to report
                        // on 1021, while the progress flags are cleared for any later right-head
                        // action.
                        motionType = 2030;
                        sendMessage(1021);
                        headForward = false;
                        rightHeadSeen = false;
                        rightHeadFeature = null;
                        return true;
                    }

                }
            }
        }
        return state;

    }

    /**
     * Mirrors detectRightHead with the turn latched when yaw drops below THRESHOLD_HEAD_LEFT, and
     * with leftHeadFrame and code 2040.
     */
    private boolean detectLeftHead(PreviewFrame frame) {
        boolean state = false;
        appendLog(TimeUtils.getCurrentTime() + "detectRightHead start" + "\r\n");
        PaFaceLogger.error("detectRightHead");
        PFaceDetector.AceFaceInfo[] faceInfos = detectFace(frame, true, false, false);
        if (checkFacePosition(faceInfos, leftHeadTag)) {
            if (currentFrame.pitch < -LiveFaceConfig.ACE_YRP) {
                sendTip(stableTip(1008));
                appendLog(TimeUtils.getCurrentTime() + " errorFace:pitchUp,pitch=" + currentFrame.pitch + "\r\n");
                PaFaceLogger.error("FACE_PITCH_UP detect left head pitch=" + currentFrame.pitch);
            } else if (currentFrame.pitch > LiveFaceConfig.ACE_YRP) {
                sendTip(stableTip(1009));
                appendLog(TimeUtils.getCurrentTime() + " errorFace:pitchDown,pitch=" + currentFrame.pitch + "\r\n");
                PaFaceLogger.error("FACE_PITCH_DOWN detect left head pitch=" + currentFrame.pitch);
            } else if (currentFrame.roll < -LiveFaceConfig.ACE_YRP) {
                sendTip(stableTip(1007));
                appendLog(TimeUtils.getCurrentTime() + " errorFace:rollLeft,roll=" + currentFrame.roll + "\r\n");
                PaFaceLogger.error("FACE_ROLL_RIGHT detect left head roll=" + currentFrame.roll);
            } else if (currentFrame.roll > LiveFaceConfig.ACE_YRP) {
                sendTip(stableTip(1006));
                appendLog(TimeUtils.getCurrentTime() + " errorFace:rollRight,roll=" + currentFrame.roll + "\r\n");
                PaFaceLogger.error("FACE_ROLL_LEFT detect left head roll=" + currentFrame.roll);
            } else {
                sendMessage(2040);
                if (currentFrame.yaw < LiveFaceConfig.THRESHOLD_HEAD_LEFT) {
                    leftHeadTurned = true;
                }
                if (leftHeadTurned) {
                    if (isHeadForward()) {
                        if (Math.abs(currentFrame.yaw) < 8.0F) {
                            if (!checkImageQuality(leftHeadTag)) {
                                return false;
                            }
                            leftHeadFeature = PFaceDetector.nativeGetFeature();
                            leftHeadFrame = new PaFaceDetectFrame();
                            try {
                                leftHeadFrame = (PaFaceDetectFrame) currentFrame.clone();
                            } catch (CloneNotSupportedException e) {
                                e.printStackTrace();
                            }
                        }
                        if (leftHeadFeature == null) {
                            return false;
                        }
                        if (checkFeatureAttack(baseFeature, leftHeadFeature)) {
                            appendLog(TimeUtils.getCurrentTime() + "leftHead featureAttack " + "\r\n");
                            leftHeadTurned = false;
                            leftHeadFeature = null;
                            return false;
                        }
                        motionType = 2040;
                        sendMessage(1021);
                        headForward = false;
                        leftHeadTurned = false;
                        leftHeadFeature = null;
                        return true;
                    } else {
                        return false;
                    }

                } else {
                    return false;
                }

            }
        }
        return state;

    }

    /**
     * Needs the eyes closed and then open again on a frontal face, with no face-score or
     * covered-eye rejection on the frames that count. The capture frame must also pass image
     * quality and match the baseline feature.
     */
    private boolean detectEyes(PreviewFrame frame) {
        boolean state = false;
        appendLog(TimeUtils.getCurrentTime() + "detectEyes start" + "\r\n");
        PaFaceLogger.error("detectEyes Begin");
        PFaceDetector.AceFaceInfo[] faceInfos = detectFace(frame, true, false, false);
        if (checkFacePosition(faceInfos, eyeTag)) {
            if (currentFrame.yaw < -LiveFaceConfig.ACE_YRP) {
                sendTip(stableTip(1005));
                appendLog(TimeUtils.getCurrentTime() + " errorFace:yawRight,yaw=" + currentFrame.yaw + "\r\n");
                PaFaceLogger.error("FACE_YAW_RIGHT detect eye yaw=" + currentFrame.yaw);

            } else if (currentFrame.yaw > LiveFaceConfig.ACE_YRP) {
                sendTip(stableTip(1004));
                appendLog(TimeUtils.getCurrentTime() + " errorFace:yawLeft,yaw=" + currentFrame.yaw + "\r\n");
                PaFaceLogger.error("FACE_YAW_LEFT detect eye yaw=" + currentFrame.yaw);

            } else if (currentFrame.roll < -LiveFaceConfig.ACE_YRP) {
                sendTip(stableTip(1007));
                appendLog(TimeUtils.getCurrentTime() + " errorFace:rollLeft,roll=" + currentFrame.roll + "\r\n");
                PaFaceLogger.error("FACE_ROLL_RIGHT detect eye roll=" + currentFrame.roll);

            } else if (currentFrame.roll > LiveFaceConfig.ACE_YRP) {
                sendTip(stableTip(1006));
                appendLog(TimeUtils.getCurrentTime() + " errorFace:rollRight,roll=" + currentFrame.roll + "\r\n");
                PaFaceLogger.error("FACE_ROLL_LEFT detect eye roll=" + currentFrame.roll);

            } else if (currentFrame.pitch < -LiveFaceConfig.ACE_YRP) {
                sendTip(stableTip(1008));
                appendLog(TimeUtils.getCurrentTime() + " errorFace:pitchUp,pitch=" + currentFrame.pitch + "\r\n");
                PaFaceLogger.error("FACE_PITCH_UP detect eye pitch=" + currentFrame.pitch);

            } else if (currentFrame.pitch > LiveFaceConfig.ACE_YRP) {
                sendTip(stableTip(1009));
                appendLog(TimeUtils.getCurrentTime() + " errorFace:pitchDown,pitch=" + currentFrame.pitch + "\r\n");
                PaFaceLogger.error("FACE_PITCH_DOWN detect eye pitch=" + currentFrame.pitch);
            } else {
                long startTime = System.currentTimeMillis();
                // The native result holds at least three values: a close/open score, a face score
                // and an eye score, read by position below.
                float[] eyesInfo = PFaceDetector.nativeActionEyes();
                long endTime = System.currentTimeMillis();
                appendLog(TimeUtils.getCurrentTime() + " nativeDetectEyesTime:" + (endTime - startTime) + "\r\n");
                PaFaceLogger.error("nativeDetectEyesTime " + (endTime - startTime));
                float closeOrOpenScore = eyesInfo[0];
                float faceScore = eyesInfo[1];
                float eyeScore = eyesInfo[2];
                // Frames whose face score is above ACE_EYE_CONFIDENCE are rejected without
                // touching blink progress.
                if (faceScore > LiveFaceConfig.ACE_EYE_CONFIDENCE) {
                    logMessage("眨眼判断非纸张置信度分数 :" + faceScore);
                    appendLog(TimeUtils.getCurrentTime() + "ace paper,errorFace:faceIllegal,faceScore=" + faceScore + "\r\n");
                    PaFaceLogger.error("ACE_PAPER,FACE_ILLEGAL_faceScore=" + faceScore);
                    return false;
                }
                appendLog(TimeUtils.getCurrentTime() + " eyesInfo:eyeScore:" + eyeScore + ",faceScore:" + faceScore + ",closeOrOpenScore:" + closeOrOpenScore + "\r\n");
                sendMessage(2000);
                // Entry 0 of nativeFaceCovered(0) below THRESHOLD_COVERED_EYE rejects the frame;
                // progress flags are kept.
                float[] covered = PFaceDetector.nativeFaceCovered(0);
                if (covered[0] < LiveFaceConfig.THRESHOLD_COVERED_EYE) {
                    appendLog(TimeUtils.getCurrentTime() + "detect eye covered " + covered[0] + "\r\n");
                    return false;
                }

                // A score above ACE_EYE_CLOSE latches closed; a later score below ACE_EYE_OPEN,
                // once closed is latched, latches the reopening. The blink is complete only when
                // both are set.
                if (closeOrOpenScore > LiveFaceConfig.ACE_EYE_CLOSE) {
                    eyeClosed = true;
                }
                if (eyeClosed && closeOrOpenScore < LiveFaceConfig.ACE_EYE_OPEN) {
                    eyeReopened = true;
                }
                if (eyeReopened && eyeClosed) {
                    if (!checkImageQuality(eyeTag)) {
                        return false;
                    }
                    eyeFeature = PFaceDetector.nativeGetFeature();
                    eyeFrame = new PaFaceDetectFrame();
                    try {
                        eyeFrame = (PaFaceDetectFrame) currentFrame.clone();
                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                    }
                    if (eyeFeature == null) {
                        return false;
                    }
                    // A mismatch clears both latches, so a full blink is needed again.
                    if (checkFeatureAttack(baseFeature, eyeFeature)) {
                        appendLog(TimeUtils.getCurrentTime() + "eye featureAttack " + "\r\n");
                        eyeClosed = false;
                        eyeReopened = false;
                        eyeFeature = null;
                        return false;
                    }
                    motionType = 2000;
                    sendMessage(1021);
                    eyeClosed = false;
                    eyeReopened = false;
                    eyeFeature = null;
                    return true;
                } else {
                    return false;
                }

            }
        }
        return state;
    }

    /**
     * Returns true only for exactly one face, kept away from the fixed pixel edges checked below,
     * whose width to frame size ratio lies between ACE_SCREEN_RATIO_FAR and ACE_SCREEN_RATIO_NEAR.
     */
    private boolean checkFacePosition(PFaceDetector.AceFaceInfo[] faceInfos, String actionType) {
        boolean state = false;
        // check faceNum
        if (currentFrame.faceNum < 1) {
            sendMessage(1016);
            appendLog(TimeUtils.getCurrentTime() + " errorFace:noFace" + "\r\n");
            PaFaceLogger.error("NO_FACE" + actionType + "faceNum=" + currentFrame.faceNum);
            //reset the status
            if (actionType.equals(headTag)) {
                headStartYaw = 0;
                headFeature = null;
            }
            if (actionType.equals(leftHeadTag)) {
                leftHeadTurned = false;
                leftHeadFeature = null;
            }
            if (actionType.equals(rightHeadTag)) {
                rightHeadSeen = false;
                rightHeadFeature = null;
            }
            if (actionType.equals(eyeTag)) {
                eyeClosed = false;
                eyeReopened = false;
                eyeFeature = null;
            }
            if (actionType.equals(mouthTag)) {
                mouthOpened = false;
                mouthClosed = false;
                mouthFeature = null;
            }

            return state;

        } else if (currentFrame.faceNum > 1) {
            sendMessage(1017);
            appendLog(TimeUtils.getCurrentTime() + " errorFace:multiFace,faceNum:" + currentFrame.faceNum + "\r\n");
            PaFaceLogger.error("MULTI_FACE " + actionType + " faceNum = " + currentFrame.faceNum);
            return state;
        } else {
            // Uses the larger frame dimension, so the ratio does not depend on orientation.
            int frameSize = currentFrame.frmaeWidth;
            if (currentFrame.frameHeight > currentFrame.frmaeWidth) {
                frameSize = currentFrame.frameHeight;
            }
            // Fixed pixel limits are applied whatever the frame size; a box touching any of them
            // is reported as 1016 without clearing progress.
            if (faceInfos[0].left <= 60 || faceInfos[0].right >= 420 || faceInfos[0].top <= 60 || faceInfos[0].bottom >= 580) {
                sendMessage(1016);
                appendLog(TimeUtils.getCurrentTime() + " errorFace:noFace" + "\r\n");
                PaFaceLogger.error("CENTER NO_FACE" + " ,faceNum=" + currentFrame.faceNum);
                return state;
            }
            // Example: a 480x640 frame gives a frameSize of 640, and a face box 256 wide gives a
            // ratio of 0.4, which is then compared with the far and near limits.
            float ratio = ((float) currentFrame.rectW) / ((float) frameSize);
            if (ratio < LiveFaceConfig.ACE_SCREEN_RATIO_FAR) {
                sendTip(stableTip(1014));
                appendLog(TimeUtils.getCurrentTime() + " errorFace:tooFar,eyeDistance=" + currentFrame.eyeDistance + "\r\n");
                PaFaceLogger.error("TOO_FAR " + actionType + " eyeDistance= " + faceInfos[0].eye_dist);

            } else if (ratio > LiveFaceConfig.ACE_SCREEN_RATIO_NEAR) {
                sendTip(stableTip(1013));
                appendLog(TimeUtils.getCurrentTime() + " errorFace:tooClose,eyeDistance=" + currentFrame.eyeDistance + "\r\n");
                PaFaceLogger.error("TOO_CLOSE " + actionType + " eyeDistance= " + faceInfos[0].eye_dist);
            } else {
                state = true;
            }
            return state;
        }
    }

    /**
     * Needs the mouth to open and then close on a face within yaw and roll limits; pitch is not
     * checked in this action. The capture frame must pass image quality and match the baseline
     * feature.
     */
    private boolean detectMouth(PreviewFrame frame) {
        boolean state = false;
        appendLog(TimeUtils.getCurrentTime() + "detectMouth start" + "\r\n");
        PaFaceLogger.error("detectMouth");
        PFaceDetector.AceFaceInfo[] faceInfos = detectFace(frame, true, false, false);
        if (checkFacePosition(faceInfos, mouthTag)) {
            if (currentFrame.yaw < -LiveFaceConfig.ACE_YRP) {
                sendTip(stableTip(1005));
                appendLog(TimeUtils.getCurrentTime() + " errorFace:yawRight,yaw= " + currentFrame.yaw + "\r\n");
                PaFaceLogger.error("FACE_YAW_RIGHT detect mouth yaw= " + currentFrame.yaw);

            } else if (currentFrame.yaw > LiveFaceConfig.ACE_YRP) {
                sendTip(stableTip(1004));
                appendLog(TimeUtils.getCurrentTime() + " errorFace:yawLeft,yaw=" + currentFrame.yaw + "\r\n");
                PaFaceLogger.error("FACE_YAW_LEFT detect mouth yaw=" + currentFrame.yaw);
            } else if (currentFrame.roll < -LiveFaceConfig.ACE_YRP) {
                sendTip(stableTip(1007));
                appendLog(TimeUtils.getCurrentTime() + " errorFace:rollLeft,roll=" + currentFrame.roll + "\r\n");
                PaFaceLogger.error("FACE_ROLL_RIGHT detect mouth roll=" + currentFrame.roll);

            } else if (currentFrame.roll > LiveFaceConfig.ACE_YRP) {
                sendTip(stableTip(1006));
                appendLog(TimeUtils.getCurrentTime() + " errorFace:rollRight,roll=" + currentFrame.roll + "\r\n");
                PaFaceLogger.error("FACE_ROLL_LEFT detect mouth roll=" + currentFrame.roll);

            } else {
                float[] mouthInfo = PFaceDetector.nativeActionMouth();
                float closeOrOpenScore = mouthInfo[0];
                float faceScore = mouthInfo[1];
                float landmarkScore = mouthInfo[2];
                // Frames whose face score is below ACE_MOUTH_CONFIDENCE are rejected without
                // touching open/close progress.
                if (faceScore < LiveFaceConfig.ACE_MOUTH_CONFIDENCE) {
                    appendLog(TimeUtils.getCurrentTime() + " errorFace:faceIllegal,faceScore=" + faceScore + "\r\n");
                    PaFaceLogger.error("FACE_ILLEGAL_faceScore=" + faceScore);
                    return state;
                } else {
                    appendLog(TimeUtils.getCurrentTime() + " normalFace" + "\r\n");
                    PaFaceLogger.error("NORMAL");
                }

                appendLog(TimeUtils.getCurrentTime() + " mouthInfo:landmark score:" + landmarkScore + ",faceScore:" + faceScore + ",closeOrOpenScore:" + closeOrOpenScore + "\r\n");
                sendMessage(2010);
                // A score above ACE_MOUTH_OPEN latches open; a later score below ACE_MOUTH_CLOSE,
                // once open is latched, latches closed.
                if (closeOrOpenScore > LiveFaceConfig.ACE_MOUTH_OPEN) {
                    mouthOpened = true;
                }
                if (mouthOpened && closeOrOpenScore < LiveFaceConfig.ACE_MOUTH_CLOSE) {
                    mouthClosed = true;
                }
                if (mouthOpened && mouthClosed) {
                    if (!checkImageQuality(mouthTag)) {
                        return false;
                    }
                    mouthFeature = PFaceDetector.nativeGetFeature();
                    mouthFrame = new PaFaceDetectFrame();
                    try {
                        mouthFrame = (PaFaceDetectFrame) currentFrame.clone();
                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                    }
                    if (mouthFeature == null) {
                        return false;
                    }
                    if (checkFeatureAttack(baseFeature, mouthFeature)) {
                        appendLog(TimeUtils.getCurrentTime() + "mouth featureAttack " + "\r\n");
                        mouthClosed = false;
                        mouthOpened = false;
                        mouthFeature = null;
                        return false;
                    }
                    motionType = 2010;
                    sendMessage(1021);
                    mouthClosed = false;
                    mouthOpened = false;
                    mouthFeature = null;
                    state = true;
                }
            }
        }
        return state;
    }

    /**
     * Has two phases. First it records a start yaw once the head is turned past half of either
     * turn threshold. It then waits for a turn to the other side, followed by a return to frontal
     * with a capture that matches the baseline.
     */
    private boolean detectHead(PreviewFrame frame) {
        boolean state = false;
        appendLog(TimeUtils.getCurrentTime() + "detectHead start" + "\r\n");
        PaFaceLogger.error("detectHead");
        PFaceDetector.AceFaceInfo[] faceInfos = detectFace(frame, true, false, false);
        if (checkFacePosition(faceInfos, headTag)) {
            if (currentFrame.pitch < -LiveFaceConfig.ACE_YRP) {
                sendTip(stableTip(1008));
                appendLog(TimeUtils.getCurrentTime() + " errorFace:pitchUp,pitch=" + currentFrame.pitch + "\r\n");
                PaFaceLogger.error("FACE_PITCH_UP detect head pitch=" + currentFrame.pitch);
            } else if (currentFrame.pitch > LiveFaceConfig.ACE_YRP) {
                sendTip(stableTip(1009));
                appendLog(TimeUtils.getCurrentTime() + " errorFace:pitchDown,pitch=" + currentFrame.pitch + "\r\n");
                PaFaceLogger.error("FACE_PITCH_DOWN detect head pitch=" + currentFrame.pitch);
            } else if (currentFrame.roll < -LiveFaceConfig.ACE_YRP) {
                sendTip(stableTip(1007));
                appendLog(TimeUtils.getCurrentTime() + " errorFace:rollLeft,roll=" + currentFrame.roll + "\r\n");
                PaFaceLogger.error("FACE_ROLL_RIGHT detect head roll=" + currentFrame.roll);
            } else if (currentFrame.roll > LiveFaceConfig.ACE_YRP) {
                sendTip(stableTip(1006));
                appendLog(TimeUtils.getCurrentTime() + " errorFace:rollRight,roll=" + currentFrame.roll + "\r\n");
                PaFaceLogger.error("FACE_ROLL_LEFT detect head roll=" + currentFrame.roll);
            } else {
                sendMessage(2020);
                if (headStartYaw != 0) {
                    // Example: start yaw -20 and current yaw 15 give a negative product and a gap
                    // of 35, which is over 30, so the shake counts; a current yaw of 5 gives a gap
                    // of only 25 and does not.
                    if ((headStartYaw * currentFrame.yaw < 0) && (Math.abs(headStartYaw - currentFrame.yaw) > 30)) {
                        headTurning = true;
                    }
                    if (headTurning) {
                        if (isHeadForward()) {
                            if (Math.abs(currentFrame.yaw) < 8.0F) {
                                if (!checkImageQuality(headTag)) {
                                    return false;
                                }
                                headFeature = PFaceDetector.nativeGetFeature();
                                headFrame = new PaFaceDetectFrame();
                                try {
                                    headFrame = (PaFaceDetectFrame) currentFrame.clone();
                                } catch (CloneNotSupportedException e) {
                                    e.printStackTrace();
                                }
                            }
                            if (headFeature == null) {
                                return false;
                            }
                            if (checkFeatureAttack(baseFeature, headFeature)) {
                                appendLog(TimeUtils.getCurrentTime() + "head featureAttack " + "\r\n");
                                headTurning = false;
                                headFeature = null;
                                return false;
                            }
                            motionType = 2020;
                            sendMessage(1021);
                            // Clearing the start yaw sends a later head action back to the
                            // recording phase.
                            headStartYaw = 0;
                            headForward = false;
                            headTurning = false;
                            headFeature = null;
                            return true;
                        } else {
                            return false;
                        }
                    }
                } else {
                    // Only a clearly turned head is recorded, so a near-frontal yaw leaves
                    // headStartYaw at 0 and the recording phase continues.
                    if ((currentFrame.yaw < LiveFaceConfig.THRESHOLD_HEAD_LEFT / 2.0F) || (currentFrame.yaw > LiveFaceConfig.THRESHOLD_HEAD_RIGHT / 2.0F)) {
                        headStartYaw = currentFrame.yaw;
                    }
                }
            }
        } else {
            return false;
        }
        return state;
    }

    /**
     * On the first frontal frame, with yaw between -8 and 8, it sets headForward and returns
     * false. After that it returns true on every call, whatever the yaw, until headForward is
     * cleared. Example: yaws 12, 3, 20 return false, false, true.
     */
    private boolean isHeadForward() {
        boolean forward = false;
        if (!headForward) {
            if (currentFrame.yaw < -8.0F) {
                appendLog(TimeUtils.getCurrentTime() + " errorFace:yaw,yaw=" + currentFrame.yaw + "\r\n");
                PaFaceLogger.error("FACE_YAW_RIGHT headForward yaw=" + currentFrame.yaw);

            } else if (currentFrame.yaw > 8.0F) {
                appendLog(TimeUtils.getCurrentTime() + " errorFace:yaw,yaw=" + currentFrame.yaw + "\r\n");
                PaFaceLogger.error("FACE_YAW_LEFT headForward yaw=" + currentFrame.yaw);

            } else {
                headForward = true;
                return forward;
            }
        } else {
            forward = true;
        }
        return forward;
    }

    /**
     * Refreshes blur and brightness from the native side for the current detection, so captured
     * frames carry them. It reports only the first failing test, in the order blur, dark, bright.
     */
    private boolean checkImageQuality(String actionName) {
        boolean isImageQuality = false;
        currentFrame.blurness = PFaceDetector.nativeGetBlur();
        currentFrame.brightness = PFaceDetector.nativeGetIllumination();
        if (currentFrame.blurness > LiveFaceConfig.ACE_FUZZY) {
            sendTip(stableTip(1012));
            appendLog(TimeUtils.getCurrentTime() + " errorFace:tooFuzzy,blurness=" + currentFrame.blurness + "\r\n");
            PaFaceLogger.error("TOO_FUZZY " + actionName + " blurness=" + currentFrame.blurness);
        } else if (currentFrame.brightness < LiveFaceConfig.ACE_DARKNESS) {
            sendTip(stableTip(1010));
            appendLog(TimeUtils.getCurrentTime() + " errorFace:tooDark,brightness=" + currentFrame.brightness + "\r\n");
            PaFaceLogger.error("TOO_DARK " + actionName + " brightness=" + currentFrame.brightness);
        } else if (currentFrame.brightness > LiveFaceConfig.ACE_BRIGHTNESS) {
            sendTip(stableTip(1011));
            appendLog(TimeUtils.getCurrentTime() + " errorFace:tooBright,brightness=" + currentFrame.brightness + "\r\n");
            PaFaceLogger.error("TOO_BRIGHT " + actionName + " brightness=" + currentFrame.brightness);
        } else {
            isImageQuality = true;
        }
        return isImageQuality;
    }

    /**
     * Ignores the -1 from stableTip and spaces tips at least 750 ms apart. Example: tips at 0, 500
     * and 800 ms send the first and the third.
     */
    private void sendTip(int errorCode) {
        if (errorCode != -1) {
            long timeNow = System.currentTimeMillis();
            if (timeNow - lastTipTime > 750) {
                sendMessage(errorCode);
                lastTipTime = timeNow;
            }
        }
    }

    public void setListener(OnPaFaceDetectorListener listener) {
        this.listener = listener;
    }

    private void logMessage(String msg) {
    }

    /**
     * Copies the field to a local because the completion branch on the Handler thread may set it
     * to null at any time. Codes 2000 to 3999 are posted as they are. Other codes may be swapped
     * and update lastMsg and prevMsg.
     */
    private void sendMessage(int message) {
        MotionHandler motionHandler = this.motionHandler;
        if (motionHandler != null) {
            if (message >= 2000 && message < 4000) {
                motionHandler.sendEmptyMessage(message);
            } else {
                // A 1001 is replaced by lastMsg if that is not 1001, otherwise by prevMsg.
                // Example: after a 1012 tip, the first two 1001s post 1012 and only the third
                // posts 1001. With lastMsg still 0, the first 1001 posts 0, which MotionHandler
                // ignores.
                if (message == 1001 && lastMsg != 1001) {
                    motionHandler.sendEmptyMessage(lastMsg);

                } else if (message == 1001 && prevMsg != 1001) {
                    motionHandler.sendEmptyMessage(prevMsg);
                } else {
                    motionHandler.sendEmptyMessage(message);
                }
                tipCount++;
                // prevMsg takes the old lastMsg only from the second message on, before lastMsg is
                // overwritten.
                if (tipCount > 1) {
                    prevMsg = lastMsg;
                }
                lastMsg = message;
            }

        }
    }

    /**
     * Runs on the Looper that was current when startDetect created it and maps codes to listener
     * calls. Nothing is delivered while the listener is null.
     */
    private class MotionHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            if (listener != null) {
                if (what > 999 && what < 2000) {
                    // 1021 reports the frame captured by the action named in motionType.
                    if (what == 1021) {
                        if (motionType == 2010) {
                            listener.onDetectMotionDone(motionType, mouthFrame);
                        } else if (motionType == 2000) {
                            listener.onDetectMotionDone(motionType, eyeFrame);
                        } else if (motionType == 2020) {
                            listener.onDetectMotionDone(motionType, headFrame);
                        } else if (motionType == 2040) {
                            listener.onDetectMotionDone(motionType, leftHeadFrame);
                        } else if (motionType == 2030) {
                            listener.onDetectMotionDone(motionType, rightHeadFrame);
                        }
                    } else if (what == 1022) {
                        // Stops the worker loop after the frame in progress, reports bestFrame,
                        // then drops pending messages and the Handler so later sendMessage calls
                        // post nothing.
                        running = false;
                        listener.onDetectComplete(what, bestFrame);
                        if (motionHandler != null) {
                            motionHandler.removeCallbacksAndMessages(null);
                            motionHandler = null;
                        }
                    } else {
                        // Every other code from 1000 to 1999, including 1001, 1016, 1017 and 1020,
                        // goes out as a tip.
                        listener.onDetectTips(what);
                    }
                } else if (what > 1999 && what < 3000) {
                    // Action codes from 2000 to 2999 report which action is in progress.
                    listener.onDetectMotionType(what);
                } else if (what == 6) {
                    listener.onDetectFaceInfo(frameType, currentFrame);
                }
            }
        }
    }


}
