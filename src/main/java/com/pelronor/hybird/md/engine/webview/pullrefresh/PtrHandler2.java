/*
 * Implementers answer two boolean checks, one given the header view and one given the footer view,
 * and get separate begin and end notices for refresh and for load-more, each with the frame passed
 * in.
 */
package com.pelronor.hybird.md.engine.webview.pullrefresh;

import android.view.View;

/**
 * 下拉刷新、上拉加载的判断与各阶段的通知
 */
public interface PtrHandler2 {

    boolean checkCanDoRefresh(MDBrowser frame, View content, View header);

    boolean checkCanDoLoadMore(MDBrowser frame, View content, View footer);

    void onRefreshBegin(MDBrowser frame);

    void onLoadMoreBegin(MDBrowser frame);

    void onRefreshEnd(MDBrowser frame);

    void onLoadMoreEnd(MDBrowser frame);
}
