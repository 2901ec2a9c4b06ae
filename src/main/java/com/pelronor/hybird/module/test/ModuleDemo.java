/*
 * A module whose two public methods each show a short toast on mContext; both take the page's data
 * string and callback id but read neither.
 */
package com.pelronor.hybird.module.test;

import android.content.Context;
import android.widget.Toast;

import com.pelronor.hybird.md.engine.bridge.MDModule;
import com.pelronor.hybird.md.engine.webview.MDWebview;

/**
 * 扩展模块类
 */
public class ModuleDemo extends MDModule {

    /**
     * 与父类一致的构造函数
     *
     * @param context 上下文对象
     * @param webview 视图
     */
    public ModuleDemo(Context context, MDWebview webview) {
        // Hands both arguments to the parent, which supplies the inherited mContext used below.
        super(context, webview);
    }

    /**
     * 模块方法test1
     * @param data h5传过来的数据
     * @param callbackId h5回调时的id
     */
    public void test1(final String data, final String callbackId) {
        Toast.makeText(mContext, "测试1", Toast.LENGTH_SHORT).show();
    }
    /**
     * Same signature as test1; only the toast text differs.
     */
    public void test2(final String data, final String callbackId) {
        Toast.makeText(mContext, "测试2", Toast.LENGTH_SHORT).show();
    }
}
