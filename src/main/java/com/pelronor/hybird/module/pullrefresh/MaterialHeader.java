/*
 * A header view that draws one arc. onUIPositionChange stores the pull ratio, capped at 1, and the
 * arc's sweep is 300° times that ratio. onUIRefreshBegin switches to a fixed 270° arc that redraws
 * itself each animation frame, turning 10° per frame while a frame is set. onUIRefreshComplete
 * puts ratio, rotation and colour back to their starting values.
 */
package com.pelronor.hybird.module.pullrefresh;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.pelronor.hybird.md.engine.webview.pullrefresh.MDBrowser;
import com.pelronor.hybird.md.engine.webview.pullrefresh.PtrLocalDisplay;
import com.pelronor.hybird.md.engine.webview.pullrefresh.PtrUIHandler;

/**
 * 下拉刷新头：拉动时画出随距离变长的圆弧，刷新中圆弧旋转并依次变换颜色
 */
public class MaterialHeader extends View implements PtrUIHandler {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arc = new RectF();
    /**
     * Must not be set to an empty array, because onDraw takes the index modulo its length.
     */
    private int[] colors = {Color.GRAY};
    private MDBrowser frame;
    private float percent;
    private boolean running;
    private int rotation;

    public MaterialHeader(Context context) {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(PtrLocalDisplay.dp2px(3));
    }

    public void setColorSchemeColors(int[] colors) {
        this.colors = colors;
    }

    public void setPtrFrameLayout(MDBrowser frame) {
        this.frame = frame;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for 40 dp plus vertical padding, resolved against the parent's spec; the width is
        // the spec's size as given.
        int height = getPaddingTop() + getPaddingBottom() + PtrLocalDisplay.dp2px(40);
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = PtrLocalDisplay.dp2px(12);
        float cx = getWidth() / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        arc.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // The colour changes once per full turn: rotation 0–350 uses colors[0], 360–710 uses
        // colors[1], wrapping by the array length; at 10° per frame that is every 36 frames.
        paint.setColor(colors[(rotation / 360) % colors.length]);
        // The start angle is rotation degrees clockwise from three o'clock; while pulling, a ratio
        // of 0.5 gives a 150° sweep.
        canvas.drawArc(arc, rotation, running ? 270 : 300 * percent, false, paint);
        // Without a frame set through setPtrFrameLayout, a running header is drawn once and does
        // not keep animating.
        if (running && frame != null) {
            rotation += 10;
            postInvalidateOnAnimation();
        }
    }

    @Override
    public void onUIPositionChange(MDBrowser frame, float percent) {
        // Ratios above 1 are capped, so pulling past the header height keeps the full 300° sweep;
        // negative ratios are not clamped.
        this.percent = Math.min(1, percent);
        invalidate();
    }

    @Override
    public void onUIRefreshBegin(MDBrowser frame) {
        running = true;
        invalidate();
    }

    @Override
    public void onUIRefreshComplete(MDBrowser frame) {
        running = false;
        percent = 0;
        // Resetting rotation makes the next refresh start at 0° with colors[0].
        rotation = 0;
        invalidate();
    }
}
