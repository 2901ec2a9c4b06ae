/*
 * FrameLayout that holds one MDWebview, with an optional header placed above it and an optional
 * footer below it; onLayout shifts all three by offset. dispatchTouchEvent takes over a vertical
 * drag when the mode, views and ptrHandler allow it, scales the drag down by RESISTANCE, and on
 * release starts a refresh or a load-more if the header or footer is fully shown, otherwise snaps
 * back. While either state is active, touches go straight to the webview and the offset stays in
 * place until refreshComplete resets it and notifies the UI handlers and ptrHandler. autoRefresh
 * and autoLoadMore enter the same states without a drag.
 */
package com.pelronor.hybird.md.engine.webview.pullrefresh;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.pelronor.hybird.md.engine.webview.MDWebview;

import java.util.ArrayList;
import java.util.List;

/**
 * 页面容器，装着一个 MDWebview；页面在顶部时下拉出刷新头开始刷新，在底部时上拉出加载脚开始加载更多
 */
public class MDBrowser extends FrameLayout {

    //拉动的阻力
    private static final float RESISTANCE = 1.7f;

    private MDWebview mdWebview;
    /**
     * Decides which directions may be pulled; it is checked together with the views and handler in
     * canRefresh and canLoadMore.
     */
    private Mode mode = Mode.NONE;
    private View headerView;
    private View footerView;
    /**
     * These flags are only stored and returned; canRefresh and canLoadMore check headerView and
     * footerView themselves.
     */
    private boolean hasHeaderView;
    private boolean hasFooterView;
    /**
     * Decides whether the page is at its top or bottom edge, and is told when refresh or load-more
     * begins and ends.
     */
    private PtrHandler2 ptrHandler;
    private final List<PtrUIHandler> uiHandlers = new ArrayList<>();

    //内容下移(>0, 露出头)或上移(<0, 露出脚)的距离
    private int offset;
    /**
     * refreshing and loadingMore are never both true, because each begins only when neither is
     * set: the auto methods check both flags, and touch handling does nothing while either is set.
     */
    private boolean refreshing;
    private boolean loadingMore;
    /**
     * Set when a drag begins at offset 0 in an allowed direction; it stays set until the finger is
     * lifted or the gesture is cancelled.
     */
    private boolean pulling;
    private float lastY;

    public MDBrowser(Context context) {
        super(context);
        PtrLocalDisplay.init(context);
    }

