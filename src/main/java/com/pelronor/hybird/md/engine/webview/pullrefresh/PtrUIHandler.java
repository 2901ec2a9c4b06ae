/*
 * Callbacks for a header or footer view: a pull ratio as it moves, then refresh start and
 * completion.
 */
package com.pelronor.hybird.md.engine.webview.pullrefresh;

/**
 * 刷新头、加载脚的界面随拉动与加载状态变化
 */
public interface PtrUIHandler {

    /**
     * @param percent 拉出的距离与头(脚)高度之比
     */
    void onUIPositionChange(MDBrowser frame, float percent);

    void onUIRefreshBegin(MDBrowser frame);

    void onUIRefreshComplete(MDBrowser frame);
}
