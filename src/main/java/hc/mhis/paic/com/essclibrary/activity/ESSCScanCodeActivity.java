/*
 * Shows a camera scanning screen and returns the decoded text to its caller as the scanresult
 * extra. CaptureFragment does the decoding and reports through analyzeCallback; success and
 * failure both finish with RESULT_OK, success carrying the text as a quoted JavaScript string and
 * failure an empty string. A light sensor shows the torch button in dim light, and the torch is
 * switched off again in onDestroy.
 */
package hc.mhis.paic.com.essclibrary.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pingan.ai.request.biap.net.LogUtils;

import hc.mhis.paic.com.essclibrary.EsscSDK;
import hc.mhis.paic.com.essclibrary.R;
import hc.mhis.paic.com.essclibrary.scancode.activity.CaptureFragment;
import hc.mhis.paic.com.essclibrary.scancode.activity.CodeUtils;
import hc.mhis.paic.com.essclibrary.utils.StateViewUtil;

import org.json.JSONObject;

public class ESSCScanCodeActivity extends ESSCBaseActivity implements View.OnClickListener {

    private ImageView mScIvBack;
    private RelativeLayout mScToolbar;
    private TextView mScTvTitle;
    private CaptureFragment captureFragment;
    /**
     * Tracks whether the torch is on, so each tap on tv_light toggles it.
     */
    private boolean isOpen = false;
    private SensorManager mSensorManager;
    private TextView mTvLight;
    private String mTitleColor;
    private String mTextColor;

    @Override
    protected int getLayoutId() {
        return R.layout.essc_activity_scancode;
    }

    @Override
    protected void baseInit(Bundle savedInstanceState) {
        initView();
        initScanCode();
        mTvLight = (TextView) findViewById(R.id.tv_light);
        mTvLight.setOnClickListener(this);
        EsscSDK.addDestoryActivity(this, "scan");
        initSensorManager();
    }

    private void initView() {
        mScIvBack = (ImageView) findViewById(R.id.sc_iv_back);
        mScIvBack.setOnClickListener(this);

        mScToolbar = (RelativeLayout) findViewById(R.id.sc_toolbar);
        mScTvTitle = (TextView) findViewById(R.id.tv_sctitle);

        mTitleColor = EsscSDK.getInstance().getTitleColor();
        mTextColor = EsscSDK.getInstance().getTextColor();
        initTitleTextColor();
    }

    private void initTitleTextColor() {
        if (!TextUtils.isEmpty(mTitleColor)) {
            mScToolbar.setBackgroundColor(Color.parseColor(mTitleColor));
            StateViewUtil.setSVColor(ESSCScanCodeActivity.this, Color.parseColor(mTitleColor));
        }
        if (!TextUtils.isEmpty(mTextColor)) {
            mScTvTitle.setTextColor(Color.parseColor(mTextColor));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.sc_iv_back) {
            finish();
        } else if (id == R.id.tv_light) {
            if (!isOpen) {
                CodeUtils.isLightEnable(true);
                isOpen = true;
            } else {
                CodeUtils.isLightEnable(false);
                isOpen = false;
            }
        }
    }

    /**
     * Request code 1 must match the check in ESSCMainActivity.onActivityResult.
     */
    public static void toScanActivity(Activity context) {
        Intent intent = new Intent(context, ESSCScanCodeActivity.class);
        context.startActivityForResult(intent, 1);
    }

    private void initScanCode() {
        captureFragment = new CaptureFragment();
        CodeUtils.setFragmentArgs(captureFragment, R.layout.essc_camera); //设置扫码区布局
        captureFragment.setAnalyzeCallback(analyzeCallback);
        // Hosts the fragment in fl_my_container; its analyze callback is attached before the
        // commit.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_my_container, captureFragment).commit();
    }

    private void initSensorManager() {
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
        // Light readings arrive at normal rate until onDestroy unregisters the listener.
        mSensorManager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    private SensorEventListener listener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            float lux = event.values[0];
            // Below 90 lux the torch button appears, e.g. 40 shows it and 200 hides it; hiding it
            // does not turn off a torch already switched on.
            if (lux < 90) {
                mTvLight.setVisibility(View.VISIBLE);
            } else {
                mTvLight.setVisibility(View.GONE);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

    CodeUtils.AnalyzeCallback analyzeCallback = new CodeUtils.AnalyzeCallback() {
        @Override
        public void onAnalyzeSuccess(Bitmap mBitmap, String result) {
            // Example: a decoded value a"b is stored as "a\"b", quotes included, ready for the
            // javascript: call built in ESSCMainActivity.
            LogUtils.e("scan", "成功" + result);
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            // 转义为JS字符串字面量，结果会被拼进javascript:调用
            bundle.putString("scanresult", JSONObject.quote(result));
            intent.putExtras(bundle);
            ESSCScanCodeActivity.this.setResult(RESULT_OK, intent);
            ESSCScanCodeActivity.this.finish();
        }

        @Override
        public void onAnalyzeFailed() {
            // Failure also reports RESULT_OK, so the caller gets an empty string rather than a
            // cancelled result.
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("scanresult", "");
            intent.putExtras(bundle);
            ESSCScanCodeActivity.this.setResult(RESULT_OK, intent);
            ESSCScanCodeActivity.this.finish();
            LogUtils.e("scan", "失败");
        }
    };

    @Override
    protected void onDestroy() {
        // Switches the torch off and stops light updates, whether or not the torch was on.
        super.onDestroy();
        CodeUtils.isLightEnable(false);
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(listener);
        }
    }

}
