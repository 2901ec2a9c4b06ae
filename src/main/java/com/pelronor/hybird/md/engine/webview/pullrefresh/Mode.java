/*
 * Four plain constants with no fields or methods, so each value carries only its name and ordinal.
 */
package com.pelronor.hybird.md.engine.webview.pullrefresh;

/**
 * 下拉刷新、上拉加载的模式
 */
public enum Mode {
    NONE, REFRESH, LOAD_MORE, BOTH
}
