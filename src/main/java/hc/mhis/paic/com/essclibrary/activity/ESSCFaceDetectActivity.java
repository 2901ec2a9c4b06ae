/*
 * Runs a camera-based liveness check and reports the outcome to a static listener. The camera
 * preview feeds frames to LiveFaceDetector, and the detector's callbacks update the prompt text
 * and the face outline. A 20-second CountDownTimer is cancelled and restarted around dialogs and
 * detector events; if it runs out, the error dialog opens. On the completion tag the captured
 * frame is turned into a bitmap, uploaded on a MsgThread through Biap.checkPhoto, and the parsed
 * result comes back to the main thread through MsgHandler. That handler maps the result to a code
 * for pingAnFaceLitenerS and then finishes the activity.
 */
package hc.mhis.paic.com.essclibrary.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.pingan.ai.cameraview.impl.PreviewCallback;
import com.pingan.ai.cameraview.surfaceview.CameraSurfaceView;
import com.pingan.ai.face.config.LiveFaceConfig;
import com.pingan.ai.face.entity.PaFaceDetectFrame;
import com.pingan.ai.face.liveness.LiveFaceDetector;
import com.pingan.ai.face.manager.impl.OnPaFaceDetectorListener;
import com.pingan.ai.request.biap.Biap;
import com.pingan.ai.request.biap.bean.CheckPhotoBean;
import com.pingan.ai.request.biap.bean.CheckPhotoReultBean;
import com.pingan.ai.request.biap.net.LogUtils;

import hc.mhis.paic.com.essclibrary.EsscSDK;
import hc.mhis.paic.com.essclibrary.R;
import hc.mhis.paic.com.essclibrary.common.Tips;
import hc.mhis.paic.com.essclibrary.dialog.TimeOutDialog;
import hc.mhis.paic.com.essclibrary.dialog.TipDialog;
import hc.mhis.paic.com.essclibrary.listener.PingAnFaceLitener;
import hc.mhis.paic.com.essclibrary.utils.BitmapUtil;
import hc.mhis.paic.com.essclibrary.utils.SpUtil;
import hc.mhis.paic.com.essclibrary.utils.StateViewUtil;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;

/**
 * 活体检测，获取预览数据并开始检测
 */
public class ESSCFaceDetectActivity extends ESSCBaseActivity implements View.OnClickListener, PreviewCallback {
    /**
     * Local codes handed to onDetectMotion and showErrorDialog. They sit alongside the detector's
     * own tip and motion codes, and Tips.getDescription turns any of them into prompt text.
     */
    private static final int FACE_DETECT_EYE_COVERED = -4;
    private static final int FACE_DETECT_MULTI_FACE = -3;
    private static final int FACE_DETECT_ILLEGAL_FACE = -2;
    private static final int FACE_DETECT_NO_FACE = -1;
    private static final int FACE_DETECT_TIME_OUT = 0;
    private CameraSurfaceView cameraSurfaceView;
    private LiveFaceDetector detector;
    /**
     * Counts every preview frame since the activity was created; onPreviewFrame uses it both as a
     * skip threshold and as the frame index passed to the detector.
     */
    private int previewCount = 0;
    private ImageView ivFaceBg;
    private TextView sdkVersion;

    private CheckPhotoBean bean;

    private TipDialog tipDialog;
    private TextView tvBlinkTime;
    private TextView tvTime;

    /**
     * Static, so the MsgThread/MsgHandler pair and the dialogs can reach it without holding the
     * activity. It is set only by toNextActivity; if the activity is started another way it stays
     * null, and results are silently dropped while the activity still finishes.
     */
    private static PingAnFaceLitener pingAnFaceLitenerS;
    private ProgressBar progressBar;
    private String mTitleColor;
    private String mTextColor;
    private RelativeLayout rlTitle;
    private TextView mTvTitle;


    /**
     * Entry point that stores the listener before launching, so pingAnFaceLitenerS is in place by
     * the time any callback fires. The bean travels as the "info" parcelable extra that baseInit
     * reads back.
     */
    public static void toNextActivity(Activity context, CheckPhotoBean bundle, PingAnFaceLitener pingAnFaceLitener) {
        pingAnFaceLitenerS = pingAnFaceLitener;
        Intent intent = new Intent(context, ESSCFaceDetectActivity.class);
        intent.putExtra("info", bundle);
        context.startActivityForResult(intent, 0);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.essc_activity_face_detect;
    }

