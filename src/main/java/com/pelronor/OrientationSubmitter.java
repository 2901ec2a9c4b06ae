/*
 * Single-method callback that passes an orientation value to its implementer; MDMainActivity hands
 * the value to setRequestedOrientation.
 */
package com.pelronor;

/**
 * 窗口关闭后把栈顶窗口保存的方向交给activity
 */
public interface OrientationSubmitter {
    void submit(Integer orientation);
}
