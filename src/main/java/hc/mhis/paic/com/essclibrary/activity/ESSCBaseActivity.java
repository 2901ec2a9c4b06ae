/*
 * Because setContentView has already run when baseInit is called, subclasses can find their views
 * by id there; baseInit gets the same savedInstanceState, which is null on a fresh start.
 */
package hc.mhis.paic.com.essclibrary.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * ESSC 各页面的基类：先设置子类 getLayoutId() 的布局，再由子类 baseInit 初始化
 */
public abstract class ESSCBaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        baseInit(savedInstanceState);
    }

    protected abstract int getLayoutId();

    protected abstract void baseInit(Bundle savedInstanceState);
}