    @Override
    protected void baseInit(Bundle savedInstanceState) {
        // The bean is the request payload later passed unchanged to Biap.checkPhoto; if the extra
        // is missing it stays null, and MsgThread then reports what=1.
        bean = getIntent().getParcelableExtra("info");
        mTitleColor = EsscSDK.getInstance().getTitleColor();
        //设置文字颜色
        mTextColor = EsscSDK.getInstance().getTextColor();

        initView();
        EsscSDK.addDestoryActivity(this, "face");
    }

    private void initView() {
        ImageView ivBack = (ImageView) findViewById(R.id.iv_faceback);
        tvTime = (TextView) findViewById(R.id.tv_time);
        tvBlinkTime = (TextView) findViewById(R.id.tv_blink_time);
        progressBar = (ProgressBar) findViewById(R.id.pb_face_detect);
        ivFaceBg = (ImageView) findViewById(R.id.iv_bg_face);
        rlTitle = (RelativeLayout) findViewById(R.id.rl_toolbar);
        FrameLayout previewFl = (FrameLayout) findViewById(R.id.fl_preview);
        sdkVersion = (TextView) findViewById(R.id.sdk_version);
        mTvTitle = (TextView) findViewById(R.id.tv_facetitle);

        ivBack.setOnClickListener(this);
        // The detector is set up here so it exists before onResume starts the preview that drives
        // onPreviewFrame.
        initDetector();
        initTitleTextColor();
        initPreviewView(previewFl);
    }

    /**
     * 设置标题颜色
     */
    private void initTitleTextColor() {
        // Colors come from EsscSDK as strings for Color.parseColor; empty or null leaves the
        // layout defaults, while a string that cannot be parsed makes parseColor throw.
        if (!TextUtils.isEmpty(mTitleColor)) {
            rlTitle.setBackgroundColor(Color.parseColor(mTitleColor));
            StateViewUtil.setSVColor(this, Color.parseColor(mTitleColor));
        }
        if (!TextUtils.isEmpty(mTextColor)) {
            mTvTitle.setTextColor(Color.parseColor(mTextColor));
        }
    }

