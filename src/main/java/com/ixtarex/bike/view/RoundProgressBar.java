/*
 * Custom view that draws a circular progress ring. setProgress stores the value and requests a
 * redraw. onDraw sizes the stroke from the current view size, paints a full light-grey ring and
 * then a red arc over it.
 */
package com.ixtarex.bike.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring progress (the red-packet ride's 10 minutes): a grey ring with a red arc of
 * progress/100 * 360 degrees from the top.
 */
public class RoundProgressBar extends View {

    private int progress = 0;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF oval = new RectF();

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setStyle(Paint.Style.STROKE);
    }

    /** @param progress 0..100 */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is a tenth of the shorter side, and the oval is inset by half of it so the
        // stroke stays inside the view. A 200x200 view gets a 20-pixel stroke on an oval running
        // from 10 to 190.
        float stroke = Math.min(getWidth(), getHeight()) / 10f;
        paint.setStrokeWidth(stroke);
        oval.set(stroke / 2, stroke / 2, getWidth() - stroke / 2, getHeight() - stroke / 2);
        paint.setColor(Color.LTGRAY);
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(Color.RED);
        // The single paint is recoloured between draws, so the grey ring must be drawn first for
        // the red arc to sit on top. The arc starts at -90 degrees, which is twelve o'clock, and
        // progress 25 sweeps 90 degrees.
        canvas.drawArc(oval, -90, 360f * progress / 100, false, paint);
    }
}