    public void setMdWebview(MDWebview webview) {
        mdWebview = webview;
        // The webview is added first, so a header or footer added later draws on top of it.
        addView(webview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        webview.setMdBrowser(this);
    }

    public MDWebview getMdWebview() {
        return mdWebview;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setHeaderView(View view) {
        // Any previous header is removed before the new one is added; setFooterView does the same
        // for the footer.
        headerView = replace(headerView, view);
    }

    public void setFooterView(View view) {
        footerView = replace(footerView, view);
    }

    private View replace(View old, View view) {
        if (old != null) {
            removeView(old);
        }
        // The default height is WRAP_CONTENT, so the measured height is the view's own height, and
        // that height is the pull distance needed to trigger.
        if (view.getLayoutParams() == null) {
            view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        addView(view);
        return view;
    }

    public boolean isHasHeaderView() {
        return hasHeaderView;
    }

    public void setHasHeaderView(boolean hasHeaderView) {
        this.hasHeaderView = hasHeaderView;
    }

    public boolean isHasFooterView() {
        return hasFooterView;
    }

    public void setHasFooterView(boolean hasFooterView) {
        this.hasFooterView = hasFooterView;
    }

    public void setPtrHandler(PtrHandler2 ptrHandler) {
        this.ptrHandler = ptrHandler;
    }

    public void addPtrUIHandler(PtrUIHandler handler) {
        uiHandlers.add(handler);
    }

    /**
     * Without a header or a handler, downward drags always stay with the webview, whatever the
     * mode.
     */
    private boolean canRefresh() {
        return (mode == Mode.REFRESH || mode == Mode.BOTH) && headerView != null && ptrHandler != null;
    }

    private boolean canLoadMore() {
        return (mode == Mode.LOAD_MORE || mode == Mode.BOTH) && footerView != null && ptrHandler != null;
    }

    /**
     * Does nothing while refreshing or loading, or when not configured. If the header has not been
     * measured yet, the offset is 0 and nothing visibly moves.
     */
    public void autoRefresh() {
        if (canRefresh() && !refreshing && !loadingMore) {
            beginRefresh();
        }
    }

    public void autoLoadMore() {
        if (canLoadMore() && !refreshing && !loadingMore) {
            beginLoadMore();
        }
    }

    /**
     * 刷新或加载更多结束，恢复原位
     */
    public void refreshComplete() {
        // Does nothing when idle, so a second call does not fire the end callbacks twice.
        if (!refreshing && !loadingMore) {
            return;
        }
        // Which state was active is saved before both flags are cleared, to choose between
        // onRefreshEnd and onLoadMoreEnd.
        boolean wasRefreshing = refreshing;
        refreshing = false;
        loadingMore = false;
        // Reports position 0 to the UI handlers before they are told that the work is complete.
        setOffset(0);
        for (PtrUIHandler handler : uiHandlers) {
            handler.onUIRefreshComplete(this);
        }
        if (wasRefreshing) {
            ptrHandler.onRefreshEnd(this);
        } else {
            ptrHandler.onLoadMoreEnd(this);
        }
    }

    private void beginRefresh() {
        refreshing = true;
        // Holds the content down by exactly the header height, so the whole header stays visible
        // while refreshing.
        setOffset(headerView.getMeasuredHeight());
        for (PtrUIHandler handler : uiHandlers) {
            handler.onUIRefreshBegin(this);
        }
        ptrHandler.onRefreshBegin(this);
    }

    private void beginLoadMore() {
        loadingMore = true;
        // A negative offset lifts the content by the footer height so the footer shows.
        setOffset(-footerView.getMeasuredHeight());
        for (PtrUIHandler handler : uiHandlers) {
            // Load-more also uses onUIRefreshBegin; UI handlers cannot tell the two states apart
            // from this call.
            handler.onUIRefreshBegin(this);
        }
        ptrHandler.onLoadMoreBegin(this);
    }

    private void setOffset(int offset) {
        this.offset = offset;
        // Offset 0 counts as the header side.
        View pulled = offset >= 0 ? headerView : footerView;
        if (pulled != null && pulled.getMeasuredHeight() > 0) {
            for (PtrUIHandler handler : uiHandlers) {
                // The ratio of distance pulled to view height can go past 1: a 120px header at
                // offset 60 gives 0.5, and a 100px footer at offset -150 gives 1.5.
                handler.onUIPositionChange(this, Math.abs(offset) / (float) pulled.getMeasuredHeight());
            }
        }
        // The new offset takes effect only in the layout pass that onLayout performs.
        requestLayout();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // While refreshing or loading, or with no webview, every event goes straight to the
        // children, so no new pull can begin.
        if (mdWebview == null || refreshing || loadingMore) {
            return super.dispatchTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Each gesture starts fresh: the pull state is reset and dy is measured from this
                // point.
                lastY = event.getY();
                pulling = false;
                return super.dispatchTouchEvent(event);
            case MotionEvent.ACTION_MOVE:
                // dy is the change since the previous event, not since ACTION_DOWN.
                float dy = event.getY() - lastY;
                lastY = event.getY();
                // The direction is decided only while at rest; once pulling, later moves in either
                // direction only adjust the offset.
                if (offset == 0 && !pulling) {
                    if (dy > 0 && canRefresh() && ptrHandler.checkCanDoRefresh(this, mdWebview, headerView)) {
                        pulling = true;
                    } else if (dy < 0 && canLoadMore() && ptrHandler.checkCanDoLoadMore(this, mdWebview, footerView)) {
                        pulling = true;
                    } else {
                        // Not a pull, so the webview receives the event and scrolls as usual.
                        return super.dispatchTouchEvent(event);
                    }
                }
                // For example, a 34px move adds (int)(34/1.7) = 20px of offset; from offset 10, a
                // move of -34 gives -10, which the clamp below turns into 0.
                int moved = offset + (int) (dy / RESISTANCE);
                //拉回时不越过原位
                setOffset(offset > 0 ? Math.max(0, moved) : offset < 0 ? Math.min(0, moved) : moved);
                // The move is consumed, so the webview does not scroll while the content is being
                // pulled.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A gesture that never became a pull ends in the webview as usual.
                if (!pulling) {
                    return super.dispatchTouchEvent(event);
                }
                pulling = false;
                // The whole view must be shown to trigger: with a 120px header, releasing at 130
                // starts a refresh, and releasing at 80 snaps back.
                if (offset > 0 && offset >= headerView.getMeasuredHeight()) {
                    beginRefresh();
                } else if (offset < 0 && -offset >= footerView.getMeasuredHeight()) {
                    beginLoadMore();
                } else {
                    setOffset(0);
                }
                return true;
            default:
                return super.dispatchTouchEvent(event);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // FrameLayout first places the children at their normal positions, and the lines below
        // then replace those positions.
        super.onLayout(changed, left, top, right, bottom);
        int width = right - left;
        int height = bottom - top;
        if (headerView != null) {
            // The header's bottom edge sits at offset, so it is hidden above the top at offset 0
            // and fully visible when offset equals its height.
            headerView.layout(0, offset - headerView.getMeasuredHeight(), width, offset);
        }
        if (mdWebview != null) {
            // The webview keeps its full height and only moves by offset.
            mdWebview.layout(0, offset, width, offset + height);
        }
        if (footerView != null) {
            // The footer's top edge sits on the webview's bottom edge, hidden below at offset 0.
            footerView.layout(0, height + offset, width, height + offset + footerView.getMeasuredHeight());
        }
    }
}