    OnPaFaceDetectorListener onPaFaceDetectorListener = new OnPaFaceDetectorListener() {
        @Override
        public void onDetectTips(int tips) {
            // Every tip is shown as text first. The listed codes are then forwarded to
            // onDetectMotion, which rewrites the same text and changes the outline only for codes
            // it recognises. For example, 1019 becomes FACE_DETECT_EYE_COVERED, which only changes
            // the text. Tip 1020 restarts the countdown, and any other code only updates the text.
            tvBlinkTime.setText(Tips.getDescription(tips));
            if (tips == 1001) {
                onDetectMotion(tips);
            } else if (tips == 1016) {
                onDetectMotion(tips);
            } else if (tips == 1018) {
                onDetectMotion(tips);
            } else if (tips == 1017) {
                onDetectMotion(tips);
            } else if (tips == 1011) {
                onDetectMotion(tips);
            } else if (tips == 1010) {
                onDetectMotion(tips);
            } else if (tips == 1014) {
                onDetectMotion(tips);
            } else if (tips == 1013) {
                onDetectMotion(tips);
            } else if (tips == 1012) {
                onDetectMotion(tips);
            } else if (tips == 1007
                    || tips == 1005
                    || tips == 1006
                    || tips == 1004) {
                onDetectMotion(tips);
            } else if (tips == 1008) {
                onDetectMotion(tips);
            } else if (tips == 1009) {
                onDetectMotion(tips);
            } else if (tips == 1021) {
                onDetectMotion(tips);
            } else if (tips == 1019) {
                onDetectMotion(FACE_DETECT_EYE_COVERED);
            } else if (tips == 1020) {
                onDetectTimeCount.start();
            }
        }

        @Override
        public void onDetectMotionType(int motionType) {
            onDetectMotion(motionType);
        }

        @Override
        public void onDetectComplete(int tag, PaFaceDetectFrame frame) {
            // Detection has ended, so the timeout must not fire while the upload runs or the error
            // dialog is shown.
            onDetectTimeCount.cancel();
            // Only tag 1022 proceeds to upload. Its frame is stored in EsscSDK first because
            // compressBitmap reads it back from there rather than taking it as a parameter. Any
            // other tag opens the error dialog with tag 1.
            if (tag == 1022) {
                EsscSDK.setAceFaceInfo(frame);
                try {
                    compressBitmap(bean);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                showErrorDialog(1);
            }
        }

        @Override
        public void onDetectFaceInfo(int tag, PaFaceDetectFrame frame) {

        }

        @Override
        public void onDetectMotionDone(int motionType, PaFaceDetectFrame frame) {
            // Each finished action gives the user a fresh 20 seconds for the next step.
            onDetectTimeCount.start();
            if (frame != null) {
                // Stores the frame for the finished action type in its own EsscSDK slot.
                // startFaceDetect clears these slots, so values from an earlier attempt do not
                // survive a retry.
                if (motionType == 2000) {
                    EsscSDK.setAceEyeFaceInfo(frame);
                } else if (motionType == 2020) {
                    EsscSDK.setAceHeadFaceInfo(frame);
                } else if (motionType == 2010) {
                    EsscSDK.setAceMouthFaceInfo(frame);
                } else if (motionType == 2040) {
                    EsscSDK.setAceLeftHeadInfo(frame);
                } else if (motionType == 2030) {
                    EsscSDK.setAceRightHeadInfo(frame);
                }
            }
        }
    };

    private void initPreviewView(FrameLayout previewFl) {
        cameraSurfaceView = new CameraSurfaceView(this);
        // The preview is built inside the given FrameLayout, and this activity receives its raw
        // frames through onPreviewFrame.
        cameraSurfaceView.initPreview(previewFl, 1);
        cameraSurfaceView.setPreviewCallback(this);
    }

    private void initDetector() {
        detector = LiveFaceDetector.getInstance();
        detector.initFaceDetector(this);
        detector.setIsDetectAlive(true);
        detector.setLiveModelType(LiveFaceConfig.LIVE_MODEL_900K);
        detector.setListener(onPaFaceDetectorListener);
    }


    @Override
    protected void onResume() {
        super.onResume();
        cameraSurfaceView.openCamera();
        cameraSurfaceView.startPreview();
        // The guide dialog appears only while the "isGuide" preference is true (the default) and
        // only on the first resume of this instance. In that case detection and the timer wait
        // until the dialog is closed, and closing it writes false so later launches skip it. Every
        // other resume, including after onPause dismissed the dialog, starts detection and the
        // timer at once.
        if (tipDialog == null && (Boolean) SpUtil.get(ESSCFaceDetectActivity.this, "isGuide", true)) {
            tipDialog = new TipDialog();
            if (!tipDialog.isVisible()) {
                tipDialog.show(getFragmentManager(), null);
                //显示弹框时暂停计时器
                onDetectTimeCount.cancel();
            }
            tipDialog.setOnCloseClickListener(new TipDialog.OnCloseClickListener() {
                @Override
                public void onCloseClick() {
                    startFaceDetect();
                    //弹框消失时开始计时器
                    onDetectTimeCount.start();
                    //保存sp
                    SpUtil.put(ESSCFaceDetectActivity.this, "isGuide", false);

                }
            });
        } else {
            startFaceDetect();
            onDetectTimeCount.start();
        }
    }


    /**
     * 跳过前 15 帧预览数据后再开始检测
     */
    @Override
    public void onPreviewFrame(byte[] frameData) {
        // Frames 1 to 15 are dropped. Frame 16 is the first one pushed, and it carries index 16
        // because the counter is never reset.
        previewCount++;
        if (previewCount > 15) {
            detector.pushPreviewFrame(previewCount, frameData, cameraSurfaceView.getCameraWidth(), cameraSurfaceView.getCameraHeight(), cameraSurfaceView.getCameraMode(), cameraSurfaceView.getCameraOri());
        }
    }

    private void onDetectMotion(int motionType) {
        //显示文字
        tvBlinkTime.setText(Tips.getDescription(motionType));
        // The no-face, illegal-face and multi-face codes switch the outline to the no-face image,
        // and the motion codes switch it back to the face image. Any other code leaves the image
        // unchanged.
        if (motionType == FACE_DETECT_MULTI_FACE) {
            ivFaceBg.setBackgroundResource(R.mipmap.essc_bg_noface);
        } else if (motionType == FACE_DETECT_ILLEGAL_FACE) {
            ivFaceBg.setBackgroundResource(R.mipmap.essc_bg_noface);
        } else if (motionType == FACE_DETECT_NO_FACE) {
            ivFaceBg.setBackgroundResource(R.mipmap.essc_bg_noface);
        } else if (motionType == 2000) {
            ivFaceBg.setBackgroundResource(R.mipmap.essc_bg_face);

        } else if (motionType == 2010) {
            ivFaceBg.setBackgroundResource(R.mipmap.essc_bg_face);
        } else if (motionType == 2020) {
            ivFaceBg.setBackgroundResource(R.mipmap.essc_bg_face);
        } else if (motionType == 2040) {
            ivFaceBg.setBackgroundResource(R.mipmap.essc_bg_face);
        } else if (motionType == 2030) {
            ivFaceBg.setBackgroundResource(R.mipmap.essc_bg_face);
        }
    }

    private void compressBitmap(CheckPhotoBean bean) throws IOException {
        PaFaceDetectFrame frame = EsscSDK.getAceFaceInfo();

        // Rebuilds a Bitmap from the raw frame data using its width, height and orientation. This
        // relies on onDetectComplete having stored a non-null frame just before.
        Bitmap bitmap = BitmapUtil.getBitmap(frame.frmaeWidth, frame.frameHeight, frame.frame, frame.frmaeOri);
        Log.d("图片的大小是", bitmap.getByteCount() + "");

        // The preview is stopped before the upload, so no more frames reach the detector while the
        // result is pending.
        cameraSurfaceView.stopPreview();
        //这句代码将照片上传至后台
        toResultActivity(bean, bitmap);
    }

    private void toResultActivity(CheckPhotoBean bean, Bitmap bitmap) {

        // The progress bar stays visible until MsgHandler hides it when the upload result or
        // failure arrives.
        progressBar.setVisibility(View.VISIBLE);
        new MsgThread(this, bitmap, bean).start();
    }


    /**
     * 错误弹框
     *
     * @param tag
     */
    private void showErrorDialog(int tag) {
        // The detector is stopped, and the prompt and countdown display are cleared, so the dialog
        // sits over an idle screen. Retrying calls startFaceDetect and restarts the timer, while
        // exiting reports code "004" and finishes.
        detector.stopDetect();
        tvBlinkTime.setText("");
        tvTime.setText("0");
        onDetectTimeCount.cancel();
        //具体动作超时弹框
        TimeOutDialog dialog = new TimeOutDialog(tag);
        dialog.show(getFragmentManager(), null);
        //退出按钮监听
        dialog.setOnExitClickListener(new TimeOutDialog.onExitClickListener() {
            @Override
            public void onExitClick() {
                //将错误code回调给调用方
                if (pingAnFaceLitenerS != null) {
                    CheckPhotoReultBean bean = new CheckPhotoReultBean();
                    bean.setCode("004");
                    pingAnFaceLitenerS.onResult(bean);
                }
                finish();

            }
        });
        //重新验证按钮监听
        dialog.setOnReDetectClickListener(new TimeOutDialog.onReDetectClickListener() {
            @Override
            public void onReDetectClick() {
                //重新开始验证
                onDetectTimeCount.start();
                startFaceDetect();
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The back arrow reports code "004", the same code as leaving from the error dialog, so
        // the caller sees both as the user abandoning the check.
        if (id == R.id.iv_faceback) {
            if (pingAnFaceLitenerS != null) {
                CheckPhotoReultBean bean = new CheckPhotoReultBean();
                bean.setCode("004");
                pingAnFaceLitenerS.onResult(bean);
            }
            finish();

        }
    }

    /**
     * 当延时20秒无操作，进入错误弹框
     */
    private CountDownTimer onDetectTimeCount = new CountDownTimer(20000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Shows whole seconds left, rounded down. For example, 19500 ms remaining shows 19.
            // The last tick can show 0 before onFinish opens the timeout dialog with
            // FACE_DETECT_TIME_OUT.
            tvTime.setText(String.valueOf(millisUntilFinished / 1000));
        }

        @Override
        public void onFinish() {
            showErrorDialog(FACE_DETECT_TIME_OUT);
        }
    };

    /**
     * 内部类消除内存泄漏
     */
    private static class MsgThread extends Thread {
        /**
         * Holds the activity only weakly, so a slow upload does not keep a finished activity in
         * memory. Every access goes through get() and may return null.
         */
        WeakReference<ESSCFaceDetectActivity> mThreadActivityRef;
        Bitmap bitmap;
        CheckPhotoBean bean;

        public MsgThread(ESSCFaceDetectActivity activity, Bitmap mbitmap, CheckPhotoBean mbean) {
            mThreadActivityRef = new WeakReference<ESSCFaceDetectActivity>(activity);
            bitmap = mbitmap;
            bean = mbean;
        }

        @Override
        public void run() {
            super.run();

            Message message = new Message();
            // The network call and JSON parse run on this background thread. what=0 carries the
            // parsed CheckPhotoReultBean, which fastjson may return as null. what=1 means the
            // activity was gone or the bitmap or bean was missing, so nothing was uploaded.
            if (mThreadActivityRef.get() != null && bitmap != null && bean != null) {
                byte[] bytes = BitmapUtil.bitmap2Bytes(bitmap);
                long startTime = System.currentTimeMillis();
                Biap biap = Biap.getInstance();
                String checkPhoto;
                checkPhoto = biap.checkPhoto(bean, bytes);
                CheckPhotoReultBean checkPhotoReultBean = JSONObject.parseObject(checkPhoto, CheckPhotoReultBean.class);
                LogUtils.e(String.valueOf(System.currentTimeMillis() - startTime));
                message.obj = checkPhotoReultBean;
                message.what = 0;
            } else {

                message.what = 1;
            }
            // The message is sent only if the activity is still alive at the end, so a result for
            // a destroyed activity is dropped instead of queued.
            ESSCFaceDetectActivity activity = mThreadActivityRef.get();
            if (activity != null) {
                activity.mMsgHandler.sendMessage(message);
            }
        }
    }

    /**
     * Created on the main thread together with the activity, so handleMessage runs there and can
     * touch views.
     */
    private MsgHandler mMsgHandler = new MsgHandler(this);

    private static class MsgHandler extends Handler {
        WeakReference<ESSCFaceDetectActivity> actReference;

        public MsgHandler(ESSCFaceDetectActivity activity) {
            actReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // A service msgCode of "000000" (compared ignoring case) becomes code "001", and any
            // other value becomes "002". If the parsed bean is null, getMsgCode throws inside the
            // try, and the catch reports an empty CheckPhotoReultBean instead. In every branch the
            // activity finishes afterwards.
            if (msg.what == 0) {
                if (actReference.get() != null) {
                    CheckPhotoReultBean checkPhotoReultBean = (CheckPhotoReultBean) msg.obj;
                    try {
                        if (pingAnFaceLitenerS != null) {
                            actReference.get().progressBar.setVisibility(View.VISIBLE);
                            if ("000000".equalsIgnoreCase(checkPhotoReultBean.getMsgCode())) {
                                checkPhotoReultBean.setCode("001");
                            } else {
                                checkPhotoReultBean.setCode("002");
                            }
                            pingAnFaceLitenerS.onResult(checkPhotoReultBean);
                        }
                        actReference.get().progressBar.setVisibility(View.GONE);
                        actReference.get().finish();

                    } catch (Exception e) {
                        if (pingAnFaceLitenerS != null) {
                            actReference.get().progressBar.setVisibility(View.GONE);

                            CheckPhotoReultBean emptyResult = new CheckPhotoReultBean();
                            pingAnFaceLitenerS.onResult(emptyResult);

                        }
                        actReference.get().finish();

                    }
                }
            } else if (msg.what == 1) {
                if (pingAnFaceLitenerS != null) {
                    actReference.get().progressBar.setVisibility(View.GONE);
                    CheckPhotoReultBean emptyResult = new CheckPhotoReultBean();
                    pingAnFaceLitenerS.onResult(emptyResult);

                }
                actReference.get().finish();

            }
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Stopping detection, the preview and the timer here keeps a paused activity from timing
        // out or analysing frames; onResume starts all three again.
        detector.stopDetect();
        cameraSurfaceView.stopPreview();
        onDetectTimeCount.cancel();
        //关闭引导弹框
        if (tipDialog != null) {
            tipDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Done before super.onDestroy, so a result that is already queued is not delivered to a
        // destroyed activity.
        mMsgHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
        detector.release();
        cameraSurfaceView.relase();
    }

    private void startFaceDetect() {
        // Clears the per-action frames from any earlier attempt, so a retry cannot mix frames from
        // two runs.
        EsscSDK.setAceEyeFaceInfo(null);
        EsscSDK.setAceHeadFaceInfo(null);
        EsscSDK.setAceMouthFaceInfo(null);
        EsscSDK.setAceLeftHeadInfo(null);
        EsscSDK.setAceRightHeadInfo(null);

        // The motion list holds the single code 2000. Shuffling it leaves the order unchanged
        // until more motions are added, after which their order becomes random on each start.
        ArrayList<Integer> motions = new ArrayList<>();
        motions.add(2000);
        Collections.shuffle(motions);
        detector.setMotions(motions);
        detector.startDetect();
    }
}
